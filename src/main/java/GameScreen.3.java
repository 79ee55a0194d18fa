import com.nokia.mid.sound.Sound;
import java.util.Random;
import javax.microedition.media.control.VolumeControl;

/**
 * All game state here is static and shared. Each row of enemies is a short array read by fixed
 * index: [0] selects the behaviour branch and the animationTable row, [7] is the state and [8] the
 * current frame id. [9] is the facing, 0 or 4, and [12] and [13] are counters. [1] and [3] are the
 * base and offset of x, [2] and [4] those of y.
 */
public class GameScreen {
    public static short actionSprite;
    public static byte facing;
    public static byte[][][] animations;
    public static byte[][] objects2;
    private static byte[][] auxSprites;
    public static byte facing2;
    public static int level;
    public static int mode = 0;
    public static int scrollX;
    public static int cameraY;
    public static byte levelState;
    public static int playerX;
    public static int offsetY;
    public static int spawnX;
    public static int spawnY;
    public static int defaultOriginX;
    private static Random random;
    public static int playerWorldX;
    public static int hitCount;
    public static short energy;
    private static byte ammo6;
    public static byte ammo4;
    public static byte actionType;
    private static byte animSpeed;
    private static boolean bossDefeated;
    public static byte energy2 = 100;
    private static boolean blockedFlag;
    private static byte airborne = 0;
    public static Sound[] sounds;
    private static VolumeControl volumeControl;
    public static int tileX;
    public static int screenRows;
    public static short[][] enemies;
    public static short[][] objects;
    private static int gravityStep;
    public static SpriteSheet renderer;
    public static GameCanvas gameState;

