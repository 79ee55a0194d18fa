import com.nokia.mid.sound.Sound;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Image;

public class GameScreen {
    public static short currentFrame;
    public static byte frameTick;
    public static short[][][] frameSets;
    public static byte[][] mapGrid;
    private static byte[][] savedGrid;
    public static byte stagePhase;
    public static int level;
    public static int mode = 0;
    public static int scrollX;
    public static int scrollY;
    public static byte levelState;
    public static int playerX;
    public static int playerY;
    public static int spawnX;
    public static int spawnY;
    public static int defaultOriginX;
    public static int defaultOriginY;
    private static byte spareState;
    private static byte savedLevelState;
    private static long bonusTime;
    /**
     * Either 0 or 1, flipped with ^= by the sound entries.
     */
    public static byte soundOn = 1;
    public static int baseSize = 32;
    public static byte stageCounter;
    public static byte inputState;
    public static int hitCount;
    public static short energy;
    private static byte jumpState;
    public static byte jumpTimer;
    private static short countdown = 323;
    private static boolean levelReset;
    private static byte specialState;
    public static short trackX;
    public static short trackY;
    public static short trackLength;
    private static byte hintStep;
    private static byte livesLeft;
    private static boolean bonusTaken;
    public static boolean introSeen;
    private static byte bossStep;
    public static byte health = 100;
    public static byte zone;
    public static byte difficulty = 1;
    public static byte ammo;
    public static byte variant;
    private static boolean eventDone;
    private static boolean switchActive;
    private static boolean keyFound;
    private static boolean gateOpen;
    private static byte endingType;
    private static byte comboCount;
    private static byte attackStep;
    public static byte readingPaper;
    /**
     * Holds the text entries of the current screen. It is taken from blobArray[gameText], so
     * writes into it change the stored screen.
     */
    public static byte[][] gameBlob;
    /**
     * Id of the menu screen being shown; it indexes blobArray.
     */
    public static byte gameText = 0;
    public static byte screenColumn = 0;
    /**
     * Screen to go back to. It is also read as a mode flag: 17 means the screen was opened from
     * the pause menu, and 24 means it was opened from the new/load choice.
     */
    private static byte returnScreen = 0;
    public static int myType = 4;
    public static int myItem = 4;
    public static Image spriteSheet;
    /**
     * Current save slot, numbered from 1 (screenColumn + 1); it is 0 until one is chosen.
     */
    private static byte blinkPhase;
    public byte flag;
    public static Sound[] sounds;
    public static byte volume = 5;
    private static byte savedVolume;
    /**
     * Parallel to highScores; scoreRank indexes both.
     */
    private static String[] highScoreNames = {"HERO", "KING", "STAR", "ROCK", "SAND"};
    private static long[] highScores = {5000L, 4000L, 3000L, 2000L, 1000L};
    private static int score;
    private static int bonusScore;
    private static int lastSlot;
    private static int chaseStep;
    private static int chaseTimer;
    private static int continues;
    public static int letterIndex;
    private static int scoreRank;
    private static long endTime;
    private static long startTime;
    private static long pauseStart;
    private static long pausedTime;
    private static long playTime;
    /**
     * 255 while the restart confirmation is armed, 0 otherwise.
     */
    private static int confirmState;
    public StringBuffer nameBuffer = null;
    public static int frameIndex;
    public static int screenCols;
    public static int screenRows;
    private static int menuTimer;
    public static Renderer renderer;
    public static ScorpionKingApp app;
    public static GameCanvas canvas;
    public static byte[][][] blobArray;
    public static int listScroll;
    public static String[] dialogLines;
    public static int dialogIndex;
    public static int dialogEnd;
    public static int savedDialogEnd;
    public static int savedDialogIndex;
    public static short dialogLine;
    public static String[][] dialogs;

