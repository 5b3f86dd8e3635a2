/*
 * Unit checks of GameState that need no emulator. Each test builds state with reset and direct
 * writes to its public arrays. It then checks clamping, levelling, dish practice, list lookups,
 * recipe readiness and cost, scoring, and the fixed tables the screens index.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameStateTest {
    private final GameState p = new GameState();

    @Test
    public void resetStartsEveryBranchOpenAndClearsTheLastGame() {
        p.dishes[9] = 300;
        p.items[3] = 2;
        p.recipes[1] = 1;
        p.eventFlags[4] = 1;
        p.skills[2] = 5;
        p.reset();
        assertEquals(1, p.level);
        assertEquals(50, p.fame);
        assertEquals(p.maxHealth(), p.health);
        assertEquals(p.maxEnergy(), p.energy);
        // After reset exactly two dishes are known, and the second of them is dish 1.
        assertEquals(2, p.getDishCount());
        assertEquals(1, p.getDishAt(1));
        assertEquals(0, p.getItemCount() + p.getRecipeCount() + p.eventFlags[4] + p.skills[2]);
    }

    @Test
    public void healthEnergyFameAndMoneyStayInTheirRanges() {
        p.reset();
        p.changeHealth(-5);
        assertEquals(p.maxHealth() - 5, p.health);
        p.changeHealth(1000);
        assertEquals(p.maxHealth(), p.health);
        p.changeHealth(-1000);
        assertEquals(0, p.health);
        p.changeEnergy(1000);
        assertEquals(p.maxEnergy(), p.energy);
        p.changeEnergy(-1000);
        assertEquals(0, p.energy);
        // Fame is clamped to 0..100: 50 - 10 = 40, and 40 + 200 stops at 100. Money stops at 0 and
        // at 999999.
        p.changeFame(-10);
        assertEquals(40, p.fame);
        p.changeFame(200);
        assertEquals(100, p.fame);
        p.addMoney(-500);
        assertEquals(0, p.money);
        p.addMoney(5000000);
        assertEquals(999999, p.money);
    }

    @Test
    public void experienceRaisesLevelsAndStopsAtFiveUnregistered() {
        p.reset();
        assertFalse(p.addExperience(99));
        // 99 + 151 = 250 points in all take level 1 to level 3 with 50 left over.
        assertTrue(p.addExperience(151));
        assertEquals(3, p.level);
        assertEquals(50, p.experience);
        int health = p.maxHealth();
        // Another 300 reach level 5 with 99 left and raise max health; a further 100 no longer
        // level up.
        assertTrue(p.addExperience(300));
        assertEquals(5, p.level);
        assertEquals(99, p.experience);
        assertTrue(p.maxHealth() > health);
        assertFalse(p.addExperience(100));
        assertEquals(5, p.level);
    }

    @Test
    public void practiceGrowsToTheCapAndBoostsOnlyKnownDishesOfTheGroup() {
        p.reset();
        // Practising dish 0 twice, the second time with the flag, leaves 8; unlockDish on a known
        // dish keeps that value.
        p.practiceDish(0, false);
        p.practiceDish(0, true);
        assertEquals(8, p.dishes[0]);
        p.unlockDish(0);
        assertEquals(8, p.dishes[0]);
        p.dishes[1] = 998;
        p.practiceDish(1, true);
        assertEquals(999, p.dishes[1]);
        p.unlockDish(17);
        // The group is the dish index over 7 plus one, here 17 / 7 + 1 = 3. Known dish 17 reaches
        // 11, while unknown dishes 14, 20 and 21 stay 0 and dish 0 keeps 8.
        p.boostCategory(17 / 7 + 1);
        assertEquals(11, p.dishes[17]);
        assertEquals(0, p.dishes[14] + p.dishes[20] + p.dishes[21]);
        assertEquals(8, p.dishes[0]);
    }

    @Test
    public void listsSkipEmptySlots() {
        p.reset();
        // Items 4 and 20 are the only non-zero slots, so the count is 2 and the second listed is
        // 20.
        p.items[4] = 2;
        p.items[20] = 1;
        p.recipes[17] = 1;
        assertEquals(2, p.getItemCount());
        assertEquals(20, p.getItemAt(1));
        assertEquals(17, p.getRecipeAt(0));
    }

    @Test
    public void aComboIsReadyOnceAllItsDishesAreKnownAndCostsTwiceTheirPrice() {
        p.reset();
        // Recipe 0 is ready straight after reset; recipe 1 waits for both dish 8 and dish 15.
        assertTrue(p.isRecipeReady(0));
        assertFalse(p.isRecipeReady(1));
        p.unlockDish(8);
        assertFalse(p.isRecipeReady(1));
        p.unlockDish(15);
        assertTrue(p.isRecipeReady(1));
        assertEquals(2 * (GameState.dishTemplates[8].price + GameState.dishTemplates[15].price), p.recipeCost(1));
    }

    @Test
    public void scoreCountsLevelPracticeCombosAndMoney() {
        p.reset();
        int score = p.calculateScore();
        p.dishes[0] += 50;
        p.recipes[0] = 1;
        p.addMoney(100);
        // Fifty practice points, one learned combo and 100 money add 50 + 10 + 100 to the score.
        assertEquals(score + 50 + 100 + 10, p.calculateScore());
    }

    @Test
    public void tablesHoldWhatTheScreensIndex() {
        assertEquals(49, GameState.dishTemplates.length);
        assertEquals(18, GameState.recipeTemplates.length);
        assertEquals(57, GameState.guestTemplates.length);
        assertEquals(21, GameState.itemTemplates.length);
        for (GameState.Dish d : GameState.dishTemplates) {
            assertTrue(d.name, d.rank >= 0 && d.rank <= 4 && d.cost > 0);
        }
        for (GameState.Recipe r : GameState.recipeTemplates) {
            assertTrue(r.name, r.ingredientCount >= 2 && r.ingredientCount <= 5);
            for (int id : r.ingredients) {
                assertTrue(r.name, id >= 0 && id < 49);
            }
        }
        // Because && binds tighter than ||, guests 25, 26, 38 and 44 to 49 are the only ones
        // allowed a level of 0 or less.
        for (int i = 0; i < 57; i++) {
            GameState.Guest g = GameState.guestTemplates[i];
            // only opponents whose loss continues the story may take no damage
            assertTrue(g.name, g.level > 0 || i == 25 || i == 26 || i == 38 || i >= 44 && i <= 49);
            assertTrue(g.name, g.hp > 0 && g.dishIds[0] >= 0 && g.dishIds[1] >= 0 && g.dishIds[2] < 49);
        }
        checkQuiz(GameState.cultureQuiz, 68, 2);
        checkQuiz(GameState.techniqueQuiz, 57, 3);
        checkQuiz(GameState.foodQuiz, 57, 4);
    }

    private static void checkQuiz(GameState.Quiz[] quiz, int least, int options) {
        // Each quiz needs at least least questions, exactly options answers each, and an answer
        // index within those answers.
        assertTrue(quiz.length >= least);
        for (GameState.Quiz q : quiz) {
            assertEquals(q.question, options, q.options.length);
            assertTrue(q.question, q.answer >= 0 && q.answer < options);
        }
    }
}
