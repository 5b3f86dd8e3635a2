import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import javax.microedition.rms.RecordStore;

import jlyz.gameapi.basic.Point;
import jlyz.gameapi.basic.Rect;
import jlyz.gameapi.basic.Size;

/**
 * Main game canvas.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    static final Size panelSize = new Size(176, 110);
    static final Size dialogSize = new Size(155, 128);
    static final Rect baseRect = new Rect(new Point(0, 0), GameCanvas.baseSize);
    private RecordStore saveStore;
    private GameState player;
    private int eventIndex;
    private int enemyId;
    private int foodBoostCount;
    private int artWidth;
    private int minCost;
    private int boardIndex;
    private int gridIndex;
    /**
     * Seeded from the clock, so rolls differ from run to run.
     */
    private Random rnd = new Random(System.currentTimeMillis());
    private boolean isHigh;
    static final String[] cuisineNames = {"\u6742", "\u5ddd", "\u7ca4", "\u5b54", "\u7d20", "\u5357", "\u6697"};

    // Picks the source x (artWidth), y (minCost), width (boardIndex) and height (gridIndex)
    // of a frame for the given sheet and index.
    public final void setSpriteFrame(int count, int plc) {
        // Sheet 0 frames are all 16 high. Any plc above 13 takes the 80-wide frame at y 128.
        if (count == 0) {
            if (plc == 0) {
                artWidth = 0;
                minCost = 0;
                boardIndex = 32;
            } else if (plc == 1) {
                artWidth = 32;
                minCost = 0;
                boardIndex = 32;
            } else if (plc == 2) {
                artWidth = 64;
                minCost = 0;
                boardIndex = 16;
            } else if (plc == 3) {
                artWidth = 0;
                minCost = 16;
                boardIndex = 64;
            } else if (plc == 4) {
                artWidth = 0;
                minCost = 32;
                boardIndex = 32;
            } else if (plc == 5) {
                artWidth = 32;
                minCost = 32;
                boardIndex = 32;
            } else if (plc == 6) {
                artWidth = 0;
                minCost = 48;
                boardIndex = 32;
            } else if (plc == 7) {
                artWidth = 32;
                minCost = 48;
                boardIndex = 32;
            } else if (plc == 8) {
                artWidth = 0;
                minCost = 64;
                boardIndex = 64;
            } else if (plc == 9) {
                artWidth = 0;
                minCost = 80;
                boardIndex = 32;
            } else if (plc == 10) {
                artWidth = 32;
                minCost = 80;
                boardIndex = 32;
            } else if (plc == 11) {
                artWidth = 0;
                minCost = 96;
                boardIndex = 64;
            } else if (plc == 12) {
                artWidth = 0;
                minCost = 112;
                boardIndex = 32;
            } else if (plc == 13) {
                artWidth = 32;
                minCost = 112;
                boardIndex = 48;
            } else {
                artWidth = 0;
                minCost = 128;
                boardIndex = 80;
            }
            gridIndex = 16;
        } else if (count == 1) {
            // Sheet 1 frames are 32x16, except frames 2 and 3, which are 16x32. Any plc above 8
            // takes the frame at (32, 48).
            if (plc == 0) {
                artWidth = 0;
                minCost = 0;
                boardIndex = 32;
                gridIndex = 16;
            } else if (plc == 1) {
                artWidth = 32;
                minCost = 0;
                boardIndex = 32;
                gridIndex = 16;
            } else if (plc == 2) {
                artWidth = 64;
                minCost = 0;
                boardIndex = 16;
                gridIndex = 32;
            } else if (plc == 3) {
                artWidth = 64;
                minCost = 32;
                boardIndex = 16;
                gridIndex = 32;
            } else if (plc == 4) {
                artWidth = 0;
                minCost = 16;
                boardIndex = 32;
                gridIndex = 16;
            } else if (plc == 5) {
                artWidth = 32;
                minCost = 16;
                boardIndex = 32;
                gridIndex = 16;
            } else if (plc == 6) {
                artWidth = 0;
                minCost = 32;
                boardIndex = 32;
                gridIndex = 16;
            } else if (plc == 7) {
                artWidth = 32;
                minCost = 32;
                boardIndex = 32;
                gridIndex = 16;
            } else if (plc == 8) {
                artWidth = 0;
                minCost = 48;
                boardIndex = 32;
                gridIndex = 16;
            } else {
                artWidth = 32;
                minCost = 48;
                boardIndex = 32;
                gridIndex = 16;
            }
        } else if (count == 2) {
            // Sheet 2 frames are full 176x98 panels placed on a 176/98 grid. Any plc other than 1,
            // 3, 6 or 7 takes (176, 98).
            boardIndex = 176;
            gridIndex = 98;
            if (plc == 3) {
                artWidth = 0;
                minCost = 0;
            } else if (plc == 1) {
                artWidth = 176;
                minCost = 0;
            } else if (plc == 6) {
                artWidth = 0;
                minCost = 98;
            } else if (plc == 7) {
                artWidth = 176;
                minCost = 294;
            } else {
                artWidth = 176;
                minCost = 98;
            }
        } else if (count == 3) {
            // Sheet 3 sets only the position, on a 48-pixel grid, so width and height keep
            // whatever the previous call left. Unlisted plc values take (192, 48).
            if (plc == 25 || plc == 43) {
                artWidth = 96;
                minCost = 0;
            } else {
                if (plc == 32 || plc == 44 || plc == 56) {
                    artWidth = 144;
                    minCost = 144;
                } else {
                    if (plc == 28 || plc == 33) {
                        artWidth = 48;
                        minCost = 96;
                    } else {
                        if (plc == 31 || plc == 37) {
                            artWidth = 48;
                            minCost = 192;
                        } else {
                            if (plc == 30 || plc == 35 || plc == 39) {
                                artWidth = 192;
                                minCost = 192;
                            } else {
                                if (plc == 27) {
                                    artWidth = 0;
                                    minCost = 144;
                                } else {
                                    if (plc == 29) {
                                        artWidth = 48;
                                        minCost = 48;
                                    } else {
                                        if (plc == 34) {
                                            artWidth = 96;
                                            minCost = 144;
                                        } else {
                                            if (plc == 36) {
                                                artWidth = 192;
                                                minCost = 144;
                                            } else {
                                                if (plc == 38 || plc == 54) {
                                                    artWidth = 0;
                                                    minCost = 48;
                                                } else {
                                                    if (plc == 40) {
                                                        artWidth = 0;
                                                        minCost = 192;
                                                    } else {
                                                        if (plc == 41) {
                                                            artWidth = 192;
                                                            minCost = 96;
                                                        } else {
                                                            if (plc == 42 || plc == 52) {
                                                                artWidth = 96;
                                                                minCost = 48;
                                                            } else {
                                                                if (plc == 49) {
                                                                    artWidth = 0;
                                                                    minCost = 96;
                                                                } else {
                                                                    if (plc == 50) {
                                                                        artWidth = 96;
                                                                        minCost = 96;
                                                                    } else {
                                                                        if (plc == 51) {
                                                                            artWidth = 96;
                                                                            minCost = 192;
                                                                        } else {
                                                                            if (plc == 53) {
                                                                                artWidth = 144;
                                                                                minCost = 48;
                                                                            } else {
                                                                                if (plc == 55) {
                                                                                    artWidth = 144;
                                                                                    minCost = 96;
                                                                                } else {
                                                                                    artWidth = 192;
                                                                                    minCost = 48;
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * perc is a percentage, so 30 is true about three times in ten.
     */
    final boolean rollPercent(int perc) {
        int val = rnd.nextInt();
        // abs first so the modulo stays non-negative
        val = Math.abs(val) % 100;
        return val < perc;
    }

    final boolean hasSavedGame() {
        byte[] b = new byte[1];
        try {
            // Passing false means a missing store throws instead of being created, so a game with
            // no saved data returns false. On success, the store stays open in saveStore.
            saveStore = RecordStore.openRecordStore("CookGodA", false);
            // The buffer holds one byte. A record that is longer throws and is reported as no
            // save, and an empty record leaves b[0] at 0, which also gives false.
            saveStore.getRecord(1, b, 0);
            if (b[0] != 1) return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    final int priceOf(int index) {
        int price = GameState.dishTemplates[index].price;
        // bonuses for the number of times the dish was made
        if (player.dishes[index] >= 100) price = price * 6 / 5;
        if (player.dishes[index] >= 200) price = price * 11 / 10;
        if (player.dishes[index] >= 300) price = price * 11 / 10;
        if (player.dishes[index] >= 400) price = price * 6 / 5;
        if (player.dishes[index] >= 500) price = price * 11 / 10;
        if (player.dishes[index] >= 600) price = price * 11 / 10;
        if (player.dishes[index] >= 700) price = price * 11 / 10;
        if (player.dishes[index] >= 800) price = price * 11 / 10;
        if (player.dishes[index] >= 900) price = price * 6 / 5;
        // isHigh is only ever set here, never cleared, so it stays true once any priced dish rolls
        // high.
        if (rollPercent(GameState.dishTemplates[index].chance)) {
            isHigh = true;
            price = price * 3 / 2;
        }
        // While foodBoostCount is positive, eventIndex 8 or 9 raises every dish by half. An
        // eventIndex below 6 raises only the group where index / 7 - 1 equals it, so indexes 7-13
        // match event 0 and 42-48 match event 5.
        if (foodBoostCount > 0 &&
                ((eventIndex == 8 || eventIndex == 9) || (eventIndex < 6 && eventIndex == index / 7 - 1)))
            price = price * 3 / 2;
        // A dish's price drops to 60% when the current enemyId is listed for its group of seven
        // indexes: 0-6, 7-13, 14-20, 21-27, 28-34, 35-41, and 42 upward. Enemy 36 appears in both
        // the 21-27 list and the 42-upward list, so it cuts both groups.
        if (((index <= 6) && ((enemyId == 32) || (enemyId == 44) || (enemyId == 49) || (enemyId == 56))) ||
                ((index > 6) && (index <= 13) && ((enemyId == 1) || (enemyId == 7) || (enemyId == 13) || (enemyId == 20) || (enemyId == 43) || (enemyId == 46) || (enemyId == 47) || (enemyId == 48) || (enemyId == 51))) ||
                ((index > 13) && (index <= 20) && ((enemyId == 0) || (enemyId == 6) || (enemyId == 12) || (enemyId == 19) || (enemyId == 31) || (enemyId == 37))) ||
                ((index > 20) && (index <= 27) && ((enemyId == 2) || (enemyId == 8) || (enemyId == 14) || (enemyId == 21) || (enemyId == 36) || (enemyId == 42) || (enemyId == 52))) ||
                ((index > 27) && (index <= 34) && ((enemyId == 3) || (enemyId == 9) || (enemyId == 15) || (enemyId == 22) || (enemyId == 45) || (enemyId == 54))) ||
                ((index > 34) && (index <= 41) && ((enemyId == 4) || (enemyId == 10) || (enemyId == 16) || (enemyId == 23) || (enemyId == 53))) ||
                ((index > 41) && ((enemyId == 5) || (enemyId == 11) || (enemyId == 17) || (enemyId == 24) || (enemyId == 27) || (enemyId == 28) || (enemyId == 29) || (enemyId == 30) || (enemyId == 33) || (enemyId == 34) || (enemyId == 35) || (enemyId == 36) || (enemyId == 39) || (enemyId == 40) || (enemyId == 41) || (enemyId == 55)))) {
            price = price * 6 / 10;
        }
        // Jitter is applied last, after all the multipliers.
        return jitter(price);
    }

    // random 90..110 percent of the value
    final int jitter(int b) {
        // For example, b = 200 gives 180 to 220, truncated toward zero. b * 110 overflows int once
        // b passes about 19.5 million.
        return (b * (90 + Math.abs(rnd.nextInt()) % 21)) / 100;
    }

    final int comboPrice(int recipeI) {
        int i, sum;
        sum = 0;
        // Each priceOf call rolls its own random chance and jitter, and it may set isHigh. Two
        // calls for the same recipe can therefore return different sums.
        for (i = 0; i < GameState.recipeTemplates[recipeI].ingredientCount; i++) {
            sum += priceOf(GameState.recipeTemplates[recipeI].ingredients[i]);
        }
        // discount depends on the number of ingredients
        int num, denum;
        // Two ingredients keep 85%, three keep 80%, four keep 75%, and any other count, including
        // 0, 1 or 5 and more, keeps 70%. For example, a sum of 300 with three ingredients gives
        // 240.
        if (GameState.recipeTemplates[recipeI].ingredientCount == 2) {
            num = 85;
            denum = 100;
        } else if (GameState.recipeTemplates[recipeI].ingredientCount == 3) {
            num = 80;
            denum = 100;
        } else if (GameState.recipeTemplates[recipeI].ingredientCount == 4) {
            num = 75;
            denum = 100;
        } else {
            num = 70;
            denum = 100;
        }
        return sum * num / denum;
    }
}
