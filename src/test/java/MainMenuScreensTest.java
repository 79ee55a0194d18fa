// Test: every main menu entry opens its screen and back returns to the main menu; the help page
// scrolls; quit's yes ends the MIDlet.
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class MainMenuScreensTest {

    @After
    public void tearDown() {
        MidletRunner.destroy();
    }

    /** Moves the main menu cursor to entry and selects it. */
    private static void open(int entry, int screen) {
        while (GameDriver.getInt("cursorIndex") != entry) {
            GameDriver.tap(MidletRunner.DOWN);
        }
        GameDriver.tap(MidletRunner.FIRE);
        GameDriver.awaitMenu(screen);
    }

    @Test
    public void eachEntryOpensItsScreenAndBackReturnsThenQuitEndsTheMidlet() {
        GameDriver.startToMainMenu();
        // These are the screens of entries 1 to 5, held at index entry - 1; entry 5 is quit (11).
        int[] screens = {2, 20, 7, 8, 11};
        for (int entry = 1; entry <= 5; entry++) {
            open(entry, screens[entry - 1]);
            if (entry == 1) {
                GameDriver.tap(MidletRunner.DOWN);
                assertTrue("the help page scrolls down", GameDriver.getInt("listScroll") > 0);
                GameDriver.tap(MidletRunner.UP);
                // The second UP comes when the page is already at the top, so listScroll must stay
                // at 0.
                GameDriver.tap(MidletRunner.UP);
                assertEquals("and back up", 0, GameDriver.getInt("listScroll"));
            }
            GameDriver.tap(MidletRunner.SOFT_RIGHT);
            GameDriver.awaitMenu(0);
        }
        // Kept before quitting, since midlet() stops returning it once the MIDlet has ended.
        final ScorpionKingApp app = (ScorpionKingApp) MidletRunner.midlet();
        open(5, 11);
        // The left soft key answers yes.
        MidletRunner.tap(MidletRunner.SOFT_LEFT);
        GameDriver.await(() -> !app.running && MidletRunner.midlet() != app);
    }
}
