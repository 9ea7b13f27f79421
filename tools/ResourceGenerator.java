// ResourceGenerator: makes PLACEHOLDER art for the game, because the real art is missing.
// Every pack image is a flat colour with a 1 px darker border (per cell on sprite sheets).
// It also renders the two bitmap fonts (normal.fnt / bold.fnt plus their atlases in the pack),
// a plain loading logo (fazzi.png) and two silent MIDI files.
// Run from the repo root:  java tools/ResourceGenerator.java   (writes src/main/resources/)
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import javax.imageio.ImageIO;

public class ResourceGenerator {
    /**
     * 231 entry ids; each pack file holds at most 200000 bytes, the chunk size SplitResourceStream
     * is opened with in ResourceTest.
     */
    static final int COUNT = 231, CHUNK = 200000;
    static final Path OUT = Paths.get("src/main/resources");
    static final byte[][] entries = new byte[COUNT][];

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Files.createDirectories(OUT);
        // Every id first gets a 1x1 fully transparent image so no entry is null when sizes are
        // written; later calls overwrite these.
        for (int i = 0; i < COUNT; i++) flat(i, 1, 1, 1, 1, 0x00000000); // empty / unused ids

        flat(0, 3, 3, 25, 25, 0xFF3060E0);                 // player
        int[] enemies = {8, 9, 27, 28, 35, 36, 190, 191, 23, 24, 25};
        int[] enemyCol = {0xFFE02020, 0xFFFF8000, 0xFF9030C0, 0xFFB00050, 0xFFFF5050,
                          0xFFC06000, 0xFF6000A0, 0xFFFF40FF, 0xFF800000, 0xFFD0A0FF, 0xFF008060};
        // Ids and colours are paired by index.
        for (int i = 0; i < enemies.length; i++) flat(enemies[i], 3, 3, 25, 25, enemyCol[i]);
        flat(1, 1, 1, 25, 25, 0xFFA0E090);                 // floor
        flat(2, 1, 1, 25, 25, 0xFF808080);                 // wall
        flat(3, 1, 1, 25, 25, 0xFF9A6030);                 // breakable block
        flat(4, 10, 4, 25, 25, 0xFFFFE020);                // items
        flat(5, 5, 1, 25, 25, 0xFF202020);                 // bombs
        flat(6, 6, 1, 25, 25, 0xFFFF60C0);                 // shots
        flat(7, 4, 1, 25, 25, 0xFFFF9000);                 // blast
        flat(11, 4, 1, 25, 25, 0xFF80B0FF);                // player death
        flat(12, 4, 1, 25, 25, 0xFF700000);                // enemy death
        flat(13, 3, 1, 25, 25, 0xFFFFFFFF);                // hit effect
        flat(14, 3, 3, 25, 25, 0xFFFFFFA0);                // hit flash
        flat(10, 1, 1, 25, 25, 0xFF00FFFF);                // exit
        flat(26, 3, 3, 25, 25, 0xFF20C0C0);                // robot ally
        int[] worlds = {0xFF40A040, 0xFFD0C060, 0xFF60A0E0, 0xFFA04040, 0xFF8060A0};
        // Ids 16 to 20, one per world colour.
        for (int i = 0; i < 5; i++) flat(16 + i, 1, 1, 120, 60, worlds[i]);
        flat(21, 1, 1, 25, 25, 0xFF80FF00);                // aiming sight
        flat(22, 1, 1, 20, 20, 0xFFFFFFFF);                // tutorial pointer
        flat(30, 3, 1, 25, 25, 0xFF5080FF);                // player body
        // Alpha 0x60 is not zero, so these still get a palette of two and a border.
        flat(37, 1, 1, 20, 6, 0x60000000);                 // shadows (translucent)
        flat(38, 1, 1, 20, 6, 0x60000000);
        flat(197, 1, 1, 200, 40, 0xFFE0A000);              // title
        flat(199, 1, 1, 110, 30, 0xFF4060A0);              // wide button
        flat(204, 1, 1, 70, 30, 0xFF4060A0);               // button
        flat(203, 1, 1, 70, 30, 0xFF7090D8);               // pressed button
        flat(201, 1, 1, 8, 8, 0xFFFFFFFF);                 // map dots
        flat(202, 1, 1, 8, 8, 0xFFFF3030);
        flat(206, 1, 1, 120, 80, 0xFFFFD040);              // victory
        flat(209, 1, 1, 120, 60, 0xFF20A0A0);              // logo
        flat(221, 1, 1, 8, 8, 0xFFB0B0B0);                 // scroll top cap
        flat(222, 1, 1, 8, 8, 0xFF606060);                 // scroll track
        flat(223, 1, 1, 8, 8, 0xFFB0B0B0);                 // scroll bottom cap
        flat(224, 1, 1, 10, 10, 0xFFF0F0F0);               // scroll thumb
        flat(225, 1, 1, 230, 40, 0xFF508050);              // world map
        flat(226, 1, 1, 24, 24, 0xFFD03030);               // weapons icon
        flat(227, 1, 1, 24, 24, 0xFF303030);               // bomb button
        flat(228, 1, 1, 24, 24, 0xFF9040D0);               // perks icon
        flat(229, 1, 1, 48, 48, 0xFF909090);               // d-pad
        // Both fonts write their atlases over the placeholder entries 213 and 200.
        int normalH = font(213, "normal", new Font(Font.SANS_SERIF, Font.PLAIN, 11));
        int boldH = font(200, "bold", new Font(Font.SANS_SERIF, Font.BOLD, 12));

        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(pack);
        d.writeInt(0x52455330); // header id, unused by the reader
        d.writeInt(COUNT);
        // The size table comes before all bodies, so a reader can find each entry's end before
        // reading it.
        for (byte[] e : entries) d.writeInt(e.length);
        for (byte[] e : entries) d.write(e);
        byte[] all = pack.toByteArray();
        int chunks = 0;
        // The chunks == 0 test writes pack_0 even for an empty pack; 450000 bytes would give
        // pack_0 and pack_1 of 200000 and pack_2 of 50000.
        for (int off = 0; off < all.length || chunks == 0; off += CHUNK, chunks++)
            Files.write(OUT.resolve("pack_" + chunks + ".res"),
                    java.util.Arrays.copyOfRange(all, off, Math.min(all.length, off + CHUNK)));

