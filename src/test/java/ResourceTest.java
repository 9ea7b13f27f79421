/*
 * Checks the resource pack and the bitmap fonts against the files that produced them. metrics
 * reads a BMFont binary file block by block and returns a glyph's advance with the line height, so
 * font tests compare with the file rather than fixed numbers. entry builds single image entries
 * that the parser test joins into a pack of header, count, size table and bodies, and reads
 * through a stream that yields one byte per call. The last test checks that SplitResourceStream
 * returns only what the first pack file holds.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The pack's images, their sizes and the fonts' metrics reach the game as the files say. */
public class ResourceTest {
	/** Reads the advance of one glyph and the line height from a BMFont binary file. */
	static int[] metrics(String name, char c) throws Exception {
		DataInputStream in = new DataInputStream(ResourceTest.class.getResourceAsStream("/" + name));
		byte[] all = new byte[in.available()];
		in.readFully(all);
		// Skips the 4-byte magic and version; each block is a type byte and a little-endian size,
		// followed by its body.
		int at = 4, lineHeight = 0;
		while (at < all.length) {
			int type = all[at], size = (all[at + 1] & 255) | (all[at + 2] & 255) << 8;
			// Block 2 starts with the line height, at offset 5 of the block.
			if (type == 2)
				lineHeight = (all[at + 5] & 255) | (all[at + 6] & 255) << 8;
			// Block 4 holds 20-byte glyph records: the glyph id's low byte first and its advance
			// at offsets 16 and 17.
			for (int g = at + 5; type == 4 && g < at + 5 + size; g += 20)
				if (all[g] == c)
					return new int[] { (all[g + 16] & 255) | (all[g + 17] & 255) << 8, lineHeight };
			at += 5 + size;
		}
		// null when the glyph is in no block.
		return null;
	}

	@Test
	public void thePacksSizesAndTheFontsWidthsAreReadAsTheFilesSay() throws Exception {
		Phone.start();
		// Waits until Widget.started is cleared before images are measured.
		while (Widget.started)
			Phone.pause(20);
		// Resource 0 is drawn as 3 cells of 25 px across, so its width is 75.
		assertEquals(75, Widget.getResource(0).computeWidth());
		assertEquals(48, Widget.getResource(229).computeHeight());
		assertEquals(230, Widget.getResource(225).computeWidth());
		assertEquals(0, Widget.getResource(216).computeWidth());
		int[] normal = metrics("normal.fnt", 'W'), bold = metrics("bold.fnt", 'm');
		// The game's widths are the file's advance plus 1 for the normal font and plus 2 for the
		// bold one.
		assertEquals(normal[0] + 1, Main.normalFont.charWidth('W'));
		assertEquals(normal[1], Main.normalFont.lineHeight);
		assertEquals(bold[0] + 2, Main.boldFont.charWidth('m'));
		assertEquals(bold[1], Main.boldFont.lineHeight);
	}

	/** An image entry: type 1, format, width, height and the pixel data. */
	static byte[] entry(int format, int width, int height, int[] data) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(1);
		out.writeByte(format);
		out.writeShort(width);
		out.writeShort(height);
		for (int i = 0; i < data.length; i++)
			out.writeByte(data[i]);
		return bytes.toByteArray();
	}

	@Test
	public void theParserReadsEachImageWholeFromAStreamThatGivesOneByteAtATime() throws Exception {
		Phone.start();
		byte[][] entries = { entry(1, 1, 1, new int[] { 9, 9, 9 }), entry(5, 2, 1, new int[] { 0x10, 0x20 }),
				entry(1, 1, 1, new int[] { 1, 2, 3 }) };
		ByteArrayOutputStream pack = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(pack);
		// Header word, entry count, one size per entry, then the bodies.
		out.writeInt(0);
		out.writeInt(entries.length);
		for (int i = 0; i < entries.length; i++)
			out.writeInt(entries[i].length);
		for (int i = 0; i < entries.length; i++)
			out.write(entries[i]);
		// read and skip hand out at most one byte per call, so the parser must loop until each
		// request is filled.
		ResManParser parser = new ResManParser(new ByteArrayInputStream(pack.toByteArray()) {
			public int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 1));
			}

			public long skip(long n) {
				return super.skip(Math.min(n, 1));
			}
		});
		// Skips the first entry; the second is 2x1 of format 5, whose bytes 0x10 and 0x20 must
		// become opaque grey pixels.
		parser.skipEntries(1);
		int[] pixels = new int[2];
		parser.decodeImage().getRGB(pixels, 0, 2, 0, 0, 2, 1);
		assertEquals(0xff101010, pixels[0]);
		assertEquals(0xff202020, pixels[1]);
		// next moves to the third entry, whose bytes 1, 2 and 3 must become 0xff010203.
		parser.next();
		parser.decodeImage().getRGB(pixels, 0, 1, 0, 0, 1, 1);
		assertEquals(0xff010203, pixels[0]);
	}

	@Test(timeout = 10000)
	public void aReadPastThePacksEndGivesWhatIsThere() throws Exception {
		DataInputStream file = new DataInputStream(ResourceTest.class.getResourceAsStream("/pack_0.res"));
		int size = 0;
		while (file.read() != -1)
			size++;
		// Asking for 1000 bytes more than the file holds must return exactly its size; the timeout
		// ends a read that never returns.
		assertEquals(size, new SplitResourceStream("pack", ".res", 200000).read(new byte[size + 1000]));
	}
}
