import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

// This file is one part of a larger class. It holds the sound, music, saved-data
// and drawing code of the game screen. The members below are declared in other parts.
// Used here, declared in other parts:
//   private static final byte[][][] animationTable
//   decodeCzechText(byte[])
public class GameScreen {

    // byte lengths of the /0.ott ... /8.ott tone files
    private static final byte[] tileIds = {14, 14, 17, 17, 17, 15, 16, 36, 18};
    public static Sound[] sounds;
    /**
     * The initial 0 means the first playSound checks slot 0, which must already be loaded.
     */
    private static int activeSoundId;
    private static Player musicPlayer;
    private static VolumeControl volumeControl;

    // highscore table
    public static byte highScoreCount = 5;
    private static String[] playerNames = {"JACK", "KATE", "DAVE", "JOHN", "SEAN"};
    private static long[] highScoreValues = {5000L, 4000L, 3000L, 2000L, 1000L};

    /**
     * playSound treats only 0 as off and resumeMusic treats only 1 as on. loadSettings can store
     * any byte here.
     */
    public static byte musicEnabled = 1;

    // misc
    private static int continueCount;
    private static int difficultyLevel;
    private static int killCount;
    private static int bonusCount;
    private static int pickupCount;
    private static long elapsedTime3;

    // game state
    public static short currentFrame;
    public static byte facing;
    public static short[][][] frameTables;
    public static byte[][] byteTables;
    public static int level;
    public static int mode = 0;
    public static int scrollX;
    public static int cameraY;
    public static int playerX;
    public static int offsetY;
    public static int spawnX;
    public static int spawnY;
    public static int defaultOriginX;
    public static int defaultOriginY;
    private static Random random;
    public static int ammo2;
    public static int tileSize = 32;
    public static byte subState;
    public static short energy;
    private static byte ammo5;
    public static byte ammo4;
    private static short timerStart = 323;
    private static byte stepTimer;
    private static byte blinkCounter;
    public static byte difficulty = 1;
    private static byte ammo;
    private static byte ammo3;
    public static byte selectedIndex = 0;
    private static byte delayCounter;
    public static int frame;
    public static int tileX;
    public static int screenRows;
    public static short[][] enemies;
    public static short[][] objects;
    public static short[][] hazards;
    public static SpriteSheet renderer;
    public static ScorpionKingApp app;
    public static int cursor;

    private static boolean paused;
    private static long elapsedTime2;
    public static short bonus2;

    private static byte bombs;
    public static byte fade;

    // ==================== SOUND ====================

