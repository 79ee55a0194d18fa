import com.nokia.mid.sound.Sound;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
public class GameScreen {

    private int keyHintFrames = 0;
    public static short currentFrame;
    public static byte facing;
    public static short[][][] frameTable;
    public static byte[][] weaponParts;
    public static byte[][][] animations;
    public static byte[][] enemyWeaponParts;
    private static byte[][] auxSprites;
    public static byte shotFired;
    public static byte dropState;
    public static int level;
    public static int mode = 0;
    public static int scrollX;
    public static int cameraY;
    public static byte levelState;
    public static int playerX;
    public static int playerY;
    public static int spawnX;
    public static int spawnY;
    public static int defaultOriginX;
    public static int defaultOriginY;
    private static byte keyHintState;
    private static byte savedLevelState;
    private static long tipFlags;
    private static Random random;
    public static byte musicEnabled = 1;
    public static int viewShiftX;
    public static int viewShiftY = 32;
    public static byte fallDistance;
    public static byte walkTick;
    public static byte climbJumpTick;
    public static byte climbDelay;
    public static int climbHeight;
    public static int hitCount;
    public static short alertMeter;
    private static byte alertedEnemies;
    public static byte defeatedCount;
    private static short markerSprite = 323;
    private static boolean levelReset;
    private static byte climbDirection;
    public static short grappleTargetX;
    public static short grappleTargetY;
    public static short grappleHandX;
    public static short grappleHandY;
    public static byte chargeLevel;
    public static byte shotDamage;
    private static byte waitCounter;
    private static byte animTick;
    private static boolean bossDefeated;
    public static boolean introSeen;
    private static byte cutsceneStep;
    private static byte upLatch;
    private static byte cutsceneMove;
    public static byte lifePoints = 100;
    public static byte savedWeapon;
    public static byte weapon = 1;
    public static byte onPlatform;
    public static byte sceneStep;
    private static boolean dialogDone;
    private static boolean exitReached;
    private static boolean canAdvance;
    private static boolean levelCleared;
    private static byte gateState;
    private static byte scrollDone;
    private static byte attackStep;
    public static byte readingPaper;
    public static byte[][] menuItems;
    public static byte screenId = 0;
    public static byte cursorIndex = 0;
    private static byte returnScreen = 0;
    public static int leftSoftKey = 4;
    public static int rightSoftKey = 4;
    public static Image backgroundImage;
    private static byte saveSlot;
    public byte pauseRequest;
    private static int nearestDx;
    private static int nearestDy;
    /**
     * Starting at Integer.MAX_VALUE makes any first distance compared against it smaller.
     */
    private static int minDist = Integer.MAX_VALUE;
    private static int arrowDir = -1;
    private static final byte[] soundLengths = {14, 14, 17, 17, 17, 15, 16, 36, 18};
    public static Sound[] sounds;
    private static int currentSound;
    private static Player musicPlayer;
    private static VolumeControl volumeControl;
    public static byte volumeLevel = 5;
    private static byte savedVolume;
    /**
     * Index i of highScoreNames pairs with index i of highScoreValues, so both arrays must always
     * be shifted together. The starting names are four letters long, which limits the name cursor to
     * 0..3.
     */
    private static String[] highScoreNames = {"JACK", "KATE", "DAVE", "JOHN", "SEAN"};
    /**
     * The starting scores are in descending order, which insertHighScore relies on.
     */
    private static long[] highScoreValues = {5000L, 4000L, 3000L, 2000L, 1000L};
    private static int score;
    private static int bonusScore;
    private static int maxLevelReached;
    private static int killCount;
    private static int bonusCount;
    private static int continues;
    private static int timeBonus;
    public static int nameCursor;
    private static int nameIndex;
    private static long levelEndTime;
    private static long levelStartTime;
    private static long pauseStartTime;
    private static long pausedTime;
    private static long playTime;
    private static String elapsedTimeText;
    private static int tallyDoneBits;
    private static int statCounter;
    public StringBuffer nameBuffer = null;
    public static int frameIndex;
    private static int idleTick;
    private static int pendingStepX;
    private static int grappleStepX;
    public static int screenCols;
    public static int screenRows;
    public static short[][] enemies;
    private static int[][] shotSlots;
    private static byte[] freeShotRing;
    private static int shotsSpawned;
    private static int shotsFreed;
    private static int[][] effectSlots;
    private static byte[] freeEffectRing;
    private static int effectsQueued;
    private static int effectsFreed;
    public static short[][] objects;
    public static short[][] hazards;
    private static int mapCols;
    private static int mapRows;
    public static SpriteSheet renderer;
    public static ScorpionKingApp app;
    public static GameCanvas canvas;
    public static byte[][][] menuTables;
    public static int listScroll;
    public static String[] dialogLines;
    public static int dialogIndex;
    public static int dialogEnd;
    public static int savedDialogEnd;
    public static int savedDialogIndex;
    public static short dialogPos;
    public static String[][] dialogTexts;

    public static final byte[][] playerAnimTable = new byte[][]{{0, 1, 2}, {3, 4, 5, 6}, {10, 11}, {12, 13, 14, 10}, {28, 28, 28}, {28, 29, 29, 29, 29, 30, 30, 30, 30}, {16, 15, 15, 15, 15, 16, 17, 18, 18, 18, 17, 19, 20, 21, 21, 6}, {7, 8, 79, 9, 80, 81, 81, 7}, {8, 9, 7, 28}, {22, 22, 22, 22, 23, 23, 23, 23, 23, 23, 53, 53}, {24, 24}, {24, 24, 82, 82, 25, 25, 83, 83, 26, 26, 27, 27}, {24, 24}, {31, 32, 33, 34, 62, 35, 36, 37}, {37, 38, 39, 63, 40, 50, 64, 36, 37}, {51, 54, 62, 51}, {55, 56, 57, 61}, {58, 59, 60, 58}, {45, 46, 65, 45}, {42, 43, 44, 52, 52, 52}, {47, 47}, {48, 47}, {71, 72, 73, 71}, {75, 75}, {75, 76, 25, 77, 78}, {66, 67, 68, 69, 69, 69}, {86, 87, 88, 89, 87, 86}, {27, 27, 85}, {99, 100, 101, 100, 101, 102, 103, 41, 41, 41, 104, 105, 105, 106, 106, 107, 107, 108, 108, 80, 81, 7}, {48, 48, 49, 94, 95}, {47, 84, 84, 71}, {71, 84, 84, 84, 84, 47}, {74, 74, 74, 74, 98, 98, 98, 98, 98, 98, 77, 77}, {96, 96, 96, 97, 97, 97, 97}, {109, 110, 111, 112, 113}, {70, 70, 70}, {71, 84, 84, 48, 47}, {119, 115, 120, 116, 121, 117, 122, 118, 119, 115, 120, 116, 121, 117, 122, 118, 118, 51, 51, 54, 54, 62, 62, 51, 51}, {85, 85, 45}, {45, 85, 24}, {47, 48, 48, 48, 47}};

    /**
     * Row 0 and several inner rows are empty arrays, so a lookup must check the length before
     * reading a frame.
     */
    private static final byte[][][] enemyAnimTable = new byte[][][]{
            new byte[0][],
            {{46}, {46, 47}, {46, 47}, {46, 47}, {46, 48, 49, 50}, {46}, {46, 47}, {51, 51, 51}, {51, 51, 51, 52, 52, 52}},
            {{68, 69}, {0, 1, 2, 3}, {53, 54, 55, 54, 53, 73, 74, 75}, new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], {11, 42, 12}},
            {{68, 69}, {0, 1, 2, 3}, {53, 54, 55, 54, 53, 73, 74, 75}, new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], {11, 42, 12}},
            {{68}, {0, 1, 2, 3}, {6}, {6, 7, 80, 8, 9}, {4, 5, 6, 6, 6}, new byte[0], {9, 8, 80, 7, 6}, {6, 9, 70}, {70, 90, 90, 91, 91, 92, 11, 42, 12}, new byte[0], {11}},
            {{68}, {0, 1, 2, 3}, {6, 9}, {6, 7, 80, 8, 9}, {6, 9, 10, 45, 6, 9, 41, 66}, {9, 71}, {9, 8, 80, 7, 6}, {6, 8, 70}, {70, 90, 90, 91, 91, 92, 11, 42, 12}, new byte[0], {11}},
            {{13}, {24, 25, 26, 27}, {13}, {24, 25, 26, 27}, {14, 15, 16, 61, 17, 0, 0, 0, 14, 18, 62, 19, 37, 61, 17, 20, 21, 33, 22, 63, 17}, {13, 27, 27, 27, 27, 17, 20, 13, 28, 28, 28, 28, 43, 17, 20}, {27, 26, 25, 24}, {13, 29}, {13, 29, 30, 30, 31, 31, 32}, new byte[0], new byte[0], {24, 24, 25, 26, 17, 28, 28, 28, 28, 43, 17, 20, 13}, new byte[0], {14, 15, 16, 61, 17}, {34, 35, 36, 64, 37, 38, 65, 39, 34, 40}},
            {{68}, new byte[0], new byte[0], {6, 7, 8, 9}, {6, 9, 10, 45, 6, 9, 41, 66}},
            {{68}, {0, 1, 2, 3}, {6, 9}, {6, 7, 80, 8, 9}, {6, 9, 10, 45, 6, 9, 41, 66}, {9, 71, 71}, {9, 8, 80, 7, 6}, {6, 8, 70}, {70, 90, 90, 91, 91, 92, 11, 42, 12}, new byte[0], {11}}
    };

	/**
	 * Indices into canvas.keyStates: MIDP game actions, with 3 for key 0 and 13 for the left soft key.
	 */
	public static final int KEY_UP = 1;
	public static final int KEY_LEFT = 2;
	public static final int KEY_ZERO = 3;
	public static final int KEY_RIGHT = 5;
	public static final int KEY_DOWN = 6;
	public static final int KEY_FIRE = 8;
	public static final int KEY_SELECT = 10;
	public static final int KEY_SOFT_LEFT = 13;
	public static final int SOLID_TILE_MIN = 480;
	private static final int GND_TILE2 = 448;
	private static final int GND_TILE3 = 449;
    /* Enemy animation states (enemy[7]) */
    private final static int ENEMY_HIT = 7;
    private final static int ENEMY_DEAD = 8;

    /* Player modes entered from grabHold */
    private final static int CLIMB_HOLD = 20;
    private final static int BAR_HANG = 23;


    public void drawNameEntry() {
        // The title is centred on screenCols * 4, assuming 9 px per glyph. A 10-glyph title starts
        // 45 px to the left of that point.
        drawTextLimited(decodeCzechText(menuItems[0]), (screenCols << 2) - ((menuItems[0].length * 9) >> 1), 72, 5, menuItems[0].length);
        if (isUpPressed()) {
            // The key flag is cleared on the spot, so holding the key moves the letter only one
            // step per press.
            GameCanvas.keyStates[KEY_UP] = false;
            // Strings cannot be changed in place, so the name is copied, one character is edited,
            // and the array entry is replaced.
            this.nameBuffer = new StringBuffer(highScoreNames[nameIndex]);
            // Up steps backward through Z..A, and after A comes a space and then Z again. The down
            // branch below runs the same cycle the other way.
            if (this.nameBuffer.charAt(nameCursor) == 65) {
                this.nameBuffer.setCharAt(nameCursor, (char) 32);
            } else if (this.nameBuffer.charAt(nameCursor) == 32) {
                this.nameBuffer.setCharAt(nameCursor, (char) 90);
            } else {
                this.nameBuffer.setCharAt(nameCursor, (char) (this.nameBuffer.charAt(nameCursor) - 1));
            }

            highScoreNames[nameIndex] = new String(this.nameBuffer);
        } else if (isDownPressed()) {
            GameCanvas.keyStates[KEY_DOWN] = false;
            this.nameBuffer = new StringBuffer(highScoreNames[nameIndex]);
            if (this.nameBuffer.charAt(nameCursor) == 90) {
                this.nameBuffer.setCharAt(nameCursor, (char) 32);
            } else if (this.nameBuffer.charAt(nameCursor) == 32) {
                this.nameBuffer.setCharAt(nameCursor, (char) 65);
            } else {
                this.nameBuffer.setCharAt(nameCursor, (char) (this.nameBuffer.charAt(nameCursor) + 1));
            }

            highScoreNames[nameIndex] = new String(this.nameBuffer);
        } else if (isRightPressed()) {
            GameCanvas.keyStates[KEY_RIGHT] = false;
            // The cursor wraps at both ends of the name length. It must stay below that length, or
            // charAt above fails.
            if (nameCursor < highScoreNames[nameIndex].length() - 1) {
                ++nameCursor;
            } else {
                nameCursor = 0;
            }
        } else if (isLeftPressed()) {
            GameCanvas.keyStates[KEY_LEFT] = false;
            if (nameCursor > 0) {
                --nameCursor;
            } else {
                nameCursor = highScoreNames[nameIndex].length() - 1;
            }
        }

        // nameCursor is passed so the character being edited can be marked.
        drawTextWithCursor(highScoreNames[nameIndex], (screenCols << 2) - 40, screenRows << 2, nameCursor);
        // Appending to a StringBuffer turns the long score into text.
        drawTextLimited((new StringBuffer()).append(highScoreValues[nameIndex]).toString(), (screenCols << 2) + 9, screenRows << 2, 5, 5);
        drawTextLimited(decodeCzechText(menuItems[1]), 8, (screenRows << 3) - 14, 5, menuItems[1].length);
    }

    // Shifts lower entries down and returns 1 if the current score makes the table
    public byte insertHighScore() {
        for (byte rank = 0; rank < 5; ++rank) {
            // The table is searched from the top, so it must stay sorted highest first. The
            // comparison is strict, so a tie ranks below the existing entry, and a total of 0
            // never qualifies.
            if (highScoreValues[rank] < score && score != 0) {
                // Working from the bottom up keeps each entry from being overwritten before it is
                // copied, and the old last entry drops off the table.
                for (byte slot = 4; slot > rank; --slot) {
                    highScoreValues[slot] = highScoreValues[slot - 1];
                    highScoreNames[slot] = highScoreNames[slot - 1];
                }

                // nameIndex points the name editor at the freed slot. That slot still holds the
                // name it had before the shift.
                nameIndex = rank;
                return 1;
            }
        }

        return 0;
    }

    public void drawHighScores() {
        drawTextLimited(decodeCzechText(menuItems[0]), (screenCols << 2) - ((menuItems[0].length * 9) >> 1), 36, 5, menuItems[0].length);

        // The five rows are 16 px apart, starting 32 px below screenRows.
        for (int row = 0; row < 5; ++row) {
            drawTextLimited(highScoreNames[row], (screenCols << 2) - 40, screenRows + 32 + row * 16, 5, 5);
            drawTextLimited((new StringBuffer()).append(highScoreValues[row]).toString(), (screenCols << 2) + 9, screenRows + 32 + row * 16, 5, 5);
        }

    }

    // Counts each stat up in turn; tallyDoneBits holds one bit per finished stat
    public void drawBonusStats() {
        // The draw queue is cleared every call, so this screen redraws all its text each frame.
        renderer.clearDrawQueue();
        int textX = 16;
        int textY = 28;
        drawTextLimited(decodeCzechText(menuItems[0]), (screenCols << 2) - ((menuItems[0].length * 9) >> 1), textY - 16, 5, menuItems[0].length);
        // Each case equals every lower bit already set (0, 1, 3, 7 … 127), so the stats count up
        // strictly one after another, and a stat's bit is added only once its counter reaches the
        // target. When tallyDoneBits is 255 no case matches and counting stops. tallyDoneBits and
        // statCounter must both be 0 when this screen opens, or counting starts partway through.
        switch (tallyDoneBits) {
            case 0:
                if (statCounter < killCount) {
                    ++statCounter;
                } else {
                    tallyDoneBits |= 1;
                    statCounter = 0;
                }
                break;
            case 1:
                if (statCounter < bonusCount) {
                    ++statCounter;
                } else {
                    tallyDoneBits |= 2;
                    statCounter = 0;
                }
                break;
            case 3:
                if (statCounter < lifePoints) {
                    // lifePoints counts in steps of 10, and the larger totals below count in steps
                    // of 100, so long values finish in a few frames.
                    statCounter += 10;
                } else {
                    tallyDoneBits |= 4;
                    statCounter = 0;
                }
                break;
            case 7:
                if (statCounter < continues) {
                    ++statCounter;
                } else {
                    tallyDoneBits |= 8;
                    statCounter = 0;
                }
                break;
            case 15:
                if (statCounter < timeBonus) {
                    statCounter += 100;
                } else {
                    tallyDoneBits |= 16;
                    statCounter = 0;
                }
                break;
            // This stage counts to the same fixed 500 that computeBonus adds to every level score.
            case 31:
                if (statCounter < 500) {
                    statCounter += 100;
                } else {
                    tallyDoneBits |= 32;
                    statCounter = 0;
                }
                break;
            case 63:
                if (statCounter < bonusScore) {
                    statCounter += 100;
                } else {
                    tallyDoneBits |= 64;
                    statCounter = 0;
                }
                break;
            case 127:
                if (statCounter < score) {
                    statCounter += 100;
                } else {
                    tallyDoneBits |= 128;
                    statCounter = 0;
                }
        }

        // Each row shows 0 until all earlier stats are done, then the running statCounter while
        // its own bit is clear, then its exact final value once the bit is set. The threshold a
        // row compares with must match the case value that counts that stat above.
        switch (ScorpionKingApp.languageIndex) {
            // In this layout the time row is the fifth of nine, 16 px apart, and the label index
            // matches the row index.
            case 0:
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[1])).append((tallyDoneBits & 1) == 0 ? statCounter : killCount).toString(), textX, textY, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[2])).append(tallyDoneBits < 1 ? 0 : ((tallyDoneBits & 2) == 0 ? statCounter : bonusCount)).toString(), textX, textY + 16, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[3])).append(tallyDoneBits < 3 ? 0 : ((tallyDoneBits & 4) == 0 ? statCounter : lifePoints)).toString(), textX, textY + 32, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[4])).append(tallyDoneBits < 7 ? 0 : ((tallyDoneBits & 8) == 0 ? statCounter : continues)).toString(), textX, textY + 48, 5);
                // The time is shown at once from elapsedTimeText and is not counted up, so
                // computeBonus must run before this screen is drawn.
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[5])).append(elapsedTimeText).toString(), textX, textY + 64, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[6])).append(tallyDoneBits < 15 ? 0 : ((tallyDoneBits & 16) == 0 ? statCounter : timeBonus)).toString(), textX, textY + 80, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[7])).append(tallyDoneBits < 31 ? 0 : ((tallyDoneBits & 32) == 0 ? statCounter : 500)).toString(), textX, textY + 96, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[8])).append(tallyDoneBits < 63 ? 0 : ((tallyDoneBits & 64) == 0 ? statCounter : bonusScore)).toString(), textX, textY + 112, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[9])).append(tallyDoneBits < 127 ? 0 : ((tallyDoneBits & 128) == 0 ? statCounter : score)).toString(), textX, textY + 128, 5);
                break;
            // This layout has label-only lines (menuItems[3] and [10]) between the counted rows
            // and a 13 px row pitch, so its label indices run one or two ahead of layout 0.
            case 1:
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[1])).append((tallyDoneBits & 1) == 0 ? statCounter : killCount).toString(), textX, textY, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[2])).append(tallyDoneBits < 1 ? 0 : ((tallyDoneBits & 2) == 0 ? statCounter : bonusCount)).toString(), textX, textY + 13, 5);
                drawText(decodeCzechText(menuItems[3]), textX, textY + 26, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[4])).append(tallyDoneBits < 3 ? 0 : ((tallyDoneBits & 4) == 0 ? statCounter : lifePoints)).toString(), textX, textY + 39, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[5])).append(tallyDoneBits < 7 ? 0 : ((tallyDoneBits & 8) == 0 ? statCounter : continues)).toString(), textX, textY + 52, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[6])).append(elapsedTimeText).toString(), textX, textY + 65, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[7])).append(tallyDoneBits < 15 ? 0 : ((tallyDoneBits & 16) == 0 ? statCounter : timeBonus)).toString(), textX, textY + 78, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[8])).append(tallyDoneBits < 31 ? 0 : ((tallyDoneBits & 32) == 0 ? statCounter : 500)).toString(), textX, textY + 91, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[9])).append(tallyDoneBits < 63 ? 0 : ((tallyDoneBits & 64) == 0 ? statCounter : bonusScore)).toString(), textX, textY + 104, 5);
                drawText(decodeCzechText(menuItems[10]), textX, textY + 117, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[11])).append(tallyDoneBits < 127 ? 0 : ((tallyDoneBits & 128) == 0 ? statCounter : score)).toString(), textX, textY + 130, 5);
                break;
            case 2:
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[1])).append((tallyDoneBits & 1) == 0 ? statCounter : killCount).toString(), textX, textY, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[2])).append(tallyDoneBits < 1 ? 0 : ((tallyDoneBits & 2) == 0 ? statCounter : bonusCount)).toString(), textX, textY + 16, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[3])).append(tallyDoneBits < 3 ? 0 : ((tallyDoneBits & 4) == 0 ? statCounter : lifePoints)).toString(), textX, textY + 32, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[4])).append(tallyDoneBits < 7 ? 0 : ((tallyDoneBits & 8) == 0 ? statCounter : continues)).toString(), textX, textY + 48, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[5])).append(elapsedTimeText).toString(), textX, textY + 64, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[6])).append(tallyDoneBits < 15 ? 0 : ((tallyDoneBits & 16) == 0 ? statCounter : timeBonus)).toString(), textX, textY + 80, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[7])).append(tallyDoneBits < 31 ? 0 : ((tallyDoneBits & 32) == 0 ? statCounter : 500)).toString(), textX, textY + 96, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[8])).append(tallyDoneBits < 63 ? 0 : ((tallyDoneBits & 64) == 0 ? statCounter : bonusScore)).toString(), textX, textY + 112, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[9])).append(tallyDoneBits < 127 ? 0 : ((tallyDoneBits & 128) == 0 ? statCounter : score)).toString(), textX, textY + 128, 5);
                break;
            // This layout reads up to menuItems[13], so the level's text table needs at least
            // 14 entries for this language.
            case 3:
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[1])).append((tallyDoneBits & 1) == 0 ? statCounter : killCount).toString(), textX, textY, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[2])).append(tallyDoneBits < 1 ? 0 : ((tallyDoneBits & 2) == 0 ? statCounter : bonusCount)).toString(), textX, textY + 13, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[3])).append(tallyDoneBits < 3 ? 0 : ((tallyDoneBits & 4) == 0 ? statCounter : lifePoints)).toString(), textX, textY + 26, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[4])).append(tallyDoneBits < 7 ? 0 : ((tallyDoneBits & 8) == 0 ? statCounter : continues)).toString(), textX, textY + 39, 5);
                drawText(decodeCzechText(menuItems[5]), textX, textY + 52, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[6])).append(elapsedTimeText).toString(), textX, textY + 65, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[7])).append(tallyDoneBits < 15 ? 0 : ((tallyDoneBits & 16) == 0 ? statCounter : timeBonus)).toString(), textX, textY + 78, 5);
                drawText(decodeCzechText(menuItems[8]), textX, textY + 91, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[9])).append(tallyDoneBits < 31 ? 0 : ((tallyDoneBits & 32) == 0 ? statCounter : 500)).toString(), textX, textY + 104, 5);
                drawText(decodeCzechText(menuItems[10]), textX, textY + 117, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[11])).append(tallyDoneBits < 63 ? 0 : ((tallyDoneBits & 64) == 0 ? statCounter : bonusScore)).toString(), textX, textY + 130, 5);
                drawText(decodeCzechText(menuItems[12]), textX, textY + 143, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[13])).append(tallyDoneBits < 127 ? 0 : ((tallyDoneBits & 128) == 0 ? statCounter : score)).toString(), textX, textY + 156, 5);
                break;
            case 4:
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[1])).append((tallyDoneBits & 1) == 0 ? statCounter : killCount).toString(), textX, textY, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[2])).append(tallyDoneBits < 1 ? 0 : ((tallyDoneBits & 2) == 0 ? statCounter : bonusCount)).toString(), textX, textY + 13, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[3])).append(tallyDoneBits < 3 ? 0 : ((tallyDoneBits & 4) == 0 ? statCounter : lifePoints)).toString(), textX, textY + 26, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[4])).append(tallyDoneBits < 7 ? 0 : ((tallyDoneBits & 8) == 0 ? statCounter : continues)).toString(), textX, textY + 39, 5);
                drawText(decodeCzechText(menuItems[5]), textX, textY + 52, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[6])).append(elapsedTimeText).toString(), textX, textY + 65, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[7])).append(tallyDoneBits < 15 ? 0 : ((tallyDoneBits & 16) == 0 ? statCounter : timeBonus)).toString(), textX, textY + 78, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[8])).append(tallyDoneBits < 31 ? 0 : ((tallyDoneBits & 32) == 0 ? statCounter : 500)).toString(), textX, textY + 91, 5);
                drawText(decodeCzechText(menuItems[9]), textX, textY + 104, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[10])).append(tallyDoneBits < 63 ? 0 : ((tallyDoneBits & 64) == 0 ? statCounter : bonusScore)).toString(), textX, textY + 117, 5);
                drawText(decodeCzechText(menuItems[11]), textX, textY + 130, 5);
                drawText((new StringBuffer()).append(decodeCzechText(menuItems[12])).append(tallyDoneBits < 127 ? 0 : ((tallyDoneBits & 128) == 0 ? statCounter : score)).toString(), textX, textY + 143, 5);
        }

    }

    // Formats the level time as m:ss and adds the level bonus to the total score
    public void computeBonus() {
        // The millisecond sum is cast to int, so it stays correct only while the level time fits
        // in an int.
        int elapsedMillis = (int) (playTime + levelEndTime - levelStartTime - pausedTime);
        // Seconds below 10 get a leading zero, so 65 s shows as "1:05" and 600 s as "10:00".
        if ((elapsedMillis / 1000) % 60 < 10) {
            elapsedTimeText = (new StringBuffer()).append((elapsedMillis / 1000 / 60)).append(":0").append((elapsedMillis / 1000) % 60).toString();
        } else {
            elapsedTimeText = (new StringBuffer()).append((elapsedMillis / 1000 / 60)).append(":").append((elapsedMillis / 1000) % 60).toString();
        }

        // One point is lost per whole second. 120 s gives 380, and from 500 s on the bonus is
        // clamped to 0.
        timeBonus = 500 - (elapsedMillis / 1000);
        if (timeBonus < 0) {
            timeBonus = 0;
        }

        // Each continue costs 50. For example 10 kills, 3 bonus, lifePoints 80, 2 continues and a
        // 380 time bonus give 500 + 30 + 80 - 100 + 380 + 500 = 1390.
        bonusScore = killCount * 50 + bonusCount * 10 + lifePoints - continues * 50 + timeBonus + 500;
        // This adds to the running total, so calling it twice for one level counts the level
        // twice. insertHighScore compares against this total.
        score += bonusScore;
    }

    // ==================== SOUND ====================

    public void loadSounds() {
        try {
            // There are fifteen slots, but only indices 0 to 8 are filled here.
            sounds = new Sound[15];
            for (int i = 0; i <= 8; i++) {
                DataInputStream in = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/").append(i).append(".ott").toString()));
                // readFully needs exactly this many bytes. A shorter file throws, and the loop
                // ends with the remaining slots unloaded.
                byte[] buf = new byte[soundLengths[i]];
                in.readFully(buf);
                sounds[i] = new Sound(buf, Sound.FORMAT_TONE);
                in.close();
                in = null;
            }
        }
        catch (Exception e) {
        }
    }

    public static void stopMusic() {
        try {
            // One try block covers all three calls, so an exception in an earlier call skips the
            // later ones.
            musicPlayer.stop();
            sounds[currentSound].stop();
            musicPlayer.deallocate();
        }
        catch (Exception e) {
        }
    }

    public static void playSound(int soundId) {
        try {
            if (musicEnabled == 0) return;

            // If the current sound is in state 1, the new sound starts at once. Otherwise a
            // current sound with id 14 blocks the request, and any other is stopped first.
            if (sounds[currentSound].getState() == 1) {
            } else {
                if (currentSound == 14) return;
                sounds[currentSound].stop();
            }
            // play(1) plays the tone once. An empty slot throws here, before currentSound would
            // point later calls at it.
            sounds[soundId].play(1);
            currentSound = soundId;
        }
        catch (Exception e) {
        }
    }

    public void loadMusic(int musicId) {
        try {
            musicPlayer = null;
            musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(new StringBuffer().append("/").append(musicId).append(".mid").toString()), "audio/midi");
            musicPlayer.realize();
            // A loop count of 1 plays the MIDI once rather than repeating.
            musicPlayer.setLoopCount(1);
            // MMAPI allows getControl only after realize, which is why realize comes first.
            volumeControl = (VolumeControl)musicPlayer.getControl("VolumeControl");
        }
        catch (Exception e) {
        }
    }

    public void resumeMusic() {
        try {
            // stopMusic deallocates the player, so it must be realized again before start.
            stopMusic();

            if (musicEnabled == 1) {
                musicPlayer.realize();
                musicPlayer.start();
            }
        }
        catch (Exception e) {
        }
    }

    public static void setVolume(int volume) {
        try {
            for (int i = 0; i < sounds.length; i++) {
                // Gain is 5 + volume × 25 and the MIDI level is volume × 10. For example, volume 2
                // gives gain 55 and level 20.
                sounds[i].setGain(5+ volume * 25);
                volumeControl.setLevel(volume * 10);
            }
        }
        catch (Exception e) {
        }
    }

    // ==================== RECORD STORE (HIGH SCORES) ====================

    public void saveSettings() {
        Object baos = null;
        Object dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream((OutputStream)baos);

            // Write 5 name + score pairs
            for (int i = 0; i < 5; i++) {
                ((DataOutputStream)dos).writeUTF(highScoreNames[i]);
                ((DataOutputStream)dos).writeLong(highScoreValues[i]);
            }

            ((DataOutputStream)dos).writeByte(musicEnabled);
            ((DataOutputStream)dos).writeByte(volumeLevel);
            ((DataOutputStream)dos).writeByte(maxLevelReached);
            ((DataOutputStream)dos).flush();

            // The layout is five (UTF name, long score) pairs, then musicEnabled, volumeLevel
            // and maxLevelReached as single bytes. loadSettings reads them in this order.
            byte[] data = ((ByteArrayOutputStream)baos).toByteArray();
            RecordStore store = RecordStore.openRecordStore("settingData", true);

            // In a new record store, the first addRecord gets id 1, so later saves overwrite
            // record 1.
            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
            ((DataOutputStream)dos).close();
            dos = null;
            ((ByteArrayOutputStream)baos).close();
            baos = null;
        }
        catch (Exception e) {
        }
    }

    public void saveProgress(int slot) {
        Object baos = null;
        Object dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream((OutputStream)baos);

            ((DataOutputStream)dos).writeLong(playTime);
            ((DataOutputStream)dos).writeInt(continues);
            ((DataOutputStream)dos).writeInt(score);
            ((DataOutputStream)dos).writeLong(tipFlags);
            ((DataOutputStream)dos).writeByte(sceneStep);
            ((DataOutputStream)dos).writeByte(scrollDone);
            ((DataOutputStream)dos).writeByte(onPlatform);
            ((DataOutputStream)dos).flush();

            // This record is 27 bytes: a long, two ints, a long and three bytes, read back in the
            // same order by loadProgress.
            byte[] data = ((ByteArrayOutputStream)baos).toByteArray();
            // The store name joins the slot as text, so slot 2 opens "miscData12".
            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("miscData1").append(slot).toString(), true);

            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
            ((DataOutputStream)dos).close();
            dos = null;
            ((ByteArrayOutputStream)baos).close();
            baos = null;
        }
        catch (Exception e) {
        }
    }

    public void saveCounters(int slot) {
        Object baos = null;
        Object dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream((OutputStream)baos);

            ((DataOutputStream)dos).writeInt(killCount);
            ((DataOutputStream)dos).writeInt(bonusCount);
            ((DataOutputStream)dos).flush();

            byte[] data = ((ByteArrayOutputStream)baos).toByteArray();
            // This is an 8-byte record of two ints. Slot 2 opens "miscData22".
            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("miscData2").append(slot).toString(), true);

            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
            ((DataOutputStream)dos).close();
            dos = null;
            ((ByteArrayOutputStream)baos).close();
            baos = null;
        }
        catch (Exception e) {
        }
    }

    public void resetProgress(int slot) {
        // Only these two fields are cleared. The other five fields are saved with their current
        // values.
        playTime = 0L;
        continues = 0;
        saveProgress(slot);
    }

    public void resetCounters(int slot) {
        // Both counters are zeroed and then written at once, so the stored record matches.
        killCount = 0;
        bonusCount = 0;
        saveCounters(slot);
    }

    public void resetHighScores() {
        highScoreNames[0] = "JACK";
        highScoreNames[1] = "KATE";
        highScoreNames[2] = "DAVE";
        highScoreNames[3] = "JOHN";
        highScoreNames[4] = "SEAN";
        highScoreValues[0] = 5000L;
        highScoreValues[1] = 4000L;
        highScoreValues[2] = 3000L;
        highScoreValues[3] = 2000L;
        highScoreValues[4] = 1000L;
        saveSettings();
    }

    public void loadProgress(int slot) {
        Object bais = null;
        Object dis = null;
        try {
            // Opening with create set to true makes an empty store on first use. The count check
            // below then returns with all fields unchanged.
            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("miscData1").append(slot).toString(), true);

            if (store.getNumRecords() <= 0) {
                store.closeRecordStore();
                return;
            }

            byte[] data = store.getRecord(1);
            if (data != null) {
                bais = new ByteArrayInputStream(data);
                dis = new DataInputStream((InputStream)bais);
            } else {
                // A null record resets all seven fields to zero.
                playTime = 0L;
                continues = 0;
                score = 0;
                tipFlags = 0L;
                sceneStep = 0;
                scrollDone = 0;
                onPlatform = 0;
                store.closeRecordStore();
                return;
            }

            // The record bytes are already copied into data, so the store can close before
            // parsing.
            store.closeRecordStore();
            playTime = ((DataInputStream)dis).readLong();
            continues = ((DataInputStream)dis).readInt();
            score = ((DataInputStream)dis).readInt();
            tipFlags = ((DataInputStream)dis).readLong();
            sceneStep = ((DataInputStream)dis).readByte();
            scrollDone = ((DataInputStream)dis).readByte();
            onPlatform = ((DataInputStream)dis).readByte();

            ((DataInputStream)dis).close();
            dis = null;

            ((ByteArrayInputStream)bais).close();
            bais = null;
        }
        catch (Exception e) {
        }
    }

    public void loadCounters(int slot) {
        Object bais = null;
        Object dis = null;
        try {
            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("miscData2").append(slot).toString(), true);

            if (store.getNumRecords() <= 0) {
                store.closeRecordStore();
                return;
            }

            byte[] data = store.getRecord(1);
            if (data != null) {
                bais = new ByteArrayInputStream(data);
                dis = new DataInputStream((InputStream)bais);
            } else {
                killCount = 0;
                bonusCount = 0;
                store.closeRecordStore();
                return;
            }

            store.closeRecordStore();
            killCount = ((DataInputStream)dis).readInt();
            bonusCount = ((DataInputStream)dis).readInt();

            ((DataInputStream)dis).close();
            dis = null;

            ((ByteArrayInputStream)bais).close();
            bais = null;
        }
        catch (Exception e) {
        }
    }

    public void loadSettings() {
        Object bais = null;
        Object dis = null;
        try {
            RecordStore store = RecordStore.openRecordStore("settingData", true);

            if (store.getNumRecords() <= 0) {
                store.closeRecordStore();
                return;
            }

            byte[] data = store.getRecord(1);
            if (data != null) {
                bais = new ByteArrayInputStream(data);
                dis = new DataInputStream((InputStream)bais);
            } else {
                // A null record resets these three settings only. Names and scores keep their
                // current values.
                musicEnabled = 1;
                volumeLevel = 5;
                maxLevelReached = 0;
                store.closeRecordStore();
                return;
            }

            store.closeRecordStore();

            // Read 5 name + score pairs
            for (int i = 0; i < 5; i++) {
                // Names and scores are read pairwise in the order saveSettings wrote them.
                highScoreNames[i] = ((DataInputStream)dis).readUTF();
                highScoreValues[i] = ((DataInputStream)dis).readLong();
            }

            musicEnabled = ((DataInputStream)dis).readByte();
            volumeLevel = ((DataInputStream)dis).readByte();
            maxLevelReached = ((DataInputStream)dis).readByte();

            ((DataInputStream)dis).close();
            dis = null;

            ((ByteArrayInputStream)bais).close();
            bais = null;
        }
        catch (Exception e) {
        }
    }

    public static void saveGame(int slot) {
        Object baos = null;
        Object dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream((OutputStream)baos);

            // objects entities array
            ((DataOutputStream)dos).writeByte(objects.length);
            for (int i = 0; i < objects.length; i++) {
                ((DataOutputStream)dos).writeByte(objects[i].length);
                for (int j = 0; j < objects[i].length; j++) {
                    ((DataOutputStream)dos).writeShort(objects[i][j]);
                }
            }

            // hazards array
            ((DataOutputStream)dos).writeByte(hazards.length);
            for (int i = 0; i < hazards.length; i++) {
                ((DataOutputStream)dos).writeByte(hazards[i].length);
                for (int j = 0; j < hazards[i].length; j++) {
                    ((DataOutputStream)dos).writeShort(hazards[i][j]);
                }
            }

            // enemies array
            ((DataOutputStream)dos).writeByte(enemies.length);
            for (int i = 0; i < enemies.length; i++) {
                ((DataOutputStream)dos).writeByte(enemies[i].length);
                for (int j = 0; j < enemies[i].length; j++) {
                    ((DataOutputStream)dos).writeShort(enemies[i][j]);
                }
            }

            // mapObjects array
            ((DataOutputStream)dos).writeByte(renderer.mapObjects.length);
            for (int i = 0; i < renderer.mapObjects.length; i++) {
                ((DataOutputStream)dos).writeByte(renderer.mapObjects[i].length);
                for (int j = 0; j < renderer.mapObjects[i].length; j++) {
                    ((DataOutputStream)dos).writeShort(renderer.mapObjects[i][j]);
                }
            }

            // scalars
            ((DataOutputStream)dos).writeInt(level);
            ((DataOutputStream)dos).writeShort((short)scrollX);
            ((DataOutputStream)dos).writeShort((short)cameraY);
            ((DataOutputStream)dos).writeShort((short)playerX);
            ((DataOutputStream)dos).writeShort((short)playerY);
            ((DataOutputStream)dos).writeShort((short)spawnX);
            ((DataOutputStream)dos).writeShort((short)spawnY);
            ((DataOutputStream)dos).writeShort((short)defaultOriginX);
            ((DataOutputStream)dos).writeShort((short)defaultOriginY);
            ((DataOutputStream)dos).writeByte(viewShiftX);
            ((DataOutputStream)dos).writeByte(viewShiftY);
            ((DataOutputStream)dos).writeByte(weapon);
            ((DataOutputStream)dos).writeByte((byte)mode);
            ((DataOutputStream)dos).writeByte((byte)frameIndex);
            ((DataOutputStream)dos).writeShort(currentFrame);
            ((DataOutputStream)dos).writeByte(facing);

            // Only levels 0 to 2 store alertedEnemies and defeatedCount, so the record length depends on
            // level.
            if (level >= 0 && level <= 2) {
                ((DataOutputStream)dos).writeByte(alertedEnemies);
                ((DataOutputStream)dos).writeByte(defeatedCount);
            }

            ((DataOutputStream)dos).flush();

            byte[] data = ((ByteArrayOutputStream)baos).toByteArray();
            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("game").append(slot).toString(), true);

            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
            ((DataOutputStream)dos).close();
            dos = null;
            ((ByteArrayOutputStream)baos).close();
            baos = null;
            data = null;
        }
        catch (Exception e) {
        }
    }

    public static boolean loadGame(int slot) {
        Object bais = null;
        Object dis = null;
        boolean found = false;

        try {
            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("game").append(slot).toString(), true);

            if (store.getNumRecords() <= 0) {
                store.closeRecordStore();
                return found;
            }

            byte[] data = store.getRecord(1);
            if (data != null) {
                // found becomes true as soon as a record exists. An exception while parsing still
                // returns true, and any arrays already replaced stay replaced.
                found = true;
                bais = new ByteArrayInputStream(data);
                dis = new DataInputStream((InputStream)bais);
            } else {
                store.closeRecordStore();
                return found;
            }

            store.closeRecordStore();

            // objects array
            byte count = ((DataInputStream)dis).readByte();
            objects = new short[count][];
            for (int i = 0; i < count; i++) {
                int size = ((DataInputStream)dis).readByte();
                short[] row = new short[size];
                objects[i] = row;
                for (int j = 0; j < row.length; j++) {
                    row[j] = ((DataInputStream)dis).readShort();
                }
            }

            // hazards array
            count = ((DataInputStream)dis).readByte();
            hazards = new short[count][];
            for (int i = 0; i < count; i++) {
                int size = ((DataInputStream)dis).readByte();
                short[] row = new short[size];
                hazards[i] = row;
                for (int j = 0; j < row.length; j++) {
                    row[j] = ((DataInputStream)dis).readShort();
                }
            }

            // enemies array
            count = ((DataInputStream)dis).readByte();
            enemies = new short[count][];
            for (int i = 0; i < count; i++) {
                int size = ((DataInputStream)dis).readByte();
                short[] row = new short[size];
                enemies[i] = row;
                for (int j = 0; j < row.length; j++) {
                    row[j] = ((DataInputStream)dis).readShort();
                }
            }

            // mapObjects array
            count = ((DataInputStream)dis).readByte();
            // Each row allocated here with five shorts is replaced below by a row of the stored
            // length, so only the stored row lengths matter.
            renderer.mapObjects = new short[count][5];
            for (int i = 0; i < count; i++) {
                int size = ((DataInputStream)dis).readByte();
                short[] row = new short[size];
                renderer.mapObjects[i] = row;
                for (int j = 0; j < row.length; j++) {
                    row[j] = ((DataInputStream)dis).readShort();
                }
            }

            // scalars
            level = ((DataInputStream)dis).readInt();
            scrollX = ((DataInputStream)dis).readShort();
            cameraY = ((DataInputStream)dis).readShort();
            playerX = ((DataInputStream)dis).readShort();
            playerY = ((DataInputStream)dis).readShort();
            spawnX = ((DataInputStream)dis).readShort();
            spawnY = ((DataInputStream)dis).readShort();
            defaultOriginX = ((DataInputStream)dis).readShort();
            defaultOriginY = ((DataInputStream)dis).readShort();
            viewShiftX = ((DataInputStream)dis).readByte();
            viewShiftY = ((DataInputStream)dis).readByte();
            weapon = ((DataInputStream)dis).readByte();
            mode = ((DataInputStream)dis).readByte();
            frameIndex = ((DataInputStream)dis).readByte();
            currentFrame = ((DataInputStream)dis).readShort();
            facing = ((DataInputStream)dis).readByte();

            // This uses the level just read to decide whether the two extra bytes follow. It must
            // match the condition in saveGame or every later read shifts.
            if (level >= 0 && level <= 2) {
                alertedEnemies = ((DataInputStream)dis).readByte();
                defeatedCount = ((DataInputStream)dis).readByte();
            }

            ((DataInputStream)dis).close();
            dis = null;
            ((ByteArrayInputStream)bais).close();
            bais = null;
        }
        catch (Exception e) {
        }

        return found;
    }

    // ==================== TEXT RENDERING ====================

    private void drawTextWithCursor(String text, int startX, int y, int highlightIndex) {
        int x = startX;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            if (i == highlightIndex) {
                // The highlighted character switches between colours 5 and 6 with the parity of
                // lastTime, which makes it blink.
                drawChar(ch, x, y, (app.lastTime & 1L) == 0L ? 5 : 6);
            } else {
                drawChar(ch, x, y, 6);
            }
            x += 8;
        }
    }

    private static void drawChar(int ch, int x, int y, int color) {
        int frame;
        int yOffset = 0;

        if (ch >= 65 && ch <= 90) {
            // A-Z (0x41-0x5A) -> frames 0-25
            frame = ch - 65;
        } else if (ch >= 48 && ch <= 57) {
            // 0-9 (0x30-0x39) -> frames 78-87, drawn 2 pixels lower
            frame = ch + 30;
            // Digits sit 2 pixels lower to line up with the letters.
            yOffset = 2;
        } else {
            // Special characters
            switch (ch) {
                case 33: frame = 52; yOffset = 2; break;   // !
                case 39: frame = 77; yOffset = 0; break;   // '
                case 40: frame = 67; yOffset = 2; break;   // (
                case 41: frame = 69; yOffset = 2; break;   // )
                case 44: frame = 63; yOffset = 2; break;   // ,
                case 45: frame = 62; yOffset = 1; break;   // -
                case 46: frame = 61; yOffset = 2; break;   // .
                case 47: frame = 64; yOffset = 1; break;   // /
                case 58: frame = 65; yOffset = 2; break;   // :
                case 59: frame = 66; yOffset = 3; break;   // ;
                case 63: frame = 70; yOffset = 2; break;   // ?
                case 64: frame = 71; yOffset = 1; break;   // @
                case 161: frame = 44; yOffset = 0; break;  // ¡
                case 191: frame = 43; yOffset = 0; break;  // ¿
                case 192: frame = 35; yOffset = 0; break;  // À
                case 193: frame = 46; yOffset = 0; break;  // Á
                case 194: frame = 41; yOffset = 0; break;  // Â
                case 196: frame = 26; yOffset = 0; break;  // Ä
                case 199: frame = 40; yOffset = 0; break;  // Ç
                case 200: frame = 34; yOffset = 0; break;  // È
                case 201: frame = 30; yOffset = 0; break;  // É
                case 202: frame = 32; yOffset = 0; break;  // Ê
                case 204: frame = 33; yOffset = 0; break;  // Ì
                case 205: frame = 45; yOffset = 0; break;  // Í
                case 206: frame = 31; yOffset = 0; break;  // Î
                case 207: frame = 39; yOffset = 0; break;  // Ï
                case 209: frame = 51; yOffset = 0; break;  // Ñ
                case 210: frame = 42; yOffset = 0; break;  // Ò
                case 211: frame = 47; yOffset = 0; break;  // Ó
                case 212: frame = 38; yOffset = 0; break;  // Ô
                case 213: frame = 48; yOffset = 0; break;  // Õ
                case 214: frame = 28; yOffset = 0; break;  // Ö
                case 217: frame = 36; yOffset = 0; break;  // Ù
                case 218: frame = 50; yOffset = 0; break;  // Ú
                case 219: frame = 37; yOffset = 0; break;  // Û
                case 220: frame = 27; yOffset = 0; break;  // Ü
                case 223: frame = 29; yOffset = 0; break;  // ß
                // Unlisted characters, including space, draw nothing. The caller still advances x,
                // which leaves a gap.
                default: return;
            }
        }

        // Glyph frames start at 386. For example, 'C' (67) uses frame 2 and draws frame 388, and
        // '5' (53) uses frame 83 and draws frame 469.
        renderer.addFill(renderer.scrollX + x, renderer.scrollY + y + yOffset, 386 + frame, color);
    }

    private static void drawTextLimited(String text, int x, int y, int color, int maxLen) {
        // Clamping to the text length keeps charAt in range. drawText passes 256, so at most 256
        // characters are drawn.
        if (maxLen > text.length()) {
            maxLen = text.length();
        }
        for (int i = 0; i < maxLen; i++) {
            drawChar(text.charAt(i), x, y, color);
            // Glyphs advance 9 pixels here but 8 in drawTextWithCursor.
            x += 9;
        }
    }

    private static void drawPackedText(byte[] data, int x, int y, int color, int align) {
        String text = decodeCzechText(data);

        // 17 and 20 are the MIDP anchors HCENTER|TOP and LEFT|TOP. Any other value draws nothing.
        if (align == 17) {
            int textWidth = text.length() * 9;
            // Text width is length × 9. Ten characters give 90, so drawing starts at x + 4 - 45 =
            // x - 41.
            int startX = x + 4 - (textWidth >> 1);
            drawTextLimited(text, startX, y, color, text.length());
        } else if (align == 20) {
            drawText(text, x, y, color);
        }
    }

    public static void drawText(String text, int x, int y, int color) {
        drawTextLimited(text, x, y, color, 256);
    }

    public void drawHealthBars(Graphics g) {
        int count = enemies.length;
        // skip first entity on levels 3 and 7
        int startIdx = (level == 3 || level == 7) ? 1 : 0;
        for (int idx = startIdx; idx < count; idx++) {
            short[] enemy = enemies[idx];

            // check if on-screen (within 25px margin),
            // skipping states 0, 1, 8, 9 and types 2, 3
            if (enemy[1] + Math.abs(enemy[3]) >= scrollX + playerX - (screenCols << 3) - 25
             && enemy[1] + Math.abs(enemy[3]) <= scrollX + playerX + (screenCols << 3) + 25
             && enemy[2] + enemy[4] >= cameraY + playerY - (screenRows << 3) - 25
             && enemy[2] + enemy[4] <= cameraY + playerY + (screenRows << 3) + 25
             && enemy[7] != ENEMY_DEAD && enemy[7] != 9
             && enemy[7] != 0 && enemy[7] != 1
             && enemy[0] != 3 && enemy[0] != 2) {

                // draw health bar outline (white rect, 26x3)
                g.setColor(255, 255, 255);
                // drawRect covers width + 1 by height + 1 pixels, so the outline spans 27 × 4. The
                // fill below starts 1 pixel inside it.
                g.drawRect(
                    enemy[1] - 10 + Math.abs(enemy[3]) - renderer.scrollX,
                    enemy[2] - 12 + enemy[4] - renderer.scrollY,
                    26, 3);

                // draw health bar fill (red rect)
                g.setColor(255, 0, 0);

                // fill width from the value at index 10, scaled by entity type and alertMeter
                int fillWidth;
                // The fill has no clamp. It stays within the 25-pixel interior only while enemy[10]
                // is at most 100 here, 200 in the alertMeter case and 50 otherwise.
                if (enemy[0] == 8 || enemy[0] == 6) {
                    fillWidth = enemy[10] / 4;
                } else if (alertMeter >= 400) {
                    fillWidth = enemy[10] / 8;
                } else {
                    fillWidth = enemy[10] / 2;
                }

                g.fillRect(
                    1 + enemy[1] - 10 + Math.abs(enemy[3]) - renderer.scrollX,
                    1 + enemy[2] - 12 + enemy[4] - renderer.scrollY,
                    fillWidth, 2);
            }
        }
    }

    private void alertEnemy(int idx) {
        short[] enemy = enemies[idx];
        // add displacement to position and clear offset
        enemy[1] = (short)(enemy[1] + Math.abs(enemy[3]));
        enemy[3] = 0;
        enemy[13] = 0;
        // enemy[12] indexes the animation below, so it must be zero before the lookup to get the
        // first frame.
        enemy[12] = 0;

        // set state 2
        enemy[7] = 2;

        // take the first frame of that state's animation
        enemy[8] = enemyAnimTable[enemy[0]][enemy[7]][enemy[12]];
    }

    // Draws every enemy close to the visible area and runs its state machine.
    private void updateEnemies() {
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
                // inside a window around scrollX + playerX and cameraY + playerY, with half-width
                // screenCols*8 and half-height screenRows*8, plus 32 from level 10 on and 24 below
                // that. State 9 fails this test, so nothing in this method ever draws, updates or
                // releases an enemy in state 9.
                if (enemyState[1] + Math.abs(enemyState[3]) >= scrollX + playerX - (screenCols << 3) - (level >= 10 ? 32 : 24)
                        && enemyState[1] + Math.abs(enemyState[3]) <= scrollX + playerX + (screenCols << 3)
                        + (level >= 10 ? 32 : 24)
                        && enemyState[2] + enemyState[4] >= cameraY + playerY - (screenRows << 3)
                        - (level >= 10 ? 32 : 24)
                        && enemyState[2] + enemyState[4] <= cameraY + playerY + (screenRows << 3)
                        + (level >= 10 ? 32 : 24)
                        && enemyState[7] != 9) {

                    int flip;

                    // Outside levels 0 to 2 and 10 to 12, a non-type-1 enemy in state 8 is drawn
                    // only while [13] is even, so it blinks as [13] changes. Every other state is
                    // always drawn.
                    if ((level >= 0 && level <= 2 || level >= 10 && level <= 12)
                            || enemyState[0] == 1
                            || (enemyState[7] != ENEMY_DEAD
                            || enemyState[7] == ENEMY_DEAD
                            && (enemyState[13] & 0x1) == 0)) {
                        for (byte part = (byte) animations[enemyState[8]].length;
                                --part >= 0;) {
                            // flip is 1 for [9] 0 and -1 for [9] 4 (4 >> 1 = 2, 1 - 2 = -1). It
                            // mirrors the part about the enemy x: with no tile offset, a part
                            // offset of 10 lands at x-15 facing 0 and at x+15 facing 4.
                            flip = 1 - (enemyState[9] >> 1);

                            // Frame parts name tiles relative to index 138, and [9] is passed
                            // through as the last argument.
                            renderer.addDraw(
                                    enemyState[1] + Math.abs(enemyState[3]) + flip * -25 + flip
                                    * animations[enemyState[8]][part][1]
                                    + flip * renderer.tileHeaders[animations[enemyState[8]][part][0] + 138][2],
                                    enemyState[2] + enemyState[4] + animations[enemyState[8]][part][2]
                                    + renderer.tileHeaders[animations[enemyState[8]][part][0] + 138][3],
                                    animations[enemyState[8]][part][0] + 138, 2, enemyState[9]);
                        }

                        // Type 8 also draws every auxSprites row whose [0] equals the current
                        // frame. [1] is the tile relative to 138, and [2] and [3] are the x and y
                        // offsets.
                        if (enemyState[0] == 8) {
                            for (byte row = (byte) auxSprites.length;
                                    --row >= 0;) {
                                if (auxSprites[row][0] == enemyState[8]) {
                                    flip = 1 - (enemyState[9] >> 1);

                                    renderer.addDraw(
                                            enemyState[1] + Math.abs(enemyState[3]) + flip * -25 + flip
                                            * auxSprites[row][2]
                                            + flip * renderer.tileHeaders[auxSprites[row][1] + 138][2],
                                            enemyState[2] + enemyState[4] + auxSprites[row][3]
                                            + renderer.tileHeaders[auxSprites[row][1] + 138][3],
                                            auxSprites[row][1] + 138, 2, enemyState[9]);
                                }
                            }
                        }

                        for (int row = 0;
                                row < enemyWeaponParts.length;
                                row++) {
                            // enemyWeaponParts rows with [1] == 2 attach only to types 3 and 4, and rows
                            // with [1] == 1 only to the other types. Their tiles are relative to
                            // 261, and a nonzero [5] replaces [9] as the last addDraw argument.
                            if (enemyState[0] == 3
                                    || enemyState[0] == 4) {
                                if (enemyWeaponParts[row][0] == enemyState[8]
                                        && enemyWeaponParts[row][1] == 2) {
                                    flip = 1 - (enemyState[9] >> 1);

                                    renderer.addDraw(
                                            enemyState[1] + Math.abs(enemyState[3]) + flip * -25 + flip
                                            * enemyWeaponParts[row][3]
                                            + flip * renderer.tileHeaders[enemyWeaponParts[row][2] + 261][2],
                                            enemyState[2] + enemyState[4] + enemyWeaponParts[row][4]
                                            + renderer.tileHeaders[enemyWeaponParts[row][2] + 261][3],
                                            enemyWeaponParts[row][2] + 261, 3,
                                            enemyWeaponParts[row][5] == 0 ? enemyState[9]
                                            : enemyWeaponParts[row][5]);
                                }
                            } else if (enemyWeaponParts[row][0] == enemyState[8]
                                    && enemyWeaponParts[row][1] == 1) {
                                flip = 1 - (enemyState[9] >> 1);

                                renderer.addDraw(
                                        enemyState[1] + Math.abs(enemyState[3]) + flip * -25 + flip
                                        * enemyWeaponParts[row][3]
                                        + flip * renderer.tileHeaders[enemyWeaponParts[row][2] + 261][2],
                                        enemyState[2] + enemyState[4] + enemyWeaponParts[row][4]
                                        + renderer.tileHeaders[enemyWeaponParts[row][2] + 261][3],
                                        enemyWeaponParts[row][2] + 261, 3, enemyState[9]);
                            }
                        }


                    }

                    // State 7 shows a label 32 above the enemy, 13 to the right when [9] is 0 and
                    // 13 to the left when it is 4. The label uses screen coordinates, so scrollX
                    // and cameraY are subtracted.
                    if (enemyState[7] == ENEMY_HIT) {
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
                            for (int otherIndex = enemyCount;
                                    --otherIndex >= 0;) {
                                // The [7] != 2 test fails once this enemy has switched. alertedEnemies
                                // therefore rises at most once per enemy per pass, even if several
                                // others overlap it.
                                if (enemyIndex != otherIndex && enemyState[7] != 2 && (enemies[otherIndex][7] == ENEMY_DEAD
                                        || enemies[otherIndex][7] == 2) && rectsOverlap(
                                        enemyState[1] + Math.abs(enemyState[3]) - (enemyState[9] >> 2)
                                        * (screenCols << 2),
                                        enemyState[2], screenCols << 2, screenRows << 1,
                                        enemies[otherIndex][1] + Math.abs(enemies[otherIndex][3]),
                                        enemies[otherIndex][2], 24, 48) == 1) {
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
                                    enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][0];
                                    alertedEnemies++;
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
                        enemyState[8] = enemyAnimTable[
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
                        enemyState[8] = enemyAnimTable[
                        enemyState[0]][enemyState[7]][enemyState[12]];
                        enemyState[13] = 0;
                    }

                    if (mode >= 13
                            && mode <= 17
                            && (enemyState[7] == 5
                            || enemyState[7] == 4)
                            && checkCollisions(enemyIndex) == 1) {
                        if (checkEnemyBlocked(enemyIndex, -1) == 0) {
                            // Precedence makes this (1 - ([9] >> 1)) << 1. The enemy backs off 2
                            // left when [9] is 0 and 2 right when it is 4, but only when
                            // checkEnemyBlocked(enemyIndex, -1) returns 0.
                            enemyState[1] -= 1 - (enemyState[9] >> 1) << 1;
                        }

                        // The player is carried 2 pixels with the enemy. It moves either on screen
                        // or by scrolling the view, and viewShiftX changes by the same 2.
                        if (enemyState[9] == 4
                                && facing == 0
                                && checkWallBehind(24) == 0
                                && scrollX > 8
                                && playerX > 8) {
                            // The outer test keeps scrollX and playerX above 8, so a 2-pixel move
                            // left never takes either below 6.
                            if (playerX > screenCols << 2
                                    && scrollX > 0) {
                                playerX -= 2;
                            } else if (playerX <= screenCols << 2
                                    && scrollX > 0) {
                                scrollX -= 2;
                            } else if (playerX > 0 && scrollX <= 0) {
                                playerX -= 2;
                            }

                            viewShiftX -= 2;
                        }

                        if (enemyState[9] == 0
                                && facing == 4
                                && checkWallBehind(24) == 0) {
                            // The view scrolls only until its right edge, scrollX + screenCols*8,
                            // reaches mapCols*8. Past that only playerX moves, up to screenCols*8.
                            if (playerX < screenCols << 2
                                    && scrollX + (screenCols << 3) < mapCols << 3) {
                                playerX += 2;
                            } else if (playerX >= screenCols << 2
                                    && scrollX + (screenCols << 3) < mapCols << 3) {
                                scrollX += 2;
                            } else if (playerX < screenCols << 3
                                    && scrollX + (screenCols << 3) >= mapCols << 3) {
                                playerX += 2;
                            }

                            viewShiftX += 2;
                        }
                    }

                    // Shared animation rule below: [12] indexes the current enemyAnimTable row.
                    // When it reaches the row length it is set back without a frame being chosen,
                    // so the last frame stays for one extra pass before the loop restarts.
                    switch (enemyState[7]) {
                    case 0:
                        enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][0];

                        switch (enemyState[0]) {
                        case 1:
                            // Type 1 wakes when the player overlaps a box reaching screenCols*4+16 to
                            // each side, starting screenRows*4 above the enemy and screenRows*8+32
                            // tall.
                            if (checkPlayerOverlap(
                                    enemyState[1] + Math.abs(enemyState[3]) - (screenCols << 2) - 16,
                                    enemyState[2] + Math.abs(enemyState[4]) - (screenRows << 2),
                                    (screenCols << 3) + 32, (screenRows << 3) + 32) == 1) {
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
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][0];
                            }
                            continue;

                        case 2:
                        case 3:
                            if (enemyState[11] == -3) {
                                // & 0xF gives 0 to 15, so the frame advances on about one pass in
                                // 16.
                                enemyState[13] = (short) (random.nextInt() & 0xF);

                                if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                                    enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                    if (enemyState[13] == 0) {
                                        enemyState[12] = (short) (enemyState[12] + 1);
                                    }
                                } else {
                                    enemyState[12] = 0;
                                }
                            } else {
                                enemyState[13] = (short) (random.nextInt() & 0xF);

                                if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                                    enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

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
                                    enemyState[8] = enemyAnimTable[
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
                                    enemyState[8] = enemyAnimTable[
                                    enemyState[0]][enemyState[7]][0];
                                }

                            } else if (mode == 37) {
                                enemyState[8] = enemyAnimTable[enemyState[0]][2][0];
                            } else {
                                // With [5] zero, [13] counts passes while the player is in a
                                // screenCols*8 by 24 box centred on the enemy. When [13] reaches [11],
                                // the enemy attacks, entering state 4 from frame 0.
                                if (checkPlayerOverlap(
                                        enemyState[1] + Math.abs(enemyState[3]) - (screenCols << 2),
                                        enemyState[2] + Math.abs(enemyState[4]),
                                        screenCols << 3, 24) == 1) {
                                    if (enemyState[13] >= enemyState[11]) {
                                        enemyState[12] = 0;
                                        enemyState[7] = 4;
                                        enemyState[8] = enemyAnimTable[
                                        enemyState[0]][enemyState[7]][enemyState[12]];
                                        continue;
                                    }

                                    enemyState[13] = (short) (enemyState[13] + 1);
                                    enemyState[8] = enemyAnimTable[
                                    enemyState[0]][2][0];
                                }
                            }

                            continue;

                        case 6:
                            // waitCounter is one static shared by all type 6 enemies in state 0, so
                            // several of them together pass 20 sooner than one alone.
                            waitCounter = (byte) (waitCounter + 1);

                            if (waitCounter > 20) {
                                // Folding |[3]| into [1] and zeroing [3] keeps x unchanged as
                                // state 6 starts.
                                enemyState[1] += Math.abs(enemyState[3]);
                                enemyState[3] = 0;
                                enemyState[7] = 6;

                                enemyState[12] = 0;
                                enemyState[13] = 0;

                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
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
                                    enemyState[8] = enemyAnimTable[
                                    enemyState[0]][enemyState[7]][0];
                                } else {
                                    enemyState[9] = enemyState[9] == 0 ? (short) 4 : (short) 0;

                                    enemyState[3] = (short) (-enemyState[3]);
                                    enemyState[3] += enemyState[11] == -4 ? 4 : 2;
                                }
                            }

                            if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else {
                                enemyState[12] = 0;
                            }

                            continue;

                        case 4:
                            // A wall ahead turns the enemy and restarts state 1 from frame 0.
                            // Otherwise, a player in a box from 120 left to 116 right triggers
                            // alertEnemy.
                            if (checkEnemyBlocked(enemyIndex, 1) == 1) {
                                // ^ 0x4 toggles [9] between 0 and 4.
                                enemyState[9] = (short) (enemyState[9] ^ 0x4);

                                enemyState[3] = (short) (-enemyState[3]);
                                enemyState[3] += 2;

                                enemyState[7] = 1;
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][0];
                                enemyState[12] = 0;
                            } else if (checkPlayerOverlap(enemyState[1] + Math.abs(enemyState[3]) - 120,
                                    enemyState[2] + Math.abs(enemyState[4]), 236, 24) == 1) {
                                alertEnemy(enemyIndex);
                            }

                            if (Math.abs(enemyState[3]) < enemyState[5]
                                    && Math.abs(enemyState[3]) != 0
                                    && checkEnemyBlocked(enemyIndex, 1) != 1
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
                                    enemyState[8] = enemyAnimTable[
                                    enemyState[0]][enemyState[7]][0];
                                } else {
                                    enemyState[9] = enemyState[9] == 0 ? (short) 4 : (short) 0;
                                    enemyState[3] = (short) (-enemyState[3]);
                                    enemyState[3] += 2;
                                }
                            }

                            if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else {
                                enemyState[12] = 0;
                            }

                            continue;

                        case 5:
                        case 8:
                            if (Math.abs(enemyState[3]) < enemyState[5]
                                    && Math.abs(enemyState[3]) != 0
                                    && checkEnemyBlocked(enemyIndex, 1) != 1
                                    && isSolidBelow(enemyIndex) != 0) {
                                enemyState[3] += 2;
                            } else {
                                // & 0x3F means one end in 64 stops the enemy.
                                enemyState[13] = (short) (random.nextInt() & 0x3F);

                                if (enemyState[13] == 0) {
                                    enemyState[7] = 0;
                                    enemyState[8] = enemyAnimTable[
                                    enemyState[0]][enemyState[7]][0];
                                } else {
                                    enemyState[9] = enemyState[9] == 0 ? (short) 4 : (short) 0;

                                    enemyState[3] = (short) (-enemyState[3]);
                                    enemyState[3] += 2;
                                }
                            }

                            if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else {
                                enemyState[12] = 0;
                            }

                            // Types 5 and 8 turn at a wall. Otherwise they call alertEnemy when
                            // the player is in a box reaching 100 each side, except while
                            // levelState is 12.
                            if (checkEnemyBlocked(enemyIndex, 1) == 1) {
                                enemyState[9] = enemyState[9] == 0 ? (short) 4 : (short) 0;
                                enemyState[3] = (short) (-enemyState[3]);
                                enemyState[3] += 2;

                                enemyState[7] = 1;
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][0];
                                enemyState[12] = 0;
                            } else if (levelState != 12
                                    && checkPlayerOverlap(
                                            enemyState[1] + Math.abs(enemyState[3]) - 100, enemyState[2]
                                            + Math.abs(enemyState[4] + 16), 200, 24) == 1) {
                                alertEnemy(enemyIndex);
                            }

                            continue;

                        case 6:
                            // Type 6 patrols like types 5 and 8, but its player box runs from 100
                            // left to 46 right.
                            if (Math.abs(enemyState[3]) < enemyState[5]
                                    && Math.abs(enemyState[3]) != 0
                                    && checkEnemyBlocked(enemyIndex, 1) != 1
                                    && isSolidBelow(enemyIndex) != 0) {
                                enemyState[3] += 2;
                            } else {
                                enemyState[13] = (short) (random.nextInt() & 0x3F);

                                if (enemyState[13] == 0) {
                                    enemyState[7] = 0;
                                    enemyState[8] = enemyAnimTable[
                                    enemyState[0]][enemyState[7]][0];
                                } else {
                                    enemyState[9] = enemyState[9] == 0 ? (short) 4 : (short) 0;

                                    enemyState[3] = (short) (-enemyState[3]);
                                    enemyState[3] += 2;
                                }
                            }

                            if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else {
                                enemyState[12] = 0;
                            }

                            if (checkEnemyBlocked(enemyIndex, 1) == 1) {
                                enemyState[9] = enemyState[9] == 0 ? (short) 4 : (short) 0;
                                enemyState[3] = (short) (-enemyState[3]);
                                enemyState[3] += 2;

                                enemyState[7] = 1;
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][0];
                                enemyState[12] = 0;
                            } else if (checkPlayerOverlap(
                                    enemyState[1] + Math.abs(enemyState[3]) - 100,
                                    enemyState[2] + Math.abs(enemyState[4]), 146, 24) == 1) {
                                alertEnemy(enemyIndex);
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
                                    enemyState[8] = enemyAnimTable[
                                    enemyState[0]][enemyState[7]][1];

                                    enemyState[3] += enemyState[5] / 2;
                                } else if (enemyState[3] >= enemyState[5]
                                        && enemyState[12] == 0) {
                                    enemyState[8] = enemyAnimTable[
                                    enemyState[0]][enemyState[7]][0];

                                    enemyState[12] = 4;
                                    enemyState[3] = enemyState[5];
                                } else if (enemyState[3] > 0 && enemyState[12] == 4) {
                                    enemyState[8] = enemyAnimTable[
                                    enemyState[0]][enemyState[7]][1];

                                    enemyState[3] -= enemyState[5] / 2;
                                } else if (enemyState[3] <= 0 && enemyState[12] == 4) {
                                    enemyState[8] = enemyAnimTable[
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

                            // The enemy closes on cameraY + playerY in steps of 8. Within 8 it
                            // enters state 3, which keeps following and can attack.
                            if (enemyState[2] + enemyState[4] >= cameraY + playerY - 8
                                    && enemyState[2] + enemyState[4] <= cameraY + playerY + 8) {
                                enemyState[7] = 3;
                            } else if (enemyState[2] + enemyState[4] <= cameraY + playerY - 8) {
                                enemyState[4] += 8;
                            } else if (enemyState[2] + enemyState[4] >= cameraY + playerY + 8) {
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
                                    enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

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
                                    enemyState[8] = enemyAnimTable[
                                    enemyState[0]][enemyState[7]][enemyState[12]];
                                }

                                continue;
                            }

                            // The patrol width is screenCols*4 on the same row as enemies[0] (equal
                            // [2]) and screenCols elsewhere.
                            enemyState[5] = (short) (enemyState[2] == enemies[0][2] ? screenCols << 2 : screenCols);

                            if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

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
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
                            }

                            continue;

                        case 4:
                            // Type 4 starts walking toward the player. [3] becomes 0 or -[5] by
                            // facing, and [1] drops by |[3]|, so [1] + |[3]| equals [1] as it
                            // stood before this step.
                            enemyState[7] = 3;
                            enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][0];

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
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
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
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
                                enemyState[13] = 0;

                                continue;
                            }

                            enemyState[7] = 3;
                            enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][0];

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
                            if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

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
                                    enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
                                    enemyState[13] = 0;
                                } else if (enemyState[13] >= enemyState[11]) {
                                    enemyState[7] = 3;
                                    enemyState[12] = 0;
                                    enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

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

                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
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
                                    enemyState[8] = enemyAnimTable[
                                    enemyState[0]][enemyState[7]][1];
                                    enemyState[3] += enemyState[5] / 2;
                                } else {
                                    enemyState[8] = enemyAnimTable[
                                    enemyState[0]][enemyState[7]][0];
                                }
                            } else if (enemyState[3] > 0) {
                                enemyState[8] = enemyAnimTable[
                                enemyState[0]][enemyState[7]][1];
                                enemyState[3] -= enemyState[5] / 2;
                            } else {
                                enemyState[8] = enemyAnimTable[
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

                            if (enemyState[2] + enemyState[4] <= cameraY + playerY - 8) {
                                enemyState[4] += 8;
                            } else if (enemyState[2] + enemyState[4] >= cameraY + playerY + 8) {
                                enemyState[4] -= 8;
                            }

                            // In this state [12] counts passes, not frames. After [11] passes,
                            // outside mode 37, it returns to 0 and state 4 begins.
                            enemyState[12] = (short) (enemyState[12] + 1);

                            if (mode != 37
                                    && enemyState[12] >= enemyState[11]) {
                                enemyState[12] = 0;
                                enemyState[7] = 4;
                                enemyState[8] = enemyAnimTable[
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
                                    enemyState[8] = enemyAnimTable[
                                    enemyState[0]][enemyState[7]][enemyState[12]];
                                    enemyState[13] = 0;
                                } else {
                                    enemyState[1] += Math.abs(enemyState[3]);
                                    enemyState[3] = 0;
                                    enemyState[7] = 2;
                                    enemyState[13] = (short) (enemyState[13] + 1);
                                }

                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][0];
                            } else if (checkEnemyBlocked(enemyIndex, 1) == 1) {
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
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
                            } else if (enemyState[9] == 0) {
                                // Type 4 steps 2 per pass here, while types 5, 6 and 8 step 4.
                                // Running past the patrol range or off the floor calls
                                // alertEnemy.
                                if (isSolidBelow(enemyIndex) == 1) {
                                    enemyState[3] += 2;
                                } else {
                                    alertEnemy(enemyIndex);
                                }
                            } else if (Math.abs(enemyState[3]) <= enemyState[5]
                                    && Math.abs(enemyState[3]) != 0) {
                                if (isSolidBelow(enemyIndex) == 1) {
                                    enemyState[3] += 2;
                                }
                            } else {
                                alertEnemy(enemyIndex);
                            }

                            if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else {
                                enemyState[12] = 0;
                            }

                            if (isSolidBelow(enemyIndex) == 0) {
                                enemyState[7] = 10;
                                enemyState[1] += (1 - (enemyState[9] >> 1) << 4);
                                enemyState[12] = 0;
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
                            }

                            continue;

                        case 5:
                        case 8:
                            if (checkPlayerOverlap(enemyState[1] + Math.abs(enemyState[3]) - 40,
                                    enemyState[2] + 16 + Math.abs(enemyState[4]), 72, 16) == 1) {
                                // With hitCount 0 and the player inside a 94-wide box, [13] counts
                                // toward an attack. A count short of [11], or mode 37, calls
                                // alertEnemy instead.
                                if (hitCount == 0
                                        && checkPlayerOverlap(
                                                enemyState[1] + Math.abs(enemyState[3]) - 50,
                                                enemyState[2] + Math.abs(enemyState[4]), 94, 20) == 1) {
                                    enemyState[13] = (short) (enemyState[13] + 1);

                                    if (enemyState[13] >= enemyState[11] && mode != 37) {
                                        // & 0x6 gives a starting frame of 0, 2, 4 or 6.
                                        enemyState[12] = (short) (random.nextInt() & 0x6);
                                        enemyState[7] = 4;
                                        enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
                                        enemyState[13] = 0;
                                    } else {
                                        alertEnemy(enemyIndex);
                                    }

                                    enemyState[8] = enemyAnimTable[
                                    enemyState[0]][enemyState[7]][0];
                                }
                            } else {
                                if (checkEnemyBlocked(enemyIndex, 1) == 1) {
                                    enemyState[1] += enemyState[9] == 0
                                            ? Math.abs(enemyState[3]) - enemyState[5]
                                            : Math.abs(enemyState[3]);
                                    enemyState[3] = (short) (enemyState[9] == 0 ? -enemyState[5] : 0);
                                    enemyState[7] = 6;
                                    enemyState[12] = 0;
                                    enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
                                } else if (enemyState[9] == 0) {
                                    if (isSolidBelow(enemyIndex) == 1) {
                                        enemyState[3] += 4;
                                    } else {
                                        alertEnemy(enemyIndex);
                                    }
                                } else if (Math.abs(enemyState[3]) <= enemyState[5]
                                        && Math.abs(enemyState[3]) != 0) {
                                    if (isSolidBelow(enemyIndex) == 1) {
                                        enemyState[3] += 4;
                                    }
                                } else {
                                    alertEnemy(enemyIndex);
                                }

                                // When two walking enemies' 22 by 32 boxes overlap, the one not
                                // farther from the player keeps going and the other turns into
                                // state 6 with the same fold as above. Distances use [1] + [3].
                                for (int otherIndex = enemyCount;
                                        --otherIndex >= 0;) {
                                    if (enemyIndex != otherIndex
                                            && enemies[otherIndex][7] == 3
                                            && rectsOverlap(
                                            enemyState[1] + Math.abs(enemyState[3]) - 13,
                                            enemyState[2] + Math.abs(enemyState[4]), 22, 32,
                                            enemies[otherIndex][1] + Math.abs(enemies[otherIndex][3]) - 13,
                                            enemies[otherIndex][2] + Math.abs(enemies[otherIndex][4]), 22, 32) == 1) {
                                        if (Math.abs(enemyState[1] + enemyState[3] - (scrollX + playerX))
                                                <= Math.abs(enemies[otherIndex][1] + enemies[otherIndex][3]
                                                - (scrollX + playerX))) {
                                            enemies[otherIndex][1] = (short) (enemies[otherIndex][1] + (enemies[otherIndex][9] == 0
                                                    ? Math.abs(enemies[otherIndex][3]) - enemies[otherIndex][5]
                                                    : Math.abs(enemies[otherIndex][3])));

                                            enemies[otherIndex][3] = (short) (enemies[otherIndex][9] == 0 ? -enemies[otherIndex][5]
                                                    : 0);

                                            enemies[otherIndex][7] = 6;
                                            enemies[otherIndex][12] = 0;
                                            enemies[otherIndex][8] = enemyAnimTable[enemies[otherIndex][0]][enemies[otherIndex][7]][enemies[otherIndex][12]];
                                        } else {
                                            enemyState[1] += enemyState[9] == 0
                                                    ? Math.abs(enemyState[3]) - enemyState[5]
                                                    : Math.abs(enemyState[3]);
                                            enemyState[3] = (short) (enemyState[9] == 0 ? -enemyState[5] : 0);
                                            enemyState[7] = 6;
                                            enemyState[12] = 0;
                                            enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
                                        }
                                    }
                                }
                            }

                            if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else {
                                enemyState[12] = 0;
                            }

                            if (isSolidBelow(enemyIndex) == 0) {
                                enemyState[7] = 10;
                                enemyState[1] += (1 - (enemyState[9] >> 1) << 4);
                                enemyState[12] = 0;
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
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
                                    enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
                                }
                            } else if (checkEnemyBlocked(enemyIndex, 1) == 1) {
                                enemyState[1] += enemyState[9] == 0
                                        ? Math.abs(enemyState[3]) - enemyState[5]
                                        : Math.abs(enemyState[3]);
                                enemyState[3] = (short) (enemyState[9] == 0 ? -enemyState[5] : 0);
                                enemyState[7] = 6;
                                enemyState[12] = 0;
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
                            } else if (enemyState[9] == 0) {
                                if (isSolidBelow(enemyIndex) == 1) {
                                    enemyState[3] += 4;
                                } else {
                                    alertEnemy(enemyIndex);
                                }
                            } else if (Math.abs(enemyState[3]) <= enemyState[5]
                                    && Math.abs(enemyState[3]) != 0) {
                                if (isSolidBelow(enemyIndex) == 1) {
                                    enemyState[3] += 4;
                                }
                            } else {
                                alertEnemy(enemyIndex);
                            }

                            if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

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
                            if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
                                enemyState[12] = (short) (enemyState[12] + 1);

                                // hitCount < 2 stops damage once two hits have landed. Each hit
                                // here takes 10 from lifePoints.
                                if (hitCount < 2
                                        && checkEnemyHitsPlayer(
                                                enemyState[1] + Math.abs(enemyState[3]),
                                                enemyState[2] + Math.abs(enemyState[4]),
                                                enemyState[8], enemyState[9]) == 1) {
                                    hitCount++;
                                    lifePoints = (byte) (lifePoints - 10);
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
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][0];
                            } else {
                                // & 0x2 gives 0 or 2. After the attack, an enemy with nonzero [5]
                                // has an even chance to turn away, if the player is outside a
                                // 56-wide box, or to call alertEnemy.
                                enemyState[13] = (short) (random.nextInt() & 0x2);

                                if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                                    // spawnShot and playSound(12) run only while [12] is the
                                    // second-to-last index, which happens once per attack. The
                                    // point is 32 to the right for [9] 0, 32 to the left for 4,
                                    // and 20 below the enemy y.
                                    if (enemyState[12] == enemyAnimTable[enemyState[0]][enemyState[7]].length - 2) {
                                        spawnShot(1, enemyState[9],
                                                enemyState[1] + Math.abs(enemyState[3])
                                                + (1 - (enemyState[9] >> 1)) * 32,
                                                enemyState[2] + enemyState[4] + 20, 8, 0);

                                        playSound(12);
                                    }

                                    enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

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
                                            enemyState[8] = enemyAnimTable[
                                            enemyState[0]][enemyState[7]][0];
                                        }
                                    } else {
                                        alertEnemy(enemyIndex);
                                    }
                                } else {
                                    // With [5] zero the enemy returns to state 0 at frame 0.
                                    enemyState[13] = 0;
                                    enemyState[12] = 0;
                                    enemyState[7] = 0;
                                    enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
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

                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                if (mode != 5
                                        && hitCount < 2
                                        && checkEnemyHitsPlayer(
                                                enemyState[1] + Math.abs(enemyState[3]),
                                                enemyState[2] + Math.abs(enemyState[4]),
                                                enemyState[8], enemyState[9]) == 1) {
                                    hitCount++;
                                    // On levels 10 to 12 with alertMeter at 400 or more, a hit takes
                                    // 100 from lifePoints. Otherwise it takes 10.
                                    lifePoints = (byte) (lifePoints
                                            - (level >= 10 && level <= 12 && alertMeter >= 400 ? 100 : 10));

                                    // On a hit, modes 2, 3, 16, 25 and 35 become 35, and every
                                    // other mode becomes 4.
                                    mode = mode == 2 || mode == 3 || mode == 16 || mode == 25 || mode == 35
                                            ? 35
                                            : 4;

                                    GameCanvas.keyStates[KEY_FIRE] = false;
                                    chargeLevel = 0;
                                }
                            } else if (checkEnemyBlocked(enemyIndex, 1) == 0
                                    && enemyState[13] == 0) {
                                // This runs only with no wall ahead and a 1 in 8 roll. An enemy
                                // right of the player and not touching it turns away. A wall or a
                                // failed roll calls alertEnemy.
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
                                    enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
                                }
                            } else {
                                alertEnemy(enemyIndex);
                            }

                            continue;

                        case 6:
                            enemyState[13] = (short) (random.nextInt() & Integer.MAX_VALUE & 0x3);

                            if (mode != 5
                                    && hitCount < 2
                                    && checkEnemyHitsPlayer(
                                            enemyState[1] + Math.abs(enemyState[3]),
                                            enemyState[2] + Math.abs(enemyState[4]),
                                            enemyState[8], enemyState[9]) == 1) {
                                hitCount++;
                                lifePoints = (byte) (lifePoints - 10);

                                mode = mode == 2 || mode == 3 || mode == 16 || mode == 25 || mode == 35 ? 35
                                        : 4;

                                GameCanvas.keyStates[KEY_FIRE] = false;
                                chargeLevel = 0;
                            }

                            // Three strings match the 0, 8 and 16 starts: frames 0-3, 8-14 and
                            // 16-19. Reaching 4, 15 or 20 ends the string.
                            if ((enemyState[12] >= 0 && enemyState[12] < 4)
                                    || (enemyState[12] >= 8 && enemyState[12] < 15)
                                    || (enemyState[12] >= 16 && enemyState[12] < 20)) {
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else if (checkEnemyBlocked(enemyIndex, 1) == 1) {
                                if (checkPlayerOverlap(enemyState[1] + Math.abs(enemyState[3]) - 13,
                                        enemyState[2] + Math.abs(enemyState[4]), 22, 32) == 0) {
                                    enemyState[1] += enemyState[9] == 0
                                            ? Math.abs(enemyState[3]) - enemyState[5]
                                            : Math.abs(enemyState[3]);
                                    enemyState[3] = (short) (enemyState[9] == 0 ? -enemyState[5] : 0);
                                    enemyState[7] = 6;
                                    enemyState[13] = 0;
                                    enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][0];
                                }
                            } else {
                                alertEnemy(enemyIndex);
                            }

                            continue;

                        case 7:
                            if (hitCount < 2) {
                                if (checkEnemyHitsPlayer(
                                        enemyState[1] + Math.abs(enemyState[3]), enemyState[2],
                                        enemyState[8], enemyState[9]) == 1) {
                                    hitCount++;
                                    lifePoints = (byte) (lifePoints - 10);

                                    mode = mode == 2 || mode == 3 || mode == 16 || mode == 25 || mode == 35
                                            ? 35
                                            : 4;
                                }
                            }

                            if (enemyState[12] < 4) {
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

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

                            if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else if (checkEnemyBlocked(enemyIndex, -1) == 0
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
                                    enemyState[8] = enemyAnimTable[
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
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
                            }

                            if (isSolidBelow(enemyIndex) == 0) {
                                enemyState[7] = 10;

                                enemyState[1] += (1 - (enemyState[9] >> 1) << 4);

                                enemyState[12] = 0;

                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
                            }

                            continue;

                        case 6:
                            // Type 6 reacts only on levels 8 and 9. On level 9 it lasts 20 passes,
                            // moving 2 left on each of the first 4 frames and then holding frame
                            // id 27. On level 8 it lasts 10 passes. On other levels nothing
                            // changes here.
                            if (level == 9) {
                                if (enemyState[13] < 20) {
                                    enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][0];

                                    if (enemyState[12] < 4) {
                                        enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
                                        enemyState[12] = (short) (enemyState[12] + 1);

                                        enemyState[1] = (short) (enemyState[1] - 2);
                                    } else {
                                        enemyState[8] = 27;
                                    }

                                    enemyState[13] = (short) (enemyState[13] + 1);
                                } else {
                                    alertEnemy(enemyIndex);
                                }
                            } else if (level == 8) {
                                if (enemyState[13] < 10) {
                                    if (enemyState[12] < 6
                                            || (enemyState[12] >= 7 && enemyState[12] < 14)) {
                                        enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                        enemyState[12] = (short) (enemyState[12] + 1);

                                        // On level 8 the enemy moves 2 left only on frames 1 and
                                        // 8, and only when not touching the player and with no
                                        // wall found.
                                        if ((enemyState[12] == 1 || enemyState[12] == 8)
                                                && checkPlayerOverlap(
                                                        enemyState[1] + Math.abs(enemyState[3]) - 13,
                                                        enemyState[2] + Math.abs(enemyState[4]), 22, 32) == 0) {
                                            if (checkEnemyBlocked(enemyIndex, 1) == 0) {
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
                                    enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][0];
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
                                    enemyState[8] = enemyAnimTable[
                                    enemyState[0]][enemyState[7]][1];
                                    enemyState[3] -= enemyState[5] / 2;
                                } else {
                                    enemyState[8] = enemyAnimTable[
                                    enemyState[0]][enemyState[7]][0];
                                }

                            } else if (enemyState[3] < enemyState[5]) {
                                enemyState[8] = enemyAnimTable[
                                enemyState[0]][enemyState[7]][1];
                                enemyState[3] += enemyState[5] / 2;
                            } else {
                                enemyState[8] = enemyAnimTable[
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
                            // State 6 moves against [9] by 4 per pass. It calls alertEnemy once
                            // the offset comes within 8 (facing 0) or reaches 8 (facing 4), at a
                            // wall behind, off the floor, or for types 5 and 8 when the player is
                            // in a 24 by 32 box.
                            if ((enemyState[9] == 4 && Math.abs(enemyState[3]) >= 8)
                                    || (enemyState[9] == 0 && Math.abs(enemyState[3]) <= 8)
                                    || (enemyState[0] != 4
                                    && checkPlayerOverlap(enemyState[1]
                                    + Math.abs(enemyState[3]) - 16,
                                    enemyState[2] + Math.abs(enemyState[4]), 24, 32) == 1)
                                    || checkEnemyBlocked(enemyIndex, -1) == 1
                                    || isSolidBelow(enemyIndex) == 0) {
                                alertEnemy(enemyIndex);
                            } else {
                                enemyState[3] += 4;
                            }

                            if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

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

                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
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
                                    alertEnemy(enemyIndex);
                                } else if (checkEnemyBlocked(enemyIndex, -1) == 1) {
                                    alertEnemy(enemyIndex);
                                } else {
                                    enemyState[3] += 4;
                                }
                            } else {
                                enemyState[3] += 4;
                            }

                            if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else {
                                enemyState[12] = 0;
                            }

                            continue;
                        }

                        continue;

                    case ENEMY_HIT:
                        switch (enemyState[0]) {
                        case 1:
                            enemyState[14] = enemyState[3];
                            enemyState[15] = enemyState[4];

                            if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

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
                                enemyState[8] = enemyAnimTable[
                                enemyState[0]][enemyState[7]][0];
                            }
                            continue;

                        case 4:
                            if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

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
                                    enemyState[8] = enemyAnimTable[
                                    enemyState[0]][enemyState[7]][enemyState[12]];
                                } else {
                                    alertEnemy(enemyIndex);
                                }
                            } else {
                                enemyState[13] = 0;
                                enemyState[12] = 0;
                                enemyState[7] = 0;
                                enemyState[8] = enemyAnimTable[
                                enemyState[0]][enemyState[7]][enemyState[12]];
                            }
                            continue;

                        case 5:
                        case 6:
                        case 8:
                            if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            } else {
                                alertEnemy(enemyIndex);
                            }
                            continue;
                        }

                        continue;

                    case ENEMY_DEAD:
                        // Sound 13 plays on every pass while [12] is 0. That includes falling
                        // passes of types 4 to 8, which leave [12] unchanged.
                        if (enemyState[12] == 0) {
                            playSound(13);
                        }

                        switch (enemyState[0]) {
                        case 1:
                            enemyState[14] = enemyState[3];
                            enemyState[15] = enemyState[4];

                            if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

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
                            if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                                if (enemyState[12] == 0) {
                                    // defeatedCount rises once per entry to this state, on frame 0.
                                    defeatedCount++;
                                }

                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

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
                                if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                                    // Frame id 70 also draws tile 331, 16 below the enemy, with 4
                                    // as the fourth argument.
                                    if (enemyState[8] == 70) {
                                        renderer.addDraw(
                                                enemyState[1] + Math.abs(enemyState[3]),
                                                enemyState[2] + Math.abs(enemyState[4]) + 16, 331, 4, enemyState[9]
                                        );
                                    }

                                    enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                    enemyState[12] = (short) (enemyState[12] + 1);
                                } else {
                                    // The first enemy to finish here consumes levelState 11. This
                                    // needs at least five rows. The other rows change only while
                                    // enemies[4] is not in state 11: rows 0 to 2 go to state 12
                                    // and row 3 to state 11.
                                    if (levelState == 11) {
                                        levelState = 0;
                                        viewShiftX = 0;
                                        if (enemies[4][7] != 11) {
                                            for (int row = 0;
                                                    row < 3;
                                                    row++) {
                                                enemies[row][7] = 12;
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
                                    enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
                                } else {
                                    enemyState[4] += 8;
                                }
                            } else if (isSolidBelow(enemyIndex) == 0) {
                                enemyState[4] += 8;
                            } else if (enemyState[4] > 200) {
                                enemyState[7] = ENEMY_DEAD;

                                enemyState[13] = 0;
                                enemyState[12] = 3;
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
                            } else {
                                alertEnemy(enemyIndex);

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
                                if (enemyState[12] < enemyAnimTable[enemyState[0]][3].length) {
                                    enemyState[8] = enemyAnimTable[enemyState[0]][3][enemyState[12]];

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
                            if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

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

                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
                            }
                        }
                        continue;

                    case 14:
                        // This uses the same hit rule as state 4: a two-hit cap, 10 from lifePoints,
                        // mode forced to 35 or 4, and KEY_FIRE cleared.
                        if (mode != 5
                                && hitCount < 2
                                && checkEnemyHitsPlayer(
                                        enemyState[1] + Math.abs(enemyState[3]),
                                        enemyState[2] + Math.abs(enemyState[4]),
                                        enemyState[8], enemyState[9]) == 1) {
                            hitCount++;
                            lifePoints = (byte) (lifePoints - 10);

                            mode = mode == 2 || mode == 3 || mode == 16 || mode == 25 || mode == 35 ? 35
                                    : 4;

                            GameCanvas.keyStates[KEY_FIRE] = false;
                            chargeLevel = 0;
                        }

                        if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                            enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

                            enemyState[12] = (short) (enemyState[12] + 1);
                        } else {
                            alertEnemy(enemyIndex);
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
                            enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];
                            enemyState[13] = 0;
                        } else if (enemyState[13] < 12) {
                            // For the first 12 frames shown, frames 0 to 3 loop and [3] grows by 2
                            // per frame. The wrap back to 0 does not count toward the 12.
                            if (enemyState[12] < 4) {
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                                enemyState[13] = (short) (enemyState[13] + 1);
                                enemyState[3] = (short) (enemyState[3] + 2);
                            } else {
                                enemyState[12] = 0;
                            }

                        } else {
                            // queueEffect(7, 364, ...) runs when [12] is 5, at 16 left of x and
                            // 16 above the base y.
                            if (enemyState[12] == 5) {
                                queueEffect(7, 364,
                                        enemyState[1] + Math.abs(enemyState[3]) - 16, enemyState[2] - 16
                                );
                            }

                            if (enemyState[12] < enemyAnimTable[enemyState[0]][enemyState[7]].length) {
                                enemyState[8] = enemyAnimTable[enemyState[0]][enemyState[7]][enemyState[12]];

                                enemyState[12] = (short) (enemyState[12] + 1);
                            }

                            // Except on level 8, alertEnemy runs on every pass of this branch.
                            if (level != 8) {
                                alertEnemy(enemyIndex);
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
        }
    }

	/**
	 * By precedence this is FIRE alone on screen 3, and FIRE or the left soft key on any other screen.
	 */
	private boolean isSelectPressed() {
		return (canvas.screen == 3 ? canvas.keyStates[KEY_FIRE] : canvas.keyStates[KEY_FIRE]
				|| canvas.keyStates[KEY_SOFT_LEFT]);
	}
    
    // Empties all eight slots and refills the ring of free slot indices.
    private static void clearShots() {
        for (int i = 0; i < 8; i++) {
            int[] entry = shotSlots[i];
            entry[0] = 0;
            freeShotRing[shotsFreed++ & 7] = (byte)i;
            entry[1] = 0;
            entry[2] = 0;
            entry[3] = 0;
            entry[4] = 0;
            entry[5] = 0;
            entry[6] = 0;
        }
        shotsSpawned = 0;
        // The loop wrote the ring starting at the old shotsFreed, so its order may be rotated, but
        // all eight positions hold distinct slot numbers; zeroing both counters then marks all
        // eight as free.
        shotsFreed = 0;
    }
    
    public static void spawnShot(int type, int direction, int startX, int startY, int speedX, int speedY) {
        // shotsSpawned counts allocations and shotsFreed counts releases since the last clearShots,
        // so their difference is the number of live slots; spawning is refused once eight are
        // live. Both counters only grow, and only their low three bits index the ring.
        if (shotsSpawned < shotsFreed + 8) {
            shotFired = 1;
            int[] entry = shotSlots[freeShotRing[shotsSpawned++ & 7]];
            entry[0] = type;
            entry[1] = direction;
            entry[2] = startX;
            entry[3] = startY;
            entry[4] = speedX;
            entry[5] = speedY;
            entry[6] = 0;
        }
    }
    
    private static void updateShots() {
        int slotCount = shotSlots.length;
        for (int index = 0; index < slotCount; index++) {
            int[] entry = shotSlots[index];
            if (entry[0] != 0) {
                switch (entry[0]) {
                    // No break: type 2 raises shotDamage and then runs the same code as type 1.
                    case 2:
                    	shotDamage = 20;
                    	                  
                    case 1:
                        if (level >= 0 && level <= 2) 
                        {
                            // On levels 0 to 2, entry[6] is the tick count and scripts the path:
                            // ticks 1 to 6 nudge the position, tick 7 tests for a hit or a solid
                            // tile, and tick 8 always frees the slot.
                            switch (entry[6]) {
                                case 1:
                                    entry[2] -= 25;
                                    entry[3] -= 10;
                                    break;
                                case 2:
                                    entry[2] -= 10;
                                    entry[3] -= 5;
                                    break;
                                case 3:
                                    entry[2] -= 10;
                                    entry[3] -= 5;
                                    break;
                                case 4:
                                    entry[2] -= 10;
                                    entry[3] += 5;
                                    break;
                                case 5:
                                    entry[2] -= 5;
                                    entry[3] += 5;
                                    break;
                                case 6:
                                    entry[2] -= 10;
                                    break;
                                case 7:
                                    if (checkEnemyCollision(0, 0, 0, 0, entry[2] + 10, entry[3] + 20, 310, 0) == 2) {
                                        frameIndex = 0;
                                        freeShot(index);
                                    }
                                    if (checkSolid(entry[2] + 10, entry[3] + 20, 310) == 1) {
                                        freeShot(index);
                                    }
                                    break;
                                case 8:
                                    freeShot(index);
                                    break;
                                default:
                                    break;
                            }
                            // Frames 304 to 311 follow the tick; shotFired is 1 for ticks 1 to 3 and
                            // 0 afterwards.
                            if (entry[6] > 0) {
                                if (entry[6] < 4) {
                                    shotFired = 1;
                                } else {
                                    shotFired = 0;
                                }
                                renderer.addDraw(entry[2] - 10, entry[3], 303 + entry[6], 3, 0);
                            }
                        }
                        else
                        {
                        	renderer.addDraw(entry[2], entry[3], 287, 3, entry[1]);
                            						        	                             	
                        	if (mode != 5) 
                            {
                                int hitCheck = checkEnemyCollision(entry[2] - 8, entry[3], 287, entry[1], 0, 0, 0, 0);
                                if (hitCheck == 1) 
                                { 		
                                    // A hit while mode is 2, 3, 16, 25 or 35 switches to 35, from
                                    // any other mode to 4. Each hit costs 10 of lifePoints, so from
                                    // 100 ten hits reach 0.
                                    mode = mode == 2 || mode == 3 || mode == 16 || mode == 25 || mode == 35 ? 35 : 4;
                                    lifePoints -= 10;
                                						                                	
                                    frameIndex = 0;
            		                canvas.keyStates[KEY_FIRE] = false;
            		                chargeLevel = 0;
            		                
                                    freeShot(index);
                                }
                            }
                            int hitResult = checkEnemyCollision(0, 0, 0, 0, entry[2], entry[3], 287, entry[1]);
                            if (hitResult == 2 || hitResult == 3) {
                                // The first enemy hit only raises shotDamage to 10 and the slot
                                // keeps going; once shotDamage is 10, on a result of 3, or on
                                // level 8, the slot is freed.
                                if (hitResult != 3 && shotDamage != 10 && level != 8) {
                                    shotDamage = 10;
                                } else {
                                    freeShot(index);
                                }
                            }
                           
                            // Slots moving in a nonzero direction test 16 px behind their x. Level
                            // 8 skips this test, so slots there pass through solid tiles.
                            if (level != 8 && checkSolid(entry[2] + ((entry[1] == 0) ? 0 : -16), entry[3], 287) == 1) {
                                freeShot(index);
                            } 
                        
	                        int tileLeft = tileValueAt(entry[2], entry[3]);
	                        int tileRight = tileValueAt(entry[2] + 4, entry[3]);
	                        // Tile values 469 to 511 under the slot or 4 px to its right end it
	                        // with event 6.
	                        if (tileLeft >= 469 && tileLeft < 512 || tileRight >= 469 && tileRight < 512) {
			                	 queueEffect(6, 289, entry[2], entry[3], entry[1], entry[3]);
	                        	 freeShot(index);
	                        }
	                        
                            if (level == 9 && enemies[3][7] == 5) {
								// The hurt box is 32 by 72 px, starting 24 px left of the enemy x
								// plus the size of field 3 and 24 px above its y; the test runs
								// once per enemyWeaponParts row whose field 0 is 28.
								int left = enemies[3][1] + Math.abs(enemies[3][3]) - 24;
								int top = enemies[3][2] - 24;
								int width = 32;
								int height = 72;
								int rowCount = enemyWeaponParts.length;
								for (int row = 0; row < rowCount; row++) {
									if (enemyWeaponParts[row][0] == 28) {
										int overlap = rectsOverlap(left, top, width, height, entry[2] + ((entry[1] == 0)? 12 : -24), entry[3], 12,4);
										if (overlap == 1) {
											queueEffect(6, 289, entry[2],entry[3], entry[1], entry[3]);
						                    freeShot(index);
						                    
											enemies[3][13] += 5;
											// Each hit adds 5 to field 13. The state changes only
											// while the player overlaps a 94 by 32 px area near
											// the enemy, which also resets field 12 and reloads
											// field 8 for the new state.
											if (mode != 37 && checkPlayerOverlap(enemies[3][1] + Math.abs(enemies[3][3]) - 50,
											enemies[3][2] + Math.abs(enemies[3][4]), 94, 32) == 1) {				
												enemies[3][7] = 4;
												enemies[3][12] = 0;
												enemies[3][8] = enemyAnimTable[enemies[3][0]][enemies[3][7]][enemies[3][12]];
												enemies[3][13] = 0;
												break;
											}
										}
									}
								}
	                        } else if (level == 8 && enemies[0][7] == 5) {
								int left = enemies[0][1] + Math.abs(enemies[0][3]) - 24;
								int top = enemies[0][2] - 24;
								int width = 32;
								int height = 72;
								int rowCount = enemyWeaponParts.length;
								for (int row = 0; row < rowCount; row++) {
									if (enemyWeaponParts[row][0] == 28) {
										int overlap = rectsOverlap(left, top, width, height, entry[2] + ((entry[1] == 0)? 12 : -24), entry[3], 12, 4);
										if (overlap == 1) {
											queueEffect(6, 289, entry[2],
													entry[3], entry[1], entry[3]);
						                    freeShot(index);
						                    
						                    if (checkPlayerOverlap(enemies[0][1] + Math.abs(enemies[0][3]) - 50,
											enemies[0][2] + Math.abs(enemies[0][4]), 94, 32) == 1) {				
												enemies[0][7] = 14;
												enemies[0][12] = 0;
												enemies[0][8] = enemyAnimTable[enemies[0][0]][enemies[0][7]][enemies[0][12]];
												enemies[0][13] = 0;
											}
										}
									}
								}
	                        }
                        }
                        break;
                    default:
                        break;
                    
                }
                // Direction 0 moves right; every other direction, including 3 and 5, subtracts
                // speedX.
                if (entry[1] == 0) {
                    entry[2] += entry[4];
                } else {
                    entry[2] -= entry[4];
                }
                entry[3] += entry[5];
                entry[6] = entry[6] + 1;
                
                if (levelState == 11) {
                    // In levelState 11 a slot crossing the right screen edge sets viewShiftX to 64 and
                    // cutsceneMove.
                    if (entry[2] > GameScreen.scrollX + (screenCols << 3)) {
                        viewShiftX = 64;
                        cutsceneMove = 1;
                    }
                }

                // Slots leave the pool past the screen edge matching their direction: 8 px beyond
                // the right edge for 0, the left edge for 4, the bottom row for 5 and 35 px below
                // the view top for 3. screenCols and screenRows give the screen size in 8 px tiles.
                if (entry[2] >= renderer.scrollX + (screenCols << 3) + 8 && entry[1] == 0) {
                    freeShot(index);
                } else if (entry[2] <= renderer.scrollX && entry[1] == 4) {
                    freeShot(index);
                } else if (entry[3] >= cameraY + (screenRows << 3) && entry[1] == 5) {
                    freeShot(index);
                } else if (entry[3] <= cameraY + 35 && entry[1] == 3) {
                    freeShot(index);
                }
                
            }
        }
    }
    
    /**
     * Queues a short-lived effect in the same kind of pool as the projectile slots: freeEffectRing is
     * the ring of free entries, effectsQueued counts allocations and effectsFreed releases. Each entry
     * holds type, sprite, x, y, a, b and its age. A full pool drops the effect.
     */
    public static void queueEffect(int type, int sprite, int x, int y) {
        queueEffect(type, sprite, x, y, 0, 0);
    }

    public static void queueEffect(int type, int sprite, int x, int y, int a, int b) {
        if (effectsQueued < effectsFreed + 16) {
            int[] entry = effectSlots[freeEffectRing[effectsQueued++ & 15]];
            entry[0] = type;
            entry[1] = sprite;
            entry[2] = x;
            entry[3] = y;
            entry[4] = a;
            entry[5] = b;
            entry[6] = 0;
        }
    }

    /**
     * Ages, moves and queues the drawing of every effect once a world frame. Types 9 and 10 are
     * placed in view coordinates, the others in map coordinates; type 11 follows enemy a.
     */
    public static void updateEffects() {
        for (int index = 0; index < 16; index++) {
            int[] entry = effectSlots[index];
            if (entry[0] == 0) {
                continue;
            }
            int life = 8;
            switch (entry[0]) {
                case 1:
                    // Debris flies away from the hit side and falls faster each frame.
                    entry[2] += (entry[4] == 0) ? 3 : -3;
                    entry[3] += entry[6] - 4;
                    life = 12;
                    break;
                case 3:
                case 10:
                    life = 3;
                    break;
                case 5:
                    // Dust drifts in direction a (0 right, 4 left, 1 and 3 up) at speed b, rising.
                    entry[2] += (entry[4] == 0 || entry[4] == 1) ? entry[5] : (entry[4] == 2) ? 0 : -entry[5];
                    entry[3] -= 1;
                    life = 6;
                    break;
                case 6:
                    life = 4;
                    break;
                case 9:
                    entry[3] -= 1;
                    life = 20;
                    break;
                case 11:
                    if (entry[4] < enemies.length) {
                        entry[2] = enemies[entry[4]][1] + Math.abs(enemies[entry[4]][3]);
                        entry[3] = enemies[entry[4]][2];
                    }
                    life = 16;
                    break;
                default:
                    break;
            }
            if (++entry[6] > life) {
                // A sparkle queued by an altar (its row in a) lets that altar hand over (state
                // 5); one queued at a relic a shot took (state 1) leaves it waiting for an altar.
                if (entry[0] == 4 && entry[4] != 0) {
                    objects[entry[4]][3] = 5;
                } else if (entry[0] == 4) {
                    for (int i = objects.length; --i >= 0;) {
                        if (objects[i][0] == 57 && objects[i][3] == 1 && objects[i][1] == entry[2] && objects[i][2] == entry[3]) {
                            objects[i][3] = 2;
                        }
                    }
                }
                entry[0] = 0;
                freeEffectRing[effectsFreed++ & 15] = (byte) index;
            } else if (entry[0] == 9) {
                drawText(String.valueOf(entry[1]), entry[2], entry[3], 5);
            } else if (entry[0] == 10) {
                renderer.addDraw(scrollX + entry[2], cameraY + entry[3], 342, 3, 0);
            } else if (entry[0] == 11) {
                renderer.addDraw(entry[2], entry[3] - 12 - entry[6], 357, 3, 0);
            } else {
                // Dust and impacts are drawn with a as the transform: the callers pass 0 and 4
                // (mirrored) for the two sides, and 1 and 3 for the turned lower pair of a splash.
                renderer.addDraw(entry[2], entry[3], entry[1], 3, entry[0] == 1 ? entry[6] & 3 : entry[0] == 5 || entry[0] == 6 ? entry[4] : 0);
            }
        }
    }

    public static void clearEffects() {
        for (int i = 0; i < 16; i++) {
            effectSlots[i][0] = 0;
            freeEffectRing[i] = (byte) i;
        }
        effectsQueued = 0;
        effectsFreed = 0;
    }

    /**
     * Pushes the slot number back onto the free ring, so it belongs once to each spawnShot
     * allocation; entry[0] = 0 is what updateShots treats as an empty slot.
     */
    private static void freeShot(int slot) {
        // A slot already freed earlier in the same update is not put in the ring a second time.
        if (shotSlots[slot][0] == 0) return;
        shotSlots[slot][0] = 0;
        freeShotRing[(shotsFreed++) & 7] = (byte) slot;
        shotSlots[slot][1] = 0;
        shotSlots[slot][2] = 0;
        shotSlots[slot][3] = 0;
        shotSlots[slot][4] = 0;
        shotSlots[slot][5] = 0;
        shotSlots[slot][6] = 0;
    }
    
    private int tileKind(int dx) {
        // 1 - (facing >> 1) gives +1 for facing 0 or 1, 0 for 2 or 3, and -1 for 4 or 5; probe
        // offsets are multiplied by it to look ahead.
        int dirSign = 1 - (facing >> 1);
        int tileType = tileAt(dirSign * dx, 0);
        if (tileType == 451 || tileType == 452) 
            return 1;
        if (tileType == 450) 
            return 2;
        return 0;

    }
    
    /**
     * Probes four tiles 55 px down at 0, 2, 8 and 10 px ahead. When the near pair and the far pair
     * each hold a tile below SOLID_TILE_MIN other than GND_TILE3, no ground holds the player and onPlatform
     * is returned as it is; otherwise 1.
     */
    private int checkFooting() {
    	int direction = 1 - (facing >> 1);
    	int footTile1 = tileAt(0, 55);
        int footTile2 = tileAt(direction * 2, 55);
        int footTile3 = tileAt(direction * 8, 55);
        int footTile4 = tileAt(direction * 10, 55);
      
        if ((footTile4 < SOLID_TILE_MIN && footTile4 != GND_TILE3
        	|| footTile3 < SOLID_TILE_MIN && footTile3 != GND_TILE3)
        	&& (footTile1 < SOLID_TILE_MIN && footTile1 != GND_TILE3 
        	|| footTile2 < SOLID_TILE_MIN && footTile2 != GND_TILE3)) {
            return onPlatform;
        }
                                
        // On levels 3 to 8 a position on ground first snaps cameraY down to a multiple of 8,
        // e.g. 103 to 96.
        if (level > 2 && level <= 8) {
            cameraY = (cameraY >> 3) << 3;
        }     
                             
        return 1;
    }
    
	private boolean isUpPressed() {
        return canvas.keyStates[KEY_UP];
    }
    private boolean isRightPressed() {
        return canvas.keyStates[KEY_RIGHT];
    }
    private boolean isDownPressed() {
        return canvas.keyStates[KEY_DOWN];
    }
    private boolean isLeftPressed() {
        return canvas.keyStates[KEY_LEFT];
    }
    private boolean isSoftRightPressed() {
        return canvas.keyStates[14];
    }
    private boolean isSwitchWeaponPressed() {
        return canvas.keyStates[KEY_ZERO];
    }
    // Key 9 (GAME_D) throws the grapple hook: drawGrappleHint shows "9" beside a grapple point.
    private boolean isGrapplePressed() {
        return canvas.keyStates[12];
    }
    private boolean isFirePressed() {
        return canvas.keyStates[KEY_FIRE];
    }
    /**
     * The left soft key counts only in the listed level states.
     */
    private boolean isSkipPressed() {
        if (levelState == 3 || levelState == 6 || levelState == 7 || levelState == 9 
        	|| levelState == 10 || levelState == 11 || levelState == 12 || levelState == 13) {
            return (canvas.keyStates[KEY_SOFT_LEFT]);
        }
        return false;
        
    }

	/**
	 * Each of the 474 /spr entries is a width byte, a height byte and w*h+58 data bytes, stored
	 * after the two size bytes. /pal holds seven 780-byte blocks. Any exception is printed and
	 * swallowed, leaving the later resources unloaded and the open stream unclosed.
	 */
	public void loadResources() {
		int i;
		DataInputStream frameStream, spriteStream, paletteStream;
		try {
			renderer.tileImage = Image.createImage("/til.png");
            spriteStream = new DataInputStream(this.getClass().getResourceAsStream("/spr"));
            renderer.tileHeaders = new byte[474][];
            for (i = 0; i < 474; i++) {
            	final int w = spriteStream.readUnsignedByte();
                final int h = spriteStream.readUnsignedByte();
                renderer.tileHeaders[i] = new byte[w * h + 60];
                renderer.tileHeaders[i][0] = (byte) w;
                renderer.tileHeaders[i][1] = (byte) h;
                spriteStream.readFully(renderer.tileHeaders[i], 2, w * h + 58);
            }
            spriteStream.close();
            paletteStream = new DataInputStream(this.getClass().getResourceAsStream("/pal"));
            renderer.palettes = new byte[7][];
            for (i = 0; i < 7; i++) {
            	renderer.palettes[i] = readBytes(paletteStream, 780);
            }
            paletteStream.close();
            frameStream = new DataInputStream(this.getClass().getResourceAsStream("/frames"));
            readSpriteData(frameStream);
            frameStream.close();
            
            shotSlots = new int[8][7];
            freeShotRing = new byte[8];
            clearShots();
            effectSlots = new int[16][7];
            freeEffectRing = new byte[16];
            clearEffects();
            canvas.splashImage = Image.createImage("/universal.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private static byte[] readBytes(DataInputStream in, int count) throws IOException {
		byte[] bytes = new byte[count];
		in.readFully(bytes);
		return bytes;
	}
	
	private static short[] readShorts(DataInputStream in, int count) throws IOException {
		int i;
		short[] values = new short[count];
		for (i = 0; i < count; i++) {
			values[i] = in.readShort();
		}
		return values;
	}
	
	private static void readLevelHeader(DataInputStream in) throws IOException {
		int i;
		byte rowCount, rowLength;
		spawnX = in.readInt();
		spawnY = in.readInt();
		defaultOriginX = in.readInt();
		defaultOriginY = in.readInt();
		rowCount = in.readByte();
		// Counts are read as signed bytes, so a count above 127 gives a negative array size.
		objects = new short[rowCount][];
		for (i = 0; i < rowCount; i++) {
			rowLength = in.readByte();
			objects[i] = new short[rowLength];
			for (byte j = 0; j < rowLength; j++) {
				// Fields 1 to 3 come in tiles and are scaled to pixels by 8; the short cast keeps
				// this correct only for values below 4096.
				if (j == 0x1 || j == 0x2 || j == 0x3) {
					objects[i][j] = (short) (in.readShort() << 3);
				} else {
					objects[i][j] = in.readShort();
				}
			}
			// These kinds keep field 3 in file units: 5 becomes 40 and back to 5.
			if (objects[i][0] == 56 || objects[i][0] == 53 || objects[i][0] == 67 || objects[i][0] == 57 || objects[i][0] == 62) {
				objects[i][3] >>= 3;
			}
		}
		rowCount = in.readByte();
		hazards = new short[rowCount][];
		for (i = 0; i < rowCount; i++) {
			rowLength = in.readByte();
			hazards[i] = new short[rowLength];
			for (byte j = 0; j < rowLength; j++) {
				if (j == 0x1 || j == 0x2 || j == 0x3) {
					hazards[i][j] = (short) (in.readShort() << 3);
				} else {
					hazards[i][j] = in.readShort();
				}
			}
		}
		rowCount = in.readByte();
		enemies = new short[rowCount][];
		for (i = 0; i < rowCount; i++) {
			rowLength = in.readByte();
			enemies[i] = new short[rowLength];
			for (byte j = 0; j < rowLength; j++) {
				// Enemies scale fields 1 to 6 instead of 1 to 3.
				if (j == 0x1 || j == 0x2 || j == 0x3 || j == 0x4 || j == 0x5 || j == 0x6) {
					enemies[i][j] = (short) (in.readShort() << 3);
				} else {
					enemies[i][j] = in.readShort();					
				}
			}
		}
		rowCount = in.readByte();
		// Each map object is exactly five shorts.
		renderer.mapObjects = new short[rowCount][5];
		for (i = 0; i < rowCount; i++) {
			renderer.mapObjects[i][0] = in.readShort();
			renderer.mapObjects[i][1] = in.readShort();
			renderer.mapObjects[i][2] = in.readShort();
			renderer.mapObjects[i][3] = in.readShort();
			renderer.mapObjects[i][4] = in.readShort();
		}
	}

	/**
	 * Sections are read in a fixed order: frame table, weaponParts, animations, enemyWeaponParts, auxSprites.
	 * The outer counts for weaponParts and enemyWeaponParts are shorts, the others signed bytes.
	 */
	private static void readSpriteData(DataInputStream in) throws IOException {
		int i;
		short rowCount;
		
		byte rowLength;
		rowCount = in.readByte();
		frameTable = new short[rowCount][][];
		for (i = 0; i < rowCount; i++) {
			rowLength = in.readByte();
			frameTable[i] = new short[rowLength][3];
			for (int j = 0; j < rowLength; j++) {
				frameTable[i][j][0] = in.readShort();
				frameTable[i][j][1] = in.readShort();
				frameTable[i][j][2] = in.readShort();
			}
		}
		rowCount = in.readShort();
		weaponParts = new byte[rowCount][];
		for (i = 0; i < rowCount; i++) {
			rowLength = in.readByte();
			weaponParts[i] = new byte[rowLength];
			for (int j = 0; j < rowLength; j++) {
				weaponParts[i][j] = in.readByte();				
			}
		}
		rowCount = in.readByte(); 
		animations = new byte[rowCount][][];
		for (i = 0; i < rowCount; i++) {
			rowLength = in.readByte();
			animations[i] = new byte[rowLength][3];
			for (int j = 0; j < rowLength; j++) {
				animations[i][j][0] = in.readByte();
				animations[i][j][1] = in.readByte();
				animations[i][j][2] = in.readByte();
			}
		}		
		rowCount = in.readShort(); 
		enemyWeaponParts = new byte[rowCount][];
		for (i = 0; i < rowCount; i++) {
			rowLength = in.readByte();
			enemyWeaponParts[i] = new byte[rowLength];
			for (int j = 0; j < rowLength; j++) {
				enemyWeaponParts[i][j] = in.readByte();
			}
		}		
		rowCount = in.readByte(); 
		auxSprites = new byte[rowCount][];
		for (i = 0; i < rowCount; i++) {
			rowLength = in.readByte();
			auxSprites[i] = new byte[rowLength];
			for (int j = 0; j < rowLength; j++) {
				auxSprites[i][j] = in.readByte();
			}
		}
	}
	
	private void readTileMap(DataInputStream in) throws IOException {
		// The field stops holding the old map before the new array is read.
		renderer.tileMap = null;
		// Dimensions are stored as powers of two: a byte of 6 gives 64 tiles, 512 px. mapCols
		// receives the width in tiles and mapRows the height.
		mapCols = (short) (0x1 << in.readUnsignedByte());
		mapRows = (short) (0x1 << in.readUnsignedByte());
		renderer.mapTilesWide = mapCols;
		renderer.mapTilesHigh = mapRows;
		renderer.mapWidth = mapCols << 3;
		renderer.mapHeight = mapRows << 3;
		// Read as width * height shorts; grabLedge indexes it as row * mapTilesWide + column.
		renderer.tileMap = readShorts(in, mapCols * mapRows);
	}

	/**
	 * Stores into statics, so creating another instance replaces the canvas and renderer for all
	 * code.
	 */
	public GameScreen(GameCanvas base, SpriteSheet drawer) {
		canvas = base;
		renderer = drawer;
	}
	
	/**
	 * Moves 8 px per call: playerY grows to half the screen, then cameraY scrolls until the map
	 * bottom is in view, then playerY grows again up to the full screen height.
	 */
	private void scrollView() {
		if (playerY < canvas.canvasHeight / 2 && cameraY + canvas.canvasHeight < mapRows << 3) {
            playerY += 8;
        } else if (playerY >= canvas.canvasHeight / 2 && cameraY + canvas.canvasHeight < mapRows << 3) {
            cameraY += 8;
        } else if (playerY < canvas.canvasHeight && (cameraY + canvas.canvasHeight) >= (mapRows << 3)) {
            playerY += 8;
        }
	}

	/**
	 * Scans 25 columns 56 to 80 px ahead and rows 24 to 48 px up, only on even idleTick. Bit 0
	 * of tipFlags makes the switch to levelState 8 with text 46 happen once, while the arrow
	 * and "9" are drawn for each matching probe.
	 */
	public void drawGrappleHint(Graphics page) {
		int i, j, nextTile;
		int direction = 1 - (facing >> 1);
		
		i = 25;
		while (--i >= 0) {
			for (j = 0; j <= 24; j += 4) {
				if ((idleTick & 0x1) == 0) {
					nextTile = tileAt(direction * (56 + i), -24 - j);
					if (nextTile == 450) {
						if ((tipFlags & 1) == 0x0) {
							levelState = 8;
							dialogEnd = dialogIndex = 46;
							dialogLines = dialogTexts[46];
							renderer.spareByte = 1;
							dialogPos = 0;
							tipFlags |= 1;
							savedLevelState = levelState;
							pauseStartTime = System.currentTimeMillis();
						}
						page.setClip(screenCols << 2, (screenRows >> 2) + 40 + 20, 19, 19);
						page.drawImage(
						canvas.arrowImage,
						screenCols << 2, (screenRows >> 2) + 40 + 20, 20);
						// Restores the full-screen clip after the 19 by 19 arrow; anchor 20 is TOP
						// | LEFT.
						page.setClip(0, 0, screenCols << 3, screenRows << 3);
						page.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
						page.drawString("9", (screenCols << 2) - 8, (screenRows >> 2) + 60, 20);
					}
				}
			}
		}
	}
	private int grabLedge() {
        int i, j, nx;
        int direction = 1 - (facing >> 1);
        
        // Probes 6 to 16 px ahead and 4 to 16 px down in 2 px steps; the tile compared with 448
        // lies 24 px further back.
        for (i = 6; i <= 16; i += 2) {
            for (j = 4; j <= 16; j += 2) {
            	nx = tileAt(direction * (i + (facing << 1)), j);
				int tile = tileAt(direction * (i + (facing << 1) - 24), j);
                // a ledge tile ahead with free space behind it
                if (tile < GND_TILE2 && (nx == GND_TILE2 || nx == GND_TILE3 || nx == 469 
                		|| nx == 477 || nx == 470 || nx == 473 )) {
                   if(levelState == 0 && weapon != 1) weapon = 1;
                    
                    // The modulo by the map width keeps only the tile column. With width 64, row
                    // 10 and column 37 it gives 37, so nx is 296 minus scrollX and playerX: the
                    // ledge column relative to the player.
                    nx = ((cameraY + j + playerY)/8 * renderer.mapTilesWide + 
                    		(scrollX + playerX + direction * (i))
                            /8) % renderer.mapTilesWide * 8 - scrollX - playerX;
                    // When facing forward this shifts scrollX by nx - 8, when facing back
                    // (direction = -1) by nx + 14; with direction = 0 scrollX stays.
                    scrollX += direction * ((direction > 0) ? (nx - 8) :
                        -(nx + 14));
                    // Aligns cameraY to the tile row at the probe, then lifts it 6 px: cameraY 100
                    // with j 8 gives 104, then 98.
                    cameraY = ((cameraY + j - 4) >> 3) << 3;
                    cameraY -= 6;
                    pendingStepX = 0;
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Returns 0 when clear, 1 when a tile in 469..511 or a type 50/64 object is ahead, and 2 for
     * tile 512 or an overlapping enemy; tiles are checked first, so a tile hit wins over an enemy.
     */
    public int collisionState(int reach) {
        // At the left map edge, facing 4 counts as blocked before any tile is read.
        if (scrollX <= 0 && playerX <= 20 && facing == 4) {
            return 1;
        } else if (mode != 8 && levelState != 9 && (level < 0 || level > 2)) {
            if (mode == 28 && frameIndex < playerAnimTable[mode].length - 7) {
                return 0;
            } else {
                // Maps facing 0/1 to +1, 2/3 to 0 and 4/5 to -1, the same step used by the other
                // probes.
                int direction = 1 - (facing >> 1);
                // Modes 2 and 3 start probing at dy 20, giving rows 20, 28, 36 and 44 instead of 0
                // to 40.
                int dy = mode != 2 && mode != 3 ? 0 : 20;
                while (dy < 48) {
                    // The probe runs from reach + 7 down to 0, so even reach 0 still checks eight
                    // columns.
                    int dx = reach + 8;

                    while (--dx >= 0) {
                        // The (facing << 1) shift moves probes 8 px further left when facing is 4:
                        // dx 3 probes -11.
                        int tile = tileAt(direction * dx - (facing << 1), dy);
                        if (tile >= 469 && tile < 512) {
                            return 1;
                        }

                        if (tile == 512) {
                            return 2;
                        }
                    }
                    dy += 8;
                }

                int index = enemies.length;
                while (--index >= 0) {
                    // Type 1 and states 8 and up are skipped; type 6 in state 5 gets a 100 px box
                    // starting 60 px left instead of 48 px.
                    if (enemies[index][0] != 1 && enemies[index][7] < 8 && rectsOverlap(enemies[index][1] + Math.abs(enemies[index][3])
                                    - (enemies[index][0] == 6 ? (enemies[index][7] == 5 ? 60 : 20) : 24),
                            enemies[index][2] + Math.abs(enemies[index][4]),
                            enemies[index][0] == 6 && enemies[index][7] == 5 ? 100 : 48,
                            48,
                            scrollX + playerX + (1 - (facing >> 1)) * 12,
                            playerY + cameraY + 10,
                            8,
                            40) == 1) {
                        if (level == 3 && sceneStep > 25) {
                            return 0;
                        }

                        // Enemy contact in levelState 3 lifts sceneStep to at least 5 before
                        // reporting the hit.
                        if (levelState == 3 && sceneStep < 5) {
                            sceneStep = 5;
                        }

                        return 2;
                    }
                }

                index = objects.length;
                while (--index >= 0) {
                    if (objects[index][0] == 50
                            && checkPlayerOverlap(objects[index][1] + (facing == 0 ? -16 : 8),
                            objects[index][2] + 12,
                            8,
                            12) == 1) {
                        return 1;
                    }

                    if (objects[index][0] == 64
                            && checkPlayerOverlap(objects[index][1] + (facing == 0 ? -40 : 32),
                            objects[index][2] + (renderer.tileHeaders[objects[index][4]][1] / 2) + 16,
                            16,
                            16) == 1) {
                        return 1;
                    }
                }
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Probes columns 1 to distance - 1 behind the facing side; distance 1 or less returns 0.
     */
    private int checkWallBehind(int distance) {
        if (level >= 0 && level <= 2) {
            return 0;
        } else {
            int direction = 1 - (facing >> 1);

            int step = distance;
            while (--step > 0) {
                for (int dy = mode != 2 && mode != 3 ? 0 : 20; dy <= 40; dy += 8) {
                    if (tileAt(direction * -step, dy) >= 469) {
                        return 16;
                    }
                }
            }

            return 0;
        }
    }

    private int checkWallAhead() {
        for (int dy = -6; dy < 6; dy += 2) {
            if (tileAt((1 - (facing >> 1)) * 16, dy) >= 469) {
                return 1;
            }
        }
        return 0;
    }

    private int checkHeadBlocked() {
        int frontTile = tileAt((1 - (facing >> 1)) * 8, mode != 2 && mode != 3 ? 0 : 16);
        int backTile = tileAt((1 - (facing >> 1)) * -8, mode != 2 && mode != 3 ? 0 : 16);
        // A tile blocks when it is 425 or 480 and up, except 493 and 487..490.
        if ((frontTile != 493 && (frontTile < 487 || frontTile > 490) && (frontTile >= SOLID_TILE_MIN || frontTile == 425))
                || (backTile != 493 && (backTile < 487 || backTile > 490) && (backTile >= SOLID_TILE_MIN || backTile == 425))) {
            return 1;
        } else {
            int index = objects.length;

            while (--index >= 0) {
                if (level >= 3 && level <= 8
                        && objects[index][0] == 50
                        && objects[index][5] == 0
                        && rectsOverlap(objects[index][1] - renderer.tileHeaders[objects[index][4]][0] / 2,
                        objects[index][2] + renderer.tileHeaders[objects[index][4]][1],
                        renderer.tileHeaders[objects[index][4]][0],
                        8,
                        playerX + scrollX - 12 + (1 - (facing >> 1)) * 8,
                        playerY + cameraY + (mode != 2 && mode != 3 ? 10 : 24),
                        16,
                        16) == 1) {
                    return 1;
                }
            }
            return 0;
        }
    }

    // Tile id at the given offset from the player's position in the map.
    private int tileAt(int dx, int dy) {
        // Each tile covers 8 x 8 px: world x 100, y 40 gives column 12, row 5. Masking with 32767
        // clears bit 15 of the entry. An x at or past the map width lands in the next row.
        return renderer.tileMap[((cameraY + playerY + dy) / 8) * renderer.mapTilesWide + (scrollX + playerX + dx) / 8] & 32767;
    }

    private int isSolidBelow(int enemyIndex) {
        // Tile GND_TILE3 counts as ground beside SOLID_TILE_MIN and up, as in checkFooting.
        return tileAtEnemy(0, 48, enemyIndex) >= SOLID_TILE_MIN || tileAtEnemy(0, 48, enemyIndex) == GND_TILE3 ? 1 : 0;
    }

    // Tile id at the given offset from the position of the enemy with the given index.
    private int tileAtEnemy(int dx, int dy, int enemyIndex) {
        return renderer.tileMap[((enemies[enemyIndex][2] + Math.abs(enemies[enemyIndex][4]) + dy) / 8) * renderer.mapTilesWide + (dx + enemies[enemyIndex][1] + Math.abs(enemies[enemyIndex][3])) / 8] & 32767;
    }

    private int checkEnemyBlocked(int enemyIndex, int direction) {
        // Field 9 non-zero flips the scan side.
        int signedDirection = enemies[enemyIndex][9] == 0 ? direction : -direction;

        int limit;
        int dx = 0;

        int offsetX;
        for (limit = 32; dx < limit; dx += 4) {
            offsetX = dx * signedDirection;
            int dy = -8;
            while (dy < 32) {
                if (tileAtEnemy(offsetX, dy, enemyIndex) >= 469) {
                    return 1;
                }

                dy += 4;
            }
        }

        int index = objects.length;
        while (--index >= 0) {
            if (objects[index][0] == 50
                    && rectsOverlap(objects[index][1] - renderer.tileHeaders[objects[index][4]][0] / 2,
                    objects[index][2] - 16,
                    renderer.tileHeaders[objects[index][4]][0],
                    8,
                    enemies[enemyIndex][1] + Math.abs(enemies[enemyIndex][3]) + direction * 24,
                    enemies[enemyIndex][2] + 8 + Math.abs(enemies[enemyIndex][4]),
                    40,
                    24) == 1) {
                return 1;
            }
        }

        return 0;
    }

    private int checkEnemyOverlap() {
        int count = enemies.length;

        // Levels 3 and 7 skip enemy 0.
        for (int index = level != 3 && level != 7 ? 0 : 1; index < count; ++index) {
            if (checkPlayerOverlap(enemies[index][1] + Math.abs(enemies[index][3]) - 64,
                    enemies[index][2] + 8 + Math.abs(enemies[index][4]),
                    128, 24) == 1
                    && enemies[index][7] != ENEMY_DEAD && enemies[index][7] != 9
                    && enemies[index][10] == 10) {
                return 1;
            }
        }

        return 0;
    }

    private int checkWalkBlocked(int objectIndex, int width, int height) {
        short[] obj = objects[objectIndex];
        // obj[5] 0 to 3 subtracts the sprite's x anchor, tileHeaders[..][2]; 4 to 7 subtract none.
        int offset = (1 - (obj[5] >> 2)) * renderer.tileHeaders[obj[4]][2];
        int dy;
        int dx;
        if (obj[5] == 0) {

            for (dx = width; --dx >= 0; ) {

                for (dy = -32; dy <= height - 8; dy += 2) {

                    if (tileValueAt(obj[1] + obj[7] - offset + dx, obj[2] + dy) >= 469) {
                        return 1;
                    }
                }
            }
        } else {

            for (dx = -width; dx <= 0; ++dx) {

                for (dy = -32; dy <= height - 8; dy += 2) {
                    if (tileValueAt(obj[1] + obj[7] - offset + dx, obj[2] + dy) >= 469) {
                        return 1;
                    }
                }
            }
        }

        // Also returns 1 when the tile under the leading edge is below 469, so a missing floor
        // counts the same as a wall.
        if (tileValueAt(obj[1] + obj[7] - offset - (1 - (obj[5] >> 2)) * width, obj[2] + height) < 469) {
            return 1;
        }

        return 0;
    }

    // Tile id at the given absolute map position.
    private static int tileValueAt(int x, int y) {
        return renderer.tileMap[y / 8 * renderer.mapTilesWide + x / 8] & 32767;
    }

//going through frames, two separate counters for true frame and array
private void advanceFrame() {
    // Each case plays the row playerAnimTable[mode]. frameIndex is the position in that row and
    // currentFrame is the glyph id read from it. Horizontal steps are summed into pendingStepX and
    // applied after the switch; vertical steps go straight to cameraY or playerY. A case that
    // changes mode resets frameIndex and usually reloads currentFrame, so the new row is drawn in
    // the same tick. Any frameIndex++ that still runs afterwards makes the new mode start at frame
    // 1.
    switch (mode) {
        case 0:
            case 2:
            case 23:

                // frameIndex advances once every 10 calls. idleTick runs 1 to 10, and the call
                // that finds 10 resets it and moves to the next frame.
                if (idleTick == 10) {
                    idleTick = 0;
                    frameIndex++;
                }
                idleTick++;
                
                // For modes 0 and 2 the last frame is left out of the loop unless the four low
                // random bits are all zero, so it shows on about 1 pass in 16. Mode 23 always
                // plays its full row. The random draw is made on every tick. On reaching the limit
                // frameIndex wraps to 0, but currentFrame keeps the previous glyph for that tick.
                if (frameIndex < playerAnimTable[mode].length - (((mode == 0 || mode == 2) && (random.nextInt() & 15) != 0) ? 1 : 0)) {
                    currentFrame = playerAnimTable[mode][frameIndex];
                } else{
                    frameIndex = 0;
                }
                
                break;

            case 1:
            case 3:
             
                // A nonzero collisionState(5) ends the walk at once and drops to the matching idle
                // mode: 3 to 2, 1 to 0.
                if (collisionState(5) != 0) { // go check level collision
                    mode = (mode == 3) ? 2 : 0;
                    frameIndex = 0;
                    currentFrame = playerAnimTable[mode][frameIndex];
                } else {
                    if ((frameIndex < playerAnimTable[mode].length)) {
                        currentFrame = playerAnimTable[mode][frameIndex];
                    } else { // back to start
                        
                        // When the row ends, mode 3 falls back to 2 if the flag for the facing
                        // direction is no longer set: isLeftPressed for facing 4, isRightPressed for facing
                        // 0.
                        if ((mode == 3) && ((!isLeftPressed() && facing == 4) || (!isRightPressed() && facing == 0))) {
                           
                           mode = 2;
                        }
                        
                        frameIndex = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                    }

                    // Only mode 2 reached through the fallback above gets here; its frames 0 and 1
                    // add no step. All other frames move 5 px per tick.
                    if (!((frameIndex == 0 || frameIndex == 1) && mode == 2))
                        pendingStepX += (1 - (facing >> 1)) * 5;

                    // walkTick counts ticks, so frameIndex advances every second call.
                    walkTick++;

                    if (walkTick > 1) {
                        frameIndex++;
                        walkTick = 0;
                    }
                }
                 
                // Mode 1 checks the same direction flags on every tick, not only at the end of the
                // row.
                if ((mode == 1) && ((!isLeftPressed() && facing == 4) || (!isRightPressed() && facing == 0))) {
                   
                        mode = 0;
                    
                        frameIndex = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                }
                 
            break;

        case 4:
        case 35: 

            // frameIndex is advanced before the read, so these rows start at their second entry
            // unless frameIndex was set elsewhere. At the end mode 4 returns to 0 and mode 35 to
            // 2.
            frameIndex++;

            if (frameIndex < playerAnimTable[mode].length) {
                currentFrame = playerAnimTable[mode][frameIndex];
            } else {
               mode = (mode == 4) ? 0 : 2;
               frameIndex = 0;
            }

            break;

        case 5:
            
            // Nothing in this case leaves mode 5. It keeps clearing the fire key and chargeLevel
            // while frameIndex runs past the row; mode 29 enters it at frame 8.
            GameCanvas.keyStates[KEY_FIRE] = false;

            frameIndex++;

            if (frameIndex < playerAnimTable[mode].length) {
                currentFrame = playerAnimTable[mode][frameIndex];
                
                 GameCanvas.keyStates[KEY_FIRE] = false;

                chargeLevel = 0;
            }

            if (frameIndex == 4) {
               
                // At frame 4 two events start 16 px to each side and 56 px down, with opposite
                // direction values 4 and 0.
                queueEffect(5, 331, scrollX + playerX - 16, cameraY + playerY + 56, 4, 4);
                queueEffect(5, 331, scrollX + playerX + 16, cameraY + playerY + 56, 0, 4);
            }

            break;

        case 6:
 
            int stepY = 0;

            switch (frameIndex) {
                // Frame 0 clears the up key and falls through to the handling shared by frames 1
                // to 10.
                case 0:
                    
                    GameCanvas.keyStates[KEY_UP] = false;

                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:

                    // upLatch latches a press seen at any of these frames. Frame 11 reads it
                    // and then clears it.
                    if (isUpPressed())
                        upLatch = 1;

                    // The frameIndex++ below still runs after this switch, so mode 8 starts at
                    // frame 1. playerAnimTable[8] needs at least two entries for the read that
                    // follows.
                    if (isDownPressed()) {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                    }

                    frameIndex++;

                    break;

                case 5:

                    // Frame 5 loops while the player is on ground with no attack latched or
                    // pressed, returning to frame 0 on 7 ticks in 8. Math.abs(Integer.MIN_VALUE)
                    // stays negative, but its remainder by 8 is 0, so that draw leaves the loop.
                    if (checkWallAhead() != 0 && upLatch != 1) {
                        if (!isUpPressed()) {
                            if ((Math.abs(random.nextInt()) % 8) != 0) {
                                frameIndex = 0;
                                break;
                            }
                        }
                    }

                    frameIndex++;

                    break;

                case 11:

                    // On ground a latched attack turns the player round into mode 9. The down key
                    // is checked second, so mode 8 wins when both hold.
                    if (checkWallAhead() == 1) {
                        frameIndex = 0;

                        if (upLatch == 1) {
                            mode = 9;
                            facing = (facing == 0) ? (byte) 4 : (byte) 0;
                            frameIndex = 0;
                            currentFrame = playerAnimTable[mode][frameIndex];
                        }

                        if (isDownPressed()) {
                            mode = 8;
                            frameIndex = 0;
                            currentFrame = playerAnimTable[mode][frameIndex];
                        }

                    } else {
                        frameIndex++;
                    }

                    upLatch = 0;

                    break;

                // Frames 12 to 14 rise by 8, 16 and 16 px through the vertical step below, so
                // stepY holds a vertical amount in this case. Frames 13 and 14 also move 16 px
                // sideways.
                case 12:

                    stepY = -8;

                    frameIndex++;

                    break;

                case 13:
                    stepY = -16;

                    pendingStepX += (1 - (facing >> 1)) * 16;
                    frameIndex++;

                    break;

                case 14:
                    stepY = -16;

                    pendingStepX += (1 - (facing >> 1)) * 16;
                    frameIndex++;

                    break;

                // Frame 15 has no frameIndex++, so mode 0 starts at frame 0.
                case 15:
                    mode = 0;
                    frameIndex = 0;

            }

            // A vertical step goes to playerY while it is below screenRows * 4 and cameraY is
            // positive. It goes to cameraY once playerY reaches that row, and to playerY again
            // when cameraY is 0 or less and playerY is above 0. A blocked check skips it.
            if (checkHeadBlocked() == 0) {
                if (((playerY < ((screenRows << 2)) && cameraY > 0))) {
                    playerY += stepY;
                } else if (playerY >= ((screenRows << 2)) && cameraY > 0) {
                    cameraY += stepY;
                } else if (playerY > 0 && cameraY <= 0) {
                    playerY += stepY;
                }
            }

            currentFrame = playerAnimTable[mode][frameIndex];

            break;

        case 7:
            
            stepY = 0;

            switch (frameIndex) {
                // Frames 1 and 2 step sideways by 2 << frameIndex, 4 and 8 px, and rise by 4 <<
                // frameIndex, 8 and 16 px.
                case 1:
                case 2:
                    pendingStepX += (1 - (facing >> 1)) * (2 << frameIndex);
                    stepY = (4 << frameIndex);
                    break;

                case 3:
                    pendingStepX = 0;
                    stepY = 8;
                    break;

                case 4:
                    pendingStepX += (1 - (facing >> 1)) * 12;
                    stepY = (checkFooting() == 0) ? -16 : 0;
                    break;

                case 5:
                    pendingStepX += (1 - (facing >> 1)) * 8;
                    stepY = (checkFooting() == 0) ? -8 : 0;
                    break;

                case 6:
                    pendingStepX += (1 - (facing >> 1)) * 8;
                    stepY = (checkFooting() == 0) ? -8 : 0;
                    break;

                case 7:
                    if (checkFooting() == 0) {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                    } else {
                        mode = 0;
                        frameIndex = 0;
                    }
            }

            // viewShiftX drops by the signed horizontal step gathered this tick.
            viewShiftX -= pendingStepX;

            currentFrame = playerAnimTable[mode][frameIndex];
            frameIndex++;

            // Landing switches to mode 6 and a nonzero tileKind(4) switches to mode 10; both leave
            // before the vertical step.
            if (grabLedge() == 1) {
                mode = 6;
                frameIndex = 0;
                break;
            }

            if (tileKind(4) != 0) {
                mode = 10;
                frameIndex = 0;
                break;
            }

            // frameIndex is already advanced, so only frames 0 to 2 apply their rise. A blocked
            // rise ends the jump in mode 0 with both steps cleared.
            if (frameIndex < 4) {

                if (checkHeadBlocked() == 0) {
                    // Rising moves the camera while playerY is at most screenRows * 4 + 4 and
                    // cameraY is positive; otherwise the player moves on screen.
                    if (((playerY) <= ((screenRows << 2) + 4)) && cameraY > 0) {
                        cameraY -= stepY;
                    } else
                        playerY -= stepY;
                } else {
                    mode = 0;
                    pendingStepX = stepY = 0;
                    frameIndex = 0;
                }
            }

            break;

        case 8:

            currentFrame = playerAnimTable[mode][frameIndex];

            switch (frameIndex) {
                case 0:

                    if (checkFooting() == 1) {
                        fallDistance = 0;
                        frameIndex = 0;
                        mode = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                        break;
                    }

                    scrollView();

                    // Mode 8 counts the fall in fallDistance, 8 per tick from 0. Frame 0 advances at 56
                    // and resets. Frame 1 stops at 40 without resetting, so frame 2 starts from 40
                    // and advances at 104. Landing in frames 0 to 2 costs nothing. Landing in
                    // frame 3 takes fallDistance, 104, from lifePoints, so 100 becomes -4.
                    fallDistance += 8;

                    if (fallDistance > 48) {
                        frameIndex++;
                        fallDistance = 0;
                    }

                    break;

                case 1:

                    if (checkFooting() == 1) {
                        fallDistance = 0;
                        frameIndex = 0;
                        mode = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                        break;
                    }

                    scrollView();

                    fallDistance += 8;

                    if (fallDistance > 32)
                        frameIndex++;

                    break;

                case 2:
                     
                    if (checkFooting() == 1) {
                        fallDistance = 0;
                        frameIndex = 0;
                        mode = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                        break;
                    }

                    scrollView();

                    fallDistance += 8;

                    if (fallDistance > 100) {
                        frameIndex++;
                    }

                    break;

                case 3:

                    if (checkFooting() == 1) {
                        lifePoints -= fallDistance;
                        fallDistance = 0;
                        frameIndex = 0;
                        mode = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                        break;
                    }

                    scrollView();
                    
                    break;
            }

            // The fall drifts sideways by checkWallBehind(8) in the facing direction. The byte cast
            // applies to the sign only.
            pendingStepX = ((byte) (1 - (facing >> 1))) * checkWallBehind(8);

            break;

        case 9:

            // After landing the switch below runs with frameIndex 0 and does nothing, and the
            // frameIndex++ at the end leaves mode 6 at frame 1.
            if (grabLedge() == 1) {
                mode = 6;
                frameIndex = 0;
            }

            switch (frameIndex) {
                case 2:

                    // Frame 2 rises 16 px and frames 3 to 8 rise 4 px each, 40 px in all, while
                    // moving 8 px sideways. Being blocked switches to mode 8, which starts at
                    // frame 1 because of the frameIndex++ below.
                    if (checkHeadBlocked() == 0) {
                        cameraY -= 16;
                    } else {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                        break;
                    }
                    break;

                case 3:

                    pendingStepX += (1 - (facing >> 1)) * 8;

                    if (checkHeadBlocked() == 0) {
                        cameraY -= 4;
                    } else {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                        break;
                    }
                    break;

                case 4:

                    pendingStepX += (1 - (facing >> 1)) * 8;

                    if (checkHeadBlocked() == 0) {
                        cameraY -= 4;
                    } else {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                        break;
                    }
                    break;

                case 5:

                    pendingStepX += (1 - (facing >> 1)) * 8;

                    if (checkHeadBlocked() == 0) {
                        cameraY -= 4;
                    } else {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                        break;
                    }
                    break;

                case 6:

                    pendingStepX += (1 - (facing >> 1)) * 8;

                    if (checkHeadBlocked() == 0) {
                        cameraY -= 4;
                    } else {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                        break;
                    }
                    break;

                case 7:

                    pendingStepX += (1 - (facing >> 1)) * 8;

                    if (checkHeadBlocked() == 0) {
                        cameraY -= 4;
                    } else {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                        break;
                    }
                    break;

                case 8:

                    pendingStepX += (1 - (facing >> 1)) * 8;

                    if (checkHeadBlocked() == 0) {
                        cameraY -= 4;
                    } else {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                        break;
                    }
                    break;

                case 9:

                    pendingStepX += (1 - (facing >> 1)) * 8;

                    break;

                case 10:

                    pendingStepX += (1 - (facing >> 1)) * 8;

                    break;

                case 11:

                    if (grabLedge() == 1) {
                        mode = 6;
                        frameIndex = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                        break;
                    }

                    mode = 8;
                    frameIndex = 0;
                    currentFrame = playerAnimTable[mode][frameIndex];
                    break;
            }

            currentFrame = playerAnimTable[mode][frameIndex];

            frameIndex++;

            break;

        case 10:

        case 12:

            // Modes 10 and 12 hold their first glyph. Below level 1 weapon is forced back to
            // 1.
            if (level < 1) {
                weapon = 1;
            }

            currentFrame = playerAnimTable[mode][0];

            break;

        case 11:

            // Sideways steps per frame are 2, 2, 4, 4, 6, 6, then 4 for frames 6 to 11.
            // viewShiftX drops by the same signed amount.
            switch (frameIndex) {
                case 0:
                case 1:
                    pendingStepX += ((1 - (facing >> 1)) << 1);
                    viewShiftX -= ((1 - (facing >> 1)) << 1);
                    break;

                case 2:
                case 3:
                    pendingStepX += ((1 - (facing >> 1)) << 2);
                    viewShiftX -= ((1 - (facing >> 1)) << 2);
                    break;

                case 4:
                case 5:
                    pendingStepX += ((1 - (facing >> 1)) * 6);
                    viewShiftX -= ((1 - (facing >> 1)) * 6);
                    break;

                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    pendingStepX += ((1 - (facing >> 1)) << 2);
                    viewShiftX -= ((1 - (facing >> 1)) << 2);
                    break;
            }

            if (frameIndex < playerAnimTable[mode].length)
                currentFrame = playerAnimTable[mode][frameIndex];
            else {
               frameIndex = 0;
               mode = 10;
            }

            frameIndex++;

            // This check runs even after the row ended and mode became 10. The mode is kept only
            // while tileKind(4) is nonzero and the step is free. pendingStepX times the sign is the
            // step as a positive distance.
            if (tileKind(4) != 0 && (collisionState((byte) (pendingStepX * (1 - (facing >> 1)))) == 0)) {
                break;
            } else {
                mode = 8;
                frameIndex = 0;
                currentFrame = playerAnimTable[mode][frameIndex];
                break;
            }

        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
             
            if (frameIndex < playerAnimTable[mode].length)
                currentFrame = playerAnimTable[mode][frameIndex];
            else {
               frameIndex = 0;
               // Modes 13 to 15 return to mode 0, and modes 16 and 17 return to mode 2.
               mode = (mode <= 15) ? 0 : 2;
            }

            frameIndex++;

            break;

        case 18:

            if (frameIndex < playerAnimTable[mode].length)
                currentFrame = playerAnimTable[mode][frameIndex];
            else {
                // Mode 18 hands over to the last frame of mode 38. The frameIndex++ below moves
                // past that row, so mode 38 keeps that glyph.
                mode = 38;
                frameIndex = playerAnimTable[mode].length - 1;
                currentFrame = playerAnimTable[mode][frameIndex];
            }

            frameIndex++;

            break;

        // Modes 19 and 25 share one attack. In mode 25 every spawn point is 10 px lower; at the
        // end 19 returns to 0 and 25 to 2.
        case 19:
        case 25:

            /*
             * action codes: 0, 1-9, 10 and 11 each take their own branch below
             */

            if (chargeLevel == 0) {
                if (frameIndex < playerAnimTable[mode].length)
                    currentFrame = playerAnimTable[mode][frameIndex];
                else {
                    frameIndex = 0;
                    mode = (mode == 19) ? 0 : 2;
                }

                // The shot is released at frame 3. Levels 0 to 2 spawn at screenCols << 3 minus
                // 32, row 90, whatever the facing. Elsewhere a collisionState(16) of 1 outside
                // level 9 queues event 6 instead. The spawn x is 13 px ahead for facing 0 and 30
                // px back for facing 4.
                if (frameIndex == 3) {
                    if ((level >= 0) && (level <= 2)) {
                        spawnShot(1, 3, scrollX + (screenCols << 3) - 32, cameraY + 90,
                                0, 0);
                        playSound(12);
                    }

                    else if (frameIndex == 3 && (level != 0 && level != 1 && level != 2)) {

                        // go check collision
                        if (collisionState(16) == 1 && level != 9) {
                            queueEffect(6, 289, 
                                    scrollX + playerX + ((facing == 0) ? 13 : -30),
                                    cameraY + playerY + 25 + ((mode == 25) ? 10 : 0), facing,
                                    cameraY + playerY + 25 + ((mode == 25) ? 10 : 0));
                        } else {
                            spawnShot(1, facing, scrollX + playerX + ((facing == 0) ? 13 : -30),
                                    cameraY + playerY + 25 + ((mode == 25) ? 10 : 0),
                                    ((levelState == 11)) ? 4 : 12, 0);
                            playSound(12);
                            
                             // In level 9, enemy row 3 reacts when its column 9 differs from
                             // facing and its column 7 is not 8 or 9. Column 7 is set to 5 and
                             // column 8 is reloaded from enemyAnimTable. The height test compares
                             // column 2 plus |column 4 + 48| with the player's y plus 55.
                             if (level == 9 && enemies[3][7] != 8 && enemies[3][7] != 9 && (enemies[3][2] + Math.abs(enemies[3][4] + 48)) <= cameraY + playerY + 55 && facing != enemies[3][9]) {
                                enemies[3][7] = 5;
                                enemies[3][13] = 0;
                                enemies[3][12] = 0;
                                enemies[3][8] =
                                        enemyAnimTable[enemies[3][0]][enemies[3][7]][0];
                            }
                            
                             // In level 8, row 0 reacts the same way without the height test; here
                             // the test only picks animation start 0 or 7.
                             if (level == 8 && enemies[0][7] != 8 && enemies[0][7] != 9 && facing != enemies[0][9]) {
                                enemies[0][7] = 5;
                                enemies[0][13] = 0;

                                if ((enemies[0][2] + Math.abs(enemies[0][4] + 48)) <= cameraY + playerY + 55) {
                                    enemies[0][12] = 0;

                                } else {

                                    enemies[0][12] = 7;
                                }

                                enemies[0][8] =
                                        enemyAnimTable[enemies[0][0]][enemies[0][7]][enemies[0][12]];
                            }
                            
                        }
                    }

                 }

                frameIndex++;

            } else if (chargeLevel > 0 && chargeLevel < 10) {
                // chargeLevel 1 to 9 hold the row on its first two frames; frameIndex stops at 2.
                if (frameIndex < 2) {
                    currentFrame = playerAnimTable[mode][frameIndex];
                    frameIndex++;
                }

            } else if (chargeLevel == 10) {
                // chargeLevel 10 jumps to frame 3 without drawing. Frame 3 is where chargeLevel 11
                // fires.
                frameIndex = 3;

            } else if (chargeLevel == 11) {
                if (frameIndex < playerAnimTable[mode].length) {
                    if (frameIndex == 3) {
                        // go check collision
                        if (collisionState(16) == 1) {
                            queueEffect(6, 289, 
                                    scrollX + playerX + ((facing == 0) ? 13 : -30),
                                    cameraY + playerY + 25 + ((mode == 25) ? 10 : 0), facing,
                                    cameraY + playerY + 25 + ((mode == 25) ? 10 : 0));
                        } else {
                            // Before spawning with slot type 2, event 10 is queued at
                            // screenCols << 1 and playerY.
                            queueEffect(10, 0, screenCols << 1, playerY, facing, playerY);
                            spawnShot(2, facing, scrollX + playerX + ((facing == 0) ? 13 : -30),
                                    cameraY + playerY + 25 + ((mode == 25) ? 10 : 0), 12, 0);
                            playSound(12);
                        }
                    }

                    currentFrame = playerAnimTable[mode][frameIndex];
                    frameIndex++;
                } else {
                     
                    frameIndex = 0;
                     mode = (mode == 19) ? 0 : 2;
                    currentFrame = playerAnimTable[mode][frameIndex];
                    // chargeLevel 11 is cleared only here, once its row has finished.
                    chargeLevel = 0;
                }
            }
            break;

        case 20:

            if (frameIndex < playerAnimTable[mode].length) {
                currentFrame = playerAnimTable[mode][frameIndex];
            } else {
                frameIndex = 0;
            }

            frameIndex++;

            break;

        case 21:

            // Unless levelState is 9, mode 21 waits for climbDelay to reach 3. With frameIndex 0
            // it grows by 1 a tick, so the move starts on the third tick. It is cleared after each
            // step.
            if (levelState == 9 || climbDelay >= 3) {

                currentFrame = playerAnimTable[mode][frameIndex];

                int climbTile =
                        tileAt(
                                ((1 - (facing >> 1)) * -12),
                                (((climbDirection != 0) && (climbDirection != 2)) ? 56 : -8));
                // The tile is probed 12 px against the facing direction, 56 px down when
                // climbDirection is 1 and 8 px up otherwise. Ids 453 to 456 let the move go on.
                boolean onClimbTile =
                        (climbTile >= 453) && (climbTile <= 456);

                // climbDirection 2 is resolved on first use: a matching tile sets 0, and anything
                // else sets 1 and lets the move go on.
                if (climbDirection == 2) {
                    if (onClimbTile) {
                        climbDirection = 0;
                    } else {
                        onClimbTile = true;
                        climbDirection = 1;
                    }
                }

                switch (frameIndex) {
                    case 0:

                        if (onClimbTile) {
                            if ((playerY <= ((screenRows << 2) + 4) && cameraY > 0)) {
                                // While the camera moves, viewShiftY changes by the opposite of
                                // cameraY's change, so cameraY + viewShiftY stays the same; the
                                // playerY-only branch leaves viewShiftY alone. climbDirection 0
                                // shifts up 12 px, climbDirection 1 down 4 px.
                                cameraY -= ((climbDirection == 0) ? 12 : -4);
                                playerY -= ((climbDirection == 0) ? 4 : 0);
                                viewShiftY += ((climbDirection == 0) ? 12 : -4);
                            } else
                                playerY -= ((climbDirection == 0) ? 12 : -4);
                            break;
                        } else {
                            // Without a matching tile, climbDirection 0 goes to mode 40 below
                            // level 10 and to mode 20 otherwise; climbDirection 1 goes to mode 29.
                            mode = ((climbDirection == 0)) ? ((level < 10 ? 40 : 20)) : 29;
                            frameIndex = 0;
                            currentFrame = playerAnimTable[mode][frameIndex];
                            stepY = 1;
                            break;
                        }

                    case 1:

                        if ((playerY <= ((screenRows << 2) + 4) && cameraY > 0)) {
                            cameraY -= ((climbDirection == 0) ? 4 : -12);
                            playerY += ((climbDirection == 0) ? 4 : 0);
                            viewShiftY += ((climbDirection == 0) ? 4 : -12);

                        } else
                            playerY -= ((climbDirection == 0) ? 4 : -12);
                }

                frameIndex++;

                climbDelay = 0;
            } else {
                if (climbDelay < 3) {
                    climbDelay += frameIndex + 1;
                }
            }

            // After frames 0 and 1 the player turns round and goes to mode 20.
            if (frameIndex == 2) {
                mode = 20;
                facing = (byte) ((facing == 0) ? 4 : 0);
                frameIndex = 0;
            }

            break;

        case 22:
            if (frameIndex < playerAnimTable[mode].length) {
                currentFrame = playerAnimTable[mode][frameIndex];
            } else {
                // frameIndex++ follows the set to 3, so mode 30 is entered at frame 4.
                frameIndex = 3;
                mode = 30;
            }

            frameIndex++;

            break;

        case 24:

            if (frameIndex < playerAnimTable[mode].length)
                currentFrame = playerAnimTable[mode][frameIndex];
            else {
               frameIndex = 0;
                mode = 23;
            }

            int sign = 1 - (facing >> 1);

            // This reduces to: at frame 0, if the tile 16 px ahead is neither 467 nor 468, switch
            // to mode 32. The frameIndex != 0 term cannot change the result, and ±16 fits in a
            // byte.
            if ((tileAt((byte) (sign * 16), 0) != 467 && tileAt((byte) (sign * 16), 0) != 468 || frameIndex != 0)
                    && frameIndex == 0) {
                mode = 32;
                frameIndex = 0;
            }

            // Frames 0 and 1 add no step; later frames move 4 px per tick.
            if (frameIndex != 0 && frameIndex != 1) {
                pendingStepX += (1 - (facing >> 1)) * 4;
            }

            frameIndex++;

            break;

        case 26:

            if (frameIndex < playerAnimTable[mode].length)
                currentFrame = playerAnimTable[mode][frameIndex];
            else {
               frameIndex = 0;
                mode = 23;
            }

            frameIndex++;

            break;

        case 27:

            if (frameIndex < playerAnimTable[mode].length) {
                currentFrame = playerAnimTable[mode][frameIndex];
            } else {
               frameIndex = 0;
                mode = 10;
            }

            frameIndex++;

            break;

        case 28:

            final int GRAPPLE_RANGE = 56,
                      GRAPPLE_HEIGHT = 24;
            byte columnOffset = 0;
            int direction = 1 - (facing >> 1);

            // The search probes 25 columns, from 80 down to 56 px ahead, and 7 rows, from 24 to 48
            // px up, for tile 450. A hit leaves only the inner loop, so later, nearer columns
            // overwrite the target and the nearest hit wins. With no hit frameIndex stays 23, and
            // the frame 23 case turns that into mode 8 or 0.
            if (frameIndex == 0) { // search for the target tile 450
                frameIndex = 23;
                for (columnOffset = GRAPPLE_HEIGHT + 1; (--columnOffset) >= 0; ) {
                    for (int i = 0; i <= GRAPPLE_HEIGHT; i += 4) {
                        if (tileAt(
                                        (byte) (direction * (GRAPPLE_RANGE + columnOffset)),
                                        (byte) (-GRAPPLE_HEIGHT - i))
                                == 450) {
                            // The guard keeps the first saved weapon when several hits in the
                            // same search each set it to 3.
                            if (weapon != 3)
                                savedWeapon = weapon; // keep the previous value, restored on frame 7
                            weapon = 3;

                            // The target x is snapped to the middle of its 8 px cell. + binds
                            // before >>, so a sum of 203 gives 200 + 4 = 204.
                            grappleTargetX = (short) ((direction * (GRAPPLE_RANGE + columnOffset) + scrollX + playerX >> 3 << 3) + 4);
                            // grappleStepX is (56 + columnOffset) / 4: 14 for the nearest column and
                            // 20 for the farthest. Frames 10 to 19 step pendingStepX by it.
                            grappleStepX = (GRAPPLE_RANGE + columnOffset) * 2 / 8;

                            grappleTargetY = (short) ((-GRAPPLE_HEIGHT - i) + cameraY + (playerY));

                            frameIndex = 0;
                            break;
                        }
                    }
                }
            }

            if (frameIndex == 7) {
                weapon = savedWeapon;
            }

            switch (frameIndex) {

                // Frame 8 plays the sound and falls through to share frame 9's values.
                case 8:
                    playSound(4);
                     
                case 9:

                    grappleHandX = (short) (facing == 0 ? 43 : 7);
                    grappleHandY = 9;

                    break;

                case 10:

                    pendingStepX += (((1 - (facing >> 1)) * grappleStepX));

                    grappleHandX = (short) ((facing == 0 ? 43 : 7) - pendingStepX);
                    grappleHandY = 9;

                    break;

                case 11:

                    pendingStepX += (((1 - (facing >> 1)) * grappleStepX));
                    // Frames 11 to 19 move cameraY by +16, +8, +8, +4, then -8, -8, -12, -4, -4.
                    // Both halves total 36, so the arc ends at the height it started.
                    cameraY += 16;

                    grappleHandX = (short) ((facing == 0 ? 32 : 18) - pendingStepX);
                    grappleHandY = -6;

                    break;

                case 12:

                    pendingStepX += (((1 - (facing >> 1)) * grappleStepX));
                    cameraY += 8;

                    grappleHandX = (short) ((facing == 0 ? 28 : 22) - pendingStepX);
                    grappleHandY = -7;

                    break;

                case 13:

                    pendingStepX += (((1 - (facing >> 1)) * grappleStepX));
                    cameraY += 8;

                    grappleHandX = (short) ((28) - pendingStepX);
                    grappleHandY = -7;

                    break;

                case 14:

                    pendingStepX += (((1 - (facing >> 1)) * grappleStepX));
                    cameraY += 4;

                    grappleHandX = (short) ((28) - pendingStepX);
                    grappleHandY = -2;

                    break;

                case 15:

                    pendingStepX += (((1 - (facing >> 1)) * grappleStepX));
                    cameraY -= 8;

                    grappleHandX = (short) ((28) - pendingStepX);
                    grappleHandY = 10;

                    break;

                case 16:

                    pendingStepX += (((1 - (facing >> 1)) * grappleStepX));
                    cameraY -= 8;

                    grappleHandX = (short) ((27) - pendingStepX);
                    grappleHandY = 9;

                    break;

                case 17:

                    pendingStepX += (((1 - (facing >> 1)) * grappleStepX));
                    cameraY -= 12;

                    grappleHandX = (short) ((27) - pendingStepX);
                    grappleHandY = 13;

                    break;

                case 18:

                    pendingStepX += (((1 - (facing >> 1)) * grappleStepX));
                    cameraY -= 4;

                    grappleHandX = (short) ((26) - pendingStepX);
                    grappleHandY = 5;

                    break;

                case 19:

                    pendingStepX += (((1 - (facing >> 1)) * grappleStepX));
                    cameraY -= 4;

                    grappleHandX = (short) ((26) - pendingStepX);
                    grappleHandY = 5;

                    break;

                case 20:

                    // Frames 20 to 23 end the arc: in the air it goes on as mode 8, on ground as
                    // mode 0. The shared advance below then moves the new mode to frame 1.
                    if (checkFooting() == 0) {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                    } else {
                        mode = 0;
                        frameIndex = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                    }

                    grappleHandX = (short) ((26) + ((facing == 0) ? -30 : 30));
                    grappleHandY = 15;

                    break;

                case 21:

                    if (checkFooting() == 0) {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                    } else {
                        mode = 0;
                        frameIndex = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                    }

                    grappleHandX = (short) ((26) + ((facing == 0) ? -40 : 40));
                    grappleHandY = 25;

                    break;

                case 22:

                    if (checkFooting() == 0) {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                    } else {
                        mode = 0;
                        frameIndex = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                    }

                    grappleHandX = 0;
                    grappleHandY = 0;

                    break;

                case 23:

                    if (checkFooting() == 0) {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                    } else {
                        mode = 0;
                        frameIndex = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                    }

                    grappleHandX = 0;
                    grappleHandY = 0;

                    break;
            }

            if (frameIndex < playerAnimTable[mode].length) {
                currentFrame = playerAnimTable[mode][frameIndex];
                frameIndex++;
            } else {
               frameIndex = 0;
                mode = 0;
                currentFrame = playerAnimTable[mode][frameIndex];
            }

            break;

        case 29:

            // In levels 4 to 6 and 10 to 12, a fall with life left, no hit, at frame 2 and more
            // than 16 counted may end through grabHold. When it returns 1, the rest of
            // this tick is skipped.
            if ((lifePoints > 0) && (hitCount == 0) && (frameIndex == 2) && (fallDistance > 16)
                    && ((level >= 4 && level <= 6) || (level >= 10 && level <= 12))) {
                if (grabHold(-16, 12) == 1)
                    break;
            }

            currentFrame = playerAnimTable[mode][frameIndex];

            switch (frameIndex) {
                case 0:

                    // Levels 4 to 6 queue four events around the player on each of frames 0 to 2.
                    if (level >= 4 && level <= 6) {
                        queueEffect(5, 331, 
                                scrollX + playerX - 16, cameraY + playerY + 28, 0, 0);
                        queueEffect(5, 331, 
                                scrollX + playerX + 16, cameraY + playerY + 28, 4, 0);
                        queueEffect(5, 331, 
                                scrollX + playerX - 8, cameraY + playerY + 60, 3, 0);
                        queueEffect(5, 331, 
                                scrollX + playerX + 8, cameraY + playerY + 60, 1, 0);
                    }

                    if (checkFooting() == 1) {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                        break;
                    }

                    scrollView();

                    frameIndex = 1;

                    break;

                case 1:

                    if (level >= 4 && level <= 6) {
                        queueEffect(5, 331, 
                                scrollX + playerX - 20, cameraY + playerY + 24, 0, 0);
                        queueEffect(5, 331, 
                                scrollX + playerX + 20, cameraY + playerY + 24, 4, 0);
                        queueEffect(5, 331, 
                                scrollX + playerX - 4, cameraY + playerY + 64, 3, 0);
                        queueEffect(5, 331, 
                                scrollX + playerX + 4, cameraY + playerY + 64, 1, 0);
                    }

                    if (checkFooting() == 1) {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                        break;
                    }

                    scrollView();

                    frameIndex = 2;
                    // fallDistance counts from 0 in frame 2.
                    fallDistance = 0;

                    break;

                case 2:

                    if (level >= 4 && level <= 6) {
                        queueEffect(5, 331, 
                                scrollX + playerX - 16, cameraY + playerY + 28, 0, 0);
                        queueEffect(5, 331, 
                                scrollX + playerX + 16, cameraY + playerY + 28, 4, 0);
                        queueEffect(5, 331, 
                                scrollX + playerX - 8, cameraY + playerY + 56, 0, 0);
                        queueEffect(5, 331, 
                                scrollX + playerX + 8, cameraY + playerY + 56, 4, 0);
                    }
                    if (checkFooting() == 0) {
                        scrollView();

                        fallDistance += 8;

                        // Frame 2 lasts until fallDistance passes 96, twelve ticks of 8. Landing here
                        // goes to mode 8.
                        if (fallDistance > 96) {
                            frameIndex++;
                            fallDistance = 0;
                        }
                    } else if (checkFooting() == 1) {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                    }

                    break;

                case 3:

                    // Frame 3 advances on every free tick, so it lasts one tick. Landing in frame
                    // 3 or 4 goes to mode 33.
                    if (checkFooting() == 0) {
                        scrollView();

                        frameIndex++;
                        fallDistance += 8;

                        if (fallDistance > 48) {
                            frameIndex++;
                            fallDistance = 0;
                        }
                    } else if (checkFooting() == 1) {
                        frameIndex = 0;
                        mode = 33;
                        currentFrame = playerAnimTable[mode][frameIndex];
                    }

                    break;

                case 4:

                    if (checkFooting() == 1) {
                        frameIndex = 0;
                        mode = 33;
                        currentFrame = playerAnimTable[mode][frameIndex];
                        break;
                    }

                    playerY += 8;

                    fallDistance += 8;

                    // In frame 4 the player drops 8 px a tick on screen. Once fallDistance passes
                    // screenRows * 4 - 40, lifePoints is set to 0 and mode 5 starts at frame 8.
                    if (fallDistance > ((screenRows << 2)) - 40) {
                        lifePoints = 0;
                        mode = 5;
                        frameIndex = 8;
                    }

                    break;
            }

            break;

        case 30:

            if (frameIndex < playerAnimTable[mode].length) {
                currentFrame = playerAnimTable[mode][frameIndex];

                frameIndex++;

            } else {
                // Mode 30 loops from frame 3, so its first three entries are not replayed.
                frameIndex = 3;
                mode = 30;
            }

            break;

        case 31:
            if (frameIndex < playerAnimTable[mode].length)
                currentFrame = playerAnimTable[mode][frameIndex];
            else {
               frameIndex = 0;
                mode = 20;
            }

            frameIndex++;

            break;

        case 32:

            if ((level >= 4 && level <= 6) || (level >= 10 && level <= 12)) {
                if (grabHold(-8, 8) == 1)
                    break;
            }

            stepY = 0;

            // Frame 2 rises 16 px and frames 3 to 8 rise 4 px, and frames 3 to 10 move 8 px
            // sideways. A blocked rise falls back to mode 29. Frame 11 goes to mode 29 in levels 4
            // to 6 and to mode 8 elsewhere.
            switch (frameIndex) {
                case 2:

                    if (checkHeadBlocked() == 0) {
                        stepY = 16;
                    } else {
                        mode = 29;
                        frameIndex = 0;
                        break;
                    }
                    break;

                case 3:

                    pendingStepX += (1 - (facing >> 1)) * 8;

                    if (checkHeadBlocked() == 0) {
                        stepY = 4;
                    } else {
                        mode = 29;
                        frameIndex = 0;
                        break;
                    }
                    break;

                case 4:

                    pendingStepX += (1 - (facing >> 1)) * 8;

                    if (checkHeadBlocked() == 0) {
                        stepY = 4;
                    } else {
                        mode = 29;
                        frameIndex = 0;
                        break;
                    }
                    break;

                case 5:

                    pendingStepX += (1 - (facing >> 1)) * 8;

                    if (checkHeadBlocked() == 0) {
                        stepY = 4;
                    } else {
                        mode = 29;
                        frameIndex = 0;
                        break;
                    }
                    break;

                case 6:

                    pendingStepX += (1 - (facing >> 1)) * 8;

                    if (checkHeadBlocked() == 0) {
                        stepY = 4;
                    } else {
                        mode = 29;
                        frameIndex = 0;
                        break;
                    }
                    break;

                case 7:

                    pendingStepX += (1 - (facing >> 1)) * 8;

                    if (checkHeadBlocked() == 0) {
                        stepY = 4;
                    } else {
                        mode = 29;
                        frameIndex = 0;
                        break;
                    }
                    break;

                case 8:

                    pendingStepX += (1 - (facing >> 1)) * 8;

                    if (checkHeadBlocked() == 0) {
                        stepY = 4;
                    } else {
                        mode = 29;
                        frameIndex = 0;
                        break;
                    }
                    break;

                case 9:

                    pendingStepX += (1 - (facing >> 1)) * 8;

                    break;

                case 10:

                    pendingStepX += (1 - (facing >> 1)) * 8;

                    break;

                case 11: // determine next mode in cycle

                    mode = (level >= 4 && level <= 6) ? 29 : 8;
                    frameIndex = 0;

                    break;
            }

            if (playerY <= ((screenRows << 2)) + 4 && cameraY > 0) {
                cameraY -= stepY;
            } else {
                playerY -= stepY;
            }

            currentFrame = playerAnimTable[mode][frameIndex];

            frameIndex++;

            break;

        case 33:

            frameIndex++;

            if (frameIndex < playerAnimTable[mode].length) {
                currentFrame = playerAnimTable[mode][frameIndex];
            }

            // Mode 33 queues the same pair of events as mode 5, at frame 3.
            if (frameIndex == 3) {
              
                queueEffect(5, 331, 
                        scrollX + playerX - 16, cameraY + playerY + 56, 4, 4);
                queueEffect(5, 331, 
                        scrollX + playerX + 16, cameraY + playerY + 56, 0, 4);
            }

            break;

        case 34:

            // climbJumpTick gains 8 a tick and the row advances when it passes 8, so each frame lasts
            // two ticks. After the row, cameraY moves up by climbHeight and the player falls in
            // mode 29 unless a teleport spot is found.
            climbJumpTick += 8;

            if (climbJumpTick > 8) {
                if (frameIndex < playerAnimTable[mode].length) {
                    currentFrame = playerAnimTable[mode][frameIndex];
                    frameIndex++;
                    climbJumpTick = 0;
                } else {
                    cameraY -= climbHeight;

                    if ((level >= 4 && level <= 6) || (level >= 10 && level <= 12)) {
                        if (grabHold(-24, 16) == 1)
                            break;
                    }

                    mode = 29;
                    frameIndex = 0;
                }
            }

            break;

        case 36:

            if (frameIndex < playerAnimTable[mode].length)
                currentFrame = playerAnimTable[mode][frameIndex];
            else {
               frameIndex = 0;
                mode = 20;
            }

            frameIndex++;

            // Mode 36 repeats the mode 21 step on frames 3 and 4 without the climbDelay delay,
            // and at frame 5 turns round into mode 30.
            if (frameIndex > 2) {

                int climbTile =
                        tileAt(
                                ((1 - (facing >> 1)) * -12),
                                (((climbDirection != 0) && (climbDirection != 2)) ? 56 : -8));
                boolean onClimbTile =
                        (climbTile >= 453) && (climbTile <= 456);

                if (climbDirection == 2) {
                    if (onClimbTile) {
                        climbDirection = 0;
                    } else {
                        onClimbTile = true;
                        climbDirection = 1;
                    }
                }

                switch (frameIndex) {
                    case 3:

                        if (onClimbTile) {
                            if ((playerY <= ((screenRows << 2) + 4) && cameraY > 0)) {
                                cameraY -= ((climbDirection == 0) ? 12 : -4);
                                playerY -= ((climbDirection == 0) ? 4 : 0);
                                viewShiftY += ((climbDirection == 0) ? 12 : -4);
                            } else
                                playerY -= ((climbDirection == 0) ? 12 : -4);
                            break;
                        } else {
                            mode = ((climbDirection == 0)) ? 20 : 29;
                            frameIndex = 0;
                            currentFrame = playerAnimTable[mode][frameIndex];
                            stepY = 1;
                            break;
                        }

                    case 4:

                        if ((playerY <= ((screenRows << 2) + 4) && cameraY > 0)) {
                            cameraY -= ((climbDirection == 0) ? 4 : -12);
                            playerY += ((climbDirection == 0) ? 4 : 0);
                            viewShiftY += ((climbDirection == 0) ? 4 : -12);

                        } else
                            playerY -= ((climbDirection == 0) ? 4 : -12);
                }

                if (frameIndex == 5) {
                    mode = 30;
                    facing = (byte) ((facing == 0) ? 4 : 0);
                    frameIndex = 0;
                }
            }

            break;

        case 37:

            if (frameIndex < playerAnimTable[mode].length) {
                currentFrame = playerAnimTable[mode][frameIndex];
            } else {
               frameIndex = 0;
                mode = 0;
                // keyStates[KEY_FIRE] is cleared only when the row ends.
                GameCanvas.keyStates[KEY_FIRE] = false;
            }

            frameIndex++;

            break;

        case 38:

            if (frameIndex < playerAnimTable[mode].length) {
                currentFrame = playerAnimTable[mode][frameIndex];
                frameIndex++;
            }

            break;
            
              case 39:

            if (frameIndex < playerAnimTable[mode].length)
                currentFrame = playerAnimTable[mode][frameIndex];
            else {
               frameIndex = 0;
                mode = 10;
            }

            frameIndex++;

            break;

        case 40:

            // Mode 40 turns round and rises 12 px at frame 1, then turns back and drops 12 px at
            // frame 4. Facing and height end where they started before mode 20.
            if (frameIndex == 1) {
                facing = (byte) ((facing == 0) ? 4 : 0);
                if (((playerY <= ((screenRows << 2) + 4) && cameraY > 0))) {

                    cameraY -= 12;
                    viewShiftY += 12;
                } else
                    playerY -= 12;
            } else if (frameIndex == 4) {
                facing = (byte) ((facing == 0) ? 4 : 0);
                if (((playerY <= ((screenRows << 2) + 4) && cameraY > 0))) {
                    cameraY += 12;
                    viewShiftY -= 12;
                } else
                    playerY += 12;

                frameIndex = 0;
                mode = 20;
            }

            currentFrame = playerAnimTable[mode][frameIndex];

            frameIndex++;

            break;
    }

    // apply the horizontal movement to the player or to the camera
    if (level > 2 || levelState == 9 || levelState == 10) {
        // pendingStepX is applied only when level is above 2 or levelState is 9 or 10, and it is
        // cleared only inside this block. collisionState gets the step as a positive distance for
        // either facing.
        if (facing == 0 && collisionState((byte) pendingStepX) == 0) { // go right
            // levelState 10 moves the player directly and never scrolls.
            if (levelState != 10) {

                // check if player should move or camera
                if ((playerX < GameCanvas.canvasWidth / 2 && scrollX + GameCanvas.canvasWidth < (mapCols << 3))
                        || ((playerX >= GameCanvas.canvasWidth / 2) &&
                                (scrollX + GameCanvas.canvasWidth)
                                        < (mapCols << 3))) {
                    // The outer test reduces to scrollX + canvasWidth < mapCols << 3. Inside
                    // it the player walks up to mid-screen and then the view scrolls.
                    if (playerX < GameCanvas.canvasWidth / 2 &&
                            scrollX + GameCanvas.canvasWidth < (mapCols << 3))
                        playerX += pendingStepX;
                    else
                        scrollX += pendingStepX;

                } else if (playerX < GameCanvas.canvasWidth
                        - ((level >= 4 && level <= 6) || (level >= 9) ? ((mode == 7 || mode == 9) ? 40 : 24) : 0)
                        && scrollX + GameCanvas.canvasWidth >= (mapCols << (3))) {
                    // At the right scroll limit the player walks on to canvasWidth minus a margin:
                    // 24 px in levels 4 to 6 and 9 and up, 40 px there in modes 7 and 9, and none
                    // elsewhere.
                    playerX += pendingStepX;
                }

            } else
                playerX += pendingStepX;
            pendingStepX = 0;
        } else if (facing == 4 && collisionState((byte) ( -pendingStepX)) == 0) { // go left
            if (levelState != 10) {
                // Moving left: right of mid-screen with scrollX above 0, the player walks back
                // toward the middle. At or left of it the view scrolls until scrollX is 0. After
                // that the player walks while playerX is above 16, or above 0 outside levels 4 to
                // 6 and 9 and up.
                if (!(playerX > GameCanvas.canvasWidth / 2 && scrollX > 0)) {
                    if (playerX <= GameCanvas.canvasWidth / 2 && scrollX > 0)
                        scrollX += pendingStepX;
                    else if (playerX > ((level >= 4 && level <= 6) || (level >= 9) ? 16 : 0))
                        playerX += pendingStepX;
                } else
                    playerX += pendingStepX;
            } else
                playerX += pendingStepX;
            pendingStepX = 0;
        } else {
            // A blocked step, or a facing other than 0 or 4, just discards pendingStepX.
            pendingStepX = 0;
        }
    }
}

    /**
     * Updates and draws the level objects near the view. The argument selects which
     * object types are handled in this pass.
     */
    public void updateObjects(int pass) {
        int len = objects.length;

        for (int i = 0; i < len; i++) {
            short[] obj = objects[i];

            // With pass 0 every type but 50 passes the first test; with any other pass only
            // types 50 and 51 pass, and 51 only outside levels 3 to 8. The second test lets some
            // objects update wherever they are: type 72 always, types 50 and 51 in state 1, type
            // 52 in states 2 and 3, and type 58 in state 3. All others must lie in a window round
            // the player's world position (scrollX + playerX, cameraY + playerY), screenCols << 3 to
            // each side and about screenRows << 3 up and down. With screenCols 10 that is 80 px each
            // way. Types 54 and 56 are measured at their moved position, x + obj[7] (and y +
            // obj[8] for 56). Type 55 is tested only vertically and type 64 only horizontally.
            if ((pass == 0 ? obj[0] != 50 && (level >= 3 || level <= 8 || obj[0] != 51)
                    : (level < 3 || level > 8 || obj[0] != 51) && (obj[0] == 50 || obj[0] == 51))
                    && (obj[0] == 72 || obj[0] == 52 && (obj[5] == 2 || obj[5] == 3) || obj[0] == 51 && obj[5] == 1 || obj[0] == 50 && obj[5] == 1 || obj[0] == 58 && obj[5] == 3 || obj[0] == 55 && obj[2] >= cameraY + playerY - (screenRows << 2) - 20 && obj[2] <= cameraY + playerY + (screenRows << 2) + 20 || (obj[0] == 56 || obj[0] == 54) && obj[1] + obj[7] >= scrollX + playerX - (screenCols << 3) && obj[1] + obj[7] <= scrollX + playerX + (screenCols << 3) && obj[2] + (obj[0] == 56 ? obj[8] : 0) >= cameraY + playerY - (screenRows << 3) && obj[2] + (obj[0] == 56 ? obj[8] : 0) <= cameraY + playerY + (screenRows << 2) + 20 || obj[0] == 64 && obj[1] >= scrollX + playerX - (screenCols << 3) && obj[1] <= scrollX + playerX + (screenCols << 3) || obj[1] >= scrollX + playerX - (screenCols << 3) && obj[1] <= scrollX + playerX + (screenCols << 3) && obj[2] >= cameraY + playerY - (screenRows << 3) && obj[2] <= cameraY + playerY + (screenRows << 3))) {
                // Shared scratch value. Most cases use it as a loop counter; types 54 and 55 use
                // it as a facing factor of 0 or 1.
                int j;
                switch (obj[0]) {
                    case 50:
                        renderer.addDraw(obj[1], obj[2] + renderer.tileHeaders[obj[4]][1] / 2, obj[4], 4, 0);
                        if (level == 7 && renderer.tileMap[(obj[2] + 8) / 8 * renderer.mapTilesWide + (obj[1] + 8) / 8] != 512) {
                            for (j = -8; j < 24; j += 8) {
                                // Saves four tiles from the row below y into obj[6..9] before
                                // stamping tile 512 over them. These are columns (x+8)/8 down to
                                // (x-16)/8, and the loop value -8, 0, 8, 16 maps to slots 6 to 9.
                                // Testing column (x+8)/8 first makes this run only once, since
                                // that column then holds 512.
                                obj[6 + (j + 8) / 8] = renderer.tileMap[(obj[2] + 8) / 8 * renderer.mapTilesWide + (obj[1] - j) / 8];
                                renderer.tileMap[(obj[2] + 8) / 8 * renderer.mapTilesWide + (obj[1] - j) / 8] = 512;
                            }
                        }

                        if (obj[5] == 1) {
                            if (obj[2] < obj[3]) {
                                if (level == 7) {
                                    // The saved tiles must go back before y moves, or the old row
                                    // keeps tile 512 and its originals are lost.
                                    for (j = -8; j < 24; j += 8) {
                                        renderer.tileMap[(obj[2] + 8) / 8 * renderer.mapTilesWide + (obj[1] - j) / 8] = obj[6 + (j + 8) / 8];
                                    }
                                    renderer.drawTileRegion(obj[1] - 16, obj[2] + 8, 32, 8);
                                }

                                // Falls 8 px, one tile row, per frame until y reaches obj[3].
                                obj[2] += 8;
                                if (level == 7) {
                                    for (j = -8; j < 24; j += 8) {
                                        obj[6 + (j + 8) / 8] = renderer.tileMap[(obj[2] + 8) / 8 * renderer.mapTilesWide + (obj[1] - j) / 8];
                                        renderer.tileMap[(obj[2] + 8) / 8 * renderer.mapTilesWide + (obj[1] - j) / 8] = 512;
                                    }
                                    renderer.drawTileRegion(obj[1] - 16, obj[2] + 8, 32, 8);
                                }
                            } else {
                                // Landing. State 2 ends the fall and the per-frame stamping of
                                // state 1.
                                obj[5] = 2;
                                queueEffect(7, 364, obj[1], obj[2]);
                                playSound(5);
                            }
                        } else if (obj[5] == 2 && renderer.tileMap[(obj[2] + 8) / 8 * renderer.mapTilesWide + (obj[1] + 8) / 8] != (level == 8 ? 470 : 512)) {
                            for (j = -8; j < 24; j += 8) {
                                renderer.tileMap[(obj[2] + 8) / 8 * renderer.mapTilesWide + (obj[1] - j) / 8] = (short) (level == 8 ? 470 : 512);
                            }
                        }

                        if (obj[5] == 1) {
                            // While falling it kills the player on levels 3 to 8 by setting
                            // lifePoints to 0 and mode to 5. The mode != 5 test keeps an already
                            // dying player from restarting the animation.
                            if (level >= 3 && level <= 8 && mode != 5 && checkPlayerOverlap(obj[1] - 12, obj[2] + 8, 24, 8) == 1) {
                                lifePoints = 0;
                                mode = 5;
                                frameIndex = 0;
                                currentFrame = playerAnimTable[mode][frameIndex];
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
                                if (enemies[m][7] != ENEMY_DEAD && enemies[m][7] != 9 && rectsOverlap(enemies[m][1] + Math.abs(enemies[m][3]) - 13, enemies[m][2] - renderer.tileHeaders[enemies[m][8]][3], 22, 46, obj[1] - 14, obj[2] + renderer.tileHeaders[obj[4]][1] / 2, 28, renderer.tileHeaders[obj[4]][1] / 2) == 1) {
                                    enemies[m][7] = ENEMY_DEAD;
                                    enemies[m][12] = 0;
                                    enemies[m][13] = 0;
                                    enemies[m][10] = 0;
                                    enemies[m][8] = enemyAnimTable[enemies[m][0]][enemies[m][7]][enemies[m][12]];
                                    ++killCount;
                                }
                            }
                        }
                        break;
                    case 51:
                        // onPlatform is a per-frame flag. States that do not test it keep the earlier
                        // value, and states 2 and 4 have no case, so such an object is neither
                        // drawn nor tested here.
                        switch (obj[5]) {
                            case 0:
                                renderer.addDraw(obj[1], obj[2] + renderer.tileHeaders[obj[4]][1] / 2, obj[4], 4, 0);
                                if (checkFeetInBox(obj[1] - 30, obj[2] + 8, 60, 16) == 1) {
                                    onPlatform = 1;
                                } else {
                                    onPlatform = 0;
                                }
                                break;
                            case 1:
                                onPlatform = 0;
                                // Falls 8 px a frame while above obj[3]. On levels 10 and up,
                                // touching its underside kills the player. Otherwise the
                                // checkFeetInBox box clears fallDistance and halts the player, unless
                                // mode is 12 or 18.
                                if (obj[2] < obj[3]) {
                                    if (level >= 10 && checkPlayerOverlap(obj[1] - 32, obj[2] + 24, 64, 8) == 1) {
                                        lifePoints = 0;
                                        mode = 5;
                                        frameIndex = 0;
                                        currentFrame = playerAnimTable[mode][frameIndex];
                                    } else if (mode != 18 && mode != 12 && checkFeetInBox(obj[1] - 16, obj[2] - 12, 32, 64) == 1) {
                                        canvas.clearKeys();
                                        fallDistance = 0;
                                        haltPlayer();
                                        onPlatform = 1;
                                    } else {
                                        onPlatform = 0;
                                    }

                                    obj[2] += 8;
                                    renderer.addDraw(obj[1], obj[2] + renderer.tileHeaders[obj[4]][1] / 2, obj[4], 4, 0);

                                    for (j = 0; j < enemies.length; ++j) {
                                        checkEnemyCollision(0, 0, 0, 0, obj[1] - 32, obj[2] + 8, obj[4], 0);
                                    }
                                } else {
                                    if (checkFeetInBox(obj[1] - 32, obj[2] + 8, 64, 64) == 1) {
                                        fallDistance = 0;
                                        onPlatform = 1;
                                    } else {
                                        onPlatform = 0;
                                    }

                                    renderer.addDraw(obj[1], obj[2] + renderer.tileHeaders[obj[4]][1] / 2, obj[4], 4, 0);
                                    // On landing it moves to state 3 and sends two events each
                                    // way: at +24 px with arguments 0, 4, and at -24 px with 4, 0,
                                    // at heights y+16 and y+20.
                                    obj[5] = 3;
                                    queueEffect(5, 331, obj[1] + 24, obj[2] + 16, 0, 4);
                                    queueEffect(5, 331, obj[1] + 24, obj[2] + 20, 0, 4);
                                    queueEffect(5, 331, obj[1] - 24, obj[2] + 16, 4, 0);
                                    queueEffect(5, 331, obj[1] - 24, obj[2] + 20, 4, 0);
                                    playSound(5);
                                }
                                break;
                            case 3:
                                renderer.addDraw(obj[1], obj[2] + renderer.tileHeaders[obj[4]][1] / 2, obj[4], 4, 0);
                                // After landing, being in the 64x64 box under it clears fallDistance
                                // only on levels 4 to 6 while levelState is 0.
                                if (levelState == 0 && level >= 4 && level <= 6 && checkFeetInBox(obj[1] - 32, obj[2] + 8, 64, 64) == 1) {
                                    fallDistance = 0;
                                    onPlatform = 1;
                                } else {
                                    onPlatform = 0;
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
                                if (checkFeetInBox(obj[1] - 30, obj[2] + 8, 60, 16) == 1) {
                                    onPlatform = 1;
                                } else {
                                    onPlatform = 0;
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
                            for (j = 0; j < cameraY; j += 8) {
                                renderer.addDraw(obj[1] + 4, obj[2] - j, 322, 4, 0);
                            }
                        } else if (obj[5] == 1) {
                            for (j = 0; j < cameraY; j += 8) {
                                renderer.addDraw(obj[1] + 4, obj[2] - j, 322, 4, 0);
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
                                    for (j = 0; j < cameraY; j += 8) {
                                        renderer.addDraw(obj[1] + 4, obj[6] - j, 322, 4, 0);
                                    }
                                } else {
                                    for (j = 0; j < obj[6] - obj[3]; j += 8) {
                                        renderer.addDraw(obj[1] + 4, obj[6] - j, 322, 4, 0);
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
                                // In mode 12 the view follows upward 8 px a step. playerY moves
                                // while below half the canvas height, cameraY moves once playerY
                                // is past it, and playerY moves again after cameraY reaches 0.
                                if (mode == 12) {
                                    if (playerY < GameCanvas.canvasHeight / 2 && cameraY > 0) {
                                        playerY -= 8;
                                    } else if (playerY >= GameCanvas.canvasHeight / 2 && cameraY > 0) {
                                        cameraY -= 8;
                                    } else if (playerY > 0 && cameraY <= 0) {
                                        playerY -= 8;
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
                                j = enemies.length;

                                while (--j >= 0) {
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
                        j = 1 - (obj[5] >> 2);
                        switch (obj[6]) {
                            case 0:
                                if ((mode >= 13 && mode <= 17 || mode == 37) && checkHit(obj[1] + obj[7] - j * renderer.tileHeaders[obj[4]][2], obj[2] - renderer.tileHeaders[obj[4]][3], 16, renderer.tileHeaders[obj[4]][1]) == 1) {
                                    obj[4] = 329;
                                    obj[6] = 2;
                                    break;
                                }

                                // Patrol. obj[7] is the offset from obj[1], kept within -obj[3] to
                                // obj[3] and reversing at each end. It moves only while
                                // checkWalkBlocked returns 0.
                                if (obj[5] == 0 && obj[7] <= -obj[3]) {
                                    obj[5] = 4;
                                } else if (obj[5] == 4 && obj[7] >= obj[3]) {
                                    obj[5] = 0;
                                }

                                if (obj[5] == 0 && obj[7] > -obj[3] && checkWalkBlocked(i, 0, 9) == 0) {
                                    obj[7] -= 2;
                                } else if (obj[5] == 4 && obj[7] < obj[3] && checkWalkBlocked(i, 0, 9) == 0) {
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
                                    if (checkPlayerOverlap(obj[1] + obj[7] - j * renderer.tileHeaders[obj[4]][2], obj[2] - renderer.tileHeaders[obj[4]][3], 10, 20) == 1) {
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

                                if ((mode >= 13 && mode <= 17 || mode == 37) && checkHit(obj[1] + obj[7] - j * renderer.tileHeaders[obj[4]][2], obj[2] - renderer.tileHeaders[obj[4]][3], 16, renderer.tileHeaders[obj[4]][1]) == 1) {
                                    obj[4] = 329;
                                    obj[6] = 2;
                                    break;
                                }
                                if (checkPlayerOverlap(obj[1] + obj[7] - j * renderer.tileHeaders[obj[4]][2], obj[2] - renderer.tileHeaders[obj[4]][3], 5, 20) == 1) {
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
                                            // lifePoints is a byte and -= narrows silently. From 100,
                                            // ten hits reach 0, and from -120 one more hit gives
                                            // 126.
                                            lifePoints -= 10;
                                            playSound(6);
                                        }
                                    } else {
                                        obj[4] = 327;
                                    }
                                } else {
                                    if (checkWalkBlocked(i, 8, 9) == 0) {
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

                                if (checkWalkBlocked(i, 8, 9) == 1) {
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
                        j = 1 - (obj[5] >> 2);
                        byte anchorShift;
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

                                // The frame anchor when facing 0 and 0 when facing 4.
                                anchorShift = obj[5] == 0 ? renderer.tileHeaders[obj[4]][2] : 0;
                                // Unlike type 54, it also halts while the player stands in the
                                // 4x20 box at its front.
                                if (obj[5] == 0 && obj[7] > -obj[3] && checkWalkBlocked(i, 32, 6) == 0 && checkPlayerOverlap(obj[1] + obj[7] - anchorShift, obj[2] - renderer.tileHeaders[obj[4]][3], 4, 20) == 0) {
                                    obj[7] -= 2;
                                } else if (obj[5] == 4 && obj[7] < obj[3] && checkWalkBlocked(i, 32, 6) == 0 && checkPlayerOverlap(obj[1] + obj[7] - anchorShift, obj[2] - renderer.tileHeaders[obj[4]][3], 4, 20) == 0) {
                                    obj[7] += 2;
                                }

                                if (obj[4] == 346) {
                                    obj[4] = 347;
                                } else {
                                    obj[4] = 346;
                                }

                                // The sight box is screenCols << 3 wide. Facing 0 it is centred on the
                                // object; facing 4 it starts at the object and extends right. With
                                // screenCols 10 that is 80 px, from x - 40 or from x.
                                if (checkPlayerOverlap(obj[1] + obj[7] - j * (screenCols << 2), obj[2] - renderer.tileHeaders[obj[4]][3], screenCols << 3, renderer.tileHeaders[obj[4]][1]) == 1) {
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

                                if (checkPlayerOverlap(obj[1] + obj[7] - (screenCols << 2), obj[2] - renderer.tileHeaders[obj[4]][3], screenCols << 3, renderer.tileHeaders[obj[4]][1]) == 1) {
                                    if (checkWalkBlocked(i, 8, 6) == 0) {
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
                                        lifePoints -= 10;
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
                                queueEffect(3, 342, obj[1] + obj[7], obj[2] + obj[8]);
                                obj[3] = 5;
                                obj[6] = 10;
                            } else if (obj[6] == 10) {
                                obj[6] = 0;
                                queueEffect(3, 342, obj[1] + obj[7], obj[2] + obj[8]);
                                queueEffect(1, 341, obj[1] + obj[7], obj[2] + obj[8], obj[5], obj[2]);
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
                                // at most 8). The player must also be within screenCols << 3 to either
                                // side and inside a screenRows << 2 tall band from 16 px above y.
                                if (obj[3] == 0 && (level < 0 || level > 2) && obj[7] <= 8 && obj[8] <= 8 && checkPlayerOverlap(obj[1] - (screenCols << 3), obj[2] - 16, screenCols << 4, screenRows << 2) == 1) {
                                    obj[3] = 1;
                                    animTick = 0;
                                }
                                break;
                            case 1:
                                obj[4] = 333;
                                if (cameraY + playerY + 32 > obj[2] + obj[8]) {
                                    // Closes 1/12 of the vertical gap to a point 32 px below the
                                    // player each frame: a 60 px gap gives 5. Gaps under 12 give
                                    // 0, so it settles up to 11 px off.
                                    obj[8] += Math.abs(cameraY + playerY + 32 - (obj[2] + obj[8])) / 12;
                                } else if (cameraY + playerY + 32 < obj[2] + obj[8]) {
                                    obj[8] -= Math.abs(cameraY + playerY + 32 - (obj[2] + obj[8])) / 12;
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
                                        // In these modes the hit lowers lifePoints without changing
                                        // mode.
                                        if (mode != 21 && mode != 20 && mode != 30 && mode != 22 && mode != 31 && mode != 26 && mode != 23 && mode != 24 && mode != 36) {
                                            mode = mode != 2 && mode != 3 && mode != 16 && mode != 25 && mode != 35 ? 4 : 35;
                                        }
                                        lifePoints -= 10;
                                    }
                                    obj[3] = 3;
                                }
                                break;
                            case 3:
                                // Climbs 4 px per frame step while within screenRows << 1 of the
                                // player vertically, and moves 4 px along its facing while within
                                // screenCols << 2 horizontally. Leaving either range turns it round and
                                // resumes the chase.
                                if (Math.abs(cameraY + playerY - (obj[2] + obj[8])) < screenRows << 1) {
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

                                if (Math.abs(scrollX + playerX - (obj[1] + obj[7])) < screenCols << 2) {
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
                                // until screenCols << 2 away, then chases again.
                                if (obj[4] < 336 && (animTick & 1) == 0) {
                                    ++obj[4];
                                    obj[8] -= 4;
                                } else if (obj[4] == 336) {
                                    animTick = 0;
                                    obj[4] = 334;
                                }

                                ++animTick;
                                if (Math.abs(scrollX + playerX - (obj[1] + obj[7])) < screenCols << 2) {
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
                                    // For up to 81 frames (waitCounter 0 to 80), and while
                                    // chargeLevel is under 10, the enemy is held in state 5 on
                                    // frame 27. After that it goes to state 6.
                                    if (waitCounter <= 80 && chargeLevel < 10) {
                                        enemies[0][7] = 5;
                                        enemies[0][12] = 1;
                                        enemies[0][8] = 27;
                                        ++waitCounter;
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
                                        enemies[0][8] = enemyAnimTable[enemies[0][0]][enemies[0][7]][enemies[0][12]];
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
                            // Taken only while lifePoints is below 100; it refills to 100 and counts
                            // in bonusCount. It is drawn only in state 1, which type 53 sets.
                            if (lifePoints < 100 && checkPlayerOverlap(obj[1] - renderer.tileHeaders[367][2], obj[2] - renderer.tileHeaders[367][3], renderer.tileHeaders[367][0], renderer.tileHeaders[367][1]) == 1) {
                                lifePoints = 100;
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
                                renderer.addDraw(obj[1] + obj[6], obj[2], obj[4], 4, obj[5]);
                                renderer.addDraw(obj[1] - obj[6], obj[2], obj[4], 4, obj[5] + 2);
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
                                        lifePoints -= 10;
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
                                        mode = mode != 2 && mode != 3 && mode != 16 && mode != 25 && mode != 35 ? 4 : 35;
                                        lifePoints -= 10;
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
                                // Woken by the player within screenCols << 2 on either side.
                                if (checkPlayerOverlap(obj[1] - (screenCols << 2), obj[2], screenCols << 3, renderer.tileHeaders[obj[4]][1]) == 1) {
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
                        onPlatform = 0;
                        if (obj[7] == 0) {
                            // Starts when the player is on it and the stop counter obj[5] is at
                            // most obj[6]; each start advances obj[5].
                            if (obj[5] <= obj[6] && checkFeetInBox(obj[1] - 32, obj[2], 64, 16) == 1) {
                                obj[7] = 1;
                                onPlatform = 1;
                                ++obj[5];
                            }
                        } else if (obj[7] == 1) {
                            // For stop 4 the target is objects[3]'s y less obj[3] and 8; otherwise
                            // it is 40 px above row obj[5]. While below the target it rises 8 px a
                            // frame with the camera. KEY_UP is cleared, and so is KEY_RIGHT or KEY_LEFT
                            // depending on facing.
                            if (obj[2] > (obj[5] == 4 ? objects[3][2] - obj[3] - 8 : objects[obj[5]][2] - 40)) {
                                GameCanvas.keyStates[KEY_UP] = false;
                                if (facing == 0) {
                                    GameCanvas.keyStates[KEY_RIGHT] = false;
                                } else {
                                    GameCanvas.keyStates[KEY_LEFT] = false;
                                }

                                // A checkHeadBlocked result of 1 while rising kills the player.
                                if (checkHeadBlocked() == 1) {
                                    mode = 5;
                                    frameIndex = 0;
                                    currentFrame = playerAnimTable[mode][frameIndex];
                                    lifePoints = 0;
                                }

                                obj[2] -= 8;
                                cameraY -= 8;
                            } else {
                                obj[7] = 0;
                            }
                        }

                        if (obj[2] - obj[3] > screenRows << 3) {
                            for (j = 0; j < cameraY; j += 8) {
                                renderer.addDraw(obj[1], obj[2] - j, 322, 4, 0);
                            }
                        } else {
                            for (j = 0; j < obj[2] - obj[3]; j += 8) {
                                renderer.addDraw(obj[1], obj[2] - j, 322, 4, 0);
                            }
                        }

                        // This result replaces onPlatform from the start test above, so onPlatform ends each
                        // frame reflecting only this box.
                        if (checkFeetInBox(obj[1] - 30, obj[2], 60, 16) == 1) {
                            onPlatform = 1;
                        } else {
                            onPlatform = 0;
                        }

                        renderer.addDraw(obj[1], obj[2] + renderer.tileHeaders[obj[4]][1] / 2, obj[4], 4, 0);
                        break;
                    case 65:
                        switch (obj[3]) {
                            case 0:
                                if (checkPlayerOverlap(obj[1] - 24, obj[2], 48, 64) == 1) {
                                    // take the last waiting object of type 57 into this one
                                    for (j = len - 1; j >= 0; j--) {
                                        if (objects[j][0] == 57 && objects[j][3] == 2) {
                                            objects[j][3] = 3;
                                            objects[j][1] = (short) (obj[1] + 8);
                                            objects[j][2] = (short) (obj[2] + 32);
                                            obj[3] = 1;
                                            obj[5] = (short) j;
                                            // Row 20 also sets gateState, which drives the level switch
                                            // in state 1.
                                            if (i == 20) {
                                                gateState = 1;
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
                                // the fade completes, text set 29 is loaded and scrollDone is set to 1,
                                // so it does not repeat while scrollDone stays 1.
                                if (i == 22 && scrollDone == 0 && cameraY >= 740) {
                                    // The fade counts transitionStep up to 32 and then sets
                                    // transitionOpening. From the next frame the else branch does the
                                    // switch.
                                    if (GameCanvas.transitionStep < 32 && GameCanvas.transitionOpening == 0) {
                                        ++GameCanvas.transitionStep;
                                        if (GameCanvas.transitionStep == 32) {
                                            GameCanvas.transitionOpening = 1;
                                        }
                                    } else {
                                        scrollDone = 1;
                                        dialogIndex = 29;
                                        dialogEnd = dialogIndex + 0;
                                        dialogLines = dialogTexts[dialogIndex];
                                        dialogPos = 0;
                                        clearShots();
                                        clearEffects();
                                        frameIndex = 0;
                                        mode = 0;
                                        currentFrame = playerAnimTable[mode][frameIndex];
                                        facing = 4;
                                        SpriteSheet.spareByte = 0;
                                        SpriteSheet.fadeLevel = 0;
                                        levelState = 5;
                                        sceneStep = 0;
                                        GameCanvas.curtainBottom = 0;
                                        GameCanvas.curtainTop = 0;
                                    }
                                }

                                if (gateState == 1) {
                                    if (GameCanvas.transitionStep < 32 && GameCanvas.transitionOpening == 0) {
                                        ++GameCanvas.transitionStep;
                                        if (GameCanvas.transitionStep == 32) {
                                            GameCanvas.transitionOpening = 1;
                                        }
                                    } else {
                                        dialogIndex = 6;
                                        dialogEnd = dialogIndex + 0;
                                        dialogLines = dialogTexts[dialogIndex];
                                        dialogPos = 0;
                                        clearShots();
                                        clearEffects();
                                        frameIndex = 0;
                                        mode = 0;
                                        facing = 4;
                                        currentFrame = playerAnimTable[mode][frameIndex];
                                        enemies[0][1] = 432;
                                        enemies[0][2] = 324;
                                        enemies[0][9] = 0;
                                        SpriteSheet.spareByte = 0;
                                        SpriteSheet.fadeLevel = 0;
                                        levelState = 3;
                                        leftSoftKey = 2;
                                        rightSoftKey = 4;
                                        GameCanvas.curtainBottom = 0;
                                        GameCanvas.curtainTop = 0;
                                        dialogDone = false;
                                        pauseStartTime = System.currentTimeMillis();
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
                                // so this object stays idle and undrawn until the sparkle queued
                                // here ends and updateEffects sets state 5.
                                queueEffect(4, 357, objects[obj[5]][1], objects[obj[5]][2] + 8, i, 0);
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
                                    exitReached = true;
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
                                // The event's x argument is screenCols << 1 when facing is not 4 and
                                // viewShiftX is nonzero, and screenCols << 2 otherwise.
                                queueEffect(9, 10, facing != 4 && viewShiftX != 0 ? screenCols << 1 : screenCols << 2, playerY, facing, playerY);
                                ++bonusCount;
                            }

                            renderer.addDraw(obj[1], obj[2], 351, 4, 0);
                        }
                        break;
                    case 68:
                        if (obj[3] == 0 && checkPlayerOverlap(obj[1] - 24, obj[2] - 48, 48, 48) == 1 && (level < 4 || level > 6 || mode != 21)) {
                            // Time since level start minus pausedTime, narrowed to int and
                            // widened back. Each object saves once, in the order progress,
                            // counters, game.
                            playTime = (int) (System.currentTimeMillis() - levelStartTime - pausedTime);
                            obj[3] = 1;
                            saveProgress(saveSlot);
                            saveCounters(saveSlot);
                            saveGame(saveSlot);
                        }
                        break;
                    case 69:
                        // Fires only on levels above 2, in levelState 0, while alertMeter is under
                        // 400, and once per object. obj[4] selects the text set.
                        if (alertMeter < 400 && levelState == 0 && obj[3] == 0 && level > 2 && checkPlayerOverlap(obj[1] - 24, obj[2] - 48, 48, 48) == 1) {
                            levelState = 8;
                            dialogIndex = obj[4];
                            dialogEnd = dialogIndex + 0;
                            dialogLines = dialogTexts[dialogIndex];
                            SpriteSheet.spareByte = 1;
                            dialogPos = 0;
                            savedLevelState = levelState;
                            pauseStartTime = System.currentTimeMillis();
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
                                canvas.clearKeys();
                            }

                            if (level >= 10) {
                                levelCleared = true;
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
                        if (obj[1] >= scrollX + playerX - (screenCols << 3) && obj[1] <= scrollX + playerX + (screenCols << 3) && obj[2] >= cameraY + playerY - (screenRows << 3) && obj[2] <= cameraY + playerY + (screenRows << 2) + 20) {
                            renderer.addDraw(obj[1], obj[2] + obj[7], 353, 4, obj[5]);
                        }

                        // Contact hurts once while hitCount is 0 and mode is not 5, always as mode
                        // 4.
                        if (mode != 5 && hitCount == 0 && checkPlayerOverlap(obj[1] - renderer.tileHeaders[353][2], obj[2] - renderer.tileHeaders[353][3] + obj[7], renderer.tileHeaders[353][0], renderer.tileHeaders[353][1]) == 1) {
                            ++hitCount;
                            mode = 4;
                            lifePoints -= 10;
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

    /** Updates and draws every trap near the view (type in column 0). */
    public void updateTraps() {
        int count = hazards.length;
        for (int index = 0; index < count; index++) {
            short[] trap = hazards[index];
            // Type 0 traps pass this test wherever they are, so a crushing block keeps cycling off
            // screen. Every other type is skipped unless it lies within screenCols*8 px
            // horizontally and screenRows*8 px vertically of the player's world position; with
            // screenCols 22 that is ±176 px.
            if (trap[0] == 0 || trap[1] >= scrollX + playerX - (screenCols << 3) && trap[1] <= scrollX + playerX + (screenCols << 3)
                    && trap[2] >= cameraY + playerY - (screenRows << 3) && trap[2] <= cameraY + playerY + (screenRows << 3)) {
                switch (trap[0]) {
                    case 0:
                        // Crushing block: drops, waits, then rises again
                        if (trap[1] >= scrollX + playerX - (screenCols << 3) && trap[1] <= scrollX + playerX + (screenCols << 3) && trap[2] >= cameraY + playerY - (screenRows << 3)
                                && trap[2] <= cameraY + playerY + (screenRows << 2) + 20) {
                            renderer.addDraw(trap[1], trap[2] + trap[6], trap[4], 4, 0);
                            renderer.addDraw(trap[1], trap[2], trap[4] + 1, 4, 0);
                            // This is the last drop step, one 8 px step before the end, so the
                            // impact effect and sound play once per drop.
                            if (trap[6] == trap[3] - 8 && trap[5] == 0) {
                                queueEffect(5, 331, trap[1], trap[2] + trap[6] + 16, 0, 4);
                                playSound(5);
                            }
                            // A crush kills outright: health goes to 0 and the state 5 animation
                            // restarts. The state check keeps it from restarting every tick.
                            if (mode != 5 && checkPlayerOverlap(trap[1] - 12, trap[2] + trap[6] - 16, 24, 8) == 1) {
                                mode = 5;
                                frameIndex = 0;
                                currentFrame = playerAnimTable[mode][frameIndex];
                                lifePoints = 0;
                            }
                        }
                        // The loop marks five tiles, at x from trap[1]+16 down to trap[1]-16, one
                        // row below the trap origin.
                        if (renderer.tileMap[(trap[2] + 8) / 8 * renderer.mapTilesWide + (trap[1] - 24) / 8] != 512) {
                            for (int col = -16; col < 24; col += 8) {
                                renderer.tileMap[(trap[2] + 8) / 8 * renderer.mapTilesWide + (trap[1] - col) / 8] = 512;
                            }
                        }
                        if (trap[5] == 0) {
                            // The block drops 8 px per tick, so trap[3] must be a multiple of 8.
                            // Otherwise trap[6] passes it, no branch below matches, and the block
                            // stops in place.
                            if (trap[6] < trap[3]) {
                                for (int col = -16; col < 24; col += 8) {
                                    renderer.tileMap[(trap[2] + 16) / 8 * renderer.mapTilesWide + (trap[1] - col) / 8] = 512;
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
                                        renderer.tileMap[(trap[2] + 16) / 8 * renderer.mapTilesWide + (trap[1] - col) / 8] = 270;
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
                            if (mode != 28 && mode != 5 && hitCount == 0 && checkPlayerOverlap(trap[1] - renderer.tileHeaders[trap[4]][2], trap[2] - renderer.tileHeaders[trap[4]][3],
                                    renderer.tileHeaders[trap[4]][0] * 2, renderer.tileHeaders[trap[4]][1]) == 1 && (level < 0 || level > 2)) {
                                // In state 6 hitCount stays 0, so the explosion can hit again on
                                // the next tick. In other states hitCount rises, and the
                                // hitCount == 0 test then stops repeat hits.
                                if (mode == 6) {
                                    hitCount = 0;
                                } else {
                                    hitCount++;
                                }
                                // States 2, 3, 16, 25 and 35 go to state 35 when hit; every other
                                // state goes to 4.
                                mode = mode != 2 && mode != 3 && mode != 16 && mode != 25 && mode != 35 ? 4 : 35;
                                lifePoints -= 20;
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
                                if (enemies[n][7] < ENEMY_DEAD && rectsOverlap(enemies[n][1] + Math.abs(enemies[n][3]) - 13,
                                        enemies[n][2] - renderer.tileHeaders[enemies[n][8]][3], 22, 46, trap[1] - 24, trap[2] - 24,
                                        48, 48) == 1) {
                                    enemies[n][7] = ENEMY_DEAD;
                                    enemies[n][12] = 0;
                                    enemies[n][13] = 0;
                                    enemies[n][10] = 0;
                                    enemies[n][8] = enemyAnimTable[enemies[n][0]][enemies[n][7]][0];
                                    killCount++;
                                }
                            }
                            renderer.addDraw(trap[1], trap[2], trap[4], 4, 0);
                            // The second half is drawn one sprite width to the right with
                            // transform 4. This is why the hit box above uses twice the sprite
                            // width.
                            renderer.addDraw(trap[1] + renderer.tileHeaders[trap[4]][0], trap[2], trap[4], 4, 4);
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
                                    if (mode != 5 && checkPlayerOverlap(trap[1] - 4, trap[2] - 4, 48, 2 * renderer.tileHeaders[trap[4]][1]) == 1) {
                                        mode = 5;
                                        frameIndex = 0;
                                        currentFrame = playerAnimTable[mode][frameIndex];
                                        lifePoints = 0;
                                    }
                                    int n = objects.length;
                                    while (--n >= 0) {
                                        if (objects[n][0] == 54) {
                                            if (objects[n][6] < 2 && rectsOverlap(trap[1], trap[2] - 4, 48, 2 * renderer.tileHeaders[trap[4]][1],
                                                    objects[n][1] + objects[n][7],
                                                    objects[n][2] - renderer.tileHeaders[objects[n][4]][3],
                                                    renderer.tileHeaders[objects[n][4]][0], renderer.tileHeaders[objects[n][4]][1]) == 1) {
                                                // Setting [6] to 2 leaves the object out of the [6]
                                                // < 2 test, so each object is changed only once.
                                                objects[n][4] = 329;
                                                objects[n][6] = 2;
                                            }
                                            continue;
                                        }
                                        if (objects[n][0] == 55 && objects[n][6] < 2 && rectsOverlap(trap[1], trap[2] - 4, 48,
                                                2 * renderer.tileHeaders[trap[4]][1], objects[n][1] + objects[n][7],
                                                objects[n][2] - renderer.tileHeaders[objects[n][4]][3],
                                                renderer.tileHeaders[objects[n][4]][0], renderer.tileHeaders[objects[n][4]][1]) == 1) {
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
                                    if (mode != 5 && checkPlayerOverlap(trap[1] - 4, trap[2] - 4, 48, 2 * renderer.tileHeaders[trap[4]][1]) == 1) {
                                        mode = 5;
                                        frameIndex = 0;
                                        currentFrame = playerAnimTable[mode][frameIndex];
                                        lifePoints = 0;
                                    }
                                    int n = objects.length;
                                    while (--n >= 0) {
                                        if (objects[n][0] == 54) {
                                            if (objects[n][6] < 2 && rectsOverlap(trap[1], trap[2] - 4, 48, 2 * renderer.tileHeaders[trap[4]][1],
                                                    objects[n][1] + objects[n][7],
                                                    objects[n][2] - renderer.tileHeaders[objects[n][4]][3],
                                                    renderer.tileHeaders[objects[n][4]][0], renderer.tileHeaders[objects[n][4]][1]) == 1) {
                                                objects[n][4] = 329;
                                                objects[n][6] = 2;
                                            }
                                            continue;
                                        }
                                        if (objects[n][0] == 55 && objects[n][6] < 2 && rectsOverlap(trap[1], trap[2] - 4, 48,
                                                2 * renderer.tileHeaders[trap[4]][1], objects[n][1] + objects[n][7],
                                                objects[n][2] - renderer.tileHeaders[objects[n][4]][3],
                                                renderer.tileHeaders[objects[n][4]][0], renderer.tileHeaders[objects[n][4]][1]) == 1) {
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
                        renderer.addDraw(trap[1], trap[2], trap[4], 4, 0);
                        renderer.addDraw(10 + trap[1], trap[2], trap[4], 4, 0);
                        renderer.addDraw(20 + trap[1], trap[2] - 4, trap[4], 4, 0);
                        renderer.addDraw(20 + trap[1], trap[2] + 4, trap[4], 4, 0);
                        renderer.addDraw(30 + trap[1], trap[2], trap[4], 4, 0);
                        renderer.addDraw(40 + trap[1], trap[2], trap[4], 4, 0);
                        break;
                    case 4:
                        // Falling object: armed by the player below, then drops until off screen
                        if (trap[3] == 0) {
                            // The trigger zone is screenRows*8 wide, centred on trap[1], and
                            // screenRows*4 tall below the trap.
                            if (checkPlayerOverlap(trap[1] - (screenRows << 2), trap[2], screenRows << 3, screenRows << 2) == 1) {
                                // trap[4] counts ticks while the player is in the zone. Warning
                                // frames 383..385 show on counts 1 to 3, and the drop starts on
                                // count 4.
                                trap[4]++;
                                if (trap[4] > 0 && trap[4] < 4) {
                                    renderer.addDraw(trap[1] + 4, trap[2] - 6, 382 + trap[4], 4, 0);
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
                        renderer.addDraw(trap[1] + 4, trap[2], 368, 4, (int) (app.lastTime & 7L));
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
                        if (checkPlayerOverlap(trap[1] - 8, trap[2], 16, 8) == 1) {
                            // In these states the object does not take health; it switches the
                            // player to state 29 instead.
                            if (mode >= 20 && mode <= 24 || mode >= 30 && mode <= 32 || mode == 26) {
                                mode = 29;
                                frameIndex = 0;
                                break;
                            }
                            if (hitCount == 0) {
                                hitCount++;
                                // The hitCount == 0 test means one fall takes at most 20 health.
                                lifePoints -= 20;
                            }
                        }
                        break;
                    case 5:
                        // Switch: resets the state of the next trap
                        if (level >= 2 && index + 1 < count && checkPlayerOverlap(trap[1] - 16, trap[2] - 16, 32, 32) == 1) {
                            trap[3] = 1;
                            hazards[index + 1][3] = 0;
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
        // With levelState 0 the player is drawn only on even hitCount values, so a rising
        // hitCount makes the sprite blink.
        if (levelState != 0 || levelState == 0 && (hitCount & 1) == 0) {
            int n = frameTable[currentFrame].length;
            while (--n >= 0) {
                // (1 - (facing >> 1)) is 1 for facing 0 and -1 for facing 4, which mirrors every
                // part offset around the player. For example, facing 4 places a part at x + 25 -
                // offset.
                renderer.addDraw((1 - (facing >> 1)) * -25 + scrollX + playerX + (1 - (facing >> 1)) * frameTable[currentFrame][n][1]
                        + (1 - (facing >> 1)) * renderer.tileHeaders[frameTable[currentFrame][n][0]][2],
                        cameraY + playerY + frameTable[currentFrame][n][2] + renderer.tileHeaders[frameTable[currentFrame][n][0]][3], frameTable[currentFrame][n][0], 1, facing);
            }
            if (levelState != 13) {
                int count = weaponParts.length;
                for (int index = 0; index < count; index++) {
                    if (weaponParts[index][3] == currentFrame && weapon == weaponParts[index][4]) {
                        // Weapon part sprites start at index 261. Flag [5] adds to the facing
                        // transform, and adds it twice when facing is 4.
                        renderer.addDraw((1 - (facing >> 1)) * -25 + scrollX + playerX + (1 - (facing >> 1)) * weaponParts[index][1]
                                + (1 - (facing >> 1)) * renderer.tileHeaders[weaponParts[index][0] + 261][2],
                                cameraY + playerY + weaponParts[index][2] + renderer.tileHeaders[weaponParts[index][0] + 261][3], weaponParts[index][0] + 261, 3,
                                facing + weaponParts[index][5] * (facing == 4 && weaponParts[index][5] == 1 ? 2 : 1));
                        // The weapon hit test runs only during normal play and in the listed
                        // attack states.
                        if (levelState == 0 && (mode == 13 || mode == 14 || mode == 15 || mode == 22 || mode == 26 || mode == 16 || mode == 17
                                || mode == 37) && checkEnemyCollision(0, 0, 0, 0,
                                (1 - (facing >> 1)) * -25 + scrollX + playerX + (1 - (facing >> 1)) * weaponParts[index][1]
                                - (facing >> 2) * renderer.tileHeaders[weaponParts[index][0] + 261][0], cameraY + playerY + weaponParts[index][2], weaponParts[index][0] + 261, facing)
                                == 2) {}
                        // This runs for every weapon part drawn in this frame, whatever the state.
                        shotDamage = 10;
                    }
                }
            }
        }
    }

    public void drawHud() {
        renderer.addDraw(scrollX + playerX + 27, cameraY + playerY, markerSprite, 4, 0);
        // The five icons are spaced 44 px apart, measured up from the bottom-right corner of the
        // view.
        renderer.addDraw(scrollX + (screenCols << 3) - 47, cameraY + (screenRows << 3) - 184, 311, 3, 0);
        renderer.addDraw(scrollX + (screenCols << 3) - 47, cameraY + (screenRows << 3) - 140, 312, 3, 0);
        renderer.addDraw(scrollX + (screenCols << 3) - 47, cameraY + (screenRows << 3) - 96, 313, 3, 0);
        renderer.addDraw(scrollX + (screenCols << 3) - 47, cameraY + (screenRows << 3) - 52, 314, 3, 0);
        renderer.addDraw(scrollX + (screenCols << 3) - 47, cameraY + (screenRows << 3) - 8, 315, 3, 0);
        if (shotFired == 0) {
            renderer.addDraw(scrollX + (screenCols << 3) - 40, cameraY + (screenRows << 2) - 24, 303, 3, 0);
        }
    }

    /** Saves the current position and mode, then opens the "/paper" text screen. */
    private void openPauseMenu() {
        stopMusic();
        // The checkpoint and action mode are saved so the game can resume after the text screen.
        savedDialogEnd = dialogEnd;
        savedDialogIndex = dialogIndex;
        savedLevelState = levelState;
        pauseStartTime = System.currentTimeMillis();
        screenId = 17;
        cursorIndex = 0;
        menuItems = menuTables[screenId];
        levelState = 0;
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/paper"));
            readTileMap(stream);
            stream.close();
        } catch (IOException e) {}
        leftSoftKey = 0;
        rightSoftKey = 4;
        menuItems = menuTables[screenId];
        canvas.screen = 2;
        renderer.setScrollPosition(0, 0);
        pauseRequest = 0;
    }

    public void updateLoading() {
        app.lastTime = System.currentTimeMillis();
        try {
            // Once the level steps have reached 474 and scrollX is at least 20, the loading state
            // is cleared and the canvas moves to state 4.
            if (canvas.frameCounter >= 474 && scrollX >= 20) {
                app.delayFrame(10L);
                canvas.screen = 4;
                scrollX = 0;
                cameraY = 0;
                playerX = 0;
                playerY = 0;
                canvas.frameCounter = 0;
                GameCanvas.barImage = null;
                GameCanvas.iconImage = null;
                cursorIndex = 0;
            } else {
                loadResources();
                screenCols = GameCanvas.canvasWidth >> 3;
                screenRows = GameCanvas.canvasHeight >> 3;
                renderer.allocateBuffers();
                loadTexts(ScorpionKingApp.languageIndex);
                // 474 steps of 10 ms take about 4.7 s. Layers 5 and 6 update only while the
                // counter is in 386..511.
                for (int i = 0; i < 474; i++) {
                    if (canvas.frameCounter > 385 && canvas.frameCounter <= 511) {
                        renderer.buildTileImage(i, 5);
                        renderer.buildTileImage(i, 6);
                    }
                    canvas.frameCounter++;
                    app.lastTime = System.currentTimeMillis();
                    app.delayFrame(10L);
                }
            }
        } catch (Exception e) {}
    }

    /** Startup loading step: after 100 ticks loads images, texts and the first menu. */
    public void loadStartup() {
        app.lastTime = System.currentTimeMillis();
        canvas.frameCounter++;
        // About 100 ticks of at least 1 ms pass before the loading itself starts.
        if (canvas.frameCounter >= 100) {
            canvas.frameCounter = 0;
            GameCanvas.logoImage = null;
            loadSettings();
            loadSounds();
            loadMusic(0);
            setVolume(volumeLevel);
            try {
                GameCanvas.commandImage = Image.createImage("/commandImg.png");
                GameCanvas.logoImage = Image.createImage("/title.png");
            } catch (IOException e) {}
            try {
                DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/paper"));
                readTileMap(stream);
                stream.close();
            } catch (IOException e) {}
            renderer.setViewSize(screenCols, screenRows);
            screenId = 12;
            menuItems = menuTables[screenId];
            canvas.screen = 2;
            // random is first created here, so code that uses it needs this step to have run.
            random = new Random(System.currentTimeMillis());
            renderer.setScrollPosition(0, 0);
            canvas.frameCounter = 0;
        }
        app.delayFrame(1L);
    }

    /** Drops what the loading and title screens held once the main menu takes over. */
    private void clearDrawQueues() {
        renderer.clearDrawQueue();
        renderer.clearFillQueue();
    }

    /** Opens the main menu (screen 0) with the cursor on its first entry. */
    private void openMainMenu() {
        screenId = 0;
        cursorIndex = 0;
        listScroll = 0;
        menuItems = menuTables[screenId];
    }

    /** Unloading step: after 300 ticks frees the level and returns to the menu. */
    public void updateTitle() {
        app.lastTime = System.currentTimeMillis();
        canvas.frameCounter++;
        // The level is released only after more than 300 ticks.
        if (canvas.frameCounter > 300) {
            clearDrawQueues();
            openMainMenu();
            canvas.screen = 2;
            leftSoftKey = 0;
            rightSoftKey = 4;
            GameCanvas.logoImage = null;
            // The level and title image references are dropped before this call, so their memory
            // can be reclaimed.
            System.gc();
            canvas.frameCounter = 0;
        }
        app.delayFrame(1L);
    }

    /**
     * One call runs the loop for levelState 0 and then the loops for 3 to 13, in that order. Every
     * loop body is one frame: it stamps app.lastTime, clears the queues, updates and draws, paces
     * with app.delayFrame and continues. A state is always left through a break, after which only
     * the later loops are tested.
     */
    public void runLoop() {
        // State 0: game in progress
        while (levelState == 0) {
            try {
                app.lastTime = System.currentTimeMillis();
                renderer.clearDrawQueue();
                renderer.clearFillQueue();
                updateScrolling();
                renderer.scrollTo(scrollX + viewShiftX, cameraY + viewShiftY);
                // An pauseRequest of 1 or isSoftRightPressed sends every state to openPauseMenu
                // instead of running the frame.
                if (pauseRequest != 1 && !isSoftRightPressed()) {
                    // Fade-out half of the transition: transitionStep drops by one per frame while
                    // transitionOpening is set, and transitionOpening clears at 0. The fade-in half counts up to 32
                    // and then sets transitionOpening. The scene change runs on a later frame, once the
                    // step is 32 and transitionOpening is 1, and is followed by 32 frames of fading back.
                    if (GameCanvas.transitionStep > 0 && GameCanvas.transitionOpening != 0) {
                        GameCanvas.transitionStep--;
                        if (GameCanvas.transitionStep == 0) {
                            GameCanvas.transitionOpening = 0;
                        }
                    }
                    if (level == 9 || alertMeter >= 400) {
                        SpriteSheet.fadeLevel = 2;
                    }
                    // On levels 7 and 10 to 12, standing on ground below y 200 sets field 3 to 1
                    // on the last two hazards and to 0 on the third from last. The loop runs for
                    // indices length-1 and length-2 only, so hazards needs at least three entries.
                    if ((level == 10 && cameraY > 200 || level == 11 && cameraY > 200 || level == 12 && cameraY > 200
                            || level == 7 && cameraY > 200) && checkFooting() == 1) {
                        for (int i = hazards.length - 1; i > hazards.length - 3; i--) {
                            hazards[i][3] = 1;
                        }
                        hazards[hazards.length - 3][3] = 0;
                    }
                    // On levels 0 to 2, alertMeter rises by 2 per frame while alertedEnemies is above 0 and
                    // falls by 1 otherwise, never below 0. The rise is checked before adding, so
                    // an odd value ends at 401; for example, 399 becomes 401. Everything after
                    // this compares with >= 400.
                    if (level >= 0 && level <= 2) {
                        if (alertedEnemies > 0 && alertMeter < 400) {
                            alertMeter += 2;
                            playSound(14);
                        } else if (alertedEnemies == 0 && alertMeter > 0) {
                            alertMeter--;
                        }
                    }
                    drawBoss();
                    // The normal frame runs except at the level 7 gate area (scrollX 776 to 840,
                    // cameraY 232 to 248) in mode 0 facing 4 while scrollDone is 0. That case
                    // drops to the gate setup after this block. Only state 7 sets scrollDone, and
                    // runLoop never clears it, so the gate fires once.
                    if (scrollDone != 0 || level != 7 || mode != 0 || scrollX < 776 || scrollX > 840 || cameraY > 248
                            || cameraY < 232 || facing != 4) {
                        // Level 6 exit spot: fade in for 32 frames with input cleared, then move
                        // the camera to 320,0. Moving the camera leaves the spot, and the fade-out
                        // at the top of the next frame runs because transitionOpening is 1.
                        if (level == 6 && scrollX >= 168 && scrollX <= 200 && cameraY >= 340 && cameraY <= 348
                                && facing == 4) {
                            // Advance the transition fade before the scene changes
                            if (GameCanvas.transitionStep < 32 && GameCanvas.transitionOpening == 0) {
                                GameCanvas.transitionStep++;
                                if (GameCanvas.transitionStep == 32) {
                                    GameCanvas.transitionOpening = 1;
                                }
                                canvas.clearKeys();
                            } else {
                                scrollX = 320;
                                cameraY = 0;
                                playerY = 80;
                                renderer.scrollTo(240, 0);
                            }
                        }
                        updateObjects(0);
                        updateTraps();
                        updateEffects();
                        if (level == 9) {
                            // Level 9 backdrop: the parts of animation 93 are laid out leftwards
                            // from x 224. Each part sits at 224 minus its x offset minus its frame
                            // width, so offset 10 and width 20 give x 194. Parts index tileHeaders
                            // from 138 onward.
                            int part = animations[93].length;
                            while (--part >= 0) {
                                renderer.addDraw(224 - animations[93][part][1]
                                        - renderer.tileHeaders[animations[93][part][0] + 138][2],
                                        128 + animations[93][part][2]
                                                + renderer.tileHeaders[animations[93][part][0] + 138][3],
                                        animations[93][part][0] + 138, 2, 4);
                            }
                        }
                        updateEnemies();
                        updateObjects(1);
                        if (level != 0 && level != 1 && level != 2) {
                            // Death on the ground. The condition already excludes mode 33, so the
                            // expression always yields 5.
                            if (mode != 5 && mode != 33 && lifePoints <= 0 && checkFooting() == 1) {
                                mode = mode == 33 ? 33 : 5;
                                frameIndex = 0;
                                currentFrame = playerAnimTable[mode][frameIndex];
                                lifePoints = 0;
                            } else if (mode != 5 && mode != 33 && mode != 29 && lifePoints <= 0
                                    && (checkFooting() == 0 || mode == 21 || mode == 23)) {
                                mode = level >= 4 && level <= 6 ? 29 : 8;
                                frameIndex = 0;
                                currentFrame = playerAnimTable[mode][frameIndex];
                                lifePoints = 0;
                            }
                            // Once the death sequence has played past its last frame, paper page
                            // 13 is loaded and the loop is left with levelState still 0.
                            if (mode == 5 || mode == 33) {
                                lifePoints = 0;
                                if (frameIndex >= playerAnimTable[mode].length) {
                                    pauseStartTime = System.currentTimeMillis();
                                    canvas.frameCounter = 0;
                                    GameCanvas.keyStates[KEY_FIRE] = false;
                                    screenId = 13;
                                    leftSoftKey = 4;
                                    rightSoftKey = 4;
                                    returnScreen = 0;
                                    cursorIndex = 0;
                                    SpriteSheet.fadeLevel = 0;
                                    // Read failures of the paper resource are ignored, and
                                    // layers[cursor] is taken afterwards either way.
                                    try {
                                        DataInputStream stream = new DataInputStream(getClass()
                                                .getResourceAsStream("/paper"));
                                        readTileMap(stream);
                                        stream.close();
                                    } catch (IOException e) {}
                                    menuItems = menuTables[screenId];
                                    canvas.screen = 2;
                                    renderer.setScrollPosition(0, 0);
                                    break;
                                }
                            }
                            // chargeLevel is cleared every frame except while isSelectPressed
                            // holds or in modes 19 and 25.
                            if (!isSelectPressed() && mode != 19 && mode != 25) {
                                chargeLevel = 0;
                            }
                            // weapon 3 belongs to mode 28 only; leaving that mode restores
                            // savedWeapon.
                            if (mode != 28 && weapon == 3) {
                                weapon = savedWeapon;
                            }
                            if (level == 9) {
                                weapon = 2;
                            }
                            drawPlayer();
                            // Level 9 finishes when field 13 of any of the first three enemies
                            // reaches 120, so enemies needs at least three rows. After the fade,
                            // the dialog starting at entry 12 opens in levelState 6.
                            if (level == 9 && (enemies[0][13] >= 120 || enemies[1][13] >= 120 || enemies[2][13] >= 120)) {
                                if (GameCanvas.transitionStep < 32 && GameCanvas.transitionOpening == 0) {
                                    GameCanvas.transitionStep++;
                                    if (GameCanvas.transitionStep == 32) {
                                        GameCanvas.transitionOpening = 1;
                                    }
                                } else {
                                    sceneStep = 3;
                                    GameCanvas.curtainTop = 60;
                                    levelState = 6;
                                    dialogIndex = 12;
                                    dialogEnd = dialogIndex + 2;
                                    dialogLines = dialogTexts[dialogIndex];
                                    dialogPos = 0;
                                    GameCanvas.transitionStep = 0;
                                    GameCanvas.transitionOpening = 0;
                                    SpriteSheet.fadeLevel = 0;
                                    canvas.clearKeys();
                                    // The picture name comes from the level number, so level 9
                                    // loads "/9.png". A failed load throws into the catch of this
                                    // loop, which opens paper page 13 instead.
                                    backgroundImage = Image.createImage("/" + level + ".png");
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
                                currentFrame = playerAnimTable[mode][frameIndex];
                                // Every pause for a dialog stamps pauseStartTime, and the return
                                // to play adds now minus pauseStartTime to pausedTime. levelTime
                                // is now minus levelStartTime minus pausedTime. For example,
                                // 100000 ms since the start with 20000 ms paused gives 80000.
                                pauseStartTime = System.currentTimeMillis();
                                break;
                            }
                            // Levels 4 and 5 advance when canAdvance is set. After the fade,
                            // levelTime and progress are saved for the finished level before level
                            // is incremented. maxLevelReached is raised if needed, and beginLevel
                            // loads the next level. levelEndTime is refreshed on every fade frame,
                            // so it holds the time of the last one.
                            if ((level == 4 || level == 5) && canAdvance) {
                                levelEndTime = System.currentTimeMillis();
                                if (GameCanvas.transitionStep < 32 && GameCanvas.transitionOpening == 0) {
                                    GameCanvas.transitionStep++;
                                    if (GameCanvas.transitionStep == 32) {
                                        GameCanvas.transitionOpening = 1;
                                    }
                                } else {
                                    playTime = System.currentTimeMillis() - levelStartTime - pausedTime;
                                    saveProgress(saveSlot);
                                    level++;
                                    if (maxLevelReached < level) {
                                        maxLevelReached = level;
                                    }
                                    saveSettings();
                                    canAdvance = false;
                                    beginLevel();
                                }
                            }
                            // The ends of levels 3, 6 and 7 go straight to paper page 14 without a
                            // fade. Level 3 ends when enemy 1 reaches state 9, level 6 at scrollX
                            // <= 8 and cameraY <= 0, and level 7 once exitReached is set. The
                            // camera is reset to 0,0 for the page.
                            if (level == 3 && enemies[1][7] == 9 || level == 6 && scrollX <= 8 && cameraY <= 0
                                    || level == 7 && exitReached) {
                                levelEndTime = System.currentTimeMillis();
                                computeBonus();
                                level++;
                                if (maxLevelReached < level) {
                                    maxLevelReached = level;
                                }
                                saveSettings();
                                screenId = 14;
                                saveSettings();
                                leftSoftKey = 0;
                                rightSoftKey = 4;
                                cursorIndex = 0;
                                try {
                                    DataInputStream stream = new DataInputStream(getClass()
                                            .getResourceAsStream("/paper"));
                                    readTileMap(stream);
                                    stream.close();
                                } catch (IOException e) {}
                                menuItems = menuTables[screenId];
                                scrollX = 0;
                                cameraY = 0;
                                canvas.screen = 2;
                                clearEffects();
                                renderer.setScrollPosition(0, 0);
                                break;
                            }
                            // Level 8 ends when enemy 0 reaches state 9. The image must be loaded
                            // before level is set to -1, otherwise its name would become
                            // "/-1.png". sceneStep 5 makes levelState 5 run handlePageAdvance
                            // instead of updateDialog.
                            if (level == 8 && enemies[0][7] == 9) {
                                if (GameCanvas.transitionStep < 32 && GameCanvas.transitionOpening == 0) {
                                    GameCanvas.transitionStep++;
                                    if (GameCanvas.transitionStep == 32) {
                                        GameCanvas.transitionOpening = 1;
                                    }
                                } else {
                                    sceneStep = 5;
                                    levelState = 5;
                                    dialogIndex = 21;
                                    dialogEnd = dialogIndex + 1;
                                    dialogLines = dialogTexts[dialogIndex];
                                    dialogPos = 0;
                                    levelEndTime = System.currentTimeMillis();
                                    clearEffects();
                                    backgroundImage = Image.createImage("/" + level + ".png");
                                    level = -1;
                                    playSound(7);
                                    break;
                                }
                            }
                        }
                        // Levels 10 to 12 end once levelCleared is set and the player is on the
                        // ground. Mode 19 starts and is held on frame 2 while the fade runs, with
                        // KEY_FIRE forced down until the fade completes. Afterwards dialog 30, 31
                        // or 32 opens in levelState 5 and the per-level counters are reset.
                        if ((level == 10 || level == 11 || level == 12) && levelCleared && checkFooting() == 1) {
                            levelEndTime = System.currentTimeMillis();
                            if (GameCanvas.transitionStep < 32 && GameCanvas.transitionOpening == 0) {
                                if (mode == 19) {
                                    if (frameIndex >= 2) {
                                        frameIndex = 2;
                                        GameCanvas.transitionStep++;
                                        if (GameCanvas.transitionStep == 32) {
                                            GameCanvas.transitionOpening = 1;
                                        }
                                    }
                                } else {
                                    weapon = 2;
                                    mode = 19;
                                    frameIndex = 0;
                                    currentFrame = playerAnimTable[mode][frameIndex];
                                }
                                GameCanvas.keyStates[KEY_FIRE] = true;
                            } else {
                                if (level == 10) {
                                    dialogIndex = 30;
                                } else if (level == 11) {
                                    dialogIndex = 31;
                                } else if (level == 12) {
                                    dialogIndex = 32;
                                }
                                playTime = System.currentTimeMillis() - levelStartTime - pausedTime;
                                saveProgress(saveSlot);
                                levelCleared = false;
                                levelState = 5;
                                dialogEnd = dialogIndex + 0;
                                dialogLines = dialogTexts[dialogIndex];
                                dialogPos = 0;
                                sceneStep = 0;
                                alertMeter = 0;
                                alertedEnemies = 0;
                                defeatedCount = 0;
                                lifePoints = 100;
                                shotFired = 0;
                                hitCount = 0;
                                weapon = 2;
                                SpriteSheet.fadeLevel = 0;
                                SpriteSheet.spareByte = 0;
                                GameCanvas.keyStates[KEY_FIRE] = false;
                                break;
                            }
                        }
                        handleInput();
                        updateShots();
                        // Levels 0 to 2 scan the enemies from the last index down. An enemy that
                        // passes three tests sets markerSprite to 324 and the scan moves on. The
                        // enemy must be of type 5, be in state 8, or not overlap the probe 27 px
                        // right of the player. The probe must not be solid for markerSprite.
                        // checkObjectTouch must find no object at the probe. The first enemy that
                        // fails puts markerSprite back to 323, may open a one-time tip, stamps
                        // pauseStartTime and stops the scan. Because markerSprite changes inside
                        // the scan, later enemies are tested against the updated value.
                        if (level >= 0 && level <= 2) {
                            int i = enemies.length;
                            while (--i >= 0) {
                                // The enemy box is 16 by 40. Its left edge is at x plus |field 3|
                                // minus 10, and its top is at y minus the frame height plus 14.
                                // The player probe is 4 by 4, ending at the tested point. For
                                // example, x 100 and field 3 of -32 give a left edge of 122.
                                if (checkSolid(scrollX + playerX + 27, cameraY + playerY, markerSprite) != 1
                                        && (enemies[i][0] == 5 || enemies[i][7] == ENEMY_DEAD
                                        || rectsOverlap(enemies[i][1] + Math.abs(enemies[i][3]) - 10,
                                        enemies[i][2] - renderer.tileHeaders[enemies[i][8]][3] + 14, 16, 40,
                                        scrollX + playerX - 4 + 27, cameraY + playerY - 4, 4, 4) != 1)
                                        && checkObjectTouch(scrollX + playerX + 27, cameraY + playerY, 324) == 0) {
                                    markerSprite = 324;
                                    continue;
                                }
                                markerSprite = 323;
                                if (enemies[i][7] != ENEMY_DEAD && rectsOverlap(enemies[i][1] + Math.abs(enemies[i][3]) - 10,
                                        enemies[i][2] - renderer.tileHeaders[enemies[i][8]][3] + 14, 16, 40,
                                        scrollX + playerX - 4, cameraY + playerY - 4, 4, 4) == 1 && (tipFlags & 0x40L) == 0L) {
                                    levelState = 8;
                                    dialogIndex = 36;
                                    dialogEnd = dialogIndex + 0;
                                    dialogLines = dialogTexts[dialogIndex];
                                    dialogPos = 0;
                                    SpriteSheet.spareByte = 1;
                                    tipFlags |= 0x40L;
                                } else if (checkSolid(scrollX + playerX, cameraY + playerY, 324) == 1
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
                            // One-time tip once alertMeter passes 10.
                            if (alertMeter > 10 && (tipFlags & 0x200L) == 0L) {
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
                            // Blinking hint for the direction keys during the first frames
                            if (keyHintFrames < 30 && keyHintState != 8) {
                                if (keyHintFrames == 29 || (app.lastTime & 1L) == 0L) {
                                    // screenCols << 3 >> 2 equals screenCols * 2, so screenCols 60
                                    // puts the hint group at x 120 + 20. Frame 371 is drawn with
                                    // the direction arguments 2, 1, 0 and 3, the same argument the
                                    // pointer arrow uses.
                                    drawTextLimited("4", (screenCols << 3 >> 2) + 20, (screenRows << 3 >> 2) + 2, 5, 1);
                                    renderer.addDraw(scrollX + (screenCols << 3 >> 2) + 20 + 20,
                                            cameraY + (screenRows << 3 >> 2) + 2, 371, 4, 2);
                                    drawTextLimited("8", (screenCols << 3 >> 2) + 41 + 20, (screenRows << 3 >> 2) + 40, 5, 1);
                                    renderer.addDraw(scrollX + (screenCols << 3 >> 2) + 41 + 20,
                                            cameraY + (screenRows << 3 >> 2) + 20, 371, 4, 1);
                                    drawTextLimited("6", (screenCols << 3 >> 2) + 80 + 20, screenRows << 3 >> 2, 5, 1);
                                    renderer.addDraw(scrollX + (screenCols << 3 >> 2) + 60 + 20,
                                            cameraY + (screenRows << 3 >> 2), 371, 4, 0);
                                    drawTextLimited("2", (screenCols << 3 >> 2) + 39 + 20, (screenRows << 3 >> 2) - 40, 5, 1);
                                    renderer.addDraw(scrollX + (screenCols << 3 >> 2) + 39 + 20,
                                            cameraY + (screenRows << 3 >> 2) - 20, 371, 4, 3);
                                }
                                keyHintFrames++;
                            } else if (keyHintFrames == 30) {
                                keyHintState = 8;
                            }
                        }
                        // Draws a pointer toward the nearest target while alertMeter is below 400.
                        // Distances are compared squared, so no root is taken. With "<=" and a
                        // descending scan, a tie goes to the lowest index.
                        if (alertMeter < 400) {
                            // Arrow pointing at the nearest target
                            if (level >= 0 && level <= 2) {
                                int i = enemies.length;
                                while (--i >= 0) {
                                    if (enemies[i][7] != ENEMY_DEAD && enemies[i][7] != 9) {
                                        int dx = scrollX + playerX - enemies[i][1] - Math.abs(enemies[i][3]);
                                        int dy = cameraY + playerY - enemies[i][2];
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
                                // The arrow is drawn only after the key hint is over (keyHintState
                                // 8). The target must also be more than 4 * screenCols away
                                // horizontally or 2 * screenRows vertically; the shifts bind
                                // tighter than the comparison. Directions 0 and 2 sit at x 5 *
                                // screenCols and 3 * screenCols, for example 200 and 120 when
                                // screenCols is 40. Directions 1 and 3 share one spot. Adding
                                // (frameCounter & 1) << 1 makes the arrow jitter by 0 or 2 px.
                                if (keyHintState == 8 && (Math.abs(nearestDx) > screenCols << 2 || Math.abs(nearestDy) > screenRows << 1)) {
                                    int arrowX = 0;
                                    int arrowY = 0;
                                    if (arrowDir == 0) {
                                        arrowY = screenRows;
                                        arrowX = (screenCols << 2) + screenCols + ((canvas.frameCounter & 1) << 1);
                                    } else if (arrowDir == 2) {
                                        arrowY = screenRows;
                                        arrowX = (screenCols << 2) - screenCols + ((canvas.frameCounter & 1) << 1);
                                    } else if (arrowDir == 1) {
                                        arrowX = screenCols << 2;
                                        arrowY = ((canvas.frameCounter & 1) << 1) + screenRows;
                                    } else if (arrowDir == 3) {
                                        arrowX = screenCols << 2;
                                        arrowY = ((canvas.frameCounter & 1) << 1) + screenRows;
                                    }
                                    renderer.addDraw(scrollX + (arrowX + 16), cameraY + arrowY, 371, 4, arrowDir);
                                }
                                minDist = Integer.MAX_VALUE;
                            } else if (level >= 10 && level <= 12 || level == 7 && gateState == 2) {
                                int i = hazards.length;
                                while (--i >= 0) {
                                    if (hazards[i][0] == 5 && hazards[i][3] == 0) {
                                        int dx = scrollX + playerX - hazards[i][1];
                                        int dy = cameraY + playerY - hazards[i][2];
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
                                if (Math.abs(nearestDx) > screenCols << 1 || Math.abs(nearestDy) > screenRows << 1) {
                                    int arrowX = 0;
                                    int arrowY = 0;
                                    if (arrowDir == 0) {
                                        arrowY = (screenRows << 2) - 40;
                                        arrowX = (screenCols << 2) + screenCols + ((canvas.frameCounter & 1) << 1);
                                    } else if (arrowDir == 2) {
                                        arrowY = (screenRows << 2) - 40;
                                        arrowX = (screenCols << 2) - screenCols + ((canvas.frameCounter & 1) << 1);
                                    } else if (arrowDir == 1) {
                                        arrowX = screenCols << 2;
                                        arrowY = (screenRows << 2) - 40 + ((canvas.frameCounter & 1) << 1);
                                    } else if (arrowDir == 3) {
                                        arrowX = screenCols << 2;
                                        arrowY = (screenRows << 2) - 40 + ((canvas.frameCounter & 1) << 1);
                                    }
                                    renderer.addDraw(scrollX + (arrowX + 16), cameraY + arrowY + viewShiftY, 371, 4, arrowDir);
                                }
                                minDist = Integer.MAX_VALUE;
                            }
                        }
                        // On levels 3 and up, losing the ground in any of the listed modes
                        // switches to mode 8.
                        if (level != 0 && level != 1 && level != 2 && checkFooting() == 0
                                && (mode == 4 || mode == 35 || mode == 1 || mode == 3 || mode == 0 || mode == 2
                                || mode >= 13 && mode <= 17)) {
                            mode = 8;
                            frameIndex = 0;
                            currentFrame = playerAnimTable[mode][frameIndex];
                        }
                        if (level >= 0 && level <= 2) {
                            // The camera wobbles on levels 0 to 2 while markerSprite is 324, none
                            // of the direction keys is pressed, and scrollX is above 0. The motion
                            // follows a 21-frame cycle of canvas.frameCounter. On frames 1 to 10
                            // scrollX rises by one each frame, while cameraY falls on 1 to 5 and
                            // rises on 6 to 10. Frames 11 to 20 undo both moves, and frame 21
                            // resets the count, so the net shift per cycle is zero. Frame 10 takes
                            // the first branch, so the second branch starts at 11.
                            if (markerSprite == 324 && !isUpPressed() && !isDownPressed() && !isLeftPressed() && !isRightPressed() && scrollX > 0) {
                                canvas.frameCounter++;
                                if (canvas.frameCounter <= 10) {
                                    scrollX++;
                                    if (canvas.frameCounter <= 5) {
                                        cameraY--;
                                    } else {
                                        cameraY++;
                                    }
                                } else if (canvas.frameCounter >= 10 && canvas.frameCounter <= 20) {
                                    scrollX--;
                                    if (canvas.frameCounter <= 15) {
                                        cameraY++;
                                    } else {
                                        cameraY--;
                                    }
                                }
                                if (canvas.frameCounter >= 21) {
                                    canvas.frameCounter = 0;
                                }
                            }
                            // Levels 0 to 2 end when alertMeter reaches 400 or when all but one enemy
                            // is defeated, for example 7 of 8. The fade runs only when alertMeter is
                            // below 400; at 400 the switch happens on the same frame. Levels 0, 1
                            // and 2 continue as 10, 11 and 12.
                            if (alertMeter >= 400 || defeatedCount >= enemies.length - 1) {
                                if (GameCanvas.transitionStep < 32 && GameCanvas.transitionOpening == 0 && alertMeter < 400) {
                                    GameCanvas.transitionStep++;
                                    if (GameCanvas.transitionStep == 32) {
                                        GameCanvas.transitionOpening = 1;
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
                                    weapon = 1;
                                    lifePoints = 100;
                                    hitCount = 0;
                                    canvas.screen = 3;
                                    // With alertMeter at 400 or more, the player is placed at a fixed
                                    // spot for the level and all enemies are set up around them.
                                    // Dialog 34 then opens in levelState 5, whose end leads to
                                    // state 9 because alertMeter is still at least 400.
                                    if (alertMeter >= 400) {
                                        switch (level) {
                                            case 10:
                                                scrollX = 442;
                                                cameraY = 90;
                                                playerX = 86;
                                                playerY = 104;
                                                facing = 4;
                                                break;
                                            case 11:
                                                scrollX = 557;
                                                cameraY = 10;
                                                playerX = 88;
                                                playerY = 104;
                                                break;
                                            case 12:
                                                scrollX = 241;
                                                cameraY = 34;
                                                playerX = 88;
                                                playerY = 104;
                                                break;
                                            default:
                                                break;
                                        }
                                        levelReset = true;
                                        // Enemies above index length / 2 line up to the right of
                                        // the player, the rest to the left. With 8 enemies and the
                                        // player at x 500, index 7 goes to 788 and index 2 to 412.
                                        // The scan runs downward, so enemy 0 is rewritten last.
                                        // Every row, enemy 0 included, therefore takes its y from
                                        // the original enemies[0][2], minus 8 except on level 10.
                                        int i = enemies.length;
                                        while (--i >= 0) {
                                            enemies[i][0] = 5;
                                            if (i > enemies.length / 2) {
                                                enemies[i][1] = (short) (scrollX + playerX + 176 + i * 16);
                                                enemies[i][9] = 4;
                                                enemies[i][3] = -32;
                                            } else {
                                                enemies[i][1] = (short) (scrollX + playerX - 56 + i * -16);
                                                enemies[i][9] = 0;
                                            }
                                            enemies[i][2] = (short) (enemies[0][2] - (level == 10 ? 0 : 8));
                                            enemies[i][13] = 0;
                                            enemies[i][12] = 0;
                                            enemies[i][7] = 2;
                                            // Field 8 is looked up from the type, state and field
                                            // 12 written just above, so those three must be set
                                            // first.
                                            enemies[i][8] = enemyAnimTable[enemies[i][0]][enemies[i][7]][enemies[i][12]];
                                            enemies[i][10] = 200;
                                            enemies[i][5] = 24;
                                        }
                                        frameIndex = 0;
                                        currentFrame = playerAnimTable[mode][frameIndex];
                                        dialogIndex = 34;
                                        levelState = 5;
                                        dialogEnd = dialogIndex + 0;
                                        dialogLines = dialogTexts[dialogIndex];
                                        dialogPos = 0;
                                        canvas.frameCounter = 0;
                                        canvas.clearKeys();
                                    } else {
                                        // Below 400 alertMeter the level restarts from spawn.
                                        // Objects of type 62 with field 3 at 4 go back to 0, and
                                        // type 50 gets field 5 set to 2. Progress, counters and
                                        // the save are then written. playerX becomes 16 rather
                                        // than defaultOriginX.
                                        int i = objects.length;
                                        while (--i >= 0) {
                                            if (objects[i][0] == 62 && objects[i][3] == 4) {
                                                objects[i][3] = 0;
                                            }
                                            if (objects[i][0] == 50) {
                                                objects[i][5] = 2;
                                            }
                                        }
                                        if (enemies[0][0] == 5) {
                                            enemies[0][7] = 0;
                                        }
                                        levelState = 0;
                                        mode = 0;
                                        facing = 0;
                                        levelReset = false;
                                        scrollX = spawnX;
                                        cameraY = spawnY;
                                        playerX = 16;
                                        playerY = defaultOriginY;
                                        frameIndex = 0;
                                        currentFrame = playerAnimTable[mode][frameIndex];
                                        playTime = System.currentTimeMillis() - levelStartTime - pausedTime;
                                        saveProgress(saveSlot);
                                        saveCounters(saveSlot);
                                        saveGame(saveSlot);
                                    }
                                    // The view is rebuilt at the new camera before leaving.
                                    renderer.setScrollPosition(scrollX, cameraY);
                                    break;
                                }
                            }
                        }
                        advanceFrame();
                        if (mode == 37) {
                            hitCount = 0;
                        }
                        // hitCount, once a hit sets it to a value from 1 to 19, rises by one per
                        // frame and drops to 0 on the frame after it reaches 20, when hits land
                        // again. Starting at 1, it reaches 20 after 19 frames. Mode 37 cancels it.
                        if (hitCount > 0 && hitCount < 20) {
                            hitCount++;
                        } else {
                            hitCount = 0;
                        }
                        app.delayFrame(60L);
                        continue;
                    }
                    // Arrival at the level 7 gate
                    if (level == 7) {
                        dialogIndex = 35;
                        dialogEnd = dialogIndex + 0;
                        viewShiftY = 0;
                    }
                    dialogLines = dialogTexts[dialogIndex];
                    dialogPos = 0;
                    mode = 0;
                    frameIndex = 0;
                    currentFrame = playerAnimTable[mode][frameIndex];
                    levelState = 7;
                    SpriteSheet.spareByte = 0;
                    pauseStartTime = System.currentTimeMillis();
                } else {
                    openPauseMenu();
                }
            } catch (Exception ex) {
                pauseStartTime = System.currentTimeMillis();
                GameCanvas.keyStates[KEY_FIRE] = false;
                screenId = 13;
                leftSoftKey = 4;
                rightSoftKey = 4;
                returnScreen = 0;
                cursorIndex = 0;
                levelState = 0;
                try {
                    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/paper"));
                    readTileMap(stream);
                    stream.close();
                } catch (IOException e) {}
                menuItems = menuTables[screenId];
                canvas.screen = 2;
                renderer.setScrollPosition(0, 0);
            }
            break;
        }
        // Scripted scene. Unlike state 0, an exception here retries the frame in the same state.
        while (levelState == 3) {
            try {
                leftSoftKey = 2;
                rightSoftKey = 4;
                app.lastTime = System.currentTimeMillis();
                renderer.clearDrawQueue();
                renderer.clearFillQueue();
                renderer.scrollTo(scrollX, cameraY);
                if (pauseRequest != 1 && !isSoftRightPressed()) {
                    // isSkipPressed sets dialogDone, which below starts the fade and the exit from
                    // this scene.
                    if (isSkipPressed()) {
                        dialogDone = true;
                    }
                    if (gateState == 1) {
                        gateState = 3;
                    }
                    if (dialogIndex == 6) {
                        facing = 4;
                    } else {
                        facing = 0;
                    }
                    if (GameCanvas.transitionStep > 0 && GameCanvas.transitionOpening != 0) {
                        GameCanvas.transitionStep--;
                        if (GameCanvas.transitionStep == 0) {
                            GameCanvas.transitionOpening = 0;
                        }
                    }
                    updateObjects(0);
                    if (level == 3) {
                        renderer.addDraw(enemies[0][1], enemies[0][2] + 40, 373 + (sceneStep & 1), 4, 0);
                        renderer.addDraw(enemies[0][1], enemies[0][2] + 20, 373 + (sceneStep & 1), 4, 0);
                    }
                    // Enemy 0 is drawn from its animation parts, mirrored by field 9: (1 - (field9
                    // >> 1)) is 1 for 0 and -1 for 4. With field 9 at 0, a part lands at x - 25 +
                    // |field 3| + part x + width. At 4 it lands at x + 25 + |field 3| - part x -
                    // width.
                    int part = animations[enemies[0][8]].length;
                    while (--part >= 0) {
                        renderer.addDraw((1 - (enemies[0][9] >> 1)) * -25 + enemies[0][1] + Math.abs(enemies[0][3])
                                + (1 - (enemies[0][9] >> 1)) * animations[enemies[0][8]][part][1]
                                + (1 - (enemies[0][9] >> 1)) * renderer.tileHeaders[animations[enemies[0][8]][part][0] + 138][2],
                                enemies[0][2] + enemies[0][4] + animations[enemies[0][8]][part][2]
                                + renderer.tileHeaders[animations[enemies[0][8]][part][0] + 138][3],
                                animations[enemies[0][8]][part][0] + 138, 2, enemies[0][9]);
                    }
                    if (level == 3) {
                        renderer.addDraw(enemies[0][1] - 16, enemies[0][2] + 40, 373 + (sceneStep & 1), 4, 0);
                        renderer.addDraw(enemies[0][1] + 16, enemies[0][2] + 40, 373 + (sceneStep & 1), 4, 0);
                        renderer.addDraw(enemies[0][1], enemies[0][2] + 52, 372, 4, 0);
                        // Level 3 scene: once sceneStep reaches 5 it advances one per frame. It
                        // picks animations 76, 77, 78 and 79 for five frames each and stops at 25,
                        // where updateDialog takes over. Meanwhile KEY_RIGHT and mode 1 are forced
                        // every frame.
                        if (sceneStep >= 5 && sceneStep < 10) {
                            enemies[0][8] = 76;
                            sceneStep++;
                        } else if (sceneStep >= 10 && sceneStep < 15) {
                            enemies[0][8] = 77;
                            sceneStep++;
                            renderer.addDraw(enemies[0][1], enemies[0][2] + 40, 375 + (sceneStep & 1), 4, 0);
                        } else if (sceneStep >= 15 && sceneStep < 20) {
                            enemies[0][8] = 78;
                            sceneStep++;
                            renderer.addDraw(enemies[0][1], enemies[0][2] + (sceneStep << 1), 376 + (sceneStep & 1), 4, 0);
                        } else if (sceneStep >= 20 && sceneStep < 25) {
                            enemies[0][8] = 79;
                            sceneStep++;
                        }
                        advanceFrame();
                        GameCanvas.keyStates[KEY_RIGHT] = true;
                        mode = 1;
                        facing = 0;
                    }
                    drawPlayer();
                    if (dialogDone) {
                        if (SpriteSheet.fadeLevel == 4) {
                            SpriteSheet.spareByte = 1;
                        }
                        if (GameCanvas.transitionStep < 32 && GameCanvas.transitionOpening == 0) {
                            GameCanvas.transitionStep++;
                            if (GameCanvas.transitionStep == 32) {
                                GameCanvas.transitionOpening = 1;
                            }
                        } else {
                            dialogDone = false;
                            SpriteSheet.spareByte = 0;
                            canvas.clearKeys();
                            // Level 3 moves on to levelState 12. The camera position is kept in
                            // spawnX and spawnY, which state 12 uses to place the camera again.
                            if (level == 3) {
                                enemies[1][1] = 528;
                                enemies[1][2] = 528;
                                sceneStep = 26;
                                spawnX = scrollX;
                                spawnY = cameraY;
                                scrollX = 448;
                                cameraY = 424;
                                renderer.scrollTo(448, 424);
                                levelState = 12;
                                GameCanvas.fadeColor = 0;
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
                                pausedTime += System.currentTimeMillis() - pauseStartTime;
                                pauseStartTime = System.currentTimeMillis();
                                playTime = System.currentTimeMillis() - levelStartTime - pausedTime;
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
                                readTileMap(stream);
                                stream.close();
                            } catch (IOException e) {}
                            canvas.screen = 2;
                            dialogIndex = 26;
                            dialogEnd = dialogIndex + 0;
                            screenId = 25;
                            menuItems = menuTables[screenId];
                            dialogLines = dialogTexts[dialogIndex];
                            dialogPos = 0;
                            leftSoftKey = 0;
                            rightSoftKey = 4;
                            renderer.setScrollPosition(0, 0);
                            break;
                        }
                    }
                    // Dialog fade: fadeLevel runs from 0 to 4, one step per frame. It goes down
                    // while spareByte is set and up while spareByte is 0. The dialog is only
                    // updated at 4, so it takes four frames to show from 0.
                    if (SpriteSheet.fadeLevel > 0 && SpriteSheet.spareByte != 0) {
                        SpriteSheet.fadeLevel--;
                    }
                    if (SpriteSheet.fadeLevel == 4 && level == 7) {
                        updateDialog();
                    } else if (SpriteSheet.fadeLevel == 4 && sceneStep == 25 && level == 3) {
                        updateDialog();
                    }
                    if (SpriteSheet.fadeLevel < 4 && SpriteSheet.spareByte == 0) {
                        SpriteSheet.fadeLevel++;
                    }
                    drawSoftKeyLabels();
                    app.delayFrame(60L);
                    continue;
                }
                openPauseMenu();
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
                renderer.scrollTo(scrollX + viewShiftX, cameraY + viewShiftY);
                if (pauseRequest != 1 && !isSoftRightPressed()) {
                    updateObjects(0);
                    updateEnemies();
                    updateObjects(1);
                    updateTraps();
                    updateEffects();
                    app.delayFrame(60L);
                    continue;
                }
                openPauseMenu();
            } catch (Exception ex) {
                continue;
            }
            break;
        }
        // Shows a dialog after a level event until isSelectPressed reports its end. With sceneStep 5,
        // handlePageAdvance runs instead and isSelectPressed is not consulted.
        while (levelState == 5) {
            try {
                if (GameCanvas.transitionStep > 0 && GameCanvas.transitionOpening != 0) {
                    GameCanvas.transitionStep--;
                    if (GameCanvas.transitionStep == 0) {
                        GameCanvas.transitionOpening = 0;
                    }
                }
                app.lastTime = System.currentTimeMillis();
                renderer.clearDrawQueue();
                renderer.clearFillQueue();
                renderer.scrollTo(scrollX, cameraY);
                if (pauseRequest != 1 && !isSoftRightPressed()) {
                    if (!isSelectPressed() || sceneStep == 5) {
                        if (sceneStep == 5) {
                            handlePageAdvance();
                        } else {
                            updateDialog();
                        }
                        app.delayFrame(60L);
                        continue;
                    }
                    // Routing after the dialog: level 7 resumes play, and alertMeter of 400 or more
                    // goes to state 9. Otherwise levels 10, 11 and 12 map to 1, 2 and 9. The three
                    // checks run in sequence, and none of the targets is 11 or 12, so no value is
                    // mapped twice.
                    if (level == 7) {
                        levelState = 0;
                    } else if (alertMeter >= 400) {
                        levelState = 9;
                        mode = 21;
                        climbDirection = 1;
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
                        saveSettings();
                        if (level != 1 && level != 2) {
                            // Level 9 starts with a fresh read of "/9" and its intro in levelState
                            // 11, with dialog from 48 to 51. Read errors are ignored, as with the
                            // paper resource.
                            if (level == 9) {
                                sceneStep = 0;
                                lifePoints = 100;
                                hitCount = 0;
                                alertMeter = 0;
                                alertedEnemies = 0;
                                defeatedCount = 0;
                                canvas.screen = 3;
                                try {
                                    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/9"));
                                    readTileMap(stream);
                                    readLevelHeader(stream);
                                    stream.close();
                                } catch (IOException e) {}
                                playerX = defaultOriginX;
                                playerY = defaultOriginY;
                                scrollX = spawnX;
                                cameraY = spawnY;
                                GameCanvas.transitionStep = 0;
                                GameCanvas.transitionOpening = 0;
                                weapon = 2;
                                mode = 0;
                                facing = 0;
                                frameIndex = 0;
                                currentFrame = playerAnimTable[mode][frameIndex];
                                levelState = 11;
                                cutsceneMove = 0;
                                dialogIndex = 48;
                                dialogEnd = dialogIndex + 3;
                                dialogLines = dialogTexts[dialogIndex];
                                dialogPos = 0;
                                renderer.setScrollPosition(scrollX, cameraY);
                            } else {
                                screenId = 14;
                                leftSoftKey = 0;
                                rightSoftKey = 4;
                                cursorIndex = 0;
                                levelState = 0;
                                try {
                                    DataInputStream stream = new DataInputStream(getClass()
                                            .getResourceAsStream("/paper"));
                                    readTileMap(stream);
                                    stream.close();
                                } catch (IOException e) {}
                                menuItems = menuTables[screenId];
                                scrollX = 0;
                                cameraY = 0;
                                canvas.screen = 2;
                                renderer.setScrollPosition(0, 0);
                            }
                        } else {
                            beginLevel();
                        }
                    }
                    canvas.clearKeys();
                } else {
                    openPauseMenu();
                }
            } catch (Exception ex) {
                continue;
            }
            break;
        }
        while (levelState == 6) {
            try {
                leftSoftKey = 2;
                rightSoftKey = 4;
                app.lastTime = System.currentTimeMillis();
                renderer.clearDrawQueue();
                renderer.clearFillQueue();
                if (pauseRequest != 1 && !isSoftRightPressed()) {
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
                    openPauseMenu();
                }
            } catch (Exception ex) {
                continue;
            }
            break;
        }
        // Gate scene of level 7 and start of level 8. While dialogDone is clear, the dialog fades
        // in and runs. Once fadeLevel is back at 0, the camera pans.
        while (levelState == 7) {
            try {
                leftSoftKey = 2;
                rightSoftKey = 4;
                app.lastTime = System.currentTimeMillis();
                renderer.clearDrawQueue();
                renderer.clearFillQueue();
                renderer.scrollTo(scrollX + viewShiftX, cameraY + viewShiftY);
                if (pauseRequest != 1 && !isSoftRightPressed()) {
                    updateObjects(0);
                    updateEnemies();
                    updateObjects(1);
                    drawPlayer();
                    handleInput();
                    updateTraps();
                    updateEffects();
                    if (!dialogDone) {
                        if (SpriteSheet.fadeLevel > 0 && SpriteSheet.spareByte != 0) {
                            SpriteSheet.fadeLevel--;
                        }
                        if (SpriteSheet.fadeLevel == 4) {
                            updateDialog();
                        }
                        if (SpriteSheet.fadeLevel < 4 && SpriteSheet.spareByte == 0) {
                            SpriteSheet.fadeLevel++;
                        }
                        // Skipping with isSkipPressed marks the pan as done and fades the dialog out.
                        // At fadeLevel 0 it restores the view shift to -32, 32 and resumes play.
                        if (isSkipPressed()) {
                            scrollDone = 1;
                            if (SpriteSheet.fadeLevel == 4) {
                                SpriteSheet.spareByte = 1;
                            }
                            dialogDone = false;
                            if (SpriteSheet.fadeLevel == 0) {
                                viewShiftY = 32;
                                viewShiftX = -32;
                                levelState = 0;
                                SpriteSheet.spareByte = 0;
                                pausedTime += System.currentTimeMillis() - pauseStartTime;
                                break;
                            }
                        }
                        if (SpriteSheet.fadeLevel == 0) {
                            // Level 8 starts its timer here, so time spent in this scene does not
                            // count. It also sets enemy 0 to state 2.
                            if (level == 8) {
                                levelState = 0;
                                SpriteSheet.spareByte = 0;
                                levelStartTime = System.currentTimeMillis();
                                pausedTime = 0L;
                                saveProgress(saveSlot);
                                saveCounters(saveSlot);
                                saveGame(saveSlot);
                                enemies[0][7] = 2;
                                break;
                            }
                            // Pan the camera to the gate and back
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
                                    if (SpriteSheet.fadeLevel == 0) {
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
                    // A set dialogDone starts the fade-out and ends this call with levelState
                    // still 7. The next runLoop call comes back to this loop.
                    if (SpriteSheet.fadeLevel == 4) {
                        SpriteSheet.spareByte = 1;
                    }
                    dialogDone = false;
                } else {
                    openPauseMenu();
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
                renderer.scrollTo(scrollX + (facing == 0 ? 0 : viewShiftX), cameraY + viewShiftY);
                int i = objects.length;
                while (--i >= 0) {
                    // Each type-52 object with field 5 at 0 gets its three tiles replaced by 451,
                    // 452 and 451, and the originals are kept in fields 7 to 9. The check on the
                    // left tile stops a second pass from overwriting the saved originals. The tile
                    // index is (y / 8) * mapTilesWide + x / 8. For example, x 80, y 40 and mapTilesWide
                    // 100 give 509, 510 and 511.
                    if (objects[i][0] == 52 && objects[i][5] == 0
                            && renderer.tileMap[objects[i][2] / 8 * renderer.mapTilesWide + (objects[i][1] - 8) / 8] != 451) {
                        objects[i][7] = renderer.tileMap[objects[i][2] / 8 * renderer.mapTilesWide + (objects[i][1] - 8) / 8];
                        objects[i][8] = renderer.tileMap[objects[i][2] / 8 * renderer.mapTilesWide + objects[i][1] / 8];
                        objects[i][9] = renderer.tileMap[objects[i][2] / 8 * renderer.mapTilesWide + (objects[i][1] + 8) / 8];
                        renderer.tileMap[objects[i][2] / 8 * renderer.mapTilesWide + (objects[i][1] - 8) / 8] = 451;
                        renderer.tileMap[objects[i][2] / 8 * renderer.mapTilesWide + objects[i][1] / 8] = 452;
                        renderer.tileMap[objects[i][2] / 8 * renderer.mapTilesWide + (objects[i][1] + 8) / 8] = 451;
                        renderer.drawTileRegion(objects[i][1] - 8, objects[i][2], 24, 8);
                    }
                }
                if (pauseRequest != 1 && !isSoftRightPressed()) {
                    if (SpriteSheet.fadeLevel < 4 && SpriteSheet.spareByte != 0) {
                        SpriteSheet.fadeLevel++;
                    }
                    updateDialog();
                    // dialogDone ends the tip: the fade is reset, play resumes, and the paused
                    // time is counted.
                    if (!dialogDone) {
                        app.delayFrame(60L);
                        continue;
                    }
                    canvas.clearKeys();
                    SpriteSheet.fadeLevel = 0;
                    SpriteSheet.spareByte = 0;
                    levelState = 0;
                    pausedTime += System.currentTimeMillis() - pauseStartTime;
                    dialogDone = false;
                } else {
                    openPauseMenu();
                }
            } catch (Exception ex) {
                continue;
            }
            break;
        }
        // Scripted sequence at a fixed fadeLevel of 3, paced at 90 instead of 60. With alertMeter at
        // 400 or more, the player moves by forced keys. Otherwise the script steers around hazards
        // 3 and 5, so hazards needs at least six entries.
        while (levelState == 9) {
            if (GameCanvas.transitionStep > 0 && GameCanvas.transitionOpening != 0) {
                GameCanvas.transitionStep--;
                if (GameCanvas.transitionStep == 0) {
                    GameCanvas.transitionOpening = 0;
                }
            }
            try {
                leftSoftKey = 2;
                rightSoftKey = 4;
                app.lastTime = System.currentTimeMillis();
                renderer.clearDrawQueue();
                renderer.clearFillQueue();
                renderer.scrollTo(scrollX, cameraY + viewShiftY);
                SpriteSheet.fadeLevel = 3;
                if (pauseRequest != 1 && !isSoftRightPressed()) {
                    drawPlayer();
                    if (!isSkipPressed()) {
                        if (alertMeter >= 400) {
                            if (mode == 20) {
                                canvas.clearKeys();
                                GameCanvas.keyStates[KEY_DOWN] = true;
                                mode = 21;
                                frameIndex = 0;
                                climbDirection = 1;
                                canvas.frameCounter = 0;
                            } else if (mode == 0 || GameCanvas.keyStates[KEY_RIGHT]) {
                                facing = 0;
                                GameCanvas.keyStates[KEY_RIGHT] = true;
                                mode = 1;
                                // frameCounter grows by 2 per frame, and play resumes once it
                                // passes 40, which takes 21 frames from 0.
                                canvas.frameCounter += 2;
                                if (canvas.frameCounter > 40) {
                                    canvas.clearKeys();
                                    levelState = 0;
                                    canvas.frameCounter = 0;
                                    pausedTime += System.currentTimeMillis() - pauseStartTime;
                                    break;
                                }
                            }
                        } else {
                            updateDialog();
                            if (scrollX + playerX < hazards[3][1]) {
                                GameCanvas.keyStates[KEY_RIGHT] = true;
                                mode = 1;
                            } else if (scrollX + playerX >= hazards[3][1] && cameraY + playerY <= hazards[3][2]
                                    && hazards[3][3] == 0) {
                                if (isRightPressed()) {
                                    GameCanvas.keyStates[KEY_RIGHT] = false;
                                    mode = 0;
                                } else if (frameIndex == 0 && mode == 0) {
                                    GameCanvas.keyStates[KEY_UP] = true;
                                    climbJumpTick = 0;
                                    mode = 34;
                                } else if (frameIndex == playerAnimTable[mode].length) {
                                    cameraY -= 12;
                                    hazards[3][3] = 1;
                                    grabHold(-24, 24);
                                    GameCanvas.keyStates[KEY_UP] = true;
                                }
                            } else if (mode == 20 && frameIndex > 0) {
                                if (cameraY + playerY <= hazards[5][2]) {
                                    canvas.clearKeys();
                                    GameCanvas.keyStates[KEY_RIGHT] = true;
                                    mode = 9;
                                } else {
                                    GameCanvas.keyStates[KEY_UP] = true;
                                    mode = 21;
                                    frameIndex = 0;
                                    climbDirection = 0;
                                }
                            } else if (mode == 0 && frameIndex == 1) {
                                mode = 19;
                                frameIndex = 0;
                                currentFrame = playerAnimTable[mode][frameIndex];
                            } else if (mode == 19 && frameIndex == 3) {
                                mode = 19;
                                frameIndex = 2;
                                currentFrame = playerAnimTable[mode][frameIndex];
                                // The sequence ends once GameCanvas.fadeColor equals -16777216. The
                                // player then returns to spawn and the level timer restarts.
                                if (GameCanvas.fadeColor == -16777216) {
                                    mode = 0;
                                    frameIndex = 0;
                                    levelState = 0;
                                    canvas.clearKeys();
                                    scrollX = spawnX;
                                    cameraY = spawnY;
                                    playerX = defaultOriginX;
                                    playerY = defaultOriginY;
                                    hazards[3][3] = 0;
                                    hazards[4][3] = 0;
                                    hazards[5][3] = 0;
                                    levelStartTime = System.currentTimeMillis();
                                    pausedTime = 0L;
                                    playTime = 0L;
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
                        leftSoftKey = 2;
                        rightSoftKey = 4;
                        drawSoftKeyLabels();
                        app.delayFrame(90L);
                        continue;
                    }
                    // isSkipPressed skips the sequence with the same outcome as its normal end. Below
                    // 400 alertMeter the player goes back to spawn; otherwise to a fixed spot for the
                    // level.
                    canvas.clearKeys();
                    GameCanvas.keyStates[KEY_UP] = false;
                    GameCanvas.keyStates[KEY_DOWN] = false;
                    GameCanvas.keyStates[KEY_RIGHT] = false;
                    if (alertMeter < 400) {
                        levelState = 0;
                        scrollX = spawnX;
                        cameraY = spawnY;
                        playerX = defaultOriginX;
                        playerY = defaultOriginY;
                        hazards[3][3] = 0;
                        hazards[4][3] = 0;
                        hazards[5][3] = 0;
                        levelStartTime = System.currentTimeMillis();
                        pausedTime = 0L;
                        playTime = 0L;
                        saveGame(saveSlot);
                    } else {
                        levelState = 0;
                        mode = 0;
                        frameIndex = 0;
                        currentFrame = playerAnimTable[mode][frameIndex];
                        if (level == 10) {
                            scrollX = 542;
                            cameraY = 210;
                            playerX = 88;
                            playerY = 104;
                        } else if (level == 11) {
                            scrollX = 662;
                            cameraY = 258;
                            playerX = 88;
                            playerY = 104;
                        } else if (level == 12) {
                            scrollX = 364;
                            cameraY = 274;
                            playerX = 88;
                            playerY = 104;
                        }
                        viewShiftX = 32;
                        viewShiftY = 0;
                        pausedTime += System.currentTimeMillis() - pauseStartTime;
                    }
                } else {
                    canvas.clearKeys();
                    openPauseMenu();
                }
            } catch (Exception ex) {
                continue;
            }
            break;
        }
        // Closing scene. isSkipPressed sets cutsceneStep 1, playerX 32, and transitionStep 32 with
        // transitionOpening 0. The fade check below then fails at once, so the paper page opens on the same
        // frame.
        while (levelState == 10) {
            try {
                leftSoftKey = 2;
                rightSoftKey = 4;
                app.lastTime = System.currentTimeMillis();
                renderer.clearDrawQueue();
                renderer.clearFillQueue();
                renderer.scrollTo(scrollX, cameraY);
                SpriteSheet.fadeLevel = 4;
                if (pauseRequest != 1 && !isSoftRightPressed()) {
                    if (isSkipPressed()) {
                        GameCanvas.keyStates[KEY_SOFT_LEFT] = false;
                        GameCanvas.transitionStep = 32;
                        GameCanvas.transitionOpening = 0;
                        cutsceneStep = 1;
                        playerX = 32;
                        stopMusic();
                    }
                    if (isSelectPressed()) {
                        // isSelectPressed jumps the timer to the next stop: 30 if below it, otherwise
                        // 60.
                        canvas.frameCounter = canvas.frameCounter < 30 ? 30 : 60;
                    }
                    int leftPart = animations[57].length;
                    while (--leftPart >= 0) {
                        renderer.addDraw(112 - animations[57][leftPart][1] - renderer.tileHeaders[animations[57][leftPart][0] + 138][2],
                                312 + animations[57][leftPart][2] + renderer.tileHeaders[animations[57][leftPart][0] + 138][3],
                                animations[57][leftPart][0] + 138, 2, 4);
                    }
                    int middlePart = animations[59].length;
                    while (--middlePart >= 0) {
                        renderer.addDraw(160 - animations[59][middlePart][1] - renderer.tileHeaders[animations[59][middlePart][0] + 138][2],
                                312 + animations[59][middlePart][2] + renderer.tileHeaders[animations[59][middlePart][0] + 138][3],
                                animations[59][middlePart][0] + 138, 2, 4);
                    }
                    int rightPart = animations[56].length;
                    while (--rightPart >= 0) {
                        // Part 0 of this group (frame 138) is drawn with 1 as the fourth argument;
                        // all other parts use 2.
                        renderer.addDraw(224 - animations[56][rightPart][1] - renderer.tileHeaders[animations[56][rightPart][0] + 138][2],
                                312 + animations[56][rightPart][2] + renderer.tileHeaders[animations[56][rightPart][0] + 138][3],
                                animations[56][rightPart][0] + 138, animations[56][rightPart][0] + 138 > 138 ? 2 : 1, 4);
                    }
                    drawPlayer();
                    updateDialog();
                    updateEffects();
                    // Step 0 waits 30 frames and walks with KEY_RIGHT until playerX reaches 64. It
                    // then waits until frameCounter reaches 60, queues event 9 and switches to
                    // step 1. Step 1 walks back with KEY_LEFT until playerX is 32, then fades out.
                    if (cutsceneStep == 0) {
                        if (canvas.frameCounter >= 30) {
                            if (playerX < 64) {
                                GameCanvas.keyStates[KEY_RIGHT] = true;
                                facing = 0;
                                mode = 1;
                            } else {
                                GameCanvas.keyStates[KEY_RIGHT] = false;
                                if (canvas.frameCounter >= 60) {
                                    // The event x is 2 * screenCols when facing is not 4 and
                                    // viewShiftX is nonzero, else 4 * screenCols.
                                    queueEffect(9, 20000, facing != 4 && viewShiftX != 0 ? screenCols << 1 : screenCols << 2,
                                            playerY, facing, playerY);
                                    cutsceneStep = 1;
                                    canvas.frameCounter = 0;
                                } else {
                                    canvas.frameCounter++;
                                }
                            }
                        } else {
                            canvas.frameCounter++;
                        }
                        if (canvas.frameCounter < 60) {
                            renderer.addDraw(144, 336, 351, 4, 0);
                        }
                    } else if (playerX > 32) {
                        GameCanvas.keyStates[KEY_LEFT] = true;
                        facing = 4;
                        mode = 1;
                    } else {
                        GameCanvas.keyStates[KEY_LEFT] = false;
                        if (GameCanvas.transitionStep < 32 && GameCanvas.transitionOpening == 0) {
                            GameCanvas.transitionStep++;
                            if (GameCanvas.transitionStep == 32) {
                                GameCanvas.transitionOpening = 1;
                            }
                        } else {
                            try {
                                DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/paper"));
                                readTileMap(stream);
                                stream.close();
                            } catch (IOException e) {}
                            dialogIndex = 23;
                            dialogEnd = dialogIndex + 0;
                            dialogLines = dialogTexts[dialogIndex];
                            dialogPos = 0;
                            levelState = 0;
                            rightSoftKey = 4;
                            screenId = 25;
                            leftSoftKey = 0;
                            rightSoftKey = 4;
                            menuItems = menuTables[screenId];
                            canvas.screen = 2;
                            renderer.clearFillQueue();
                            renderer.setScrollPosition(0, 0);
                        }
                    }
                    advanceFrame();
                    drawSoftKeyLabels();
                    app.delayFrame(90L);
                    continue;
                }
                openPauseMenu();
                stopMusic();
            } catch (Exception ex) {
                continue;
            }
            break;
        }
        // Level 9 intro. The player is held on mode 19 frame 2 until dialog 51; after that,
        // sprites update only when cutsceneMove is 1. Skipping with isSkipPressed opens the same
        // dialog 12 scene as the level 9 finish in state 0. Unlike states 3 to 10, exceptions here
        // are not caught and leave runLoop.
        while (levelState == 11) {
            leftSoftKey = 2;
            rightSoftKey = 4;
            app.lastTime = System.currentTimeMillis();
            renderer.clearDrawQueue();
            renderer.clearFillQueue();
            renderer.scrollTo(scrollX + viewShiftX, cameraY);
            if (pauseRequest == 1 || isSoftRightPressed()) {
                openPauseMenu();
                break;
            }
            if (!isSkipPressed()) {
                SpriteSheet.fadeLevel = 3;
                int part = animations[93].length;
                while (--part >= 0) {
                    renderer.addDraw(224 - animations[93][part][1] - renderer.tileHeaders[animations[93][part][0] + 138][2],
                            136 + animations[93][part][2] + renderer.tileHeaders[animations[93][part][0] + 138][3],
                            animations[93][part][0] + 138, 2, 4);
                }
                drawPlayer();
                updateDialog();
                updateShots();
                if (dialogIndex != 51) {
                    mode = 19;
                    frameIndex = 2;
                    currentFrame = playerAnimTable[mode][frameIndex];
                } else if (cutsceneMove == 1) {
                    updateEnemies();
                }
                advanceFrame();
                drawSoftKeyLabels();
                app.delayFrame(60L);
                continue;
            }
            sceneStep = 3;
            GameCanvas.curtainTop = 60;
            levelState = 6;
            dialogIndex = 12;
            dialogEnd = dialogIndex + 2;
            dialogLines = dialogTexts[dialogIndex];
            dialogPos = 0;
            GameCanvas.transitionStep = 0;
            GameCanvas.transitionOpening = 0;
            SpriteSheet.fadeLevel = 0;
            canvas.clearKeys();
            try {
                backgroundImage = Image.createImage("/" + level + ".png");
            } catch (Exception e) {}
            break;
        }
        // Level 3 follow-up with the camera at 448,424. Once field 3 of enemy 1 reaches its field
        // 5, that enemy stops. When fadeColor is -16777216, enemy 1 moves to 960,912 and play
        // resumes 32 px left of the saved spawn. Skipping does the same at once and sets fadeColor
        // itself.
        while (levelState == 12) {
            leftSoftKey = 2;
            rightSoftKey = 4;
            app.lastTime = System.currentTimeMillis();
            renderer.clearDrawQueue();
            renderer.clearFillQueue();
            renderer.scrollTo(scrollX + viewShiftX, cameraY);
            if (pauseRequest == 1 || isSoftRightPressed()) {
                openPauseMenu();
                break;
            }
            if (!isSkipPressed()) {
                SpriteSheet.fadeLevel = 4;
                if (GameCanvas.transitionStep > 0 && GameCanvas.transitionOpening != 0) {
                    GameCanvas.transitionStep--;
                    if (GameCanvas.transitionStep == 0) {
                        GameCanvas.transitionOpening = 0;
                    }
                }
                int part = animations[20].length;
                while (--part >= 0) {
                    renderer.addDraw(592 - animations[20][part][1] - renderer.tileHeaders[animations[20][part][0] + 138][2],
                            520 + animations[20][part][2] + renderer.tileHeaders[animations[20][part][0] + 138][3],
                            animations[20][part][0] + 138, 2, 4);
                }
                updateEnemies();
                updateDialog();
                if (enemies[1][3] >= enemies[1][5]) {
                    GameCanvas.keyStates[KEY_SOFT_LEFT] = false;
                    enemies[1][7] = 0;
                    if (GameCanvas.fadeColor == -16777216) {
                        enemies[1][1] = 960;
                        enemies[1][2] = 912;
                        enemies[1][3] = -24;
                        enemies[1][9] = 4;
                        enemies[1][7] = 2;
                        scrollX = spawnX - 32;
                        cameraY = spawnY;
                        levelState = 0;
                        renderer.scrollTo(scrollX, cameraY);
                        break;
                    }
                } else if (dialogIndex == 55) {
                    enemies[1][7] = 1;
                }
                drawSoftKeyLabels();
                app.delayFrame(60L);
                continue;
            }
            GameCanvas.fadeColor = -16777216;
            enemies[1][1] = 960;
            enemies[1][2] = 912;
            enemies[1][3] = -24;
            enemies[1][9] = 4;
            enemies[1][7] = 2;
            scrollX = spawnX - 32;
            cameraY = spawnY;
            levelState = 0;
            renderer.scrollTo(scrollX, cameraY);
            break;
        }
        // Loops until dialogDone or isSkipPressed switches to levelState 6. That frame still draws
        // and updates the dialog; then the loop condition ends it and runLoop returns, so state 6
        // runs on the next call. This loop has no try, so its exceptions propagate.
        while (levelState == 13) {
            leftSoftKey = 2;
            rightSoftKey = 4;
            app.lastTime = System.currentTimeMillis();
            renderer.clearDrawQueue();
            renderer.clearFillQueue();
            renderer.scrollTo(scrollX, cameraY);
            SpriteSheet.fadeLevel = 4;
            if (dialogDone || isSkipPressed()) {
                GameCanvas.keyStates[KEY_SOFT_LEFT] = false;
                dialogDone = false;
                dialogIndex = 15;
                dialogLines = dialogTexts[dialogIndex];
                dialogEnd = dialogIndex + 2;
                sceneStep = 4;
                GameCanvas.animStep = 0;
                levelState = 6;
                try {
                    backgroundImage = Image.createImage("/4.png");
                } catch (Exception e) {}
            }
            if (pauseRequest == 1 || isSoftRightPressed()) {
                openPauseMenu();
                break;
            }
            int part = animations[93].length;
            while (--part >= 0) {
                renderer.addDraw(160 - animations[93][part][1] - renderer.tileHeaders[animations[93][part][0] + 138][2],
                        136 + animations[93][part][2] + renderer.tileHeaders[animations[93][part][0] + 138][3],
                        animations[93][part][0] + 138, 2, 4);
            }
            drawPlayer();
            updateDialog();
            drawSoftKeyLabels();
            app.delayFrame(60L);
        }
    }

    public void update() {
        // This is stamped before any drawing or state update for the frame.
        app.lastTime = System.currentTimeMillis();
        // The background is skipped for screen states 17, 18, 23 and 25, and for 15 when it was
        // entered from 17.
        if (screenId != 17 && (screenId != 15 || returnScreen != 17) && screenId != 23
                && screenId != 25 && screenId != 18) {
            renderer.clearDrawQueue();
        }
        renderer.clearFillQueue();
        renderer.scrollTo(40, 24);
        handleMenu();
        drawSoftKeyLabels();
        app.delayFrame(90L);
    }

    private void drawBoss() {
        if (level == 3 && scrollX >= 700 && cameraY >= 700) {
            // (sceneStep & 1) alternates tile 373 and 374 from frame to frame.
            renderer.addDraw(enemies[0][1], enemies[0][2] + 40, 373 + (sceneStep & 1), 4, 0);
            renderer.addDraw(enemies[0][1], enemies[0][2] + 20, 373 + (sceneStep & 1), 4, 0);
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

            renderer.addDraw(enemies[0][1] - 16, enemies[0][2] + 40, 373 + (sceneStep & 1), 4, 0);
            renderer.addDraw(enemies[0][1] + 16, enemies[0][2] + 40, 373 + (sceneStep & 1), 4, 0);
            renderer.addDraw(enemies[0][1], enemies[0][2] + 52, 372, 4, 0);
            // While sceneStep is 0-4, it cycles 0,1,2,3,4,0 and keeps facing at 0. Values above
            // 4 are left to the block below.
            if (sceneStep < 4) {
                facing = 0;
                sceneStep++;
            } else if (sceneStep == 4) {
                sceneStep = 0;
            }

            if (sceneStep < 5 && checkTriggerZone() == 1) {
                dialogIndex = 0;
                // dialogEnd is set three entries past dialogIndex, so texts 0 to 3 are used.
                dialogEnd = dialogIndex + 3;
                dialogLines = dialogTexts[dialogIndex];
                dialogPos = 0;
                levelState = 3;
                leftSoftKey = 2;
                rightSoftKey = 4;
                GameCanvas.curtainTop = 0;
                GameCanvas.curtainBottom = 0;
                mode = 0;
                frameIndex = 0;
                currentFrame = playerAnimTable[mode][frameIndex];
                pauseStartTime = System.currentTimeMillis();
            }

            // Above 25, sceneStep loops over 26-29. The boss frame jumps from 79 to 81, then
            // steps up only when sceneStep is a multiple of 4, and wraps from 83 back to 81.
            if (sceneStep > 25) {
                sceneStep++;
                if (sceneStep == 30) {
                    sceneStep = 26;
                }

                if (enemies[0][8] == 79) {
                    enemies[0][8] = 81;
                } else if (enemies[0][8] < 83 && (sceneStep & 3) == 0) {
                    enemies[0][8]++;
                } else if (enemies[0][8] == 83) {
                    enemies[0][8] = 81;
                }
            }
        }
    }

    private void updateScrolling() {
        // Horizontal bounds here come from scrollX, screenCols * 8 and mapCols * 8. At either
        // end, and in levels 0-2, the lead offset is reset to 0.
        if (scrollX <= 0 || scrollX + screenCols * 8 >= mapCols * 8 || level >= 0 && level <= 2) {
            viewShiftX = 0;
        } else if ((mode < 20 || mode > 24) && (mode < 29 || mode > 32) && mode != 36 && mode != 26 && mode != 40) {
            if (facing == 0) {
                if (viewShiftX < 32) {
                    viewShiftX += 4;
                }

                if (levelState == 11 && viewShiftX > 32) {
                    viewShiftX -= 4;
                }
            } else if (viewShiftX > -32) {
                viewShiftX -= 4;
            }
        } else {
            // In the modes listed above, viewShiftX is pulled toward 0 in steps of 8. Both ifs run
            // in one call.
            if (viewShiftX < 0) {
                viewShiftX += 8;
            }

            if (viewShiftX > 0) {
                viewShiftX -= 8;
            }
        }

        // Levels 4-6 and 10-12 ease viewShiftY toward 32 by 2; levels 0-2 keep it at 0. Elsewhere
        // modes 2, 3, 16, 17 and 25 grow it to 48 by 4, and other modes shrink it to 32.
        if ((level < 4 || level > 6) && (level < 10 || level > 12)) {
            if (level >= 0 && level <= 2) {
                viewShiftY = 0;
            } else if (mode != 2 && mode != 3 && mode != 16 && mode != 17 && mode != 25) {
                if (viewShiftY > 32) {
                    viewShiftY -= 4;
                }
            } else if (viewShiftY < 48) {
                viewShiftY += 4;
            }
        } else {
            if (viewShiftY < 32) {
                viewShiftY += 2;
            }

            if (viewShiftY > 32) {
                viewShiftY -= 2;
            }
        }
    }

    private void handleInput() {
        if (level >= 0 && level <= 2) {
            if (isDownPressed()) {
                // The view scrolls only once playerY reaches screenRows * 4, and only while the
                // bottom edge, cameraY + screenRows * 8, is still above mapRows * 8. With
                // screenRows = 20 that is 80 and 160.
                if (playerY >= screenRows << 2 && cameraY + (screenRows << 3) < mapRows << 3) {
                    cameraY += 4;
                }
            } else if (isUpPressed()) {
                if (playerY <= screenRows << 2 && cameraY > 0) {
                    cameraY -= 4;
                } else {
                    playerY = screenRows << 2;
                }
            } else if (isLeftPressed()) {
                if (playerX <= screenCols << 2 && scrollX > 0) {
                    scrollX -= 4;
                }
            } else if (isRightPressed() && playerX >= screenCols - 32 << 2 && scrollX + (screenCols << 3) < mapCols << 3) {
                scrollX += 4;
            }
            if (isFirePressed()) {
                GameCanvas.keyStates[KEY_FIRE] = false;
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
                GameCanvas.keyStates[KEY_LEFT] = false;
                facing = 4;
            }
            if (isRightPressed() && facing == 0 && (mode == 0 || mode == 2)) {
                mode = mode == 0 ? 1 : 3;
            } else if (isRightPressed() && facing == 4 && (mode == 0 || mode == 2)) {
                GameCanvas.keyStates[KEY_RIGHT] = false;
                facing = 0;
            }
            if (isLeftPressed() && facing == 4 && mode == 10) {
                mode = 11;
            } else if (isLeftPressed() && facing == 0 && mode == 10) {
                mode = 27;
                facing = 4;
            } else if (isLeftPressed() && facing == 0 && mode == 20) {
                climbDirection = 2;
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
                climbDirection = 2;
                mode = 36;
                frameIndex = 0;
            } else if (isLeftPressed() && facing == 4 && mode == 30) {
                mode = 31;
                frameIndex = 0;
            } else if (isLeftPressed() && facing == 0 && mode == 31 && frameIndex == 5) {
                climbDirection = 2;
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
                climbDirection = 2;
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
                climbDirection = 2;
                mode = 36;
                frameIndex = 0;
            } else if (isRightPressed() && facing == 0 && mode == 30) {
                mode = 31;
                frameIndex = 0;
            } else if (isRightPressed() && facing == 4 && mode == 31 && frameIndex == 5) {
                climbDirection = 2;
                mode = 21;
                frameIndex = 0;
            } else if (isRightPressed() && facing == 0 && mode == 31 && frameIndex == 5) {
                mode = 32;
                frameIndex = 0;
            }
            if (isDownPressed() && (mode == 10 || mode == 38)) {
                mode = 8;
                frameIndex = 0;
                currentFrame = playerAnimTable[mode][frameIndex];
            } else if (isDownPressed() && mode == 0) {
                mode = 2;
            } else if (isDownPressed() && mode == 20) {
                mode = 21;
                frameIndex = 0;
                climbDirection = 1;
            } else if (isDownPressed() && mode == 30) {
                mode = 31;
                frameIndex = 0;
            } else if (isDownPressed() && mode == 31 && frameIndex == 5) {
                mode = 21;
                frameIndex = 0;
                climbDirection = 1;
            } else if (isDownPressed() && mode == 2) {
                // Holding down in mode 2 pushes viewShiftY from 48 up to at most 72 in steps of 4.
                // Releasing lowers it again toward 48.
                if (viewShiftY >= 48 && viewShiftY < 72) {
                    viewShiftY += 4;
                }
            } else if (!isDownPressed() && mode == 2 && viewShiftY > 48) {
                viewShiftY -= 4;
            }
            // The player can stand up from mode 2 only when checkHeadBlocked() reports 0.
            if (checkHeadBlocked() == 0 && isUpPressed() && mode == 2) {
                GameCanvas.keyStates[KEY_UP] = false;
                mode = 0;
            } else if (isUpPressed() && mode == 20 && frameIndex > 0) {
                mode = 21;
                frameIndex = 0;
                climbDirection = 0;
            } else if (isUpPressed() && mode == 30) {
                mode = 31;
                frameIndex = 0;
            } else if (isUpPressed() && mode == 31 && frameIndex == 5) {
                mode = 21;
                frameIndex = 0;
                climbDirection = 0;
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
                currentFrame = playerAnimTable[mode][frameIndex];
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
                            GameCanvas.keyStates[KEY_FIRE] = false;
                            mode = 37;
                        } else {
                            if (alertMeter >= 400 && canvas.frameCounter > 20) {
                                GameCanvas.keyStates[KEY_FIRE] = false;
                                // This returns from the whole method, so the special and
                                // weapon-switch checks below are skipped for this frame.
                                return;
                            }
                            canvas.frameCounter++;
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
                currentFrame = playerAnimTable[mode][frameIndex];
            } else if (isFirePressed() && mode == 38) {
                mode = 18;
                frameIndex = 0;
                currentFrame = playerAnimTable[mode][frameIndex];
            }
            // The charge only counts while hitCount is 0 or above 10. chargeLevel stops at 10.
            // The mode is switched only when it is not already 19 or 25, so holding fire does not
            // restart the animation.
            if (isFirePressed() && (hitCount == 0 || hitCount > 10) && level >= 3 && level <= 8 && weapon == 2
                    && lifePoints > 0 && (mode == 0 || mode == 2 || mode == 19 || mode == 25)) {
                if (chargeLevel < 10) {
                    chargeLevel++;
                }
                if (mode != 19 && mode != 25) {
                    mode = mode == 2 ? 25 : 19;
                    frameIndex = 0;
                    currentFrame = playerAnimTable[mode][frameIndex];
                }
            }
            if (isGrapplePressed() && (mode == 0 || mode == 2)) {
                mode = 28;
                frameIndex = 0;
            }
            if (isSwitchWeaponPressed() && (level < 0 || level > 2) && (mode == 0 || mode == 2)) {
                // The weapon cycles 1, 2, 1. It cannot be switched in levels 0-2.
                GameCanvas.keyStates[KEY_ZERO] = false;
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
            int index = weaponParts.length;

            while (--index >= 0) {
                byte[] box = weaponParts[index];
                if (box[3] == currentFrame && weapon == 1) {
                    // facing is 0 or 4 here, so (1 - (facing >> 1)) mirrors with +1 or -1 and
                    // (facing >> 2) is 0 or 1. For example, with box[1] = 10 and width 8, the box
                    // starts at base - 15 facing 0, and at base + 25 - 10 - 8 = base + 7 facing 4.
                    int boxX = (1 - (facing >> 1)) * -25 + scrollX + playerX + (1 - (facing >> 1)) * box[1]
                            - (facing >> 2) * renderer.tileHeaders[box[0] + 261][0];
                    int boxY = cameraY + playerY + box[2];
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
        int hitboxCount = weaponParts.length;
        int objectCount = enemyWeaponParts.length;
        int hitboxIndex = hitboxCount;

        while (--hitboxIndex >= 0) {
            byte[] hitbox = weaponParts[hitboxIndex];
            if (hitbox[3] == currentFrame && weapon == 1) {
                int attackX = (1 - (facing >> 1)) * -25 + scrollX + playerX + (1 - (facing >> 1)) * hitbox[1]
                        - (facing >> 2) * renderer.tileHeaders[hitbox[0] + 261][0];
                int attackY = cameraY + playerY + hitbox[2];
                byte attackWidth = renderer.tileHeaders[hitbox[0] + 261][0];
                byte attackHeight = renderer.tileHeaders[hitbox[0] + 261][1];
                int objectIndex = objectCount;

                while (--objectIndex >= 0) {
                    byte[] box = enemyWeaponParts[objectIndex];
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
                            queueEffect(7, 364, boxX, boxY);
                            return 1;
                        }
                    }
                }
            }
        }

        return 0;
    }

    public static int checkEnemyHitsPlayer(int enemyX, int enemyY, int enemyFrame, int enemyFacing) {
        int playerLeft = scrollX + playerX - 12;
        int playerTop = playerY + cameraY;
        if (mode != 2 && mode != 3) {
            playerTop += 10;
        } else {
            playerTop += 20;
        }

        // Both boxes end at the same bottom, top + 55. Standing uses +10 and 45 high; modes 2 and
        // 3 use +20 and 35 high.
        int playerWidth = 22;
        int playerHeight = mode != 2 && mode != 3 ? 45 : 35;

        int index = enemyWeaponParts.length;

        while (--index >= 0) {
            byte[] box = enemyWeaponParts[index];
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
    private static int checkObjectTouch(int x, int y, int tile) {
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
                if ((tipFlags & 0x80L) == 0L) {
                    levelState = 8;
                    dialogIndex = 39;
                    dialogEnd = dialogIndex + 0;
                    dialogLines = dialogTexts[dialogIndex];
                    dialogPos = 0;
                    SpriteSheet.spareByte = 1;
                    tipFlags |= 0x80L;
                }
                return 1;
            }
            if (object[0] == 57 && object[3] == 0 && left + halfWidth > object[1] && object[1] + 18 > left
                    && top + halfHeight > object[2] + 4 && object[2] + 18 > top) {
                if ((tipFlags & 0x400L) == 0L) {
                    levelState = 8;
                    dialogIndex = 68;
                    dialogEnd = dialogIndex + 0;
                    dialogLines = dialogTexts[dialogIndex];
                    dialogPos = 0;
                    SpriteSheet.spareByte = 1;
                    tipFlags |= 0x400L;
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

    private static int checkEnemyCollision(int left, int top, int entityTile, int entityAnchor, int otherLeft, int otherTop, int otherTile, int otherAnchor)
    {
        int rect2Width;
        byte rect2Height;
        // An otherLeft of exactly 0 always selects the player's body box, even when a real
        // rectangle starts at x 0.
        if(otherLeft==0)
        {
            //No second rectangle given: use the player's body box
            otherLeft = scrollX + playerX - 9;
            otherTop = playerY + cameraY + 13;
            rect2Width = 22;
            rect2Height = 42;
        }
        else
        {
            rect2Width = renderer.tileHeaders[otherTile][0];
            rect2Height = renderer.tileHeaders[otherTile][1];
        }

        byte entityW = renderer.tileHeaders[entityTile][0];
        byte entityH = renderer.tileHeaders[entityTile][1];
        // Tile 287 narrows to a 2-pixel strip, centred when the anchor is 0. Example: width 30
        // gives left + 15, width 2.
        if(entityTile == 287)
        {
            left += entityAnchor == 0 ? (entityW/2) : 0;
            entityW = 2;
        }
        if(otherTile == 287)
        {
            otherLeft += otherAnchor == 0 ? (rect2Width/2) : 0;
            rect2Width = 2;
        }
        if(otherTile == 310)
            rect2Width/=2;

        // A direct overlap returns 1 at once, so enemies and objects are not tested for that call.
        if(otherLeft + rect2Width > left && left + entityW > otherLeft && otherTop + rect2Height > top && top + entityH > otherTop)
            return 1;

        //Enemy collision
        for(int index = enemies.length;--index>=0;)
        {
            short[] enemy = enemies[index];
            if(level>=0&&level<=2&&enemy[7]!=9)
            {
                if(enemy[7]!=ENEMY_DEAD)
                {
                    // This 10-pixel kill test runs before the 40-pixel alert test, so a close 316
                    // hit kills instead of alerting.
                    if( otherTile == 316 && otherLeft + rect2Width > enemy[1] + Math.abs(enemy[3]) - 10
                            && (enemy[1] + Math.abs(enemy[3]) + 10) > otherLeft && otherTop + rect2Height > enemy[2]
                            && (enemy[2]+8) > otherTop)
                    {
                        // alertedEnemies counts enemies in state 2, so it is decremented whenever one
                        // leaves that state and never goes below 0.
                        if(enemy[7]==2&&alertedEnemies>0)
                            alertedEnemies--;
                        enemy[7]=ENEMY_DEAD;
                        enemy[12] = 0;
                        enemy[13] = 0;
                        enemy[10] = 0;
                        enemy[8] = enemyAnimTable[enemy[0]][enemy[7]][0];
                        killCount++;
                        queueEffect(11,0,enemy[1] + Math.abs(enemy[3]), enemy[2],index,0);

                        if(level==1||level==2)
                        {
                            //Move the last object to the enemy's position
                            objects[objects.length-1][1]=(short)(enemy[1] + Math.abs(enemy[3]));
                            objects[objects.length-1][2]=(short)(enemy[2] + Math.abs(enemy[4])+32);
                        }

                        return 2;
                    }

                    if(enemy[7]!=2&&otherTile==316&&otherLeft + rect2Width > enemy[1] + Math.abs(enemy[3]) - 40
                            && enemy[1] + Math.abs(enemy[3]) + 40 > otherLeft
                            && otherTop + rect2Height > enemy[2] - renderer.tileHeaders[enemy[8]][3]
                            && enemy[2] + renderer.tileHeaders[enemy[8]][3] + 30 > otherTop)
                    {
                        enemy[7]=2;
                        // Folds the offset into enemy[1] and resets it, moving the centre by 4
                        // pixels when enemy[3] was at least 8. Example: 100 and -20 (centre 120)
                        // become 112 and 12 (centre 124).
                        enemy[1]=(short)(enemy[1] + Math.abs(enemy[3])-8);
                        enemy[3]=12;
                        enemy[9] = 0;
                        alertedEnemies++;
                        enemy[13] = 1;
                        enemy[10] = 8;
                        enemy[12] = 0;
                        enemy[8] = enemyAnimTable[enemy[0]][enemy[7]][0];
                        return 2;
                    }

                    if(enemy[7]!=2&&otherTile==340&&otherLeft + rect2Width > enemy[1] + Math.abs(enemy[3]) - 88
                            && enemy[1] + Math.abs(enemy[3]) + 88 > otherLeft
                            && otherTop + rect2Height > enemy[2] - renderer.tileHeaders[enemy[8]][3]
                            && enemy[2] + renderer.tileHeaders[enemy[8]][3] + 50 > otherTop)
                    {
                        enemy[7]=2;
                        enemy[1]=(short)(enemy[1] + Math.abs(enemy[3])-8);
                        enemy[3]=12;
                        enemy[9] = 0;
                        alertedEnemies++;
                        enemy[13] = 1;
                        enemy[10] = 8;
                        enemy[12] = 0;
                        enemy[8] = enemyAnimTable[enemy[0]][enemy[7]][0];
                        return 2;
                    }

                    if(otherTile==310&&otherLeft + rect2Width > enemy[1] + Math.abs(enemy[3]) - 12
                            && enemy[1] + Math.abs(enemy[3]) + 12 > otherLeft
                            && otherTop + rect2Height > enemy[2] + renderer.tileHeaders[enemy[8]][3]
                            && enemy[2] + renderer.tileHeaders[enemy[8]][3] + 46 > otherTop)
                    {
                        if(enemy[7]==2&&alertedEnemies>0)
                            alertedEnemies--;
                        killCount++;
                        enemy[7]=ENEMY_DEAD;
                        enemy[12] = 0;
                        enemy[13] = 0;
                        enemy[8] = enemyAnimTable[enemy[0]][enemy[7]][0];
                        return 2;
                    }

                    //Wider range on the side given by enemy[9]; no early return
                    if(enemy[7]!=2&&otherTile==310&&otherLeft + rect2Width > enemy[1] + Math.abs(enemy[3]) - (enemy[9]==0?0:100)
                            && enemy[1] + Math.abs(enemy[3]) + (enemy[9]==0?100:0) > otherLeft
                            && otherTop + rect2Height > enemy[2] + renderer.tileHeaders[enemy[8]][3] - 20
                            && enemy[2] + renderer.tileHeaders[enemy[8]][3] + 56 > otherTop)
                    {
                        enemy[7]=2;
                        alertedEnemies++;
                        enemy[1]=(short)(enemy[1] + Math.abs(enemy[3])-8);
                        enemy[3]=8;
                        enemy[9] = 0;
                        enemy[13] = 1;
                        enemy[10] = 8;
                        enemy[12] = 0;
                        enemy[8] = enemyAnimTable[enemy[0]][enemy[7]][0];
                    }
                    continue;
                }

                // Dead enemies in levels 0 to 2 react only to tile 310. enemy[4] steps from 0 to
                // -1 once, but the hit is reported every time.
                if(otherTile==310&&otherLeft + rect2Width > enemy[1] + Math.abs(enemy[3]) - 8
                        && enemy[1] + Math.abs(enemy[3]) + 8 > otherLeft
                        && otherTop + rect2Height > enemy[2] + renderer.tileHeaders[enemy[8]][3] + 24
                        && enemy[2] + renderer.tileHeaders[enemy[8]][3] + 40 > otherTop)
                {
                    if(enemy[4]==0)
                    {
                        enemy[4]--;
                        enemy[13] = -1;
                    }
                    return 2;
                }
                continue;
            }

            // Only types 4, 5, 6 and 8 take damage here, and only when not in state 5, 7, 8 or 9
            // and facing differently from the player. Everything else falls to the type 1 test.
            if(     enemy[0]!=8&&(enemy[0]<4||enemy[0]>6)||
                    enemy[7]==5||enemy[7]==ENEMY_HIT||enemy[7]==ENEMY_DEAD||enemy[7]==9||enemy[9]==facing||
                    otherLeft + rect2Width <= enemy[1] + Math.abs(enemy[3]) - 8 || enemy[1] + Math.abs(enemy[3]) + 8 <= otherLeft ||
                    otherTop + rect2Height <= enemy[2]-renderer.tileHeaders[enemy[8]][3] + 8 || enemy[2]-renderer.tileHeaders[enemy[8]][3] + 46 <= otherTop)
            {
                if(enemy[0]==1&&enemy[7]<7&&enemy[9]!=facing
                        &&otherLeft + rect2Width > enemy[1] + Math.abs(enemy[3]) - 13 && enemy[1] + Math.abs(enemy[3]) + 9 > otherLeft
                        &&otherTop + rect2Height > enemy[2] + enemy[4] && enemy[2] + enemy[4] + 48 > otherTop)
                {
                    // While mode is 37 and frameIndex is below 16, hits are ignored and report no
                    // collision.
                    if(mode==37&&frameIndex<16)
                        return 0;
                    // shotDamage stays at 50 after the first hit, since it is static.
                    if(shotDamage==20)
                        shotDamage=50;
                    if(enemy[7]!=ENEMY_HIT||enemy[7]!=ENEMY_DEAD)
                        enemy[10]-=(otherTile==287)?shotDamage:10;

                    if(enemy[10]<=0)
                    {
                        enemy[7]=ENEMY_DEAD;
                        enemy[12]=0;
                        enemy[13]=0;
                        enemy[10]=0;
                        enemy[8]=enemyAnimTable[enemy[0]][enemy[7]][0];
                        killCount++;
                    }
                    else
                    {
                        enemy[7]=ENEMY_HIT;
                        enemy[12]=0;
                        enemy[8]=enemyAnimTable[enemy[0]][enemy[7]][0];
                    }
                    return 2;
                }
                continue;
            }

            if(mode==37&&frameIndex<16)
                return 0;
            if(shotDamage==20 && (enemy[0]==4||enemy[0]==5))
                shotDamage=50;
            // Type 6 takes half damage: 25 from a 287 hit once shotDamage is 50, and 5 from
            // anything else.
            if(enemy[0]==6)
                enemy[10]-=(otherTile==287)?(shotDamage/2):5;
            else
                enemy[10]-=(otherTile==287)?shotDamage:10;
            enemy[13]=0;

            // enemy[10] is the remaining health; it is clamped to 0 on death.
            if(enemy[10]>0)
            {
                enemy[7]=ENEMY_HIT;
                enemy[12]=0;
            }
            else
            {
                enemy[7]=ENEMY_DEAD;
                enemy[12]=0;
                enemy[13]=0;
                enemy[10]=0;
                killCount++;
            }
            // Must follow the state change, since it picks the first frame of the new state's
            // animation.
            enemy[8]=enemyAnimTable[enemy[0]][enemy[7]][0];
            return 2;
        }

        //Objects check: only 287 and 310 interact with level objects
        for(int index = objects.length;--index>=0;)
        {
            short[] obj = objects[index];
            if(otherTile!=287&&otherTile!=310)
                continue;

            // obj[3] becomes 1, so this fires once per object.
            if(obj[0]==57&&obj[3]==0&&otherLeft + rect2Width > obj[1] - 10 && obj[1] + 20 > otherLeft &&
                    otherTop + rect2Height > obj[2] - 18 && obj[2] + 18 > otherTop)
            {
                playSound(3);
                queueEffect(4,357,obj[1],obj[2]);
                obj[3]=1;
                return 2;
            }

            // Two hits are needed when obj[6] is 20: the first sets obj[6] to 10, and the next
            // takes the else branch and sets state 2. That branch does not return, so later tests
            // still run.
            if(obj[0]==56&&obj[3]!=2&&otherLeft + rect2Width > obj[1] + obj[7] - 12 && obj[1] + obj[7] + 12 > otherLeft &&
                    otherTop + rect2Height > obj[2] + obj[8] - 12 && obj[2] + obj[8] + 12 > otherTop)
            {
                if(shotDamage!=20&&obj[6]!=10)
                {
                    if(obj[6]==20&&obj[3]<2)
                    {
                        queueEffect(3,342,obj[1] + obj[7],obj[2] + obj[8]);
                        obj[3]=5;
                        obj[6]=10;
                        return 2;
                    }
                }
                else
                {
                    obj[6]=0;
                    queueEffect(3,342,obj[1] + obj[7],obj[2] + obj[8]);
                    queueEffect(1,341,obj[1] + obj[7],obj[2] + obj[8],obj[5],obj[2] + obj[8]);
                    obj[3]=2;
                }
            }

            //Also marks the following object
            if(obj[0]==53&&obj[3]==0&&otherLeft + rect2Width > obj[1] - 12 && obj[1] + 10 > otherLeft &&
                    otherTop + rect2Height > obj[2] && obj[2] + 32 > otherTop)
            {
                obj[3]=1;
                // The entry after a type 53 is marked as well, so a 53 must not be the last
                // object.
                objects[index+1][3]=1;
                return 2;
            }

            // Type 50 reports 3 on every overlap, with no state kept; only tile 287 also spawns
            // event 6.
            if(obj[0]==50&&otherLeft + rect2Width > obj[1] - 16 && obj[1] + 16 > otherLeft &&
                    otherTop + rect2Height > obj[2] + 8 && obj[2] + 32 > otherTop)
            {
                if(otherTile==287)
                    queueEffect(6,289,otherLeft,otherTop,entityAnchor,otherTop);
                return 3;
            }
        }

        return 0;
    }

    /** Stops the player's own walk when it lands on a falling block, so it rides the block. */
    private static void haltPlayer() {
        pendingStepX = 0;
        walkTick = 0;
        mode = 0;
        frameIndex = 0;
        currentFrame = playerAnimTable[mode][frameIndex];
    }

    /** 1 once the player comes within reach of the level-3 boss in enemy row 0, else 0. */
    private static int checkTriggerZone() {
        return checkPlayerOverlap(enemies[0][1] - 64, enemies[0][2], 128 + Math.abs(enemies[0][3]), 72);
    }

    private static int checkPlayerOverlap(int left, int top, int width, int height)
    {
        int bboxX=scrollX + playerX - 12;
        // Modes 2 and 3 use a shorter box starting lower; both end at cameraY + playerY + 55.
        int bboxY=cameraY + playerY + (mode!=2&&mode!=3   ?10:20);//Different deltas for Y in modes 2 and 3
        int bboxW=22;
        int bboxH=(mode!=2&&mode!=3   ?45:35);

        if(bboxX + bboxW > left && left + width > bboxX && bboxY + bboxH > top && top + height > bboxY)
            return 1;
        return 0;

    }
    private static int checkFeetInBox(int left, int top, int width, int height)
    {
        // Levels 0 to 2 never report this collision.
        if(level>=0&&level<=2)
            return 0;
        int bboxX=scrollX + playerX - 12;
        // This line is the bottom edge of the player's box in checkPlayerOverlap. Strict tests
        // mean a line on the rectangle's top or bottom edge does not count.
        int bboxY=cameraY + playerY + 55;
        int bboxW=22;

        //Horizontal overlap and the line at bboxY inside the rectangle's height
        if(bboxX + bboxW > left && left + width > bboxX && bboxY > top && bboxY < top + height)
            return 1;
        return 0 ;

    }
    public static int rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh)
    {
        // Strict tests: touching edges do not overlap, and a zero width or height never does.
        return (bx + bw > ax && ax + aw > bx && by + bh > ay && ay + ah > by) ? 1 : 0;
    }
    private int grabHold(int fromDx,int toDx)
    {
        // facing 0 gives dirX 1 and a probe shift of 0; facing 4 gives dirX -1 and a probe shift
        // of 8.
        int dirX = 1 - (facing >> 1);
        for(int i = fromDx; i<=toDx; i+=2)
        {
            for (int n = 0; n <= 16; n += 4)
            {
                int nearTile = tileAt(dirX * (i + (facing << 1)), 12 + n);
                int farTile = tileAt(dirX * (24 + (i + (facing << 1))) ,-4 + n);
                if (nearTile>=453 && nearTile<=456 && farTile>=453 && farTile<=456)
                {
                    //Snap the player to the tile grid
                    int columnDx = ((cameraY + playerY) / 8 * renderer.mapTilesWide + (playerX + scrollX + dirX * i) / 8) % renderer.mapTilesWide * 8 - playerX + dirX * 8 - scrollX;
                    // Both branches reduce to columnDx + 8 * dirX, the distance from the player's
                    // world x to the found column. Example: world x 100, dirX 1, i 20: column 15,
                    // columnDx = 120 - 100 + 8 = 28, pendingStepX 36.
                    pendingStepX = dirX * (dirX > 0 ? columnDx + 8 : -(columnDx - 8));

                    // Drops to the 8-pixel row, then lifts 6. Example: playerY 37, n 4: 41 rounds
                    // to 40, result 34.
                    playerY = ((playerY + n) >> 3 << 3)-6;

                    // Levels 4 to 6 spawn four 331 events around the landing spot, two rows 28
                    // pixels apart.
                    if(level>=4&&level<=6)
                    {
                        queueEffect(5,331,scrollX + playerX - 8 + pendingStepX,playerY + cameraY + 28,0,0);
                        queueEffect(5,331,scrollX + playerX + 8 + pendingStepX,playerY + cameraY + 28,4,0);
                        queueEffect(5,331,scrollX + playerX - 4 + pendingStepX,playerY + cameraY + 56,3,0);
                        queueEffect(5,331,scrollX + playerX + 4 + pendingStepX,playerY + cameraY + 56,1,0);
                    }

                    frameIndex = 0;
                    mode = CLIMB_HOLD;
                    currentFrame = playerAnimTable[mode][frameIndex];
                    return 1;
                }
                // Second probe moved to the same row as nearTile, 16 pixels lower than the first
                // test used.
                farTile=tileAt(dirX * (24 + (i + (facing << 1))) ,12+n);

                if (    (nearTile==467&&farTile==467) ||
                        ((nearTile==468&&farTile==468)))
                {
                    int columnDx = ((cameraY + playerY) / 8 * renderer.mapTilesWide + (playerX + scrollX + dirX * i) / 8) % renderer.mapTilesWide * 8 - playerX + dirX * 8 - scrollX;
                    pendingStepX = dirX * (dirX > 0 ? columnDx + 8 : -(columnDx - 8));

                    // Same row rounding as the first branch, but 12 lower instead of 6 higher.
                    playerY = ((playerY + n) >> 3 << 3)+12;

                    if(level>=4&&level<=6)
                    {
                        queueEffect(5,331,scrollX + playerX - 8 + pendingStepX,playerY + cameraY + 28,0,0);
                        queueEffect(5,331,scrollX + playerX + 8 + pendingStepX,playerY + cameraY + 28,4,0);
                        queueEffect(5,331,scrollX + playerX - 4 + pendingStepX,playerY + cameraY + 56,3,0);
                        queueEffect(5,331,scrollX + playerX + 4 + pendingStepX,playerY + cameraY + 56,1,0);
                    }
                    frameIndex = 0;
                    mode = BAR_HANG;
                    return 1;

                }
            }
        }
        return 0;
    }

    public void loadTexts(int languageIndex)
    {
        // Any read or format error ends loading silently; fields assigned before the failure keep
        // their new values.
        try
        {// Load the menu and dialog texts into memory

            short[] offsets = new short[ScorpionKingApp.languages.length];

            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/m"));

            //Offset table: one entry per language
            for(int i=0;i<ScorpionKingApp.languages.length;i++){
                offsets[i]=in.readShort();
            }

            // Offsets count from the byte after the table.
            in.skipBytes(offsets[languageIndex]);
            // Layer, row and column counts are unsigned bytes, so each is at most 255.
            menuTables= new byte[in.readUnsignedByte()][][];               // layer array
            for(int l=0;l<menuTables.length;l++)
            {
                menuTables[l] = new byte[in.readUnsignedByte()][];       // row   array

                for(int r=0;r<menuTables[l].length;r++)
                {
                    in.readFully(menuTables[l][r] =
                            new byte[in.readUnsignedByte()]);        // column array

                }
            }
            in.close();
            in = null;

            in = new DataInputStream(getClass().getResourceAsStream("/dt"));
            // The /dt table has five entries and reuses the first five slots of offsets.
            for(int i=0;i<5;i++){
                offsets[i]=in.readShort();
            }

            in.skipBytes(offsets[languageIndex]);

            // Counts here are signed bytes, unlike the /m counts.
            dialogTexts = new String[in.readByte()][];

            for(int i = 0; i < dialogTexts.length; i++)
            {
                dialogTexts[i] = new String[in.readByte()];

                for(int j = 0; j < dialogTexts[i].length; j++)
                {
                    // readUTF expects a 2-byte length and modified UTF-8 bytes.
                    dialogTexts[i][j] = in.readUTF();

                }
            }
            in.close();
            in = null;
        }catch(Exception e){
        }
    }

    /**
     * Acts on at most one key press for the menu screen chosen by screenId, with the cursor in
     * cursorIndex, and then draws that screen. Every exception is swallowed by the outer catch,
     * including a failed resource or image load, and that abandons the rest of the call, drawing
     * included.
     */
    private void handleMenu() {
        try {
            SpriteSheet.fadeLevel = 0;
            // Only list screens 0, 1, 7, 17, 18, 19, 23 and 24 move a cursor. The same set is
            // repeated in the branches below and in the drawing code, so a new list screen has to
            // be added to all of them. Clearing the key state makes a held key move one step per
            // press.
            if (isUpPressed() && cursorIndex > 0 && (screenId == 0 || screenId == 1 || screenId == 7 || screenId == 17 || screenId == 18 || screenId == 24 || screenId == 19 || screenId == 23)) {
                GameCanvas.keyStates[KEY_UP] = false;
                // the save entry of the pause menu is skipped when it is not available
                if (screenId == 17 && cursorIndex == 5 && (savedLevelState != 0 || level == 9 || level == 8 || readingPaper == 1 || alertMeter >= 400)) {
                    cursorIndex--;
                }
                cursorIndex--;
            } else if (isUpPressed() && cursorIndex <= 0
                    && (screenId == 0 || screenId == 1 || screenId == 7 || screenId == 17 || screenId == 18 || screenId == 24 || screenId == 19 || screenId == 23)) {
                GameCanvas.keyStates[KEY_UP] = false;
                if (screenId == 1) {
                    cursorIndex = (byte) maxLevelReached;
                } else if (screenId == 17 && level == -1) {
                    cursorIndex = (byte) (menuItems.length - 3);
                } else {
                    cursorIndex = (byte) (menuItems.length - 1);
                }
            } else if (isDownPressed() && cursorIndex < (screenId == 17 && cursorIndex == 3 && level == -1 ? 3 : menuItems.length - 1)
                    && (screenId == 0 || screenId == 1 || screenId == 7 || screenId == 17 || screenId == 18 || screenId == 24 || screenId == 19 || screenId == 23)) {
                GameCanvas.keyStates[KEY_DOWN] = false;
                // The level list may have entries after maxLevelReached; they are never selected.
                if (screenId == 1 && cursorIndex >= maxLevelReached) {
                    cursorIndex = 0;
                } else {
                    // This uses the same unavailability test as moving up, so from entry 3 the
                    // cursor jumps to 5 and passes the save entry. The test appears in four
                    // places: moving up, moving down, the wrap bound and the drawing loop. All
                    // four must stay identical.
                    if (screenId == 17 && cursorIndex == 3 && (savedLevelState != 0 || level == 9 || level == 8 || readingPaper == 1 || alertMeter >= 400)) {
                        cursorIndex++;
                    }
                    cursorIndex++;
                }
            } else if (isDownPressed() && cursorIndex >= (screenId == 17 && level == -1 ? 3
                    : screenId == 17 && (savedLevelState != 0 || level == 9 || level == 8 || readingPaper == 1 || alertMeter >= 400) ? 4 : menuItems.length - 1)
                    && (screenId == 0 || screenId == 1 || screenId == 7 || screenId == 17 || screenId == 18 || screenId == 24 || screenId == 19 || screenId == 23)) {
                GameCanvas.keyStates[KEY_DOWN] = false;
                cursorIndex = 0;
            } else if (isSelectPressed()) {
                GameCanvas.keyStates[KEY_FIRE] = false;
                GameCanvas.keyStates[KEY_SOFT_LEFT] = false;
                switch (screenId) {
                    case 0:
                        switch (cursorIndex) {
                            case 0:
                                // Start plays the intro (26) until introSeen is set; after that it
                                // goes straight to the new/load choice (24).
                                screenId = (byte) (introSeen ? 24 : 26);
                                canvas.frameCounter = 0;
                                leftSoftKey = screenId == 26 ? 4 : 0;
                                rightSoftKey = screenId == 26 ? 4 : 1;
                                break;
                            case 1:
                                screenId = 2;
                                leftSoftKey = 4;
                                rightSoftKey = 1;
                                listScroll = 0;
                                break;
                            case 2:
                                screenId = 20;
                                leftSoftKey = 4;
                                rightSoftKey = 1;
                                break;
                            case 3:
                                screenId = 7;
                                leftSoftKey = 0;
                                rightSoftKey = 1;
                                break;
                            case 4:
                                screenId = 8;
                                leftSoftKey = 4;
                                rightSoftKey = 1;
                                listScroll = 0;
                                break;
                            case 5:
                                screenId = 11;
                                leftSoftKey = 4;
                                rightSoftKey = 4;
                                break;
                            default:
                                break;
                        }
                        // Every main menu entry returns to the main menu on back. An unknown entry
                        // keeps screenId 0 and only reloads its text.
                        returnScreen = 0;
                        menuItems = menuTables[screenId];
                        break;
                    case 1:
                        {
                            // new game at the chosen level
                            level = cursorIndex;
                            lifePoints = 100;
                            hitCount = 0;
                            onPlatform = 0;
                            shotFired = 0;
                            fallDistance = 0;
                            bonusScore = 0;
                            tipFlags = 0L;
                            score = 0;
                            // saveSlot is the save slot picked in the slot list (cursorIndex +
                            // 1). These calls therefore clear that slot's progress and counters,
                            // not anything tied to the chosen level.
                            resetProgress(saveSlot);
                            resetCounters(saveSlot);
                            pauseRequest = 0;
                            // The chained assignment zeroes all five timing values.
                            playTime = pausedTime = pauseStartTime = levelStartTime = levelEndTime = 0;
                            gateState = 0;
                            levelCleared = false;
                            canAdvance = false;
                            bossDefeated = false;
                            scrollDone = 0;
                            exitReached = false;
                            attackStep = 0;
                            dialogDone = false;
                            readingPaper = 0;
                            viewShiftX = 0;
                            viewShiftY = 0;
                            // Levels 0 to 2 start with weapon 2 and with alertMeter and the alert
                            // counters cleared; all other levels start with weapon 1.
                            if (level >= 0 && level <= 2) {
                                weapon = 2;
                                alertMeter = 0;
                                alertedEnemies = 0;
                                defeatedCount = 0;
                            } else {
                                weapon = 1;
                            }
                            switch (level) {
                                case 0:
                                    {
                                        // If the image cannot be loaded, createImage throws and
                                        // the outer catch drops the rest of this call. In that
                                        // case playSound(7) and the cursor reset do not run.
                                        backgroundImage = Image.createImage("/0.png");
                                        viewShiftX = 32;
                                        viewShiftY = 32;
                                        sceneStep = 0;
                                        dialogIndex = 10;
                                        // Here dialogEnd is one past dialogIndex (10 and 11). Most
                                        // other starts set it equal to dialogIndex, and levels 4
                                        // and 9 set it three past.
                                        dialogEnd = dialogIndex + 1;
                                        dialogLines = dialogTexts[dialogIndex];
                                        dialogPos = 0;
                                        levelState = 6;
                                        GameCanvas.transitionOpening = 0;
                                        GameCanvas.transitionStep = 0;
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
                                    screenId = 25;
                                    returnScreen = 1;
                                    menuItems = menuTables[screenId];
                                    dialogLines = dialogTexts[dialogIndex];
                                    dialogPos = 0;
                                    leftSoftKey = 0;
                                    rightSoftKey = 4;
                                    break;
                                case 3:
                                    {
                                        sceneStep = 1;
                                        dialogIndex = 18;
                                        dialogEnd = dialogIndex;
                                        dialogLines = dialogTexts[dialogIndex];
                                        dialogPos = 0;
                                        levelState = 6;
                                        GameCanvas.transitionOpening = 0;
                                        GameCanvas.transitionStep = 0;
                                        canvas.screen = 3;
                                        break;
                                    }
                                case 4:
                                    {
                                        try {
                                            DataInputStream stream = new DataInputStream(getClass()
                                                    .getResourceAsStream("/9"));
                                            readTileMap(stream);
                                            readLevelHeader(stream);
                                            stream.close();
                                        } catch (IOException ignored) {}
                                        scrollX = 8;
                                        cameraY = 32;
                                        playerX = 64;
                                        playerY = 104;
                                        viewShiftX = 0;
                                        viewShiftY = 0;
                                        dialogIndex = 56;
                                        dialogEnd = dialogIndex + 3;
                                        dialogLines = dialogTexts[dialogIndex];
                                        dialogPos = 0;
                                        levelState = 13;
                                        canvas.screen = 3;
                                        mode = 0;
                                        frameIndex = 0;
                                        // mode and frameIndex are reset first, so this reads the
                                        // first entry of row 0 of playerAnimTable.
                                        currentFrame = playerAnimTable[mode][frameIndex];
                                        facing = 0;
                                        renderer.setScrollPosition(scrollX, cameraY);
                                        break;
                                    }
                                case 5:
                                case 6:
                                    dialogIndex = 24;
                                    dialogEnd = dialogIndex;
                                    screenId = 25;
                                    returnScreen = 1;
                                    menuItems = menuTables[screenId];
                                    dialogLines = dialogTexts[dialogIndex];
                                    dialogPos = 0;
                                    leftSoftKey = 0;
                                    rightSoftKey = 4;
                                    break;
                                case 7:
                                    try {
                                        DataInputStream stream = new DataInputStream(getClass()
                                                .getResourceAsStream("/7"));
                                        readTileMap(stream);
                                        readLevelHeader(stream);
                                        stream.close();
                                    } catch (IOException ignored) {}
                                    // The start positions come from readLevelHeader, so this has
                                    // to follow the read. If the read fails part way, these fields
                                    // may hold values from an earlier load.
                                    scrollX = spawnX;
                                    cameraY = spawnY;
                                    playerX = defaultOriginX;
                                    playerY = defaultOriginY;
                                    levelState = 3;
                                    leftSoftKey = 2;
                                    rightSoftKey = 4;
                                    dialogIndex = 5;
                                    dialogEnd = dialogIndex;
                                    dialogLines = dialogTexts[dialogIndex];
                                    dialogPos = 0;
                                    canvas.screen = 3;
                                    mode = 0;
                                    frameIndex = 0;
                                    currentFrame = playerAnimTable[mode][frameIndex];
                                    facing = 0;
                                    renderer.setScrollPosition(scrollX, cameraY);
                                    break;
                                case 8:
                                    dialogIndex = 27;
                                    dialogEnd = dialogIndex;
                                    screenId = 25;
                                    returnScreen = 1;
                                    menuItems = menuTables[screenId];
                                    dialogLines = dialogTexts[dialogIndex];
                                    dialogPos = 0;
                                    leftSoftKey = 0;
                                    rightSoftKey = 4;
                                    break;
                                default:
                                    break;
                            }
                            // This sound plays for every level choice, including levels that have
                            // no branch above.
                            playSound(7);
                            break;
                        }
                    case 7:
                        if (cursorIndex == 0) {
                            // musicEnabled is 0 or 1. The entry text is swapped between the two
                            // sound labels in menuTables[22] before the setting is applied.
                            musicEnabled ^= 1;
                            if (musicEnabled == 1) {
                                menuItems[0] = menuTables[22][0];
                            } else {
                                menuItems[0] = menuTables[22][1];
                            }
                            saveSettings();
                            break;
                        }
                        if (cursorIndex == 1) {
                            screenId = 16;
                            menuItems = menuTables[screenId];
                            returnScreen = 7;
                            leftSoftKey = 4;
                            rightSoftKey = 4;
                            break;
                        }
                        // savedVolume keeps the old value so that back from screen 15 can restore
                        // it.
                        if (cursorIndex == 2) {
                            savedVolume = volumeLevel;
                            screenId = 15;
                            menuItems = menuTables[screenId];
                            returnScreen = 7;
                            if (musicEnabled == 1) {
                                leftSoftKey = 0;
                            } else {
                                leftSoftKey = 4;
                            }
                            rightSoftKey = 1;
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
                        musicEnabled = 1;
                        saveSettings();
                        resumeMusic();
                        canvas.screen = 1;
                        screenId = 0;
                        menuItems = menuTables[screenId];
                        canvas.frameCounter = 0;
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
                                // readTileMap must come first, because readLevelHeader continues
                                // from the same stream position. A saved game supplies its
                                // counters instead of the header's start positions.
                                readTileMap(stream);
                                if (loadGame(saveSlot)) {
                                    loadCounters(saveSlot);
                                } else if (levelReset || level >= 0 && level <= 2) {
                                    readLevelHeader(stream);
                                    scrollX = spawnX;
                                    cameraY = spawnY;
                                    playerX = defaultOriginX;
                                    playerY = defaultOriginY;
                                    shotFired = 0;
                                }
                                if (level == 8) {
                                    killCount = 0;
                                    bonusCount = 0;
                                }
                                stream.close();
                            } catch (IOException ignored) {}
                            if (level >= 0 && level <= 2) {
                                weapon = 2;
                                alertMeter = 0;
                                alertedEnemies = 0;
                                defeatedCount = 0;
                            }
                            // Each continue is counted, and the per-attempt state below is reset
                            // whatever the save held.
                            continues++;
                            fallDistance = 0;
                            sceneStep = 0;
                            hitCount = 0;
                            lifePoints = 100;
                            bossDefeated = false;
                            shotFired = 0;
                            GameCanvas.transitionStep = 0;
                            GameCanvas.transitionOpening = 0;
                            canvas.frameCounter = 0;
                            waitCounter = 0;
                            hitCount = 0;
                            clearShots();
                            clearEffects();
                            onPlatform = 0;
                            if (level == 7) {
                                if (GameCanvas.transitionStep == 32) {
                                    GameCanvas.transitionStep = 0;
                                    GameCanvas.transitionOpening = 0;
                                }
                            }
                            // Setting KEY_UP here feeds the next update a pressed up key without
                            // real input.
                            if (mode == 21) {
                                climbDirection = 2;
                                facing = 0;
                                GameCanvas.keyStates[KEY_UP] = true;
                            }
                            // Whatever the level, the overlay leaves this case at 32 with step 1.
                            // The overlay resets made earlier in this case do not survive it.
                            GameCanvas.transitionStep = 32;
                            GameCanvas.transitionOpening = 1;
                            // Adds the length of the pause, measured from pauseStartTime, to
                            // pausedTime.
                            pausedTime += System.currentTimeMillis() - pauseStartTime;
                            levelState = 0;
                            canvas.screen = 3;
                            renderer.setScrollPosition(scrollX, cameraY);
                            break;
                        }
                    case 14:
                        // the first press arms the confirmation, the second one restarts
                        if (tallyDoneBits == 255) {
                            clearShots();
                            clearEffects();
                            weapon = 1;
                            lifePoints = 100;
                            alertMeter = 0;
                            hitCount = 0;
                            SpriteSheet.fadeLevel = 0;
                            scrollDone = 0;
                            bossDefeated = false;
                            exitReached = false;
                            attackStep = 0;
                            tallyDoneBits = 0;
                            statCounter = 0;
                            if (level == -1) {
                                // nameIndex is read only when insertHighScore returns 1. Name
                                // entry starts from the name already at that rank, and the score
                                // replaces the stored one.
                                if (insertHighScore() == 1) {
                                    screenId = 21;
                                    nameCursor = 0;
                                    nameBuffer = new StringBuffer(highScoreNames[nameIndex]);
                                    highScoreValues[nameIndex] = score;
                                    leftSoftKey = 4;
                                    rightSoftKey = 4;
                                } else {
                                    screenId = 0;
                                    leftSoftKey = 0;
                                    rightSoftKey = 4;
                                }
                                levelState = 0;
                                cursorIndex = 0;
                                menuItems = menuTables[screenId];
                                canvas.screen = 2;
                            } else if (level == 9) {
                                sceneStep = 0;
                                alertedEnemies = 0;
                                defeatedCount = 0;
                                canvas.screen = 3;
                                try {
                                    DataInputStream stream = new DataInputStream(getClass()
                                            .getResourceAsStream("/" + level));
                                    readTileMap(stream);
                                    readLevelHeader(stream);
                                    stream.close();
                                } catch (IOException ignored) {}
                                playerX = defaultOriginX;
                                playerY = defaultOriginY;
                                scrollX = spawnX;
                                cameraY = spawnY;
                                weapon = 2;
                                mode = 0;
                                facing = 0;
                                frameIndex = 0;
                                currentFrame = playerAnimTable[mode][frameIndex];
                                levelState = 11;
                                cutsceneMove = 0;
                                dialogIndex = 48;
                                dialogEnd = dialogIndex + 3;
                                dialogLines = dialogTexts[dialogIndex];
                                dialogPos = 0;
                                renderer.setScrollPosition(scrollX, cameraY);
                            } else if (level == 3) {
                                sceneStep = 1;
                                dialogIndex = 18;
                                dialogEnd = dialogIndex;
                                dialogLines = dialogTexts[dialogIndex];
                                dialogPos = 0;
                                levelState = 6;
                                GameCanvas.transitionOpening = 0;
                                GameCanvas.transitionStep = 0;
                                canvas.screen = 3;
                            } else if (level == 4) {
                                canvas.screen = 3;
                                try {
                                    DataInputStream stream = new DataInputStream(getClass()
                                            .getResourceAsStream("/" + level));
                                    readTileMap(stream);
                                    readLevelHeader(stream);
                                    stream.close();
                                } catch (IOException ignored) {}
                                playerX = defaultOriginX;
                                playerY = defaultOriginY;
                                scrollX = spawnX;
                                cameraY = spawnY;
                                weapon = 2;
                                mode = 0;
                                facing = 0;
                                frameIndex = 0;
                                currentFrame = playerAnimTable[mode][frameIndex];
                                sceneStep = 100;
                                dialogIndex = 4;
                                dialogEnd = dialogIndex;
                                dialogLines = dialogTexts[dialogIndex];
                                dialogPos = 0;
                                levelState = 6;
                                GameCanvas.transitionOpening = 0;
                                GameCanvas.transitionStep = 0;
                                renderer.setScrollPosition(scrollX, cameraY);
                            } else if (level == 7) {
                                try {
                                    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/7"));
                                    readTileMap(stream);
                                    readLevelHeader(stream);
                                    stream.close();
                                } catch (IOException ignored) {}
                                scrollX = spawnX;
                                cameraY = spawnY;
                                playerX = defaultOriginX;
                                playerY = defaultOriginY;
                                levelState = 3;
                                leftSoftKey = 2;
                                rightSoftKey = 4;
                                viewShiftX = 0;
                                viewShiftY = 0;
                                dialogIndex = 5;
                                dialogEnd = dialogIndex;
                                dialogLines = dialogTexts[dialogIndex];
                                dialogPos = 0;
                                canvas.screen = 3;
                                mode = 0;
                                frameIndex = 0;
                                currentFrame = playerAnimTable[mode][frameIndex];
                                facing = 0;
                                renderer.setScrollPosition(scrollX, cameraY);
                            } else if (level == 8) {
                                canvas.screen = 3;
                                try {
                                    DataInputStream stream = new DataInputStream(getClass()
                                            .getResourceAsStream("/" + level));
                                    readTileMap(stream);
                                    readLevelHeader(stream);
                                    stream.close();
                                } catch (IOException ignored) {}
                                playerX = defaultOriginX;
                                playerY = defaultOriginY;
                                scrollX = spawnX;
                                cameraY = spawnY;
                                weapon = 2;
                                mode = 0;
                                facing = 0;
                                frameIndex = 0;
                                currentFrame = playerAnimTable[mode][frameIndex];
                                backgroundImage = Image.createImage("/7.png");
                                sceneStep = 7;
                                dialogIndex = 61;
                                dialogEnd = dialogIndex;
                                dialogLines = dialogTexts[dialogIndex];
                                dialogPos = 0;
                                levelState = 6;
                                GameCanvas.transitionOpening = 0;
                                GameCanvas.transitionStep = 0;
                            } else if (level >= 0 && level <= 2) {
                                weapon = 2;
                                alertMeter = 0;
                                alertedEnemies = 0;
                                defeatedCount = 0;
                                beginLevel();
                            } else if (level == 5 || level == 6) {
                                weapon = 1;
                                dialogIndex = 24;
                                dialogEnd = dialogIndex;
                                screenId = 25;
                                returnScreen = 0;
                                menuItems = menuTables[screenId];
                                dialogLines = dialogTexts[dialogIndex];
                                dialogPos = 0;
                                leftSoftKey = 0;
                                rightSoftKey = 4;
                            }
                            // This runs after every restart branch, including level -1, which goes
                            // to the high score screen.
                            readingPaper = 0;
                            pauseRequest = 0;
                            playTime = pausedTime = pauseStartTime = levelStartTime = levelEndTime = 0;
                            break;
                        }
                        // This arms the confirmation. It is reached only on the first press,
                        // because the restart path leaves through break with tallyDoneBits back at
                        // 0.
                        tallyDoneBits = 255;
                        break;
                    case 15:
                        // With sound off, select does nothing here, so the screen can only be left
                        // with back.
                        if (musicEnabled == 1) {
                            // Returning to the pause menu needs its own cursor look; returning to
                            // options keeps the current one.
                            if (returnScreen == 17) {
                                leftSoftKey = 0;
                                rightSoftKey = 4;
                            }
                            setVolume(volumeLevel);
                            saveSettings();
                            screenId = returnScreen;
                            returnScreen = 0;
                            menuItems = menuTables[screenId];
                        }
                        break;
                    case 16:
                        resetHighScores();
                        screenId = 20;
                        menuItems = menuTables[screenId];
                        returnScreen = 0;
                        leftSoftKey = 4;
                        rightSoftKey = 1;
                        break;
                    case 17:
                        // pause menu
                        if (cursorIndex == 0) {
                            try {
                                if (readingPaper == 1) {
                                    DataInputStream stream = new DataInputStream(getClass()
                                            .getResourceAsStream("/paper"));
                                    scrollX = 0;
                                    cameraY = 0;
                                    readTileMap(stream);
                                    stream.close();
                                    canvas.screen = 2;
                                    screenId = 25;
                                    menuItems = menuTables[screenId];
                                    returnScreen = 0;
                                    levelState = 0;
                                    renderer.setScrollPosition(scrollX, cameraY);
                                    readingPaper = 0;
                                    leftSoftKey = 0;
                                    rightSoftKey = 4;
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
                                            cameraY = 0;
                                        } else if (savedLevelState == 13) {
                                            stream = new DataInputStream(getClass().getResourceAsStream("/9"));
                                            scrollX = 8;
                                            cameraY = 32;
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
                                        readTileMap(stream);
                                        stream.close();
                                    }
                                    canvas.screen = 3;
                                    screenId = 0;
                                    returnScreen = 0;
                                    // This restores the state, dialog and scroll stored when the
                                    // pause menu opened. dialogIndex must be set before it is used
                                    // to index dialogs.
                                    levelState = savedLevelState;
                                    dialogIndex = savedDialogIndex;
                                    dialogEnd = savedDialogEnd;
                                    dialogLines = dialogTexts[dialogIndex];
                                    renderer.setScrollPosition(scrollX, cameraY);
                                }
                            } catch (IOException ignored) {}
                        } else if (cursorIndex == 1) {
                            musicEnabled ^= 1;
                            if (musicEnabled == 1) {
                                menuItems[1] = menuTables[22][0];
                            } else {
                                menuItems[1] = menuTables[22][1];
                            }
                            saveSettings();
                        } else if (cursorIndex == 2) {
                            savedVolume = volumeLevel;
                            screenId = 15;
                            menuItems = menuTables[screenId];
                            returnScreen = 17;
                            if (musicEnabled == 1) {
                                leftSoftKey = 0;
                            } else {
                                leftSoftKey = 4;
                            }
                            rightSoftKey = 1;
                        } else if (cursorIndex == 3) {
                            screenId = 18;
                            returnScreen = 17;
                            menuItems = menuTables[screenId];
                            leftSoftKey = 4;
                            rightSoftKey = 4;
                        } else if (cursorIndex == 4 && savedLevelState == 0 && level != 9) {
                            screenId = 23;
                            returnScreen = 17;
                            menuItems = menuTables[screenId];
                            leftSoftKey = 0;
                            rightSoftKey = 6;
                        } else if (cursorIndex == 5 && level != -1) {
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
                            if (level == 7 && gateState == 2) {
                                dialogIndex = 28;
                            }
                            dialogLines = dialogTexts[dialogIndex];
                            screenId = 25;
                            menuItems = menuTables[screenId];
                            dialogPos = 0;
                            returnScreen = 17;
                            leftSoftKey = 4;
                            rightSoftKey = 1;
                        }
                        // This runs for every pause menu selection, including ones that keep the
                        // menu open.
                        pauseRequest = 0;
                        pausedTime += System.currentTimeMillis() - pauseStartTime;
                        break;
                    // Going back to the main menu clears the score and puts the view at 40,24 with
                    // the player at -40. The empty-slot path uses the same scroll.
                    case 18:
                        {
                            score = 0;
                            GameCanvas.transitionStep = 0;
                            GameCanvas.transitionOpening = 0;
                            SpriteSheet.fadeLevel = 0;
                            hitCount = 0;
                            playerX = -40;
                            scrollX = 40;
                            cameraY = 24;
                            screenId = 0;
                            menuItems = menuTables[screenId];
                            leftSoftKey = 0;
                            rightSoftKey = 4;
                            break;
                        }
                    case 19:
                        {
                            // load the chosen slot
                            pauseRequest = 0;
                            pausedTime = pauseStartTime = levelEndTime = 0;
                            sceneStep = 0;
                            waitCounter = 0;
                            onPlatform = 0;
                            bossDefeated = false;
                            GameCanvas.transitionStep = 0;
                            GameCanvas.transitionOpening = 0;
                            SpriteSheet.fadeLevel = 0;
                            hitCount = 0;
                            loadSettings();
                            // Slots are numbered from 1, so entry 0 is slot 1. Settings and the
                            // slot's progress and counters are loaded before loadGame decides
                            // whether the slot holds a game.
                            loadProgress(cursorIndex + 1);
                            loadCounters(cursorIndex + 1);
                            // If this fails, the slot is empty; it becomes the new-game slot and
                            // the player goes to level choice, where back leads to screen 24.
                            if (loadGame(cursorIndex + 1)) {
                                saveSlot = (byte) (cursorIndex + 1);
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
                                    readTileMap(stream);
                                    // Only level 8 rereads its header. It then restarts the chase
                                    // from the header's start positions instead of the saved ones.
                                    if (level == 8) {
                                        readLevelHeader(stream);
                                    }
                                    stream.close();
                                } catch (IOException ignored) {}
                                if (level >= 0 && level <= 2) {
                                    shotFired = 0;
                                    weapon = 2;
                                    alertMeter = 0;
                                }
                                if (level == 8) {
                                    scrollX = spawnX;
                                    cameraY = spawnY;
                                    playerX = defaultOriginX;
                                    playerY = defaultOriginY;
                                    killCount = 0;
                                    bonusCount = 0;
                                }
                                lifePoints = 100;
                                hitCount = 0;
                                levelState = 0;
                                canvas.screen = 3;
                                // The play timer starts now. pausedTime was zeroed above, so play
                                // time counts from this load.
                                levelStartTime = System.currentTimeMillis();
                                renderer.setScrollPosition(scrollX, cameraY);
                                break;
                            }
                            saveSlot = (byte) (cursorIndex + 1);
                            screenId = 1;
                            returnScreen = 24;
                            menuItems = menuTables[screenId];
                            renderer.setScrollPosition(40, 24);
                            break;
                        }
                    case 21:
                        saveSettings();
                        screenId = 20;
                        returnScreen = 0;
                        menuItems = menuTables[screenId];
                        leftSoftKey = 4;
                        rightSoftKey = 1;
                        break;
                    case 23:
                        if (returnScreen == 24) {
                            // On the new-game path the chosen entry becomes the slot (entry 0 is
                            // slot 1). resetProgress and resetCounters use it when a level is
                            // picked.
                            saveSlot = (byte) (cursorIndex + 1);
                            screenId = 1;
                            returnScreen = 24;
                            menuItems = menuTables[screenId];
                        } else if (returnScreen == 17) {
                            pausedTime = System.currentTimeMillis() - pauseStartTime;
                            // For example, levelStartTime 10000, now 70000 and pausedTime 5000
                            // give a playTime of 55000 ms, which is stored with the slot.
                            playTime = System.currentTimeMillis() - levelStartTime - pausedTime;
                            // All three writes go to the same slot, numbered from 1.
                            saveProgress(cursorIndex + 1);
                            saveCounters(cursorIndex + 1);
                            saveGame(cursorIndex + 1);
                            screenId = returnScreen;
                            menuItems = menuTables[screenId];
                            rightSoftKey = 4;
                        }
                        cursorIndex = 0;
                        break;
                    // Entry 0 starts a new game by picking a slot, and entry 1 loads a game. Both
                    // record 24 as the screen to return to.
                    case 24:
                        if (cursorIndex == 0) {
                            screenId = 23;
                            returnScreen = 24;
                            menuItems = menuTables[screenId];
                            rightSoftKey = 6;
                            break;
                        }
                        if (cursorIndex == 1) {
                            screenId = 19;
                            returnScreen = 24;
                            menuItems = menuTables[screenId];
                            rightSoftKey = 6;
                        }
                        break;
                    case 25:
                        // Select on a text page loads the level unless the page was opened from
                        // the pause menu (17).
                        if (returnScreen != 17 && returnScreen != 25) {
                            stopMusic();
                            beginLevel();
                        }
                        break;
                    default:
                        break;
                }
                // The pause menu keeps its cursor after a selection; every other screen starts the
                // new screen at entry 0.
                if (screenId != 17) {
                    cursorIndex = 0;
                }
            } else if (isSoftRightPressed() && screenId != 0 && screenId != 17 && screenId != 14 && screenId != 21 && screenId != 26) {
                stopMusic();
                GameCanvas.keyStates[14] = false;
                // Leaving level choice reloads the paper map and puts the view at 0,0.
                if (screenId == 1) {
                    try {
                        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/paper"));
                        readTileMap(stream);
                        stream.close();
                    } catch (IOException ignored) {}
                    renderer.setScrollPosition(0, 0);
                }
                if (screenId == 15) {
                    // This discards the volume changed with left and right; setVolume is not
                    // called on this path.
                    volumeLevel = savedVolume;
                    screenId = returnScreen;
                } else if (screenId == 13) {
                    clearShots();
                    clearEffects();
                    levelState = 0;
                    cursorIndex = 0;
                    levelEndTime = System.currentTimeMillis();
                    computeBonus();
                    if (insertHighScore() == 1) {
                        screenId = 21;
                        nameCursor = 0;
                        nameBuffer = new StringBuffer(highScoreNames[nameIndex]);
                        highScoreValues[nameIndex] = score;
                        leftSoftKey = 4;
                        rightSoftKey = 4;
                    } else {
                        cursorIndex = 0;
                        screenId = 0;
                    }
                    menuItems = menuTables[screenId];
                    canvas.screen = 2;
                } else if (screenId == 12) {
                    musicEnabled = 0;
                    saveSettings();
                    canvas.screen = 1;
                    screenId = 0;
                    menuItems = menuTables[screenId];
                    canvas.frameCounter = 0;
                } else if (screenId == 25) {
                    // Coming from the pause menu, back returns there. Otherwise it turns to the
                    // story page and sets readingPaper, which the pause menu's resume checks.
                    if (returnScreen == 17) {
                        cursorIndex = 0;
                        screenId = returnScreen;
                    } else {
                        readingPaper = 1;
                        openPauseMenu();
                    }
                } else {
                    cursorIndex = 0;
                    screenId = returnScreen;
                }
                // These adjustments run in order and the later ones win. Screen 1 ends with
                // returnScreen 24, a return to the pause menu resets the cursor, and the main menu
                // look is set last, after menuItems is reloaded.
                if (screenId == 7 || screenId == 24) {
                    returnScreen = 0;
                    leftSoftKey = 0;
                    rightSoftKey = 1;
                }
                if (screenId == 23 || screenId == 1) {
                    leftSoftKey = 0;
                    rightSoftKey = 6;
                }
                if (screenId == 1) {
                    returnScreen = 24;
                    leftSoftKey = 0;
                    rightSoftKey = 6;
                }
                if (returnScreen == 17) {
                    leftSoftKey = 0;
                    rightSoftKey = 4;
                    cursorIndex = 0;
                }
                menuItems = menuTables[screenId];
                if (screenId == 0) {
                    leftSoftKey = 0;
                    rightSoftKey = 4;
                }
            } else if (isLeftPressed() && screenId == 15 && musicEnabled == 1) {
                // Volume stays between 1 and 10, starting at 5. Left and right act only while
                // sound is on.
                if (volumeLevel > 1) {
                    volumeLevel--;
                }
            } else if (isRightPressed() && screenId == 15 && musicEnabled == 1 && volumeLevel < 10) {
                volumeLevel++;
            }
            // entries that show the sound state
            if (screenId == 7) {
                // menuItems is the same array as menuTables[screenId], so these writes change
                // the stored screen text and stay after the screen is left. Rerunning them on
                // every call keeps the label in step with musicEnabled however it was last changed.
                if (musicEnabled == 1) {
                    menuItems[0] = menuTables[22][0];
                } else {
                    menuItems[0] = menuTables[22][1];
                }
            }
            if (screenId == 17) {
                if (musicEnabled == 1) {
                    menuItems[1] = menuTables[22][0];
                } else {
                    menuItems[1] = menuTables[22][1];
                }
            }
            if (screenId == 15) {
                if (musicEnabled == 1) {
                    menuItems[0] = menuTables[22][2];
                } else {
                    menuItems[0] = menuTables[22][3];
                }
            }
            if (screenId == 20) {
                drawHighScores();
            } else if (screenId == 14) {
                // The select that starts the next level leaves the results (screen 3); the tally
                // must not count on, or it opens part-way next time.
                if (canvas.screen == 2) {
                    drawBonusStats();
                }
            } else if (screenId == 21) {
                drawNameEntry();
            } else if (screenId == 25) {
                drawTextPage();
            } else if (screenId == 26) {
                advanceIntroScene();
            } else if (screenId != 2 && screenId != 8) {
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
                    for (; line < (screenId != 12 && screenId != 11 && screenId != 13 && screenId != 14 && screenId != 18 && screenId != 16 ? menuItems.length
                            : menuItems.length - 2); line++) {
                        // Pause menu entries that cannot be chosen get style 6, like unselected
                        // entries, so the cursor never highlights them. These are the save entry
                        // under the skip condition and help with level -1.
                        if (screenId == 17 && (line == 4 && (savedLevelState != 0 || level == 9 || level == 8 || readingPaper == 1 || alertMeter >= 400)
                                || line == 5 && level == -1)) {
                            if (menuItems[line].length > maxChars) {
                                // The cut falls at the last space within the first maxChars bytes,
                                // and the second line starts at that space. Each wrap adds to
                                // extraLines, which pushes every following entry 14 pixels down.
                                // An entry with no space in that range gives -1 as the cut.
                                drawPackedText(copyBytes(menuItems[line], 0, decodeCzechText(copyBytes(menuItems[line], 0, maxChars)).lastIndexOf(32)), screenCols << 2, 32 + (line + extraLines) * 14, 6,
                                        17);
                                drawPackedText(copyBytes(menuItems[line], decodeCzechText(copyBytes(menuItems[line], 0, maxChars)).lastIndexOf(32), menuItems[line].length), screenCols << 2,
                                        32 + (line + extraLines + 1) * 14, 6, 17);
                                extraLines++;
                            } else {
                                drawPackedText(menuItems[line], screenCols << 2, 32 + (line + extraLines) * 14, 6, 17);
                            }
                        } else if (cursorIndex == line) {
                            if (menuItems[line].length > maxChars) {
                                drawPackedText(copyBytes(menuItems[line], 0, decodeCzechText(copyBytes(menuItems[line], 0, maxChars)).lastIndexOf(32)), screenCols << 2,
                                        (screenId != 2 && screenId != 3 && screenId != 4 && screenId != 8 && screenId != 9 && screenId != 10 ? 32 : 16)
                                        + (line + extraLines) * 14, 5, 17);
                                drawPackedText(copyBytes(menuItems[line], decodeCzechText(copyBytes(menuItems[line], 0, maxChars)).lastIndexOf(32), menuItems[line].length), screenCols << 2,
                                        (screenId != 2 && screenId != 3 && screenId != 4 && screenId != 8 && screenId != 9 && screenId != 10 ? 32 : 16)
                                        + (line + extraLines + 1) * 14, 5, 17);
                                extraLines++;
                            } else {
                                drawPackedText(menuItems[line], screenCols << 2,
                                        (screenId != 2 && screenId != 3 && screenId != 4 && screenId != 8 && screenId != 9 && screenId != 10 ? 32 : 16)
                                        + (line + extraLines) * 14, 5, 17);
                            }
                        } else if (screenId != 0 && screenId != 1 && screenId != 7 && screenId != 17 && screenId != 24 && screenId != 19 && screenId != 23) {
                            // Screens that are not lists decide whether to wrap by a fixed 21
                            // bytes, but still cut at maxChars.
                            if (menuItems[line].length > 21) {
                                drawPackedText(copyBytes(menuItems[line], 0, decodeCzechText(copyBytes(menuItems[line], 0, maxChars)).lastIndexOf(32)), screenCols << 2,
                                        (screenId != 2 && screenId != 3 && screenId != 4 && screenId != 8 && screenId != 9 && screenId != 10 ? 32 : 16)
                                        + (line + extraLines) * 14, 5, 17);
                                drawPackedText(copyBytes(menuItems[line], decodeCzechText(copyBytes(menuItems[line], 0, maxChars)).lastIndexOf(32), menuItems[line].length), screenCols << 2,
                                        (screenId != 2 && screenId != 3 && screenId != 4 && screenId != 8 && screenId != 9 && screenId != 10 ? 32 : 16)
                                        + (line + extraLines + 1) * 14, 5, 17);
                                extraLines++;
                            } else {
                                drawPackedText(menuItems[line], screenCols << 2,
                                        (screenId != 2 && screenId != 3 && screenId != 4 && screenId != 8 && screenId != 9 && screenId != 10 ? 32 : 16)
                                        + (line + extraLines) * 14, 5, 17);
                            }
                        } else if (menuItems[line].length > maxChars) {
                            drawPackedText(copyBytes(menuItems[line], 0, decodeCzechText(copyBytes(menuItems[line], 0, maxChars)).lastIndexOf(32)), screenCols << 2,
                                    (screenId != 2 && screenId != 3 && screenId != 4 && screenId != 8 && screenId != 9 && screenId != 10 ? 32 : 16)
                                    + (line + extraLines) * 14, 6, 17);
                            drawPackedText(copyBytes(menuItems[line], decodeCzechText(copyBytes(menuItems[line], 0, maxChars)).lastIndexOf(32), menuItems[line].length), screenCols << 2,
                                    (screenId != 2 && screenId != 3 && screenId != 4 && screenId != 8 && screenId != 9 && screenId != 10 ? 32 : 16)
                                    + (line + extraLines + 1) * 14, 6, 17);
                            extraLines++;
                        } else {
                            drawPackedText(menuItems[line], screenCols << 2,
                                    (screenId != 2 && screenId != 3 && screenId != 4 && screenId != 8 && screenId != 9 && screenId != 10 ? 32 : 16)
                                    + (line + extraLines) * 14, 6, 17);
                        }
                    }
                    // the last two entries are the soft key labels
                    if (screenId == 12 || screenId == 11 || screenId == 13 || screenId == 14 || screenId == 18 || screenId == 16) {
                        drawPackedText(menuItems[menuItems.length - 2], 8, (screenRows << 3) - 14, 5, 20);
                        // The right label is right-aligned at 9 pixels per byte, so with a width
                        // of 176 a 4-byte label starts at 140.
                        drawPackedText(menuItems[menuItems.length - 1], (screenCols << 3) - menuItems[menuItems.length - 1].length * 9, (screenRows << 3) - 14, 5, 20);
                    }
                } catch (Exception ignored) {}
            } else {
                drawScrollableMenu();
            }
        } catch (Exception ignored) {}
    }

   private void drawScrollableMenu() {
      // The last scroll position is length - visibleRows + 1, with 14 px per row. For example, a
      // 208 px high screen (screenRows 26) fits 14 rows, so a 20-line list stops at listScroll 7.
      if(this.isDownPressed() && listScroll < this.menuItems.length - (this.screenRows << 3) / 14 + 1) {
         ++listScroll;
      }

      if(this.isUpPressed() && listScroll > 0) {
         --listScroll;
      }

      // Line 0 is a title pinned at y 16 and never scrolls. Only lines from 1 on move with
      // listScroll.
      drawPackedText(this.menuItems[0], this.screenCols << 2, 16, 5, 17);

      for(int row = 1; row < this.menuItems.length; ++row) {
         // Row y is 12 + 14 * (row - listScroll). Rows outside 30 to height - 28 get the -20
         // sentinel and are skipped. That sentinel can never clash with a real position, because
         // the minimum is 30.
         if(this.checkInRange(12 + 14 * (row - listScroll), 30, (this.screenRows << 3) - 28) != -20) {
            drawPackedText(this.menuItems[row], this.screenCols << 2, this.checkInRange(12 + 14 * (row - listScroll), 30, (this.screenRows << 3) - 28), 5, 17);
         }
      }

      if(listScroll > 0) {
         // Frame 442 is drawn only when the list is scrolled down, so there is something above to
         // go back to.
         this.renderer.addFill(this.renderer.scrollX + (this.screenCols << 2) - 3, this.renderer.scrollY + (this.screenRows << 3) - 14, 442, 5);
      }

      if(listScroll < this.menuItems.length - (this.screenRows << 3) / 14 + 1) {
         // Frame 441 is drawn under the same limit used for scrolling at the top, so it vanishes
         // exactly when the list can't scroll further.
         this.renderer.addFill(this.renderer.scrollX + (this.screenCols << 2) + 3, this.renderer.scrollY + (this.screenRows << 3) - 14, 441, 5);
      }

   }

   // Returns -20 when the value lies outside [min, max], otherwise the value itself.
   private int checkInRange(int value, int min, int max) {
      return value < min?-20:(value > max?-20:value);
   }

   /**
    * Copies source[from] up to but not including source[to]. from == to gives an empty array, and
    * to < from throws NegativeArraySizeException.
    */
   public static byte[] copyBytes(byte[] source, int from, int to) {
      byte[] result = new byte[to - from];

      for(int index = 0; index < result.length; ++index) {
         result[index] = source[from + index];
      }

      return result;
   }

   private void drawTextPage() {
      if(this.pauseRequest == 1 && returnScreen != 17) {
         readingPaper = 1;
         this.openPauseMenu();
      }

      drawPackedText(this.menuItems[0], this.screenCols << 2, 57, 5, 17);
      drawPackedText(this.menuItems[1], this.screenCols << 2, 72, 5, 17);

      // Paging rule: dialogPos is kept a multiple of the page size, so the final page shows length
      // % 6 lines. Text is centred on screenCols << 2 at 9 px per glyph, since screenCols << 3 is
      // used as the right edge elsewhere.
      for(int line = 0; line < (this.dialogLines.length - (int)dialogPos < 6?this.dialogLines.length % 6:6); ++line) {
         drawTextLimited(this.dialogLines[dialogPos + line], (this.screenCols << 2) + 8 - (this.dialogLines[dialogPos + line].length() * 9 >> 1), 92 + 10 * line, 5, this.dialogLines[dialogPos + line].length());
      }

   }

   private void advanceIntroScene() {
      this.renderer.clearDrawQueue();
      drawPackedText(this.menuItems[0], this.screenCols << 2, (this.screenRows << 2) - 32, 5, 17);

      // Parts are drawn from last to first, so part 0 lands on top. When facing >> 1 is 1 (facing
      // 2 or 3), the x offsets are multiplied by 0 and dropped.
      for(int part = this.frameTable[currentFrame].length - 1; part >= 0; --part) {
         this.renderer.addDraw(100 + (1 - (facing >> 1)) * this.frameTable[currentFrame][part][1] + (1 - (facing >> 1)) * this.renderer.tileHeaders[this.frameTable[currentFrame][part][0]][2], (this.screenRows << 2) - 8 + this.frameTable[currentFrame][part][2] + this.renderer.tileHeaders[this.frameTable[currentFrame][part][0]][3], this.frameTable[currentFrame][part][0], 1, facing);
      }

      // These values are set after the draw above, so they only affect the next call's frame.
      mode = 1;
      facing = 0;
      short[] frameSequence = new short[]{(short)3, (short)3, (short)3, (short)4, (short)4, (short)5, (short)5, (short)5, (short)6, (short)6};
      // The walk cycle holds each pose for two or three calls. Once the index reaches 10 it is
      // reset to 0.
      if(this.frameIndex < frameSequence.length) {
         currentFrame = frameSequence[this.frameIndex];
         ++this.frameIndex;
      } else {
         this.frameIndex = 0;
         currentFrame = frameSequence[this.frameIndex];
      }

      // Until introSeen is set, frameCounter picks the scene: 0-137 is scene 1, 138-260 is
      // scene 2, 261-315 is scene 3 and 316-385 is scene 4.
      if(!introSeen) {
         if(canvas.frameCounter >= 0 && canvas.frameCounter <= 137) {
            this.renderer.drawIntroFrame(canvas.frameCounter, 1);
         } else if(canvas.frameCounter > 137 && canvas.frameCounter <= 260) {
            this.renderer.drawIntroFrame(canvas.frameCounter, 2);
         } else if(canvas.frameCounter > 260 && canvas.frameCounter <= 297) {
            this.renderer.drawIntroFrame(canvas.frameCounter, 3);
         } else if(canvas.frameCounter > 297 && canvas.frameCounter <= 315) {
            this.renderer.drawIntroFrame(canvas.frameCounter, 3);
         } else if(canvas.frameCounter > 315 && canvas.frameCounter <= 385) {
            this.renderer.drawIntroFrame(canvas.frameCounter, 4);
         }

         // At the last intro frame the HUD images are loaded. If loading fails, the old images are
         // kept and the intro still ends.
         if(canvas.frameCounter == 385) {
            try {
               GameCanvas.footerImage = Image.createImage("/HUD.png");
               GameCanvas.arrowImage = Image.createImage("/HUDicons.png");
            } catch (IOException ignored) {
               ;
            }

            introSeen = true;
         }

         ++canvas.frameCounter;
      } else {
         // After the intro, this switches to screen 24 and the soft-key state where
         // leftSoftKey 0 and rightSoftKey 1 pick the labels.
         screenId = 24;
         returnScreen = 0;
         menuItems = menuTables[screenId];
         leftSoftKey = 0;
         rightSoftKey = 1;
      }

      this.app.delayFrame(1L);
   }

   private void updateDialog() {
      try {
         this.drawPageDecorations(dialogIndex);
         int linesPerPage = 5;
         int textY;
         // Pages 7 and 8 put three lines at y 160. This matches drawPageDecorations, which moves
         // those pages' portraits to y 160 as well.
         if(dialogIndex == 7 || dialogIndex == 8) {
            linesPerPage = 3;
            textY = 160;
         } else if(levelState == 5 && sceneStep != 5) {
            textY = 88;
         } else {
            textY = 6;
         }

         for(int line = 0; line < (this.dialogLines.length - (int)dialogPos < linesPerPage?this.dialogLines.length % linesPerPage:linesPerPage); ++line) {
            drawTextLimited(this.dialogLines[dialogPos + line], (this.screenCols << 2) + 8 - (this.dialogLines[dialogPos + line].length() * 9 >> 1), textY + 12 * line, 5, this.dialogLines[dialogPos + line].length());
         }

         if(this.isSelectPressed()) {
            // Clearing key 8 consumes the press, so one press advances only one page.
            GameCanvas.keyStates[KEY_FIRE] = false;
            // Order of advancing: next page of this text, then the next text block up to
            // dialogEnd, then the end-of-dialogue actions.
            if(dialogPos < this.dialogLines.length - linesPerPage) {
               dialogPos = (short)(dialogPos + linesPerPage);
            } else if(dialogIndex < this.dialogEnd) {
               dialogPos = 0;
               ++dialogIndex;
               this.dialogLines = this.dialogTexts[dialogIndex];
            } else if(dialogIndex == this.dialogEnd) {
               if(levelState == 3 || levelState == 7 || levelState == 8 || levelState == 13) {
                  dialogDone = true;
               }

               if(levelState == 11) {
                  mode = 19;
                  this.frameIndex = 3;
                  currentFrame = playerAnimTable[mode][this.frameIndex];
               }
            }
         }
      } catch (Exception ignored) {
         return;
      }

   }

   /**
    * Chooses a portrait by text index. Tile indices from animations are offset by 138 into
    * tileHeaders, while frameTable entries are used as absolute indices.
    */
   private void drawPageDecorations(int page) {
      int index;
      switch(page) {
      case 0:
      case 2:
      case 13:
      case 16:
      case 17:
      case 49:
      case 51:
      case 56:
      case 58:
         this.renderer.addDraw(this.renderer.scrollX - 20 + animations[93][0][1] + this.renderer.tileHeaders[animations[93][0][0] + 138][2], this.renderer.scrollY + 8 + animations[93][0][2] + this.renderer.tileHeaders[animations[93][0][0] + 138][3], animations[93][0][0] + 138, 2, 0);
         break;
      case 1:
      case 3:
      case 7:
      case 22:
      case 48:
      case 50:
      case 57:
      case 59:
         for(index = this.frameTable[114].length - 1; index >= 0; --index) {
            this.renderer.addDraw(-25 + this.renderer.scrollX + 16 + this.frameTable[114][index][1] + this.renderer.tileHeaders[this.frameTable[114][index][0]][2], this.renderer.scrollY + (dialogIndex == 7?160:4) + this.frameTable[114][index][2] + this.renderer.tileHeaders[this.frameTable[114][index][0]][3], this.frameTable[114][index][0], 1, 0);
         }
         break;
      case 5:
      case 6:
         index = animations[88].length;

         while(true) {
            --index;
            if(index < 0) {
               break;
            }

            this.renderer.addDraw(this.renderer.scrollX - 8 + animations[88][index][1] + this.renderer.tileHeaders[animations[88][index][0] + 138][2], this.renderer.scrollY + 4 + animations[88][index][2] + this.renderer.tileHeaders[animations[88][index][0] + 138][3], animations[88][index][0] + 138, 2, 0);
         }
         break;
      case 8:
      case 12:
      case 14:
      case 52:
      case 54:
         index = animations[89].length;

         while(true) {
            --index;
            if(index < 0) {
               break;
            }

            this.renderer.addDraw(this.renderer.scrollX - 16 + animations[89][index][1] + this.renderer.tileHeaders[animations[89][index][0] + 138][2], this.renderer.scrollY + (dialogIndex == 8?160:8) + animations[89][index][2] + this.renderer.tileHeaders[animations[89][index][0] + 138][3], animations[89][index][0] + 138, 2, 0);
         }
         break;
      case 53:
      case 55:
         index = animations[86].length;

         while(true) {
            --index;
            if(index < 0) {
               // This runs after the animation parts, so the auxSprites[0] overlay is drawn on
               // top. Its row holds the tile in [1] and the offsets in [2] and [3].
               this.renderer.addDraw(this.renderer.scrollX - 8 + this.auxSprites[0][2] + this.renderer.tileHeaders[this.auxSprites[0][1] + 138][2], this.renderer.scrollY + 4 + this.auxSprites[0][3] + this.renderer.tileHeaders[this.auxSprites[0][1] + 138][3], this.auxSprites[0][1] + 138, 2, 0);
               break;
            }

            this.renderer.addDraw(this.renderer.scrollX - 8 + animations[86][index][1] + this.renderer.tileHeaders[animations[86][index][0] + 138][2], this.renderer.scrollY + 4 + animations[86][index][2] + this.renderer.tileHeaders[animations[86][index][0] + 138][3], animations[86][index][0] + 138, 2, 0);
         }
      }

   }

   private void handlePageAdvance() {
      try {
         this.drawPageDecorations(dialogIndex);
         int textY;
         // Pages 4, 11 and 18 show every line on one page, centred vertically. For example,
         // screenRows 26 with 6 lines gives 104 - 36, so text starts at y 68.
         if(dialogIndex == 11 || dialogIndex == 4 || dialogIndex == 18) {
            textY = (this.screenRows << 2) - 12 * (this.dialogLines.length >> 1);
         } else {
            textY = 8;
         }

         int linesPerPage;
         if(dialogIndex == 11 || dialogIndex == 18 || dialogIndex == 4) {
            linesPerPage = this.dialogLines.length;
         } else {
            linesPerPage = 3;
         }

         for(int line = 0; line < (this.dialogLines.length - (int)dialogPos < linesPerPage?this.dialogLines.length % linesPerPage:linesPerPage); ++line) {
            drawTextLimited(this.dialogLines[dialogPos + line], (this.screenCols << 2) + 8 - (this.dialogLines[dialogPos + line].length() * 9 >> 1), textY + 12 * line, 5, this.dialogLines[dialogPos + line].length());
         }

         // Skip: jumps straight to the last page of the last text block. This check must stay
         // before the isSelectPressed check below, which clears key 8 again.
         if(this.isSkipPressed()) {
            stopMusic();
            GameCanvas.animStep = 127;
            GameCanvas.keyStates[KEY_SOFT_LEFT] = false;
            dialogIndex = this.dialogEnd;
            // For pages that show all lines at once, linesPerPage equals the length, so this
            // becomes 0.
            dialogPos = (short)(this.dialogLines.length - linesPerPage);
            GameCanvas.keyStates[KEY_FIRE] = true;
         }

         if(this.isSelectPressed()) {
            GameCanvas.keyStates[KEY_FIRE] = false;
            if(dialogIndex == 15) {
               GameCanvas.animStep = 31;
            } else if(dialogIndex == 16) {
               GameCanvas.animStep = 97;
            }

            if(dialogIndex == 18) {
               sceneStep = 2;
            }

            if(dialogPos < this.dialogLines.length - linesPerPage) {
               dialogPos = (short)(dialogPos + linesPerPage);
            } else if(dialogIndex < this.dialogEnd) {
               dialogPos = 0;
               ++dialogIndex;
               this.dialogLines = this.dialogTexts[dialogIndex];
            } else if(dialogIndex == this.dialogEnd) {
               // dialogEnd holds the last dialogTexts index of the running dialogue. Reaching
               // it with levelState 6 hands over to the follow-up for the current level.
               if(levelState == 6) {
                  stopMusic();

                  try {
                     // If loading a resource fails, the IOException is ignored and the fields it
                     // would set keep their values.
                     DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/paper"));
                     readTileMap(stream);
                     stream.close();
                  } catch (IOException ignored) {
                     ;
                  }

                  switch(level) {
                  case 0:
                     try {
                        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/0"));
                        readTileMap(stream);
                        readLevelHeader(stream);
                        stream.close();
                     } catch (IOException ignored) {
                        ;
                     }

                     scrollX = 48;
                     cameraY = spawnY;
                     playerX = 32;
                     playerY = defaultOriginY;
                     levelState = 10;
                     cutsceneStep = 0;
                     canvas.frameCounter = 0;
                     dialogIndex = 47;
                     // Adding 0 makes this dialogue a single text block.
                     this.dialogEnd = dialogIndex + 0;
                     this.dialogLines = this.dialogTexts[dialogIndex];
                     dialogPos = 0;
                     canvas.screen = 3;
                     facing = 0;
                     mode = 0;
                     this.frameIndex = 0;
                     currentFrame = playerAnimTable[mode][this.frameIndex];
                     this.renderer.setScrollPosition(scrollX, cameraY);
                     break;
                  case 1:
                  case 2:
                  case 5:
                  case 6:
                  case 7:
                  default:
                     break;
                  case 3:
                     sceneStep = 0;
                     dialogIndex = 25;
                     this.dialogEnd = dialogIndex + 0;
                     levelState = 0;
                     rightSoftKey = 4;
                     screenId = 25;
                     menuItems = menuTables[screenId];
                     this.dialogLines = this.dialogTexts[dialogIndex];
                     dialogPos = 0;
                     canvas.screen = 2;
                     leftSoftKey = 0;
                     rightSoftKey = 4;
                     this.renderer.setScrollPosition(40, 24);
                     break;
                  case 4:
                     // When sceneStep is 100, map "/9" is loaded with a four-block dialogue (56 to
                     // 59). Otherwise the game goes to screen 25 with text 24.
                     if(sceneStep == 100) {
                        try {
                           DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/9"));
                           readTileMap(stream);
                           readLevelHeader(stream);
                           stream.close();
                        } catch (IOException ignored) {
                           ;
                        }

                        scrollX = 8;
                        cameraY = 32;
                        playerX = 64;
                        playerY = 104;
                        GameCanvas.curtainBottom = 0;
                        GameCanvas.curtainTop = 0;
                        dialogIndex = 56;
                        this.dialogEnd = dialogIndex + 3;
                        this.dialogLines = this.dialogTexts[dialogIndex];
                        dialogPos = 0;
                        levelState = 13;
                        canvas.screen = 3;
                        mode = 0;
                        this.frameIndex = 0;
                        currentFrame = playerAnimTable[mode][this.frameIndex];
                        facing = 0;
                        this.renderer.setScrollPosition(scrollX, cameraY);
                     } else {
                        dialogIndex = 24;
                        this.dialogEnd = dialogIndex + 0;
                        this.dialogLines = this.dialogTexts[dialogIndex];
                        dialogPos = 0;
                        levelState = 0;
                        rightSoftKey = 4;
                        screenId = 25;
                        menuItems = menuTables[screenId];
                        canvas.screen = 2;
                        leftSoftKey = 0;
                        rightSoftKey = 4;
                        this.renderer.setScrollPosition(40, 24);
                     }
                     break;
                  case 8:
                     canvas.screen = 2;
                     dialogIndex = 27;
                     this.dialogEnd = dialogIndex + 0;
                     screenId = 25;
                     menuItems = menuTables[screenId];
                     this.dialogLines = this.dialogTexts[dialogIndex];
                     dialogPos = 0;
                     levelState = 0;
                     leftSoftKey = 0;
                     rightSoftKey = 4;
                     this.renderer.setScrollPosition(40, 24);
                     break;
                  case 9:
                     // After level 9, level is set back to 3. maxLevelReached only ever grows, and
                     // it is stored by saveSettings.
                     screenId = 14;
                     level = 3;
                     if(maxLevelReached < level) {
                        maxLevelReached = level;
                     }

                     this.saveSettings();
                     leftSoftKey = 0;
                     rightSoftKey = 4;
                     cursorIndex = 0;

                     try {
                        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/paper"));
                        readTileMap(stream);
                        stream.close();
                     } catch (IOException ignored) {
                        ;
                     }

                     menuItems = menuTables[screenId];
                     scrollX = 0;
                     cameraY = 0;
                     levelState = 0;
                     canvas.screen = 2;
                     levelEndTime = System.currentTimeMillis();
                     this.computeBonus();
                     this.renderer.setScrollPosition(40, 24);
                     break;
                  }
               } else if(levelState == 5) {
                  screenId = 14;
                  this.computeBonus();
                  stopMusic();
                  leftSoftKey = 0;
                  rightSoftKey = 4;
                  cursorIndex = 0;
                  levelState = 0;

                  try {
                     DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/paper"));
                     readTileMap(stream);
                     stream.close();
                  } catch (IOException ignored) {
                     ;
                  }

                  menuItems = menuTables[screenId];
                  scrollX = 0;
                  cameraY = 0;
                  canvas.screen = 2;
                  levelState = 0;
                  this.renderer.setScrollPosition(scrollX, cameraY);
               }
            }
         }
      } catch (Exception ignored) {
         return;
      }

   }

   /**
    * Starts the current level: resets the player's stats (full health, no alertMeter, no alerted
    * enemies), loads the map, picks the level's opening and saves the game to saveSlot.
    */
   private void beginLevel() {
      lifePoints = 100;
      hitCount = 0;
      alertMeter = 0;
      alertedEnemies = 0;
      defeatedCount = 0;
      waitCounter = 0;
      bossDefeated = false;
      GameCanvas.curtainBottom = 0;
      GameCanvas.curtainTop = 0;

      try {
         // The resource name is "/" followed by the level number, for example "/3".
         DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/").append(level).toString()));
         readTileMap(stream);
         readLevelHeader(stream);
         stream.close();
      } catch (IOException ignored) {
         ;
      }

      // These fields come from the headers just read. After a failed read they hold whatever
      // values they had before.
      playerX = defaultOriginX;
      playerY = defaultOriginY;
      scrollX = spawnX;
      cameraY = spawnY;
      // Levels 0 to 2 use weapon 2, and every other level uses 1.
      if(level >= 0 && level <= 2) {
         weapon = 2;
      } else {
         weapon = 1;
      }

      if(level == 5) {
         mode = 20;
      } else {
         mode = 0;
      }

      facing = 0;
      this.frameIndex = 0;
      currentFrame = playerAnimTable[mode][this.frameIndex];
      if(level == 0) {
         GameCanvas.keyStates[KEY_SOFT_LEFT] = false;
         GameCanvas.keyStates[KEY_FIRE] = false;
         GameCanvas.transitionStep = 8;
         GameCanvas.transitionOpening = 1;
         // Level 0 starts at scrollX 320 instead of its spawn point and opens with intro dialogue
         // 33.
         scrollX = 320;
         levelState = 9;
         GameCanvas.fadeColor = 0;
         dialogIndex = 33;
         this.dialogEnd = dialogIndex + 0;
         pauseStartTime = System.currentTimeMillis();
         this.dialogEnd = dialogIndex + 0;
         this.dialogLines = this.dialogTexts[dialogIndex];
         dialogPos = 0;
      } else if(level == 8) {
         lifePoints = 100;
         hitCount = 0;
         levelState = 7;
         pauseStartTime = System.currentTimeMillis();
         sceneStep = 0;
         GameCanvas.curtainBottom = 0;
         GameCanvas.curtainTop = 0;
         dialogIndex = 7;
         this.dialogEnd = dialogIndex + 1;
         this.dialogLines = this.dialogTexts[dialogIndex];
         dialogPos = 0;
         viewShiftY = 32;
         scrollX = spawnX;
         cameraY = spawnY;
         playerX = defaultOriginX;
         playerY = defaultOriginY;
         this.renderer.setScrollPosition(scrollX, cameraY);
      } else {
         levelState = 0;
         // The dialogue becomes a single block at whatever dialogIndex already holds.
         this.dialogEnd = dialogIndex + 0;
      }

      // Progress and counters are cleared only for levels 0, 3, 4 and 7 to 10. Other levels keep
      // them.
      if(level != 1 && level != 2 && level != 5 && level != 6 && level < 11) {
         this.resetProgress(saveSlot);
         this.resetCounters(saveSlot);
      }

      sceneStep = 0;
      this.dialogLines = this.dialogTexts[dialogIndex];
      dialogPos = 0;
      levelStartTime = System.currentTimeMillis();
      pausedTime = 0L;
      canvas.screen = 3;
      // Saving runs after the resets, so slot saveSlot stores the fresh state.
      saveProgress(saveSlot);
      saveCounters(saveSlot);
      saveGame(saveSlot);
      this.renderer.setScrollPosition(scrollX, cameraY);
   }

   // Draws the left and right soft key labels at the bottom of the screen.
   private void drawSoftKeyLabels() {
      String leftLabel = "";
      String rightLabel = "";
      // leftSoftKey picks the left label and rightSoftKey picks the right one. Any other value leaves
      // the empty string, so nothing is drawn.
      if(leftSoftKey == 0) {
         leftLabel = decodeCzechText(this.menuTables[27][0]);
      }

      if(leftSoftKey == 2) {
         leftLabel = decodeCzechText(this.menuTables[27][2]);
      }

      if(leftSoftKey == 5) {
         leftLabel = decodeCzechText(this.menuTables[27][3]);
      }

      if(rightSoftKey == 1) {
         rightLabel = decodeCzechText(this.menuTables[27][1]);
      }

      if(rightSoftKey == 6) {
         rightLabel = decodeCzechText(this.menuTables[27][4]);
      }

      drawTextLimited(leftLabel, 8, (this.screenRows << 3) - 10, 5, leftLabel.length());
      // The right label is right-aligned at 9 px per glyph. For example, with screenCols 30 a
      // 4-letter label starts at x 240 - 36 = 204.
      drawTextLimited(rightLabel, (this.screenCols << 3) - rightLabel.length() * 9, (this.screenRows << 3) - 10, 5, rightLabel.length());
   }

   // Maps the single-byte codes 0x80-0x88 to Czech accented letters.
   public static String decodeCzechText(byte[] bytes) {
      StringBuffer buffer = new StringBuffer();
      int count = bytes.length;

      for(int index = 0; index < count; ++index) {
         byte value = bytes[index];
         // Masking with 255 maps negative bytes to 128-255 so the case labels can match. Codes
         // outside 128-136 pass through as that value.
         char character = (char)(value & 255);
         switch(character) {
         case 128:
                character = 283;
            break;
         case 129:
                character = 353;
            break;
         case 130:
                character = 382;
            break;
         case 131:
                character = 345;
            break;
         case 132:
                character = 328;
            break;
         case 133:
             character = 269;
             break;
         case 134:
            character = 268;
            break;
         case 135:
            character = 367;
            break;
         case 136:
            character = 344;
            break;
         }

         buffer.append(character);
      }

      return buffer.toString();
   }

   public void quitGame() {
      // The display is cleared first. destroyApp exceptions are ignored so that notifyDestroyed
      // always runs, because the platform does not call destroyApp after notifyDestroyed.
      this.app.display.setCurrent(null);

      try {
         this.app.destroyApp(true);
      } catch (Exception ignored) {
         ;
      }

      this.app.notifyDestroyed();
   }
}
