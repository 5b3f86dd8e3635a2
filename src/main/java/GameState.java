//玩家记录、规则与数据表
final class GameState {
    // The record, as SaveStore writes it: level, experience and fame fit a signed byte each,
    // health, energy and a dish's practice value fit two base-100 bytes, money three.
    int level;
    /**
     * Row of stageTable for the current point of the story. getRegion and findUnlock index the
     * table with it, so it must stay within the table's 58 rows (0 to 57).
     */
    int stage;
    /**
     * Kept within 0 to maxHealth() by changeHealth. A direct write, such as the one in reset, does
     * not pass through that clamp.
     */
    int health;
    /**
     * Kept within 0 to maxEnergy() by changeEnergy. Like health, it is set straight to the cap in
     * reset.
     */
    int energy;
    /**
     * Progress toward the next level. After a positive gain, addExperience has carried each full
     * 100 into level, so the value reads 0 to 99.
     */
    int experience;
    /**
     * Held by addMoney within 0 to 999999, the largest value three base-100 bytes of the record
     * can carry (100 × 100 × 100 − 1).
     */
    int money;
    /**
     * Held by changeFame within 0 to 100, which fits the signed byte the record gives it.
     */
    int fame;
    /**
     * Grows without bound through addSkill. Entry 3 also serves as the done mark of side event 46:
     * findUnlock offers that event only while it is 0.
     */
    int[] skills = new int[4];
    // 0 = not known, else the dish's practice value (1 to 999)
    int[] dishes = new int[49];
    // how many of each item the player holds
    int[] items = new int[21];
    // learned combos
    int[] recipes = new int[18];
    /**
     * One done mark per side event 36 to 45, at index event − 36. findUnlock offers an event only
     * while its mark is 0.
     */
    int[] eventFlags = new int[10];

    // New game: level 1, full health and energy, fame in the middle so the story's choices can
    // push it either side of 50, and dishes 0 and 1 known.
    final void reset() {
        // Level is set before the two max* calls at the end, because both caps are computed from
        // it. At level 1, health starts at 100 and energy at 50.
        level = 1;
        stage = 0;
        experience = 0;
        money = 100;
        fame = 50;
        // The loop bounds repeat the lengths declared above (49, 21, 18, 10, 4), so every slot is
        // cleared and reset replaces any earlier record entirely.
        for (int i = 0; i < 49; i++) dishes[i] = 0;
        for (int i = 0; i < 21; i++) items[i] = 0;
        for (int i = 0; i < 18; i++) recipes[i] = 0;
        for (int i = 0; i < 10; i++) eventFlags[i] = 0;
        for (int i = 0; i < 4; i++) skills[i] = 0;
        // Dishes were just cleared, so unlockDish sees 0 and gives both starter dishes practice 1.
        unlockDish(0);
        unlockDish(1);
        health = maxHealth();
        energy = maxEnergy();
    }

    /**
     * Each level adds 20 health: 100 at level 1, 180 at level 5 and 2060 at level 99. The largest
     * value fits the record's two base-100 bytes (at most 9999).
     */
    final int maxHealth() {
        return 80 + level * 20;
    }

    /**
     * Each level adds 10 energy: 50 at level 1 and 1030 at level 99.
     */
    final int maxEnergy() {
        return 40 + level * 10;
    }

    final void changeHealth(int n) {
        // The sum is clamped at both ends. With a cap of 100, health 90 plus 25 gives 100, and
        // health 90 minus 120 gives 0.
        health = Math.max(0, Math.min(maxHealth(), health + n));
    }

    final void changeEnergy(int n) {
        // Clamped against maxEnergy in the same way. At level 2 (cap 60), energy 10 plus −15 gives
        // 0.
        energy = Math.max(0, Math.min(maxEnergy(), energy + n));
    }

    // fame stays between 0 and 100
    final void changeFame(int n) {
        // For example, fame 95 plus 10 gives 100, and fame 3 minus 8 gives 0.
        fame = Math.max(0, Math.min(100, fame + n));
    }

    final void addSkill(int i, int n) {
        // There is no bound or index check, so i must be 0 to 3. A positive n on entry 3 also
        // stops findUnlock from offering side event 46.
        skills[i] += n;
    }

    // money stays between 0 and 999999
    final void addMoney(int n) {
        // For example, 999990 plus 50 stops at 999999, and a charge larger than the money held
        // ends at 0 rather than below it.
        money = Math.max(0, Math.min(999999, money + n));
    }

    // 100 experience make a level, up to level 99. An unregistered game stops at level 5, with
    // the experience held at 99. True when the level rose.
    final boolean addExperience(int n) {
        // Stays false when the gain only fills the bar, or when the surplus is held at 99 by the
        // cap.
        boolean up = false;
        // A negative n only lowers experience. The loop never takes a level away.
        experience += n;
        // One call can pass several levels. At level 2 with 50 experience, a gain of 260 makes
        // 310, and the loop ends at level 5 with 10 experience and returns true.
        while (experience >= 100) {
            // && binds before ||, so this reads "level >= 99, or (level >= 5 and not registered)".
            // Either way the surplus is dropped, not kept. An unregistered player at level 5 with
            // 80 who gains 50 stays at level 5 with 99, and the call returns false.
            if (level >= 99 || level >= 5 && !SaveStore.isAccepted()) {
                experience = 99;
                break;
            }
            // Subtracting rather than zeroing keeps the leftover: 130 experience becomes the next
            // level with 30.
            experience -= 100;
            level++;
            up = true;
        }
        return up;
    }

    final void unlockDish(int i) {
        // Only an unknown dish (0) changes, so unlocking a known dish again keeps its practice.
        if (dishes[i] == 0) dishes[i] = 1;
    }

    // Each use adds 2 practice, 5 when the dish finished the opponent, up to 999.
    final void practiceDish(int i, boolean finished) {
        // For example, 996 plus 5 stops at 999. A dish starting at 1 reaches 999 after 499 plain
        // uses (1 + 2 × 499).
        dishes[i] = Math.min(999, dishes[i] + (finished ? 5 : 2));
    }

