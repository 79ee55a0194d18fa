import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * Holds the whole play session in static fields and drives it from runLoop. Each while loop in
 * runLoop handles one levelState, and the loops are tested in ascending order. A change to a
 * higher state therefore runs in the same call. A change to a lower state, most often back to 0,
 * only takes effect when runLoop is entered again.
 */
public class GameScreen {
    /**
     * Counts the key-hint frames of this instance, up to 30.
     */
    private int frameCounter2 = 0;
    public static short currentFrame;
    public static byte facing;
    public static short[][][] frameTable;
    public static byte[][][] animations;
    public static byte[][] objects2;
    private static byte[][] mapRows;
    public static byte phaseFlag;
    public static byte subState;
    public static int level;
    public static int mode = 0;
    public static int cameraX;
    public static int cameraY;
    public static byte levelState;
    public static int offsetX;
    public static int offsetY;
    public static int spawnX;
    public static int spawnY;
    public static int spawnOffsetX;
    public static int spawnOffsetY;
    /**
     * Becomes 8 once the key hint has finished, and runLoop never changes it afterwards. The
     * pointer arrow on levels 0 to 2 waits for it.
     */
    private static byte flashTimer;
    /**
     * One bit per one-time tip. Set bits are never cleared in this class.
     */
    private static long tipFlags;
    private static Random random;
    public static int viewShiftX;
    /**
     * Play resumes with 32 after the level 7 pan.
     */
    public static int viewShiftY = 32;
    public static byte playerFlags;
    public static byte extraState;
    public static byte aimAngle;
    public static int effectTimer;
    /**
     * Reaching 400 ends levels 0 to 2 by the full-energy path. From 400 on, fadeStep is also
     * forced to 2 every play frame.
     */
    public static short energy;
    private static byte bonusFlag;
    public static byte defeatedCount;
    /**
     * Alternates between 323 and 324 on levels 0 to 2; 324 drives the camera wobble.
     */
    private static short groundTile = 323;
    private static boolean bossActive;
    private static byte sequenceFlag;
    public static short markerX;
    public static short markerY;
    public static short markerTimer;
    public static byte actionType;
    private static byte lastKey;
    public static boolean dialogOpen;
    private static byte cutsceneStep;
    private static byte cutsceneMove;
    public static byte lifePoints = 100;
    public static byte savedMoveMode;
    public static byte moveMode = 1;
    public static byte sceneStep;
    private static boolean blockedFlag;
    private static boolean exitReached;
    private static boolean canAdvance;
    private static boolean levelCleared;
    private static byte gateState;
    private static byte scrollDone;
    private static byte pendingItem;
    public static byte menuChoice;
    public static byte[][] currentLevel;
    public static byte cursor = 0;
    public static byte cursorIndex = 0;
    private static byte scrollIndex = 0;
    public static int columnCount = 4;
    public static int fadeOut = 4;
    public static Image sceneImage;
    private static byte saveSlot;
    public byte exitRequest;
    private static int nearestDx;
    private static int nearestDy;
    /**
     * Integer.MAX_VALUE means no target has been found yet; it is reset after each pointer pass.
     */
    private static int minDist = Integer.MAX_VALUE;
    /**
     * -1 when no target was found.
     */
    private static int arrowDir = -1;
    private static final byte[] labelWidths = {14, 14, 17, 17, 17, 15, 16, 36, 18};
    private static String[] highScoreNames = {"ZORA", "BRIN", "TESK", "VALO", "MIRK"};
    private static long[] highScoreValues = {5000L, 4000L, 3000L, 2000L, 1000L};
    private static int maxLevelReached;
    private static long levelEndTime;
    private static long levelStartTime;
    private static long pauseStartTime;
    private static long pausedTime;
    private static long levelTime;
    private static int tallyCount;
    public static int frameIndex;
    public static int tileX;
    public static int screenRows;
    public static short[][] enemies;
    private static int loadCounter;
    public static short[][] objects;
    public static short[][] hazards;
    public static SpriteSheet renderer;
    public static ScorpionKingApp app;
    public static GameState gameState;
    public static byte[][][] layers;
    public static String[] dialogLines;
    public static int dialogIndex;
    public static int dialogEnd;
    public static short dialogPos;
    public static String[][] dialogTexts;

