import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import javax.imageio.ImageIO;

/**
 * Writes the placeholder resources the game code reads (run from the repo root:
 * java tools/GenAssets.java). Art is flat colour; only the font glyphs are drawn.
 * Layouts follow GameScreen.loadResources/readSpriteData and SpriteSheet.buildTileImage.
 */
public class GenAssets {
    /**
     * Relative to the working directory, so run from the repo root or the files land elsewhere.
     */
    static final String OUT = "src/main/resources/";
    static final int W = 176; // canvas width the code assumes (176x208: GameCanvas.paint draws the HUD at y 168)

    // ---- palette: 7 PLTE chunks of 780 bytes; index 0 is transparent (the fixed tRNS chunk) ----
    static final int[] ROW_MAIN = {0xC8C8C8, 0x3C6ED2, 0xB43232, 0xD2D2E1, 0xC8963C, 0xFFDC46, 0xFFFFFF};
    // index: 1 row colour, 2 outline, 3 skin, 4 green, 5 red, 6 yellow, 7 cyan, 8 brown, 9 grey
    static final int[] SHARED = {0, 0, 0x0A0A0A, 0xE6B482, 0x3CB446, 0xD23228, 0xFADC3C, 0x3CC8DC, 0x966432, 0x8C8C8C};

    public static void main(String[] args) throws Exception {
        // 88 glyphs fill sprite ids 386..473 (474 - 386); a wrong length would shift every later
        // glyph.
        if (GLYPHS.length() != 88) throw new IllegalStateException("glyph table");
        new File(OUT).mkdirs();
        writePal();
        writeSpr();
        writeFrames();
        writeTiles();
        writeImages();
        writeSounds();
        write("0.mid", midi());
    }