    // Adds 10 practice to every known dish of the 1-based group (group 3 is dishes 14 to 20).
    final void boostCategory(int group) {
        // Group g covers indexes 7g − 7 to 7g − 1, so g must be 1 to 7: group 1 is dishes 0 to 6,
        // and group 7 is dishes 42 to 48.
        for (int i = group * 7 - 7; i < group * 7; i++) {
            // Unknown dishes are skipped, so a boost never unlocks a dish.
            if (dishes[i] > 0) dishes[i] = Math.min(999, dishes[i] + 10);
        }
    }

    /**
     * The count/at pairs let a list show only owned entries: row n of the list is getDishAt(n),
     * for n from 0 to getDishCount() − 1. With dishes 0, 1 and 9 known, the count is 3 and
     * getDishAt(2) is 9.
     */
    final int getDishCount() {
        return countOf(dishes);
    }

    final int getDishAt(int n) {
        return indexOf(dishes, n);
    }

    /**
     * Counts the slots holding at least one item. getItemAt turns a list row back into a slot
     * index in the same way.
     */
    final int getItemCount() {
        return countOf(items);
    }

    final int getItemAt(int n) {
        return indexOf(items, n);
    }

    /**
     * A combo counts as learned while its entry is positive. calculateScore adds 100 for each
     * learned combo.
     */
    final int getRecipeCount() {
        return countOf(recipes);
    }

    final int getRecipeAt(int n) {
        return indexOf(recipes, n);
    }

    /**
     * Only positive entries count, so zero and negative entries are both treated as absent.
     */
    private static int countOf(int[] a) {
        int count = 0;
        for (int i = 0; i < a.length; i++) {
            if (a[i] > 0) count++;
        }
        return count;
    }

    // index of the n-th non-zero entry
    private static int indexOf(int[] a, int n) {
        for (int i = 0; i < a.length; i++) {
            // n-- compares before it decrements, so each positive entry before the wanted one uses
            // up one step. For {0, 3, 0, 7} and n = 1, index 1 takes n to 0, and index 3 then
            // matches.
            if (a[i] > 0 && n-- == 0) return i;
        }
        // Reached when n is negative or at least the number of positive entries.
        return -1;
    }

    // A combo can be learned once every one of its dishes is known.
    final boolean isRecipeReady(int r) {
        // Only whether each dish is known is checked, not its practice or the player's money.
        // Combo 3, for example, needs dishes 21, 22 and 23 all above 0.
        for (int i = 0; i < recipeTemplates[r].ingredientCount; i++) {
            if (dishes[recipeTemplates[r].ingredients[i]] == 0) return false;
        }
        return true;
    }

    // The fee is twice the price of its dishes.
    final int recipeCost(int r) {
        // The same dish index selects the price here and the known flag in isRecipeReady. Combo 0
        // uses dishes 0 and 1, priced 22 and 20, so its fee is (22 + 20) × 2 = 84.
        int sum = 0;
        for (int i = 0; i < recipeTemplates[r].ingredientCount; i++) {
            sum += dishTemplates[recipeTemplates[r].ingredients[i]].price;
        }
        return sum * 2;
    }

    // level, practice, combos and money
    final int calculateScore() {
        // Level 3, two combos, 455 money and practice totalling 60 score 300 + 200 + 45 + 60 =
        // 605. The division money / 10 drops the last digit.
        int score = level * 100 + getRecipeCount() * 100 + money / 10;
        // Unknown dishes add 0, so every point of practice is a point of score.
        for (int i = 0; i < 49; i++) score += dishes[i];
        return score;
    }

    // ===== 剧情 =====
    // Per stage: map region (row of tileLayouts), main event, its place (cellIndex). A region
    // changes only on stages that show a chapter title, whose fade puts the cursor on home.
    // Stages 15-24 and 27-36 run the same events; rows of unreachable stages are zero.
    static final byte[][] stageTable = {
        {0, 1, 1}, {0, 2, 5}, {0, 3, 0},
        {1, 4, 7}, {1, 5, 8}, {1, 6, 6},
        {2, 7, 12}, {2, 8, 4}, {2, 9, 13}, {2, 10, 1},
        {4, 11, 3}, {4, 12, 5}, {4, 13, 14}, {4, 14, 8}, {4, 15, 13},
        {4, 16, 5}, {4, 17, 4}, {4, 18, 0}, {4, 19, 7}, {4, 20, 12},
        {4, 21, 8}, {4, 22, 6}, {4, 23, 1}, {4, 24, 13}, {4, 25, 14},
        {4, 14, 8}, {4, 15, 13},
        {4, 16, 5}, {4, 17, 4}, {4, 18, 0}, {4, 19, 7}, {4, 20, 12},
        {4, 21, 8}, {4, 22, 6}, {4, 23, 1}, {4, 24, 13}, {4, 25, 14},
        {5, 26, 11}, {5, 26, 11}, {5, 27, 11}, {5, 28, 11},
        {6, 32, 5}, {6, 33, 8}, {6, 34, 0}, {3, 35, 13},
        {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0},
        {4, 49, 3}, {0, 0, 0}, {0, 0, 0}, {4, 52, 3}, {0, 0, 0}, {0, 0, 0}, {4, 55, 3}
    };
    // Side events 36 to 46: place, option code, first stage. Each runs once (eventFlags, and
    // skills[3] for 46).
    static final byte[][] sideTable = {
        {1, 4, 1}, {4, 4, 2}, {7, 4, 3}, {9, 4, 4}, {0, 9, 6}, {12, 2, 6},
        {6, 9, 10}, {8, 9, 10}, {5, 9, 13}, {13, 9, 11}, {3, 7, 11}
    };

    // The event the stage plays at this place and option: the main event on options 2 and 7,
    // else a side event still to run, else 0 (the townsfolk's line).
    final int findUnlock(int code, int cellIndex) {
        // The main event is checked first, so it wins over a side event with the same place and
        // option. At stage 0 (row {0, 1, 1}), place 1 with option 2 returns event 1.
        if (stageTable[stage][2] == cellIndex && (code == 2 || code == 7)) {
            return stageTable[stage][1];
        }
        // Side entries are tried in table order and the first match wins; entry i gives event 36 +
        // i. At stage 6, place 0 with option 9 matches {0, 9, 6} and gives event 40 while
        // eventFlags[4] is 0. The last entry (i = 10) reads skills[3], because eventFlags has only
        // 10 slots.
        for (int i = 0; i < 11; i++) {
            if (sideTable[i][0] == cellIndex && sideTable[i][1] == code && stage >= sideTable[i][2]
                    && (i < 10 ? eventFlags[i] : skills[3]) == 0) {
                return 36 + i;
            }
        }
        // Also returned when the stage is below a side event's first stage or that event's mark is
        // set.
        return 0;
    }

