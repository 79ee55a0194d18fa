// Test: each level file /0../9 loads through the game's loader (select on a level's text page ->
// beginLevel) and its first frames run with the player where the file puts it; levels 10-12,
// saved and loaded back from a slot, load the maps of levels 0-2.
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LevelLoadTest {

    @BeforeClass
    public static void start() {
        GameDriver.startToMainMenu();
        // With introSeen false, the main menu's start opens the intro (menu 26) first.
        GameDriver.set("introSeen", true);
    }

    @AfterClass
    public static void stop() {
        MidletRunner.destroy();
    }

    /** Back to the main menu through the pause menu's main menu entry and its confirmation. */
    @After
    public void quitToMainMenu() {
        // If the game is still in play (screen 3), the pause menu is opened first.
        if (GameDriver.canvas().screen == 3) {
            GameDriver.pause();
        }
        if (GameDriver.getInt("screenId") == 17) {
            // Entry 3 of the pause menu asks for confirmation (menu 18); entry 0 of that leads to
            // the main menu.
            GameDriver.choose(3, 18);
            GameDriver.choose(0, 0);
        }
    }

    @Test
    public void everyLevelFileLoadsAndItsFirstFramesRun() throws IOException {
        // levels in the order they are played (10-12 reuse maps 0-2)
        for (int level : new int[] {0, 1, 2, 9, 3, 4, 5, 6, 7, 8}) {
            startFromTextPage(level);
            int[] counts = countsAfterMap(file(level));
            assertEquals("objects of /" + level, counts[0], GameScreen.objects.length);
            assertEquals("hazards of /" + level, counts[1], GameScreen.hazards.length);
            assertEquals("enemies of /" + level, counts[2], GameScreen.enemies.length);
            assertEquals("map objects of /" + level, counts[3], SpriteSheet.mapObjects.length);
            MidletRunner.waitFrames(10, GameDriver.TIMEOUT_MS);
            assertEquals("level " + level + " still plays", 3, GameDriver.canvas().screen);
            if (level != 0) {   // level 0 opens with a scripted walk
                // The camera plus the player's height must equal the spawn height plus the default
                // origin.
                assertEquals("level " + level + ": the player stays on the ground",
                        GameDriver.getInt("spawnY") + GameDriver.getInt("defaultOriginY"),
                        GameDriver.getInt("cameraY") + GameDriver.getInt("playerY"));
            }
            GameDriver.pause();
        }
    }

    @Test
    public void levelsTenToTwelveLoadBackOnTheMapsOfZeroToTwo() throws IOException {
        for (final int level : new int[] {10, 11, 12}) {
            startFromTextPage(level - 10);
            GameDriver.hold(MidletRunner.SOFT_LEFT, () -> GameDriver.getInt("levelState") == 0); // skips level 0's opening
            GameDriver.set("level", level);                 // what the end of levels 0-2 does
            GameDriver.pause();
            // Pause menu entry 4 opens the slot list (23); entry 0 there saves into slot 1 and
            // returns to the pause menu.
            GameDriver.choose(4, 23);
            GameDriver.choose(0, 17);                                  // saved in slot 1
            GameDriver.choose(3, 18);
            GameDriver.choose(0, 0);
            // This is the main menu's start (24), then load (19); FIRE then loads slot 1 with the
            // cursor still at 0.
            GameDriver.choose(0, 24);
            GameDriver.choose(1, 19);
            GameDriver.hold(MidletRunner.FIRE, () -> GameDriver.canvas().screen == 3);
            assertEquals(level, GameDriver.getInt("level"));
            // The map is compared with the file of level - 10; for example, level 11 is compared
            // with /1.
            assertArrayEquals("map of level " + level, map(file(level - 10)), GameScreen.renderer.tileMap);
            MidletRunner.waitFrames(10, GameDriver.TIMEOUT_MS);
            assertEquals(3, GameDriver.canvas().screen);
            assertEquals(0, GameDriver.getInt("levelState"));
            GameDriver.pause();
            GameDriver.choose(3, 18);
            GameDriver.choose(0, 0);
        }
    }

    /** From the main or pause menu: a text page of the level whose select starts it. */
    private static void startFromTextPage(int level) {
        // Puts menu 25 in place as if its text page were showing. Every field is written before
        // screenId, and two frames pass before FIRE selects it.
        GameDriver.set("level", level);
        GameDriver.set("saveSlot", (byte) 1);
        // dialogIndex and dialogEnd are both 23, which gives a single page of text 23.
        GameDriver.set("dialogLines", ((String[][]) GameDriver.get("dialogTexts"))[23]);
        GameDriver.set("dialogPos", (short) 0);
        GameDriver.set("dialogIndex", 23);
        GameDriver.set("dialogEnd", 23);
        GameDriver.set("returnScreen", (byte) 1);
        GameDriver.set("menuItems", ((byte[][][]) GameDriver.get("menuTables"))[25]);
        GameDriver.set("screenId", (byte) 25);
        GameDriver.set("cursorIndex", (byte) 0);
        MidletRunner.waitFrames(2, GameDriver.TIMEOUT_MS);
        GameDriver.hold(MidletRunner.FIRE, () -> GameDriver.canvas().screen == 3);
    }

    private static DataInputStream file(int level) {
        // A missing resource gives a null stream, and the first read then throws
        // NullPointerException.
        return new DataInputStream(LevelLoadTest.class.getResourceAsStream("/" + level));
    }

    private static short[] map(DataInputStream in) throws IOException {
        // The two header bytes are the log2 of width and height. For example, 7 and 4 give 128 ×
        // 16 = 2048 tiles, each a big-endian short.
        short[] tiles = new short[(1 << in.readUnsignedByte()) * (1 << in.readUnsignedByte())];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = in.readShort();
        }
        return tiles;
    }

    /** Row counts of objects, hazards, enemies and map objects in a level file. */
    private static int[] countsAfterMap(DataInputStream in) throws IOException {
        map(in);
        // The 16 bytes between the map and the part counts are not checked.
        in.skipBytes(16);
        int[] counts = new int[4];
        for (int part = 0; part < 3; part++) {
            // The count is a signed byte, so a count above 127 would read as negative and its rows
            // would be skipped.
            counts[part] = in.readByte();
            for (int row = 0; row < counts[part]; row++) {
                // Each row is a length byte followed by that many shorts.
                in.skipBytes(2 * in.readByte());
            }
        }
        // Only the map object count is read; its rows are not needed.
        counts[3] = in.readByte();
        return counts;
    }

}
