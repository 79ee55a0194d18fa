import java.util.Random;
import javax.microedition.media.control.VolumeControl;

/** Game state and the per-frame logic of the level objects. */
public class GameScreen {
    public static short currentFrame;
    public static byte facing;
    public static byte[][] dataTables;
    private static byte[][] extraTables;
    public static int level;
    public static int mode = 0;
    public static int scrollX;
    public static int cameraY;
    public static byte levelState;
    public static int playerX;
    public static int offsetY;
    public static int frameCounter;
    private static byte lastPlayerState;
    private static Random random;
    public static int ammo2;
    public static int gridSize = 32;
    public static byte health;
    public static byte subState;
    /**
     * Hits taken. Damaging objects test it against 0, 2 or 15 before applying another.
     */
    public static int hitCount;
    public static short energy;
    public static short storedValue;
    public static short auxValue;
    public static byte actionType;
    /**
     * Counts the frames enemies[0] is held by a type 58 plate in state 6; the hold lasts while
     * this is 80 or less.
     */
    private static byte animSpeed;
    /**
     * One counter shared by every type 56 object, so several on screen advance it together.
     */
    private static byte animTick;
    /**
     * Player energy. Each hit takes 10 and pickups refill it to 100.
     */
    public static byte energy2 = 100;
    public static byte optionFlag = 1;
    public static byte combo;
    public static byte resetFlag;
    private static boolean blockedFlag;
    private static boolean isDead;
    private static boolean canAdvance;
    private static boolean bossActive;
    private static byte ammo;
    private static byte bombs;
    public static byte selection;
    public static byte menuPage = 0;
    private static byte pendingAction = 0;
    public static int columnCount = 4;
    public static int fadeOut = 4;
    private static byte saveSlot;
    private static final byte[] frameCounts = {14, 14, 17, 17, 17, 15, 16, 36, 18};
    private static VolumeControl volumeControl;
    /**
     * Parallel to highScores: the name at k goes with the score at k, highest first.
     */
    private static String[] highScoreNames = {"JACK", "KATE", "DAVE", "JOHN", "SEAN"};
    private static long[] highScores = {5000L, 4000L, 3000L, 2000L, 1000L};
    private static int killCount;
    private static int bonusCount;
    private static long levelStartTime2;
    private static long startTime;
    private static long elapsedTime;
    private static long elapsedTime3;
    public static int frameIndex;
    public static int tileX;
    public static int screenRows;
    public static short[][] enemies;
    /**
     * One row per level object: [0] type, [1] x, [2] y, with later fields depending on the type.
     * Rows point at one another by index (types 53, 55, 58, 62, 64, 65, 66), so row order is part
     * of the level data.
     */
    public static short[][] objects;
    public static short[][] hazards;
    public static SpriteSheet renderer;
    public static ScorpionKingApp app;
    public static GameCanvas gameState;
    public static String[] levelNames;
    public static int levelIndex;
    public static int currentLevel2;
    public static short lastTick;
    public static String[][] levelTexts;

