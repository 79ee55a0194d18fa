// Test: the options screen's sound toggle, volume and high-score reset are saved to "settingData"
// (saveSettings) and come back when the game loads its settings at the next start.
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One game is shared by all tests; each starts on the options screen (menu 7) and backs out to the
 * main menu afterwards.
 */
public class SettingsTest {

    @BeforeClass
    public static void start() {
        GameDriver.startToMainMenu();
    }

    @AfterClass
    public static void stop() {
        MidletRunner.destroy();
    }

    /** Each test starts on the options screen with sound on. */
    @Before
    public void toOptions() {
        // Sound is turned on first, so select on the options screen's first entry always turns it
        // off in the test below.
        GameDriver.set("musicEnabled", (byte) 1);
        // Three DOWNs from the main menu's first entry reach the options entry.
        GameDriver.tap(MidletRunner.DOWN);
        GameDriver.tap(MidletRunner.DOWN);
        GameDriver.tap(MidletRunner.DOWN);
        GameDriver.tap(MidletRunner.FIRE);
        GameDriver.awaitMenu(7);
    }

    @After
    public void backToMainMenu() {
        // Each right soft key backs out one menu, repeated until the main menu (0) shows.
        while (GameDriver.getInt("screenId") != 0) {
            GameDriver.tap(MidletRunner.SOFT_RIGHT);
        }
    }

    /** What a new start does with the settings: defaults in the statics, then loadSettings. */
    private static void restart() {
        // The statics get values other than the saved ones (volume 5, names A to E, zero scores),
        // so every check after loadSettings shows a value read back from the record.
        GameDriver.set("musicEnabled", (byte) 1);
        GameDriver.set("volumeLevel", (byte) 5);
        GameDriver.set("highScoreNames", new String[] {"A", "B", "C", "D", "E"});
        GameDriver.set("highScoreValues", new long[5]);
        ScorpionKingApp.currentScreen.loadSettings();
    }

    private static void openVolume() {
        // Two DOWNs from the options screen's first entry reach the volume entry, which opens menu
        // 15.
        GameDriver.tap(MidletRunner.DOWN);
        GameDriver.tap(MidletRunner.DOWN);
        GameDriver.tap(MidletRunner.FIRE);
        GameDriver.awaitMenu(15);
    }

    @Test
    public void soundVolumeAndHighScoresSurviveARestart() {
        openVolume();
        GameDriver.tap(MidletRunner.LEFT);
        int volume = GameDriver.getInt("volumeLevel");
        assertTrue("left lowers the volume", volume < 5);
        // Fire keeps the lowered volume and returns to the options screen.
        GameDriver.tap(MidletRunner.FIRE);
        GameDriver.awaitMenu(7);
        ((String[]) GameDriver.get("highScoreNames"))[0] = "ZED";
        ((long[]) GameDriver.get("highScoreValues"))[0] = 9999L;
        // This toggle saves the settings, so the table changes made just before must also be in
        // the saved record.
        GameDriver.tap(MidletRunner.FIRE);
        assertEquals("select on the first entry turns sound off", 0, GameDriver.getInt("musicEnabled"));

        restart();
        assertEquals(0, GameDriver.getInt("musicEnabled"));
        assertEquals(volume, GameDriver.getInt("volumeLevel"));
        assertEquals("ZED", ((String[]) GameDriver.get("highScoreNames"))[0]);
        assertEquals(9999L, ((long[]) GameDriver.get("highScoreValues"))[0]);
    }

    @Test
    public void backFromTheVolumeScreenKeepsTheOldVolume() {
        int volume = GameDriver.getInt("volumeLevel");
        openVolume();
        GameDriver.tap(MidletRunner.RIGHT);
        // The right soft key leaves without saving, so the volume raised by RIGHT is dropped.
        GameDriver.tap(MidletRunner.SOFT_RIGHT);
        GameDriver.awaitMenu(7);
        assertEquals(volume, GameDriver.getInt("volumeLevel"));
    }

    @Test
    public void resetScoresRestoresTheStartingTableAndKeepsIt() {
        ((long[]) GameDriver.get("highScoreValues"))[0] = 9999L;
        // The entry below the sound toggle opens the reset confirmation (menu 16); the left soft
        // key confirms and shows the table (menu 20).
        GameDriver.tap(MidletRunner.DOWN);
        GameDriver.tap(MidletRunner.FIRE);
        GameDriver.awaitMenu(16);
        GameDriver.tap(MidletRunner.SOFT_LEFT);
        GameDriver.awaitMenu(20);

        // After a restart the starting table is back (JACK at 5000), not the 9999 set before the
        // reset.
        restart();
        assertEquals("JACK", ((String[]) GameDriver.get("highScoreNames"))[0]);
        assertEquals(5000L, ((long[]) GameDriver.get("highScoreValues"))[0]);
    }
}
