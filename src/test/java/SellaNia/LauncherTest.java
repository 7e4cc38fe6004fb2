/*
 * Drives the launcher MIDlet through Phone: each test starts a fresh emulator, walks the menu with
 * key presses and waits for the menu canvas's state number. It then checks fields read by
 * reflection, the texts shown, the platform requests made and whether the MIDlet was destroyed.
 * States seen here include 13 for the language screen, 0 for the title menu, 2 for the main menu,
 * 3 for a game page, 9 for a game's confirm screen, 11 for the options list and 4 for the screen
 * after a sub-game. Tests that restart pass the closed phone's record store manager on, so saved
 * settings carry over.
 */
package SellaNia;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job of the MIDlet, run as a phone runs it. */
public class LauncherTest {
    /**
     * The phone of the running test; tests that restart assign a second one, and tearDown closes
     * whichever is current.
     */
    private Phone phone;

    @After
    public void tearDown() throws Exception {
        if (phone != null) {
            phone.close();
        }
    }

    /**
     * Text number index from the menu canvas's table, so assertions follow the language that was
     * chosen.
     */
    private String text(int index) throws Exception {
        return (String) Phone.call(phone.canvas(), "getText", index);
    }

    /**
     * Polls the destroyed flag that Phone's emulator sets from notifyDestroyed, which both leaving
     * for a platform request and exiting end in.
     */
    private void waitForDestroyed() throws Exception {
        phone.waitFor("notifyDestroyed", new Callable<Boolean>() {
            public Boolean call() {
                return phone.destroyed;
            }
        });
    }

