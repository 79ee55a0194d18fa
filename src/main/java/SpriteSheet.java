/*
 * Draws a scrolling tile map and queued sprites for a MIDP screen, using Nokia's DirectGraphics
 * for mirrored and rotated images. The map is kept in a wrap-around tile buffer that is two tiles
 * larger than the view in each direction. setScrollPosition fills that buffer completely, and
 * scrollTo then redraws only the narrow bands of the off-screen seam column and seam row that
 * change as the offsets move. Sprites are appended to the draw and fill queues; paint copies the
 * tile buffer into the view buffer, adds fades, map objects and the draw queue, blits the view to
 * the target Graphics and then draws the fill queue on top. Sprite images are built as PNGs on
 * first use from per-tile header bytes and a palette block, so tileImage, tileHeaders and palettes
 * must be set before setViewSize and allocateBuffers run.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {

    /**
     * Buffer size in tiles: the requested view plus one margin tile on each side, set by
     * setViewSize. The tile buffer is a ring of tilesWide by tilesHigh tiles.
     */
    private int tilesWide;
    private int tilesHigh;

    /**
     * Tile buffer size in pixels. The view buffer is 16 pixels smaller each way; for example, 22
     * tiles give 176 pixels and a 160-pixel view.
     */
    private int viewWidth;
    private int viewHeight;

    private Image tileBuffer;
    private Image viewBuffer;

    private Graphics tileGraphics;
    private Graphics viewGraphics;
    private DirectGraphics directViewGraphics;

    /**
     * Map pixel of the buffer's first kept pixel, equal to scrollX - 8 away from the map edges.
     * Its tile part picks the ring's seam column or row, and its low three bits set how far that
     * seam has been switched to the next lap.
     */
    private int offsetX;
    private int offsetY;

    /**
     * Map pixel at the view's top-left corner, ranging from 0 to the map size minus the view
     * buffer size.
     */
    public int scrollX;
    public int scrollY;

    public Image tileImage;
    /**
     * Per-tile bytes: [0] and [1] are the width and height, which are also the row length and row
     * count of the one-byte-per-pixel data. [2] and [3] are the point subtracted from a draw
     * position, [4..43] are fixed PNG bytes, and pixel data starts at 44.
     */
    public byte[][] tileHeaders;
    public byte[][] palettes;
    /**
     * One entry per map tile, with a row stride of mapTilesWide. The low 15 bits pick an 8-pixel
     * slot in the tileImage strip, and bit 15 selects the mirrored strip.
     */
    public short[] tileMap;
    public int mapTilesWide;
    public int mapTilesHigh;

    public int mapWidth;
    public int mapHeight;
    private Image flippedTileImage;
    public Image[][] tileImages;

    /**
     * Five shorts per entry: x, y, tile, palette and rotation. drawQueueSize counts shorts, not
     * entries.
     */
    private short[] drawQueue;
    public int drawQueueSize;

    /**
     * Four shorts per entry: x, y, tile and palette. These entries are drawn after the view is
     * blitted.
     */
    private short[] fillQueue;
    private int fillQueueSize;
    public static GameScreen game;
    public static short[][] mapObjects;

    /**
     * Fade amount in sixteenths of the view height; 16 covers the view fully.
     */
    public static byte fadeLevel;
    public static byte spareByte;

    /**
     * Fixed byte runs copied verbatim into every image that buildTileImage assembles, at offset 0,
     * at 813, and after the trailing header bytes.
     */
    private static final byte[] pngSignature = {-119, 80, 78, 71, 13, 10, 26, 10};
    private static final byte[] pngTransparencyChunk =
            {0, 0, 0, 1, 116, 82, 78, 83, 0, 64, -26, -40, 102};
    private static final byte[] pngEndChunk = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

    /**
     * tileImages is indexed [palette][tileIndex] and filled lazily, so palettes and tileHeaders
     * must be set first. The draw queue holds 160 entries of 5 shorts; the fill queue holds 250
     * entries of 4.
     */
    public void allocateBuffers() {
        tileImages = new Image[palettes.length][tileHeaders.length];
        drawQueue = new short[800];
        fillQueue = new short[1000];
    }

    /**
     * Sizes both buffers for a view of tilesX by tilesY tiles and builds the mirrored tile strip;
     * tileImage must already be set. The new tile buffer stays blank until setScrollPosition
     * redraws it.
     */
    public void setViewSize(int tilesX, int tilesY) {
        tilesWide = tilesX + 2;
        tilesHigh = tilesY + 2;

        viewWidth = tilesWide << 3;
        viewHeight = tilesHigh << 3;

        // Dropping the old images and graphics first lets their memory be reclaimed before the new
        // ones are allocated.
        tileBuffer = null;
        viewBuffer = null;

        tileGraphics = null;
        viewGraphics = null;
        directViewGraphics = null;

        tileBuffer = Image.createImage(viewWidth, viewHeight);
        viewBuffer = Image.createImage(viewWidth - 16, viewHeight - 16);

        flippedTileImage = null;
        // tileImage is drawn as an 8-pixel-wide column of tiles, so only an 8-wide copy is
        // mirrored. Anchor 20 is Graphics.TOP | Graphics.LEFT, and createImage(strip) turns the
        // mutable strip into an immutable image.
        Image strip = Image.createImage(8, tileImage.getHeight());
        DirectUtils.getDirectGraphics(strip.getGraphics())
                .drawImage(tileImage, 0, 0, 20, DirectGraphics.FLIP_HORIZONTAL);
        flippedTileImage = Image.createImage(strip);

        tileGraphics = tileBuffer.getGraphics();
        viewGraphics = viewBuffer.getGraphics();
        directViewGraphics = DirectUtils.getDirectGraphics(viewGraphics);
    }

    // Redraws a region of the wrap-around tile buffer; with a non-zero tileDelta
    // only tiles that differ from the tile tileDelta entries away are redrawn.
    private void drawTiles(int startX, int startY,
                           int width, int height, int tileDelta) {


        // Ring column holding the leftmost kept map column. colBase is the map column that sits in
        // ring column 0 on the current lap, so ring column c shows map column colBase + c, or one
        // lap further on when c is before baseCol.
        int baseCol = (offsetX >> 3) % tilesWide;
        int baseRow = (offsetY >> 3) % tilesHigh;

        // Number of rows of the seam column (subX) and columns of the seam row (subY) that already
        // show the next lap, in proportion to the sub-tile offset. Example: tilesHigh 18 and
        // offsetX & 7 = 4 give subX 9, so rows 0 to 8 of the seam column hold the map column
        // tilesWide further on.
        int subX = (offsetX & 7) * tilesHigh >> 3;
        int subY = (offsetY & 7) * tilesWide >> 3;

        int colBase = (offsetX >> 3) - baseCol;
        int rowBase = (offsetY >> 3) - baseRow;

        int py = startY;
        while (height > 0) {
            // Each step runs to the next tile boundary, so the first and last steps may be
            // partial.
            int stepY = 8 - (py & 7);
            if (stepY > height) stepY = height;

            // The clip confines the tile strip, which is drawn at the vertical offset that puts
            // the wanted tile here, to this row band. Without the clip, the whole strip would be
            // painted down the column.
            tileGraphics.setClip(0, py, viewWidth, stepY);

            int px = startX;
            int remainW = width;
            while (remainW > 0) {
                int stepX = 8 - (px & 7);
                if (stepX > remainW) stepX = remainW;

                int tx = colBase + (px >> 3);
                int ty = rowBase + (py >> 3);

                // Rows of the seam column above subX already belong to the next lap; the seam row
                // test below works the same way for columns.
                if ((px >> 3) < baseCol ||
                        ((px >> 3) == baseCol && (py >> 3) < subX)) {
                    tx += tilesWide;
                }

                if ((py >> 3) < baseRow ||
                        ((py >> 3) == baseRow && (px >> 3) < subY)) {
                    ty += tilesHigh;
                }

                int index = tx + ty * mapTilesWide;

                short tile = tileMap[index];
                // With tileDelta set, the tile tileDelta entries away is what the cell showed
                // before the move, so cells whose tile is unchanged are skipped.
                if (tileDelta == 0 || tile != tileMap[index + tileDelta]) {
                    // (tile << 3) & 0x3fff8 is the low 15 bits of the tile times 8, which is the
                    // strip's y offset, and it drops bit 15, which chose the strip. Example: tile
                    // 0x8005 draws slot 5 of flippedTileImage, shifted 40 pixels up.
                    tileGraphics.drawImage((tile & 0x8000) == 0 ? tileImage : flippedTileImage,
                            px & ~7,
                            (py & ~7) - ((tile << 3) & 0x3fff8),
                            20);
                }

                px += stepX;
                // Wrapping keeps the walk inside the ring, so a region may cross the ring's right
                // or bottom edge.
                if (px >= viewWidth) px -= viewWidth;
                remainW -= stepX;
            }

            py += stepY;
            if (py >= viewHeight) py -= viewHeight;
            height -= stepY;
        }
    }


    /**
     * Redraws a map-pixel rectangle into the ring after clipping it to scrollX - 16 .. scrollX +
     * viewWidth, with the matching range vertically; nothing is drawn if the clipped width or
     * height is zero or less. Example: scrollX 40, x 10 and w 50 give x 24, w 36 and ring x 24
     * with viewWidth 176.
     */
    public void drawTileRegion(int x, int y, int w, int h) {
        if (x < scrollX - 16) {
            w -= (scrollX - 16) - x;
            x = scrollX - 16;
        }
        if (x + w > scrollX + viewWidth) w = (scrollX + viewWidth) - x;
        if (w <= 0) return;

        if (y < scrollY - 16) {
            h -= (scrollY - 16) - y;
            y = scrollY - 16;
        }
        if (y + h > scrollY + viewHeight) h = (scrollY + viewHeight) - y;
        if (h <= 0) return;

        drawTiles(x % viewWidth, y % viewHeight, w, h, 0);
    }

    /**
     * min is tested first, so min wins when max is below it, as happens when the map is smaller
     * than the view.
     */
    private int clamp(int value, int min, int max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    /**
     * Jumps to a map position and redraws the whole ring. scrollTo only redraws changed bands, so
     * this must run after setViewSize, whose ring starts blank. offsetX trails scrollX by 8 but is
     * clamped 16 pixels tighter; for example, mapWidth 800 and viewWidth 176 clamp scrollX to 640
     * and offsetX to 624.
     */
    public void setScrollPosition(int x, int y) {
        scrollX = (short) clamp(x, 0, mapWidth - viewWidth + 16);
        scrollY = (short) clamp(y, 0, mapHeight - viewHeight + 16);

        offsetX = (short) clamp(x - 8, 0, mapWidth - viewWidth);
        offsetY = (short) clamp(y - 8, 0, mapHeight - viewHeight);

        drawTiles(0, 0, viewWidth, viewHeight, 0);
    }

    /**
     * Moves scrollX and then scrollY toward the clamped target in steps that stop at each multiple
     * of 8, so the offset fraction never skips a tile boundary and each step redraws one seam
     * band. offsetX moves only while the new scrollX keeps it at scrollX - 8 inside its clamp; in
     * the margins at the map edges, only scrollX changes.
     */
    public void scrollTo(int x, int y) {
        int targetX = clamp(x, 0, mapWidth - viewWidth + 16);
        while (scrollX > targetX) {
            // Distance back to the previous multiple of 8, from 1 to 8; for example, scrollX 13
            // gives 5 and scrollX 16 gives 8.
            int step = scrollX - ((scrollX - 1) & ~7);
            if (step > scrollX - targetX) step = scrollX - targetX;
            scrollX -= step;

            if (scrollX >= 8 && scrollX < mapWidth - viewWidth + 8) {
                // offsetX moves first here, so the band and the ring mapping in drawTiles both use
                // the new fraction. The band's rows fall back to the current lap, and tileDelta
                // tilesWide compares each cell with the next-lap tile it showed before.
                offsetX -= step;

                // bandStart..bandEnd is the pixel band of seam-column rows that change when offsetX
                // moves by step. Example: with tilesHigh 18, fraction 3 and step 2, bandStart is 48
                // and bandEnd is 88, which covers rows 6 to 10.
                int bandStart = ((offsetX & 7) * tilesHigh) & ~7;
                int bandEnd = ((offsetX & 7) + step) * tilesHigh & ~7;
                drawTiles((offsetX & ~7) % viewWidth, bandStart, 8, bandEnd - bandStart, tilesWide);
            }
        }

        while (scrollX < targetX) {
            // Distance forward to the next multiple of 8, from 1 to 8.
            int step = ((scrollX + 8) & ~7) - scrollX;
            if (step > targetX - scrollX) step = targetX - scrollX;
            scrollX += step;

            if (scrollX > 8 && scrollX <= mapWidth - viewWidth + 8) {

                // The band comes from the old fraction and the seam column from the old offsetX,
                // but offsetX must be advanced before drawTiles so that those rows map to the next
                // lap; -tilesWide compares with the tile one lap back. When the fraction reaches
                // 8, the rest of the old seam column is redrawn as baseCol moves on.
                int bandStart = ((offsetX & 7) * tilesHigh) & ~7;
                int bandEnd = ((offsetX & 7) + step) * tilesHigh & ~7;
                int oldOffsetX = offsetX;
                offsetX += step;

                drawTiles((oldOffsetX & ~7) % viewWidth, bandStart, 8, bandEnd - bandStart, -tilesWide);
            }
        }

        int targetY = clamp(y, 0, mapHeight - viewHeight + 16);
        while (scrollY > targetY) {
            int step = scrollY - ((scrollY - 1) & ~7);
            if (step > scrollY - targetY) step = scrollY - targetY;
            scrollY -= step;

            if (scrollY >= 8 && scrollY < mapHeight - viewHeight + 8) {
                offsetY -= step;

                // The vertical passes mirror the horizontal ones using a seam row, where one lap
                // of rows is mapTilesWide * tilesHigh map entries.
                int bandStart = ((offsetY & 7) * tilesWide) & ~7;
                int bandEnd = ((offsetY & 7) + step) * tilesWide & ~7;
                drawTiles(bandStart, (offsetY & ~7) % viewHeight, bandEnd - bandStart, 8, mapTilesWide * tilesHigh);
            }
        }

        while (scrollY < targetY) {
            int step = ((scrollY + 8) & ~7) - scrollY;
            if (step > targetY - scrollY) step = targetY - scrollY;
            scrollY += step;

            if (scrollY > 8 && scrollY <= mapHeight - viewHeight + 8) {

                // Same order as the rightward pass: the band comes from the old fraction, and
                // offsetY is advanced before drawTiles.
                int bandStart = ((offsetY & 7) * tilesWide) & ~7;
                int bandEnd = ((offsetY & 7) + step) * tilesWide & ~7;
                int oldOffsetY = offsetY;
                offsetY += step;

                drawTiles(bandStart, (oldOffsetY & ~7) % viewHeight, bandEnd - bandStart, 8, -mapTilesWide * tilesHigh);
            }
        }
    }

    // Assembles a PNG in memory from the tile's header bytes, the shared
    // 780-byte block of the given palette and the fixed chunks above.
    public void buildTileImage(int tileIndex, int palette) {
        byte[] header = tileHeaders[tileIndex];
        byte[] data = palettes[palette];

        // Each pixel row gets one leading zero byte, left by the array's zero fill, so the block
        // is (width + 1) * height bytes plus the 15 header bytes at 826. Example: width 4 and
        // height 2 give dataLength 25 and an 871-byte array, with rows at 841..850, trailing bytes
        // at 851 and the end chunk at 859.
        int dataLength = (((header[0] + 1) * header[1]) + 15);
        byte[] png = new byte[826 + dataLength + 20];


        for (int i = 0; i < 8; i++) png[i] = pngSignature[i];
        // The layout is fixed: the signature goes at 0, header[4..28] at 8, 780 bytes of the
        // palette at 33, the transparency chunk at 813, header[29..43] at 826, and rows from 842.
        // Every palette therefore needs at least 780 bytes.
        for (int i = 0; i < 25; i++) png[(i + 8)] = header[(i + 4)];
        for (int i = 0; i < 780; i++) png[(i + 33)] = data[i];
        for (int i = 0; i < 13; i++) png[(i + 813)] = pngTransparencyChunk[i];
        for (int i = 0; i < 15; i++) png[(i + 826)] = header[(i + 29)];

        for (int i = 0; i < header[1]; i++) {
            for (int j = 0; j < header[0]; j++) {
                // Row i's bytes go right after its leading byte at 841 + i * (width + 1). Width
                // and height are signed bytes, so this layout holds only up to 127.
                png[(j + i * (header[0] + 1) + 842)] = header[(44 + j + i * header[0])];
            }
        }

        // The 8 header bytes stored after the packed pixel data follow the last row.
        for (int i = 0; i < 8; i++)
            png[(i + 826 + dataLength)] = header[(i + 44 + header[0] * header[1])];
        for (int i = 0; i < 12; i++) png[(i + 826 + dataLength + 8)] = pngEndChunk[i];

        // The image is cached per palette and tile; paint builds it on first use.
        tileImages[palette][tileIndex] = Image.createImage(png, 0, png.length);
    }

    /**
     * Appends one entry. It is synchronized on this object like paint and clearDrawQueue, so
     * appending and painting exclude each other. Values are cast to short, and a 161st entry
     * before a clear runs past the 800-short array and throws ArrayIndexOutOfBoundsException.
     */
    public synchronized void addDraw(int x, int y, int tileIdx, int palette, int rotation) {
        drawQueue[(drawQueueSize++)] = (short) x;
        drawQueue[(drawQueueSize++)] = (short) y;
        drawQueue[(drawQueueSize++)] = (short) tileIdx;
        drawQueue[(drawQueueSize++)] = (short) palette;
        drawQueue[(drawQueueSize++)] = (short) rotation;
    }

    /**
     * Same as addDraw, with four shorts per entry and room for 250 entries. Fill entries carry no
     * rotation.
     */
    public synchronized void addFill(int x, int y, int tileIdx, int palette) {
        fillQueue[(fillQueueSize++)] = (short) x;
        fillQueue[(fillQueueSize++)] = (short) y;
        fillQueue[(fillQueueSize++)] = (short) tileIdx;
        fillQueue[(fillQueueSize++)] = (short) palette;
    }

    /**
     * Queues one frame of the intro storyboard, below the loading bar. Scene 1 walks a figure in
     * from the left, scene 2 brings a second one in from the right to face it, scene 3 lets them
     * fight with a flash between them, and scene 4 leaves the second one lying and the first one
     * walking off to the right. frame is the intro's tick count (0..385). Each figure is an enemy
     * animation (walk 0-3, idle 68, attack 6/9/10/45, lying 92) drawn part by part as drawBoss
     * does: tiles from 138, mirrored when facing 4. On menu screens x 24 and y 24 are the view's
     * top left corner; paint shifts unmirrored tiles 16 px right there but not mirrored ones, so
     * the second figure's x is 16 more than its place.
     */
    public void drawIntroFrame(int frame, int scene) {
        // Baseline below the loading bar: 4 pixels per screen row, plus 60.
        int y = (GameScreen.screenRows << 2) + 60;
        // walk cycles 0..3, advancing every 4 ticks; attack picks one of the four attack
        // animations on the same beat.
        int walk = frame >> 2 & 3;
        int attack = new int[] {6, 9, 10, 45}[frame >> 2 & 3];
        // x, animation and facing of the first and the second figure; animation -1 hides one
        int[] figures;
        switch (scene) {
            case 1:
                // Example: the first figure enters at x -49 on frame 0 and reaches 88, the x it
                // keeps in scenes 2 and 3, on frame 137.
                figures = new int[] {frame - 49, walk, 0, 0, -1, 4};
                break;
            case 2:
                // The second figure moves 2 pixels every 3 ticks from 230 at frame 138, reaching
                // 149, its scene 3 x, at frame 260.
                figures = new int[] {88, 68, 0, 230 - (frame - 138) * 2 / 3, walk, 4};
                break;
            case 3:
                figures = new int[] {88, attack, 0, 149, attack, 4};
                // The flash shows on ticks where bit 1 is clear: two ticks on, two off.
                if ((frame & 2) == 0) addDraw(110, y + 24, 342, 4, 0);
                break;
            default:
                // The first figure walks off at 2 pixels per tick, starting from 88 at frame 316.
                figures = new int[] {88 + (frame - 316) * 2, walk, 0, 149, 92, 4};
                break;
        }
        for (int f = 0; f < figures.length; f += 3) {
            if (figures[f + 1] < 0) continue;
            byte[][] parts = GameScreen.animations[figures[f + 1]];
            // mirror is 1 for facing 0 and -1 for facing 4, which negates the part offset, the
            // tile's header[2] and the -25 base. Example: facing 4, x 149, part offset 10 and
            // header[2] 3 give 25 + 149 - 10 - 3 = 161.
            int mirror = 1 - (figures[f + 2] >> 1);
            // Parts are queued from last to first, so part 0 is drawn last and ends up on top.
            for (int part = parts.length - 1; part >= 0; part--) {
                addDraw(mirror * -25 + figures[f] + mirror * parts[part][1] + mirror * tileHeaders[parts[part][0] + 138][2],
                        y + parts[part][2] + tileHeaders[parts[part][0] + 138][3], parts[part][0] + 138, 2, figures[f + 2]);
            }
        }
    }

    /**
     * paint does not empty the queues, so entries are redrawn every frame until they are cleared.
     */
    public synchronized void clearFillQueue() {
        fillQueueSize = 0;
    }

    public synchronized void clearDrawQueue() {
        drawQueueSize = 0;
    }

    /**
     * Composes one frame in a fixed order, where later steps cover earlier ones: ring copy, fades
     * and blanking, map objects on screen 3, the draw queue, the blit to graphics, the screen fade
     * and the fill queue.
     */
    public synchronized void paint(Graphics graphics, int x, int y) {
        // Nothing is drawn until setViewSize has created the buffers.
        if (viewBuffer == null) return;
        // The ring is tiled across the view starting at minus scrollX modulo its size, so the wrap
        // seam falls at the joint between two copies. Example: viewWidth 176 and scrollX 200 draw
        // copies at x -24 and 152 to cover the 160-pixel view.
        int yPos = -scrollY % viewHeight;
        while (yPos < viewHeight - 16) {
            int xPos = -scrollX % viewWidth;
            while (xPos < viewWidth - 16) {
                viewGraphics.drawImage(tileBuffer, xPos, yPos, 20);
                xPos += viewWidth;
            }
            yPos += viewHeight;
        }

        int fadeHeight = 0;
        if (GameScreen.levelState == 3 || GameScreen.levelState == 7 || GameScreen.levelState >= 9) {
            if (fadeLevel > 0) {
                // Example: viewHeight 144 and fadeLevel 4 give a 36-pixel bar, which is drawn 16
                // pixels taller at the top.
                fadeHeight = viewHeight * fadeLevel >> 4;

                viewGraphics.setColor(0);
                // At level 8 the top bar appears only in states 9 to 13; on other levels it is
                // always drawn.
                if (GameScreen.level == 8 && (GameScreen.levelState >= 9) && (GameScreen.levelState <= 13)) {
                    viewGraphics.fillRect(0, 0, viewWidth, fadeHeight + 16);
                } else if (GameScreen.level != 8) {
                    viewGraphics.fillRect(0, 0, viewWidth, fadeHeight + 16);
                }

                // && binds tighter than ||, so the bottom bar is drawn on level 8 in any of the
                // gated states, or in states 9 to 13 on any level. It is 24 pixels taller on level
                // 8.
                if ((GameScreen.level == 8) || (GameScreen.levelState >= 9) && (GameScreen.levelState <= 13))
                    viewGraphics.fillRect(0, viewHeight - fadeHeight - (GameScreen.level == 8 ? 24 : 0),
                            viewWidth, fadeHeight + (GameScreen.level == 8 ? 24 : 0));
            }
        }

        // States 5 and 6 black out the whole view, and the draw queue is still painted over it
        // afterward.
        if (GameScreen.levelState == 5) {
            viewGraphics.setColor(0);
            viewGraphics.fillRect(0, 0, viewWidth, viewHeight);
        } else if (GameScreen.levelState == 6) {
            viewGraphics.setColor(0);
            viewGraphics.fillRect(0, 0, viewWidth, viewHeight);
        }

        if (GameScreen.canvas.screen == 3) {
            if ((GameScreen.levelState != 5) && (GameScreen.levelState != 6) && (GameScreen.levelState != 12)) {

                // Each mapObjects row is read as type, x, start y, end y (end x for type 3), and
                // an objects index in column 4.
                for (int i = 0; (mapObjects != null) && (i < mapObjects.length); i++) {
                    // An object is considered when its x lies in a window around scrollX built
                    // from screenCols. The y test passes when its start y is at most 72 above the
                    // view top, or its end y is at most 72 below the view bottom.
                    if ((mapObjects[i][1] >= scrollX - (((GameScreen.screenCols << 3) + 32)))
                            && (mapObjects[i][1] <= scrollX + (((GameScreen.screenCols << 3) + 52)))) {
                        if ((mapObjects[i][2] >= scrollY - 72)
                                || (mapObjects[i][3] <= scrollY + (GameScreen.screenRows << 3) + 72)) {
                            switch (mapObjects[i][0]) {
                                case 0:
                                case 1:
                                    // Types 0 and 1 draw a 3-pixel vertical bar from start y to
                                    // end y in three shades, with one line each at x-1, x and x+1.
                                    viewGraphics.setColor(84, 48, 25);
                                    viewGraphics.drawLine(mapObjects[i][1] - 1 - scrollX
                                            , mapObjects[i][2] - scrollY
                                            , mapObjects[i][1] - 1 - scrollX
                                            , mapObjects[i][3] - scrollY);
                                    viewGraphics.setColor(98, 77, 29);
                                    viewGraphics.drawLine(mapObjects[i][1] - scrollX
                                            , mapObjects[i][2] - scrollY
                                            , mapObjects[i][1] - scrollX
                                            , mapObjects[i][3] - scrollY);
                                    viewGraphics.setColor(69, 36, 15);
                                    viewGraphics.drawLine(mapObjects[i][1] + 1 - scrollX
                                            , mapObjects[i][2] - scrollY
                                            , mapObjects[i][1] + 1 - scrollX
                                            , mapObjects[i][3] - scrollY);

                                    // These hit checks run inside paint, so the changes to objects
                                    // and mapObjects happen only when screen 3 is painted. A hit
                                    // moves the linked object's column 5 from 0 to 1.
                                    if ((GameScreen.mode >= 13) && (GameScreen.mode <= 17) && GameScreen.frameIndex > 1) {
                                        if (GameScreen.checkHit((short) (mapObjects[i][1] - 1)
                                                , mapObjects[i][2]
                                                , 3
                                                , (short) (mapObjects[i][3] - mapObjects[i][2])) == 1) {
                                            if (GameScreen.level >= 10) {
                                                if (GameScreen.objects[mapObjects[i][4]][5] == 0) {
                                                    GameScreen.objects[mapObjects[i][4]][5] = 1;
                                                }
                                                // From level 10, a hit empties this row by setting
                                                // end y to start y. Type 0 also empties row i-1 the
                                                // same way and sets row i+1's column 3 to its column
                                                // 1; type 1 does this to rows i+1 and i+2. The rows
                                                // must be laid out so that those neighbours exist.
                                                if (mapObjects[i][0] == 0) {
                                                    mapObjects[i][3] = mapObjects[i][2];
                                                    mapObjects[(i + 1)][3] = mapObjects[(i + 1)][1];
                                                    mapObjects[(i - 1)][3] = mapObjects[(i - 1)][2];
                                                } else {
                                                    mapObjects[i][3] = mapObjects[i][2];
                                                    mapObjects[(i + 2)][3] = mapObjects[(i + 2)][1];
                                                    mapObjects[(i + 1)][3] = mapObjects[(i + 1)][2];
                                                }
                                            } else {
                                                if (GameScreen.objects[mapObjects[i][4]][5] == 0) {
                                                    GameScreen.objects[mapObjects[i][4]][5] = 1;
                                                }
                                                // Below level 10, each hit raises the bar's bottom
                                                // end by 50 pixels.
                                                mapObjects[i][3] -= 50;
                                            }
                                        }
                                    }
                                    break;
                                case 2:
                                    // Type 2 draws a pattern of single pixels in three colours,
                                    // repeated every 3 pixels from start y down to end y.
                                    for (int j = mapObjects[i][2]; j < mapObjects[i][3]; j += 3) {
                                        viewGraphics.setColor(116, 149, 159);
                                        viewGraphics.fillRect(mapObjects[i][1] - scrollX, j - scrollY, 1, 1);
                                        viewGraphics.fillRect(mapObjects[i][1] - 1 - scrollX, j + 1 - scrollY, 1, 2);
                                        viewGraphics.fillRect(mapObjects[i][1] + 1 - scrollX, j + 2 - scrollY, 1, 1);
                                        viewGraphics.setColor(20, 81, 79);
                                        viewGraphics.fillRect(mapObjects[i][1] - 1 - scrollX, j + 3 - scrollY, 1, 1);
                                        viewGraphics.fillRect(mapObjects[i][1] - scrollX, j + 1 - scrollY, 1, 1);
                                        viewGraphics.fillRect(mapObjects[i][1] + 1 - scrollX, j + 3 - scrollY, 1, 1);
                                        viewGraphics.setColor(172, 205, 209);
                                        viewGraphics.fillRect(mapObjects[i][1] + 1 - scrollX, j + 1 - scrollY, 1, 1);
                                        viewGraphics.fillRect(mapObjects[i][1] - scrollX, j + 4 - scrollY, 1, 1);
                                    }
                                    if ((GameScreen.mode >= 13) && (GameScreen.mode <= 18) && (GameScreen.frameIndex > 2)) {
                                        // A hit counts only if the 11-pixel strip is hit and a
                                        // 40-pixel band around the object also overlaps a 22 by 42
                                        // box at the player's map position.
                                        if (GameScreen.checkHit(mapObjects[i][1] - 5
                                                , mapObjects[i][2]
                                                , 11
                                                , mapObjects[i][3] - mapObjects[i][2]) == 1) {
                                            if (GameScreen.rectsOverlap(mapObjects[i][1] - 20
                                                    , mapObjects[i][2]
                                                    , 40
                                                    , mapObjects[i][3] - mapObjects[i][2]
                                                    , GameScreen.scrollX + GameScreen.playerX - 8
                                                    , GameScreen.cameraY + GameScreen.playerY + 13
                                                    , 22
                                                    , 42) == 1) {
                                                // Column 5 of the linked object goes from 5 to 8, 0
                                                // to 1 or 7 to 1; any other value is left as it is.
                                                if (GameScreen.objects[mapObjects[i][4]][5] == 5) {
                                                    GameScreen.objects[mapObjects[i][4]][5] = 8;
                                                } else if (GameScreen.objects[mapObjects[i][4]][5] == 0) {
                                                    GameScreen.objects[mapObjects[i][4]][5] = 1;
                                                } else if (GameScreen.objects[mapObjects[i][4]][5] == 7) {
                                                    GameScreen.objects[mapObjects[i][4]][5] = 1;
                                                }

                                                // An object whose column 0 is 52 is emptied at once;
                                                // any other object loses 60 pixels per hit.
                                                if ((GameScreen.objects[mapObjects[i][4]][0] == 52)) {
                                                    mapObjects[i][3] = mapObjects[i][2];
                                                } else {
                                                    mapObjects[i][3] -= 60;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 3:
                                    // Type 3 draws the same three shades as horizontal lines at
                                    // y-1, y and y+1, running from x to the end x in column 3.
                                    viewGraphics.setColor(84, 48, 25);
                                    viewGraphics.drawLine(mapObjects[i][1] - scrollX
                                            , mapObjects[i][2] - 1 - scrollY
                                            , mapObjects[i][3] - scrollX
                                            , mapObjects[i][2] - 1 - scrollY);
                                    viewGraphics.setColor(98, 77, 29);
                                    viewGraphics.drawLine(mapObjects[i][1] - scrollX
                                            , mapObjects[i][2] - scrollY
                                            , mapObjects[i][3] - scrollX
                                            , mapObjects[i][2] - scrollY);
                                    viewGraphics.setColor(69, 36, 15);
                                    viewGraphics.drawLine(mapObjects[i][1] - scrollX
                                            , mapObjects[i][2] + 1 - scrollY
                                            , mapObjects[i][3] - scrollX
                                            , mapObjects[i][2] + 1 - scrollY);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // On levels 4 to 6, each enemy with [0] equal to 1 and [7] not equal to 9 that is
                // near the player gets a line in the bar's middle shade. These lines are drawn
                // before the draw queue, so sprites cover them.
                if (GameScreen.level >= 4 && (GameScreen.level <= 6) && GameScreen.levelState != 6) {
                    for (int enemy = 0; enemy < GameScreen.enemies.length; enemy++) {
                        if (GameScreen.enemies[enemy][0] == 1
                                && ((GameScreen.enemies[enemy][1] + Math.abs(GameScreen.enemies[enemy][3])
                                >= GameScreen.scrollX + GameScreen.playerX - 176 - 25))
                                && ((GameScreen.enemies[enemy][1] + Math.abs(GameScreen.enemies[enemy][3]))
                                <= GameScreen.scrollX + GameScreen.playerX + 176 + 25)) {
                            if (((GameScreen.enemies[enemy][2] + GameScreen.enemies[enemy][4])
                                    >= GameScreen.cameraY + GameScreen.playerY - 100 - 25)
                                    && ((GameScreen.enemies[enemy][2] + GameScreen.enemies[enemy][4])
                                    <= GameScreen.cameraY + GameScreen.playerY + 208 + 25) && (GameScreen.enemies[enemy][7] != 9)) {
                                // When [7] is 8 and [12] is above 20, the line starts at the
                                // enemy's own y and ends at offsets [3] and [4]. Otherwise it
                                // hangs from 20 pixels above cameraY and ends at [14] and [15], 24
                                // pixels lower.
                                if (GameScreen.enemies[enemy][7] == 8
                                        && (GameScreen.enemies[enemy][12] > 20)) {
                                    viewGraphics.setColor(98, 77, 29);
                                    viewGraphics.drawLine(GameScreen.enemies[enemy][1]
                                                    + (GameScreen.enemies[enemy][5]) / 2
                                                    - scrollX
                                            , GameScreen.enemies[enemy][2] - scrollY
                                            , GameScreen.enemies[enemy][1]
                                                    + Math.abs(GameScreen.enemies[enemy][3])
                                                    - scrollX
                                            , GameScreen.enemies[enemy][2]
                                                    + GameScreen.enemies[enemy][4]
                                                    + 24
                                                    - scrollY);
                                } else {
                                    viewGraphics.setColor(98, 77, 29);
                                    viewGraphics.drawLine(GameScreen.enemies[enemy][1]
                                                    + (GameScreen.enemies[enemy][5]) / 2
                                                    - scrollX
                                            , GameScreen.cameraY - 20 - scrollY
                                            , GameScreen.enemies[enemy][1]
                                                    + Math.abs(GameScreen.enemies[enemy][14])
                                                    - scrollX
                                            , GameScreen.enemies[enemy][2]
                                                    + GameScreen.enemies[enemy][15]
                                                    + 24
                                                    - scrollY);
                                }
                            }
                        }
                    }
                }
            }
        }

        // The draw queue is painted on the listed screenIds, or whenever canvas.screen is not 2.
        if (((GameScreen.screenId == 0)) || (GameScreen.screenId == 7)
                || (GameScreen.screenId == 16) || (GameScreen.screenId == 11)
                || (GameScreen.screenId == 20) || (GameScreen.screenId == 24)
                || (GameScreen.screenId == 26)
                || (GameScreen.canvas.screen != 2)) {
            for (int i = 0; i < drawQueueSize; ) {
                short drawX = drawQueue[(i++)];
                short drawY = drawQueue[(i++)];
                short tileIdx = drawQueue[(i++)];

                short palette = drawQueue[(i++)];
                short rotation = drawQueue[(i++)];

                byte[] header = tileHeaders[tileIdx];
                // Images are built on first use and then kept in tileImages.
                if (tileImages[palette][tileIdx] == null) buildTileImage(tileIdx, palette);

                if (rotation == 0) {
                    if (GameScreen.canvas.screen == 2) {
                        viewGraphics.drawImage(tileImages[palette][tileIdx]
                                , drawX - scrollX - header[2] + 16
                                , drawY - scrollY - header[3], 20);
                    } else {
                        viewGraphics.drawImage(tileImages[palette][tileIdx]
                                , drawX - scrollX - header[2]
                                , drawY - scrollY - header[3], 20);
                    }
                } else {
                    // For a transformed image, these offsets put the anchor point (header[2],
                    // header[3]) at the draw position after the transform. Example: a 16 by 24
                    // tile with anchor 5, 20 drawn with rotation 2 uses offsets 11 and 4, which is
                    // where that point lands after a half turn.
                    int translateX = 0;
                    int translateY = 0;
                    int transform = 0;
                    switch (rotation) {
                        case 1:
                            translateX = header[1] - header[3];
                            translateY = header[2];
                            transform = 270;
                            break;
                        case 2:
                            translateX = header[0] - header[2];
                            translateY = header[1] - header[3];
                            transform = 180;
                            break;
                        case 3:
                            translateX = header[3];
                            translateY = header[0] - header[2];
                            transform = 90;
                            break;
                        case 4:
                            translateX = header[0] - header[2];
                            translateY = header[3];
                            transform = DirectGraphics.FLIP_HORIZONTAL;
                            break;
                        case 5:
                            translateX = header[2];
                            translateY = header[1] - header[3];
                            transform = DirectGraphics.FLIP_VERTICAL;
                            break;
                        // Cases 6 and 7 swap the x and y anchor terms, as the 90 and 270 cases do.
                        // A rotation above 7 is drawn with transform 0 and no anchor offset.
                        case 6:
                            translateX = header[3];
                            translateY = header[2];
                            transform = 16474;
                            break;
                        case 7:
                            translateX = header[1] - header[3];
                            translateY = header[0] - header[2];
                            transform = 8282;
                    }
                    directViewGraphics.drawImage(tileImages[palette][tileIdx],
                            drawX - scrollX - translateX, drawY - scrollY - translateY, 20, transform);
                }
            }
        }

        // Everything after this draws straight onto graphics at its own origin, not offset by x
        // and y.
        graphics.drawImage(viewBuffer, x, y, 20);

        // && binds tighter here: the fade applies in state 8, or in state 0 on level 9 or with
        // alertMeter at 400 or more, and only the state 0 case adds the bottom bar.
        if ((GameScreen.levelState == 8 || GameScreen.levelState == 0 && (GameScreen.level == 9 || GameScreen.alertMeter >= 400)) && fadeLevel > 0) {
            fadeHeight = viewHeight * fadeLevel >> 4;

            graphics.setColor(0);
            graphics.fillRect(0, 0, viewWidth, fadeHeight + 16);

            if ((GameScreen.levelState == 0) && ((GameScreen.level == 9) || (GameScreen.alertMeter >= 400))) {
                graphics.fillRect(0, viewHeight - fadeHeight - 16
                        , viewWidth, fadeHeight + 16);
            }
        }

        // Fill entries are drawn last, over the blitted view and the fade.
        for (int i = 0; i < fillQueueSize; ) {
            short fillX = fillQueue[(i++)];
            short fillY = fillQueue[(i++)];
            short tileIdx = fillQueue[(i++)];
            short palette = fillQueue[(i++)];

            // No image is built here, so each fill entry's tile and palette must already be in
            // tileImages, for example from an earlier draw-queue entry.
            byte[] header = tileHeaders[tileIdx];

            graphics.drawImage(tileImages[palette][tileIdx],
                    fillX - scrollX - header[2]
                    , fillY - scrollY - header[3], 20);
        }
    }

}
