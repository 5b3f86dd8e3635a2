import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import jlyz.gameapi.basic.Point;
import jlyz.gameapi.basic.Rect;
import jlyz.gameapi.basic.Size;
import jlyz.gameapi.util.TextBox;

/**
 * Full-screen canvas for the whole game. keyPressed runs a screen state machine keyed on
 * countdown, and nextState names the screen to return to after a message.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    static final Size bigBoard = new Size(176, 110);
    static final Size mapSize = new Size(155, 128);
    static final Rect cursor3 = new Rect(new Point(0, 0), screenSize);
    static final Rect hotspotB = new Rect(new Point(0, 98), bigBoard);
    static final Rect hotspotC = new Rect(new Point(9, 2), mapSize);
    static final Point bottomRightPoint = new Point(160, 190);
    private RecordStore saveStore;
    private MIDlet midlet;
    private GameState player;
    private TextBox dialog;
    private TextBox centerSprite;
    private TextBox alertBox;
    private int cursor = 0;
    /**
     * Last list opened in a fight. It is -1 at the start of each fight so the first dish list
     * resets its page.
     */
    private int cursor2 = -1;
    private boolean initialized2;
    private int animFrame = 0;
    private int column = 0;
    /**
     * Selected map cell, 0 to 14. Column 0 covers 0 to 7 and column 1 covers 8 to 14.
     */
    private int cellIndex = 0;
    /**
     * Selected option in the place menu, an index into tileCodes[cellIndex].
     */
    private int lives = 0;
    private int subPage;
    private boolean soundEnabled;
    /**
     * Id of the running story event as returned by findUnlock.
     */
    private int coins = 0;
    /**
     * Index into StoryLoader.script codes and texts for the running event.
     */
    private int eventStep = 0;
    private int choice = 0;
    /**
     * Current screen id; every branch of keyPressed tests it.
     */
    private byte countdown;
    /**
     * Row or option cursor on menu and list screens.
     */
    private int hits = 0;
    private int mode = 0;
    /**
     * Save slot, 0 to 2.
     */
    private int saveSlot = 0;
    /**
     * Current page index in list screens.
     */
    private int lastKey = 0;
    private int pageCount = 0;
    /**
     * Screen to go to after a message (state 9 or 21) or when leaving the code screen; in a fight
     * it also holds the flee result.
     */
    private byte nextState;
    private int recipeSet;
    private int codeOption;
    private int branch;
    private int pathChoice;
    /**
     * Reused as the quiz question index, the recipe price and the yes/no cursor of shop prompts.
     */
    private int eventIndex;
    private int enemyId;
    private int enemyHp;
    private int enemyHp2;
    private int attackBonus;
    private int boostTurns;
    private String codeInput;
    private byte moveDirection;
    /**
     * Seeded from the clock, so each start draws a different sequence.
     */
    private Random random = new Random(System.currentTimeMillis());
    private int frameCount;
    private byte actionCode;
    static final String[] elementNames = {"杂", "川", "粤", "孔", "素", "南", "暗"};
    static final String[] rankNames = {"D", "C", "B", "A", "S"};
    static final String[] comboNames = {"川", "粤", "孔", "素", "南", "暗", "封", "封", "加", "加", "减", "减"};
    /**
     * Shop stock: one row of seven item ids per recipeSet value 0 to 3.
     */
    static final int[][] eventTable = {
        {12, 0, 1, 8, 13, 14, 9},
        {15, 2, 3, 10, 16, 17, 11},
        {18, 4, 5, 6, 19, 20, 7},
        {14, 17, 20, 6, 9, 11, 7}
    };
    /**
     * Five points, as many as menuNames has entries.
     */
    static final Point[] cursorPoints = {
        new Point(105, 100), new Point(135, 125), new Point(120, 155),
        new Point(85, 155), new Point(75, 125)
    };
    /**
     * Order matches the fight command cursor: 0 dish list, 1 items, 2 flee, 3 rest, 4 combos.
     */
    static final String[] menuNames = {"菜谱", "道具", "逃跑", "休息", "组合"};

    /**
     * Key handler for every screen. countdown holds the current screen, and each branch handles
     * one value of it. Keys follow the help text: up is 2 (50) or -1, down 8 (56) or -2, left 4
     * (52) or -3, right 6 (54) or -4. Confirm is 5 (53), -5 or -6, and back is 7 (55) or -7.
     */
    public final void keyPressed(int key) {
        // '#' toggles music on every screen and returns before initialized2 is set.
        if (key == 35) {
            MusicPlayer.toggle();
            return;
        }

        if (countdown == 1) {
            if (key == -2 || key == 56) {
                cursor = (cursor + 1) % 5;
            } else if (key == -1 || key == 50) {
                // Adding 5 before the remainder keeps the result non-negative, since Java's %
                // keeps the sign of the dividend: 0 goes to 4.
                cursor = (cursor - 1 + 5) % 5;
            } else if (key == -5 || key == 53 || key == -6) {
                if (cursor == 0) {
                    player.reset();
                    dialog.setText(" \n \n \n贞观八年，厨神孟星与妻子小美隐居于厨神小屋，中原厨艺界群雄并起，尤以川帮、粤帮、孔府、净素山庄、江南一品堂这五大帮派为尊。\n \n \n \n \n十八年后，早已土崩瓦解的黑暗料理界在新教主的带领下卷土重来，教中的黑暗四使和左右护法均厨艺非凡。更有外族势力对中原美食虎视眈眈，一场厨艺大战一触即发。\n \n \n \n \n \n浪迹街头的孤儿阿枫在无意中被卷入这场风暴中，究竟是为正派力挽狂澜？还是归附邪派为虎作伥？新一代的厨神传奇就这样拉开了序幕...", 11);
                    MusicPlayer.play("game");
                    countdown = 2;
                } else if (cursor == 1) {
                    moveDirection = 0;
                    saveSlot = 0;
                    countdown = 11;
                } else if (cursor == 2) {
                    dialog.setText("           游戏帮助\n游戏按键：\n方向上为数字键２或导航上键；方向下为数字键８或导航下键；方向左为数字键４或导航左键；方向右为数字键６或导航右键；确认为数字键５或左软键或导航中键；返回为数字键７或右软键；音乐开关为＃键。\n游戏资费：\n本游戏资费为８元，通过购买验证码的方式支付，购买后在用户验证菜单里验证后，就可以终身畅玩游戏。\n独家发行：\n示例发行公司\n客服电话：\n000-00000000\n客服传真：\n000-00000001\n客服信箱：\nsupport@publisher.example\n游戏官方网站：\nhttp://www.publisher.example\n手机网站：\nhttp://wap.publisher.example\n内容提供：\n示例工作室\n示例内容公司\n \n       制作人员名单\n制作人：张三\n \n游戏策划：李四\n               王五\n脚本编写：王五\n \n程序开发：赵六\n               张三\n \n美术设计：李四\n               钱七\n \n游戏测试：孙八\n               周九\n               吴十", 11);
                    // actionCode 0 makes closing the help text return to the title menu.
                    actionCode = 0;
                    countdown = 3;
                } else if (cursor == 3) {
                    // When hasSavedGame holds, the code screen opens in mode 7, where any key
                    // leaves for nextState. Otherwise it opens on its menu.
                    if (hasSavedGame()) {
                        mode = 7;
                    } else {
                        codeOption = 0;
                        mode = 0;
                    }
                    nextState = 1;
                    countdown = 25;
                } else if (cursor == 4) {
                    midlet.notifyDestroyed();
                }
            }
        } else if (countdown != 2 && countdown != 3 && countdown != 22) {
            if (countdown == 9 || countdown == 21) {
                countdown = nextState;
                // These checks test the state just entered, not the one being left. The menu tune
                // plays only when nextState was 21. Returning to the code screen (25) resets its
                // menu and makes its back key lead to the map (5).
                if (countdown == 21) {
                    MusicPlayer.play("menu");
                } else if (countdown == 25) {
                    codeOption = 0;
                    mode = 0;
                    nextState = 5;
                }
            } else if (countdown != 10) {
                if (countdown == 5) {
                    int region = player.getRegion();
                    if (key == -3 || key == 52) {
                        // Moving left picks the first non-zero cell among slots 0 to 7 of the
                        // region's layout; moving right does the same for slots 8 to 14.
                        if (column == 1) {
                            column = 0;
                            for (int i = 0; i < 8; i++) {
                                if (tileLayouts[region][i] != 0) {
                                    cellIndex = i;
                                    break;
                                }
                            }
                        }
                    } else if (key == -4 || key == 54) {
                        if (column == 0) {
                            column = 1;
                            for (int i = 8; i < 15; i++) {
                                if (tileLayouts[region][i] != 0) {
                                    cellIndex = i;
                                    break;
                                }
                            }
                        }
                    } else if (key == -1 || key == 50) {
                        // Region 0 ignores up and down while the right column is selected. The
                        // early return also leaves initialized2 untouched.
                        if (region == 0 && column == 1) {
                            return;
                        }
                        int i = cellIndex - 1;
                        for (int idx = column * 8; i >= idx; i--) {
                            if (tileLayouts[region][i] != 0) {
                                cellIndex = i;
                                break;
                            }
                        }
                        // i is declared outside the loop so its exit value shows whether a cell
                        // was found. It equals column * 8 - 1 only when the scan ran past the top
                        // of the column without a break. The search then wraps to the column's
                        // last slot (7 for column 0, 14 for column 1) and walks down toward the
                        // current cell.
                        if (i == column * 8 - 1) {
                            for (int idx = column * 7 + 7; idx > cellIndex; idx--) {
                                if (tileLayouts[region][idx] != 0) {
                                    cellIndex = idx;
                                    break;
                                }
                            }
                        }
                    } else if (key == -2 || key == 56) {
                        if (region == 0 && column == 1) {
                            return;
                        }
                        int i = cellIndex + 1;
                        for (int idx = column * 7 + 8; i < idx; i++) {
                            if (tileLayouts[region][i] != 0) {
                                cellIndex = i;
                                break;
                            }
                        }
                        // Same wrap test when moving down. i reaches column * 7 + 8 (8 or 15) only
                        // without a break, and the search restarts from the column's first slot (0
                        // or 8).
                        if (i == column * 7 + 8) {
                            for (int idx = column * 8; idx < cellIndex; idx++) {
                                if (tileLayouts[region][idx] != 0) {
                                    cellIndex = idx;
                                    break;
                                }
                            }
                        }
                    } else if (key == -5 || key == 53 || key == -6) {
                        // If the player switched to a column with no non-zero cell, cellIndex
                        // keeps its old value from the other column. For column 1 this check then
                        // ignores confirm. For column 0 it always passes.
                        if (cellIndex >= column * 8) {
                            countdown = 6;
                            if (cellIndex == 1 || cellIndex == 9 || cellIndex == 10 || cellIndex == 12) {
                                lives = 0;
                                // The place menu opens on the first option of its page: cells 1,
                                // 9, 10 and 12 on option 0, cells 4 and 7 on option 1, all others
                                // on option 6 of the second page. Page 0 spans options 0 to 5,
                                // page 1 options 6 to 9.
                                subPage = 0;
                            } else if (cellIndex == 4 || cellIndex == 7) {
                                lives = 1;
                                subPage = 0;
                            } else {
                                lives = 6;
                                subPage = 1;
                            }
                        }
                    } else if (key == 55 || key == -7) {
                        hits = 0;
                        countdown = 14;
                    }
                } else if (countdown == 6) {
                    if (key == -1 || key == 50) {
                        int i = lives - 1;
                        for (int idx = subPage * 6; i >= idx; i--) {
                            if (tileCodes[cellIndex][i] != 0) {
                                lives = i;
                                break;
                            }
                        }
                        // Up wraps to the page's last option, 5 or 9 (subPage * 4 + 5).
                        if (i == subPage * 6 - 1) {
                            lives = subPage * 4 + 5;
                        }
                    } else if (key == -2 || key == 56) {
                        int i = lives + 1;
                        for (int idx = subPage * 4 + 6; i < idx; i++) {
                            if (tileCodes[cellIndex][i] != 0) {
                                lives = i;
                                break;
                            }
                        }
                        // Down past the end of the page (6 or 10) wraps to the page's first
                        // option, chosen by cell as on entry.
                        if (i == subPage * 4 + 6) {
                            if (cellIndex == 1 || cellIndex == 9 || cellIndex == 10 || cellIndex == 12) {
                                lives = 0;
                            } else if (cellIndex == 4 || cellIndex == 7) {
                                lives = 1;
                            } else {
                                lives = 6;
                            }
                        }
                    } else if (key == -5 || key == 53 || key == -6) {
                        // tileCodes decides the action of the highlighted option. 6 goes back to
                        // the map, 1 to rest, 5 to the quiz and 3 to the shop. 2, 4, 7 and 9 start
                        // a story event, or on cell 2 open state 14 or 15. Any other code opens
                        // the recipe screen on cell 2 and offers a random fight elsewhere.
                        if (tileCodes[cellIndex][lives] == 6) {
                            countdown = 5;
                        } else if (tileCodes[cellIndex][lives] == 1) {
                            hits = 0;
                            mode = 0;
                            countdown = 12;
                        } else if (tileCodes[cellIndex][lives] == 2 || tileCodes[cellIndex][lives] == 4 ||
                                   tileCodes[cellIndex][lives] == 7 || tileCodes[cellIndex][lives] == 9) {
                            if (cellIndex == 2) {
                                if (tileCodes[cellIndex][lives] == 7) {
                                    hits = 0;
                                    countdown = 14;
                                } else {
                                    hits = 0;
                                    mode = 0;
                                    countdown = 15;
                                }
                            } else {
                                int cost;
                                // A zero result shows the place's dialogue and waits in state 10
                                // for confirm. Any other result becomes coins, the event id that
                                // every story branch below is keyed on, and the event starts at
                                // step 0 in state 24.
                                if ((cost = player.findUnlock(tileCodes[cellIndex][lives], cellIndex)) == 0) {
                                    centerSprite.setText(getDialogue(), 11);
                                    countdown = 10;
                                } else {
                                    coins = cost;
                                    eventStep = 0;
                                    if (coins == 25) {
                                        // Branch 0 when skills[1] is at least as high as both
                                        // others. Otherwise branch 1 when skills[2] is at least
                                        // skills[0], else branch 2. Ties favour skills[1], then
                                        // skills[2]. For event 25 the branch steers the step jumps
                                        // in state 7 and the stage set when the event ends (51, 54
                                        // or 57).
                                        if (player.skills[1] >= player.skills[2] && player.skills[1] >= player.skills[0]) {
                                            branch = 0;
                                        } else if (player.skills[2] >= player.skills[0]) {
                                            branch = 1;
                                        } else {
                                            branch = 2;
                                        }
                                    }
                                    mode = 0;
                                    countdown = 24;
                                }
                            }
                        } else if (tileCodes[cellIndex][lives] == 5) {
                            hits = 0;
                            mode = 0;
                            countdown = 13;
                        } else if (tileCodes[cellIndex][lives] == 3) {
                            hits = 0;
                            mode = 0;
                            countdown = 16;
                        } else if (cellIndex == 2) {
                            hits = 0;
                            mode = 0;
                            lastKey = 0;
                            pageCount = 4;
                            countdown = 17;
                        } else {
                            hits = 0;
                            if (cellIndex == 5) {
                                // Each place picks its enemy from the player's level in four
                                // bands. The last band uses < instead of <=, so here level 37
                                // still gets 13 and level 38 gets 20.
                                if (player.level <= 10) {
                                    enemyId = 1;
                                } else if (player.level <= 18) {
                                    enemyId = 7;
                                } else if (player.level < 38) {
                                    enemyId = 13;
                                } else {
                                    enemyId = 20;
                                }
                            } else if (cellIndex == 6) {
                                if (player.level <= 8) {
                                    enemyId = 0;
                                } else if (player.level <= 16) {
                                    enemyId = 6;
                                } else if (player.level < 34) {
                                    enemyId = 12;
                                } else {
                                    enemyId = 19;
                                }
                            } else if (cellIndex == 0) {
                                if (player.level <= 10) {
                                    enemyId = 2;
                                } else if (player.level <= 20) {
                                    enemyId = 8;
                                } else if (player.level < 42) {
                                    enemyId = 14;
                                } else {
                                    enemyId = 21;
                                }
                            } else if (cellIndex == 8) {
                                if (player.level <= 12) {
                                    enemyId = 3;
                                } else if (player.level <= 22) {
                                    enemyId = 9;
                                } else if (player.level < 46) {
                                    enemyId = 15;
                                } else {
                                    enemyId = 22;
                                }
                            } else if (cellIndex == 13) {
                                if (player.level <= 14) {
                                    enemyId = 4;
                                } else if (player.level <= 24) {
                                    enemyId = 10;
                                } else if (player.level < 50) {
                                    enemyId = 16;
                                } else {
                                    enemyId = 23;
                                }
                            } else if (cellIndex == 14) {
                                if (player.level <= 17) {
                                    enemyId = 5;
                                } else if (player.level <= 26) {
                                    enemyId = 11;
                                } else if (player.level < 54) {
                                    enemyId = 17;
                                } else {
                                    enemyId = 24;
                                }
                            } else {
                                // Places not listed above always fight enemy 18.
                                enemyId = 18;
                            }
                            // The remainder by 3, shifted down by one, turns 0, 1, 2 into -1, 0,
                            // 1. It is only used to scale enemy HP when the fight is accepted in
                            // state 18.
                            attackBonus = (Math.abs(random.nextInt()) % 3) - 1;
                            countdown = 18;
                        }
                    } else if (key == 55 || key == -7) {
                        countdown = 5;
                    }
                } else if (countdown == 7) {
                    if (key == -1 || key == 50) {
                        centerSprite.scrollUp();
                    } else if (key == -2 || key == 56) {
                        centerSprite.scrollDown();
                    } else if (key == -5 || key == 53 || key == -6) {
                        if (centerSprite.isAtEnd()) {
                            // Each listed pair of coins and eventStep jumps past script entries
                            // that belong to another path. Every pair not listed moves on by one.
                            // For event 14 at step 28, the jump of 2 applies only on stage 25; on
                            // any other stage it falls through to a single step.
                            if ((coins == 1 && eventStep == 10) || (coins == 2 && eventStep == 22) ||
                                (coins == 3 && eventStep == 6) || (coins == 4 && eventStep == 18) ||
                                (coins == 6 && eventStep == 3) || (coins == 6 && eventStep == 26) ||
                                (coins == 7 && eventStep == 10) || (coins == 9 && eventStep == 110) ||
                                (coins == 14 && eventStep == 28 && player.stage == 25) ||
                                (coins == 14 && eventStep == 29) || (coins == 14 && eventStep == 42)) {
                                eventStep += 2;
                            } else if ((coins == 6 && eventStep == 27) || (coins == 8 && eventStep == 34)) {
                                eventStep += 4;
                            } else if (coins == 13 && eventStep == 8) {
                                eventStep += 3;
                            } else if (coins == 14 && eventStep == 3) {
                                if (player.stage == 13) {
                                    eventStep++;
                                } else {
                                    eventStep += 11;
                                }
                            } else if (coins == 14 && eventStep == 13) {
                                eventStep += 11;
                            } else if (coins == 14 && eventStep == 41) {
                                if (player.stage == 13) {
                                    player.unlockDish(4);
                                    eventStep++;
                                } else {
                                    player.unlockDish(48);
                                    eventStep += 2;
                                }
                            } else if ((coins == 15) && (eventStep == 5)) {
                                if (player.stage == 14) {
                                    eventStep++;
                                } else {
                                    eventStep += 2;
                                }
                            } else if ((coins == 15) && (eventStep == 7)) {
                                eventStep += 13;
                            } else if ((coins == 15) && (eventStep == 19)) {
                                eventStep += 13;
                            } else if ((coins == 20) && (eventStep == 22)) {
                                if (player.stage == 19) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 4;
                                }
                            } else if ((coins == 20) && (eventStep == 25)) {
                                eventStep += 8;
                            } else if ((coins == 25) && (eventStep == 20)) {
                                if (branch == 1) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 3;
                                }
                            } else if ((coins == 25) && (eventStep == 22)) {
                                eventStep += 3;
                            } else if ((coins == 25) && (eventStep == 28)) {
                                if (branch == 1) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 10;
                                }
                            } else if ((coins == 25) && (eventStep == 37)) {
                                eventStep += 13;
                            } else if ((coins == 25) && (eventStep == 50)) {
                                if (branch == 2) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 3;
                                }
                            } else if ((coins == 25) && (eventStep == 52)) {
                                eventStep += 6;
                            } else if ((coins == 25) && (eventStep == 54)) {
                                if (branch == 1) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 4;
                                }
                            } else if ((coins == 25) && (eventStep == 57)) {
                                eventStep += 5;
                            } else if ((coins == 25) && (eventStep == 69)) {
                                if (branch == 1) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 3;
                                }
                            } else if ((coins == 25) && (eventStep == 71)) {
                                eventStep += 3;
                            } else if ((coins == 25) && (eventStep == 74)) {
                                if (player.stage == 24) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 2;
                                }
                            } else if ((coins == 25) && (eventStep == 75)) {
                                eventStep += 2;
                            } else if ((coins == 25) && (eventStep == 98)) {
                                if (branch == 2) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 2;
                                }
                            } else if ((coins == 25) && (eventStep == 99)) {
                                eventStep += 2;
                            } else if ((coins == 25) && (eventStep == 104)) {
                                if (branch == 2) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 2;
                                }
                            } else if ((coins == 25) && (eventStep == 106)) {
                                if (branch == 0) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 3;
                                }
                            } else if ((coins == 25) && (eventStep == 108)) {
                                eventStep += 24;
                            } else if ((coins == 26) && (eventStep == 14)) {
                                if (player.stage == 37) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 3;
                                }
                            } else if ((coins == 26) && (eventStep == 16)) {
                                eventStep += 3;
                            } else if ((coins == 26) && (eventStep == 32)) {
                                if (player.stage == 37) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 2;
                                }
                            } else if ((coins == 26) && (eventStep == 33)) {
                                eventStep += 2;
                            } else if ((coins == 35) && (eventStep == 11)) {
                                eventStep += 3;
                            } else if ((coins == 36) && (eventStep == 9)) {
                                eventStep += 12;
                            } else if ((coins == 36) && (eventStep == 14)) {
                                eventStep += 7;
                            } else if ((coins == 37) && (eventStep == 10)) {
                                eventStep += 6;
                            } else if ((coins == 39) && (eventStep == 29)) {
                                eventStep += 7;
                            } else if ((coins == 40) && (eventStep == 5)) {
                                eventStep += 23;
                            } else if ((coins == 40) && (eventStep == 14)) {
                                eventStep += 14;
                            } else if ((coins == 40) && (eventStep == 22)) {
                                eventStep += 6;
                            } else if ((coins == 41) && (eventStep == 7)) {
                                eventStep += 4;
                            } else if ((coins == 42) && (eventStep == 10)) {
                                eventStep += 21;
                            } else if ((coins == 42) && (eventStep == 18)) {
                                eventStep += 13;
                            } else if ((coins == 43) && (eventStep == 12)) {
                                eventStep += 3;
                            } else if ((coins == 44) && (eventStep == 9)) {
                                eventStep += 4;
                            } else if ((coins == 44) && (eventStep == 11)) {
                                eventStep += 2;
                            } else if ((coins == 45) && (eventStep == 7)) {
                                eventStep += 9;
                            } else {
                                eventStep += 1;
                            }
                            // The script code at the new step decides what follows. 28 ends the
                            // event and 27 starts a scripted fight. Any other code shows that
                            // step's text, and 26 also opens the two-way choice screen with that
                            // text as its prompt.
                            if (StoryLoader.script.codes[eventStep] == 28) {
                                if (coins == 0) {
                                    countdown = 5;
                                } else if (coins == 2 && !hasSavedGame()) {
                                    centerSprite.setText("您已达到未认证版本的关卡限制，认证后才能开启后续关卡！", 11);
                                    nextState = 25;
                                    countdown = 9;
                                } else if (coins == 35) {
                                    // soundEnabled picks which of the two ending texts event 35
                                    // shows.
                                    if (soundEnabled) {
                                        dialog.setText(" \n \n \n \n阿枫成为中原的新厨神，并如愿以偿当上了高丽驸马，享尽荣华富贵。\n \n \n \n \n \n \n \n \n唐吟和冷珊归隐田园，从此不问世事。阿仁伤心过度，英年早逝。无瑕看破红尘，出家为尼。\n \n \n \n \n \n \n \n浩劫过后，中原厨艺界从此群龙无首，一蹶不振。", 11);
                                    } else {
                                        dialog.setText(" \n \n \n \n阿枫回到高丽见英姬，却被拒之门外，原来一切都是英姬的阴谋，她根本不爱阿枫，也没有怀孕。\n \n \n \n \n \n \n \n阿枫一无所有，再也无家可归，最终又回到净素山庄，终日在碧儿坟前孤独徘徊...\n \n \n \n \n \n \n \n浩劫过后，中原厨艺界从此群龙无首，一蹶不振。", 11);
                                    }
                                    countdown = 22;
                                } else if (coins == 49 || coins == 52 || coins == 55) {
                                    dialog.setText(" \n \n \n全剧终。敬请期待该系列下一部作品《厨神之厨神秘录》，感谢您的支持！", 11);
                                    countdown = 22;
                                } else if (coins >= 36 && coins <= 46) {
                                    if (coins == 46) {
                                        player.skills[3] = 1;
                                    } else {
                                        player.eventFlags[coins - 36] = 1;
                                    }
                                    countdown = 5;
                                } else {
                                    // Main-story events advance the stage. Stage 12 branches on
                                    // pathChoice, set in event 13; stages 14 and 26 branch on fame
                                    // below 50. The tests for stages 12 and 14 come before the
                                    // coins == 25 rule.
                                    if (player.stage == 12) {
                                        if (pathChoice == 0) {
                                            player.stage = 13;
                                        } else {
                                            player.stage = 25;
                                        }
                                    } else if (player.stage == 14) {
                                        if (player.fame < 50) {
                                            player.stage = 37;
                                        } else {
                                            player.stage = 15;
                                        }
                                    } else if (coins == 25) {
                                        if (branch == 0) {
                                            player.stage = 51;
                                        } else if (branch == 1) {
                                            player.stage = 54;
                                        } else if (branch == 2) {
                                            player.stage = 57;
                                        }
                                    } else if (player.stage == 26) {
                                        if (player.fame < 50) {
                                            player.stage = 38;
                                        } else {
                                            player.stage = 27;
                                        }
                                    } else if (player.stage == 37) {
                                        player.stage = 39;
                                    } else if (player.stage == 40) {
                                        player.unlockDish(34);
                                        player.stage++;
                                    } else if (player.stage == 43) {
                                        player.addExperience(100);
                                        player.addExperience(100);
                                        player.addExperience(100);
                                        player.stage++;
                                    } else {
                                        player.stage++;
                                    }
                                    // Reaching any of these stages starts state 4 from animFrame
                                    // 0, as the intro does. Every other stage returns to the map.
                                    if (player.stage == 3 || player.stage == 6 || player.stage == 10 || player.stage == 15 ||
                                        player.stage == 27 || player.stage == 19 || player.stage == 31 || player.stage == 23 ||
                                        player.stage == 35 || player.stage == 37 || player.stage == 38 || player.stage == 41 ||
                                        player.stage == 44 || player.stage == 51 || player.stage == 54 || player.stage == 57) {
                                        animFrame = 0;
                                        countdown = 4;
                                    } else {
                                        countdown = 5;
                                    }
                                }
                            } else if (StoryLoader.script.codes[eventStep] == 27) {
                                if (coins == 2) {
                                    enemyId = 25;
                                } else if (coins == 6) {
                                    enemyId = 26;
                                } else if (coins == 8) {
                                    enemyId = 49;
                                } else if (coins == 9) {
                                    enemyId = 27;
                                } else if (coins == 14) {
                                    if (eventStep == 17) {
                                        enemyId = 28;
                                    } else if (eventStep == 19) {
                                        enemyId = 29;
                                    } else {
                                        enemyId = 30;
                                    }
                                } else if (coins == 17) {
                                    enemyId = 50;
                                } else if (coins == 23) {
                                    enemyId = 31;
                                } else if (coins == 24) {
                                    enemyId = 32;
                                } else if (coins == 25) {
                                    if (eventStep == 7) {
                                        enemyId = 33;
                                    } else if (eventStep == 9) {
                                        enemyId = 34;
                                    } else if (eventStep == 11) {
                                        enemyId = 35;
                                    } else {
                                        enemyId = 36;
                                    }
                                } else if (coins == 26) {
                                    enemyId = 37;
                                } else if (coins == 28) {
                                    enemyId = 38;
                                } else if (coins == 32) {
                                    if (eventStep == 6) {
                                        enemyId = 39;
                                    } else if (eventStep == 14) {
                                        enemyId = 40;
                                    } else {
                                        enemyId = 41;
                                    }
                                } else if (coins == 33) {
                                    enemyId = 42;
                                } else if (coins == 34) {
                                    enemyId = 43;
                                } else if (coins == 35) {
                                    enemyId = 44;
                                } else if (coins == 43) {
                                    enemyId = 45;
                                } else if (coins == 44) {
                                    if (eventStep == 3) {
                                        enemyId = 46;
                                    } else if (eventStep == 5) {
                                        enemyId = 47;
                                    } else {
                                        enemyId = 48;
                                    }
                                } else if (coins == 49) {
                                    if (eventStep == 16) {
                                        enemyId = 51;
                                    } else if (eventStep == 22) {
                                        enemyId = 52;
                                    } else if (eventStep == 28) {
                                        enemyId = 53;
                                    } else if (eventStep == 34) {
                                        enemyId = 55;
                                    } else {
                                        enemyId = 56;
                                    }
                                } else if (coins == 52) {
                                    if (eventStep == 15) {
                                        enemyId = 51;
                                    } else if (eventStep == 21) {
                                        enemyId = 52;
                                    } else if (eventStep == 26) {
                                        enemyId = 53;
                                    } else if (eventStep == 32) {
                                        enemyId = 54;
                                    } else {
                                        enemyId = 56;
                                    }
                                } else if (coins == 55) {
                                    if (eventStep == 14) {
                                        enemyId = 51;
                                    } else if (eventStep == 20) {
                                        enemyId = 52;
                                    } else if (eventStep == 26) {
                                        enemyId = 53;
                                    } else if (eventStep == 32) {
                                        enemyId = 54;
                                    } else if (eventStep == 38) {
                                        enemyId = 55;
                                    } else {
                                        enemyId = 56;
                                    }
                                }
                                mode = 0;
                                cursor = 0;
                                cursor2 = -1;
                                // Scripted fights take the template hp unscaled, unlike random
                                // ones. If coins matches none of the cases above, enemyId keeps
                                // the value it last had.
                                enemyHp2 = GameState.guestTemplates[enemyId].hp;
                                enemyHp = enemyHp2;
                                MusicPlayer.play("fight");
                                countdown = 19;
                            } else {
                                centerSprite.setText(StoryLoader.script.texts[eventStep], 11);
                                if (StoryLoader.script.codes[eventStep] == 26) {
                                    choice = 0;
                                    countdown = 8;
                                }
                            }
                        } else {
                            centerSprite.scrollDown();
                        }
                    }
                } else if (countdown == 8) {
                    if (key == -1 || key == 50 || key == -2 || key == 56) {
                        choice = (choice + 1) % 2;
                    } else if (key == -5 || key == 53 || key == -6) {
                        // Each event below applies the chosen reward and jumps to that answer's
                        // step. Events not listed move on by one step whatever the choice.
                        if (coins == 0 && choice == 1) {
                            eventStep += 2;
                        } else if (coins == 1) {
                            if (choice == 0) {
                                eventStep += 1;
                                player.addSkill(2, 1);
                            } else {
                                eventStep += 2;
                            }
                        } else if (coins == 2) {
                            if (eventStep == 12) {
                                if (choice == 0) {
                                    player.changeFame(1);
                                } else {
                                    player.addSkill(0, 1);
                                }
                                eventStep += 1;
                            } else if (choice == 0) {
                                player.unlockDish(8);
                                eventStep += 1;
                            } else {
                                player.addSkill(0, 1);
                                eventStep += 3;
                            }
                        } else if (coins == 3) {
                            if (choice == 0) {
                                eventStep += 1;
                                player.changeFame(1);
                            } else {
                                eventStep += 2;
                                player.changeFame(-1);
                            }
                            player.unlockDish(21);
                        } else if (coins == 4) {
                            if (choice == 1) {
                                eventStep += 2;
                                player.addSkill(1, 1);
                            } else {
                                eventStep += 1;
                            }
                        } else if (coins == 5) {
                            if (eventStep == 3) {
                                if (choice == 0) {
                                    player.addSkill(1, 1);
                                }
                            } else {
                                if (choice == 1) {
                                    player.addSkill(1, 1);
                                }
                                player.unlockDish(28);
                                player.unlockDish(29);
                            }
                            eventStep += 1;
                        } else if (coins == 6) {
                            if (eventStep == 2) {
                                if (choice == 0) {
                                    eventStep += 1;
                                    player.addSkill(1, 1);
                                } else {
                                    eventStep += 2;
                                }
                            } else {
                                if (choice == 0) {
                                    eventStep += 1;
                                    player.changeFame(1);
                                } else {
                                    eventStep += 2;
                                }
                            }
                        } else if (coins == 7) {
                            if (choice == 1) {
                                eventStep += 2;
                                player.addSkill(2, 1);
                            } else {
                                eventStep += 1;
                            }
                        } else if (coins == 8) {
                            if (eventStep == 6) {
                                if (choice == 0) {
                                    player.addSkill(0, 1);
                                }
                            } else {
                                if (choice == 1) {
                                    player.addSkill(0, 1);
                                } else {
                                    player.changeFame(1);
                                }
                            }
                            eventStep += 1;
                        } else if (coins == 9) {
                            if (eventStep == 109) {
                                if (choice == 0) {
                                    player.addSkill(1, 1);
                                    eventStep += 1;
                                } else {
                                    player.addSkill(0, 1);
                                    eventStep += 2;
                                }
                            } else if (eventStep == 103) {
                                if (choice == 0) {
                                    player.addSkill(2, 1);
                                }
                                eventStep += 1;
                            } else {
                                if (choice == 0) {
                                    player.addSkill(1, 1);
                                } else {
                                    player.addSkill(2, 1);
                                }
                                eventStep += 1;
                            }
                        } else if (coins == 10) {
                            if (choice == 1) {
                                player.addSkill(1, 1);
                            } else {
                                player.changeFame(1);
                            }
                            eventStep += 1;
                        } else if (coins == 11) {
                            if (choice == 0) {
                                player.changeFame(1);
                            }
                            eventStep += 1;
                        } else if (coins == 12) {
                            if (eventStep == 5) {
                                if (choice == 1) {
                                    player.addSkill(0, 1);
                                } else {
                                    player.changeFame(1);
                                }
                            } else {
                                if (choice == 0) {
                                    player.addSkill(0, 1);
                                }
                            }
                            eventStep += 1;
                        } else if (coins == 13) {
                            if (eventStep == 6) {
                                if (choice == 0) {
                                    player.addSkill(1, 1);
                                    player.changeFame(-10);
                                    // This pathChoice decides at stage 12 whether the story moves
                                    // on to stage 13 or 25.
                                    pathChoice = 0;
                                    eventStep += 1;
                                } else {
                                    eventStep += 3;
                                    pathChoice = 1;
                                }
                            } else {
                                if (choice == 0) {
                                    player.addSkill(2, 1);
                                }
                                eventStep += 1;
                            }
                        } else if (coins == 15) {
                            if (eventStep == 6) {
                                if (choice == 0) {
                                    player.changeFame(8);
                                    eventStep += 2;
                                } else {
                                    eventStep += 14;
                                }
                            } else {
                                if (choice == 0) {
                                    player.addSkill(0, 1);
                                }
                                eventStep += 1;
                            }
                        } else if (coins == 16) {
                            if (choice == 0) {
                                player.addSkill(0, 1);
                            }
                            eventStep += 1;
                        } else if (coins == 17) {
                            if (choice == 0) {
                                player.addSkill(2, 1);
                            }
                            eventStep += 1;
                        } else if (coins == 20) {
                            if (choice == 1) {
                                player.addSkill(2, 1);
                            }
                            eventStep += 1;
                        } else if (coins == 21) {
                            if (eventStep == 6) {
                                if (choice == 0) {
                                    player.addSkill(1, 1);
                                } else {
                                    player.addSkill(2, 1);
                                }
                            } else {
                                if (choice == 1) {
                                    player.addSkill(2, 1);
                                }
                                player.unlockDish(34);
                            }
                            eventStep += 1;
                        } else if (coins == 22) {
                            if (choice == 1) {
                                player.addSkill(1, 1);
                            }
                            eventStep += 1;
                        } else if (coins == 23) {
                            if (eventStep == 23) {
                                if (choice == 0) {
                                    player.addSkill(2, 1);
                                }
                            } else {
                                if (choice == 1) {
                                    player.addSkill(0, 1);
                                }
                            }
                            eventStep += 1;
                        } else if (coins == 36) {
                            if (eventStep == 4) {
                                if (choice == 0) {
                                    eventStep += 17;
                                } else {
                                    player.addMoney(-100);
                                    eventStep += 1;
                                }
                            } else if (eventStep == 8) {
                                if (choice == 0) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 2;
                                }
                            } else if (eventStep == 11) {
                                // The only backward jump: choice 0 at step 11 replays from step 9.
                                if (choice == 0) {
                                    eventStep -= 2;
                                } else {
                                    eventStep += 1;
                                }
                            } else {
                                if (choice == 0) {
                                    player.unlockDish(10);
                                    eventStep += 2;
                                } else {
                                    player.guests[18]++;
                                    eventStep += 1;
                                }
                            }
                        } else if (coins == 37) {
                            if (eventStep == 1) {
                                if (choice == 1) {
                                    eventStep += 15;
                                } else {
                                    player.addMoney(-50);
                                    eventStep += 1;
                                }
                            } else if (eventStep == 3) {
                                if (choice == 0) {
                                    eventStep += 13;
                                } else {
                                    player.addMoney(-50);
                                    eventStep += 1;
                                }
                            } else {
                                if (choice == 0) {
                                    player.addMoney(-100);
                                    player.unlockDish(2);
                                    eventStep += 1;
                                } else {
                                    player.unlockDish(38);
                                    eventStep += 6;
                                }
                            }
                        } else if (coins == 38) {
                            if (eventStep == 4) {
                                if (choice == 1) {
                                    eventStep += 16;
                                } else {
                                    eventStep += 1;
                                }
                            } else if (eventStep == 7) {
                                if (choice == 0) {
                                    eventStep += 13;
                                } else {
                                    eventStep += 1;
                                }
                            } else {
                                if (choice == 0) {
                                    player.addMoney(300);
                                    eventStep += 3;
                                } else {
                                    player.unlockDish(20);
                                    eventStep += 1;
                                }
                            }
                        } else if (coins == 39) {
                            if (eventStep == 8) {
                                if (choice == 1) {
                                    player.addMoney(100);
                                    eventStep += 28;
                                } else {
                                    eventStep += 1;
                                }
                            } else {
                                if (choice == 0) {
                                    player.unlockDish(36);
                                    eventStep += 1;
                                } else {
                                    player.unlockDish(23);
                                    eventStep += 10;
                                }
                            }
                        } else if (coins == 40) {
                            if (eventStep == 1) {
                                if (choice == 1) {
                                    eventStep += 22;
                                } else {
                                    eventStep += 1;
                                }
                            } else if (eventStep == 4) {
                                if (choice == 0) {
                                    eventStep += 1;
                                } else {
                                    player.addMoney(-300);
                                    eventStep += 2;
                                }
                            } else if (eventStep == 8) {
                                if (choice == 0) {
                                    player.unlockDish(25);
                                    eventStep += 1;
                                } else {
                                    player.unlockDish(41);
                                    eventStep += 7;
                                }
                            } else {
                                if (choice == 0) {
                                    player.addMoney(-100);
                                    player.guests[19]++;
                                    eventStep += 1;
                                } else {
                                    eventStep += 3;
                                }
                            }
                        } else if (coins == 41) {
                            if (eventStep == 1) {
                                if (choice == 1) {
                                    eventStep += 7;
                                } else {
                                    eventStep += 1;
                                }
                            } else if (eventStep == 3) {
                                if (choice == 0) {
                                    eventStep += 8;
                                } else {
                                    player.unlockDish(44);
                                    player.addMoney(-200);
                                    eventStep += 1;
                                }
                            } else {
                                if (choice == 0) {
                                    player.addMoney(-100);
                                    player.guests[16]++;
                                    eventStep += 1;
                                } else {
                                    eventStep += 2;
                                }
                            }
                        } else if (coins == 42) {
                            if (eventStep == 1) {
                                if (choice == 0) {
                                    player.unlockDish(16);
                                    eventStep += 18;
                                } else {
                                    eventStep += 1;
                                }
                            } else if (eventStep == 3) {
                                if (choice == 0) {
                                    eventStep += 28;
                                } else {
                                    player.addMoney(-300);
                                    eventStep += 1;
                                }
                            } else {
                                if (choice == 0) {
                                    player.addMoney(-500);
                                    eventStep += 1;
                                } else {
                                    player.unlockDish(27);
                                    eventStep += 3;
                                }
                            }
                        } else if (coins == 44) {
                            if (choice == 0) {
                                eventStep += 12;
                            } else {
                                eventStep += 1;
                            }
                        } else if (coins == 45) {
                            if (eventStep == 2) {
                                if (choice == 1) {
                                    eventStep += 14;
                                } else {
                                    eventStep += 1;
                                }
                            } else {
                                if (choice == 0) {
                                    eventStep += 1;
                                } else {
                                    player.unlockDish(39);
                                    eventStep += 2;
                                }
                            }
                        } else if (coins == 46) {
                            // bonus added to every dish value between 0 and 900
                            int fame = 0;
                            // fame holds the bonus for this step and choice: 30, 70, or 0 when the
                            // pair is not listed, which makes the loop below add nothing.
                            if ((eventStep == 15 || eventStep == 21 || eventStep == 25) && choice == 0) {
                                fame = 30;
                            } else if ((eventStep == 17 || eventStep == 19 || eventStep == 23) && choice == 1) {
                                fame = 30;
                            } else if ((eventStep == 27 || eventStep == 31 || eventStep == 33) && choice == 0) {
                                fame = 70;
                            } else if ((eventStep == 29 || eventStep == 35 || eventStep == 37) && choice == 1) {
                                fame = 70;
                            }
                            // Only slots 0 to 47 gain. With a bonus of 70 a dish at 850 becomes
                            // 920 and is skipped by later bonuses.
                            for (int i = 0; i < 48; i++) {
                                if (player.dishes[i] < 900 && player.dishes[i] > 0) {
                                    player.dishes[i] += fame;
                                }
                            }
                            eventStep += 1;
                        } else {
                            eventStep += 1;
                        }
                        // After a choice, only code 28 is treated specially. Whatever else sits at
                        // the target step, including 26 or 27, is shown as text in state 7.
                        if (StoryLoader.script.codes[eventStep] == 28) {
                            if (coins >= 36) {
                                player.eventFlags[coins - 36] = 1;
                            }
                            countdown = 5;
                        } else {
                            centerSprite.setText(StoryLoader.script.texts[eventStep], 11);
                            countdown = 7;
                        }
                    }
                } else if (countdown == 14) {
                    if (key == -1 || key == 50) {
                        hits--;
                        if (hits < 0) {
                            hits = 4;
                        }
                    } else if (key == -2 || key == 56) {
                        hits = (hits + 1) % 5;
                    } else if (key == -5 || key == 53 || key == -6) {
                        // Saving opens the slot screen only when hasSavedGame holds. Otherwise the
                        // code screen opens and returns here to 14.
                        if (hits == 0) {
                            if (hasSavedGame()) {
                                moveDirection = 1;
                                saveSlot = 0;
                                countdown = 11;
                            } else {
                                mode = 0;
                                codeOption = 0;
                                nextState = 14;
                                countdown = 25;
                            }
                        } else if (hits == 1) {
                            cursor = 0;
                            MusicPlayer.play("menu");
                            countdown = 1;
                        } else if (hits == 2) {
                            if (hasSavedGame()) {
                                mode = 7;
                            } else {
                                mode = 0;
                                codeOption = 0;
                            }
                            nextState = 14;
                            countdown = 25;
                        } else if (hits == 3) {
                            // actionCode 1 makes closing the help text return to the system menu
                            // instead of the title.
                            actionCode = 1;
                            dialog.setText("           游戏帮助\n游戏按键：\n方向上为数字键２或导航上键；方向下为数字键８或导航下键；方向左为数字键４或导航左键；方向右为数字键６或导航右键；确认为数字键５或左软键或导航中键；返回为数字键７或右软键；音乐开关为＃键。\n游戏资费：\n本游戏资费为８元，通过购买验证码的方式支付，购买后在用户验证菜单里验证后，就可以终身畅玩游戏。\n独家发行：\n示例发行公司\n客服电话：\n000-00000000\n客服传真：\n000-00000001\n客服信箱：\nsupport@publisher.example\n游戏官方网站：\nhttp://www.publisher.example\n手机网站：\nhttp://wap.publisher.example\n内容提供：\n示例工作室\n示例内容公司\n \n       制作人员名单\n制作人：张三\n \n游戏策划：李四\n               王五\n脚本编写：王五\n \n程序开发：赵六\n               张三\n \n美术设计：李四\n               钱七\n \n游戏测试：孙八\n               周九\n               吴十", 11);
                            countdown = 3;
                        } else if (hits == 4) {
                            countdown = 5;
                        }
                    } else if (key == 55 || key == -7) {
                        countdown = 5;
                    }
                } else if (countdown == 18) {
                    if (key == -1 || key == 50 || key == -2 || key == 56) {
                        // Up and down toggle. Option 0 starts the fight; option 1 returns to the
                        // place menu.
                        hits = (hits + 1) % 2;
                    } else if (key == -5 || key == 53 || key == -6) {
                        if (hits == 0) {
                            mode = 0;
                            cursor = 0;
                            cursor2 = -1;
                            // Multiplying before dividing keeps the tenth steps. With hp 200, a
                            // bonus of -1, 0 or 1 gives 180, 200 or 220.
                            enemyHp = GameState.guestTemplates[enemyId].hp * (10 + attackBonus) / 10;
                            enemyHp2 = enemyHp;
                            MusicPlayer.play("fight");
                            countdown = 19;
                        } else {
                            countdown = 6;
                        }
                    }
                } else if (countdown == 19) {
                    // The first key in a fight only resets boostTurns and frameCount and opens the
                    // command list; the key itself is not acted on.
                    if (mode == 0) {
                        boostTurns = 0;
                        frameCount = 0;
                        mode++;
                    } else if (mode == 1) {
                        if (key == -1 || key == 50 || key == -3 || key == 52) {
                            cursor--;
                            if (cursor < 0) {
                                cursor = 4;
                            }
                        } else if (key == -2 || key == 56 || key == -4 || key == 54) {
                            cursor = (cursor + 1) % 5;
                        } else if (key == -5 || key == 53 || key == -6) {
                            if (cursor == 2) {
                                // Flee
                                if (enemyId < 25) {
                                    // Random fights use enemy ids 0 to 24 and scripted ones use 25
                                    // and up, so only random fights can be fled.
                                    if (rollPercent(50)) {
                                        alertBox.setText("阿枫逃跑成功！", 11);
                                        MusicPlayer.play("game");
                                        nextState = 5;
                                    } else {
                                        alertBox.setText("阿枫逃跑失败！", 11);
                                        nextState = 19;
                                    }
                                } else {
                                    alertBox.setText("不能逃跑！", 11);
                                }
                            } else if (cursor == 3) {
                                // Rest
                                alertBox.setText("阿枫休息。\n厨力值增加：\n精元值增加：", 11);
                            } else {
                                int itemCount = 0;
                                if (cursor == 1) {
                                    itemCount = player.getGuestCount();
                                    if (itemCount == 0) {
                                        alertBox.setText("没有任何道具！\n", 11);
                                    }
                                } else if (cursor == 4) {
                                    itemCount = player.getCollectibleCount();
                                    if (itemCount == 0) {
                                        alertBox.setText("没有任何组合技！\n", 11);
                                    }
                                } else {
                                    itemCount = player.getDishCount();
                                }
                                // Ceiling division into pages of seven rows: 14 entries give 2
                                // pages, 15 give 3. An empty item or combo list still sets its
                                // alert text and moves on; mode 2 then sends it back to the
                                // command list.
                                if (itemCount % 7 == 0) {
                                    pageCount = itemCount / 7;
                                } else {
                                    pageCount = (itemCount / 7) + 1;
                                }
                                // Reopening the dish list keeps the previous page and row. That
                                // happens when cursor is 0 and cursor2 is already 0. Any other
                                // list restarts at page 0, row 0. So does the first dish list of a
                                // fight, because cursor2 starts each fight at -1.
                                if (cursor != 0 || cursor2 != 0) {
                                    lastKey = 0;
                                    hits = 0;
                                }
                                cursor2 = cursor;
                            }
                            mode++;
                        }
                    } else if (mode == 2) {
                        if (cursor == 2) {
                            if (enemyId < 25) {
                                // nextState doubles as the flee result here: mode 1 set it to 5 on
                                // success and 19 on failure. A failed flee and a rest both
                                // continue in mode 4 from animFrame 39.
                                if (nextState == 5) {
                                    countdown = nextState;
                                } else {
                                    animFrame = 39;
                                    mode = 4;
                                }
                            } else {
                                mode = 1;
                            }
                        } else if (cursor == 3) {
                            animFrame = 39;
                            mode = 4;
                        } else if ((cursor == 1 && player.getGuestCount() == 0) || (cursor == 4 && player.getCollectibleCount() == 0)) {
                            mode = 1;
                        } else if (key == -1 || key == 50) {
                            hits--;
                            if (hits < 0) {
                                if (lastKey == pageCount - 1) {
                                    int count = 0;
                                    if (cursor == 1) {
                                        count = player.getGuestCount();
                                    } else if (cursor == 4) {
                                        count = player.getCollectibleCount();
                                    } else {
                                        count = player.getDishCount();
                                    }
                                    // Row count of the last page is the remainder, or a full 7
                                    // when the count divides evenly. With 16 dishes the last page
                                    // has 2 rows, so moving up from row 0 there lands on row 1.
                                    if ((count % 7) == 0) {
                                        count = 7;
                                    } else {
                                        count %= 7;
                                    }
                                    hits = count - 1;
                                } else {
                                    hits = 6;
                                }
                            }
                        } else if (key == -2 || key == 56) {
                            // Down wraps within the current page. On the last page the modulus is
                            // its row count, elsewhere 7.
                            if (lastKey == pageCount - 1) {
                                int count = 0;
                                if (cursor == 1) {
                                    count = player.getGuestCount();
                                } else if (cursor == 4) {
                                    count = player.getCollectibleCount();
                                } else {
                                    count = player.getDishCount();
                                }
                                if ((count % 7) == 0) {
                                    count = 7;
                                } else {
                                    count %= 7;
                                }
                                hits = (hits + 1) % count;
                            } else {
                                hits = (hits + 1) % 7;
                            }
                        } else if (key == -3 || key == 52) {
                            lastKey--;
                            if (lastKey < 0) {
                                lastKey = pageCount - 1;
                            }
                            hits = 0;
                        } else if (key == -4 || key == 54) {
                            lastKey++;
                            if (lastKey == pageCount) {
                                lastKey = 0;
                            }
                            hits = 0;
                        } else if (key == -5 || key == 53 || key == -6) {
                            if (cursor == 0) {
                                // The list position is row + 7 * page. Dishes and combos need at
                                // least their energy cost, otherwise the key does nothing. Items
                                // are used without a check.
                                int dishId = player.getDishAt(hits + 7 * lastKey);
                                if (player.energy >= GameState.dishTemplates[dishId].energyCost) {
                                    animFrame = -1;
                                    mode = 3;
                                }
                            } else if (cursor == 4) {
                                int collectId = player.getCollectibleAt(hits + 7 * lastKey);
                                if (player.energy >= GameState.recipeTemplates[collectId].energyCost) {
                                    animFrame = -1;
                                    mode = 3;
                                }
                            } else {
                                animFrame = -1;
                                mode = 3;
                            }
                        } else if (key == 55 || key == -7) {
                            mode = 1;
                        }
                    } else {
                        // Modes 3 and 4 ignore keys. Returning here also skips setting
                        // initialized2.
                        if (mode != 5) {
                            return;
                        }
                        // A random fight returns straight to the map.
                        if (enemyId < 25) {
                            countdown = 5;
                        } else {
                            // && binds tighter than ||, so the id list (25, 26, 38 and 44 to 49)
                            // only counts when soundEnabled is false. In that case any other
                            // scripted enemy, and every id of 50 or more, ends in the game-over
                            // screen instead of continuing the story.
                            if (soundEnabled ||
                                (enemyId == 25 || enemyId == 26 || enemyId == 38 || enemyId >= 44) && enemyId < 50) {
                                if (coins == 35 && soundEnabled) {
                                    eventStep += 1;
                                } else if (coins == 35 && !soundEnabled) {
                                    eventStep += 3;
                                } else if (coins == 43 && soundEnabled) {
                                    eventStep += 1;
                                } else if (coins == 43 && !soundEnabled) {
                                    eventStep += 7;
                                } else if (coins == 8 && soundEnabled) {
                                    eventStep += 1;
                                } else if (coins == 8 && !soundEnabled) {
                                    eventStep += 4;
                                } else if (coins == 44) {
                                    if (eventStep == 3 && !soundEnabled) {
                                        eventStep += 9;
                                    } else if (eventStep == 5 && !soundEnabled) {
                                        eventStep += 7;
                                    } else if (eventStep == 7) {
                                        if (soundEnabled) {
                                            player.unlockDish(13);
                                            eventStep += 1;
                                        } else {
                                            player.unlockDish(11);
                                            eventStep += 3;
                                        }
                                    } else {
                                        eventStep += 1;
                                    }
                                } else {
                                    eventStep += 1;
                                }
                                centerSprite.setText(StoryLoader.script.texts[eventStep], 11);
                                countdown = 7;
                            } else {
                                dialog.setText(" \n \n \n \n          游戏结束", 11);
                                countdown = 21;
                                cursor = 0;
                                nextState = 1;
                            }
                        }
                        // Runs for every outcome of mode 5, including the game-over screen.
                        MusicPlayer.play("game");
                    }
                } else if (countdown == 25) {
                    // Modes 9 and 10 show the two help texts. Confirm scrolls until the end and
                    // then returns to the menu; back returns at once.
                    if (mode >= 9) {
                        if (key == -1 || key == 50) {
                            centerSprite.scrollUp();
                        } else if (key == -2 || key == 56) {
                            centerSprite.scrollDown();
                        } else if (key == -5 || key == 53 || key == -6) {
                            if (!centerSprite.isAtEnd()) {
                                centerSprite.scrollDown();
                            } else {
                                mode = 0;
                            }
                        } else if (key == 55 || key == -7) {
                            mode = 0;
                        }
                    } else if (mode == 8) {
                        mode = 0;
                    } else if (mode >= 6) {
                        countdown = nextState;
                    } else if (mode >= 4) {
                        mode = 0;
                    } else if (mode == 3) {
                        // Only -5 and -6 start entry from mode 3; the digit key 5 is not accepted
                        // here.
                        if (key == -5 || key == -6) {
                            codeInput = "";
                            mode = 2;
                        }
                    } else if (mode == 2) {
                        // Only digit keys append, as their value key - 48 ('0' is 48). So the 5
                        // key enters a digit here rather than confirming. Input stops growing at
                        // 12 digits.
                        if (key >= 48 && key <= 57) {
                            if (codeInput.length() < 12) {
                                codeInput = codeInput + (key - 48);
                            }
                        } else if (key == 42) {
                            codeInput = "";
                        } else if (key == -5 || key == -6) {
                            mode = -1;
                        } else if (key == -7) {
                            mode = 0;
                        }
                    } else {
                        // Negative modes ignore keys, and returning here skips setting
                        // initialized2.
                        if (mode < 0) {
                            return;
                        }
                        if (key == -1 || key == 50) {
                            if (mode == 0) {
                                codeOption--;
                                if (codeOption < 0) {
                                    codeOption = 4;
                                }
                            }
                        } else if (key == -2 || key == 56) {
                            if (mode == 0) {
                                codeOption = (codeOption + 1) % 5;
                            }
                        } else if (key == -5 || key == 53 || key == -6) {
                            if (mode == 0) {
                                if (codeOption == 0) {
                                    codeInput = "";
                                    mode = 2;
                                } else if (codeOption == 1) {
                                    eventIndex = 0;
                                    mode = 1;
                                } else if (codeOption == 2) {
                                    mode = 8;
                                } else if (codeOption == 3) {
                                    centerSprite.setText("买验证码帮助：\n１．验证码是通过发送短信购买的。\n２．购买验证码同时会开通手机钱包，开通手机钱包是免费的。所以您可能会收到短信告知您的钱包密码。这条短信也是免费的。\n３．验证码会通过短信通知您，为１２位。您收到后请用笔抄下来，然后到游戏验证中输入。\n４．如果您的手机钱包里的余额不足以购买这个游戏的验证码，请先为钱包充值。请点击菜单中的“钱包充值”按钮进行联网充值。\n５．如果您点击确定购买验证码后没有收到任何短信回复。可能是因为您所属地区的短信服务出现故障，请用手机登陆http://wap.publisher.example，找到本游戏专区的支付系统里购买。", 11);
                                    mode = 9;
                                } else {
                                    centerSprite.setText("游戏验证帮助：\n１．输入游戏验证码后，如果手机提示您联网，请点击确定。\n２．联网认证过程中，手机键盘是无法进行操作的，请耐心等待。\n３．如果验证失败请检查验证码的输入是否有误。\n４．一个验证码只能使用一次，多次使用将无效。", 11);
                                    mode = 10;
                                }
                            } else if (mode == 1) {
                                mode = 0;
                            }
                        } else if (key == -7) {
                            // Back leaves the code screen for nextState only from its menu.
                            if (mode == 0) {
                                countdown = nextState;
                            } else if (mode == 1) {
                                mode = 0;
                            }
                        }
                    }
                } else if (countdown == 15) {
                    if (key == -1 || key == 50) {
                        if (mode == 0) {
                            hits--;
                            if (hits < 0) {
                                hits = 3;
                            }
                        } else if (mode == 2) {
                            lastKey--;
                            if (lastKey < 0) {
                                lastKey = pageCount - 1;
                            }
                        }
                    } else if (key == -2 || key == 56) {
                        if (mode == 0) {
                            hits = (hits + 1) % 4;
                        } else if (mode == 2) {
                            lastKey++;
                            if (lastKey == pageCount) {
                                lastKey = 0;
                            }
                        }
                    } else if (key == -5 || key == 53 || key == -6) {
                        if (mode == 0) {
                            if (hits == 0) {
                                mode = 1;
                            } else if (hits == 1) {
                                int dishCount = player.getDishCount();
                                // Five dishes per page here, rounded up: 11 dishes give 3 pages.
                                if (dishCount % 5 == 0) {
                                    pageCount = dishCount / 5;
                                } else {
                                    pageCount = (dishCount / 5) + 1;
                                }
                                lastKey = 0;
                                mode = 2;
                            } else if (hits == 2) {
                                cursor = 0;
                                mode = 3;
                            } else {
                                countdown = 6;
                            }
                        } else if (mode == 1 || mode == 2 || mode == 3) {
                            mode = 0;
                        }
                    } else if (key == 55 || key == -7) {
                        if (mode == 0) {
                            countdown = 6;
                        } else if (mode == 1 || mode == 2 || mode == 3) {
                            mode = 0;
                        }
                    }
                } else if (countdown == 12) {
                    if (key == -1 || key == 50 || key == -2 || key == 56) {
                        // Option 0 pays and refills; option 1 only leaves. Both return to the
                        // place menu.
                        hits = (hits + 1) % 2;
                    } else if (key == -5 || key == 53 || key == -6) {
                        if (hits == 0) {
                            // Rest costs 10 plus 10 for every full 15 levels: level 14 pays 10,
                            // level 15 pays 20, level 30 pays 30. Health and energy are then
                            // refilled to their maximums.
                            player.addMoney(-((player.level / 15) * 10 + 10));
                            player.health = player.maxHealth();
                            player.energy = player.maxEnergy();
                        }
                        countdown = 6;
                    }
                } else if (countdown == 17) {
                    if (key == -1 || key == 50) {
                        if (mode == 0) {
                            hits--;
                            if (hits < 0) {
                                // The recipe grid has four pages, and the last holds only rows 0
                                // to 2. Up from page 0, row 0 wraps to page 3, row 2. Up from row
                                // 0 of any other page goes to row 4 of the page before.
                                lastKey--;
                                if (lastKey < 0) {
                                    lastKey = 3;
                                    hits = 2;
                                } else {
                                    hits = 4;
                                }
                            }
                        } else if (mode == 1) {
                            cursor = (cursor + 1) % 2;
                        }
                    } else if (key == -2 || key == 56) {
                        if (mode == 0) {
                            hits++;
                            if (hits > 4) {
                                lastKey++;
                                hits = 0;
                            } else if (lastKey == 3 && hits > 2) {
                                lastKey = 0;
                                hits = 0;
                            }
                        } else if (mode == 1) {
                            cursor = (cursor + 1) % 2;
                        }
                    } else if (key == -4 || key == 54) {
                        if (mode == 0) {
                            lastKey++;
                            if (lastKey == 4) {
                                lastKey = 0;
                            }
                            hits = 0;
                        }
                    } else if (key == -3 || key == 52) {
                        if (mode == 0) {
                            lastKey--;
                            if (lastKey < 0) {
                                lastKey = 3;
                            }
                            hits = 0;
                        }
                    } else if (key == -5 || key == 53 || key == -6) {
                        if (mode == 0) {
                            // The recipe index is page * 5 + row, from 0 to 17. Only entries not
                            // yet owned and for which isRecipeReady holds open the purchase
                            // prompt. The price is kept in eventIndex until the prompt is
                            // answered.
                            if (player.collectibles[lastKey * 5 + hits] == 0 && player.isRecipeReady(lastKey * 5 + hits)) {
                                cursor = 0;
                                eventIndex = player.recipeCost(lastKey * 5 + hits);
                                mode = 1;
                            }
                        } else if (mode == 1) {
                            if (cursor == 0) {
                                // Buying needs money of at least the price. Confirm closes the
                                // prompt either way; after the shortage message, state 9 comes
                                // back to 17.
                                if (player.money < eventIndex) {
                                    centerSprite.setText("您的金钱不够！", 11);
                                    nextState = 17;
                                    countdown = 9;
                                } else {
                                    player.addMoney(-eventIndex);
                                    player.collectibles[lastKey * 5 + hits] = 1;
                                }
                            }
                            mode = 0;
                        }
                    } else if ((key == 55 || key == -7) && mode == 0) {
                        countdown = 6;
                    }
                } else if (countdown == 16) {
                    if (key == -1 || key == 50) {
                        if (mode == 0) {
                            hits--;
                            if (hits < 0) {
                                hits = 3;
                            }
                        } else if (mode == 1) {
                            // Up from page 0, row 0 wraps to page 1, row 1, the seventh slot. Up
                            // from page 1, row 0 goes to page 0, row 4.
                            cursor--;
                            if (cursor < 0) {
                                lastKey--;
                                if (lastKey < 0) {
                                    lastKey = 1;
                                    cursor = 1;
                                } else {
                                    cursor = 4;
                                }
                            }
                        } else if (mode == 2) {
                            cursor--;
                            // Sell list, five rows per page. Wrapping back from the first page
                            // lands on the last row of the final page, which holds guestCount % 5
                            // rows or a full 5. With 12 items that is page 2, row 1.
                            if (cursor < 0) {
                                lastKey--;
                                if (lastKey < 0) {
                                    lastKey = pageCount - 1;
                                    int guestCount = player.getGuestCount();
                                    if (guestCount % 5 == 0) {
                                        cursor = 4;
                                    } else {
                                        cursor = (guestCount % 5) - 1;
                                    }
                                } else {
                                    cursor = 4;
                                }
                            }
                        } else if (mode == 3) {
                            cursor = (cursor + 1) % 2;
                        } else if (mode == 4 || mode == 5) {
                            eventIndex = (eventIndex + 1) % 2;
                        }
                    } else if (key == -2 || key == 56) {
                        if (mode == 0) {
                            hits = (hits + 1) % 4;
                        } else if (mode == 1) {
                            // Down past row 4 of page 0 continues on page 1. Down past row 1 of
                            // page 1 wraps to page 0, row 0.
                            cursor++;
                            if (cursor > 4) {
                                cursor = 0;
                                lastKey++;
                            } else if (lastKey == 1 && cursor > 1) {
                                cursor = 0;
                                lastKey--;
                            }
                        } else if (mode == 2) {
                            cursor++;
                            int limit = player.getGuestCount() % 5;
                            if (limit == 0) {
                                limit = 5;
                            }
                            // && binds tighter than ||. This advances a page after row 4, or on
                            // the last page after its final row; past the last page it wraps to
                            // page 0.
                            if (cursor > 4 || lastKey == pageCount - 1 && cursor > limit - 1) {
                                cursor = 0;
                                lastKey++;
                                if (lastKey > pageCount - 1) {
                                    lastKey = 0;
                                }
                            }
                        } else if (mode == 3) {
                            cursor = (cursor + 1) % 2;
                        } else if (mode == 4 || mode == 5) {
                            eventIndex = (eventIndex + 1) % 2;
                        }
                    } else if (key == -5 || key == 53 || key == -6) {
                        if (mode == 0) {
                            if (hits == 0) {
                                // The stock row follows the place: cell 4 uses row 0, cell 1 row
                                // 1, cell 9 row 2, any other cell row 3.
                                if (cellIndex == 4) {
                                    recipeSet = 0;
                                } else if (cellIndex == 1) {
                                    recipeSet = 1;
                                } else if (cellIndex == 9) {
                                    recipeSet = 2;
                                } else {
                                    recipeSet = 3;
                                }
                                lastKey = 0;
                                cursor = 0;
                                mode = 1;
                            } else if (hits == 1) {
                                int guestCount = player.getGuestCount();
                                if (guestCount == 0) {
                                    centerSprite.setText("您没有任何物品！", 11);
                                    mode = 0;
                                    nextState = 16;
                                    countdown = 9;
                                } else {
                                    if (guestCount % 5 == 0) {
                                        pageCount = guestCount / 5;
                                    } else {
                                        pageCount = (guestCount / 5) + 1;
                                    }
                                    lastKey = 0;
                                    cursor = 0;
                                    mode = 2;
                                }
                            } else if (hits == 2) {
                                // This option only works with under 50 money and no items.
                                // Otherwise a message is shown and the screen returns to the shop.
                                if (player.money < 50 && player.getGuestCount() == 0) {
                                    cursor = 0;
                                    mode = 3;
                                } else {
                                    centerSprite.setText("别装穷！", 11);
                                    mode = 0;
                                    nextState = 16;
                                    countdown = 9;
                                }
                            } else {
                                countdown = 6;
                            }
                        } else if (mode == 1) {
                            eventIndex = 0;
                            mode = 4;
                        } else if (mode == 2) {
                            eventIndex = 0;
                            mode = 5;
                        } else if (mode == 3) {
                            if (cursor == 0) {
                                // One of four penalties chosen at random: lose 1 or 2 fame, lose
                                // all experience, or lose half of it rounded down. The 30 money is
                                // paid in every case.
                                int fame = Math.abs(random.nextInt()) % 4;
                                if (fame == 0) {
                                    player.changeFame(-1);
                                } else if (fame == 1) {
                                    player.changeFame(-2);
                                } else if (fame == 2) {
                                    player.experience = 0;
                                } else {
                                    player.experience /= 2;
                                }
                                player.money += 30;
                            }
                            mode = 0;
                        } else if (mode == 4 || mode == 5) {
                            if (eventIndex == 0) {
                                if (mode == 4) {
                                    // One row of seven item ids per shop. The two buy pages cover
                                    // slots 0 to 4 and 5 to 6, read as page * 5 + row.
                                    int itemId = eventTable[recipeSet][lastKey * 5 + cursor];
                                    if (player.money < GameState.itemTemplates[itemId].price) {
                                        centerSprite.setText("您的金钱不够！", 11);
                                        nextState = 16;
                                        countdown = 9;
                                    } else {
                                        player.addMoney(-GameState.itemTemplates[itemId].price);
                                        player.guests[itemId]++;
                                    }
                                } else {
                                    int itemId = player.getGuestAt(lastKey * 5 + cursor);
                                    // Items sell back for four fifths of their price, rounded down
                                    // by integer division: price 25 gives 20, price 12 gives 9.
                                    player.addMoney((GameState.itemTemplates[itemId].price * 4) / 5);
                                    player.guests[itemId]--;
                                    int guestCount = player.getGuestCount();
                                    if (guestCount == 0) {
                                        centerSprite.setText("您已没有道具可卖！", 11);
                                        // The last item is gone, so mode is lowered by 2 here.
                                        // Together with the -3 below, the shop sits on its menu
                                        // (mode 0) when the message screen returns to state 16.
                                        mode -= 2;
                                        nextState = 16;
                                        countdown = 9;
                                    } else {
                                        if (guestCount % 5 == 0) {
                                            // Re-page after the sale and restart at the first
                                            // entry, since the sold slot may no longer exist.
                                            pageCount = guestCount / 5;
                                        } else {
                                            pageCount = (guestCount / 5) + 1;
                                        }
                                        lastKey = 0;
                                        cursor = 0;
                                    }
                                }
                            }
                            // Steps back from the confirm prompt to its list: mode 4 becomes 1
                            // (buy list) and 5 becomes 2 (sell list). When the last item was sold,
                            // mode was already lowered by 2 above, so 5 - 2 - 3 lands on the shop
                            // menu at 0.
                            mode -= 3;
                        }
                    } else if (key == 55 || key == -7) {
                        if (mode == 0) {
                            countdown = 6;
                        } else if (mode == 1 || mode == 2) {
                            mode = 0;
                        }
                    }
                } else if (countdown == 13) {
                    if (key == -1 || key == 50) {
                        if (mode == 1 || mode == 3) {
                            hits = (hits + 1) % 2;
                        } else if (mode == 6) {
                            hits--;
                            if (hits < 0) {
                                hits = 2;
                            }
                        } else if (mode == 9) {
                            hits--;
                            if (hits < 0) {
                                hits = 3;
                            }
                        }
                    } else if (key == -2 || key == 56) {
                        if (mode == 1 || mode == 3) {
                            hits = (hits + 1) % 2;
                        } else if (mode == 6) {
                            hits = (hits + 1) % 3;
                        } else if (mode == 9) {
                            hits = (hits + 1) % 4;
                        }
                    } else if (key == -5 || key == 53 || key == -6) {
                        if (mode == 1) {
                            if (hits == 0) {
                                player.addMoney(-20);
                                // Playing costs 20. The three rounds draw from 68, 57 and 57
                                // questions, so cultureQuiz must hold at least 68 entries and
                                // techniqueQuiz and foodQuiz at least 57 each.
                                eventIndex = Math.abs(random.nextInt()) % 68;
                                hits = 0;
                                mode++;
                            } else {
                                countdown = 6;
                            }
                        } else if (mode == 2 || mode == 5 || mode == 8) {
                            // These modes sit between drawing a question and answering it; confirm
                            // moves on.
                            mode++;
                        } else if (mode == 3) {
                            // Prizes rise each round: 10, 20 and 30 money, for questions with two,
                            // three and four answers. Any wrong answer moves to mode 11, where
                            // confirm leaves for the place menu.
                            if (hits == GameState.cultureQuiz[eventIndex].answer) {
                                player.addMoney(10);
                                mode++;
                            } else {
                                mode = 11;
                            }
                        } else if (mode == 4) {
                            eventIndex = Math.abs(random.nextInt()) % 57;
                            hits = 0;
                            mode++;
                        } else if (mode == 6) {
                            if (hits == GameState.techniqueQuiz[eventIndex].answer) {
                                player.addMoney(20);
                                mode++;
                            } else {
                                mode = 11;
                            }
                        } else if (mode == 7) {
                            eventIndex = Math.abs(random.nextInt()) % 57;
                            hits = 0;
                            mode++;
                        } else if (mode == 9) {
                            if (hits == GameState.foodQuiz[eventIndex].answer) {
                                player.addMoney(30);
                                mode++;
                            } else {
                                mode = 11;
                            }
                        } else {
                            countdown = 6;
                        }
                    }
                } else if (countdown == 11) {
                    if (key == -1 || key == 50) {
                        saveSlot--;
                        if (saveSlot < 0) {
                            saveSlot = 2;
                        }
                    } else if (key == -2 || key == 56) {
                        saveSlot = (saveSlot + 1) % 3;
                    } else if (key == -5 || key == 53 || key == -6) {
                        // moveDirection says why the slot screen opened: 0 from the title menu to
                        // load, 1 from the system menu to save. Back returns to whichever screen
                        // opened it.
                        if (moveDirection == 0) {
                            // Load game
                            int[] saveData = SaveStore.loadSummary(saveSlot);
                            // Loading needs a summary whose first value is 1 and isUnlocked for
                            // the slot. The map then opens on cell 2 in the left column.
                            if (saveData[0] == 1 && player.isUnlocked(saveSlot)) {
                                column = 0;
                                cellIndex = 2;
                                MusicPlayer.play("game");
                                countdown = 5;
                            }
                        } else {
                            // Save game
                            if (player.canStart(saveSlot)) {
                                countdown = 14;
                            }
                        }
                    } else if (key == 55 || key == -7) {
                        if (moveDirection == 0) {
                            countdown = 1;
                        } else {
                            countdown = 14;
                        }
                    }
                }
            } else if (key == -5 || key == 53 || key == -6) {
                countdown = 6;
            }
        } else if (key == -5 || key == 53 || key == -6) {
            // Scrolling text screens 2, 3 and 22: confirm scrolls until the end and only then
            // moves on. The intro (2) goes to state 4 from animFrame 0 and help (3) goes back to
            // its caller. An ending (22) shows the game-over text, which leads to the title.
            if (!dialog.isAtEnd()) {
                dialog.scrollDown();
            } else if (countdown == 2) {
                animFrame = 0;
                countdown = 4;
            } else if (countdown == 3) {
                if (actionCode == 0) {
                    countdown = 1;
                } else {
                    countdown = 14;
                }
            } else {
                dialog.setText(" \n \n \n \n          游戏结束", 11);
                countdown = 21;
                cursor = 0;
                nextState = 1;
            }
        } else if (key == -1 || key == 50) {
            dialog.scrollUp();
        } else if (key == -2 || key == 56) {
            dialog.scrollDown();
        } else if (key == 55 || key == -7) {
            // Back skips the intro or help at once; endings (22) cannot be skipped.
            if (countdown == 2) {
                animFrame = 0;
                countdown = 4;
            } else if (countdown == 3) {
                if (actionCode == 0) {
                    countdown = 1;
                } else {
                    countdown = 14;
                }
            }
        }

        // Set after every handled key. The early returns above leave it unchanged.
        initialized2 = true;
    }

    /**
     * Returns one of three lines for each type; types above 5 use the last set. If rollPercent(n)
     * succeeds n percent of the time, the lines come out about 34%, 33% (66% × 50%) and 33%.
     */
    public final String pickQuote(int type) {
        if (type == 0) {
            if (rollPercent(34)) return "看招！";
            else if (rollPercent(50)) return "看我的！";
            else return "尝尝这招！";
        } else if (type == 1) {
            if (rollPercent(34)) return "啊呀呀~~";
            else if (rollPercent(50)) return "出绝招了！";
            else return "哼哼哈兮！";
        } else if (type == 2) {
            if (rollPercent(34)) return "宜智取！";
            else if (rollPercent(50)) return "变变变！";
            else return "以柔克刚！";
        } else if (type == 3) {
            if (rollPercent(34)) return "不能动~~";
            else if (rollPercent(50)) return "小子使诈！";
            else return "你耍赖~~";
        } else if (type == 4) {
            if (rollPercent(34)) return "雕虫小技！";
            else if (rollPercent(50)) return "小菜一碟！";
            else return "差的远呢！";
        } else if (type == 5) {
            if (rollPercent(34)) return "马马虎虎！";
            else if (rollPercent(50)) return "不碍事！";
            else return "还挺得住！";
        } else {
            if (rollPercent(34)) return "好厉害！";
            else if (rollPercent(50)) return "大意了~~";
            else return "我不服~~";
        }
    }
}
