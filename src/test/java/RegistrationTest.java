/*
 * Tests screen 25, the code screen, against LicenceServer. Class setup points the JVM's HTTP proxy
 * at that server, and each test opens the screen from a fresh title menu. The tests walk its
 * five-option menu, the help and purchase texts, code entry, and the server's replies.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The code screen (state 25) from the title menu, with the game's HTTP going to the licence stand-in. */
public class RegistrationTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy port is whatever LicenceServer.start returns, so the game's HTTP requests
        // reach the local server.
        System.setProperty("http.proxyPort", String.valueOf(LicenceServer.start(0)));
    }

    @Before
    public void openCodeScreen() {
        GameDriver.start();
        GameDriver.key(GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.OK);
        assertEquals(25, GameDriver.num("screen"));
        assertEquals(0, GameDriver.num("mode"));
    }

    private static void type(String digits) {
        for (char c : digits.toCharArray()) {
            // A digit char widens to its character code, which is the MIDP key code for that
            // digit.
            GameDriver.key(c);
        }
    }

    /** Confirms the typed code and waits until the result screen (mode 3) is painted. */
    private static String send() {
        GameDriver.key(GameDriver.OK);
        // Allows up to 15 s for a network reply; mode 3 alone is not enough until the board has
        // been painted.
        GameDriver.waitFor(() -> GameDriver.num("mode") == 3 && !GameDriver.bool("needsRepaint"), 15000);
        return GameDriver.text("boardBox");
    }

    @Test
    public void menuMovesRoundAndOpensBothHelpTexts() {
        assertTrue(GameDriver.text("boardBox").contains("验证认证码"));
        // UP from option 0 wraps to 4, and two DOWN presses from 4 wrap through 0 to 1, so the
        // menu has five options.
        GameDriver.key(GameDriver.UP);
        assertEquals(4, GameDriver.num("codeOption"));
        GameDriver.key(GameDriver.DOWN, GameDriver.DOWN);
        assertEquals(1, GameDriver.num("codeOption"));

        GameDriver.key(GameDriver.DOWN, GameDriver.DOWN, GameDriver.OK);
        assertEquals(9, GameDriver.num("mode"));
        assertTrue(GameDriver.text("boardBox").contains("买验证码帮助"));
        GameDriver.key(GameDriver.BACK);
        assertEquals(0, GameDriver.num("mode"));

        GameDriver.key(GameDriver.DOWN, GameDriver.OK);
        assertEquals(10, GameDriver.num("mode"));
        assertTrue(GameDriver.text("boardBox").contains("游戏验证帮助"));
        // The second help text takes several confirms, at most 10, before mode returns to 0.
        for (int i = 0; i < 10 && GameDriver.num("mode") == 10; i++) {
            GameDriver.key(GameDriver.OK);
        }
        assertEquals(0, GameDriver.num("mode"));
    }

    @Test
    public void buyAndTopUpTextsShowAndReturn() {
        GameDriver.key(GameDriver.DOWN, GameDriver.OK);
        assertEquals(1, GameDriver.num("mode"));
        assertTrue(GameDriver.text("boardBox").contains("发送短信"));
        GameDriver.key(GameDriver.OK);
        assertEquals(0, GameDriver.num("mode"));

        // The cursor stays on option 1 after that text closes, so one DOWN reaches option 2.
        GameDriver.key(GameDriver.DOWN, GameDriver.OK);
        assertEquals(8, GameDriver.num("mode"));
        assertTrue(GameDriver.text("boardBox").contains("钱包充值"));
        GameDriver.key(GameDriver.BACK);
        assertEquals(0, GameDriver.num("mode"));
        assertEquals(25, GameDriver.num("screen"));
    }

    @Test
    public void entryTakesDigitsStarClearsAndTheServerRefusesTheCode() {
        GameDriver.key(GameDriver.OK);
        assertEquals(2, GameDriver.num("mode"));
        type("12");
        assertEquals("12", GameDriver.get("codeInput"));
        // Key code 42, the star key, empties the entry.
        GameDriver.key(42);
        assertEquals("", GameDriver.get("codeInput"));
        // Of thirteen digits only the first 12 are kept, which is the entry's length limit.
        type("1234567890123");
        assertEquals("123456789012", GameDriver.get("codeInput"));

        String shown = send();
        assertTrue(shown, shown.contains("认证码验证失败") && shown.contains("认证码无效"));
        assertFalse(SaveStore.isAccepted());
        // confirm starts a new entry
        GameDriver.key(GameDriver.OK);
        assertEquals(2, GameDriver.num("mode"));
        assertEquals("", GameDriver.get("codeInput"));
    }

    @Test
    public void aShortCodeIsRefusedBeforeSending() {
        GameDriver.key(GameDriver.OK);
        type("12345");
        // Five digits fail the length check before any request is sent.
        assertTrue(send().contains("验证码长度有误！"));
    }

    @Test
    public void withTheServerStoppedTheNetworkErrorShows() throws Exception {
        LicenceServer.stop();
        try {
            GameDriver.key(GameDriver.OK);
            type("123456789012");
            assertTrue(send().contains("网络连接有误！"));
            assertFalse(SaveStore.isAccepted());
        } finally {
            // Restarts the server and resets the proxy port, so later tests still reach a server.
            startStandIn();
        }
    }

    @Test
    public void backLeavesEntryThenTheScreenForItsOpener() {
        GameDriver.key(GameDriver.OK, GameDriver.BACK);
        assertEquals(0, GameDriver.num("mode"));
        assertEquals(25, GameDriver.num("screen"));
        // A second BACK leaves screen 25 for the title menu, screen 1.
        GameDriver.key(GameDriver.BACK);
        assertEquals(1, GameDriver.num("screen"));
    }
}
