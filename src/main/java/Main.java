/*
 * Starts the application. The constructor sets device flags from the microedition.platform
 * property. For the first instance only, it shows GameCanvas and starts a thread on run(). run()
 * loads Widget resources, builds the two shared bitmap fonts and loads save slot 0 if that slot is
 * used. When no world is available it waits for the loader and then shows a download prompt;
 * otherwise it starts the loader, waits out the logo time and opens the menu.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements Runnable
{
	static BitmapFont[] fonts;
	static BitmapFont normalFont;
	static BitmapFont boldFont;

	public static final int LOGO_WAIT_TIME = 4500;		
	public static final int FADE_LOGO_TIME = 1500;	

	private static Image normalFontImage;
	private static Image boldFontImage;
	private static Main instance = null;	
	
	public static long startTime = 0;
	public static boolean qwertyNokia = false; 
	public static boolean samsung = false;
	
	public Main()
	{	
		String platform = System.getProperty("microedition.platform").trim().toLowerCase();		
		// The flag is set when the trimmed, lowercased platform string contains "samsung" or is
		// exactly "j2me".
		samsung = platform.indexOf("samsung") != -1 || platform.equals("j2me");
		
		// These are substring matches, so any Nokia platform string that contains one of these
		// fragments sets the flag.
		if (platform.indexOf("nokia") != -1 && (	platform.indexOf("c6") != -1 || 
													platform.indexOf("e5") !=	-1 || 
													platform.indexOf("e63") !=	-1 || 
													platform.indexOf("e7") !=	-1 || 
													platform.indexOf("n97") !=	-1 || 
													platform.indexOf("x5") !=	-1))
		{
			qwertyNokia = true;
		}
		
		SaveManager.open();
		// Later instances skip this block, so getHandle keeps returning the first instance.
		if (instance == null) 
		{
			instance = this;
			SaveManager.open();
			Display.getDisplay(instance).setCurrent(GameCanvas.getInstance());
			new Thread(this).start();
		}
	}
	
	public static Main getHandle() 
	{
		return instance;
	}	
	
	public void startApp() 
	{
	}

	public void pauseApp() 
	{
	}

	public void destroyApp(boolean unconditional) 
	{
		GameCanvas.stopMusic();	
		notifyDestroyed();
	}

	public void run() 
	{
		try
		{
			Widget font0 = Widget.getResource(213).prepare();
			Widget font1 = Widget.getResource(200).prepare();
			
			
			// === PreLoad ===			
			
			Widget.loadResource(197);
			Widget.loadResource(204);
			Widget.loadResource(199);
			Widget.loadResource(209);
			Widget.loadResources(true);
			
			
			// === Creation d'objets vital au programme ===
			
			normalFontImage = font0.image;
			boldFontImage = font1.image;
			normalFont = new BitmapFont(normalFontImage, "normal", 1);
			boldFont = new BitmapFont(boldFontImage, "bold", 2);
			fonts = new	BitmapFont[] { normalFont, boldFont };
			
			// === Verifier le save et charger ===
			
			if (SaveManager.isSlotUsed(0))
			{
				SaveManager.loadSlot(0);
			}
			
			// === Verifier le save apres le loading
			
			boolean worldAvailable = (SaveManager.isReady() || SaveManager.worldIndex < 2);
			if (!worldAvailable)
			{
				// Commencer le loading
				Widget.startLoading();
				
				// Attendre la fin du chargement
				try 
				{
					// This polls every 30 ms until Widget.started is false; an exception ends the
					// wait silently.
					do { Thread.sleep(30); } while (Widget.started); 
				} 
				catch (Exception e) {}
				
				DialogScreen dialog = DialogScreen.createDownloadPrompt(Menu.getBackgroundImage());
				GameCanvas.setNextScreen(dialog);					
					
				return;
			}					
									
			// === Au suivant avec le loader ===
			
			Widget.startLoading();
			
			// === Attente du Logo ===
			try
			{
				// The wait is counted from startTime; if startTime is still 0, the difference is
				// already far above 4500 and the loop exits at once.
				while( System.currentTimeMillis() - startTime < LOGO_WAIT_TIME )
				{
					Thread.sleep(30);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
			
		
			// === Passer au prochain screen ===
			MenuScreen menuScreen = new MenuScreen(0);
			GameCanvas.setNextScreen(menuScreen);
			
		}
		catch (Exception ex)
		{	
			ex.printStackTrace();							
		}		
	}
}
