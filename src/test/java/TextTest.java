/*
 * Checks how the widget layer lays text out and handles copies and actors. drawn rebuilds the text
 * of a block from its line widgets, which the placeholder test compares with the expected string.
 * The wrapping test checks wrapText on widths near a line's width and below a single glyph. The
 * last tests copy widgets and put an anonymous Actor on a one-layer Scene, counting its onAdded
 * and draw calls.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Text blocks and wrapped text as dialogs lay them out, widget copies, and actors on a scene. */
public class TextTest {
	/** The text a block draws, line after line. */
	static String drawn(Widget block) {
		String text = "";
		// Each child of a block is a line; only children with lines set hold text, and their first
		// line is taken.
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
		// %0 takes the first argument, a double backslash becomes one, and @C leaves no character
		// behind.
		String[] texts = { "Go %0 now", "Price 5$", "a\\\\", "ab@Ccd" };
		String[] shown = { "Go home now", "Price 5$", "a\\", "abcd" };
		for (int i = 0; i < texts.length; i++)
			assertEquals(shown[i], drawn(Widget.createTextBlock(texts[i], Main.fonts, new String[] { "home" }, 200, 4, false)));
	}

	@Test(timeout = 10000)
	public void wrappedLinesKeepToTheWidthAndEveryCharacter() {
		Phone.start();
		BitmapFont font = Main.normalFont;
		// One pixel wider than "aaaa bbb", so "aaaa bbbb" must wrap and each line must still fit.
		int width = font.stringWidth("aaaa bbb") + 1;
		String[] lines = font.wrapText("aaaa bbbb", width);
		for (int i = 0; i < lines.length; i++)
			assertTrue(lines[i], font.stringWidth(lines[i]) <= width);
		// One glyph plus a pixel, and 1 px, narrower than any glyph; every line's first character
		// joined must give back "abc", so none is lost.
		int[] narrow = { font.charWidth('a') + 1, 1 };
		for (int i = 0; i < narrow.length; i++) {
			String joined = "";
			lines = font.wrapText("abc", narrow[i]);
			for (int l = 0; l < lines.length; l++)
				joined += lines[l].substring(0, 1);
			assertEquals("abc", joined);
		}
	}

	@Test
	public void imagesNotLoadedYetAndImagesMadeInCodeCanBeCopied() {
		Phone.start();
		// Resource 220 is expected to give the same widget back from copy.
		assertSame(Widget.getResource(220), Widget.getResource(220).copy());
		assertEquals(3, new Widget(Image.createImage(3, 2)).copy().computeWidth());
	}

	@Test
	public void anActorIsAddedOnceKeptWhenAskedAndDrawnWhilePartlyOnScreen() {
		Phone.start();
		final int[] added = new int[1], drawn = new int[1];
		// The coordinates evaluate to -409 and 983, as 10240 / 25 truncates toward zero.
		Actor actor = new Actor(-(10 << 10) / 25, (24 << 10) / 25, 0,
				Widget.createAnimation(new Widget[] { Widget.createEmpty(24, 24) }, 10), false) {
			public void onAdded() {
				added[0]++;
			}

			public void draw(Graphics g) {
				drawn[0]++;
			}
		};
		Scene scene = new Scene(1);
		scene.addActor(0, actor);
		assertEquals(1, added[0]);
		scene.paint(Image.createImage(240, 320).getGraphics());
		assertEquals(1, drawn[0]);
		// The tick must not remove the actor.
		scene.tick(100);
		assertFalse(actor.removed);
	}
}
