/*
 * Reads a resource pack forward-only: a header int, an entry count, one size int per entry, then
 * the entries, each opening with a type byte. next and skipEntries move ahead by skipping what was
 * not read of the current entry. decodeImage builds an Image from a type 1 entry through decode,
 * which reads a format byte, width, height and pixels in one of six layouts. The decoded and
 * consumed flags record whether the current entry's bytes have already been read.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResManParser {
	/** Indice del recurso actual. */
	private int currentIndex = -1; // el primer next() avanza al indice 0
	private int type;
	/**
	 * consumed starts true so the first next, moving from index -1, skips nothing and never reads
	 * entrySizes[-1].
	 */
	boolean decoded = false, consumed = true;
	/**
	 * flujo de lectura del archivo.
	 */
	DataInputStream input;
	/** cantidad de entradas del resman. */
	private int elements;
	/** tamanho de los datos de cada elemento del resman. */
	private int[] entrySizes;
	private byte format;
	short width, height;
	private int[] pixels;

	public ResManParser(InputStream is) {
		input = new DataInputStream(is);
		try {
			input.readInt(); // id de cabecera
			elements = input.readInt();
			entrySizes = new int[elements];
			for (int i = 0; i < elements; i++)
				entrySizes[i] = input.readInt();
			// Reads entry 0's type byte, so getType is valid right after construction.
			next();
		} catch (Throwable ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex.toString() + "\ncreate ResManParser");
		}

	}

	public final int getEntrySize(final int idx) {
		return entrySizes[idx];
	}

	public final int getType() {
		return type;
	}

	public final void next() throws IOException {
		if (currentIndex < elements - 1) {
			decoded = false;
			// salta los datos del elemento actual que no se leyeron
			if (!consumed) {
				// Entry sizes include the type byte, which is already read, hence minus one; skip
				// may return fewer bytes than asked, so it loops.
				int dataSize = entrySizes[currentIndex] - 1;
				while (dataSize > 0)
					dataSize -= input.skip(dataSize);
			}

			// avanza al siguiente elemento y lee su tipo
			currentIndex++;
			type = input.readByte();
			consumed = false;
		}
	}

	public final void skipEntries(final int skip) throws IOException {
		if (skip <= 0)
			return;
		int dataSize = 0;
		if (!consumed)
			dataSize = (entrySizes[currentIndex]) - 1;
		currentIndex++;

		// For skip 2 from an unread entry 0 with sizes 10 and 20, dataSize goes 9 then 29, and
		// entry 2's type byte is read.
		for (int i = skip - 1; i > 0; i--) {
			// acumula el tamanho de las entradas saltadas
			dataSize += entrySizes[currentIndex];
			currentIndex++;

		}
		while (dataSize > 0)
			dataSize -= input.skip(dataSize);
		decoded = false;
		consumed = false;
		type = input.readByte();
	}

	public final void readHeader() throws IOException {
		format = input.readByte();
		width = input.readShort();
		height = input.readShort();
	}

	public final Image decodeImage() throws IOException {
		if (type != 1)
			return null;
		if (!decoded)
			decode();
		Image ret = Image.createRGBImage(pixels, width, height, true);
		// The pixel array is released once the Image is built.
		pixels = null;
		return ret;
	}

	void decode() throws IOException {
		final ResManParser resource = this;
		if (!resource.decoded) {
			switch (resource.type) {
			case 1: // imagen
				resource.readHeader();
				resource.pixels = new int[resource.width * resource.height];
				DataInputStream s = null;
				switch (resource.format) {
				case 0: // ARGB de 32 bits

					byte[] bytes = new byte[resource.width * resource.height * 4];
					resource.input.readFully(bytes);
					s = new DataInputStream(new ByteArrayInputStream(bytes));
					for (int i = 0; i < resource.pixels.length; i++)
						resource.pixels[i] = s.readInt();

					break;

				case 1: // RGB de 24 bits

					bytes = new byte[resource.width * resource.height * 3];
					resource.input.readFully(bytes);

					s = new DataInputStream(new ByteArrayInputStream(bytes));
					for (int i = 0; i < resource.pixels.length; i++) {
						// The reads run left to right, so the first byte lands in bits 16 to 23 as
						// red.
						resource.pixels[i] = 0xff000000 | s.readUnsignedByte() << 16 | s.readUnsignedByte() << 8 | s.readUnsignedByte();

					}

					break;
				case 2: // 16 bits, 5-5-5 con bit de alfa
					bytes = new byte[resource.width * resource.height * 2];
					resource.input.readFully(bytes);

					int n;
					s = new DataInputStream(new ByteArrayInputStream(bytes));
					for (int i = 0; i < resource.pixels.length; i++) {
						// Bit 15 gives full alpha; otherwise alpha stays 0, as the new array is
						// zero-filled. Each 5-bit channel moves to the top of its byte, so 0xFFFF
						// gives 0xFFF8F8F8.
						if (((n = s.readUnsignedShort()) & 0x8000) != 0)
							resource.pixels[i] = 0xff000000;
						resource.pixels[i] |= (n & 0x1f) << 3;
						n >>= 5;
						resource.pixels[i] |= (n & 0x1f) << 11;
						n >>= 5;
						resource.pixels[i] |= (n & 0x1f) << 19;
					}
					break;
				case 3: // 16 bits, 5-6-5 opaco
					bytes = new byte[resource.width * resource.height * 2];
					resource.input.readFully(bytes);

					s = new DataInputStream(new ByteArrayInputStream(bytes));
					for (int i = 0; i < resource.pixels.length; i++) {
						n = s.readUnsignedShort();
						resource.pixels[i] = 0xff000000;

						resource.pixels[i] |= (n & 0x1f) << 3;
						n >>= 5;
						// The 6-bit green fills bits 10 to 15, so 0xFFFF gives 0xFFF8FCF8.
						resource.pixels[i] |= (n & 0x3f) << 10;
						n >>= 6;
						resource.pixels[i] |= (n & 0x1f) << 19;
					}
					break;
				case 4: // indexado con paleta

					// The type byte and 5-byte header are already read, so the rest of the entry
					// is its size minus 6.
					bytes = new byte[resource.entrySizes[resource.currentIndex] - 6];
					resource.input.readFully(bytes);

					s = new DataInputStream(new ByteArrayInputStream(bytes));

					int nColors = s.readShort();

					int cmp = s.readShort(); // colores de la paleta guardados con alfa (ARGB)
					int[] cmap = new int[nColors];
					for (int j = 0; j < cmp; j++)
						cmap[j] = s.readInt();
					// Remaining palette colours are stored as 3 RGB bytes and made opaque.
					for (int j = cmp; j < nColors; j++)
						cmap[j] = 0xff000000 | s.readUnsignedByte() << 16 | s.readUnsignedByte() << 8 | s.readUnsignedByte();
					final String info0 = "PALETTE actual=" + resource.currentIndex + " colors=" + nColors;
					// bits por pixel segun la cantidad de colores
					final int p = (nColors <= 2 ? 1 : (nColors <= 4 ? 2 : (nColors <= 16 ? 4 : 8)));
					// x is pixels per byte, unpacked from the low bits up: with p of 4, byte 0x21
					// gives cmap[1] then cmap[2].
					int x = 8 / p;
					final int mask0 = (1 << p) - 1;
					int index = 0;
					byte b;
					for (int j = 0; j < resource.pixels.length / x; j++) {
						b = s.readByte();
						for (int i = 0; i < x; i++)
							resource.pixels[index++] = cmap[(b >> i * p) & mask0];
					}
					// Leftover pixels come from one final byte: a 3 by 3 image at 2 bits fills 8
					// pixels from 2 bytes and 1 from a third.
					if ((x = resource.width * resource.height % x) != 0) {
						b = s.readByte();
						for (int i = 0; i < x; i++)
							resource.pixels[resource.pixels.length - x + i] = cmap[(b >> i * p) & mask0];
					}

					break;
				case 5: // escala de grises

					bytes = new byte[resource.width * resource.height];

					resource.input.readFully(bytes);

					s = new DataInputStream(new ByteArrayInputStream(bytes));
					for (int i = 0; i < resource.pixels.length; i++) {
						n = s.readUnsignedByte();
						resource.pixels[i] = 0xff << 24;
						resource.pixels[i] |= n << 16;
						resource.pixels[i] |= n << 8;
						resource.pixels[i] |= n;
					}

					break;

				}

				break;
			default:
				System.out.println("unknown type to parse");
				break;
			}
			// After an image decode its data has been read, so consumed stops next and skipEntries
			// from skipping it again.
			resource.consumed = true;
			resource.decoded = true;
		}
	}

}
