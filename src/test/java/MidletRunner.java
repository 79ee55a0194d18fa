// Test harness, not game code: runs one MIDlet inside MicroEmulator 2.0.4 in the test JVM without
// a window (set up like org.microemu.app.Headless) and sends it key events.
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * One MIDlet per JVM: MicroEmulator keeps its state in static fields. The MIDlet class is loaded
 * by the test's own class loader, so tests can read its static fields directly.
 */
public final class MidletRunner {

    /** Raw key codes of MicroEmulator's default device (the same as on Nokia phones). */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5,
            SOFT_LEFT = -6, SOFT_RIGHT = -7, NUM0 = 48;

    /** How long tap() holds a key down. */
    public static final int HOLD_MS = 150;

    private static final NoUiDisplayComponent screen = new NoUiDisplayComponent();
    /**
     * Written from the emulator's paint callback and read by the polling test thread.
     */
    private static volatile int frames;
    private static volatile MutableImage lastFrame;

    private MidletRunner() {
    }

    /** Starts the MIDlet class (constructor and startApp) and returns it. */
    public static MIDlet start(String midletClassName) {
        EmulatorContext context = new EmulatorContext() {
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return screen; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) {
                // Resources resolve through the running MIDlet's class, so level files such as
                // "/0" come from the test class path.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            // No platform request is served.
            public boolean platformRequest(String url) { return false; }
        };
        screen.addDisplayRepaintListener(new DisplayRepaintListener() {
            public void repaintInvoked(MutableImage image) {
                lastFrame = image;
                frames++;
            }
        });
        Common emulator = new Common(context);
        // RMS is kept in memory, so saved games last only as long as the JVM. The system class
        // loader loads the MIDlet, so tests can read its statics.
        emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory",
                "--appclassloader", "system", midletClassName)),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml",
                        true, false),
                J2SEDevice.class);
        // Runs the MIDlet's constructor and startApp.
        emulator.initMIDlet(true);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // Any MIDlet other than the requested class counts as a failed start.
        if (midlet == null || !midlet.getClass().getName().equals(midletClassName)) {
            throw new IllegalStateException("MIDlet " + midletClassName + " did not start");
        }
        return midlet;
    }

    public static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Stops the MIDlet (destroyApp(true)). Its own threads keep running until the JVM ends. */
    public static void destroy() {
        Common.dispose();
    }

    public static void press(int keyCode) {
        display().keyPressed(keyCode);
    }

    public static void release(int keyCode) {
        display().keyReleased(keyCode);
    }

    /** Press, hold for HOLD_MS, release. */
    public static void tap(int keyCode) {
        press(keyCode);
        sleep(HOLD_MS);
        release(keyCode);
    }

    /** Number of screen updates the emulator has painted so far. */
    public static int frames() {
        return frames;
    }

    /** Waits until the emulator has painted n more screen updates; fails after timeoutMs. */
    public static void waitFrames(int n, long timeoutMs) {
        // Counted from the frames painted at the call; paints before it do not count.
        final int target = frames + n;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return frames >= target;
            }
        }, timeoutMs);
    }

    /** Polls condition every 10 ms; throws AssertionError if it is not true within timeoutMs. */
    public static void waitUntil(Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            // The condition is checked before the deadline, so a condition that already holds
            // never waits.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met within " + timeoutMs + " ms");
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /** 0xRRGGBB of the last painted screen (full-screen coordinates), or -1 before any paint. */
    public static int pixel(int x, int y) {
        MutableImage image = lastFrame;
        if (image == null) {
            return -1;
        }
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops alpha, so every colour is 0 or more and -1 only ever means no paint yet.
        return rgb[0] & 0xFFFFFF;
    }

    private static DisplayAccess display() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        // Before start() or after destroy(), no key can be sent.
        if (access == null || access.getDisplayAccess() == null) {
            throw new IllegalStateException("no MIDlet is running");
        }
        return access.getDisplayAccess();
    }
}
