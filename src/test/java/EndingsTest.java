/*
 * Plays late story paths end to end through GameDriver. begin skips to the map and jumps the game
 * state to a stage. play walks a list of map places and answers every screen until the map
 * returns. fight forces each battle's result, and ending pages through the closing text. The
 * fields secondAnswer and losingEvent steer play and fight for each test, and titles collects each
 * new chapter title seen on the map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Each path after stage 14 played through the real game to its ending, behind the trial limit.
 * Fights are decided by setting the opponent's or the hero's health and skipping the animation.
 */
public class EndingsTest {
    static final int OK = GameDriver.OK, DOWN = GameDriver.DOWN;
    static final List<String> FAME_TITLES = List.of("四章柳暗花明", "五章乌云蔽日", "六章水落石出", "终章小屋论厨");
    static final List<String> LOW_FAME_TITLES = List.of("四章走投无路", "五章误入歧途", "终章巅峰之战");

    private final List<String> titles = new ArrayList<>();
    /**
     * The title last recorded, starting with the one on the map when begin ran, so a title counts
     * only once it changes.
     */
    private String lastTitle;
    /** "event:step" of the choice answered with its second option; all others take the first. */
    private String secondAnswer = "";
    /** The event whose fights are lost; other fights are won unless the opponent cannot be beaten. */
    private int losingEvent = -1;

    @Test
    public void fameAtStage14LeadsToBiErsEnding() {
        begin(14, 50, 1);
        // Each number is a map cell passed to open; the returned string lists the event each cell
        // opened.
        assertEquals("15 16 17 18 19 20 21 22 23 24 25 49", play(13, 5, 4, 0, 7, 12, 8, 6, 1, 13, 14, 3));
        assertEquals(FAME_TITLES, titles);
        ending("全剧终", 1);
    }

    @Test
    public void secondAnswerOfEvent13LeadsFromStage25ToWuXiasEnding() {
        begin(12, 50, 2);
        secondAnswer = "13:6";
        assertEquals("13 14 15 16 17 18 19 20 21 22 23 24 25 52",
            play(14, 8, 13, 5, 4, 0, 7, 12, 8, 6, 1, 13, 14, 3));
        assertEquals(FAME_TITLES, titles);
        ending("全剧终", 1);
    }

    @Test
    public void lowFameAtStage14LeadsThroughStage37ToTheWonFinal() {
        begin(14, 30, 0);
        assertEquals("15 26 27 28 32 33 34 35", play(13, 11, 11, 11, 5, 8, 0, 13));
        assertEquals(LOW_FAME_TITLES, titles);
        ending("阿枫成为中原的新厨神", 2);
    }

    @Test
    public void lowFameAtStage26LeadsThroughStage38ToTheLostFinal() {
        begin(26, 30, 0);
        losingEvent = 35;
        assertEquals("15 26 27 28 32 33 34 35", play(13, 11, 11, 11, 5, 8, 0, 13));
        assertEquals(LOW_FAME_TITLES, titles);
        ending("英姬的阴谋", 2);
    }

    @Test
    public void aLostFightThatDoesNotContinueTheStoryEndsTheGame() {
        begin(16, 50, 0);
        losingEvent = 17;
        assertEquals("17", play(4));
        // Screen 21 is where this lost fight ends the game; one confirm then returns to the title
        // screen, 1.
        assertEquals(21, GameDriver.num("screen"));
        assertTrue(GameDriver.text("dialog").contains("游戏结束"));
        GameDriver.key(OK);
        assertEquals(1, GameDriver.num("screen"));
    }

    /** A new game past event 0 and the map, then set to the stage, fame and favoured heroine. */
    private void begin(int stage, int fame, int heroine) {
        GameDriver.start();
        SaveStore.markAccepted();
        // Presses confirm, at most 200 times, until screen 5, the map, shows.
        for (int i = 0; i < 200 && GameDriver.num("screen") != 5; i++) {
            GameDriver.key(OK);
        }
        GameState player = GameDriver.player();
        player.stage = stage;
        player.fame = fame;
        // Sets the chosen heroine's skill entry to 20, which is how these tests pick the favoured
        // one.
        player.skills[heroine] = 20;
        lastTitle = GameDriver.text("dialog").replaceAll("\\s", "");
    }

