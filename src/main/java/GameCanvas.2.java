import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import jlyz.gameapi.basic.Point;
import jlyz.gameapi.basic.Rect;
import jlyz.gameapi.basic.Size;
import jlyz.gameapi.util.ImageLoader;
import jlyz.gameapi.util.Sprite;
import jlyz.gameapi.util.TextBox;

// Main canvas: paints every game screen and drives the game loop.
public final class GameCanvas extends FullCanvas implements Runnable {
    static final Size bigBoard = new Size(176, 110);
    static final Size mapSize = new Size(155, 128);
    /**
     * Full-screen area for dialog.
     */
    static final Rect cursor3 = new Rect(new Point(0, 0), screenSize);
    /**
     * Lower text area used by centerSprite.
     */
    static final Rect hotspotB = new Rect(new Point(0, 98), bigBoard);
    /**
     * Map-sized area used by alertBox.
     */
    static final Rect hotspotC = new Rect(new Point(9, 2), mapSize);

    static final Point bottomRightPoint = new Point(160, 190);
    static final Point backPos = new Point(160, 92);

    private TextBox dialog;
    private TextBox centerSprite;
    private TextBox alertBox;
    private GameState player;
    private RecordStore saveStore;
    private int cursor = 0;
    private int animFrame = 0;
    private int column = 0;
    private int cellIndex = 0;
    private int lives = 0;
    private int subPage;

    private int coins = 0;
    private int eventStep = 0;
    private boolean initialized;
    private int choice = 0;
    private int hits = 0;
    private int mode = 0;
    private int saveRow = 0;
    private int lastKey = 0;
    private int pageCount = 0;
    private int recipeSet;
    private int codeOption;
    private int eventIndex;
    private int enemyId;
    private int enemyHp;
    private int enemyHp2;
    private int chosenDish;
    private int attackBonus;
    private int boostTurns;
    private int flashCount;
    private int pauseCount;
    private int saveSlot;
    private int loadSlot;
    private String codeInput;
    private Font font;
    private boolean critical;
    private int frameCount;
    private boolean initialized2;
    private boolean hidden;
    private Sprite boardImage;
    private Sprite boardBgImage;
    private Sprite nextImage;
    private Sprite logoImage;
    private Sprite logo1Image;
    private Sprite menuImage;
    private Sprite selectImage;
    private Sprite downButton;
    private Sprite bigMapImage;
    private Sprite midMapImage;
    private Sprite confirmButton;
    private Sprite cancelButton;
    private Sprite helpButton;
    private Sprite saveButton;
    private Sprite loadButton;
    private Sprite cityImage;
    private Sprite city1Image;
    private Sprite fightImage;
    private Sprite escapeButton;
    private Sprite fightFailImage;
    private boolean soundEnabled;
    private Sprite buyButton;
    private Sprite save1Image;
    private byte countdown;
    private byte nextState;

    /**
     * One name per dish group. Group = dish index / 7.
     */
    static final String[] elementNames = {
            "\u6742", "\u5ddd", "\u7ca4", "\u5b54", "\u7d20", "\u5357", "\u6697"
    };
    /**
     * Indexed by a dish template's rank, from 0 to 4.
     */
    static final String[] rankNames = {"D", "C", "B", "A", "S"};
    /**
     * Indexed by boost id (eventIndex). Items 0..11 use their own index, and dishes and combos set
     * ids 6, 8 and 10.
     */
    static final String[] comboNames = {
            "\u5ddd", "\u7ca4", "\u5b54", "\u7d20", "\u5357", "\u6697",
            "\u5c01", "\u5c01", "\u52a0", "\u52a0", "\u51cf", "\u51cf"
    };
    /**
     * Shop stock. The row is chosen by recipeSet, and each row lists seven item indices shown as
     * two pages.
     */
    static final int[][] eventTable = {
            {12, 0, 1, 8, 13, 14, 9},
            {15, 2, 3, 10, 16, 17, 11},
            {18, 4, 5, 6, 19, 20, 7},
            {14, 17, 20, 6, 9, 11, 7}
    };
    /**
     * One cursor position per battle command, in the same order as menuNames. Cursor 0 is dishes,
     * 1 items, 3 rest and 4 combos.
     */
    static final Point[] cursorPoints = {
            new Point(105, 100), new Point(135, 125), new Point(120, 155),
            new Point(85, 155), new Point(75, 125)
    };
    static final String[] menuNames = {"\u83dc\u8c31", "\u9053\u5177", "\u9003\u8dd1", "\u4f11\u606f", "\u7ec4\u5408"};