    public void loadSounds() {
        try {
            // There are fifteen slots, but only indices 0 to 8 are filled here.
            sounds = new Sound[15];
            for (int i = 0; i <= 8; i++) {
                DataInputStream in = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/").append(i).append(".ott").toString()));
                // readFully needs exactly this many bytes. A shorter file throws, and the loop
                // ends with the remaining slots unloaded.
                byte[] buf = new byte[tileIds[i]];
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
            sounds[activeSoundId].stop();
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
            if (sounds[activeSoundId].getState() == 1) {
            } else {
                if (activeSoundId == 14) return;
                sounds[activeSoundId].stop();
            }
            activeSoundId = soundId;
            // play(1) plays the tone once.
            sounds[soundId].play(1);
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

    public void saveHighScores() {
        Object baos = null;
        Object dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream((OutputStream)baos);

            // Write 5 name + score pairs
            for (int i = 0; i < 5; i++) {
                ((DataOutputStream)dos).writeUTF(playerNames[i]);
                ((DataOutputStream)dos).writeLong(highScoreValues[i]);
            }

            ((DataOutputStream)dos).writeByte(musicEnabled);
            ((DataOutputStream)dos).writeByte(highScoreCount);
            ((DataOutputStream)dos).writeByte(difficultyLevel);
            ((DataOutputStream)dos).flush();

            // The layout is five (UTF name, long score) pairs, then musicEnabled, highScoreCount
            // and difficultyLevel as single bytes. loadSettings reads them in this order.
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

    public void saveProgress(int flag) {
        Object baos = null;
        Object dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream((OutputStream)baos);

            ((DataOutputStream)dos).writeLong(elapsedTime3);
            ((DataOutputStream)dos).writeInt(pickupCount);
            ((DataOutputStream)dos).writeInt(continueCount);
            ((DataOutputStream)dos).writeLong(elapsedTime2);
            ((DataOutputStream)dos).writeByte(ammo3);
            ((DataOutputStream)dos).writeByte(bombs);
            ((DataOutputStream)dos).writeByte(ammo);
            ((DataOutputStream)dos).flush();

            // This record is 27 bytes: a long, two ints, a long and three bytes, read back in the
            // same order by loadProgress.
            byte[] data = ((ByteArrayOutputStream)baos).toByteArray();
            // The store name joins the flag as text, so flag 2 opens "miscData12".
            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("miscData1").append(flag).toString(), true);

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

    public void saveCounters(int flag) {
        Object baos = null;
        Object dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream((OutputStream)baos);

            ((DataOutputStream)dos).writeInt(killCount);
            ((DataOutputStream)dos).writeInt(bonusCount);
            ((DataOutputStream)dos).flush();

            byte[] data = ((ByteArrayOutputStream)baos).toByteArray();
            // This is an 8-byte record of two ints. Flag 2 opens "miscData22".
            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("miscData2").append(flag).toString(), true);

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

    public void resetProgress(int flag) {
        // Only these two fields are cleared. The other five fields are saved with their current
        // values.
        elapsedTime3 = 0L;
        pickupCount = 0;
        saveProgress(flag);
    }

    public void resetCounters(int flag) {
        // Both counters are zeroed and then written at once, so the stored record matches.
        killCount = 0;
        bonusCount = 0;
        saveCounters(flag);
    }

    public void resetHighScores() {
        playerNames[0] = "JACK";
        playerNames[1] = "KATE";
        playerNames[2] = "DAVE";
        playerNames[3] = "JOHN";
        playerNames[4] = "SEAN";
        highScoreValues[0] = 5000L;
        highScoreValues[1] = 4000L;
        highScoreValues[2] = 3000L;
        highScoreValues[3] = 2000L;
        highScoreValues[4] = 1000L;
        saveHighScores();
    }

    public void loadProgress(int flag) {
        Object bais = null;
        Object dis = null;
        try {
            // Opening with create set to true makes an empty store on first use. The count check
            // below then returns with all fields unchanged.
            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("miscData1").append(flag).toString(), true);

            if (store.getNumRecords() <= 0) return;

            byte[] data = store.getRecord(1);
            if (data != null) {
                bais = new ByteArrayInputStream(data);
                dis = new DataInputStream((InputStream)bais);
            } else {
                // A null record resets all seven fields to zero.
                elapsedTime3 = 0L;
                pickupCount = 0;
                continueCount = 0;
                elapsedTime2 = 0L;
                ammo3 = 0;
                bombs = 0;
                ammo = 0;
                return;
            }

            // The record bytes are already copied into data, so the store can close before
            // parsing.
            store.closeRecordStore();
            elapsedTime3 = ((DataInputStream)dis).readLong();
            pickupCount = ((DataInputStream)dis).readInt();
            continueCount = ((DataInputStream)dis).readInt();
            elapsedTime2 = ((DataInputStream)dis).readLong();
            ammo3 = ((DataInputStream)dis).readByte();
            bombs = ((DataInputStream)dis).readByte();
            ammo = ((DataInputStream)dis).readByte();

            ((DataInputStream)dis).close();
            dis = null;

            ((ByteArrayInputStream)bais).close();
            bais = null;
        }
        catch (Exception e) {
        }
    }

    public void loadCounters(int flag) {
        Object bais = null;
        Object dis = null;
        try {
            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("miscData2").append(flag).toString(), true);

            if (store.getNumRecords() <= 0) return;

            byte[] data = store.getRecord(1);
            if (data != null) {
                bais = new ByteArrayInputStream(data);
                dis = new DataInputStream((InputStream)bais);
            } else {
                killCount = 0;
                bonusCount = 0;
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

            if (store.getNumRecords() <= 0) return;

            byte[] data = store.getRecord(1);
            if (data != null) {
                bais = new ByteArrayInputStream(data);
                dis = new DataInputStream((InputStream)bais);
            } else {
                // A null record resets these three settings only. Names and scores keep their
                // current values.
                musicEnabled = 1;
                highScoreCount = 5;
                difficultyLevel = 0;
                return;
            }

            store.closeRecordStore();

            // Read 5 name + score pairs
            for (int i = 0; i < 5; i++) {
                // Names and scores are read pairwise in the order saveHighScores wrote them.
                playerNames[i] = ((DataInputStream)dis).readUTF();
                highScoreValues[i] = ((DataInputStream)dis).readLong();
            }

            musicEnabled = ((DataInputStream)dis).readByte();
            highScoreCount = ((DataInputStream)dis).readByte();
            difficultyLevel = ((DataInputStream)dis).readByte();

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
            ((DataOutputStream)dos).writeShort((short)offsetY);
            ((DataOutputStream)dos).writeShort((short)spawnX);
            ((DataOutputStream)dos).writeShort((short)spawnY);
            ((DataOutputStream)dos).writeShort((short)defaultOriginX);
            ((DataOutputStream)dos).writeShort((short)defaultOriginY);
            ((DataOutputStream)dos).writeByte(ammo2);
            ((DataOutputStream)dos).writeByte(tileSize);
            ((DataOutputStream)dos).writeByte(difficulty);
            ((DataOutputStream)dos).writeByte((byte)mode);
            ((DataOutputStream)dos).writeByte((byte)frame);
            ((DataOutputStream)dos).writeShort(currentFrame);
            ((DataOutputStream)dos).writeByte(facing);

            // Only levels 0 to 2 store ammo5 and ammo4, so the record length depends on level.
            if (level >= 0 && level <= 2) {
                ((DataOutputStream)dos).writeByte(ammo5);
                ((DataOutputStream)dos).writeByte(ammo4);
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

            if (store.getNumRecords() <= 0) return found;

            byte[] data = store.getRecord(1);
            if (data != null) {
                // found becomes true as soon as a record exists. An exception while parsing still
                // returns true, and any arrays already replaced stay replaced.
                found = true;
                bais = new ByteArrayInputStream(data);
                dis = new DataInputStream((InputStream)bais);
            } else {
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
            offsetY = ((DataInputStream)dis).readShort();
            spawnX = ((DataInputStream)dis).readShort();
            spawnY = ((DataInputStream)dis).readShort();
            defaultOriginX = ((DataInputStream)dis).readShort();
            defaultOriginY = ((DataInputStream)dis).readShort();
            ammo2 = ((DataInputStream)dis).readByte();
            tileSize = ((DataInputStream)dis).readByte();
            difficulty = ((DataInputStream)dis).readByte();
            mode = ((DataInputStream)dis).readByte();
            frame = ((DataInputStream)dis).readByte();
            currentFrame = ((DataInputStream)dis).readShort();
            facing = ((DataInputStream)dis).readByte();

            // This uses the level just read to decide whether the two extra bytes follow. It must
            // match the condition in saveGame or every later read shifts.
            if (level >= 0 && level <= 2) {
                ammo5 = ((DataInputStream)dis).readByte();
                ammo4 = ((DataInputStream)dis).readByte();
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

    private void drawTextAt(String text, int startX, int y, int highlightIndex) {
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
        int startX = x;
        // Clamping to the text length keeps charAt in range. drawText passes 256, so at most 256
        // characters are drawn.
        if (maxLen > text.length()) {
            maxLen = text.length();
        }
        for (int i = 0; i < maxLen; i++) {
            drawChar(text.charAt(i), startX, y, color);
            // Glyphs advance 9 pixels here but 8 in drawTextAt.
            startX += 9;
        }
    }

    private static void drawPackedText(byte[] data, int x, int y, int color, int align) {
        String text = decodeCzechText(data);
        int centerX = x;

        // 17 and 20 are the MIDP anchors HCENTER|TOP and LEFT|TOP. Any other value draws nothing.
        if (align == 17) {
            int textWidth = text.length() * 9;
            // Text width is length × 9. Ten characters give 90, so drawing starts at x + 4 - 45 =
            // x - 41.
            centerX = x + 4 - (textWidth >> 1);
            drawTextLimited(text, centerX, y, color, text.length());
        } else if (align == 20) {
            drawText(text, centerX, y, color);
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
            short[] e = enemies[idx];

            // check if on-screen (within 25px margin),
            // skipping states 0, 1, 8, 9 and types 2, 3
            if (e[1] + Math.abs((int)e[3]) >= scrollX + playerX - (tileX << 3) - 25
             && e[1] + Math.abs((int)e[3]) <= scrollX + playerX + (tileX << 3) + 25
             && e[2] + (int)e[4] >= cameraY + offsetY - (screenRows << 3) - 25
             && e[2] + (int)e[4] <= cameraY + offsetY + (screenRows << 3) + 25
             && (int)e[7] != 8 && (int)e[7] != 9
             && (int)e[7] != 0 && (int)e[7] != 1
             && (int)e[0] != 3 && (int)e[0] != 2) {

                // draw health bar outline (white rect, 26x3)
                g.setColor(255, 255, 255);
                // drawRect covers width + 1 by height + 1 pixels, so the outline spans 27 × 4. The
                // fill below starts 1 pixel inside it.
                g.drawRect(
                    (int)e[1] - 10 + Math.abs((int)e[3]) - renderer.scrollX,
                    (int)e[2] - 12 + (int)e[4] - renderer.scrollY,
                    26, 3);

                // draw health bar fill (red rect)
                g.setColor(255, 0, 0);

                // fill width from the value at index 10, scaled by entity type and energy
                int fillWidth;
                // The fill has no clamp. It stays within the 25-pixel interior only while e[10] is
                // at most 100 here, 200 in the energy case and 50 otherwise.
                if ((int)e[0] == 8 || (int)e[0] == 6) {
                    fillWidth = (int)e[10] / 4;
                } else if (energy >= 400) {
                    fillWidth = (int)e[10] / 8;
                } else {
                    fillWidth = (int)e[10] / 2;
                }

                g.fillRect(
                    1 + (int)e[1] - 10 + Math.abs((int)e[3]) - renderer.scrollX,
                    1 + (int)e[2] - 12 + (int)e[4] - renderer.scrollY,
                    fillWidth, 2);
            }
        }
    }

    private void resetSprite(int idx) {
        short[] e = enemies[idx];
        // add displacement to position and clear offset
        e[1] = (short)(e[1] + Math.abs((int)e[3]));
        e[3] = 0;
        e[13] = 0;
        // e[12] indexes the animation below, so it must be zero before the lookup to get the first
        // frame.
        e[12] = 0;

        // set state 2
        e[7] = 2;

        // take the first frame of that state's animation
        e[8] = animationTable[(int)e[0]][(int)e[7]][(int)e[12]];
    }
}
