import com.nokia.mid.sound.Sound;
import java.util.Random;
import javax.microedition.lcdui.Image;

// Game screen: per-frame update, drawing of the boss, scrolling, handling of player input and
// the collision checks against hitboxes, objects and enemies.
public class GameScreen {

    public static short currentFrame;
    public static byte facing;
    public static byte[][] hitboxes;
    public static byte[][][] animations;
    public static byte[][] objects2;
    public static int level;
    public static int mode = 0;
    public static int scrollX;
    public static int cameraY;
    public static byte levelState;
    public static int playerX;
    public static int offsetY;
    public static int stepCount;
    public static int stepLimit;
    // Bit set of one-time messages that were already shown.
    private static long messageFlags;
    private static Random random;
    public static int ammo2;
    public static int tileSize = 32;
    public static byte statusFlag;
    public static int climbHeight;
    public static int fireCooldown;
    public static short powerLevel;
    private static byte rollDirection;
    public static short bonusPoints;
    public static short timeLeft;
    public static byte chargeLevel;
    public static byte ammo = 100;
    public static byte weapon = 1;
    public static byte menuIndex;
    public static byte frameAdvance;
    private static boolean paused;
    public static byte screenState = 0;
    private static byte previousScreenState = 0;
    public static int dialogLayoutX = 4;
    public static int dialogLayoutY = 4;
    public static Image spriteSheet;
    public byte pendingAction;
    private static int selectedIndex = -1;
    private static final byte[] tileToGlyphIndex = { 14, 14, 17, 17, 17, 15, 16, 36, 18 };
    public static Sound[] sounds;
    private static long startTime;
    private static int inputDelay;
    public static int frameIndex;
    public static int tileX;
    public static int screenRows;
    public static short[][] enemies;
    public static short[][] objects;
    private static int mapHeight;
    private static int mapRows;
    public static SpriteSheet renderer;
    public static ScorpionKingApp app;
    public static GameCanvas gameState;
    public static String[] currentTexts;
    public static int levelIndex;
    public static int lastTextIndex;
    public static short lastTick;
    public static String[][] levelTexts;

    public void update() {
        // This is stamped before any drawing or state update for the frame.
        app.frameStartTime = System.currentTimeMillis();
        // The background is skipped for screen states 17, 18, 23 and 25, and for 15 when it was
        // entered from 17.
        if (screenState != 17 && (screenState != 15 || previousScreenState != 17) && screenState != 23
                && screenState != 25 && screenState != 18) {
            renderer.drawBackground();
        }
        renderer.flush();
        renderer.drawHud(40, 24);
        updateState();
        drawSoftKeyLabels();
        app.waitFrame(90L);
    }

