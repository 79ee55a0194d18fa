// Test: start from the main menu plays the intro's four scenes, then new game, a save slot and the
// level select lead into level 0; the level select offers only the levels reached so far.
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class NewGameTest {

    private static final int FIGURE = 0xB43232;  // enemy body colour of the placeholder sprites

    @BeforeClass
    public static void start() {
        GameDriver.startToMainMenu();
    }

    @AfterClass
    public static void stop() {
        MidletRunner.destroy();
    }

    /** Back to the main menu through the pause menu's main menu entry and its confirmation. */
    @After
    public void quitToMainMenu() {
        // Every test here ends in play, so the pause menu is opened from there.
        GameDriver.hold(MidletRunner.SOFT_RIGHT, () -> GameDriver.canvas().screen == 2);
        GameDriver.awaitMenu(17);
        GameDriver.choose(3, 18);
        GameDriver.choose(0, 0);
    }

    @Test
    public void startPlaysTheIntroAndTheChoicesLeadIntoLevelZero() {
        // Makes start open the intro (menu 26) instead of the new game choice.
        GameDriver.set("introSeen", false);
        GameDriver.choose(0, 26);
        // Each scene draws its figures below the loading bar and moves them from frame to frame.
        for (int start : new int[] {90, 180, 270, 330}) {
            introAt(start);
            int before = band();
            assertTrue("figures drawn at intro frame " + start, redInBand());
            introAt(start + 12);
            // A different hash over the band means the figures moved.
            assertNotEquals("scene at frame " + start + " moves", before, band());
        }
        // Frame 380 is past the last scene, so the intro ends in menu 24.
        introAt(380);
        GameDriver.awaitMenu(24);
        assertEquals(1, GameDriver.getInt("introSeen"));
        assertNotNull("HUD loaded at the intro's end", GameCanvas.footerImage);

        GameDriver.choose(0, 23);                                     // new game
        GameDriver.choose(1, 1);                                      // slot 2
        assertEquals(2, GameDriver.getInt("saveSlot"));
        GameDriver.hold(MidletRunner.FIRE, () -> GameDriver.canvas().screen == 3); // level 1 of the list is level 0
        // Story pages, the walk-in scene and the objective page lead to beginLevel and play.
        for (int i = 0; i < 60 && !playing(0); i++) {
            GameDriver.tap(MidletRunner.FIRE);
        }
        // Waits out the fade: transitionStep and fadeColor both back at 0.
        GameDriver.await(() -> playing(0) && GameCanvas.transitionStep == 0 && GameCanvas.fadeColor == 0);
        MidletRunner.waitFrames(2, GameDriver.TIMEOUT_MS);
        assertEquals(128, GameScreen.renderer.mapTilesWide);
        // Pixels are read two frames later, so the map and the HUD have been drawn.
        assertEquals("floor of the map", 0xAA9678, MidletRunner.pixel(50, 170));
        assertEquals("health bar of the HUD", 0xFF0000, MidletRunner.pixel(100, GameCanvas.canvasHeight - 21));
    }

    @Test
    public void levelSelectOffersTheLevelsReachedAndStartsTheChosenOne() {
        GameDriver.set("introSeen", true);
        GameDriver.choose(0, 24);
        GameDriver.choose(1, 19);                                     // load game
        GameDriver.choose(2, 1);                                      // slot 3 holds no game: a new one
        assertEquals(3, GameDriver.getInt("saveSlot"));

        // With 2 reached, the list holds levels 0 to 2, and the cursor wraps within them.
        GameDriver.set("maxLevelReached", 2);
        GameDriver.hold(MidletRunner.UP, () -> GameDriver.getInt("cursorIndex") != 0);
        assertEquals("up from the first wraps to the highest reached", 2, GameDriver.getInt("cursorIndex"));
        GameDriver.hold(MidletRunner.DOWN, () -> GameDriver.getInt("cursorIndex") != 2);
        assertEquals("no level past the highest reached", 0, GameDriver.getInt("cursorIndex"));
        GameDriver.hold(MidletRunner.UP, () -> GameDriver.getInt("cursorIndex") != 0);
        // The last UP leaves the cursor at 2; that level's objective page (25) comes before play.
        GameDriver.hold(MidletRunner.FIRE, () -> GameDriver.getInt("screenId") == 25); // level 2: its objective page
        GameDriver.hold(MidletRunner.FIRE, () -> playing(2));
        assertEquals(128, GameScreen.renderer.mapTilesWide);
        // A level starts with the camera at its spawn height.
        assertEquals(GameDriver.getInt("spawnY"), GameDriver.getInt("cameraY"));
    }

    private static boolean playing(int level) {
        return GameDriver.canvas().screen == 3 && GameDriver.getInt("levelState") == 0
                && GameDriver.getInt("level") == level;
    }

    /** Moves the intro to frame (writes can race with the game's own count) and waits a frame. */
    private static void introAt(final int frame) {
        // The game counts frames too, so the loop writes again until the count is at least frame.
        while (GameDriver.canvas().frameCounter < frame) {
            GameDriver.canvas().frameCounter = frame;
            MidletRunner.sleep(20);
        }
        GameDriver.await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits two frames past frame, so the screen is painted at the new frame.
                return GameDriver.canvas().frameCounter >= frame + 2;
            }
        });
    }

    /** Hash of the band below the loading bar where the intro figures walk. */
    private static int band() {
        int hash = 0;
        // Every second row from 130 to 198 across 176 columns: 35 × 176 = 6160 pixels.
        for (int y = 130; y < 200; y += 2) {
            for (int x = 0; x < 176; x++) {
                // Overflow only wraps the hash; a -1 from before any paint still hashes.
                hash = hash * 31 + MidletRunner.pixel(x, y);
            }
        }
        return hash;
    }

    private static boolean redInBand() {
        for (int y = 130; y < 200; y += 2) {
            for (int x = 0; x < 176; x++) {
                if (MidletRunner.pixel(x, y) == FIGURE) {
                    return true;
                }
            }
        }
        return false;
    }
}