    /** Plays the story option of each place in turn; returns the events played, and notes titles. */
    private String play(int... cells) {
        StringBuilder events = new StringBuilder();
        for (int cell : cells) {
            open(cell);
            events.append(' ').append(GameDriver.num("eventId"));
            // Stays in the event while the screen is 24, 7, 8 or 19. Screen 24 is waited out
            // without keys, 19 is a fight, 8 is where the one second answer may apply, and the
            // rest get confirm.
            for (int screen; (screen = GameDriver.num("screen")) == 24 || screen == 7 || screen == 8
                    || screen == 19; ) {
                if (screen == 24) {
                    GameDriver.sleep(10);
                } else if (screen == 19) {
                    fight();
                } else if (screen == 8
                        && secondAnswer.equals(GameDriver.num("eventId") + ":" + GameDriver.num("eventStep"))) {
                    GameDriver.key(DOWN, OK);
                } else {
                    GameDriver.key(OK);
                }
            }
            // A chapter title fades in and out (state 4) before the map; the box keeps its text.
            GameDriver.waitFor(() -> GameDriver.num("screen") != 4, 6000);
            String title = GameDriver.text("dialog").replaceAll("\\s", "");
            // A title is recorded only when play is back on screen 5 and the box holds new text.
            if (GameDriver.num("screen") == 5 && !title.equals(lastTitle)) {
                titles.add(lastTitle = title);
            }
        }
        // Drops the leading space, so play must be given at least one cell.
        return events.substring(1);
    }

    /** From the map: moves to the place and confirms its story option (code 2 or 7). */
    private static void open(int cell) {
        // LEFT for cells below 8 and RIGHT otherwise, then up to 8 DOWN presses until cellIndex
        // matches.
        GameDriver.key(cell < 8 ? GameDriver.LEFT : GameDriver.RIGHT);
        for (int i = 0; i < 8 && GameDriver.num("cellIndex") != cell; i++) {
            GameDriver.key(DOWN);
        }
        GameDriver.key(OK);
        byte[] codes = ((byte[][]) GameDriver.get(GameCanvas.class, "tileCodes"))[cell];
        // tileCodes holds each cell's option codes; DOWN moves through at most 6 options until the
        // selected one's code is 2 or 7.
        for (int i = 0; i < 6 && codes[GameDriver.num("placeOption")] != 2 && codes[GameDriver.num("placeOption")] != 7; i++) {
            GameDriver.key(DOWN);
        }
        GameDriver.key(OK);
    }

    /** Attacks with the first dish after zeroing the opponent's health, or the hero's to lose. */
    private void fight() {
        GameState player = GameDriver.player();
        // The fight is won unless this is the losing event or the opponent's level is -1, which
        // these tests treat as unbeatable.
        boolean win = GameDriver.num("eventId") != losingEvent
            && GameState.guestTemplates[GameDriver.num("enemyId")].level != -1;
        // Full energy, so each fight starts the same whatever earlier fights spent.
        player.energy = player.maxEnergy();
        if (win) {
            GameDriver.set("enemyHp", 0);
        } else {
            player.health = 0;
        }
        GameDriver.key(OK, OK, OK);
        // Frame 38 skips the attack animation; the wait ends when mode leaves 3.
        GameDriver.set("animFrame", 38);
        GameDriver.waitFor(() -> GameDriver.num("mode") != 3, 9000);
        if (!win) {
            // After a loss the animation is skipped again at frame 78, before the result at mode 5
            // is confirmed.
            GameDriver.set("animFrame", 78);
        }
        GameDriver.waitFor(() -> GameDriver.num("mode") == 5, 9000);
        GameDriver.key(OK);
    }

    /** The ending scrolls page by page (the longer ones over pages) to the game over, then the title. */
    private static void ending(String words, int pages) {
        // Screen 22 shows the ending. pages - 1 confirms turn its pages while the screen stays 22.
        // Up to 30 more reach the game-over text, and its confirm returns to screen 1.
        assertEquals(22, GameDriver.num("screen"));
        assertTrue(GameDriver.text("dialog").contains(words));
        for (int i = 0; i < pages - 1; i++) {
            GameDriver.key(OK);
            assertEquals(22, GameDriver.num("screen"));
        }
        for (int i = 0; i < 30 && GameDriver.num("screen") == 22; i++) {
            GameDriver.key(OK);
        }
        assertTrue(GameDriver.text("dialog").contains("游戏结束"));
        GameDriver.key(OK);
        assertEquals(1, GameDriver.num("screen"));
    }
}