    /**
     * Each of the 7 rows is a full 256-entry PLTE chunk: 4 length + 4 type + 768 data + 4 CRC =
     * 780 bytes. Only indexes 1..9 are set, rows differ only in index 1, and 10..255 stay black.
     */
    static void writePal() throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int row = 0; row < 7; row++) {
            byte[] rgb = new byte[768];
            for (int i = 1; i < SHARED.length; i++) {
                int c = i == 1 ? ROW_MAIN[row] : SHARED[i];
                // The casts keep the low 8 bits, so 0xFFDC46 gives 0xFF, 0xDC, 0x46.
                rgb[i * 3] = (byte) (c >> 16); rgb[i * 3 + 1] = (byte) (c >> 8); rgb[i * 3 + 2] = (byte) c;
            }
            all.write(chunk("PLTE", rgb));
        }
        write("pal", all.toByteArray());
    }

    // ---- /spr: 474 entries {u8 w, u8 h, s8 ax, s8 ay, IHDR chunk, IDAT head, w*h indices, adler+crc, 8 spare} ----
    static void writeSpr() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Entries carry no offsets and vary in size (60 + w*h bytes), so the id order is the file
        // layout; the 22x35 body takes 830 bytes.
        for (int id = 0; id < 474; id++) {
            // Ids 386..473 are glyphs 0..87.
            Sprite s = id >= 386 ? glyph(id - 386) : sprite(id);
            out.write(entry(s));
        }
        write("spr", out.toByteArray());
    }

    /**
     * px holds one palette index per pixel, row-major; ax and ay are written as single bytes.
     */
    static class Sprite {
        int w, h, ax, ay; byte[] px;
        Sprite(int w, int h, int ax, int ay) { this.w = w; this.h = h; this.ax = ax; this.ay = ay; px = new byte[w * h]; }
    }

    /** A flat box of colour index c with a dark 1 px rim; c = 0 gives a transparent placeholder. */
    static Sprite box(int w, int h, int c, boolean centred) {
        // A centred sprite is anchored at its middle: 22x35 gives 11,17.
        Sprite s = new Sprite(w, h, centred ? w / 2 : 0, centred ? h / 2 : 0);
        // Index 2 is the outline colour; index 0 stays transparent.
        if (c != 0) for (int y = 0; y < h; y++) for (int x = 0; x < w; x++)
            s.px[y * w + x] = (byte) (x == 0 || y == 0 || x == w - 1 || y == h - 1 ? 2 : c);
        return s;
    }

    /** Sizes of the non-glyph entries. Parts for player (0..137, sheet row 1), enemies (138..260, row 2),
     *  weapons/HUD (261..315, row 3) use anchor 0; level objects (316..385, row 4) are centred. */
    static Sprite sprite(int id) {
        // The switch runs before the range tests, so a listed id wins over a range that contains
        // it (316, 349).
        switch (id) {
            case 0: return box(22, 35, 1, false);   // player body (frame parts, see writeFrames)
            case 1: return box(22, 25, 1, false);   // player body, crouched
            case 2: case 139: return box(10, 10, 3, false); // head
            case 138: return box(22, 30, 1, false); // enemy body
            case 140: return box(40, 10, 1, false); // enemy lying (death frames)
            case 141: return box(8, 8, 4, false);   // type-8 extra part (auxSprites)
            case 261: case 262: return box(30, 6, 1, false); // sword: player weaponParts / enemy enemyWeaponParts
            case 263: case 264: return box(6, 20, 8, false); // bow
            case 287: return box(16, 4, 8, false);  // arrow (collision narrows it to 2 px)
            case 289: return box(8, 8, 6, false);   // impact spark
            case 316: return box(12, 12, 5, true);
            case 317: return box(24, 6, 8, true);   // pressure plate up
            case 318: return box(24, 3, 8, true);   // pressure plate down
            case 322: return box(4, 8, 9, true);    // chain link
            case 323: case 324: return box(8, 8, 6, true); // probe marker
            case 331: return box(8, 8, 9, true);    // dust
            case 349: case 352: return box(60, 16, 1, true); // hanging block / lift: stood on across 60 px
            case 342: return box(12, 12, 6, true);  // hit flash
            case 350: case 357: case 364: return box(8, 8, 6, true);
            case 351: return box(10, 10, 6, true);  // bonus pickup
            case 367: return box(10, 10, 4, true);  // health pickup
            case 370: case 378: case 379: return box(16, 24, 7, true); // exit
            case 371: return box(12, 12, 6, true);  // hint arrow
        }
        // One pixel smaller per id: 303 is 16x16, 310 is 9x9.
        if (id >= 303 && id <= 310) return box(16 - (id - 303), 16 - (id - 303), 1, false); // levels 0-2 shot
        if (id >= 311 && id <= 315) return box(16, 16, 4, false);  // levels 0-2 HUD icons
        if (id >= 325 && id <= 330) return box(16, 8, 5, true);    // crawler
        if (id >= 333 && id <= 336) return box(12, 8, 5, true);    // flyer
        if (id >= 341 && id <= 347) return box(16, 6, 5, true);    // snake / debris
        // Catch-all; it must stay after the narrower 316..385 ranges above, or they would never
        // match.
        if (id >= 316 && id <= 385) return box(16, 16, 1, true);   // other level objects
        // Every id not matched above becomes a fully transparent 4x4.
        return box(4, 4, 0, false);                                // unused part: transparent
    }

    // ---- font glyphs 386..473 (GameScreen.drawChar): glyph index -> character, y offset ----
    static final String GLYPHS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00dc\u00d6\u00df\u00c9\u00ce\u00ca\u00cc\u00c8\u00c0\u00d9\u00db\u00d4\u00cf"
            + "\u00c7\u00c2\u00d2\u00bf\u00a1\u00cd\u00c1\u00d3\u00d5 \u00da\u00d1!        .-,/:;( )?@     '0123456789";
    static final String Y_OFFSET = "!2(2)2,2-1.2/1:2;3?2@1"; // pairs char,offset; digits 2, all else 0

    /**
     * Digits are tested first because '1', '2' and '3' also appear in Y_OFFSET as offsets; only
     * even positions are keys, so '(' at 2 gives 2.
     */
    static int yOffset(char c) {
        if (c >= '0' && c <= '9') return 2;
        int i = Y_OFFSET.indexOf(c);
        return i >= 0 && i % 2 == 0 ? Y_OFFSET.charAt(i + 1) - '0' : 0;
    }

    static Font font;

    /** 10 px bold sans, light body (index 1: gold in row 5, white in row 6) with a dark outline.
     *  Cap letters cover y+1..y+7 of the text origin (the name-entry underline is at y+8); the anchor undoes yOffset. */
    static Sprite glyph(int g) {
        // Glyphs 55 and 56 are sprites 441 and 442, the scroll arrows, not text.
        if (g == 55 || g == 56) return arrow(g == 56);
        char c = GLYPHS.charAt(g);
        // A space has no ink, and render would return the empty box {99,99,-1,-1}, so it gets a
        // 1x1 transparent sprite.
        if (c == ' ') return box(1, 1, 0, false);
        // Loaded once; without that DejaVu file the built-in bold sans is used (size 1 here, 10
        // after deriveFont), so glyph shapes depend on the machine.
        if (font == null) {
            try { font = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf")); }
            catch (Exception e) { font = new Font(Font.SANS_SERIF, Font.BOLD, 1); }
        }
        int[][] ink = null;
        // Narrows in 0.1 steps until the ink is at most 8 px wide; if no step gets there, the
        // narrowest try is kept.
        for (double sx = 1.0; sx > 0.5; sx -= 0.1) {  // squeeze wide letters (W, @) to 8 px
            ink = render(String.valueOf(c), font.deriveFont(AffineTransform.getScaleInstance(sx, 1)).deriveFont(10f));
            if (ink[0][2] - ink[0][0] < 8) break;
        }
        // ink rows are one off because ink[0] holds the bounding box.
        int x0 = ink[0][0], y0 = ink[0][1], iw = ink[0][2] - x0 + 1, ih = ink[0][3] - y0 + 1;
        // Centres the ink in cols 1..8: 6 px wide gives ox 2. oy keeps the rendered row, clamped
        // so the ink stays in the cell with room for the rim.
        int ox = 1 + (8 - iw) / 2, oy = Math.max(1, Math.min(y0, 12 - ih)); // body in cols 1..8, rows 1..12
        boolean[][] body = new boolean[14][10];                    // row 0 = text y - 3
        for (int y = 0; y < ih; y++) for (int x = 0; x < iw; x++)
            if (ink[1 + y0 + y][x0 + x] != 0) body[oy + y][ox + x] = true;
        int minX = 99, minY = 99, maxX = -1, maxY = -1;
        byte[][] cell = new byte[14][10];
        // Any empty cell touching body, diagonals included, becomes rim index 2; the box spans
        // body and rim, so one body pixel gives a 3x3 sprite.
        for (int y = 0; y < 14; y++) for (int x = 0; x < 10; x++) {
            boolean near = false;
            for (int dy = -1; dy <= 1; dy++) for (int dx = -1; dx <= 1; dx++) {
                int yy = y + dy, xx = x + dx;
                if (yy >= 0 && yy < 14 && xx >= 0 && xx < 10 && body[yy][xx]) near = true;
            }
            cell[y][x] = (byte) (body[y][x] ? 1 : near ? 2 : 0);
            if (near) { minX = Math.min(minX, x); maxX = Math.max(maxX, x); minY = Math.min(minY, y); maxY = Math.max(maxY, y); }
        }
        // ax = -minX accounts for the trimmed empty columns; ay adds the character's yOffset.
        Sprite s = new Sprite(maxX - minX + 1, maxY - minY + 1, -minX, yOffset(c) + 3 - minY);
        for (int y = 0; y < s.h; y++) for (int x = 0; x < s.w; x++) s.px[y * s.w + x] = cell[minY + y][minX + x];
        return s;
    }

    /** Returns {bbox x0,y0,x1,y1} then the 16x16 ink rows; the baseline is row 11 (caps end on row 10). */
    static int[][] render(String s, Font f) {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        // With antialiasing off every pixel is ink or not; any nonzero alpha counts as ink.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        // Drawn at x 3 so ink left of the origin stays inside the 16 px image.
        g.setFont(f); g.setColor(Color.WHITE); g.drawString(s, 3, 11);
        int[][] r = new int[17][16];
        r[0] = new int[]{99, 99, -1, -1};
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) if ((img.getRGB(x, y) >>> 24) > 0) {
            r[1 + y][x] = 1;
            r[0][0] = Math.min(r[0][0], x); r[0][1] = Math.min(r[0][1], y); r[0][2] = Math.max(r[0][2], x); r[0][3] = Math.max(r[0][3], y);
        }
        return r;
    }

    /** List scroll arrows (GameScreen.drawScrollableMenu): 442 up, left of its x; 441 down, right of its x. */
    static Sprite arrow(boolean up) {
        // The up arrow is anchored at x 9, its right edge, so it draws left of x.
        Sprite s = new Sprite(9, 6, up ? 9 : 0, 0);
        for (int y = 0; y < 6; y++) for (int x = 0; x < 9; x++) {
            int r = up ? y : 5 - y;   // row r of the triangle is 2r+1 wide (with rim)
            int d = Math.abs(x - 4);
            // Body where |x-4| < r, rim where |x-4| = r: r 2 gives body at x 3..5 and rim at 2 and
            // 6. The widest row (r 5) is all body, with no rim at its ends.
            s.px[y * 9 + x] = (byte) (d < r ? 1 : d == r ? 2 : 0);
        }
        return s;
    }

    static byte[] entry(Sprite s) throws IOException {
        if (s.w < 1 || s.w > 127 || s.h < 1 || s.h > 127) throw new IllegalStateException("size");
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(o);
        d.writeByte(s.w); d.writeByte(s.h); d.writeByte(s.ax); d.writeByte(s.ay);
        ByteArrayOutputStream ih = new ByteArrayOutputStream();
        DataOutputStream ihd = new DataOutputStream(ih);
        ihd.writeInt(s.w); ihd.writeInt(s.h); ihd.write(new byte[]{8, 3, 0, 0, 0}); // 8-bit indexed
        d.write(chunk("IHDR", ih.toByteArray()));
        // 22x35 gives 35*23 = 805; the largest, 127x127, gives 16256, inside the 65535 limit of
        // one stored block.
        int raw = s.h * (s.w + 1);             // scanlines with the filter byte buildTileImage inserts
        byte[] scan = new byte[raw];
        // Byte 0 of each scanline stays 0, the PNG filter type None.
        for (int y = 0; y < s.h; y++) System.arraycopy(s.px, y * s.w, scan, y * (s.w + 1) + 1, s.w);
        Adler32 ad = new Adler32(); ad.update(scan);
        ByteArrayOutputStream z = new ByteArrayOutputStream();   // zlib: header + one stored block
        // Header 0x78 0x01, then a final stored block (byte 1), LEN little-endian and NLEN its
        // one's complement.
        z.write(new byte[]{0x78, 0x01, 1, (byte) raw, (byte) (raw >> 8), (byte) ~raw, (byte) (~raw >> 8)});
        z.write(scan);
        // Adler-32 over the scanlines, big-endian, ends the zlib stream.
        new DataOutputStream(z).writeInt((int) ad.getValue());
        byte[] idat = chunk("IDAT", z.toByteArray());
        d.write(idat, 0, 15);                  // length, 'IDAT', zlib header, stored-block header
        // Both checksums cover the scanlines with their filter bytes, not these indices, so they
        // only match once the zero bytes are put back.
        d.write(s.px);                         // indices without filter bytes
        d.write(idat, idat.length - 8, 8);     // Adler-32 and chunk CRC
        d.write(new byte[8]);                  // read but unused by buildTileImage
        return o.toByteArray();
    }

    /**
     * PNG chunk: length, type, data, then a CRC-32 over type and data only.
     */
    static byte[] chunk(String type, byte[] data) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(o);
        d.writeInt(data.length); d.writeBytes(type); d.write(data);
        CRC32 crc = new CRC32(); crc.update(type.getBytes("ISO-8859-1")); crc.update(data);
        d.writeInt((int) crc.getValue());
        return o.toByteArray();
    }

    // ---- /frames (GameScreen.readSpriteData) ----
    static boolean in(int v, int... set) { for (int s : set) if (s == v) return true; return false; }

    static final int[] CROUCH = {10, 11, 12, 13, 14, 66, 67, 68, 69, 70};   // modes 2, 3, 25, 35
    static final int[] SWORD = {31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 45, 46, 50, 51, 54, 55, 56, 57, 58, 59, 60, 61, 62,
            63, 64, 65, 71, 72, 73, 86, 87, 88, 89, 115, 116, 117, 118, 119, 120, 121, 122}; // modes 13-18, 22, 26, 37
    static final int[] BOW = {42, 43, 44, 52, 66, 67, 68, 69};                // modes 19, 25
    static final int[] ENEMY_SWORD = {9, 10, 41, 45, 66, 71, 28, 15, 16, 18, 19, 20, 21, 22, 33, 35, 36, 37, 38, 39,
            40, 61, 62, 63, 64, 65, 48, 49, 50}; // attack/guard frames of enemyAnimTable (28: boss box, GameScreen.updateShots)
    static final int[] LYING = {12, 42, 52, 90, 91, 92};
    static final int[] TEN_PARTS = {14, 15, 16, 17, 61}; // GameCanvas.paint draws parts 9..0 of these (palette 2, via tileImage)

    static void writeFrames() throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(o);
        // Each frame takes 13 bytes: a part count, then three s16 fields per part.
        d.writeByte(123);                      // frameTable: ids up to 122 (playerAnimTable, GameScreen.drawPageDecorations)
        for (int f = 0; f < 123; f++) {        // parts {tile, dx, dy}: x = playerX - 25 + dx, y = playerY + dy
            boolean low = in(f, CROUCH);
            d.writeByte(2);
            // The head sits 10 px lower when crouched, as the crouched body is 10 px shorter.
            d.writeShort(2); d.writeShort(19); d.writeShort(low ? 20 : 10);   // head
            // Standing body (35 high) at dy 20 and crouched body (25 high) at dy 30 both end at dy
            // 55, the feet.
            d.writeShort(low ? 1 : 0); d.writeShort(13); d.writeShort(low ? 30 : 20); // body: box x-12..x+10, down to y+55
        }
        int rows = 0;
        ByteArrayOutputStream hb = new ByteArrayOutputStream();   // weaponParts {tile-261, dx, dy, frame, weapon, flip}
        // Each row starts with its field count 6; field 0 = 0 is sprite 261.
        for (int f : SWORD) { hb.write(new byte[]{6, 0, 36, 20, (byte) f, 1, 0}); rows++; }
        // Field 0 = 2 is sprite 263; drawn 10 px lower on crouch frames, like the head.
        for (int f : BOW) { hb.write(new byte[]{6, 2, 34, (byte) (in(f, CROUCH) ? 28 : 18), (byte) f, 2, 0}); rows++; }
        // The row count here is s16, while the frame counts are bytes.
        d.writeShort(rows); d.write(hb.toByteArray());
        d.writeByte(94);                       // animations: enemy frames 0..92 (enemyAnimTable) and 93 (GameScreen.drawPageDecorations)
        for (int f = 0; f < 94; f++) {         // parts {tile-138, dx, dy}: x = ex - 25 + dx, y = e[2] + e[4] + dy
            // Count 1, part {2, 5, 38}: sprite 140 (40x10) ending at dy 48, the enemy's feet.
            if (in(f, LYING)) { d.write(new byte[]{1, 2, 5, 38}); continue; }
            // 8 extra copies of the body bring these frames to the 10 parts they are drawn with.
            int pad = in(f, TEN_PARTS) ? 8 : 0;
            d.writeByte(2 + pad);
            // Head {1, 20, 8} is sprite 139; body {0, 14, 18} is sprite 138, 30 high, ending at dy
            // 48.
            d.write(new byte[]{1, 20, 8, 0, 14, 18});
            for (int i = 0; i < pad; i++) d.write(new byte[]{0, 14, 18}); // body again
        }
        rows = 0;
        ByteArrayOutputStream ob = new ByteArrayOutputStream();   // enemyWeaponParts {frame, 1|2, tile-261, dx, dy, transform}
        // Field count 6; tile field 1 gives sprite 262.
        for (int f : ENEMY_SWORD) { ob.write(new byte[]{6, (byte) f, 1, 1, 36, 14, 0}); rows++; }
        // Tile field 3 gives sprite 264, the enemy bow.
        for (int f = 4; f <= 6; f++) { ob.write(new byte[]{6, (byte) f, 2, 3, 30, 10, 0}); rows++; } // types 3/4 bow
        d.writeShort(rows); d.write(ob.toByteArray());
        d.writeByte(1);                        // auxSprites {frame, tile-138, dx, dy}; [0] is read by GameScreen.drawPageDecorations
        // Field count 4, then frame 6, sprite 141 (138 + 3), at 30,20.
        d.write(new byte[]{4, 6, 3, 30, 20});
        write("frames", o.toByteArray());
    }

    // ---- /til.png: column of 8x8 tiles, opaque (the wrap-around tile buffer is never cleared) ----
    static void writeTiles() throws IOException {
        // 513 tiles make an 8x4104 px column.
        int n = 513;                           // tile 512 is stamped by falling blocks (GameScreen.updateObjects)
        BufferedImage img = new BufferedImage(8, 8 * n, BufferedImage.TYPE_INT_RGB);
        for (int t = 0; t < n; t++) {
            int c = tileColour(t);
            // Tile 512 also gets the rim.
            boolean rim = t >= 469;            // walls and solid ground get a darker edge
            for (int y = 0; y < 8; y++) for (int x = 0; x < 8; x++)
                img.setRGB(x, t * 8 + y, rim && (x == 7 || y == 7) ? darker(c) : c);
        }
        ImageIO.write(img, "png", new File(OUT + "til.png"));
    }

    static int tileColour(int t) {
        if (t == 0) return 0x181828;
        if (t == 425) return 0x785028;                     // head block
        if (t == 448 || t == 449) return 0xC88C3C;         // ledge / floor for the feet
        if (t == 450) return 0xF0DC28;                     // grapple target
        if (t == 451 || t == 452) return 0xAA8250;         // rope
        if (t >= 453 && t <= 456) return 0x50B4B4;         // climb ledge
        if (t == 467 || t == 468) return 0xA064C8;         // hang bar
        if (t >= 469 && t <= 479) return 0x6E6E78;         // wall
        if (t >= 480 && t <= 511) return 0xAA9678;         // solid ground
        if (t == 512) return 0xC85A1E;                     // block stamp
        // Hue moves 37 degrees per id and brightness is 0.18..0.30 by t % 4 (t 1: hue 37, 0.22);
        // the mask drops the alpha byte HSBtoRGB sets.
        return Color.HSBtoRGB((t * 37 % 360) / 360f, 0.35f, 0.18f + (t % 4) * 0.04f) & 0xFFFFFF; // background
    }

    /**
     * Halves each channel; the mask drops the bit each channel shifts into the one below, so
     * 0x010000 gives 0, not 0x008000.
     */
    static int darker(int c) { return (c >> 1) & 0x7F7F7F; }

    // ---- plain images, sized as they are drawn or cut ----
    static void writeImages() throws IOException {
        image("Javapowered.png", 100, 40, 0x505050, "JAVA");    // screen -2, on white
        image("iglogo.png", 120, 64, 0x802020, "LOGO");         // screen 0, above the loading bar
        image("universal.png", 120, 64, 0x204080, "UNIVERSAL");  // screen 4
        image("title.png", 160, 100, 0x604020, "TITLE");        // screen 1
        image("beatthis.png", 110, 11, 0xE08020, null);          // two 55x11 halves slide in (GameCanvas.paint)
        image("arrows.png", 66, 15, 0x20A0C0, null);             // two 33x15 halves (GameCanvas.paint)
        image("commandImg.png", 7, 4, 0xE0E0E0, null);           // soft-key mark at y = height-4
        for (String p : new String[]{"0", "4", "7", "8", "9"})   // story pictures, centred between the curtains
            image(p + ".png", W, 128, 0x303848 + Integer.parseInt(p) * 0x0A0604, null);
        BufferedImage hud = new BufferedImage(W, 40, BufferedImage.TYPE_INT_ARGB); // drawn at 0,168 over the health bar
        Graphics2D g = hud.createGraphics();
        // HUD.png is drawn at y 168, so the bar at height-24 = 184 is at local y 16; drawRect
        // covers 94..160 by 15..24, one pixel round the 65x8 bar.
        g.setColor(Color.WHITE); g.drawRect(94, 15, 66, 9);     // frame round the 65x8 bar at 95,height-24
        ImageIO.write(hud, "png", new File(OUT + "HUD.png"));
        BufferedImage icons = new BufferedImage(4 * 19, 19, BufferedImage.TYPE_INT_ARGB); // 19 px cells, shown 17x19
        g = icons.createGraphics();
        int[] cell = {0xFADC3C, 0xD2D2E1, 0x966432, 0x3CB446};  // hint, sword, bow, grapple (index = weapon)
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(cell[i])); g.fillRect(i * 19, 0, 17, 19);
            // drawRect with 16,18 outlines exactly the 17x19 filled cell.
            g.setColor(Color.BLACK); g.drawRect(i * 19, 0, 16, 18);
        }
        ImageIO.write(icons, "png", new File(OUT + "HUDicons.png"));
    }

    static void image(String name, int w, int h, int rgb, String label) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb)); g.fillRect(0, 0, w, h);
        if (label != null) {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
            g.setColor(Color.WHITE);
            g.drawString(label, (w - g.getFontMetrics().stringWidth(label)) / 2, h / 2 + 5);
        }
        ImageIO.write(img, "png", new File(OUT + name));
    }

    // ---- sounds: Nokia Smart Messaging ringtones of exactly the length loadSounds reads ----
    static final int[] OTT_LENGTH = {14, 14, 17, 17, 17, 15, 16, 36, 18}; // GameScreen.soundLengths

    static void writeSounds() throws IOException {
        for (int i = 0; i < 9; i++) write(i + ".ott", ott(i, OTT_LENGTH[i]));
    }

    /** 2 commands: ringing-tone programming, sound / basic song, title, one pattern of
     *  [tempo, optional style/volume/scale] + n notes, filler, command end. */
    static byte[] ott(int id, int len) {
        // Tries title length, optional fields and note count until the tone is exactly len bytes;
        // the first fit, with the shortest title, wins.
        for (int title = 0; title < 8; title++) for (int extra = 0; extra < 8; extra++) for (int n = 1; n < 40; n++) {
            // One tempo instruction, one per optional field, one per note.
            int instr = 1 + Integer.bitCount(extra) + n;
            // 54 fixed bits (command headers, title length, pattern header and count), 8 per title
            // char, 8 tempo, 5/7/5 per optional field, 12 per note. Len 14: no title, no extras
            // and 3 notes give 98 bits, 13 bytes plus the end byte.
            int bits = 54 + 8 * title + 8 + ((extra & 1) * 5) + ((extra >> 1 & 1) * 7) + ((extra >> 2 & 1) * 5) + 12 * n;
            // The instruction count is written in 8 bits.
            if ((bits + 7) / 8 + 1 != len || instr > 255) continue;
            Bits b = new Bits();
            b.put(2, 8); b.put(0x25, 7); b.put(0, 1);          // command length, ringing-tone programming, filler
            b.put(0x1D, 7); b.put(1, 3);                        // sound, basic song type
            b.put(title, 4); for (int t = 0; t < title; t++) b.put('A' + id, 8);
            b.put(1, 8);                                        // one pattern
            b.put(0, 2); b.put(0, 2); b.put(0, 4); b.put(instr, 8); // header, pattern A, no loop, instruction count
            b.put(4, 3); b.put(19, 5);                          // tempo
            if ((extra & 1) != 0) { b.put(3, 3); b.put(1, 2); } // style: continuous
            if ((extra & 2) != 0) { b.put(5, 3); b.put(12, 4); }// volume
            if ((extra & 4) != 0) { b.put(2, 3); b.put(2, 2); } // scale: A = 1760 Hz
            for (int k = 0; k < n; k++) {                       // notes: a short run up from a per-sound base
                // Note values cycle through 1..12, stepping id % 3 + 2 per note.
                b.put(1, 3); b.put(1 + (id + k * (id % 3 + 2)) % 12, 4); b.put(4, 3); b.put(0, 2);
            }
            // pad comes first: bytes() drops a partial byte, and the end byte has to start on a
            // byte boundary.
            b.pad(); b.put(0, 8);                               // command end
            return b.bytes();
        }
        throw new IllegalStateException("no tone of " + len + " bytes");
    }

    static class Bits {
        ByteArrayOutputStream o = new ByteArrayOutputStream(); int cur, used;
        /**
         * Most significant bit first; a byte is written only once 8 bits are in.
         */
        void put(int v, int n) { for (int i = n - 1; i >= 0; i--) { cur = cur << 1 | (v >> i & 1); if (++used == 8) { o.write(cur); cur = used = 0; } } }
        void pad() { while (used != 0) put(0, 1); }
        byte[] bytes() { return o.toByteArray(); }
    }

    /** Standard MIDI file, format 0, one track: C E G C, quarter notes at 120 bpm. */
    static byte[] midi() throws IOException {
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        // Tempo meta 0x07A120 = 500000 microseconds per quarter, 120 bpm; then program change to
        // 0.
        t.write(new byte[]{0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20, 0, (byte) 0xC0, 0});
        // Note on, then note off after 0x60 = 96 ticks, one quarter at the 96-tick division below.
        for (int note : new int[]{60, 64, 67, 72}) t.write(new byte[]{0, (byte) 0x90, (byte) note, 100, 0x60, (byte) 0x80, (byte) note, 64});
        t.write(new byte[]{0, (byte) 0xFF, 0x2F, 0});
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(o);
        // Format 0, one track, 96 ticks per quarter.
        d.writeBytes("MThd"); d.writeInt(6); d.writeShort(0); d.writeShort(1); d.writeShort(96);
        // The track length counts only the event bytes.
        d.writeBytes("MTrk"); d.writeInt(t.size()); d.write(t.toByteArray());
        return o.toByteArray();
    }

    static void write(String name, byte[] data) throws IOException {
        try (FileOutputStream f = new FileOutputStream(OUT + name)) { f.write(data); }
    }
}