    public final void paint(Graphics g) {
        g.setFont(font);

        switch (countdown) {
            case 0:
                g.setColor(0xffffff);
                g.fillRect(0, 0, 176, 208);
                logoImage = new Sprite(ImageLoader.load("/logo.png"));
                g.drawImage(logoImage.getImage(), 24, 51, Graphics.TOP | Graphics.LEFT);
                logoImage = null;
                return;

            case 1:
                menuImage = new Sprite(ImageLoader.load("/menu.png"));
                g.drawImage(menuImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(selectImage.getImage(), 75, 148 + 12 * cursor, Graphics.TOP | Graphics.LEFT);
                menuImage = null;
                initialized2 = false;
                return;

            case 2:
            case 3:
            case 21:
            case 22:
                g.setColor(0xffffff);
                dialog.draw(g);
                initialized2 = false;
                return;

            case 4:
                // Chapter title fade. Frames 0..15 step the colour up by 0x111111 each, and 16..31
                // step back down. Frame 15 and frame 16 both reach 0x111111*15 = 0xffffff (white).
                // animFrame must stay within 0..31 or the colour overflows into other channels.
                if (animFrame < 16) {
                    g.setColor(0x111111 * animFrame);
                } else {
                    g.setColor(0x111111 * (31 - animFrame));
                }

                // Only the listed stage numbers pick a specific title. Every other stage falls
                // through to the last one.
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

                dialog.draw(g);
                return;

            case 5:
                g.drawImage(bigMapImage.getImage(), -column * 176, 0, Graphics.TOP | Graphics.LEFT);
                int region = player.getRegion();

                for (int i = 8 * column; i < 7 * column + 8; i++) {
                    if (tileLayouts[region][i] > 0) {
                        g.setClip(spawnPoints[i].getX(), spawnPoints[i].getY(), 16, 16);

                        if (tileLayouts[region][i] == 1) {
                            g.drawImage(selectImage.getImage(), spawnPoints[i].getX(), spawnPoints[i].getY(), Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(downButton.getImage(), spawnPoints[i].getX(), spawnPoints[i].getY(), Graphics.TOP | Graphics.LEFT);
                        }

                        setSpriteFrame(0, i);
                        // The clip uses saveSlot by loadSlot as the frame size, and the sheet is
                        // shifted by flashCount and pauseCount. setSpriteFrame must run before
                        // each clip that uses them.
                        g.setClip(spawnPoints[i].getX() + 10, spawnPoints[i].getY() - 3, saveSlot, loadSlot);
                        g.drawImage(cityImage.getImage(), spawnPoints[i].getX() + 10 - flashCount,
                                spawnPoints[i].getY() - 3 - pauseCount, Graphics.TOP | Graphics.LEFT);
                    }
                }

                // The map cursor is drawn only when the selected cell is at or after the first
                // cell of the shown column.
                if (cellIndex >= column * 8) {
                    g.setClip(spawnPoints[cellIndex].getX() + 5, spawnPoints[cellIndex].getY() - 5, 20, 20);
                    g.drawImage(helpButton.getImage(), spawnPoints[cellIndex].getX() + 5, spawnPoints[cellIndex].getY() - 5, Graphics.TOP | Graphics.LEFT);
                }

                initialized2 = false;
                return;

            case 6:
                g.drawImage(midMapImage.getImage(), -subPage * 176, 0, Graphics.TOP | Graphics.LEFT);
                setSpriteFrame(0, cellIndex);
                // Narrower frames are pushed right by 6 px per 16 px below 80. For example,
                // saveSlot 32 gives x = 55 + 3*6 = 73.
                g.setClip(55 + (5 - saveSlot / 16) * 6, 50, saveSlot, loadSlot);
                g.drawImage(cityImage.getImage(), 55 + (5 - saveSlot / 16) * 6 - flashCount, 50 - pauseCount, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xdddddd);

                for (int i = subPage * 6; i < 6 + 4 * subPage; i++) {
                    if (tileCodes[cellIndex][i] != 0) {
                        setSpriteFrame(1, i);
                        g.setClip(menuPoints[i].getX(), menuPoints[i].getY(), saveSlot, loadSlot);
                        g.drawImage(city1Image.getImage(), menuPoints[i].getX() - flashCount, menuPoints[i].getY() - pauseCount, Graphics.TOP | Graphics.LEFT);
                    }
                }

                g.setClip(menuPoints[lives].getX() + 5, menuPoints[lives].getY(), 20, 20);
                g.drawImage(helpButton.getImage(), menuPoints[lives].getX() + 5, menuPoints[lives].getY(), Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 176, 208);
                g.drawString(new Integer(player.level).toString(), 35, 175, Graphics.TOP | Graphics.LEFT);
                g.drawString(new Integer(player.experience).toString(), 150, 175, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xff0000);
                // Same 47 px scaling as the battle bars: 30 of 60 health gives 23 px.
                g.fillRect(37, 193, player.health * 47 / player.maxHealth(), 4);
                g.setColor(0x0000ff);
                g.fillRect(120, 192, player.energy * 47 / player.maxEnergy(), 4);
                initialized2 = false;
                return;

            case 7:
                if (coins == 3 && eventStep > 8) {
                    setSpriteFrame(2, 8);
                } else if (coins == 5 && eventStep > 8) {
                    setSpriteFrame(2, 6);
                } else if (coins == 6 && eventStep > 16 && eventStep < 31) {
                    setSpriteFrame(2, 7);
                } else if (coins == 14 && eventStep > 24) {
                    setSpriteFrame(2, 1);
                } else if (coins == 16 && eventStep > 2) {
                    setSpriteFrame(2, 6);
                } else if (coins == 18 && eventStep > 10) {
                    setSpriteFrame(2, 1);
                } else if (coins == 26 && eventStep > 23 && eventStep <= 50) {
                    setSpriteFrame(2, 6);
                } else if (coins == 26 && eventStep > 50) {
                    setSpriteFrame(2, 1);
                } else {
                    setSpriteFrame(2, lives);
                }

                g.setClip(0, 0, saveSlot, loadSlot);
                g.drawImage(confirmButton.getImage(), -flashCount, -pauseCount, Graphics.TOP | Graphics.LEFT);

                int tileCode = StoryLoader.story.spriteIndices[eventStep];

                if (tileCode < 25) {
                    g.setClip(3, 50, 48, 48);
                    // The portrait sheet holds 48 px tiles in rows of five. For example, tileCode
                    // 7 is column 2, row 1, giving offset (-96, -48). Codes of 25 or more draw no
                    // portrait.
                    g.drawImage(cancelButton.getImage(), 3 - 48 * (tileCode % 5), 50 - 48 * (tileCode / 5), Graphics.TOP | Graphics.LEFT);
                }

                g.setColor(0xffffff);
                centerSprite.draw(g);
                initialized2 = false;
                return;

            case 8:
                g.setColor(0xffffff);
                centerSprite.drawCurrent(g);
                g.drawImage(helpButton.getImage(), 30, 112 + 45 * choice, Graphics.TOP | Graphics.LEFT);
                g.setClip(3, 50, 48, 48);
                g.drawImage(cancelButton.getImage(), -141, 50, Graphics.TOP | Graphics.LEFT);
                initialized2 = false;
                return;

            case 9:
                g.setColor(0xffffff);
                centerSprite.draw(g);
                initialized2 = false;
                return;

            case 10:
                setSpriteFrame(2, lives);
                g.setClip(0, 0, saveSlot, loadSlot);
                g.drawImage(confirmButton.getImage(), -flashCount, -pauseCount, Graphics.TOP | Graphics.LEFT);
                g.setClip(3, 50, 48, 48);
                g.drawImage(cancelButton.getImage(), -189, 2, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);
                centerSprite.draw(g);
                initialized2 = false;
                return;

            case 11:
                buyButton = new Sprite(ImageLoader.load("/save.png"));
                save1Image = new Sprite(ImageLoader.load("/save1.png"));
                g.setColor(0xffffff);
                int[] slotData = null;
                g.drawImage(save1Image.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);

                for (int i = 0; i < 3; i++) {
                    g.drawImage(buyButton.getImage(), 0, 19 + 63 * i, Graphics.TOP | Graphics.LEFT);

                    // Slot summary layout: [0] == 0 marks an empty slot, [1] and [3] are drawn as
                    // numbers, and [2] holds the stage. The stage is mapped to a chapter label
                    // using the same stage ranges as the chapter titles in case 4.
                    if ((slotData = SaveManager.loadSummary(i))[0] == 0) {
                        g.drawString("\u7a7a\u5b58\u6863", 50, 48 + 63 * i, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawString(new Integer(slotData[1]).toString(), 45, 27 + 63 * i, Graphics.TOP | Graphics.LEFT);
                        g.drawString(new Integer(slotData[3]).toString(), 95, 27 + 63 * i, Graphics.TOP | Graphics.LEFT);

                        String chapterName;
                        // Stages 10..14, 25 and 26 fall through to the final else branch.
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

                g.drawImage(helpButton.getImage(), 60, 45 + 63 * saveRow, Graphics.TOP | Graphics.LEFT);
                buyButton = null;
                save1Image = null;
                initialized2 = false;
                return;

            case 12:
                g.setClip(0, 0, 176, 98);
                g.drawImage(confirmButton.getImage(), 0, -196, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);

                // The inn price rises by 10 for every 15 levels: level 14 costs 10, 15 costs 20,
                // and 30 costs 30.
                int cost = player.level / 15 * 10 + 10;

                // Money is checked only on the first paint (mode 0). mode is advanced afterwards,
                // so later repaints skip the check. If the player cannot pay, state 9 is shown and
                // state 6 is queued in nextState.
                if (mode == 0) {
                    if (player.money < cost) {
                        centerSprite.setText("\u7a77\u5149\u86cb\uff0c\u6eda\u51fa\u53bb\uff01", 0x0b);
                        countdown = 9;
                        nextState = 6;
                        repaint();
                        return;
                    }
                    mode++;
                }

                centerSprite.setText("\u5ba2\u5b98\uff0c\u60a8\u8981\u4f4f\u5e97\u5417\uff1f\n" +
                        "\u53ea\u8981\u7eb9\u94f6" + cost + "\u4e24\u800c\u5df2\u3002\n" +
                        "    \u662f\n" +
                        "    \u5426\n" +
                        "            \u91d1\u94b1\uff1a" + player.money, 0x0b);
                centerSprite.draw(g);
                g.setClip(30, 142 + 15 * hits, 20, 20);
                g.drawImage(helpButton.getImage(), 30, 142 + 15 * hits, Graphics.TOP | Graphics.LEFT);
                initialized2 = false;
                return;

            case 13:
                g.setClip(0, 0, 176, 98);
                g.drawImage(confirmButton.getImage(), 0, -294, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);

                // The test fee is a fixed 20. The later modes follow the same step-by-step order,
                // and eventIndex must be a valid index into the quiz array used by each mode.
                if (mode == 0) {
                    if (player.money < 20) {
                        centerSprite.setText("\u51d1\u8db3\u5b66\u8d39\u518d\u6765\u5427\uff01", 0x0b);
                        countdown = 9;
                        nextState = 6;
                        repaint();
                        return;
                    }
                    mode++;
                }

                if (mode == 1) {
                    centerSprite.setText("\u8981\u53c2\u52a0\u53a8\u827a\u6d4b\u8bd5\u5417\uff1f\n" +
                            "\u62a5\u540d\u8d39\u7eb9\u94f6\u4e8c\u5341\u4e24\u3002\n" +
                            "    \u662f\n" +
                            "    \u5426 \n" +
                            "            \u91d1\u94b1\uff1a" + player.money, 0x0b);
                    centerSprite.draw(g);
                    g.setClip(30, 142 + 15 * hits, 20, 20);
                    g.drawImage(helpButton.getImage(), 30, 142 + 15 * hits, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 2) {
                    centerSprite.setText(GameState.cultureQuiz[eventIndex].question, 0x0b);
                    centerSprite.draw(g);
                } else if (mode == 3) {
                    centerSprite.setText(" \n" + GameState.cultureQuiz[eventIndex].options[0] + "\n" +
                            GameState.cultureQuiz[eventIndex].options[1], 0x0b);
                    centerSprite.draw(g);
                    g.setClip(20, 127 + 15 * hits, 20, 20);
                    g.drawImage(helpButton.getImage(), 20, 127 + 15 * hits, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 4) {
                    centerSprite.setText("\u6b63\u786e\uff0c\u83b7\u5f97\u7eb9\u94f6\u5341\u4e24\uff01\n" +
                            GameState.cultureQuiz[eventIndex].answer, 0x0b);
                    centerSprite.draw(g);
                } else if (mode == 5) {
                    centerSprite.setText(GameState.techniqueQuiz[eventIndex].question, 0x0b);
                    centerSprite.draw(g);
                } else if (mode == 6) {
                    centerSprite.setText(" \n" + GameState.techniqueQuiz[eventIndex].options[0] + "\n" +
                            GameState.techniqueQuiz[eventIndex].options[1] + "\n" +
                            GameState.techniqueQuiz[eventIndex].options[2], 0x0b);
                    centerSprite.draw(g);
                    g.setClip(20, 127 + 15 * hits, 20, 20);
                    g.drawImage(helpButton.getImage(), 20, 127 + 15 * hits, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 7) {
                    centerSprite.setText("\u6b63\u786e\uff0c\u83b7\u5f97\u7eb9\u94f6\u4e8c\u5341\u4e24\uff01\n" +
                            GameState.techniqueQuiz[eventIndex].answer, 0x0b);
                    centerSprite.draw(g);
                } else if (mode == 8) {
                    centerSprite.setText(GameState.foodQuiz[eventIndex].question, 0x0b);
                    centerSprite.draw(g);
                } else if (mode == 9) {
                    centerSprite.setText(" \n" + GameState.foodQuiz[eventIndex].options[0] + "\n" +
                            GameState.foodQuiz[eventIndex].options[1] + "\n" +
                            GameState.foodQuiz[eventIndex].options[2] + "\n" +
                            GameState.foodQuiz[eventIndex].options[3], 0x0b);
                    centerSprite.draw(g);
                    g.setClip(20, 127 + 15 * hits, 20, 20);
                    g.drawImage(helpButton.getImage(), 20, 127 + 15 * hits, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 10) {
                    centerSprite.setText("\u6b63\u786e\uff0c\u83b7\u5f97\u7eb9\u94f6\u4e09\u5341\u4e24\uff01\n" +
                            GameState.foodQuiz[eventIndex].answer, 0x0b);
                    centerSprite.draw(g);
                } else {
                    centerSprite.setText("\u9519\u8bef\uff0c\u4e0b\u6b21\u518d\u6765\u5427\uff01\n", 0x0b);
                    centerSprite.draw(g);
                }

                initialized2 = false;
                return;

            case 14:
                g.setClip(0, 0, 176, 98);
                g.drawImage(confirmButton.getImage(), 0, -98, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);
                centerSprite.setText("\u7cfb\u7edf\u83dc\u5355\uff1a\n" +
                        "    \u5b58\u50a8\u6e38\u620f\n" +
                        "    \u9000\u51fa\u6e38\u620f\n" +
                        "    \u7528\u6237\u8ba4\u8bc1\n" +
                        "    \u6e38\u620f\u5e2e\u52a9\n" +
                        "    \u8fd4\u56de\u6e38\u620f\n", 0x0b);
                centerSprite.draw(g);
                g.setClip(30, 127 + 15 * hits, 20, 20);
                g.drawImage(helpButton.getImage(), 30, 127 + 15 * hits, Graphics.TOP | Graphics.LEFT);
                initialized2 = false;
                return;

            case 15:
                g.setClip(0, 0, 176, 98);
                g.drawImage(confirmButton.getImage(), -176, -98, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);

                if (mode == 0) {
                    centerSprite.setText("\u67e5\u770b\u83dc\u5355\uff1a\n" +
                            "    \u57fa\u672c\u5c5e\u6027\n" +
                            "    \u83dc\u8c31\u4e00\u89c8\n" +
                            "    \u6e38\u620f\u79ef\u5206\n" +
                            "    \u79bb\u5f00\n", 0x0b);
                    centerSprite.draw(g);
                    g.setClip(30, 127 + 15 * hits, 20, 20);
                    g.drawImage(helpButton.getImage(), 30, 127 + 15 * hits, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 1) {
                    centerSprite.setText("\u57fa\u672c\u5c5e\u6027\uff1a\n" +
                            "\u7ea7\u522b\uff1a          \u7ecf\u9a8c\uff1a\n" +
                            "\u53a8\u529b\uff1a\n" +
                            "\u7cbe\u5143\uff1a\n" +
                            "\u91d1\u94b1\uff1a          \u83dc\u8c31\uff1a\n" +
                            "\u9053\u5177\uff1a          \u7ec4\u5408\u6280\uff1a\n", 0x0b);
                    centerSprite.draw(g);
                    g.setClip(0, 0, 176, 208);
                    g.drawString(new Integer(player.level).toString(), 50, 129, Graphics.TOP | Graphics.LEFT);
                    g.drawString(new Integer(player.experience).toString(), 128, 129, Graphics.TOP | Graphics.LEFT);
                    g.drawString("" + player.health + " / " + player.maxHealth(), 50, 144, Graphics.TOP | Graphics.LEFT);
                    g.drawString("" + player.energy + " / " + player.maxEnergy(), 50, 159, Graphics.TOP | Graphics.LEFT);
                    g.drawString(new Integer(player.money).toString(), 50, 174, Graphics.TOP | Graphics.LEFT);
                    g.drawString(new Integer(player.getDishCount()).toString(), 128, 174, Graphics.TOP | Graphics.LEFT);
                    g.drawString(new Integer(player.getGuestCount()).toString(), 50, 189, Graphics.TOP | Graphics.LEFT);
                    g.drawString(new Integer(player.getCollectibleCount()).toString(), 143, 189, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0x00ffff);
                    g.drawString("\u79bb\u5f00", 140, 100, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 2) {
                    String[] dishNames = new String[5];
                    String[] dishRanks = new String[5];
                    int[] dishLevels = new int[5];
                    String text = "\u83dc\u8c31\u4e00\u89c8\uff1a" + (lastKey + 1) + " / " + pageCount + "\n";
                    int displayCount = 5;

                    // Lists page in fives. The last page shows the remainder, or a full page when
                    // the count divides evenly. For example, 12 dishes over 3 pages shows 2 on the
                    // last page, and 10 dishes over 2 pages shows 5.
                    if (lastKey == pageCount - 1) {
                        displayCount = player.getDishCount() % 5;
                        if (displayCount == 0) displayCount = 5;
                    }

                    for (int i = 0; i < displayCount; i++) {
                        int dishIndex = player.getDishAt(lastKey * 5 + i);
                        text = text + GameState.dishTemplates[dishIndex].name + "\n";
                        // Dishes are grouped seven to a group, so dish 15 is in group 2.
                        dishNames[i] = elementNames[dishIndex / 7];
                        dishRanks[i] = rankNames[GameState.dishTemplates[dishIndex].rank];
                        dishLevels[i] = player.dishes[dishIndex];
                    }

                    centerSprite.setText(text + " \n \n \n \n \n", 0x0b);
                    centerSprite.draw(g);
                    g.setClip(0, 0, 176, 208);

                    for (int i = 0; i < displayCount; i++) {
                        g.drawString(dishNames[i], 90, 127 + 15 * i, Graphics.TOP | Graphics.LEFT);
                        g.drawString(dishRanks[i], 110, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);

                        // Practice display: each full 100 adds a step. 100..399 draws one to three
                        // saveButton icons. From 400, the first icon becomes loadButton. From 700,
                        // two loadButton icons are drawn, and the third slot becomes saveButton at
                        // 800 and loadButton at 900.
                        if (dishLevels[i] >= 100) {
                            if (dishLevels[i] >= 400 && dishLevels[i] < 700) {
                                g.drawImage(loadButton.getImage(), 128, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                if (dishLevels[i] >= 500) {
                                    g.drawImage(saveButton.getImage(), 139, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                }
                                if (dishLevels[i] >= 600) {
                                    g.drawImage(saveButton.getImage(), 150, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                }
                            } else if (dishLevels[i] >= 700) {
                                g.drawImage(loadButton.getImage(), 128, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(loadButton.getImage(), 139, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                if (dishLevels[i] >= 800) {
                                    if (dishLevels[i] >= 900) {
                                        g.drawImage(loadButton.getImage(), 150, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                    } else {
                                        g.drawImage(saveButton.getImage(), 150, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                    }
                                }
                            } else {
                                g.drawImage(saveButton.getImage(), 128, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                if (dishLevels[i] >= 200) {
                                    g.drawImage(saveButton.getImage(), 139, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                }
                                if (dishLevels[i] >= 300) {
                                    g.drawImage(saveButton.getImage(), 150, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                        }
                    }
                    g.setColor(0x00ffff);
                    g.drawString("\u79bb\u5f00", 140, 100, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 3) {
                    centerSprite.setText("\u6e38\u620f\u79ef\u5206\uff1a" + new Integer(player.calculateScore()).toString(), 0x0b);
                    centerSprite.draw(g);
                    g.setClip(0, 0, 176, 208);
                    g.setColor(0x00ffff);
                    g.drawString("\u79bb\u5f00", 140, 100, Graphics.TOP | Graphics.LEFT);
                }
                initialized2 = false;
                return;

            case 16:
                g.setClip(0, 0, 176, 98);
                g.drawImage(confirmButton.getImage(), -176, -196, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);

                if (mode == 0) {
                    centerSprite.setText("\u6b22\u8fce\u5149\u4e34\uff0c\u60a8\u6709\u4f55\u8d35\u5e72\uff1f\n" +
                            "    \u8d2d\u4e70\n" +
                            "    \u53d8\u5356\n" +
                            "    \u4e5e\u8ba8\n" +
                            "    \u79bb\u5f00\n" +
                            "            \u91d1\u94b1\uff1a" + player.money, 0x0b);
                    centerSprite.draw(g);
                    g.setClip(0, 0, 176, 208);
                    g.drawImage(helpButton.getImage(), 30, 127 + 15 * hits, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 1) {
                    String text = "\u8d2d\u4e70\u9053\u5177\uff1a" + (lastKey + 1) + " / " + 2 + "\n";
                    int displayCount = 5;

                    // The shop always offers the seven entries of its eventTable row, as 5 on the
                    // first page and 2 on the second.
                    if (lastKey == 1) displayCount = 2;

                    for (int i = 0; i < displayCount; i++) {
                        text = text + "    " + GameState.itemTemplates[eventTable[recipeSet][lastKey * 5 + i]].name + "\n";
                    }

                    centerSprite.setText(text + " \n \n \n \n \n", 0x0b);
                    centerSprite.draw(g);
                    g.setClip(0, 0, 176, 208);
                    g.drawImage(helpButton.getImage(), 30, 127 + 15 * cursor, Graphics.TOP | Graphics.LEFT);

                    for (int i = 0; i < displayCount; i++) {
                        g.drawString(new Integer(GameState.itemTemplates[eventTable[recipeSet][lastKey * 5 + i]].price).toString(),
                                105, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                        g.drawString(new Integer(player.guests[eventTable[recipeSet][lastKey * 5 + i]]).toString(),
                                140, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                    }
                    g.setColor(0x00ffff);
                    g.drawString("\u79bb\u5f00", 140, 100, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 2) {
                    int[] prices = new int[5];
                    int[] counts = new int[5];
                    String text = "\u53d8\u5356\u9053\u5177\uff1a" + (lastKey + 1) + " / " + pageCount + "\n";
                    int displayCount = 5;

                    if (lastKey == pageCount - 1) {
                        displayCount = player.getGuestCount() % 5;
                        if (displayCount == 0) displayCount = 5;
                    }

                    for (int i = 0; i < displayCount; i++) {
                        int itemIndex = player.getGuestAt(lastKey * 5 + i);
                        text = text + "    " + GameState.itemTemplates[itemIndex].name + "\n";
                        // Items sell for 4/5 of their price, truncating: 25 sells for 20.
                        prices[i] = GameState.itemTemplates[itemIndex].price * 4 / 5;
                        counts[i] = player.guests[itemIndex];
                    }

                    centerSprite.setText(text + " \n \n \n \n \n", 0x0b);
                    centerSprite.draw(g);
                    g.setClip(0, 0, 176, 208);
                    g.drawImage(helpButton.getImage(), 30, 127 + 15 * cursor, Graphics.TOP | Graphics.LEFT);

                    for (int i = 0; i < displayCount; i++) {
                        g.drawString(new Integer(prices[i]).toString(), 105, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                        g.drawString(new Integer(counts[i]).toString(), 140, 128 + 15 * i, Graphics.TOP | Graphics.LEFT);
                    }
                    g.setColor(0x00ffff);
                    g.drawString("\u79bb\u5f00", 140, 100, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 3) {
                    centerSprite.setText("\u4e5e\u8ba8\u80fd\u83b7\u5f97\u5c11\u91cf\u91d1\u94b1\uff0c\u4f46\u4f1a\u5f71\u54cd\u4eba\u7269\u5c5e\u6027\uff0c\u786e\u5b9a\uff1f\n" +
                            "    \u662f\n" +
                            "    \u5426\n" +
                            "            \u91d1\u94b1\uff1a" + player.money, 0x0b);
                    centerSprite.draw(g);
                    g.setClip(0, 0, 176, 208);
                    g.drawImage(helpButton.getImage(), 30, 142 + 15 * cursor, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 4 || mode == 5) {
                    // Mode 4 describes a shop entry and mode 5 describes an owned item. The index
                    // formula matches the list that was on screen.
                    int itemIndex = mode == 4 ? eventTable[recipeSet][lastKey * 5 + cursor] : player.getGuestAt(lastKey * 5 + cursor);
                    centerSprite.setText(GameState.itemTemplates[itemIndex].name + "\n" +
                            GameState.itemTemplates[itemIndex].description + "\n" +
                            "    \u662f\n" +
                            "    \u5426\n" +
                            "            \u91d1\u94b1\uff1a" + player.money, 0x0b);
                    centerSprite.draw(g);
                    g.setClip(0, 0, 176, 208);
                    g.drawImage(helpButton.getImage(), 30, 142 + 15 * eventIndex, Graphics.TOP | Graphics.LEFT);
                }
                initialized2 = false;
                return;

            case 17:
                g.setClip(0, 0, 176, 98);
                g.drawImage(confirmButton.getImage(), -176, -294, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);

                if (mode == 0) {
                    boolean[] canLearn = new boolean[5];
                    String text = "\u7ec4\u5408\u6280\u4e00\u89c8\uff1a" + (lastKey + 1) + " / " + 4 + "\n";
                    int displayCount = 5;

                    // The combo list has 4 pages, with 5, 5, 5 and then 3 entries, giving 18
                    // recipes. An entry already learned is marked as learned regardless of whether
                    // it could be learned.
                    if (lastKey == pageCount - 1) displayCount = 3;

                    for (int i = 0; i < displayCount; i++) {
                        canLearn[i] = player.isRecipeReady(lastKey * 5 + i);
                        text = text + "    " + GameState.recipeTemplates[lastKey * 5 + i].name + "\n";
                    }

                    centerSprite.setText(text + " \n \n \n \n \n", 0x0b);
                    centerSprite.draw(g);
                    g.setClip(0, 0, 176, 208);
                    g.drawImage(helpButton.getImage(), 30, 127 + 15 * hits, Graphics.TOP | Graphics.LEFT);

                    for (int i = 0; i < displayCount; i++) {
                        if (player.collectibles[lastKey * 5 + i] != 0) {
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
                    centerSprite.setText(GameState.recipeTemplates[lastKey * 5 + hits].name + "    \u4fee\u4e60\u8d39\uff1a" + eventIndex + "\n" +
                            " \n \n \n" +
                            "    \u4fee\u4e60\n" +
                            "    \u8fd4\u56de" +
                            "    \u91d1\u94b1\uff1a" + player.money, 0x0b);
                    centerSprite.draw(g);
                    g.setClip(0, 0, 176, 208);
                    g.drawImage(helpButton.getImage(), 30, 172 + 15 * cursor, Graphics.TOP | Graphics.LEFT);

                    // Ingredient names are laid out two per row, at 70 px apart.
                    for (int i = 0; i < GameState.recipeTemplates[lastKey * 5 + hits].count; i++) {
                        g.drawString(GameState.dishTemplates[GameState.recipeTemplates[lastKey * 5 + hits].indices[i]].name,
                                30 + 70 * (i % 2), 127 + 15 * (i / 2), Graphics.TOP | Graphics.LEFT);
                    }
                }
                initialized2 = false;
                return;

            case 18:
                g.setClip(0, 0, 176, 98);
                g.drawImage(confirmButton.getImage(), -176, -294, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);
                centerSprite.setText("\u8981\u6311\u6218\u53a8\u827a\u5417\uff1f\n" +
                        "\u5bf9\u624b\uff1a" + GameState.guestTemplates[enemyId].name + "\n" +
                        "\u7ea7\u522b\uff1a" + (GameState.guestTemplates[enemyId].level + attackBonus) + "\n" +
                        "    \u6311\u6218\n" +
                        "    \u79bb\u5f00\n", 0x0b);
                centerSprite.draw(g);
                g.setClip(30, 157 + 15 * hits, 20, 20);
                g.drawImage(helpButton.getImage(), 30, 157 + 15 * hits, Graphics.TOP | Graphics.LEFT);
                initialized2 = false;
                return;

            case 19:
                if (mode == 0) {
                    g.drawImage(boardBgImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);

                    g.setClip(30, 20, 48, 48);
                    g.drawImage(cancelButton.getImage(), -114, 20, Graphics.TOP | Graphics.LEFT);
                    g.setClip(100, 120, 48, 48);
                    setSpriteFrame(3, enemyId);
                    g.drawImage(cancelButton.getImage(), 100 - flashCount, 120 - pauseCount, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, 176, 208);
                    g.setColor(0xff0000);
                    g.drawString("VS", 80, 100, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xffffff);
                    g.drawString("\u963f\u67ab", 44, 70, Graphics.TOP | Graphics.LEFT);
                    g.drawString(GameState.guestTemplates[enemyId].name, 100, 170, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 1) {
                    g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xff0000);
                    g.fillRect(17, 166, player.health * 47 / player.maxHealth(), 4);
                    g.setColor(0x0000ff);
                    g.fillRect(17, 189, player.energy * 47 / player.maxEnergy(), 4);

                    g.setColor(0xffffff);
                    g.drawString(new Integer(player.health).toString(), 42, 152, Graphics.TOP | Graphics.LEFT);
                    g.drawString(new Integer(player.energy).toString(), 42, 175, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(helpButton.getImage(), cursorPoints[cursor].getX(), cursorPoints[cursor].getY(), Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xffffff);
                    g.drawString(menuNames[cursor], 100, 136, Graphics.TOP | Graphics.LEFT);

                    if (boostTurns > 0) {
                        g.setColor(0xffff00);
                        g.drawString(comboNames[eventIndex], 150, 185, Graphics.TOP | Graphics.LEFT);
                    }

                    g.setColor(0x000000);
                    g.fillRect(17, 60, 47, 4);
                    g.setColor(0xff0000);
                    // Bar widths scale a value onto 47 px, truncating. For example, 45 of 90 gives
                    // 23 px. The divisor (enemyHp, maxHealth, maxEnergy) must be non-zero.
                    g.fillRect(17, 60, enemyHp2 * 47 / enemyHp, 4);

                    g.setClip(10, 86, 48, 48);
                    setSpriteFrame(3, enemyId);
                    g.drawImage(cancelButton.getImage(), 10 - flashCount, 86 - pauseCount, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 2) {
                    g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xff0000);
                    g.fillRect(17, 166, player.health * 47 / player.maxHealth(), 4);
                    g.setColor(0x0000ff);
                    g.fillRect(17, 189, player.energy * 47 / player.maxEnergy(), 4);
                    g.setColor(0xffffff);

                    // The battle item list opens only when the player has items, and the combo
                    // list only when there are combos. Otherwise alertBox is drawn with its
                    // current text. These lists page in sevens rather than fives.
                    if (cursor == 1 && player.getGuestCount() != 0) {
                        int[] counts = new int[7];
                        int displayCount = 7;
                        String text = "";

                        if (lastKey == pageCount - 1) {
                            displayCount = player.getGuestCount() % 7;
                            if (displayCount == 0) displayCount = 7;
                        }

                        for (int i = 0; i < displayCount; i++) {
                            int itemIndex = player.getGuestAt(lastKey * 7 + i);
                            text = text + GameState.itemTemplates[itemIndex].name + "\n";
                            counts[i] = player.guests[itemIndex];
                        }

                        alertBox.setText(text, 0x0b);
                        alertBox.draw(g);

                        for (int i = 0; i < displayCount; i++) {
                            g.drawString(new Integer(counts[i]).toString(), 110, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);
                        }
                        g.drawImage(helpButton.getImage(), 30, 18 + 15 * hits, Graphics.TOP | Graphics.LEFT);
                    } else if (cursor == 4 && player.getCollectibleCount() != 0) {
                        int[] costs = new int[7];
                        int displayCount = 7;
                        String text = "";

                        if (lastKey == pageCount - 1) {
                            displayCount = player.getCollectibleCount() % 7;
                            if (displayCount == 0) displayCount = 7;
                        }

                        for (int i = 0; i < displayCount; i++) {
                            int recipeIndex = player.getCollectibleAt(lastKey * 7 + i);
                            text = text + GameState.recipeTemplates[recipeIndex].name + "\n";
                            costs[i] = GameState.recipeTemplates[recipeIndex].cost;
                        }

                        alertBox.setText(text, 0x0b);
                        alertBox.draw(g);

                        for (int i = 0; i < displayCount; i++) {
                            // A cost higher than current energy is drawn grey; affordable costs
                            // are drawn blue.
                            if (player.energy < costs[i]) {
                                g.setColor(0xaaaaaa);
                            } else {
                                g.setColor(0x0000ff);
                            }
                            g.drawString(new Integer(costs[i]).toString(), 110, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);
                        }
                        g.drawImage(helpButton.getImage(), 30, 18 + 15 * hits, Graphics.TOP | Graphics.LEFT);
                    } else if (cursor == 0) {
                        int[] costs = new int[7];
                        int[] levels = new int[7];
                        int displayCount = 7;
                        String text = "";

                        if (lastKey == pageCount - 1) {
                            displayCount = player.getDishCount() % 7;
                            if (displayCount == 0) displayCount = 7;
                        }

                        for (int i = 0; i < displayCount; i++) {
                            int dishIndex = player.getDishAt(lastKey * 7 + i);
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
                                    g.drawImage(loadButton.getImage(), 128, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                    if (levels[i] >= 500) {
                                        g.drawImage(saveButton.getImage(), 139, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                    }
                                    if (levels[i] >= 600) {
                                        g.drawImage(saveButton.getImage(), 150, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                    }
                                } else if (levels[i] >= 700) {
                                    g.drawImage(loadButton.getImage(), 128, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                    g.drawImage(loadButton.getImage(), 139, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                    if (levels[i] >= 800) {
                                        if (levels[i] >= 900) {
                                            g.drawImage(loadButton.getImage(), 150, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                        } else {
                                            g.drawImage(saveButton.getImage(), 150, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                        }
                                    }
                                } else {
                                    g.drawImage(saveButton.getImage(), 128, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                    if (levels[i] >= 200) {
                                        g.drawImage(saveButton.getImage(), 139, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                    }
                                    if (levels[i] >= 300) {
                                        g.drawImage(saveButton.getImage(), 150, 21 + 15 * i, Graphics.TOP | Graphics.LEFT);
                                    }
                                }
                            }
                        }
                        g.drawImage(helpButton.getImage(), 30, 18 + 15 * hits, Graphics.TOP | Graphics.LEFT);
                    } else {
                        alertBox.draw(g);
                    }

                    if (cursor == 3) {
                        // Resting previews at most the room left below the maximum. For example,
                        // with maxHealth 100 the gain is 100/20+1 = 6, but at health 97 it shows
                        // 3. Energy uses maxEnergy/10+1.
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
                        player.changeHealth(player.maxHealth() / 20 + 1);
                        player.changeEnergy(player.maxEnergy() / 10 + 1);
                        g.setColor(0xff0000);
                        g.fillRect(17, 166, player.health * 47 / player.maxHealth(), 4);
                        g.setColor(0x0000ff);
                        g.fillRect(17, 189, player.energy * 47 / player.maxEnergy(), 4);
                    }

                    if (boostTurns > 0) {
                        g.setColor(0xffff00);
                        g.drawString(comboNames[eventIndex], 150, 185, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (mode == 3) {
                    if (cursor == 0) {
                        if (animFrame == 0) {
                            g.setClip(0, 0, 176, 132);
                            g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0xffff00);
                            g.drawString(pickQuote(0), 60, 85, Graphics.TOP | Graphics.LEFT);

                            g.setClip(10, 86, 48, 48);
                            g.drawImage(cancelButton.getImage(), -134, 86, Graphics.TOP | Graphics.LEFT);
                        } else if (animFrame < 20 && animFrame > 0) {
                            g.setColor(0xffffff);

                            g.setClip(65, 40, 32, 32);
                            g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                            if (animFrame % 2 == 1 && animFrame < 12) {
                                g.drawImage(escapeButton.getImage(), 65, 40, Graphics.TOP | Graphics.LEFT);
                            } else if (animFrame % 4 == 2 && animFrame < 12) {
                                g.drawImage(escapeButton.getImage(), 33, 40, Graphics.TOP | Graphics.LEFT);
                            } else if (animFrame % 4 == 0 && animFrame < 12) {
                                g.drawImage(escapeButton.getImage(), 1, 40, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(escapeButton.getImage(), -31, 40, Graphics.TOP | Graphics.LEFT);
                                int dishIndex = player.getDishAt(hits + lastKey * 7);
                                g.setClip(0, 0, 176, 132);
                                g.setColor(0xffff00);
                                if (GameState.dishTemplates[dishIndex].rank == 4) {
                                    g.drawString("\u73cd\u80b4", 70, 28, Graphics.TOP | Graphics.LEFT);
                                } else if (GameState.dishTemplates[dishIndex].rank == 3) {
                                    g.drawString("\u7f8e\u5473", 70, 28, Graphics.TOP | Graphics.LEFT);
                                } else if (GameState.dishTemplates[dishIndex].rank == 2) {
                                    g.drawString("\u53ef\u53e3", 70, 28, Graphics.TOP | Graphics.LEFT);
                                }
                            }

                            if (animFrame == 5) {
                                g.setClip(0, 0, 176, 132);
                                int dishIndex = player.getDishAt(hits + lastKey * 7);
                                g.drawString(GameState.dishTemplates[dishIndex].name, 100, 50, Graphics.TOP | Graphics.LEFT);
                            }
                        } else if (animFrame == 20) {
                            g.setClip(0, 0, 176, 132);
                            g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0x000000);
                            g.fillRect(17, 60, 47, 4);
                            g.setColor(0xff0000);
                            g.fillRect(17, 60, enemyHp2 * 47 / enemyHp, 4);
                            g.setClip(10, 86, 48, 48);
                            setSpriteFrame(3, enemyId);
                            g.drawImage(cancelButton.getImage(), 10 - flashCount, 86 - pauseCount, Graphics.TOP | Graphics.LEFT);
                        } else if (animFrame == 22) {
                            // Player dish attack, resolved in one paint at animFrame 22. The
                            // damage, energy cost, healing and enemy HP change all happen inside
                            // this branch, so the frame must be painted for the turn to take
                            // effect.
                            int dishIndex = player.getDishAt(hits + lastKey * 7);
                            critical = false;
                            int damage = priceOf(dishIndex);
                            frameCount = 0;

                            if (dishIndex == 12 || dishIndex == 33 || dishIndex == 43 ||
                                    dishIndex == 4 || dishIndex == 7 || dishIndex == 24 ||
                                    dishIndex == 29 || dishIndex == 48 || dishIndex == 25) {
                                // The proc chance grows by 3% per full 100 of the dish's practice
                                // value, with a 3% floor. The division truncates first: a value of
                                // 450 gives 4*3+3 = 15%, and 99 gives 3%.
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
                                    } else if (dishIndex == 24 && boostTurns == 0) {
                                        boostTurns = 2;
                                        eventIndex = 10;
                                    } else if (dishIndex == 48 && boostTurns == 0) {
                                        boostTurns = 1;
                                        eventIndex = 6;
                                        player.changeHealth(-(player.maxHealth() / 10 + 1));
                                    }
                                    // frameCount doubles as the special-effect marker. Any
                                    // non-zero value shows the "Special" banner. Values 2 to 6 are
                                    // also read by the victory screen as reward multipliers.
                                    frameCount = 1;
                                }
                            }

                            g.setClip(0, 0, 176, 132);
                            g.setColor(0xffffff);
                            if (critical) {
                                g.drawImage(saveButton.getImage(), 20, 30, Graphics.TOP | Graphics.LEFT);
                                g.drawString("Critical", 30, 30, Graphics.TOP | Graphics.LEFT);
                            }
                            g.drawString("-" + damage, 40, 45, Graphics.TOP | Graphics.LEFT);

                            int quoteIndex = 0;
                            // The quote thresholds are the same as for enemy attacks, but measured
                            // against the enemy's full HP (enemyHp) and remaining HP (enemyHp2).
                            // For example, with enemyHp 90, a hit of 30 gets quote 5 and a hit of
                            // 45 gets quote 6.
                            if (damage >= enemyHp / 2) {
                                quoteIndex = 6;
                            } else if (enemyHp2 <= damage) {
                                quoteIndex = 6;
                            } else if (damage >= enemyHp / 3) {
                                quoteIndex = 5;
                            } else {
                                quoteIndex = 4;
                            }

                            g.setColor(0xffff00);
                            g.drawString(pickQuote(quoteIndex), 60, 85, Graphics.TOP | Graphics.LEFT);

                            // An enemy whose template level is -1 never loses HP, so such a fight
                            // cannot be won by damage.
                            if (GameState.guestTemplates[enemyId].level != -1) {
                                enemyHp2 -= damage;
                            }

                            // Only damage that goes below zero counts as a kill here. enemyHp2 is
                            // clamped so the HP bar never gets a negative width. The dish's
                            // practice call records whether it finished the enemy.
                            if (enemyHp2 < 0) {
                                enemyHp2 = 0;
                                player.practiceDish(dishIndex, true);

                                if (dishIndex == 2 || dishIndex == 11 || dishIndex == 17 ||
                                        dishIndex == 23 || dishIndex == 32 || dishIndex == 36 ||
                                        dishIndex == 46) {
                                    // Finishing with one of these dishes boosts the dish's own
                                    // group. Groups hold seven dishes each and are passed 1-based:
                                    // dish 17 boosts group 3.
                                    player.boostCategory(dishIndex / 7 + 1);
                                    frameCount = 1;
                                } else if (dishIndex == 18 && rollPercent(player.dishes[18] / 100 * 3 + 3)) {
                                    enemyHp2 = 1;
                                    frameCount = 1;
                                } else if (dishIndex == 3 || dishIndex == 15 || dishIndex == 39) {
                                    // Kill bonuses feed the victory screen's multipliers: 3 gives
                                    // frameCount 4, 39 gives 2, and 15 gives 3.
                                    if (rollPercent(player.dishes[dishIndex] / 100 * 3 + 3)) {
                                        if (dishIndex == 3) {
                                            frameCount = 4;
                                        } else if (dishIndex == 39) {
                                            frameCount = 2;
                                        } else {
                                            frameCount = 3;
                                        }
                                    }
                                }
                            } else {
                                player.practiceDish(dishIndex, false);
                            }

                            // Dish 40 can waive its energy cost with the same practice-based
                            // chance. Every other dish always pays it.
                            if (dishIndex != 40 || !rollPercent(player.dishes[40] / 100 * 3 + 3)) {
                                player.energy -= GameState.dishTemplates[dishIndex].cost;
                            } else {
                                frameCount = 1;
                            }

                            if (frameCount > 0) {
                                g.setColor(0xffffff);
                                g.drawImage(loadButton.getImage(), 20, 15, Graphics.TOP | Graphics.LEFT);
                                g.drawString("Special", 30, 15, Graphics.TOP | Graphics.LEFT);
                            }
                        } else if (animFrame == 30) {
                            g.setColor(0x000000);
                            g.fillRect(17, 60, 47, 4);
                            g.setColor(0xff0000);
                            g.fillRect(17, 60, enemyHp2 * 47 / enemyHp, 4);
                            g.setClip(17, 189, 47, 4);
                            g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0x0000ff);
                            g.fillRect(17, 189, player.energy * 47 / player.maxEnergy(), 4);
                        }
                    } else if (cursor == 1) {
                        if (animFrame == 0) {
                            g.setClip(0, 0, 176, 132);
                            g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0xffff00);
                            g.drawString(pickQuote(2), 60, 85, Graphics.TOP | Graphics.LEFT);
                            g.setClip(10, 86, 48, 48);
                            g.drawImage(cancelButton.getImage(), -134, 86, Graphics.TOP | Graphics.LEFT);
                        } else if (animFrame < 20 && animFrame > 0) {
                            g.setColor(0xffffff);
                            g.setClip(65, 40, 32, 32);
                            g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                            if (animFrame % 2 == 1 && animFrame < 12) {
                                g.drawImage(escapeButton.getImage(), 65, 8, Graphics.TOP | Graphics.LEFT);
                            } else if (animFrame % 4 == 2 && animFrame < 12) {
                                g.drawImage(escapeButton.getImage(), 33, 8, Graphics.TOP | Graphics.LEFT);
                            } else if (animFrame % 4 == 0 && animFrame < 12) {
                                g.drawImage(escapeButton.getImage(), 1, 8, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(escapeButton.getImage(), -31, 8, Graphics.TOP | Graphics.LEFT);
                            }

                            if (animFrame == 5) {
                                g.setClip(0, 0, 176, 132);
                                int itemIndex = player.getGuestAt(hits + lastKey * 7);
                                g.drawString(GameState.itemTemplates[itemIndex].name, 100, 50, Graphics.TOP | Graphics.LEFT);

                                // Items with index 12 and up restore health or energy. 12..14
                                // restore 40%, 70% and 100% of health, 15..17 do the same for
                                // energy, and 18..19 restore both at 40% or 70%. Anything higher
                                // restores both fully. For example, maxHealth 120 gives 48 for
                                // item 12. Items 0..11 instead start a boost whose id equals the
                                // item index, which is also its comboNames entry.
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

                                // One unit of the item is consumed at frame 5. The item list must
                                // not be reopened on the same page index without re-reading the
                                // count.
                                player.guests[itemIndex]--;
                            }
                        } else if (animFrame == 20) {
                            if (boostTurns > 0) {
                                g.setClip(150, 185, 20, 20);
                                g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                                g.setColor(0xffff00);
                                g.drawString(comboNames[eventIndex], 150, 185, Graphics.TOP | Graphics.LEFT);
                            }
                            g.setClip(0, 0, 176, 208);
                            g.setColor(0xff0000);
                            g.fillRect(17, 166, player.health * 47 / player.maxHealth(), 4);
                            g.setColor(0x0000ff);
                            g.fillRect(17, 189, player.energy * 47 / player.maxEnergy(), 4);
                            // An item use jumps straight to the enemy turn. animFrame 39 with mode
                            // 4 does not match the end-of-player-turn check in run, so the next
                            // increment lands on 40. Items never damage the enemy, so no win check
                            // is needed.
                            animFrame = 39;
                            mode = 4;
                        }
                    } else if (animFrame == 0) {
                        g.setClip(0, 0, 176, 132);
                        g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xffff00);
                        g.drawString(pickQuote(1), 60, 85, Graphics.TOP | Graphics.LEFT);
                        g.setClip(10, 86, 48, 48);
                        g.drawImage(cancelButton.getImage(), -134, 86, Graphics.TOP | Graphics.LEFT);
                    } else if (animFrame < 20 && animFrame > 0) {
                        g.setColor(0xffffff);
                        if (animFrame < 13) {
                            g.setClip(80, 50, 32, 32);
                            if (animFrame % 2 == 1) {
                                g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(escapeButton.getImage(), 80, 50, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        if (animFrame > 5 && animFrame <= 13) {
                            g.setClip(30, 25, 32, 32);
                            if (animFrame % 2 == 0) {
                                g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(escapeButton.getImage(), -2, 25, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        if (animFrame > 9 && animFrame <= 13) {
                            g.setClip(130, 25, 32, 32);
                            if (animFrame % 2 == 0) {
                                g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(escapeButton.getImage(), 66, 25, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        if (animFrame == 13) {
                            g.setClip(80, 5, 32, 32);
                            g.drawImage(escapeButton.getImage(), -16, 5, Graphics.TOP | Graphics.LEFT);
                        }
                        if (animFrame == 5) {
                            g.setClip(0, 0, 176, 132);
                            int recipeIndex = player.getCollectibleAt(hits + lastKey * 7);
                            g.drawString(GameState.recipeTemplates[recipeIndex].name, 75, 35, Graphics.TOP | Graphics.LEFT);
                        }
                    } else if (animFrame == 20) {
                        g.setClip(0, 0, 176, 132);
                        g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0x000000);
                        g.fillRect(17, 60, 47, 4);
                        g.setColor(0xff0000);
                        g.fillRect(17, 60, enemyHp2 * 47 / enemyHp, 4);
                        g.setClip(10, 86, 48, 48);
                        setSpriteFrame(3, enemyId);
                        g.drawImage(cancelButton.getImage(), 10 - flashCount, 86 - pauseCount, Graphics.TOP | Graphics.LEFT);
                    } else if (animFrame == 22) {
                        // Combo attack. It mirrors the dish attack above, but combo effects use a
                        // flat 40% chance instead of practice-based odds.
                        int recipeIndex = player.getCollectibleAt(hits + lastKey * 7);
                        critical = false;
                        int damage = comboPrice(recipeIndex);
                        frameCount = 0;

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
                                frameCount = 1;
                            }
                        }

                        g.setClip(0, 0, 176, 132);
                        g.setColor(0xffffff);
                        if (critical) {
                            g.drawImage(saveButton.getImage(), 20, 30, Graphics.TOP | Graphics.LEFT);
                            g.drawString("Critical", 30, 30, Graphics.TOP | Graphics.LEFT);
                        }
                        g.drawString("-" + damage, 40, 45, Graphics.TOP | Graphics.LEFT);

                        int quoteIndex = 0;
                        if (damage >= enemyHp / 2) {
                            quoteIndex = 6;
                        } else if (enemyHp2 <= damage) {
                            quoteIndex = 6;
                        } else if (damage >= enemyHp / 3) {
                            quoteIndex = 5;
                        } else {
                            quoteIndex = 4;
                        }

                        g.setColor(0xffff00);
                        g.drawString(pickQuote(quoteIndex), 60, 85, Graphics.TOP | Graphics.LEFT);

                        // As with dishes, level -1 enemies take no combo damage.
                        if (GameState.guestTemplates[enemyId].level != -1) {
                            enemyHp2 -= damage;
                        }

                        if (enemyHp2 < 0) {
                            enemyHp2 = 0;
                            // Combo kill bonuses set the victory multiplier codes: recipe 0 gives
                            // 2, 1 gives 3, 4 gives 5 and 6 gives 6.
                            if ((recipeIndex == 0 || recipeIndex == 1 || recipeIndex == 4 || recipeIndex == 6) &&
                                    rollPercent(40)) {
                                if (recipeIndex == 0) {
                                    frameCount = 2;
                                } else if (recipeIndex == 1) {
                                    frameCount = 3;
                                } else if (recipeIndex == 4) {
                                    frameCount = 5;
                                } else {
                                    frameCount = 6;
                                }
                            }
                        }

                        // Combo 7 may waive its energy cost. All other combos pay their cost even
                        // when they kill the enemy.
                        if (recipeIndex == 7 && rollPercent(40)) {
                            frameCount = 1;
                        } else {
                            player.energy -= GameState.recipeTemplates[recipeIndex].cost;
                        }

                        if (frameCount > 0) {
                            g.setColor(0xffffff);
                            g.drawImage(loadButton.getImage(), 20, 15, Graphics.TOP | Graphics.LEFT);
                            g.drawString("Special", 30, 15, Graphics.TOP | Graphics.LEFT);
                        }
                    } else if (animFrame == 30) {
                        g.setColor(0x000000);
                        g.fillRect(17, 60, 47, 4);
                        g.setColor(0xff0000);
                        g.fillRect(17, 60, enemyHp2 * 47 / enemyHp, 4);
                        g.setClip(17, 189, 47, 4);
                        g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0x0000ff);
                        g.fillRect(17, 189, player.energy * 47 / player.maxEnergy(), 4);
                    }
                } else if (mode == 4) {
                    if (animFrame == 40) {
                        g.setClip(0, 0, 176, 132);
                        g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xffff00);
                        if (boostTurns > 0 && (eventIndex == 6 || eventIndex == 7)) {
                            g.drawString(pickQuote(3), 60, 85, Graphics.TOP | Graphics.LEFT);
                            // Boost ids 6 and 7 make the enemy lose its turn. Jumping to 70 skips
                            // the dish choice at 45 and the damage at 62, and run then counts up
                            // to 79 and hands control back.
                            animFrame = 70;
                        } else {
                            g.drawString(pickQuote(0), 60, 85, Graphics.TOP | Graphics.LEFT);
                        }
                        g.setClip(10, 86, 48, 48);
                        setSpriteFrame(3, enemyId);
                        g.drawImage(cancelButton.getImage(), 10 - flashCount, 86 - pauseCount, Graphics.TOP | Graphics.LEFT);
                    } else if (animFrame < 60 && animFrame > 40) {
                        g.setColor(0xffffff);
                        g.setClip(65, 40, 32, 32);
                        g.drawImage(fightImage.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                        if (animFrame % 2 == 1 && animFrame < 52) {
                            g.drawImage(escapeButton.getImage(), 65, 40, Graphics.TOP | Graphics.LEFT);
                        } else if (animFrame % 4 == 2 && animFrame < 52) {
                            g.drawImage(escapeButton.getImage(), 33, 40, Graphics.TOP | Graphics.LEFT);
                        } else if (animFrame % 4 == 0 && animFrame < 52) {
                            g.drawImage(escapeButton.getImage(), 1, 40, Graphics.TOP | Graphics.LEFT);
                        } else if (animFrame >= 52) {
                            g.drawImage(escapeButton.getImage(), -31, 40, Graphics.TOP | Graphics.LEFT);
                        }

                        if (animFrame == 45) {
                            g.setClip(0, 0, 176, 132);
                            // The enemy's dish is rolled in order. The first dish is picked with
                            // chances[0]. If the third slot holds -1, the second dish is the
                            // fallback with no further roll. Otherwise the second dish is picked
                            // with chances[1] and the third is the last fallback.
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
                        // During the enemy turn, the top bar shows the player's health instead of
                        // the enemy's.
                        g.fillRect(17, 60, player.health * 47 / player.maxHealth(), 4);
                        g.setClip(10, 86, 48, 48);
                        g.drawImage(cancelButton.getImage(), -134, 86, Graphics.TOP | Graphics.LEFT);
                    } else if (animFrame == 62) {
                        critical = false;
                        // Enemy damage starts from the chosen dish's baseDamage. It is scaled by
                        // enemy tier, which comes from enemyId ranges: below 6, 6..11, 12..18,
                        // 19..24. Each tier adds 30 percentage points, and each attackBonus step
                        // adds 15. For example, base 40 with enemyId 8 and attackBonus 2 gives
                        // 40*135/100 = 54. Ids 25..50 are not scaled.
                        int damage = GameState.dishTemplates[chosenDish].baseDamage;

                        if (enemyId < 6) {
                            damage = damage * (75 + 15 * attackBonus) / 100;
                        } else if (enemyId < 12 && enemyId >= 6) {
                            damage = damage * (105 + 15 * attackBonus) / 100;
                        } else if (enemyId < 19 && enemyId >= 12) {
                            damage = damage * (135 + 15 * attackBonus) / 100;
                        } else if (enemyId < 25 && enemyId >= 19) {
                            damage = damage * (165 + 15 * attackBonus) / 100;
                        }

                        // Enemies with id 51 and above always deal double damage and have a flat
                        // 50% chance of a further x3/2. Crits from the dish's critChance apply
                        // only to ids 6..50. Ids below 6 never crit.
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

                        // Jitter is applied after the crit multipliers. The halving boost below is
                        // applied after jitter, so its effect cannot be undone by the random
                        // spread.
                        damage = jitter(damage);

                        // Boost ids 10 and 11 halve incoming damage, rounding down: 55 becomes 27.
                        if (boostTurns > 0 && (eventIndex == 10 || eventIndex == 11)) {
                            damage /= 2;
                        }

                        g.setClip(0, 0, 176, 132);
                        g.setColor(0xffffff);
                        if (critical) {
                            g.drawImage(saveButton.getImage(), 20, 20, Graphics.TOP | Graphics.LEFT);
                            g.drawString("Critical", 30, 20, Graphics.TOP | Graphics.LEFT);
                        }
                        g.drawString("-" + damage, 40, 40, Graphics.TOP | Graphics.LEFT);

                        int quoteIndex = 0;
                        // The quote is chosen from the size of the hit. A hit of at least half of
                        // maxHealth, or one that empties current health, gets quote 6. At least a
                        // third gets 5, and anything smaller gets 4. For example, with maxHealth
                        // 90, a hit of 30 gets 5 and a hit of 45 gets 6.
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
                        // Health is only reduced at frame 62, after the number and quote are
                        // drawn. The bars repainted at frame 70 then show the new value.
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

                    // Loss penalty: money is reduced by level/10*10+10, so level 27 loses 30.
                    // Health is left at 1 rather than 0.
                    if (!soundEnabled) {
                        alertBox.setText("\u963f\u67ab\u8d25\u5317\uff01\n\u6263\u9664\u90e8\u5206\u91d1\u94b1\uff01", 0x0b);
                        // This runs on every paint of the loss screen, so the deduction repeats if
                        // the screen is repainted.
                        player.addMoney(-(player.level / 10 * 10 + 10));
                        // Health is set to exactly 1 so the next battle check for zero health does
                        // not end the game at once.
                        player.health = 1;
                    } else {
                        alertBox.setText("\u963f\u67ab\u83b7\u80dc\uff01\n\u83b7\u5f97\u91d1\u94b1\u5956\u52b1\uff1a\n\u83b7\u5f97\u7ecf\u9a8c\u5956\u52b1\uff1a\n", 0x0b);
                    }
                    alertBox.draw(g);

                    // Rewards are applied only on a win, and in the same paint that draws them.
                    if (soundEnabled) {
                        int money = 0;
                        int exp = 0;
                        int dishReward = -1;

                        if (enemyId < 25) {
                            // The reward shrinks as the player outlevels the opponent, whose
                            // effective level is its template level plus attackBonus. For example,
                            // with effective level 11: player level 9 or lower gets 40 exp and 80
                            // money, 10 gets 30/64, 11 gets 20/48, 12 gets 10/24, and 13 or higher
                            // gets 5/12.
                            if (player.level < GameState.guestTemplates[enemyId].level + attackBonus - 1) {
                                exp = 40;
                                money = 80;
                            } else if (player.level == GameState.guestTemplates[enemyId].level + attackBonus - 1) {
                                exp = 30;
                                money = 64;
                            } else if (player.level == GameState.guestTemplates[enemyId].level + attackBonus) {
                                exp = 20;
                                money = 48;
                            } else if (player.level == GameState.guestTemplates[enemyId].level + attackBonus + 1) {
                                exp = 10;
                                money = 24;
                            } else {
                                exp = 5;
                                money = 12;
                            }

                            // A normal opponent can drop its first dish only if the player does
                            // not own it yet. The chance is 25% plus 5% per attackBonus.
                            if (player.dishes[GameState.guestTemplates[enemyId].dishIds[0]] == 0 &&
                                    rollPercent(25 + 5 * attackBonus)) {
                                dishReward = GameState.guestTemplates[enemyId].dishIds[0];
                            }
                        } else {
                            // Opponents with id 25 and above give a fixed 50 exp and 100 money.
                            // Only the listed ids also give a dish.
                            exp = 50;
                            money = 100;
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

                        // frameCount carries the finishing bonus. 2 gives exp x5/4, 5 gives exp
                        // x3/2, 3 gives money x3/2, 6 gives money x2, and 4 gives exp x5/4 plus
                        // money x3/2. A value of 1 changes nothing. For example, 48 money with
                        // code 3 becomes 72 before jitter.
                        if (frameCount == 2) {
                            exp = exp * 5 / 4;
                        } else if (frameCount == 5) {
                            exp = exp * 3 / 2;
                        } else if (frameCount == 3) {
                            money = money * 3 / 2;
                        } else if (frameCount == 6) {
                            money *= 2;
                        } else if (frameCount == 4) {
                            exp = exp * 5 / 4;
                            money = money * 3 / 2;
                        }

                        // Jitter is applied after the bonus, so the displayed and credited amounts
                        // are the same randomized values.
                        exp = jitter(exp);
                        money = jitter(money);

                        g.drawString(new Integer(money).toString(), 120, 36, Graphics.TOP | Graphics.LEFT);
                        g.drawString(new Integer(exp).toString(), 120, 51, Graphics.TOP | Graphics.LEFT);
                        player.addMoney(money);

                        if (player.addExperience(exp)) {
                            g.drawString("\u963f\u67ab\u7b49\u7ea7\u4e0a\u5347\uff01", 27, 66, Graphics.TOP | Graphics.LEFT);
                        }

                        if (player.level >= 5 && !hasSavedGame()) {
                            g.drawString("\u7b49\u7ea7\u9650\u5236\uff0c\u8bf7\u8ba4\u8bc1\uff01", 27, 66, Graphics.TOP | Graphics.LEFT);
                        }

                        if (dishReward != -1) {
                            player.unlockDish(dishReward);
                            g.drawString("\u83b7\u5f97\u83dc\u8c31" + GameState.dishTemplates[dishReward].name, 27, 81, Graphics.TOP | Graphics.LEFT);
                        }

                        // At most one of these two dishes is unlocked per win, and dish 6 is
                        // checked first.
                        if (player.dishes[6] == 0 && player.dishes[0] >= 900 && player.level >= 30) {
                            player.unlockDish(6);
                            g.drawString("\u83b7\u5f97\u83dc\u8c31" + GameState.dishTemplates[6].name, 27, 96, Graphics.TOP | Graphics.LEFT);
                        } else if (player.dishes[5] == 0 && player.dishes[1] >= 900 && player.level >= 25) {
                            player.unlockDish(5);
                            g.drawString("\u83b7\u5f97\u83dc\u8c31" + GameState.dishTemplates[5].name, 27, 96, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                initialized2 = false;
                return;

            // Loading runs in steps, one batch per paint. mode advances each time, and the bar
            // grows from 10 to 90 of its 120 px. The text boxes are built last because they need
            // boardImage, boardBgImage, fightFailImage and nextImage from the earlier batches,
            // plus font.
            case 20:
                if (mode == 0) {
                    g.drawString("\u521d\u59cb\u5316\u4e2d\uff0c\u8bf7\u7a0d\u5019...", 35, 80, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xff0000);
                    g.fillRect(28, 120, 10, 6);
                    g.setColor(0x000000);
                    g.drawRect(28, 120, 120, 6);
                    mode++;
                } else if (mode == 1) {
                    selectImage = new Sprite(ImageLoader.load("/select.png"));
                    downButton = new Sprite(ImageLoader.load("/select2.png"));
                    helpButton = new Sprite(ImageLoader.load("/knife.png"));
                    saveButton = new Sprite(ImageLoader.load("/star.png"));
                    loadButton = new Sprite(ImageLoader.load("/moon.png"));

                    g.setColor(0xff0000);
                    g.fillRect(28, 120, 30, 6);
                    g.setColor(0x000000);
                    g.drawRect(28, 120, 120, 6);
                    mode++;
                } else if (mode == 2) {
                    escapeButton = new Sprite(ImageLoader.load("/fighti.png"));
                    fightFailImage = new Sprite(ImageLoader.load("/fightf.png"));
                    confirmButton = new Sprite(ImageLoader.load("/scene.png"));

                    g.setColor(0xff0000);
                    g.fillRect(28, 120, 50, 6);
                    g.setColor(0x000000);
                    g.drawRect(28, 120, 120, 6);
                    mode++;
                } else if (mode == 3) {
                    cancelButton = new Sprite(ImageLoader.load("/heads.png"));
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
                    // The three boxes share the current font and nextImage, but each has its own
                    // background, margins and next-icon position.
                    dialog = new TextBox(boardBgImage, new Point(20, 20), font, new Point(0, 0), cursor3);
                    dialog.setMargins(11, 11);
                    dialog.setNextIcon(nextImage, bottomRightPoint);
                    centerSprite = new TextBox(boardImage, new Point(15, 15), font, new Point(0, 0), hotspotB);
                    centerSprite.setMargins(6, 6);
                    centerSprite.setNextIcon(nextImage, backPos);
                    alertBox = new TextBox(fightFailImage, new Point(18, 18), font, new Point(0, 0), hotspotC);
                    alertBox.setMargins(11, 11);
                    alertBox.setNextIcon(nextImage, bottomRightPoint);
                    player = new GameState();

                    // Loading is handed to the splash state. initialized2 is set so run keeps
                    // repainting and the new state is drawn.
                    countdown = 23;
                    initialized2 = true;
                }
                return;

            case 23:
                logo1Image = new Sprite(ImageLoader.load("/logo1.png"));
                g.drawImage(logo1Image.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
                logo1Image = null;
                return;

            case 24:
                // Story loading is split the same way. The first paint only draws the message, so
                // it is visible before loadStory blocks in the next paint.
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
                    StoryLoader.loadStory(coins);
                    centerSprite.setText(StoryLoader.story.lines[eventStep], 0x0b);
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
                    // After loading, the story screen (7) starts. The line for eventStep was
                    // already set in the previous step.
                    countdown = 7;
                    initialized2 = true;
                }
                return;

            case 25:
                g.setClip(0, 0, 176, 98);
                g.drawImage(confirmButton.getImage(), 0, -98, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);

                if (mode == 0) {
                    centerSprite.setText("    \u9a8c\u8bc1\u8ba4\u8bc1\u7801\n" +
                            "    \u8d2d\u4e70\u8ba4\u8bc1\u7801\n" +
                            "    \u94b1\u5305\u5145\u503c\n" +
                            "    \u8d2d\u4e70\u5e2e\u52a9\n" +
                            "    \u9a8c\u8bc1\u5e2e\u52a9\n" +
                            "\u8d44\u8d39\uff18\u5143\u7ec8\u8eab\u7545\u73a9\u3002", 0x0b);
                    centerSprite.draw(g);
                    g.setClip(30, 112 + 15 * codeOption, 20, 20);
                    g.drawImage(helpButton.getImage(), 30, 112 + 15 * codeOption, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, 176, 208);
                    g.setColor(0x00ffff);
                    g.drawString("\u79bb\u5f00", 140, 100, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 1) {
                    centerSprite.setText("\u8d2d\u4e70\u9a8c\u8bc1\u7801\n" +
                            "\u672c\u6e38\u620f\u8d44\u8d39\uff18\u5143\u7ec8\u8eab\u7545\u73a9\uff0c\u53d1\u9001\u77ed\u4fe1\uff17\u81f3\uff11\uff12\uff13\uff14\uff15\uff16\uff17\uff18\u8d2d\u4e70\u8ba4\u8bc1\u7801\u3002\u4e5f\u53ef\u4ee5\u767b\u5f55\u5b98\u65b9\u624b\u673a\u7f51\u7ad9\u652f\u4ed8\u7cfb\u7edf\u8d2d\u4e70\u3002", 0x0b);
                    centerSprite.draw(g);
                    g.setClip(0, 0, 176, 208);
                    g.setColor(0x00ffff);
                    g.drawString("\u79bb\u5f00", 140, 100, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 2) {
                    centerSprite.setText("\u8f93\u5165\u9a8c\u8bc1\u7801\n" +
                            "\u6309\u6570\u5b57\u952e\u8f93\u5165\uff0c\u6309\u786e\u8ba4\u952e\u4e0a\u4f20\u81f3\u670d\u52a1\u5668\u8fdb\u884c\u9a8c\u8bc1\uff0c\u6309\uff0a\u952e\u91cd\u65b0\u8f93\u5165\u3002\n" +
                            "\u5df2\u8f93\u5165\uff1a", 0x0b);
                    centerSprite.draw(g);
                    g.setClip(0, 0, 176, 208);
                    g.drawString(codeInput, 60, 176, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0x00ffff);
                    g.drawString("\u79bb\u5f00", 140, 100, Graphics.TOP | Graphics.LEFT);
                } else if (mode == 3) {
                    centerSprite.setText("\u8ba4\u8bc1\u7801\u9a8c\u8bc1\u5931\u8d25\u3002\n" +
                            "\u8bf7\u91cd\u65b0\u8f93\u5165\uff01\n" + codeInput, 0x0b);
                    centerSprite.draw(g);
                } else if (mode == 4) {
                    centerSprite.setText("\u8ba4\u8bc1\u7801\u8d2d\u4e70\u5931\u8d25\u3002\n\u8bf7\u7a0d\u5019\u518d\u8bd5\uff01", 0x0b);
                    centerSprite.draw(g);
                } else if (mode == 5) {
                    centerSprite.setText("\u8ba4\u8bc1\u7801\u8d2d\u4e70\u5b8c\u6bd5\u3002\n\u611f\u8c22\u60a8\u7684\u652f\u6301\uff01", 0x0b);
                    centerSprite.draw(g);
                } else if (mode == 6) {
                    centerSprite.setText("\u8ba4\u8bc1\u7801\u9a8c\u8bc1\u6210\u529f\u3002\n\u611f\u8c22\u60a8\u7684\u652f\u6301\uff01", 0x0b);
                    centerSprite.draw(g);
                } else if (mode == 7) {
                    centerSprite.setText("\u60a8\u5df2\u662f\u8ba4\u8bc1\u7528\u6237\u3002\n\u611f\u8c22\u60a8\u7684\u652f\u6301\uff01", 0x0b);
                    centerSprite.draw(g);
                } else if (mode == 8) {
                    centerSprite.setText("\u8bf7\u624b\u673a\u767b\u9646http://pay.games.example" +
                            "\uff0c\u8fdb\u5165\u672c\u6e38\u620f\u7684\u652f\u4ed8\u7cfb\u7edf\u4e2d\u4e3a\u624b\u673a\u94b1\u5305\u5145\u503c\u5e76\u8d2d\u4e70\u9a8c\u8bc1\u7801\u3002", 0x0b);
                    centerSprite.draw(g);
                } else if (mode == 9) {
                    centerSprite.draw(g);
                } else if (mode == 10) {
                    centerSprite.draw(g);
                } else if (mode == -1) {
                    centerSprite.setText("\u9a8c\u8bc1\u4e2d\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85\uff01\n" +
                            "\u5207\u52ff\u80e1\u4e71\u6309\u952e\u6216\u9000\u51fa\u7a0b\u5e8f\uff0c\u907f\u514d\u9020\u6210\u4e0d\u5fc5\u8981\u7684\u635f\u5931\u3002", 0x0b);
                    centerSprite.draw(g);
                    mode = -2;
                    initialized2 = true;
                    return;
                } else if (mode == -2) {

                    // codeInput is overwritten by the verification result, so the typed code is
                    // not kept after this call.
                    codeInput = SaveManager.verifyCode(codeInput);
                    if (codeInput == "OK") {
                        mode = 6;
                        initialized2 = true;
                        return;
                    } else {
                        mode = 3;
                        initialized2 = true;
                        return;
                    }
                }
                initialized2 = false;
                return;
        }
    }

    /**
     * Game loop. It runs while initialized is true and repaints on every pass whenever
     * initialized2 is set. The value of countdown selects the screen. Timed states (splash,
     * chapter fade, battle animation) advance here. Every other state only sleeps 100 ms, so it
     * changes only through repaints requested elsewhere.
     */
    public final void run() {
        while (initialized) {
            if (initialized2) {
                repaint();
            }

            // Splash order: state 23 shows for 1 s, then state 0 shows for 1 s, then the menu
            // (state 1).
            if (countdown == 0) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                countdown = 1;
                repaint();

            } else if (countdown == 23) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                countdown = 0;
                repaint();

            } else if (countdown == 4) {
                try {
                    Thread.sleep(80);
                } catch (Exception e) {
                }
                animFrame++;
                // When the fade ends, the map is reset to its first column with cell 2 selected.
                // coins 0 starts story 0 directly. Any other value goes to the map first.
                if (animFrame > 31) {
                    animFrame = 0;
                    column = 0;
                    cellIndex = 2;
                    if (coins == 0) {
                        eventStep = 0;
                        StoryLoader.loadStory(0);
                        centerSprite.setText(StoryLoader.story.lines[eventStep], 0x0b);

                        countdown = 7;
                    } else {
                        countdown = 5;
                    }
                }
                repaint();

            } else if (countdown == 19 && (mode == 3 || mode == 4) && !hidden) {
                // Battle timing. The player's turn (mode 3) ends when animFrame reaches 39, and
                // the enemy turn (mode 4) ends at 79. Frames are not advanced while either
                // boundary is being resolved. Nothing runs while hidden is true, so the battle
                // freezes rather than skipping frames.
                if (animFrame == 79) {
                    // A player at zero health after the enemy turn loses. soundEnabled doubles as
                    // the win flag that the result screen in paint case 19 reads.
                    if (player.health == 0) {
                        soundEnabled = false;
                        mode = 5;
                    } else {
                        // Boost effects count down once per enemy turn. A boost with boostTurns 2
                        // therefore covers the next two enemy attacks.
                        if (boostTurns > 0) boostTurns--;
                        mode = 1;
                    }
                } else if (animFrame == 39 && mode == 3) {
                    if (enemyHp2 <= 0) {
                        soundEnabled = true;
                        mode = 5;
                    } else {
                        // Switching to mode 4 with animFrame still at 39 makes the next pass
                        // increment it to 40. That is the first enemy-turn frame painted.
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
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
        }
    }
}
