/*
 * Checks the title menu of a freshly started game: the order of its splash screens, how the cursor
 * wraps, help paging, exit, and the music toggle. Each test starts the game through GameDriver,
 * which leaves it on the menu (screen 1), and then sends keys and reads fields by name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class TitleTest {

    @Before
    public void startGame() {
        GameDriver.start();
    }

    @Test
    public void loadsThroughTwoSplashesToTheTitleMenu() {
        // GameDriver.screens records each screen entered, in order, so this checks the two
        // splashes, then screen 0, then the menu.
        assertEquals(Arrays.asList(20, 23, 0, 1), GameDriver.screens);
        assertNotNull(GameDriver.get("dialog"));
        assertNotNull(GameDriver.player());
    }

    @Test
    public void upAndDownMoveTheMenuCursorRoundItsFiveEntries() {
        GameDriver.key(GameDriver.DOWN);
        assertEquals(1, GameDriver.num("cursor"));
        GameDriver.key(GameDriver.UP, GameDriver.UP);
        // From 1, two UP presses go to 0 and then wrap to 4, the last of the five entries; the
        // DOWN after that wraps back to 0.
        assertEquals(4, GameDriver.num("cursor"));
        GameDriver.key(GameDriver.DOWN);
        assertEquals(0, GameDriver.num("cursor"));
    }

    @Test
    public void helpScrollsPageByPageThenReturnsToTheMenu() {
        // The entry at index 2 opens help on screen 3.
        GameDriver.key(GameDriver.DOWN, GameDriver.DOWN, GameDriver.OK);
        assertEquals(3, GameDriver.num("screen"));
        assertTrue(GameDriver.text("dialog").contains("游戏按键"));
        Object box = GameDriver.get("dialog");
        int pages = 0;
        // Each OK advances the panel while it is not at its end, staying on screen 3; needing at
        // least two presses shows that help runs over several pages.
        while (!((jlyz.gameapi.util.Panel) box).isAtEnd()) {
            GameDriver.key(GameDriver.OK);
            assertEquals(3, GameDriver.num("screen"));
            pages++;
        }
        assertTrue(pages >= 2);
        GameDriver.key(GameDriver.UP);
        assertFalse(((jlyz.gameapi.util.Panel) box).isAtEnd());
        // BACK returns to the menu from any page, not only the last.
        GameDriver.key(GameDriver.BACK);
        assertEquals(1, GameDriver.num("screen"));
    }

    @Test
    public void helpEndsOnConfirmAtItsLastPage() {
        GameDriver.key(GameDriver.DOWN, GameDriver.DOWN, GameDriver.OK);
        // Capped at 20 presses, so help that never closes fails the assertion below rather than
        // running forever.
        for (int i = 0; i < 20 && GameDriver.num("screen") == 3; i++) {
            GameDriver.key(GameDriver.OK);
        }
        assertEquals(1, GameDriver.num("screen"));
    }

    @Test
    public void exitEndsTheGame() {
        // UP from entry 0 wraps to entry 4, the exit.
        GameDriver.key(GameDriver.UP);
        GameDriver.display().keyPressed(GameDriver.OK);
        // Passes only once the running MIDlet is no longer a GameMIDlet.
        GameDriver.waitFor(() -> !(MIDletBridge.getMIDletAccess().midlet instanceof GameMIDlet), 5000);
    }

    @Test
    public void hashMutesAndUnmutesTheMusic() {
        assertNotNull(GameDriver.get(MusicPlayer.class, "player"));
        // 35 is the MIDP key code for '#' (Canvas.KEY_POUND). Muting sets MusicPlayer's player
        // field to null, and the second press creates a new player.
        GameDriver.key(35);
        assertNull(GameDriver.get(MusicPlayer.class, "player"));
        GameDriver.key(35);
        assertNotNull(GameDriver.get(MusicPlayer.class, "player"));
    }
}
