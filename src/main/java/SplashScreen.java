/*
 * Shows the menu background with logo resource 209 centred, makes sure the menu track plays, and
 * moves on to Menu(0) on a key, a press or after 2000 ms, but only while Widget.loading is false.
 */
import javax.microedition.lcdui.Graphics;

public final class SplashScreen extends Scene {
    private Widget titleSprite, logoSprite;

    public SplashScreen() {
        // Zero layers, so the actor loops in Scene.tick do nothing.
        super(0);
        titleSprite = Menu.getBackgroundImage();
        logoSprite = Widget.getResource(209);
    }

    public final void paint(Graphics g) {
        titleSprite.paint(g, 0, 0, Graphics.TOP | Graphics.LEFT);
        logoSprite.paint(g, getWidth()>>1, getHeight()>>1, Graphics.VCENTER | Graphics.HCENTER);
    }

    public final void onKey(int a) {
        if (!Widget.loading) {
            GameCanvas.setNextScreen(new Menu(0));
        }
    }

    public final void tick(int a) {
        super.tick(a);
        
        if (!Widget.loading)
        {
            if (elapsed > 2000) {
                onKey(345678);
            }
        }
    }

    public final void onPointerPressed(int x, int y) { onKey(0); }

    public final void onEnter() {
        
        if(!GameCanvas.currentMusic.equals( "RebootMidi.mid"))
        {
            GameCanvas.playMusic( "RebootMidi.mid", false);
        }
        
        super.onEnter();
    }
}