    // Draws every enemy close to the visible area and runs its state machine.
    private void updateSprites() {
        // Any exception thrown during the pass is swallowed here. An out-of-range table index, or
        // an enemies array shorter than the fixed rows used below, ends the pass early: enemies
        // after the failing one are neither drawn nor updated on this call.
        try {
            int enemyCount = enemies.length;
            // When levelState is 12, only enemies[0] and enemies[1] are processed. enemyCount
            // still covers every row for the overlap scans below.
            int activeEnemyCount = levelState == 12 ? 2 : enemyCount;
            // On levels 3 and 7, enemies[0] is skipped entirely.
            for (int enemyIndex = level != 3 && level != 7 ? 0 : 1; enemyIndex < activeEnemyCount; enemyIndex++) {
                short[] enemyState = enemies[enemyIndex];
                // The enemy x is always [1] + |[3]| and its y [2] + [4]. An enemy is handled only
                // inside a window around scrollX + playerX and cameraY + offsetY, with half-width
                // tileX*8 and half-height screenRows*8, plus 32 from level 10 on and 24 below
                // that. State 9 fails this test, so nothing in this method ever draws, updates or
                // releases an enemy in state 9.
                if (enemyState[1] + Math.abs(enemyState[3]) >= scrollX + playerX - (tileX << 3) - (level >= 10 ? 32 : 24)
                        && enemyState[1] + Math.abs(enemyState[3]) <= scrollX + playerX + (tileX << 3)
                        + (level >= 10 ? 32 : 24)
                        && enemyState[2] + enemyState[4] >= cameraY + offsetY - (screenRows << 3)
                        - (level >= 10 ? 32 : 24)
                        && enemyState[2] + enemyState[4] <= cameraY + offsetY + (screenRows << 3)
                        + (level >= 10 ? 32 : 24)
                        && enemyState[7] != 9) {

                    int flip;

                    // Outside levels 0 to 2 and 10 to 12, a non-type-1 enemy in state 8 is drawn
                    // only while [13] is even, so it blinks as [13] changes. Every other state is
                    // always drawn.
                    if ((level >= 0 && level <= 2 || level >= 10 && level <= 12)
                            || enemyState[0] == 1
                            || (enemyState[7] != 8
                            || enemyState[7] == 8
                            && (enemyState[13] & 0x1) == 0)) {
                        for (byte l2 = (byte) animations[enemyState[8]].length;
                                --l2 >= 0;) {
                            // flip is 1 for [9] 0 and -1 for [9] 4 (4 >> 1 = 2, 1 - 2 = -1). It
                            // mirrors the part about the enemy x: with no tile offset, a part
                            // offset of 10 lands at x-15 facing 0 and at x+15 facing 4.
                            flip = 1 - (enemyState[9] >> 1);

                            // Frame parts name tiles relative to index 138, and [9] is passed
                            // through as the last argument.
                            renderer.addDraw(
                                    enemyState[1] + Math.abs(enemyState[3]) + flip * -25 + flip
                                    * animations[enemyState[8]][l2][1]
                                    + flip * renderer.tileHeaders[animations[enemyState[8]][l2][0] + 138][2],
                                    enemyState[2] + enemyState[4] + animations[enemyState[8]][l2][2]
                                    + renderer.tileHeaders[animations[enemyState[8]][l2][0] + 138][3],
                                    animations[enemyState[8]][l2][0] + 138, 2, enemyState[9]);
                        }

                        // Type 8 also draws every auxSprites row whose [0] equals the current
                        // frame. [1] is the tile relative to 138, and [2] and [3] are the x and y
                        // offsets.
                        if (enemyState[0] == 8) {
                            for (byte l2 = (byte) auxSprites.length;
                                    --l2 >= 0;) {
                                if (auxSprites[l2][0] == enemyState[8]) {
                                    flip = 1 - (enemyState[9] >> 1);

                                    renderer.addDraw(
                                            enemyState[1] + Math.abs(enemyState[3]) + flip * -25 + flip
                                            * auxSprites[l2][2]
                                            + flip * renderer.tileHeaders[auxSprites[l2][1] + 138][2],
                                            enemyState[2] + enemyState[4] + auxSprites[l2][3]
                                            + renderer.tileHeaders[auxSprites[l2][1] + 138][3],
                                            auxSprites[l2][1] + 138, 2, enemyState[9]);
                                }
                            }
                        }

                        for (int l2 = 0;
                                l2 < objects2.length;
                                l2++) {
                            // objects2 rows with [1] == 2 attach only to types 3 and 4, and rows
                            // with [1] == 1 only to the other types. Their tiles are relative to
                            // 261, and a nonzero [5] replaces [9] as the last addDraw argument.
                            if (enemyState[0] == 3
                                    || enemyState[0] == 4) {
                                if (objects2[l2][0] == enemyState[8]
                                        && objects2[l2][1] == 2) {
                                    flip = 1 - (enemyState[9] >> 1);

                                    renderer.addDraw(
                                            enemyState[1] + Math.abs(enemyState[3]) + flip * -25 + flip
                                            * objects2[l2][3]
                                            + flip * renderer.tileHeaders[objects2[l2][2] + 261][2],
                                            enemyState[2] + enemyState[4] + objects2[l2][4]
                                            + renderer.tileHeaders[objects2[l2][2] + 261][3],
                                            objects2[l2][2] + 261, 3,
                                            objects2[l2][5] == 0 ? enemyState[9]
                                            : objects2[l2][5]);
                                }
                            } else if (objects2[l2][0] == enemyState[8]
                                    && objects2[l2][1] == 1) {
                                flip = 1 - (enemyState[9] >> 1);

                                renderer.addDraw(
                                        enemyState[1] + Math.abs(enemyState[3]) + flip * -25 + flip
                                        * objects2[l2][3]
                                        + flip * renderer.tileHeaders[objects2[l2][2] + 261][2],
                                        enemyState[2] + enemyState[4] + objects2[l2][4]
                                        + renderer.tileHeaders[objects2[l2][2] + 261][3],
                                        objects2[l2][2] + 261, 3, enemyState[9]);
                            }
                        }


                    }

                    // State 7 shows a label 32 above the enemy, 13 to the right when [9] is 0 and
                    // 13 to the left when it is 4. The label uses screen coordinates, so scrollX
                    // and cameraY are subtracted.
                    if (enemyState[7] == 7) {
                        // languageIndex 0 to 3 show the same text. Any value outside 0 to 4 draws
                        // nothing.
                        switch (ScorpionKingApp.languageIndex) {
                        case 0:
                            drawTextLimited("AAHH",
                                    enemyState[1] + Math.abs(enemyState[3]) + (1 - (enemyState[9] >> 1)) * 13
                                    - scrollX,
                                    enemyState[2] - 32 + enemyState[4] - cameraY, 5, 4);
                            break;

                        case 1:
                            drawTextLimited("AAHH",
                                    enemyState[1] + Math.abs(enemyState[3]) + (1 - (enemyState[9] >> 1)) * 13
                                    - scrollX,
                                    enemyState[2] - 32 + enemyState[4] - cameraY, 5, 4);
                            break;

                        case 2:
                            drawTextLimited("AAHH",
                                    enemyState[1] + Math.abs(enemyState[3]) + (1 - (enemyState[9] >> 1)) * 13
                                    - scrollX,
                                    enemyState[2] - 32 + enemyState[4] - cameraY, 5, 4);
                            break;

                        case 3:
                            drawTextLimited("AAHH",
                                    enemyState[1] + Math.abs(enemyState[3]) + (1 - (enemyState[9] >> 1)) * 13
                                    - scrollX,
                                    enemyState[2] - 32 + enemyState[4] - cameraY, 5, 4);
                            break;

                        case 4:
                            drawTextLimited("\u00a1AAH!",
                                    enemyState[1] + Math.abs(enemyState[3]) + (1 - (enemyState[9] >> 1)) * 13
                                    - scrollX,
                                    enemyState[2] - 32 + enemyState[4] - cameraY, 5, 4);
                            break;

                        default:
                            break;
                        }
                    }

                    if (level >= 0 && level <= 2) {
                        // && binds tighter than ||, so state 1 qualifies whatever [11] is, while
                        // state 0 needs [11] == -3.
                        if ((enemyState[0] == 3
                                || enemyState[0] == 2)
                                && (enemyState[11] == -3
                                && enemyState[7] == 0
                                || enemyState[7] == 1)) {
                            for (int l2 = enemyCount;
                                    --l2 >= 0;) {
                                // The [7] != 2 test fails once this enemy has switched. ammo6
                                // therefore rises at most once per enemy per pass, even if several
                                // others overlap it.
                                if (enemyIndex != l2 && enemyState[7] != 2 && (enemies[l2][7] == 8
                                        || enemies[l2][7] == 2) && rectsOverlap(
                                        enemyState[1] + Math.abs(enemyState[3]) - (enemyState[9] >> 2)
                                        * (tileX << 2),
                                        enemyState[2], tileX << 2, screenRows << 1,
                                        enemies[l2][1] + Math.abs(enemies[l2][3]),
                                        enemies[l2][2], 24, 48) == 1) {
                                    enemyState[7] = 2;
                                    // This moves x into the base and sets the offset to 8, keeping
                                    // [1] + |[3]| unchanged. For example, base 100 with offset -6
                                    // becomes base 98 with offset 8, giving x 106 both times.
                                    enemyState[1] = (short) (enemyState[1] + Math.abs(enemyState[3]) - 8);
                                    enemyState[3] = 8;
                                    enemyState[9] = 0;
                                    enemyState[13] = 1;
                                    enemyState[10] = 8;
                                    enemyState[12] = 0;
                                    enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][0];
                                    ammo6++;
                                }
                            }
                        }
                    }

                    // While mode is 13 to 17, a type 5, 6 or 8 enemy in state 2 or 3 enters state
                    // 5 at frame 0. This happens when the player overlaps a 128 by 16 box reaching
                    // 64 each side, 16 below the enemy.
                    if (enemyState[7] != 5
                            && (enemyState[0] == 5
                            || enemyState[0] == 8
                            || enemyState[0] == 6)
                            && (enemyState[7] == 2
                            || enemyState[7] == 3)
                            && mode >= 13
                            && mode <= 17
                            && checkPlayerOverlap(
                                    enemyState[1] + Math.abs(enemyState[3]) - 64,
                                    enemyState[2] + 16 + Math.abs(enemyState[4]), 128, 16) == 1) {
                        enemyState[12] = 0;
                        enemyState[7] = 5;
                        enemyState[8] = (short) animationTable[
                        enemyState[0]][enemyState[7]][enemyState[12]];
                        enemyState[13] = 0;
                    }

                    // Any type 6 enemy at x 508 or more is sent to state 13 until bossDefeated is
                    // set. bossDefeated is set only when the state 13 animation completes, so the
                    // trigger cannot fire again after that.
                    if (enemyState[0] == 6
                            && enemyState[7] != 13
                            && !bossDefeated
                            && enemyState[1] + Math.abs(enemyState[3]) >= 508) {
                        enemyState[12] = 0;
                        enemyState[7] = 13;
                        enemyState[8] = (short) animationTable[
                        enemyState[0]][enemyState[7]][enemyState[12]];
                        enemyState[13] = 0;
                    }

                    if (mode >= 13
                            && mode <= 17
                            && (enemyState[7] == 5
                            || enemyState[7] == 4)
                            && checkCollisions(enemyIndex) == 1) {
                        if (checkSpriteHit(enemyIndex, -1) == 0) {
                            // Precedence makes this (1 - ([9] >> 1)) << 1. The enemy backs off 2
                            // left when [9] is 0 and 2 right when it is 4, but only when
                            // checkSpriteHit(enemyIndex, -1) returns 0.
                            enemyState[1] -= 1 - (enemyState[9] >> 1) << 1;
                        }

                        // The player is carried 2 pixels with the enemy. It moves either on screen
                        // or by scrolling the view, and playerWorldX changes by the same 2.
                        if (enemyState[9] == 4
                                && facing == 0
                                && checkCeiling(24) == 0
                                && scrollX > 8
                                && playerX > 8) {
                            // The outer test keeps scrollX and playerX above 8, so a 2-pixel move
                            // left never takes either below 6.
                            if (playerX > tileX << 2
                                    && scrollX > 0) {
                                playerX -= 2;
                            } else if (playerX <= tileX << 2
                                    && scrollX > 0) {
                                scrollX -= 2;
                            } else if (playerX > 0 && scrollX <= 0) {
                                playerX -= 2;
                            }

                            playerWorldX -= 2;
                        }

                        if (enemyState[9] == 0
                                && facing == 4
                                && checkCeiling(24) == 0) {
                            // The view scrolls only until its right edge, scrollX + tileX*8,
                            // reaches gravityStep*8. Past that only playerX moves, up to tileX*8.
                            if (playerX < tileX << 2
                                    && scrollX + (tileX << 3) < gravityStep << 3) {
                                playerX += 2;
                            } else if (playerX >= tileX << 2
                                    && scrollX + (tileX << 3) < gravityStep << 3) {
                                scrollX += 2;
                            } else if (playerX < tileX << 3
                                    && scrollX + (tileX << 3) >= gravityStep << 3) {
                                playerX += 2;
                            }

                            playerWorldX += 2;
                        }
                    }

                    // Shared animation rule below: [12] indexes the current animationTable row.
                    // When it reaches the row length it is set back without a frame being chosen,
                    // so the last frame stays for one extra pass before the loop restarts.
                    switch (enemyState[7]) {
                    case 0:
                        enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][0];

                        switch (enemyState[0]) {
                        case 1:
                            // Type 1 wakes when the player overlaps a box reaching tileX*4+16 to
                            // each side, starting screenRows*4 above the enemy and screenRows*8+32
                            // tall.
                            if (checkPlayerOverlap(
                                    enemyState[1] + Math.abs(enemyState[3]) - (tileX << 2) - 16,
                                    enemyState[2] + Math.abs(enemyState[4]) - (screenRows << 2),
                                    (tileX << 3) + 32, (screenRows << 3) + 32) == 1) {
                                // -25 + playerX + scrollX + 13 is the player x minus 12. The enemy
                                // takes facing 0 when left of that point and 4 otherwise, and this
                                // test recurs below.
                                if (enemyState[1] + Math.abs(enemyState[3])
                                        < -25 + playerX + scrollX + 13) {
                                    enemyState[9] = 0;
                                    enemyState[3] = 0;
                                } else {
                                    enemyState[9] = 4;
                                    enemyState[3] = (short) (-enemyState[5]);
                                }

                                // [14] and [15] keep the offsets from before this pass. [3] then
                                // becomes half of [5] whichever way the enemy faces.
                                enemyState[14] = enemyState[3];
                                enemyState[15] = enemyState[4];
                                enemyState[3] = (short) (enemyState[5] / 2);

                                // [4] grows by 8 per pass while it is not above [6]. Only after
                                // that does state 2 begin.
                                if (enemyState[4] <= enemyState[6]) {
                                    enemyState[4] += 8;
                                    continue;
                                }

                                enemyState[7] = 2;
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][0];
                            }
                            continue;

                        case 2:
                        case 3:
                            if (enemyState[11] == -3) {
                                // & 0xF gives 0 to 15, so the frame advances on about one pass in
                                // 16.
                                enemyState[13] = (short) (random.nextInt() & 0xF);

                                if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                                    enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                    if (enemyState[13] == 0) {
                                        enemyState[12] = (short) (enemyState[12] + 1);
                                    }
                                } else {
                                    enemyState[12] = 0;
                                }
                            } else {
                                enemyState[13] = (short) (random.nextInt() & 0xF);

                                if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                                    enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                    if (enemyState[13] == 0) {
                                        enemyState[12] = (short) (enemyState[12] + 1);
                                    }
                                } else {
                                    enemyState[12] = 0;
                                }

                                // & 0x7 means one pass in 8 switches to state 1, leaving [13] at
                                // 4.
                                enemyState[13] = (short) (random.nextInt() & 0x7);

                                if (enemyState[13] == 0) {
                                    enemyState[13] = 4;

                                    enemyState[7] = 1;
                                    enemyState[8] = (short) animationTable[
                                    enemyState[0]][enemyState[7]][0];
                                }
                            }
                            continue;

                        case 4:
                        case 5:
                        case 8:
                            // A nonzero [5] lets the enemy start walking, with 1 chance in 4 per
                            // pass, never while levelState is 12.
                            if (enemyState[5] != 0) {
                                enemyState[13] = (short) (random.nextInt() & 3);

                                if (enemyState[13] == 0 && levelState != 12) {
                                    enemyState[13] = 0;
                                    enemyState[7] = 1;
                                    enemyState[8] = (short) animationTable[
                                    enemyState[0]][enemyState[7]][0];
                                }

                            } else if (mode == 37) {
                                enemyState[8] = (short) animationTable[enemyState[0]][2][0];
                            } else {
                                // With [5] zero, [13] counts passes while the player is in a
                                // tileX*8 by 24 box centred on the enemy. When [13] reaches [11],
                                // the enemy attacks, entering state 4 from frame 0.
                                if (checkPlayerOverlap(
                                        enemyState[1] + Math.abs(enemyState[3]) - (tileX << 2),
                                        enemyState[2] + Math.abs(enemyState[4]),
                                        tileX << 3, 24) == 1) {
                                    if (enemyState[13] >= enemyState[11]) {
                                        enemyState[12] = 0;
                                        enemyState[7] = 4;
                                        enemyState[8] = (short) animationTable[
                                        enemyState[0]][enemyState[7]][enemyState[12]];
                                        continue;
                                    }

                                    enemyState[13] = (short) (enemyState[13] + 1);
                                    enemyState[8] = (short) animationTable[
                                    enemyState[0]][2][0];
                                }
                            }

                            continue;

                        case 6:
                            // animSpeed is one static shared by all type 6 enemies in state 0, so
                            // several of them together pass 20 sooner than one alone.
                            animSpeed = (byte) (animSpeed + 1);

                            if (animSpeed > 20) {
                                // Folding |[3]| into [1] and zeroing [3] keeps x unchanged as
                                // state 6 starts.
                                enemyState[1] += Math.abs(enemyState[3]);
                                enemyState[3] = 0;
                                enemyState[7] = 6;

                                enemyState[12] = 0;
                                enemyState[13] = 0;

                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                            }
                            continue;
                        }

