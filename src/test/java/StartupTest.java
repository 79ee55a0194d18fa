// Test: starts the game MIDlet headless in MicroEmulator and drives the language menu by keys.
import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;

public class StartupTest {

    private static final long TIMEOUT_MS = 15000;

    @After
    public void tearDown() {
        // Each test starts its own MIDlet, so it is destroyed after every test.
        MidletRunner.destroy();
    }

    @Test
    public void languageMenuMovesWrapsAndStartsLoading() {
        final MIDlet midlet = MidletRunner.start("ScorpionKingApp");
        // Waits until the display shows the game canvas.
        MidletRunner.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Display.getDisplay(midlet).getCurrent() instanceof GameCanvas;
            }
        }, TIMEOUT_MS);
        final GameCanvas canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();

        // The splash screen (-2) hands over to the language menu (-1) in application phase 1.
        MidletRunner.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return canvas.screen == -1 && ScorpionKingApp.phase == 1;
            }
        }, TIMEOUT_MS);
        MidletRunner.waitFrames(2, TIMEOUT_MS);
        assertEquals(0, ScorpionKingApp.languageIndex);

        // Index of the last language, the target of the upward wrap.
        int last = ScorpionKingApp.languages.length - 1;
        select(MidletRunner.DOWN, 1);
        select(MidletRunner.UP, 0);
        select(MidletRunner.UP, last);   // wraps from the first entry to the last
        select(MidletRunner.DOWN, 0);    // and back from the last to the first

        MidletRunner.tap(MidletRunner.FIRE);
        MidletRunner.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return canvas.screen != -1;
            }
        }, TIMEOUT_MS);
        assertEquals("FIRE leads to the loading screen", 0, canvas.screen);
        // Fire leaves the chosen language unchanged.
        assertEquals(0, ScorpionKingApp.languageIndex);
    }

    /**
     * Waits for the index and then one more frame, so the next tap starts from a fresh frame.
     */
    private static void select(int keyCode, final int expectedIndex) {
        MidletRunner.tap(keyCode);
        MidletRunner.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ScorpionKingApp.languageIndex == expectedIndex;
            }
        }, TIMEOUT_MS);
        MidletRunner.waitFrames(1, TIMEOUT_MS);
    }
}