    final int getRegion() {
        // Valid only while stage is within the table's rows.
        return stageTable[stage][0];
    }

    /**
     * One entry of dishTemplates. The index of that entry is the dish id shared by the player's
     * dishes array and Recipe.ingredients, as isRecipeReady and recipeCost both show.
     */
    static final class Dish {
        String name;
        // attack value
        int price;
        // percent for x3/2
        int chance;
        // 0 to 4
        int rank;
        // energy cost
        int cost;
        // damage when an opponent cooks it
        int baseDamage;
        int critChance;

        Dish(String name, int price, int chance, int rank, int cost, int baseDamage, int critChance) {
            this.name = name;
            this.price = price;
            this.chance = chance;
            this.rank = rank;
            this.cost = cost;
            this.baseDamage = baseDamage;
            this.critChance = critChance;
        }
    }

    /**
     * One entry of recipeTemplates. Its ingredients are dish indexes, which recipeCost prices and
     * isRecipeReady checks against the player's dishes.
     */
    static final class Recipe {
        String name;
        int cost;
        int ingredientCount;
        int[] ingredients;

        Recipe(String name, int cost, int[] ingredients) {
            this.name = name;
            this.cost = cost;
            // The count is taken from the array, so the two always agree. The array is stored as
            // passed in, not copied.
            this.ingredientCount = ingredients.length;
            this.ingredients = ingredients;
        }
    }

    /**
     * One entry of guestTemplates, holding an opponent's stats, two chances and up to three
     * dishes.
     */
    static final class Guest {
        String name;
        // -1 takes no damage
        int level;
        int hp;
        int[] chances;
        // dishIds[2] may be -1
        int[] dishIds;

        Guest(String name, int level, int hp, int chance0, int chance1, int dish0, int dish1, int dish2) {
            this.name = name;
            this.level = level;
            this.hp = hp;
            // In guestTemplates, chance1 is 0 in exactly the rows whose dish2 is −1, that is, the
            // opponents with only two dishes.
            this.chances = new int[] {chance0, chance1};
            // The three dish ids are kept in the order given.
            this.dishIds = new int[] {dish0, dish1, dish2};
        }
    }

    /**
     * One entry of itemTemplates. boostTurns is 0 for the restoring items 12 to 20 and 1 to 3 for
     * the others.
     */
    static final class Item {
        String name;
        int price;
        String description;
        int boostTurns;

        Item(String name, int price, String description, int boostTurns) {
            this.name = name;
            this.price = price;
            this.description = description;
            this.boostTurns = boostTurns;
        }
    }

    /**
     * answer indexes options. Each table gives its questions a fixed number of options: 2 in
     * cultureQuiz, 3 in techniqueQuiz and 4 in foodQuiz.
     */
    static final class Quiz {
        String question;
        // index of the right option
        int answer;
        String[] options;

        Quiz(String question, int answer, String[] options) {
            this.question = question;
            this.answer = answer;
            this.options = options;
        }
    }

    // Seven groups of seven in cuisineNames order: 杂 川 粤 孔 素 南 暗.
    static final Dish[] dishTemplates = {
        new Dish("蛋炒饭", 22, 5, 0, 4, 12, 5),
        new Dish("阳春面", 20, 6, 0, 3, 11, 5),
        new Dish("葱油饼", 34, 8, 1, 7, 19, 10),
        new Dish("红烧肉", 50, 10, 2, 11, 28, 15),
        new Dish("八宝粥", 46, 8, 2, 10, 26, 12),
        new Dish("全家福", 74, 12, 3, 16, 38, 20),
        new Dish("满汉全席", 104, 15, 4, 22, 50, 25),
        new Dish("夫妻肺片", 24, 6, 0, 4, 13, 6),
        new Dish("回锅肉", 36, 8, 1, 7, 21, 10),
        new Dish("麻婆豆腐", 35, 9, 1, 7, 20, 12),
        new Dish("宫保鸡丁", 52, 10, 2, 11, 30, 15),
        new Dish("水煮鱼", 75, 12, 3, 17, 40, 20),
        new Dish("干烧岩鲤", 72, 12, 3, 16, 39, 22),
        new Dish("开水白菜", 102, 15, 4, 22, 52, 25),
        new Dish("白切鸡", 22, 7, 0, 4, 12, 6),
        new Dish("蜜汁叉烧", 34, 9, 1, 7, 20, 10),
        new Dish("水晶虾饺", 33, 10, 1, 6, 19, 10),
        new Dish("脆皮烧鹅", 50, 11, 2, 11, 28, 15),
        new Dish("老火靓汤", 70, 13, 3, 15, 37, 18),
        new Dish("清蒸石斑", 73, 12, 3, 16, 38, 20),
        new Dish("鲍汁辽参", 100, 16, 4, 22, 50, 25),
        new Dish("诗礼银杏", 21, 6, 0, 4, 12, 5),
        new Dish("一品豆腐", 34, 8, 1, 7, 20, 10),
        new Dish("带子上朝", 36, 8, 1, 7, 20, 10),
        new Dish("怀抱鲤", 50, 10, 2, 11, 28, 15),
        new Dish("神仙鸭子", 72, 12, 3, 16, 38, 20),
        new Dish("八仙过海", 74, 12, 3, 16, 39, 20),
        new Dish("孔府一品锅", 100, 15, 4, 22, 50, 25),
        new Dish("素炒三丝", 20, 6, 0, 3, 11, 5),
        new Dish("罗汉斋", 33, 8, 1, 6, 19, 8),
        new Dish("香菇面筋", 34, 8, 1, 7, 20, 10),
        new Dish("素烧鹅", 48, 10, 2, 10, 27, 14),
        new Dish("鼎湖上素", 70, 12, 3, 15, 37, 18),
        new Dish("素什锦", 71, 12, 3, 15, 37, 18),
        new Dish("佛门素宴", 98, 15, 4, 21, 49, 24),
        new Dish("腌笃鲜", 22, 6, 0, 4, 12, 5),
        new Dish("龙井虾仁", 34, 9, 1, 7, 20, 10),
        new Dish("叫花鸡", 35, 8, 1, 7, 20, 10),
        new Dish("西湖醋鱼", 50, 10, 2, 11, 28, 15),
        new Dish("东坡肉", 72, 12, 3, 16, 38, 20),
        new Dish("松鼠鳜鱼", 74, 12, 3, 16, 39, 20),
        new Dish("蟹粉狮子头", 100, 15, 4, 22, 50, 25),
        new Dish("黑椒蝎子", 24, 8, 0, 5, 13, 8),
        new Dish("毒蛇羹", 36, 10, 1, 8, 22, 12),
        new Dish("烈火蛙", 37, 10, 1, 8, 22, 12),
        new Dish("腐乳臭鳜", 54, 12, 2, 12, 30, 18),
        new Dish("墨鱼黑汤", 76, 14, 3, 17, 41, 22),
        new Dish("百虫宴", 78, 14, 3, 18, 42, 24),
        new Dish("黑暗大餐", 106, 18, 4, 24, 54, 28)
    };

