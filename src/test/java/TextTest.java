import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Text blocks and wrapped text as dialogs lay them out, widget copies, and actors on a scene. */
public class TextTest {
	/** The text a block draws, line after line. */
	static String drawn(Widget block) {
		String text = "";
		for (int l = 0; l < block.children.size(); l++) {
			Widget line = (Widget) block.children.elementAt(l);
			for (int i = 0; i < line.children.size(); i++)
				if (((Widget) line.children.elementAt(i)).lines != null)
					text += ((Widget) line.children.elementAt(i)).lines[0];
		}
		return text;
	}

	@Test
	public void aTextBlockDrawsItsPlaceholdersAndEscapesAndNoMarker() {
		Phone.start();
		String[] texts = { "Go %0 now", "Price 5$", "a\\\\", "ab@Ccd" };
		String[] shown = { "Go home now", "Price 5$", "a\\", "abcd" };
		for (int i = 0; i < texts.length; i++)
			assertEquals(shown[i], drawn(Widget.createTextBlock(texts[i], Main.fonts, new String[] { "home" }, 200, 4, false)));
	}
}
