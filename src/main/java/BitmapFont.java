/*
 * Loads a bitmap font from a binary .fnt resource plus an atlas image, then measures, draws and
 * wraps text with it. The constructor steps over header fields it does not keep, reads padding,
 * spacing, a zero-terminated string into charset, the font size and a block of 20-byte glyph
 * records. It then builds charIndex so that a character code finds its glyph row in one lookup.
 * drawString clips to each glyph's box and draws the whole atlas shifted so that only that glyph
 * shows; stringWidth and wrapText measure with charWidth, which gives the same advance that
 * drawString steps by.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private int padding;
    private int spacing;
    private int fontSize;
    private int glyphs[][];
    private int charIndex[];
    private Image atlas;
    private String charset;
    int lineHeight;
    
    public BitmapFont(Image atlas, String path, int yOffset) {
        try {
            InputStream in =
                    getClass().getResourceAsStream("/" + path + ".fnt");

            this.atlas = atlas;
            charset = "";
            short offset;
            DataInputStream dataIn = new DataInputStream(in);
            dataIn.readInt();
            dataIn.read();
            dataIn.readInt();
            dataIn.readShort();
            dataIn.read(); // bitfield: smooth & unicode (bits 7
                                    // and 6)
            dataIn.read();
            dataIn.read();
            dataIn.read();
            dataIn.read();
            dataIn.read();
            dataIn.read();
            dataIn.read();
            dataIn.read();
            padding = dataIn.read();
            spacing = dataIn.read();
            dataIn.read();

            char c;
            // Bytes are appended as characters until a zero byte ends the string.
            while ((c = (char) dataIn.read()) != 0) {
                charset += c;
            }
            dataIn.read();
            dataIn.readInt();
            // Multi-byte values here are assembled low byte first: bytes 0x10, 0x00 give 16.
            fontSize = dataIn.read();
            fontSize |= (dataIn.read() << 8);
            dataIn.read();
            dataIn.read();
            dataIn.read();
            dataIn.read();
            dataIn.read();
            dataIn.read();
            dataIn.read();
            dataIn.read();
            dataIn.read();
            dataIn.read();
            dataIn.read();
            dataIn.read();
            dataIn.read();
            dataIn.read();
            // A 4-byte length follows, and that many bytes are then read and dropped.
            int pagesSize = dataIn.read();
            pagesSize |= (dataIn.read() << 8);
            pagesSize |= (dataIn.read() << 16);
            pagesSize |= (dataIn.read() << 24);
            for (int i = 0; i < pagesSize; ++i) {
                dataIn.read();
            }

            dataIn.read();
            int chunkSize = dataIn.read();
            chunkSize |= (dataIn.read() << 8);
            chunkSize |= (dataIn.read() << 16);
            chunkSize |= (dataIn.read() << 24);

            int maxId = 0;
            // Each glyph record is 20 bytes (a 4-byte id, six 2-byte fields, two signed 2-byte
            // offsets stored separately, and two 1-byte fields), so a 2000-byte block holds 100
            // glyphs; any remainder under 20 bytes is left unread.
            glyphs = new int[chunkSize / 20][10];
            for (int i = 0; i < chunkSize / 20; ++i) {
                glyphs[i][0] = dataIn.read();
                glyphs[i][0] |= (dataIn.read() << 8);
                glyphs[i][0] |= (dataIn.read() << 16);
                glyphs[i][0] |= (dataIn.read() << 24);

                maxId = Math.max(maxId, glyphs[i][0]);

                glyphs[i][1] = dataIn.read();
                glyphs[i][1] |= (dataIn.read() << 8);

                glyphs[i][2] = dataIn.read();
                glyphs[i][2] |= (dataIn.read() << 8);

                glyphs[i][3] = dataIn.read();
                glyphs[i][3] |= (dataIn.read() << 8);

                glyphs[i][4] = dataIn.read();
                glyphs[i][4] |= (dataIn.read() << 8);

                offset = (short) dataIn.read();
                offset |= (dataIn.read() << 8);

                // Columns: 0 id, 1 and 2 the glyph's top-left in the atlas, 3 and 4 width and
                // height, 5 and 6 draw offsets, 7 the advance used by charWidth.
                glyphs[i][5] = toSigned(offset);

                offset = (short) dataIn.read();
                offset |= (dataIn.read() << 8);

                glyphs[i][6] = toSigned(offset);

                // For the glyph with id 0xFFFD, yOffset adds that many rows above it: height
                // grows, and both the atlas top and the draw offset move up by the same amount.
                if (glyphs[i][0] == 0xFFFD) {
                    glyphs[i][4] += yOffset;
                    glyphs[i][2] -= yOffset;
                    glyphs[i][6] -= yOffset;
                }

                glyphs[i][7] = dataIn.read();
                glyphs[i][7] |= (dataIn.read() << 8);
                // Every glyph's advance also grows by yOffset.
                glyphs[i][7] += yOffset;

                glyphs[i][8] = dataIn.read(); // texture page number?

                glyphs[i][9] = dataIn.read();
                
                
            }
            // Sized to the largest id, so lookups by character code need no search; -1 marks codes
            // with no glyph.
            charIndex = new int[maxId + 1];
            for (int i = 0; i < charIndex.length; i++) {
                charIndex[i] = -1;
            }
            for (int i = 0; i < glyphs.length; i++) {
                // If two records share an id, the later row wins.
                charIndex[glyphs[i][0]] = i;
            }

            lineHeight = fontSize;
            dataIn.close();

        } catch (Throwable e) {
            // Any failure while reading is rethrown with the cause's text, including a missing
            // resource, where reading from the null stream fails.
            throw new RuntimeException(e.toString() + "\n" + "ImageFont create");
        }
    }

    /**
     * Turns a 16-bit unsigned value into its two's-complement value: 65535 becomes -1, and 32767
     * stays as it is.
     */
    private static int toSigned(int value) {
        if (value >= 32768) {
            value -= 65536;
        }
        return value;
    }

    public final void drawString(Graphics g, String sText, int x, int y, int anchor) {
    	
    	GameCanvas.pushClip(g);
        
        // RIGHT moves the start left by the full width and HCENTER by half; BOTTOM and VCENTER
        // lift y so it refers to the last row or the middle of lineHeight, e.g. lineHeight 16 with
        // BOTTOM at y 100 starts at 85.
        if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            x = x - stringWidth(sText);
        }
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            x = x - stringWidth(sText) / 2;
        }
        if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            y = y - (lineHeight - 1);
        }
        if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            y = y - (lineHeight / 2);
        }
        for (int i = 0; i < sText.length(); ++i) {
            int index = -1;
            // Codes beyond the table or with no glyph are not drawn, but the pen still advances by
            // charWidth.
            if( sText.charAt(i) < charIndex.length) {
                index = charIndex[sText.charAt(i)];
            }
            if (index != -1) {
                
                // The clip is the glyph's box on screen; the atlas is then drawn shifted by the
                // glyph's atlas position so that only that box shows.
                g.clipRect( x + glyphs[index][5], y + glyphs[index][6],  glyphs[index][3], glyphs[index][4]);
                
                g.drawImage(atlas, x - glyphs[index][1] + glyphs[index][5], y
                        - glyphs[index][2] + glyphs[index][6], Graphics.TOP | Graphics.LEFT);
                
                // Graphics.clipRect only narrows the current clip, so the clip goes back through
                // GameCanvas before the next glyph narrows it again.
                GameCanvas.restoreClip(g);
            }            

            x += charWidth(sText.charAt(i));
        }
        GameCanvas.popClip(g);
    }

    public final int stringWidth(String sText) {
        int w = 0;
        for (int i = 0; i < sText.length(); ++i) {
            w += charWidth(sText.charAt(i));
        }
        return w;
    }

    /**
     * A code with no glyph measures as a space, which keeps stringWidth in step with drawString.
     */
    public final int charWidth(char character) {
        int index = -1;
        if( character < charIndex.length)
        {
            index = charIndex[character];
        }
        if (index == -1) {
            index = charIndex[' '];
        }
        return glyphs[index][7];
    }

    BitmapFont() {

    }

    /**
     * A null text gives an empty array. Lines break at the last whitespace; a line with none past
     * its first character is hyphenated and its last two characters move on, or all but its first
     * on a shorter line. For example, an overflowing "abcdef" gives "abcd-", and "ef" starts the
     * next line.
     */
    public final String[] wrapText(String text, int maxWidth) {

        if (text == null) {
            return new String[0];
        }

        Vector lines = new Vector();

        String line = "";
        int index = 0;
        // Runs while text remains or the held line is still too wide, since a hyphen cut can leave
        // a remainder that again overflows.
        while (index < text.length() || stringWidth(line) > maxWidth) {
            // characters
            while (stringWidth(line) < maxWidth && index < text.length()) {
                // The inner loop stops once the line reaches maxWidth, so a line may end one
                // character past the limit before it is split below.
                char c = text.charAt(index);
                index++;
                // newline
                if (c == '\n') {
                    lines.addElement(line);
                    line = "";
                    continue;
                }
                // add character to current line
                line = line + c;
            }
            // All text used and the last line fits: it is added after the loop.
            if (index == text.length() && stringWidth(line) <= maxWidth) {
                break;
            }
            // word wrap
            int i = line.length() - 1;
            while (i >= 0) {
                if (line.charAt(i) == ' ' || line.charAt(i) == '\n'
                        || line.charAt(i) == '\r' || line.charAt(i) == '\t') {
                    // end of word, create line
                    break;
                }
                i--;
            }
            // i > 0 needs whitespace after the first character; the part before it becomes a line
            // and the rest, trimmed, carries on, so "ab cd" split at index 2 gives "ab" and then
            // "cd".
            if (i > 0) {
                lines.addElement(line.substring(0, i));
                line = line.substring(i).trim();
            } else {
                int cut = Math.max(1, line.length() - 2);
                lines.addElement(line.substring(0, cut) + '-');
                line = line.substring(cut, line.length());
            }
        }
        if (line.length() > 0) {
            lines.addElement(line);
        }

        // The Vector is copied into a String array in line order.
        String temp[] = new String[lines.size()];
        for (int i = 0; i < lines.size(); ++i) {
            temp[i] = (String) lines.elementAt(i);
        }

        return temp;
    }
}
