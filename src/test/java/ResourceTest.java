import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

/** The pack's image sizes and the fonts' metrics reach the game as the files say. */
public class ResourceTest {
	/** Reads the advance of one glyph and the line height from a BMFont binary file. */
	static int[] metrics(String name, char c) throws Exception {
		DataInputStream in = new DataInputStream(ResourceTest.class.getResourceAsStream("/" + name));
		byte[] all = new byte[in.available()];
		in.readFully(all);
		int at = 4, lineHeight = 0;
		while (at < all.length) {
			int type = all[at], size = (all[at + 1] & 255) | (all[at + 2] & 255) << 8;
			if (type == 2)
				lineHeight = (all[at + 5] & 255) | (all[at + 6] & 255) << 8;
			for (int g = at + 5; type == 4 && g < at + 5 + size; g += 20)
				if (all[g] == c)
					return new int[] { (all[g + 16] & 255) | (all[g + 17] & 255) << 8, lineHeight };
			at += 5 + size;
		}
		return null;
	}

	@Test
	public void thePacksSizesAndTheFontsWidthsAreReadAsTheFilesSay() throws Exception {
		Phone.start();
		while (Widget.started)
			Phone.pause(20);
		assertEquals(75, Widget.getResource(0).computeWidth());
		assertEquals(48, Widget.getResource(229).computeHeight());
		assertEquals(230, Widget.getResource(225).computeWidth());
		assertEquals(0, Widget.getResource(216).computeWidth());
		int[] normal = metrics("normal.fnt", 'W'), bold = metrics("bold.fnt", 'm');
		assertEquals(normal[0] + 1, Main.normalFont.charWidth('W'));
		assertEquals(normal[1], Main.normalFont.lineHeight);
		assertEquals(bold[0] + 2, Main.boldFont.charWidth('m'));
		assertEquals(bold[1], Main.boldFont.lineHeight);
	}
}
