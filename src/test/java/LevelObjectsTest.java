// Test: the level objects in play (runLoop): a pickup, a switch and the lift on the way, the
// falling-object trap, the exit to the next level, and level 7's relic, altars and the altar round
// that ends the level.
import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LevelObjectsTest {

    @BeforeClass
    public static void startToMainMenu() {
        GameDriver.startToMainMenu();
    }

    @AfterClass
    public static void tearDown() {
        MidletRunner.destroy();
    }

    /**
     * Opens level n through the text page's select, as the game does: from a menu, or from play
     * after the right soft key's pause menu.
     */
    private static void startLevel(final int n) {
        if (GameDriver.canvas().screen == 3) {
            // From play, the right soft key opens a menu screen, which the direct write of
            // screenId below replaces.
            GameDriver.tap(MidletRunner.SOFT_RIGHT);
            GameDriver.await(() -> GameDriver.canvas().screen == 2);
        }
        GameDriver.set("level", n);
        GameDriver.set("returnScreen", (byte) 0);
        // Sets the state as if menu 25 (the text page) were showing; FIRE selects it and begins
        // level n.
        GameDriver.set("screenId", (byte) 25);
        GameDriver.tap(MidletRunner.FIRE);
        GameDriver.await(() -> GameDriver.canvas().screen == 3 && GameDriver.getInt("levelState") == 0);
        GameDriver.set("tipFlags", -1L); // every one-time tip already seen
    }

    private static short[][] rows(String name) {
        return (short[][]) GameDriver.get(name);
    }

    /** Puts the player's world position at (scrollX + playerX, cameraY + 104). */
    private static void place(int scrollX, int playerX, int cameraY) {
        GameDriver.set("cameraY", cameraY);
        GameDriver.set("scrollX", scrollX);
        GameDriver.set("playerX", playerX);
    }

    /** Holds RIGHT until done, closing with FIRE any tip that stops the walk on the way. */
    private static void walkRightUntil(final Callable<Boolean> done) {
        MidletRunner.press(MidletRunner.RIGHT);
        GameDriver.await(() -> {
            if (GameDriver.getInt("levelState") == 8) {
                // A tip is shown: RIGHT is released, FIRE closes the tip, then RIGHT is held
                // again.
                MidletRunner.release(MidletRunner.RIGHT);
                MidletRunner.tap(MidletRunner.FIRE);
                MidletRunner.press(MidletRunner.RIGHT);
            }
            return done.call();
        });
        MidletRunner.release(MidletRunner.RIGHT);
    }

    @Test
    public void walkingRightPressesTheSwitchTakesThePickupAndRidesTheLift() {
        startLevel(4);
        // These are the live arrays of the loaded level, so the lambdas see the game's own writes
        // to them.
        final short[][] objects = rows("objects");
        short[][] hazards = rows("hazards");
        int bonus = GameDriver.getInt("bonusCount");
        // Walks until the lift (objects row 2) starts moving; the switch and the pickup lie before
        // it.
        walkRightUntil(() -> objects[2][7] == 1);
        assertEquals("the pickup is taken", 2, objects[0][3]);
        assertEquals("and counted", bonus + 1, GameDriver.getInt("bonusCount"));
        assertEquals("the switch is done", 1, hazards[1][3]);
        assertEquals("and the next one is active", 0, hazards[2][3]);
        GameDriver.await(() -> objects[2][7] == 0);
        // The lift's height ends 40 px above row 1's column 2.
        assertEquals("the lift stops 40 px above its stop row", objects[1][2] - 40, objects[2][2]);
        // The camera ends at 192, that is 288 - 96.
        assertEquals("the camera rose with it", 288 - 96, GameDriver.getInt("cameraY"));
        assertEquals(0, GameDriver.getInt("mode"));
    }

    @Test
    public void theFallingObjectHurtsOnEveryDrop() {
        startLevel(4);
        rows("enemies")[0][7] = 9;
        // World x is 790 (700 + 90) and the camera is at 288.
        place(700, 90, 288);
        // Each drop costs 20 life points: 80 after one, 60 after the next. Hazard column 3 returns
        // to 0 in between.
        GameDriver.await(() -> GameDriver.getInt("lifePoints") == 80);
        GameDriver.await(() -> rows("hazards")[0][3] == 0);
        GameDriver.await(() -> GameDriver.getInt("lifePoints") == 60);
    }

    @Test
    public void theExitLoadsTheNextLevel() {
        startLevel(4);
        place(848, 100, 288);
        GameDriver.await(() -> GameDriver.getInt("level") == 5);
        GameDriver.await(() -> GameDriver.canvas().screen == 3 && GameDriver.getInt("levelState") == 0);
        // canAdvance is 0 right after loading.
        assertEquals("the new level does not advance at once", 0, GameDriver.getInt("canAdvance"));
    }

    @Test
    public void aShotRelicGoesOnAnAltarAndTheAltarRoundEndsLevelSeven() {
        startLevel(7);
        final short[][] objects = rows("objects");
        rows("enemies")[3][7] = 9;
        place(700, 150, 240);
        GameDriver.tap(MidletRunner.LEFT);
        GameDriver.tap(MidletRunner.NUM0);
        GameDriver.tap(MidletRunner.FIRE);
        GameDriver.await(() -> objects[1][3] == 2);
        // Puts the player at world x 320 (272 + 48) with the camera at 744.
        place(272, 48, 744);
        GameDriver.await(() -> objects[21][3] == 1);
        assertEquals("the altar holds the relic", 3, objects[1][3]);
        assertEquals("as the altar's relic row", 1, objects[21][5]);
        // At world x 96 (8 + 88) the altar round ends: level 8, the results page (menu 14), and
        // row 23 at -1.
        place(8, 88, 744);
        GameDriver.await(() -> GameDriver.getInt("level") == 8 && GameDriver.canvas().screen == 2);
        assertEquals("the results page", 14, GameDriver.getInt("screenId"));
        assertEquals(-1, objects[23][3]);
    }
}