        BufferedImage logo = new BufferedImage(120, 60, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = logo.createGraphics();
        // A 2 px darker frame around the lighter fill.
        g.setColor(new Color(0x804020)); g.fillRect(0, 0, 120, 60);
        g.setColor(new Color(0xE08040)); g.fillRect(2, 2, 116, 56);
        g.dispose();
        ImageIO.write(logo, "png", OUT.resolve("fazzi.png").toFile());
        midi("RebootMidi.mid");
        midi("Defeated.mid");
        System.out.println("ResourceGenerator: " + all.length + " bytes of pack in " + chunks
                + " chunk(s), " + COUNT + " entries; fonts lineHeight normal=" + normalH
                + " bold=" + boldH + "; fazzi.png, 2 MIDI -> " + OUT);
    }

    /** Flat palette image (format 4): cols x rows cells of w x h, each with a darker 1 px border. */
    static void flat(int id, int cols, int rows, int w, int h, int argb) throws IOException {
        // W and H are the whole sheet; a is the alpha byte.
        int W = cols * w, H = rows * h, a = argb >>> 24;
        // Each colour channel is scaled by 3/5 with alpha kept; 0xFF3060E0 gives 0xFF1C3986.
        int dark = (a << 24) | ((argb >> 16 & 255) * 3 / 5) << 16 | ((argb >> 8 & 255) * 3 / 5) << 8 | (argb & 255) * 3 / 5;
        // A transparent image gets one colour and so no border bits.
        int[] pal = a == 0 ? new int[] {argb} : new int[] {argb, dark};
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(1); d.writeByte(4); d.writeShort(W); d.writeShort(H);
        d.writeShort(pal.length); d.writeShort(pal.length); // all colours stored as ARGB
        for (int c : pal) d.writeInt(c);
        int n = W * H, cur = 0;
        // A set bit picks palette entry 1, the dark border; bits fill from the low end and a byte
        // is written after every 8 pixels and after the last.
        for (int i = 0; i < n; i++) { // 1 bit per pixel, LSB first
            // Position inside the pixel's own cell; with W 75 and w 25, pixel 30 is x 5, y 0, on
            // the top edge.
            int x = i % W % w, y = i / W % h;
            boolean edge = pal.length > 1 && (x == 0 || y == 0 || x == w - 1 || y == h - 1);
            if (edge) cur |= 1 << (i % 8);
            if (i % 8 == 7 || i == n - 1) { d.writeByte(cur); cur = 0; }
        }
        entries[id] = b.toByteArray();
    }

