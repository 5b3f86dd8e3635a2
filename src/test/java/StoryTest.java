/*
 * Plays the story through the running game by sending keys through GameDriver and reading its
 * fields by name. Before each test, newGameToMap starts the game, skips the intro, and plays event
 * 0 through to the map at stage 0 with the cursor on cell 2. The tests then set the player's stage
 * directly so that the place they open starts the event for that stage. The helper play() confirms
 * through text and choice screens (7 and 8), and pick() opens a place's menu (screen 6) and
 * confirms an option. Both helpers read the live screen number after every key, so they depend on
 * each key taking effect before the next read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The story through the real game: event 0, the map, places, choices, fights, stage ends. */
public class StoryTest {
    /**
     * Short aliases for the key codes GameDriver sends.
     */
    static final int OK = GameDriver.OK, UP = GameDriver.UP, DOWN = GameDriver.DOWN;

    @Before
    public void newGameToMap() {
        GameDriver.start();
        GameDriver.key(OK);
        // The title menu cursor starts on entry 0, so this OK starts a new game and opens screen
        // 2.
        assertEquals(2, screen());
        assertTrue(GameDriver.text("dialog").contains("贞观八年"));
        // back skips the intro to the chapter title's fade, which starts event 0
        GameDriver.key(GameDriver.BACK);
        // The chapter title fades in over time, so this waits for event 0's text screen for up to
        // 10 seconds instead of expecting it right after the key.
        GameDriver.waitFor(() -> screen() == 7, 10000);
        assertTrue(GameDriver.text("dialog").contains("序章"));
        assertEquals(0, GameDriver.num("eventId"));
        // Ties the event shown on screen to the loaded script: its first text must match step 0
        // exactly.
        assertEquals(StoryLoader.script.texts[0], GameDriver.text("boardBox"));
        play();
        assertEquals(5, screen());
        assertEquals(0, GameDriver.player().stage);
        // Event 0 leaves the map cursor on cell 2, which every test below starts from.
        assertEquals(2, GameDriver.num("cellIndex"));
    }

    static int screen() {
        return GameDriver.num("screen");
    }

    /** Confirms through story text and choices (first answer) until another screen opens. */
    static void play() {
        // Keys are sent only once screen 24 has gone, so none of them is spent while that screen
        // is showing.
        GameDriver.waitFor(() -> screen() != 24, 5000);
        // There is no limit on presses, so a script that never left screens 7 and 8 would keep
        // this loop running.
        while (screen() == 7 || screen() == 8) {
            GameDriver.key(OK);
        }
    }

    /** Opens the highlighted place's menu, moves down `downs` options and confirms. */
    static void pick(int downs) {
        GameDriver.key(OK);
        assertEquals(6, screen());
        for (int i = 0; i < downs; i++) {
            GameDriver.key(DOWN);
        }
        GameDriver.key(OK);
    }

    @Test
    public void mapCursorStaysOnTheRegionsPlacesAndChangesColumn() {
        // A TreeSet sorts the cells, so the string compare does not depend on the order in which
        // they were visited.
        java.util.Set<Integer> seen = new java.util.TreeSet<>();
        for (int i = 0; i < 9; i++) {
            GameDriver.key(DOWN);
            seen.add(GameDriver.num("cellIndex"));
        }
        // Nine DOWN presses from cell 2 visit seven cells and never cell 3, so at stage 0 the
        // cursor cycles through these seven places only.
        assertEquals("[0, 1, 2, 4, 5, 6, 7]", seen.toString());
        // Stage 3 is set directly so that the second column can be reached; it starts at cell 8.
        GameDriver.player().stage = 3;
        GameDriver.key(GameDriver.RIGHT);
        assertEquals(1, GameDriver.num("column"));
        assertEquals(8, GameDriver.num("cellIndex"));
        GameDriver.key(DOWN);
        assertEquals(9, GameDriver.num("cellIndex"));
        // key takes several codes and sends them in order, so this moves down and then left to
        // column 0, landing on cell 0.
        GameDriver.key(DOWN, GameDriver.LEFT);
        assertEquals(0, GameDriver.num("column"));
        assertEquals(0, GameDriver.num("cellIndex"));
    }