    /**
     * Acts on at most one key press for the menu screen chosen by gameText, with the cursor in
     * screenColumn, and then draws that screen. Every exception is swallowed by the outer catch,
     * including a failed resource or image load, and that abandons the rest of the call, drawing
     * included.
     */
    private void handleMenu() {
        try {
            Renderer.fadeLevel = 0;
            // Only list screens 0, 1, 7, 17, 18, 19, 23 and 24 move a cursor. The same set is
            // repeated in the branches below and in the drawing code, so a new list screen has to
            // be added to all of them. Clearing the key state makes a held key move one step per
            // press.
            if (isUpPressed() && screenColumn > 0 && (gameText == 0 || gameText == 1 || gameText == 7 || gameText == 17 || gameText == 18 || gameText == 24 || gameText == 19 || gameText == 23)) {
                GameCanvas.keyStates[1] = false;
                // the save entry of the pause menu is skipped when it is not available
                if (gameText == 17 && screenColumn == 5 && (savedLevelState != 0 || level == 9 || level == 8 || readingPaper == 1 || energy >= 400)) {
                    screenColumn--;
                }
                screenColumn--;
            } else if (isUpPressed() && screenColumn <= 0
                    && (gameText == 0 || gameText == 1 || gameText == 7 || gameText == 17 || gameText == 18 || gameText == 24 || gameText == 19 || gameText == 23)) {
                GameCanvas.keyStates[1] = false;
                if (gameText == 1) {
                    screenColumn = (byte) lastSlot;
                } else if (gameText == 17 && level == -1) {
                    screenColumn = (byte) (gameBlob.length - 3);
                } else {
                    screenColumn = (byte) (gameBlob.length - 1);
                }
            } else if (isDownPressed() && screenColumn < (gameText == 17 && screenColumn == 3 && level == -1 ? 3 : gameBlob.length - 1)
                    && (gameText == 0 || gameText == 1 || gameText == 7 || gameText == 17 || gameText == 18 || gameText == 24 || gameText == 19 || gameText == 23)) {
                GameCanvas.keyStates[6] = false;
                // The slot list may have entries after lastSlot; they are never selected.
                if (gameText == 1 && screenColumn >= lastSlot) {
                    screenColumn = 0;
                } else {
                    // This uses the same unavailability test as moving up, so from entry 3 the
                    // cursor jumps to 5 and passes the save entry. The test appears in four
                    // places: moving up, moving down, the wrap bound and the drawing loop. All
                    // four must stay identical.
                    if (gameText == 17 && screenColumn == 3 && (savedLevelState != 0 || level == 9 || level == 8 || readingPaper == 1 || energy >= 400)) {
                        screenColumn++;
                    }
                    screenColumn++;
                }
            } else if (isDownPressed() && screenColumn >= (gameText == 17 && level == -1 ? 3
                    : gameText == 17 && (savedLevelState != 0 || level == 9 || level == 8 || readingPaper == 1 || energy >= 400) ? 4 : gameBlob.length - 1)
                    && (gameText == 0 || gameText == 1 || gameText == 7 || gameText == 17 || gameText == 18 || gameText == 24 || gameText == 19 || gameText == 23)) {
                GameCanvas.keyStates[6] = false;
                screenColumn = 0;
            } else if (isSelectPressed()) {
                GameCanvas.keyStates[8] = false;
                GameCanvas.keyStates[13] = false;
                switch (gameText) {
                    case 0:
                        switch (screenColumn) {
                            case 0:
                                // Start plays the intro (26) until introSeen is set; after that it
                                // goes straight to the new/load choice (24).
                                gameText = (byte) (introSeen ? 24 : 26);
                                canvas.counter = 0;
                                myType = gameText == 26 ? 4 : 0;
                                myItem = gameText == 26 ? 4 : 1;
                                break;
                            case 1:
                                gameText = 2;
                                myType = 4;
                                myItem = 1;
                                listScroll = 0;
                                break;
                            case 2:
                                gameText = 20;
                                myType = 4;
                                myItem = 1;
                                break;
                            case 3:
                                gameText = 7;
                                myType = 0;
                                myItem = 1;
                                break;
                            case 4:
                                gameText = 8;
                                myType = 4;
                                myItem = 1;
                                listScroll = 0;
                                break;
                            case 5:
                                gameText = 11;
                                myType = 4;
                                myItem = 4;
                                break;
                            default:
                                break;
                        }
                        // Every main menu entry returns to the main menu on back. An unknown entry
                        // keeps gameText 0 and only reloads its text.
                        returnScreen = 0;
                        gameBlob = blobArray[gameText];
                        break;
                    case 1:
                        {
                            // new game in the chosen slot
                            level = screenColumn;
                            health = 100;
                            hitCount = 0;
                            ammo = 0;
                            stagePhase = 0;
                            stageCounter = 0;
                            bonusScore = 0;
                            bonusTime = 0L;
                            score = 0;
                            // blinkPhase is the save slot picked in the slot list (screenColumn +
                            // 1). These calls therefore clear that slot's progress and counters,
                            // not anything tied to the chosen level.
                            resetProgress(blinkPhase);
                            resetCounters(blinkPhase);
                            flag = 0;
                            // The chained assignment zeroes all five timing values.
                            playTime = pausedTime = pauseStart = startTime = endTime = 0;
                            endingType = 0;
                            gateOpen = false;
                            keyFound = false;
                            bonusTaken = false;
                            comboCount = 0;
                            switchActive = false;
                            attackStep = 0;
                            eventDone = false;
                            readingPaper = 0;
                            GameCanvas.viewOffsetX = 0;
                            GameCanvas.viewOffsetY = 0;
                            // Levels 0 to 2 play at difficulty 2 with energy and jump state
                            // cleared; all other levels play at 1.
                            if (level >= 0 && level <= 2) {
                                difficulty = 2;
                                energy = 0;
                                jumpState = 0;
                                jumpTimer = 0;
                            } else {
                                difficulty = 1;
                            }
                            switch (level) {
                                case 0:
                                    {
                                        // If the image cannot be loaded, createImage throws and
                                        // the outer catch drops the rest of this call. In that
                                        // case playSound(7) and the cursor reset do not run.
                                        spriteSheet = Image.createImage("/0.png");
                                        GameCanvas.viewOffsetX = 32;
                                        GameCanvas.viewOffsetY = 32;
                                        variant = 0;
                                        dialogIndex = 10;
                                        // Here dialogEnd is one past dialogIndex (10 and 11). Most
                                        // other starts set it equal to dialogIndex, and levels 4
                                        // and 9 set it three past.
                                        dialogEnd = dialogIndex + 1;
                                        dialogLines = dialogs[dialogIndex];
                                        dialogLine = 0;
                                        levelState = 6;
                                        GameCanvas.overlayStep = 0;
                                        GameCanvas.overlayLevel = 0;
                                        canvas.screen = 3;
                                        break;
                                    }
                                case 1:
                                case 2:
                                    // Levels 1 and 2, and likewise 5, 6 and 8 below, open text
                                    // page 25 first. With returnScreen 1, select on that page
                                    // loads the level and back opens the story page.
                                    dialogIndex = 23;
                                    dialogEnd = dialogIndex;
                                    gameText = 25;
                                    returnScreen = 1;
                                    gameBlob = blobArray[gameText];
                                    dialogLines = dialogs[dialogIndex];
                                    dialogLine = 0;
                                    myType = 0;
                                    myItem = 4;
                                    break;
                                case 3:
                                    {
                                        variant = 1;
                                        dialogIndex = 18;
                                        dialogEnd = dialogIndex;
                                        dialogLines = dialogs[dialogIndex];
                                        dialogLine = 0;
                                        levelState = 6;
                                        GameCanvas.overlayStep = 0;
                                        GameCanvas.overlayLevel = 0;
                                        canvas.screen = 3;
                                        break;
                                    }
                                case 4:
                                    {
                                        try {
                                            DataInputStream stream = new DataInputStream(getClass()
                                                    .getResourceAsStream("/9"));
                                            readMapHeader(stream);
                                            readLevelHeader(stream);
                                            stream.close();
                                        } catch (IOException ignored) {}
                                        scrollX = 8;
                                        scrollY = 32;
                                        playerX = 64;
                                        playerY = 104;
                                        GameCanvas.viewOffsetX = 0;
                                        GameCanvas.viewOffsetY = 0;
                                        dialogIndex = 56;
                                        dialogEnd = dialogIndex + 3;
                                        dialogLines = dialogs[dialogIndex];
                                        dialogLine = 0;
                                        levelState = 13;
                                        canvas.screen = 3;
                                        mode = 0;
                                        frameIndex = 0;
                                        // mode and frameIndex are reset first, so this reads the
                                        // first entry of row 0 of glyphIndexTable.
                                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                                        frameTick = 0;
                                        renderer.setScrollPosition(scrollX, scrollY);
                                        break;
                                    }
                                case 5:
                                case 6:
                                    dialogIndex = 24;
                                    dialogEnd = dialogIndex;
                                    gameText = 25;
                                    returnScreen = 1;
                                    gameBlob = blobArray[gameText];
                                    dialogLines = dialogs[dialogIndex];
                                    dialogLine = 0;
                                    myType = 0;
                                    myItem = 4;
                                    break;
                                case 7:
                                    try {
                                        DataInputStream stream = new DataInputStream(getClass()
                                                .getResourceAsStream("/7"));
                                        readMapHeader(stream);
                                        readLevelHeader(stream);
                                        stream.close();
                                    } catch (IOException ignored) {}
                                    // The start positions come from readLevelHeader, so this has
                                    // to follow the read. If the read fails part way, these fields
                                    // may hold values from an earlier load.
                                    scrollX = spawnX;
                                    scrollY = spawnY;
                                    playerX = defaultOriginX;
                                    playerY = defaultOriginY;
                                    levelState = 3;
                                    myType = 2;
                                    myItem = 4;
                                    dialogIndex = 5;
                                    dialogEnd = dialogIndex;
                                    dialogLines = dialogs[dialogIndex];
                                    dialogLine = 0;
                                    canvas.screen = 3;
                                    mode = 0;
                                    frameIndex = 0;
                                    currentFrame = (short) glyphIndexTable[mode][frameIndex];
                                    frameTick = 0;
                                    renderer.setScrollPosition(scrollX, scrollY);
                                    break;
                                case 8:
                                    dialogIndex = 27;
                                    dialogEnd = dialogIndex;
                                    gameText = 25;
                                    returnScreen = 1;
                                    gameBlob = blobArray[gameText];
                                    dialogLines = dialogs[dialogIndex];
                                    dialogLine = 0;
                                    myType = 0;
                                    myItem = 4;
                                    break;
                                default:
                                    break;
                            }
                            // This sound plays for every slot choice, including levels that have
                            // no branch above.
                            playSound(7);
                            break;
                        }
                    case 7:
                        if (screenColumn == 0) {
                            // soundOn is 0 or 1. The entry text is swapped between the two sound
                            // labels in blobArray[22] before the setting is applied.
                            soundOn ^= 1;
                            if (soundOn == 1) {
                                gameBlob[0] = blobArray[22][0];
                            } else {
                                gameBlob[0] = blobArray[22][1];
                            }
                            applySoundSetting();
                            break;
                        }
                        if (screenColumn == 1) {
                            gameText = 16;
                            gameBlob = blobArray[gameText];
                            returnScreen = 7;
                            myType = 4;
                            myItem = 4;
                            break;
                        }
                        // savedVolume keeps the old value so that back from screen 15 can restore
                        // it.
                        if (screenColumn == 2) {
                            savedVolume = volume;
                            gameText = 15;
                            gameBlob = blobArray[gameText];
                            returnScreen = 7;
                            if (soundOn == 1) {
                                myType = 0;
                            } else {
                                myType = 4;
                            }
                            myItem = 1;
                        }
                        break;
                    case 11:
                        app.running = false;
                        quitGame();
                        break;
                    case 12:
                        // This answers the start-up sound question: select turns sound on and
                        // starts music, while back (below) turns it off. Both then go to the title
                        // screen.
                        soundOn = 1;
                        applySoundSetting();
                        startMusic();
                        canvas.screen = 1;
                        gameText = 0;
                        gameBlob = blobArray[gameText];
                        canvas.counter = 0;
                        break;
                    case 13:
                        {
                            // continue the saved game
                            try {
                                DataInputStream stream;
                                switch (level) {
                                    case 10:
                                        // Levels 10, 11 and 12 reuse the maps of resources 0, 1
                                        // and 2. With levelReset set they also turn back into
                                        // levels 0, 1 and 2; otherwise they keep their own number.
                                        stream = new DataInputStream(getClass().getResourceAsStream("/0"));
                                        if (levelReset) {
                                            level = 0;
                                        }
                                        break;
                                    case 11:
                                        stream = new DataInputStream(getClass().getResourceAsStream("/1"));
                                        if (levelReset) {
                                            level = 1;
                                        }
                                        break;
                                    case 12:
                                        stream = new DataInputStream(getClass().getResourceAsStream("/2"));
                                        if (levelReset) {
                                            level = 2;
                                        }
                                        break;
                                    default:
                                        stream = new DataInputStream(getClass()
                                                .getResourceAsStream("/" + level));
                                        break;
                                }
                                // readMapHeader must come first, because readLevelHeader continues
                                // from the same stream position. A saved game supplies its
                                // counters instead of the header's start positions.
                                readMapHeader(stream);
                                if (hasSavedGame(blinkPhase)) {
                                    loadCounters(blinkPhase);
                                } else if (levelReset || level >= 0 && level <= 2) {
                                    readLevelHeader(stream);
                                    scrollX = spawnX;
                                    scrollY = spawnY;
                                    playerX = defaultOriginX;
                                    playerY = defaultOriginY;
                                    stagePhase = 0;
                                }
                                if (level == 8) {
                                    chaseStep = 0;
                                    chaseTimer = 0;
                                }
                                stream.close();
                            } catch (IOException ignored) {}
                            if (level >= 0 && level <= 2) {
                                difficulty = 2;
                                energy = 0;
                                jumpState = 0;
                                jumpTimer = 0;
                            }
                            // Each continue is counted, and the per-attempt state below is reset
                            // whatever the save held.
                            continues++;
                            stageCounter = 0;
                            variant = 0;
                            Renderer.effectTimer = 0;
                            health = 100;
                            bonusTaken = false;
                            stagePhase = 0;
                            GameCanvas.overlayLevel = 0;
                            GameCanvas.overlayStep = 0;
                            canvas.counter = 0;
                            hintStep = 0;
                            hitCount = 0;
                            clearSlots();
                            clearEvents();
                            ammo = 0;
                            if (level == 7) {
                                if (GameCanvas.overlayLevel == 32) {
                                    GameCanvas.overlayLevel = 0;
                                    GameCanvas.overlayStep = 0;
                                }
                            }
                            // Key slot 1 is the one cleared on an up press above. Setting it here
                            // feeds the next update a pressed up key without real input.
                            if (mode == 21) {
                                specialState = 2;
                                frameTick = 0;
                                GameCanvas.keyStates[1] = true;
                            }
                            // Whatever the level, the overlay leaves this case at 32 with step 1.
                            // The overlay resets made earlier in this case do not survive it.
                            GameCanvas.overlayLevel = 32;
                            GameCanvas.overlayStep = 1;
                            // Adds the length of the pause, measured from pauseStart, to
                            // pausedTime.
                            pausedTime += System.currentTimeMillis() - pauseStart;
                            levelState = 0;
                            canvas.screen = 3;
                            renderer.setScrollPosition(scrollX, scrollY);
                            break;
                        }
                    case 14:
                        // the first press arms the confirmation, the second one restarts
                        if (confirmState == 255) {
                            clearSlots();
                            clearEvents();
                            difficulty = 1;
                            health = 100;
                            energy = 0;
                            hitCount = 0;
                            Renderer.fadeLevel = 0;
                            Renderer.effectTimer = 0;
                            comboCount = 0;
                            bonusTaken = false;
                            switchActive = false;
                            attackStep = 0;
                            confirmState = 0;
                            if (level == -1) {
                                // scoreRank is read only when insertHighScore returns 1. Name
                                // entry starts from the name already at that rank, and the score
                                // replaces the stored one.
                                if (insertHighScore() == 1) {
                                    gameText = 21;
                                    letterIndex = 0;
                                    nameBuffer = new StringBuffer(highScoreNames[scoreRank]);
                                    highScores[scoreRank] = score;
                                    myType = 4;
                                    myItem = 4;
                                } else {
                                    gameText = 0;
                                    myType = 0;
                                    myItem = 4;
                                }
                                levelState = 0;
                                screenColumn = 0;
                                gameBlob = blobArray[gameText];
                                canvas.screen = 2;
                            } else if (level == 9) {
                                variant = 0;
                                jumpState = 0;
                                jumpTimer = 0;
                                canvas.screen = 3;
                                try {
                                    DataInputStream stream = new DataInputStream(getClass()
                                            .getResourceAsStream("/" + level));
                                    readMapHeader(stream);
                                    readLevelHeader(stream);
                                    stream.close();
                                } catch (IOException ignored) {}
                                playerX = defaultOriginX;
                                playerY = defaultOriginY;
                                scrollX = spawnX;
                                scrollY = spawnY;
                                difficulty = 2;
                                mode = 0;
                                frameTick = 0;
                                frameIndex = 0;
                                currentFrame = (short) glyphIndexTable[mode][frameIndex];
                                levelState = 11;
                                bossStep = 0;
                                dialogIndex = 48;
                                dialogEnd = dialogIndex + 3;
                                dialogLines = dialogs[dialogIndex];
                                dialogLine = 0;
                                renderer.setScrollPosition(scrollX, scrollY);
                            } else if (level == 3) {
                                variant = 1;
                                dialogIndex = 18;
                                dialogEnd = dialogIndex;
                                dialogLines = dialogs[dialogIndex];
                                dialogLine = 0;
                                levelState = 6;
                                GameCanvas.overlayStep = 0;
                                GameCanvas.overlayLevel = 0;
                                canvas.screen = 3;
                            } else if (level == 4) {
                                canvas.screen = 3;
                                try {
                                    DataInputStream stream = new DataInputStream(getClass()
                                            .getResourceAsStream("/" + level));
                                    readMapHeader(stream);
                                    readLevelHeader(stream);
                                    stream.close();
                                } catch (IOException ignored) {}
                                playerX = defaultOriginX;
                                playerY = defaultOriginY;
                                scrollX = spawnX;
                                scrollY = spawnY;
                                difficulty = 2;
                                mode = 0;
                                frameTick = 0;
                                frameIndex = 0;
                                currentFrame = (short) glyphIndexTable[mode][frameIndex];
                                variant = 100;
                                dialogIndex = 4;
                                dialogEnd = dialogIndex;
                                dialogLines = dialogs[dialogIndex];
                                dialogLine = 0;
                                levelState = 6;
                                GameCanvas.overlayStep = 0;
                                GameCanvas.overlayLevel = 0;
                                renderer.setScrollPosition(scrollX, scrollY);
                            } else if (level == 7) {
                                try {
                                    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/7"));
                                    readMapHeader(stream);
                                    readLevelHeader(stream);
                                    stream.close();
                                } catch (IOException ignored) {}
                                scrollX = spawnX;
                                scrollY = spawnY;
                                playerX = defaultOriginX;
                                playerY = defaultOriginY;
                                levelState = 3;
                                myType = 2;
                                myItem = 4;
                                GameCanvas.viewOffsetX = 0;
                                GameCanvas.viewOffsetY = 0;
                                dialogIndex = 5;
                                dialogEnd = dialogIndex;
                                dialogLines = dialogs[dialogIndex];
                                dialogLine = 0;
                                canvas.screen = 3;
                                mode = 0;
                                frameIndex = 0;
                                currentFrame = (short) glyphIndexTable[mode][frameIndex];
                                frameTick = 0;
                                renderer.setScrollPosition(scrollX, scrollY);
                            } else if (level == 8) {
                                canvas.screen = 3;
                                try {
                                    DataInputStream stream = new DataInputStream(getClass()
                                            .getResourceAsStream("/" + level));
                                    readMapHeader(stream);
                                    readLevelHeader(stream);
                                    stream.close();
                                } catch (IOException ignored) {}
                                playerX = defaultOriginX;
                                playerY = defaultOriginY;
                                scrollX = spawnX;
                                scrollY = spawnY;
                                difficulty = 2;
                                mode = 0;
                                frameTick = 0;
                                frameIndex = 0;
                                currentFrame = (short) glyphIndexTable[mode][frameIndex];
                                spriteSheet = Image.createImage("/7.png");
                                variant = 7;
                                dialogIndex = 61;
                                dialogEnd = dialogIndex;
                                dialogLines = dialogs[dialogIndex];
                                dialogLine = 0;
                                levelState = 6;
                                GameCanvas.overlayStep = 0;
                                GameCanvas.overlayLevel = 0;
                            } else if (level >= 0 && level <= 2) {
                                difficulty = 2;
                                energy = 0;
                                jumpState = 0;
                                jumpTimer = 0;
                                loadLevel();
                            } else if (level == 5 || level == 6) {
                                difficulty = 1;
                                dialogIndex = 24;
                                dialogEnd = dialogIndex;
                                gameText = 25;
                                returnScreen = 0;
                                gameBlob = blobArray[gameText];
                                dialogLines = dialogs[dialogIndex];
                                dialogLine = 0;
                                myType = 0;
                                myItem = 4;
                            }
                            // This runs after every restart branch, including level -1, which goes
                            // to the high score screen.
                            readingPaper = 0;
                            flag = 0;
                            playTime = pausedTime = pauseStart = startTime = endTime = 0;
                            break;
                        }
                        // This arms the confirmation. It is reached only on the first press,
                        // because the restart path leaves through break with confirmState back at
                        // 0.
                        confirmState = 255;
                        break;
                    case 15:
                        // With sound off, select does nothing here, so the screen can only be left
                        // with back.
                        if (soundOn == 1) {
                            // Returning to the pause menu needs its own cursor look; returning to
                            // options keeps the current one.
                            if (returnScreen == 17) {
                                myType = 0;
                                myItem = 4;
                            }
                            setVolume(volume);
                            applySoundSetting();
                            gameText = returnScreen;
                            returnScreen = 0;
                            gameBlob = blobArray[gameText];
                        }
                        break;
                    case 16:
                        resetHighScores();
                        gameText = 20;
                        gameBlob = blobArray[gameText];
                        returnScreen = 0;
                        myType = 4;
                        myItem = 1;
                        break;
                    case 17:
                        // pause menu
                        if (screenColumn == 0) {
                            try {
                                if (readingPaper == 1) {
                                    DataInputStream stream = new DataInputStream(getClass()
                                            .getResourceAsStream("/paper"));
                                    scrollX = 0;
                                    scrollY = 0;
                                    readMapHeader(stream);
                                    stream.close();
                                    canvas.screen = 2;
                                    gameText = 25;
                                    gameBlob = blobArray[gameText];
                                    returnScreen = 0;
                                    levelState = 0;
                                    renderer.setScrollPosition(scrollX, scrollY);
                                    readingPaper = 0;
                                    myType = 0;
                                    myItem = 4;
                                } else {
                                    if (level != -1) {
                                        DataInputStream stream;
                                        // savedLevelState 6 and 13 select a map regardless of the
                                        // level. State 6 shows the paper map at 0,0; state 13
                                        // shows resource 9 with the fixed positions that level 4
                                        // starts with.
                                        if (savedLevelState == 6) {
                                            stream = new DataInputStream(getClass().getResourceAsStream("/paper"));
                                            scrollX = 0;
                                            scrollY = 0;
                                        } else if (savedLevelState == 13) {
                                            stream = new DataInputStream(getClass().getResourceAsStream("/9"));
                                            scrollX = 8;
                                            scrollY = 32;
                                            playerX = 64;
                                            playerY = 104;
                                        } else {
                                            switch (level) {
                                                case 10:
                                                    stream = new DataInputStream(getClass().getResourceAsStream("/0"));
                                                    break;
                                                case 11:
                                                    stream = new DataInputStream(getClass().getResourceAsStream("/1"));
                                                    break;
                                                case 12:
                                                    stream = new DataInputStream(getClass().getResourceAsStream("/2"));
                                                    break;
                                                default:
                                                    stream = new DataInputStream(getClass()
                                                            .getResourceAsStream("/" + level));
                                                    break;
                                            }
                                        }
                                        readMapHeader(stream);
                                        stream.close();
                                    }
                                    canvas.screen = 3;
                                    gameText = 0;
                                    returnScreen = 0;
                                    // This restores the state, dialog and scroll stored when the
                                    // pause menu opened. dialogIndex must be set before it is used
                                    // to index dialogs.
                                    levelState = savedLevelState;
                                    dialogIndex = savedDialogIndex;
                                    dialogEnd = savedDialogEnd;
                                    dialogLines = dialogs[dialogIndex];
                                    renderer.setScrollPosition(scrollX, scrollY);
                                }
                            } catch (IOException ignored) {}
                        } else if (screenColumn == 1) {
                            soundOn ^= 1;
                            if (soundOn == 1) {
                                gameBlob[1] = blobArray[22][0];
                            } else {
                                gameBlob[1] = blobArray[22][1];
                            }
                            applySoundSetting();
                        } else if (screenColumn == 2) {
                            savedVolume = volume;
                            gameText = 15;
                            gameBlob = blobArray[gameText];
                            returnScreen = 17;
                            if (soundOn == 1) {
                                myType = 0;
                            } else {
                                myType = 4;
                            }
                            myItem = 1;
                        } else if (screenColumn == 3) {
                            gameText = 18;
                            returnScreen = 17;
                            gameBlob = blobArray[gameText];
                            myType = 4;
                            myItem = 4;
                        } else if (screenColumn == 4 && savedLevelState == 0 && level != 9) {
                            gameText = 23;
                            returnScreen = 17;
                            gameBlob = blobArray[gameText];
                            myType = 0;
                            myItem = 6;
                        } else if (screenColumn == 5 && level != -1) {
                            switch (level) {
                                case 0:
                                case 1:
                                case 2:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                    dialogIndex = 23;
                                    dialogEnd = dialogIndex;
                                    break;
                                case 3:
                                    dialogIndex = 25;
                                    dialogEnd = dialogIndex;
                                    break;
                                case 4:
                                case 5:
                                case 6:
                                    dialogIndex = 24;
                                    dialogEnd = dialogIndex;
                                    break;
                                case 7:
                                    dialogIndex = 26;
                                    dialogEnd = dialogIndex;
                                    break;
                                case 8:
                                    dialogIndex = 27;
                                    dialogEnd = dialogIndex;
                                    break;
                                default:
                                    break;
                            }
                            if (level == 7 && endingType == 2) {
                                dialogIndex = 28;
                            }
                            dialogLines = dialogs[dialogIndex];
                            gameText = 25;
                            gameBlob = blobArray[gameText];
                            dialogLine = 0;
                            returnScreen = 17;
                            myType = 4;
                            myItem = 1;
                        }
                        // This runs for every pause menu selection, including ones that keep the
                        // menu open.
                        flag = 0;
                        pausedTime += System.currentTimeMillis() - pauseStart;
                        break;
                    // Going back to the main menu clears the score and puts the view at 40,24 with
                    // the player at -40. The empty-slot path uses the same scroll.
                    case 18:
                        {
                            score = 0;
                            GameCanvas.overlayLevel = 0;
                            GameCanvas.overlayStep = 0;
                            Renderer.fadeLevel = 0;
                            Renderer.effectTimer = 0;
                            playerX = -40;
                            scrollX = 40;
                            scrollY = 24;
                            gameText = 0;
                            gameBlob = blobArray[gameText];
                            myType = 0;
                            myItem = 4;
                            break;
                        }
                    case 19:
                        {
                            // load the chosen slot
                            flag = 0;
                            pausedTime = pauseStart = endTime = 0;
                            variant = 0;
                            hintStep = 0;
                            ammo = 0;
                            bonusTaken = false;
                            GameCanvas.overlayLevel = 0;
                            GameCanvas.overlayStep = 0;
                            Renderer.fadeLevel = 0;
                            Renderer.effectTimer = 0;
                            loadSettings();
                            // Slots are numbered from 1, so entry 0 is slot 1. Settings and the
                            // slot's progress and counters are loaded before hasSavedGame decides
                            // whether the slot holds a game.
                            loadProgress(screenColumn + 1);
                            loadCounters(screenColumn + 1);
                            // If this fails, the slot is empty; it becomes the new-game slot and
                            // the player goes to level choice, where back leads to screen 24.
                            if (hasSavedGame(screenColumn + 1)) {
                                blinkPhase = (byte) (screenColumn + 1);
                                try {
                                    DataInputStream stream;
                                    switch (level) {
                                        case 10:
                                            stream = new DataInputStream(getClass().getResourceAsStream("/0"));
                                            break;
                                        case 11:
                                            stream = new DataInputStream(getClass().getResourceAsStream("/1"));
                                            break;
                                        case 12:
                                            stream = new DataInputStream(getClass().getResourceAsStream("/2"));
                                            break;
                                        default:
                                            stream = new DataInputStream(getClass()
                                                    .getResourceAsStream("/" + level));
                                            break;
                                    }
                                    readMapHeader(stream);
                                    // Only level 8 rereads its header. It then restarts the chase
                                    // from the header's start positions instead of the saved ones.
                                    if (level == 8) {
                                        readLevelHeader(stream);
                                    }
                                    stream.close();
                                } catch (IOException ignored) {}
                                if (level >= 0 && level <= 2) {
                                    stagePhase = 0;
                                    difficulty = 2;
                                    energy = 0;
                                }
                                if (level == 8) {
                                    scrollX = spawnX;
                                    scrollY = spawnY;
                                    playerX = defaultOriginX;
                                    playerY = defaultOriginY;
                                    chaseStep = 0;
                                    chaseTimer = 0;
                                }
                                health = 100;
                                hitCount = 0;
                                levelState = 0;
                                canvas.screen = 3;
                                // The play timer starts now. pausedTime was zeroed above, so play
                                // time counts from this load.
                                startTime = System.currentTimeMillis();
                                renderer.setScrollPosition(scrollX, scrollY);
                                break;
                            }
                            blinkPhase = (byte) (screenColumn + 1);
                            gameText = 1;
                            returnScreen = 24;
                            gameBlob = blobArray[gameText];
                            renderer.setScrollPosition(40, 24);
                            break;
                        }
                    case 21:
                        applySoundSetting();
                        gameText = 20;
                        returnScreen = 0;
                        gameBlob = blobArray[gameText];
                        myType = 4;
                        myItem = 1;
                        break;
                    case 23:
                        if (returnScreen == 24) {
                            // On the new-game path the chosen entry becomes the slot (entry 0 is
                            // slot 1). resetProgress and resetCounters use it when a level is
                            // picked.
                            blinkPhase = (byte) (screenColumn + 1);
                            gameText = 1;
                            returnScreen = 24;
                            gameBlob = blobArray[gameText];
                        } else if (returnScreen == 17) {
                            pausedTime = System.currentTimeMillis() - pauseStart;
                            // For example, startTime 10000, now 70000 and pausedTime 5000 give a
                            // playTime of 55000 ms, which is stored with the slot.
                            playTime = System.currentTimeMillis() - startTime - pausedTime;
                            // All three writes go to the same slot, numbered from 1.
                            saveProgress(screenColumn + 1);
                            saveCounters(screenColumn + 1);
                            saveGame(screenColumn + 1);
                            gameText = returnScreen;
                            gameBlob = blobArray[gameText];
                            myItem = 4;
                        }
                        screenColumn = 0;
                        break;
                    // Entry 0 starts a new game by picking a slot, and entry 1 loads a game. Both
                    // record 24 as the screen to return to.
                    case 24:
                        if (screenColumn == 0) {
                            gameText = 23;
                            returnScreen = 24;
                            gameBlob = blobArray[gameText];
                            myItem = 6;
                            break;
                        }
                        if (screenColumn == 1) {
                            gameText = 19;
                            returnScreen = 24;
                            gameBlob = blobArray[gameText];
                            myItem = 6;
                        }
                        break;
                    case 25:
                        // Select on a text page loads the level unless the page was opened from
                        // the pause menu (17).
                        if (returnScreen != 17 && returnScreen != 25) {
                            stopMusic();
                            loadLevel();
                        }
                        break;
                    default:
                        break;
                }
                // The pause menu keeps its cursor after a selection; every other screen starts the
                // new screen at entry 0.
                if (gameText != 17) {
                    screenColumn = 0;
                }
            } else if (isBackPressed() && gameText != 0 && gameText != 17 && gameText != 14 && gameText != 21 && gameText != 26) {
                stopMusic();
                GameCanvas.keyStates[14] = false;
                // Leaving level choice reloads the paper map and puts the view at 0,0.
                if (gameText == 1) {
                    try {
                        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/paper"));
                        readMapHeader(stream);
                        stream.close();
                    } catch (IOException ignored) {}
                    renderer.setScrollPosition(0, 0);
                }
                if (gameText == 15) {
                    // This discards the volume changed with left and right; setVolume is not
                    // called on this path.
                    volume = savedVolume;
                    gameText = returnScreen;
                } else if (gameText == 13) {
                    clearSlots();
                    clearEvents();
                    levelState = 0;
                    screenColumn = 0;
                    endTime = System.currentTimeMillis();
                    computeRank();
                    if (insertHighScore() == 1) {
                        gameText = 21;
                        letterIndex = 0;
                        nameBuffer = new StringBuffer(highScoreNames[scoreRank]);
                        highScores[scoreRank] = score;
                        myType = 4;
                        myItem = 4;
                    } else {
                        screenColumn = 0;
                        gameText = 0;
                    }
                    gameBlob = blobArray[gameText];
                    canvas.screen = 2;
                } else if (gameText == 12) {
                    soundOn = 0;
                    applySoundSetting();
                    canvas.screen = 1;
                    gameText = 0;
                    gameBlob = blobArray[gameText];
                    canvas.counter = 0;
                } else if (gameText == 25) {
                    // Coming from the pause menu, back returns there. Otherwise it turns to the
                    // story page and sets readingPaper, which the pause menu's resume checks.
                    if (returnScreen == 17) {
                        screenColumn = 0;
                        gameText = returnScreen;
                    } else {
                        readingPaper = 1;
                        openStoryPage();
                    }
                } else {
                    screenColumn = 0;
                    gameText = returnScreen;
                }
                // These adjustments run in order and the later ones win. Screen 1 ends with
                // returnScreen 24, a return to the pause menu resets the cursor, and the main menu
                // look is set last, after gameBlob is reloaded.
                if (gameText == 7 || gameText == 24) {
                    returnScreen = 0;
                    myType = 0;
                    myItem = 1;
                }
                if (gameText == 23 || gameText == 1) {
                    myType = 0;
                    myItem = 6;
                }
                if (gameText == 1) {
                    returnScreen = 24;
                    myType = 0;
                    myItem = 6;
                }
                if (returnScreen == 17) {
                    myType = 0;
                    myItem = 4;
                    screenColumn = 0;
                }
                gameBlob = blobArray[gameText];
                if (gameText == 0) {
                    myType = 0;
                    myItem = 4;
                }
            } else if (isLeftPressed() && gameText == 15 && soundOn == 1) {
                // Volume stays between 1 and 10, starting at 5. Left and right act only while
                // sound is on.
                if (volume > 1) {
                    volume--;
                }
            } else if (isRightPressed() && gameText == 15 && soundOn == 1 && volume < 10) {
                volume++;
            }
            // entries that show the sound state
            if (gameText == 7) {
                // gameBlob refers to the same array as blobArray[gameText], so these writes change
                // the stored screen text and stay after the screen is left. Rerunning them on
                // every call keeps the label in step with soundOn however it was last changed.
                if (soundOn == 1) {
                    gameBlob[0] = blobArray[22][0];
                } else {
                    gameBlob[0] = blobArray[22][1];
                }
            }
            if (gameText == 17) {
                if (soundOn == 1) {
                    gameBlob[1] = blobArray[22][0];
                } else {
                    gameBlob[1] = blobArray[22][1];
                }
            }
            if (gameText == 15) {
                if (soundOn == 1) {
                    gameBlob[0] = blobArray[22][2];
                } else {
                    gameBlob[0] = blobArray[22][3];
                }
            }
            if (gameText == 20) {
                drawHighScores();
            } else if (gameText == 14) {
                drawBonusStats();
            } else if (gameText == 21) {
                drawNameEntry();
            } else if (gameText == 25) {
                drawTextPage();
            } else if (gameText == 26) {
                advanceIntroScene();
            } else if (gameText != 2 && gameText != 8) {
                int line = 0;
                // screenCols << 2 is the horizontal centre and screenCols << 3 the width in
                // pixels. With screenCols 22 the centre is 88, the width is 176, and an entry
                // wraps when it is longer than 19 bytes.
                int maxChars = screenCols - 3;
                try {
                    // long entries are wrapped at the last space that fits
                    int extraLines = 0;
                    // On screens 11, 12, 13, 14, 16 and 18 the last two entries are skipped here
                    // and drawn after the loop as soft key labels.
                    for (; line < (gameText != 12 && gameText != 11 && gameText != 13 && gameText != 14 && gameText != 18 && gameText != 16 ? gameBlob.length
                            : gameBlob.length - 2); line++) {
                        // Pause menu entries that cannot be chosen get style 6, like unselected
                        // entries, so the cursor never highlights them. These are the save entry
                        // under the skip condition and help with level -1.
                        if (gameText == 17 && (line == 4 && (savedLevelState != 0 || level == 9 || level == 8 || readingPaper == 1 || energy >= 400)
                                || line == 5 && level == -1)) {
                            if (gameBlob[line].length > maxChars) {
                                // The cut falls at the last space within the first maxChars bytes,
                                // and the second line starts at that space. Each wrap adds to
                                // extraLines, which pushes every following entry 14 pixels down.
                                // An entry with no space in that range gives -1 as the cut.
                                drawPackedText(copyBytes(gameBlob[line], 0, bytesToString(copyBytes(gameBlob[line], 0, maxChars)).lastIndexOf(32)), screenCols << 2, 32 + (line + extraLines) * 14, 6,
                                        17);
                                drawPackedText(copyBytes(gameBlob[line], bytesToString(copyBytes(gameBlob[line], 0, maxChars)).lastIndexOf(32), gameBlob[line].length), screenCols << 2,
                                        32 + (line + extraLines + 1) * 14, 6, 17);
                                extraLines++;
                            } else {
                                drawPackedText(gameBlob[line], screenCols << 2, 32 + (line + extraLines) * 14, 6, 17);
                            }
                        } else if (screenColumn == line) {
                            if (gameBlob[line].length > maxChars) {
                                drawPackedText(copyBytes(gameBlob[line], 0, bytesToString(copyBytes(gameBlob[line], 0, maxChars)).lastIndexOf(32)), screenCols << 2,
                                        (gameText != 2 && gameText != 3 && gameText != 4 && gameText != 8 && gameText != 9 && gameText != 10 ? 32 : 16)
                                        + (line + extraLines) * 14, 5, 17);
                                drawPackedText(copyBytes(gameBlob[line], bytesToString(copyBytes(gameBlob[line], 0, maxChars)).lastIndexOf(32), gameBlob[line].length), screenCols << 2,
                                        (gameText != 2 && gameText != 3 && gameText != 4 && gameText != 8 && gameText != 9 && gameText != 10 ? 32 : 16)
                                        + (line + extraLines + 1) * 14, 5, 17);
                                extraLines++;
                            } else {
                                drawPackedText(gameBlob[line], screenCols << 2,
                                        (gameText != 2 && gameText != 3 && gameText != 4 && gameText != 8 && gameText != 9 && gameText != 10 ? 32 : 16)
                                        + (line + extraLines) * 14, 5, 17);
                            }
                        } else if (gameText != 0 && gameText != 1 && gameText != 7 && gameText != 17 && gameText != 24 && gameText != 19 && gameText != 23) {
                            // Screens that are not lists decide whether to wrap by a fixed 21
                            // bytes, but still cut at maxChars.
                            if (gameBlob[line].length > 21) {
                                drawPackedText(copyBytes(gameBlob[line], 0, bytesToString(copyBytes(gameBlob[line], 0, maxChars)).lastIndexOf(32)), screenCols << 2,
                                        (gameText != 2 && gameText != 3 && gameText != 4 && gameText != 8 && gameText != 9 && gameText != 10 ? 32 : 16)
                                        + (line + extraLines) * 14, 5, 17);
                                drawPackedText(copyBytes(gameBlob[line], bytesToString(copyBytes(gameBlob[line], 0, maxChars)).lastIndexOf(32), gameBlob[line].length), screenCols << 2,
                                        (gameText != 2 && gameText != 3 && gameText != 4 && gameText != 8 && gameText != 9 && gameText != 10 ? 32 : 16)
                                        + (line + extraLines + 1) * 14, 5, 17);
                                extraLines++;
                            } else {
                                drawPackedText(gameBlob[line], screenCols << 2,
                                        (gameText != 2 && gameText != 3 && gameText != 4 && gameText != 8 && gameText != 9 && gameText != 10 ? 32 : 16)
                                        + (line + extraLines) * 14, 5, 17);
                            }
                        } else if (gameBlob[line].length > maxChars) {
                            drawPackedText(copyBytes(gameBlob[line], 0, bytesToString(copyBytes(gameBlob[line], 0, maxChars)).lastIndexOf(32)), screenCols << 2,
                                    (gameText != 2 && gameText != 3 && gameText != 4 && gameText != 8 && gameText != 9 && gameText != 10 ? 32 : 16)
                                    + (line + extraLines) * 14, 6, 17);
                            drawPackedText(copyBytes(gameBlob[line], bytesToString(copyBytes(gameBlob[line], 0, maxChars)).lastIndexOf(32), gameBlob[line].length), screenCols << 2,
                                    (gameText != 2 && gameText != 3 && gameText != 4 && gameText != 8 && gameText != 9 && gameText != 10 ? 32 : 16)
                                    + (line + extraLines + 1) * 14, 6, 17);
                            extraLines++;
                        } else {
                            drawPackedText(gameBlob[line], screenCols << 2,
                                    (gameText != 2 && gameText != 3 && gameText != 4 && gameText != 8 && gameText != 9 && gameText != 10 ? 32 : 16)
                                    + (line + extraLines) * 14, 6, 17);
                        }
                    }
                    // the last two entries are the soft key labels
                    if (gameText == 12 || gameText == 11 || gameText == 13 || gameText == 14 || gameText == 18 || gameText == 16) {
                        drawPackedText(gameBlob[gameBlob.length - 2], 8, (screenRows << 3) - 14, 5, 20);
                        // The right label is right-aligned at 9 pixels per byte, so with a width
                        // of 176 a 4-byte label starts at 140.
                        drawPackedText(gameBlob[gameBlob.length - 1], (screenCols << 3) - gameBlob[gameBlob.length - 1].length * 9, (screenRows << 3) - 14, 5, 20);
                    }
                } catch (Exception ignored) {}
            } else {
                drawScrollableMenu();
            }
        } catch (Exception ignored) {}
    }
}
