import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * Game screen: traps, player drawing, HUD and the loading steps between screens.
 */
public class GameScreen {
    public static short frame;
    public static byte facing;
    public static short[][][] frameParts;
    public static byte[][] weaponParts;
    public static byte[][] byteGrid;
    public static byte indicatorFlag;
    public static byte dropState;
    public static int attackPhase;
    public static int playerState = 0;
    public static int cameraX;
    public static int cameraY;
    public static byte actionMode;
    public static int playerX;
    public static int playerY;
    public static int tickCount;
    private static byte savedActionMode;
    private static Random random;
    public static byte itemIndex;
    public static byte itemCount;
    public static int progress;
    public static int hurtTimer;
    private static byte stepDelay;
    private static short markerSprite = 323;
    public static short spriteOffset;
    public static byte pickupCount;
    public static byte weaponTimer;
    private static byte stageFlag;
    private static byte bonusFlag;
    public static byte health = 100;
    public static byte weaponType = 1;
    private static byte introStep;
    public static byte menuState;
    public static byte[][] menuItems;
    public static byte screenId = 0;
    public static byte menuCursor = 0;
    private static byte blinkState = 0;
    public static int menuStart = 4;
    public static int menuEnd = 4;
    public static Image backgroundImage;
    public byte pendingAction;
    private static final byte[] animLengths = {14, 14, 17, 17, 17, 15, 16, 36, 18};
    public static byte volume = 5;
    private static int killCount;
    private static long startTime;
    public static int animStep;
    public static int screenCols;
    public static int screenRows;
    public static short[][] enemies;
    private static int levelIndex;
    public static short[][] objects;
    public static short[][] traps;
    public static Renderer renderer;
    public static ScorpionKingApp app;
    public static GameCanvas canvas;
    public static byte[][][] menuTables;
    public static int checkpointY;
    public static int checkpointX;
    public static int savedCheckpointX;
    public static int savedCheckpointY;