                        continue;

                    case 1:
                        switch (enemyState[0]) {
                        case 2:
                        case 3:
                            // Patrol rule: the offset grows while 0 < |[3]| < [5], and at either
                            // end its sign flips. With [5] 8 and step 2, [3] runs
                            // 2,4,6,8,-6,-4,-2,0,2, so x sweeps between [1] and [1]+8. The step is
                            // 4 when [11] is -4.
                            if (Math.abs(enemyState[3]) < enemyState[5] && Math.abs(enemyState[3]) != 0) {
                                enemyState[3] += enemyState[11] == -4 ? 4 : 2;
                            } else {
                                // At an end, one pass in 8 stops the enemy in state 0. Otherwise
                                // it turns round.
                                enemyState[13] = (short) (random.nextInt() & 0x7);

                                if (enemyState[13] == 0) {
                                    enemyState[7] = 0;
                                    enemyState[8] = (short) animationTable[
                                    enemyState[0]][enemyState[7]][0];
                                } else {
                                    enemyState[9] = enemyState[9] == 0 ? (short) 4 : (short) 0;

                                    enemyState[3] = (short) (-enemyState[3]);
                                    enemyState[3] += enemyState[11] == -4 ? 4 : 2;
                                }
                            }

                            if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else {
                                enemyState[12] = 0;
                            }

                            continue;

                        case 4:
                            // A wall ahead turns the enemy and restarts state 1 from frame 0.
                            // Otherwise, a player in a box from 120 left to 116 right triggers
                            // resetSprite.
                            if (checkSpriteHit(enemyIndex, 1) == 1) {
                                // ^ 0x4 toggles [9] between 0 and 4.
                                enemyState[9] = (short) (enemyState[9] ^ 0x4);

                                enemyState[3] = (short) (-enemyState[3]);
                                enemyState[3] += 2;

                                enemyState[7] = 1;
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][0];
                                enemyState[12] = 0;
                            } else if (checkPlayerOverlap(enemyState[1] + Math.abs(enemyState[3]) - 120,
                                    enemyState[2] + Math.abs(enemyState[4]), 236, 24) == 1) {
                                resetSprite(enemyIndex);
                            }

                            if (Math.abs(enemyState[3]) < enemyState[5]
                                    && Math.abs(enemyState[3]) != 0
                                    && checkSpriteHit(enemyIndex, 1) != 1
                                    && isSolidBelow(enemyIndex) != 0) {
                                enemyState[3] += 2;
                            } else {
                                // Masking the sign bit makes the remainder 0 to 99, so the enemy
                                // stops at one end in 100. A plain % of a negative nextInt would
                                // go negative.
                                enemyState[13] = (short) ((random.nextInt()
                                        & Integer.MAX_VALUE) % 100);

                                if (enemyState[13] == 0) {
                                    enemyState[7] = 0;
                                    enemyState[8] = (short) animationTable[
                                    enemyState[0]][enemyState[7]][0];
                                } else {
                                    enemyState[9] = enemyState[9] == 0 ? (short) 4 : (short) 0;
                                    enemyState[3] = (short) (-enemyState[3]);
                                    enemyState[3] += 2;
                                }
                            }

                            if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else {
                                enemyState[12] = 0;
                            }

                            continue;

                        case 5:
                        case 8:
                            if (Math.abs(enemyState[3]) < enemyState[5]
                                    && Math.abs(enemyState[3]) != 0
                                    && checkSpriteHit(enemyIndex, 1) != 1
                                    && isSolidBelow(enemyIndex) != 0) {
                                enemyState[3] += 2;
                            } else {
                                // & 0x3F means one end in 64 stops the enemy.
                                enemyState[13] = (short) (random.nextInt() & 0x3F);

                                if (enemyState[13] == 0) {
                                    enemyState[7] = 0;
                                    enemyState[8] = (short) animationTable[
                                    enemyState[0]][enemyState[7]][0];
                                } else {
                                    enemyState[9] = enemyState[9] == 0 ? (short) 4 : (short) 0;

                                    enemyState[3] = (short) (-enemyState[3]);
                                    enemyState[3] += 2;
                                }
                            }

                            if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else {
                                enemyState[12] = 0;
                            }