    /**
     * 18 entries, the length of the player's recipes array. 川粤合璧 uses dishes 8 and 15 (36 + 34),
     * so recipeCost gives it a fee of 140.
     */
    static final Recipe[] recipeTemplates = {
        new Recipe("家常双拼", 6, new int[] {0, 1}),
        new Recipe("川粤合璧", 11, new int[] {8, 15}),
        new Recipe("麻辣双雄", 14, new int[] {9, 10}),
        new Recipe("孔府三宝", 14, new int[] {21, 22, 23}),
        new Recipe("素斋三味", 13, new int[] {28, 29, 30}),
        new Recipe("江南春色", 14, new int[] {35, 36, 37}),
        new Recipe("南北大菜", 26, new int[] {3, 17, 38}),
        new Recipe("暗黑三绝", 16, new int[] {42, 43, 44}),
        new Recipe("四海珍馐", 35, new int[] {10, 17, 24, 31}),
        new Recipe("山珍海味", 43, new int[] {12, 19, 20}),
        new Recipe("素心宴", 33, new int[] {31, 32, 33}),
        new Recipe("江南名宴", 52, new int[] {38, 39, 40, 41}),
        new Recipe("暗夜盛宴", 54, new int[] {45, 46, 47, 48}),
        new Recipe("孔府家宴", 52, new int[] {24, 25, 26, 27}),
        new Recipe("川味全席", 52, new int[] {10, 11, 12, 13}),
        new Recipe("八方来朝", 46, new int[] {4, 18, 25, 33}),
        new Recipe("五帮合一", 77, new int[] {13, 20, 27, 34, 41}),
        new Recipe("厨神宴", 78, new int[] {6, 13, 20, 27, 48})
    };

    // 0 to 24 the houses' opponents in four tiers (粤 川 孔 素 南 暗 in each), each cooking and
    // resisting its own cuisine; 18 the one of other places; 25 to 56 the story's.
    static final Guest[] guestTemplates = {
        new Guest("粤帮弟子", 3, 110, 60, 0, 14, 16, -1),
        new Guest("川帮弟子", 4, 140, 60, 0, 7, 8, -1),
        new Guest("孔府弟子", 4, 140, 60, 0, 22, 21, -1),
        new Guest("素庄弟子", 5, 170, 60, 0, 30, 28, -1),
        new Guest("一品堂弟子", 6, 200, 60, 0, 35, 36, -1),
        new Guest("暗教弟子", 8, 260, 60, 0, 43, 42, -1),
        new Guest("粤帮香主", 12, 380, 50, 50, 15, 16, 17),
        new Guest("川帮香主", 14, 440, 50, 50, 9, 8, 10),
        new Guest("孔府香主", 15, 470, 50, 50, 24, 23, 22),
        new Guest("素庄香主", 17, 530, 50, 50, 31, 29, 30),
        new Guest("一品堂香主", 19, 590, 50, 50, 37, 36, 38),
        new Guest("暗教香主", 21, 650, 50, 50, 45, 44, 43),
        new Guest("粤帮堂主", 25, 770, 50, 50, 18, 17, 19),
        new Guest("川帮堂主", 28, 860, 50, 50, 12, 10, 11),
        new Guest("孔府堂主", 31, 950, 50, 50, 26, 25, 24),
        new Guest("素庄堂主", 34, 1040, 50, 50, 32, 31, 33),
        new Guest("一品堂堂主", 37, 1130, 50, 50, 40, 38, 39),
        new Guest("暗教堂主", 40, 1220, 50, 50, 47, 46, 45),
        new Guest("流浪厨子", 20, 620, 50, 50, 3, 2, 4),
        new Guest("粤帮长老", 40, 1220, 40, 50, 20, 19, 18),
        new Guest("川帮长老", 44, 1340, 40, 50, 13, 12, 11),
        new Guest("孔府长老", 48, 1460, 40, 50, 27, 26, 25),
        new Guest("素庄长老", 52, 1580, 40, 50, 34, 33, 32),
        new Guest("一品堂长老", 56, 1700, 40, 50, 41, 40, 39),
        new Guest("暗教长老", 60, 1820, 40, 50, 48, 47, 46),
        new Guest("白发老者", -1, 300, 50, 50, 3, 2, 4),
        new Guest("蒙面客", -1, 500, 50, 50, 10, 9, 8),
        new Guest("黑暗教徒", 13, 410, 50, 50, 44, 43, 42),
        new Guest("黑暗教头", 18, 560, 50, 50, 45, 44, 43),
        new Guest("黑暗香主", 19, 590, 50, 50, 45, 43, 44),
        new Guest("黑暗堂主", 20, 620, 50, 50, 46, 45, 44),
        new Guest("粤帮名厨", 30, 920, 50, 50, 19, 17, 18),
        new Guest("游方厨子", 32, 980, 50, 50, 5, 3, 4),
        new Guest("黑暗东使", 34, 1040, 50, 50, 46, 47, 45),
        new Guest("黑暗西使", 35, 1070, 50, 50, 47, 46, 45),
        new Guest("黑暗南使", 36, 1100, 50, 50, 46, 45, 47),
        new Guest("黑暗北使", 37, 1130, 50, 50, 26, 47, 25),
        new Guest("粤帮老厨", 26, 800, 50, 50, 18, 17, 19),
        new Guest("无名高人", -1, 1000, 40, 50, 13, 20, 27),
        new Guest("左护法", 30, 920, 50, 50, 47, 46, 45),
        new Guest("右护法", 31, 950, 50, 50, 46, 47, 45),
        new Guest("黑暗副教主", 32, 980, 40, 50, 48, 47, 46),
        new Guest("孔府名厨", 34, 1040, 50, 50, 26, 25, 24),
        new Guest("川帮名厨", 36, 1100, 50, 50, 12, 11, 10),
        new Guest("高丽御厨", 40, 1220, 40, 50, 5, 4, 3),
        new Guest("素斋师太", 25, 770, 50, 50, 33, 32, 31),
        new Guest("川帮刀客", 28, 860, 50, 50, 10, 9, 11),
        new Guest("川帮火头", 30, 920, 50, 50, 11, 10, 12),
        new Guest("川帮掌勺", 32, 980, 50, 50, 12, 11, 13),
        new Guest("街头老饕", 12, 380, 60, 0, 3, 2, -1),
        new Guest("外族厨师", 24, 740, 40, 50, 19, 26, 40),
        new Guest("川帮帮主", 45, 1500, 30, 50, 13, 12, 11),
        new Guest("孔府主人", 46, 1540, 30, 50, 27, 26, 25),
        new Guest("江南堂主", 47, 1580, 30, 50, 41, 40, 39),
        new Guest("净素庄主", 48, 1620, 30, 50, 34, 33, 32),
        new Guest("黑暗教主", 50, 1700, 30, 50, 48, 47, 46),
        new Guest("隐世厨仙", 50, 1700, 30, 50, 6, 5, 4)
    };

