// Test: death offers continue (menu 13), the level results tally (menu 14) counts from 0 up to the
// level's total and starts the next level, and a game end with a score above the table's lowest
// goes to name entry (menu 21) and into the high-score table (menu 20), kept across a restart.
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tests share one started game, so each must leave it on the main menu (toMainMenu below); the
 * static counters and the high-score table also carry over between tests unless a test resets
 * them.
 */
public class ResultsTest {

    @BeforeClass
    public static void start() {
        GameDriver.startToMainMenu();
    }

    @AfterClass
    public static void stop() {
        MidletRunner.destroy();
    }

    /**
     * True only while the canvas shows the menus (screen 2) and the given menu id is the current
     * one, so a menu id left over from play does not count.
     */
    private static boolean on(int menu) {
        return GameDriver.canvas().screen == 2 && GameDriver.getInt("screenId") == menu;
    }

    /**
     * True only in play (screen 3) at the given level state; 0 is free play, and the other values
     * are the scenes and pages the tests wait for.
     */
    private static boolean playing(int state) {
        return GameDriver.canvas().screen == 3 && GameDriver.getInt("levelState") == state;
    }

    /** Each test ends on the main menu; from play it leaves through pause and "main menu". */
    @After
    public void toMainMenu() {
        // Only a test that ends in play needs this; the others already end on menu 0.
        if (GameDriver.canvas().screen == 3) {
            GameDriver.hold(MidletRunner.SOFT_RIGHT, () -> on(17));
            // Puts the pause menu's cursor straight on entry 3 (main menu) instead of stepping to
            // it with keys.
            GameDriver.set("cursorIndex", (byte) 3);
            GameDriver.hold(MidletRunner.FIRE, () -> on(18));
            GameDriver.hold(MidletRunner.SOFT_LEFT, () -> on(0));
        }
    }

    /** From the main menu, opens level n through the text page's select, as the game does. */
    private static void startLevel(int n, int state) {
        // Zeroes the counters so each test's checks start from known values, e.g. continues is 1
        // after exactly one continue.
        for (String counter : new String[] {"score", "continues", "killCount", "bonusCount"}) {
            GameDriver.set(counter, 0);
        }
        GameDriver.set("level", n);
        GameDriver.set("returnScreen", (byte) 0);
        GameDriver.set("screenId", (byte) 25);
        // Fire on the text page starts the level; it is held until play reaches the given state, 0
        // for free play or 7 for level 8's opening scene.
        GameDriver.hold(MidletRunner.FIRE, () -> playing(state));
    }

    @Test
    public void deathOffersContinueYesReplaysTheLevelNoEndsTheGame() {
        startLevel(6, 0);
        // The camera is moved 60 px on, so the check after the continue shows that the level
        // really went back to its start.
        int startX = GameDriver.getInt("scrollX");
        GameDriver.set("scrollX", startX + 60);
        GameDriver.set("lifePoints", (byte) 0);
        GameDriver.awaitMenu(13);
        GameDriver.hold(MidletRunner.FIRE, () -> playing(0));
        assertEquals("the level restarts at its start", startX, GameDriver.getInt("scrollX"));
        assertEquals(6, GameDriver.getInt("level"));
        assertEquals(100, GameDriver.getInt("lifePoints"));
        assertEquals(1, GameDriver.getInt("continues"));

        // A second death, this time answered with the right soft key (no), ends the game on the
        // main menu.
        GameDriver.set("lifePoints", (byte) 0);
        GameDriver.awaitMenu(13);
        GameDriver.hold(MidletRunner.SOFT_RIGHT, () -> on(0));
        assertTrue("game over adds the level score", GameDriver.getInt("score") > 0);
    }

    /** Waits for the results to open and checks that the tally starts from its first step. */
    private static void awaitResultsFromTheStart() {
        GameDriver.await(() -> on(14));
        // tallyDoneBits 0 means no tally line is finished yet; statCounter up to 2 allows for a
        // frame or two counted before the check.
        assertEquals(0, GameDriver.getInt("tallyDoneBits"));
        assertTrue("kills count from 0", GameDriver.getInt("statCounter") <= 2);
    }

