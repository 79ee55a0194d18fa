// Test: the start-up loads the nine sound effects, and playSound keeps playing them after an id
// with no sound (9 to 14, which several callers pass) or while sound is off.
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.nokia.mid.sound.Sound;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SoundTest {

    @BeforeClass
    public static void start() {
        GameDriver.startToMainMenu();
    }

    @AfterClass
    public static void stop() {
        MidletRunner.destroy();
    }

    private static Sound sound(int id) {
        return GameScreen.sounds[id];
    }

    @Test
    public void soundKeepsPlayingAfterAnEffectIdAboveEight() {
        for (int id = 0; id <= 8; id++) {
            // Effects 0 to 8 come from /0.ott to /8.ott.
            assertNotNull("/" + id + ".ott loaded", sound(id));
        }
        GameDriver.set("musicEnabled", (byte) 1);
        // Another effect is started first, so effect 3 is not the only sound started.
        GameScreen.playSound(2);
        for (int id = 9; id <= 14; id++) {
            GameScreen.playSound(id);
            // Effect 3 follows every id from 9 to 14 and must still be playing.
            GameScreen.playSound(3);
            assertEquals("after id " + id, Sound.SOUND_PLAYING, sound(3).getState());
        }
    }

    @Test
    public void noSoundPlaysWhileSoundIsOff() {
        GameDriver.set("musicEnabled", (byte) 0);
        // Stopping first lets the STOPPED state show that playSound started nothing.
        sound(4).stop();
        GameScreen.playSound(4);
        assertEquals(Sound.SOUND_STOPPED, sound(4).getState());
        // Sound is turned back on for the other tests.
        GameDriver.set("musicEnabled", (byte) 1);
    }
}