    // 0-5 boost one cuisine (川 粤 孔 素 南 暗), 6-7 the opponent loses turns, 8-9 every dish,
    // 10-11 halve damage; 12-20 restore health (厨力) and energy (精元).
    static final Item[] itemTemplates = {
        new Item("川椒粉", 60, "川菜威力提升", 3),
        new Item("蚝油", 60, "粤菜威力提升", 3),
        new Item("孔府酱", 60, "孔府菜威力提升", 3),
        new Item("香菇粉", 60, "素菜威力提升", 3),
        new Item("桂花糖", 60, "江南菜威力提升", 3),
        new Item("黑魔粉", 60, "黑暗料理威力提升", 3),
        new Item("迷魂香", 80, "对手停手一回合", 1),
        new Item("定身符", 150, "对手停手两回合", 2),
        new Item("百味精", 90, "两回合内菜肴威力提升", 2),
        new Item("神仙露", 160, "三回合内菜肴威力提升", 3),
        new Item("护心丹", 70, "两回合内所受伤害减半", 2),
        new Item("金刚散", 130, "三回合内所受伤害减半", 3),
        new Item("馒头", 30, "恢复四成厨力", 0),
        new Item("烧饼", 60, "恢复七成厨力", 0),
        new Item("烤鸭", 100, "厨力全满", 0),
        new Item("清茶", 30, "恢复四成精元", 0),
        new Item("参汤", 60, "恢复七成精元", 0),
        new Item("灵芝", 100, "精元全满", 0),
        new Item("包子", 70, "厨力精元各恢复四成", 0),
        new Item("粽子", 130, "厨力精元各恢复七成", 0),
        new Item("寿桃", 220, "厨力精元全满", 0)
    };