    @Test
    public void theTallyCountsFromZeroToTheLevelTotalEveryLevel() {
        startLevel(6, 0);
        // The camera put at 0,0 here brings level 6 to its results (menu 14), with 12 kills to
        // count.
        GameDriver.set("killCount", 12);
        GameDriver.set("scrollX", 0);
        GameDriver.set("cameraY", 0);
        awaitResultsFromTheStart();
        GameDriver.await(() -> GameDriver.getInt("statCounter") >= 6);
        // Fire is held until all eight tally bits are set (255); score started at 0, so it now
        // equals the level's bonus.
        GameDriver.hold(MidletRunner.FIRE, () -> GameDriver.getInt("tallyDoneBits") == 255);
        int scoreAfter6 = GameDriver.getInt("score");
        assertEquals(GameDriver.getInt("bonusScore"), scoreAfter6);
        // The next fire leaves the results for the next level's opening scene (state 3), where the
        // tally must be reset for its next use.
        GameDriver.hold(MidletRunner.FIRE, () -> playing(3));
        assertEquals("the tally is back at its start", 0, GameDriver.getInt("tallyDoneBits"));
        assertEquals(0, GameDriver.getInt("statCounter"));
        GameDriver.hold(MidletRunner.SOFT_LEFT, () -> on(25));
        GameDriver.hold(MidletRunner.FIRE, () -> playing(0));

        GameDriver.set("killCount", 12);
        GameDriver.set("bonusCount", 2);
        GameDriver.set("exitReached", true);
        awaitResultsFromTheStart();
        assertEquals(8, GameDriver.getInt("level"));
        int timeBonus = GameDriver.getInt("timeBonus");
        assertTrue("time bonus " + timeBonus, timeBonus > 470 && timeBonus <= 500);
        // Worked total: 12 kills × 50 = 600, 2 bonuses × 10 = 20, then life points, the time bonus
        // (471 to 500) and a fixed 500; with 100 life and 490 time that is 1710, and score already
        // holds it while the tally is still counting.
        int total = 12 * 50 + 2 * 10 + GameDriver.getInt("lifePoints") + timeBonus + 500;
        assertEquals(total, GameDriver.getInt("bonusScore"));
        assertEquals(scoreAfter6 + total, GameDriver.getInt("score"));
        // Without any key the tally runs to its end by itself, given up to 30 s.
        MidletRunner.waitUntil(() -> GameDriver.getInt("tallyDoneBits") == 255, 30000);
        GameDriver.hold(MidletRunner.FIRE, () -> playing(6));
    }

    private static String name() {
        // Entry 2 is where a score between 3000 and 4000 lands in the reset table, so the name
        // being edited is read there.
        return ((String[]) GameDriver.get("highScoreNames"))[2];
    }

    @Test
    public void aNewHighScoreTakesItsPlaceAndSurvivesARestart() {
        // The starting table (JACK 5000, KATE 4000, DAVE 3000, JOHN 2000, …) makes the new score's
        // place predictable.
        ScorpionKingApp.currentScreen.resetHighScores();
        startLevel(8, 7);
        GameDriver.hold(MidletRunner.SOFT_LEFT, () -> playing(0));
        GameDriver.set("score", 2500);
        ((short[][]) GameDriver.get("enemies"))[0][7] = 9;
        GameDriver.await(() -> playing(5) && GameDriver.getInt("level") == -1);
        while (!on(14)) {
            int page = GameDriver.getInt("dialogPos") + 10 * GameDriver.getInt("dialogIndex");
            // Fire is held until the page number changes or the results open, so each pass moves
            // the dialogue on by exactly one step.
            GameDriver.hold(MidletRunner.FIRE, () -> on(14) || page != GameDriver.getInt("dialogPos") + 10 * GameDriver.getInt("dialogIndex"));
        }
        GameDriver.hold(MidletRunner.FIRE, () -> GameDriver.getInt("tallyDoneBits") == 255);
        GameDriver.hold(MidletRunner.FIRE, () -> on(21));
        long score = GameDriver.getInt("score");
        // 2500 plus the final tally puts the score between 3000 and 4000, above the table's
        // lowest, so menu 21 (name entry) opens.
        assertTrue(score > 3000 && score < 4000);

        // Trace: DOWN turns D into E (EAVE); RIGHT moves to letter 1; UP turns A into a space (E
        // VE); LEFT goes to 0 and LEFT again wraps to 3; DOWN turns E into F (E VF).
        GameDriver.hold(MidletRunner.DOWN, () -> name().equals("EAVE"));
        GameDriver.hold(MidletRunner.RIGHT, () -> GameDriver.getInt("nameCursor") == 1);
        GameDriver.hold(MidletRunner.UP, () -> name().equals("E VE"));
        GameDriver.hold(MidletRunner.LEFT, () -> GameDriver.getInt("nameCursor") == 0);
        GameDriver.hold(MidletRunner.LEFT, () -> GameDriver.getInt("nameCursor") == 3);
        GameDriver.hold(MidletRunner.DOWN, () -> name().equals("E VF"));
        GameDriver.hold(MidletRunner.FIRE, () -> on(20));
        // The new entry takes place 2 and the entries below move down one, so the lowest of the
        // old table drops out.
        String[] names = {"JACK", "KATE", "E VF", "DAVE", "JOHN"};
        long[] values = {5000L, 4000L, score, 3000L, 2000L};
        assertArrayEquals(names, (String[]) GameDriver.get("highScoreNames"));
        assertArrayEquals(values, (long[]) GameDriver.get("highScoreValues"));
        GameDriver.hold(MidletRunner.SOFT_RIGHT, () -> on(0));

        // A restart: the statics start from other values and the settings record is read back.
        GameDriver.set("highScoreNames", new String[] {"A", "B", "C", "D", "E"});
        GameDriver.set("highScoreValues", new long[5]);
        ScorpionKingApp.currentScreen.loadSettings();
        assertArrayEquals(names, (String[]) GameDriver.get("highScoreNames"));
        assertArrayEquals(values, (long[]) GameDriver.get("highScoreValues"));
    }
}
