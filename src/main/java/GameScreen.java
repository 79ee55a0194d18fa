import com.nokia.mid.sound.Sound;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class GameScreen {

    private int flag1 = 0;
    public static short lastTick;
    public static byte currentStage;
    public static short[][][] spriteFrames;
    public static byte[][] levelData;
    public static byte[][][] objectData;
    public static byte[][] mapData;
    private static byte[][] collisionData;
    public static byte gameMode;
    public static byte subMode;
    public static int frameCounter;
    public static int scroll = 0;
    public static int cameraX;
    public static int cameraY;
    public static byte playerState;
    public static int playerX;
    public static int playerY;
    public static int playerSpeedX;
    public static int playerSpeedY;
    public static int playerFrame;
    public static int playerTimer;
    private static byte animSpeed;
    private static byte animTick;
    private static long lastFrameTime;
    private static Random random;
    public static byte livesLeft = 1;
    public static int enemyCount;
    public static int tileSize = 32;
    public static byte weaponType;
    public static byte direction;
    public static byte actionState;
    public static byte actionFrame;
    public static int hitCount;
    public static int fade;
    public static short health;
    private static byte hurtTimer;
    public static byte continuesLeft;
    private static short scrollLimit = 323;
    private static boolean bossDefeated;
    private static byte bossState;
    public static short bossX;
    public static short bossY;
    public static short bossHealth;
    public static short bossTimer;
    public static byte dialogIndex;
    public static byte dialogLine;
    private static byte bonusFlag;
    private static byte cutsceneStep;
    private static boolean paused;
    public static boolean soundOn;
    private static byte menuIndex;
    private static byte menuCount;
    private static byte menuTimer;
    public static byte energy2 = 100;
    public static byte selectedLevel;
    public static byte levelNumber = 1;
    public static byte itemType;
    public static byte itemCount;
    private static boolean jumping;
    private static boolean attacking;
    private static boolean blocking;
    private static boolean falling;
    private static byte comboStep;
    private static byte comboTimer;
    private static byte comboIndex;
    public static byte textPage;
    public static byte[][] currentLevel;
    public static byte menuCursor = 0;
    public static byte menuOffset = 0;
    private static byte blinkCounter = 0;
    public static int fadeOut = 4;
    public static int fadeIn = 4;
    public static Image backgroundImage;
    private static byte loadStep;
    public byte state;
    private static int soundIndex;
    private static int soundPriority;
    /**
     * Starting at Integer.MAX_VALUE makes any first distance compared against it smaller.
     */
    private static int minDistance = Integer.MAX_VALUE;
    private static int flashTimer = -1;
    private static final byte[] frameCounts = {14, 14, 17, 17, 17, 15, 16, 36, 18};
    public static Sound[] sounds;
    private static int currentSound;
    private static Player player;
    private static VolumeControl volumeControl;
    public static byte volumeLevel = 5;
    private static byte soundState;
    /**
     * Index i of playerNames pairs with index i of highScoreValues, so both arrays must always be
     * shifted together. The starting names are four letters long, which limits the name cursor to
     * 0..3.
     */
    private static String[] playerNames = {"JACK", "KATE", "DAVE", "JOHN", "SEAN"};
    /**
     * The starting scores are in descending order, which insertHighScore relies on.
     */
    private static long[] highScoreValues = {5000L, 4000L, 3000L, 2000L, 1000L};
    private static int continueCount;
    private static int attempts;
    private static int comboCount;
    private static int killCount;
    private static int bonusCount;
    private static int pickupCount;
    private static int timeBonus;
    public static int nameCursor;
    private static int nameIndex;
    private static long levelStartTime;
    private static long levelStartTime2;
    private static long pauseStartTime;
    private static long elapsedTime;
    private static long elapsedTime3;
    private static String elapsedTimeText;
    private static int lastPosition;
    private static int statCounter;
    public StringBuffer nameBuffer = null;
    public static int textScroll;
    private static int textLine;
    private static int textTimer;
    private static int textLength;
    public static int tileX;
    public static int baseY;
    public static short[][] tiles;
    private static int[][] paletteData;
    private static byte[] tileFlags;
    private static int mapWidth;
    private static int mapHeight;
    private static int[][] enemyData;
    private static byte[] enemyFlags;
    private static int enemyTotal;
    private static int enemyIndex;
    public static short[][] itemPositions;
    public static short[][] triggerPositions;
    private static int triggerCount;
    private static int itemTotal;
    public static Renderer renderer;
    public static ScorpionKingApp gameState;
    public static GameCanvas canvas;
    public static byte[][][] fontData;
    public static int fontHeight;
    public static String[] texts;
    public static int keyCode;
    public static int pointerX;
    public static int pointerY;
    public static int gameTick;
    public static short textOffset;
    public static String[][] localizedTexts;


    public void drawNameEntry() {
        // The title is centred on tileX * 4, assuming 9 px per glyph. A 10-glyph title starts 45
        // px to the left of that point.
        drawTextLimited(decodeCzechText(currentLevel[0]), (tileX << 2) - ((currentLevel[0].length * 9) >> 1), 72, 5, currentLevel[0].length);
        if (flag1Set()) {
            // The key flag is cleared on the spot, so holding the key moves the letter only one
            // step per press.
            GameCanvas.keyStates[1] = false;
            // Strings cannot be changed in place, so the name is copied, one character is edited,
            // and the array entry is replaced.
            this.nameBuffer = new StringBuffer(playerNames[nameIndex]);
            // Up steps backward through Z..A, and after A comes a space and then Z again. The down
            // branch below runs the same cycle the other way.
            if (this.nameBuffer.charAt(nameCursor) == 65) {
                this.nameBuffer.setCharAt(nameCursor, (char) 32);
            } else if (this.nameBuffer.charAt(nameCursor) == 32) {
                this.nameBuffer.setCharAt(nameCursor, (char) 90);
            } else {
                this.nameBuffer.setCharAt(nameCursor, (char) (this.nameBuffer.charAt(nameCursor) - 1));
            }

            playerNames[nameIndex] = new String(this.nameBuffer);
        } else if (flag6Set()) {
            GameCanvas.keyStates[6] = false;
            this.nameBuffer = new StringBuffer(playerNames[nameIndex]);
            if (this.nameBuffer.charAt(nameCursor) == 90) {
                this.nameBuffer.setCharAt(nameCursor, (char) 32);
            } else if (this.nameBuffer.charAt(nameCursor) == 32) {
                this.nameBuffer.setCharAt(nameCursor, (char) 65);
            } else {
                this.nameBuffer.setCharAt(nameCursor, (char) (this.nameBuffer.charAt(nameCursor) + 1));
            }

            playerNames[nameIndex] = new String(this.nameBuffer);
        } else if (flag5Set()) {
            GameCanvas.keyStates[5] = false;
            // The cursor wraps at both ends of the name length. It must stay below that length, or
            // charAt above fails.
            if (nameCursor < playerNames[nameIndex].length() - 1) {
                ++nameCursor;
            } else {
                nameCursor = 0;
            }
        } else if (flag2Set()) {
            GameCanvas.keyStates[2] = false;
            if (nameCursor > 0) {
                --nameCursor;
            } else {
                nameCursor = playerNames[nameIndex].length() - 1;
            }
        }

        // nameCursor is passed so the character being edited can be marked.
        drawTextAt(playerNames[nameIndex], (tileX << 2) - 40, baseY << 2, nameCursor);
        // Appending to a StringBuffer turns the long score into text.
        drawTextLimited((new StringBuffer()).append(highScoreValues[nameIndex]).append("").toString(), (tileX << 2) + 9, baseY << 2, 5, 5);
        drawTextLimited(decodeCzechText(currentLevel[1]), 8, (baseY << 3) - 14, 5, currentLevel[1].length);
    }

    // Shifts lower entries down and returns 1 if the current score makes the table
    public byte insertHighScore() {
        for (byte rank = 0; rank < 5; ++rank) {
            // The table is searched from the top, so it must stay sorted highest first. The
            // comparison is strict, so a tie ranks below the existing entry, and a total of 0
            // never qualifies.
            if (highScoreValues[rank] < continueCount && continueCount != 0) {
                // Working from the bottom up keeps each entry from being overwritten before it is
                // copied, and the old last entry drops off the table.
                for (byte slot = 4; slot > rank; --slot) {
                    highScoreValues[slot] = highScoreValues[slot - 1];
                    playerNames[slot] = playerNames[slot - 1];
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
        drawTextLimited(decodeCzechText(currentLevel[0]), (tileX << 2) - ((currentLevel[0].length * 9) >> 1), 36, 5, currentLevel[0].length);

        // The five rows are 16 px apart, starting 32 px below baseY.
        for (int row = 0; row < 5; ++row) {
            drawTextLimited(playerNames[row], (tileX << 2) - 40, baseY + 32 + row * 16, 5, 5);
            drawTextLimited((new StringBuffer()).append(highScoreValues[row]).append("").toString(), (tileX << 2) + 9, baseY + 32 + row * 16, 5, 5);
        }

    }

    // Counts each stat up in turn; lastPosition holds one bit per finished stat
    public void drawBonusStats() {
        // The draw queue is cleared every call, so this screen redraws all its text each frame.
        renderer.clearDrawQueue();
        int textX = 16;
        int textY = 28;
        drawTextLimited(decodeCzechText(currentLevel[0]), (tileX << 2) - ((currentLevel[0].length * 9) >> 1), textY - 16, 5, currentLevel[0].length);
        // Each case equals every lower bit already set (0, 1, 3, 7 … 127), so the stats count up
        // strictly one after another, and a stat's bit is added only once its counter reaches the
        // target. When lastPosition is 255 no case matches and counting stops. lastPosition and
        // statCounter must both be 0 when this screen opens, or counting starts partway through.
        switch (lastPosition) {
            case 0:
                if (statCounter < killCount) {
                    ++statCounter;
                } else {
                    lastPosition |= 1;
                    statCounter = 0;
                }
                break;
            case 1:
                if (statCounter < bonusCount) {
                    ++statCounter;
                } else {
                    lastPosition |= 2;
                    statCounter = 0;
                }
                break;
            case 3:
                if (statCounter < energy2) {
                    // Energy counts in steps of 10, and the larger totals below count in steps of
                    // 100, so long values finish in a few frames.
                    statCounter += 10;
                } else {
                    lastPosition |= 4;
                    statCounter = 0;
                }
                break;
            case 7:
                if (statCounter < pickupCount) {
                    ++statCounter;
                } else {
                    lastPosition |= 8;
                    statCounter = 0;
                }
                break;
            case 15:
                if (statCounter < timeBonus) {
                    statCounter += 100;
                } else {
                    lastPosition |= 16;
                    statCounter = 0;
                }
                break;
            // This stage counts to the same fixed 500 that computeBonus adds to every level score.
            case 31:
                if (statCounter < 500) {
                    statCounter += 100;
                } else {
                    lastPosition |= 32;
                    statCounter = 0;
                }
                break;
            case 63:
                if (statCounter < attempts) {
                    statCounter += 100;
                } else {
                    lastPosition |= 64;
                    statCounter = 0;
                }
                break;
            case 127:
                if (statCounter < continueCount) {
                    statCounter += 100;
                } else {
                    lastPosition |= 128;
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
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[1])).append((lastPosition & 1) == 0 ? statCounter : killCount).toString(), textX, textY, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[2])).append(lastPosition < 1 ? 0 : ((lastPosition & 2) == 0 ? statCounter : bonusCount)).toString(), textX, textY + 16, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[3])).append(lastPosition < 3 ? 0 : ((lastPosition & 4) == 0 ? statCounter : (int) energy2)).toString(), textX, textY + 32, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[4])).append(lastPosition < 7 ? 0 : ((lastPosition & 8) == 0 ? statCounter : pickupCount)).toString(), textX, textY + 48, 5);
                // The time is shown at once from elapsedTimeText and is not counted up, so
                // computeBonus must run before this screen is drawn.
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[5])).append(elapsedTimeText).toString(), textX, textY + 64, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[6])).append(lastPosition < 15 ? 0 : ((lastPosition & 16) == 0 ? statCounter : timeBonus)).toString(), textX, textY + 80, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[7])).append(lastPosition < 31 ? 0 : ((lastPosition & 32) == 0 ? statCounter : 500)).toString(), textX, textY + 96, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[8])).append(lastPosition < 63 ? 0 : ((lastPosition & 64) == 0 ? statCounter : attempts)).toString(), textX, textY + 112, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[9])).append(lastPosition < 127 ? 0 : ((lastPosition & 128) == 0 ? statCounter : continueCount)).toString(), textX, textY + 128, 5);
                break;
            // This layout has label-only lines (currentLevel[3] and [10]) between the counted rows
            // and a 13 px row pitch, so its label indices run one or two ahead of layout 0.
            case 1:
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[1])).append((lastPosition & 1) == 0 ? statCounter : killCount).toString(), textX, textY, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[2])).append(lastPosition < 1 ? 0 : ((lastPosition & 2) == 0 ? statCounter : bonusCount)).toString(), textX, textY + 13, 5);
                drawText(decodeCzechText(currentLevel[3]), textX, textY + 26, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[4])).append(lastPosition < 3 ? 0 : ((lastPosition & 4) == 0 ? statCounter : (int) energy2)).toString(), textX, textY + 39, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[5])).append(lastPosition < 7 ? 0 : ((lastPosition & 8) == 0 ? statCounter : pickupCount)).toString(), textX, textY + 52, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[6])).append(elapsedTimeText).toString(), textX, textY + 65, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[7])).append(lastPosition < 15 ? 0 : ((lastPosition & 16) == 0 ? statCounter : timeBonus)).toString(), textX, textY + 78, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[8])).append(lastPosition < 31 ? 0 : ((lastPosition & 32) == 0 ? statCounter : 500)).toString(), textX, textY + 91, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[9])).append(lastPosition < 63 ? 0 : ((lastPosition & 64) == 0 ? statCounter : attempts)).toString(), textX, textY + 104, 5);
                drawText(decodeCzechText(currentLevel[10]), textX, textY + 117, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[11])).append(lastPosition < 127 ? 0 : ((lastPosition & 128) == 0 ? statCounter : continueCount)).toString(), textX, textY + 130, 5);
                break;
            case 2:
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[1])).append((lastPosition & 1) == 0 ? statCounter : killCount).toString(), textX, textY, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[2])).append(lastPosition < 1 ? 0 : ((lastPosition & 2) == 0 ? statCounter : bonusCount)).toString(), textX, textY + 16, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[3])).append(lastPosition < 3 ? 0 : ((lastPosition & 4) == 0 ? statCounter : (int) energy2)).toString(), textX, textY + 32, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[4])).append(lastPosition < 7 ? 0 : ((lastPosition & 8) == 0 ? statCounter : pickupCount)).toString(), textX, textY + 48, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[5])).append(elapsedTimeText).toString(), textX, textY + 64, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[6])).append(lastPosition < 15 ? 0 : ((lastPosition & 16) == 0 ? statCounter : timeBonus)).toString(), textX, textY + 80, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[7])).append(lastPosition < 31 ? 0 : ((lastPosition & 32) == 0 ? statCounter : 500)).toString(), textX, textY + 96, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[8])).append(lastPosition < 63 ? 0 : ((lastPosition & 64) == 0 ? statCounter : attempts)).toString(), textX, textY + 112, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[9])).append(lastPosition < 127 ? 0 : ((lastPosition & 128) == 0 ? statCounter : continueCount)).toString(), textX, textY + 128, 5);
                break;
            // This layout reads up to currentLevel[13], so the level's text table needs at least
            // 14 entries for this language.
            case 3:
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[1])).append((lastPosition & 1) == 0 ? statCounter : killCount).toString(), textX, textY, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[2])).append(lastPosition < 1 ? 0 : ((lastPosition & 2) == 0 ? statCounter : bonusCount)).toString(), textX, textY + 13, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[3])).append(lastPosition < 3 ? 0 : ((lastPosition & 4) == 0 ? statCounter : (int) energy2)).toString(), textX, textY + 26, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[4])).append(lastPosition < 7 ? 0 : ((lastPosition & 8) == 0 ? statCounter : pickupCount)).toString(), textX, textY + 39, 5);
                drawText(decodeCzechText(currentLevel[5]), textX, textY + 52, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[6])).append(elapsedTimeText).toString(), textX, textY + 65, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[7])).append(lastPosition < 15 ? 0 : ((lastPosition & 16) == 0 ? statCounter : timeBonus)).toString(), textX, textY + 78, 5);
                drawText(decodeCzechText(currentLevel[8]), textX, textY + 91, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[9])).append(lastPosition < 31 ? 0 : ((lastPosition & 32) == 0 ? statCounter : 500)).toString(), textX, textY + 104, 5);
                drawText(decodeCzechText(currentLevel[10]), textX, textY + 117, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[11])).append(lastPosition < 63 ? 0 : ((lastPosition & 64) == 0 ? statCounter : attempts)).toString(), textX, textY + 130, 5);
                drawText(decodeCzechText(currentLevel[12]), textX, textY + 143, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[13])).append(lastPosition < 127 ? 0 : ((lastPosition & 128) == 0 ? statCounter : continueCount)).toString(), textX, textY + 156, 5);
                break;
            case 4:
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[1])).append((lastPosition & 1) == 0 ? statCounter : killCount).toString(), textX, textY, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[2])).append(lastPosition < 1 ? 0 : ((lastPosition & 2) == 0 ? statCounter : bonusCount)).toString(), textX, textY + 13, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[3])).append(lastPosition < 3 ? 0 : ((lastPosition & 4) == 0 ? statCounter : (int) energy2)).toString(), textX, textY + 26, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[4])).append(lastPosition < 7 ? 0 : ((lastPosition & 8) == 0 ? statCounter : pickupCount)).toString(), textX, textY + 39, 5);
                drawText(decodeCzechText(currentLevel[5]), textX, textY + 52, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[6])).append(elapsedTimeText).toString(), textX, textY + 65, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[7])).append(lastPosition < 15 ? 0 : ((lastPosition & 16) == 0 ? statCounter : timeBonus)).toString(), textX, textY + 78, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[8])).append(lastPosition < 31 ? 0 : ((lastPosition & 32) == 0 ? statCounter : 500)).toString(), textX, textY + 91, 5);
                drawText(decodeCzechText(currentLevel[9]), textX, textY + 104, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[10])).append(lastPosition < 63 ? 0 : ((lastPosition & 64) == 0 ? statCounter : attempts)).toString(), textX, textY + 117, 5);
                drawText(decodeCzechText(currentLevel[11]), textX, textY + 130, 5);
                drawText((new StringBuffer()).append(decodeCzechText(currentLevel[12])).append(lastPosition < 127 ? 0 : ((lastPosition & 128) == 0 ? statCounter : continueCount)).toString(), textX, textY + 143, 5);
        }

    }

    // Formats the level time as m:ss and adds the level bonus to the total score
    public void computeBonus() {
        // The millisecond sum is cast to int, so it stays correct only while the level time fits
        // in an int.
        int elapsedMillis = (int) (elapsedTime3 + levelStartTime - levelStartTime2 - elapsedTime);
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

        // Each pickupCount costs 50. For example 10 kills, 3 bonus, energy 80, 2 pickups and a 380
        // time bonus give 500 + 30 + 80 - 100 + 380 + 500 = 1390.
        attempts = killCount * 50 + bonusCount * 10 + energy2 - pickupCount * 50 + timeBonus + 500;
        // This adds to the running total, so calling it twice for one level counts the level
        // twice. insertHighScore compares against this total.
        continueCount += attempts;
    }

    public static final byte[][] glyphIndexTable = new byte[][]{{0, 1, 2}, {3, 4, 5, 6}, {10, 11}, {12, 13, 14, 10}, {28, 28, 28}, {28, 29, 29, 29, 29, 30, 30, 30, 30}, {16, 15, 15, 15, 15, 16, 17, 18, 18, 18, 17, 19, 20, 21, 21, 6}, {7, 8, 79, 9, 80, 81, 81, 7}, {8, 9, 7, 28}, {22, 22, 22, 22, 23, 23, 23, 23, 23, 23, 53, 53}, {24, 24}, {24, 24, 82, 82, 25, 25, 83, 83, 26, 26, 27, 27}, {24, 24}, {31, 32, 33, 34, 62, 35, 36, 37}, {37, 38, 39, 63, 40, 50, 64, 36, 37}, {51, 54, 62, 51}, {55, 56, 57, 61}, {58, 59, 60, 58}, {45, 46, 65, 45}, {42, 43, 44, 52, 52, 52}, {47, 47}, {48, 47}, {71, 72, 73, 71}, {75, 75}, {75, 76, 25, 77, 78}, {66, 67, 68, 69, 69, 69}, {86, 87, 88, 89, 87, 86}, {27, 27, 85}, {99, 100, 101, 100, 101, 102, 103, 41, 41, 41, 104, 105, 105, 106, 106, 107, 107, 108, 108, 80, 81, 7}, {48, 48, 49, 94, 95}, {47, 84, 84, 71}, {71, 84, 84, 84, 84, 47}, {74, 74, 74, 74, 98, 98, 98, 98, 98, 98, 77, 77}, {96, 96, 96, 97, 97, 97, 97}, {109, 110, 111, 112, 113}, {70, 70, 70}, {71, 84, 84, 48, 47}, {119, 115, 120, 116, 121, 117, 122, 118, 119, 115, 120, 116, 121, 117, 122, 118, 118, 51, 51, 54, 54, 62, 62, 51, 51}, {85, 85, 45}, {45, 85, 24}, {47, 48, 48, 48, 47}};

    /**
     * Row 0 and several inner rows are empty arrays, so a lookup must check the length before
     * reading a frame.
     */
    private static final byte[][][] animationTable = new byte[][][]{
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
}
