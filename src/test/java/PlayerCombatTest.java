// Test: in a level (runLoop, levelState 0) the player walks, scrolls, jumps and swings on the
// grapple; the sword and an enemy hurt each other; a bow shot flies and hits; the level-8 boss
// fights and falls; and a shot near a guard on level 1 raises the ALERT meter.
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayerCombatTest {

    @BeforeClass
    public static void start() {
        GameDriver.startToMainMenu();
    }

    @AfterClass
    public static void stop() {
        MidletRunner.destroy();
    }

    /**
     * Opens level n through the story page's select (menu 25), as the game does; from a level,
     * the right soft key's pause menu leaves play first.
     */
    private static void startLevel(int n) {
        while (GameDriver.canvas().screen == 3) {
            GameDriver.tap(MidletRunner.SOFT_RIGHT);
        }
        GameDriver.set("level", n);
        GameDriver.set("returnScreen", (byte) 0);
        GameDriver.set("screenId", (byte) 25);
        GameDriver.tap(MidletRunner.FIRE);
        GameDriver.await(() -> GameDriver.canvas().screen == 3);
        GameDriver.set("tipFlags", -1L); // no one-time tip boxes
        for (short[] object : (short[][]) GameDriver.get("objects")) {
            if (object[0] == 69) {
                object[3] = 1; // tip objects count as shown
            }
        }
    }

    /** Puts the player at world x (camera x first) on level 4's floor, standing, facing right. */
    private static void placePlayer(int cameraX, int playerX) {
        GameDriver.set("scrollX", cameraX);
        GameDriver.set("playerX", playerX);
        MidletRunner.waitFrames(2, GameDriver.TIMEOUT_MS);
    }

    private static int worldX() {
        return GameDriver.getInt("scrollX") + GameDriver.getInt("playerX");
    }

    /** The first projectile slot in use, or null. */
    private static int[] shot() {
        for (int[] slot : (int[][]) GameDriver.get("paletteData")) {
            if (slot[0] == 1) {
                return slot;
            }
        }
        return null;
    }

    private static short[] enemy(int i) {
        return ((short[][]) GameDriver.get("enemies"))[i];
    }

    @Test
    public void walkingScrollsJumpingRisesAndTheGrappleSwingsToItsTile() {
        startLevel(4);
        MidletRunner.press(MidletRunner.RIGHT);
        GameDriver.await(() -> GameDriver.getInt("scrollX") > 0);
        MidletRunner.release(MidletRunner.RIGHT);
        GameDriver.await(() -> GameDriver.getInt("mode") == 0);
        GameDriver.tap(MidletRunner.UP);
        GameDriver.await(() -> GameDriver.getInt("mode") == 7);
        GameDriver.await(() -> GameDriver.getInt("mode") == 0);

        // Level 4's grapple tile 450 is at column 40, row 45: caught from x 240..264.
        placePlayer(160, 90);
        MidletRunner.tap(57); // key 9
        GameDriver.await(() -> GameDriver.getInt("mode") == 28 && GameDriver.getInt("frameIndex") > 8);
        assertEquals("the hook caught the middle of the tile", 324, GameDriver.getInt("markerX"));
        GameDriver.await(() -> GameDriver.getInt("mode") == 0);
        assertTrue("the swing carried the player forward", worldX() > 330);
    }

    @Test
    public void theEnemyHitsTwiceAndTheSwordFinishesIt() {
        startLevel(4);
        int kills = GameDriver.getInt("killCount");
        placePlayer(640, 90); // 70 px left of level 4's swordsman
        GameDriver.await(() -> GameDriver.getInt("lifePoints") == 90);
        // hitCount wears off, so a later attack takes health again
        GameDriver.await(() -> GameDriver.getInt("hitCount") == 0);
        GameDriver.await(() -> GameDriver.getInt("lifePoints") == 80);
        // With 10 health left, fire beside the enemy is the sword's finishing move (mode 37).
        enemy(0)[10] = 10;
        for (int i = 0; i < 10 && GameDriver.getInt("mode") != 37; i++) {
            GameDriver.tap(MidletRunner.FIRE);
        }
        GameDriver.await(() -> enemy(0)[7] >= 8); // the enemy falls
        assertEquals(0, enemy(0)[10]);
        assertEquals(kills + 1, GameDriver.getInt("killCount"));
    }

    @Test
    public void keyZeroTakesTheBowAndAShotFliesIntoTheEnemy() {
        startLevel(4);
        placePlayer(600, 60);
        GameDriver.tap(MidletRunner.NUM0);
        assertEquals("key 0 switches to the bow", 2, GameDriver.getInt("weapon"));
        GameDriver.tap(MidletRunner.FIRE);
        GameDriver.await(() -> shot() != null);
        final int[] shot = shot();
        final int x = shot[2];
        GameDriver.await(() -> shot[2] > x || shot[0] == 0);
        GameDriver.await(() -> enemy(0)[10] < 30);
    }

    @Test
    public void theLevelEightBossAttacksAndIsBeaten() {
        startLevel(8);
        while (GameDriver.getInt("levelState") != 0) {
            GameDriver.tap(MidletRunner.SOFT_LEFT); // skip the opening scene
        }
        MidletRunner.press(MidletRunner.RIGHT);
        GameDriver.await(() -> GameDriver.getInt("lifePoints") < 100);
        MidletRunner.release(MidletRunner.RIGHT);
        enemy(0)[10] = 10; // two sword hits left
        for (int i = 0; i < 60 && enemy(0)[7] < 8; i++) {
            // The player is kept alive: a boss blow that lands in step with each press clears
            // the fire key, and a death would restart the level.
            GameDriver.set("lifePoints", (byte) 100);
            GameDriver.tap(MidletRunner.FIRE);
        }
        GameDriver.await(() -> enemy(0)[7] >= 8); // the boss falls
        GameDriver.await(() -> GameDriver.getInt("levelState") == 5); // level 8's closing scene
    }

    @Test
    public void aShotBesideASleepingGuardRaisesTheAlertMeter() {
        startLevel(1);
        // The shot lands about 84 px right of the camera and 100 px below it: 50 px right of the
        // guard at 720,128, who faces right.
        GameDriver.set("scrollX", 686);
        GameDriver.set("cameraY", 50);
        MidletRunner.waitFrames(2, GameDriver.TIMEOUT_MS);
        for (int i = 0; i < 8 && GameDriver.getInt("ammo6") == 0; i++) {
            GameDriver.tap(MidletRunner.FIRE); // until a shot lands while the guard faces right
            MidletRunner.waitFrames(8, GameDriver.TIMEOUT_MS);
        }
        GameDriver.await(() -> GameDriver.getInt("ammo6") == 1);
        assertEquals("the guard is alerted, not killed", 2, enemy(0)[7]);
        GameDriver.await(() -> GameDriver.getInt("energy") >= 20);
    }
}