    // 2 options
    static final Quiz[] cultureQuiz = {
        new Quiz("筷子古时叫什么？", 1, new String[] {"匙", "箸"}),
        new Quiz("中秋节吃什么？", 0, new String[] {"月饼", "粽子"}),
        new Quiz("端午节吃什么？", 1, new String[] {"汤圆", "粽子"}),
        new Quiz("元宵节吃什么？", 0, new String[] {"汤圆", "月饼"}),
        new Quiz("腊八节喝什么？", 0, new String[] {"腊八粥", "绿豆汤"}),
        new Quiz("北方除夕常吃什么？", 0, new String[] {"饺子", "粽子"}),
        new Quiz("重阳节常吃什么？", 1, new String[] {"月饼", "重阳糕"}),
        new Quiz("立春常吃什么？", 0, new String[] {"春饼", "月饼"}),
        new Quiz("冬至北方常吃什么？", 0, new String[] {"饺子", "粽子"}),
        new Quiz("粤菜出自哪里？", 0, new String[] {"广东", "山东"}),
        new Quiz("鲁菜出自哪里？", 0, new String[] {"山东", "四川"}),
        new Quiz("淮扬菜出自哪里？", 1, new String[] {"湖南", "江苏"}),
        new Quiz("湘菜出自哪里？", 1, new String[] {"湖北", "湖南"}),
        new Quiz("闽菜出自哪里？", 0, new String[] {"福建", "广西"}),
        new Quiz("徽菜出自哪里？", 0, new String[] {"安徽", "浙江"}),
        new Quiz("浙菜出自哪里？", 0, new String[] {"浙江", "江西"}),
        new Quiz("川菜以什么见长？", 1, new String[] {"清淡", "麻辣"}),
        new Quiz("粤菜以什么见长？", 0, new String[] {"清鲜", "麻辣"}),
        new Quiz("孔府菜源自谁家？", 0, new String[] {"孔子后人", "孟子后人"}),
        new Quiz("素菜不用什么？", 0, new String[] {"荤腥", "豆腐"}),
        new Quiz("龙井茶产自哪里？", 0, new String[] {"杭州", "福州"}),
        new Quiz("绍兴以什么酒出名？", 1, new String[] {"啤酒", "黄酒"}),
        new Quiz("宴席上主人坐哪里？", 0, new String[] {"主位", "末座"}),
        new Quiz("敬酒时杯口应怎样？", 0, new String[] {"低于长辈", "高于长辈"}),
        new Quiz("吃饭时忌讳把筷子怎样？", 0, new String[] {"插在饭中", "放在桌上"}),
        new Quiz("“色香味”的色指什么？", 0, new String[] {"菜的颜色", "菜的香气"}),
        new Quiz("满汉全席兴于哪朝？", 1, new String[] {"唐朝", "清朝"}),
        new Quiz("火锅古时叫什么？", 1, new String[] {"八宝饭", "古董羹"}),
        new Quiz("豆腐相传是谁所创？", 0, new String[] {"刘安", "李白"}),
        new Quiz("东坡肉得名于谁？", 0, new String[] {"苏轼", "杜甫"}),
        new Quiz("宫保鸡丁得名于谁？", 1, new String[] {"林则徐", "丁宝桢"}),
        new Quiz("麻婆豆腐属于哪个菜系？", 0, new String[] {"川菜", "鲁菜"}),
        new Quiz("叉烧是哪里的名菜？", 0, new String[] {"广东", "四川"}),
        new Quiz("西湖醋鱼出自哪里？", 0, new String[] {"杭州", "成都"}),
        new Quiz("狗不理包子出自哪里？", 1, new String[] {"上海", "天津"}),
        new Quiz("过桥米线出自哪里？", 0, new String[] {"云南", "山西"}),
        new Quiz("刀削面是哪里的面食？", 0, new String[] {"山西", "广东"}),
        new Quiz("热干面出自哪里？", 0, new String[] {"武汉", "南京"}),
        new Quiz("喝早茶的风俗盛行于？", 0, new String[] {"广东", "东北"}),
        new Quiz("“食不语，寝不言”出自？", 1, new String[] {"史记", "论语"}),
        new Quiz("商朝名相伊尹精通什么？", 1, new String[] {"木工", "烹饪"}),
        new Quiz("鲁班是哪一行的祖师？", 1, new String[] {"厨师", "木匠"}),
        new Quiz("酱油的主要原料是？", 1, new String[] {"玉米", "大豆"}),
        new Quiz("五味不包括哪一味？", 1, new String[] {"酸", "涩"}),
        new Quiz("镇江以什么出名？", 1, new String[] {"酱油", "香醋"}),
        new Quiz("老陈醋产自哪里？", 1, new String[] {"广东", "山西"}),
        new Quiz("涮羊肉常用什么锅？", 0, new String[] {"铜锅", "瓦罐"}),
        new Quiz("饺子的形状像什么？", 0, new String[] {"元宝", "月亮"}),
        new Quiz("春节吃鱼寓意什么？", 0, new String[] {"年年有余", "步步高升"}),
        new Quiz("吃年糕寓意什么？", 0, new String[] {"步步高升", "年年有余"}),
        new Quiz("什么时候吃长寿面？", 1, new String[] {"端午", "生日"}),
        new Quiz("中秋吃月饼寓意？", 1, new String[] {"离别", "团圆"}),
        new Quiz("茶圣是谁？", 1, new String[] {"李白", "陆羽"}),
        new Quiz("《随园食单》作者是？", 1, new String[] {"曹雪芹", "袁枚"}),
        new Quiz("“一骑红尘妃子笑”说的是？", 1, new String[] {"葡萄", "荔枝"}),
        new Quiz("斟茶一般斟几分满？", 0, new String[] {"七分", "十分"}),
        new Quiz("客人茶杯空了主人应？", 0, new String[] {"续茶", "收杯"}),
        new Quiz("宴席上鱼头常对着谁？", 1, new String[] {"门口", "主宾"}),
        new Quiz("吃螃蟹最好在什么季节？", 0, new String[] {"秋天", "春天"}),
        new Quiz("春笋什么季节上市？", 1, new String[] {"冬天", "春天"}),
        new Quiz("阳澄湖以什么出名？", 0, new String[] {"大闸蟹", "鲤鱼"}),
        new Quiz("北京烤鸭常配什么吃？", 1, new String[] {"米饭", "薄饼"}),
        new Quiz("兰州以什么面出名？", 1, new String[] {"阳春面", "牛肉面"}),
        new Quiz("汤圆在南方又叫？", 0, new String[] {"元宵", "馒头"}),
        new Quiz("宴席上先上什么？", 0, new String[] {"冷盘", "甜点"}),
        new Quiz("“民以食为天”说什么最要紧？", 1, new String[] {"天气", "吃饭"}),
        new Quiz("筷子通常用几根？", 1, new String[] {"三根", "两根"}),
        new Quiz("八大菜系里有川菜吗？", 1, new String[] {"没有", "有"})
    };