    /** Updates and draws every trap near the view (type in column 0). */
    public void updateTraps() {
        int count = traps.length;
        for (int index = 0; index < count; index++) {
            short[] trap = traps[index];
            // Type 0 traps pass this test wherever they are, so a crushing block keeps cycling off
            // screen. Every other type is skipped unless it lies within screenCols*8 px
            // horizontally and screenRows*8 px vertically of the player's world position; with
            // screenCols 22 that is ±176 px.
            if (trap[0] == 0 || trap[1] >= cameraX + playerX - (screenCols << 3) && trap[1] <= cameraX + playerX + (screenCols << 3)
                    && trap[2] >= cameraY + playerY - (screenRows << 3) && trap[2] <= cameraY + playerY + (screenRows << 3)) {
                switch (trap[0]) {
                    case 0:
                        // Crushing block: drops, waits, then rises again
                        if (trap[1] >= cameraX + playerX - (screenCols << 3) && trap[1] <= cameraX + playerX + (screenCols << 3) && trap[2] >= cameraY + playerY - (screenRows << 3)
                                && trap[2] <= cameraY + playerY + (screenRows << 2) + 20) {
                            renderer.drawSprite(trap[1], trap[2] + trap[6], trap[4], 4, 0);
                            renderer.drawSprite(trap[1], trap[2], trap[4] + 1, 4, 0);
                            // This is the last drop step, one 8 px step before the end, so the
                            // impact effect and sound play once per drop.
                            if (trap[6] == trap[3] - 8 && trap[5] == 0) {
                                spawnEffect(5, 331, trap[1], trap[2] + trap[6] + 16, 0, 4);
                                playSound(5);
                            }
                            // A crush kills outright: health goes to 0 and the state 5 animation
                            // restarts. The state check keeps it from restarting every tick.
                            if (playerState != 5 && hitsPlayer(trap[1] - 12, trap[2] + trap[6] - 16, 24, 8) == 1) {
                                playerState = 5;
                                animStep = 0;
                                frame = (short) animFrames[playerState][animStep];
                                health = 0;
                            }
                        }
                        // The loop marks five tiles, at x from trap[1]+16 down to trap[1]-16, one
                        // row below the trap origin.
                        if (renderer.tiles[(trap[2] + 8) / 8 * renderer.mapWidth + (trap[1] - 24) / 8] != 512) {
                            for (int col = -16; col < 24; col += 8) {
                                renderer.tiles[(trap[2] + 8) / 8 * renderer.mapWidth + (trap[1] - col) / 8] = 512;
                            }
                        }
                        if (trap[5] == 0) {
                            // The block drops 8 px per tick, so trap[3] must be a multiple of 8.
                            // Otherwise trap[6] passes it, no branch below matches, and the block
                            // stops in place.
                            if (trap[6] < trap[3]) {
                                for (int col = -16; col < 24; col += 8) {
                                    renderer.tiles[(trap[2] + 16) / 8 * renderer.mapWidth + (trap[1] - col) / 8] = 512;
                                }
                                trap[6] += 8;
                                break;
                            }
                            if (trap[6] == trap[3] && trap[7] < 25) {
                                trap[7]++;
                                break;
                            }
                            if (trap[6] == trap[3] && trap[7] == 25) {
                                trap[5] = 1;
                                trap[7] = 0;
                            }
                            break;
                        }
                        if (trap[5] == 1) {
                            if (trap[6] > 0) {
                                // Rising moves 2 px per tick, so the offset lands on 16 exactly.
                                // At that point the row under the block is set back to tile 270.
                                if (trap[6] == 16) {
                                    for (int col = -16; col < 24; col += 8) {
                                        renderer.tiles[(trap[2] + 16) / 8 * renderer.mapWidth + (trap[1] - col) / 8] = 270;
                                    }
                                }
                                trap[6] -= 2;
                                break;
                            }
                            // After rising, the block waits 75 ticks at offset 0 before dropping
                            // again. The wait at the bottom is 25 ticks.
                            if (trap[6] == 0 && trap[7] < 75) {
                                trap[7]++;
                                break;
                            }
                            if (trap[6] == 0 && trap[7] == 75) {
                                trap[5] = 0;
                                trap[7] = 0;
                            }
                        }
                        break;
                    case 1:
                        {
                            // Explosion: hurts the player and knocks out enemies in range
                            if (playerState != 28 && playerState != 5 && hurtTimer == 0 && hitsPlayer(trap[1] - renderer.spriteRects[trap[4]][2], trap[2] - renderer.spriteRects[trap[4]][3],
                                    renderer.spriteRects[trap[4]][0] * 2, renderer.spriteRects[trap[4]][1]) == 1 && (attackPhase < 0 || attackPhase > 2)) {
                                // In state 6 hurtTimer stays 0, so the explosion can hit again on
                                // the next tick. In other states hurtTimer rises, and the
                                // hurtTimer == 0 test then stops repeat hits.
                                if (playerState == 6) {
                                    hurtTimer = 0;
                                } else {
                                    hurtTimer++;
                                }
                                // States 2, 3, 16, 25 and 35 go to state 35 when hit; every other
                                // state goes to 4.
                                playerState = playerState != 2 && playerState != 3 && playerState != 16 && playerState != 25 && playerState != 35 ? 4 : 35;
                                health -= 20;
                            }
                            // Frames loop through 361..363. A value below 361 first counts up into
                            // that range.
                            if (trap[4] < 363) {
                                trap[4]++;
                            } else {
                                trap[4] = 361;
                            }
                            int n = enemies.length;
                            while (--n >= 0) {
                                // Only enemies below state 8 are caught, and each one moves to 8,
                                // so killCount counts an enemy once.
                                if (enemies[n][7] < 8 && rectsOverlap(enemies[n][1] + Math.abs(enemies[n][3]) - 13,
                                        enemies[n][2] - renderer.spriteRects[enemies[n][8]][3], 22, 46, trap[1] - 24, trap[2] - 24,
                                        48, 48) == 1) {
                                    enemies[n][7] = 8;
                                    enemies[n][12] = 0;
                                    enemies[n][13] = 0;
                                    enemies[n][10] = 0;
                                    enemies[n][8] = (short) enemyAnimFrames[enemies[n][0]][enemies[n][7]][0];
                                    killCount++;
                                }
                            }
                            renderer.drawSprite(trap[1], trap[2], trap[4], 4, 0);
                            // The second half is drawn one sprite width to the right with
                            // transform 4. This is why the hit box above uses twice the sprite
                            // width.
                            renderer.drawSprite(trap[1] + renderer.spriteRects[trap[4]][0], trap[2], trap[4], 4, 4);
                            break;
                        }
                    case 2:
                        // trap[5] selects the phase. 0 counts 50 ticks, then opens frames up to
                        // 321 and strikes once. 1 closes back to 319. 2 stays open and strikes
                        // every tick. 3 closes and stays closed.
                        switch (trap[5]) {
                            case 0:
                                if (trap[3] < 50) {
                                    trap[3]++;
                                    break;
                                }
                                if (trap[3] >= 50 && trap[4] < 321) {
                                    trap[4]++;
                                    break;
                                }
                                if (trap[3] >= 50 && trap[4] == 321) {
                                    trap[3] = 0;
                                    trap[5] = 1;
                                    if (playerState != 5 && hitsPlayer(trap[1] - 4, trap[2] - 4, 48, 2 * renderer.spriteRects[trap[4]][1]) == 1) {
                                        playerState = 5;
                                        animStep = 0;
                                        frame = (short) animFrames[playerState][animStep];
                                        health = 0;
                                    }
                                    int n = objects.length;
                                    while (--n >= 0) {
                                        if (objects[n][0] == 54) {
                                            if (objects[n][6] < 2 && rectsOverlap(trap[1], trap[2] - 4, 48, 2 * renderer.spriteRects[trap[4]][1],
                                                    objects[n][1] + objects[n][7],
                                                    objects[n][2] - renderer.spriteRects[objects[n][4]][3],
                                                    renderer.spriteRects[objects[n][4]][0], renderer.spriteRects[objects[n][4]][1]) == 1) {
                                                // Setting [6] to 2 leaves the object out of the [6]
                                                // < 2 test, so each object is changed only once.
                                                objects[n][4] = 329;
                                                objects[n][6] = 2;
                                            }
                                            continue;
                                        }
                                        if (objects[n][0] == 55 && objects[n][6] < 2 && rectsOverlap(trap[1], trap[2] - 4, 48,
                                                2 * renderer.spriteRects[trap[4]][1], objects[n][1] + objects[n][7],
                                                objects[n][2] - renderer.spriteRects[objects[n][4]][3],
                                                renderer.spriteRects[objects[n][4]][0], renderer.spriteRects[objects[n][4]][1]) == 1) {
                                            objects[n][4] = 341;
                                            objects[n][6] = 2;
                                        }
                                    }
                                }
                                break;
                            case 1:
                                if (trap[4] > 319) {
                                    trap[4]--;
                                    break;
                                }
                                trap[5] = 0;
                                break;
                            case 2:
                                {
                                    if (trap[4] < 321) {
                                        trap[4] = 321;
                                    }
                                    if (playerState != 5 && hitsPlayer(trap[1] - 4, trap[2] - 4, 48, 2 * renderer.spriteRects[trap[4]][1]) == 1) {
                                        playerState = 5;
                                        animStep = 0;
                                        frame = (short) animFrames[playerState][animStep];
                                        health = 0;
                                    }
                                    int n = objects.length;
                                    while (--n >= 0) {
                                        if (objects[n][0] == 54) {
                                            if (objects[n][6] < 2 && rectsOverlap(trap[1], trap[2] - 4, 48, 2 * renderer.spriteRects[trap[4]][1],
                                                    objects[n][1] + objects[n][7],
                                                    objects[n][2] - renderer.spriteRects[objects[n][4]][3],
                                                    renderer.spriteRects[objects[n][4]][0], renderer.spriteRects[objects[n][4]][1]) == 1) {
                                                objects[n][4] = 329;
                                                objects[n][6] = 2;
                                            }
                                            continue;
                                        }
                                        if (objects[n][0] == 55 && objects[n][6] < 2 && rectsOverlap(trap[1], trap[2] - 4, 48,
                                                2 * renderer.spriteRects[trap[4]][1], objects[n][1] + objects[n][7],
                                                objects[n][2] - renderer.spriteRects[objects[n][4]][3],
                                                renderer.spriteRects[objects[n][4]][0], renderer.spriteRects[objects[n][4]][1]) == 1) {
                                            objects[n][4] = 341;
                                            objects[n][6] = 2;
                                        }
                                    }
                                    break;
                                }
                            case 3:
                                if (trap[4] > 319) {
                                    trap[4]--;
                                }
                                break;
                            default:
                                break;
                        }
                        renderer.drawSprite(trap[1], trap[2], trap[4], 4, 0);
                        renderer.drawSprite(10 + trap[1], trap[2], trap[4], 4, 0);
                        renderer.drawSprite(20 + trap[1], trap[2] - 4, trap[4], 4, 0);
                        renderer.drawSprite(20 + trap[1], trap[2] + 4, trap[4], 4, 0);
                        renderer.drawSprite(30 + trap[1], trap[2], trap[4], 4, 0);
                        renderer.drawSprite(40 + trap[1], trap[2], trap[4], 4, 0);
                        break;
                    case 4:
                        // Falling object: armed by the player below, then drops until off screen
                        if (trap[3] == 0) {
                            // The trigger zone is screenRows*8 wide, centred on trap[1], and
                            // screenRows*4 tall below the trap.
                            if (hitsPlayer(trap[1] - (screenRows << 2), trap[2], screenRows << 3, screenRows << 2) == 1) {
                                // trap[4] counts ticks while the player is in the zone. Warning
                                // frames 383..385 show on counts 1 to 3, and the drop starts on
                                // count 4.
                                trap[4]++;
                                if (trap[4] > 0 && trap[4] < 4) {
                                    renderer.drawSprite(trap[1] + 4, trap[2] - 6, 382 + trap[4], 4, 0);
                                }
                                if (trap[4] == 4) {
                                    trap[3] = 1;
                                    // The start height is kept in trap[5] so the object can return
                                    // there after it falls out of view.
                                    trap[5] = trap[2];
                                    trap[4] = 0;
                                }
                            }
                            break;
                        }
                        renderer.drawSprite(trap[1] + 4, trap[2], 368, 4, (int) (0L + (app.frameTime & 7L)));
                        trap[2] += 4;
                        // Once past the bottom of the view the object resets to its start and is
                        // armed again.
                        if (trap[2] > cameraY + (screenRows << 3)) {
                            trap[2] = trap[5];
                            trap[4] = 0;
                            trap[3] = 0;
                            dropState = 0;
                            break;
                        }
                        if (hitsPlayer(trap[1] - 8, trap[2], 16, 8) == 1) {
                            // In these states the object does not take health; it switches the
                            // player to state 29 instead.
                            if (playerState >= 20 && playerState <= 24 || playerState >= 30 && playerState <= 32 || playerState == 26) {
                                playerState = 29;
                                animStep = 0;
                                break;
                            }
                            if (hurtTimer == 0) {
                                hurtTimer++;
                                // The hurtTimer == 0 test means one fall takes at most 20 health.
                                health -= 20;
                            }
                        }
                        break;
                    case 5:
                        // Switch: resets the state of the next trap
                        if (attackPhase >= 2 && index + 1 < count && hitsPlayer(trap[1] - 16, trap[2] - 16, 32, 32) == 1) {
                            trap[3] = 1;
                            traps[index + 1][3] = 0;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /** Draws the player's body parts and the weapon parts of the current frame; blinks while hurt. */
    public void drawPlayer() {
        // With actionMode 0 the player is drawn only on even hurtTimer values, so a rising
        // hurtTimer makes the sprite blink.
        if (actionMode != 0 || actionMode == 0 && (hurtTimer & 1) == 0) {
            int n = frameParts[frame].length;
            while (--n >= 0) {
                // (1 - (facing >> 1)) is 1 for facing 0 and -1 for facing 4, which mirrors every
                // part offset around the player. For example, facing 4 places a part at x + 25 -
                // offset.
                renderer.drawSprite((1 - (facing >> 1)) * -25 + cameraX + playerX + (1 - (facing >> 1)) * frameParts[frame][n][1]
                        + (1 - (facing >> 1)) * renderer.spriteRects[frameParts[frame][n][0]][2],
                        cameraY + playerY + frameParts[frame][n][2] + renderer.spriteRects[frameParts[frame][n][0]][3], frameParts[frame][n][0], 1, facing);
            }
            if (actionMode != 13) {
                int count = weaponParts.length;
                for (int index = 0; index < count; index++) {
                    if (weaponParts[index][3] == frame && weaponType == weaponParts[index][4]) {
                        // Weapon part sprites start at index 261. Flag [5] adds to the facing
                        // transform, and adds it twice when facing is 4.
                        renderer.drawSprite((1 - (facing >> 1)) * -25 + cameraX + playerX + (1 - (facing >> 1)) * weaponParts[index][1]
                                + (1 - (facing >> 1)) * renderer.spriteRects[weaponParts[index][0] + 261][2],
                                cameraY + playerY + weaponParts[index][2] + renderer.spriteRects[weaponParts[index][0] + 261][3], weaponParts[index][0] + 261, 3,
                                facing + weaponParts[index][5] * (facing == 4 && weaponParts[index][5] == 1 ? 2 : 1));
                        // The weapon hit test runs only during normal play and in the listed
                        // attack states.
                        if (actionMode == 0 && (playerState == 13 || playerState == 14 || playerState == 15 || playerState == 22 || playerState == 26 || playerState == 16 || playerState == 17
                                || playerState == 37) && checkWeaponHit(0, 0, 0, 0,
                                (1 - (facing >> 1)) * -25 + cameraX + playerX + (1 - (facing >> 1)) * weaponParts[index][1]
                                - (facing >> 2) * renderer.spriteRects[weaponParts[index][0] + 261][0], cameraY + playerY + weaponParts[index][2], weaponParts[index][0] + 261, facing)
                                == 2) {}
                        // This runs for every weapon part drawn in this frame, whatever the state.
                        weaponTimer = 10;
                    }
                }
            }
        }
    }

    public void drawHud() {
        renderer.drawSprite(cameraX + playerX + 27, cameraY + playerY, markerSprite, 4, 0);
        // The five icons are spaced 44 px apart, measured up from the bottom-right corner of the
        // view.
        renderer.drawSprite(cameraX + (screenCols << 3) - 47, cameraY + (screenRows << 3) - 184, 311, 3, 0);
        renderer.drawSprite(cameraX + (screenCols << 3) - 47, cameraY + (screenRows << 3) - 140, 312, 3, 0);
        renderer.drawSprite(cameraX + (screenCols << 3) - 47, cameraY + (screenRows << 3) - 96, 313, 3, 0);
        renderer.drawSprite(cameraX + (screenCols << 3) - 47, cameraY + (screenRows << 3) - 52, 314, 3, 0);
        renderer.drawSprite(cameraX + (screenCols << 3) - 47, cameraY + (screenRows << 3) - 8, 315, 3, 0);
        if (indicatorFlag == 0) {
            renderer.drawSprite(cameraX + (screenCols << 3) - 40, cameraY + (screenRows << 2) - 24, 303, 3, 0);
        }
    }

    /** Saves the current position and mode, then opens the "/paper" text screen. */
    private void openPaperScreen() {
        stopSound();
        // The checkpoint and action mode are saved so the game can resume after the text screen.
        savedCheckpointX = checkpointX;
        savedCheckpointY = checkpointY;
        savedActionMode = actionMode;
        startTime = System.currentTimeMillis();
        screenId = 17;
        menuCursor = 0;
        menuItems = menuTables[screenId];
        actionMode = 0;
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/paper"));
            readTexts(stream);
            stream.close();
        } catch (IOException e) {}
        menuStart = 0;
        menuEnd = 4;
        menuItems = menuTables[screenId];
        canvas.state = 2;
        renderer.setOrigin(0, 0);
        pendingAction = 0;
    }

    public void startLevel() {
        app.frameTime = System.currentTimeMillis();
        try {
            // Once the level steps have reached 474 and cameraX is at least 20, the loading state
            // is cleared and the canvas moves to state 4.
            if (canvas.counter >= 474 && cameraX >= 20) {
                app.pause(10L);
                canvas.state = 4;
                cameraX = 0;
                cameraY = 0;
                playerX = 0;
                playerY = 0;
                canvas.counter = 0;
                GameCanvas.loadingImage = null;
                GameCanvas.splashImage = null;
                menuCursor = 0;
            } else {
                initDisplay();
                screenCols = GameCanvas.width >> 3;
                screenRows = GameCanvas.height >> 3;
                renderer.reset();
                buildLevel(ScorpionKingApp.levelNumber);
                // 474 steps of 10 ms take about 4.7 s. Layers 5 and 6 update only while the
                // counter is in 386..511.
                for (int i = 0; i < 474; i++) {
                    if (canvas.counter > 385 && canvas.counter <= 511) {
                        renderer.updateLayer(i, 5);
                        renderer.updateLayer(i, 6);
                    }
                    canvas.counter++;
                    app.pause(10L);
                }
            }
        } catch (Exception e) {}
    }

    /** Startup loading step: after 100 ticks loads images, texts and the first menu. */
    public void loadStartup() {
        canvas.counter++;
        // About 100 ticks of at least 1 ms pass before the loading itself starts.
        if (canvas.counter >= 100) {
            canvas.counter = 0;
            GameCanvas.titleImage = null;
            loadSettings();
            initGame();
            initPlayer(0);
            setVolume(volume);
            try {
                GameCanvas.commandImage = Image.createImage("/commandImg.png");
                GameCanvas.titleImage = Image.createImage("/title.png");
            } catch (IOException e) {}
            try {
                DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/paper"));
                readTexts(stream);
                stream.close();
            } catch (IOException e) {}
            renderer.setViewSize(screenCols, screenRows);
            screenId = 12;
            menuItems = menuTables[screenId];
            canvas.state = 2;
            // random is first created here, so code that uses it needs this step to have run.
            random = new Random(System.currentTimeMillis());
            renderer.setOrigin(0, 0);
            canvas.counter = 0;
        }
        app.pause(1L);
    }

    /** Unloading step: after 300 ticks frees the level and returns to the menu. */
    public void unloadLevel() {
        canvas.counter++;
        // The level is released only after more than 300 ticks.
        if (canvas.counter > 300) {
            releaseLevel();
            loadMenus();
            canvas.state = 2;
            menuStart = 0;
            menuEnd = 4;
            GameCanvas.titleImage = null;
            // The level and title image references are dropped before this call, so their memory
            // can be reclaimed.
            System.gc();
            canvas.counter = 0;
        }
        app.pause(1L);
    }
}
