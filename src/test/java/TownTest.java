/*
 * Plays the town's jobs (inn, school quiz, shop, begging, home status, combos, fights and saving)
 * through the running game with GameDriver. Each test starts the game, calls newGame to reach the
 * map on cell 2, and walks to a place with place(). Field p is the game's live GameState, so the
 * tests write values into it directly and read results back from it. Fights replace the game's
 * random field with rollsSucceed so that damage, rewards and fleeing are fixed numbers. turn waits
 * for each exchange to finish, and repaint checks that painting a result screen again does not
 * apply it twice.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

// The town's jobs played through the real game, from a new game on the map at home (cell 2).
public class TownTest {
    static final int UP = GameDriver.UP, DOWN = GameDriver.DOWN, OK = GameDriver.OK, BACK = GameDriver.BACK;
    /**
     * This is the same object the game updates, not a copy, so values set here change the running
     * game.
     */
    GameState p;

    @Before
    public void start() {
        GameDriver.start();
        SaveStore.markAccepted();
        p = GameDriver.player();
    }

    void newGame() {
        GameDriver.key(OK);
        // Presses OK through the intro and event 0, at most 80 times, until the map (screen 5)
        // opens.
        for (int i = 0; i < 80 && num("screen") != 5; i++) {
            GameDriver.key(OK);
        }
        assertEquals(5, num("screen"));
    }

    static int num(String field) {
        return GameDriver.num(field);
    }

    static String text() {
        return GameDriver.text("boardBox");
    }

    // From the map: walk to the cell, open it and confirm its option.
    static void place(int cell, int option) {
        while (num("cellIndex") != cell) {
            // Moves toward the target one cell at a time, comparing its index with the current
            // one.
            GameDriver.key(num("cellIndex") > cell ? UP : DOWN);
        }
        GameDriver.key(OK);
        // Only DOWN is pressed, so the option is reached by counting down from the first one.
        while (num("placeOption") != option) {
            GameDriver.key(DOWN);
        }
        GameDriver.key(OK);
    }

    // Every roll succeeds and jitter gives 90%.
    static void rollsSucceed() {
        // Only the no-argument nextInt is overridden, so game code that draws through it always
        // gets 0, while the other Random methods keep their usual draws.
        GameDriver.set("random", new Random() {
            public int nextInt() {
                return 0;
            }
        });
    }

    @Test
    public void newGameStartsFromReset() {
        // Values changed before the new game show that it resets level, money, fame, dishes and
        // health rather than keeping them.
        p.level = 9;
        p.dishes[30] = 500;
        p.money = 7;
        newGame();
        assertEquals(1, p.level);
        assertEquals(100, p.money);
        assertEquals(50, p.fame);
        assertEquals(2, p.getDishCount());
        assertEquals(p.maxHealth(), p.health);
    }

    @Test
    public void innTakesItsFeeAndRefillsOrRefusesThePoor() {
        newGame();
        p.health = 3;
        p.energy = 0;
        // Cell 1, option 0 is the inn; with 100 money, one stay costs 10 (leaving 90) and refills
        // health and energy.
        place(1, 0);
        assertEquals(12, num("screen"));
        GameDriver.key(OK);
        assertEquals(90, p.money);
        assertEquals(p.maxHealth(), p.health);
        assertEquals(p.maxEnergy(), p.energy);
        // With 9 money, less than the fee, the stay is refused on screen 9, the money is left
        // alone, and the next OK returns to the menu.
        p.money = 9;
        GameDriver.key(OK);
        assertEquals(9, num("screen"));
        assertTrue(text().contains("穷光蛋"));
        GameDriver.key(OK);
        assertEquals(6, num("screen"));
        assertEquals(9, p.money);
    }

    void answer(GameState.Quiz[] quiz, boolean right) {
        GameDriver.key(OK);
        // eventIndex selects the current question, and answer is its correct row.
        int a = quiz[num("eventIndex")].answer;
        // With answer 2, this presses DOWN twice for the right row or three times for a wrong one,
        // counting from row 0.
        for (int i = right ? a : a + 1; i > 0; i--) {
            GameDriver.key(DOWN);
        }
        GameDriver.key(OK);
    }

    @Test
    public void schoolQuizPaysTenTwentyThirtyAndEndsOnAWrongAnswer() {
        newGame();
        place(1, 4);
        // Entering the quiz costs 20: 100 becomes 80.
        GameDriver.key(OK);
        assertEquals(80, p.money);
        answer(GameState.cultureQuiz, true);
        assertEquals(90, p.money);
        GameDriver.key(OK);
        answer(GameState.techniqueQuiz, true);
        assertEquals(110, p.money);
        GameDriver.key(OK);
        answer(GameState.foodQuiz, true);
        // Right answers pay 10, 20 and 30 in turn: 80 → 90 → 110 → 140; after the third, the game
        // returns to the menu.
        assertEquals(140, p.money);
        GameDriver.key(OK);
        assertEquals(6, num("screen"));
        GameDriver.key(OK, OK);
        answer(GameState.cultureQuiz, false);
        assertTrue(text().contains("错误"));
        // A second round costs 20 again (140 → 120), and the wrong answer pays nothing.
        assertEquals(120, p.money);
        GameDriver.key(OK);
        assertEquals(6, num("screen"));
    }

    @Test
    public void shopBuysSellsForFourFifthsAndRefusesWhenShort() {
        newGame();
        place(1, 2);
        // Cell 1, option 2 is the shop; three OK presses buy one of item 15 for 30 (100 → 70).
        GameDriver.key(OK, OK, OK);
        assertEquals(1, p.items[15]);
        assertEquals(70, p.money);
        p.money = 10;
        GameDriver.key(OK, OK);
        assertTrue(text().contains("金钱不够"));
        // Selling pays four fifths of the 30 price: 10 + 24 = 34.
        GameDriver.key(OK, BACK, DOWN, OK, OK, OK);
        assertEquals(0, p.items[15]);
        assertEquals(10 + 30 * 4 / 5, p.money);
        GameDriver.key(OK);
        assertEquals(16, num("screen"));
        assertEquals(0, num("mode"));
    }

    @Test
    public void beggingWorksOnlyWhenPoor() {
        newGame();
        place(1, 2);
        // The third shop entry is begging, which is refused at 100 money; at 40 it pays 30.
        GameDriver.key(DOWN, DOWN, OK);
        assertTrue(text().contains("别装穷"));
        GameDriver.key(OK);
        p.money = 40;
        GameDriver.key(OK, OK);
        assertEquals(70, p.money);
    }

    @Test
    public void homeStatusShowsAttributesDishPagesAndScore() {
        newGame();
        // Together with the two dishes a new game has, this gives nine unlocked dishes, which fill
        // two pages of the status screen.
        for (int i = 2; i < 9; i++) {
            p.unlockDish(i);
        }
        place(2, 8);
        GameDriver.key(OK);
        assertTrue(text().contains("基本属性"));
        GameDriver.key(OK, DOWN, OK);
        assertTrue(text().contains("1 / 2") && text().contains("阳春面") && !text().contains("全家福"));
        GameDriver.key(DOWN);
        assertTrue(text().contains("2 / 2") && text().contains("回锅肉"));
        GameDriver.key(OK, DOWN, OK);
        // The score shown must equal calculateScore for the same state.
        assertTrue(text().contains("游戏积分：" + p.calculateScore()));
    }

    @Test
    public void combosAreLearnedOnceReadyAndPaid() {
        newGame();
        place(2, 7);
        // Combo 1 is not ready at the start, so confirming it leaves mode 0.
        GameDriver.key(DOWN, OK);
        assertEquals(0, num("mode"));
        GameDriver.key(UP, OK);
        // Confirming combo 0 puts its cost into eventIndex before the second OK pays it.
        assertEquals(p.recipeCost(0), num("eventIndex"));
        GameDriver.key(OK);
        assertEquals(1, p.recipes[0]);
        assertEquals(100 - p.recipeCost(0), p.money);
        p.unlockDish(8);
        p.unlockDish(15);
        // After dishes 8 and 15 are unlocked, combo 1 is still refused for lack of money, and
        // recipes[1] stays 0.
        GameDriver.key(DOWN, OK, OK);
        assertTrue(text().contains("金钱不够"));
        assertEquals(0, p.recipes[1]);
    }

    // A fight with the 粤 house's first opponent (level 3, bonus -1), every roll succeeding.
    void fight() {
        newGame();
        rollsSucceed();
        place(6, 7);
        GameDriver.key(OK, OK);
        assertEquals(0, num("enemyId"));
        // Opponent 0's 110 health, at the 90% that rollsSucceed gives, is 99.
        assertEquals(110 * 9 / 10, num("enemyHp"));
    }

    void turn(int... keys) {
        GameDriver.key(keys);
        // the result screen applies its rewards or penalty as it paints
        GameDriver.waitFor(() -> num("mode") == 1 || GameDriver.text("alertBox").matches(".*(获胜|败北).*"), 20000);
        GameDriver.settle();
    }

    // As the platform does when the screen is shown again: a screen must not act twice.
    static void repaint() {
        GameDriver.canvas.repaint();
        GameDriver.settle();
    }

    @Test
    public void fightRunsDishItemRestComboFleeAndTheOpponentsTurns() {
        fight();
        p.items[12] = 1;
        p.recipes[0] = 1;
        int hp = num("enemyHp"), health = p.health, energy = p.energy;
        turn(OK, OK);
        // dish 0: 22 x3/2 at 90%; the opponent's dish 14: 12 at 60% and 90%
        assertEquals(hp - 29, num("enemyHp"));
        assertEquals(energy - 4, p.energy);
        assertEquals(3, p.dishes[0]);
        assertEquals(health - 6, p.health);
        p.health = 10;
        turn(DOWN, OK, OK);
        assertEquals(0, p.items[12]);
        // Item 12 heals 40% of max health, and then the opponent's 6 damage lands.
        assertEquals(10 + p.maxHealth() * 4 / 10 - 6, p.health);
        turn(UP, UP, OK, OK);
        // The combo deals (29 + 27) × 85 / 100 = 47 and costs 6 energy.
        assertEquals(hp - 29 - (29 + 27) * 85 / 100, num("enemyHp"));
        assertEquals(energy - 4 - 6, p.energy);
        health = p.health;
        GameDriver.key(UP, OK);
        // Repainting between choosing rest and confirming it must not apply the rest twice.
        repaint();
        turn(OK);
        // Rest heals maxHealth / 20 + 1, for example 6 at a max of 100, before the 6 damage.
        assertEquals(health + p.maxHealth() / 20 + 1 - 6, p.health);
        GameDriver.key(UP, OK);
        // With every roll succeeding, fleeing works, and the next OK returns to the map.
        assertTrue(GameDriver.text("alertBox").contains("逃跑成功"));
        GameDriver.key(OK);
        assertEquals(5, num("screen"));
    }

    @Test
    public void aWinPaysLevelsUpAndDropsTheOpponentsDish() {
        fight();
        // The opponent is left on 1 health so the first dish wins the fight.
        GameDriver.set("enemyHp", 1);
        p.experience = 95;
        turn(OK, OK);
        assertEquals(5, num("mode"));
        // level 1 against level 2: 30 exp and 64 money, at 90%
        assertEquals(100 + 64 * 9 / 10, p.money);
        assertEquals(2, p.level);
        // 30 experience at 90% is 27: 95 + 27 = 122 reaches 100, so the level rises to 2 with 22
        // left over.
        assertEquals(95 + 27 - 100, p.experience);
        assertEquals(1, p.dishes[14]);
        repaint();
        // Money and experience are unchanged after a repaint, so the win paid once.
        assertEquals(100 + 64 * 9 / 10, p.money);
        assertEquals(95 + 27 - 100, p.experience);
        GameDriver.key(OK);
        assertEquals(5, num("screen"));
    }

    @Test
    public void aLossCostsMoneyAndLeavesOneHealth() {
        fight();
        // With 2 health, the opponent's 6 damage loses the fight; the loss costs 10 money and
        // leaves 1 health.
        p.health = 2;
        turn(OK, OK);
        assertEquals(5, num("mode"));
        assertEquals(90, p.money);
        assertEquals(1, p.health);
        repaint();
        assertEquals(90, p.money);
    }

    @Test
    public void aSavedRecordLoadsFromTheTitleMenu() {
        newGame();
        p.money = 123456;
        p.dishes[40] = 987;
        p.items[20] = 3;
        p.recipes[17] = 1;
        p.eventFlags[9] = 1;
        p.experience = 99;
        p.fame = 100;
        p.health = 1234;
        p.level = 99;
        place(2, 6);
        // Cell 2, option 6 leads to the save screen (14); the values above are saved and then
        // wiped by reset.
        GameDriver.key(OK, OK);
        assertEquals(14, num("screen"));
        GameDriver.key(DOWN, OK);
        p.reset();
        GameDriver.key(DOWN, OK, OK);
        assertEquals(5, num("screen"));
        assertEquals(123456, p.money);
        assertEquals(987, p.dishes[40]);
        assertEquals(3, p.items[20]);
        // recipes[17] and eventFlags[9] were both set to 1, so a sum of 2 means both were
        // restored.
        assertEquals(2, p.recipes[17] + p.eventFlags[9]);
        assertEquals(99, p.experience);
        assertEquals(100, p.fame);
        assertEquals(1234, p.health);
        assertEquals(99, p.level);
    }
}