    // 3 options
    static final Quiz[] techniqueQuiz = {
        new Quiz("用大量热油加热叫什么？", 2, new String[] {"蒸", "煮", "炸"}),
        new Quiz("利用水蒸气加热叫什么？", 2, new String[] {"炒", "烤", "蒸"}),
        new Quiz("旺火热油快速翻拌叫什么？", 0, new String[] {"炒", "焖", "炖"}),
        new Quiz("小火长时间加热汤菜叫？", 1, new String[] {"爆", "炖", "煎"}),
        new Quiz("少量油两面加热叫什么？", 2, new String[] {"卤", "汆", "煎"}),
        new Quiz("原料入沸水略煮即捞叫？", 0, new String[] {"焯水", "红烧", "熏"}),
        new Quiz("用烟熏制食物叫什么？", 2, new String[] {"拌", "烩", "熏"}),
        new Quiz("生料加调料拌匀叫什么？", 1, new String[] {"油炸", "凉拌", "清蒸"}),
        new Quiz("加酱油糖烧至上色叫？", 2, new String[] {"清炒", "白灼", "红烧"}),
        new Quiz("勾芡常用什么粉？", 0, new String[] {"淀粉", "胡椒粉", "辣椒粉"}),
        new Quiz("热锅冷油可以怎样？", 1, new String[] {"变咸", "防粘锅", "增加辣味"}),
        new Quiz("切牛肉应如何下刀？", 2, new String[] {"随意乱切", "顺纹直切", "逆纹横切"}),
        new Quiz("鱼去腥常加什么？", 1, new String[] {"牛奶", "姜葱料酒", "白糖"}),
        new Quiz("白灼常用于什么？", 0, new String[] {"虾", "面包", "米饭"}),
        new Quiz("糖醋味主要用什么？", 0, new String[] {"糖和醋", "酱和辣", "盐和油"}),
        new Quiz("鱼香味是哪个菜系的？", 1, new String[] {"粤菜", "川菜", "鲁菜"}),
        new Quiz("油温过高会怎样？", 1, new String[] {"变甜", "冒烟起火", "结冰"}),
        new Quiz("和面加什么更筋道？", 0, new String[] {"盐", "糖", "醋"}),
        new Quiz("发面常用什么？", 1, new String[] {"花椒", "酵母", "八角"}),
        new Quiz("上浆主要为了什么？", 0, new String[] {"保持鲜嫩", "增加重量", "加深颜色"}),
        new Quiz("爆炒讲究什么？", 2, new String[] {"小火慢炖", "冷水浸泡", "旺火速成"}),
        new Quiz("老卤越用越怎样？", 2, new String[] {"清淡", "无味", "香浓"}),
        new Quiz("蒸鱼一般用什么火？", 1, new String[] {"微火", "大火", "不用火"}),
        new Quiz("煲汤一般怎样用火？", 0, new String[] {"先大后小", "一直大火", "一直小火"}),
        new Quiz("拔丝菜熬的是什么？", 0, new String[] {"糖", "醋", "盐"}),
        new Quiz("剞刀是在原料上怎样？", 0, new String[] {"划出花纹", "拍碎", "剁成泥"}),
        new Quiz("切丁前先切成什么？", 2, new String[] {"末", "泥", "条"}),
        new Quiz("拍黄瓜用刀的哪里？", 0, new String[] {"刀面", "刀尖", "刀柄"}),
        new Quiz("肉馅越剁越怎样？", 2, new String[] {"硬", "粗", "细"}),
        new Quiz("炸薯条复炸为了什么？", 1, new String[] {"更软", "更酥脆", "更咸"}),
        new Quiz("炒青菜要怎样？", 0, new String[] {"急火快炒", "久煮", "小火慢焖"}),
        new Quiz("煮饺子一般点几次凉水？", 1, new String[] {"十次", "三次", "不点"}),
        new Quiz("饺子下锅后要怎样？", 2, new String[] {"用力搅拌", "盖紧不管", "轻轻推动"}),
        new Quiz("蒸米饭水米之比约为？", 0, new String[] {"一点二比一", "十比一", "五比一"}),
        new Quiz("蛋清打发后可做什么？", 1, new String[] {"豆浆", "蛋糕", "茶叶蛋"}),
        new Quiz("焖菜时锅盖应怎样？", 1, new String[] {"打开", "盖严", "拿走"}),
        new Quiz("熬猪油用什么？", 1, new String[] {"骨头", "肥肉", "瘦肉"}),
        new Quiz("高汤常用什么熬？", 1, new String[] {"白糖", "鸡骨猪骨", "面粉"}),
        new Quiz("腌肉加盐能怎样？", 0, new String[] {"防腐入味", "变色", "变甜"}),
        new Quiz("炒糖色用什么？", 0, new String[] {"冰糖", "味精", "盐"}),
        new Quiz("爆香葱姜蒜为了什么？", 1, new String[] {"增加甜味", "激出香味", "去掉颜色"}),
        new Quiz("滑炒前肉片要怎样？", 0, new String[] {"上浆", "晒干", "冷冻"}),
        new Quiz("煎鱼不粘锅应怎样？", 2, new String[] {"不放油", "冷锅冷油", "锅热油热"}),
        new Quiz("烤鸭皮脆先要怎样？", 0, new String[] {"晾干表皮", "醋浸", "泡水"}),
        new Quiz("刀用钝了应怎样？", 2, new String[] {"泡水", "扔掉", "磨刀"}),
        new Quiz("汆丸子放入什么中？", 2, new String[] {"冰水", "热油", "沸水"}),
        new Quiz("火候关键在于什么？", 1, new String[] {"碗的大小", "火力和时间", "锅的颜色"}),
        new Quiz("菜谱上的“少许”指？", 0, new String[] {"一点点", "一整瓶", "一大碗"}),
        new Quiz("冬瓜盅用什么做法？", 2, new String[] {"炸", "烤", "蒸"}),
        new Quiz("红烧肉先焯水为了？", 0, new String[] {"去血沫", "加颜色", "增甜"}),
        new Quiz("油泼辣子把热油浇在？", 1, new String[] {"白糖上", "辣椒面上", "米饭上"}),
        new Quiz("青菜出锅前放盐能？", 1, new String[] {"变黑", "少出水", "变甜"}),
        new Quiz("菜肴装盘要注意什么？", 0, new String[] {"干净美观", "越满越好", "随意乱放"}),
        new Quiz("做鱼丸的鱼肉要怎样？", 1, new String[] {"切大块", "剁成泥", "整条用"}),
        new Quiz("滚刀块常用于什么？", 1, new String[] {"鸡蛋", "萝卜土豆", "豆腐脑"}),
        new Quiz("面条过凉水会怎样？", 0, new String[] {"更爽滑", "更咸", "更黏"}),
        new Quiz("包子褶子一般捏在哪？", 0, new String[] {"顶上", "底下", "侧面"})
    };

