// Test: the pause menu (17) opened by the right soft key or by the emulator hiding the MIDlet,
// resume, and a game saved from the pause menu (23) that loads back from the main menu's load
// choice (19) after the game statics are put back to their first values.
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Checks that pausing, hiding and restoring the MIDlet, and saving then loading a game, each bring
 * play back to the same spot. The class shares one running MIDlet, started in the main menu with
 * the intro marked as seen. startLevel enters play and walks right so the player is away from the
 * spawn point. place() takes a snapshot of the PLACE fields, and the tests compare snapshots taken
 * before and after. After each test, toMainMenu backs out to menu 0 so the next test can start
 * from there.
 */
public class PauseSaveTest {

    /**
     * Fields read by place() and zeroed for the simulated restart; their order fixes the index
     * order of every snapshot array.
     */
    private static final String[] PLACE = {"level", "scrollX", "cameraY", "playerX", "playerY"};

    @BeforeClass
    public static void start() {
        GameDriver.startToMainMenu();
        GameDriver.set("introSeen", true);
    }

    @AfterClass
    public static void stop() {
        MidletRunner.destroy();
    }

    /** Back to the main menu: from play through the pause menu's main menu entry (18). */
    @After
    public void toMainMenu() {
        if (GameDriver.canvas().screen == 3) {
            // The check is on screenId 17, not on canvas screen 2, so the hold lasts until the
            // pause menu itself is shown.
            GameDriver.hold(MidletRunner.SOFT_RIGHT, () -> GameDriver.getInt("screenId") == 17);
        }
        if (GameDriver.getInt("screenId") == 17) {
            GameDriver.choose(3, 18);
            // On confirmation menu 18, the left soft key answers yes and goes to main menu 0.
            GameDriver.hold(MidletRunner.SOFT_LEFT, () -> GameDriver.getInt("screenId") == 0);
        }
        // Backs out of any other menu one screen per tap, such as screen 1 left by
        // loadingAnEmptySlotStartsANewGameInIt.
        while (GameDriver.getInt("screenId") != 0) {
            GameDriver.tap(MidletRunner.SOFT_RIGHT);
        }
    }

    /** Main menu -> start -> new game -> slot 1 -> level 7 (level 6) -> its text page -> play. */
    private static void startLevel() {
        // With 8 levels reached, the level list has an entry 6 for choose to land on.
        GameDriver.set("maxLevelReached", 8);
        GameDriver.choose(0, 24);
        GameDriver.choose(0, 23);
        GameDriver.choose(0, 1);
        GameDriver.choose(6, 25);
        GameDriver.hold(MidletRunner.FIRE, () -> GameDriver.canvas().screen == 3);
        awaitPlay();
        // Moving off the spawn point means a restored position must really come from the pause or
        // the save.
        walkRight();
    }

    private static void awaitPlay() {
        GameDriver.await(() -> GameDriver.canvas().screen == 3 && GameDriver.getInt("levelState") == 0);
    }

    private static void walkRight() {
        final int before = worldX();
        // If before is 100, the key stays held until the world x is 117 or more.
        GameDriver.hold(MidletRunner.RIGHT, () -> worldX() > before + 16);
    }

    private static int worldX() {
        return GameDriver.getInt("scrollX") + GameDriver.getInt("playerX");
    }

    private static int[] place() {
        int[] values = new int[PLACE.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = GameDriver.getInt(PLACE[i]);
        }
        return values;
    }

    @Test
    public void rightSoftKeyPausesAndResumeContinuesWherePlayStopped() {
        startLevel();
        GameDriver.pause();
        int[] paused = place();
        // Ten painted frames give the game time to move things if it is still running.
        MidletRunner.waitFrames(10, GameDriver.TIMEOUT_MS);
        assertArrayEquals("nothing moves while paused", paused, place());
        // FIRE on the pause menu's first entry, where the cursor starts, resumes play.
        GameDriver.hold(MidletRunner.FIRE, () -> GameDriver.canvas().screen == 3);
        awaitPlay();
        assertArrayEquals(paused, place());
        walkRight();
    }

    @Test
    public void hidingTheMidletPausesAndShowingItRunsThePauseMenu() {
        startLevel();
        int[] played = place();
        // what MicroEmulator does when its window is minimised and restored
        MIDletBridge.getMIDletAccess().pauseApp();
        // Hiding the MIDlet should bring up pause menu 17 and clear the app's running flag.
        GameDriver.await(() -> GameDriver.canvas().screen == 2 && GameDriver.getInt("screenId") == 17);
        assertFalse(ScorpionKingApp.currentScreen.app.running);
        assertArrayEquals(played, place());
        try {
            MIDletBridge.getMIDletAccess().startApp();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Moving down and then back up shows the menu takes keys after startApp before resume is
        // chosen.
        GameDriver.hold(MidletRunner.DOWN, () -> GameDriver.getInt("cursorIndex") == 1);
        MidletRunner.tap(MidletRunner.UP);
        GameDriver.await(() -> GameDriver.getInt("cursorIndex") == 0);
        GameDriver.hold(MidletRunner.FIRE, () -> GameDriver.canvas().screen == 3);
        awaitPlay();
        assertArrayEquals(played, place());
    }

    @Test
    public void aSavedGameLoadsBackAfterARestart() {
        startLevel();
        GameDriver.set("score", 1234);
        GameDriver.set("killCount", 7);
        GameDriver.set("weapon", (byte) 2);
        GameDriver.pause();
        GameDriver.choose(4, 23);
        // Save menu entry 1 is slot 2, which the saveSlot assertion below expects; choose waits
        // for the return to pause menu 17.
        GameDriver.choose(1, 17);
        int[] saved = place();
        // These references are kept because the fields are nulled below, so the loaded arrays have
        // to be rebuilt with equal content.
        short[][] enemies = (short[][]) GameDriver.get("enemies");
        short[][] objects = (short[][]) GameDriver.get("objects");
        // Called by hand here; the @After call later finds the main menu already showing.
        toMainMenu();

        // a new start: the game statics are back at their first values
        for (String name : PLACE) {
            GameDriver.set(name, 0);
        }
        GameDriver.set("score", 0);
        GameDriver.set("killCount", 0);
        GameDriver.set("weapon", (byte) 1);
        GameDriver.set("enemies", null);
        GameDriver.set("objects", null);

        GameDriver.choose(0, 24);
        GameDriver.choose(1, 19);
        // In the load menu, cursor 1 is slot 2, the one saved above.
        GameDriver.hold(MidletRunner.DOWN, () -> GameDriver.getInt("cursorIndex") == 1);
        GameDriver.hold(MidletRunner.FIRE, () -> GameDriver.canvas().screen == 3);
        awaitPlay();
        assertArrayEquals(saved, place());
        assertEquals(1234, GameDriver.getInt("score"));
        assertEquals(7, GameDriver.getInt("killCount"));
        assertEquals(2, GameDriver.getInt("weapon"));
        assertEquals(2, GameDriver.getInt("saveSlot"));
        assertArrayEquals(enemies, (short[][]) GameDriver.get("enemies"));
        assertArrayEquals(objects, (short[][]) GameDriver.get("objects"));
        walkRight();
    }

    @Test
    public void loadingAnEmptySlotStartsANewGameInIt() {
        GameDriver.choose(0, 24);
        GameDriver.choose(1, 19);
        // Entry 2 is slot 3, which holds no save, so a new game starts there and returnScreen
        // points back to menu 24.
        GameDriver.choose(2, 1);
        assertEquals(3, GameDriver.getInt("saveSlot"));
        assertEquals(24, GameDriver.getInt("returnScreen"));
    }
}