    private void drawBoss() {
        if (level == 3 && scrollX >= 700 && cameraY >= 700) {
            // (frameAdvance & 1) alternates tile 373 and 374 from frame to frame.
            renderer.addDraw(enemies[0][1], enemies[0][2] + 40, 373 + (frameAdvance & 1), 4, 0);
            renderer.addDraw(enemies[0][1], enemies[0][2] + 20, 373 + (frameAdvance & 1), 4, 0);
            int partCount = animations[enemies[0][8]].length;

            for (int part = 0; part < partCount; part++) {
                // This uses the same mirroring as in checkHit, but with enemies[0][9] as the
                // facing and tile indices offset by 138.
                renderer.addDraw((1 - (enemies[0][9] >> 1)) * -25 + enemies[0][1] + Math.abs(enemies[0][3])
                        + (1 - (enemies[0][9] >> 1)) * animations[enemies[0][8]][part][1]
                        + (1 - (enemies[0][9] >> 1)) * renderer.tileHeaders[animations[enemies[0][8]][part][0] + 138][2],
                        enemies[0][2] + enemies[0][4] + animations[enemies[0][8]][part][2]
                        + renderer.tileHeaders[animations[enemies[0][8]][part][0] + 138][3],
                        animations[enemies[0][8]][part][0] + 138, 2, enemies[0][9]);
            }

            renderer.addDraw(enemies[0][1] - 16, enemies[0][2] + 40, 373 + (frameAdvance & 1), 4, 0);
            renderer.addDraw(enemies[0][1] + 16, enemies[0][2] + 40, 373 + (frameAdvance & 1), 4, 0);
            renderer.addDraw(enemies[0][1], enemies[0][2] + 52, 372, 4, 0);
            // While frameAdvance is 0-4, it cycles 0,1,2,3,4,0 and keeps facing at 0. Values above
            // 4 are left to the block below.
            if (frameAdvance < 4) {
                facing = 0;
                frameAdvance++;
            } else if (frameAdvance == 4) {
                frameAdvance = 0;
            }

            if (frameAdvance < 5 && checkTriggerZone() == 1) {
                levelIndex = 0;
                // lastTextIndex is set three entries past levelIndex, so texts 0 to 3 are used.
                lastTextIndex = levelIndex + 3;
                currentTexts = levelTexts[levelIndex];
                lastTick = 0;
                levelState = 3;
                dialogLayoutX = 2;
                dialogLayoutY = 4;
                GameCanvas.curtainTop = 0;
                GameCanvas.curtainBottom = 0;
                mode = 0;
                frameIndex = 0;
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
                startTime = System.currentTimeMillis();
            }

            // Above 25, frameAdvance loops over 26-29. The boss frame jumps from 79 to 81, then
            // steps up only when frameAdvance is a multiple of 4, and wraps from 83 back to 81.
            if (frameAdvance > 25) {
                frameAdvance++;
                if (frameAdvance == 30) {
                    frameAdvance = 26;
                }

                if (enemies[0][8] == 79) {
                    enemies[0][8] = 81;
                } else if (enemies[0][8] < 83 && (frameAdvance & 3) == 0) {
                    enemies[0][8]++;
                } else if (enemies[0][8] == 83) {
                    enemies[0][8] = 81;
                }
            }
        }
    }

    private void updateScrolling() {
        // Horizontal bounds here come from scrollX, tileX * 8 and mapHeight * 8. At either end,
        // and in levels 0-2, the lead offset is reset to 0.
        if (scrollX <= 0 || scrollX + tileX * 8 >= mapHeight * 8 || level >= 0 && level <= 2) {
            ammo2 = 0;
        } else if ((mode < 20 || mode > 24) && (mode < 29 || mode > 32) && mode != 36 && mode != 26 && mode != 40) {
            if (facing == 0) {
                if (ammo2 < 32) {
                    ammo2 += 4;
                }

                if (levelState == 11 && ammo2 > 32) {
                    ammo2 -= 4;
                }
            } else if (ammo2 > -32) {
                ammo2 -= 4;
            }
        } else {
            // In the modes listed above, ammo2 is pulled toward 0 in steps of 8. Both ifs run in
            // one call.
            if (ammo2 < 0) {
                ammo2 += 8;
            }

            if (ammo2 > 0) {
                ammo2 -= 8;
            }
        }

        // In levels 4-6 and 10-12, tileSize eases toward 32 by 2. In levels 0-2 it is 0. Elsewhere
        // modes 2, 3, 16, 17 and 25 grow it to 48 by 4, and other modes shrink it back to 32.
        if ((level < 4 || level > 6) && (level < 10 || level > 12)) {
            if (level >= 0 && level <= 2) {
                tileSize = 0;
            } else if (mode != 2 && mode != 3 && mode != 16 && mode != 17 && mode != 25) {
                if (tileSize > 32) {
                    tileSize -= 4;
                }
            } else if (tileSize < 48) {
                tileSize += 4;
            }
        } else {
            if (tileSize < 32) {
                tileSize += 2;
            }

            if (tileSize > 32) {
                tileSize -= 2;
            }
        }
    }