    /** Renders glyphs 32..126 into an ARGB atlas (pack entry id, format 0) and writes name.fnt. */
    static int font(int id, String name, Font font) throws IOException {
        BufferedImage tmp = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics fm = tmp.createGraphics().getFontMetrics(font);
        // cellH and lineHeight add 2 px for the 1 px outline above and below.
        int cellH = fm.getAscent() + fm.getDescent() + 2, lineHeight = fm.getHeight() + 2, atlasW = 256;
        int[][] rec = new int[95][];
        int x = 0, y = 0;
        for (int c = 32; c <= 126; c++) {
            // The cell is 2 px wider than the advance, for the outline on both sides.
            int adv = fm.charWidth(c), cw = adv + 2;
            // Starts a new row when the glyph would pass the 256 px atlas width.
            if (x + cw > atlasW) { x = 0; y += cellH; }
            // Fields in BMFont char order: id, x, y, width, height, x offset, y offset, advance.
            rec[c - 32] = new int[] {c, x, y, cw, cellH, 0, 0, adv};
            x += cw;
        }
        int atlasH = y + cellH;
        BufferedImage img = new BufferedImage(atlasW, atlasH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(font);
        for (int[] r : rec) {
            String s = String.valueOf((char) r[0]);
            // drawString takes the baseline, so the ascent is added to the cell's top plus the 1
            // px margin.
            int bx = r[1] + 1, by = r[2] + 1 + fm.getAscent();
            g.setColor(Color.BLACK);
            // Drawing black at the 8 neighbouring offsets and white on top gives each glyph a 1 px
            // outline.
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    if (dx != 0 || dy != 0) g.drawString(s, bx + dx, by + dy);
            g.setColor(Color.WHITE);
            g.drawString(s, bx, by);
        }
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // Format 0 stores width by height ARGB ints, row by row.
        d.writeByte(1); d.writeByte(0); d.writeShort(atlasW); d.writeShort(atlasH);
        for (int p : img.getRGB(0, 0, atlasW, atlasH, null, 0, atlasW)) d.writeInt(p);
        entries[id] = b.toByteArray();

        // AngelCode BMFont binary v3, little-endian fields.
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(new byte[] {'B', 'M', 'F', 3});
        byte[] fontName = (font.getFamily() + "\0").getBytes("US-ASCII");
        block(f, 1, le(font.getSize(), 2), new byte[] {(byte) (font.isBold() ? 0x10 : 0), 0},
                le(100, 2), new byte[] {1, 0, 0, 0, 0, 1, 1, 1}, fontName);
        // Block 2 starts with the line height, which ResourceTest.metrics reads at offset 5, then
        // the base, the atlas size and one page.
        block(f, 2, le(lineHeight, 2), le(fm.getAscent() + 1, 2), le(atlasW, 2), le(atlasH, 2),
                le(1, 2), new byte[] {0, 0, 0, 0, 0});
        block(f, 3, (name + ".png\0").getBytes("US-ASCII"));
        ByteArrayOutputStream chars = new ByteArrayOutputStream();
        // Each record is a 4-byte id, seven 2-byte fields and two bytes, 20 in all, with the
        // advance at offset 16 as metrics expects.
        for (int[] r : rec) {
            chars.write(le(r[0], 4));
            for (int k = 1; k < 8; k++) chars.write(le(r[k], 2));
            chars.write(new byte[] {0, 15});
        }
        block(f, 4, chars.toByteArray());
        Files.write(OUT.resolve(name + ".fnt"), f.toByteArray());
        return lineHeight;
    }

    static void block(ByteArrayOutputStream f, int type, byte[]... parts) throws IOException {
        int size = 0;
        for (byte[] p : parts) size += p.length;
        f.write(type);
        // The size counts the body only, not the type byte or the size field.
        f.write(le(size, 4));
        for (byte[] p : parts) f.write(p);
    }

    /**
     * Writes the low n bytes of v, least significant first; le(300, 2) gives 0x2C, 0x01.
     */
    static byte[] le(int v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (v >> (8 * i));
        return b;
    }

    /** Silent format 0 MIDI: tempo 120 bpm, end of track after one 4/4 bar (2 s). */
    static void midi(String name) throws IOException {
        byte[] track = {0x00, (byte) 0xFF, 0x51, 0x03, 0x07, (byte) 0xA1, 0x20,
                        (byte) 0x83, 0x00, (byte) 0xFF, 0x2F, 0x00};
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // Header chunk: length 6, format 0, one track and 96 ticks per quarter note.
        d.writeBytes("MThd"); d.writeInt(6); d.writeShort(0); d.writeShort(1); d.writeShort(96);
        // The track chunk's length is the byte count of the event data that follows.
        d.writeBytes("MTrk"); d.writeInt(track.length); d.write(track);
        Files.write(OUT.resolve(name), b.toByteArray());
    }
}