    @Test
    public void placeStartsItsEventElsewhereATownsfolkLineAndAChoiceAppliesAndJumps() {
        // DOWN moves from cell 2 to cell 4; its first option gives screen 10 with a line from one
        // of three named speakers.
        GameDriver.key(DOWN);
        pick(0);
        assertEquals(10, screen());
        assertTrue(GameDriver.text("boardBox").matches("(王二|叶大娘|冬菊)：.*"));
        // Closes the line, leaves the menu, and moves up twice from cell 4 to cell 1, whose second
        // option starts event 1.
        GameDriver.key(OK, GameDriver.BACK, UP, UP);
        assertEquals(1, GameDriver.num("cellIndex"));
        pick(1);
        GameDriver.waitFor(() -> screen() == 7, 5000);
        assertEquals(1, GameDriver.num("eventId"));
        while (screen() == 7) {
            GameDriver.key(OK);
        }
        assertEquals(8, screen());
        // Event 1's script has its choice at step 9, so OK presses on text stop there.
        assertEquals(9, GameDriver.num("eventStep"));
        int skill = GameDriver.player().skills[2];
        GameDriver.key(OK);
        assertEquals(10, GameDriver.num("eventStep"));
        // Taking the first answer raises skills[2] by exactly one and moves to step 10.
        assertEquals(skill + 1, GameDriver.player().skills[2]);
        GameDriver.key(OK);
        // The OK on step 10 jumps to step 12, passing over step 11.
        assertEquals(12, GameDriver.num("eventStep"));
        play();
        // The end of event 1 raises the stage from 0 to 1.
        assertEquals(1, GameDriver.player().stage);
    }

    @Test
    public void scriptedFightContinuesTheStoryAndEventTwoStopsAtTheTrialLimit() {
        GameDriver.player().stage = 1;
        // Two DOWN presses from cell 2 reach cell 5, whose first option at stage 1 starts event 2;
        // its script has a fight at step 6 against opponent 25.
        GameDriver.key(DOWN, DOWN);
        pick(0);
        play();
        assertEquals(19, screen());
        assertEquals(25, GameDriver.num("enemyId"));
        assertEquals(6, GameDriver.num("eventStep"));
        // lose by resting at 1 health: opponent 25's loss goes on with the story
        GameDriver.key(OK, DOWN, DOWN, DOWN);
        // At most 10 turns: health is set to 1 before each rest, so the opponent's attack should
        // end the fight. The loop stops on mode 5, the result, and the wait after each turn allows
        // up to 15 seconds.
        for (int i = 0; i < 10 && GameDriver.num("mode") != 5; i++) {
            GameDriver.player().health = 1;
            GameDriver.key(OK, OK);
            GameDriver.waitFor(() -> GameDriver.num("mode") == 1 || GameDriver.num("mode") == 5, 15000);
        }
        GameDriver.key(OK);
        assertEquals(7, screen());
        // After the loss against opponent 25, the story goes on at step 7, the step after the
        // fight.
        assertEquals(7, GameDriver.num("eventStep"));
        play();
        assertEquals(9, screen());
        // The script stops on screen 9 with the limit message, and the stage stays at 1.
        assertTrue(GameDriver.text("boardBox").contains("关卡限制"));
        assertEquals(1, GameDriver.player().stage);
        GameDriver.key(OK);
        assertEquals(25, screen());
    }

    @Test
    public void eventEndAdvancesTheStageAndShowsTheChapterTitle() {
        GameDriver.player().stage = 2;
        // Two UP presses from cell 2 reach cell 0, whose first option at stage 2 starts event 3.
        GameDriver.key(UP, UP);
        pick(0);
        play();
        GameDriver.waitFor(() -> screen() == 5, 10000);
        // The end of event 3 raises the stage to 3, and the chapter fade returns to the map in
        // region 1 on cell 2.
        assertEquals(3, GameDriver.player().stage);
        assertTrue(GameDriver.text("dialog").contains("一章"));
        // the fade puts the cursor on home, a place of the new region
        assertEquals(1, GameDriver.player().getRegion());
        assertEquals(2, GameDriver.num("cellIndex"));
    }

    @Test
    public void sideEventRunsOnce() {
        GameDriver.player().stage = 1;
        // UP moves to cell 1; its fourth option at stage 1 starts side event 36.
        GameDriver.key(UP);
        pick(3);
        GameDriver.waitFor(() -> screen() == 7, 5000);
        assertEquals(36, GameDriver.num("eventId"));
        play();
        assertEquals(5, screen());
        // Finishing event 36 sets eventFlags[0] to 1.
        assertEquals(1, GameDriver.player().eventFlags[0]);
        pick(3);
        // With the flag set, the same option shows a townsfolk line (screen 10) instead of
        // starting the event again.
        assertEquals(10, screen());
    }
}
