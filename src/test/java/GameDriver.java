/*
 * Runs the game's MIDlet headless in MicroEmulator. start waits for a fresh GameCanvas and its
 * title screen. key sends presses and waits until the game has handled and painted them. The
 * reflection helpers read and write the canvas's private fields by name. All state is static, so
 * every helper works on the canvas from the latest start.
 */
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet headless in MicroEmulator and drives it by key codes, as a player would.
 * Key codes: up -1, down -2, left -3, right -4, confirm -5, back -7, '*' 42, '#' 35.
 */
final class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, BACK = -7;

    /**
     * Canvas from the latest start; every field read or write without an explicit owner goes to
     * it.
     */
    static GameCanvas canvas;
    /** The screens (screen values) that the last start() saw, in order. */
    static java.util.List<Integer> screens = new java.util.ArrayList<>();

    private GameDriver() {
    }

    /** Starts a new game MIDlet (memory record stores) and waits for the title menu. */
    static GameCanvas start() {
        Headless.main(new String[] {"--logCallLocation", "false", "--appclassloader", "system",
                "--resizableDevice", "176", "208", "GameMIDlet"});
        // Each test calls start again, so the wait must tell the previous canvas apart from the
        // new one before it can end.
        GameCanvas old = canvas;
        long end = System.currentTimeMillis() + 15000;
        while (!(display().getCurrent() instanceof GameCanvas) || display().getCurrent() == old) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game canvas never showed");
            }
            sleep(10);
        }
        canvas = (GameCanvas) display().getCurrent();
        screens.clear();
        // Records each screen value once per change while waiting up to 15 s for screen 1.
        waitFor(() -> {
            int screen = num("screen");
            if (screens.isEmpty() || screens.get(screens.size() - 1) != screen) {
                screens.add(screen);
            }
            return screen == 1;
        }, 15000);
        return canvas;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases each key, waiting after each until the game has painted its answer. */
    static void key(int... codes) {
        for (int code : codes) {
            display().keyPressed(code);
            display().keyReleased(code);
            settle();
        }
    }

    /** Waits for the event thread, then for the game loop's repaint of what the key changed. */
    static void settle() {
        // needsRepaint is polled for at most 3 s. Draining before the poll lets the key event be
        // handled first, and draining after lets the paint run.
        drain();
        long end = System.currentTimeMillis() + 3000;
        while (bool("needsRepaint") && System.currentTimeMillis() < end) {
            sleep(10);
        }
        drain();
    }

    private static void drain() {
        // Two rounds, because a serial call or repaint in the first round can queue more work,
        // which the second round then waits for.
        for (int i = 0; i < 2; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            display().getDisplay().callSerially(latch::countDown);
            try {
                latch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            display().serviceRepaints();
        }
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The message names the screen and mode, so a stuck test shows where the game
                // stopped.
                throw new AssertionError("timed out; screen " + num("screen") + ", mode " + num("mode"));
            }
            sleep(10);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static GameState player() {
        return (GameState) get("player");
    }

    static int num(String field) {
        // Reads through Number, so byte, short and int fields all come back as int.
        return ((Number) get(field)).intValue();
    }

    static boolean bool(String field) {
        return (Boolean) get(field);
    }

    static Object get(String field) {
        return get(canvas, field);
    }

    static void set(String field, Object value) {
        try {
            // Finds only fields declared on the canvas's own class, since getDeclaredField does
            // not search superclasses.
            field(canvas.getClass(), field).set(canvas, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object get(Object owner, String field) {
        try {
            // A Class owner reads a static field, as for GameCanvas.tileCodes; any other owner
            // reads its own instance field.
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            return field(type, field).get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** All the text that a box ("dialog", "boardBox", "alertBox") holds, its rows joined. */
    static String text(String box) {
        StringBuilder all = new StringBuilder();
        // Reads the box field, then its lines Vector, and joins the rows with no separator, so
        // callers use contains or strip whitespace.
        for (Object row : (Vector<?>) get(get(box), "lines")) {
            all.append(row);
        }
        return all.toString();
    }
}
