// Stand-in for Nokia's com.nokia.mid.sound.Sound (Nokia UI API), written for this project. It is
// not Nokia's code and makes no sound: it only keeps the state and gain the game reads and sets.
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private int state = SOUND_STOPPED;
    private int gain = 255;

    /** The tone data is not decoded. */
    public Sound(byte[] data, int type) {
    }

    /** Silent: the sound counts as playing until stop(). */
    public void play(int loops) {
        // Nokia's Sound returns to stopped when playback ends.
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    public int getState() {
        return state;
    }

    public void setGain(int gain) {
        this.gain = Math.max(0, Math.min(255, gain));
    }
}
