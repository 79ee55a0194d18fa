// Test: in a level (runLoop, levelState 0) the player walks, scrolls, jumps and swings on the
// grapple; the sword and an enemy hurt each other; a bow shot flies and hits; the level-8 boss
// fights and falls; a shot near a guard on level 1 raises the ALERT meter; and, with play held in
// a tip box, the hit boxes of shots, enemies and objects.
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
        // Each tap on the right soft key goes one step further out, until the canvas leaves play
        // (screen 3).
        while (GameDriver.canvas().screen == 3) {
            GameDriver.tap(MidletRunner.SOFT_RIGHT);
        }
        // Level, return screen and menu 25 are all set before the fire tap, so the select opens
        // level n rather than a level left over from an earlier test.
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
        // Two frames pass so the next key or check sees the moved camera and player.
        MidletRunner.waitFrames(2, GameDriver.TIMEOUT_MS);
    }

    private static int worldX() {
        // World x is the camera scroll plus the player's screen x: placePlayer(160, 90) gives 250.
        return GameDriver.getInt("scrollX") + GameDriver.getInt("playerX");
    }

    /** The first projectile slot in use, or null. */
    private static int[] shot() {
        for (int[] slot : (int[][]) GameDriver.get("shotSlots")) {
            // A 1 in the first field marks a slot in use; the tests read field 2 as the shot's x.
            if (slot[0] == 1) {
                return slot;
            }
        }
        return null;
    }

    /** Play stands still while level 4's tip box shows: the player steps on the tip object. */
    private static void holdInTipBox() {
        for (short[] object : (short[][]) GameDriver.get("objects")) {
            if (object[0] == 69) {
                // Clearing the shown flag lets this tip box open again.
                object[3] = 0;
                // The camera stops 40 px short of the object and the player stands 40 px into the
                // screen, so the player's world x is exactly the object's x.
                placePlayer(object[1] - 40, 40);
            }
        }
        // Play stays held while levelState is 8, so the tests below can call game methods on a
        // still frame.
        GameDriver.await(() -> GameDriver.getInt("levelState") == 8);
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
        // Mode 0 is the standing state that the jump (mode 7) starts from and returns to.
        GameDriver.await(() -> GameDriver.getInt("mode") == 0);
        GameDriver.tap(MidletRunner.UP);
        GameDriver.await(() -> GameDriver.getInt("mode") == 7);
        GameDriver.await(() -> GameDriver.getInt("mode") == 0);

        // Level 4's grapple tile 450 is at column 40, row 45: caught from x 240..264.
        placePlayer(160, 90);
        MidletRunner.tap(57); // key 9
        // The target is read only once the swing is past frame 8.
        GameDriver.await(() -> GameDriver.getInt("mode") == 28 && GameDriver.getInt("frameIndex") > 8);
        assertEquals("the hook caught the middle of the tile", 324, GameDriver.getInt("grappleTargetX"));
        GameDriver.await(() -> GameDriver.getInt("mode") == 0);
        // 330 is past the tile middle at 324.
        assertTrue("the swing carried the player forward", worldX() > 330);
    }

    @Test
    public void theEnemyHitsTwiceAndTheSwordFinishesIt() {
        startLevel(4);
        int kills = GameDriver.getInt("killCount");
        placePlayer(640, 90); // 70 px left of level 4's swordsman
        // Each hit takes 10 points: 90 after the first and 80 after the second.
        GameDriver.await(() -> GameDriver.getInt("lifePoints") == 90);
        // hitCount wears off, so a later attack takes health again
        GameDriver.await(() -> GameDriver.getInt("hitCount") == 0);
        GameDriver.await(() -> GameDriver.getInt("lifePoints") == 80);
        // With 10 health left, fire beside the enemy is the sword's finishing move (mode 37).
        enemy(0)[10] = 10;
        // Taps stop as soon as mode 37 starts. The cap of 10 keeps a missed move from looping
        // forever.
        for (int i = 0; i < 10 && GameDriver.getInt("mode") != 37; i++) {
            GameDriver.tap(MidletRunner.FIRE);
        }
        GameDriver.await(() -> enemy(0)[7] >= 8); // the enemy falls
        assertEquals(0, enemy(0)[10]);
        // The kill is counted exactly once.
        assertEquals(kills + 1, GameDriver.getInt("killCount"));
    }

    @Test
    public void keyZeroTakesTheBowAndAShotFliesIntoTheEnemy() {
        startLevel(4);
        // World x 660, 70 px further back than the sword test's 730.
        placePlayer(600, 60);
        GameDriver.tap(MidletRunner.NUM0);
        assertEquals("key 0 switches to the bow", 2, GameDriver.getInt("weapon"));
        GameDriver.tap(MidletRunner.FIRE);
        GameDriver.await(() -> shot() != null);
        final int[] shot = shot();
        final int x = shot[2];
        // Either the shot moves right of where it started, or its slot is already free because it
        // hit early.
        GameDriver.await(() -> shot[2] > x || shot[0] == 0);
        GameDriver.await(() -> enemy(0)[10] < 30);
    }

    @Test
    public void theLevelEightBossAttacksAndIsBeaten() {
        startLevel(8);
        while (GameDriver.getInt("levelState") != 0) {
            // Every tap pages or skips the scene until play starts.
            GameDriver.tap(MidletRunner.SOFT_LEFT); // skip the opening scene
        }
        MidletRunner.press(MidletRunner.RIGHT);
        // The player walks right until the boss lands a blow.
        GameDriver.await(() -> GameDriver.getInt("lifePoints") < 100);
        MidletRunner.release(MidletRunner.RIGHT);
        enemy(0)[10] = 10; // two sword hits left
        // The loop stops once the boss falls. 60 presses bound it if it never does.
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
        for (int i = 0; i < 8 && GameDriver.getInt("alertedEnemies") == 0; i++) {
            GameDriver.tap(MidletRunner.FIRE); // until a shot lands while the guard faces right
            MidletRunner.waitFrames(8, GameDriver.TIMEOUT_MS);
        }
        GameDriver.await(() -> GameDriver.getInt("alertedEnemies") == 1);
        assertEquals("the guard is alerted, not killed", 2, enemy(0)[7]);
        GameDriver.await(() -> GameDriver.getInt("alertMeter") >= 20);
    }

    /**
     * With play held, a shot flying right is tested against the level-4 swordsman, and an enemy
     * shot is put on the player while the map's corner tile is a wall.
     */
    @Test
    public void aShotHitsWithTheMiddleOfItsArrowAndIsFreedOnce() {
        startLevel(4);
        holdInTipBox();
        GameDriver.set("facing", (byte) 0);
        short[] swordsman = enemy(0);
        // The enemy's state is reset so it takes the hit.
        swordsman[7] = 0;
        swordsman[9] = 4; // faces the player, who faces right
        // Adding the size of the x offset gives the same centre line whichever sign the offset
        // has.
        int x = swordsman[1] + Math.abs(swordsman[3]);
        int y = swordsman[2] - GameScreen.renderer.tileHeaders[swordsman[8]][3] + 20;
        int health = swordsman[10];
        // The 2 px tip stands in the middle of the 16 px arrow: 3 px left of the enemy's centre
        // line it is 5 px right of it, inside the 8 px on either side that a hit needs.
        assertEquals("the arrow hits", 2, GameDriver.call("checkEnemyCollision", 0, 0, 0, 0, x - 3, y, 287, 0));
        assertTrue(swordsman[10] < health);

        short[] tiles = GameScreen.renderer.tileMap;
        // The corner tile is kept so it can be put back before the asserts. A failing assert then
        // leaves the map as it was.
        short corner = tiles[0];
        tiles[0] = 480;
        // This is the live count, spawned minus freed. A spawn plus one free leaves it unchanged,
        // while freeing the slot twice would lower it by one.
        int live = GameDriver.getInt("shotsSpawned") - GameDriver.getInt("shotsFreed");
        // The enemy shot starts at the player's world x, 30 px below the player's top.
        GameScreen.spawnShot(1, 0, worldX(), GameDriver.getInt("cameraY") + GameDriver.getInt("playerY") + 30, 0, 0);
        GameDriver.call("updateShots");
        tiles[0] = corner;
        assertEquals("the shot hurt the player", 4, GameDriver.getInt("mode"));
        assertEquals("its slot went back to the free ring once", live,
                GameDriver.getInt("shotsSpawned") - GameDriver.getInt("shotsFreed"));
    }

    /**
     * With play held: an enemy in front of the player, raised by a negative y offset, blocks the
     * player's walk, and an enemy sees a wide type-50 object across its whole width.
     */
    @Test
    public void enemyBoxesUseTheSizeOfTheirOffsetAndObjectWidths() {
        startLevel(4);
        holdInTipBox();
        GameDriver.set("facing", (byte) 0);
        short[] swordsman = enemy(0);
        int top = GameDriver.getInt("cameraY") + GameDriver.getInt("playerY");
        // enemy() returns the live row, so it is saved here and copied back for later tests.
        short[] saved = swordsman.clone();
        // The enemy stands 12 px right of the player with no x offset.
        swordsman[1] = (short) (worldX() + 12);
        swordsman[3] = 0;
        // From top - 20, an offset of size 40 reaches 20 px below the player's top.
        swordsman[2] = (short) (top - 20);
        swordsman[4] = -40; // 40 px below its y, as for +40
        assertEquals("the enemy blocks the way", 2, GameDriver.call("collisionState", 0));
        System.arraycopy(saved, 0, swordsman, 0, saved.length);

        // A 60 px wide object, centred 84 px right of the enemy: its left end is inside the 40 px
        // the enemy looks at, 24 px ahead of it.
        short[] object = ((short[][]) GameDriver.get("objects"))[0];
        // The object row is live too and is copied back before the assert.
        short[] kept = object.clone();
        object[0] = 50;
        object[4] = 349;
        object[1] = (short) (swordsman[1] + Math.abs(swordsman[3]) + 84);
        object[2] = (short) (swordsman[2] + Math.abs(swordsman[4]) + 30);
        swordsman[9] = 0;
        int seen = GameDriver.call("checkEnemyBlocked", 0, 1);
        System.arraycopy(kept, 0, object, 0, kept.length);
        assertEquals("the enemy sees the object", 1, seen);
    }
}