    /**
     * One call runs the loop for levelState 0 and then the loops for 3 to 13, in that order. Every
     * loop body is one frame: it stamps app.lastTime, clears the queues, updates and draws, paces
     * with app.delayFrame and continues. A state is always left through a break, after which only
     * the later loops are tested.
     */
    public void runLoop() {
        // Estado 0: jogo em andamento
        while (levelState == 0) {
            try {
                app.lastTime = System.currentTimeMillis();
                renderer.clearDrawQueue();
                renderer.clearFillQueue();
                updateScrolling();
                renderer.setScroll(cameraX + viewShiftX, cameraY + viewShiftY);
                // An exitRequest of 1 or flag 14 sends every state to loadLevel instead of running
                // the frame.
                if (exitRequest != 1 && !flag14Set()) {
                    // Fade-out half of the transition: transitionStep drops by one per frame while
                    // menuFlag is set, and menuFlag clears at 0. The fade-in half counts up to 32
                    // and then sets menuFlag. The scene change runs on a later frame, once the
                    // step is 32 and menuFlag is 1, and is followed by 32 frames of fading back.
                    if (GameState.transitionStep > 0 && GameState.menuFlag != 0) {
                        GameState.transitionStep--;
                        if (GameState.transitionStep == 0) {
                            GameState.menuFlag = 0;
                        }
                    }
                    if (level == 9 || energy >= 400) {
                        SpriteSheet.fadeStep = 2;
                    }
                    // On levels 7 and 10 to 12, standing on ground below y 200 sets field 3 to 1
                    // on the last two hazards and to 0 on the third from last. The loop runs for
                    // indices length-1 and length-2 only, so hazards needs at least three entries.
                    if ((level == 10 && cameraY > 200 || level == 11 && cameraY > 200 || level == 12 && cameraY > 200
                            || level == 7 && cameraY > 200) && onGround() == 1) {
                        for (int i = hazards.length - 1; i > hazards.length - 3; i--) {
                            hazards[i][3] = 1;
                        }
                        hazards[hazards.length - 3][3] = 0;
                    }
                    // On levels 0 to 2, energy rises by 2 per frame while bonusFlag is set and
                    // falls by 1 otherwise, never below 0. The rise is checked before adding, so
                    // an odd value ends at 401; for example, 399 becomes 401. Everything after
                    // this compares with >= 400.
                    if (level >= 0 && level <= 2) {
                        if (bonusFlag > 0 && energy < 400) {
                            energy += 2;
                            playSound(14);
                        } else if (bonusFlag == 0 && energy > 0) {
                            energy--;
                        }
                    }
                    drawBoss();
                    // The normal frame runs except at the level 7 gate area (cameraX 776 to 840,
                    // cameraY 232 to 248) in mode 0 facing 4 while scrollDone is 0. That case
                    // drops to the gate setup after this block. Only state 7 sets scrollDone, and
                    // runLoop never clears it, so the gate fires once.
                    if (scrollDone != 0 || level != 7 || mode != 0 || cameraX < 776 || cameraX > 840 || cameraY > 248
                            || cameraY < 232 || facing != 4) {
                        // Level 6 exit spot: fade in for 32 frames with input cleared, then move
                        // the camera to 320,0. Moving the camera leaves the spot, and the fade-out
                        // at the top of the next frame runs because menuFlag is 1.
                        if (level == 6 && cameraX >= 168 && cameraX <= 200 && cameraY >= 340 && cameraY <= 348
                                && facing == 4) {
                            // Avança o fade de transição antes de trocar de cena
                            if (GameState.transitionStep < 32 && GameState.menuFlag == 0) {
                                GameState.transitionStep++;
                                if (GameState.transitionStep == 32) {
                                    GameState.menuFlag = 1;
                                }
                                gameState.clearKeys();
                            } else {
                                cameraX = 320;
                                cameraY = 0;
                                offsetY = 80;
                                renderer.setScroll(240, 0);
                            }
                        }
                        updateObjects(0);
                        processEvents();
                        if (level == 9) {
                            // Level 9 backdrop: the parts of animation 93 are laid out leftwards
                            // from x 224. Each part sits at 224 minus its x offset minus its frame
                            // width, so offset 10 and width 20 give x 194. Parts index frameDims
                            // from 138 onward.
                            int length = animations[93].length;
                            while (--length >= 0) {
                                renderer.queueDraw(224 - animations[93][length][1]
                                        - renderer.frameDims[animations[93][length][0] + 138][2],
                                        128 + animations[93][length][2]
                                                + renderer.frameDims[animations[93][length][0] + 138][3],
                                        animations[93][length][0] + 138, 2, 4);
                            }
                        }
                        updateSprites();
                        updateObjects(1);
                        if (level != 0 && level != 1 && level != 2) {
                            // Death on the ground. The condition already excludes mode 33, so the
                            // expression always yields 5.
                            if (mode != 5 && mode != 33 && lifePoints <= 0 && onGround() == 1) {
                                mode = mode == 33 ? 33 : 5;
                                frameIndex = 0;
                                currentFrame = (short) frameSequences[mode][frameIndex];
                                lifePoints = 0;
                            } else if (mode != 5 && mode != 33 && mode != 29 && lifePoints <= 0
                                    && (onGround() == 0 || mode == 21 || mode == 23)) {
                                mode = level >= 4 && level <= 6 ? 29 : 8;
                                frameIndex = 0;
                                currentFrame = (short) frameSequences[mode][frameIndex];
                                lifePoints = 0;
                            }
                            // Once the death sequence has played past its last frame, paper page
                            // 13 is loaded and the loop is left with levelState still 0.
                            if (mode == 5 || mode == 33) {
                                lifePoints = 0;
                                if (frameIndex >= frameSequences[mode].length) {
                                    pauseStartTime = System.currentTimeMillis();
                                    gameState.frameCounter = 0;
                                    GameState.keyStates[8] = false;
                                    cursor = 13;
                                    columnCount = 4;
                                    fadeOut = 4;
                                    scrollIndex = 0;
                                    cursorIndex = 0;
                                    SpriteSheet.fadeStep = 0;
                                    // Read failures of the paper resource are ignored, and
                                    // layers[cursor] is taken afterwards either way.
                                    try {
                                        DataInputStream stream = new DataInputStream(getClass()
                                                .getResourceAsStream("/paper"));
                                        readMapHeader(stream);
                                        stream.close();
                                    } catch (IOException e) {}
                                    currentLevel = layers[cursor];
                                    gameState.screen = 2;
                                    renderer.resetView(0, 0);
                                    break;
                                }
                            }
                            // actionType is cleared every frame except during a transition or in
                            // modes 19 and 25.
                            if (!isTransition() && mode != 19 && mode != 25) {
                                actionType = 0;
                            }
                            // moveMode 3 belongs to mode 28 only; leaving that mode restores
                            // savedMoveMode.
                            if (mode != 28 && moveMode == 3) {
                                moveMode = savedMoveMode;
                            }
                            if (level == 9) {
                                moveMode = 2;
                            }
                            drawPlayer();
                            // Level 9 finishes when field 13 of any of the first three enemies
                            // reaches 120, so enemies needs at least three rows. After the fade,
                            // the dialog starting at entry 12 opens in levelState 6.
                            if (level == 9 && (enemies[0][13] >= 120 || enemies[1][13] >= 120 || enemies[2][13] >= 120)) {
                                if (GameState.transitionStep < 32 && GameState.menuFlag == 0) {
                                    GameState.transitionStep++;
                                    if (GameState.transitionStep == 32) {
                                        GameState.menuFlag = 1;
                                    }
                                } else {
                                    sceneStep = 3;
                                    GameState.curtainTop = 60;
                                    levelState = 6;
                                    dialogIndex = 12;
                                    dialogEnd = dialogIndex + 2;
                                    dialogLines = dialogTexts[dialogIndex];
                                    dialogPos = 0;
                                    GameState.transitionStep = 0;
                                    GameState.menuFlag = 0;
                                    SpriteSheet.fadeStep = 0;
                                    gameState.clearKeys();
                                    // The picture name comes from the level number, so level 9
                                    // loads "/9.png". A failed load throws into the catch of this
                                    // loop, which opens paper page 13 instead.
                                    sceneImage = Image.createImage("/" + level + ".png");
                                    break;
                                }
                            }
                            // tipFlags holds one bit per one-time tip: 2, 0x40, 0x100 and 0x200. A
                            // tip shows only while its bit is clear, and the bit is set when the
                            // tip opens. runLoop only ever sets these bits.
                            if ((tipFlags & 2L) == 0L && tileKind(4) == 1) {
                                levelState = 8;
                                dialogIndex = 43;
                                tipFlags |= 2L;
                                dialogEnd = dialogIndex + 0;
                                dialogLines = dialogTexts[dialogIndex];
                                SpriteSheet.spareByte = 1;
                                dialogPos = 0;
                                mode = 0;
                                frameIndex = 0;
                                currentFrame = (short) frameSequences[mode][frameIndex];
                                // Every pause for a dialog stamps pauseStartTime, and the return
                                // to play adds now minus pauseStartTime to pausedTime. levelTime
                                // is now minus levelStartTime minus pausedTime. For example,
                                // 100000 ms since the start with 20000 ms paused gives 80000.
                                pauseStartTime = System.currentTimeMillis();
                                break;
                            }
                            // Levels 4 and 5 advance when canAdvance is set. After the fade,
                            // levelTime and progress are saved for the finished level before level
                            // is incremented. maxLevelReached is raised if needed, and loadLevel2
                            // loads the next level. levelEndTime is refreshed on every fade frame,
                            // so it holds the time of the last one.
                            if ((level == 4 || level == 5) && canAdvance) {
                                levelEndTime = System.currentTimeMillis();
                                if (GameState.transitionStep < 32 && GameState.menuFlag == 0) {
                                    GameState.transitionStep++;
                                    if (GameState.transitionStep == 32) {
                                        GameState.menuFlag = 1;
                                    }
                                } else {
                                    levelTime = System.currentTimeMillis() - levelStartTime - pausedTime;
                                    saveProgress(saveSlot);
                                    level++;
                                    if (maxLevelReached < level) {
                                        maxLevelReached = level;
                                    }
                                    saveHighScores();
                                    canAdvance = false;
                                    loadLevel2();
                                }
                            }
                            // The ends of levels 3, 6 and 7 go straight to paper page 14 without a
                            // fade. Level 3 ends when enemy 1 reaches state 9, level 6 at cameraX
                            // <= 8 and cameraY <= 0, and level 7 once exitReached is set. The
                            // camera is reset to 0,0 for the page.
                            if (level == 3 && enemies[1][7] == 9 || level == 6 && cameraX <= 8 && cameraY <= 0
                                    || level == 7 && exitReached) {
                                levelEndTime = System.currentTimeMillis();
                                level++;
                                if (maxLevelReached < level) {
                                    maxLevelReached = level;
                                }
                                saveHighScores();
                                cursor = 14;
                                saveHighScores();
                                columnCount = 0;
                                fadeOut = 4;
                                cursorIndex = 0;
                                try {
                                    DataInputStream stream = new DataInputStream(getClass()
                                            .getResourceAsStream("/paper"));
                                    readMapHeader(stream);
                                    stream.close();
                                } catch (IOException e) {}
                                currentLevel = layers[cursor];
                                cameraX = 0;
                                cameraY = 0;
                                gameState.screen = 2;
                                clearEvents();
                                renderer.resetView(0, 0);
                                break;
                            }
                            // Level 8 ends when enemy 0 reaches state 9. The image must be loaded
                            // before level is set to -1, otherwise its name would become
                            // "/-1.png". sceneStep 5 makes levelState 5 run handlePageAdvance
                            // instead of updateDialog.
                            if (level == 8 && enemies[0][7] == 9) {
                                if (GameState.transitionStep < 32 && GameState.menuFlag == 0) {
                                    GameState.transitionStep++;
                                    if (GameState.transitionStep == 32) {
                                        GameState.menuFlag = 1;
                                    }
                                } else {
                                    sceneStep = 5;
                                    levelState = 5;
                                    dialogIndex = 21;
                                    dialogEnd = dialogIndex + 1;
                                    dialogLines = dialogTexts[dialogIndex];
                                    dialogPos = 0;
                                    levelEndTime = System.currentTimeMillis();
                                    clearEvents();
                                    sceneImage = Image.createImage("/" + level + ".png");
                                    level = -1;
                                    playSound(7);
                                    break;
                                }
                            }
                        }
                        // Levels 10 to 12 end once levelCleared is set and the player is on the
                        // ground. Mode 19 starts and is held on frame 2 while the fade runs, with
                        // key 8 forced down until the fade completes. Afterwards dialog 30, 31 or
                        // 32 opens in levelState 5 and the per-level counters are reset.
                        if ((level == 10 || level == 11 || level == 12) && levelCleared && onGround() == 1) {
                            levelEndTime = System.currentTimeMillis();
                            if (GameState.transitionStep < 32 && GameState.menuFlag == 0) {
                                if (mode == 19) {
                                    if (frameIndex >= 2) {
                                        frameIndex = 2;
                                        GameState.transitionStep++;
                                        if (GameState.transitionStep == 32) {
                                            GameState.menuFlag = 1;
                                        }
                                    }
                                } else {
                                    moveMode = 2;
                                    mode = 19;
                                    frameIndex = 0;
                                    currentFrame = (short) frameSequences[mode][frameIndex];
                                }
                                GameState.keyStates[8] = true;
                            } else {
                                if (level == 10) {
                                    dialogIndex = 30;
                                } else if (level == 11) {
                                    dialogIndex = 31;
                                } else if (level == 12) {
                                    dialogIndex = 32;
                                }
                                levelTime = System.currentTimeMillis() - levelStartTime - pausedTime;
                                saveProgress(saveSlot);
                                levelCleared = false;
                                levelState = 5;
                                dialogEnd = dialogIndex + 0;
                                dialogLines = dialogTexts[dialogIndex];
                                dialogPos = 0;
                                sceneStep = 0;
                                energy = 0;
                                bonusFlag = 0;
                                defeatedCount = 0;
                                lifePoints = 100;
                                phaseFlag = 0;
                                effectTimer = 0;
                                moveMode = 2;
                                SpriteSheet.fadeStep = 0;
                                SpriteSheet.spareByte = 0;
                                GameState.keyStates[8] = false;
                                break;
                            }
                        }
                        handleInput();
                        clearSlots();
                        // Levels 0 to 2 scan the enemies from the last index down. An enemy that
                        // passes three tests sets groundTile to 324 and the scan moves on. The
                        // enemy must be of type 5, be in state 8, or not overlap the probe 27 px
                        // right of the player. The probe must not be solid for groundTile.
                        // checkPickup must find no 324. The first enemy that fails puts groundTile
                        // back to 323, may open a one-time tip, stamps pauseStartTime and stops
                        // the scan. Because groundTile changes inside the scan, later enemies are
                        // tested against the updated value.
                        if (level >= 0 && level <= 2) {
                            int length = enemies.length;
                            while (--length >= 0) {
                                // The enemy box is 16 by 40. Its left edge is at x plus |field 3|
                                // minus 10, and its top is at y minus the frame height plus 14.
                                // The player probe is 4 by 4, ending at the tested point. For
                                // example, x 100 and field 3 of -32 give a left edge of 122.
                                if (checkSolid(cameraX + offsetX + 27, cameraY + offsetY, groundTile) != 1
                                        && (enemies[length][0] == 5 || enemies[length][7] == 8
                                        || rectsOverlap(enemies[length][1] + Math.abs(enemies[length][3]) - 10,
                                        enemies[length][2] - renderer.frameDims[enemies[length][8]][3] + 14, 16, 40,
                                        cameraX + offsetX - 4 + 27, cameraY + offsetY - 4, 4, 4) != 1)
                                        && checkPickup(cameraX + offsetX + 27, cameraY + offsetY, 324) == 0) {
                                    groundTile = 324;
                                    continue;
                                }
                                groundTile = 323;
                                if (enemies[length][7] != 8 && rectsOverlap(enemies[length][1] + Math.abs(enemies[length][3]) - 10,
                                        enemies[length][2] - renderer.frameDims[enemies[length][8]][3] + 14, 16, 40,
                                        cameraX + offsetX - 4, cameraY + offsetY - 4, 4, 4) == 1 && (tipFlags & 0x40L) == 0L) {
                                    levelState = 8;
                                    dialogIndex = 36;
                                    dialogEnd = dialogIndex + 0;
                                    dialogLines = dialogTexts[dialogIndex];
                                    dialogPos = 0;
                                    SpriteSheet.spareByte = 1;
                                    tipFlags |= 0x40L;
                                } else if (checkSolid(cameraX + offsetX, cameraY + offsetY, 324) == 1
                                        && (tipFlags & 0x100L) == 0L) {
                                    levelState = 8;
                                    dialogIndex = 38;
                                    dialogEnd = dialogIndex + 0;
                                    dialogLines = dialogTexts[dialogIndex];
                                    dialogPos = 0;
                                    SpriteSheet.spareByte = 1;
                                    tipFlags |= 0x100L;
                                }
                                pauseStartTime = System.currentTimeMillis();
                                break;
                            }
                            // One-time tip once energy passes 10.
                            if (energy > 10 && (tipFlags & 0x200L) == 0L) {
                                levelState = 8;
                                dialogIndex = 37;
                                dialogEnd = dialogIndex + 0;
                                dialogLines = dialogTexts[dialogIndex];
                                dialogPos = 0;
                                SpriteSheet.spareByte = 1;
                                tipFlags |= 0x200L;
                                pauseStartTime = System.currentTimeMillis();
                            }
                            drawHud();
                            // Dica piscante das teclas direcionais nos primeiros quadros
                            if (frameCounter2 < 30 && flashTimer != 8) {
                                if (frameCounter2 == 29 || (app.lastTime & 1L) == 0L) {
                                    // tileX << 3 >> 2 equals tileX * 2, so tileX 60 puts the hint
                                    // group at x 120 + 20. Frame 371 is drawn with the direction
                                    // arguments 2, 1, 0 and 3, the same argument the pointer arrow
                                    // uses.
                                    drawTextLimited("4", (tileX << 3 >> 2) + 20, (screenRows << 3 >> 2) + 2, 5, 1);
                                    renderer.queueDraw(cameraX + (tileX << 3 >> 2) + 20 + 20,
                                            cameraY + (screenRows << 3 >> 2) + 2, 371, 4, 2);
                                    drawTextLimited("8", (tileX << 3 >> 2) + 41 + 20, (screenRows << 3 >> 2) + 40, 5, 1);
                                    renderer.queueDraw(cameraX + (tileX << 3 >> 2) + 41 + 20,
                                            cameraY + (screenRows << 3 >> 2) + 20, 371, 4, 1);
                                    drawTextLimited("6", (tileX << 3 >> 2) + 80 + 20, screenRows << 3 >> 2, 5, 1);
                                    renderer.queueDraw(cameraX + (tileX << 3 >> 2) + 60 + 20,
                                            cameraY + (screenRows << 3 >> 2), 371, 4, 0);
                                    drawTextLimited("2", (tileX << 3 >> 2) + 39 + 20, (screenRows << 3 >> 2) - 40, 5, 1);
                                    renderer.queueDraw(cameraX + (tileX << 3 >> 2) + 39 + 20,
                                            cameraY + (screenRows << 3 >> 2) - 20, 371, 4, 3);
                                }
                                frameCounter2++;
                            } else if (frameCounter2 == 30) {
                                flashTimer = 8;
                            }
                        }
                        // Draws a pointer toward the nearest target while energy is below 400.
                        // Distances are compared squared, so no root is taken. With "<=" and a
                        // descending scan, a tie goes to the lowest index.
                        if (energy < 400) {
                            // Seta indicando o alvo mais próximo
                            if (level >= 0 && level <= 2) {
                                int length = enemies.length;
                                while (--length >= 0) {
                                    if (enemies[length][7] != 8 && enemies[length][7] != 9) {
                                        int dx = cameraX + offsetX - enemies[length][1] - Math.abs(enemies[length][3]);
                                        int dy = cameraY + offsetY - enemies[length][2];
                                        // The squared distance stays within int while |dx| and
                                        // |dy| are at most 32767.
                                        int dist = dx * dx + dy * dy;
                                        if (dist <= minDist) {
                                            nearestDx = dx;
                                            nearestDy = dy;
                                            minDist = dist;
                                        }
                                    }
                                }
                                // minDist still at Integer.MAX_VALUE means no candidate was found
                                // this frame. It is reset at the end of each branch so the next
                                // frame starts fresh.
                                if (minDist >= 0 && minDist < Integer.MAX_VALUE) {
                                    // The direction comes from the diagonal sector that (dx, dy)
                                    // falls in: 0 when dx < -|dy|, 2 when dx >= |dy|, 1 when dy <=
                                    // -|dx| and 3 when dy > |dx|. The sector edges fall to one
                                    // side. For example, dx -50 and dy 10 give sum -40 and diff
                                    // -60, so the result is 0.
                                    int sum = nearestDx + nearestDy;
                                    int diff = nearestDx - nearestDy;
                                    if (sum < 0) {
                                        if (diff < 0) {
                                            arrowDir = 0;
                                        } else {
                                            arrowDir = 1;
                                        }
                                    } else if (diff < 0) {
                                        arrowDir = 3;
                                    } else {
                                        arrowDir = 2;
                                    }
                                } else {
                                    arrowDir = -1;
                                }
                                // The arrow is drawn only after the key hint is over (flashTimer
                                // 8). The target must also be more than 4 * tileX away
                                // horizontally or 2 * screenRows vertically; the shifts bind
                                // tighter than the comparison. Directions 0 and 2 sit at x 5 *
                                // tileX and 3 * tileX, for example 200 and 120 when tileX is 40.
                                // Directions 1 and 3 share one spot. Adding (frameCounter & 1) <<
                                // 1 makes the arrow jitter by 0 or 2 px.
                                if (flashTimer == 8 && (Math.abs(nearestDx) > tileX << 2 || Math.abs(nearestDy) > screenRows << 1)) {
                                    int arrowX = 0;
                                    int arrowY = 0;
                                    if (arrowDir == 0) {
                                        arrowY = screenRows;
                                        arrowX = (tileX << 2) + tileX + ((gameState.frameCounter & 1) << 1);
                                    } else if (arrowDir == 2) {
                                        arrowY = screenRows;
                                        arrowX = (tileX << 2) - tileX + ((gameState.frameCounter & 1) << 1);
                                    } else if (arrowDir == 1) {
                                        arrowX = tileX << 2;
                                        arrowY = ((gameState.frameCounter & 1) << 1) + screenRows;
                                    } else if (arrowDir == 3) {
                                        arrowX = tileX << 2;
                                        arrowY = ((gameState.frameCounter & 1) << 1) + screenRows;
                                    }
                                    renderer.queueDraw(cameraX + (arrowX + 16), cameraY + arrowY, 371, 4, arrowDir);
                                }
                                minDist = Integer.MAX_VALUE;
                            } else if (level >= 10 && level <= 12 || level == 7 && gateState == 2) {
                                int length = hazards.length;
                                while (--length >= 0) {
                                    if (hazards[length][0] == 5 && hazards[length][3] == 0) {
                                        int dx = cameraX + offsetX - hazards[length][1];
                                        int dy = cameraY + offsetY - hazards[length][2];
                                        int dist = dx * dx + dy * dy;
                                        if (dist <= minDist) {
                                            nearestDx = dx;
                                            nearestDy = dy;
                                            minDist = dist;
                                        }
                                    }
                                }
                                if (minDist >= 0 && minDist < Integer.MAX_VALUE) {
                                    int sum = nearestDx + nearestDy;
                                    int diff = nearestDx - nearestDy;
                                    if (sum < 0) {
                                        if (diff < 0) {
                                            arrowDir = 0;
                                        } else {
                                            arrowDir = 1;
                                        }
                                    } else if (diff < 0) {
                                        arrowDir = 3;
                                    } else {
                                        arrowDir = 2;
                                    }
                                } else {
                                    arrowDir = -1;
                                }
                                if (Math.abs(nearestDx) > tileX << 1 || Math.abs(nearestDy) > screenRows << 1) {
                                    int arrowX = 0;
                                    int arrowY = 0;
                                    if (arrowDir == 0) {
                                        arrowY = (screenRows << 2) - 40;
                                        arrowX = (tileX << 2) + tileX + ((gameState.frameCounter & 1) << 1);
                                    } else if (arrowDir == 2) {
                                        arrowY = (screenRows << 2) - 40;
                                        arrowX = (tileX << 2) - tileX + ((gameState.frameCounter & 1) << 1);
                                    } else if (arrowDir == 1) {
                                        arrowX = tileX << 2;
                                        arrowY = (screenRows << 2) - 40 + ((gameState.frameCounter & 1) << 1);
                                    } else if (arrowDir == 3) {
                                        arrowX = tileX << 2;
                                        arrowY = (screenRows << 2) - 40 + ((gameState.frameCounter & 1) << 1);
                                    }
                                    renderer.queueDraw(cameraX + (arrowX + 16), cameraY + arrowY + viewShiftY, 371, 4, arrowDir);
                                }
                                minDist = Integer.MAX_VALUE;
                            }
                        }
                        // On levels 3 and up, losing the ground in any of the listed modes
                        // switches to mode 8.
                        if (level != 0 && level != 1 && level != 2 && onGround() == 0
                                && (mode == 4 || mode == 35 || mode == 1 || mode == 3 || mode == 0 || mode == 2
                                || mode >= 13 && mode <= 17)) {
                            mode = 8;
                            frameIndex = 0;
                            currentFrame = (short) frameSequences[mode][frameIndex];
                        }
                        updatePhysics();
                        if (level >= 0 && level <= 2) {
                            // The camera wobbles on levels 0 to 2 while groundTile is 324, none of
                            // flags 1, 2, 5 and 6 is set, and cameraX is above 0. The motion
                            // follows a 21-frame cycle of gameState.frameCounter. On frames 1 to
                            // 10 cameraX rises by one each frame, while cameraY falls on 1 to 5
                            // and rises on 6 to 10. Frames 11 to 20 undo both moves, and frame 21
                            // resets the count, so the net shift per cycle is zero. Frame 10 takes
                            // the first branch, so the second branch starts at 11.
                            if (groundTile == 324 && !flag1Set() && !flag6Set() && !flag2Set() && !flag5Set() && cameraX > 0) {
                                gameState.frameCounter++;
                                if (gameState.frameCounter <= 10) {
                                    cameraX++;
                                    if (gameState.frameCounter <= 5) {
                                        cameraY--;
                                    } else {
                                        cameraY++;
                                    }
                                } else if (gameState.frameCounter >= 10 && gameState.frameCounter <= 20) {
                                    cameraX--;
                                    if (gameState.frameCounter <= 15) {
                                        cameraY++;
                                    } else {
                                        cameraY--;
                                    }
                                }
                                if (gameState.frameCounter >= 21) {
                                    gameState.frameCounter = 0;
                                }
                            }
                            // Levels 0 to 2 end when energy reaches 400 or when all but one enemy
                            // is defeated, for example 7 of 8. The fade runs only when energy is
                            // below 400; at 400 the switch happens on the same frame. Levels 0, 1
                            // and 2 continue as 10, 11 and 12.
                            if (energy >= 400 || defeatedCount >= enemies.length - 1) {
                                if (GameState.transitionStep < 32 && GameState.menuFlag == 0 && energy < 400) {
                                    GameState.transitionStep++;
                                    if (GameState.transitionStep == 32) {
                                        GameState.menuFlag = 1;
                                    }
                                } else {
                                    switch (level) {
                                        case 0:
                                            level = 10;
                                            break;
                                        case 1:
                                            level = 11;
                                            break;
                                        case 2:
                                            level = 12;
                                            break;
                                        default:
                                            break;
                                    }
                                    moveMode = 1;
                                    lifePoints = 100;
                                    effectTimer = 0;
                                    gameState.screen = 3;
                                    // With energy at 400 or more, the player is placed at a fixed
                                    // spot for the level and all enemies are set up around them.
                                    // Dialog 34 then opens in levelState 5, whose end leads to
                                    // state 9 because energy is still at least 400.
                                    if (energy >= 400) {
                                        switch (level) {
                                            case 10:
                                                cameraX = 442;
                                                cameraY = 90;
                                                offsetX = 86;
                                                offsetY = 104;
                                                facing = 4;
                                                break;
                                            case 11:
                                                cameraX = 557;
                                                cameraY = 10;
                                                offsetX = 88;
                                                offsetY = 104;
                                                break;
                                            case 12:
                                                cameraX = 241;
                                                cameraY = 34;
                                                offsetX = 88;
                                                offsetY = 104;
                                                break;
                                            default:
                                                break;
                                        }
                                        bossActive = true;
                                        // Enemies above index length / 2 line up to the right of
                                        // the player, the rest to the left. With 8 enemies and the
                                        // player at x 500, index 7 goes to 788 and index 2 to 412.
                                        // The scan runs downward, so enemy 0 is rewritten last.
                                        // Every row, enemy 0 included, therefore takes its y from
                                        // the original enemies[0][2], minus 8 except on level 10.
                                        int length = enemies.length;
                                        while (--length >= 0) {
                                            enemies[length][0] = 5;
                                            if (length > enemies.length / 2) {
                                                enemies[length][1] = (short) (cameraX + offsetX + 176 + length * 16);
                                                enemies[length][9] = 4;
                                                enemies[length][3] = -32;
                                            } else {
                                                enemies[length][1] = (short) (cameraX + offsetX - 56 + length * -16);
                                                enemies[length][9] = 0;
                                            }
                                            enemies[length][2] = (short) (enemies[0][2] - (level == 10 ? 0 : 8));
                                            enemies[length][13] = 0;
                                            enemies[length][12] = 0;
                                            enemies[length][7] = 2;
                                            // Field 8 is looked up from the type, state and field
                                            // 12 written just above, so those three must be set
                                            // first.
                                            enemies[length][8] = (short) animationTable[enemies[length][0]][enemies[length][7]][enemies[length][12]];
                                            enemies[length][10] = 200;
                                            enemies[length][5] = 24;
                                        }
                                        frameIndex = 0;
                                        currentFrame = (short) frameSequences[mode][frameIndex];
                                        dialogIndex = 34;
                                        levelState = 5;
                                        dialogEnd = dialogIndex + 0;
                                        dialogLines = dialogTexts[dialogIndex];
                                        dialogPos = 0;
                                        gameState.frameCounter = 0;
                                        clearFlags();
                                    } else {
                                        // Without full energy the level restarts from spawn.
                                        // Objects of type 62 with field 3 at 4 go back to 0, and
                                        // type 50 gets field 5 set to 2. Progress, counters and
                                        // the save are then written. offsetX becomes 16 rather
                                        // than spawnOffsetX.
                                        int length = objects.length;
                                        while (--length >= 0) {
                                            if (objects[length][0] == 62 && objects[length][3] == 4) {
                                                objects[length][3] = 0;
                                            }
                                            if (objects[length][0] == 50) {
                                                objects[length][5] = 2;
                                            }
                                        }
                                        if (enemies[0][0] == 5) {
                                            enemies[0][7] = 0;
                                        }
                                        levelState = 0;
                                        mode = 0;
                                        facing = 0;
                                        bossActive = false;
                                        cameraX = spawnX;
                                        cameraY = spawnY;
                                        offsetX = 16;
                                        offsetY = spawnOffsetY;
                                        frameIndex = 0;
                                        currentFrame = (short) frameSequences[mode][frameIndex];
                                        levelTime = System.currentTimeMillis() - levelStartTime - pausedTime;
                                        saveProgress(saveSlot);
                                        saveCounters(saveSlot);
                                        saveGame(saveSlot);
                                    }
                                    // The view is rebuilt at the new camera before leaving.
                                    renderer.resetView(cameraX, cameraY);
                                    break;
                                }
                            }
                        }
                        advanceFrame();
                        if (mode == 37) {
                            effectTimer = 0;
                        }
                        // effectTimer, once set to a value from 1 to 19, rises by one per frame
                        // and drops to 0 on the frame after it reaches 20. Starting at 1, it
                        // reaches 20 after 19 frames. Mode 37 cancels it.
                        if (effectTimer > 0 && effectTimer < 20) {
                            effectTimer++;
                        } else {
                            effectTimer = 0;
                        }
                        app.delayFrame(60L);
                        continue;
                    }
                    // Chegada ao portão do nível 7
                    if (level == 7) {
                        dialogIndex = 35;
                        dialogEnd = dialogIndex + 0;
                        viewShiftY = 0;
                    }
                    dialogLines = dialogTexts[dialogIndex];
                    dialogPos = 0;
                    mode = 0;
                    frameIndex = 0;
                    currentFrame = (short) frameSequences[mode][frameIndex];
                    levelState = 7;
                    SpriteSheet.spareByte = 0;
                    pauseStartTime = System.currentTimeMillis();
                } else {
                    loadLevel();
                }
            } catch (Exception ex) {
                pauseStartTime = System.currentTimeMillis();
                GameState.keyStates[8] = false;
                cursor = 13;
                columnCount = 4;
                fadeOut = 4;
                scrollIndex = 0;
                cursorIndex = 0;
                levelState = 0;
                try {
                    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/paper"));
                    readMapHeader(stream);
                    stream.close();
                } catch (IOException e) {}
                currentLevel = layers[cursor];
                gameState.screen = 2;
                renderer.resetView(0, 0);
            }
            break;
        }
        // Scripted scene. Unlike state 0, an exception here retries the frame in the same state.
        while (levelState == 3) {
            try {
                columnCount = 2;
                fadeOut = 4;
                app.lastTime = System.currentTimeMillis();
                renderer.clearDrawQueue();
                renderer.clearFillQueue();
                renderer.setScroll(cameraX, cameraY);
                if (exitRequest != 1 && !flag14Set()) {
                    // isRunning sets blockedFlag, which below starts the fade and the exit from
                    // this scene.
                    if (isRunning()) {
                        blockedFlag = true;
                    }
                    if (gateState == 1) {
                        gateState = 3;
                    }
                    if (dialogIndex == 6) {
                        facing = 4;
                    } else {
                        facing = 0;
                    }
                    if (GameState.transitionStep > 0 && GameState.menuFlag != 0) {
                        GameState.transitionStep--;
                        if (GameState.transitionStep == 0) {
                            GameState.menuFlag = 0;
                        }
                    }
                    updateObjects(0);
                    if (level == 3) {
                        renderer.queueDraw(enemies[0][1], enemies[0][2] + 40, 373 + (sceneStep & 1), 4, 0);
                        renderer.queueDraw(enemies[0][1], enemies[0][2] + 20, 373 + (sceneStep & 1), 4, 0);
                    }
                    // Enemy 0 is drawn from its animation parts, mirrored by field 9: (1 - (field9
                    // >> 1)) is 1 for 0 and -1 for 4. With field 9 at 0, a part lands at x - 25 +
                    // |field 3| + part x + width. At 4 it lands at x + 25 + |field 3| - part x -
                    // width.
                    int length = animations[enemies[0][8]].length;
                    while (--length >= 0) {
                        renderer.queueDraw((1 - (enemies[0][9] >> 1)) * -25 + enemies[0][1] + Math.abs(enemies[0][3])
                                + (1 - (enemies[0][9] >> 1)) * animations[enemies[0][8]][length][1]
                                + (1 - (enemies[0][9] >> 1)) * renderer.frameDims[animations[enemies[0][8]][length][0] + 138][2],
                                enemies[0][2] + enemies[0][4] + animations[enemies[0][8]][length][2]
                                + renderer.frameDims[animations[enemies[0][8]][length][0] + 138][3],
                                animations[enemies[0][8]][length][0] + 138, 2, enemies[0][9]);
                    }
                    if (level == 3) {
                        renderer.queueDraw(enemies[0][1] - 16, enemies[0][2] + 40, 373 + (sceneStep & 1), 4, 0);
                        renderer.queueDraw(enemies[0][1] + 16, enemies[0][2] + 40, 373 + (sceneStep & 1), 4, 0);
                        renderer.queueDraw(enemies[0][1], enemies[0][2] + 52, 372, 4, 0);
                        // Level 3 scene: once sceneStep reaches 5 it advances one per frame. It
                        // picks animations 76, 77, 78 and 79 for five frames each and stops at 25,
                        // where updateDialog takes over. Meanwhile key 5 and mode 1 are forced
                        // every frame.
                        if (sceneStep >= 5 && sceneStep < 10) {
                            enemies[0][8] = 76;
                            sceneStep++;
                        } else if (sceneStep >= 10 && sceneStep < 15) {
                            enemies[0][8] = 77;
                            sceneStep++;
                            renderer.queueDraw(enemies[0][1], enemies[0][2] + 40, 375 + (sceneStep & 1), 4, 0);
                        } else if (sceneStep >= 15 && sceneStep < 20) {
                            enemies[0][8] = 78;
                            sceneStep++;
                            renderer.queueDraw(enemies[0][1], enemies[0][2] + (sceneStep << 1), 376 + (sceneStep & 1), 4, 0);
                        } else if (sceneStep >= 20 && sceneStep < 25) {
                            enemies[0][8] = 79;
                            sceneStep++;
                        }
                        advanceFrame();
                        GameState.keyStates[5] = true;
                        mode = 1;
                        facing = 0;
                    }
                    drawPlayer();
                    if (blockedFlag) {
                        if (SpriteSheet.fadeStep == 4) {
                            SpriteSheet.spareByte = 1;
                        }
                        if (GameState.transitionStep < 32 && GameState.menuFlag == 0) {
                            GameState.transitionStep++;
                            if (GameState.transitionStep == 32) {
                                GameState.menuFlag = 1;
                            }
                        } else {
                            blockedFlag = false;
                            gameState.clearKeys();
                            // Level 3 moves on to levelState 12. The camera position is kept in
                            // spawnX and spawnY, which state 12 uses to place the camera again.
                            if (level == 3) {
                                enemies[1][1] = 528;
                                enemies[1][2] = 528;
                                sceneStep = 26;
                                spawnX = cameraX;
                                spawnY = cameraY;
                                cameraX = 448;
                                cameraY = 424;
                                renderer.setScroll(448, 424);
                                levelState = 12;
                                GameState.fadeColor = 0;
                                dialogIndex = 52;
                                dialogEnd = dialogIndex + 3;
                                dialogLines = dialogTexts[dialogIndex];
                                dialogPos = 0;
                                pausedTime += System.currentTimeMillis() - pauseStartTime;
                                break;
                            }
                            // Level 7 with dialog 6 opens the gate. gateState becomes 2, enemies 4
                            // to 7 get state 2, and field 3 of hazard 7 is cleared, which makes it
                            // a pointer target. The game is then saved.
                            if (level == 7 && dialogIndex == 6) {
                                gateState = 2;
                                facing = 4;
                                enemies[4][7] = 2;
                                enemies[5][7] = 2;
                                enemies[6][7] = 2;
                                enemies[7][7] = 2;
                                hazards[7][3] = 0;
                                pausedTime = System.currentTimeMillis() - pauseStartTime;
                                levelTime = System.currentTimeMillis() - levelStartTime - pausedTime;
                                saveProgress(saveSlot);
                                saveCounters(saveSlot);
                                saveGame(saveSlot);
                            }
                            if (gateState == 2) {
                                levelState = 0;
                                facing = 4;
                                pausedTime += System.currentTimeMillis() - pauseStartTime;
                                break;
                            }
                            // Any other end of this scene goes to paper page 25 with dialog 26.
                            try {
                                DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/paper"));
                                readMapHeader(stream);
                                stream.close();
                            } catch (IOException e) {}
                            gameState.screen = 2;
                            dialogIndex = 26;
                            dialogEnd = dialogIndex + 0;
                            cursor = 25;
                            currentLevel = layers[cursor];
                            dialogLines = dialogTexts[dialogIndex];
                            dialogPos = 0;
                            columnCount = 0;
                            fadeOut = 4;
                            renderer.resetView(0, 0);
                            break;
                        }
                    }
                    // Dialog fade: fadeStep runs from 0 to 4, one step per frame. It goes down
                    // while spareByte is set and up while spareByte is 0. The dialog is only
                    // updated at 4, so it takes four frames to show from 0.
                    if (SpriteSheet.fadeStep > 0 && SpriteSheet.spareByte != 0) {
                        SpriteSheet.fadeStep--;
                    }
                    if (SpriteSheet.fadeStep == 4 && level == 7) {
                        updateDialog();
                    } else if (SpriteSheet.fadeStep == 4 && sceneStep == 25 && level == 3) {
                        updateDialog();
                    }
                    if (SpriteSheet.fadeStep < 4 && SpriteSheet.spareByte == 0) {
                        SpriteSheet.fadeStep++;
                    }
                    drawSoftKeyLabels();
                    app.delayFrame(60L);
                    continue;
                }
                loadLevel();
            } catch (Exception ex) {
                continue;
            }
            break;
        }
        // Runs the world without the player, input or dialog until exit.
        while (levelState == 4) {
            try {
                app.lastTime = System.currentTimeMillis();
                renderer.clearDrawQueue();
                renderer.clearFillQueue();
                renderer.setScroll(cameraX + viewShiftX, cameraY + viewShiftY);
                if (exitRequest != 1 && !flag14Set()) {
                    updateObjects(0);
                    updateSprites();
                    updateObjects(1);
                    processEvents();
                    app.delayFrame(60L);
                    continue;
                }
                loadLevel();
            } catch (Exception ex) {
                continue;
            }
            break;
        }
        // Shows a dialog after a level event until isTransition reports its end. With sceneStep 5,
        // handlePageAdvance runs instead and isTransition is not consulted.
        while (levelState == 5) {
            try {
                if (GameState.transitionStep > 0 && GameState.menuFlag != 0) {
                    GameState.transitionStep--;
                    if (GameState.transitionStep == 0) {
                        GameState.menuFlag = 0;
                    }
                }
                app.lastTime = System.currentTimeMillis();
                renderer.clearDrawQueue();
                renderer.clearFillQueue();
                renderer.setScroll(cameraX, cameraY);
                if (exitRequest != 1 && !flag14Set()) {
                    if (!isTransition() || sceneStep == 5) {
                        if (sceneStep == 5) {
                            handlePageAdvance();
                        } else {
                            updateDialog();
                        }
                        app.delayFrame(60L);
                        continue;
                    }
                    // Routing after the dialog: level 7 resumes play, and energy of 400 or more
                    // goes to state 9. Otherwise levels 10, 11 and 12 map to 1, 2 and 9. The three
                    // checks run in sequence, and none of the targets is 11 or 12, so no value is
                    // mapped twice.
                    if (level == 7) {
                        levelState = 0;
                    } else if (energy >= 400) {
                        levelState = 9;
                        mode = 21;
                        sequenceFlag = 1;
                    } else {
                        if (level == 10) {
                            level = 1;
                        }
                        if (level == 11) {
                            level = 2;
                        }
                        if (level == 12) {
                            level = 9;
                        }
                        // Level 9 is not counted in maxLevelReached.
                        if (maxLevelReached < level && level != 9) {
                            maxLevelReached = level;
                        }
                        saveHighScores();
                        if (level != 1 && level != 2) {
                            // Level 9 starts with a fresh read of "/9" and its intro in levelState
                            // 11, with dialog from 48 to 51. Read errors are ignored, as with the
                            // paper resource.
                            if (level == 9) {
                                sceneStep = 0;
                                lifePoints = 100;
                                effectTimer = 0;
                                energy = 0;
                                bonusFlag = 0;
                                defeatedCount = 0;
                                gameState.screen = 3;
                                try {
                                    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/9"));
                                    readMapHeader(stream);
                                    readLevelHeader(stream);
                                    stream.close();
                                } catch (IOException e) {}
                                offsetX = spawnOffsetX;
                                offsetY = spawnOffsetY;
                                cameraX = spawnX;
                                cameraY = spawnY;
                                GameState.transitionStep = 0;
                                GameState.menuFlag = 0;
                                moveMode = 2;
                                mode = 0;
                                facing = 0;
                                frameIndex = 0;
                                currentFrame = (short) frameSequences[mode][frameIndex];
                                levelState = 11;
                                cutsceneMove = 0;
                                dialogIndex = 48;
                                dialogEnd = dialogIndex + 3;
                                dialogLines = dialogTexts[dialogIndex];
                                dialogPos = 0;
                                renderer.resetView(cameraX, cameraY);
                            } else {
                                cursor = 14;
                                columnCount = 0;
                                fadeOut = 4;
                                cursorIndex = 0;
                                levelState = 0;
                                try {
                                    DataInputStream stream = new DataInputStream(getClass()
                                            .getResourceAsStream("/paper"));
                                    readMapHeader(stream);
                                    stream.close();
                                } catch (IOException e) {}
                                currentLevel = layers[cursor];
                                cameraX = 0;
                                cameraY = 0;
                                gameState.screen = 2;
                                renderer.resetView(0, 0);
                            }
                        } else {
                            loadLevel2();
                        }
                    }
                    gameState.clearKeys();
                } else {
                    loadLevel();
                }
            } catch (Exception ex) {
                continue;
            }
            break;
        }
        while (levelState == 6) {
            try {
                columnCount = 2;
                fadeOut = 4;
                app.lastTime = System.currentTimeMillis();
                renderer.clearDrawQueue();
                renderer.clearFillQueue();
                if (exitRequest != 1 && !flag14Set()) {
                    handlePageAdvance();
                    // If handlePageAdvance changed levelState, the loop ends without drawing the
                    // labels.
                    if (levelState == 6) {
                        drawSoftKeyLabels();
                        app.delayFrame(60L);
                        continue;
                    }
                } else {
                    stopMusic();
                    loadLevel();
                }
            } catch (Exception ex) {
                continue;
            }
            break;
        }
        // Gate scene of level 7 and start of level 8. While blockedFlag is clear, the dialog fades
        // in and runs. Once fadeStep is back at 0, the camera pans.
        while (levelState == 7) {
            try {
                columnCount = 2;
                fadeOut = 4;
                app.lastTime = System.currentTimeMillis();
                renderer.clearDrawQueue();
                renderer.clearFillQueue();
                renderer.setScroll(cameraX + viewShiftX, cameraY + viewShiftY);
                if (exitRequest != 1 && !flag14Set()) {
                    updateObjects(0);
                    updateSprites();
                    updateObjects(1);
                    drawPlayer();
                    handleInput();
                    processEvents();
                    if (!blockedFlag) {
                        if (SpriteSheet.fadeStep > 0 && SpriteSheet.spareByte != 0) {
                            SpriteSheet.fadeStep--;
                        }
                        if (SpriteSheet.fadeStep == 4) {
                            updateDialog();
                        }
                        if (SpriteSheet.fadeStep < 4 && SpriteSheet.spareByte == 0) {
                            SpriteSheet.fadeStep++;
                        }
                        // Skipping with isRunning marks the pan as done and fades the dialog out.
                        // At fadeStep 0 it restores the view shift of -32, 32 and returns to play.
                        if (isRunning()) {
                            scrollDone = 1;
                            if (SpriteSheet.fadeStep == 4) {
                                SpriteSheet.spareByte = 1;
                            }
                            blockedFlag = false;
                            if (SpriteSheet.fadeStep == 0) {
                                viewShiftY = 32;
                                viewShiftX = -32;
                                levelState = 0;
                                SpriteSheet.spareByte = 0;
                                pausedTime += System.currentTimeMillis() - pauseStartTime;
                                break;
                            }
                        }
                        if (SpriteSheet.fadeStep == 0) {
                            // Level 8 starts its timer here, so time spent in this scene does not
                            // count. It also sets enemy 0 to state 2.
                            if (level == 8) {
                                levelState = 0;
                                levelStartTime = System.currentTimeMillis();
                                pausedTime = 0L;
                                saveProgress(saveSlot);
                                saveCounters(saveSlot);
                                saveGame(saveSlot);
                                enemies[0][7] = 2;
                                break;
                            }
                            // Desloca a câmera até o portão e depois volta
                            if (scrollDone == 0) {
                                // The pan moves in steps of 4 px. Starting from viewShiftX -32 and
                                // viewShiftY 0, it takes 8 frames to reach -64, 50 frames down to
                                // 200, 42 frames back to 32 and 8 frames back to -32, where play
                                // resumes.
                                if (viewShiftX > -64) {
                                    viewShiftX -= 4;
                                } else if (viewShiftY < 200) {
                                    viewShiftY += 4;
                                } else {
                                    scrollDone = 1;
                                }
                            } else if (viewShiftY > 32) {
                                viewShiftY -= 4;
                            } else {
                                if (viewShiftX >= -32) {
                                    if (SpriteSheet.fadeStep == 0) {
                                        SpriteSheet.spareByte = 0;
                                    }
                                    levelState = 0;
                                    pausedTime += System.currentTimeMillis() - pauseStartTime;
                                    break;
                                }
                                viewShiftX += 4;
                            }
                        }
                        drawSoftKeyLabels();
                        app.delayFrame(60L);
                        continue;
                    }
                    // A set blockedFlag starts the fade-out and ends this call with levelState
                    // still 7. The next runLoop call comes back to this loop.
                    if (SpriteSheet.fadeStep == 4) {
                        SpriteSheet.spareByte = 1;
                    }
                    blockedFlag = false;
                } else {
                    loadLevel();
                }
            } catch (Exception ex) {
                continue;
            }
            break;
        }
        // Tip dialog. Only the fill queue is cleared here.
        while (levelState == 8) {
            try {
                app.lastTime = System.currentTimeMillis();
                renderer.clearFillQueue();
                renderer.setScroll(cameraX + (facing == 0 ? 0 : viewShiftX), cameraY + viewShiftY);
                int length = objects.length;
                while (--length >= 0) {
                    // Each type-52 object with field 5 at 0 gets its three tiles replaced by 451,
                    // 452 and 451, and the originals are kept in fields 7 to 9. The check on the
                    // left tile stops a second pass from overwriting the saved originals. The tile
                    // index is (y / 8) * mapWidth + x / 8. For example, x 80, y 40 and mapWidth
                    // 100 give 509, 510 and 511.
                    if (objects[length][0] == 52 && objects[length][5] == 0
                            && renderer.tiles[objects[length][2] / 8 * renderer.mapWidth + (objects[length][1] - 8) / 8] != 451) {
                        objects[length][7] = renderer.tiles[objects[length][2] / 8 * renderer.mapWidth + (objects[length][1] - 8) / 8];
                        objects[length][8] = renderer.tiles[objects[length][2] / 8 * renderer.mapWidth + objects[length][1] / 8];
                        objects[length][9] = renderer.tiles[objects[length][2] / 8 * renderer.mapWidth + (objects[length][1] + 8) / 8];
                        renderer.tiles[objects[length][2] / 8 * renderer.mapWidth + (objects[length][1] - 8) / 8] = 451;
                        renderer.tiles[objects[length][2] / 8 * renderer.mapWidth + objects[length][1] / 8] = 452;
                        renderer.tiles[objects[length][2] / 8 * renderer.mapWidth + (objects[length][1] + 8) / 8] = 451;
                        renderer.redrawTiles(objects[length][1] - 8, objects[length][2], 24, 8);
                    }
                }
                if (exitRequest != 1 && !flag14Set()) {
                    if (SpriteSheet.fadeStep < 4 && SpriteSheet.spareByte != 0) {
                        SpriteSheet.fadeStep++;
                    }
                    updateDialog();
                    // blockedFlag ends the tip: the fade is reset, play resumes, and the paused
                    // time is counted.
                    if (!blockedFlag) {
                        app.delayFrame(60L);
                        continue;
                    }
                    gameState.clearKeys();
                    SpriteSheet.fadeStep = 0;
                    SpriteSheet.spareByte = 0;
                    levelState = 0;
                    pausedTime += System.currentTimeMillis() - pauseStartTime;
                    blockedFlag = false;
                } else {
                    loadLevel();
                }
            } catch (Exception ex) {
                continue;
            }
            break;
        }
        // Scripted sequence at a fixed fadeStep of 3, paced at 90 instead of 60. With energy at
        // 400 or more, the player moves by forced keys. Otherwise the script steers around hazards
        // 3 and 5, so hazards needs at least six entries.
        while (levelState == 9) {
            if (GameState.transitionStep > 0 && GameState.menuFlag != 0) {
                GameState.transitionStep--;
                if (GameState.transitionStep == 0) {
                    GameState.menuFlag = 0;
                }
            }
            try {
                columnCount = 2;
                fadeOut = 4;
                app.lastTime = System.currentTimeMillis();
                renderer.clearDrawQueue();
                renderer.clearFillQueue();
                renderer.setScroll(cameraX, cameraY + viewShiftY);
                SpriteSheet.fadeStep = 3;
                if (exitRequest != 1 && !flag14Set()) {
                    drawPlayer();
                    if (!isRunning()) {
                        if (energy >= 400) {
                            if (mode == 20) {
                                gameState.clearKeys();
                                GameState.keyStates[6] = true;
                                mode = 21;
                                frameIndex = 0;
                                sequenceFlag = 1;
                                gameState.frameCounter = 0;
                            } else if (mode == 0 || GameState.keyStates[5]) {
                                facing = 0;
                                GameState.keyStates[5] = true;
                                mode = 1;
                                // frameCounter grows by 2 per frame, and play resumes once it
                                // passes 40, which takes 21 frames from 0.
                                gameState.frameCounter += 2;
                                if (gameState.frameCounter > 40) {
                                    gameState.clearKeys();
                                    levelState = 0;
                                    gameState.frameCounter = 0;
                                    pausedTime += System.currentTimeMillis() - pauseStartTime;
                                    break;
                                }
                            }
                        } else {
                            updateDialog();
                            if (cameraX + offsetX < hazards[3][1]) {
                                GameState.keyStates[5] = true;
                                mode = 1;
                            } else if (cameraX + offsetX >= hazards[3][1] && cameraY + offsetY <= hazards[3][2]
                                    && hazards[3][3] == 0) {
                                if (flag5Set()) {
                                    GameState.keyStates[5] = false;
                                    mode = 0;
                                } else if (frameIndex == 0 && mode == 0) {
                                    GameState.keyStates[1] = true;
                                    aimAngle = 0;
                                    mode = 34;
                                } else if (frameIndex == frameSequences[mode].length) {
                                    cameraY -= 12;
                                    hazards[3][3] = 1;
                                    findTeleportSpot(-24, 24);
                                    GameState.keyStates[1] = true;
                                }
                            } else if (mode == 20 && frameIndex > 0) {
                                if (cameraY + offsetY <= hazards[5][2]) {
                                    gameState.clearKeys();
                                    GameState.keyStates[5] = true;
                                    mode = 9;
                                } else {
                                    GameState.keyStates[1] = true;
                                    mode = 21;
                                    frameIndex = 0;
                                    sequenceFlag = 0;
                                }
                            } else if (mode == 0 && frameIndex == 1) {
                                mode = 19;
                                frameIndex = 0;
                                currentFrame = (short) frameSequences[mode][frameIndex];
                            } else if (mode == 19 && frameIndex == 3) {
                                mode = 19;
                                frameIndex = 2;
                                currentFrame = (short) frameSequences[mode][frameIndex];
                                // The sequence ends once GameState.fadeColor equals -16777216. The
                                // player then returns to spawn and the level timer restarts.
                                if (GameState.fadeColor == -16777216) {
                                    mode = 0;
                                    frameIndex = 0;
                                    levelState = 0;
                                    gameState.clearKeys();
                                    cameraX = spawnX;
                                    cameraY = spawnY;
                                    offsetX = spawnOffsetX;
                                    offsetY = spawnOffsetY;
                                    hazards[3][3] = 0;
                                    hazards[4][3] = 0;
                                    hazards[5][3] = 0;
                                    levelStartTime = System.currentTimeMillis();
                                    pausedTime = 0L;
                                    levelTime = 0L;
                                    saveGame(saveSlot);
                                    break;
                                }
                            }
                        }
                        advanceFrame();
                        // viewShiftY eases toward 0, by +8 per frame from below and -4 from above.
                        // From -12 it goes to -4, then to 4, and back to 0 within the same frame.
                        if (viewShiftY < 0) {
                            viewShiftY += 8;
                        }
                        if (viewShiftY > 0) {
                            viewShiftY -= 4;
                        }
                        columnCount = 2;
                        fadeOut = 4;
                        drawSoftKeyLabels();
                        app.delayFrame(90L);
                        continue;
                    }
                    // isRunning skips the sequence with the same outcome as its normal end. Below
                    // 400 energy the player goes back to spawn; otherwise to a fixed spot for the
                    // level.
                    gameState.clearKeys();
                    GameState.keyStates[1] = false;
                    GameState.keyStates[6] = false;
                    GameState.keyStates[5] = false;
                    if (energy < 400) {
                        levelState = 0;
                        cameraX = spawnX;
                        cameraY = spawnY;
                        offsetX = spawnOffsetX;
                        offsetY = spawnOffsetY;
                        hazards[3][3] = 0;
                        hazards[4][3] = 0;
                        hazards[5][3] = 0;
                        levelStartTime = System.currentTimeMillis();
                        pausedTime = 0L;
                        levelTime = 0L;
                        saveGame(saveSlot);
                    } else {
                        levelState = 0;
                        mode = 0;
                        frameIndex = 0;
                        currentFrame = (short) frameSequences[mode][frameIndex];
                        if (level == 10) {
                            cameraX = 542;
                            cameraY = 210;
                            offsetX = 88;
                            offsetY = 104;
                        } else if (level == 11) {
                            cameraX = 662;
                            cameraY = 258;
                            offsetX = 88;
                            offsetY = 104;
                        } else if (level == 12) {
                            cameraX = 364;
                            cameraY = 274;
                            offsetX = 88;
                            offsetY = 104;
                        }
                        viewShiftX = 32;
                        viewShiftY = 0;
                        pausedTime += System.currentTimeMillis() - pauseStartTime;
                    }
                } else {
                    gameState.clearKeys();
                    loadLevel();
                }
            } catch (Exception ex) {
                continue;
            }
            break;
        }
        // Closing scene. isRunning sets cutsceneStep 1, offsetX 32, and transitionStep 32 with
        // menuFlag 0. The fade check below then fails at once, so the paper page opens on the same
        // frame.
        while (levelState == 10) {
            try {
                columnCount = 2;
                fadeOut = 4;
                app.lastTime = System.currentTimeMillis();
                renderer.clearDrawQueue();
                renderer.clearFillQueue();
                renderer.setScroll(cameraX, cameraY);
                SpriteSheet.fadeStep = 4;
                if (exitRequest != 1 && !flag14Set()) {
                    if (isRunning()) {
                        GameState.keyStates[13] = false;
                        GameState.transitionStep = 32;
                        GameState.menuFlag = 0;
                        cutsceneStep = 1;
                        offsetX = 32;
                        drawHud2();
                    }
                    if (isTransition()) {
                        // isTransition jumps the timer to the next stop: 30 if below it, otherwise
                        // 60.
                        gameState.frameCounter = gameState.frameCounter < 30 ? 30 : 60;
                    }
                    int leftParts = animations[57].length;
                    while (--leftParts >= 0) {
                        renderer.queueDraw(112 - animations[57][leftParts][1] - renderer.frameDims[animations[57][leftParts][0] + 138][2],
                                312 + animations[57][leftParts][2] + renderer.frameDims[animations[57][leftParts][0] + 138][3],
                                animations[57][leftParts][0] + 138, 2, 4);
                    }
                    int middleParts = animations[59].length;
                    while (--middleParts >= 0) {
                        renderer.queueDraw(160 - animations[59][middleParts][1] - renderer.frameDims[animations[59][middleParts][0] + 138][2],
                                312 + animations[59][middleParts][2] + renderer.frameDims[animations[59][middleParts][0] + 138][3],
                                animations[59][middleParts][0] + 138, 2, 4);
                    }
                    int rightParts = animations[56].length;
                    while (--rightParts >= 0) {
                        // Part 0 of this group (frame 138) is drawn with 1 as the fourth argument;
                        // all other parts use 2.
                        renderer.queueDraw(224 - animations[56][rightParts][1] - renderer.frameDims[animations[56][rightParts][0] + 138][2],
                                312 + animations[56][rightParts][2] + renderer.frameDims[animations[56][rightParts][0] + 138][3],
                                animations[56][rightParts][0] + 138, animations[56][rightParts][0] + 138 > 138 ? 2 : 1, 4);
                    }
                    drawPlayer();
                    updateDialog();
                    processEvents();
                    // Step 0 waits 30 frames and walks with key 5 until offsetX reaches 64. It
                    // then waits until frameCounter reaches 60, queues event 9 and switches to
                    // step 1. Step 1 walks back with key 2 until offsetX is 32 and then fades out.
                    if (cutsceneStep == 0) {
                        if (gameState.frameCounter >= 30) {
                            if (offsetX < 64) {
                                GameState.keyStates[5] = true;
                                facing = 0;
                                mode = 1;
                            } else {
                                GameState.keyStates[5] = false;
                                if (gameState.frameCounter >= 60) {
                                    // The event x is 2 * tileX when facing is not 4 and viewShiftX
                                    // is nonzero, else 4 * tileX.
                                    enqueueEvent(9, 20000, facing != 4 && viewShiftX != 0 ? tileX << 1 : tileX << 2,
                                            offsetY, facing, offsetY);
                                    cutsceneStep = 1;
                                    gameState.frameCounter = 0;
                                } else {
                                    gameState.frameCounter++;
                                }
                            }
                        } else {
                            gameState.frameCounter++;
                        }
                        if (gameState.frameCounter < 60) {
                            renderer.queueDraw(144, 336, 351, 4, 0);
                        }
                    } else if (offsetX > 32) {
                        GameState.keyStates[2] = true;
                        facing = 4;
                        mode = 1;
                    } else {
                        GameState.keyStates[2] = false;
                        if (GameState.transitionStep < 32 && GameState.menuFlag == 0) {
                            GameState.transitionStep++;
                            if (GameState.transitionStep == 32) {
                                GameState.menuFlag = 1;
                            }
                        } else {
                            try {
                                DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/paper"));
                                readMapHeader(stream);
                                stream.close();
                            } catch (IOException e) {}
                            dialogIndex = 23;
                            dialogEnd = dialogIndex + 0;
                            dialogLines = dialogTexts[dialogIndex];
                            dialogPos = 0;
                            levelState = 0;
                            fadeOut = 4;
                            cursor = 25;
                            columnCount = 0;
                            fadeOut = 4;
                            currentLevel = layers[cursor];
                            gameState.screen = 2;
                            renderer.clearFillQueue();
                            renderer.resetView(0, 0);
                        }
                    }
                    advanceFrame();
                    drawSoftKeyLabels();
                    app.delayFrame(90L);
                    continue;
                }
                loadLevel();
                drawHud2();
            } catch (Exception ex) {
                continue;
            }
            break;
        }
        // Level 9 intro. The player is held on mode 19 frame 2 until dialog 51; after that,
        // sprites update only when cutsceneMove is 1. Skipping with isRunning opens the same
        // dialog 12 scene as the level 9 finish in state 0. Unlike states 3 to 10, exceptions here
        // are not caught and leave runLoop.
        while (levelState == 11) {
            columnCount = 2;
            fadeOut = 4;
            app.lastTime = System.currentTimeMillis();
            renderer.clearDrawQueue();
            renderer.clearFillQueue();
            renderer.setScroll(cameraX + viewShiftX, cameraY);
            if (exitRequest == 1 || flag14Set()) {
                loadLevel();
                break;
            }
            if (!isRunning()) {
                SpriteSheet.fadeStep = 3;
                int length = animations[93].length;
                while (--length >= 0) {
                    renderer.queueDraw(224 - animations[93][length][1] - renderer.frameDims[animations[93][length][0] + 138][2],
                            136 + animations[93][length][2] + renderer.frameDims[animations[93][length][0] + 138][3],
                            animations[93][length][0] + 138, 2, 4);
                }
                drawPlayer();
                updateDialog();
                clearSlots();
                if (dialogIndex != 51) {
                    mode = 19;
                    frameIndex = 2;
                    currentFrame = (short) frameSequences[mode][frameIndex];
                } else if (cutsceneMove == 1) {
                    updateSprites();
                }
                advanceFrame();
                drawSoftKeyLabels();
                app.delayFrame(60L);
                continue;
            }
            sceneStep = 3;
            GameState.curtainTop = 60;
            levelState = 6;
            dialogIndex = 12;
            dialogEnd = dialogIndex + 2;
            dialogLines = dialogTexts[dialogIndex];
            dialogPos = 0;
            GameState.transitionStep = 0;
            GameState.menuFlag = 0;
            SpriteSheet.fadeStep = 0;
            gameState.clearKeys();
            try {
                sceneImage = Image.createImage("/" + level + ".png");
            } catch (Exception e) {}
            break;
        }
        // Level 3 follow-up with the camera at 448,424. Once field 3 of enemy 1 reaches its field
        // 5, that enemy stops. When fadeColor is -16777216, enemy 1 moves to 960,912 and play
        // resumes 32 px left of the saved spawn. Skipping does the same at once and sets fadeColor
        // itself.
        while (levelState == 12) {
            columnCount = 2;
            fadeOut = 4;
            app.lastTime = System.currentTimeMillis();
            renderer.clearDrawQueue();
            renderer.clearFillQueue();
            renderer.setScroll(cameraX + viewShiftX, cameraY);
            if (exitRequest == 1 || flag14Set()) {
                loadLevel();
                break;
            }
            if (!isRunning()) {
                SpriteSheet.fadeStep = 4;
                if (GameState.transitionStep > 0 && GameState.menuFlag != 0) {
                    GameState.transitionStep--;
                    if (GameState.transitionStep == 0) {
                        GameState.menuFlag = 0;
                    }
                }
                int length = animations[20].length;
                while (--length >= 0) {
                    renderer.queueDraw(592 - animations[20][length][1] - renderer.frameDims[animations[20][length][0] + 138][2],
                            520 + animations[20][length][2] + renderer.frameDims[animations[20][length][0] + 138][3],
                            animations[20][length][0] + 138, 2, 4);
                }
                updateSprites();
                updateDialog();
                if (enemies[1][3] >= enemies[1][5]) {
                    GameState.keyStates[13] = false;
                    enemies[1][7] = 0;
                    if (GameState.fadeColor == -16777216) {
                        enemies[1][1] = 960;
                        enemies[1][2] = 912;
                        enemies[1][3] = -24;
                        enemies[1][9] = 4;
                        enemies[1][7] = 2;
                        cameraX = spawnX - 32;
                        cameraY = spawnY;
                        levelState = 0;
                        renderer.setScroll(cameraX, cameraY);
                        break;
                    }
                } else if (dialogIndex == 55) {
                    enemies[1][7] = 1;
                }
                drawSoftKeyLabels();
                app.delayFrame(60L);
                continue;
            }
            GameState.fadeColor = -16777216;
            enemies[1][1] = 960;
            enemies[1][2] = 912;
            enemies[1][3] = -24;
            enemies[1][9] = 4;
            enemies[1][7] = 2;
            cameraX = spawnX - 32;
            cameraY = spawnY;
            levelState = 0;
            renderer.setScroll(cameraX, cameraY);
            break;
        }
        // Loops until blockedFlag or isRunning switches to levelState 6. That frame still draws
        // and updates the dialog; then the loop condition ends it and runLoop returns, so state 6
        // runs on the next call. This loop has no try, so its exceptions propagate.
        while (levelState == 13) {
            columnCount = 2;
            fadeOut = 4;
            app.lastTime = System.currentTimeMillis();
            renderer.clearDrawQueue();
            renderer.clearFillQueue();
            renderer.setScroll(cameraX, cameraY);
            SpriteSheet.fadeStep = 4;
            if (blockedFlag || isRunning()) {
                GameState.keyStates[13] = false;
                dialogIndex = 15;
                dialogLines = dialogTexts[dialogIndex];
                dialogEnd = dialogIndex + 2;
                sceneStep = 4;
                GameState.animStep = 0;
                levelState = 6;
                try {
                    sceneImage = Image.createImage("/4.png");
                } catch (Exception e) {}
            }
            if (exitRequest == 1 || flag14Set()) {
                loadLevel();
                break;
            }
            int length = animations[93].length;
            while (--length >= 0) {
                renderer.queueDraw(160 - animations[93][length][1] - renderer.frameDims[animations[93][length][0] + 138][2],
                        136 + animations[93][length][2] + renderer.frameDims[animations[93][length][0] + 138][3],
                        animations[93][length][0] + 138, 2, 4);
            }
            drawPlayer();
            updateDialog();
            drawSoftKeyLabels();
            app.delayFrame(60L);
        }
    }
}
