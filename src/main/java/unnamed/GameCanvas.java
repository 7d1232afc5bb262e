/*
 * Holds the state of a full-screen Nokia canvas that is also a Runnable, so a game loop can run on
 * a thread of its own. Much of the state is public and static, such as the screen size, the stage
 * and phase counters, the enemy and item arrays, the camera and the player, so other classes can
 * reach it without a reference to the canvas. Per-stage spawn and NPC tables, story texts and menu
 * labels are literal arrays, and they sit beside the images and counters used by the loading, fade
 * and menu screens.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The class is final, so it cannot be subclassed, and because it implements Runnable its run
 * method can serve as the body of gameThread.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    public static boolean hasSave = false;
    /**
     * There are eleven names for indices 0 to 10, so any slot index used with this array must stay
     * inside that range.
     */
    public static final String[] recordNames = {
        "RMSHW_0", "RMSHW_1", "RMSHW_2", "RMSHW_3", "RMSHW_4",
        "RMSHW_5", "RMSHW_6", "RMSHW_7", "RMSHW_8", "RMSHW_9", "RMSHW_10"
    }; // save record names
    private final Font font;

    /**
     * This stays null until a thread is assigned, and declaring it starts nothing.
     */
    private Thread gameThread = null;

    /**
     * It is stored as a short, so the delay cannot go above 32767 ms.
     */
    private short frameDelayMs = 90;

    public static int screenWidth;
    public static int screenHeight;

    private static int sceneIndex = 1;
    public static int stage = 0;
    public static int phase = 0;
    public static int chapter2 = 6;

    protected static int subState = 0;
    /**
     * These are static, so one set of enemies and items is shared by every reader, and they are
     * null until arrays are assigned.
     */
    public static Monster[] enemies = null;
    public static Monster[] items = null;

    /**
     * The first index is the stage, and the table has 13 entries. Entries 0 and 7 are empty arrays
     * rather than null, so reading spawnData[i].length gives 0 for them instead of throwing. Every
     * row has five ints, the fourth is always 0, and the last is always 1 or 2.
     */
    private static int[][][] spawnData = {
        new int[0][],
        {{2, 52, 7, 0, 2}, 	{20, 40, 12, 0, 1}},
        {{2, 50, 7, 0, 2}, 	{30, 21, 12, 0, 1}, 	{60, 26, 8, 0, 2}},
        {{2, 11, 7, 0, 2}, 	{16, 20, 6, 0, 1}},
        {{2, 11, 7, 0, 2}, 	{16, 25, 9, 0, 1}},
        {{2, 37, 7, 0, 2}, 	{29, 23, 7, 0, 1}},
        {{2, 37, 7, 0, 2}, 	{37, 25, 7, 0, 1}, 		{44, 14, 7, 0, 2}},

        new int[0][],
        {{88, 41, 8, 0, 2}, {50, 11, 8, 0, 1}, {52, 25, 8, 0, 2}},
        {{2, 50, 8, 0, 2}, 	{79, 35, 15, 0, 1},{16, 15, 11, 0, 2}},
        {{2, 76, 7, 0, 2}, 	{32, 46, 8, 0, 2},{36, 12, 9, 0, 2}},
        {{3, 50, 6, 0, 2}, 	{68, 31, 7, 0, 1},{42, 19, 6, 0, 2}},
        {{49, 12, 6, 0, 1}}
    };
    /**
     * These are null until assigned, and because they are static there is only one camera and one
     * player per process.
     */
    public static MapView camera = null;
    public static Player2 player = null;
    private static int lineHeight;
    public static MIDlet midlet;
    public static MIDlet midlet2;
    private static long frameInterval = 1000L;
    /**
     * This starts equal to frameInterval, which is 1000.
     */
    private long lastFrameTime = frameInterval;
    public static boolean loadDone = false;
    private long lastTime;
    /**
     * The field is volatile, so a write from one thread is seen by the thread that runs the loop.
     */
    private volatile int targetFps = 50;
    private static int actionCooldown = 0;

    private int counter;
    private int cursorX2 = 10;
    private int scrollOffset = 0;
    private int cursorWidth = 90;
    private int cursorHeight = 80;

    /**
     * This table uses the same 13-entry stage indexing as spawnData, with entries 0 and 7 empty.
     * Its rows have either three or five ints, so a reader must check the length before reading
     * the fourth and fifth values. For example, {21, 43, 11} has no index 3, while {16, 52, 3, 16,
     * 47} does.
     */
    private int[][][] npcData = {
        new int[0][],

        { { 16, 52, 3, 16, 47 }, { 21, 43, 11 },
          { 44, 47, 6, 44, 42 }, { 46, 44, 3, 50, 39 }, { 47, 44, 3, 50, 39 }, { 54, 44, 1, 50, 39 },
          { 55, 44, 1, 50, 39 }, { 78, 50, 3, 79, 44 }, { 79, 50, 3, 79, 44 }, { 86, 45, 1, 86, 39 },
          { 87, 45, 1, 86, 39 }, { 83, 34, 13 },
          { 47, 30, 1, 44, 24 }, { 48, 30, 1, 44, 24 }, { 36, 30, 3, 40, 24 }, { 37, 30, 3, 40, 24 },
          { 18, 34, 13 }, { 4, 35, 12 }, { 17, 19, 13 }, { 4, 12, 11 }, { 63, 10, 14 }, { 77, 19, 11 } },
        { { 33, 40, 11 }, { 45, 36, 13 }, 
          { 11, 21, 11 }, { 38, 17, 13 }, { 2, 4, 11 }, { 26, 4, 11 }, { 61, 4, 11 }, { 75, 11, 13 }, { 47, 20, 11 },
          { 67, 46, 13 } },
        { { 56, 17, 13 }, { 4, 26, 14 }, { 44, 31, 11 }, { 61, 28, 11 } },
        { { 28, 19, 13 }, { 5, 33, 11 }, { 11, 40, 10, 15, 33 }, { 12, 40, 10, 15, 33 }, { 13, 40, 10, 15, 33 }, { 14, 40, 10, 15, 33 }, { 65, 36, 11 } },
        { { 63, 4, 14 }, { 23, 18, 13 }, { 52, 9, 11 } },
        { { 20, 37, 10, 23, 31 }, { 21, 37, 10, 23, 31 }, { 22, 37, 10, 23, 31 }, { 64, 31, 11 }, { 29, 21, 13 },
          { 36, 11, 11 }, { 44, 14, 10, 48, 9 }, { 45, 14, 10, 48, 9 }, { 46, 14, 10, 48, 9 } },

        new int[0][],
        { { 113, 29, 8, 113, 24}, { 114, 29, 8, 113, 24 },{99, 14, 11},{45, 4, 13},{42, 23, 11},{69, 32, 13},
         {54, 35, 13},{15, 36, 13}},
        { { 17, 44, 11},{59, 46, 10, 62, 40},{60, 46, 10, 62, 40},{61, 46, 10, 62, 40},{62, 46, 10, 62, 40},
    	 {107, 30, 12},{107, 43, 12},{74, 30, 13},{23, 35, 13},{19, 9, 11},{50, 12, 11},{97, 12, 11}},
        { { 25, 69, 12},{12, 57, 11},{26, 44, 11},{45, 33, 13},{17, 16, 12},{41, 15, 13},{60, 8, 14},{56, 26, 14},{60, 44, 14}},
        { { 28, 45, 11},{92, 43, 12},{88, 25, 13},{43, 32, 13},{3, 34, 12},{27, 18, 11},{43, 15, 11},{67, 11, 11}},
        { { 3, 10, 14} }
    };
    private Image alterImage = null;
    private short[] alterPositions;
    private short[][] alterFrames;
    private short[][] alterMaps;
    private Image levelUpImage1 = null;
    private Image itemImage = null;
    private Image boardImage = null;
    private int animStep = 0;
    private int cameraX = 0, cameraY = 0;
    private int orbitRadius = 0;
    private int angleOffset = -15;
    /**
     * Both streams stay null until they are created, and dataOut is meant to wrap byteBuffer.
     */
    private ByteArrayOutputStream byteBuffer = null;
    private DataOutputStream dataOut = null;
    private boolean finished = false;
    private static int loadStep = 0;
    private static Image loadBackground = null;
    private static Image barFrame = null;
    private static Image titleImage = null;
    /**
     * The array has ten slots, and each one is null until an image is stored in it.
     */
    private Image fadeFrames[] = new Image[10];
    private Image backgroundImage = null;
    private int frameIndex = 0;
    private int mp = 0;
    private int fadeAlpha = 80;
    private int cursorX = 0, cursorY = 0;
    private int attack = 0;
    private int defense = 0;
    private int dragState = 0;
    private int agility = 0;
    private int fadeHoldTicks = 0;
    private int fadeTicks = 0;
    private int fadeOffset = 0;
    public static boolean dialogOpen = false;
    public static boolean battleMode = false;
    /**
     * There are twelve entries, and the ones at indices 3 and 5 are empty strings. Runs of
     * ideographic spaces (U+3000) are joined into the middle of several entries.
     */
    private String[] storyTexts = {

        "部落周边已经出现不少死尸族人，正在准备对部落的其他族人发动攻击，要尽快将他们消灭掉。" +
        "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000部落长者：“巴图，我把雷暴技法传授给你。当你想使用时，按＃键就可以释放。切记！”" +
        "巴图：“好的，我记下了。”",

        "巴图感觉到似乎有什么东西正在部落的地下活动，于是在部落周围找寻通往地下的洞口。",

        "部落地下原来早已被一些蛇蝎妖怪占据，巴图要尽快铲除它们，尽快赶往亡虫之洞。" +
        "\u3000\u3000\u3000搜寻地下出口，前往荒漠废墟。",

        "",

        "终于可怕的事情还是发生了。越来越多的怪物出现在荒漠废墟之中，" +
        "而且打开亡虫之洞的乌古斯似乎也在那里。" +
        "\u3000\u3000\u3000巴图今后的处境越来越险恶了，不过为了部族的兴衰，他还是义无返顾的前进着。似乎快要接近亡虫之洞了，要多加小心。",

        "",

        "由于巴图的大意，被乌古斯的咒语困住，并变成了一只乌鸦。要摆脱咒语的束缚就要尽快离开亡虫之洞。",
        "巴图自语：“终于逃出来了，不过怎么没见到义兄？难道是遇到了不测？我要赶紧回部落商量一下。”",
        "部落地下又出现不少的死尸族人和蛇蝎妖怪，部落长者也不见踪影，看来乌古斯又要对部落下手了。",
        "巴图再次来到了亡虫之洞，准备将乌古斯打败并封存住亡虫之洞的洞口。",
        "从部落长者那里得知，乌古斯原来就是自己的义兄巴特。巴图陷入了艰难的选择之中，是为了部族的兴衰还是为了义兄。" +
        "\u3000\u3000\u3000\u3000\u3000\u3000\u3000巴图做出自己的选择，等待他的将是什么……",
        "传说中，有一位年轻人师从高人，注定伟大。友谊，带给他希望！命运，注定他胜利！他就是游牧战神——巴图！" +
        "茫茫戈壁沙漠深处，巴图所在部落族人神秘失踪，在部落中引起了恐慌。巴图得知有人打开传说中的亡虫之洞，部族即将遭到浩劫。于是巴图也踏上了惊险重重的征途。"
    };

    /**
     * This stays null until an array is assigned, unlike storyTexts, which is filled where it is
     * declared.
     */
    private String[] hintTexts2 = null;
    private int scrollIndex = 0;
    private int barTop = 185;
    private int animPhase = 0;
    private int chapter = 0;
    private int maxSkill = 8;
    private int pageIndex = 0;
    public static int gameMode = 0;
    private static boolean drawBackground = false;
    private boolean confirmed = false;
    private Image backIcon = null;
    private Image panelImage = null;
    private Image frameImage = null;
    private Image heroImage = null;
    private Image arrowImage = null;
    private short[] frameOffsets;
    private short[][] mbCFrames;
    private short[][] levelData;
    private int frameIndex2;
    /**
     * There are seven labels, and code that picks an entry by index depends on this order.
     */
    private static final String[] menuItems = { "新游戏", "读取进度", "游戏帮助", "更多游戏", "游戏设置", "关于", "退出游戏" }; // menu items
}