                            // Types 5 and 8 turn at a wall. Otherwise they call resetSprite when
                            // the player is in a box reaching 100 each side, except while
                            // levelState is 12.
                            if (checkSpriteHit(enemyIndex, 1) == 1) {
                                enemyState[9] = enemyState[9] == 0 ? (short) 4 : (short) 0;
                                enemyState[3] = (short) (-enemyState[3]);
                                enemyState[3] += 2;

                                enemyState[7] = 1;
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][0];
                                enemyState[12] = 0;
                            } else if (levelState != 12
                                    && checkPlayerOverlap(
                                            enemyState[1] + Math.abs(enemyState[3]) - 100, enemyState[2]
                                            + Math.abs(enemyState[4] + 16), 200, 24) == 1) {
                                resetSprite(enemyIndex);
                            }

                            continue;

                        case 6:
                            // Type 6 patrols like types 5 and 8, but its player box runs from 100
                            // left to 46 right.
                            if (Math.abs(enemyState[3]) < enemyState[5]
                                    && Math.abs(enemyState[3]) != 0
                                    && checkSpriteHit(enemyIndex, 1) != 1
                                    && isSolidBelow(enemyIndex) != 0) {
                                enemyState[3] += 2;
                            } else {
                                enemyState[13] = (short) (random.nextInt() & 0x3F);

                                if (enemyState[13] == 0) {
                                    enemyState[7] = 0;
                                    enemyState[8] = (short) animationTable[
                                    enemyState[0]][enemyState[7]][0];
                                } else {
                                    enemyState[9] = enemyState[9] == 0 ? (short) 4 : (short) 0;

                                    enemyState[3] = (short) (-enemyState[3]);
                                    enemyState[3] += 2;
                                }
                            }

                            if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else {
                                enemyState[12] = 0;
                            }

                            if (checkSpriteHit(enemyIndex, 1) == 1) {
                                enemyState[9] = enemyState[9] == 0 ? (short) 4 : (short) 0;
                                enemyState[3] = (short) (-enemyState[3]);
                                enemyState[3] += 2;

                                enemyState[7] = 1;
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][0];
                                enemyState[12] = 0;
                            } else if (checkPlayerOverlap(
                                    enemyState[1] + Math.abs(enemyState[3]) - 100,
                                    enemyState[2] + Math.abs(enemyState[4]), 146, 24) == 1) {
                                resetSprite(enemyIndex);
                            }

                            continue;
                        }

                        continue;

                    case 2:
                        switch (enemyState[0]) {
                        case 1:
                            enemyState[14] = enemyState[3];
                            enemyState[15] = enemyState[4];

                            // [13] counts passes. Every [11]+1 passes, [3] moves half of [5]
                            // toward [5] while [12] is 0, or back toward 0 while [12] is 4, so the
                            // sprite sways between [1] and [1]+[5].
                            if (enemyState[13] == enemyState[11]) {
                                enemyState[13] = 0;

                                if (enemyState[3] < enemyState[5] && enemyState[12] == 0) {
                                    enemyState[8] = (short) animationTable[
                                    enemyState[0]][enemyState[7]][1];

                                    enemyState[3] += enemyState[5] / 2;
                                } else if (enemyState[3] >= enemyState[5]
                                        && enemyState[12] == 0) {
                                    enemyState[8] = (short) animationTable[
                                    enemyState[0]][enemyState[7]][0];

                                    enemyState[12] = 4;
                                    enemyState[3] = enemyState[5];
                                } else if (enemyState[3] > 0 && enemyState[12] == 4) {
                                    enemyState[8] = (short) animationTable[
                                    enemyState[0]][enemyState[7]][1];

                                    enemyState[3] -= enemyState[5] / 2;
                                } else if (enemyState[3] <= 0 && enemyState[12] == 4) {
                                    enemyState[8] = (short) animationTable[
                                    enemyState[0]][enemyState[7]][0];

                                    enemyState[12] = 0;
                                    enemyState[3] = 0;
                                }
                            } else {
                                enemyState[13] = (short) (enemyState[13] + 1);
                            }

                            // Horizontal follow at 8 per pass: facing 0 it stays near 45 to 55
                            // left of scrollX + playerX, facing 4 near 40 to 50 right. For facing
                            // 0 the two tests cover every x, so it moves on every pass.
                            if (enemyState[1] + Math.abs(enemyState[3]) <= scrollX
                                    + playerX - 45
                                    && enemyState[9] == 0) {
                                enemyState[1] += 8;
                            } else if (enemyState[1] + Math.abs(enemyState[3]) >= scrollX
                                    + playerX - 55
                                    && enemyState[9] == 0) {
                                enemyState[1] -= 8;
                            } else if (enemyState[1] + Math.abs(enemyState[3]) <= scrollX
                                    + playerX + 40
                                    && enemyState[9] == 4) {
                                enemyState[1] += 8;
                            } else if (enemyState[1] + Math.abs(enemyState[3]) >= scrollX
                                    + playerX + 50
                                    && enemyState[9] == 4) {
                                enemyState[1] -= 8;
                            }

                            // The enemy closes on cameraY + offsetY in steps of 8. Within 8 it
                            // enters state 3, which keeps following and can attack.
                            if (enemyState[2] + enemyState[4] >= cameraY + offsetY - 8
                                    && enemyState[2] + enemyState[4] <= cameraY + offsetY + 8) {
                                enemyState[7] = 3;
                            } else if (enemyState[2] + enemyState[4] <= cameraY + offsetY - 8) {
                                enemyState[4] += 8;
                            } else if (enemyState[2] + enemyState[4] >= cameraY + offsetY + 8) {
                                enemyState[4] -= 8;
                            }

                            continue;

                        case 2:
                        case 3:
                            // A nonzero [13] means idling. First [10] counts down, showing "???"
                            // on even values. Then frames 0 to 3 loop, and a random test may jump
                            // to frame 5.
                            if (enemyState[13] != 0) {
                                if (enemyState[10] != 0) {
                                    if ((enemyState[10] & 0x1) == 0) {
                                        drawTextLimited(
                                                "???", enemyState[1] + Math.abs(enemyState[3]) - scrollX,
                                                enemyState[2] - 12 + enemyState[4] - cameraY, 5, 5
                                        );
                                    }

                                    enemyState[10] = (short) (enemyState[10] - 1);

                                    continue;
                                }

                                if (enemyState[12] < 4) {
                                    enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                    enemyState[12] = (short) (enemyState[12] + 1);
                                } else {
                                    enemyState[12] = 0;
                                }

                                // Precedence makes the mask enemyIndex*4+3. Index 0 masks with 3,
                                // a 1 in 4 chance of zero, and index 2 with 11, a 1 in 8 chance. A
                                // zero shows frame 5 and, with [13] now 0, the enemy walks from
                                // the next pass.
                                enemyState[13] = (short) (random.nextInt() & Integer.MAX_VALUE & enemyIndex * 4 + 3);

                                if (enemyState[13] == 0) {
                                    enemyState[12] = 5;
                                    enemyState[8] = (short) animationTable[
                                    enemyState[0]][enemyState[7]][enemyState[12]];
                                }

                                continue;
                            }

                            // The patrol width is tileX*4 on the same row as enemies[0] (equal
                            // [2]) and tileX elsewhere.
                            enemyState[5] = (short) (enemyState[2] == enemies[0][2] ? tileX << 2 : tileX);

                            if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else {
                                // Unlike the usual wrap, [12] is set to 5 rather than 0 here.
                                enemyState[12] = 5;
                            }

                            if (Math.abs(enemyState[3]) < enemyState[5] && Math.abs(enemyState[3]) != 0) {
                                enemyState[3] += 2;
                            } else {
                                // At index 0 the mask is all 31 low bits, so zero almost never
                                // comes up. At index 1 the mask is 15.
                                enemyState[13] = (short) (random.nextInt()
                                        & Integer.MAX_VALUE & enemyIndex * 16 - 1);

                                enemyState[9] = (short) (enemyState[9] ^ 0x4);
                                enemyState[3] = (short) (-enemyState[3]);
                                enemyState[3] += 4;
                            }

                            // [13] is zero on entry to this branch, so it is nonzero only if just
                            // rolled. A nonzero roll restarts frame 0 and sends the next pass to
                            // the idle branch above.
                            if (enemyState[13] != 0) {
                                enemyState[12] = 0;
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                            }

                            continue;

                        case 4:
                            // Type 4 starts walking toward the player. [3] becomes 0 or -[5] by
                            // facing, and [1] drops by |[3]|, so [1] + |[3]| equals [1] as it
                            // stood before this step.
                            enemyState[7] = 3;
                            enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][0];

                            if (enemyState[1] < -25 + playerX + scrollX + 13) {
                                enemyState[9] = 0;
                                enemyState[3] = 0;
                            } else {
                                enemyState[9] = 4;
                                enemyState[3] = (short) (-enemyState[5]);
                            }

                            enemyState[1] = (short) (enemyState[1] - Math.abs(enemyState[3]));

                            // With no floor under it, the enemy shifts 16 in its facing direction
                            // and enters state 10.
                            if (isSolidBelow(enemyIndex) == 0) {
                                enemyState[7] = 10;
                                if (enemyState[9] == 0) {
                                    enemyState[1] += 16;
                                } else {
                                    enemyState[1] -= 16;
                                }
                                enemyState[12] = 0;
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                            }

                            continue;

                        case 6:
                            if (mode != 37
                                    && checkPlayerOverlap(
                                            enemyState[1] + Math.abs(enemyState[3]) - 32,
                                            enemyState[2] + Math.abs(enemyState[4]), 60, 20) == 1) {
                                // The expression groups as ((r % 3) << 3), so the attack starts at
                                // frame 0, 8 or 16. The sign mask keeps % non-negative.
                                enemyState[12] = (short) ((random.nextInt() & Integer.MAX_VALUE) % 3 << 3);

                                enemyState[7] = 4;
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                                enemyState[13] = 0;

                                continue;
                            }

                            enemyState[7] = 3;
                            enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][0];

                            if (enemyState[1] < -25 + playerX + scrollX + 13) {
                                enemyState[9] = 0;
                                enemyState[3] = 0;
                            } else {
                                enemyState[9] = 4;
                                enemyState[3] = (short) (-enemyState[5]);
                            }

                            enemyState[1] = (short) (enemyState[1] - Math.abs(enemyState[3]));

                            continue;

                        case 5:
                        case 8:
                            if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else if (enemyState[0] == 8
                                    || hitCount == 0) {
                                // Type 5 reaches this point only while hitCount is 0, type 8
                                // always. It needs the player in a 94-wide box, fadeColor 0 and
                                // mode not 37.
                                if (mode != 37
                                        && GameCanvas.fadeColor == 0
                                        && checkPlayerOverlap(
                                                enemyState[1] + Math.abs(enemyState[3]) - 50,
                                                enemyState[2] + 8 + Math.abs(enemyState[4]), 94, 24) == 1) {
                                    if (enemyState[1] < -25 + playerX + scrollX + 13) {
                                        enemyState[9] = 0;
                                    } else {
                                        enemyState[9] = 4;
                                    }

                                    // The attack starts at frame 0 or 4.
                                    enemyState[12] = (short) ((random.nextInt() & 0x1) << 2);

                                    enemyState[7] = 4;
                                    enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                                    enemyState[13] = 0;
                                } else if (enemyState[13] >= enemyState[11]) {
                                    enemyState[7] = 3;
                                    enemyState[12] = 0;
                                    enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                    if (enemyState[1] < -25 + playerX + scrollX + 13) {
                                        enemyState[9] = 0;
                                        enemyState[3] = 0;
                                    } else {
                                        enemyState[9] = 4;
                                        enemyState[3] = (short) (-enemyState[5]);
                                    }

                                    enemyState[1] = (short) (enemyState[1] - Math.abs(enemyState[3]));
                                } else {
                                    enemyState[13] = (short) (enemyState[13] + 1);
                                }
                            }

                            if (isSolidBelow(enemyIndex) == 0) {
                                enemyState[7] = 10;

                                // Precedence makes this (1 - ([9] >> 1)) << 4: +16 when [9] is 0
                                // and -16 when it is 4.
                                enemyState[1] += (1 - (enemyState[9] >> 1) << 4);

                                enemyState[12] = 0;

                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                            }

                            continue;
                        }

                        continue;

                    case 3:
                        switch (enemyState[0]) {
                        case 1:
                            enemyState[14] = enemyState[3];
                            enemyState[15] = enemyState[4];

                            if (enemyState[9] == 0) {
                                if (enemyState[3] < enemyState[5]) {
                                    enemyState[8] = (short) animationTable[
                                    enemyState[0]][enemyState[7]][1];
                                    enemyState[3] += enemyState[5] / 2;
                                } else {
                                    enemyState[8] = (short) animationTable[
                                    enemyState[0]][enemyState[7]][0];
                                }
                            } else if (enemyState[3] > 0) {
                                enemyState[8] = (short) animationTable[
                                enemyState[0]][enemyState[7]][1];
                                enemyState[3] -= enemyState[5] / 2;
                            } else {
                                enemyState[8] = (short) animationTable[
                                enemyState[0]][enemyState[7]][0];
                            }

                            if (enemyState[1] + Math.abs(enemyState[3]) <= scrollX
                                    + playerX - 45
                                    && enemyState[9] == 0) {
                                enemyState[1] += 8;
                            } else if (enemyState[1] + Math.abs(enemyState[3]) >= scrollX
                                    + playerX - 55
                                    && enemyState[9] == 0) {
                                enemyState[1] -= 8;
                            } else if (enemyState[1] + Math.abs(enemyState[3]) <= scrollX
                                    + playerX + 40
                                    && enemyState[9] == 4) {
                                enemyState[1] += 8;
                            } else if (enemyState[1] + Math.abs(enemyState[3]) >= scrollX
                                    + playerX + 50
                                    && enemyState[9] == 4) {
                                enemyState[1] -= 8;
                            }

                            if (enemyState[2] + enemyState[4] <= cameraY + offsetY - 8) {
                                enemyState[4] += 8;
                            } else if (enemyState[2] + enemyState[4] >= cameraY + offsetY + 8) {
                                enemyState[4] -= 8;
                            }

                            // In this state [12] counts passes, not frames. After [11] passes,
                            // outside mode 37, it returns to 0 and state 4 begins.
                            enemyState[12] = (short) (enemyState[12] + 1);

                            if (mode != 37
                                    && enemyState[12] >= enemyState[11]) {
                                enemyState[12] = 0;
                                enemyState[7] = 4;
                                enemyState[8] = (short) animationTable[
                                enemyState[0]][enemyState[7]][enemyState[12]];
                            }

                            continue;

                        case 4:
                            // With the player close, the enemy attacks if [13] has reached [11]
                            // outside mode 37. Otherwise it stands in state 2 and counts [13] up.
                            // Either way, frame 0 of the new state is shown.
                            if (checkPlayerOverlap(enemyState[1] + Math.abs(enemyState[3]) - 70,
                                    enemyState[2] + 16 + Math.abs(enemyState[4]), 136, 16) == 1) {
                                if (mode != 37
                                        && enemyState[13] >= enemyState[11]) {
                                    enemyState[7] = 4;
                                    enemyState[12] = 0;
                                    enemyState[8] = (short) animationTable[
                                    enemyState[0]][enemyState[7]][enemyState[12]];
                                    enemyState[13] = 0;
                                } else {
                                    enemyState[1] += Math.abs(enemyState[3]);
                                    enemyState[3] = 0;
                                    enemyState[7] = 2;
                                    enemyState[13] = (short) (enemyState[13] + 1);
                                }

                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][0];
                            } else if (checkSpriteHit(enemyIndex, 1) == 1) {
                                // This turns the enemy without moving it. Facing 0, with base 100,
                                // offset 6 and [5] 10, it gives base 96 and offset -10, so x is
                                // 106 before and after. Facing 4, |[3]| is folded into the base
                                // and the offset is zeroed. State 6 then walks back.
                                enemyState[1] += enemyState[9] == 0
                                        ? Math.abs(enemyState[3]) - enemyState[5]
                                        : Math.abs(enemyState[3]);
                                enemyState[3] = (short) (enemyState[9] == 0 ? -enemyState[5] : 0);
                                enemyState[7] = 6;
                                enemyState[12] = 0;
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                            } else if (enemyState[9] == 0) {
                                // Type 4 steps 2 per pass here, while types 5, 6 and 8 step 4.
                                // Running past the patrol range or off the floor calls
                                // resetSprite.
                                if (isSolidBelow(enemyIndex) == 1) {
                                    enemyState[3] += 2;
                                } else {
                                    resetSprite(enemyIndex);
                                }
                            } else if (Math.abs(enemyState[3]) <= enemyState[5]
                                    && Math.abs(enemyState[3]) != 0) {
                                if (isSolidBelow(enemyIndex) == 1) {
                                    enemyState[3] += 2;
                                }
                            } else {
                                resetSprite(enemyIndex);
                            }

                            if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else {
                                enemyState[12] = 0;
                            }

                            if (isSolidBelow(enemyIndex) == 0) {
                                enemyState[7] = 10;
                                enemyState[1] += (1 - (enemyState[9] >> 1) << 4);
                                enemyState[12] = 0;
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                            }

                            continue;

                        case 5:
                        case 8:
                            if (checkPlayerOverlap(enemyState[1] + Math.abs(enemyState[3]) - 40,
                                    enemyState[2] + 16 + Math.abs(enemyState[4]), 72, 16) == 1) {
                                // With hitCount 0 and the player inside a 94-wide box, [13] counts
                                // toward an attack. A count short of [11], or mode 37, calls
                                // resetSprite instead.
                                if (hitCount == 0
                                        && checkPlayerOverlap(
                                                enemyState[1] + Math.abs(enemyState[3]) - 50,
                                                enemyState[2] + Math.abs(enemyState[4]), 94, 20) == 1) {
                                    enemyState[13] = (short) (enemyState[13] + 1);

                                    if (enemyState[13] >= enemyState[11] && mode != 37) {
                                        // & 0x6 gives a starting frame of 0, 2, 4 or 6.
                                        enemyState[12] = (short) (random.nextInt() & 0x6);
                                        enemyState[7] = 4;
                                        enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                                        enemyState[13] = 0;
                                    } else {
                                        resetSprite(enemyIndex);
                                    }

                                    enemyState[8] = (short) animationTable[
                                    enemyState[0]][enemyState[7]][0];
                                }
                            } else {
                                if (checkSpriteHit(enemyIndex, 1) == 1) {
                                    enemyState[1] += enemyState[9] == 0
                                            ? Math.abs(enemyState[3]) - enemyState[5]
                                            : Math.abs(enemyState[3]);
                                    enemyState[3] = (short) (enemyState[9] == 0 ? -enemyState[5] : 0);
                                    enemyState[7] = 6;
                                    enemyState[12] = 0;
                                    enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                                } else if (enemyState[9] == 0) {
                                    if (isSolidBelow(enemyIndex) == 1) {
                                        enemyState[3] += 4;
                                    } else {
                                        resetSprite(enemyIndex);
                                    }
                                } else if (Math.abs(enemyState[3]) <= enemyState[5]
                                        && Math.abs(enemyState[3]) != 0) {
                                    if (isSolidBelow(enemyIndex) == 1) {
                                        enemyState[3] += 4;
                                    }
                                } else {
                                    resetSprite(enemyIndex);
                                }

                                // When two walking enemies' 22 by 32 boxes overlap, the one not
                                // farther from the player keeps going and the other turns into
                                // state 6 with the same fold as above. Distances use [1] + [3].
                                for (int l2 = enemyCount;
                                        --l2 >= 0;) {
                                    if (enemyIndex != l2
                                            && enemies[l2][7] == 3
                                            && rectsOverlap(
                                            enemyState[1] + Math.abs(enemyState[3]) - 13,
                                            enemyState[2] + Math.abs(enemyState[4]), 22, 32,
                                            enemies[l2][1] + Math.abs(enemies[l2][3]) - 13,
                                            enemies[l2][2] + Math.abs(enemies[l2][4]), 22, 32) == 1) {
                                        if (Math.abs(enemyState[1] + enemyState[3] - (scrollX + playerX))
                                                <= Math.abs(enemies[l2][1] + enemies[l2][3]
                                                - (scrollX + playerX))) {
                                            enemies[l2][1] = (short) (enemies[l2][1] + (enemies[l2][9] == 0
                                                    ? Math.abs(enemies[l2][3]) - enemies[l2][5]
                                                    : Math.abs(enemies[l2][3])));

                                            enemies[l2][3] = (short) (enemies[l2][9] == 0 ? -enemies[l2][5]
                                                    : 0);

                                            enemies[l2][7] = 6;
                                            enemies[l2][12] = 0;
                                            enemies[l2][8] = (short) animationTable[enemies[l2][0]][enemies[l2][7]][enemies[l2][12]];
                                        } else {
                                            enemyState[1] += enemyState[9] == 0
                                                    ? Math.abs(enemyState[3]) - enemyState[5]
                                                    : Math.abs(enemyState[3]);
                                            enemyState[3] = (short) (enemyState[9] == 0 ? -enemyState[5] : 0);
                                            enemyState[7] = 6;
                                            enemyState[12] = 0;
                                            enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                                        }
                                    }
                                }
                            }

                            if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else {
                                enemyState[12] = 0;
                            }

                            if (isSolidBelow(enemyIndex) == 0) {
                                enemyState[7] = 10;
                                enemyState[1] += (1 - (enemyState[9] >> 1) << 4);
                                enemyState[12] = 0;
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                            }

                            continue;

                        case 6:
                            if (checkPlayerOverlap(enemyState[1] + Math.abs(enemyState[3]) - 40,
                                    enemyState[2] + Math.abs(enemyState[4]), 90, 32) == 1) {
                                if (mode != 37
                                        && checkPlayerOverlap(
                                                enemyState[1] + Math.abs(enemyState[3]) - 48,
                                                enemyState[2] + Math.abs(enemyState[4]), 60, 32) == 1) {
                                    enemyState[12] = (short) ((random.nextInt() & Integer.MAX_VALUE) % 3 << 3);

                                    enemyState[7] = 4;
                                    enemyState[13] = 0;
                                    enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                                }
                            } else if (checkSpriteHit(enemyIndex, 1) == 1) {
                                enemyState[1] += enemyState[9] == 0
                                        ? Math.abs(enemyState[3]) - enemyState[5]
                                        : Math.abs(enemyState[3]);
                                enemyState[3] = (short) (enemyState[9] == 0 ? -enemyState[5] : 0);
                                enemyState[7] = 6;
                                enemyState[12] = 0;
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                            } else if (enemyState[9] == 0) {
                                if (isSolidBelow(enemyIndex) == 1) {
                                    enemyState[3] += 4;
                                } else {
                                    resetSprite(enemyIndex);
                                }
                            } else if (Math.abs(enemyState[3]) <= enemyState[5]
                                    && Math.abs(enemyState[3]) != 0) {
                                if (isSolidBelow(enemyIndex) == 1) {
                                    enemyState[3] += 4;
                                }
                            } else {
                                resetSprite(enemyIndex);
                            }

                            if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else {
                                enemyState[12] = 0;
                            }

                            continue;
                        }

                        continue;

                    case 4:
                        switch (enemyState[0]) {
                        case 1:
                            if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                                enemyState[12] = (short) (enemyState[12] + 1);

                                // hitCount < 2 stops damage once two hits have landed. Each hit
                                // here takes 10 from energy2.
                                if (hitCount < 2
                                        && checkObjectHit(
                                                enemyState[1] + Math.abs(enemyState[3]),
                                                enemyState[2] + Math.abs(enemyState[4]),
                                                enemyState[8], enemyState[9]) == 1) {
                                    hitCount++;
                                    energy2 = (byte) (energy2 - 10);
                                }
                            } else {
                                enemyState[7] = 6;
                                enemyState[12] = 0;
                            }

                            continue;

                        case 4:
                            if (enemyState[5] != 0
                                    && checkPlayerOverlap(
                                            enemyState[1] + Math.abs(enemyState[3]) - 16,
                                            enemyState[2] + Math.abs(enemyState[4]), 40, 24) == 1) {
                                enemyState[1] += enemyState[9] == 0
                                        ? Math.abs(enemyState[3]) - enemyState[5]
                                        : Math.abs(enemyState[3]);
                                enemyState[3] = (short) (enemyState[9] == 0 ? -enemyState[5] : 0);
                                enemyState[7] = 6;
                                enemyState[13] = 0;
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][0];
                            } else {
                                // & 0x2 gives 0 or 2. After the attack, an enemy with nonzero [5]
                                // has an even chance to turn away, if the player is outside a
                                // 56-wide box, or to call resetSprite.
                                enemyState[13] = (short) (random.nextInt() & 0x2);

                                if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                                    // spawnSlot and playSound(12) run only while [12] is the
                                    // second-to-last index, which happens once per attack. The
                                    // point is 32 to the right for [9] 0, 32 to the left for 4,
                                    // and 20 below the enemy y.
                                    if (enemyState[12] == animationTable[enemyState[0]][enemyState[7]].length - 2) {
                                        spawnSlot(1, enemyState[9],
                                                enemyState[1] + Math.abs(enemyState[3])
                                                + (1 - (enemyState[9] >> 1)) * 32,
                                                enemyState[2] + enemyState[4] + 20, 8, 0);

                                        playSound(12);
                                    }

                                    enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                    enemyState[12] = (short) (enemyState[12] + 1);
                                } else if (enemyState[5] != 0) {
                                    if (enemyState[13] == 0) {
                                        if (checkPlayerOverlap(
                                                enemyState[1] + Math.abs(enemyState[3]) - 30,
                                                enemyState[2] + Math.abs(enemyState[4]), 56, 24) == 0) {
                                            enemyState[1] += enemyState[9] == 0
                                                    ? Math.abs(enemyState[3]) - enemyState[5]
                                                    : Math.abs(enemyState[3]);
                                            enemyState[3] = (short) (enemyState[9] == 0 ? -enemyState[5]
                                                    : 0);
                                            enemyState[7] = 6;
                                            enemyState[13] = 0;
                                            enemyState[8] = (short) animationTable[
                                            enemyState[0]][enemyState[7]][0];
                                        }
                                    } else {
                                        resetSprite(enemyIndex);
                                    }
                                } else {
                                    // With [5] zero the enemy returns to state 0 at frame 0.
                                    enemyState[13] = 0;
                                    enemyState[12] = 0;
                                    enemyState[7] = 0;
                                    enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                                }
                            }

                            continue;

                        case 5:
                        case 8:
                            enemyState[13] = (short) (random.nextInt() & 0x7);

                            // The enemy re-faces the player on every pass, using the player x
                            // minus 12.
                            if (enemyState[1] + Math.abs(enemyState[3]) < scrollX + playerX - 12) {
                                enemyState[9] = 0;
                            } else {
                                enemyState[9] = 4;
                            }

                            // There are two strings: from 0 it shows frames 1 to 3, from 4 frames
                            // 5 to 7. [12] advances before the lookup.
                            if ((enemyState[12] >= 0 && enemyState[12] < 3)
                                    || (enemyState[12] >= 4 && enemyState[12] < 7)) {
                                enemyState[12] = (short) (enemyState[12] + 1);

                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                if (mode != 5
                                        && hitCount < 2
                                        && checkObjectHit(
                                                enemyState[1] + Math.abs(enemyState[3]),
                                                enemyState[2] + Math.abs(enemyState[4]),
                                                enemyState[8], enemyState[9]) == 1) {
                                    hitCount++;
                                    // On levels 10 to 12 with energy at 400 or more, a hit takes
                                    // 100 from the byte energy2. Otherwise it takes 10.
                                    energy2 = (byte) (energy2
                                            - (level >= 10 && level <= 12 && energy >= 400 ? 100 : 10));

                                    // On a hit, modes 2, 3, 16, 25 and 35 become 35, and every
                                    // other mode becomes 4.
                                    mode = mode == 2 || mode == 3 || mode == 16 || mode == 25 || mode == 35
                                            ? 35
                                            : 4;

                                    GameCanvas.keyStates[8] = false;
                                    actionType = 0;
                                }
                            } else if (checkSpriteHit(enemyIndex, 1) == 0
                                    && enemyState[13] == 0) {
                                // This runs only with no wall ahead and a 1 in 8 roll. An enemy
                                // right of the player and not touching it turns away. A wall or a
                                // failed roll calls resetSprite.
                                if (enemyState[1] + Math.abs(enemyState[3]) > scrollX + playerX - 12
                                        && checkPlayerOverlap(
                                                enemyState[1] + Math.abs(enemyState[3]) - 13,
                                                enemyState[2] + Math.abs(enemyState[4]), 22, 32) == 0) {
                                    enemyState[1] += enemyState[9] == 0
                                            ? Math.abs(enemyState[3]) - enemyState[5]
                                            : Math.abs(enemyState[3]);
                                    enemyState[3] = (short) (enemyState[9] == 0 ? -enemyState[5] : 0);
                                    enemyState[7] = 6;
                                    enemyState[13] = 0;
                                    enemyState[12] = 0;
                                    enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                                }
                            } else {
                                resetSprite(enemyIndex);
                            }

                            continue;

                        case 6:
                            enemyState[13] = (short) (random.nextInt() & Integer.MAX_VALUE & 0x3);

                            if (mode != 5
                                    && hitCount < 2
                                    && checkObjectHit(
                                            enemyState[1] + Math.abs(enemyState[3]),
                                            enemyState[2] + Math.abs(enemyState[4]),
                                            enemyState[8], enemyState[9]) == 1) {
                                hitCount++;
                                energy2 = (byte) (energy2 - 10);

                                mode = mode == 2 || mode == 3 || mode == 16 || mode == 25 || mode == 35 ? 35
                                        : 4;

                                GameCanvas.keyStates[8] = false;
                                actionType = 0;
                            }

                            // Three strings match the 0, 8 and 16 starts: frames 0-3, 8-14 and
                            // 16-19. Reaching 4, 15 or 20 ends the string.
                            if ((enemyState[12] >= 0 && enemyState[12] < 4)
                                    || (enemyState[12] >= 8 && enemyState[12] < 15)
                                    || (enemyState[12] >= 16 && enemyState[12] < 20)) {
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else if (checkSpriteHit(enemyIndex, 1) == 1) {
                                if (checkPlayerOverlap(enemyState[1] + Math.abs(enemyState[3]) - 13,
                                        enemyState[2] + Math.abs(enemyState[4]), 22, 32) == 0) {
                                    enemyState[1] += enemyState[9] == 0
                                            ? Math.abs(enemyState[3]) - enemyState[5]
                                            : Math.abs(enemyState[3]);
                                    enemyState[3] = (short) (enemyState[9] == 0 ? -enemyState[5] : 0);
                                    enemyState[7] = 6;
                                    enemyState[13] = 0;
                                    enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][0];
                                }
                            } else {
                                resetSprite(enemyIndex);
                            }

                            continue;

                        case 7:
                            if (hitCount < 2) {
                                if (checkObjectHit(
                                        enemyState[1] + Math.abs(enemyState[3]), enemyState[2],
                                        enemyState[8], enemyState[9]) == 1) {
                                    hitCount++;
                                    energy2 = (byte) (energy2 - 10);

                                    mode = mode == 2 || mode == 3 || mode == 16 || mode == 25 || mode == 35
                                            ? 35
                                            : 4;
                                }
                            }

                            if (enemyState[12] < 4) {
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else {
                                enemyState[12] = 0;
                                // Each full loop of frames 0 to 3 adds 20 to [13].
                                enemyState[13] = (short) (enemyState[13] + 20);
                            }

                            continue;
                        }

                        continue;

                    case 5:
                        switch (enemyState[0]) {
                        case 5:
                        case 8:
                            enemyState[13] = (short) (random.nextInt() & 0x7);

                            if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else if (checkSpriteHit(enemyIndex, -1) == 0
                                    && enemyState[13] == 0) {
                                // With no wall behind and a 1 in 8 roll, the enemy turns away if
                                // the player is outside a 22 by 24 box.
                                if (checkPlayerOverlap(enemyState[1] + Math.abs(enemyState[3]) - 13,
                                        enemyState[2] + Math.abs(enemyState[4]), 22, 24) == 0) {
                                    enemyState[1] += enemyState[9] == 0
                                            ? Math.abs(enemyState[3]) - enemyState[5]
                                            : Math.abs(enemyState[3]);
                                    enemyState[3] = (short) (enemyState[9] == 0 ? -enemyState[5] : 0);
                                    enemyState[7] = 6;
                                    enemyState[12] = 0;
                                    enemyState[13] = 0;
                                    enemyState[8] = (short) animationTable[
                                    enemyState[0]][enemyState[7]][enemyState[12]];
                                }
                            } else {
                                // Any other outcome counterattacks: x is kept by folding |[3]|
                                // into [1], and state 4 starts.
                                enemyState[1] += Math.abs(enemyState[3]);
                                enemyState[3] = 0;
                                enemyState[13] = 0;

                                enemyState[7] = 4;
                                // 4 - ((r & 1) << 2) gives 4 or 0.
                                enemyState[12] = (short) (4 - ((random.nextInt() & 0x1) << 2));
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                            }

                            if (isSolidBelow(enemyIndex) == 0) {
                                enemyState[7] = 10;

                                enemyState[1] += (1 - (enemyState[9] >> 1) << 4);

                                enemyState[12] = 0;

                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                            }

                            continue;

                        case 6:
                            // Type 6 reacts only on levels 8 and 9. On level 9 it lasts 20 passes,
                            // moving 2 left on each of the first 4 frames and then holding frame
                            // id 27. On level 8 it lasts 10 passes. On other levels nothing
                            // changes here.
                            if (level == 9) {
                                if (enemyState[13] < 20) {
                                    enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][0];

                                    if (enemyState[12] < 4) {
                                        enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                                        enemyState[12] = (short) (enemyState[12] + 1);

                                        enemyState[1] = (short) (enemyState[1] - 2);
                                    } else {
                                        enemyState[8] = 27;
                                    }

                                    enemyState[13] = (short) (enemyState[13] + 1);
                                } else {
                                    resetSprite(enemyIndex);
                                }
                            } else if (level == 8) {
                                if (enemyState[13] < 10) {
                                    if (enemyState[12] < 6
                                            || (enemyState[12] >= 7 && enemyState[12] < 14)) {
                                        enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                        enemyState[12] = (short) (enemyState[12] + 1);

                                        // On level 8 the enemy moves 2 left only on frames 1 and
                                        // 8, and only when not touching the player and with no
                                        // wall found.
                                        if ((enemyState[12] == 1 || enemyState[12] == 8)
                                                && checkPlayerOverlap(
                                                        enemyState[1] + Math.abs(enemyState[3]) - 13,
                                                        enemyState[2] + Math.abs(enemyState[4]), 22, 32) == 0) {
                                            if (checkSpriteHit(enemyIndex, 1) == 0) {
                                                enemyState[1] = (short) (enemyState[1] - 2);
                                            }
                                        }
                                    }

                                    enemyState[13] = (short) (enemyState[13] + 1);
                                } else {
                                    enemyState[1] += enemyState[9] == 0
                                            ? Math.abs(enemyState[3]) - enemyState[5]
                                            : Math.abs(enemyState[3]);
                                    enemyState[3] = (short) (enemyState[9] == 0 ? -enemyState[5] : 0);
                                    enemyState[7] = 6;
                                    enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][0];
                                }
                            }

                            continue;
                        }

                        continue;

                    case 6:
                        switch (enemyState[0]) {
                        case 1:
                            enemyState[14] = enemyState[3];
                            enemyState[15] = enemyState[4];

                            if (enemyState[9] == 0) {
                                if (enemyState[3] > 0) {
                                    enemyState[8] = (short) animationTable[
                                    enemyState[0]][enemyState[7]][1];
                                    enemyState[3] -= enemyState[5] / 2;
                                } else {
                                    enemyState[8] = (short) animationTable[
                                    enemyState[0]][enemyState[7]][0];
                                }

                            } else if (enemyState[3] < enemyState[5]) {
                                enemyState[8] = (short) animationTable[
                                enemyState[0]][enemyState[7]][1];
                                enemyState[3] += enemyState[5] / 2;
                            } else {
                                enemyState[8] = (short) animationTable[
                                enemyState[0]][enemyState[7]][0];
                            }

                            // [12] counts passes. After [11] passes the enemy returns to state 3,
                            // whose offset moves the other way.
                            enemyState[12] = (short) (enemyState[12] + 1);
                            if (enemyState[12] >= enemyState[11]) {
                                enemyState[7] = 3;
                                enemyState[12] = 0;
                            }

                            continue;

                        case 4:
                        case 5:
                        case 8:
                            // State 6 moves against [9] by 4 per pass. It calls resetSprite once
                            // the offset comes within 8 (facing 0) or reaches 8 (facing 4), at a
                            // wall behind, off the floor, or for types 5 and 8 when the player is
                            // in a 24 by 32 box.
                            if ((enemyState[9] == 4 && Math.abs(enemyState[3]) >= 8)
                                    || (enemyState[9] == 0 && Math.abs(enemyState[3]) <= 8)
                                    || (enemyState[0] != 4
                                    && checkPlayerOverlap(enemyState[1]
                                    + Math.abs(enemyState[3]) - 16,
                                    enemyState[2] + Math.abs(enemyState[4]), 24, 32) == 1)
                                    || checkSpriteHit(enemyIndex, -1) == 1
                                    || isSolidBelow(enemyIndex) == 0) {
                                resetSprite(enemyIndex);
                            } else {
                                enemyState[3] += 4;
                            }

                            if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else {
                                enemyState[12] = 0;
                            }

                            // In state 6 the fall nudge is reversed: -16 when [9] is 0 and +16
                            // when it is 4.
                            if (isSolidBelow(enemyIndex) == 0) {
                                enemyState[7] = 10;

                                if (enemyState[9] == 0) {
                                    enemyState[1] -= 16;
                                } else {
                                    enemyState[1] += 16;
                                }

                                enemyState[12] = 0;

                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                            }

                            continue;

                        case 6:
                            if (bossDefeated) {
                                // Once bossDefeated is set, the move ends after 52 pixels, on
                                // touching the player, or at a wall behind. Before that, [3] grows
                                // by 4 each pass with no limit here.
                                if (Math.abs(enemyState[3]) >= 52
                                        || checkPlayerOverlap(enemyState[1] + Math.abs(enemyState[3]) - 13,
                                                enemyState[2] + Math.abs(enemyState[4]), 22, 32) == 1) {
                                    resetSprite(enemyIndex);
                                } else if (checkSpriteHit(enemyIndex, -1) == 1) {
                                    resetSprite(enemyIndex);
                                } else {
                                    enemyState[3] += 4;
                                }
                            } else {
                                enemyState[3] += 4;
                            }

                            if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else {
                                enemyState[12] = 0;
                            }

                            continue;
                        }

                        continue;

                    case 7:
                        switch (enemyState[0]) {
                        case 1:
                            enemyState[14] = enemyState[3];
                            enemyState[15] = enemyState[4];

                            if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);

                                // The offset is clamped to at most 0 when facing 0 and at least
                                // [5] when facing 4.
                                if (enemyState[9] == 0) {
                                    if (enemyState[3] > 0) {
                                        enemyState[3] = 0;
                                    }
                                } else if (enemyState[3] < enemyState[5]) {
                                    enemyState[3] = enemyState[5];
                                }
                            } else {
                                enemyState[12] = 0;

                                enemyState[7] = 2;
                                enemyState[8] = (short) animationTable[
                                enemyState[0]][enemyState[7]][0];
                            }
                            continue;

                        case 4:
                            if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else if (enemyState[5] != 0) {
                                if (checkPlayerOverlap(
                                        enemyState[1] + Math.abs(enemyState[3]) - 24,
                                        enemyState[2] + Math.abs(enemyState[4]), 48, 24) == 0) {
                                    enemyState[1] += enemyState[9] == 0
                                            ? Math.abs(enemyState[3]) - enemyState[5]
                                            : Math.abs(enemyState[3]);
                                    enemyState[3] = (short) (enemyState[9] == 0 ? -enemyState[5] : 0);
                                    enemyState[7] = 6;
                                    enemyState[12] = 0;
                                    enemyState[13] = 0;
                                    enemyState[8] = (short) animationTable[
                                    enemyState[0]][enemyState[7]][enemyState[12]];
                                } else {
                                    resetSprite(enemyIndex);
                                }
                            } else {
                                enemyState[13] = 0;
                                enemyState[12] = 0;
                                enemyState[7] = 0;
                                enemyState[8] = (short) animationTable[
                                enemyState[0]][enemyState[7]][enemyState[12]];
                            }
                            continue;

                        case 5:
                        case 6:
                        case 8:
                            if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else {
                                resetSprite(enemyIndex);
                            }
                            continue;
                        }

                        continue;

                    case 8:
                        // Sound 13 plays on every pass while [12] is 0. That includes falling
                        // passes of types 4 to 8, which leave [12] unchanged.
                        if (enemyState[12] == 0) {
                            playSound(13);
                        }

                        switch (enemyState[0]) {
                        case 1:
                            enemyState[14] = enemyState[3];
                            enemyState[15] = enemyState[4];

                            if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);

                                if (enemyState[3] > enemyState[5] / 2) {
                                    enemyState[3] -= enemyState[5] / 2;
                                } else {
                                    enemyState[3] += enemyState[5] / 2;
                                }
                            } else {
                                enemyState[3] = (short) (enemyState[5] / 2);

                                // After the animation the enemy waits until [12] passes 20. It
                                // then drops 16 per pass until 20 below cameraY + screenRows*8,
                                // and enters state 9.
                                if (enemyState[12] > 20) {
                                    enemyState[2] += 16;

                                    if (enemyState[2] + enemyState[4] >= cameraY + (screenRows << 3) + 20) {
                                        enemyState[7] = 9;
                                    }
                                }

                                enemyState[12] = (short) (enemyState[12] + 1);
                            }
                            continue;

                        case 2:
                        case 3:
                            if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                                if (enemyState[12] == 0) {
                                    // ammo4 rises once per entry to this state, on frame 0.
                                    ammo4++;
                                }

                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else {
                                // [13] counts up to 33 and stops. A [13] of -1 with nonzero [4]
                                // becomes -2; otherwise [4] is zeroed.
                                if (enemyState[13] >= 0
                                        && enemyState[13] < 33) {
                                    enemyState[13] = (short) (enemyState[13] + 1);
                                }

                                if (enemyState[4] != 0 && enemyState[13] == -1) {
                                    enemyState[13] = -2;
                                } else {
                                    enemyState[4] = 0;
                                }
                            }
                            continue;

                        case 4:
                        case 5:
                        case 6:
                        case 8:
                            // Types 4 to 8 fall 8 per pass and run their animation only once on
                            // the floor.
                            if (isSolidBelow(enemyIndex) == 0) {
                                enemyState[4] += 8;
                            } else {
                                if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                                    // Frame id 70 also draws tile 331, 16 below the enemy, with 4
                                    // as the fourth argument.
                                    if (enemyState[8] == 70) {
                                        renderer.addDraw(
                                                enemyState[1] + Math.abs(enemyState[3]),
                                                enemyState[2] + Math.abs(enemyState[4]) + 16, 331, 4, enemyState[9]
                                        );
                                    }

                                    enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                    enemyState[12] = (short) (enemyState[12] + 1);
                                } else {
                                    // The first enemy to finish here consumes levelState 11. This
                                    // needs at least five rows. The other rows change only while
                                    // enemies[4] is not in state 11: rows 0 to 2 go to state 12
                                    // and row 3 to state 11.
                                    if (levelState == 11) {
                                        levelState = 0;
                                        playerWorldX = 0;
                                        if (enemies[4][7] != 11) {
                                            for (int l2 = 0;
                                                    l2 < 3;
                                                    l2++) {
                                                enemies[l2][7] = 12;
                                            }

                                            enemies[3][7] = 11;
                                        }
                                    }

                                    // On levels 3 to 8 the last frame holds for 10 more passes,
                                    // then the enemy enters state 9.
                                    if (level >= 3 && level <= 8) {
                                        if (enemyState[13] >= 10) {
                                            enemyState[7] = 9;
                                        } else {
                                            enemyState[13] = (short) (enemyState[13] + 1);
                                        }
                                    }
                                }
                            }
                            continue;
                        }

                        continue;

                    case 10:
                        switch (enemyState[0]) {
                        case 4:
                        case 5:
                            // On levels 4 to 6 a falling enemy drops 8 per pass without a floor
                            // test, and past 16 enters state 9 at frame 3. Elsewhere it falls to
                            // the floor, and a fall over 200 enters state 8 at frame 3.
                            if (level >= 4 && level <= 6) {
                                if (enemyState[4] > 16) {
                                    enemyState[7] = 9;

                                    enemyState[13] = 0;
                                    enemyState[12] = 3;
                                    enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                                } else {
                                    enemyState[4] += 8;
                                }
                            } else if (isSolidBelow(enemyIndex) == 0) {
                                enemyState[4] += 8;
                            } else if (enemyState[4] > 200) {
                                enemyState[7] = 8;

                                enemyState[13] = 0;
                                enemyState[12] = 3;
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                            } else {
                                resetSprite(enemyIndex);

                                // The fall distance is folded into the base, so [2] + [4] stays
                                // where the enemy landed while [4] returns to 0.
                                enemyState[2] += enemyState[4];
                                enemyState[4] = 0;
                            }
                            break;
                        }

                        // This is break rather than continue, so any type in state 10 goes on to
                        // the type 6 check after the switch.
                        break;

                    case 11:
                        // State 11 has no logic of its own. Breaking here lets a type 6 enemy run
                        // the block after the switch.
                        break;

                    case 12:
                        if (enemyState[0] == 7) {
                            enemyState[13] = (short) (enemyState[13] + 1);

                            // Type 7 waits 24 passes. From pass 25 to 99 it loops the state 3
                            // animation, moving 2 per frame shown. After that [13] keeps counting
                            // with no further effect.
                            if (enemyState[13] > 24 && enemyState[13] < 100) {
                                if (enemyState[12] < animationTable[enemyState[0]][3].length) {
                                    enemyState[8] = (short) animationTable[enemyState[0]][3][enemyState[12]];

                                    enemyState[12] = (short) (enemyState[12] + 1);
                                    enemyState[3] += 2;
                                } else {
                                    enemyState[12] = 0;
                                }
                            }
                        }
                        continue;

                    case 13:
                        if (enemyState[0] == 6) {
                            if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else {
                                // On completion, column 4 of mapObjects rows 3 to 5 selects
                                // objects rows whose [5] is set to 1. Column 2 of mapObjects rows
                                // 0 to 5 is copied into column 3.
                                objects[SpriteSheet.mapObjects[3][4]][5] = 1;
                                SpriteSheet.mapObjects[3][3] = SpriteSheet.mapObjects[3][2];
                                SpriteSheet.mapObjects[0][3] = SpriteSheet.mapObjects[0][2];
                                objects[SpriteSheet.mapObjects[4][4]][5] = 1;
                                SpriteSheet.mapObjects[4][3] = SpriteSheet.mapObjects[4][2];
                                SpriteSheet.mapObjects[1][3] = SpriteSheet.mapObjects[1][2];
                                objects[SpriteSheet.mapObjects[5][4]][5] = 1;
                                SpriteSheet.mapObjects[5][3] = SpriteSheet.mapObjects[5][2];
                                SpriteSheet.mapObjects[2][3] = SpriteSheet.mapObjects[2][2];

                                // Setting bossDefeated blocks the x >= 508 trigger and changes how
                                // type 6 ends state 6.
                                bossDefeated = true;

                                enemyState[7] = 0;
                                enemyState[12] = 0;
                                enemyState[13] = 0;

                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                            }
                        }
                        continue;

                    case 14:
                        // This uses the same hit rule as state 4: a two-hit cap, 10 from energy2,
                        // mode forced to 35 or 4, and key 8 cleared.
                        if (mode != 5
                                && hitCount < 2
                                && checkObjectHit(
                                        enemyState[1] + Math.abs(enemyState[3]),
                                        enemyState[2] + Math.abs(enemyState[4]),
                                        enemyState[8], enemyState[9]) == 1) {
                            hitCount++;
                            energy2 = (byte) (energy2 - 10);

                            mode = mode == 2 || mode == 3 || mode == 16 || mode == 25 || mode == 35 ? 35
                                    : 4;

                            GameCanvas.keyStates[8] = false;
                            actionType = 0;
                        }

                        if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                            enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                            enemyState[12] = (short) (enemyState[12] + 1);
                        } else {
                            resetSprite(enemyIndex);
                        }

                        continue;

                    default:
                        continue;
                    }

                    // This block is reached only from states 10 and 11, because every other case
                    // ends in continue. The state 10 switch has no branch for type 6, so a type 6
                    // enemy in state 10 or 11 runs only this block.
                    if (enemyState[0] == 6) {
                        // Outside mode 19, a player in a 94-wide box starts an attack at frame 0,
                        // 8 or 16.
                        if (mode != 19
                                && checkPlayerOverlap(
                                        enemyState[1] + Math.abs(enemyState[3]) - 50,
                                        enemyState[2] + Math.abs(enemyState[4]), 94, 32) == 1) {
                            enemyState[12] = (short) ((random.nextInt() & Integer.MAX_VALUE) % 3 << 3);

                            enemyState[7] = 4;
                            enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];
                            enemyState[13] = 0;
                        } else if (enemyState[13] < 12) {
                            // For the first 12 frames shown, frames 0 to 3 loop and [3] grows by 2
                            // per frame. The wrap back to 0 does not count toward the 12.
                            if (enemyState[12] < 4) {
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                                enemyState[13] = (short) (enemyState[13] + 1);
                                enemyState[3] = (short) (enemyState[3] + 2);
                            } else {
                                enemyState[12] = 0;
                            }

                        } else {
                            // enqueueEvent(7, 364, ...) runs when [12] is 5, at 16 left of x and
                            // 16 above the base y.
                            if (enemyState[12] == 5) {
                                enqueueEvent(7, 364,
                                        enemyState[1] + Math.abs(enemyState[3]) - 16, enemyState[2] - 16
                                );
                            }

                            if (enemyState[12] < animationTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = (short) animationTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            }

                            // Except on level 8, resetSprite runs on every pass of this branch.
                            if (level != 8) {
                                resetSprite(enemyIndex);
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
        }
    }
}