    private void handleInput() {
        if (level >= 0 && level <= 2) {
            if (isDownPressed()) {
                // The view scrolls only once offsetY reaches screenRows * 4, and only while the
                // bottom edge, cameraY + screenRows * 8, is still above mapRows * 8. With
                // screenRows = 20 that is 80 and 160.
                if (offsetY >= screenRows << 2 && cameraY + (screenRows << 3) < mapRows << 3) {
                    cameraY += 4;
                }
            } else if (isUpPressed()) {
                if (offsetY <= screenRows << 2 && cameraY > 0) {
                    cameraY -= 4;
                } else {
                    offsetY = screenRows << 2;
                }
            } else if (isLeftPressed()) {
                if (playerX <= tileX << 2 && scrollX > 0) {
                    scrollX -= 4;
                }
            } else if (isRightPressed() && playerX >= tileX - 32 << 2 && scrollX + (tileX << 3) < mapHeight << 3) {
                scrollX += 4;
            }
            if (isFirePressed()) {
                GameCanvas.keyPressed[8] = false;
                mode = 19;
                frameIndex = 0;
            }
        } else {
            // This runs first, so mode 39 is what the left and right checks below see.
            if ((isLeftPressed() || isRightPressed()) && mode == 38) {
                mode = 39;
                frameIndex = 0;
            }
            if (isLeftPressed() && facing == 4 && (mode == 0 || mode == 2)) {
                mode = mode == 0 ? 1 : 3;
            } else if (isLeftPressed() && facing == 0 && (mode == 0 || mode == 2)) {
                GameCanvas.keyPressed[2] = false;
                facing = 4;
            }
            if (isRightPressed() && facing == 0 && (mode == 0 || mode == 2)) {
                mode = mode == 0 ? 1 : 3;
            } else if (isRightPressed() && facing == 4 && (mode == 0 || mode == 2)) {
                GameCanvas.keyPressed[5] = false;
                facing = 0;
            }
            if (isLeftPressed() && facing == 4 && mode == 10) {
                mode = 11;
            } else if (isLeftPressed() && facing == 0 && mode == 10) {
                mode = 27;
                facing = 4;
            } else if (isLeftPressed() && facing == 0 && mode == 20) {
                rollDirection = 2;
                mode = 21;
                frameIndex = 0;
            } else if (isLeftPressed() && frameIndex == 1 && facing == 4 && mode == 20) {
                mode = 32;
                frameIndex = 0;
            } else if (isLeftPressed() && facing == 0 && mode == 23) {
                facing = 4;
            } else if (isLeftPressed() && facing == 4 && mode == 23) {
                mode = 24;
                frameIndex = 0;
            } else if (isLeftPressed() && facing == 0 && mode == 30) {
                rollDirection = 2;
                mode = 36;
                frameIndex = 0;
            } else if (isLeftPressed() && facing == 4 && mode == 30) {
                mode = 31;
                frameIndex = 0;
            } else if (isLeftPressed() && facing == 0 && mode == 31 && frameIndex == 5) {
                rollDirection = 2;
                mode = 21;
                frameIndex = 0;
            } else if (isLeftPressed() && facing == 4 && mode == 31 && frameIndex == 5) {
                mode = 32;
                frameIndex = 0;
            }
            if (isRightPressed() && facing == 0 && mode == 10) {
                mode = 11;
            } else if (isRightPressed() && facing == 4 && mode == 10) {
                mode = 27;
                facing = 0;
            } else if (isRightPressed() && facing == 4 && mode == 20) {
                rollDirection = 2;
                mode = 21;
                frameIndex = 0;
            } else if (isRightPressed() && facing == 4 && mode == 23) {
                facing = 0;
            } else if (isRightPressed() && frameIndex == 1 && facing == 0 && mode == 20) {
                mode = 32;
                frameIndex = 0;
            } else if (isRightPressed() && facing == 0 && mode == 23) {
                mode = 24;
                frameIndex = 0;
            } else if (isRightPressed() && facing == 4 && mode == 30) {
                rollDirection = 2;
                mode = 36;
                frameIndex = 0;
            } else if (isRightPressed() && facing == 0 && mode == 30) {
                mode = 31;
                frameIndex = 0;
            } else if (isRightPressed() && facing == 4 && mode == 31 && frameIndex == 5) {
                rollDirection = 2;
                mode = 21;
                frameIndex = 0;
            } else if (isRightPressed() && facing == 0 && mode == 31 && frameIndex == 5) {
                mode = 32;
                frameIndex = 0;
            }
            if (isDownPressed() && (mode == 10 || mode == 38)) {
                mode = 8;
                frameIndex = 0;
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
            } else if (isDownPressed() && mode == 0) {
                mode = 2;
            } else if (isDownPressed() && mode == 20) {
                mode = 21;
                frameIndex = 0;
                rollDirection = 1;
            } else if (isDownPressed() && mode == 30) {
                mode = 31;
                frameIndex = 0;
            } else if (isDownPressed() && mode == 31 && frameIndex == 5) {
                mode = 21;
                frameIndex = 0;
                rollDirection = 1;
            } else if (isDownPressed() && mode == 2) {
                // Holding down in mode 2 pushes tileSize from 48 up to at most 72, in steps of 4.
                // Releasing lowers it again toward 48.
                if (tileSize >= 48 && tileSize < 72) {
                    tileSize += 4;
                }
            } else if (!isDownPressed() && mode == 2 && tileSize > 48) {
                tileSize -= 4;
            }
            // The player can stand up from mode 2 only when checkBlocked() reports 0.
            if (checkBlocked() == 0 && isUpPressed() && mode == 2) {
                GameCanvas.keyPressed[1] = false;
                mode = 0;
            } else if (isUpPressed() && mode == 20 && frameIndex > 0) {
                mode = 21;
                frameIndex = 0;
                rollDirection = 0;
            } else if (isUpPressed() && mode == 30) {
                mode = 31;
                frameIndex = 0;
            } else if (isUpPressed() && mode == 31 && frameIndex == 5) {
                mode = 21;
                frameIndex = 0;
                rollDirection = 0;
            } else if (isUpPressed() && mode == 0) {
                if (levelState == 9 || level >= 4 && level <= 6 || level >= 10 && level <= 12) {
                    // Look for a climbable tile above the player before jumping.
                    int direction = facing == 0 ? 1 : -1;
                    climbHeight = 0;
                    // The search tries heights 8, 12 and 16 in order, and offsets -24 to 24 in
                    // steps of 2, mirrored by facing. The lowest height with a tile in 453-456
                    // wins and gives mode 34; none found gives the plain jump, mode 7.
                    for (byte height = 8; height <= 16; height += 4) {
                        for (byte offset = -24; offset <= 24; offset += 2) {
                            int tile = tileAt(direction * offset, -height);
                            if (tile >= 453 && tile <= 456) {
                                climbHeight = height;
                                break;
                            }
                        }
                        if (climbHeight != 0) {
                            break;
                        }
                    }
                    mode = climbHeight != 0 ? 34 : 7;
                } else {
                    mode = 7;
                }
                frameIndex = 0;
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
            }
            // The checks above have already run and may have changed mode in this same frame. For
            // example, down at mode 0 sets mode 2, and fire then gives the crouch attack 16
            // instead of 13.
            if (isFirePressed() && (mode == 0 || mode == 2)) {
                if (weapon == 2) {
                    mode = mode == 0 ? 19 : 25;
                } else if (weapon == 1) {
                    if (mode == 0) {
                        if (checkEnemyOverlap() == 1) {
                            GameCanvas.keyPressed[8] = false;
                            mode = 37;
                        } else {
                            if (powerLevel >= 400 && gameState.attackCount > 20) {
                                GameCanvas.keyPressed[8] = false;
                                // This returns from the whole method, so the special and
                                // weapon-switch checks below are skipped for this frame.
                                return;
                            }
                            gameState.attackCount++;
                            // The attack is 13 three times in four. Otherwise it is 13 + (0..2),
                            // so 13 comes out with odds 5/6 and 14 and 15 with 1/12 each. The mask
                            // keeps nextInt() non-negative before the %.
                            mode = (byte) (13 + ((random.nextInt() & 3) == 0 ? (random.nextInt() & 0x7fffffff) % 3 : 0));
                        }
                    } else if (weapon == 1 && mode == 2) {
                        mode = 16;
                    }
                    frameIndex = 0;
                }
            } else if (isFirePressed() && mode == 20) {
                weapon = 1;
                mode = 30;
                frameIndex = 0;
            } else if (isFirePressed() && mode == 23) {
                weapon = 1;
                mode = 26;
                frameIndex = 0;
            } else if (isFirePressed() && mode == 30 && frameIndex == 3 && weapon == 1) {
                mode = 22;
                frameIndex = 0;
            } else if (isFirePressed() && mode == 10) {
                weapon = 1;
                mode = 38;
                frameIndex = 0;
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
            } else if (isFirePressed() && mode == 38) {
                mode = 18;
                frameIndex = 0;
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
            }
            // The charge only counts while fireCooldown is 0 or above 10. chargeLevel stops at 10.
            // The mode is switched only when it is not already 19 or 25, so holding fire does not
            // restart the animation.
            if (isFirePressed() && (fireCooldown == 0 || fireCooldown > 10) && level >= 3 && level <= 8 && weapon == 2
                    && ammo > 0 && (mode == 0 || mode == 2 || mode == 19 || mode == 25)) {
                if (chargeLevel < 10) {
                    chargeLevel++;
                }
                if (mode != 19 && mode != 25) {
                    mode = mode == 2 ? 25 : 19;
                    frameIndex = 0;
                    currentFrame = (short) glyphIndexTable[mode][frameIndex];
                }
            }
            if (isSpecialPressed() && (mode == 0 || mode == 2)) {
                mode = 28;
                frameIndex = 0;
            }
            if (isSwitchWeaponPressed() && (level < 0 || level > 2) && (mode == 0 || mode == 2)) {
                // The weapon cycles 1, 2, 1. It cannot be switched in levels 0-2.
                GameCanvas.keyPressed[3] = false;
                weapon++;
                if (weapon > 2) {
                    weapon = 1;
                }
            }
        }
    }

