import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import jlyz.gameapi.basic.Dimension;
import jlyz.gameapi.basic.Point;
import jlyz.gameapi.basic.Rect;
import jlyz.gameapi.util.Panel;
import jlyz.gameapi.util.Sprite;

/**
 * FullCanvas comes from the Nokia UI API and gives a canvas without the softkey area. Runnable
 * lets the constructor hand this object to its own thread.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    // ===== 常量 =====
    static final Dimension screenSize = new Dimension(176, 208);
    static final Dimension bigBoard = new Dimension(176, 110);
    static final Dimension mapSize = new Dimension(155, 128);
    /**
     * screenSize is static, so Java resolves this access by the declared type and never
     * dereferences the null cast; no NullPointerException is thrown. The same holds for the two
     * rects below. The rect spans the whole 176x208 screen.
     */
    static final Rect cursor3 = new Rect(
        new Point(0, 0), ((GameCanvas)null).screenSize);
    /**
     * This board sits at the bottom edge of the screen: y 98 plus height 110 is 208, the screen
     * height, and its width of 176 is the full screen width.
     */
    static final Rect hotspotB = new Rect(
        new Point(0, 98), ((GameCanvas)null).bigBoard);
    /**
     * The map area covers x 9 to 164 (9 + 155) and y 2 to 130 (2 + 128), so it stays inside the
     * 176-pixel screen width.
     */
    static final Rect hotspotC = new Rect(
        new Point(9, 2), ((GameCanvas)null).mapSize);
    static final Point bottomRightPoint = new Point(160, 190);
    static final Point backPos = new Point(160, 92);
    // ===== 存档 =====
    private RecordStore saveStore;
    private MIDlet midlet;

    // ===== 游戏对象 =====
    private GameState player;
    private Panel dialog;
    private Panel centerSprite;
    private Panel alertBox;
    // ===== 标志位 =====
    private boolean initialized;
    private boolean initialized2;
    private boolean soundEnabled;
    private byte countdown;
    private byte nextState;
    private byte moveDirection;
    private byte actionCode;

    // ===== 计数器 =====
    private int cursor = 0;
    private int cursor2 = -1;
    private int animFrame = 0;
    private int column = 0;
    private int cellIndex = 0;
    private int lives = 0;
    private int subPage;
    private int coins = 0;
    private int eventStep = 0;
    private int choice = 0;
    private int hits = 0;
    private int mode = 0;
    private int stage = 0;
    private int lastKey = 0;
    private int pageCount = 0;
    private int recipeSet;
    private int codeOption;
    private int branch;
    private int offsetY;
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

    // ===== 字体 =====
    private Font font;

    // ===== 随机数 =====
    private Random random = new Random(System.currentTimeMillis());

    private boolean critical;

    private int frameCount;

    // ===== 生命周期 =====
    private boolean hidden;

    private Sprite boardImage;
    private Sprite boardBgImage;
    private Sprite nextImage;
    private Sprite itemButton;
    private Sprite logo1Image;
    private Sprite exitButton;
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
    private Sprite buyButton;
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
    static final Point[] spawnPoints = {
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
    static final String[] elementNames = {"杂", "川", "粤", "孔", "素", "南", "暗"};
    static final String[] rankNames = {"D", "C", "B", "A", "S"};

    // ===== 组合名称 =====
    static final String[] comboNames = {"川", "粤", "孔", "素", "南", "暗", "封", "封", "加", "加", "减", "减"};

    // 4 行 x 7 列
    static final int[][] eventTable = {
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
     * The platform calls this when the canvas leaves the display. The flag records that state for
     * other code to read.
     */
    public final void hideNotify() {
        hidden = true;
    }

    /**
     * The platform calls this when the canvas is shown again, which clears the flag set by
     * hideNotify.
     */
    public final void showNotify() {
        hidden = false;
    }

    public GameCanvas(MIDlet mid) {
        midlet = mid;
        initialized = true;
        hidden = false;
        mode = 0;
        initialized2 = true;
        // The arguments are the MIDP constants FACE_SYSTEM (0), STYLE_PLAIN (0) and SIZE_SMALL
        // (8).
        font = Font.getFont(0, 0, 8);
        Scene.show("menu");
        countdown = 20;
        // The thread starts last, so every field assigned above is already set when run() begins.
        // Thread.start guarantees the new thread sees those writes.
        new Thread(this).start();
    }

}
