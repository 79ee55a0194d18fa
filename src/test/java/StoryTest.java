// Test: story pages, in-level dialogues, scripted scenes and tips run to their end and hand over
// to play; fire pages through them and the left soft key skips them.
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class StoryTest {

    @BeforeClass
    public static void start() throws Exception {
        GameDriver.startToMainMenu();
        // What the end of the intro does: its flag and the HUD images it loads.
        GameDriver.set("introSeen", true);
        GameCanvas.footerImage = Image.createImage("/HUD.png");
        GameCanvas.arrowImage = Image.createImage("/HUDicons.png");
    }

    @AfterClass
    public static void stop() {
        MidletRunner.destroy();
    }

    /** Back to the main menu through the pause menu's main menu entry and its confirmation. */
    @After
    public void quitToMainMenu() {
        // Pause (17), the main menu entry (3) to its confirmation (18), then its first entry back
        // to the main menu (0).
        GameDriver.tap(MidletRunner.SOFT_RIGHT);
        GameDriver.awaitMenu(17);
        choose(3, 18);
        choose(0, 0);
    }

    private static void choose(int entry, int screen) {
        // Steps down until the cursor reaches the entry. An entry the menu lacks loops forever.
        while (GameDriver.getInt("cursorIndex") != entry) {
            GameDriver.tap(MidletRunner.DOWN);
        }
        GameDriver.tap(MidletRunner.FIRE);
        GameDriver.awaitMenu(screen);
    }

    /** New game in slot 1 at level from the level list, the intro counted as seen. */
    private static void newGame(int level) {
        // Main menu, then 24, then 23, then the level list (1).
        choose(0, 24);
        choose(0, 23);
        choose(0, 1);
        // With 8 reached, every level from 0 to 8 can be picked.
        GameDriver.set("maxLevelReached", 8);
        GameDriver.set("cursorIndex", (byte) level);
        GameDriver.tap(MidletRunner.FIRE);
    }

    private static void awaitState(final int levelState) {
        GameDriver.await(() -> GameDriver.canvas().screen == 3 && GameDriver.getInt("levelState") == levelState);
    }

    private static void awaitText(final int text) {
        GameDriver.await(() -> GameDriver.getInt("dialogIndex") == text);
    }

    @Test
    public void leftSoftKeySkipsTheLevelZeroStoryWalkInAndOpening() {
        newGame(0);
        awaitState(6);
        assertEquals("story page", 10, GameDriver.getInt("dialogIndex"));
        GameDriver.tap(MidletRunner.SOFT_LEFT);
        awaitState(10);
        assertEquals("walk-in", 47, GameDriver.getInt("dialogIndex"));
        GameDriver.tap(MidletRunner.SOFT_LEFT);
        GameDriver.awaitMenu(25);
        assertEquals("objective", 23, GameDriver.getInt("dialogIndex"));
        GameDriver.tap(MidletRunner.FIRE);
        awaitState(9);
        GameDriver.tap(MidletRunner.SOFT_LEFT);
        awaitState(0);
        assertEquals(0, GameDriver.getInt("level"));
    }

    @Test
    public void levelFourIntroPagesToItsEndDrawsItsLetterBoxAndItsTipWaitsForFire() {
        newGame(4);
        awaitState(13);
        // Fire pages through texts 56 to 58, and the next fire ends the intro.
        for (int text = 56; text < 59; text++) {
            assertEquals(text, GameDriver.getInt("dialogIndex"));
            GameDriver.tap(MidletRunner.FIRE);
            awaitText(text + 1);
        }
        GameDriver.tap(MidletRunner.FIRE);
        awaitState(6);
        assertEquals("letter-box scene", 4, GameDriver.getInt("sceneStep"));
        // GameCanvas draws this scene from tile images itself; tile 287 of row 3 slides in at
        // animStep 31..47, and no queued draw has needed it before.
        GameDriver.await(() -> GameCanvas.animStep > 48);
        assertNotNull("the scene built the tile images it draws",
                ((SpriteSheet) GameDriver.get("renderer")).tileImages[3][287]);
        // Fire pages the scene until the canvas leaves play.
        while (GameDriver.canvas().screen == 3) {
            GameDriver.tap(MidletRunner.FIRE);
        }
        GameDriver.awaitMenu(25);
        assertEquals("objective", 24, GameDriver.getInt("dialogIndex"));
        GameDriver.tap(MidletRunner.FIRE);
        awaitState(0);
        MidletRunner.press(MidletRunner.RIGHT);                // to the tip row of map /4
        awaitState(8);
        MidletRunner.release(MidletRunner.RIGHT);
        // Ten frames pass without fire to show the tip holds.
        MidletRunner.waitFrames(10, GameDriver.TIMEOUT_MS);
        assertEquals("the tip stays open until fire", 8, GameDriver.getInt("levelState"));
        assertEquals(41, GameDriver.getInt("dialogIndex"));
        GameDriver.tap(MidletRunner.FIRE);
        awaitState(0);
    }

    @Test
    public void levelSevenAndLevelEightOpeningScenesShowTheirDialoguesThenHandOverToPlay() {
        newGame(7);
        awaitState(3);
        // The dialogue index is checked once the fade reaches 4.
        GameDriver.await(() -> SpriteSheet.fadeLevel == 4);
        assertEquals("gate guard", 5, GameDriver.getInt("dialogIndex"));
        GameDriver.tap(MidletRunner.FIRE);
        GameDriver.awaitMenu(25);
        assertEquals("objective", 26, GameDriver.getInt("dialogIndex"));
        GameDriver.tap(MidletRunner.FIRE);
        awaitState(0);
        GameDriver.set("exitReached", true);
        GameDriver.awaitMenu(14);
        // The first fire completes the tally and the second goes on to level 8.
        GameDriver.tap(MidletRunner.FIRE);
        GameDriver.tap(MidletRunner.FIRE);
        awaitState(6);
        assertEquals("story page", 61, GameDriver.getInt("dialogIndex"));
        // Fire pages the story until the canvas leaves play.
        while (GameDriver.canvas().screen == 3) {
            GameDriver.tap(MidletRunner.FIRE);
        }
        GameDriver.awaitMenu(25);
        GameDriver.tap(MidletRunner.FIRE);
        awaitState(7);
        // The level-8 opening fades its dialogue in again after the level-7 scene faded one out.
        GameDriver.await(() -> SpriteSheet.fadeLevel == 4);
        assertEquals(7, GameDriver.getInt("dialogIndex"));
        GameDriver.tap(MidletRunner.FIRE);
        awaitText(8);
        GameDriver.tap(MidletRunner.FIRE);
        awaitState(0);
        assertEquals(8, GameDriver.getInt("level"));
    }
}