    public static int checkHit(int x, int y, int width, int height) {
        // Any exception raised while scanning counts as no hit, so callers only ever see 0 or 1.
        try {
            int index = hitboxes.length;

            while (--index >= 0) {
                byte[] box = hitboxes[index];
                if (box[3] == currentFrame && weapon == 1) {
                    // facing is 0 or 4 here, so (1 - (facing >> 1)) mirrors with +1 or -1 and
                    // (facing >> 2) is 0 or 1. For example, with box[1] = 10 and width 8, the box
                    // starts at base - 15 facing 0, and at base + 25 - 10 - 8 = base + 7 facing 4.
                    int boxX = (1 - (facing >> 1)) * -25 + scrollX + playerX + (1 - (facing >> 1)) * box[1]
                            - (facing >> 2) * renderer.tileHeaders[box[0] + 261][0];
                    int boxY = cameraY + offsetY + box[2];
                    byte boxWidth = renderer.tileHeaders[box[0] + 261][0];
                    byte boxHeight = renderer.tileHeaders[box[0] + 261][1];
                    // The comparisons are strict, so boxes that only share an edge do not count as
                    // overlapping.
                    if (x + width > boxX && boxX + boxWidth > x && boxY + boxHeight > y && y + height > boxY) {
                        return 1;
                    }
                }
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public int checkCollisions(int enemy) {
        // The enemy position adds the absolute values of [3] and [4], so the sign of those offsets
        // does not move the box.
        int enemyX = enemies[enemy][1] + Math.abs(enemies[enemy][3]);
        int enemyY = enemies[enemy][2] + Math.abs(enemies[enemy][4]);
        short enemyFacing = enemies[enemy][9];
        short enemyFrame = enemies[enemy][8];
        int hitboxCount = hitboxes.length;
        int objectCount = objects2.length;
        int hitboxIndex = hitboxCount;

        while (--hitboxIndex >= 0) {
            byte[] hitbox = hitboxes[hitboxIndex];
            if (hitbox[3] == currentFrame && weapon == 1) {
                int attackX = (1 - (facing >> 1)) * -25 + scrollX + playerX + (1 - (facing >> 1)) * hitbox[1]
                        - (facing >> 2) * renderer.tileHeaders[hitbox[0] + 261][0];
                int attackY = cameraY + offsetY + hitbox[2];
                byte attackWidth = renderer.tileHeaders[hitbox[0] + 261][0];
                byte attackHeight = renderer.tileHeaders[hitbox[0] + 261][1];
                int objectIndex = objectCount;

                while (--objectIndex >= 0) {
                    byte[] box = objects2[objectIndex];
                    if (box[1] == 1 && box[0] == enemyFrame) {
                        int boxX = (1 - (enemyFacing >> 1)) * -25 + enemyX + (1 - (enemyFacing >> 1)) * box[3]
                                - (enemyFacing >> 2) * renderer.tileHeaders[box[2] + 261][0];
                        int boxY = enemyY + box[4];
                        byte boxWidth = renderer.tileHeaders[box[2] + 261][0];
                        byte boxHeight = renderer.tileHeaders[box[2] + 261][1];
                        if (boxX + boxWidth > attackX && attackX + attackWidth > boxX && attackY + attackHeight > boxY
                                && boxY + boxHeight > attackY) {
                            // The first overlap wins. It plays sound 9, 10 or 11, queues event 7
                            // at the box corner and stops the scan.
                            playSound((byte) (9 + (random.nextInt() & 0x7fffffff) % 3));
                            enqueueEvent(7, 364, boxX, boxY);
                            return 1;
                        }
                    }
                }
            }
        }

        return 0;
    }

    public static int checkObjectHit(int enemyX, int enemyY, int enemyFrame, int enemyFacing) {
        int playerLeft = scrollX + playerX - 12;
        int playerTop = offsetY + cameraY;
        if (mode != 2 && mode != 3) {
            playerTop += 10;
        } else {
            playerTop += 20;
        }

        // Both boxes end at the same bottom, top + 55. Standing uses +10 and 45 high; modes 2 and
        // 3 use +20 and 35 high.
        int playerWidth = 22;
        int playerHeight = mode != 2 && mode != 3 ? 45 : 35;

        int index = objects2.length;

        while (--index >= 0) {
            byte[] box = objects2[index];
            if (box[1] == 1 && box[0] == enemyFrame) {
                int boxX = (1 - (enemyFacing >> 1)) * -25 + enemyX + (1 - (enemyFacing >> 1)) * box[3]
                        - (enemyFacing >> 2) * renderer.tileHeaders[box[2] + 261][0];
                int boxY = enemyY + box[4];
                byte boxWidth = renderer.tileHeaders[box[2] + 261][0];
                byte boxHeight = renderer.tileHeaders[box[2] + 261][1];
                if (playerLeft + playerWidth > boxX && boxX + boxWidth > playerLeft && boxY + boxHeight > playerTop
                        && playerTop + playerHeight > boxY) {
                    return 1;
                }
            }
        }

        return 0;
    }

    // Returns 1 when touching an object of type 53, 2 for type 57; the first touch of each shows a message.
    private static int findTeleportSpot(int x, int y, int tile) {
        int halfWidth = renderer.tileHeaders[tile][0] / 2;
        int halfHeight = renderer.tileHeaders[tile][1] / 2;
        // This tests only the central half of the sprite. For a 20-wide tile, halfWidth is 10, so
        // the box spans x + 5 to x + 15. Objects are taken as 18 by 18, with the top 4 rows
        // ignored.
        int left = x + (halfWidth - halfWidth / 2);
        int top = y + (halfHeight - halfHeight / 2);
        int index = objects.length;

        while (--index >= 0) {
            short[] object = objects[index];
            if (object[0] == 53 && object[3] == 0 && left + halfWidth > object[1] && object[1] + 18 > left
                    && top + halfHeight > object[2] + 4 && object[2] + 18 > top) {
                // The message bit is set only once, but 1 is still returned on every later touch.
                if ((messageFlags & 0x80L) == 0L) {
                    levelState = 8;
                    levelIndex = 39;
                    lastTextIndex = levelIndex + 0;
                    currentTexts = levelTexts[levelIndex];
                    lastTick = 0;
                    SpriteSheet.textBoxMode = 1;
                    messageFlags |= 0x80L;
                }
                return 1;
            }
            if (object[0] == 57 && object[3] == 0 && left + halfWidth > object[1] && object[1] + 18 > left
                    && top + halfHeight > object[2] + 4 && object[2] + 18 > top) {
                if ((messageFlags & 0x400L) == 0L) {
                    levelState = 8;
                    levelIndex = 68;
                    lastTextIndex = levelIndex + 0;
                    currentTexts = levelTexts[levelIndex];
                    lastTick = 0;
                    SpriteSheet.textBoxMode = 1;
                    messageFlags |= 0x400L;
                }
                return 2;
            }
        }

        return 0;
    }

    private static int checkSolid(int x, int y, int tile) {
        byte spriteW = renderer.tileHeaders[tile][0];
        byte spriteH = renderer.tileHeaders[tile][1];
        int index = SpriteSheet.mapObjects.length;

        while (--index >= 0) {
            short[] mapObject = SpriteSheet.mapObjects[index];
            if (level >= 0 && level <= 2) {
                if (mapObject[0] != 3 && x + 6 > mapObject[1] && mapObject[1] + 4 > x - 6
                        && y + 2 > mapObject[2] && mapObject[3] > y) {
                    if (tile == 310) {
                        if (mapObject[0] == 0 && y > mapObject[2]) {
                            mapObject[3] = (short) y;
                            if (objects[mapObject[4]][5] != 4) {
                                objects[mapObject[4]][5] = 1;
                            }
                        } else if (mapObject[0] != 0 && y > mapObject[2]) {
                            mapObject[1] = -900;
                            // This relies on the entries after this one belonging to the same
                            // group. Here index + 1 and index + 2 must exist, and for type 3
                            // below, index - 1 and index - 2 must exist. Moving the x values to
                            // -900 makes the overlap tests here stop matching them for normal x.
                            SpriteSheet.mapObjects[index + 2][1] = -900;
                            SpriteSheet.mapObjects[index + 2][3] = -900;
                            SpriteSheet.mapObjects[index + 1][1] = -900;
                            if (objects[mapObject[4]][5] != 4) {
                                objects[mapObject[4]][5] = 1;
                            }
                        }
                    }
                    return 1;
                }
                if (mapObject[0] == 3 && y + 4 > mapObject[2] - 3 && mapObject[2] + 3 > y
                        && x + 4 > mapObject[1] && mapObject[3] > x) {
                    if (tile == 310) {
                        // A value of 4 in objects[..][5] is never overwritten here. Anything else
                        // becomes 1.
                        if (objects[mapObject[4]][5] != 4) {
                            objects[mapObject[4]][5] = 1;
                        }

                        mapObject[1] = -900;
                        mapObject[3] = -900;
                        SpriteSheet.mapObjects[index - 1][1] = -900;
                        SpriteSheet.mapObjects[index - 2][1] = -900;
                    }
                    return 1;
                }
                continue;
            }
            // Outside levels 0-2 this loop changes extents but never returns 1, so the method
            // always answers 0 there.
            if (mapObject[0] == 1 && x + spriteW > mapObject[1] && mapObject[1] + 3 > x
                    && y + spriteH > mapObject[2] && mapObject[3] > y) {
                if (objects[mapObject[4]][5] != 4) {
                    objects[mapObject[4]][5] = 1;
                }

                // Type 52 collapses to zero height. Other types are cut down to y, but only when y
                // lies below the top.
                if (objects[mapObject[4]][0] == 52) {
                    mapObject[3] = mapObject[2];
                } else if (y > mapObject[2]) {
                    mapObject[3] = (short) y;
                }
                // In levels 10-12 this entry and its two following neighbours are all collapsed,
                // whatever happened above.
                if (level >= 10 && level <= 12) {
                    mapObject[3] = mapObject[2];
                    SpriteSheet.mapObjects[index + 2][3] = SpriteSheet.mapObjects[index + 2][1];
                    SpriteSheet.mapObjects[index + 1][3] = SpriteSheet.mapObjects[index + 1][2];
                }
            }
        }

        return 0;
    }
}
