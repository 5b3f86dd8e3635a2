/*
 * Runs a full-screen cooking role-playing game on one canvas: a background thread in run repaints
 * and advances timed states, paint draws whichever screen the byte field screen names, and
 * keyPressed moves between screens, menus and story steps. The three share plain fields rather
 * than per-screen objects: screen picks the screen, mode its sub-state, row, cursor, page and
 * choice the selection, eventId with eventStep the story position, and player holds the lasting
 * GameState. Paint does more than draw: some branches load images, apply fight damage and items,
 * credit rewards or verify a code. Screen 20 must run first, because it loads the sprites and
 * builds the panels and player that every later screen uses.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import jlyz.gameapi.basic.Dimension;
import jlyz.gameapi.basic.Point;
import jlyz.gameapi.basic.Rect;
import jlyz.gameapi.util.ImageLoader;
import jlyz.gameapi.util.Panel;
import jlyz.gameapi.util.Sprite;

public final class GameCanvas extends FullCanvas implements Runnable {

    // ===== 常量 =====
    static final Dimension screenSize = new Dimension(176, 208);
    /**
     * Size of the lower text board: full width and 110 high. Placed at y 98, it reaches the bottom
     * of the 208-pixel screen.
     */
    static final Dimension bigBoard = new Dimension(176, 110);
    /**
     * Size of the fight message area. mapArea places it at (9, 2), so it spans x 9 to 163 and y 2
     * to 129.
     */
    static final Dimension mapSize = new Dimension(155, 128);
    /**
     * The rect spans the whole 176x208 screen.
     */
    static final Rect screenArea = new Rect(
        new Point(0, 0), screenSize);
    /**
     * Area of boardBox. It starts at y 98, just below the 176x98 scene panels that screens 7, 10
     * and 12 to 18 draw with a clip of that height.
     */
    static final Rect boardArea = new Rect(
        new Point(0, 98), bigBoard);
    /**
     * Area of alertBox, the panel that screen 19 uses for fight lists and messages.
     */
    static final Rect mapArea = new Rect(
        new Point(9, 2), mapSize);
    /**
     * Where dialog and alertBox draw their next icon, near the bottom right of the full screen.
     */
    static final Point bottomRightPoint = new Point(160, 190);
    /**
     * Where boardBox draws its next icon, just above its own top edge at y 98.
     */
    static final Point boardNextPos = new Point(160, 92);
    // ===== 存档 =====
    private RecordStore saveStore;
    /**
     * Owning MIDlet. The last entry of the title menu calls its notifyDestroyed to end the
     * program.
     */
    private MIDlet midlet;

    // ===== 游戏对象 =====
    private GameState player;
    /**
     * Full-screen text panel on the bkboard image. Screens 2, 3, 21 and 22 show it, and screen 4
     * draws chapter titles in it. It is built in the last loading step of screen 20, so it is null
     * before then.
     */
    private Panel dialog;
    /**
     * Lower-board text panel for story lines, place talk, the inn, school, shop, menus and
     * messages. Paint often calls setText just before draw, so those screens rebuild their text on
     * every repaint.
     */
    private Panel boardBox;
    /**
     * Fight message panel. Screen 19 fills it with the item, dish or combo list, the flee and rest
     * messages, and the result text.
     */
    private Panel alertBox;
    // ===== 标志位 =====
    private boolean running;
    /**
     * Repaint request shared by the thread and the handlers. keyPressed sets it after each handled
     * key, run repaints on every pass while it is set, and most paint branches clear it once they
     * have drawn. The loading steps of screens 20 and 24 and the verify step of 25 set it or leave
     * it set, so they keep being repainted.
     */
    private boolean needsRepaint;
    /**
     * Outcome of the last fight. run sets it when one side is finished, and the result screen, the
     * post-fight story step and the ending text of event 35 read it.
     */
    private boolean won;
    /**
     * Current screen id, 0 to 25. paint, keyPressed and run all branch on it. A handler changes
     * screens by assigning it and relying on the repaint that follows.
     */
    private byte screen;
    /**
     * Screen to go to after a message. Screens 9 and 21 jump to it on any key, and screen 25 exits
     * to it. In a fight, flee sets it to 5 on success and 19 on failure, and the next key reads it
     * to tell which one happened.
     */
    private byte nextState;
    /**
     * Why the save-slot screen 11 opened: 0 means load, from the title menu, and 1 means save,
     * from the system menu.
     */
    private byte slotAction;
    /**
     * Which screen the help text (screen 3) closes to: 0 for the title menu and 1 for the system
     * menu.
     */
    private byte helpCaller;

    // ===== 计数器 =====
    private int cursor = 0;
    /**
     * Cursor value of the last list opened in the current fight, or -1 at the start of each fight.
     * It lets the dish list keep its page and row between turns.
     */
    private int lastFightList = -1;
    /**
     * Shared frame counter. The chapter fade counts 0 to 31, a player action runs from -1 up to 39
     * and the enemy turn from 39 up to 79. run advances it, and paint ties its drawing and its
     * game effects to particular values.
     */
    private int animFrame = 0;
    /**
     * Half of the big map on show, 0 for left and 1 for right. The map image shifts 176 pixels per
     * column. Cells 0 to 7 belong to column 0 and cells 8 to 14 to column 1.
     */
    private int column = 0;
    /**
     * Selected map cell, 0 to 14. Column 0 covers 0 to 7 and column 1 covers 8 to 14. It starts at
     * 0, so before anything changes it, getDialogue answers from the cellIndex == 0 branch.
     */
    private int cellIndex = 0;
    /**
     * Selected option on the place screen, 0 to 9. It indexes tileCodes[cellIndex] for the
     * option's kind and menuPoints for its position. It also picks the scene frame in screens 7
     * and 10.
     */
    private int placeOption = 0;
    /**
     * Page of place options. Page 0 shows options 0 to 5 and page 1 shows 6 to 9, and the middle
     * map image shifts 176 pixels per page. Only the map's confirm key sets it, so a place shows a
     * single page.
     */
    private int placePage;
    /**
     * Current story event, passed to StoryLoader.loadStory. It also keys the scene overrides, step
     * jumps, choice effects and story opponents. Value 0 is the opening story.
     */
    private int eventId = 0;
    /**
     * Index of the current line in StoryLoader.script. texts gives the board text, and codes gives
     * a portrait or a control code: 26 a choice, 27 a fight and 28 the end of the event.
     */
    private int eventStep = 0;
    /**
     * Option picked on the two-way choice screen 8, 0 or 1.
     */
    private int choice = 0;
    /**
     * Cursor row shared by many menus (system menu, inn, school, view and recipe lists, fight
     * lists). Each screen either resets it to 0 on entry or keeps it.
     */
    private int row = 0;
    /**
     * Sub-state of the current screen. Its meaning differs per screen (loading step, menu page,
     * fight phase, verification step), so a screen change that needs a fresh start must set it
     * too.
     */
    private int mode = 0;
    /**
     * Current page of a paged list. It is used with pageCount, the number of pages, by the view,
     * shop, recipe and fight lists.
     */
    private int page = 0;
    private int pageCount = 0;
    /**
     * Row of shopStock for the open shop, picked from cellIndex when Buy is chosen: cell 4 gives
     * 0, cell 1 gives 1, cell 9 gives 2 and any other cell gives 3.
     */
    private int shop;
    /**
     * Selected entry of the verification menu, 0 to 4. Entry 0 opens code input, 1 and 2 show
     * fixed texts, and 3 and 4 open the two help texts.
     */
    private int codeOption;
    /**
     * Story path in event 25, 0 to 2. It is set when the event starts, from the largest of
     * skills[1], skills[2] and skills[0]. It picks the step jumps inside the event and the final
     * stage 51, 54 or 57.
     */
    private int branch;
    /**
     * Set by the first choice in event 13, 0 or 1. When the story ends at stage 12, it sends the
     * next stage to 13 or 25.
     */
    private int pathChoice;
    /**
     * Multi-purpose value. It holds the quiz question index in the school, the yes/no cursor in
     * shop confirmations and the price of the recipe being learned. In a fight it holds the id of
     * the active boost, whose name comes from boostNames.
     */
    private int eventIndex;
    /**
     * Opponent id, an index into GameState.guestTemplates. Ids below 25 are the random place
     * opponents and 25 and up are story opponents. The id also picks the portrait frame, the
     * damage tier and the dish groups that hit weakly.
     */
    private int enemyId;
    /**
     * Enemy HP at the start of the fight and now. Random fights scale the template hp by
     * levelBonus, and story fights take it unscaled. enemyHp is clamped at 0 once the enemy is
     * beaten.
     */
    private int enemyMaxHp;
    private int enemyHp;
    /**
     * Dish the enemy picked at frame 45 of its turn. Frame 62 reads it for the damage.
     */
    private int chosenDish;
    /**
     * Random shift of -1, 0 or 1 to a random opponent's level, set when a place fight is offered.
     * It feeds the HP, enemy damage, reward and dish-drop formulas. Story fights do not set it.
     */
    private int levelBonus;
    /**
     * Turns left on the active boost. run lowers it by one after each enemy turn the player
     * survives, and every boost check requires it to be above zero.
     */
    private int boostTurns;
    /**
     * Highlighted save slot, 0 to 2. Up and down wrap around.
     */
    private int saveSlot;
    /**
     * Source rectangle written by setSpriteFrame. Drawing code clips to frameWidth by frameHeight
     * at the target and shifts the sheet by frameX and frameY, so only that frame shows.
     */
    private int frameX;
    private int frameY;
    private int frameWidth;
    private int frameHeight;
    /**
     * Digits typed on the verification screen, at most 12. After the verify step it holds the
     * string SaveStore.verifyCode returned, and the failure message shows it.
     */
    private String codeInput;

    // ===== 字体 =====
    private Font font;

    // ===== 随机数 =====
    private Random random = new Random(System.currentTimeMillis());

    /**
     * Set when the last damage roll was a high roll. dishDamage sets it for the player's dishes
     * and frame 62 sets it for the enemy. Each use clears it before rolling and reads it
     * afterwards to draw the Critical label.
     */
    private boolean critical;
    /**
     * Set once the result screen of a fight has applied its penalty or rewards, and cleared when
     * that screen is left. The last win's rewards are kept below for its repaints.
     */
    private boolean resultApplied;
    private int rewardMoney;
    private int rewardExp;
    /**
     * Dish dropped by the last win, or -1 when none was dropped.
     */
    private int dishReward;
    /**
     * Whether the last win's experience raised the level, as returned by addExperience.
     */
    private boolean levelUp;
    /**
     * Dish granted by the practice bonus on the last win, or -1.
     */
    private int bonusDish;

    /**
     * Effect of the last player action. 0 means none, 1 a special effect that only shows the
     * banner, and 2 to 6 a finishing bonus read by the result screen. The first key of a fight and
     * each action at frame 22 reset it to 0.
     */
    private int specialEffect;

    // ===== 生命周期 =====
    private boolean hidden;

    /**
     * Sprites loaded during the loading screen 20 and kept for the session. logoImage, logo1Image,
     * menuImage, saveImage and save1Image are different: paint loads them each time it draws their
     * screen and drops them afterwards.
     */
    private Sprite boardImage;
    private Sprite boardBgImage;
    private Sprite nextImage;
    private Sprite logoImage;
    private Sprite logo1Image;
    private Sprite menuImage;
    private Sprite selectImage;
    private Sprite select2Image;
    private Sprite bigMapImage;
    private Sprite midMapImage;
    private Sprite sceneImage;
    private Sprite headsImage;
    private Sprite knifeImage;
    private Sprite starImage;
    private Sprite moonImage;
    private Sprite cityImage;
    private Sprite city1Image;
    private Sprite fightImage;
    private Sprite fightEffectImage;
    private Sprite fightFailImage;
    private Sprite saveImage;
    private Sprite save1Image;

    // 7 行 x 15 列
    static final byte[][] tileLayouts = {
        {2, 1, 1, 0, 1, 2, 2, 1, 0, 0, 0, 0, 0, 0, 0},
        {2, 1, 1, 0, 1, 2, 2, 1, 2, 1, 0, 0, 0, 0, 0},
        {2, 1, 1, 0, 1, 2, 2, 1, 2, 1, 0, 0, 1, 2, 0},
        {0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 0},
        {2, 1, 1, 1, 1, 2, 2, 1, 2, 1, 0, 0, 1, 2, 1},
        {0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 0, 0},
        {2, 1, 1, 0, 1, 2, 2, 1, 2, 1, 0, 0, 1, 2, 1}
    };

    // ===== 坐标点 =====
    static final Point[] cellPoints = {
        new Point(65, 28),
        new Point(40, 50),
        new Point(120, 50),
        new Point(105, 80),
        new Point(60, 100),
        new Point(50, 120),
        new Point(110, 140),
        new Point(120, 160),
        new Point(50, 25),
        new Point(70, 50),
        new Point(45, 80),
        new Point(60, 100),
        new Point(25, 130),
        new Point(10, 150),
        new Point(80, 170),
    };

    // 15 行 x 10 列
    static final byte[][] tileCodes = {
        {0, 0, 0, 0, 0, 0, 7, 8, 9, 6},
        {1, 2, 3, 4, 5, 6, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 7, 8, 9, 6},
        {0, 0, 0, 0, 0, 0, 7, 0, 0, 6},
        {0, 2, 3, 4, 0, 6, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 7, 8, 9, 6},
        {0, 0, 0, 0, 0, 0, 7, 8, 9, 6},
        {0, 2, 0, 4, 5, 6, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 7, 8, 9, 6},
        {1, 0, 3, 4, 0, 6, 0, 0, 0, 0},
        {1, 0, 3, 0, 0, 6, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 7, 8, 9, 6},
        {1, 2, 0, 0, 5, 6, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 7, 8, 9, 6},
        {0, 0, 0, 0, 0, 0, 7, 8, 0, 6}
    };

    // ===== 菜单坐标点 =====
    static final Point[] menuPoints = {
        new Point(45, 12),
        new Point(100, 12),
        new Point(145, 40),
        new Point(15, 100),
        new Point(45, 145),
        new Point(100, 145),
        new Point(45, 10),
        new Point(20, 35),
        new Point(10, 60),
        new Point(10, 85)
    };

    // ===== 文字标签 =====
    static final String[] cuisineNames = {"杂", "川", "粤", "孔", "素", "南", "暗"};
    /**
     * Rank letters, indexed by a dish template's rank from 0 to 4. Ranks 2 to 4 also get a quality
     * caption in the attack animation.
     */
    static final String[] rankNames = {"D", "C", "B", "A", "S"};

    // ===== 组合名称 =====
    static final String[] boostNames = {"川", "粤", "孔", "素", "南", "暗", "封", "封", "加", "加", "减", "减"};

    // 4 行 x 7 列
    /**
     * Shop stock. The row is chosen by shop, and each row lists seven item indices shown as
     * two pages.
     */
    static final int[][] shopStock = {
        {12, 0, 1, 8, 13, 14, 9},
        {15, 2, 3, 10, 16, 17, 11},
        {18, 4, 5, 6, 19, 20, 7},
        {14, 17, 20, 6, 9, 11, 7}
    };

    // ===== 坐标点 =====
    static final Point[] cursorPoints = {
        new Point(105, 100),
        new Point(135, 125),
        new Point(120, 155),
        new Point(85, 155),
        new Point(75, 125)
    };

    // ===== 功能菜单名 =====
    static final String[] menuNames = {"菜谱", "道具", "逃跑", "休息", "组合"};

    /**
     * Called when the canvas is hidden. While hidden is set, run stops advancing fight animations,
     * so a fight pauses until showNotify.
     */
    public final void hideNotify() {
        hidden = true;
    }

    /**
     * Called when the canvas is shown again. It clears hidden so fight animations resume.
     */
    public final void showNotify() {
        hidden = false;
    }

    /**
     * Sets up the canvas and starts the game thread. screen starts at 20 and needsRepaint is true,
     * so run's first repaints drive the loading steps. player, the panels and most sprites stay
     * null until the last of those steps.
     */
    public GameCanvas(MIDlet mid) {
        midlet = mid;
        running = true;
        hidden = false;
        mode = 0;
        needsRepaint = true;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Menu music starts at once, while loading is still running.
        MusicPlayer.play("menu");
        screen = 20;
        // The thread starts last, after every field that run reads has been set.
        new Thread(this).start();
    }

    /**
     * Draws the current screen, chosen by screen and usually by mode. Some branches also change
     * game state: the inn and school switch to a message when money is short, the fight frames
     * apply damage and items, the result screen credits rewards, and screens 20, 24 and 25 load
     * data or verify a code. Most branches clear needsRepaint. Branches that return without
     * clearing it keep run repainting.
     */
    public final void paint(Graphics g) {
        // Every screen uses the small system font, set at the start of each paint.
        g.setFont(font);

        switch (screen) {
            case 0:
                // Logo screen: white background plus a logo loaded for this paint only. run shows
                // it for one second and then moves to the title menu.
                g.setColor(0xffffff);
                g.fillRect(0, 0, 176, 208);
                logoImage = new Sprite(ImageLoader.load("/logo.png"));
                g.drawImage(logoImage.getImage(), 24, 51, Graphics.TOP | Graphics.LEFT);
                logoImage = null;
                return;

            case 1:
                // Title menu. The menu picture is loaded on each paint, and the pointer moves 12
                // pixels per entry, so cursor 0 to 4 gives y 148 to 196.
                menuImage = new Sprite(ImageLoader.load("/menu.png"));
                g.drawImage(menuImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(selectImage.getImage(), 75, 148 + 12 * cursor, Graphics.TOP | Graphics.LEFT);
                menuImage = null;
                needsRepaint = false;
                return;

            case 2:
            case 3:
            case 21:
            case 22:
                // Full-screen text screens: intro (2), help (3), game over (21) and ending (22).
                // Each draws dialog, whose text keyPressed set before switching screens.
                g.setColor(0xffffff);
                dialog.draw(g);
                needsRepaint = false;
                return;

            case 4:
                // Fade colour: frames 0 to 15 brighten in steps of 0x111111 up to 0xffffff, and
                // frames 16 to 31 darken back as 31 - animFrame. For example, frame 20 gives
                // 0x111111 * 11 = 0xbbbbbb. The colour is the one current when dialog.draw runs.
                if (animFrame < 16) {
                    g.setColor(0x111111 * animFrame);
                } else {
                    g.setColor(0x111111 * (31 - animFrame));
                }

                // Chapter title for the stage just reached. The stages tested are the ones
                // keyPressed sends to this fade, plus 0 for a new game. Any other stage, such as
                // 44, gets the title in the final else.
                if (player.stage == 0) {
                    dialog.setText(" \n \n \n \n      \u5e8f\u7ae0  \u521d\u51fa\u8305\u5e90", 0x0b);
                } else if (player.stage == 3) {
                    dialog.setText(" \n \n \n \n      \u4e00\u7ae0  \u98ce\u4e91\u4e4d\u8d77", 0x0b);
                } else if (player.stage == 6) {
                    dialog.setText(" \n \n \n \n      \u4e8c\u7ae0  \u521d\u9732\u950b\u8292", 0x0b);
                } else if (player.stage == 10) {
                    dialog.setText(" \n \n \n \n      \u4e09\u7ae0  \u5cf0\u56de\u8def\u8f6c", 0x0b);
                } else if (player.stage == 15 || player.stage == 27) {
                    dialog.setText(" \n \n \n \n      \u56db\u7ae0  \u67f3\u6697\u82b1\u660e", 0x0b);
                } else if (player.stage == 19 || player.stage == 31) {
                    dialog.setText(" \n \n \n \n      \u4e94\u7ae0  \u4e4c\u4e91\u853d\u65e5", 0x0b);
                } else if (player.stage == 23 || player.stage == 35) {
                    dialog.setText(" \n \n \n \n      \u516d\u7ae0  \u6c34\u843d\u77f3\u51fa", 0x0b);
                } else if (player.stage == 51 || player.stage == 54 || player.stage == 57) {
                    dialog.setText(" \n \n \n \n      \u7ec8\u7ae0  \u5c0f\u5c4b\u8bba\u53a8", 0x0b);
                } else if (player.stage == 37 || player.stage == 38) {
                    dialog.setText(" \n \n \n \n      \u56db\u7ae0  \u8d70\u6295\u65e0\u8def", 0x0b);
                } else if (player.stage == 41) {
                    dialog.setText(" \n \n \n \n      \u4e94\u7ae0  \u8bef\u5165\u6b67\u9014", 0x0b);
                } else {
                    dialog.setText(" \n \n \n \n      \u7ec8\u7ae0  \u5dc5\u5cf0\u4e4b\u6218", 0x0b);
                }

                // needsRepaint is not cleared here, because run repaints on each fade frame
                // itself.
                dialog.draw(g);
                return;

            case 5:
                // World map. The big map image is shifted by 176 pixels for the right column, and
                // region, from player.getRegion, chooses the row of tileLayouts that says which
                // cells are open.
                g.drawImage(bigMapImage.getImage(), -column * 176, 0, Graphics.TOP | Graphics.LEFT);
                int region = player.getRegion();

                // Visits the cells of the shown column: 0 to 7 for column 0 and 8 to 14 for column
                // 1, since the bound 7 * column + 8 is 8 or 15. Layout value 0 hides a cell, 1
                // draws the select marker and 2 the select2 marker.
                for (int i = 8 * column; i < 7 * column + 8; i++) {
                    if (tileLayouts[region][i] > 0) {
                        // The clip keeps a single 16x16 marker from the sheet.
                        g.setClip(cellPoints[i].getX(), cellPoints[i].getY(), 16, 16);

                        if (tileLayouts[region][i] == 1) {
                            g.drawImage(selectImage.getImage(), cellPoints[i].getX(), cellPoints[i].getY(), Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(select2Image.getImage(), cellPoints[i].getX(), cellPoints[i].getY(), Graphics.TOP | Graphics.LEFT);
                        }

                        // Frame i of sheet 0 is the name label of cell i. It is drawn 10 px to the
                        // right of the cell point and 3 px above it.
                        setSpriteFrame(0, i);
                        // The clip uses frameWidth by frameHeight as the frame size, and the sheet
                        // is shifted by frameX and frameY. setSpriteFrame must run before each
                        // clip that uses them.
                        g.setClip(cellPoints[i].getX() + 10, cellPoints[i].getY() - 3, frameWidth, frameHeight);
                        g.drawImage(cityImage.getImage(), cellPoints[i].getX() + 10 - frameX,
                                cellPoints[i].getY() - 3 - frameY, Graphics.TOP | Graphics.LEFT);
                    }
                }

                // The knife cursor is drawn beside the selected cell only while cellIndex is not
                // below the first cell of the shown column.
                if (cellIndex >= column * 8) {
                    g.setClip(cellPoints[cellIndex].getX() + 5, cellPoints[cellIndex].getY() - 5, 20, 20);
                    g.drawImage(knifeImage.getImage(), cellPoints[cellIndex].getX() + 5, cellPoints[cellIndex].getY() - 5, Graphics.TOP | Graphics.LEFT);
                }

                needsRepaint = false;
                return;

            case 6:
                // Place screen. The middle map is shifted by placePage, the place name is frame
                // cellIndex of sheet 0, and the options of the shown page are drawn from sheet 1.
                g.drawImage(midMapImage.getImage(), -placePage * 176, 0, Graphics.TOP | Graphics.LEFT);
                setSpriteFrame(0, cellIndex);
                // Narrower frames are pushed right by 6 px per 16 px below 80. For example,
                // frameWidth 32 gives x = 55 + 3*6 = 73.
                g.setClip(55 + (5 - frameWidth / 16) * 6, 50, frameWidth, frameHeight);
                g.drawImage(cityImage.getImage(), 55 + (5 - frameWidth / 16) * 6 - frameX, 50 - frameY, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xdddddd);

                // placePage 0 visits options 0 to 5 and page 1 visits 6 to 9, since the bound 6 +
                // 4 * placePage is 6 or 10. Options whose tileCodes value is 0 are not drawn.
                for (int i = placePage * 6; i < 6 + 4 * placePage; i++) {
                    if (tileCodes[cellIndex][i] != 0) {
                        setSpriteFrame(1, i);
                        g.setClip(menuPoints[i].getX(), menuPoints[i].getY(), frameWidth, frameHeight);
                        g.drawImage(city1Image.getImage(), menuPoints[i].getX() - frameX, menuPoints[i].getY() - frameY, Graphics.TOP | Graphics.LEFT);
                    }
                }

                // The knife marks the selected option, 5 px to the right of its icon.
                g.setClip(menuPoints[placeOption].getX() + 5, menuPoints[placeOption].getY(), 20, 20);
                g.drawImage(knifeImage.getImage(), menuPoints[placeOption].getX() + 5, menuPoints[placeOption].getY(), Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 176, 208);
                // Status strip: level and experience as numbers, then health in red and energy in
                // blue as bars that are 47 px wide when full.
                g.drawString(new Integer(player.level).toString(), 35, 175, Graphics.TOP | Graphics.LEFT);
                g.drawString(new Integer(player.experience).toString(), 150, 175, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xff0000);
                g.fillRect(37, 193, player.health * 47 / player.maxHealth(), 4);
                g.setColor(0x0000ff);
                g.fillRect(120, 192, player.energy * 47 / player.maxEnergy(), 4);
                needsRepaint = false;
                return;

            case 7:
                // Some story steps replace the scene: after a given step of events 3, 5, 6, 14,
                // 16, 18 and 26, a fixed frame of sheet 2 is shown instead of the one for the
                // place option.
                if (eventId == 3 && eventStep > 8) {
                    setSpriteFrame(2, 8);
                } else if (eventId == 5 && eventStep > 8) {
                    setSpriteFrame(2, 6);
                } else if (eventId == 6 && eventStep > 16 && eventStep < 31) {
                    setSpriteFrame(2, 7);
                } else if (eventId == 14 && eventStep > 24) {
                    setSpriteFrame(2, 1);
                } else if (eventId == 16 && eventStep > 2) {
                    setSpriteFrame(2, 6);
                } else if (eventId == 18 && eventStep > 10) {
                    setSpriteFrame(2, 1);
                } else if (eventId == 26 && eventStep > 23 && eventStep <= 50) {
                    setSpriteFrame(2, 6);
                } else if (eventId == 26 && eventStep > 50) {
                    setSpriteFrame(2, 1);
                } else {
                    // With no override, the scene is the sheet 2 frame for the place option chosen
                    // on the place screen.
                    setSpriteFrame(2, placeOption);
                }

                // The clip is the full 176x98 panel, so only the selected scene of the sheet
                // shows.
                g.setClip(0, 0, frameWidth, frameHeight);
                g.drawImage(sceneImage.getImage(), -frameX, -frameY, Graphics.TOP | Graphics.LEFT);

                int stepCode = StoryLoader.script.codes[eventStep];

                if (stepCode < 25) {
                    g.setClip(3, 50, 48, 48);
                    // The portrait sheet holds 48 px tiles in rows of five. For example, stepCode
                    // 7 is column 2, row 1, giving offset (-96, -48). Codes of 25 or more draw no
                    // portrait.
                    g.drawImage(headsImage.getImage(), 3 - 48 * (stepCode % 5), 50 - 48 * (stepCode / 5), Graphics.TOP | Graphics.LEFT);
                }

                g.setColor(0xffffff);
                // The story text is drawn on the board below the scene and portrait.
                boardBox.draw(g);
                needsRepaint = false;
                return;

            case 8:
                g.setColor(0xffffff);
                // Choice screen. drawCurrent draws the board, the knife marks choice 0 or 1 at
                // rows 45 px apart, and the portrait is the heads tile at (144, 0).
                boardBox.drawCurrent(g);
                g.drawImage(knifeImage.getImage(), 30, 112 + 45 * choice, Graphics.TOP | Graphics.LEFT);
                g.setClip(3, 50, 48, 48);
                g.drawImage(headsImage.getImage(), -141, 50, Graphics.TOP | Graphics.LEFT);
                needsRepaint = false;
                return;

            case 9:
                g.setColor(0xffffff);
                // Message screen 9: only the board. Any key goes on to nextState.
                boardBox.draw(g);
                needsRepaint = false;
                return;

            case 10:
                // Talk screen 10: the scene for the place option, the heads tile at (192, 48) as
                // portrait, and the line from getDialogue that keyPressed put on the board.
                setSpriteFrame(2, placeOption);
                g.setClip(0, 0, frameWidth, frameHeight);
                g.drawImage(sceneImage.getImage(), -frameX, -frameY, Graphics.TOP | Graphics.LEFT);
                g.setClip(3, 50, 48, 48);
                g.drawImage(headsImage.getImage(), -189, 2, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);
                boardBox.draw(g);
                needsRepaint = false;
                return;

            case 11:
                // Save slots. Both pictures are loaded for this paint, and each of the three slots
                // sits in a 63 px band.
                saveImage = new Sprite(ImageLoader.load("/save.png"));
                save1Image = new Sprite(ImageLoader.load("/save1.png"));
                g.setColor(0xffffff);
                int[] slotData = null;
                g.drawImage(save1Image.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);

                for (int i = 0; i < 3; i++) {
                    g.drawImage(saveImage.getImage(), 0, 19 + 63 * i, Graphics.TOP | Graphics.LEFT);

                    // loadSummary gives the slot's summary. A first value of 0 marks an empty
                    // slot. Otherwise values 1 and 3 are drawn as numbers, and value 2 picks a
                    // chapter name.
                    if ((slotData = SaveStore.loadSummary(i))[0] == 0) {
                        g.drawString("\u7a7a\u5b58\u6863", 50, 48 + 63 * i, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawString(new Integer(slotData[1]).toString(), 45, 27 + 63 * i, Graphics.TOP | Graphics.LEFT);
                        g.drawString(new Integer(slotData[3]).toString(), 95, 27 + 63 * i, Graphics.TOP | Graphics.LEFT);

                        String chapterName;
                        // Value 2 is grouped like a story stage. Below 3, 3 to 5 and 6 to 9 each
                        // get their own name. 15 to 18, 27 to 30 and 37 to 40 share one name, as
                        // do 19 to 22, 31 to 34 and 41 to 43, and 23 to 24, 35 to 36 and 44 up.
                        // The rest (10 to 14, 25, 26) take the final else.
                        if (slotData[2] < 3) {
                            chapterName = "\u5e8f\u7ae0";
                        } else if (slotData[2] < 6) {
                            chapterName = "\u4e00\u7ae0";
                        } else if (slotData[2] < 10) {
                            chapterName = "\u4e8c\u7ae0";
                        } else if ((slotData[2] >= 15 && slotData[2] < 19) ||
                                (slotData[2] >= 27 && slotData[2] < 31) ||
                                (slotData[2] >= 37 && slotData[2] < 41)) {
                            chapterName = "\u56db\u7ae0";
                        } else if ((slotData[2] >= 19 && slotData[2] < 23) ||
                                (slotData[2] >= 31 && slotData[2] < 35) ||
                                (slotData[2] >= 41 && slotData[2] < 44)) {
                            chapterName = "\u4e94\u7ae0";
                        } else if ((slotData[2] >= 23 && slotData[2] < 25) ||
                                (slotData[2] >= 35 && slotData[2] < 37) ||
                                slotData[2] >= 44) {
                            chapterName = "\u7ec8\u7ae0";
                        } else {
                            chapterName = "\u4e09\u7ae0";
                        }

                        g.drawString(chapterName, 50, 48 + 63 * i, Graphics.TOP | Graphics.LEFT);
                    }
                }

                // The knife follows saveSlot, 63 px per slot.
                g.drawImage(knifeImage.getImage(), 60, 45 + 63 * saveSlot, Graphics.TOP | Graphics.LEFT);
                saveImage = null;
                save1Image = null;
                needsRepaint = false;
                return;

            case 12:
                g.setClip(0, 0, 176, 98);
                g.drawImage(sceneImage.getImage(), 0, -196, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);

                // Inn price: 10 per 15 levels plus 10, using integer division. For example, level
                // 32 costs 32 / 15 * 10 + 10 = 30. The key handler charges the same formula.
                int cost = player.level / 15 * 10 + 10;

                // Mode 0 runs once per visit. A player who is short of money is sent to message
                // screen 9, which returns to the place, and the early return leaves needsRepaint
                // set so that message is drawn. Otherwise mode 1 skips this check on later
                // repaints.
                if (mode == 0) {
                    if (player.money < cost) {
                        boardBox.setText("\u7a77\u5149\u86cb\uff0c\u6eda\u51fa\u53bb\uff01", 0x0b);
                        screen = 9;
                        nextState = 6;
                        repaint();
                        return;
                    }
                    mode++;
                }

                // The offer shows price and money. row 0 and 1 put the knife on the two answer
                // lines, 15 px apart.
                boardBox.setText("\u5ba2\u5b98\uff0c\u60a8\u8981\u4f4f\u5e97\u5417\uff1f\n" +
                        "\u53ea\u8981\u7eb9\u94f6" + cost + "\u4e24\u800c\u5df2\u3002\n" +
                        "    \u662f\n" +
                        "    \u5426\n" +
                        "            \u91d1\u94b1\uff1a" + player.money, 0x0b);
                boardBox.draw(g);
                g.setClip(30, 142 + 15 * row, 20, 20);
                g.drawImage(knifeImage.getImage(), 30, 142 + 15 * row, Graphics.TOP | Graphics.LEFT);
                needsRepaint = false;
                return;

            case 13:
                // School. The scene is the sheet panel at (0, 294), and mode steps through a fee
                // check, the offer and three quiz rounds.
                g.setClip(0, 0, 176, 98);
                g.drawImage(sceneImage.getImage(), 0, -294, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);

                // Fee check, done once like the inn's: with less than 20 the school shows a
                // message and returns to the place.
                if (mode == 0) {
                    if (player.money < 20) {
                        boardBox.setText("\u51d1\u8db3\u5b66\u8d39\u518d\u6765\u5427\uff01", 0x0b);
                        screen = 9;
                        nextState = 6;
                        repaint();
                        return;
                    }
                    mode++;
                }

                // Mode 1 is the offer. Modes 2, 5 and 8 show a culture, technique and food
                // question, modes 3, 6 and 9 list their answers, and modes 4, 7 and 10 confirm a
                // correct answer. Any other mode (11) is the wrong-answer text.
                if (mode == 1) {
                    boardBox.setText("\u8981\u53c2\u52a0\u53a8\u827a\u6d4b\u8bd5\u5417\uff1f\n" +
                            "\u62a5\u540d\u8d39\u7eb9\u94f6\u4e8c\u5341\u4e24\u3002\n" +
                            "    \u662f\n" +
                            "    \u5426 \n" +
                            "            \u91d1\u94b1\uff1a" + player.money, 0x0b);
                    boardBox.draw(g);
                    g.setClip(30, 142 + 15 * row, 20, 20);
                    g.drawImage(knifeImage.getImage(), 30, 142 + 15 * row, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 2) {
                    // eventIndex was drawn at random by keyPressed when the round began: from 68
                    // culture questions, or from 57 for the technique and food rounds.
                    boardBox.setText(GameState.cultureQuiz[eventIndex].question, 0x0b);
                    boardBox.draw(g);
                } else if (mode == 3) {
                    // Culture questions offer two answers, technique three and food four. The
                    // knife marks row, which keyPressed compares with the question's answer.
                    boardBox.setText(" \n" + GameState.cultureQuiz[eventIndex].options[0] + "\n" +
                            GameState.cultureQuiz[eventIndex].options[1], 0x0b);
                    boardBox.draw(g);
                    g.setClip(20, 127 + 15 * row, 20, 20);
                    g.drawImage(knifeImage.getImage(), 20, 127 + 15 * row, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 4) {
                    boardBox.setText("\u6b63\u786e\uff0c\u83b7\u5f97\u7eb9\u94f6\u5341\u4e24\uff01\n" +
                            GameState.cultureQuiz[eventIndex].answer, 0x0b);
                    boardBox.draw(g);
                } else if (mode == 5) {
                    boardBox.setText(GameState.techniqueQuiz[eventIndex].question, 0x0b);
                    boardBox.draw(g);
                } else if (mode == 6) {
                    boardBox.setText(" \n" + GameState.techniqueQuiz[eventIndex].options[0] + "\n" +
                            GameState.techniqueQuiz[eventIndex].options[1] + "\n" +
                            GameState.techniqueQuiz[eventIndex].options[2], 0x0b);
                    boardBox.draw(g);
                    g.setClip(20, 127 + 15 * row, 20, 20);
                    g.drawImage(knifeImage.getImage(), 20, 127 + 15 * row, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 7) {
                    boardBox.setText("\u6b63\u786e\uff0c\u83b7\u5f97\u7eb9\u94f6\u4e8c\u5341\u4e24\uff01\n" +
                            GameState.techniqueQuiz[eventIndex].answer, 0x0b);
                    boardBox.draw(g);
                } else if (mode == 8) {
                    boardBox.setText(GameState.foodQuiz[eventIndex].question, 0x0b);
                    boardBox.draw(g);
                } else if (mode == 9) {
                    boardBox.setText(" \n" + GameState.foodQuiz[eventIndex].options[0] + "\n" +
                            GameState.foodQuiz[eventIndex].options[1] + "\n" +
                            GameState.foodQuiz[eventIndex].options[2] + "\n" +
                            GameState.foodQuiz[eventIndex].options[3], 0x0b);
                    boardBox.draw(g);
                    g.setClip(20, 127 + 15 * row, 20, 20);
                    g.drawImage(knifeImage.getImage(), 20, 127 + 15 * row, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 10) {
                    boardBox.setText("\u6b63\u786e\uff0c\u83b7\u5f97\u7eb9\u94f6\u4e09\u5341\u4e24\uff01\n" +
                            GameState.foodQuiz[eventIndex].answer, 0x0b);
                    boardBox.draw(g);
                } else {
                    // Wrong answer: any confirm then returns to the place.
                    boardBox.setText("\u9519\u8bef\uff0c\u4e0b\u6b21\u518d\u6765\u5427\uff01\n", 0x0b);
                    boardBox.draw(g);
                }

                needsRepaint = false;
                return;

            case 14:
                // System menu: five rows. In keyPressed, row 0 saves, 1 returns to the title, 2
                // opens verification, 3 shows help and 4 returns to the map.
                g.setClip(0, 0, 176, 98);
                g.drawImage(sceneImage.getImage(), 0, -98, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);
                boardBox.setText("\u7cfb\u7edf\u83dc\u5355\uff1a\n" +
                        "    \u5b58\u50a8\u6e38\u620f\n" +
                        "    \u9000\u51fa\u6e38\u620f\n" +
                        "    \u7528\u6237\u8ba4\u8bc1\n" +
                        "    \u6e38\u620f\u5e2e\u52a9\n" +
                        "    \u8fd4\u56de\u6e38\u620f\n", 0x0b);
                boardBox.draw(g);
                g.setClip(30, 127 + 15 * row, 20, 20);
                g.drawImage(knifeImage.getImage(), 30, 127 + 15 * row, Graphics.TOP | Graphics.LEFT);
                needsRepaint = false;
                return;

            case 15:
                // View menu. Mode 0 lists four rows (attributes, dish list, score, leave), and
                // modes 1 to 3 show those pages.
                g.setClip(0, 0, 176, 98);
                g.drawImage(sceneImage.getImage(), -176, -98, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);

                if (mode == 0) {
                    boardBox.setText("\u67e5\u770b\u83dc\u5355\uff1a\n" +
                            "    \u57fa\u672c\u5c5e\u6027\n" +
                            "    \u83dc\u8c31\u4e00\u89c8\n" +
                            "    \u6e38\u620f\u79ef\u5206\n" +
                            "    \u79bb\u5f00\n", 0x0b);
                    boardBox.draw(g);
                    g.setClip(30, 127 + 15 * row, 20, 20);
                    g.drawImage(knifeImage.getImage(), 30, 127 + 15 * row, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 1) {
                    // Attributes: the board holds only the labels, and the values are drawn on top
                    // at fixed positions that line up with them.
                    boardBox.setText("\u57fa\u672c\u5c5e\u6027\uff1a\n" +
                            "\u7ea7\u522b\uff1a          \u7ecf\u9a8c\uff1a\n" +
                            "\u53a8\u529b\uff1a\n" +
                            "\u7cbe\u5143\uff1a\n" +
                            "\u91d1\u94b1\uff1a          \u83dc\u8c31\uff1a\n" +
                            "\u9053\u5177\uff1a          \u7ec4\u5408\u6280\uff1a\n", 0x0b);
                    boardBox.draw(g);
                    g.setClip(0, 0, 176, 208);
                    g.drawString(new Integer(player.level).toString(), 50, 129, Graphics.TOP | Graphics.LEFT);
                    g.drawString(new Integer(player.experience).toString(), 128, 129, Graphics.TOP | Graphics.LEFT);
                    g.drawString("" + player.health + " / " + player.maxHealth(), 50, 144, Graphics.TOP | Graphics.LEFT);
                    g.drawString("" + player.energy + " / " + player.maxEnergy(), 50, 159, Graphics.TOP | Graphics.LEFT);
                    g.drawString(new Integer(player.money).toString(), 50, 174, Graphics.TOP | Graphics.LEFT);
                    g.drawString(new Integer(player.getDishCount()).toString(), 128, 174, Graphics.TOP | Graphics.LEFT);
                    g.drawString(new Integer(player.getItemCount()).toString(), 50, 189, Graphics.TOP | Graphics.LEFT);
                    g.drawString(new Integer(player.getRecipeCount()).toString(), 143, 189, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0x00ffff);
                    g.drawString("\u79bb\u5f00", 140, 100, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 2) {
                    // Dish list, five per page. Each row shows the dish name, its group from
                    // cuisineNames, its rank letter and its practice icons.
                    String[] dishGroups = new String[5];
                    String[] dishRanks = new String[5];
                    int[] dishLevels = new int[5];
                    String text = "\u83dc\u8c31\u4e00\u89c8\uff1a" + (page + 1) + " / " + pageCount + "\n";
                    int displayCount = 5;

                    // The last page shows the remainder of the dish count by 5, or a full 5 when
                    // there is none. For example, 12 dishes make 3 pages and the last one shows 2.
                    if (page == pageCount - 1) {
                        displayCount = player.getDishCount() % 5;
                        if (displayCount == 0) displayCount = 5;
                    }

                    for (int i = 0; i < displayCount; i++) {
                        int dishIndex = player.getDishAt(page * 5 + i);
                        text = text + GameState.dishTemplates[dishIndex].name + "\n";
                        // Dishes come in groups of seven indices, so dish 15 is in group 2 and
                        // takes cuisineNames[2].
                        dishGroups[i] = cuisineNames[dishIndex / 7];
                        dishRanks[i] = rankNames[GameState.dishTemplates[dishIndex].rank];
                        // player.dishes holds the practice value of each dish, which sets the
                        // icons below. Zero marks a dish the player does not own.
                        dishLevels[i] = player.dishes[dishIndex];
                    }

                    boardBox.setText(text + " \n \n \n \n \n", 0x0b);
                    boardBox.draw(g);
                    g.setClip(0, 0, 176, 208);

                    for (int i = 0; i < displayCount; i++) {
                        g.drawString(dishGroups[i], 90, 127 + 15 * i, Graphics.TOP | Graphics.LEFT);
                        g.drawString(dishRanks[i], 110, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);

                        // Practice display: each full 100 adds a step. 100..399 draws one to three
                        // starImage icons. From 400, the first icon becomes moonImage. From 700,
                        // two moonImage icons are drawn, and the third slot becomes starImage at
                        // 800 and moonImage at 900.
                        if (dishLevels[i] >= 100) {
                            if (dishLevels[i] >= 400 && dishLevels[i] < 700) {
                                g.drawImage(moonImage.getImage(), 128, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                if (dishLevels[i] >= 500) {
                                    g.drawImage(starImage.getImage(), 139, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                }
                                if (dishLevels[i] >= 600) {
                                    g.drawImage(starImage.getImage(), 150, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                }
                            } else if (dishLevels[i] >= 700) {
                                g.drawImage(moonImage.getImage(), 128, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(moonImage.getImage(), 139, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                if (dishLevels[i] >= 800) {
                                    if (dishLevels[i] >= 900) {
                                        g.drawImage(moonImage.getImage(), 150, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                    } else {
                                        g.drawImage(starImage.getImage(), 150, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                    }
                                }
                            } else {
                                g.drawImage(starImage.getImage(), 128, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                if (dishLevels[i] >= 200) {
                                    g.drawImage(starImage.getImage(), 139, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                }
                                if (dishLevels[i] >= 300) {
                                    g.drawImage(starImage.getImage(), 150, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                        }
                    }
                    g.setColor(0x00ffff);
                    g.drawString("\u79bb\u5f00", 140, 100, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 3) {
                    boardBox.setText("\u6e38\u620f\u79ef\u5206\uff1a" + new Integer(player.calculateScore()).toString(), 0x0b);
                    boardBox.draw(g);
                    g.setClip(0, 0, 176, 208);
                    g.setColor(0x00ffff);
                    g.drawString("\u79bb\u5f00", 140, 100, Graphics.TOP | Graphics.LEFT);
                }
                needsRepaint = false;
                return;

            case 16:
                // Shop. Mode 0 is the menu (buy, sell, beg, leave), 1 the buy list, 2 the sell
                // list, 3 the begging prompt, and 4 or 5 the buy or sell confirmation.
                g.setClip(0, 0, 176, 98);
                g.drawImage(sceneImage.getImage(), -176, -196, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);

                if (mode == 0) {
                    boardBox.setText("\u6b22\u8fce\u5149\u4e34\uff0c\u60a8\u6709\u4f55\u8d35\u5e72\uff1f\n" +
                            "    \u8d2d\u4e70\n" +
                            "    \u53d8\u5356\n" +
                            "    \u4e5e\u8ba8\n" +
                            "    \u79bb\u5f00\n" +
                            "            \u91d1\u94b1\uff1a" + player.money, 0x0b);
                    boardBox.draw(g);
                    g.setClip(0, 0, 176, 208);
                    g.drawImage(knifeImage.getImage(), 30, 127 + 15 * row, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 1) {
                    String text = "\u8d2d\u4e70\u9053\u5177\uff1a" + (page + 1) + " / " + 2 + "\n";
                    int displayCount = 5;

                    // The shop always offers the seven entries of its shopStock row, as 5 on the
                    // first page and 2 on the second.
                    if (page == 1) displayCount = 2;

                    for (int i = 0; i < displayCount; i++) {
                        // Each entry is shopStock[shop][page * 5 + i]. For example, shop 1, page
                        // 1, row 0 reads index 5, which is item 17.
                        text = text + "    " + GameState.itemTemplates[shopStock[shop][page * 5 + i]].name + "\n";
                    }

                    boardBox.setText(text + " \n \n \n \n \n", 0x0b);
                    boardBox.draw(g);
                    g.setClip(0, 0, 176, 208);
                    g.drawImage(knifeImage.getImage(), 30, 127 + 15 * cursor, Graphics.TOP | Graphics.LEFT);

                    for (int i = 0; i < displayCount; i++) {
                        // The columns show the item's price and how many the player owns.
                        g.drawString(new Integer(GameState.itemTemplates[shopStock[shop][page * 5 + i]].price).toString(),
                                105, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                        g.drawString(new Integer(player.items[shopStock[shop][page * 5 + i]]).toString(),
                                140, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                    }
                    g.setColor(0x00ffff);
                    g.drawString("\u79bb\u5f00", 140, 100, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 2) {
                    // Sell list: the player's owned items, five per page. The last page shows the
                    // remainder of the item count by 5, or 5.
                    int[] prices = new int[5];
                    int[] counts = new int[5];
                    String text = "\u53d8\u5356\u9053\u5177\uff1a" + (page + 1) + " / " + pageCount + "\n";
                    int displayCount = 5;

                    if (page == pageCount - 1) {
                        displayCount = player.getItemCount() % 5;
                        if (displayCount == 0) displayCount = 5;
                    }

                    for (int i = 0; i < displayCount; i++) {
                        int itemIndex = player.getItemAt(page * 5 + i);
                        text = text + "    " + GameState.itemTemplates[itemIndex].name + "\n";
                        // Items sell for four fifths of their price, truncated. For example, a
                        // price of 25 sells for 20.
                        prices[i] = GameState.itemTemplates[itemIndex].price * 4 / 5;
                        counts[i] = player.items[itemIndex];
                    }

                    boardBox.setText(text + " \n \n \n \n \n", 0x0b);
                    boardBox.draw(g);
                    g.setClip(0, 0, 176, 208);
                    g.drawImage(knifeImage.getImage(), 30, 127 + 15 * cursor, Graphics.TOP | Graphics.LEFT);

                    for (int i = 0; i < displayCount; i++) {
                        g.drawString(new Integer(prices[i]).toString(), 105, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                        g.drawString(new Integer(counts[i]).toString(), 140, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                    }
                    g.setColor(0x00ffff);
                    g.drawString("\u79bb\u5f00", 140, 100, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 3) {
                    // Begging prompt: yes or no, with the cursor 15 px per row from y 142.
                    boardBox.setText("\u4e5e\u8ba8\u80fd\u83b7\u5f97\u5c11\u91cf\u91d1\u94b1\uff0c\u4f46\u4f1a\u5f71\u54cd\u4eba\u7269\u5c5e\u6027\uff0c\u786e\u5b9a\uff1f\n" +
                            "    \u662f\n" +
                            "    \u5426\n" +
                            "            \u91d1\u94b1\uff1a" + player.money, 0x0b);
                    boardBox.draw(g);
                    g.setClip(0, 0, 176, 208);
                    g.drawImage(knifeImage.getImage(), 30, 142 + 15 * cursor, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 4 || mode == 5) {
                    // Confirmation for one item. Mode 4 takes it from the shop stock, mode 5 from
                    // the player's items, and eventIndex is the yes/no cursor.
                    int itemIndex = mode == 4 ? shopStock[shop][page * 5 + cursor] : player.getItemAt(page * 5 + cursor);
                    boardBox.setText(GameState.itemTemplates[itemIndex].name + "\n" +
                            GameState.itemTemplates[itemIndex].description + "\n" +
                            "    \u662f\n" +
                            "    \u5426\n" +
                            "            \u91d1\u94b1\uff1a" + player.money, 0x0b);
                    boardBox.draw(g);
                    g.setClip(0, 0, 176, 208);
                    g.drawImage(knifeImage.getImage(), 30, 142 + 15 * eventIndex, Graphics.TOP | Graphics.LEFT);
                }
                needsRepaint = false;
                return;

            case 17:
                // Recipe hall, reached from cell 2. Mode 0 lists recipes five per page and mode 1
                // shows one recipe's price and ingredients.
                g.setClip(0, 0, 176, 98);
                g.drawImage(sceneImage.getImage(), -176, -294, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);

                if (mode == 0) {
                    boolean[] canLearn = new boolean[5];
                    // The page count in the title is fixed at 4. keyPressed sets pageCount to 4 as
                    // well.
                    String text = "\u7ec4\u5408\u6280\u4e00\u89c8\uff1a" + (page + 1) + " / " + 4 + "\n";
                    int displayCount = 5;

                    // The last page holds 3 entries, so the list covers recipes 0 to 17.
                    if (page == pageCount - 1) displayCount = 3;

                    for (int i = 0; i < displayCount; i++) {
                        canLearn[i] = player.isRecipeReady(page * 5 + i);
                        text = text + "    " + GameState.recipeTemplates[page * 5 + i].name + "\n";
                    }

                    boardBox.setText(text + " \n \n \n \n \n", 0x0b);
                    boardBox.draw(g);
                    g.setClip(0, 0, 176, 208);
                    g.drawImage(knifeImage.getImage(), 30, 127 + 15 * row, Graphics.TOP | Graphics.LEFT);

                    for (int i = 0; i < displayCount; i++) {
                        // Each recipe is marked as owned (player.recipes non-zero), learnable
                        // (isRecipeReady) or not learnable.
                        if (player.recipes[page * 5 + i] != 0) {
                            g.drawString("\u5df2\u4fee\u5f97", 120, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                        } else if (canLearn[i]) {
                            g.drawString("\u53ef\u4fee\u4e60", 120, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawString("\u4e0d\u53ef\u4fee", 120, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    g.setColor(0x00ffff);
                    g.drawString("\u79bb\u5f00", 140, 100, Graphics.TOP | Graphics.LEFT);
                } else {
                    // Recipe detail: the price kept in eventIndex, the ingredient dishes and two
                    // actions. cursor marks learn or return.
                    boardBox.setText(GameState.recipeTemplates[page * 5 + row].name + "    \u4fee\u4e60\u8d39\uff1a" + eventIndex + "\n" +
                            " \n \n \n" +
                            "    \u4fee\u4e60\n" +
                            "    \u8fd4\u56de" +
                            "    \u91d1\u94b1\uff1a" + player.money, 0x0b);
                    boardBox.draw(g);
                    g.setClip(0, 0, 176, 208);
                    g.drawImage(knifeImage.getImage(), 30, 172 + 15 * cursor, Graphics.TOP | Graphics.LEFT);

                    // Ingredients fill two columns 70 px apart, two per row. For example,
                    // ingredient 3 lands at x 100, y 142.
                    for (int i = 0; i < GameState.recipeTemplates[page * 5 + row].ingredientCount; i++) {
                        g.drawString(GameState.dishTemplates[GameState.recipeTemplates[page * 5 + row].ingredients[i]].name,
                                30 + 70 * (i % 2), 127 + 15 * (i / 2), Graphics.TOP | Graphics.LEFT);
                    }
                }
                needsRepaint = false;
                return;

            case 18:
                // Challenge offer for a random opponent: its name, its level plus levelBonus, and
                // two rows (fight, leave).
                g.setClip(0, 0, 176, 98);
                g.drawImage(sceneImage.getImage(), -176, -294, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);
                boardBox.setText("\u8981\u6311\u6218\u53a8\u827a\u5417\uff1f\n" +
                        "\u5bf9\u624b\uff1a" + GameState.guestTemplates[enemyId].name + "\n" +
                        "\u7ea7\u522b\uff1a" + (GameState.guestTemplates[enemyId].level + levelBonus) + "\n" +
                        "    \u6311\u6218\n" +
                        "    \u79bb\u5f00\n", 0x0b);
                boardBox.draw(g);
                g.setClip(30, 157 + 15 * row, 20, 20);
                g.drawImage(knifeImage.getImage(), 30, 157 + 15 * row, Graphics.TOP | Graphics.LEFT);
                needsRepaint = false;
                return;

            case 19:
                // Fight intro: the player's portrait (heads tile at 144, 0) above and the
                // opponent's portrait from sheet 3 below. The first key moves on to the commands.
                if (mode == 0) {
                    g.drawImage(boardBgImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);

                    g.setClip(30, 20, 48, 48);
                    g.drawImage(headsImage.getImage(), -114, 20, Graphics.TOP | Graphics.LEFT);
                    g.setClip(100, 120, 48, 48);
                    setSpriteFrame(3, enemyId);
                    g.drawImage(headsImage.getImage(), 100 - frameX, 120 - frameY, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, 176, 208);
                    g.setColor(0xff0000);
                    g.drawString("VS", 80, 100, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xffffff);
                    g.drawString("\u963f\u67ab", 44, 70, Graphics.TOP | Graphics.LEFT);
                    g.drawString(GameState.guestTemplates[enemyId].name, 100, 170, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 1) {
                    // Command wheel: health and energy bars and numbers, the knife at
                    // cursorPoints[cursor], and the command name from menuNames.
                    g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xff0000);
                    g.fillRect(17, 166, player.health * 47 / player.maxHealth(), 4);
                    g.setColor(0x0000ff);
                    g.fillRect(17, 189, player.energy * 47 / player.maxEnergy(), 4);

                    g.setColor(0xffffff);
                    g.drawString(new Integer(player.health).toString(), 42, 152, Graphics.TOP | Graphics.LEFT);
                    g.drawString(new Integer(player.energy).toString(), 42, 175, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(knifeImage.getImage(), cursorPoints[cursor].getX(), cursorPoints[cursor].getY(), Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xffffff);
                    g.drawString(menuNames[cursor], 100, 136, Graphics.TOP | Graphics.LEFT);

                    // The active boost's name is shown while any turns remain.
                    if (boostTurns > 0) {
                        g.setColor(0xffff00);
                        g.drawString(boostNames[eventIndex], 150, 185, Graphics.TOP | Graphics.LEFT);
                    }

                    g.setColor(0x000000);
                    g.fillRect(17, 60, 47, 4);
                    g.setColor(0xff0000);
                    // Bar widths scale a value onto 47 px, truncating. For example, 45 of 90 gives
                    // 23 px. The divisor (enemyMaxHp, maxHealth, maxEnergy) must be non-zero.
                    g.fillRect(17, 60, enemyHp * 47 / enemyMaxHp, 4);

                    g.setClip(10, 86, 48, 48);
                    setSpriteFrame(3, enemyId);
                    g.drawImage(headsImage.getImage(), 10 - frameX, 86 - frameY, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 2) {
                    // After a command is confirmed: the list for dishes (0), items (1) or combos
                    // (4), seven per page, or a message in alertBox.
                    g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xff0000);
                    g.fillRect(17, 166, player.health * 47 / player.maxHealth(), 4);
                    g.setColor(0x0000ff);
                    g.fillRect(17, 189, player.energy * 47 / player.maxEnergy(), 4);
                    g.setColor(0xffffff);

                    // Items and combos show a list only when the player has some. An empty list
                    // falls to the final else, which draws the message keyPressed set.
                    if (cursor == 1 && player.getItemCount() != 0) {
                        int[] counts = new int[7];
                        int displayCount = 7;
                        String text = "";

                        // The last page shows the remainder by 7, or 7. For example, 9 items give
                        // 2 pages and the second shows 2.
                        if (page == pageCount - 1) {
                            displayCount = player.getItemCount() % 7;
                            if (displayCount == 0) displayCount = 7;
                        }

                        for (int i = 0; i < displayCount; i++) {
                            int itemIndex = player.getItemAt(page * 7 + i);
                            text = text + GameState.itemTemplates[itemIndex].name + "\n";
                            counts[i] = player.items[itemIndex];
                        }

                        alertBox.setText(text, 0x0b);
                        alertBox.draw(g);

                        for (int i = 0; i < displayCount; i++) {
                            g.drawString(new Integer(counts[i]).toString(), 110, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);
                        }
                        g.drawImage(knifeImage.getImage(), 30, 18 + 15 * row, Graphics.TOP | Graphics.LEFT);
                    } else if (cursor == 4 && player.getRecipeCount() != 0) {
                        int[] costs = new int[7];
                        int displayCount = 7;
                        String text = "";

                        if (page == pageCount - 1) {
                            displayCount = player.getRecipeCount() % 7;
                            if (displayCount == 0) displayCount = 7;
                        }

                        for (int i = 0; i < displayCount; i++) {
                            int recipeIndex = player.getRecipeAt(page * 7 + i);
                            text = text + GameState.recipeTemplates[recipeIndex].name + "\n";
                            costs[i] = GameState.recipeTemplates[recipeIndex].cost;
                        }

                        alertBox.setText(text, 0x0b);
                        alertBox.draw(g);

                        for (int i = 0; i < displayCount; i++) {
                            // A cost above the player's energy is drawn grey. keyPressed refuses
                            // to use such an entry.
                            if (player.energy < costs[i]) {
                                g.setColor(0xaaaaaa);
                            } else {
                                g.setColor(0x0000ff);
                            }
                            g.drawString(new Integer(costs[i]).toString(), 110, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);
                        }
                        g.drawImage(knifeImage.getImage(), 30, 18 + 15 * row, Graphics.TOP | Graphics.LEFT);
                    } else if (cursor == 0) {
                        int[] costs = new int[7];
                        int[] levels = new int[7];
                        int displayCount = 7;
                        String text = "";

                        if (page == pageCount - 1) {
                            displayCount = player.getDishCount() % 7;
                            if (displayCount == 0) displayCount = 7;
                        }

                        for (int i = 0; i < displayCount; i++) {
                            int dishIndex = player.getDishAt(page * 7 + i);
                            text = text + GameState.dishTemplates[dishIndex].name + "\n";
                            costs[i] = GameState.dishTemplates[dishIndex].cost;
                            levels[i] = player.dishes[dishIndex];
                        }

                        alertBox.setText(text, 0x0b);
                        alertBox.draw(g);

                        for (int i = 0; i < displayCount; i++) {
                            if (player.energy < costs[i]) {
                                g.setColor(0xaaaaaa);
                            } else {
                                g.setColor(0x0000ff);
                            }
                            g.drawString(new Integer(costs[i]).toString(), 110, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);

                            if (levels[i] >= 100) {
                                if (levels[i] >= 400 && levels[i] < 700) {
                                    g.drawImage(moonImage.getImage(), 128, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                    if (levels[i] >= 500) {
                                        g.drawImage(starImage.getImage(), 139, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                    }
                                    if (levels[i] >= 600) {
                                        g.drawImage(starImage.getImage(), 150, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                    }
                                } else if (levels[i] >= 700) {
                                    g.drawImage(moonImage.getImage(), 128, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                    g.drawImage(moonImage.getImage(), 139, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                    if (levels[i] >= 800) {
                                        if (levels[i] >= 900) {
                                            g.drawImage(moonImage.getImage(), 150, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                        } else {
                                            g.drawImage(starImage.getImage(), 150, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                        }
                                    }
                                } else {
                                    g.drawImage(starImage.getImage(), 128, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                    if (levels[i] >= 200) {
                                        g.drawImage(starImage.getImage(), 139, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                    }
                                    if (levels[i] >= 300) {
                                        g.drawImage(starImage.getImage(), 150, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                    }
                                }
                            }
                        }
                        g.drawImage(knifeImage.getImage(), 30, 18 + 15 * row, Graphics.TOP | Graphics.LEFT);
                    } else {
                        // Flee, rest and empty-list messages were already set in alertBox by
                        // keyPressed, so this branch only draws the box.
                        alertBox.draw(g);
                    }

                    if (cursor == 3) {
                        // Resting previews at most the room left below the maximum. For example,
                        // with maxHealth 100 the gain is 100/20+1 = 6, but at health 97 it shows
                        // 3. Energy uses maxEnergy/10+1. The key that leaves this screen applies
                        // the gain, so a repaint does not rest again.
                        int healthGain = player.maxHealth() / 20 + 1;
                        if (player.health + healthGain > player.maxHealth()) {
                            healthGain = player.maxHealth() - player.health;
                        }
                        g.setColor(0xff0000);
                        g.drawString(new Integer(healthGain).toString(), 100, 36, Graphics.TOP | Graphics.LEFT);

                        int energyGain = player.maxEnergy() / 10 + 1;
                        if (player.energy + energyGain > player.maxEnergy()) {
                            energyGain = player.maxEnergy() - player.energy;
                        }
                        g.setColor(0x0000ff);
                        g.drawString(new Integer(energyGain).toString(), 100, 51, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xff0000);
                        g.fillRect(17, 166, (player.health + healthGain) * 47 / player.maxHealth(), 4);
                        g.setColor(0x0000ff);
                        g.fillRect(17, 189, (player.energy + energyGain) * 47 / player.maxEnergy(), 4);
                    }

                    if (boostTurns > 0) {
                        g.setColor(0xffff00);
                        g.drawString(boostNames[eventIndex], 150, 185, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (mode == 3) {
                    // Dish attack. animFrame 0 shows a battle cry and the player's portrait, 1 to
                    // 19 the effect animation, 20 the enemy again, 22 applies the damage, and 30
                    // updates the bars.
                    if (cursor == 0) {
                        if (animFrame == 0) {
                            g.setClip(0, 0, 176, 132);
                            g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0xffff00);
                            g.drawString(pickQuote(0), 60, 85, Graphics.TOP | Graphics.LEFT);

                            g.setClip(10, 86, 48, 48);
                            g.drawImage(headsImage.getImage(), -134, 86, Graphics.TOP | Graphics.LEFT);
                        } else if (animFrame < 20 && animFrame > 0) {
                            g.setColor(0xffffff);

                            g.setClip(65, 40, 32, 32);
                            g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                            // The effect strip is cut in 32 px columns by drawing it at 65, 33, 1
                            // or -31 inside the clip at x 65. Odd frames below 12 show column 0,
                            // frames 2, 6 and 10 column 1, frames 4 and 8 column 2, and frame 12
                            // onward column 3 plus the rank caption.
                            if (animFrame % 2 == 1 && animFrame < 12) {
                                g.drawImage(fightEffectImage.getImage(), 65, 40, Graphics.TOP | Graphics.LEFT);
                            } else if (animFrame % 4 == 2 && animFrame < 12) {
                                g.drawImage(fightEffectImage.getImage(), 33, 40, Graphics.TOP | Graphics.LEFT);
                            } else if (animFrame % 4 == 0 && animFrame < 12) {
                                g.drawImage(fightEffectImage.getImage(), 1, 40, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(fightEffectImage.getImage(), -31, 40, Graphics.TOP | Graphics.LEFT);
                                int dishIndex = player.getDishAt(row + page * 7);
                                g.setClip(0, 0, 176, 132);
                                g.setColor(0xffff00);
                                // Only ranks 2 to 4 get a caption. Ranks 0 and 1 show none.
                                if (GameState.dishTemplates[dishIndex].rank == 4) {
                                    g.drawString("\u73cd\u80b4", 70, 28, Graphics.TOP | Graphics.LEFT);
                                } else if (GameState.dishTemplates[dishIndex].rank == 3) {
                                    g.drawString("\u7f8e\u5473", 70, 28, Graphics.TOP | Graphics.LEFT);
                                } else if (GameState.dishTemplates[dishIndex].rank == 2) {
                                    g.drawString("\u53ef\u53e3", 70, 28, Graphics.TOP | Graphics.LEFT);
                                }
                            }

                            // Frame 5 names the dish being used.
                            if (animFrame == 5) {
                                g.setClip(0, 0, 176, 132);
                                int dishIndex = player.getDishAt(row + page * 7);
                                g.drawString(GameState.dishTemplates[dishIndex].name, 100, 50, Graphics.TOP | Graphics.LEFT);
                            }
                        } else if (animFrame == 20) {
                            g.setClip(0, 0, 176, 132);
                            g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0x000000);
                            g.fillRect(17, 60, 47, 4);
                            g.setColor(0xff0000);
                            g.fillRect(17, 60, enemyHp * 47 / enemyMaxHp, 4);
                            g.setClip(10, 86, 48, 48);
                            setSpriteFrame(3, enemyId);
                            g.drawImage(headsImage.getImage(), 10 - frameX, 86 - frameY, Graphics.TOP | Graphics.LEFT);
                        } else if (animFrame == 22) {
                            int dishIndex = player.getDishAt(row + page * 7);
                            critical = false;
                            int damage = dishDamage(dishIndex);
                            specialEffect = 0;

                            // Nine dishes have a chance side effect. 12 doubles damage, 33 heals
                            // by the damage, and 24 restores damage / 10 + 1 energy. 43 hits for
                            // 5/2 but costs health. 4 and 29 restore health and energy. 7, 25 and
                            // 48 start boost 8, 10 or 6 when no boost is active.
                            if (dishIndex == 12 || dishIndex == 33 || dishIndex == 43 ||
                                    dishIndex == 4 || dishIndex == 7 || dishIndex == 24 ||
                                    dishIndex == 29 || dishIndex == 48 || dishIndex == 25) {
                                // The chance grows with practice: 3 points per full 100 plus 3.
                                // For example, practice 450 gives 4 * 3 + 3 = 15 percent.
                                if (rollPercent(player.dishes[dishIndex] / 100 * 3 + 3)) {
                                    if (dishIndex == 12) {
                                        damage *= 2;
                                    } else if (dishIndex == 33) {
                                        player.changeHealth(damage);
                                    } else if (dishIndex == 24) {
                                        player.changeEnergy(damage / 10 + 1);
                                    } else if (dishIndex == 43) {
                                        damage = damage * 5 / 2;
                                        player.changeHealth(-(player.maxHealth() / 10 + 1));
                                    } else if (dishIndex == 4) {
                                        player.changeHealth(player.maxHealth() / 20 + 1);
                                        player.changeEnergy(player.maxEnergy() / 10 + 1);
                                    } else if (dishIndex == 29) {
                                        player.changeHealth(player.maxHealth() / 40 + 1);
                                        player.changeEnergy(player.maxEnergy() / 20 + 1);
                                    } else if (dishIndex == 7 && boostTurns == 0) {
                                        boostTurns = 2;
                                        eventIndex = 8;
                                    } else if (dishIndex == 25 && boostTurns == 0) {
                                        boostTurns = 2;
                                        eventIndex = 10;
                                    } else if (dishIndex == 48 && boostTurns == 0) {
                                        boostTurns = 1;
                                        eventIndex = 6;
                                        player.changeHealth(-(player.maxHealth() / 10 + 1));
                                    }
                                    // Any non-zero specialEffect shows the "Special" banner.
                                    // Values 2 to 6 are also read by the victory screen as reward
                                    // multipliers.
                                    specialEffect = 1;
                                }
                            }

                            g.setClip(0, 0, 176, 132);
                            g.setColor(0xffffff);
                            if (critical) {
                                g.drawImage(starImage.getImage(), 20, 30, Graphics.TOP | Graphics.LEFT);
                                g.drawString("Critical", 30, 30, Graphics.TOP | Graphics.LEFT);
                            }
                            g.drawString("-" + damage, 40, 45, Graphics.TOP | Graphics.LEFT);

                            int quoteIndex = 0;
                            // The quote thresholds are the same as for enemy attacks, but measured
                            // against the enemy's full HP (enemyMaxHp) and remaining HP (enemyHp).
                            // For example, with enemyMaxHp 90, a hit of 30 gets quote 5 and a hit
                            // of 45 gets quote 6.
                            if (damage >= enemyMaxHp / 2) {
                                quoteIndex = 6;
                            } else if (enemyHp <= damage) {
                                quoteIndex = 6;
                            } else if (damage >= enemyMaxHp / 3) {
                                quoteIndex = 5;
                            } else {
                                quoteIndex = 4;
                            }

                            g.setColor(0xffff00);
                            g.drawString(pickQuote(quoteIndex), 60, 85, Graphics.TOP | Graphics.LEFT);

                            // An opponent whose template level is -1 takes no HP loss.
                            if (GameState.guestTemplates[enemyId].level != -1) {
                                enemyHp -= damage;
                            }

                            // Damage that reaches zero counts as a kill here, as it wins the fight
                            // in run. enemyHp is clamped so the HP bar never gets a negative
                            // width. The dish's practice call records whether it finished the enemy.
                            if (enemyHp <= 0) {
                                enemyHp = 0;
                                player.practiceDish(dishIndex, true);

                                // Seven dishes, one per group of seven indices, call boostCategory
                                // with their group plus one on a kill. For example, dish 23 passes
                                // 4.
                                if (dishIndex == 2 || dishIndex == 11 || dishIndex == 17 ||
                                        dishIndex == 23 || dishIndex == 32 || dishIndex == 36 ||
                                        dishIndex == 46) {
                                    player.boostCategory(dishIndex / 7 + 1);
                                    specialEffect = 1;
                                } else if (dishIndex == 18 && rollPercent(player.dishes[18] / 100 * 3 + 3)) {
                                    enemyHp = 1;
                                    specialEffect = 1;
                                } else if (dishIndex == 3 || dishIndex == 15 || dishIndex == 39) {
                                    // Kill bonuses feed the victory screen's multipliers: 3 gives
                                    // specialEffect 4, 39 gives 2, and 15 gives 3.
                                    if (rollPercent(player.dishes[dishIndex] / 100 * 3 + 3)) {
                                        if (dishIndex == 3) {
                                            specialEffect = 4;
                                        } else if (dishIndex == 39) {
                                            specialEffect = 2;
                                        } else {
                                            specialEffect = 3;
                                        }
                                    }
                                }
                            } else {
                                player.practiceDish(dishIndex, false);
                            }

                            // Dish 40 may cost no energy. Every other dish always pays its
                            // template cost.
                            if (dishIndex != 40 || !rollPercent(player.dishes[40] / 100 * 3 + 3)) {
                                player.energy -= GameState.dishTemplates[dishIndex].cost;
                            } else {
                                specialEffect = 1;
                            }

                            if (specialEffect > 0) {
                                g.setColor(0xffffff);
                                g.drawImage(moonImage.getImage(), 20, 15, Graphics.TOP | Graphics.LEFT);
                                g.drawString("Special", 30, 15, Graphics.TOP | Graphics.LEFT);
                            }
                        } else if (animFrame == 30) {
                            g.setColor(0x000000);
                            g.fillRect(17, 60, 47, 4);
                            g.setColor(0xff0000);
                            g.fillRect(17, 60, enemyHp * 47 / enemyMaxHp, 4);
                            g.setClip(17, 189, 47, 4);
                            g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0x0000ff);
                            g.fillRect(17, 189, player.energy * 47 / player.maxEnergy(), 4);
                        }
                    } else if (cursor == 1) {
                        // Item use follows the same frame plan. The effect strip is drawn at y 8
                        // inside the clip at y 40, so it comes from the strip's second 32 px row.
                        if (animFrame == 0) {
                            g.setClip(0, 0, 176, 132);
                            g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0xffff00);
                            g.drawString(pickQuote(2), 60, 85, Graphics.TOP | Graphics.LEFT);
                            g.setClip(10, 86, 48, 48);
                            g.drawImage(headsImage.getImage(), -134, 86, Graphics.TOP | Graphics.LEFT);
                        } else if (animFrame < 20 && animFrame > 0) {
                            g.setColor(0xffffff);
                            g.setClip(65, 40, 32, 32);
                            g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                            if (animFrame % 2 == 1 && animFrame < 12) {
                                g.drawImage(fightEffectImage.getImage(), 65, 8, Graphics.TOP | Graphics.LEFT);
                            } else if (animFrame % 4 == 2 && animFrame < 12) {
                                g.drawImage(fightEffectImage.getImage(), 33, 8, Graphics.TOP | Graphics.LEFT);
                            } else if (animFrame % 4 == 0 && animFrame < 12) {
                                g.drawImage(fightEffectImage.getImage(), 1, 8, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(fightEffectImage.getImage(), -31, 8, Graphics.TOP | Graphics.LEFT);
                            }

                            if (animFrame == 5) {
                                g.setClip(0, 0, 176, 132);
                                int itemIndex = player.getItemAt(row + page * 7);
                                g.drawString(GameState.itemTemplates[itemIndex].name, 100, 50, Graphics.TOP | Graphics.LEFT);

                                // Items with index 12 and up restore health or energy. 12..14
                                // restore 40%, 70% and 100% of health, 15..17 do the same for
                                // energy, and 18..19 restore both at 40% or 70%. Anything higher
                                // restores both fully. For example, maxHealth 120 gives 48 for
                                // item 12. Items 0..11 instead start a boost whose id equals the
                                // item index, which is also its boostNames entry.
                                if (itemIndex > 11) {
                                    if (itemIndex == 12) {
                                        player.changeHealth(player.maxHealth() * 4 / 10);
                                    } else if (itemIndex == 13) {
                                        player.changeHealth(player.maxHealth() * 7 / 10);
                                    } else if (itemIndex == 14) {
                                        player.changeHealth(player.maxHealth());
                                    } else if (itemIndex == 15) {
                                        player.changeEnergy(player.maxEnergy() * 4 / 10);
                                    } else if (itemIndex == 16) {
                                        player.changeEnergy(player.maxEnergy() * 7 / 10);
                                    } else if (itemIndex == 17) {
                                        player.changeEnergy(player.maxEnergy());
                                    } else if (itemIndex == 18) {
                                        player.changeHealth(player.maxHealth() * 4 / 10);
                                        player.changeEnergy(player.maxEnergy() * 4 / 10);
                                    } else if (itemIndex == 19) {
                                        player.changeHealth(player.maxHealth() * 7 / 10);
                                        player.changeEnergy(player.maxEnergy() * 7 / 10);
                                    } else {
                                        player.changeHealth(player.maxHealth());
                                        player.changeEnergy(player.maxEnergy());
                                    }
                                } else {
                                    boostTurns = GameState.itemTemplates[itemIndex].boostTurns;
                                    eventIndex = itemIndex;
                                }

                                // One of the used item is taken from the player's stock.
                                player.items[itemIndex]--;
                            }
                        } else if (animFrame == 20) {
                            if (boostTurns > 0) {
                                g.setClip(150, 185, 20, 20);
                                g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                                g.setColor(0xffff00);
                                g.drawString(boostNames[eventIndex], 150, 185, Graphics.TOP | Graphics.LEFT);
                            }
                            g.setClip(0, 0, 176, 208);
                            g.setColor(0xff0000);
                            g.fillRect(17, 166, player.health * 47 / player.maxHealth(), 4);
                            g.setColor(0x0000ff);
                            g.fillRect(17, 189, player.energy * 47 / player.maxEnergy(), 4);
                            animFrame = 39;
                            mode = 4;
                        }
                    } else if (animFrame == 0) {
                        g.setClip(0, 0, 176, 132);
                        g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xffff00);
                        g.drawString(pickQuote(1), 60, 85, Graphics.TOP | Graphics.LEFT);
                        g.setClip(10, 86, 48, 48);
                        g.drawImage(headsImage.getImage(), -134, 86, Graphics.TOP | Graphics.LEFT);
                    } else if (animFrame < 20 && animFrame > 0) {
                        g.setColor(0xffffff);
                        // Three bursts at (80, 50), (30, 25) and (130, 25). Each alternates the
                        // effect frame with the fight background on frames of opposite parity, and
                        // frame 13 adds a final burst from the strip's fourth column.
                        if (animFrame < 13) {
                            g.setClip(80, 50, 32, 32);
                            if (animFrame % 2 == 1) {
                                g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(fightEffectImage.getImage(), 80, 50, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        if (animFrame > 5 && animFrame <= 13) {
                            g.setClip(30, 25, 32, 32);
                            if (animFrame % 2 == 0) {
                                g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(fightEffectImage.getImage(), -2, 25, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        if (animFrame > 9 && animFrame <= 13) {
                            g.setClip(130, 25, 32, 32);
                            if (animFrame % 2 == 0) {
                                g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(fightEffectImage.getImage(), 66, 25, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        if (animFrame == 13) {
                            g.setClip(80, 5, 32, 32);
                            g.drawImage(fightEffectImage.getImage(), -16, 5, Graphics.TOP | Graphics.LEFT);
                        }
                        if (animFrame == 5) {
                            g.setClip(0, 0, 176, 132);
                            int recipeIndex = player.getRecipeAt(row + page * 7);
                            g.drawString(GameState.recipeTemplates[recipeIndex].name, 75, 35, Graphics.TOP | Graphics.LEFT);
                        }
                    } else if (animFrame == 20) {
                        g.setClip(0, 0, 176, 132);
                        g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0x000000);
                        g.fillRect(17, 60, 47, 4);
                        g.setColor(0xff0000);
                        g.fillRect(17, 60, enemyHp * 47 / enemyMaxHp, 4);
                        g.setClip(10, 86, 48, 48);
                        setSpriteFrame(3, enemyId);
                        g.drawImage(headsImage.getImage(), 10 - frameX, 86 - frameY, Graphics.TOP | Graphics.LEFT);
                    } else if (animFrame == 22) {
                        int recipeIndex = player.getRecipeAt(row + page * 7);
                        critical = false;
                        int damage = comboDamage(recipeIndex);
                        specialEffect = 0;

                        // Six combos have a 40 percent side effect. 2 doubles damage, 16 hits for
                        // 5/2, 12 starts boost 6, 10 heals by the damage, 8 restores energy, and
                        // 15 restores health and energy.
                        if (recipeIndex == 2 || recipeIndex == 12 || recipeIndex == 10 ||
                                recipeIndex == 8 || recipeIndex == 15 || recipeIndex == 16) {
                            if (rollPercent(40)) {
                                if (recipeIndex == 2) {
                                    damage *= 2;
                                } else if (recipeIndex == 16) {
                                    damage = damage * 5 / 2;
                                } else if (recipeIndex == 12 && boostTurns == 0) {
                                    boostTurns = 1;
                                    eventIndex = 6;
                                } else if (recipeIndex == 10) {
                                    player.changeHealth(damage);
                                } else if (recipeIndex == 8) {
                                    player.changeEnergy(damage / 10 + 1);
                                } else if (recipeIndex == 15) {
                                    player.changeHealth(player.maxHealth() / 20 + 1);
                                    player.changeEnergy(player.maxEnergy() / 10 + 1);
                                }
                                specialEffect = 1;
                            }
                        }

                        g.setClip(0, 0, 176, 132);
                        g.setColor(0xffffff);
                        if (critical) {
                            g.drawImage(starImage.getImage(), 20, 30, Graphics.TOP | Graphics.LEFT);
                            g.drawString("Critical", 30, 30, Graphics.TOP | Graphics.LEFT);
                        }
                        g.drawString("-" + damage, 40, 45, Graphics.TOP | Graphics.LEFT);

                        int quoteIndex = 0;
                        if (damage >= enemyMaxHp / 2) {
                            quoteIndex = 6;
                        } else if (enemyHp <= damage) {
                            quoteIndex = 6;
                        } else if (damage >= enemyMaxHp / 3) {
                            quoteIndex = 5;
                        } else {
                            quoteIndex = 4;
                        }

                        g.setColor(0xffff00);
                        g.drawString(pickQuote(quoteIndex), 60, 85, Graphics.TOP | Graphics.LEFT);

                        if (GameState.guestTemplates[enemyId].level != -1) {
                            enemyHp -= damage;
                        }

                        // A kill with combo 0, 1, 4 or 6 has a 40 percent chance to set finishing
                        // bonus 2, 3, 5 or 6 for the rewards.
                        if (enemyHp <= 0) {
                            enemyHp = 0;
                            if ((recipeIndex == 0 || recipeIndex == 1 || recipeIndex == 4 || recipeIndex == 6) &&
                                    rollPercent(40)) {
                                if (recipeIndex == 0) {
                                    specialEffect = 2;
                                } else if (recipeIndex == 1) {
                                    specialEffect = 3;
                                } else if (recipeIndex == 4) {
                                    specialEffect = 5;
                                } else {
                                    specialEffect = 6;
                                }
                            }
                        }

                        // Combo 7 may cost no energy. Otherwise the recipe cost is paid.
                        if (recipeIndex == 7 && rollPercent(40)) {
                            specialEffect = 1;
                        } else {
                            player.energy -= GameState.recipeTemplates[recipeIndex].cost;
                        }

                        if (specialEffect > 0) {
                            g.setColor(0xffffff);
                            g.drawImage(moonImage.getImage(), 20, 15, Graphics.TOP | Graphics.LEFT);
                            g.drawString("Special", 30, 15, Graphics.TOP | Graphics.LEFT);
                        }
                    } else if (animFrame == 30) {
                        g.setColor(0x000000);
                        g.fillRect(17, 60, 47, 4);
                        g.setColor(0xff0000);
                        g.fillRect(17, 60, enemyHp * 47 / enemyMaxHp, 4);
                        g.setClip(17, 189, 47, 4);
                        g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0x0000ff);
                        g.fillRect(17, 189, player.energy * 47 / player.maxEnergy(), 4);
                    }
                } else if (mode == 4) {
                    // Enemy turn. Frame 40 shows its battle cry and portrait, 41 to 59 the effect,
                    // 45 its dish, 60 the player, 62 the damage and 70 the bars.
                    if (animFrame == 40) {
                        g.setClip(0, 0, 176, 132);
                        g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xffff00);
                        // Boost 6 or 7 stops the enemy: animFrame jumps to 70, so the attack
                        // frames are skipped and only the bars are redrawn.
                        if (boostTurns > 0 && (eventIndex == 6 || eventIndex == 7)) {
                            g.drawString(pickQuote(3), 60, 85, Graphics.TOP | Graphics.LEFT);
                            animFrame = 70;
                        } else {
                            g.drawString(pickQuote(0), 60, 85, Graphics.TOP | Graphics.LEFT);
                        }
                        g.setClip(10, 86, 48, 48);
                        setSpriteFrame(3, enemyId);
                        g.drawImage(headsImage.getImage(), 10 - frameX, 86 - frameY, Graphics.TOP | Graphics.LEFT);
                    } else if (animFrame < 60 && animFrame > 40) {
                        g.setColor(0xffffff);
                        g.setClip(65, 40, 32, 32);
                        g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                        if (animFrame % 2 == 1 && animFrame < 52) {
                            g.drawImage(fightEffectImage.getImage(), 65, 40, Graphics.TOP | Graphics.LEFT);
                        } else if (animFrame % 4 == 2 && animFrame < 52) {
                            g.drawImage(fightEffectImage.getImage(), 33, 40, Graphics.TOP | Graphics.LEFT);
                        } else if (animFrame % 4 == 0 && animFrame < 52) {
                            g.drawImage(fightEffectImage.getImage(), 1, 40, Graphics.TOP | Graphics.LEFT);
                        } else if (animFrame >= 52) {
                            g.drawImage(fightEffectImage.getImage(), -31, 40, Graphics.TOP | Graphics.LEFT);
                        }

                        // Frame 45 picks the enemy's dish. The first is picked with chances[0]
                        // percent. Otherwise, with no third dish, the second is used. Otherwise
                        // the second is picked with chances[1] percent and the third takes the
                        // rest. For example, chances 50 and 60 give 50, 30 and 20 percent.
                        if (animFrame == 45) {
                            g.setClip(0, 0, 176, 132);
                            if (rollPercent(GameState.guestTemplates[enemyId].chances[0])) {
                                chosenDish = GameState.guestTemplates[enemyId].dishIds[0];
                            } else if (GameState.guestTemplates[enemyId].dishIds[2] == -1) {
                                chosenDish = GameState.guestTemplates[enemyId].dishIds[1];
                            } else if (rollPercent(GameState.guestTemplates[enemyId].chances[1])) {
                                chosenDish = GameState.guestTemplates[enemyId].dishIds[1];
                            } else {
                                chosenDish = GameState.guestTemplates[enemyId].dishIds[2];
                            }
                            g.drawString(GameState.dishTemplates[chosenDish].name, 100, 50, Graphics.TOP | Graphics.LEFT);
                        }
                    } else if (animFrame == 60) {
                        g.setClip(0, 0, 176, 132);
                        g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0x000000);
                        g.fillRect(17, 60, 47, 4);
                        g.setColor(0xff0000);
                        g.fillRect(17, 60, player.health * 47 / player.maxHealth(), 4);
                        g.setClip(10, 86, 48, 48);
                        g.drawImage(headsImage.getImage(), -134, 86, Graphics.TOP | Graphics.LEFT);
                    } else if (animFrame == 62) {
                        critical = false;
                        // Enemy damage starts from the chosen dish's baseDamage. It is scaled by
                        // enemy tier, which comes from enemyId ranges: below 6, 6..11, 12..18,
                        // 19..24. Each tier adds 30 percentage points, and each levelBonus step
                        // adds 15. For example, base 40 with enemyId 8 and levelBonus 2 gives
                        // 40*135/100 = 54. Ids 25..50 are not scaled.
                        int damage = GameState.dishTemplates[chosenDish].baseDamage;

                        if (enemyId < 6) {
                            damage = damage * (75 + 15 * levelBonus) / 100;
                        } else if (enemyId < 12 && enemyId >= 6) {
                            damage = damage * (105 + 15 * levelBonus) / 100;
                        } else if (enemyId < 19 && enemyId >= 12) {
                            damage = damage * (135 + 15 * levelBonus) / 100;
                        } else if (enemyId < 25 && enemyId >= 19) {
                            damage = damage * (165 + 15 * levelBonus) / 100;
                        }

                        // Ids 51 and up double the damage and crit half the time at 3/2. Ids 6 to
                        // 50 crit with the dish's critChance at 5/4. Ids below 6 never crit.
                        if (enemyId >= 51) {
                            damage *= 2;
                            if (rollPercent(50)) {
                                damage = damage * 3 / 2;
                                critical = true;
                            }
                        } else if (enemyId >= 6 && rollPercent(GameState.dishTemplates[chosenDish].critChance)) {
                            damage = damage * 5 / 4;
                            critical = true;
                        }

                        // Jitter comes before the halving by boost 10 or 11. For example, 54
                        // jitters to 48..59 and is then halved to 24..29.
                        damage = jitter(damage);

                        if (boostTurns > 0 && (eventIndex == 10 || eventIndex == 11)) {
                            damage /= 2;
                        }

                        g.setClip(0, 0, 176, 132);
                        g.setColor(0xffffff);
                        if (critical) {
                            g.drawImage(starImage.getImage(), 20, 20, Graphics.TOP | Graphics.LEFT);
                            g.drawString("Critical", 30, 20, Graphics.TOP | Graphics.LEFT);
                        }
                        g.drawString("-" + damage, 40, 40, Graphics.TOP | Graphics.LEFT);

                        int quoteIndex = 0;
                        // The quote compares the hit with the player's health, the same way the
                        // player's attacks compare with the enemy's HP.
                        if (damage >= player.maxHealth() / 2) {
                            quoteIndex = 6;
                        } else if (player.health <= damage) {
                            quoteIndex = 6;
                        } else if (damage >= player.maxHealth() / 3) {
                            quoteIndex = 5;
                        } else {
                            quoteIndex = 4;
                        }

                        g.setColor(0xffff00);
                        g.drawString(pickQuote(quoteIndex), 60, 85, Graphics.TOP | Graphics.LEFT);
                        player.changeHealth(-damage);
                    } else if (animFrame == 70) {
                        g.setColor(0x000000);
                        g.fillRect(17, 60, 47, 4);
                        g.setColor(0xff0000);
                        g.fillRect(17, 60, player.health * 47 / player.maxHealth(), 4);
                        g.setClip(17, 166, 47, 4);
                        g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xff0000);
                        g.fillRect(17, 166, player.health * 47 / player.maxHealth(), 4);
                    }
                } else {
                    // Win/Lose screen
                    g.setColor(0xffffff);
                    g.setClip(0, 0, 176, 132);
                    g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);

                    if (!won) {
                        // Loss penalty: level / 10 * 10 + 10. For example, level 23 loses 30.
                        alertBox.setText("\u963f\u67ab\u8d25\u5317\uff01\n\u6263\u9664\u90e8\u5206\u91d1\u94b1\uff01", 0x0b);
                        // Only the first paint of the loss screen deducts it; resultApplied keeps a
                        // repaint from taking it again.
                        if (!resultApplied) {
                            player.addMoney(-(player.level / 10 * 10 + 10));
                        }
                        // Each paint of the loss screen sets health to 1, so a beaten player
                        // leaves the fight with 1 health.
                        player.health = 1;
                    } else {
                        alertBox.setText("\u963f\u67ab\u83b7\u80dc\uff01\n\u83b7\u5f97\u91d1\u94b1\u5956\u52b1\uff1a\n\u83b7\u5f97\u7ecf\u9a8c\u5956\u52b1\uff1a\n", 0x0b);
                    }
                    alertBox.draw(g);

                    // Rewards are rolled and credited only on a win, in the first paint of its
                    // screen. The fields keep them, so a repaint draws the same values again.
                    if (won && !resultApplied) {
                        rewardMoney = 0;
                        rewardExp = 0;
                        dishReward = -1;

                        if (enemyId < 25) {
                            // The reward shrinks as the player outlevels the opponent, whose
                            // effective level is its template level plus levelBonus. For example,
                            // with effective level 11: player level 9 or lower gets 40 exp and 80
                            // money, 10 gets 30/64, 11 gets 20/48, 12 gets 10/24, and 13 or higher
                            // gets 5/12.
                            if (player.level < GameState.guestTemplates[enemyId].level + levelBonus - 1) {
                                rewardExp = 40;
                                rewardMoney = 80;
                            } else if (player.level == GameState.guestTemplates[enemyId].level + levelBonus - 1) {
                                rewardExp = 30;
                                rewardMoney = 64;
                            } else if (player.level == GameState.guestTemplates[enemyId].level + levelBonus) {
                                rewardExp = 20;
                                rewardMoney = 48;
                            } else if (player.level == GameState.guestTemplates[enemyId].level + levelBonus + 1) {
                                rewardExp = 10;
                                rewardMoney = 24;
                            } else {
                                rewardExp = 5;
                                rewardMoney = 12;
                            }

                            // A normal opponent can drop its first dish only if the player does
                            // not own it yet. The chance is 25% plus 5% per levelBonus.
                            if (player.dishes[GameState.guestTemplates[enemyId].dishIds[0]] == 0 &&
                                    rollPercent(25 + 5 * levelBonus)) {
                                dishReward = GameState.guestTemplates[enemyId].dishIds[0];
                            }
                        } else {
                            rewardExp = 50;
                            rewardMoney = 100;
                            // Story opponents give a flat 50 exp and 100 money, and some of them
                            // give a fixed dish: 31 and 37 give 19, 27 gives 42, 30 gives 46, 45
                            // gives 33 and 49 gives 17.
                            if (enemyId == 31 || enemyId == 37) {
                                dishReward = 19;
                            } else if (enemyId == 27) {
                                dishReward = 42;
                            } else if (enemyId == 30) {
                                dishReward = 46;
                            } else if (enemyId == 45) {
                                dishReward = 33;
                            } else if (enemyId == 49) {
                                dishReward = 17;
                            }
                        }

                        // specialEffect carries the finishing bonus. 2 gives exp x5/4, 5 gives exp
                        // x3/2, 3 gives money x3/2, 6 gives money x2, and 4 gives exp x5/4 plus
                        // money x3/2. A value of 1 changes nothing. For example, 48 money with
                        // code 3 becomes 72 before jitter.
                        if (specialEffect == 2) {
                            rewardExp = rewardExp * 5 / 4;
                        } else if (specialEffect == 5) {
                            rewardExp = rewardExp * 3 / 2;
                        } else if (specialEffect == 3) {
                            rewardMoney = rewardMoney * 3 / 2;
                        } else if (specialEffect == 6) {
                            rewardMoney *= 2;
                        } else if (specialEffect == 4) {
                            rewardExp = rewardExp * 5 / 4;
                            rewardMoney = rewardMoney * 3 / 2;
                        }

                        // Both rewards are jittered after the bonus. For example, 72 money becomes
                        // 64 to 79.
                        rewardExp = jitter(rewardExp);
                        rewardMoney = jitter(rewardMoney);
                        player.addMoney(rewardMoney);
                        levelUp = player.addExperience(rewardExp);

                        if (dishReward != -1) {
                            player.unlockDish(dishReward);
                        }

                        bonusDish = -1;
                        // Practice bonus on a win: dish 6 once dish 0 reaches 900 and level 30,
                        // else dish 5 once dish 1 reaches 900 and level 25. At most one per win,
                        // and dish 6 is checked first.
                        if (player.dishes[6] == 0 && player.dishes[0] >= 900 && player.level >= 30) {
                            bonusDish = 6;
                        } else if (player.dishes[5] == 0 && player.dishes[1] >= 900 && player.level >= 25) {
                            bonusDish = 5;
                        }
                        if (bonusDish != -1) {
                            player.unlockDish(bonusDish);
                        }
                    }

                    if (won) {
                        g.drawString(new Integer(rewardMoney).toString(), 120, 36, Graphics.TOP | Graphics.LEFT);
                        g.drawString(new Integer(rewardExp).toString(), 120, 51, Graphics.TOP | Graphics.LEFT);

                        if (levelUp) {
                            g.drawString("\u963f\u67ab\u7b49\u7ea7\u4e0a\u5347\uff01", 27, 66, Graphics.TOP | Graphics.LEFT);
                        }

                        // Without the verified flag from hasSavedGame, level 5 or more shows a
                        // notice on the same line as the level-up text.
                        if (player.level >= 5 && !hasSavedGame()) {
                            g.drawString("\u7b49\u7ea7\u9650\u5236\uff0c\u8bf7\u8ba4\u8bc1\uff01", 27, 66, Graphics.TOP | Graphics.LEFT);
                        }

                        if (dishReward != -1) {
                            g.drawString("\u83b7\u5f97\u83dc\u8c31" + GameState.dishTemplates[dishReward].name, 27, 81, Graphics.TOP | Graphics.LEFT);
                        }

                        if (bonusDish != -1) {
                            g.drawString("\u83b7\u5f97\u83dc\u8c31" + GameState.dishTemplates[bonusDish].name, 27, 96, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    resultApplied = true;
                }
                needsRepaint = false;
                return;

            case 20:
                // Loading runs over six paints, one step per repaint driven by needsRepaint. Each
                // step loads a batch of sprites and widens the red bar: 10, 30, 50, 70 and 90 of
                // 120 px.
                if (mode == 0) {
                    g.drawString("\u521d\u59cb\u5316\u4e2d\uff0c\u8bf7\u7a0d\u5019...", 35, 80, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xff0000);
                    g.fillRect(28, 120, 10, 6);
                    g.setColor(0x000000);
                    g.drawRect(28, 120, 120, 6);
                    mode++;
                } else if (mode == 1) {
                    selectImage = new Sprite(ImageLoader.load("/select.png"));
                    select2Image = new Sprite(ImageLoader.load("/select2.png"));
                    knifeImage = new Sprite(ImageLoader.load("/knife.png"));
                    starImage = new Sprite(ImageLoader.load("/star.png"));
                    moonImage = new Sprite(ImageLoader.load("/moon.png"));

                    g.setColor(0xff0000);
                    g.fillRect(28, 120, 30, 6);
                    g.setColor(0x000000);
                    g.drawRect(28, 120, 120, 6);
                    mode++;
                } else if (mode == 2) {
                    fightEffectImage = new Sprite(ImageLoader.load("/fighti.png"));
                    fightFailImage = new Sprite(ImageLoader.load("/fightf.png"));
                    sceneImage = new Sprite(ImageLoader.load("/scene.png"));

                    g.setColor(0xff0000);
                    g.fillRect(28, 120, 50, 6);
                    g.setColor(0x000000);
                    g.drawRect(28, 120, 120, 6);
                    mode++;
                } else if (mode == 3) {
                    headsImage = new Sprite(ImageLoader.load("/heads.png"));
                    fightImage = new Sprite(ImageLoader.load("/fight.png"));
                    bigMapImage = new Sprite(ImageLoader.load("/bigmap.png"));

                    g.setColor(0xff0000);
                    g.fillRect(28, 120, 70, 6);
                    g.setColor(0x000000);
                    g.drawRect(28, 120, 120, 6);
                    mode++;
                } else if (mode == 4) {
                    cityImage = new Sprite(ImageLoader.load("/city.png"));
                    city1Image = new Sprite(ImageLoader.load("/city1.png"));
                    nextImage = new Sprite(ImageLoader.load("/next.png"));
                    midMapImage = new Sprite(ImageLoader.load("/midmap.png"));

                    g.setColor(0xff0000);
                    g.fillRect(28, 120, 90, 6);
                    g.setColor(0x000000);
                    g.drawRect(28, 120, 120, 6);
                    mode++;
                } else {
                    boardImage = new Sprite(ImageLoader.load("/board.png"));
                    boardBgImage = new Sprite(ImageLoader.load("/bkboard.png"));
                    // The panels need sprites from earlier steps: nextImage from step 4 and
                    // fightFailImage from step 2, plus the board pictures loaded just above.
                    dialog = new Panel(boardBgImage, new Point(20, 20), font, new Point(0, 0), screenArea);
                    dialog.setMargins(11, 11);
                    dialog.setNextIcon(nextImage, bottomRightPoint);
                    boardBox = new Panel(boardImage, new Point(15, 15), font, new Point(0, 0), boardArea);
                    boardBox.setMargins(6, 6);
                    boardBox.setNextIcon(nextImage, boardNextPos);
                    alertBox = new Panel(fightFailImage, new Point(18, 18), font, new Point(0, 0), mapArea);
                    alertBox.setMargins(11, 11);
                    alertBox.setNextIcon(nextImage, bottomRightPoint);
                    // player is created last. Every screen that reads it comes after this step.
                    player = new GameState();

                    // Loading is handed to the splash state. needsRepaint is set so run keeps
                    // repainting and the new state is drawn.
                    screen = 23;
                    needsRepaint = true;
                }
                return;

            case 23:
                // Splash picture, loaded for this paint only. run moves on to the logo after one
                // second.
                logo1Image = new Sprite(ImageLoader.load("/logo1.png"));
                g.drawImage(logo1Image.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                logo1Image = null;
                return;

            case 24:
                // Story loading runs over three paints. The first shows the message, the second
                // loads event eventId and puts its current line on the board, and the third
                // switches to story screen 7.
                if (mode == 0) {
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, 176, 208);
                    g.setColor(0x000000);
                    g.drawString("\u8bfb\u53d6\u4e2d\uff0c\u8bf7\u7a0d\u5019...", 35, 80, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xff0000);
                    g.fillRect(28, 120, 20, 6);
                    g.setColor(0x000000);
                    g.drawRect(28, 120, 120, 6);
                    mode++;
                } else if (mode == 1) {
                    StoryLoader.loadStory(eventId);
                    boardBox.setText(StoryLoader.script.texts[eventStep], 0x0b);
                    g.setColor(0xff0000);
                    g.fillRect(28, 120, 60, 6);
                    g.setColor(0x000000);
                    g.drawRect(28, 120, 120, 6);

                    mode++;
                } else {
                    g.setColor(0xff0000);
                    g.fillRect(28, 120, 90, 6);
                    g.setColor(0x000000);
                    g.drawRect(28, 120, 120, 6);

                    mode++;
                    screen = 7;
                    needsRepaint = true;
                }
                return;

            case 25:
                g.setClip(0, 0, 176, 98);
                g.drawImage(sceneImage.getImage(), 0, -98, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);

                // Verification menu, five entries with the knife 15 px apart from y 112. Modes 1
                // to 10 are the text pages and results.
                if (mode == 0) {
                    boardBox.setText("    \u9a8c\u8bc1\u8ba4\u8bc1\u7801\n" +
                            "    \u8d2d\u4e70\u8ba4\u8bc1\u7801\n" +
                            "    \u94b1\u5305\u5145\u503c\n" +
                            "    \u8d2d\u4e70\u5e2e\u52a9\n" +
                            "    \u9a8c\u8bc1\u5e2e\u52a9\n" +
                            "\u8d44\u8d39\uff18\u5143\u7ec8\u8eab\u7545\u73a9\u3002", 0x0b);
                    boardBox.draw(g);
                    g.setClip(30, 112 + 15 * codeOption, 20, 20);
                    g.drawImage(knifeImage.getImage(), 30, 112 + 15 * codeOption, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, 176, 208);
                    g.setColor(0x00ffff);
                    g.drawString("\u79bb\u5f00", 140, 100, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 1) {
                    boardBox.setText("\u8d2d\u4e70\u9a8c\u8bc1\u7801\n" +
                            "\u672c\u6e38\u620f\u8d44\u8d39\uff18\u5143\u7ec8\u8eab\u7545\u73a9\uff0c\u53d1\u9001\u77ed\u4fe1\uff17\u81f3\uff11\uff12\uff13\uff14\uff15\uff16\uff17\uff18\u8d2d\u4e70\u8ba4\u8bc1\u7801\u3002\u4e5f\u53ef\u4ee5\u767b\u5f55\u5b98\u65b9\u624b\u673a\u7f51\u7ad9\u652f\u4ed8\u7cfb\u7edf\u8d2d\u4e70\u3002", 0x0b);
                    boardBox.draw(g);
                    g.setClip(0, 0, 176, 208);
                    g.setColor(0x00ffff);
                    g.drawString("\u79bb\u5f00", 140, 100, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 2) {
                    boardBox.setText("\u8f93\u5165\u9a8c\u8bc1\u7801\n" +
                            "\u6309\u6570\u5b57\u952e\u8f93\u5165\uff0c\u6309\u786e\u8ba4\u952e\u4e0a\u4f20\u81f3\u670d\u52a1\u5668\u8fdb\u884c\u9a8c\u8bc1\uff0c\u6309\uff0a\u952e\u91cd\u65b0\u8f93\u5165\u3002\n" +
                            "\u5df2\u8f93\u5165\uff1a", 0x0b);
                    boardBox.draw(g);
                    g.setClip(0, 0, 176, 208);
                    g.drawString(codeInput, 60, 176, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0x00ffff);
                    g.drawString("\u79bb\u5f00", 140, 100, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 3) {
                    boardBox.setText("\u8ba4\u8bc1\u7801\u9a8c\u8bc1\u5931\u8d25\u3002\n" +
                            "\u8bf7\u91cd\u65b0\u8f93\u5165\uff01\n" + codeInput, 0x0b);
                    boardBox.draw(g);
                } else if (mode == 4) {
                    boardBox.setText("\u8ba4\u8bc1\u7801\u8d2d\u4e70\u5931\u8d25\u3002\n\u8bf7\u7a0d\u5019\u518d\u8bd5\uff01", 0x0b);
                    boardBox.draw(g);
                } else if (mode == 5) {
                    boardBox.setText("\u8ba4\u8bc1\u7801\u8d2d\u4e70\u5b8c\u6bd5\u3002\n\u611f\u8c22\u60a8\u7684\u652f\u6301\uff01", 0x0b);
                    boardBox.draw(g);
                } else if (mode == 6) {
                    boardBox.setText("\u8ba4\u8bc1\u7801\u9a8c\u8bc1\u6210\u529f\u3002\n\u611f\u8c22\u60a8\u7684\u652f\u6301\uff01", 0x0b);
                    boardBox.draw(g);
                } else if (mode == 7) {
                    boardBox.setText("\u60a8\u5df2\u662f\u8ba4\u8bc1\u7528\u6237\u3002\n\u611f\u8c22\u60a8\u7684\u652f\u6301\uff01", 0x0b);
                    boardBox.draw(g);
                } else if (mode == 8) {
                    boardBox.setText("\u8bf7\u624b\u673a\u767b\u9646http://pay.games.example" +
                            "\uff0c\u8fdb\u5165\u672c\u6e38\u620f\u7684\u652f\u4ed8\u7cfb\u7edf\u4e2d\u4e3a\u624b\u673a\u94b1\u5305\u5145\u503c\u5e76\u8d2d\u4e70\u9a8c\u8bc1\u7801\u3002", 0x0b);
                    boardBox.draw(g);
                } else if (mode == 9) {
                    boardBox.draw(g);
                } else if (mode == 10) {
                    boardBox.draw(g);
                } else if (mode == -1) {
                    boardBox.setText("\u9a8c\u8bc1\u4e2d\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85\uff01\n" +
                            "\u5207\u52ff\u80e1\u4e71\u6309\u952e\u6216\u9000\u51fa\u7a0b\u5e8f\uff0c\u907f\u514d\u9020\u6210\u4e0d\u5fc5\u8981\u7684\u635f\u5931\u3002", 0x0b);
                    boardBox.draw(g);
                    mode = -2;
                    needsRepaint = true;
                    return;
                } else if (mode == -2) {

                    // The string SaveStore.verifyCode returns replaces codeInput. The comparison
                    // with "OK" chooses the success message (mode 6) or the failure message (mode
                    // 3), which shows the returned string.
                    codeInput = SaveStore.verifyCode(codeInput);
                    if (codeInput == "OK") {
                        mode = 6;
                        needsRepaint = true;
                        return;
                    } else {
                        mode = 3;
                        needsRepaint = true;
                        return;
                    }
                }
                needsRepaint = false;
                return;
        }
    }

    /**
     * Game loop. It runs while running is true and repaints on every pass whenever
     * needsRepaint is set. The value of screen selects the screen. Timed states (splash,
     * chapter fade, battle animation) advance here. Every other state only sleeps 100 ms, so it
     * changes only through repaints requested elsewhere.
     */
    public final void run() {
        while (running) {
            if (needsRepaint) {
                repaint();
            }

            // The logo stays one second, then the title menu is requested.
            if (screen == 0) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                screen = 1;
                repaint();

            } else if (screen == 23) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                screen = 0;
                repaint();

            } else if (screen == 4) {
                try {
                    Thread.sleep(80);
                } catch (Exception e) {
                }
                animFrame++;
                // When the fade ends, the map is reset to its first column with cell 2 selected.
                // eventId 0 starts story 0 directly. Any other value goes to the map first.
                if (animFrame > 31) {
                    animFrame = 0;
                    column = 0;
                    cellIndex = 2;
                    if (eventId == 0) {
                        eventStep = 0;
                        StoryLoader.loadStory(0);
                        boardBox.setText(StoryLoader.script.texts[eventStep], 0x0b);

                        screen = 7;
                    } else {
                        screen = 5;
                    }
                }
                repaint();

            } else if (screen == 19 && (mode == 3 || mode == 4) && !hidden) {
                if (animFrame == 79) {
                    // A player at zero health after the enemy turn loses. The result screen in
                    // paint case 19 reads won.
                    if (player.health == 0) {
                        won = false;
                        mode = 5;
                    } else {
                        if (boostTurns > 0) boostTurns--;
                        mode = 1;
                    }
                } else if (animFrame == 39 && mode == 3) {
                    if (enemyHp <= 0) {
                        won = true;
                        mode = 5;
                    } else {
                        mode = 4;
                    }
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                    animFrame++;
                }
                repaint();
            } else {
                // Every other screen idles here. It changes only through keyPressed and the
                // repaint at the top of the loop.
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Key handler for every screen. screen holds the current screen, and each branch handles
     * one value of it. Keys follow the help text: up is 2 (50) or -1, down 8 (56) or -2, left 4
     * (52) or -3, right 6 (54) or -4. Confirm is 5 (53), -5 or -6, and back is 7 (55) or -7.
     */
    public final void keyPressed(int key) {
        // '#' toggles music on every screen and returns before needsRepaint is set.
        if (key == KEY_POUND) {
            MusicPlayer.toggle();
            return;
        }

        // Title menu: five wrapping entries, which are new game, load, help, verification and
        // exit.
        if (screen == 1) {
            if (key == -2 || key == KEY_NUM8) {
                cursor = (cursor + 1) % 5;
            } else if (key == -1 || key == KEY_NUM2) {
                cursor = (cursor - 1 + 5) % 5;
            } else if (key == -5 || key == KEY_NUM5 || key == -6) {
                if (cursor == 0) {
                    // New game: resets the player, sets event 0 and shows the intro text. Closing
                    // that text opens the chapter fade, whose end starts story 0.
                    player.reset();
                    eventId = 0;
                    dialog.setText(" \n \n \n贞观八年，厨神孟星与妻子小美隐居于厨神小屋，中原厨艺界群雄并起，尤以川帮、粤帮、孔府、净素山庄、江南一品堂这五大帮派为尊。\n \n \n \n \n十八年后，早已土崩瓦解的黑暗料理界在新教主的带领下卷土重来，教中的黑暗四使和左右护法均厨艺非凡。更有外族势力对中原美食虎视眈眈，一场厨艺大战一触即发。\n \n \n \n \n \n浪迹街头的孤儿阿枫在无意中被卷入这场风暴中，究竟是为正派力挽狂澜？还是归附邪派为虎作伥？新一代的厨神传奇就这样拉开了序幕...", 11);
                    MusicPlayer.play("game");
                    screen = 2;
                } else if (cursor == 1) {
                    // Load: opens the slot screen in load mode on slot 0.
                    slotAction = 0;
                    saveSlot = 0;
                    screen = 11;
                } else if (cursor == 2) {
                    dialog.setText("           游戏帮助\n游戏按键：\n方向上为数字键２或导航上键；方向下为数字键８或导航下键；方向左为数字键４或导航左键；方向右为数字键６或导航右键；确认为数字键５或左软键或导航中键；返回为数字键７或右软键；音乐开关为＃键。\n游戏资费：\n本游戏资费为８元，通过购买验证码的方式支付，购买后在用户验证菜单里验证后，就可以终身畅玩游戏。\n独家发行：\n示例发行公司\n客服电话：\n000-00000000\n客服传真：\n000-00000001\n客服信箱：\nsupport@publisher.example\n游戏官方网站：\nhttp://www.publisher.example\n手机网站：\nhttp://wap.publisher.example\n内容提供：\n示例工作室\n示例内容公司\n \n       制作人员名单\n制作人：张三\n \n游戏策划：李四\n               王五\n脚本编写：王五\n \n程序开发：赵六\n               张三\n \n美术设计：李四\n               钱七\n \n游戏测试：孙八\n               周九\n               吴十", 11);
                    // helpCaller 0 makes closing the help text return to the title menu.
                    helpCaller = 0;
                    screen = 3;
                } else if (cursor == 3) {
                    // Verification: a verified game shows the already-verified page (mode 7),
                    // otherwise the menu opens at entry 0. nextState 1 returns to the title.
                    if (hasSavedGame()) {
                        mode = 7;
                    } else {
                        codeOption = 0;
                        mode = 0;
                    }
                    nextState = 1;
                    screen = 25;
                } else if (cursor == 4) {
                    midlet.notifyDestroyed();
                }
            }
        } else if (screen != 2 && screen != 3 && screen != 22) {
            // Message screens: any key goes to nextState. Reaching the verification screen this
            // way opens its menu and sets it to exit to the map.
            if (screen == 9 || screen == 21) {
                screen = nextState;
                if (screen == 21) {
                    MusicPlayer.play("menu");
                } else if (screen == 25) {
                    codeOption = 0;
                    mode = 0;
                    nextState = 5;
                }
            } else if (screen != 10) {
                if (screen == 5) {
                    int region = player.getRegion();
                    // Left and right switch map columns and select the first open cell of the new
                    // column. If it has none, cellIndex keeps its old value, which is then below
                    // column * 8, so no cursor is drawn and confirm does nothing. Region 0's right
                    // column is such a case.
                    if (key == -3 || key == KEY_NUM4) {
                        if (column == 1) {
                            column = 0;
                            for (int i = 0; i < 8; i++) {
                                if (tileLayouts[region][i] != 0) {
                                    cellIndex = i;
                                    break;
                                }
                            }
                        }
                    } else if (key == -4 || key == KEY_NUM6) {
                        if (column == 0) {
                            column = 1;
                            for (int i = 8; i < 15; i++) {
                                if (tileLayouts[region][i] != 0) {
                                    cellIndex = i;
                                    break;
                                }
                            }
                        }
                    } else if (key == -1 || key == KEY_NUM2) {
                        // Region 0 ignores up and down while the right column is selected. The
                        // early return also leaves needsRepaint untouched.
                        if (region == 0 && column == 1) {
                            return;
                        }
                        // Up searches backward within the column. If nothing is found, i ends at
                        // column * 8 - 1 and the search starts again from the column's last cell
                        // (7 or 14). For example, in region 0 up from cell 0 lands on cell 7.
                        int i = cellIndex - 1;
                        for (int idx = column * 8; i >= idx; i--) {
                            if (tileLayouts[region][i] != 0) {
                                cellIndex = i;
                                break;
                            }
                        }
                        if (i == column * 8 - 1) {
                            for (int idx = column * 7 + 7; idx > cellIndex; idx--) {
                                if (tileLayouts[region][idx] != 0) {
                                    cellIndex = idx;
                                    break;
                                }
                            }
                        }
                    } else if (key == -2 || key == KEY_NUM8) {
                        if (region == 0 && column == 1) {
                            return;
                        }
                        // Down searches forward to the column's end (8 or 15). If nothing is
                        // found, the search starts again from the column's first cell. For
                        // example, in region 0 down from cell 7 lands on cell 0.
                        int i = cellIndex + 1;
                        for (int idx = column * 7 + 8; i < idx; i++) {
                            if (tileLayouts[region][i] != 0) {
                                cellIndex = i;
                                break;
                            }
                        }
                        if (i == column * 7 + 8) {
                            for (int idx = column * 8; idx < cellIndex; idx++) {
                                if (tileLayouts[region][idx] != 0) {
                                    cellIndex = idx;
                                    break;
                                }
                            }
                        }
                    } else if (key == -5 || key == KEY_NUM5 || key == -6) {
                        // Confirm opens the place. Cells 1, 9, 10 and 12 start on option 0 of page
                        // 0, cells 4 and 7 on option 1 of page 0, and every other cell on option 6
                        // of page 1.
                        if (cellIndex >= column * 8) {
                            screen = 6;
                            if (cellIndex == 1 || cellIndex == 9 || cellIndex == 10 || cellIndex == 12) {
                                placeOption = 0;
                                placePage = 0;
                            } else if (cellIndex == 4 || cellIndex == 7) {
                                placeOption = 1;
                                placePage = 0;
                            } else {
                                placeOption = 6;
                                placePage = 1;
                            }
                        }
                    } else if (key == KEY_NUM7 || key == -7) {
                        // Back opens the system menu with its first row selected.
                        row = 0;
                        screen = 14;
                    }
                } else if (screen == 6) {
                    if (key == -1 || key == KEY_NUM2) {
                        int i = placeOption - 1;
                        for (int idx = placePage * 6; i >= idx; i--) {
                            if (tileCodes[cellIndex][i] != 0) {
                                placeOption = i;
                                break;
                            }
                        }
                        // Up wraps to the page's last option, 5 or 9 (placePage * 4 + 5).
                        if (i == placePage * 6 - 1) {
                            placeOption = placePage * 4 + 5;
                        }
                    } else if (key == -2 || key == KEY_NUM8) {
                        // Down searches forward to the page's end (6 or 10). Running off the end
                        // returns to the same start option the map's confirm chose for this cell.
                        int i = placeOption + 1;
                        for (int idx = placePage * 4 + 6; i < idx; i++) {
                            if (tileCodes[cellIndex][i] != 0) {
                                placeOption = i;
                                break;
                            }
                        }
                        if (i == placePage * 4 + 6) {
                            if (cellIndex == 1 || cellIndex == 9 || cellIndex == 10 || cellIndex == 12) {
                                placeOption = 0;
                            } else if (cellIndex == 4 || cellIndex == 7) {
                                placeOption = 1;
                            } else {
                                placeOption = 6;
                            }
                        }
                    } else if (key == -5 || key == KEY_NUM5 || key == -6) {
                        // The option's tileCodes value decides the action: 6 back to the map, 1
                        // the inn, 2, 4, 7 and 9 talk or a story event, 5 the school, 3 the shop.
                        // Any other value is the recipe hall at cell 2 and a fight offer
                        // elsewhere.
                        if (tileCodes[cellIndex][placeOption] == 6) {
                            screen = 5;
                        } else if (tileCodes[cellIndex][placeOption] == 1) {
                            row = 0;
                            mode = 0;
                            screen = 12;
                        } else if (tileCodes[cellIndex][placeOption] == 2 || tileCodes[cellIndex][placeOption] == 4 ||
                                   tileCodes[cellIndex][placeOption] == 7 || tileCodes[cellIndex][placeOption] == 9) {
                            // At cell 2, code 7 opens the system menu and codes 2, 4 and 9 open
                            // the view menu, instead of talk or events.
                            if (cellIndex == 2) {
                                if (tileCodes[cellIndex][placeOption] == 7) {
                                    row = 0;
                                    screen = 14;
                                } else {
                                    row = 0;
                                    mode = 0;
                                    screen = 15;
                                }
                            } else {
                                int event;
                                // A zero result shows the place's dialogue and waits in state 10
                                // for confirm. Any other result becomes eventId, the event id that
                                // every story branch below is keyed on, and the event starts at
                                // step 0 in state 24.
                                if ((event = player.findUnlock(tileCodes[cellIndex][placeOption], cellIndex)) == 0) {
                                    boardBox.setText(getDialogue(), 11);
                                    screen = 10;
                                } else {
                                    eventId = event;
                                    eventStep = 0;
                                    // Event 25 picks its path from the skills. Ties favour
                                    // skills[1], then skills[2]. For example, skills {3, 3, 2}
                                    // give branch 0, and {2, 1, 3} give branch 1.
                                    if (eventId == 25) {
                                        if (player.skills[1] >= player.skills[2] && player.skills[1] >= player.skills[0]) {
                                            branch = 0;
                                        } else if (player.skills[2] >= player.skills[0]) {
                                            branch = 1;
                                        } else {
                                            branch = 2;
                                        }
                                    }
                                    mode = 0;
                                    screen = 24;
                                }
                            }
                        } else if (tileCodes[cellIndex][placeOption] == 5) {
                            row = 0;
                            mode = 0;
                            screen = 13;
                        } else if (tileCodes[cellIndex][placeOption] == 3) {
                            row = 0;
                            mode = 0;
                            screen = 16;
                        } else if (cellIndex == 2) {
                            row = 0;
                            mode = 0;
                            page = 0;
                            pageCount = 4;
                            screen = 17;
                        } else {
                            // Fight offer: the opponent depends on the cell and the player's
                            // level, in four tiers per place. For example, cell 5 at level 15
                            // gives enemy 7. A cell with no list here always gets enemy 18.
                            row = 0;
                            if (cellIndex == 5) {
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
                                enemyId = 18;
                            }
                            // The remainder by 3, shifted down by one, turns 0, 1, 2 into -1, 0,
                            // 1. It shifts the enemy's level: its HP, damage and rewards.
                            levelBonus = (Math.abs(random.nextInt()) % 3) - 1;
                            screen = 18;
                        }
                    } else if (key == KEY_NUM7 || key == -7) {
                        screen = 5;
                    }
                } else if (screen == 7) {
                    // Story screen: up and down scroll the board. Confirm pages through the line
                    // and, once at its end, moves eventStep on.
                    if (key == -1 || key == KEY_NUM2) {
                        boardBox.scrollUp();
                    } else if (key == -2 || key == KEY_NUM8) {
                        boardBox.scrollDown();
                    } else if (key == -5 || key == KEY_NUM5 || key == -6) {
                        if (boardBox.isAtEnd()) {
                            // Each listed pair of eventId and eventStep jumps past script entries
                            // that belong to another path. Every pair not listed moves on by one.
                            // For event 14 at step 28, the jump of 2 applies only on stage 25; on
                            // any other stage it falls through to a single step.
                            if ((eventId == 1 && eventStep == 10) || (eventId == 2 && eventStep == 22) ||
                                (eventId == 3 && eventStep == 6) || (eventId == 4 && eventStep == 18) ||
                                (eventId == 6 && eventStep == 3) || (eventId == 6 && eventStep == 26) ||
                                (eventId == 7 && eventStep == 10) || (eventId == 9 && eventStep == 110) ||
                                (eventId == 14 && eventStep == 28 && player.stage == 25) ||
                                (eventId == 14 && eventStep == 29) || (eventId == 14 && eventStep == 42)) {
                                eventStep += 2;
                            } else if ((eventId == 6 && eventStep == 27) || (eventId == 8 && eventStep == 34)) {
                                eventStep += 4;
                            } else if (eventId == 13 && eventStep == 8) {
                                eventStep += 3;
                            } else if (eventId == 14 && eventStep == 3) {
                                if (player.stage == 13) {
                                    eventStep++;
                                } else {
                                    eventStep += 11;
                                }
                            } else if (eventId == 14 && eventStep == 13) {
                                eventStep += 11;
                            } else if (eventId == 14 && eventStep == 41) {
                                if (player.stage == 13) {
                                    player.unlockDish(4);
                                    eventStep++;
                                } else {
                                    player.unlockDish(48);
                                    eventStep += 2;
                                }
                            } else if ((eventId == 15) && (eventStep == 5)) {
                                if (player.stage == 14) {
                                    eventStep++;
                                } else {
                                    eventStep += 2;
                                }
                            } else if ((eventId == 15) && (eventStep == 7)) {
                                eventStep += 13;
                            } else if ((eventId == 15) && (eventStep == 19)) {
                                eventStep += 13;
                            } else if ((eventId == 20) && (eventStep == 22)) {
                                if (player.stage == 19) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 4;
                                }
                            } else if ((eventId == 20) && (eventStep == 25)) {
                                eventStep += 8;
                            } else if ((eventId == 25) && (eventStep == 20)) {
                                if (branch == 1) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 3;
                                }
                            } else if ((eventId == 25) && (eventStep == 22)) {
                                eventStep += 3;
                            } else if ((eventId == 25) && (eventStep == 28)) {
                                if (branch == 1) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 10;
                                }
                            } else if ((eventId == 25) && (eventStep == 37)) {
                                eventStep += 13;
                            } else if ((eventId == 25) && (eventStep == 50)) {
                                if (branch == 2) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 3;
                                }
                            } else if ((eventId == 25) && (eventStep == 52)) {
                                eventStep += 6;
                            } else if ((eventId == 25) && (eventStep == 54)) {
                                if (branch == 1) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 4;
                                }
                            } else if ((eventId == 25) && (eventStep == 57)) {
                                eventStep += 5;
                            } else if ((eventId == 25) && (eventStep == 69)) {
                                if (branch == 1) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 3;
                                }
                            } else if ((eventId == 25) && (eventStep == 71)) {
                                eventStep += 3;
                            } else if ((eventId == 25) && (eventStep == 74)) {
                                if (player.stage == 24) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 2;
                                }
                            } else if ((eventId == 25) && (eventStep == 75)) {
                                eventStep += 2;
                            } else if ((eventId == 25) && (eventStep == 98)) {
                                if (branch == 2) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 2;
                                }
                            } else if ((eventId == 25) && (eventStep == 99)) {
                                eventStep += 2;
                            } else if ((eventId == 25) && (eventStep == 104)) {
                                if (branch == 2) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 2;
                                }
                            } else if ((eventId == 25) && (eventStep == 106)) {
                                if (branch == 0) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 3;
                                }
                            } else if ((eventId == 25) && (eventStep == 108)) {
                                eventStep += 24;
                            } else if ((eventId == 26) && (eventStep == 14)) {
                                if (player.stage == 37) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 3;
                                }
                            } else if ((eventId == 26) && (eventStep == 16)) {
                                eventStep += 3;
                            } else if ((eventId == 26) && (eventStep == 32)) {
                                if (player.stage == 37) {
                                    eventStep += 1;
                                } else {
                                    eventStep += 2;
                                }
                            } else if ((eventId == 26) && (eventStep == 33)) {
                                eventStep += 2;
                            } else if ((eventId == 35) && (eventStep == 11)) {
                                eventStep += 3;
                            } else if ((eventId == 36) && (eventStep == 9)) {
                                eventStep += 12;
                            } else if ((eventId == 36) && (eventStep == 14)) {
                                eventStep += 7;
                            } else if ((eventId == 37) && (eventStep == 10)) {
                                eventStep += 6;
                            } else if ((eventId == 39) && (eventStep == 29)) {
                                eventStep += 7;
                            } else if ((eventId == 40) && (eventStep == 5)) {
                                eventStep += 23;
                            } else if ((eventId == 40) && (eventStep == 14)) {
                                eventStep += 14;
                            } else if ((eventId == 40) && (eventStep == 22)) {
                                eventStep += 6;
                            } else if ((eventId == 41) && (eventStep == 7)) {
                                eventStep += 4;
                            } else if ((eventId == 42) && (eventStep == 10)) {
                                eventStep += 21;
                            } else if ((eventId == 42) && (eventStep == 18)) {
                                eventStep += 13;
                            } else if ((eventId == 43) && (eventStep == 12)) {
                                eventStep += 3;
                            } else if ((eventId == 44) && (eventStep == 9)) {
                                eventStep += 4;
                            } else if ((eventId == 44) && (eventStep == 11)) {
                                eventStep += 2;
                            } else if ((eventId == 45) && (eventStep == 7)) {
                                eventStep += 9;
                            } else {
                                eventStep += 1;
                            }
                            // Code 28 ends the event. The opening story returns to the map, event
                            // 2 stops at the verification screen when the game is not verified,
                            // events 35, 49, 52 and 55 show an ending, events 36 to 46 set flags,
                            // and the rest advance the stage.
                            if (StoryLoader.script.codes[eventStep] == 28) {
                                if (eventId == 0) {
                                    screen = 5;
                                } else if (eventId == 2 && !hasSavedGame()) {
                                    boardBox.setText("您已达到未认证版本的关卡限制，认证后才能开启后续关卡！", 11);
                                    nextState = 25;
                                    screen = 9;
                                } else if (eventId == 35) {
                                    // won picks which of the two ending texts event 35 shows.
                                    if (won) {
                                        dialog.setText(" \n \n \n \n阿枫成为中原的新厨神，并如愿以偿当上了高丽驸马，享尽荣华富贵。\n \n \n \n \n \n \n \n \n唐吟和冷珊归隐田园，从此不问世事。阿仁伤心过度，英年早逝。无瑕看破红尘，出家为尼。\n \n \n \n \n \n \n \n浩劫过后，中原厨艺界从此群龙无首，一蹶不振。", 11);
                                    } else {
                                        dialog.setText(" \n \n \n \n阿枫回到高丽见英姬，却被拒之门外，原来一切都是英姬的阴谋，她根本不爱阿枫，也没有怀孕。\n \n \n \n \n \n \n \n阿枫一无所有，再也无家可归，最终又回到净素山庄，终日在碧儿坟前孤独徘徊...\n \n \n \n \n \n \n \n浩劫过后，中原厨艺界从此群龙无首，一蹶不振。", 11);
                                    }
                                    screen = 22;
                                } else if (eventId == 49 || eventId == 52 || eventId == 55) {
                                    dialog.setText(" \n \n \n全剧终。敬请期待该系列下一部作品《厨神之厨神秘录》，感谢您的支持！", 11);
                                    screen = 22;
                                } else if (eventId >= 36 && eventId <= 46) {
                                    if (eventId == 46) {
                                        player.skills[3] = 1;
                                    } else {
                                        player.eventFlags[eventId - 36] = 1;
                                    }
                                    screen = 5;
                                } else {
                                    // Main-story events advance the stage. Stage 12 branches on
                                    // pathChoice, set in event 13; stages 14 and 26 branch on fame
                                    // below 50. The tests for stages 12 and 14 come before the
                                    // eventId == 25 rule.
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
                                    } else if (eventId == 25) {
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
                                    // Stages that open a chapter show the fade and its title
                                    // (screen 4). The list matches the titles in paint case 4. Any
                                    // other stage returns to the map.
                                    if (player.stage == 3 || player.stage == 6 || player.stage == 10 || player.stage == 15 ||
                                        player.stage == 27 || player.stage == 19 || player.stage == 31 || player.stage == 23 ||
                                        player.stage == 35 || player.stage == 37 || player.stage == 38 || player.stage == 41 ||
                                        player.stage == 44 || player.stage == 51 || player.stage == 54 || player.stage == 57) {
                                        animFrame = 0;
                                        screen = 4;
                                    } else {
                                        screen = 5;
                                    }
                                }
                            } else if (StoryLoader.script.codes[eventStep] == 27) {
                                if (eventId == 2) {
                                    enemyId = 25;
                                } else if (eventId == 6) {
                                    enemyId = 26;
                                } else if (eventId == 8) {
                                    enemyId = 49;
                                } else if (eventId == 9) {
                                    enemyId = 27;
                                } else if (eventId == 14) {
                                    if (eventStep == 17) {
                                        enemyId = 28;
                                    } else if (eventStep == 19) {
                                        enemyId = 29;
                                    } else {
                                        enemyId = 30;
                                    }
                                } else if (eventId == 17) {
                                    enemyId = 50;
                                } else if (eventId == 23) {
                                    enemyId = 31;
                                } else if (eventId == 24) {
                                    enemyId = 32;
                                } else if (eventId == 25) {
                                    if (eventStep == 7) {
                                        enemyId = 33;
                                    } else if (eventStep == 9) {
                                        enemyId = 34;
                                    } else if (eventStep == 11) {
                                        enemyId = 35;
                                    } else {
                                        enemyId = 36;
                                    }
                                } else if (eventId == 26) {
                                    enemyId = 37;
                                } else if (eventId == 28) {
                                    enemyId = 38;
                                } else if (eventId == 32) {
                                    if (eventStep == 6) {
                                        enemyId = 39;
                                    } else if (eventStep == 14) {
                                        enemyId = 40;
                                    } else {
                                        enemyId = 41;
                                    }
                                } else if (eventId == 33) {
                                    enemyId = 42;
                                } else if (eventId == 34) {
                                    enemyId = 43;
                                } else if (eventId == 35) {
                                    enemyId = 44;
                                } else if (eventId == 43) {
                                    enemyId = 45;
                                } else if (eventId == 44) {
                                    if (eventStep == 3) {
                                        enemyId = 46;
                                    } else if (eventStep == 5) {
                                        enemyId = 47;
                                    } else {
                                        enemyId = 48;
                                    }
                                } else if (eventId == 49) {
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
                                } else if (eventId == 52) {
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
                                } else if (eventId == 55) {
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
                                // Each story fight starts at the intro (mode 0), with the command
                                // cursor on dishes and no list remembered.
                                mode = 0;
                                cursor = 0;
                                lastFightList = -1;
                                // Scripted fights take the template hp unscaled, unlike random
                                // ones. If eventId matches none of the cases above, enemyId keeps
                                // the value it last had.
                                enemyHp = GameState.guestTemplates[enemyId].hp;
                                enemyMaxHp = enemyHp;
                                MusicPlayer.play("fight");
                                screen = 19;
                            } else {
                                boardBox.setText(StoryLoader.script.texts[eventStep], 11);
                                // Any other code shows the new line. Code 26 also opens the
                                // two-way choice for it.
                                if (StoryLoader.script.codes[eventStep] == 26) {
                                    choice = 0;
                                    screen = 8;
                                }
                            }
                        } else {
                            boardBox.scrollDown();
                        }
                    }
                } else if (screen == 8) {
                    // Up and down both flip between the two options.
                    if (key == -1 || key == KEY_NUM2 || key == -2 || key == KEY_NUM8) {
                        choice = (choice + 1) % 2;
                    } else if (key == -5 || key == KEY_NUM5 || key == -6) {
                        // Each event applies its own effect for the choice and moves eventStep
                        // past the line of the option not taken. Often that is +1 for option 0 and
                        // +2 for option 1, but some events jump further or use eventStep to tell
                        // several choices apart. Events not listed move on by one.
                        if (eventId == 0 && choice == 1) {
                            eventStep += 2;
                        } else if (eventId == 1) {
                            if (choice == 0) {
                                eventStep += 1;
                                player.addSkill(2, 1);
                            } else {
                                eventStep += 2;
                            }
                        } else if (eventId == 2) {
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
                        } else if (eventId == 3) {
                            if (choice == 0) {
                                eventStep += 1;
                                player.changeFame(1);
                            } else {
                                eventStep += 2;
                                player.changeFame(-1);
                            }
                            player.unlockDish(21);
                        } else if (eventId == 4) {
                            if (choice == 1) {
                                eventStep += 2;
                                player.addSkill(1, 1);
                            } else {
                                eventStep += 1;
                            }
                        } else if (eventId == 5) {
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
                        } else if (eventId == 6) {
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
                        } else if (eventId == 7) {
                            if (choice == 1) {
                                eventStep += 2;
                                player.addSkill(2, 1);
                            } else {
                                eventStep += 1;
                            }
                        } else if (eventId == 8) {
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
                        } else if (eventId == 9) {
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
                        } else if (eventId == 10) {
                            if (choice == 1) {
                                player.addSkill(1, 1);
                            } else {
                                player.changeFame(1);
                            }
                            eventStep += 1;
                        } else if (eventId == 11) {
                            if (choice == 0) {
                                player.changeFame(1);
                            }
                            eventStep += 1;
                        } else if (eventId == 12) {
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
                        } else if (eventId == 13) {
                            if (eventStep == 6) {
                                if (choice == 0) {
                                    player.addSkill(1, 1);
                                    player.changeFame(-10);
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
                        } else if (eventId == 15) {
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
                        } else if (eventId == 16) {
                            if (choice == 0) {
                                player.addSkill(0, 1);
                            }
                            eventStep += 1;
                        } else if (eventId == 17) {
                            if (choice == 0) {
                                player.addSkill(2, 1);
                            }
                            eventStep += 1;
                        } else if (eventId == 20) {
                            if (choice == 1) {
                                player.addSkill(2, 1);
                            }
                            eventStep += 1;
                        } else if (eventId == 21) {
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
                        } else if (eventId == 22) {
                            if (choice == 1) {
                                player.addSkill(1, 1);
                            }
                            eventStep += 1;
                        } else if (eventId == 23) {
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
                        } else if (eventId == 36) {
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
                                    player.items[18]++;
                                    eventStep += 1;
                                }
                            }
                        } else if (eventId == 37) {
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
                        } else if (eventId == 38) {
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
                        } else if (eventId == 39) {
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
                        } else if (eventId == 40) {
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
                                    player.items[19]++;
                                    eventStep += 1;
                                } else {
                                    eventStep += 3;
                                }
                            }
                        } else if (eventId == 41) {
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
                                    player.items[16]++;
                                    eventStep += 1;
                                } else {
                                    eventStep += 2;
                                }
                            }
                        } else if (eventId == 42) {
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
                        } else if (eventId == 44) {
                            if (choice == 0) {
                                eventStep += 12;
                            } else {
                                eventStep += 1;
                            }
                        } else if (eventId == 45) {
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
                        } else if (eventId == 46) {
                            // bonus added to every dish value between 0 and 900
                            int bonus = 0;
                            // 30 or 70 for this step and choice, or 0 when the pair is not listed,
                            // which makes the loop below add nothing.
                            if ((eventStep == 15 || eventStep == 21 || eventStep == 25) && choice == 0) {
                                bonus = 30;
                            } else if ((eventStep == 17 || eventStep == 19 || eventStep == 23) && choice == 1) {
                                bonus = 30;
                            } else if ((eventStep == 27 || eventStep == 31 || eventStep == 33) && choice == 0) {
                                bonus = 70;
                            } else if ((eventStep == 29 || eventStep == 35 || eventStep == 37) && choice == 1) {
                                bonus = 70;
                            }
                            // Adds the bonus to dishes 0 to 47 whose practice is between 1 and
                            // 899. For example, 880 becomes 950 with bonus 70. Unowned dishes (0)
                            // and those at 900 or more are left alone.
                            for (int i = 0; i < 48; i++) {
                                if (player.dishes[i] < 900 && player.dishes[i] > 0) {
                                    player.dishes[i] += bonus;
                                }
                            }
                            eventStep += 1;
                        } else {
                            eventStep += 1;
                        }
                        // After a choice, code 28 ends the event at once and sets
                        // eventFlags[eventId - 36] for events 36 and up. Otherwise the next line
                        // shows in story screen 7.
                        if (StoryLoader.script.codes[eventStep] == 28) {
                            if (eventId >= 36) {
                                player.eventFlags[eventId - 36] = 1;
                            }
                            screen = 5;
                        } else {
                            boardBox.setText(StoryLoader.script.texts[eventStep], 11);
                            screen = 7;
                        }
                    }
                } else if (screen == 14) {
                    // System menu: five rows that wrap. Back returns to the map.
                    if (key == -1 || key == KEY_NUM2) {
                        row--;
                        if (row < 0) {
                            row = 4;
                        }
                    } else if (key == -2 || key == KEY_NUM8) {
                        row = (row + 1) % 5;
                    } else if (key == -5 || key == KEY_NUM5 || key == -6) {
                        // Saving needs a verified game. Without one, the verification screen opens
                        // and returns here.
                        if (row == 0) {
                            if (hasSavedGame()) {
                                slotAction = 1;
                                saveSlot = 0;
                                screen = 11;
                            } else {
                                mode = 0;
                                codeOption = 0;
                                nextState = 14;
                                screen = 25;
                            }
                        } else if (row == 1) {
                            cursor = 0;
                            MusicPlayer.play("menu");
                            screen = 1;
                        } else if (row == 2) {
                            if (hasSavedGame()) {
                                mode = 7;
                            } else {
                                mode = 0;
                                codeOption = 0;
                            }
                            nextState = 14;
                            screen = 25;
                        } else if (row == 3) {
                            // helpCaller 1 makes closing the help text return to the system menu
                            // instead of the title.
                            helpCaller = 1;
                            dialog.setText("           游戏帮助\n游戏按键：\n方向上为数字键２或导航上键；方向下为数字键８或导航下键；方向左为数字键４或导航左键；方向右为数字键６或导航右键；确认为数字键５或左软键或导航中键；返回为数字键７或右软键；音乐开关为＃键。\n游戏资费：\n本游戏资费为８元，通过购买验证码的方式支付，购买后在用户验证菜单里验证后，就可以终身畅玩游戏。\n独家发行：\n示例发行公司\n客服电话：\n000-00000000\n客服传真：\n000-00000001\n客服信箱：\nsupport@publisher.example\n游戏官方网站：\nhttp://www.publisher.example\n手机网站：\nhttp://wap.publisher.example\n内容提供：\n示例工作室\n示例内容公司\n \n       制作人员名单\n制作人：张三\n \n游戏策划：李四\n               王五\n脚本编写：王五\n \n程序开发：赵六\n               张三\n \n美术设计：李四\n               钱七\n \n游戏测试：孙八\n               周九\n               吴十", 11);
                            screen = 3;
                        } else if (row == 4) {
                            screen = 5;
                        }
                    } else if (key == KEY_NUM7 || key == -7) {
                        screen = 5;
                    }
                } else if (screen == 18) {
                    // Fight offer: up and down flip between fight and leave.
                    if (key == -1 || key == KEY_NUM2 || key == -2 || key == KEY_NUM8) {
                        row = (row + 1) % 2;
                    } else if (key == -5 || key == KEY_NUM5 || key == -6) {
                        if (row == 0) {
                            mode = 0;
                            cursor = 0;
                            lastFightList = -1;
                            // HP is scaled by 10 percent per levelBonus step. For example,
                            // template hp 200 with bonus -1 gives 200 * 9 / 10 = 180.
                            enemyMaxHp = GameState.guestTemplates[enemyId].hp * (10 + levelBonus) / 10;
                            enemyHp = enemyMaxHp;
                            MusicPlayer.play("fight");
                            screen = 19;
                        } else {
                            screen = 6;
                        }
                    }
                } else if (screen == 19) {
                    // The first key in a fight only resets boostTurns and specialEffect and opens
                    // the command list; the key itself is not acted on.
                    if (mode == 0) {
                        boostTurns = 0;
                        specialEffect = 0;
                        mode++;
                    } else if (mode == 1) {
                        if (key == -1 || key == KEY_NUM2 || key == -3 || key == KEY_NUM4) {
                            cursor--;
                            if (cursor < 0) {
                                cursor = 4;
                            }
                        } else if (key == -2 || key == KEY_NUM8 || key == -4 || key == KEY_NUM6) {
                            cursor = (cursor + 1) % 5;
                        } else if (key == -5 || key == KEY_NUM5 || key == -6) {
                            // Flee: place opponents allow a 50 percent escape, and story opponents
                            // refuse. The next key reads nextState to act on the result.
                            if (cursor == 2) {
                                // Flee
                                if (enemyId < 25) {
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
                                // Lists take their counts from the player. Items and combos show a
                                // message when there are none.
                                int itemCount = 0;
                                if (cursor == 1) {
                                    itemCount = player.getItemCount();
                                    if (itemCount == 0) {
                                        alertBox.setText("没有任何道具！\n", 11);
                                    }
                                } else if (cursor == 4) {
                                    itemCount = player.getRecipeCount();
                                    if (itemCount == 0) {
                                        alertBox.setText("没有任何组合技！\n", 11);
                                    }
                                } else {
                                    itemCount = player.getDishCount();
                                }
                                // Pages of seven, rounded up. For example, 15 entries give 3
                                // pages.
                                if (itemCount % 7 == 0) {
                                    pageCount = itemCount / 7;
                                } else {
                                    pageCount = (itemCount / 7) + 1;
                                }
                                // Reopening the dish list keeps the previous page and row. That
                                // happens when cursor is 0 and lastFightList is already 0. Any
                                // other list restarts at page 0, row 0. So does the first dish list
                                // of a fight, because lastFightList starts each fight at -1.
                                if (cursor != 0 || lastFightList != 0) {
                                    page = 0;
                                    row = 0;
                                }
                                lastFightList = cursor;
                            }
                            mode++;
                        }
                    } else if (mode == 2) {
                        // Flee result: success returns to the map. Failure starts the enemy turn
                        // by setting animFrame 39 in mode 4. A story fight returns to the
                        // commands.
                        if (cursor == 2) {
                            if (enemyId < 25) {
                                if (nextState == 5) {
                                    screen = nextState;
                                } else {
                                    animFrame = 39;
                                    mode = 4;
                                }
                            } else {
                                mode = 1;
                            }
                        } else if (cursor == 3) {
                            // Rest restores maxHealth / 20 + 1 health and maxEnergy / 10 + 1
                            // energy, then the enemy turn starts.
                            player.changeHealth(player.maxHealth() / 20 + 1);
                            player.changeEnergy(player.maxEnergy() / 10 + 1);
                            animFrame = 39;
                            mode = 4;
                        } else if ((cursor == 1 && player.getItemCount() == 0) || (cursor == 4 && player.getRecipeCount() == 0)) {
                            mode = 1;
                        } else if (key == -1 || key == KEY_NUM2) {
                            row--;
                            if (row < 0) {
                                if (page == pageCount - 1) {
                                    int count = 0;
                                    if (cursor == 1) {
                                        count = player.getItemCount();
                                    } else if (cursor == 4) {
                                        count = player.getRecipeCount();
                                    } else {
                                        count = player.getDishCount();
                                    }
                                    if ((count % 7) == 0) {
                                        count = 7;
                                    } else {
                                        count %= 7;
                                    }
                                    row = count - 1;
                                } else {
                                    row = 6;
                                }
                            }
                        } else if (key == -2 || key == KEY_NUM8) {
                            // Down wraps within the rows the page actually holds.
                            if (page == pageCount - 1) {
                                int count = 0;
                                if (cursor == 1) {
                                    count = player.getItemCount();
                                } else if (cursor == 4) {
                                    count = player.getRecipeCount();
                                } else {
                                    count = player.getDishCount();
                                }
                                if ((count % 7) == 0) {
                                    count = 7;
                                } else {
                                    count %= 7;
                                }
                                row = (row + 1) % count;
                            } else {
                                row = (row + 1) % 7;
                            }
                        } else if (key == -3 || key == KEY_NUM4) {
                            page--;
                            if (page < 0) {
                                page = pageCount - 1;
                            }
                            row = 0;
                        } else if (key == -4 || key == KEY_NUM6) {
                            page++;
                            if (page == pageCount) {
                                page = 0;
                            }
                            row = 0;
                        } else if (key == -5 || key == KEY_NUM5 || key == -6) {
                            // Dishes and combos need energy at least equal to their cost,
                            // otherwise confirm does nothing. Items are always usable. animFrame
                            // -1 makes run's first step show frame 0.
                            if (cursor == 0) {
                                int dishId = player.getDishAt(row + 7 * page);
                                if (player.energy >= GameState.dishTemplates[dishId].cost) {
                                    animFrame = -1;
                                    mode = 3;
                                }
                            } else if (cursor == 4) {
                                int recipeId = player.getRecipeAt(row + 7 * page);
                                if (player.energy >= GameState.recipeTemplates[recipeId].cost) {
                                    animFrame = -1;
                                    mode = 3;
                                }
                            } else {
                                animFrame = -1;
                                mode = 3;
                            }
                        } else if (key == KEY_NUM7 || key == -7) {
                            mode = 1;
                        }
                    } else {
                        // Modes 3 and 4 ignore keys. Returning here also skips setting
                        // needsRepaint.
                        if (mode != 5) {
                            return;
                        }
                        // After the result, a place fight returns to the map. A story fight either
                        // continues the story or ends the game, as the condition below decides.
                        if (enemyId < 25) {
                            screen = 5;
                        } else {
                            // && binds tighter than ||, so the id list (25, 26, 38 and 44 to 49)
                            // only counts when won is false. In that case any other
                            // scripted enemy, and every id of 50 or more, ends in the game-over
                            // screen instead of continuing the story.
                            if (won ||
                                (enemyId == 25 || enemyId == 26 || enemyId == 38 || enemyId >= 44) && enemyId < 50) {
                                // Some story fights jump to different lines for a win or a loss.
                                // At event 44, step 7 also grants dish 13 on a win or dish 11 on a
                                // loss.
                                if (eventId == 35 && won) {
                                    eventStep += 1;
                                } else if (eventId == 35 && !won) {
                                    eventStep += 3;
                                } else if (eventId == 43 && won) {
                                    eventStep += 1;
                                } else if (eventId == 43 && !won) {
                                    eventStep += 7;
                                } else if (eventId == 8 && won) {
                                    eventStep += 1;
                                } else if (eventId == 8 && !won) {
                                    eventStep += 4;
                                } else if (eventId == 44) {
                                    if (eventStep == 3 && !won) {
                                        eventStep += 9;
                                    } else if (eventStep == 5 && !won) {
                                        eventStep += 7;
                                    } else if (eventStep == 7) {
                                        if (won) {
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
                                boardBox.setText(StoryLoader.script.texts[eventStep], 11);
                                screen = 7;
                            } else {
                                dialog.setText(" \n \n \n \n          游戏结束", 11);
                                screen = 21;
                                cursor = 0;
                                nextState = 1;
                            }
                        }
                        // Leaving the result restores game music and clears resultApplied, so the
                        // next result screen applies its outcome again.
                        MusicPlayer.play("game");
                        resultApplied = false;
                    }
                } else if (screen == 25) {
                    // Verification screen. Modes 9 and 10 are help texts that scroll and return to
                    // the menu. Mode 8 and modes 4 to 5 return to the menu on any key, and modes 6
                    // to 7 leave to nextState.
                    if (mode >= 9) {
                        if (key == -1 || key == KEY_NUM2) {
                            boardBox.scrollUp();
                        } else if (key == -2 || key == KEY_NUM8) {
                            boardBox.scrollDown();
                        } else if (key == -5 || key == KEY_NUM5 || key == -6) {
                            if (!boardBox.isAtEnd()) {
                                boardBox.scrollDown();
                            } else {
                                mode = 0;
                            }
                        } else if (key == KEY_NUM7 || key == -7) {
                            mode = 0;
                        }
                    } else if (mode == 8) {
                        mode = 0;
                    } else if (mode >= 6) {
                        screen = nextState;
                    } else if (mode >= 4) {
                        mode = 0;
                    } else if (mode == 3) {
                        if (key == -5 || key == -6) {
                            codeInput = "";
                            mode = 2;
                        }
                    } else if (mode == 2) {
                        // Only digit keys append, as their value key - KEY_NUM0. So the 5
                        // key enters a digit here rather than confirming. Input stops growing at
                        // 12 digits.
                        if (key >= KEY_NUM0 && key <= KEY_NUM9) {
                            if (codeInput.length() < 12) {
                                codeInput = codeInput + (key - KEY_NUM0);
                            }
                        } else if (key == KEY_STAR) {
                            codeInput = "";
                        } else if (key == -5 || key == -6) {
                            mode = -1;
                        } else if (key == -7) {
                            mode = 0;
                        }
                    } else {
                        // Negative modes ignore keys, and returning here skips setting
                        // needsRepaint.
                        if (mode < 0) {
                            return;
                        }
                        if (key == -1 || key == KEY_NUM2) {
                            if (mode == 0) {
                                codeOption--;
                                if (codeOption < 0) {
                                    codeOption = 4;
                                }
                            }
                        } else if (key == -2 || key == KEY_NUM8) {
                            if (mode == 0) {
                                codeOption = (codeOption + 1) % 5;
                            }
                        } else if (key == -5 || key == KEY_NUM5 || key == -6) {
                            // Menu confirm: entry 0 starts input with an empty code, 1 and 2 show
                            // their pages, and 3 and 4 load their help texts.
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
                                    boardBox.setText("买验证码帮助：\n１．验证码是通过发送短信购买的。\n２．购买验证码同时会开通手机钱包，开通手机钱包是免费的。所以您可能会收到短信告知您的钱包密码。这条短信也是免费的。\n３．验证码会通过短信通知您，为１２位。您收到后请用笔抄下来，然后到游戏验证中输入。\n４．如果您的手机钱包里的余额不足以购买这个游戏的验证码，请先为钱包充值。请点击菜单中的“钱包充值”按钮进行联网充值。\n５．如果您点击确定购买验证码后没有收到任何短信回复。可能是因为您所属地区的短信服务出现故障，请用手机登陆http://wap.publisher.example，找到本游戏专区的支付系统里购买。", 11);
                                    mode = 9;
                                } else {
                                    boardBox.setText("游戏验证帮助：\n１．输入游戏验证码后，如果手机提示您联网，请点击确定。\n２．联网认证过程中，手机键盘是无法进行操作的，请耐心等待。\n３．如果验证失败请检查验证码的输入是否有误。\n４．一个验证码只能使用一次，多次使用将无效。", 11);
                                    mode = 10;
                                }
                            } else if (mode == 1) {
                                mode = 0;
                            }
                        } else if (key == -7) {
                            if (mode == 0) {
                                screen = nextState;
                            } else if (mode == 1) {
                                mode = 0;
                            }
                        }
                    }
                } else if (screen == 15) {
                    // View menu: in mode 0 up and down move the row. In the dish list they change
                    // page, wrapping at both ends.
                    if (key == -1 || key == KEY_NUM2) {
                        if (mode == 0) {
                            row--;
                            if (row < 0) {
                                row = 3;
                            }
                        } else if (mode == 2) {
                            page--;
                            if (page < 0) {
                                page = pageCount - 1;
                            }
                        }
                    } else if (key == -2 || key == KEY_NUM8) {
                        if (mode == 0) {
                            row = (row + 1) % 4;
                        } else if (mode == 2) {
                            page++;
                            if (page == pageCount) {
                                page = 0;
                            }
                        }
                    } else if (key == -5 || key == KEY_NUM5 || key == -6) {
                        if (mode == 0) {
                            if (row == 0) {
                                mode = 1;
                            } else if (row == 1) {
                                // Dish pages of five, rounded up. For example, 12 dishes give 3
                                // pages.
                                int dishCount = player.getDishCount();
                                if (dishCount % 5 == 0) {
                                    pageCount = dishCount / 5;
                                } else {
                                    pageCount = (dishCount / 5) + 1;
                                }
                                page = 0;
                                mode = 2;
                            } else if (row == 2) {
                                cursor = 0;
                                mode = 3;
                            } else {
                                screen = 6;
                            }
                        } else if (mode == 1 || mode == 2 || mode == 3) {
                            mode = 0;
                        }
                    } else if (key == KEY_NUM7 || key == -7) {
                        if (mode == 0) {
                            screen = 6;
                        } else if (mode == 1 || mode == 2 || mode == 3) {
                            mode = 0;
                        }
                    }
                } else if (screen == 12) {
                    // Inn: up and down flip yes and no. Either answer returns to the place.
                    if (key == -1 || key == KEY_NUM2 || key == -2 || key == KEY_NUM8) {
                        row = (row + 1) % 2;
                    } else if (key == -5 || key == KEY_NUM5 || key == -6) {
                        if (row == 0) {
                            // Staying pays the same price paint showed, then restores full health
                            // and energy.
                            player.addMoney(-((player.level / 15) * 10 + 10));
                            player.health = player.maxHealth();
                            player.energy = player.maxEnergy();
                        }
                        screen = 6;
                    }
                } else if (screen == 17) {
                    // Recipe list of 18 entries over four pages. Up from page 0 row 0 wraps to
                    // page 3 row 2. Down past row 4 moves to the next page, and past page 3 row 2
                    // back to the start.
                    if (key == -1 || key == KEY_NUM2) {
                        if (mode == 0) {
                            row--;
                            if (row < 0) {
                                page--;
                                if (page < 0) {
                                    page = 3;
                                    row = 2;
                                } else {
                                    row = 4;
                                }
                            }
                        } else if (mode == 1) {
                            cursor = (cursor + 1) % 2;
                        }
                    } else if (key == -2 || key == KEY_NUM8) {
                        if (mode == 0) {
                            row++;
                            if (row > 4) {
                                page++;
                                row = 0;
                            } else if (page == 3 && row > 2) {
                                page = 0;
                                row = 0;
                            }
                        } else if (mode == 1) {
                            cursor = (cursor + 1) % 2;
                        }
                    } else if (key == -4 || key == KEY_NUM6) {
                        if (mode == 0) {
                            page++;
                            if (page == 4) {
                                page = 0;
                            }
                            row = 0;
                        }
                    } else if (key == -3 || key == KEY_NUM4) {
                        if (mode == 0) {
                            page--;
                            if (page < 0) {
                                page = 3;
                            }
                            row = 0;
                        }
                    } else if (key == -5 || key == KEY_NUM5 || key == -6) {
                        if (mode == 0) {
                            // Learning needs a recipe not yet owned whose isRecipeReady is true.
                            // Its price from recipeCost is kept in eventIndex for the detail page.
                            if (player.recipes[page * 5 + row] == 0 && player.isRecipeReady(page * 5 + row)) {
                                cursor = 0;
                                eventIndex = player.recipeCost(page * 5 + row);
                                mode = 1;
                            }
                        } else if (mode == 1) {
                            // Learn: too little money shows a message and returns to the hall.
                            // Otherwise the price is paid and the recipe is marked owned.
                            if (cursor == 0) {
                                if (player.money < eventIndex) {
                                    boardBox.setText("您的金钱不够！", 11);
                                    nextState = 17;
                                    screen = 9;
                                } else {
                                    player.addMoney(-eventIndex);
                                    player.recipes[page * 5 + row] = 1;
                                }
                            }
                            mode = 0;
                        }
                    } else if ((key == KEY_NUM7 || key == -7) && mode == 0) {
                        screen = 6;
                    }
                } else if (screen == 16) {
                    // Shop keys. Each mode moves its own cursor: row in the menu, cursor in the
                    // lists, eventIndex in the confirmations.
                    if (key == -1 || key == KEY_NUM2) {
                        if (mode == 0) {
                            row--;
                            if (row < 0) {
                                row = 3;
                            }
                        } else if (mode == 1) {
                            // Buy list of seven: up from page 0 row 0 goes to page 1 row 1, and up
                            // from page 1 row 0 goes to page 0 row 4.
                            cursor--;
                            if (cursor < 0) {
                                page--;
                                if (page < 0) {
                                    page = 1;
                                    cursor = 1;
                                } else {
                                    cursor = 4;
                                }
                            }
                        } else if (mode == 2) {
                            cursor--;
                            // Sell list, five rows per page. Wrapping back from the first page
                            // lands on the last row of the final page, which holds itemCount % 5
                            // rows or a full 5. With 12 items that is page 2, row 1.
                            if (cursor < 0) {
                                page--;
                                if (page < 0) {
                                    page = pageCount - 1;
                                    int itemCount = player.getItemCount();
                                    if (itemCount % 5 == 0) {
                                        cursor = 4;
                                    } else {
                                        cursor = (itemCount % 5) - 1;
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
                    } else if (key == -2 || key == KEY_NUM8) {
                        if (mode == 0) {
                            row = (row + 1) % 4;
                        } else if (mode == 1) {
                            // Down past row 4 moves to page 1. Past row 1 on page 1, it goes back
                            // to page 0.
                            cursor++;
                            if (cursor > 4) {
                                cursor = 0;
                                page++;
                            } else if (page == 1 && cursor > 1) {
                                cursor = 0;
                                page--;
                            }
                        } else if (mode == 2) {
                            cursor++;
                            // Sell list: down past the last row of the page moves to the next
                            // page, and from the final page back to page 0. The final page holds
                            // the remainder of the item count by 5, or 5.
                            int limit = player.getItemCount() % 5;
                            if (limit == 0) {
                                limit = 5;
                            }
                            if (cursor > 4 || page == pageCount - 1 && cursor > limit - 1) {
                                cursor = 0;
                                page++;
                                if (page > pageCount - 1) {
                                    page = 0;
                                }
                            }
                        } else if (mode == 3) {
                            cursor = (cursor + 1) % 2;
                        } else if (mode == 4 || mode == 5) {
                            eventIndex = (eventIndex + 1) % 2;
                        }
                    } else if (key == -5 || key == KEY_NUM5 || key == -6) {
                        // Menu confirm: Buy picks the shop row from the cell, Sell needs at least
                        // one item, Beg checks its condition, and Leave returns to the place.
                        if (mode == 0) {
                            if (row == 0) {
                                if (cellIndex == 4) {
                                    shop = 0;
                                } else if (cellIndex == 1) {
                                    shop = 1;
                                } else if (cellIndex == 9) {
                                    shop = 2;
                                } else {
                                    shop = 3;
                                }
                                page = 0;
                                cursor = 0;
                                mode = 1;
                            } else if (row == 1) {
                                int itemCount = player.getItemCount();
                                if (itemCount == 0) {
                                    boardBox.setText("您没有任何物品！", 11);
                                    mode = 0;
                                    nextState = 16;
                                    screen = 9;
                                } else {
                                    if (itemCount % 5 == 0) {
                                        pageCount = itemCount / 5;
                                    } else {
                                        pageCount = (itemCount / 5) + 1;
                                    }
                                    page = 0;
                                    cursor = 0;
                                    mode = 2;
                                }
                            } else if (row == 2) {
                                // Begging is allowed only with less than 50 money and no items at
                                // all.
                                if (player.money < 50 && player.getItemCount() == 0) {
                                    cursor = 0;
                                    mode = 3;
                                } else {
                                    boardBox.setText("别装穷！", 11);
                                    mode = 0;
                                    nextState = 16;
                                    screen = 9;
                                }
                            } else {
                                screen = 6;
                            }
                        } else if (mode == 1) {
                            eventIndex = 0;
                            mode = 4;
                        } else if (mode == 2) {
                            eventIndex = 0;
                            mode = 5;
                        } else if (mode == 3) {
                            if (cursor == 0) {
                                // A random penalty of four: fame -1, fame -2, experience reset to
                                // 0, or experience halved.
                                int penalty = Math.abs(random.nextInt()) % 4;
                                if (penalty == 0) {
                                    player.changeFame(-1);
                                } else if (penalty == 1) {
                                    player.changeFame(-2);
                                } else if (penalty == 2) {
                                    player.experience = 0;
                                } else {
                                    player.experience /= 2;
                                }
                                // The 30 money is added to the field directly rather than through
                                // addMoney.
                                player.money += 30;
                            }
                            mode = 0;
                        } else if (mode == 4 || mode == 5) {
                            // Only "yes" (eventIndex 0) acts. A buy needs enough money and adds
                            // one item. A sale pays four fifths of the price and removes one item.
                            if (eventIndex == 0) {
                                if (mode == 4) {
                                    int itemId = shopStock[shop][page * 5 + cursor];
                                    if (player.money < GameState.itemTemplates[itemId].price) {
                                        boardBox.setText("您的金钱不够！", 11);
                                        nextState = 16;
                                        screen = 9;
                                    } else {
                                        player.addMoney(-GameState.itemTemplates[itemId].price);
                                        player.items[itemId]++;
                                    }
                                } else {
                                    int itemId = player.getItemAt(page * 5 + cursor);
                                    player.addMoney((GameState.itemTemplates[itemId].price * 4) / 5);
                                    player.items[itemId]--;
                                    int itemCount = player.getItemCount();
                                    if (itemCount == 0) {
                                        boardBox.setText("您已没有道具可卖！", 11);
                                        // Selling the last item goes back to the shop menu: mode 5
                                        // - 2 - 3 gives 0.
                                        mode -= 2;
                                        nextState = 16;
                                        screen = 9;
                                    } else {
                                        if (itemCount % 5 == 0) {
                                            pageCount = itemCount / 5;
                                        } else {
                                            pageCount = (itemCount / 5) + 1;
                                        }
                                        page = 0;
                                        cursor = 0;
                                    }
                                }
                            }
                            // Returns from the confirmation to its list: 4 becomes 1 and 5 becomes
                            // 2.
                            mode -= 3;
                        }
                    } else if (key == KEY_NUM7 || key == -7) {
                        if (mode == 0) {
                            screen = 6;
                        } else if (mode == 1 || mode == 2) {
                            mode = 0;
                        }
                    }
                } else if (screen == 13) {
                    // School: answer lists have 2, 3 or 4 rows, and up and down wrap within them.
                    if (key == -1 || key == KEY_NUM2) {
                        if (mode == 1 || mode == 3) {
                            row = (row + 1) % 2;
                        } else if (mode == 6) {
                            row--;
                            if (row < 0) {
                                row = 2;
                            }
                        } else if (mode == 9) {
                            row--;
                            if (row < 0) {
                                row = 3;
                            }
                        }
                    } else if (key == -2 || key == KEY_NUM8) {
                        if (mode == 1 || mode == 3) {
                            row = (row + 1) % 2;
                        } else if (mode == 6) {
                            row = (row + 1) % 3;
                        } else if (mode == 9) {
                            row = (row + 1) % 4;
                        }
                    } else if (key == -5 || key == KEY_NUM5 || key == -6) {
                        if (mode == 1) {
                            if (row == 0) {
                                player.addMoney(-20);
                                // Paying the fee draws a culture question from 68. The later
                                // rounds draw from 57 each.
                                eventIndex = Math.abs(random.nextInt()) % 68;
                                row = 0;
                                mode++;
                            } else {
                                screen = 6;
                            }
                        } else if (mode == 2 || mode == 5 || mode == 8) {
                            mode++;
                        } else if (mode == 3) {
                            // A correct culture answer pays 10, technique 20 and food 30, so three
                            // right answers pay 60 for a fee of 20. Any wrong answer goes to mode
                            // 11.
                            if (row == GameState.cultureQuiz[eventIndex].answer) {
                                player.addMoney(10);
                                mode++;
                            } else {
                                mode = 11;
                            }
                        } else if (mode == 4) {
                            eventIndex = Math.abs(random.nextInt()) % 57;
                            row = 0;
                            mode++;
                        } else if (mode == 6) {
                            if (row == GameState.techniqueQuiz[eventIndex].answer) {
                                player.addMoney(20);
                                mode++;
                            } else {
                                mode = 11;
                            }
                        } else if (mode == 7) {
                            eventIndex = Math.abs(random.nextInt()) % 57;
                            row = 0;
                            mode++;
                        } else if (mode == 9) {
                            if (row == GameState.foodQuiz[eventIndex].answer) {
                                player.addMoney(30);
                                mode++;
                            } else {
                                mode = 11;
                            }
                        } else {
                            screen = 6;
                        }
                    }
                } else if (screen == 11) {
                    // Save slots: up and down wrap over slots 0 to 2.
                    if (key == -1 || key == KEY_NUM2) {
                        saveSlot--;
                        if (saveSlot < 0) {
                            saveSlot = 2;
                        }
                    } else if (key == -2 || key == KEY_NUM8) {
                        saveSlot = (saveSlot + 1) % 3;
                    } else if (key == -5 || key == KEY_NUM5 || key == -6) {
                        // slotAction says why the slot screen opened: 0 from the title menu to
                        // load, 1 from the system menu to save. Back returns to whichever screen
                        // opened it.
                        if (slotAction == 0) {
                            // Load game
                            int[] saveData = SaveStore.loadSummary(saveSlot);
                            // Loading needs a summary whose first value is 1 and a record that loads
                            // from the slot. The map then opens on cell 2 in the left column.
                            if (saveData[0] == 1 && SaveStore.loadRecord(saveSlot, player)) {
                                column = 0;
                                cellIndex = 2;
                                MusicPlayer.play("game");
                                screen = 5;
                            }
                        } else {
                            // Save game
                            if (SaveStore.saveRecord(saveSlot, player)) {
                                screen = 14;
                            }
                        }
                    } else if (key == KEY_NUM7 || key == -7) {
                        // Back returns to the screen that opened the slots.
                        if (slotAction == 0) {
                            screen = 1;
                        } else {
                            screen = 14;
                        }
                    }
                }
            } else if (key == -5 || key == KEY_NUM5 || key == -6) {
                screen = 6;
            }
        } else if (key == -5 || key == KEY_NUM5 || key == -6) {
            if (!dialog.isAtEnd()) {
                dialog.scrollDown();
            } else if (screen == 2) {
                animFrame = 0;
                screen = 4;
            } else if (screen == 3) {
                if (helpCaller == 0) {
                    screen = 1;
                } else {
                    screen = 14;
                }
            } else {
                dialog.setText(" \n \n \n \n          游戏结束", 11);
                screen = 21;
                cursor = 0;
                nextState = 1;
            }
        } else if (key == -1 || key == KEY_NUM2) {
            dialog.scrollUp();
        } else if (key == -2 || key == KEY_NUM8) {
            dialog.scrollDown();
        } else if (key == KEY_NUM7 || key == -7) {
            if (screen == 2) {
                animFrame = 0;
                screen = 4;
            } else if (screen == 3) {
                if (helpCaller == 0) {
                    screen = 1;
                } else {
                    screen = 14;
                }
            }
        }

        // Every key that gets here requests a repaint, even one the screen ignored.
        needsRepaint = true;
    }

    /**
     * Returns one of three lines for the given type with about equal odds: the first 34 percent,
     * the second half of the rest (33), the third the remainder. Type 0 opens an attack, 1 a
     * combo, 2 an item, 3 an enemy held by a boost, and 4 to 6 react to light, medium and heavy
     * hits. Any other type uses the type 6 lines.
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

    /**
     * Picks a random talk line from cellIndex and player.stage. Most places use three stage bands:
     * 0 to 14 with 25, then 15 to 24 with 26 to 35, then the rest. Cells 4, 1 and 12 merge the
     * last two bands, cell 11 ignores the stage, and any other cell gets one fixed line.
     */
    public final String getDialogue() {
        // 一半概率给出通用提示，否则按剧情阶段给出对话
        if (cellIndex == 4) {
            if (rollPercent(50)) {
                if (rollPercent(34)) return "王二：要想在厨艺对决中获胜，必须多准备实用道具。";
                if (rollPercent(50)) return "叶大娘：体力不支时，可去客栈休养精神，不过要花上些银两。";
                return "冬菊：去各帮派挑战厨艺不仅能提升经验，有时还有意外的收获。";
            } else {
                // && binds tighter than ||, so this reads as stage 0 to 14, or stage 25.
                if (player.stage >= 0 && player.stage <= 14 || player.stage == 25) {
                    if (rollPercent(34)) return "王二：中原厨艺界五大帮派分别是川帮、粤帮、孔府、净素山庄和江南一品堂。";
                    if (rollPercent(50)) return "叶大娘：厨艺界的兴盛让我们老百姓能尝到更多的美食。";
                    return "冬菊：川帮帮主叶开为人忠厚，厨艺精湛。";
                } else {
                    if (rollPercent(34)) return "王二：各大帮派都有独门菜谱，实力不分伯仲。";
                    if (rollPercent(50)) return "叶大娘：参加过一年一度的成都厨艺大赛吗？会有意外的收获哦！";
                    return "冬菊：听说《厨神秘录》被盗，不知是真是假。";
                }
            }
        }
        if (cellIndex == 7) {
            if (rollPercent(50)) {
                if (rollPercent(34)) return "小凤：各大城市的商店都有不同道具出售。";
                if (rollPercent(50)) return "春花：选择不同的对话，会影响各女主角的好感度。";
                return "张三：去厨艺私塾进修能学到很多烹饪秘诀。";
            } else {
                if (player.stage >= 0 && player.stage <= 14 || player.stage == 25) {
                    if (rollPercent(34)) return "小凤：听说粤帮薛帮主虽然厨艺高超，却经常欺压乡里。";
                    if (rollPercent(50)) return "春花：五大帮派中，江南一品堂冷堂主的厨艺最高。";
                    return "张三：传说厨神孟星生有一子一女，都是厨艺高手。";
                } else if (player.stage >= 15 && player.stage <= 24 || player.stage >= 26 && player.stage <= 35) {
                    if (rollPercent(34)) return "小凤：黑暗料理界卷土重来，其势不容小觑。";
                    if (rollPercent(50)) return "春花：相信枫公子一定能打败黑暗料理界！";
                    return "张三：最近常常有穿奇装异服的人在附近出没。";
                } else {
                    if (rollPercent(34)) return "小凤：黑暗料理界卷土重来，其势不容小觑。";
                    if (rollPercent(50)) return "春花：听闻那个阿枫背叛了中原厨艺界，真是禽兽不如。";
                    return "张三：最近常在市场看到一个鬼鬼祟祟的老和尚。";
                }
            }
        }
        if (cellIndex == 1) {
            if (rollPercent(50)) {
                if (rollPercent(34)) return "赵大妈：很多奇人异事都隐于市井之地。";
                if (rollPercent(50)) return "李四：各地的酒馆和市场是获取情报的最佳场所。";
                return "小雪：如果实在没有银两过活，那也只有去商店乞讨了。";
            } else {
                if (player.stage >= 0 && player.stage <= 14 || player.stage == 25) {
                    if (rollPercent(34)) return "赵大妈：自从十八年前一场大战之后，黑暗料理界就销声匿迹了。";
                    if (rollPercent(50)) return "李四：玄武是孔府族长的得力助手，听说以前还曾经是黑暗四天王。";
                    return "小雪：江南一品堂的大小姐是个美人儿，不过脾气就...";
                } else {
                    if (rollPercent(34)) return "赵大妈：返璞归真才是最高境界。";
                    if (rollPercent(50)) return "李四：看来只有厨神孟星出山，才能制止黑暗料理界。";
                    return "小雪：阿布是长安城一霸，经常欺压百姓。";
                }
            }
        }
        if (cellIndex == 12) {
            if (rollPercent(50)) {
                if (rollPercent(34)) return "夏荷：使用卡片能影响对决时双方的菜肴质量。";
                if (rollPercent(50)) return "沈大爷：《厨神秘录》是只有厨神才能持有和使用的烹饪宝典。";
                return "小兰：传说现任厨神孟星隐居在厨神小屋，不过没有人知道在哪里。";
            } else {
                if (player.stage >= 0 && player.stage <= 14 || player.stage == 25) {
                    if (rollPercent(34)) return "夏荷：听说一品堂正在召开厨艺大会，我要去凑凑热闹。";
                    if (rollPercent(50)) return "沈大爷：不知道下任盟主会是谁？我还是看好冷堂主。";
                    return "小兰：各大帮派的首脑大多年事已高，不知他们的接班人实力如何？";
                } else {
                    if (rollPercent(34)) return "夏荷：听说附近有个乞丐做的“沛公狗肉”真是美味无比。";
                    if (rollPercent(50)) return "沈大爷：听说中原厨艺大会上美女如云，可惜没机会见到。";
                    return "小兰：俗话说，上有天堂，下有苏杭。";
                }
            }
        }
        if (cellIndex == 9) {
            if (rollPercent(50)) {
                if (rollPercent(34)) return "秋月：使用药品能补充体力与精元。";
                if (rollPercent(50)) return "铁蛋：通过厨艺私塾的测试，就能获得奖励。";
                return "灵儿：几个特定菜谱组合起来，能发挥出更大的功效。";
            } else {
                if (player.stage >= 0 && player.stage <= 14 || player.stage == 25) {
                    if (rollPercent(34)) return "秋月：净素山庄的碧儿小姐温柔贤淑，谁娶了她真是祖上积德。";
                    if (rollPercent(50)) return "铁蛋：传说净素山庄庄主曾是黑暗料理界的头目。";
                    return "灵儿：听说最近这里流行一种美食，美味无比，我也要去尝尝。";
                } else if (player.stage >= 15 && player.stage <= 24 || player.stage >= 26 && player.stage <= 35) {
                    if (rollPercent(34)) return "秋月：最近有很多骗子出没，专门故弄玄虚骗人钱财。";
                    if (rollPercent(50)) return "铁蛋：听闻公子与厨神之子结为八拜之交，恭喜恭喜。";
                    return "灵儿：原来那种美食就是黑暗料理，吃了对人体有害，一定要戒掉！";
                } else {
                    if (rollPercent(34)) return "秋月：最近有很多骗子出没，专门故弄玄虚骗人钱财。";
                    if (rollPercent(50)) return "铁蛋：中原厨艺界自乱阵脚，这下完了...";
                    return "灵儿：原来那种美食就是黑暗料理，吃了对人体有害，一定要戒掉！";
                }
            }
        }
        
        if (cellIndex == 5) {
            if (rollPercent(50)) {
                if (rollPercent(34)) return "家丁：本帮欢迎各方人士来指教切磋厨艺。";
                if (rollPercent(50)) return "丫环：叶帮主当年曾帮助孟星搭救其父孟达，故两人交情深厚。";
                return "门客：叶帮主常常悉心指点在下厨艺，真乃良师也。";
            } else {
                if (player.stage >= 0 && player.stage <= 14 || player.stage == 25) {
                    if (rollPercent(34)) return "家丁：小兄弟有何贵干？在下帮你通报。";
                    if (rollPercent(50)) return "丫环：听说大师哥黄聪暗恋厨神之女，不知是真是假。";
                    return "门客：最近在做那道“灯影牛肉”，可始终不得其法。";
                } else if (player.stage >= 15 && player.stage <= 24 || player.stage >= 26 && player.stage <= 35) {
                    if (rollPercent(34)) return "家丁：枫公子大驾光临，荣幸荣幸。";
                    if (rollPercent(50)) return "丫环：我曾服侍过厨神之女，真是大家闺秀，貌美如花。";
                    return "门客：最近在做那道“毛血旺”，可始终不得其法。";
                } else {
                    if (rollPercent(34)) return "家丁：无耻小人，本帮不欢迎！";
                    if (rollPercent(50)) return "丫环：我曾服侍过厨神之女，真是大家闺秀，貌美如花。";
                    return "门客：最近在做那道“毛血旺”，可始终不得其法。";
                }
            }
        }
        if (cellIndex == 6) {
            if (rollPercent(50)) {
                if (rollPercent(34)) return "家丁：自薛帮主继位以来，本帮实力大不如前了...";
                if (rollPercent(50)) return "丫环：粤菜之冠是“佛跳墙”，不过菜谱失传已久。";
                return "门客：粤菜非常讲究用料，各种奇珍异兽都不放过。";
            } else {
                if (player.stage >= 0 && player.stage <= 14 || player.stage == 25) {
                    if (rollPercent(34)) return "家丁：无名小辈，本帮不欢迎！";
                    if (rollPercent(50)) return "丫环：唉~~薛帮主心情不好，又拿下人出气...";
                    return "门客：薛帮主说要让本帮统领中原厨艺界，劲敌不少啊！";
                } else if (player.stage >= 15 && player.stage <= 24 || player.stage >= 26 && player.stage <= 35) {
                    if (rollPercent(34)) return "家丁：是枫公子啊，久仰大名，请进。";
                    if (rollPercent(50)) return "丫环：粤帮后继无人，真可惜。";
                    return "门客：听说了薛帮主的行径，在下要退出粤帮。";
                } else {
                    if (rollPercent(34)) return "家丁：无耻小人，本帮不欢迎！";
                    if (rollPercent(50)) return "丫环：粤帮后继无人，真可惜。";
                    return "门客：树倒猢狲散，唉...";
                }
            }
        }
       if (cellIndex == 0) {
            if (rollPercent(50)) {
                if (rollPercent(34)) return "家丁：本帮菜肴以鲁菜为主。";
                if (rollPercent(50)) return "丫环：本帮门客除了厨艺了得，大多还饱读诗书。";
                return "门客：孔府菜肴华丽异常，对菜名都有很高的要求。";
            } else {
                if (player.stage >= 0 && player.stage <= 14 || player.stage == 25) {
                    if (rollPercent(34)) return "家丁：族长德高望重，我觉得他才是中原厨艺界的魁首。";
                    if (rollPercent(50)) return "丫环：小兄弟穿的不够光鲜，还是不要在此地逗留太久。";
                    return "门客：玄武大爷厨艺非凡，真是本帮栋梁。";
                } else if (player.stage >= 15 && player.stage <= 24 || player.stage >= 26 && player.stage <= 35) {
                    if (rollPercent(34)) return "家丁：族长能成为盟主，真是可喜可贺。";
                    if (rollPercent(50)) return "丫环：公子仪表不凡，想必出身名门。";
                    return "门客：孔府菜肴真是博大精深，光一品系列就够一桌宴席了。";
                } else {
                    if (rollPercent(34)) return "家丁：无耻小人，本帮不欢迎！";
                    if (rollPercent(50)) return "丫环：公子仪表不凡，想必出身名门。";
                    return "门客：孔府菜肴真是博大精深，光一品系列就够一桌宴席了。";
                }
            }
        }
        if (cellIndex == 8) {
            if (rollPercent(50)) {
                if (rollPercent(34)) return "家丁：本庄以素菜闻名，讲究修身养性。";
                if (rollPercent(50)) return "丫环：白老庄主的独门绝学“长寿菜”堪称天下第一素菜。";
                return "门客：净素山庄门规第一条就是淡薄名利。";
            } else {
                if (player.stage >= 0 && player.stage <= 14 || player.stage == 25) {
                    if (rollPercent(34)) return "家丁：公子天资聪慧，将来定成大器。";
                    if (rollPercent(50)) return "丫环：碧儿小姐美若天仙，真是又爱又恨。";
                    return "门客：小兄弟厨艺平平，却能得小姐垂青，真惹人嫉妒。";
                } else if (player.stage >= 15 && player.stage <= 24 || player.stage >= 26 && player.stage <= 35) {
                    if (rollPercent(34)) return "家丁：庄主乐善好施，好友遍及天下。";
                    if (rollPercent(50)) return "丫环：碧儿小姐整天念着公子，真是痴情。";
                    return "门客：小兄弟真是为本庄长脸，佩服佩服。";
                } else {
                    if (rollPercent(34)) return "家丁：无耻小人，本庄不欢迎！";
                    if (rollPercent(50)) return "丫环：呜~~碧儿小姐...";
                    return "门客：小兄弟真是本庄的罪人，还不快滚！";
                }
            }
        }
        if (cellIndex == 13) {
            if (rollPercent(50)) {
                if (rollPercent(34)) return "家丁：本堂菜肴以苏浙菜为主。";
                if (rollPercent(50)) return "丫环：大小姐是冷堂主的独女，从小就被奉为掌上明珠。";
                return "门客：曾听堂主说起本堂至高绝技“霸王别姬”，连堂主尚不能完全领会。";
            } else {
                if (player.stage >= 0 && player.stage <= 14 || player.stage == 25) {
                    if (rollPercent(34)) return "家丁：欢迎公子参加三年一度的中原厨艺大会。";
                    if (rollPercent(50)) return "丫环：公子常与净素山庄的碧儿小姐出双入对，一定是青梅竹马吧。";
                    return "门客：各大帮派的首脑人物纷纷出席，此次大会必定意义非凡。";
                } else if (player.stage >= 15 && player.stage <= 24 || player.stage >= 26 && player.stage <= 35) {
                    if (rollPercent(34)) return "家丁：公子真是少年英雄，连冷堂主都对公子赞许有加。";
                    if (rollPercent(50)) return "丫环：公子与大小姐真是一对欢喜冤家。";
                    return "门客：“太湖银鱼”和“西湖醋鱼”并称江南二绝。";
                } else {
                    if (rollPercent(34)) return "家丁：无耻小人，本堂不欢迎！";
                    if (rollPercent(50)) return "丫环：大小姐朝思暮想的小虎哥竟是黑暗料理界的教主！";
                    return "门客：“太湖银鱼”和“西湖醋鱼”并称江南二绝。";
                }
            }
        }
        if (cellIndex == 14) {
            if (rollPercent(50)) {
                if (rollPercent(34)) return "家丁：黑暗料理是以美食摄魂夺魄，能让食客忘记烦恼。";
                if (rollPercent(50)) return "丫环：新生的黑暗料理界比以往更加强大，唐教主更是厨艺惊人。";
                return "门客：黑暗料理界以教主唐吟为首，下设左右护法和黑暗四使。";
            } else {
                if (player.stage >= 0 && player.stage <= 14 || player.stage == 25) {
                    if (rollPercent(34)) return "家丁：黑暗料理界迟早会统治整个厨艺界！";
                    if (rollPercent(50)) return "丫环：公子相貌堂堂，不过还是唐教主更英俊潇洒。";
                    return "门客：你是打败过味使的阿枫？果然气势不凡。";
                } else if (player.stage >= 15 && player.stage <= 24 || player.stage >= 26 && player.stage <= 35) {
                    if (rollPercent(34)) return "家丁：本教不欢迎五大帮派的人士，请速速离开。";
                    if (rollPercent(50)) return "丫环：黑暗料理界也有不少美食菜谱，只是世人有偏见而已。";
                    return "门客：五毒是蜈蚣、蝎子、蛇、鼠、蛤蟆。";
                } else {
                    if (rollPercent(34)) return "家丁：本教不欢迎反复小人，请速速离开。";
                    if (rollPercent(50)) return "丫环：黑暗料理界也有不少美食菜谱，只是世人有偏见而已。";
                    return "门客：五毒是蜈蚣、蝎子、蛇、鼠、蛤蟆。";
                }
            }
        }
        if (cellIndex == 11) {
            if (rollPercent(34)) return "卫士：高丽人参名闻天下，能大补元气。";
            if (rollPercent(50)) return "侍女：公主美若天仙，哪个男人看了能不心动？";
            return "大臣：皇太后酷爱美食，到了如痴如狂的地步...";
        }
        
        return "管家：主人静修，闲事勿扰。";  // 默认线索
    }

    // Picks the source frameX, frameY, frameWidth and frameHeight of a frame for the given sheet
    // and index.
    public final void setSpriteFrame(int sheet, int index) {
        // Sheet 0 frames are all 16 high. Any index above 13 takes the 80-wide frame at y 128.
        if (sheet == 0) {
            // For example, map cell 3's label is the 64x16 frame at (0, 16), and cell 2's is the
            // 16x16 frame at (64, 0).
            if (index == 0) {
                frameX = 0;
                frameY = 0;
                frameWidth = 32;
            } else if (index == 1) {
                frameX = 32;
                frameY = 0;
                frameWidth = 32;
            } else if (index == 2) {
                frameX = 64;
                frameY = 0;
                frameWidth = 16;
            } else if (index == 3) {
                frameX = 0;
                frameY = 16;
                frameWidth = 64;
            } else if (index == 4) {
                frameX = 0;
                frameY = 32;
                frameWidth = 32;
            } else if (index == 5) {
                frameX = 32;
                frameY = 32;
                frameWidth = 32;
            } else if (index == 6) {
                frameX = 0;
                frameY = 48;
                frameWidth = 32;
            } else if (index == 7) {
                frameX = 32;
                frameY = 48;
                frameWidth = 32;
            } else if (index == 8) {
                frameX = 0;
                frameY = 64;
                frameWidth = 64;
            } else if (index == 9) {
                frameX = 0;
                frameY = 80;
                frameWidth = 32;
            } else if (index == 10) {
                frameX = 32;
                frameY = 80;
                frameWidth = 32;
            } else if (index == 11) {
                frameX = 0;
                frameY = 96;
                frameWidth = 64;
            } else if (index == 12) {
                frameX = 0;
                frameY = 112;
                frameWidth = 32;
            } else if (index == 13) {
                frameX = 32;
                frameY = 112;
                frameWidth = 48;
            } else {
                frameX = 0;
                frameY = 128;
                frameWidth = 80;
            }
            frameHeight = 16;
        } else if (sheet == 1) {
            // Sheet 1 frames are 32x16, except frames 2 and 3, which are 16x32. Any index above 8
            // takes the frame at (32, 48).
            if (index == 0) {
                // Frame n is the icon of place option n on the place screen. For example, option 2
                // uses the tall 16x32 frame at (64, 0).
                frameX = 0;
                frameY = 0;
                frameWidth = 32;
                frameHeight = 16;
            } else if (index == 1) {
                frameX = 32;
                frameY = 0;
                frameWidth = 32;
                frameHeight = 16;
            } else if (index == 2) {
                frameX = 64;
                frameY = 0;
                frameWidth = 16;
                frameHeight = 32;
            } else if (index == 3) {
                frameX = 64;
                frameY = 32;
                frameWidth = 16;
                frameHeight = 32;
            } else if (index == 4) {
                frameX = 0;
                frameY = 16;
                frameWidth = 32;
                frameHeight = 16;
            } else if (index == 5) {
                frameX = 32;
                frameY = 16;
                frameWidth = 32;
                frameHeight = 16;
            } else if (index == 6) {
                frameX = 0;
                frameY = 32;
                frameWidth = 32;
                frameHeight = 16;
            } else if (index == 7) {
                frameX = 32;
                frameY = 32;
                frameWidth = 32;
                frameHeight = 16;
            } else if (index == 8) {
                frameX = 0;
                frameY = 48;
                frameWidth = 32;
                frameHeight = 16;
            } else {
                frameX = 32;
                frameY = 48;
                frameWidth = 32;
                frameHeight = 16;
            }
        } else if (sheet == 2) {
            // Sheet 2 frames are full 176x98 panels placed on a 176/98 grid. Any index other than
            // 1, 3, 6 or 7 takes (176, 98).
            frameWidth = 176;
            frameHeight = 98;
            // For example, scene 1 is the panel at (176, 0) and scene 7 the panel at (176, 294).
            if (index == 3) {
                frameX = 0;
                frameY = 0;
            } else if (index == 1) {
                frameX = 176;
                frameY = 0;
            } else if (index == 6) {
                frameX = 0;
                frameY = 98;
            } else if (index == 7) {
                frameX = 176;
                frameY = 294;
            } else {
                frameX = 176;
                frameY = 98;
            }
        } else if (sheet == 3) {
            // Sheet 3 sets only the position, on a 48-pixel grid, so width and height keep
            // whatever the previous call left. Unlisted index values take (192, 48).
            if (index == 25 || index == 43) {
                // Opponent portraits: several ids share a frame. For example, 25 and 43 both use
                // (96, 0), and 32, 44 and 56 all use (144, 144).
                frameX = 96;
                frameY = 0;
            } else {
                if (index == 32 || index == 44 || index == 56) {
                    frameX = 144;
                    frameY = 144;
                } else {
                    if (index == 28 || index == 33) {
                        frameX = 48;
                        frameY = 96;
                    } else {
                        if (index == 31 || index == 37) {
                            frameX = 48;
                            frameY = 192;
                        } else {
                            if (index == 30 || index == 35 || index == 39) {
                                frameX = 192;
                                frameY = 192;
                            } else {
                                if (index == 27) {
                                    frameX = 0;
                                    frameY = 144;
                                } else {
                                    if (index == 29) {
                                        frameX = 48;
                                        frameY = 48;
                                    } else {
                                        if (index == 34) {
                                            frameX = 96;
                                            frameY = 144;
                                        } else {
                                            if (index == 36) {
                                                frameX = 192;
                                                frameY = 144;
                                            } else {
                                                if (index == 38 || index == 54) {
                                                    frameX = 0;
                                                    frameY = 48;
                                                } else {
                                                    if (index == 40) {
                                                        frameX = 0;
                                                        frameY = 192;
                                                    } else {
                                                        if (index == 41) {
                                                            frameX = 192;
                                                            frameY = 96;
                                                        } else {
                                                            if (index == 42 || index == 52) {
                                                                frameX = 96;
                                                                frameY = 48;
                                                            } else {
                                                                if (index == 49) {
                                                                    frameX = 0;
                                                                    frameY = 96;
                                                                } else {
                                                                    if (index == 50) {
                                                                        frameX = 96;
                                                                        frameY = 96;
                                                                    } else {
                                                                        if (index == 51) {
                                                                            frameX = 96;
                                                                            frameY = 192;
                                                                        } else {
                                                                            if (index == 53) {
                                                                                frameX = 144;
                                                                                frameY = 48;
                                                                            } else {
                                                                                if (index == 55) {
                                                                                    frameX = 144;
                                                                                    frameY = 96;
                                                                                } else {
                                                                                    frameX = 192;
                                                                                    frameY = 48;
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
     * Rolls a percentage. For example, 40 passes for remainders 0 to 39, about 40 calls in 100.
     */
    final boolean rollPercent(int perc) {
        // abs first so the modulo stays non-negative
        return Math.abs(random.nextInt()) % 100 < perc;
    }

    /**
     * Reads the first byte of record 1 in the record store "CookGodA", opened without creating it.
     * A byte of 1 gives true; a missing store or record, or any other byte, gives false. Callers
     * treat true as verified: saving is allowed, event 2 continues the story, and the verification
     * menu shows the already-verified page.
     */
    final boolean hasSavedGame() {
        byte[] b = new byte[1];
        try {
            saveStore = RecordStore.openRecordStore("CookGodA", false);
            saveStore.getRecord(1, b, 0);
            if (b[0] != 1) return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Damage of one dish: the template price, raised by practice, then possibly by a high roll, a
     * boost and the weakness cut, then jittered.
     */
    final int dishDamage(int index) {
        int price = GameState.dishTemplates[index].price;
        // bonuses for the number of times the dish was made
        if (player.dishes[index] >= 100) price = price * 6 / 5;
        // The practice steps compound, each truncating. Price 100 becomes 120, 132 and 145 by
        // practice 300, and 304 at 900 or more.
        if (player.dishes[index] >= 200) price = price * 11 / 10;
        if (player.dishes[index] >= 300) price = price * 11 / 10;
        if (player.dishes[index] >= 400) price = price * 6 / 5;
        if (player.dishes[index] >= 500) price = price * 11 / 10;
        if (player.dishes[index] >= 600) price = price * 11 / 10;
        if (player.dishes[index] >= 700) price = price * 11 / 10;
        if (player.dishes[index] >= 800) price = price * 11 / 10;
        if (player.dishes[index] >= 900) price = price * 6 / 5;
        // critical marks a high roll; the battle code clears it before each dishDamage and reads it
        // after.
        if (rollPercent(GameState.dishTemplates[index].chance)) {
            critical = true;
            price = price * 3 / 2;
        }
        // While boostTurns is positive, eventIndex 8 or 9 raises every dish by half. An
        // eventIndex below 6 raises only the group where index / 7 - 1 equals it, so indexes 7-13
        // match event 0 and 42-48 match event 5.
        if (boostTurns > 0 &&
                ((eventIndex == 8 || eventIndex == 9) || (eventIndex < 6 && eventIndex == index / 7 - 1)))
            price = price * 3 / 2;
        // Each group of seven dish indices (0 to 6, 7 to 13, and so on, with 42 and up last) has a
        // list of opponent ids that take only 60 percent from it. For example, dish 10 against
        // enemy 7 turns 150 into 90.
        if (((index <= 6) && ((enemyId == 32) || (enemyId == 44) || (enemyId == 49) || (enemyId == 56))) ||
                ((index > 6) && (index <= 13) && ((enemyId == 1) || (enemyId == 7) || (enemyId == 13) || (enemyId == 20) || (enemyId == 43) || (enemyId == 46) || (enemyId == 47) || (enemyId == 48) || (enemyId == 51))) ||
                ((index > 13) && (index <= 20) && ((enemyId == 0) || (enemyId == 6) || (enemyId == 12) || (enemyId == 19) || (enemyId == 31) || (enemyId == 37))) ||
                ((index > 20) && (index <= 27) && ((enemyId == 2) || (enemyId == 8) || (enemyId == 14) || (enemyId == 21) || (enemyId == 36) || (enemyId == 42) || (enemyId == 52))) ||
                ((index > 27) && (index <= 34) && ((enemyId == 3) || (enemyId == 9) || (enemyId == 15) || (enemyId == 22) || (enemyId == 45) || (enemyId == 54))) ||
                ((index > 34) && (index <= 41) && ((enemyId == 4) || (enemyId == 10) || (enemyId == 16) || (enemyId == 23) || (enemyId == 53))) ||
                ((index > 41) && ((enemyId == 5) || (enemyId == 11) || (enemyId == 17) || (enemyId == 24) || (enemyId == 27) || (enemyId == 28) || (enemyId == 29) || (enemyId == 30) || (enemyId == 33) || (enemyId == 34) || (enemyId == 35) || (enemyId == 36) || (enemyId == 39) || (enemyId == 40) || (enemyId == 41) || (enemyId == 55)))) {
            price = price * 6 / 10;
        }
        // Jitter is applied last, so every multiplier above works on the unjittered value.
        return jitter(price);
    }

    // random 90..110 percent of the value
    final int jitter(int value) {
        // For example, value = 200 gives 180 to 220, truncated toward zero. value * 110 overflows
        // int once value passes about 19.5 million.
        return (value * (90 + Math.abs(random.nextInt()) % 21)) / 100;
    }

    /**
     * Damage of a combo: the dishDamage of each ingredient dish summed, then cut by a percentage
     * that falls as the ingredient count grows.
     */
    final int comboDamage(int recipe) {
        int sum = 0;
        // Each dishDamage call rolls its own random chance and jitter, and it may set critical. Two
        // calls for the same recipe can therefore return different sums.
        for (int i = 0; i < GameState.recipeTemplates[recipe].ingredientCount; i++) {
            sum += dishDamage(GameState.recipeTemplates[recipe].ingredients[i]);
        }
        // discount depends on the number of ingredients
        int percent;
        // For example, three ingredients dealing 100, 120 and 90 sum to 310, and 80 percent gives
        // 248. Any count other than 2, 3 or 4 takes 70 percent.
        if (GameState.recipeTemplates[recipe].ingredientCount == 2) {
            percent = 85;
        } else if (GameState.recipeTemplates[recipe].ingredientCount == 3) {
            percent = 80;
        } else if (GameState.recipeTemplates[recipe].ingredientCount == 4) {
            percent = 75;
        } else {
            percent = 70;
        }
        return sum * percent / 100;
    }
}
