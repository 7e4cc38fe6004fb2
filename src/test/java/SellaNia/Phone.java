/*
 * Starts the launcher MIDlet inside an in-process, headless emulator and gives tests helpers to
 * press keys, wait for conditions and read or set the MIDlet's members by reflection. The
 * constructor builds the emulator context and starts the MIDlet. toTitleMenu, toMainMenu,
 * toGamePage and startGame chain from the first screen through skipIntro, each step a press
 * followed by a wait for the menu canvas's state. Platform requests and destruction arrive on
 * emulator threads and are recorded in requests and destroyed, which tests poll. close destroys
 * the MIDlet if it is alive with no menu canvas, then stops the menu's frame loop.
 */
package SellaNia;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The MIDlet as a phone runs it: inside MicroEmulator, headless and in-process, with the project's
 * descriptors and built classes. The MIDlet's classes come from the emulator's loader, so their
 * members are read by reflection.
 */
public final class Phone {
    /**
     * Key codes as this device sends them: the arrows and FIRE are negative, and the soft keys are
     * -21 and -22.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -21, SOFT_RIGHT = -22;

    /**
     * Written from the emulator when the MIDlet calls platformRequest and read by test threads,
     * hence the copy-on-write list.
     */
    final List<String> requests = new CopyOnWriteArrayList<String>();
    /**
     * Set from the emulator's notifyDestroyed and polled by tests; volatile, so each poll sees the
     * latest value.
     */
    volatile boolean destroyed;
    final Common emulator;
    final MIDlet midlet;
    final DisplayAccess display;

    public Phone() throws Exception {
        this(null);
    }

    /** Starts the MIDlet; a record store manager of an earlier phone keeps its records. */
    Phone(RecordStoreManager records) throws Exception {
        // A headless context: the display and input come from the emulator's no-UI and J2SE parts.
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent component = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return component;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            // Resources are looked up through the running MIDlet's class, so they come from the
            // MIDlet's classpath and loader.
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            // Records the URL instead of opening it; returning false tells the MIDlet it need not
            // exit for the request to proceed.
            public boolean platformRequest(String url) {
                requests.add(url);
                return false;
            }
        };
        // The flag only ever turns true, and only for this phone's own MIDlet.
        emulator = new Common(context) {
            public void notifyDestroyed(MIDletContext midletContext) {
                // The emulator destroys an earlier phone's MIDlet when this one starts.
                destroyed |= midletContext.getMIDletAccess().midlet == midlet;
            }
        };
        // Records live in memory, the device and descriptor come from the emulator folder, and the
        // MIDlet classes come from the built output.
        List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "--device", "emulator/device.xml",
                "--propertiesjad", "emulator/launcher.jad", "--appclasspath", "target/classes", "SellaNia.GloftGLMH"));
        emulator.initParams(args, new DeviceEntry("Launcher", null, "emulator/device.xml", true, false), J2SEDevice.class);
        // Set before initMIDlet, so the new MIDlet reads the records saved by an earlier phone.
        if (records != null) {
            emulator.setRecordStoreManager(records);
        }
        emulator.initMIDlet(true);
        // initMIDlet has just started the MIDlet, so the bridge's current MIDlet is this phone's.
        midlet = MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Runs the intro and the carrier logo to their last frame, up to the language screen or past it. */
    void skipIntro() throws Exception {
        // The jump to the intro's last frame is made only once the intro is running.
        waitFor("the intro", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Integer) menu("introStep") >= 0;
            }
        });
        set(canvas(), "introStep", 76);
        waitForState(16);
        set(canvas(), "carrierTimer", 49);
    }

    /** From a first start to the title menu, in language 0 (SP), 1 (BR) or 2 (EN). */
    void toTitleMenu(int language) throws Exception {
        skipIntro();
        waitForState(13);
        // Language row i is reached with i DOWN presses from row 0.
        for (int i = 0; i < language; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitForState(0);
    }

    void toMainMenu(int language) throws Exception {
        toTitleMenu(language);
        press(SOFT_RIGHT);
        waitForState(2);
    }

    /** From a first start through the main menu's row to the game page 0 to 3. */
    void toGamePage(int page, int language) throws Exception {
        toMainMenu(language);
        // On the main menu, row page is reached with page DOWN presses, and FIRE opens that page.
        for (int i = 0; i < page; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitForState(3);
    }

    /** From a first start through the game's page and its confirm screen. */
    void startGame(int game, int language) throws Exception {
        // Game n is the one on page n; on its confirm screen row 0 starts it. The wait ends once
        // the menu canvas is gone and another Displayable is current.
        toGamePage(game, language);
        press(FIRE);
        waitForState(9);
        press(UP);
        press(FIRE);
        waitFor("the sub-game", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return canvas() == null && display.getCurrent() != null
                        && !display.getCurrent().getClass().getName().equals("SellaNia.MainCanvas");
            }
        });
    }

    /** Ends a running sub-game, which brings the menu back, then stops the menu's frame loop. */
    public void close() throws Exception {
        // No menu canvas while the MIDlet is alive means a sub-game holds the display, so
        // destroyApp runs before the frame loop is stopped.
        if (!destroyed && canvas() == null) {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        }
        // Read again, since destroyApp may have changed it.
        Object canvas = canvas();
        if (canvas != null) {
            set(canvas, "stopped", true);
        }
    }

    /**
     * null while a sub-game runs or after destroyApp clears it.
     */
    Object canvas() throws Exception {
        return get(midlet, "mainCanvas");
    }

    int state() throws Exception {
        return (Integer) get(canvas(), "state");
    }

    Object menu(String field) throws Exception {
        return get(canvas(), field);
    }

    /** A key pressed for a few frames, then released. */
    void press(int code) throws Exception {
        // Each phase lasts 250 ms, so one press takes half a second in all.
        display.keyPressed(code);
        Thread.sleep(250);
        display.keyReleased(code);
        Thread.sleep(250);
    }

    void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 20 s; the AssertionError names what was awaited, so a stuck
        // screen fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    void waitForState(final int state) throws Exception {
        waitFor("state " + state, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // canvas() is checked first because it is null while a sub-game runs.
                return canvas() != null && state() == state;
            }
        });
    }

    Class<?> type(String name) throws Exception {
        // The MIDlet's own loader is used; loading the name through the test's loader would give a
        // separate class with its own statics.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    Object stat(String className, String field) throws Exception {
        return get(type(className), field);
    }

    static Field field(Object target, String name) throws Exception {
        // Walks from the class up through its superclasses and returns the first field with that
        // name; a Class target means a static field.
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object get(Object target, String name) throws Exception {
        // Static fields are read with a null instance.
        return field(target, name).get(target instanceof Class ? null : target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        // Methods match by name and argument count only, so the first overload found with that
        // count is called; primitive parameters take boxed arguments through invoke.
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