    /**
     * Updates and draws the level objects near the view. The argument selects which
     * object types are handled in this pass.
     */
    public void updateObjects(int offset) {
        int len = objects.length;

        for (int i = 0; i < len; i++) {
            short[] obj = objects[i];

            // With offset 0 every type but 50 passes the first test; with any other offset only
            // types 50 and 51 pass, and 51 only outside levels 3 to 8. The second test lets some
            // objects update wherever they are: type 72 always, types 50 and 51 in state 1, type
            // 52 in states 2 and 3, and type 58 in state 3. All others must lie in a window round
            // the player's world position (scrollX + playerX, cameraY + offsetY), tileX << 3 to
            // each side and about screenRows << 3 up and down. With tileX 10 that is 80 px each
            // way. Types 54 and 56 are measured at their moved position, x + obj[7] (and y +
            // obj[8] for 56). Type 55 is tested only vertically and type 64 only horizontally.
            if ((offset == 0 ? obj[0] != 50 && (level >= 3 || level <= 8 || obj[0] != 51)
                    : (level < 3 || level > 8 || obj[0] != 51) && (obj[0] == 50 || obj[0] == 51))
                    && (obj[0] == 72 || obj[0] == 52 && (obj[5] == 2 || obj[5] == 3) || obj[0] == 51 && obj[5] == 1 || obj[0] == 50 && obj[5] == 1 || obj[0] == 58 && obj[5] == 3 || obj[0] == 55 && obj[2] >= cameraY + offsetY - (screenRows << 2) - 20 && obj[2] <= cameraY + offsetY + (screenRows << 2) + 20 || (obj[0] == 56 || obj[0] == 54) && obj[1] + obj[7] >= scrollX + playerX - (tileX << 3) && obj[1] + obj[7] <= scrollX + playerX + (tileX << 3) && obj[2] + (obj[0] == 56 ? obj[8] : (short) 0) >= cameraY + offsetY - (screenRows << 3) && obj[2] + (obj[0] == 56 ? obj[8] : (short) 0) <= cameraY + offsetY + (screenRows << 2) + 20 || obj[0] == 64 && obj[1] >= scrollX + playerX - (tileX << 3) && obj[1] <= scrollX + playerX + (tileX << 3) || obj[1] >= scrollX + playerX - (tileX << 3) && obj[1] <= scrollX + playerX + (tileX << 3) && obj[2] >= cameraY + offsetY - (screenRows << 3) && obj[2] <= cameraY + offsetY + (screenRows << 3))) {
                // Shared scratch value. Most cases use it as a loop counter; types 54 and 55 use
                // it as a facing factor of 0 or 1.
                int scrollBlocked;
                switch (obj[0]) {
                    case 50:
                        renderer.addDraw(obj[1], obj[2] + renderer.tileHeaders[obj[4]][1] / 2, obj[4], 4, 0);
                        if (level == 7 && renderer.tileMap[(obj[2] + 8) / 8 * renderer.mapTilesWide + (obj[1] + 8) / 8] != 512) {
                            for (scrollBlocked = -8; scrollBlocked < 24; scrollBlocked += 8) {
                                // Saves four tiles from the row below y into obj[6..9] before
                                // stamping tile 512 over them. These are columns (x+8)/8 down to
                                // (x-16)/8, and the loop value -8, 0, 8, 16 maps to slots 6 to 9.
                                // Testing column (x+8)/8 first makes this run only once, since
                                // that column then holds 512.
                                obj[6 + (scrollBlocked + 8) / 8] = renderer.tileMap[(obj[2] + 8) / 8 * renderer.mapTilesWide + (obj[1] - scrollBlocked) / 8];
                                renderer.tileMap[(obj[2] + 8) / 8 * renderer.mapTilesWide + (obj[1] - scrollBlocked) / 8] = 512;
                            }
                        }

                        if (obj[5] == 1) {
                            if (obj[2] < obj[3]) {
                                if (level == 7) {
                                    // The saved tiles must go back before y moves, or the old row
                                    // keeps tile 512 and its originals are lost.
                                    for (scrollBlocked = -8; scrollBlocked < 24; scrollBlocked += 8) {
                                        renderer.tileMap[(obj[2] + 8) / 8 * renderer.mapTilesWide + (obj[1] - scrollBlocked) / 8] = obj[6 + (scrollBlocked + 8) / 8];
                                    }
                                    renderer.drawTileRegion(obj[1] - 16, obj[2] + 8, 32, 8);
                                }

                                // Falls 8 px, one tile row, per frame until y reaches obj[3].
                                obj[2] += 8;
                                if (level == 7) {
                                    for (scrollBlocked = -8; scrollBlocked < 24; scrollBlocked += 8) {
                                        obj[6 + (scrollBlocked + 8) / 8] = renderer.tileMap[(obj[2] + 8) / 8 * renderer.mapTilesWide + (obj[1] - scrollBlocked) / 8];
                                        renderer.tileMap[(obj[2] + 8) / 8 * renderer.mapTilesWide + (obj[1] - scrollBlocked) / 8] = 512;
                                    }
                                    renderer.drawTileRegion(obj[1] - 16, obj[2] + 8, 32, 8);
                                }
                            } else {
                                // Landing. State 2 ends the fall and the per-frame stamping of
                                // state 1.
                                obj[5] = 2;
                                enqueueEvent(7, 364, obj[1], obj[2]);
                                playSound(5);
                            }
                        } else if (obj[5] == 2 && renderer.tileMap[(obj[2] + 8) / 8 * renderer.mapTilesWide + (obj[1] + 8) / 8] != (level == 8 ? 470 : 512)) {
                            for (scrollBlocked = -8; scrollBlocked < 24; scrollBlocked += 8) {
                                renderer.tileMap[(obj[2] + 8) / 8 * renderer.mapTilesWide + (obj[1] - scrollBlocked) / 8] = (short) (level == 8 ? 470 : 512);
                            }
                        }

                        if (obj[5] == 1) {
                            // While falling it kills the player on levels 3 to 8 by setting
                            // energy2 to 0 and mode to 5. The mode != 5 test keeps an already
                            // dying player from restarting the animation.
                            if (level >= 3 && level <= 8 && mode != 5 && checkPlayerOverlap(obj[1] - 12, obj[2] + 8, 24, 8) == 1) {
                                energy2 = 0;
                                mode = 5;
                                frameIndex = 0;
                                currentFrame = (short) glyphIndexTable[mode][frameIndex];
                            }

                            int m = len;

                            while (--m >= 0) {
                                if (objects[m][0] == 54) {
                                    // Only types 54 and 55 with obj[6] below 2 are struck, so ones
                                    // already dying are not restarted. A struck one jumps to its
                                    // death frame in state 2.
                                    if (objects[m][6] < 2 && rectsOverlap(obj[1] - 16, obj[2] + renderer.tileHeaders[obj[4]][1] / 2, 32, renderer.tileHeaders[obj[4]][1] / 2, objects[m][1] + objects[m][7], objects[m][2] - renderer.tileHeaders[objects[m][4]][3], renderer.tileHeaders[objects[m][4]][0], renderer.tileHeaders[objects[m][4]][1]) == 1) {
                                        objects[m][4] = 329;
                                        objects[m][6] = 2;
                                    }
                                } else if (objects[m][0] == 55 && objects[m][6] < 2 && rectsOverlap(obj[1] - 16, obj[2] + renderer.tileHeaders[obj[4]][1] / 2, 32, renderer.tileHeaders[obj[4]][1] / 2, objects[m][1] + objects[m][7], objects[m][2] - renderer.tileHeaders[objects[m][4]][3], renderer.tileHeaders[objects[m][4]][0], renderer.tileHeaders[objects[m][4]][1]) == 1) {
                                    objects[m][4] = 341;
                                    objects[m][6] = 2;
                                }
                            }

                            m = enemies.length;

                            while (--m >= 0) {
                                // The enemy box is 22x46, its left edge 13 px left of
                                // enemies[m][1] + |enemies[m][3]|. Enemies in states 8 or 9 are
                                // skipped, so each kill counts once in killCount.
                                if (enemies[m][7] != 8 && enemies[m][7] != 9 && rectsOverlap(enemies[m][1] + Math.abs(enemies[m][3]) - 13, enemies[m][2] - renderer.tileHeaders[enemies[m][8]][3], 22, 46, obj[1] - 14, obj[2] + renderer.tileHeaders[obj[4]][1] / 2, 28, renderer.tileHeaders[obj[4]][1] / 2) == 1) {
                                    enemies[m][7] = 8;
                                    enemies[m][12] = 0;
                                    enemies[m][13] = 0;
                                    enemies[m][10] = 0;
                                    enemies[m][8] = (short) animationTable[enemies[m][0]][enemies[m][7]][enemies[m][12]];
                                    ++killCount;
                                }
                            }
                        }
                        break;
                    case 51:
                        // combo is a per-frame flag. States that do not test it keep the earlier
                        // value, and states 2 and 4 have no case, so such an object is neither
                        // drawn nor tested here.
                        switch (obj[5]) {
                            case 0:
                                renderer.addDraw(obj[1], obj[2] + renderer.tileHeaders[obj[4]][1] / 2, obj[4], 4, 0);
                                if (checkBossLine(obj[1] - 30, obj[2] + 8, 60, 16) == 1) {
                                    combo = 1;
                                } else {
                                    combo = 0;
                                }
                                break;
                            case 1:
                                combo = 0;
                                // Falls 8 px a frame while above obj[3]. On levels 10 and up,
                                // touching its underside kills the player. Otherwise the
                                // checkBossLine box empties health and halts the player, unless
                                // mode is 12 or 18.
                                if (obj[2] < obj[3]) {
                                    if (level >= 10 && checkPlayerOverlap(obj[1] - 32, obj[2] + 24, 64, 8) == 1) {
                                        energy2 = 0;
                                        mode = 5;
                                        frameIndex = 0;
                                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                                    } else if (mode != 18 && mode != 12 && checkBossLine(obj[1] - 16, obj[2] - 12, 32, 64) == 1) {
                                        gameState.clearKeys();
                                        health = 0;
                                        haltPlayer();
                                        combo = 1;
                                    } else {
                                        combo = 0;
                                    }

                                    obj[2] += 8;
                                    renderer.addDraw(obj[1], obj[2] + renderer.tileHeaders[obj[4]][1] / 2, obj[4], 4, 0);

                                    for (scrollBlocked = 0; scrollBlocked < enemies.length; ++scrollBlocked) {
                                        checkEnemyCollision(0, 0, 0, 0, obj[1] - 32, obj[2] + 8, obj[4], 0);
                                    }
                                } else {
                                    if (checkBossLine(obj[1] - 32, obj[2] + 8, 64, 64) == 1) {
                                        health = 0;
                                        combo = 1;
                                    } else {
                                        combo = 0;
                                    }

                                    renderer.addDraw(obj[1], obj[2] + renderer.tileHeaders[obj[4]][1] / 2, obj[4], 4, 0);
                                    // On landing it moves to state 3 and sends two events each
                                    // way: at +24 px with arguments 0, 4, and at -24 px with 4, 0,
                                    // at heights y+16 and y+20.
                                    obj[5] = 3;
                                    enqueueEvent(5, 331, obj[1] + 24, obj[2] + 16, 0, 4);
                                    enqueueEvent(5, 331, obj[1] + 24, obj[2] + 20, 0, 4);
                                    enqueueEvent(5, 331, obj[1] - 24, obj[2] + 16, 4, 0);
                                    enqueueEvent(5, 331, obj[1] - 24, obj[2] + 20, 4, 0);
                                    playSound(5);
                                }
                                break;
                            case 3:
                                renderer.addDraw(obj[1], obj[2] + renderer.tileHeaders[obj[4]][1] / 2, obj[4], 4, 0);
                                // After landing, being in the 64x64 box under it empties health
                                // only on levels 4 to 6 while levelState is 0.
                                if (levelState == 0 && level >= 4 && level <= 6 && checkBossLine(obj[1] - 32, obj[2] + 8, 64, 64) == 1) {
                                    health = 0;
                                    combo = 1;
                                } else {
                                    combo = 0;
                                }
                                break;
                            case 5:
                                renderer.addDraw(obj[1], obj[2] + renderer.tileHeaders[obj[4]][1] / 2, obj[4], 4, 0);
                                break;
                            case 6:
                                renderer.addDraw(obj[1], obj[2] + renderer.tileHeaders[obj[4]][1] / 2, obj[4], 4, 0);
                                // Rises 8 px a frame to obj[7] while linked map object obj[8]
                                // rises 4. The map object's field 3 is then set to obj[7], so both
                                // end at the same height.
                                if (obj[2] > obj[7]) {
                                    SpriteSheet.mapObjects[obj[8]][3] -= 4;
                                    obj[2] -= 8;
                                } else {
                                    SpriteSheet.mapObjects[obj[8]][3] = obj[7];
                                    obj[5] = 7;
                                }
                                break;
                            case 7:
                                renderer.addDraw(obj[1], obj[2] + renderer.tileHeaders[obj[4]][1] / 2, obj[4], 4, 0);
                                if (checkBossLine(obj[1] - 30, obj[2] + 8, 60, 16) == 1) {
                                    combo = 1;
                                } else {
                                    combo = 0;
                                }
                                break;
                            case 8:
                                renderer.addDraw(obj[1], obj[2] + renderer.tileHeaders[obj[4]][1] / 2, obj[4], 4, 0);
                                break;
                            case 9:
                                renderer.addDraw(obj[1], obj[2] + renderer.tileHeaders[obj[4]][1] / 2, obj[4], 4, 0);
                                // Mirror of state 6. It descends 8 px a frame to obj[3] while the
                                // map object moves 6, then the map object is snapped to y and this
                                // object parks in state 5.
                                if (obj[2] < obj[3]) {
                                    SpriteSheet.mapObjects[obj[8]][3] += 6;
                                    obj[2] += 8;
                                } else {
                                    SpriteSheet.mapObjects[obj[8]][3] = obj[2];
                                    obj[5] = 5;
                                }
                        }
                        break;
                    case 52:
                        if (obj[5] == 0) {
                            // Stamps tiles 451, 452, 451 on the three columns round x at row y/8
                            // and keeps the originals in obj[7..9]. Testing the left column for
                            // 451 makes this run once.
                            if (renderer.tileMap[obj[2] / 8 * renderer.mapTilesWide + (obj[1] - 8) / 8] != 451) {
                                obj[7] = renderer.tileMap[obj[2] / 8 * renderer.mapTilesWide + (obj[1] - 8) / 8];
                                obj[8] = renderer.tileMap[obj[2] / 8 * renderer.mapTilesWide + obj[1] / 8];
                                obj[9] = renderer.tileMap[obj[2] / 8 * renderer.mapTilesWide + (obj[1] + 8) / 8];
                                renderer.tileMap[obj[2] / 8 * renderer.mapTilesWide + (obj[1] - 8) / 8] = 451;
                                renderer.tileMap[obj[2] / 8 * renderer.mapTilesWide + obj[1] / 8] = 452;
                                renderer.tileMap[obj[2] / 8 * renderer.mapTilesWide + (obj[1] + 8) / 8] = 451;
                                renderer.drawTileRegion(obj[1] - 8, obj[2], 24, 8);
                            }

                            // Draws sprite 322 every 8 px upward from y, over cameraY pixels.
                            for (scrollBlocked = 0; scrollBlocked < cameraY; scrollBlocked += 8) {
                                renderer.addDraw(obj[1] + 4, obj[2] - scrollBlocked, 322, 4, 0);
                            }
                        } else if (obj[5] == 1) {
                            for (scrollBlocked = 0; scrollBlocked < cameraY; scrollBlocked += 8) {
                                renderer.addDraw(obj[1] + 4, obj[2] - scrollBlocked, 322, 4, 0);
                            }

                            // Here obj[4] is the index of a linked row, which is put in state 1.
                            // obj[6] becomes the moving row's y, starting one row above.
                            objects[obj[4]][5] = 1;
                            obj[6] = (short) (obj[2] - 8);
                            obj[5] = 2;
                            if (mode == 18) {
                                mode = 12;
                                frameIndex = 0;
                            }
                        } else if (obj[5] == 2) {
                            if (obj[6] >= obj[3]) {
                                // Once the gap to obj[3] exceeds screenRows << 3, the chain spans
                                // cameraY pixels; otherwise it spans exactly the gap.
                                if (obj[6] - obj[3] > screenRows << 3) {
                                    for (scrollBlocked = 0; scrollBlocked < cameraY; scrollBlocked += 8) {
                                        renderer.addDraw(obj[1] + 4, obj[6] - scrollBlocked, 322, 4, 0);
                                    }
                                } else {
                                    for (scrollBlocked = 0; scrollBlocked < obj[6] - obj[3]; scrollBlocked += 8) {
                                        renderer.addDraw(obj[1] + 4, obj[6] - scrollBlocked, 322, 4, 0);
                                    }
                                }

                                // Moves the stamp up one row. The new row's tiles go into
                                // obj[10..12], the row below gets its saved obj[7..9] back, and
                                // then obj[10..12] become the saved set. The restore must read
                                // obj[7..9] before they are overwritten, and the 24x16 redraw
                                // covers both rows.
                                obj[10] = renderer.tileMap[obj[6] / 8 * renderer.mapTilesWide + (obj[1] - 8) / 8];
                                obj[11] = renderer.tileMap[obj[6] / 8 * renderer.mapTilesWide + obj[1] / 8];
                                obj[12] = renderer.tileMap[obj[6] / 8 * renderer.mapTilesWide + (obj[1] + 8) / 8];
                                renderer.tileMap[obj[6] / 8 * renderer.mapTilesWide + (obj[1] - 8) / 8] = 451;
                                renderer.tileMap[obj[6] / 8 * renderer.mapTilesWide + obj[1] / 8] = 452;
                                renderer.tileMap[obj[6] / 8 * renderer.mapTilesWide + (obj[1] + 8) / 8] = 451;
                                renderer.tileMap[(obj[6] + 8) / 8 * renderer.mapTilesWide + (obj[1] - 8) / 8] = obj[7];
                                renderer.tileMap[(obj[6] + 8) / 8 * renderer.mapTilesWide + obj[1] / 8] = obj[8];
                                renderer.tileMap[(obj[6] + 8) / 8 * renderer.mapTilesWide + (obj[1] + 8) / 8] = obj[9];
                                obj[7] = obj[10];
                                obj[8] = obj[11];
                                obj[9] = obj[12];
                                renderer.drawTileRegion(obj[1] - 8, obj[6], 24, 16);
                                // In mode 12 the view follows upward 8 px a step. offsetY moves
                                // while below half the canvas height, cameraY moves once offsetY
                                // is past it, and offsetY moves again after cameraY reaches 0.
                                if (mode == 12) {
                                    if (offsetY < GameCanvas.canvasHeight / 2 && cameraY > 0) {
                                        offsetY -= 8;
                                    } else if (offsetY >= GameCanvas.canvasHeight / 2 && cameraY > 0) {
                                        cameraY -= 8;
                                    } else if (offsetY > 0 && cameraY <= 0) {
                                        offsetY -= 8;
                                    }
                                }

                                obj[6] -= 8;
                            } else {
                                obj[5] = 3;
                            }
                        } else if (obj[5] == 3) {
                            if (mode == 12) {
                                // Rounds cameraY down to a multiple of 8 before returning to mode
                                // 10: 741 becomes 736, and negative values round toward minus
                                // infinity, so -3 becomes -8.
                                cameraY = cameraY >> 3 << 3;
                                mode = 10;
                                frameIndex = 0;
                            }

                            obj[5] = 4;
                        }
                        break;
                    case 53:
                        // Drawn in states 0 to 2 only.
                        if (obj[3] < 3) {
                            renderer.addDraw(obj[1], obj[2] + renderer.tileHeaders[obj[4]][1] / 2, obj[4], 4, 0);
                        }

                        switch (obj[3]) {
                            case 0:
                                // Only attack modes 13 to 17 set it off.
                                if (mode >= 13 && mode <= 17 && checkHit(obj[1] - (renderer.tileHeaders[obj[4]][0] - renderer.tileHeaders[obj[4]][2]), obj[2], renderer.tileHeaders[obj[4]][0], renderer.tileHeaders[obj[4]][1]) == 1) {
                                    obj[3] = 1;
                                }
                                break;
                            case 1:
                                if (obj[4] < 340) {
                                    ++obj[4];
                                } else {
                                    obj[3] = 2;
                                    // On its last frame it wakes a neighbouring row. A type 54
                                    // just before it is put in state 1 at this x; otherwise a type
                                    // 59 or 67 just after it is set to state 1. So a type 53 row
                                    // needs a row before it, and a row after it unless the row
                                    // before is type 54. At index 0, objects[i - 1] throws
                                    // ArrayIndexOutOfBoundsException.
                                    if (objects[i - 1][0] == 54) {
                                        objects[i - 1][6] = 1;
                                        objects[i - 1][1] = obj[1];
                                    } else if (objects[i + 1][0] == 59 || objects[i + 1][0] == 67) {
                                        objects[i + 1][3] = 1;
                                    }
                                }
                                break;
                            case 2:
                                scrollBlocked = enemies.length;

                                while (--scrollBlocked >= 0) {
                                    if (level >= 0 && level <= 2) {
                                        checkEnemyCollision(0, 0, 0, 0, obj[1] - 32, obj[2] + 8, obj[4], 0);
                                    }
                                }
                        }
                        break;
                    case 54:
                        // obj[5] is a facing of 0 or 4, so this is 1 when facing 0 and 0 when
                        // facing 4. Only facing 0 shifts boxes left by the frame anchor
                        // tileHeaders[..][2].
                        scrollBlocked = 1 - (obj[5] >> 2);
                        switch (obj[6]) {
                            case 0:
                                if ((mode >= 13 && mode <= 17 || mode == 37) && checkHit(obj[1] + obj[7] - scrollBlocked * renderer.tileHeaders[obj[4]][2], obj[2] - renderer.tileHeaders[obj[4]][3], 16, renderer.tileHeaders[obj[4]][1]) == 1) {
                                    obj[4] = 329;
                                    obj[6] = 2;
                                    break;
                                }

                                // Patrol. obj[7] is the offset from obj[1], kept within -obj[3] to
                                // obj[3] and reversing at each end. It moves only while
                                // checkBulletHit returns 0.
                                if (obj[5] == 0 && obj[7] <= -obj[3]) {
                                    obj[5] = 4;
                                } else if (obj[5] == 4 && obj[7] >= obj[3]) {
                                    obj[5] = 0;
                                }

                                if (obj[5] == 0 && obj[7] > -obj[3] && checkBulletHit(i, 0, 9) == 0) {
                                    obj[7] -= 2;
                                } else if (obj[5] == 4 && obj[7] < obj[3] && checkBulletHit(i, 0, 9) == 0) {
                                    obj[7] += 2;
                                }

                                // Walk frames cycle 325, 326, 327.
                                if (obj[4] < 327) {
                                    ++obj[4];
                                } else {
                                    obj[4] = 325;
                                }

                                renderer.addDraw(obj[1] + obj[7], obj[2], obj[4], 4, obj[5]);
                                // Outside levels 0 to 2 it starts chasing once the player is
                                // inside its 10x20 box.
                                if (level < 0 || level > 2) {
                                    if (checkPlayerOverlap(obj[1] + obj[7] - scrollBlocked * renderer.tileHeaders[obj[4]][2], obj[2] - renderer.tileHeaders[obj[4]][3], 10, 20) == 1) {
                                        obj[6] = 1;
                                    }
                                }
                                break;
                            case 1:
                                // A frame of -1 is mapped back to 325 here, so tileHeaders is
                                // never indexed with -1 below.
                                if (obj[4] == -1) {
                                    obj[4] = 325;
                                }

                                if ((mode >= 13 && mode <= 17 || mode == 37) && checkHit(obj[1] + obj[7] - scrollBlocked * renderer.tileHeaders[obj[4]][2], obj[2] - renderer.tileHeaders[obj[4]][3], 16, renderer.tileHeaders[obj[4]][1]) == 1) {
                                    obj[4] = 329;
                                    obj[6] = 2;
                                    break;
                                }
                                if (checkPlayerOverlap(obj[1] + obj[7] - scrollBlocked * renderer.tileHeaders[obj[4]][2], obj[2] - renderer.tileHeaders[obj[4]][3], 5, 20) == 1) {
                                    // Contact alternates frames 327 and 328 and damages only on
                                    // reaching 328. It also requires hitCount to be 0, so one hit
                                    // lands until hitCount is back at 0.
                                    if (obj[4] == 327) {
                                        obj[4] = 328;
                                        if (mode != 5 && hitCount == 0) {
                                            ++hitCount;
                                            // Modes 2, 3, 16, 25 and 35 take the hit as mode 35;
                                            // all others take it as mode 4.
                                            mode = mode != 2 && mode != 3 && mode != 16 && mode != 25 && mode != 35 ? 4 : 35;
                                            // energy2 is a byte and -= narrows silently. From 100,
                                            // ten hits reach 0, and from -120 one more hit gives
                                            // 126.
                                            energy2 -= 10;
                                            playSound(6);
                                        }
                                    } else {
                                        obj[4] = 327;
                                    }
                                } else {
                                    if (checkBulletHit(i, 8, 9) == 0) {
                                        // Turns toward the player's world x, playerX + scrollX,
                                        // measured against a point 12 px left of it.
                                        if (obj[1] + obj[7] - renderer.tileHeaders[obj[4]][2] < playerX + scrollX - 12) {
                                            obj[5] = 4;
                                        } else if (obj[1] + obj[7] > playerX + scrollX - 12) {
                                            obj[5] = 0;
                                        }
                                    }

                                    obj[7] += (short) (obj[5] == 0 ? -2 : 2);
                                    if (obj[4] < 327) {
                                        ++obj[4];
                                    } else {
                                        obj[4] = 325;
                                    }
                                }

                                if (checkBulletHit(i, 8, 9) == 1) {
                                    // XOR with 4 flips facing between 0 and 4, and the turn also
                                    // sends it back to patrol.
                                    obj[5] = (short) (obj[5] ^ 4);
                                    obj[6] = 0;
                                }
                                break;
                            case 2:
                                // Death frames run to 330, then state 3 stops it being drawn.
                                if (obj[4] < 330) {
                                    ++obj[4];
                                } else {
                                    obj[6] = 3;
                                }
                        }

                        if (obj[6] < 3) {
                            renderer.addDraw(obj[1] + obj[7], obj[2], obj[4], 4, obj[5]);
                        }
                        break;
                    case 55:
                        scrollBlocked = 1 - (obj[5] >> 2);
                        byte scrollStep;
                        byte scrollStep2;
                        switch (obj[6]) {
                            case 0:
                                // An x of -900 marks a removed object (set in state 2 below), so
                                // state 0 does nothing for it.
                                if (obj[1] <= 0) {
                                    break;
                                }

                                if (mode >= 13 && mode <= 17 && checkHit(obj[1] + obj[7] - (renderer.tileHeaders[obj[4]][0] - renderer.tileHeaders[obj[4]][2]), obj[2] - renderer.tileHeaders[obj[4]][3], renderer.tileHeaders[obj[4]][0], renderer.tileHeaders[obj[4]][1]) == 1) {
                                    obj[4] = 341;
                                    obj[6] = 2;
                                    break;
                                }

                                if (obj[5] == 0 && obj[7] <= -obj[3]) {
                                    obj[5] = 4;
                                } else if (obj[5] == 4 && obj[7] >= obj[3]) {
                                    obj[5] = 0;
                                }

                                // Both values are the frame anchor when facing 0 and 0 when facing
                                // 4.
                                scrollStep = (byte) (obj[5] == 0 ? renderer.tileHeaders[obj[4]][2] : 0);
                                scrollStep2 = (byte) (obj[5] == 0 ? renderer.tileHeaders[obj[4]][2] : 0);
                                // Unlike type 54, it also halts while the player stands in the
                                // 4x20 box at its front.
                                if (obj[5] == 0 && obj[7] > -obj[3] && checkBulletHit(i, 32, 6) == 0 && checkPlayerOverlap(obj[1] + obj[7] - scrollStep, obj[2] - renderer.tileHeaders[obj[4]][3], 4, 20) == 0) {
                                    obj[7] -= 2;
                                } else if (obj[5] == 4 && obj[7] < obj[3] && checkBulletHit(i, 32, 6) == 0 && checkPlayerOverlap(obj[1] + obj[7] - scrollStep2, obj[2] - renderer.tileHeaders[obj[4]][3], 4, 20) == 0) {
                                    obj[7] += 2;
                                }

                                if (obj[4] == 346) {
                                    obj[4] = 347;
                                } else {
                                    obj[4] = 346;
                                }

                                // The sight box is tileX << 3 wide. Facing 0 it is centred on the
                                // object; facing 4 it starts at the object and extends right. With
                                // tileX 10 that is 80 px, from x - 40 or from x.
                                if (checkPlayerOverlap(obj[1] + obj[7] - scrollBlocked * (tileX << 2), obj[2] - renderer.tileHeaders[obj[4]][3], tileX << 3, renderer.tileHeaders[obj[4]][1]) == 1) {
                                    obj[6] = 1;
                                }
                                break;
                            case 1:
                                // On level 11 it drops back to patrol while its 16x32 box overlaps
                                // the 64x48 area centred on objects[0].
                                if (level == 11 && (level != 11 || rectsOverlap(obj[1] + obj[7] - 8, obj[2] + obj[8] - 16, 16, 32, objects[0][1] - 32, objects[0][2] - 24, 64, 48) != 0)) {
                                    obj[6] = 0;
                                    break;
                                }

                                if (checkPlayerOverlap(obj[1] + obj[7] - (tileX << 2), obj[2] - renderer.tileHeaders[obj[4]][3], tileX << 3, renderer.tileHeaders[obj[4]][1]) == 1) {
                                    if (checkBulletHit(i, 8, 6) == 0) {
                                        // Faces left when its anchor is right of the player. It
                                        // faces right when the anchor is left of the player or at
                                        // x 0 or less. Exactly level with the player, it keeps its
                                        // facing.
                                        if (obj[1] + obj[7] - renderer.tileHeaders[obj[4]][2] >= scrollX + playerX && obj[1] + obj[7] - renderer.tileHeaders[obj[4]][2] > 0) {
                                            if (obj[1] + obj[7] - renderer.tileHeaders[obj[4]][2] > scrollX + playerX) {
                                                obj[5] = 0;
                                            }
                                        } else {
                                            obj[5] = 4;
                                        }
                                    } else {
                                        // 4 - facing flips between 0 and 4, as the XOR does for
                                        // type 54.
                                        obj[5] = (short) (4 - obj[5]);
                                        obj[6] = 0;
                                    }

                                    if (obj[5] == 4) {
                                        obj[7] += 2;
                                    } else if (obj[5] == 0) {
                                        obj[7] -= 2;
                                    }

                                    if (obj[4] == 346) {
                                        obj[4] = 347;
                                    } else {
                                        obj[4] = 346;
                                    }

                                    if (mode >= 13 && mode <= 17 && checkHit(obj[1] + obj[7] - (renderer.tileHeaders[obj[4]][0] - renderer.tileHeaders[obj[4]][2]), obj[2] - renderer.tileHeaders[obj[4]][3], renderer.tileHeaders[obj[4]][0], renderer.tileHeaders[obj[4]][1]) == 1) {
                                        obj[4] = 341;
                                        obj[6] = 2;
                                    } else if (checkPlayerOverlap(obj[1] + obj[7] - 12, obj[2] - 32, 24, 64) == 1 && hitCount < 2) {
                                        ++hitCount;
                                        mode = mode != 2 && mode != 3 && mode != 16 && mode != 25 && mode != 35 ? 4 : 35;
                                        energy2 -= 10;
                                        obj[7] += (short) (obj[5] == 0 ? 8 : -8);
                                    }

                                    // An obj[10] of 0 or 1 arms a release. objects[i + 1][8]
                                    // counts up to 20 chase frames, then that row is placed at
                                    // this x and set going. obj[10] then becomes 3 or 4, so this
                                    // happens once. Row i + 1 must exist.
                                    if (obj[10] < 2 && objects[i + 1][8] < 20) {
                                        ++objects[i + 1][8];
                                    } else if (obj[10] < 2 && objects[i + 1][8] >= 20) {
                                        objects[i + 1][1] = obj[1];
                                        objects[i + 1][6] = 1;
                                        obj[10] = (short) (obj[10] == 0 ? 3 : 4);
                                    }
                                } else {
                                    obj[6] = 0;
                                }
                                break;
                            case 2:
                                if (obj[4] < 342) {
                                    ++obj[4];
                                    // random.nextInt() & 8 is either 0 or 8, so the jitter is
                                    // exactly -4 or +4 px per frame.
                                    obj[7] += (random.nextInt() & 8) - 4;
                                } else if (obj[4] == 342 && obj[9] > 0) {
                                    obj[4] = 346;
                                    obj[7] = (short) (2 * obj[10]);
                                    obj[6] = 1;
                                } else if (obj[4] == 342 && obj[9] < 0) {
                                    obj[6] = 3;
                                    // -900 hides it both here and in the test at the top of state
                                    // 0.
                                    obj[1] = -900;
                                }
                        }

                        if (obj[1] != -900) {
                            renderer.addDraw(obj[1] + obj[7], obj[2], obj[4], 4, obj[5]);
                        }
                        break;
                    case 56:
                        // obj[6] counts the hits left. At 20, one hit sends it into recoil state 5
                        // with 10 left; at 10, the last hit ends in state 2. Any other value
                        // ignores hits, and hits are only taken in states 0 and 1.
                        if (obj[3] < 2 && (mode >= 13 && mode <= 18 || mode == 22 || mode == 26 || mode == 37) && checkHit(obj[1] + obj[7] - 12, obj[2] + obj[8] - 12, 24, 24) == 1) {
                            if (obj[6] == 20) {
                                enqueueEvent(3, 342, obj[1] + obj[7], obj[2] + obj[8]);
                                obj[3] = 5;
                                obj[6] = 10;
                            } else if (obj[6] == 10) {
                                obj[6] = 0;
                                enqueueEvent(3, 342, obj[1] + obj[7], obj[2] + obj[8]);
                                enqueueEvent(1, 341, obj[1] + obj[7], obj[2] + obj[8], obj[5], obj[2]);
                                obj[3] = 2;
                            }
                        }

                        switch (obj[3]) {
                            case 0:
                                // Frames 334 to 336 step on every other tick of the shared
                                // animTick.
                                if (obj[4] < 336 && (animTick & 1) == 0) {
                                    ++obj[4];
                                } else if (obj[4] == 336) {
                                    obj[4] = 334;
                                    animTick = 0;
                                }

                                ++animTick;
                                // Outside levels 0 to 2 it wakes only near its start (both offsets
                                // at most 8). The player must also be within tileX << 3 to either
                                // side and inside a screenRows << 2 tall band from 16 px above y.
                                if (obj[3] == 0 && (level < 0 || level > 2) && obj[7] <= 8 && obj[8] <= 8 && checkPlayerOverlap(obj[1] - (tileX << 3), obj[2] - 16, tileX << 4, screenRows << 2) == 1) {
                                    obj[3] = 1;
                                    animTick = 0;
                                }
                                break;
                            case 1:
                                obj[4] = 333;
                                if (cameraY + offsetY + 32 > obj[2] + obj[8]) {
                                    // Closes 1/12 of the vertical gap to a point 32 px below the
                                    // player each frame: a 60 px gap gives 5. Gaps under 12 give
                                    // 0, so it settles up to 11 px off.
                                    obj[8] += Math.abs(cameraY + offsetY + 32 - (obj[2] + obj[8])) / 12;
                                } else if (cameraY + offsetY + 32 < obj[2] + obj[8]) {
                                    obj[8] -= Math.abs(cameraY + offsetY + 32 - (obj[2] + obj[8])) / 12;
                                }

                                // Moves 3 px toward the player's world x and faces that way.
                                if (scrollX + playerX <= obj[1] + obj[7]) {
                                    obj[5] = 0;
                                    obj[7] -= 3;
                                }
                                if (scrollX + playerX > obj[1] + obj[7]) {
                                    obj[5] = 4;
                                    obj[7] += 3;
                                }
                                int hitOffsetX = (obj[5] == 0 ? -8 : -4);
                                if (checkPlayerOverlap(obj[1] + obj[7] + hitOffsetX, obj[2] + obj[8] - 8, 8, 16) == 1) {
                                    // On contact it shifts its base x 4 px along its facing and
                                    // switches to state 3. Damage needs mode other than 5 and
                                    // fewer than 15 hits.
                                    obj[1] += obj[5] == 0 ? -4 : 4;
                                    if (mode != 5 && hitCount < 15) {
                                        ++hitCount;
                                        // In these modes the hit lowers energy2 without changing
                                        // mode.
                                        if (mode != 21 && mode != 20 && mode != 30 && mode != 22 && mode != 31 && mode != 26 && mode != 23 && mode != 24 && mode != 36) {
                                            mode = mode != 2 && mode != 3 && mode != 16 && mode != 25 && mode != 35 ? 4 : 35;
                                        }
                                        energy2 -= 10;
                                    }
                                    obj[3] = 3;
                                }
                                break;
                            case 3:
                                // Climbs 4 px per frame step while within screenRows << 1 of the
                                // player vertically, and moves 4 px along its facing while within
                                // tileX << 2 horizontally. Leaving either range turns it round and
                                // resumes the chase.
                                if (Math.abs(cameraY + offsetY - (obj[2] + obj[8])) < screenRows << 1) {
                                    if (obj[4] < 336 && (animTick & 1) == 0) {
                                        ++obj[4];
                                        obj[8] -= 4;
                                    } else if (obj[4] == 336) {
                                        obj[4] = 334;
                                        animTick = 0;
                                    }

                                    ++animTick;
                                } else {
                                    obj[3] = 1;
                                    obj[5] = (short) (4 - obj[5]);
                                    animTick = 0;
                                }

                                if (Math.abs(scrollX + playerX - (obj[1] + obj[7])) < tileX << 2) {
                                    obj[7] += obj[5] == 0 ? -4 : 4;
                                } else {
                                    animTick = 0;
                                    obj[3] = 1;
                                    obj[5] = (short) (4 - obj[5]);
                                }
                                break;
                            case 4:
                                obj[4] = -1;
                                break;
                            case 5:
                                // Recoil. It climbs as in state 3 but moves against its facing
                                // until tileX << 2 away, then chases again.
                                if (obj[4] < 336 && (animTick & 1) == 0) {
                                    ++obj[4];
                                    obj[8] -= 4;
                                } else if (obj[4] == 336) {
                                    animTick = 0;
                                    obj[4] = 334;
                                }

                                ++animTick;
                                if (Math.abs(scrollX + playerX - (obj[1] + obj[7])) < tileX << 2) {
                                    obj[7] += obj[5] == 0 ? 4 : -4;
                                } else {
                                    animTick = 0;
                                    obj[3] = 1;
                                }
                        }

                        // State 2 is the dead state and is never drawn.
                        if (obj[3] != 2) {
                            renderer.addDraw(obj[1] + obj[7], obj[2] + obj[8], obj[4], 4, obj[5]);
                        }
                        break;
                    case 57:
                        // Drawn only in states 0 and 3. Type 65 picks up rows in state 2 and sets
                        // them to 3.
                        if (obj[3] == 0 || obj[3] == 3) {
                            renderer.addDraw(obj[1], obj[2], obj[4], 4, 0);
                        }
                        break;
                    case 58:
                        // obj[6] and obj[7] are row indices into objects or hazards, depending on
                        // the state. obj[3] is both the pressed flag and a 1 px draw offset; frame
                        // 318 is pressed and 317 is raised.
                        switch (obj[5]) {
                            case 0:
                                // Presses when its target row has reached its end y obj[3] or the
                                // player is on it. A linked row waiting in state 5 is then set to
                                // 6.
                                if (objects[obj[6]][2] < objects[obj[6]][3] && checkPlayerOverlap(obj[1] - 12, obj[2] - 16, 24, 32) != 1) {
                                    break;
                                }

                                if (objects[obj[7]][5] == 5) {
                                    objects[obj[7]][5] = 6;
                                }

                                obj[5] = 1;
                                break;
                            case 1:
                                // Stays pressed while the target is in any state above 0 or the
                                // player is on it. On release, a linked row in state 7 is set to
                                // 9.
                                if (objects[obj[6]][5] > 0 || checkPlayerOverlap(obj[1] - 12, obj[2] - 16, 24, 32) == 1) {
                                    obj[3] = 1;
                                    obj[4] = 318;
                                    break;
                                } else {
                                    if (objects[obj[7]][5] == 7) {
                                        objects[obj[7]][5] = 9;
                                    }

                                    obj[5] = 0;
                                    obj[3] = 0;
                                    obj[4] = 317;
                                }
                                break;
                            case 2:
                                // Pressed when the hazard's field 6 equals its field 3, and
                                // released once it is 8 or more below. In between, nothing
                                // changes.
                                if (hazards[obj[6]][6] == hazards[obj[6]][3]) {
                                    hazards[obj[7]][5] = 3;
                                    obj[3] = 1;
                                    obj[4] = 318;
                                } else if (hazards[obj[6]][6] <= hazards[obj[6]][3] - 8) {
                                    hazards[obj[7]][5] = 2;
                                    obj[3] = 0;
                                    obj[4] = 317;
                                }
                                break;
                            case 3:
                                if (objects[obj[6]][2] >= objects[obj[6]][3]) {
                                    hazards[obj[7]][5] = 3;
                                    obj[3] = 1;
                                    obj[4] = 318;
                                }
                                break;
                            case 5:
                                // Records this row's index in the linked row once the target has
                                // arrived.
                                if (objects[obj[6]][2] >= objects[obj[6]][3]) {
                                    objects[obj[7]][6] = (short) i;
                                    obj[3] = 1;
                                    obj[4] = 318;
                                }
                                break;
                            case 6:
                                // Held down when enemies[0], measured at enemies[0][1] +
                                // |enemies[0][3]|, is within 12 px either side, or when the player
                                // is on it. Without either, it stays pressed only once objects[10]
                                // has reached its end y.
                                if ((enemies[0][1] + Math.abs(enemies[0][3]) < obj[1] - 12 || enemies[0][1] + Math.abs(enemies[0][3]) >= obj[1] + 12) && checkPlayerOverlap(obj[1] - 12, obj[2] - 16, 24, 32) != 1) {
                                    if (objects[10][2] >= objects[10][3]) {
                                        hazards[obj[7]][5] = 2;
                                        obj[3] = 1;
                                        obj[4] = 318;
                                        break;
                                    }

                                    hazards[obj[7]][5] = 3;
                                    obj[3] = 0;
                                    obj[4] = 317;
                                } else {
                                    hazards[obj[7]][5] = 2;
                                    obj[3] = 1;
                                    obj[4] = 318;
                                    // For up to 81 frames (animSpeed 0 to 80), and while
                                    // actionType is under 10, the enemy is held in state 5 on
                                    // frame 27. After that it goes to state 6.
                                    if (animSpeed <= 80 && actionType < 10) {
                                        enemies[0][7] = 5;
                                        enemies[0][12] = 1;
                                        enemies[0][8] = 27;
                                        ++animSpeed;
                                    } else {
                                        // Folds the offset into x while keeping x + |offset|, the
                                        // point used for hit tests, unchanged. With enemies[0][9]
                                        // at 0, x grows by |offset| - enemies[0][5] and the offset
                                        // becomes -enemies[0][5]; otherwise x grows by |offset|
                                        // and the offset becomes 0.
                                        enemies[0][1] = (short) (enemies[0][1] + (enemies[0][9] == 0 ? Math.abs(enemies[0][3]) - enemies[0][5] : Math.abs(enemies[0][3])));
                                        enemies[0][3] = (short) (enemies[0][9] == 0 ? -enemies[0][5] : 0);
                                        enemies[0][7] = 6;
                                        enemies[0][12] = 0;
                                        enemies[0][8] = (short) animationTable[enemies[0][0]][enemies[0][7]][enemies[0][12]];
                                    }
                                }
                                break;
                            case 7:
                                if ((enemies[0][1] + Math.abs(enemies[0][3]) < obj[1] - 12 || enemies[0][1] + Math.abs(enemies[0][3]) >= obj[1] + 12) && checkPlayerOverlap(obj[1] - 12, obj[2] - 16, 24, 32) != 1) {
                                    hazards[obj[7]][5] = 3;
                                    obj[3] = 0;
                                    obj[4] = 317;
                                } else {
                                    hazards[obj[7]][5] = 2;
                                    obj[3] = 1;
                                    obj[4] = 318;
                                }
                        }

                        // obj[3] lowers a pressed plate by 1 px.
                        renderer.addDraw(obj[1], obj[2] + obj[3], obj[4], 4, 0);
                        break;
                    case 59:
                        if (obj[3] == 1) {
                            // Taken only while energy2 is below 100; it refills to 100 and counts
                            // in bonusCount. It is drawn only in state 1, which type 53 sets.
                            if (energy2 < 100 && checkPlayerOverlap(obj[1] - renderer.tileHeaders[367][2], obj[2] - renderer.tileHeaders[367][3], renderer.tileHeaders[367][0], renderer.tileHeaders[367][1]) == 1) {
                                energy2 = 100;
                                obj[3] = 2;
                                ++bonusCount;
                            }

                            renderer.addDraw(obj[1], obj[2], 367, 4, 0);
                        }
                        break;
                    case 61:
                        switch (obj[3]) {
                            case 0:
                                // obj[6] and obj[7] are the x and y offsets of two sprites drawn
                                // mirrored through the centre. State 0 spreads them out over 28
                                // frames.
                                renderer.addDraw(obj[1] + 28, obj[2], obj[4], 4, obj[5]);
                                renderer.addDraw(obj[1] - 28, obj[2], obj[4], 4, obj[5] + 2);
                                if (obj[6] >= 28) {
                                    obj[3] = 1;
                                } else {
                                    ++obj[6];
                                }
                                break;
                            case 1:
                                byte frameLeft;
                                int frameTop;
                                byte frameWidth;
                                int frameHeight;
                                // State 1 walks the offset round the 56x56 square at 2 px per
                                // frame, in side order 0, 3, 2, 1, and hands over to state 2 at
                                // the end of side 1. State 2 goes round the other way, in order 1,
                                // 2, 3, 0, and hands back at the end of side 0.
                                switch (obj[5]) {
                                    case 0:
                                        if (obj[7] > -28) {
                                            obj[7] -= 2;
                                        } else {
                                            obj[5] = 3;
                                        }
                                        break;
                                    case 1:
                                        if (obj[6] < 28) {
                                            obj[6] += 2;
                                        } else {
                                            obj[3] = 2;
                                        }
                                        break;
                                    case 2:
                                        if (obj[7] < 28) {
                                            obj[7] += 2;
                                        } else {
                                            obj[5] = 1;
                                        }
                                        break;
                                    case 3:
                                        if (obj[6] > -28) {
                                            obj[6] -= 2;
                                        } else {
                                            obj[5] = 2;
                                        }
                                }

                                if (mode != 5 && hitCount == 0) {
                                    // Each sprite's box is its frame size placed by the frame
                                    // anchor, tested at both mirrored positions. The test runs
                                    // only while hitCount is 0 and mode is not 5.
                                    frameLeft = renderer.tileHeaders[obj[4]][2];
                                    frameTop = renderer.tileHeaders[obj[4]][3];
                                    frameWidth = renderer.tileHeaders[obj[4]][0];
                                    frameHeight = renderer.tileHeaders[obj[4]][1];
                                    if (checkPlayerOverlap(obj[1] - frameLeft - obj[6], obj[2] - frameTop - obj[7], frameWidth, frameHeight) == 1 || checkPlayerOverlap(obj[1] - frameLeft + obj[6], obj[2] - frameTop + obj[7], frameWidth, frameHeight) == 1) {
                                        ++hitCount;
                                        mode = mode != 2 && mode != 3 && mode != 16 && mode != 25 && mode != 35 ? 4 : 35;
                                        energy2 -= 10;
                                        frameIndex = 0;
                                    }
                                }

                                renderer.addDraw(obj[1] + obj[6], obj[2] + obj[7], obj[4] + 1, 4, obj[5]);
                                // Adding 2 for 0 and 1 and subtracting 2 for 2 and 3 maps
                                // transforms 0, 1, 2, 3 to 2, 3, 0, 1 for the mirrored sprite.
                                renderer.addDraw(obj[1] - obj[6], obj[2] - obj[7], obj[4] + 1, 4, obj[5] + (obj[5] < 2 ? 2 : -2));
                                break;
                            case 2:
                                switch (obj[5]) {
                                    case 0:
                                        if (obj[7] < 28) {
                                            obj[7] += 2;
                                        } else {
                                            obj[3] = 1;
                                        }
                                        break;
                                    case 1:
                                        if (obj[6] > -28) {
                                            obj[6] -= 2;
                                        } else {
                                            obj[5] = 2;
                                        }
                                        break;
                                    case 2:
                                        if (obj[7] > -28) {
                                            obj[7] -= 2;
                                        } else {
                                            obj[5] = 3;
                                        }
                                        break;
                                    case 3:
                                        if (obj[6] < 28) {
                                            obj[6] += 2;
                                        } else {
                                            obj[5] = 0;
                                        }
                                }

                                if (mode != 5 && hitCount == 0) {
                                    frameLeft = renderer.tileHeaders[obj[4]][2];
                                    frameTop = renderer.tileHeaders[obj[4]][3];
                                    frameWidth = renderer.tileHeaders[obj[4]][0];
                                    frameHeight = renderer.tileHeaders[obj[4]][1];
                                    if (checkPlayerOverlap(obj[1] - frameLeft - obj[6], obj[2] - frameTop - obj[7], frameWidth, frameHeight) == 1 || checkPlayerOverlap(obj[1] - frameLeft + obj[6], obj[2] - frameTop + obj[7], frameWidth, frameHeight) == 1) {
                                        ++hitCount;
                                        mode = 4;
                                        energy2 -= 10;
                                        frameIndex = 0;
                                    }
                                }

                                renderer.addDraw(obj[1] - obj[6], obj[2] - obj[7], obj[4] + 1, 4, obj[5]);
                                renderer.addDraw(obj[1] + obj[6], obj[2] + obj[7], obj[4] + 1, 4, obj[5] + (obj[5] < 2 ? 2 : -2));
                        }
                        break;
                    case 62:
                        switch (obj[3]) {
                            case 0:
                                // Woken by the player within tileX << 2 on either side.
                                if (checkPlayerOverlap(obj[1] - (tileX << 2), obj[2], tileX << 3, renderer.tileHeaders[obj[4]][1]) == 1) {
                                    obj[3] = 1;
                                }
                                break;
                            case 1:
                                if (obj[4] < 345) {
                                    ++obj[4];
                                    obj[2] -= 2;
                                } else {
                                    // After rising through its frames, it releases row obj[5] at
                                    // this x.
                                    objects[obj[5]][1] = obj[1];
                                    objects[obj[5]][6] = 1;
                                    obj[3] = 2;
                                }
                                break;
                            case 2:
                                // Its hit box is twice the frame width. Breaking it sets field 9
                                // of rows obj[5] to obj[5] + 2 to -1, which makes those rows
                                // remove themselves after their death frames in the type 55
                                // handler.
                                if ((mode == 13 || mode == 14 || mode == 15 || mode == 16 || mode == 17) && checkHit(obj[1] - (renderer.tileHeaders[obj[4]][0] - renderer.tileHeaders[obj[4]][2]), obj[2] - renderer.tileHeaders[obj[4]][3], renderer.tileHeaders[obj[4]][0] * 2, renderer.tileHeaders[obj[4]][1]) == 1) {
                                    obj[4] = 341;
                                    objects[obj[5]][9] = -1;
                                    objects[obj[5] + 1][9] = -1;
                                    objects[obj[5] + 2][9] = -1;
                                    obj[3] = 3;
                                }
                                break;
                            case 3:
                                if (obj[4] < 342) {
                                    ++obj[4];
                                    renderer.addDraw(obj[1], obj[2], 332, 4, 0);
                                } else {
                                    obj[1] = -900;
                                }
                        }

                        // Frames above 342 get a mirrored second half, drawn one frame width to
                        // the right.
                        if (obj[1] != -900 && obj[3] < 4) {
                            renderer.addDraw(obj[1], obj[2] + 2, obj[4], 4, 0);
                            if (obj[4] > 342) {
                                renderer.addDraw(obj[1] + renderer.tileHeaders[obj[4]][0], obj[2] + 2, obj[4], 4, 4);
                            }
                        }
                        break;
                    case 63:
                        if (obj[4] < 363) {
                            ++obj[4];
                        } else {
                            obj[4] = 361;
                        }

                        renderer.addDraw(obj[1], obj[2], obj[4], 4, 0);
                        renderer.addDraw(obj[1] + renderer.tileHeaders[obj[4]][0], obj[2], obj[4], 4, 4);
                        break;
                    case 64:
                        combo = 0;
                        if (obj[7] == 0) {
                            // Starts when the player is on it and the stop counter obj[5] is at
                            // most obj[6]; each start advances obj[5].
                            if (obj[5] <= obj[6] && checkBossLine(obj[1] - 32, obj[2], 64, 16) == 1) {
                                obj[7] = 1;
                                combo = 1;
                                ++obj[5];
                            }
                        } else if (obj[7] == 1) {
                            // For stop 4 the target is objects[3]'s y less obj[3] and 8; otherwise
                            // it is 40 px above row obj[5]. While below the target it rises 8 px a
                            // frame with the camera. Key state 1 is cleared, and so is 5 or 2
                            // depending on facing.
                            if (obj[2] > (obj[5] == 4 ? objects[3][2] - obj[3] - 8 : objects[obj[5]][2] - 40)) {
                                GameCanvas.keyStates[1] = false;
                                if (facing == 0) {
                                    GameCanvas.keyStates[5] = false;
                                } else {
                                    GameCanvas.keyStates[2] = false;
                                }

                                // A checkBlocked result of 1 while rising kills the player.
                                if (checkBlocked() == 1) {
                                    mode = 5;
                                    frameIndex = 0;
                                    currentFrame = (short) glyphIndexTable[mode][frameIndex];
                                    energy2 = 0;
                                }

                                obj[2] -= 8;
                                cameraY -= 8;
                            } else {
                                obj[7] = 0;
                            }
                        }

                        if (obj[2] - obj[3] > screenRows << 3) {
                            for (scrollBlocked = 0; scrollBlocked < cameraY; scrollBlocked += 8) {
                                renderer.addDraw(obj[1], obj[2] - scrollBlocked, 322, 4, 0);
                            }
                        } else {
                            for (scrollBlocked = 0; scrollBlocked < obj[2] - obj[3]; scrollBlocked += 8) {
                                renderer.addDraw(obj[1], obj[2] - scrollBlocked, 322, 4, 0);
                            }
                        }

                        // This result replaces combo from the start test above, so combo ends each
                        // frame reflecting only this box.
                        if (checkBossLine(obj[1] - 30, obj[2], 60, 16) == 1) {
                            combo = 1;
                        } else {
                            combo = 0;
                        }

                        renderer.addDraw(obj[1], obj[2] + renderer.tileHeaders[obj[4]][1] / 2, obj[4], 4, 0);
                        break;
                    case 65:
                        switch (obj[3]) {
                            case 0:
                                if (checkPlayerOverlap(obj[1] - 24, obj[2], 48, 64) == 1) {
                                    // take the last waiting object of type 57 into this one
                                    for (scrollBlocked = len - 1; scrollBlocked >= 0; scrollBlocked--) {
                                        if (objects[scrollBlocked][0] == 57 && objects[scrollBlocked][3] == 2) {
                                            objects[scrollBlocked][3] = 3;
                                            objects[scrollBlocked][1] = (short) (obj[1] + 8);
                                            objects[scrollBlocked][2] = (short) (obj[2] + 32);
                                            obj[3] = 1;
                                            obj[5] = (short) scrollBlocked;
                                            // Row 20 also sets ammo, which drives the level switch
                                            // in state 1.
                                            if (i == 20) {
                                                ammo = 1;
                                            }
                                            break;
                                        }
                                    }
                                }

                                // The low bit of app.lastTime alternates frames 378 and 379 and a
                                // 2 px bob.
                                renderer.addDraw(obj[1] + 4, obj[2] - 2, (short) (int) (378L + (app.lastTime & 1L)), 4, 4);
                                renderer.addDraw(obj[1] + 4, (short) (int) (obj[2] + 26 - ((app.lastTime & 1L) << 1)), 371, 4, 1);
                                break;
                            case 1:
                                // Row 22 starts a fade once the camera is at y 740 or more. When
                                // the fade completes, text set 29 is loaded and bombs is set to 1,
                                // so it does not repeat while bombs stays 1.
                                if (i == 22 && bombs == 0 && cameraY >= 740) {
                                    // The fade counts transitionStep up to 32 and then sets
                                    // menuFlag. From the next frame the else branch does the
                                    // switch.
                                    if (GameCanvas.transitionStep < 32 && GameCanvas.menuFlag == 0) {
                                        ++GameCanvas.transitionStep;
                                        if (GameCanvas.transitionStep == 32) {
                                            GameCanvas.menuFlag = 1;
                                        }
                                    } else {
                                        bombs = 1;
                                        levelIndex = 29;
                                        currentLevel2 = levelIndex + 0;
                                        levelNames = levelTexts[levelIndex];
                                        lastTick = 0;
                                        resetSprite();
                                        clearEvents();
                                        frameIndex = 0;
                                        mode = 0;
                                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                                        facing = 4;
                                        SpriteSheet.spareByte = 0;
                                        SpriteSheet.fadeLevel = 0;
                                        levelState = 5;
                                        resetFlag = 0;
                                        GameCanvas.curtainBottom = 0;
                                        GameCanvas.curtainTop = 0;
                                    }
                                }

                                if (ammo == 1) {
                                    if (GameCanvas.transitionStep < 32 && GameCanvas.menuFlag == 0) {
                                        ++GameCanvas.transitionStep;
                                        if (GameCanvas.transitionStep == 32) {
                                            GameCanvas.menuFlag = 1;
                                        }
                                    } else {
                                        levelIndex = 6;
                                        currentLevel2 = levelIndex + 0;
                                        levelNames = levelTexts[levelIndex];
                                        lastTick = 0;
                                        resetSprite();
                                        clearEvents();
                                        frameIndex = 0;
                                        mode = 0;
                                        facing = 4;
                                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                                        enemies[0][1] = 432;
                                        enemies[0][2] = 324;
                                        enemies[0][9] = 0;
                                        SpriteSheet.spareByte = 0;
                                        SpriteSheet.fadeLevel = 0;
                                        levelState = 3;
                                        columnCount = 2;
                                        fadeOut = 4;
                                        GameCanvas.curtainBottom = 0;
                                        GameCanvas.curtainTop = 0;
                                        blockedFlag = false;
                                        startTime = System.currentTimeMillis();
                                    }
                                }

                                renderer.addDraw(obj[1] + 4, obj[2] - 2, 379, 4, 4);
                                break;
                            case 2:
                                --obj[6];
                                renderer.addDraw(obj[1] + 4, obj[2] + renderer.tileHeaders[348][1] / 2 + 4, 348, 4, 0);
                                // States 2 and 3 swap each time the countdown obj[6] lands on a
                                // multiple of 4. They finish at state 4 on the first value at or
                                // below 0 that is not one: from 9 it swaps at 8, 4 and 0 and ends
                                // at -1.
                                if ((obj[6] & 3) == 0) {
                                    playSound(3);
                                    obj[3] = 3;
                                } else if (obj[6] <= 0) {
                                    obj[3] = 4;
                                }

                                renderer.addDraw(obj[1] + 4, obj[2] - 2, 379, 4, 4);
                                break;
                            case 3:
                                --obj[6];
                                renderer.addDraw(obj[1] + 4, obj[2] + renderer.tileHeaders[obj[4]][1] / 2 + 4, obj[4], 4, 4);
                                if ((obj[6] & 3) == 0) {
                                    obj[3] = 2;
                                } else if (obj[6] <= 0) {
                                    obj[3] = 4;
                                }

                                renderer.addDraw(obj[1] + 4, obj[2] - 2, 379, 4, 4);
                                break;
                            case 4:
                                playSound(3);
                                // Rows obj[5] and 26 are both set to state 1. State 6 has no case,
                                // so this object then stays idle and undrawn.
                                enqueueEvent(4, 357, objects[obj[5]][1], objects[obj[5]][2] + 8, i, 0);
                                obj[3] = 6;
                                objects[obj[5]][3] = 1;
                                objects[26][3] = 1;
                                renderer.addDraw(obj[1] + 4, obj[2] - 2, (short) (int) (378L + (app.lastTime & 1L)), 4, 4);
                                break;
                            case 5:
                                // Rows below 23 hand over to the next row, moving the camera so
                                // that row sits 48 px from the left and 80 px from the top. Row 23
                                // and above ends the sequence with levelState 0.
                                if (i < 23) {
                                    obj[3] = -1;
                                    scrollX = objects[i + 1][1] - 48;
                                    cameraY = objects[i + 1][2] - 80;
                                    objects[i + 1][3] = 2;
                                    renderer.scrollTo(scrollX, cameraY);
                                } else {
                                    obj[3] = -1;
                                    levelState = 0;
                                    isDead = true;
                                }
                        }
                        break;
                    case 66:
                        // This is tested before the overlap test, so the camera jump happens the
                        // frame after the touch, and again every frame while state is 1.
                        if (obj[3] == 1) {
                            scrollX = objects[obj[4]][1] - 40;
                            cameraY = objects[obj[4]][2] - 80;
                            objects[obj[4]][3] = 2;
                            levelState = 4;
                            renderer.scrollTo(scrollX, cameraY);
                        }

                        if (checkPlayerOverlap(obj[1] - 16, obj[2] - 16, 24, 24) == 1) {
                            obj[3] = 1;
                        }

                        renderer.addDraw(obj[1], obj[2], 317 + obj[3], 4, 0);
                        break;
                    case 67:
                        if (obj[3] == 1) {
                            if ((level < 0 || level > 2) && checkPlayerOverlap(obj[1] - renderer.tileHeaders[351][2], obj[2] - renderer.tileHeaders[351][3], renderer.tileHeaders[351][0], renderer.tileHeaders[351][1]) == 1 && mode != 28) {
                                obj[3] = 2;
                                // The event's x argument is tileX << 1 when facing is not 4 and
                                // ammo2 is nonzero, and tileX << 2 otherwise.
                                enqueueEvent(9, 10, facing != 4 && ammo2 != 0 ? tileX << 1 : tileX << 2, offsetY, facing, offsetY);
                                ++bonusCount;
                            }

                            renderer.addDraw(obj[1], obj[2], 351, 4, 0);
                        }
                        break;
                    case 68:
                        if (obj[3] == 0 && checkPlayerOverlap(obj[1] - 24, obj[2] - 48, 48, 48) == 1 && (level < 4 || level > 6 || mode != 21)) {
                            // Time since level start minus elapsedTime, narrowed to int and
                            // widened back. Each object saves once, in the order progress,
                            // counters, game.
                            elapsedTime3 = (int) (System.currentTimeMillis() - levelStartTime2 - elapsedTime);
                            obj[3] = 1;
                            saveProgress(saveSlot);
                            saveCounters(saveSlot);
                            saveGame(saveSlot);
                        }
                        break;
                    case 69:
                        // Fires only on levels above 2, in levelState 0, while energy is under
                        // 400, and once per object. obj[4] selects the text set.
                        if (energy < 400 && levelState == 0 && obj[3] == 0 && level > 2 && checkPlayerOverlap(obj[1] - 24, obj[2] - 48, 48, 48) == 1) {
                            levelState = 8;
                            levelIndex = obj[4];
                            currentLevel2 = levelIndex + 0;
                            levelNames = levelTexts[levelIndex];
                            SpriteSheet.spareByte = 1;
                            lastTick = 0;
                            lastPlayerState = levelState;
                            startTime = System.currentTimeMillis();
                            obj[3] = 1;
                        }
                        break;
                    case 70:
                        // 316 + 54 = 370 and 316 + 62 = 378, alternating with the low bit of
                        // app.lastTime.
                        renderer.addDraw(obj[1] + 5, obj[2] - 2, 316 + ((app.lastTime & 1L) == 0L ? 54 : 62), 4, 4);
                        if (checkPlayerOverlap(obj[1] - 24, obj[2], 48, 64) == 1) {
                            if (level == 4 || level == 5) {
                                canAdvance = true;
                                gameState.clearKeys();
                            }

                            if (level >= 10) {
                                bossActive = true;
                            }
                        }
                        break;
                    case 71:
                        // Drawn three ticks out of four, centred by obj[3] / 2, with its transform
                        // flipping between 0 and 4.
                        if ((app.lastTime & 3L) != 0L) {
                            renderer.addDraw(obj[1] - obj[3] / 2, obj[2] - obj[3] / 2, 350, 4, (int) ((app.lastTime & 1L) << 2));
                        }
                        break;
                    case 72:
                        // The outer test lets this type update anywhere, so drawing is limited to
                        // the view here.
                        if (obj[1] >= scrollX + playerX - (tileX << 3) && obj[1] <= scrollX + playerX + (tileX << 3) && obj[2] >= cameraY + offsetY - (screenRows << 3) && obj[2] <= cameraY + offsetY + (screenRows << 2) + 20) {
                            renderer.addDraw(obj[1], obj[2] + obj[7], 353, 4, obj[5]);
                        }

                        // Contact hurts once while hitCount is 0 and mode is not 5, always as mode
                        // 4.
                        if (mode != 5 && hitCount == 0 && checkPlayerOverlap(obj[1] - renderer.tileHeaders[353][2], obj[2] - renderer.tileHeaders[353][3] + obj[7], renderer.tileHeaders[353][0], renderer.tileHeaders[353][1]) == 1) {
                            ++hitCount;
                            mode = 4;
                            energy2 -= 10;
                            frameIndex = 0;
                        }

                        switch (obj[3]) {
                            case 0:
                            case 8:
                                // States 0 and 8 wait until obj[6] counts up to obj[4], then
                                // become 1 and 2 respectively.
                                if (obj[6] >= obj[4]) {
                                    obj[3] = (short) (obj[3] == 0 ? 1 : 2);
                                } else {
                                    ++obj[6];
                                }
                                break;
                            case 1:
                            case 2:
                                switch (obj[5]) {
                                    case 0:
                                        if (obj[7] > 0) {
                                            // 1 << obj[3] gives 2 px per frame in state 1 and 4 px
                                            // in state 2. obj[7] swings between 0 and 64 in state
                                            // 1, or 0 and 80 in state 2.
                                            obj[7] = (short) (obj[7] - (1 << obj[3]));
                                        } else {
                                            obj[5] = 2;
                                        }
                                        break;
                                    case 2:
                                        if (obj[7] < (obj[3] == 1 ? 64 : 80)) {
                                            obj[7] = (short) (obj[7] + (1 << obj[3]));
                                        } else {
                                            obj[5] = 0;
                                        }
                                }
                        }
                }
            }
        }
    }

}