    /**
     * Polls a menu field until it equals value; used after presses on the game pages, where the
     * change is awaited rather than asserted at once.
     */
    private void waitFor(final String field, final Object value) throws Exception {
        phone.waitFor(field + " " + value, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return value.equals(phone.menu(field));
            }
        });
    }

    /**
     * A first start shows state 16 and then the language screen, 13; two DOWNs from row 0 reach
     * language 2 and SOFT_LEFT confirms it. The restart below reuses the record store, so
     * skipIntro leads straight to the title menu with langIndex still 2.
     */
    @Test
    public void firstStartAsksForTheLanguageAndALaterStartRemembersIt() throws Exception {
        phone = new Phone();
        phone.waitForState(16);
        phone.waitForState(13);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.SOFT_LEFT);
        phone.waitForState(0);
        assertEquals(2, phone.stat("SellaNia.GloftGLMH", "languageIndex"));
        assertEquals("EN", phone.stat("SellaNia.GloftGLMH", "languageCode"));
        assertEquals("WELCOME", text(0));
        phone.close();

        // Only the record store manager is carried over; everything else in the new emulator
        // starts fresh.
        phone = new Phone(phone.emulator.getRecordStoreManager());
        phone.skipIntro();
        phone.waitForState(0);
        assertEquals(2, phone.menu("langIndex"));
        assertEquals("WELCOME", text(0));
    }

    /**
     * SOFT_LEFT on the title menu passes through state 6 before reaching the main menu and sets
     * easyMode; toMainMenu's SOFT_RIGHT reaches the same menu with easyMode false.
     */
    @Test
    public void titleMenuGoesOnWithEitherSoftKeyAndTheLeftOneIsEasy() throws Exception {
        phone = new Phone();
        phone.toTitleMenu(2);
        phone.press(Phone.SOFT_LEFT);
        phone.waitForState(6);
        phone.waitForState(2);
        assertEquals(true, phone.stat("SellaNia.GloftGLMH", "easyMode"));
        phone.close();

        phone = new Phone();
        phone.toMainMenu(2);
        assertEquals(false, phone.stat("SellaNia.GloftGLMH", "easyMode"));
    }

    /**
     * Selection wraps over four rows: UP from row 0 gives 3, and DOWN from 3 gives 0. SOFT_RIGHT
     * on the main menu opens the options with menuType 2, and FIRE there returns to state 2.
     */
    @Test
    public void mainMenuMovesOverFourRowsAndOpensTheirPagesOrTheOptions() throws Exception {
        phone = new Phone();
        phone.toMainMenu(2);
        phone.press(Phone.UP);
        assertEquals(3, phone.menu("selected"));
        phone.press(Phone.DOWN);
        assertEquals(0, phone.menu("selected"));
        phone.press(Phone.DOWN);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForState(11);
        assertEquals(2, phone.menu("menuType"));
        phone.press(Phone.FIRE);
        phone.waitForState(2);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitForState(3);
        assertEquals(2, phone.menu("selected"));
    }

    /**
     * DOWN is pressed and released with no frame between them; the 400 ms sleep lets frames run.
     * The selection must move exactly one row per loop, 1 then 2, so the press is neither lost nor
     * counted twice.
     */
    @Test
    public void aKeyPressedAndReleasedBetweenTwoFramesIsSeenOnce() throws Exception {
        phone = new Phone();
        phone.toMainMenu(2);
        for (int row = 1; row <= 2; row++) {
            phone.display.keyPressed(Phone.DOWN);
            phone.display.keyReleased(Phone.DOWN);
            Thread.sleep(400);
            assertEquals(row, phone.menu("selected"));
        }
    }

    /**
     * On the game pages selected holds the page: DOWN from 0 gives 1, two UPs wrap 1, 0, 3, and
     * two DOWNs wrap 3, 0, 1. FIRE on page 1 opens state 9 with selected still 1.
     */
    @Test
    public void gamePagesMoveThroughFourPagesAndFireOpensAGamesConfirmScreen() throws Exception {
        phone = new Phone();
        phone.toGamePage(0, 2);
        phone.press(Phone.DOWN);
        waitFor("selected", 1);
        phone.press(Phone.UP);
        phone.press(Phone.UP);
        waitFor("selected", 3);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        waitFor("selected", 1);
        phone.press(Phone.FIRE);
        phone.waitForState(9);
        assertEquals(1, phone.menu("selected"));
    }

    /**
     * Page 3 opens no confirm screen: FIRE makes exactly one platform request and the MIDlet is
     * destroyed.
     */
    @Test
    public void fourthGamePageAsksForTheOperatorsPageAndLeaves() throws Exception {
        phone = new Phone();
        phone.toGamePage(3, 2);
        phone.press(Phone.FIRE);
        waitForDestroyed();
        assertEquals(Collections.singletonList("http://localhost/operator"), phone.requests);
    }

    /**
     * The confirm screen opens with focusRow 1, and SOFT_RIGHT goes back to the page. FIRE on row
     * 1 asks for the full version of ASP4, game 2, and leaves; startGame uses row 0 to launch the
     * game instead.
     */
    @Test
    public void confirmScreenSwitchesRowsGoesBackAndAsksForTheFullVersion() throws Exception {
        phone = new Phone();
        phone.toGamePage(2, 2);
        phone.press(Phone.FIRE);
        phone.waitForState(9);
        assertEquals(1, phone.menu("focusRow"));
        phone.press(Phone.UP);
        assertEquals(0, phone.menu("focusRow"));
        phone.press(Phone.DOWN);
        assertEquals(1, phone.menu("focusRow"));
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForState(3);
        phone.press(Phone.FIRE);
        phone.waitForState(9);
        phone.press(Phone.FIRE);
        waitForDestroyed();
        assertEquals(Collections.singletonList("http://localhost/full/ASP4"), phone.requests);
    }

    /**
     * Starts a game in language 1, checks that its Displayable is current and that the MIDlet
     * field named by lifecycle is set. SOFT_RIGHT inside the game then ends it, returning to state
     * 4 with the game and language kept and the menu canvas shown again.
     */
    private void startAndEnd(int game, String canvasClass, String lifecycle) throws Exception {
        phone = new Phone();
        phone.startGame(game, 1);
        assertEquals(canvasClass, phone.display.getCurrent().getClass().getName());
        assertNotNull(Phone.get(phone.midlet, lifecycle));
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForState(4);
        assertEquals(game, phone.menu("selected"));
        assertEquals(1, phone.menu("langIndex"));
        assertSame(phone.canvas(), phone.display.getCurrent());
    }

    @Test
    public void startsBLB2AndItsEndBringsBackTheMenu() throws Exception {
        startAndEnd(0, "BLB2.GameCanvas", "boot");
    }

    @Test
    public void startsSOFDAndItsEndBringsBackTheMenu() throws Exception {
        startAndEnd(1, "SellaNia.Game$Renderer", "host");
    }

    @Test
    public void startsASP4AndItsEndBringsBackTheMenu() throws Exception {
        startAndEnd(2, "ASP4.GameState$1", "gameState");
    }

    /**
     * pauseApp must set BLB2's static pauseState to 3 at once. After startApp it falls back to 0
     * on a later frame, so that is awaited, and the game's canvas stays current.
     */
    @Test
    public void pauseAppPausesARunningSubGameAndStartAppResumesIt() throws Exception {
        phone = new Phone();
        phone.startGame(0, 2);
        MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
        assertEquals(3, phone.stat("BLB2.GameCanvas", "pauseState"));
        MIDletBridge.getMIDletAccess(phone.midlet).startApp();
        phone.waitFor("the resume", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Integer.valueOf(0).equals(phone.stat("BLB2.GameCanvas", "pauseState"));
            }
        });
        assertEquals("BLB2.GameCanvas", phone.display.getCurrent().getClass().getName());
    }

    /**
     * After SOFD in language 1, the test waits for the font field before reading texts 28 and 37
     * of state 4. SOFT_LEFT then asks for SOFD's full version; after BLB2, SOFT_RIGHT on the same
     * screen leaves without any request.
     */
    @Test
    public void titleScreenAfterAGameSpeaksTheChosenLanguageAndLeavesOrAsksForTheFullVersion() throws Exception {
        phone = new Phone();
        phone.startGame(1, 1);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForState(4);
        phone.waitFor("the texts", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return phone.menu("font") != null;
            }
        });
        assertEquals("OBRIGADO POR JOGAR #", text(28));
        assertEquals("SOFD", text(37));
        phone.press(Phone.SOFT_LEFT);
        waitForDestroyed();
        assertEquals(Collections.singletonList("http://localhost/full/SOFD"), phone.requests);
        phone.close();

        phone = new Phone();
        phone.startGame(0, 1);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForState(4);
        phone.press(Phone.SOFT_RIGHT);
        waitForDestroyed();
        assertTrue(phone.requests.isEmpty());
    }

    /**
     * Options opened from a game page have menuType 3: FIRE on the first row resumes the page, and
     * the second row goes to the main menu.
     */
    @Test
    public void optionsListResumesOrGoesToTheMainMenu() throws Exception {
        phone = new Phone();
        phone.toGamePage(0, 2);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForState(11);
        assertEquals(3, phone.menu("menuType"));
        phone.press(Phone.FIRE);
        phone.waitForState(3);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForState(11);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitForState(2);
    }

    /**
     * From the main menu's options, the second row opens the language menu, and DOWN then FIRE
     * picks language 0, changing the texts at once. After a restart with the saved records, the
     * info screen opens and closes. The extra menu closes without leaving on one row, and
     * confirming destroys the MIDlet with no request.
     */
    @Test
    public void optionsListShowsAboutChangesTheLanguageAndAsksBeforeExit() throws Exception {
        phone = new Phone();
        phone.toMainMenu(2);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForState(11);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals(true, phone.menu("inLanguageMenu"));
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals(false, phone.menu("inLanguageMenu"));
        assertEquals(0, phone.stat("SellaNia.GloftGLMH", "languageIndex"));
        assertEquals("BIENVENIDO", text(0));
        phone.close();

        phone = new Phone(phone.emulator.getRecordStoreManager());
        phone.skipIntro();
        phone.waitForState(0);
        assertEquals(0, phone.menu("langIndex"));
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForState(2);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForState(11);
        phone.press(Phone.UP);
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        assertEquals(true, phone.menu("inInfoScreen"));
        // The version comes from the descriptor that Phone loads with --propertiesjad.
        assertEquals("1.0.0", phone.midlet.getAppProperty("MIDlet-Version"));
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(false, phone.menu("inInfoScreen"));
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        assertEquals(true, phone.menu("inExtraMenu"));
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals(false, phone.menu("inExtraMenu"));
        assertFalse(phone.destroyed);
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        waitForDestroyed();
        assertTrue(phone.requests.isEmpty());
    }

    /**
     * Making another Displayable current hides the menu canvas, which reacts by opening the
     * options with menuType 2.
     */
    @Test
    public void hidingTheMainMenuOpensTheOptionsOverIt() throws Exception {
        phone = new Phone();
        phone.toMainMenu(2);
        Display.getDisplay(phone.midlet).setCurrent(new Form(""));
        phone.waitForState(11);
        assertEquals(2, phone.menu("menuType"));
    }

    /**
     * destroyApp on the title menu must report destruction itself and clear the MIDlet's
     * mainCanvas reference.
     */
    @Test
    public void destroyAppWhileTheMenuIsUpLeaves() throws Exception {
        phone = new Phone();
        phone.toTitleMenu(2);
        MIDletBridge.getMIDletAccess(phone.midlet).destroyApp(true);
        assertTrue(phone.destroyed);
        assertNull(phone.canvas());
    }
}
