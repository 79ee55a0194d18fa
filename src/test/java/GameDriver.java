// Test helper: drives the game MIDlet through its own screens, and reads or sets GameScreen's
// static fields by name (many of them are private).
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;

public final class GameDriver {

    /**
     * Bound on every wait here; past it waitUntil throws AssertionError and the test fails.
     */
    public static final long TIMEOUT_MS = 40000;

    private GameDriver() {
    }

    /** The game's canvas, once the MIDlet has shown it. */
    public static GameCanvas canvas() {
        return (GameCanvas) Display.getDisplay(MidletRunner.midlet()).getCurrent();
    }

    public static void await(Callable<Boolean> condition) {
        MidletRunner.waitUntil(condition, TIMEOUT_MS);
    }

    /** Starts the MIDlet and waits for the language menu (canvas screen -1). */
    public static void startToLanguageMenu() {
        MidletRunner.start("ScorpionKingApp");
        // canvas() casts the current displayable, so the first wait is for the canvas to be
        // current at all; before that the cast would throw.
        await(() -> Display.getDisplay(MidletRunner.midlet()).getCurrent() instanceof GameCanvas);
        await(() -> canvas().screen == -1 && ScorpionKingApp.phase == 1);
    }

    /**
     * From the language menu: picks a language, waits through loading, splash and the sound
     * question (answered with the left soft key for yes, the right one for no) and the title,
     * until the main menu (screen 2, menu 0) shows.
     */
    public static void chooseLanguageToMainMenu(final int language, boolean sound) {
        while (ScorpionKingApp.languageIndex != language) {
            // Copied into a final local for the lambda. Each press waits for one change, so the
            // loop steps one entry at a time until it reaches language.
            final int before = ScorpionKingApp.languageIndex;
            hold(MidletRunner.DOWN, () -> ScorpionKingApp.languageIndex != before);
        }
        hold(MidletRunner.FIRE, () -> canvas().screen != -1);
        awaitMenu(12);
        hold(sound ? MidletRunner.SOFT_LEFT : MidletRunner.SOFT_RIGHT, () -> getInt("screenId") != 12);
        awaitMenu(0);
    }

    /** Starts the MIDlet in English with sound on and waits for the main menu. */
    public static void startToMainMenu() {
        startToLanguageMenu();
        chooseLanguageToMainMenu(0, true);
    }

    /** Waits until the canvas shows menu screen id (canvas screen 2). */
    public static void awaitMenu(final int id) {
        await(() -> canvas().screen == 2 && ((Number) get("screenId")).intValue() == id);
    }

    /** Taps a key and waits a few painted frames for the game to take it. */
    public static void tap(int keyCode) {
        MidletRunner.tap(keyCode);
        MidletRunner.waitFrames(3, TIMEOUT_MS);
    }

    /** Holds a key until the game has acted on it (a release clears every key state). */
    public static void hold(int key, Callable<Boolean> until) {
        // Unlike tap, the key stays down until the condition holds, however many frames the game
        // needs.
        MidletRunner.press(key);
        await(until);
        MidletRunner.release(key);
        // Two frames pass after the release, so the next key is not pressed before the game has
        // seen this one go up.
        MidletRunner.waitFrames(2, TIMEOUT_MS);
    }

    /** Moves the menu cursor down to entry and selects it; waits for menu screen next. */
    public static void choose(final int entry, final int next) {
        while (getInt("cursorIndex") != entry) {
            final int at = getInt("cursorIndex");
            hold(MidletRunner.DOWN, () -> getInt("cursorIndex") != at);
        }
        hold(MidletRunner.FIRE, () -> getInt("screenId") == next);
    }

    /** In play, the right soft key opens the pause menu (menu 17). */
    public static void pause() {
        hold(MidletRunner.SOFT_RIGHT, () -> canvas().screen == 2);
        awaitMenu(17);
    }

    public static Object get(String field) {
        try {
            // The null receiver means only static fields of GameScreen can be read or written
            // here.
            return field(field).get(null);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static int getInt(String field) {
        Object value = get(field);
        // Boolean flags read as 1 or 0; any other type that is not a Number throws
        // ClassCastException.
        return value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : ((Number) value).intValue();
    }

    public static void set(String field, Object value) {
        try {
            // Field.set widens a boxed value but never narrows it, so byte and short fields need a
            // Byte or a Short. That is why the tests cast.
            field(field).set(null, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls GameScreen's method name (static, or on the running screen) with int arguments. */
    public static int call(String name, int... args) {
        for (Method m : GameScreen.class.getDeclaredMethods()) {
            // The first method with this name and argument count is used. With overloads of equal
            // count, the choice follows getDeclaredMethods order.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                Object[] boxed = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    boxed[i] = args[i];
                }
                try {
                    m.setAccessible(true);
                    // The receiver is ignored for static methods. Parameters other than int fail
                    // with IllegalArgumentException, which passes through uncaught.
                    Object result = m.invoke(ScorpionKingApp.currentScreen, boxed);
                    // A void method returns null, which gives 0.
                    return result == null ? 0 : ((Number) result).intValue();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new RuntimeException("no method " + name);
    }

    private static Field field(String name) {
        try {
            Field f = GameScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }
}