    // 4 options
    static final Quiz[] foodQuiz = {
        new Quiz("豆腐的原料是什么？", 2, new String[] {"玉米", "大米", "黄豆", "小麦"}),
        new Quiz("粉丝多用什么做？", 0, new String[] {"绿豆", "芝麻", "花生", "黄豆"}),
        new Quiz("花椒是什么味？", 1, new String[] {"酸", "麻", "甜", "苦"}),
        new Quiz("八角又叫什么？", 2, new String[] {"桂皮", "小茴香", "大料", "香叶"}),
        new Quiz("银耳属于哪一类？", 2, new String[] {"鱼类", "肉类", "菌类", "豆类"}),
        new Quiz("海参生活在哪里？", 1, new String[] {"树上", "海里", "山上", "河里"}),
        new Quiz("燕窝是什么鸟筑的？", 2, new String[] {"喜鹊", "麻雀", "金丝燕", "乌鸦"}),
        new Quiz("火腿以哪里出名？", 1, new String[] {"拉萨", "金华", "兰州", "北京"}),
        new Quiz("腊肠是怎样做的？", 1, new String[] {"生吃", "腌制风干", "清蒸", "油炸"}),
        new Quiz("皮蛋用什么蛋做？", 2, new String[] {"蛇蛋", "鸵鸟蛋", "鸭蛋", "鱼卵"}),
        new Quiz("茶叶蛋用什么煮？", 0, new String[] {"茶叶", "咖啡", "可乐", "牛奶"}),
        new Quiz("鱼翅来自什么鱼？", 2, new String[] {"草鱼", "鲫鱼", "鲨鱼", "鲤鱼"}),
        new Quiz("鲍鱼属于哪一类？", 3, new String[] {"鱼类", "虾类", "蟹类", "贝类"}),
        new Quiz("面筋由什么洗成？", 2, new String[] {"豆粉", "薯粉", "面粉", "米粉"}),
        new Quiz("西红柿又叫什么？", 0, new String[] {"番茄", "土豆", "辣椒", "茄子"}),
        new Quiz("马铃薯又叫什么？", 1, new String[] {"山药", "土豆", "红薯", "芋头"}),
        new Quiz("芫荽俗称什么？", 3, new String[] {"韭菜", "芹菜", "菠菜", "香菜"}),
        new Quiz("哪种是香料？", 3, new String[] {"白菜", "萝卜", "冬瓜", "桂皮"}),
        new Quiz("味精的主要成分？", 0, new String[] {"谷氨酸钠", "蔗糖", "氯化钠", "醋酸"}),
        new Quiz("食盐的主要成分？", 3, new String[] {"淀粉", "蔗糖", "油脂", "氯化钠"}),
        new Quiz("哪种不是菌类？", 3, new String[] {"金针菇", "木耳", "香菇", "豆芽"}),
        new Quiz("哪种是海鲜？", 2, new String[] {"黄鳝", "田螺", "扇贝", "鲤鱼"}),
        new Quiz("莲藕长在哪里？", 3, new String[] {"树上", "沙漠", "高山", "水塘"}),
        new Quiz("竹笋是什么的嫩芽？", 1, new String[] {"柳树", "竹子", "芦苇", "松树"}),
        new Quiz("哪种米最黏？", 0, new String[] {"糯米", "小米", "粳米", "籼米"}),
        new Quiz("汤圆外皮用什么粉？", 1, new String[] {"面粉", "糯米粉", "玉米粉", "豆粉"}),
        new Quiz("粽子外面包什么？", 2, new String[] {"纸", "布", "粽叶", "白菜叶"}),
        new Quiz("辣椒原产于哪里？", 0, new String[] {"美洲", "湖南", "印度", "四川"}),
        new Quiz("哪种是坚果？", 1, new String[] {"香蕉", "核桃", "苹果", "西瓜"}),
        new Quiz("枸杞常用来做什么？", 1, new String[] {"染布", "泡茶煲汤", "擦桌", "洗衣"}),
        new Quiz("哪种是干果？", 1, new String[] {"豆芽", "红枣", "黄瓜", "生菜"}),
        new Quiz("紫菜生长在哪里？", 2, new String[] {"田里", "沙漠", "海里", "山上"}),
        new Quiz("海带属于哪一类？", 1, new String[] {"菌类", "藻类", "贝类", "鱼类"}),
        new Quiz("虾仁是什么去壳？", 3, new String[] {"蟹", "贝", "鱼", "虾"}),
        new Quiz("鸭血粉丝汤出名于？", 1, new String[] {"哈尔滨", "南京", "拉萨", "西宁"}),
        new Quiz("哈密瓜产自哪里？", 0, new String[] {"新疆", "江苏", "海南", "福建"}),
        new Quiz("榴莲以什么出名？", 0, new String[] {"气味浓", "很咸", "很辣", "无味"}),
        new Quiz("菠萝又叫什么？", 1, new String[] {"龙眼", "凤梨", "芒果", "荔枝"}),
        new Quiz("龙眼晒干叫什么？", 0, new String[] {"桂圆", "红枣", "柿饼", "葡萄干"}),
        new Quiz("柿子晒干叫什么？", 0, new String[] {"柿饼", "话梅", "桂圆", "果脯"}),
        new Quiz("话梅用什么做？", 1, new String[] {"西瓜", "梅子", "香蕉", "苹果"}),
        new Quiz("哪种是粗粮？", 0, new String[] {"玉米", "白糖", "白面", "白米"}),
        new Quiz("黄酒用什么酿？", 0, new String[] {"糯米", "土豆", "苹果", "葡萄"}),
        new Quiz("醪糟又叫什么？", 2, new String[] {"酱油", "老陈醋", "甜酒酿", "蚝油"}),
        new Quiz("蚝油用什么做？", 2, new String[] {"花生", "大豆", "牡蛎", "猪肉"}),
        new Quiz("虾皮是什么晒干的？", 1, new String[] {"小鱼", "小虾", "螃蟹", "贝壳"}),
        new Quiz("豆瓣酱哪个菜系常用？", 1, new String[] {"闽菜", "川菜", "粤菜", "淮扬菜"}),
        new Quiz("臭豆腐闻着怎样？", 3, new String[] {"酸", "甜", "香", "臭"}),
        new Quiz("松花蛋又叫什么？", 3, new String[] {"鸽蛋", "咸蛋", "鸡蛋", "皮蛋"}),
        new Quiz("咸鸭蛋以哪里出名？", 1, new String[] {"三亚", "高邮", "拉萨", "漠河"}),
        new Quiz("猕猴桃原产于哪国？", 1, new String[] {"美国", "中国", "法国", "巴西"}),
        new Quiz("哪种富含维生素C？", 0, new String[] {"橙子", "面粉", "白糖", "猪油"}),
        new Quiz("牛奶富含什么？", 1, new String[] {"酒精", "钙", "淀粉", "辣素"}),
        new Quiz("生姜是什么味？", 3, new String[] {"酸", "咸", "甜", "辛辣"}),
        new Quiz("蜂蜜是谁酿的？", 3, new String[] {"蚕", "蚂蚁", "蝴蝶", "蜜蜂"}),
        new Quiz("木耳长在哪里？", 1, new String[] {"冰上", "朽木上", "沙里", "海里"}),
        new Quiz("腐竹用什么做？", 3, new String[] {"米汤", "果汁", "面汤", "豆浆"})
    };
}
