/*
 * Holds the state of a full-screen Nokia canvas that is also a Runnable, so a game loop can run on
 * a thread of its own. Much of the state is public and static, such as the screen size, the stage
 * and its pickup totals, the enemy and item arrays, the camera and the player, so other classes can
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
import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.util.Vector;

/**
 * The class is final, so it cannot be subclassed, and because it implements Runnable its run
 * method can serve as the body of gameThread.
 * FullCanvas, from the Nokia UI API, gives paint the whole display and passes soft keys through as
 * key codes. For that reason the screens draw their own left and right soft-key icons.
 * Nokia FullCanvas covering the whole display; most state is static, which lets static helpers
 * such as drawHeaderFooter and other classes reach it without an instance.
 * Extends the Nokia FullCanvas, so painting covers the whole display; the methods below are
 * per-frame helpers that read and write the fields that follow.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Set true by the constructor only when the record named recordNames[0] can be loaded; it
     * stays false if no such record exists.
     * On the title screen this decides whether menu entry 1 is drawn in the normal colours or the
     * greyed colours.
     */
    public static boolean hasSave = false;
    /**
     * There are eleven names for indices 0 to 10, so any slot index used with this array must stay
     * inside that range.
     * Eleven record names; only index 0 is read here, as the test for whether a save exists.
     * Eleven record names, indexed 0 to 10.
     * Index 0 is written on every save; indexes 1 to 9 are also written for the selected level, as
     * saveGame shows.
     * Eleven save record names; the reset prompt deletes all of them, while continuing a game reads
     * only the first.
     * 存储空间的名字
     */
    public static final String[] recordNames = {
        "RMSHW_0", "RMSHW_1", "RMSHW_2", "RMSHW_3", "RMSHW_4",
        "RMSHW_5", "RMSHW_6", "RMSHW_7", "RMSHW_8", "RMSHW_9", "RMSHW_10"
    }; // save record names
    /**
     * Set on the Graphics at the start of every paint. Its height sets the vertical placement of
     * the bottom-of-screen prompts, for example three font heights above the bottom edge.
     * 当前的系统字体
     */
    private final Font font;
    /**
     * This stays null until a thread is assigned, and declaring it starts nothing.
     */
    private Thread gameThread = null;
    /**
     * It is stored as a short, so the delay cannot go above 32767 ms.
     * Target frame period in milliseconds used by run() to pad each frame with sleep.
     */
    private short frameDelayMs = 90;
    /**
     * Filled from getWidth/getHeight after setFullScreenMode(true), so the values reflect the
     * full-screen canvas size.
     * The full-screen clears use these on every frame. screenWidth >> 1 is the horizontal centre
     * used by most centred text.
     * 游戏的像素宽
     */
    public static int screenWidth;
    /**
     * 游戏的像素高
     */
    public static int screenHeight;
    /**
     * Starts at 1, but the constructor sets it to 4 before anything else can read it through this
     * class.
     * Chooses the branch of the top-level switch in paint. It starts at 1, so the first frame
     * draws the level select screen. The stage exits of stages 3 and 5 set it to 2 directly; other
     * moves go through changeScreen.
     * Main screen selector; hideNotify, updateStage and drawTransition switch it, and setState
     * lets other classes do the same.
     * Screen id; the handlers here set it to 1, 5, 8, 9, 10, 11, 17 or 18, and drawWrappedText sets
     * it to the caller's nextScreen.
     * 当前的子游戏状态，游戏状态开始值为 1
     * Screen to show next; the methods here set it to 1, 2, 22 or 23 when a tally or stage ends.
     * Current screen/state constant
     */
    public static int currentScreen = 1;
    /**
     * Index into spawnData, and into storyTexts as stage - 1, so story screen 3 needs stage of at
     * least 1. The exit checks and the player Y snapping both branch on it.
     * Advanced from 1 up to 12 by updateStageExit; drawResultScreen writes levelScores[stage - 2],
     * so it must be at least 2 whenever the tally is drawn.
     */
    public static int stage = 0;
    /**
     * Map fragments the stage holds; Player2.fragments counts those taken, up to this.
     * Divisor in computePercent, so it must be nonzero unless the selected level is 10.
     */
    public static int maxFragments = 0;
    /**
     * Skill runes that raise the skill a level (player.runes counts them).
     */
    public static int maxRunes = 6;
    /**
     * Selects both the update step and the draw step inside in-game screen 0. Values 4, 9 and 12
     * have only a draw step, so no player or enemy update runs on those frames.
     * 子状态
     */
    protected static int subState = 0;
    /**
     * These are static, so one set of enemies and items is shared by every reader, and they are
     * null until arrays are assigned.
     * The whole array is walked without a null check in gameMode 2 and 3 and in the last level-up
     * step, so it must be filled before those run. Dead entries are skipped, not removed.
     */
    public static Monster[] activeMonsters = null;
    public static Monster[] savedMonsters = null;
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
     * Static and public, so whichever GameCanvas was built last is the one whose camera and player
     * other code sees.
     * Supplies both the background draw and the TileMap whose camera position and view size are
     * used for enemy culling.
     */
    public static MapView mapView = null;
    public static Player2 player = null;
    /**
     * Line spacing given to drawWrappedText. It also sets the height of the countdown box
     * (lineHeight + 5).
     * 行与行之间的间隔高度
     * Tally rows sit lineHeight + lineHeight apart, so this is half the row pitch.
     */
    private static int lineHeight;
    public static MIDlet midlet;
    /**
     * MIDlet reference
     */
    public static MIDlet midlet2;
    /**
     * Reset value of the level-10 countdown. timeLeft drops by one per frame and is divided
     * by 10 for display, so 1000 shows as 100 seconds, that is "1:40".
     */
    private static long timeLimit = 1000L;
    /**
     * This starts equal to timeLimit, which is 1000.
     * Countdown units left on the timed level. It only moves while gameMode is 2.
     */
    private long timeLeft = timeLimit;
    /**
     * Set when the countdown runs out, when the stage-12 exit is reached or when the player dies
     * there. On the timed level, when it is set and finished is not, the results screen 22 opens.
     */
    public static boolean stageOver = false;
    private long frameTime;
    /**
     * The field is volatile, so a write from one thread is seen by the thread that runs the loop.
     */
    private volatile int targetFps = 50;
    /**
     * 按键冷却计数
     * Code of the key held now (its game action where it has one); 0 when none is.
     * Cleared to 0 after every press that the tally or message box handles.
     * Reset to 0 when a soft key is pressed
     */
    private static int currentKey = 0;
    /**
     * Step of the subState 9 sequence. It goes 0 to 4 and then stays at 4, which keeps the prompt
     * on screen.
     */
    private int gameOverStep;
    private int topOffset = 80;
    /**
     * pageBoxX, pageBoxWidth and pageBoxHeight are added to the fixed box values of the scroll pages
     * 19 to 21.
     */
    private int pageBoxX = 10;
    private int scrollOffset = 0;
    private int pageBoxWidth = 90;
    private int pageBoxHeight = 80;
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
    /**
     * The alter image and its three data tables are loaded together in one branch, so they are
     * either all set or all null.
     */
    private Image alterImage = null;
    private short[] alterParts;
    private short[][] alterFrames;
    private short[][] alterSequences;
    private Image overlayImage = null;
    /**
     * The level-up animation draws itemImage at the centre, levelUpImage1 as the six orbiting
     * sparks, and boardImage on top of the sparks in its later steps.
     */
    private Image levelUpImage1 = null;
    private Image itemImage = null;
    private Image boardImage = null;
    /**
     * Frame counter of the subState 12 animation. Each range of values is one phase, and the value
     * 27 waits for a key.
     */
    private int animStep = 0;
    /**
     * In the level-up animation this counts the degrees turned during the phase at fixed radius,
     * and ends that phase at 360.
     * In the level-up animation this is the shared orbit angle in degrees. It is kept in 0..359 by
     * the % 360 steps.
     */
    private int turnDegrees = 0, orbitAngle = 0;
    /**
     * Distance of the sparks from the centre, in pixels. It shrinks from 200 by 10 per frame and
     * then stays at 29.
     */
    private int orbitRadius = 0;
    /**
     * Added to every spark angle, so with orbitAngle at 30 the first spark sits at 15 degrees.
     */
    private int angleOffset = -15;
    /**
     * Both streams stay null until they are created, and dataOut is meant to wrap byteBuffer.
     */
    private ByteArrayOutputStream byteBuffer = null;
    private DataOutputStream dataOut = null;
    /**
     * Set only by the stage-12 exit. It keeps a later countdown expiry from opening the results
     * screen.
     */
    private boolean finished = false;
    private static int loadStep = 0;
    private static Image loadBackground = null;
    private static Image barFrame = null;
    private static Image barFill = null;
    /**
     * The array has ten slots, and each one is null until an image is stored in it.
     * Ten image slots chosen by sectionSlot for the intro image in drawStageIntro phase 1.
     */
    private Image sectionImages[] = new Image[10];
    private Image backgroundImage = null;
    private int sectionSlot = 0;
    private int sectionNumber = 0;
    /**
     * Horizontal wave amplitude in pixels for the intro image, stepped 80, 50, 20, 0 by waveStep;
     * at 0 the image is drawn without distortion.
     */
    private int waveAmplitude = 80;
    private int sectionWidth = 0, sectionHeight = 0;
    /**
     * wavePhase accumulates the wave phase over rows and frames; waveShift holds the current row's
     * horizontal shift.
     */
    private int wavePhase = 0;
    private int waveShift = 0;
    private int waveStep = 0;
    private int introTimer = 0;
    private int fadeHoldTicks = 0;
    private int barTicks = 0;
    private int barOffset = 0;
    /**
     * In gameMode 3, the hints for pendingEvent 4 and 5 show only while one of firstBossFled and
     * secondBossFled is set. Other events always show.
     */
    public static boolean firstBossFled = false;
    public static boolean secondBossFled = false;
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
     * pageLines and pageSplit are reset by the screen 9 menu before one of the scroll pages
     * opens.
     */
    private String[] pageLines = null;
    private int pageSplit = 0;
    /**
     * Reset to 185 on every title-screen frame.
     * Scroll position for drawWrappedText; each call subtracts 2 first, so the first line starts at
     * 183 + 78 = 261.
     */
    private int storyScrollY = 185;
    /**
     * Intro phase for drawStageIntro: 0 slides the player in, 1 shows the wavy image, 2 runs the
     * transition.
     */
    private int animPhase = 0;
    /**
     * Player x during the slide-in, advanced by slideStep each frame until it reaches 32.
     */
    private int slideX = 0;
    private int slideStep = 8;
    private int slideDone = 0;
    /**
     * Play mode within screen 0. 0 draws the stage intro with inputLocked set. 1 snaps the
     * player Y and runs updateStageExit. 2 is normal play with enemies updating. 3 freezes the
     * player and shows hintTexts[pendingEvent].
     * Set to 2 when a message box has scrolled its last line out of view.
     */
    public static int gameMode = 0;
    /**
     * Set true in gameMode 0 and false in gameMode 2 and in subState 4, on every frame those
     * branches draw. While it is set, keyPressed maps no key and the is*Pressed tests fail.
     */
    private static boolean inputLocked = false;
    /**
     * Set by the exits of stages 4 and 6, cleared by the stage-5 exit. Screen 1 consumes it and
     * calls LevelSelectScreen.advanceLevel() once.
     */
    private boolean levelAdvancePending = false;
    private boolean scrollUpEnabled;
    private boolean scrollDownEnabled;
    private Image dialogBox = null;
    private Image iconImage = null;
    private Image softKeyImage = null;
    private Image panelImage = null;
    private Image titleSheet = null;
    private Image heroImage = null;
    private Image arrowImage = null;
    /**
     * Position, frame and map tables for the mb_c.png sheet, filled in one branch keyed on
     * titleParts being null.
     * Title animation data. The rows of titleSequences list indices into titleFrames. Row 0 is played
     * once, row 1 is then looped, and titleParts is passed with every frame.
     */
    private short[] titleParts;
    private short[][] titleFrames;
    /**
     * Only titleSequences[1].length is read here; it is copied into titleIntroFrame whenever the help or
     * settings screen exits.
     */
    private short[][] titleSequences;
    /**
     * Menu labels, text bodies and prompts in one array, so screens pick entries by index;
     * reordering entries shifts every lookup.
     */
    private static final String[] dialogTexts = new String[]{"新游戏", "读取进度", "游戏帮助", "游戏设置", "关于", "退出游戏", "游戏简介", "游戏规则", "操作方法",
            "声音", "开", "关", "继续游戏", "回主菜单", "杀敌数", "个", "地图碎片", "块", "累计技能符文", "个",
            "本关用时", "秒", "达成度", "%", "按5键开始游戏", "将覆盖原有记录，是否继续？", "是否开启声音",
            "主角巴图生活在一个以游牧生活为主的草原部落之中，近几日部落时常出现族人莫明失踪的事件。不明真相的巴图从部落长者那里得知，可能是有人打开了传说中的“亡虫之洞”。艰巨的任务落在了巴图身上，巴图必须要尽快将亡虫寄居的山洞封闭，不然整个部族将渐渐被其所消亡。由此巴图踏上了去往“亡虫之洞”的惊险之路，似乎等待他的是一切未知的危险及迷团，到底最后是否能成功封闭，并安全的离开那里呢，就必须要靠我们的智慧了。",
            "控制主角巧妙通过机关，并使用相应技能消灭怪物。在过关的沿途收集地图碎片和技能符文，以提升自己攻击力，给怪物造成更大的伤害。在使用雷暴技能时要考虑使用的时机和使用次数，要记住连续技与瞬杀、雷暴巧妙的结合使用，才能达到理想的效果。",
            "菜单界面：\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000方向键左（或数字键４）：左方移动。\u3000方向键右（或数字键６）：右方移动。 方向键上（或数字键２）：上方移动。 方向键下（或数字键８）：下方移动。 左软键（或数字键５或五向操纵杆键的确认键）：确认或选择。\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000右软键：返回。\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000游戏中界面：\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000方向键左（或数字键４）：向左跑动。 方向键右（或数字键６）：向右跑动。 方向键上（或数字键２）：跳跃。   方向键下（或数字键８）：蹲下。   五向操纵杆键的确认键（或数字键５）：确认或攻击。\u3000\u3000\u3000左软键：调出菜单/各级菜单确定。  数字键１（或数字键３）：斜跳。\u3000\u3000\u3000＃键：雷暴技能。\u3000０键：防御。",
            "按5键控制飞行高度",
            "\n\n制作群\n工作室总经理\nMorrow\n\n制作人\n林远\n\n游戏设计\n林远\n\n程序设计\nTobin\nHarlan\n\n美术设计\n青柠汽水\nQuill\n\n游戏测试\n晚风拂柳\n小木头\n\n音效制作\nEmber",
            "统　　计",
            "巴图倒在了封存“亡虫之洞”的路上，难道部落就此面临逐渐消亡的境地？", "是否继续游戏", "勇敢的巴图最终亲手杀死了怪物乌古斯，并封存了亡虫之洞，使部落面临的消亡危机得以解除。", "从此他就是传说中的游牧战神——巴图。", "剧终"};
    /**
     * Lines of the about screen, one string per line; the empty strings give blank spacer lines.
     */
    private static final String[] aboutTexts = new String[]{"归途", "1.0.0", "星河游艺版权所有，", "中国地区独家发行。", "", "星河游艺是星河网旗", "下知名手机游戏品牌", "", "星河网", "(Nasdaq: XMPL)", "是中国手机娱乐先锋", "门户和中国领先的2.5", "G无线增值服务提供商", "games.example", "客服电话：", "000-00000000", "service@games.example"};
    /**
     * Title menu entry being shown. Entry 1 is coloured by hasSave, and entry 3 is drawn in red.
     */
    private int menuIndex;
    /**
     * Highlighted entry of the three-entry menu on screen 9. It wraps in both directions and stays
     * in 0..2.
     */
    private int menuChoice;
    private Image cloudAImage = null;               // cover.pkg / cloud_A.png
    private Image cloudBImage = null;               // cover.pkg / cloud_B.png
    private Image cloudCImage = null;               // cover.pkg / cloud_C.png
    private Image cloudDImage = null;               // cover.pkg / cloud_D.png
    private Image personAImage = null;              // cover.pkg / person_A.png
    private Image personBImage = null;              // cover.pkg / person_B.png
    private Image blinkLeftImage = null;            // cover.pkg / eye_A.png
    private Image blinkRightImage = null;           // cover.pkg / eye_B.png
    /**
     * The four cover clouds each get their own two-element array, so changing one never changes
     * another.
     * Each pair is two independent x offsets for one backdrop layer, and each offset draws two
     * copies side by side.
     */
    private int[] cloudAOffsets = new int[]{0, 348};
    private int[] cloudBOffsets = new int[]{0, 348};
    private int[] cloudCOffsets = new int[]{0, 348};
    private int[] cloudDOffsets = new int[]{0, 348};
    private Random random = new Random();
    public static DataInputStream inputStream = null;
    private int titleLoopFrame;
    /**
     * Fifth argument of drawWrappedText on the scroll pages. The title screen and screen 9 reset
     * it to 64.
     * Scroll offset used by handleScrollInput; each up or down press moves it by lineHeight from
     * its start of 64.
     */
    private int pageScrollY = 64;
    /**
     * canScrollDown and canScrollUp decide whether the down arrow (y 267) and the up arrow (y 52)
     * are drawn on the scroll pages.
     * 能否向下翻动滚动条
     */
    private boolean canScrollDown;
    private boolean canScrollUp;
    /**
     * Both are cleared at the start of each scroll-page frame, before handleScrollInput, so they
     * are only true on frames where that call sets them. When true, the second arrow cell is drawn
     * over the first.
     * Set on an up-scroll to draw the highlighted frame of the top arrow, while downArrowLit does
     * the same for the bottom arrow; drawAboutPage clears both each frame.
     */
    private boolean upArrowLit;
    private boolean downArrowLit;
    /**
     * About page scroll offset in pixels: 0 is the top, and negative values move the text up.
     */
    private int aboutScrollY;
    /**
     * Sound enabled flag.
     */
    public static boolean isSoundOn;
    /**
     * Stores the answer to the sound prompt: 0 when sound was turned on, 1 when it was turned off.
     * 设置选项，0表示开启音效，1表示关闭音效
     * Player-selected sound toggle state (0=on, 1=off)
     */
    private static int soundChoice;
    /**
     * When it is 5, backing out of screen 9 returns to the title screen 5 and restarts the music.
     * Otherwise it goes to screen 7.
     * 进入菜单前的游戏状态
     */
    private int previousScreen;
    /**
     * Selected pause menu row, 0 to 3, indexing menuLabels; row 0 can only be reached when
     * previousScreen is 0, 3, 23, 18 or 7.
     */
    private int pauseMenuIndex;
    private String[] menuLabels = new String[]{"继续游戏", "游戏帮助", "游戏设置", "回主菜单"};
    /**
     * Frame counter for the tally: it grows by one per drawResultScreen call, one more row appears
     * every 10 calls, and 40 or more shows all five rows.
     */
    private int tallyFrames;
    public static int currentLevel = 1;
    private int currentStage = 1;
    private static long lastSecond;
    /**
     * Seconds played in the stage (run counts them); on the timed level, the time units used,
     * plus one. The tally shows it.
     */
    private static int stageTime;
    /**
     * With isBossStage set the tally prints ××× for the second, third and fifth values; with
     * isFlightStage set it does so for the first and third values.
     */
    private boolean isBossStage = false;
    private boolean isFlightStage = false;
    /**
     * Frame counter that goes up once per frame on screen 14 and while the stage 6 and 10 event
     * transition is drawn.
     */
    private int blinkCount = 0;
    private static Image dialogCornerImage = null;    // mc.pkg / dialogkok.png
    private static Image arrowImage2 = null;   // mc.pkg / dialogfive.png
    /**
     * The last entry is an empty string, and two entries hold the same text, so code indexing by
     * position still finds a string at each index.
     */
    public static final String[] hintTexts = new String[]{    "当收集的技能球填满技能槽，提示圆环亮时，就可按“#”键释放一次雷暴技能。可以连续攒满三个雷暴，逐一释放消灭敌人。", "沿途搜集全出现的地图碎片，未知的谜底等待着你…", "收集并恢复主角一定的生命值。", "收集一定数量的技能符文，就可开启技能的更高级别，获得更强的技能攻击力。", "“站住，乌古斯！可恶，别跑。”乌古斯趁巴图不备，调头往亡虫之洞逃去。", "“可恶，又让它跑了。看来要巧妙的用雷暴和连续技配合，才能将乌古斯消灭掉。”", "操作方向键，拼出规则图形，打开石门。", "通过4、6键选择，5键确认。按照规则排列顺序，点按符文开启石门。", "提示圆环已经亮了，遇到敌人时按“#”键，释放雷暴技能看看它的效果。", "当敌人比较多或比较强时，按“0”键防御也是很有效的。", "当敌人比较多或比较强时，按“0”键防御也是很有效的。", ""};
    /**
     * Scroll offset of the message text; at 52 the first line lands at y 157, the top of the text
     * clip.
     */
    private static int scrollY = 52;
    /**
     * Index into hintTexts for the message box shown in gameMode 3. Values 4 and 5 also start the
     * stage 6 and 10 transition.
     * Index into hintsSeen that drawMessageBox marks when its message finishes, so it must stay
     * in 0..11.
     */
    public static int pendingEvent;
    /**
     * Twelve counters, all zero at class load; being static, they are not reset when a new canvas
     * is built.
     * Twelve slots; a restored save fills indexes 0-5 and 8-10 only.
     * One flag per message event, set to 1 once that message has been scrolled through and cleared
     * by resetGame.
     */
    public static int[] hintsSeen = new int[]{0,0,0,0,0,0,0,0,0,0,0,0};
    /**
     * Step of the stage exit sequence (updateStageExit); set to 2 by every stage exit that switches
     * to gameMode 1.
     */
    public static int exitState;
    /**
     * Charged by 16 per playing frame and held at 162.
     */
    private int exitCharge;
    /**
     * Stage-exit frames spent at full exitCharge; above 15 the exit ends (next stage, or screen 22
     * after stage 12).
     */
    private static int exitHoldFrames;
    /**
     * Calls of drawTransition that have blinked the fleeing boss; at 18 the boss is dropped.
     */
    public static int fleeTimer;
    /**
     * Once the effect is built, holds the screen width in cells; effectHeight then holds the 63
     * visible effect rows.
     */
    private int effectWidth = 1;
    private int effectHeight = 1;
    /**
     * ARGB pixels handed to drawRGB, one per visible effect cell.
     */
    private int[] effectPixels = null;
    /**
     * 126-entry colour palette for the effect, indexed by heat; null until the first
     * drawFireEffect call builds everything.
     */
    private int[] firePalette = null;
    /**
     * Random heat rows, 0..125 each, from which two rows are fed in per step.
     */
    private byte[] heatSource;
    /**
     * Heat grid of width × 65 cells: 63 visible rows plus two feed rows at the bottom.
     */
    private byte[] heatBuffer;
    /**
     * Row of heatSource fed in next, cycling 0..62.
     */
    private int feedRow = 0;
    private int endingStep;
    /**
     * Extra frames each text stays fully visible in the sequence
     */
    private int holdFrames = 20;
    private int creditsScrollY = -185;
    /**
     * When true and the menu was opened from screen 23, resuming plays track 1.
     */
    private boolean creditsPlaying = false;
    /**
     * Set when the player leaves the level select or the pause menu for the title screen; cleared
     * by resetGame.
     */
    public static boolean leftToTitle = false;
    private Image skipKeyImage = null;    // mc.pkg / keyJumpOverImg.png
    private String[] lines = null;
    private int creditsSplit = 0;
    /**
     * One flag per puzzle scene of LevelController, set while that puzzle is shown.
     * Cleared to all false whenever a stage finishes loading.
     * drawMessageBox reads them when a message ends during subState 2.
     */
    public static boolean[] puzzleShown = new boolean[4];
    private ByteArrayOutputStream buffer = null;
    private DataOutputStream output = null;
    /**
     * Record key separate from recordNames, so data saved under it does not affect the hasSave
     * check.
     * Name of a separate record whose first boolean loads into completed.
     */
    private String saveFileKey = "RMSHW_F";
    private static DataInputStream dataInput = null;
    private boolean hasFlagSave = false;
    private boolean completed = false;
    /**
     * Package names passed to GameUtil.loadImage; images from both sources go through the same
     * loader.
     */
    private static final String RESOURCE_MC = "mc.pkg";
    private static final String RESOURCE_COVER = "cover.pkg";
    /**
     * Position in titleSequences[0]. Once it reaches the row length it is pinned at the last index, and
     * titleLoopFrame steps through titleSequences[1] instead.
     */
    private int titleIntroFrame;
    /**
     * There are seven labels, and code that picks an entry by index depends on this order.
     */
    private static final String[] menuItems = { "新游戏", "读取进度", "游戏帮助", "更多游戏", "游戏设置", "关于", "退出游戏" }; // menu items


    /*
     * Sets up the game's full-screen canvas and loads, once at construction, the state and artwork the
     * rest of the game reads from its fields. The constructor records the owning MIDlet and the screen
     * size in static fields, creates the shared Player2 and MapView, then loads images from two
     * resource packages, along with pdat/fdat/mdat sprite data, sound players and enemy sprites. It
     * ends by checking for a saved game. Many fields are public static, so other classes read and
     * change this state directly rather than through an instance.
     */

    /**
     * The constructor must run before any code that uses midlet, screenWidth, screenHeight, player
     * or camera, because it is what assigns them.
     */
    public GameCanvas(MIDlet app) {
        Display.getDisplay(app);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Full-screen mode is turned on before getWidth/getHeight are read, so the stored size
        // covers the whole display.
        this.setFullScreenMode(true);
        midlet = app;
        midlet2 = app;
        currentScreen = 4;
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        midlet = app;
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        // The player has to exist before loadImages is called on it; changing this order would end
        // in a NullPointerException.
        player = new Player2();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        mapView = new MapView();
        player.loadImages("person.png");
        EnemyLoader.instance.loadSprites();
        // These images are static, so the null check loads them only once for all canvases and
        // later instances reuse them.
        if (loadBackground == null) {
            loadBackground = GameUtil.loadImage(RESOURCE_MC, "loadback.png");
        }

        if (barFrame == null) {
            barFrame = GameUtil.loadImage(RESOURCE_MC, "loadback2.png");
        }

        if (barFill == null) {
            barFill = GameUtil.loadImage(RESOURCE_MC, "loading.png");
        }

        // Read after font is assigned, since getHeight needs the font object; lineHeight is static
        // and shared by every instance.
        lineHeight = font.getHeight();
        // alterImage is an instance field set to null in its declaration, so in a new canvas this
        // branch always runs and loads the image and all three alter tables.
        if (alterImage == null) {
            alterImage = GameUtil.loadImage(RESOURCE_MC, "alter.png");
            alterParts = GameUtil.readPicFile("/alter.pdat");
            alterFrames = GameUtil.readFdatFile("/alter.fdat");
            alterSequences = GameUtil.readMdatFile("/alter.mdat");
        }

        if (levelUpImage1 == null) {
            levelUpImage1 = GameUtil.loadImage(RESOURCE_MC, "levelup_1.png");
            itemImage = GameUtil.loadImage(RESOURCE_MC, "levelup_2.png");
            boardImage = GameUtil.loadImage(RESOURCE_MC, "levelup_3.png");
            // The returned image is not stored, so this call only loads tb.png and no field keeps
            // it.
            GameUtil.loadImage(RESOURCE_MC, "tb.png");
        }

        // Sound players are loaded before the save check and the cover art, so they exist before
        // any screen is drawn.
        SoundManager.instance.loadPlayers();
        // an existing first record means a saved game is available
        // Only a non-null result sets hasSave; a missing record leaves it false.
        if (GameUtil.loadRecord(recordNames[0]) != null) {
            hasSave = true;
        }

        if (softKeyImage == null) {
            softKeyImage = GameUtil.loadImage(RESOURCE_MC, "keyImg.png");
        }

        if (skipKeyImage == null) {
            skipKeyImage = GameUtil.loadImage(RESOURCE_MC, "keyJumpOverImg.png");
        }

        // Eight cover images are loaded as one group keyed on cloudAImage, so the clouds, figures
        // and eye frames are either all loaded or all skipped together.
        if (cloudAImage == null) {
            cloudAImage = GameUtil.loadImage(RESOURCE_COVER, "cloud_A.png");
            cloudBImage = GameUtil.loadImage(RESOURCE_COVER, "cloud_B.png");
            cloudCImage = GameUtil.loadImage(RESOURCE_COVER, "cloud_C.png");
            cloudDImage = GameUtil.loadImage(RESOURCE_COVER, "cloud_D.png");
            personAImage = GameUtil.loadImage(RESOURCE_COVER, "person_A.png");
            personBImage = GameUtil.loadImage(RESOURCE_COVER, "person_B.png");
            blinkLeftImage = GameUtil.loadImage(RESOURCE_COVER, "eye_A.png");
            blinkRightImage = GameUtil.loadImage(RESOURCE_COVER, "eye_B.png");
        }

        if (titleSheet == null) {
            titleSheet = GameUtil.loadImage(RESOURCE_MC, "mb_c.png");
        }

        // Reading the mb_c tables is keyed on titleParts alone, so titleFrames and titleSequences are
        // set in the same pass.
        if (titleParts == null) {
            titleParts = GameUtil.readPicFile("/mb_c.pdat");
            titleFrames = GameUtil.readFdatFile("/mb_c.fdat");
            titleSequences = GameUtil.readMdatFile("/mb_c.mdat");
        }

        if (arrowImage == null) {
            arrowImage = GameUtil.loadImage(RESOURCE_MC, "uparrow.png");
        }

        // dialogCornerImage and arrowImage2 are static like the loading screens, so they are loaded once
        // and shared by all instances.
        if (dialogCornerImage == null) {
            dialogCornerImage = GameUtil.loadImage(RESOURCE_MC, "dialogkok.png");
        }

        if (arrowImage2 == null) {
            arrowImage2 = GameUtil.loadImage(RESOURCE_MC, "dialogfive.png");
        }
    }

    /*
     * Runs the whole game from paint(). Each call clears the screen and then branches on
     * currentScreen, so the menus, story pages, loading screen, results and the in-game view all share
     * one place for both drawing and logic. Input is read inside paint: each screen checks keys, moves
     * to another screen, then clears the keys. In-game, subState picks an update step and a matching
     * draw step. gameMode then picks how the player, enemies and message boxes are treated. The static
     * fields (stage, gameMode, player, activeMonsters, mapView, pendingEvent, exitState and the flags) are state
     * that other classes read and write.
     */

    /**
     * Draws the current frame and also advances the game, because updates and input handling
     * happen inside the screen branches. Each call draws exactly one frame, so any per-frame
     * counter in here counts paint calls.
     */
    protected final void paint(Graphics g) {
        // Clearing to black first means screens that draw nothing (such as 16) show a black screen
        // and no leftovers from the last frame.
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        switch (currentScreen) {
            case 0:
            {
                // Update pass of the in-game screen. It runs before the draw pass below, so each
                // frame shows the positions computed in that same call.
                switch (subState) {
                    case 0:
                    {
                        // In gameMode 3 the player is not updated, so the player stays still while
                        // a hint is on screen.
                        if (gameMode != 3) {
                            player.prepareFrame();
                        }
                        // Each spawnData row is read as {tile column, bottom tile row, height in
                        // rows, flag}. The player has to be in that column with a pixel Y between
                        // (row - height) << 4 and row << 4. Minus binds tighter than <<, so for
                        // row 20 and height 3 the range is 272..320. A hit sets the flag to 1, and
                        // nothing here clears it.
                        for (int i = 0; i < spawnData[stage].length; i++) {
                            if (GameUtil.toTile(player.getX()) == spawnData[stage][i][0]
                                    && GameUtil.inRange(player.getY(), spawnData[stage][i][1] - spawnData[stage][i][2] << 4, spawnData[stage][i][1] << 4)) {
                                spawnData[stage][i][3] = 1;
                            }
                        }
                        // Skipped in gameMode 1 and 3, so the map does not act on the player while
                        // the exit snap or a hint is in progress.
                        if (gameMode != 3 && gameMode != 1) {
                            LevelMap.instance.updatePlayer(player);
                        }
                        // Only gameMode 2 updates enemies, and dead enemies are skipped.
                        if (gameMode == 2 && gameMode != 3) {
                            for (int i = 0; i < activeMonsters.length; i++) {
                                if (!activeMonsters[i].isDone()) {
                                    activeMonsters[i].updateAi(player);
                                }
                            }
                        }
                        // Called on every subState 0 frame in every gameMode, after the player and
                        // enemies have moved.
                        LevelController.instance.checkTriggers(player);
                        // stage exits: the player has to stand on the given tile row within the column range
                        switch (stage) {
                            // Most exits do the same three things: they switch to gameMode 1, set
                            // exitState to 2 and play track 0 once with no loop. On the next draw,
                            // gameMode 1 snaps the player's Y for this stage.
                            case 1:
                                if (GameUtil.toTileIndex(player.getY()) == 23 && GameUtil.toTile(player.getX()) >= 84 && GameUtil.toTile(player.getX()) <= 90) {
                                    gameMode = 1;
                                    exitState = 2;
                                    SoundManager.instance.playTrack(0, false);
                                }
                                break;
                            case 2:
                                if (GameUtil.toTileIndex(player.getY()) == 49 && GameUtil.toTile(player.getX()) <= 64 && GameUtil.toTile(player.getX()) >= 59) {
                                    gameMode = 1;
                                    exitState = 2;
                                    SoundManager.instance.playTrack(0, false);
                                }
                                break;
                            // Stages 3 and 5 do not go through gameMode 1. When the player is in
                            // state 0 on the exit tiles, they move straight to the next stage and
                            // the loading screen 2.
                            case 3:
                                if (GameUtil.toTileIndex(player.getY()) == 35 && GameUtil.toTile(player.getX()) >= 65 && GameUtil.toTile(player.getX()) <= 68
                                        && player.getState() == 0) {
                                    stage = 4;
                                    currentScreen = 2;
                                }
                                break;
                            // Stages 4 and 6 also set levelAdvancePending, so the level select screen
                            // advances its level the next time it is drawn.
                            case 4:
                                if (GameUtil.toTileIndex(player.getY()) == 40 && GameUtil.toTile(player.getX()) >= 71 && GameUtil.toTile(player.getX()) <= 76) {
                                    gameMode = 1;
                                    exitState = 2;
                                    levelAdvancePending = true;
                                    SoundManager.instance.playTrack(0, false);
                                }
                                break;
                            case 5:
                                if (GameUtil.toTileIndex(player.getY()) == 13 && GameUtil.toTile(player.getX()) >= 52 && GameUtil.toTile(player.getX()) <= 58
                                        && player.getState() == 0) {
                                    stage = 6;
                                    // Clears levelAdvancePending so that no level advance from an earlier
                                    // exit is still pending when stage 6 starts.
                                    levelAdvancePending = false;
                                    currentScreen = 2;
                                }
                                break;
                            case 6:
                                if (GameUtil.toTileIndex(player.getY()) == 13 && GameUtil.toTile(player.getX()) >= 74 && GameUtil.toTile(player.getX()) <= 76) {
                                    gameMode = 1;
                                    exitState = 2;
                                    levelAdvancePending = true;
                                    SoundManager.instance.playTrack(0, false);
                                }
                                break;
                            case 8:
                                if (GameUtil.toTileIndex(player.getY()) == 40 && GameUtil.toTile(player.getX()) >= 0 && GameUtil.toTile(player.getX()) <= 3) {
                                    gameMode = 1;
                                    exitState = 2;
                                    SoundManager.instance.playTrack(0, false);
                                }
                                break;
                            // Stage 9 also places the player at X 1728, which is column 108 (1728
                            // / 16), inside the exit range 104..109.
                            case 9:
                                if (GameUtil.toTileIndex(player.getY()) == 16 && GameUtil.toTile(player.getX()) >= 104 && GameUtil.toTile(player.getX()) <= 109) {
                                    player.setX(1728);
                                    gameMode = 1;
                                    exitState = 2;
                                    SoundManager.instance.playTrack(0, false);
                                }
                                break;
                            case 10:
                                if (GameUtil.toTileIndex(player.getY()) == 75 && GameUtil.toTile(player.getX()) >= 64 && GameUtil.toTile(player.getX()) <= 65) {
                                    gameMode = 1;
                                    exitState = 2;
                                    SoundManager.instance.playTrack(0, false);
                                }
                                break;
                            case 11:
                                if (GameUtil.toTileIndex(player.getY()) == 19 && GameUtil.toTile(player.getX()) >= 94 && GameUtil.toTile(player.getX()) <= 98) {
                                    gameMode = 1;
                                    exitState = 2;
                                    SoundManager.instance.playTrack(0, false);
                                }
                                break;
                            // Stage 12 is the only exit that sets stageOver and finished. It has no
                            // Y snap in gameMode 1, so the player's Y is left unchanged.
                            case 12:
                                if (GameUtil.toTileIndex(player.getY()) == 22 && GameUtil.toTile(player.getX()) >= 50 && GameUtil.toTile(player.getX()) <= 54) {
                                    gameMode = 1;
                                    exitState = 2;
                                    SoundManager.instance.playTrack(0, false);
                                    stageOver = true;
                                    finished = true;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // subState 1 hands the frame to the player's arena, which runs its transition
                    // on the player.
                    case 1:
                        player.arena.updateTransition(player);
                        break;
                    // refresh() runs before the controller update. In gameMode 3 the controller
                    // does not update.
                    case 2:
                        refresh();
                        if (gameMode != 3) {
                            LevelController.instance.update();
                        }
                        break;
                    default:
                        break;
                }

                // Draw pass. Things drawn later cover things drawn earlier: the map, then map
                // objects, sprites and enemies, then the mode-specific layer, and the back button
                // last.
                switch (subState) {
                    case 0:
                    {
                        mapView.draw(g);
                        // Map objects are hidden in gameMode 1.
                        if (gameMode != 1) {
                            LevelMap.instance.drawObjects(g, mapView.getMap());
                        }
                        drawNpcs(g);
                        TileMap map = mapView.getMap();
                        if (gameMode == 2 || gameMode == 3) {
                            // Enemies are culled to an area wider than the view. It reaches a
                            // quarter screen width to the left, a third to the right and a quarter
                            // height above and below. With camera X 100, screen and view width
                            // 240, the X range is 40..420.
                            for (int i = 0; i < activeMonsters.length; i++) {
                                if (!activeMonsters[i].isDone()
                                        && GameUtil.inRange(activeMonsters[i].getX(), map.getCameraX() - screenWidth / 4, map.getCameraX() + map.getViewWidth() + screenWidth / 3)
                                        && GameUtil.inRange(activeMonsters[i].getY(), map.getCameraY() - screenHeight / 4, map.getCameraY() + map.getViewHeight() + screenHeight / 4)) {
                                    activeMonsters[i].paintEffects(g);
                                }
                            }
                        }
                        switch (gameMode) {
                            case 0:
                                inputLocked = true;
                                drawStageIntro(g);
                                break;
                            case 1:
                                // Snaps the player's Y to one tile below the exit row checked
                                // above, at 16 pixels per tile. For stage 1 the row is 23, giving
                                // 24 * 16 = 384, and for stage 10 the row is 75, giving 76 * 16 =
                                // 1216. Stage 12 and other stages keep their Y.
                                switch (stage) {
                                    case 1:
                                        player.setPosition(player.getX(), 384);
                                        break;
                                    case 2:
                                        player.setPosition(player.getX(), 800);
                                        break;
                                    case 3:
                                        player.setPosition(player.getX(), 576);
                                        break;
                                    case 4:
                                        player.setPosition(player.getX(), 656);
                                        break;
                                    case 5:
                                        player.setPosition(player.getX(), 224);
                                        break;
                                    case 6:
                                        player.setPosition(player.getX(), 224);
                                        break;
                                    case 8:
                                        player.setPosition(player.getX(), 656);
                                        break;
                                    case 9:
                                        player.setPosition(player.getX(), 272);
                                        break;
                                    case 10:
                                        player.setPosition(player.getX(), 1216);
                                        break;
                                    case 11:
                                        player.setPosition(player.getX(), 320);
                                        break;
                                    default:
                                        break;
                                }
                                updateStageExit(g);
                                break;
                            // Effects are drawn over the player only while the player is dying.
                            // The overlay comes after, so it stays on top of both.
                            case 2:
                                inputLocked = false;
                                player.paint(g);
                                if (player.isDying()) {
                                    LevelMap.instance.drawEffects(g, mapView.getMap());
                                }
                                player.drawHud(g);
                                break;
                            // Here the overlay is drawn before the player, the opposite of
                            // gameMode 2, and the message box covers both.
                            case 3:
                                player.drawHud(g);
                                player.paint(g);
                                if ((pendingEvent == 4) || (pendingEvent == 5)) {
                                    if ((firstBossFled) || (secondBossFled)) {
                                        drawMessageBox(g, hintTexts[pendingEvent]);
                                    }
                                } else {
                                    drawMessageBox(g, hintTexts[pendingEvent]);
                                }
                                break;
                            default:
                                break;
                        }
                        // && binds tighter than ||, so this is (stage 6 and event 4) or (stage 10
                        // and event 5 and gameMode not 1). The gameMode check applies only to the
                        // stage-10 case.
                        if (stage == 6 && pendingEvent == 4 || stage == 10 && pendingEvent == 5 && gameMode != 1) {
                            blinkCount++;
                            drawTransition(g, 4);
                        }
                        drawBackButton(g);
                        break;
                    }
                    // Black background under whatever the arena renders for the transition.
                    case 1:
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        player.arena.render(g, player);
                        drawBackButton(g);
                        break;
                    // The controller draws the whole frame. Its hint box appears only in gameMode
                    // 3 while LevelController.showHint is set.
                    case 2:
                        LevelController.instance.render(g);
                        if (gameMode == 3 && LevelController.showHint) {
                            drawMessageBox(g, hintTexts[pendingEvent]);
                        }
                        drawBackButton(g);
                        break;
                    // subState 4 has no update step above, so GameScene does all its own drawing
                    // here, selected by gameMode.
                    case 4:
                        inputLocked = false;
                        switch (gameMode) {
                            case 0:
                                GameScene.instance.drawIntro(g);
                                drawStageIntro(g);
                                break;
                            case 1:
                                mapView.draw(g);
                                LevelMap.instance.drawObjects(g, mapView.getMap());
                                updateStageExit(g);
                                break;
                            case 2:
                                inputLocked = false;
                                GameScene.instance.paint(g);
                                break;
                            default:
                                break;
                        }
                        drawBackButton(g);
                        break;
                    // The scene is drawn frozen under the sequence on every frame. Steps 1 and 3
                    // add a dark layer, step 2 blacks out the scene, and steps 3 and 4 show the
                    // prompt text.
                    case 9:
                    {
                        mapView.draw(g);
                        LevelMap.instance.drawObjects(g, mapView.getMap());
                        drawNpcs(g);
                        player.drawFrozen(g);
                        LevelMap.instance.drawEffects(g, mapView.getMap());
                        // darken the frozen scene step by step, then show the prompt
                        switch (gameOverStep) {
                            case 0:
                                gameOverStep++;
                                refresh();
                                break;
                            case 1:
                                // -2013265920 is 0x88000000 as a 32-bit ARGB value.
                                drawOverlay(g, 0, 0, screenWidth, screenHeight, -2013265920);
                                gameOverStep++;
                                refresh();
                                break;
                            case 2:
                                g.setColor(0);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                                gameOverStep++;
                                refresh();
                                break;
                            case 3:
                                drawBackdrop(g);
                                drawWrappedText(42, 0, screenWidth, screenHeight, 105, 10, lineHeight, dialogTexts[33], g);
                                g.setColor(16579764);
                                // Anchor 17 is HCENTER | TOP, so the line is centred and its top
                                // sits three font heights above the bottom edge.
                                g.drawString(dialogTexts[34], screenWidth >> 1, screenHeight - font.getHeight() * 3, 17);
                                drawLeftIcon(g, 4, screenHeight - 21);
                                drawRightIcon(g, screenWidth - 18, screenHeight - 21);
                                drawOverlay(g, 0, 0, screenWidth, screenHeight, -2013265920);
                                gameOverStep++;
                                // From step 3 the sequence calls handleContinueInput instead of refresh.
                                // Step 4 repeats without changing gameOverStep, so the prompt stays
                                // until gameOverStep is changed elsewhere.
                                handleContinueInput();
                                break;
                            case 4:
                                drawBackdrop(g);
                                drawWrappedText(42, 0, screenWidth, screenHeight, 105, 10, lineHeight, dialogTexts[33], g);
                                g.setColor(16579764);
                                g.drawString(dialogTexts[34], screenWidth >> 1, screenHeight - font.getHeight() * 3, 17);
                                drawLeftIcon(g, 4, screenHeight - 21);
                                drawRightIcon(g, screenWidth - 18, screenHeight - 21);
                                handleContinueInput();
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 12:
                    {
                        // level-up animation: six sparks orbit the badge centred at (90, 90)
                        g.translate(32, 64);
                        g.setColor(0);
                        // Because of the translate, the fill starts at (-32, -64) to cover the
                        // real screen from its corner. Anchor 3 on the images below is HCENTER |
                        // VCENTER, so (90, 90) is their centre, which is (122, 154) on screen.
                        g.fillRect(-32, -64, screenWidth, screenHeight);
                        // Step 0 flashes white for one frame. Step 1 shows the item under the dark
                        // layer.
                        if (animStep == 0) {
                            g.setColor(16777215);
                            g.fillRect(-32, -64, screenWidth, screenHeight);
                            animStep++;
                        } else if (animStep == 1) {
                            g.drawImage(itemImage, 90, 90, 3);
                            drawOverlay(g, 0, 0, screenWidth, screenHeight, -2013265920);
                            animStep++;
                        } else if (animStep == 2) {
                            g.drawImage(itemImage, 90, 90, 3);
                            // Uses the Nokia DirectGraphics polygon call with an ARGB colour
                            // around the screen rectangle. It also sets the start angle (30) and
                            // radius (200) for the spiral.
                            GameUtil.getDirectGraphics(g)
                                    .drawPolygon(new int[]{0, screenWidth, screenWidth, 0}, 0, new int[]{0, 0, screenHeight, screenHeight}, 0, 4,
                                    -2013265920);
                            animStep++;
                            orbitAngle = 30;
                            orbitRadius = 200;
                        } else if (animStep == 3) {
                            g.drawImage(itemImage, 90, 90, 3);
                            for (int i = 0; i < 6; i++) {
                                // Turns degrees into a fixed-point radian value as deg * PI / 180.
                                // With orbitAngle 30, spark i = 1 and offset -15 this is 75 degrees.
                                // The radius multiplies the fixed cosine before toInt, so the
                                // result is in whole pixels.
                                int angle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(orbitAngle + i * 60 + angleOffset), FixedMath.PI), FixedMath.toFixed(180));
                                int dx = FixedMath.toInt(orbitRadius * FixedMath.cos(angle));
                                int dy = FixedMath.toInt(orbitRadius * FixedMath.sin(angle));
                                g.drawImage(levelUpImage1, dx + 90, dy + 90, 3);
                            }
                            orbitAngle += 15;
                            if (orbitAngle >= 360) {
                                orbitAngle %= 360;
                            }
                            // The spiral shrinks by 10 per frame and ends when the radius equals
                            // exactly 30: 200 - 10 * 17 = 30, so it takes 17 frames. The start
                            // value and the step must keep 30 reachable, or this phase never ends.
                            orbitRadius -= 10;
                            if (orbitRadius == 30) {
                                orbitRadius = 29;
                                animStep++;
                            }
                        } else if (animStep == 4) {
                            g.drawImage(itemImage, 90, 90, 3);
                            for (int i = 0; i < 6; i++) {
                                int angle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(orbitAngle + i * 60 + angleOffset), FixedMath.PI), FixedMath.toFixed(180));
                                int dx = FixedMath.toInt(orbitRadius * FixedMath.cos(angle));
                                int dy = FixedMath.toInt(orbitRadius * FixedMath.sin(angle));
                                g.drawImage(levelUpImage1, dx + 90, dy + 90, 3);
                            }
                            // At radius 29 the sparks turn one more full circle. turnDegrees adds 15
                            // per frame and ends the phase at 360, after 24 frames.
                            orbitAngle += 15;
                            turnDegrees += 15;
                            if (orbitAngle >= 360) {
                                orbitAngle %= 360;
                            }
                            if (turnDegrees == 360) {
                                animStep++;
                                turnDegrees = 0;
                            }
                        } else if (animStep <= 10) {
                            g.drawImage(itemImage, 90, 90, 3);
                            for (int i = 0; i < 6; i++) {
                                int angle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(orbitAngle + i * 60 + angleOffset), FixedMath.PI), FixedMath.toFixed(180));
                                int dx = FixedMath.toInt(orbitRadius * FixedMath.cos(angle));
                                int dy = FixedMath.toInt(orbitRadius * FixedMath.sin(angle));
                                g.drawImage(levelUpImage1, dx + 90, dy + 90, 3);
                            }
                            animStep++;
                        } else if (animStep <= 22) {
                            g.drawImage(itemImage, 90, 90, 3);
                            for (int i = 0; i < 6; i++) {
                                int angle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(orbitAngle + i * 60 + angleOffset), FixedMath.PI), FixedMath.toFixed(180));
                                int dx = FixedMath.toInt(orbitRadius * FixedMath.cos(angle));
                                int dy = FixedMath.toInt(orbitRadius * FixedMath.sin(angle));
                                g.drawImage(levelUpImage1, dx + 90, dy + 90, 3);
                            }
                            // Boards appear one spark at a time. Index (i - 10) / 2 makes each new
                            // board take two frames: at step 11, i = 10 and 11 both give spark 0.
                            // At step 22, i = 22 gives index 6, which is 360 degrees on, the same
                            // place as spark 0.
                            for (int i = 10; i <= animStep; i++) {
                                int angle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(orbitAngle + (i - 10) / 2 * 60 + angleOffset), FixedMath.PI), FixedMath.toFixed(180));
                                int dx = FixedMath.toInt(orbitRadius * FixedMath.cos(angle));
                                int dy = FixedMath.toInt(orbitRadius * FixedMath.sin(angle));
                                g.drawImage(boardImage, dx + 90, dy + 90, 3);
                            }
                            animStep++;
                        } else if (animStep <= 26) {
                            g.drawImage(itemImage, 90, 90, 3);
                            for (int i = 0; i < 6; i++) {
                                int angle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(orbitAngle + i * 60 + angleOffset), FixedMath.PI), FixedMath.toFixed(180));
                                int dx = FixedMath.toInt(orbitRadius * FixedMath.cos(angle));
                                int dy = FixedMath.toInt(orbitRadius * FixedMath.sin(angle));
                                g.drawImage(levelUpImage1, dx + 90, dy + 90, 3);
                                g.drawImage(boardImage, dx + 90, dy + 90, 3);
                            }
                            animStep++;
                        } else if (animStep == 27) {
                            g.drawImage(itemImage, 90, 90, 3);
                            for (int i = 0; i < 6; i++) {
                                int angle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(orbitAngle + i * 60 + angleOffset), FixedMath.PI), FixedMath.toFixed(180));
                                int dx = FixedMath.toInt(orbitRadius * FixedMath.cos(angle));
                                int dy = FixedMath.toInt(orbitRadius * FixedMath.sin(angle));
                                g.drawImage(levelUpImage1, dx + 90, dy + 90, 3);
                                g.drawImage(boardImage, dx + 90, dy + 90, 3);
                            }
                            // The four nested fills, each one pixel smaller on every side, make a
                            // bordered panel from (17, 93). The badge is drawn at its top-left and
                            // again through drawImageDirect at its bottom-right.
                            g.setColor(0);
                            g.fillRect(17, 93, 143, 60);
                            g.setColor(8796931);
                            g.fillRect(18, 94, 141, 58);
                            g.setColor(14460251);
                            g.fillRect(19, 95, 139, 56);
                            g.setColor(3543300);
                            g.fillRect(20, 96, 137, 54);
                            g.drawImage(dialogCornerImage, 18, 94, 20);
                            GameUtil.drawImageDirect(g, dialogCornerImage, 147, 139, 20, GameUtil.TRANS_MIRROR | GameUtil.TRANS_FLIP_V);
                            g.drawImage(arrowImage2, 81, 143, 20);
                            g.setColor(15322225);
                            // Subtracting 32 and 64 cancels the translate, so the text is placed
                            // from the real screen centre. Anchor 65 is HCENTER | BASELINE.
                            g.drawString("雷暴技能升级!", (screenWidth >> 1) - 32, (screenHeight >> 1) + 25 - 64, 65);
                            // The animation stops at step 27 until select is pressed.
                            if (isSelectPressed()) {
                                animStep++;
                                clearKey();
                            }
                        } else if (animStep <= 38) {
                            g.drawImage(itemImage, 90, 90, 3);
                            for (int i = 0; i < 6; i++) {
                                int angle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(orbitAngle + i * 60 + angleOffset), FixedMath.PI), FixedMath.toFixed(180));
                                int dx = FixedMath.toInt(orbitRadius * FixedMath.cos(angle));
                                int dy = FixedMath.toInt(orbitRadius * FixedMath.sin(angle));
                                g.drawImage(levelUpImage1, dx + 90, dy + 90, 3);
                                g.drawImage(boardImage, dx + 90, dy + 90, 3);
                            }
                            // After the key, the sparks spin at 15 degrees per frame for steps 28
                            // to 38 and then at 30 degrees per frame for steps 39 to 53.
                            orbitAngle += 15;
                            if (orbitAngle >= 360) {
                                orbitAngle %= 360;
                            }
                            animStep++;
                        } else if (animStep <= 53) {
                            g.drawImage(itemImage, 90, 90, 3);
                            for (int i = 0; i < 6; i++) {
                                int angle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(orbitAngle + i * 60 + angleOffset), FixedMath.PI), FixedMath.toFixed(180));
                                int dx = FixedMath.toInt(orbitRadius * FixedMath.cos(angle));
                                int dy = FixedMath.toInt(orbitRadius * FixedMath.sin(angle));
                                g.drawImage(levelUpImage1, dx + 90, dy + 90, 3);
                                g.drawImage(boardImage, dx + 90, dy + 90, 3);
                            }
                            orbitAngle += 30;
                            if (orbitAngle >= 360) {
                                orbitAngle %= 360;
                            }
                            animStep++;
                        } else if (animStep == 54) {
                            g.drawImage(itemImage, 90, 90, 3);
                            for (int i = 0; i < 6; i++) {
                                int angle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(orbitAngle + i * 60 + angleOffset), FixedMath.PI), FixedMath.toFixed(180));
                                int dx = FixedMath.toInt(orbitRadius * FixedMath.cos(angle));
                                int dy = FixedMath.toInt(orbitRadius * FixedMath.sin(angle));
                                g.drawImage(levelUpImage1, dx + 90, dy + 90, 3);
                                g.drawImage(boardImage, dx + 90, dy + 90, 3);
                            }
                            orbitAngle += 30;
                            if (orbitAngle >= 360) {
                                orbitAngle %= 360;
                            }
                            // The offsets (-32, -64) cancel the translate, so the dark layer
                            // covers the whole screen.
                            drawOverlay(g, -32, -64, screenWidth, screenHeight, -2013265920);
                            animStep++;
                        } else if (animStep == 55) {
                            // Last step: it redraws the game scene under a dark layer and resets
                            // animStep, angle and radius, so the next level-up starts again from
                            // the white flash.
                            mapView.draw(g);
                            LevelMap.instance.drawObjects(g, mapView.getMap());
                            for (int i = 0; i < activeMonsters.length; i++) {
                                if (!activeMonsters[i].isDone()) {
                                    activeMonsters[i].paintEffects(g);
                                }
                            }
                            player.paint(g);
                            drawOverlay(g, -32, -64, screenWidth, screenHeight, -2013265920);
                            animStep = 0;
                            orbitAngle = 30;
                            orbitRadius = 200;
                            setSubState(0);
                        }
                        // Undoes the translate from the start of this branch, so the back button
                        // and the countdown below use normal screen coordinates.
                        g.translate(-32, -64);
                        drawBackButton(g);
                        break;
                    }
                    default:
                        break;
                }

                // countdown shown on the timed level
                switch (LevelSelectScreen.selectedLevel) {
                    case 10:
                    {
                        // seconds - seconds / 60 * 60 is seconds mod 60, padded to two digits.
                        // With timeLeft 65, seconds is 6 and the text is "0:06". With 1000 it
                        // is "1:40".
                        long seconds = timeLeft / 10L;
                        String secText = seconds - seconds / 60L * 60L < 10L
                                ? new StringBuffer().append("0").append(seconds - seconds / 60L * 60L).toString()
                                : new StringBuffer().append("").append(seconds - seconds / 60L * 60L).toString();
                        // Resets the clip to the full screen, because branches drawn earlier may
                        // leave it narrowed and the timer box would be cut.
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.setColor(6553600);
                        g.fillRect(0, 57, 35, lineHeight + 5);
                        drawOutlinedText(g, new StringBuffer().append(seconds / 60L).append(":").append(secText).toString(), 2,
                                59, 20);
                        if (gameMode == 2) {
                            timeLeft -= 1L;
                        }
                        // Expiry is checked in every gameMode. The counter is reset to
                        // timeLimit at the same time stageOver is set, so the results jump
                        // happens on this frame unless finished is set.
                        if (timeLeft <= 0L) {
                            timeLeft = timeLimit;
                            stageOver = true;
                        }
                        if (stageOver && !finished) {
                            changeScreen(22);
                        }
                        // Stores the elapsed units plus one: with timeLeft 975, (1000 - 975)
                        // / 10 = 2 and stageTime becomes 3. When fewer than 10 units have elapsed,
                        // including right after a reset, stageTime keeps its old value.
                        if ((timeLimit - timeLeft) / 10L != 0L) {
                            stageTime = (int) ((timeLimit - timeLeft) / 10L) + 1;
                        }
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            case 1:
                // Consumes the advance requested by the exits of stages 4 and 6 exactly once,
                // before the list is drawn, so the new level shows on this frame.
                if (levelAdvancePending) {
                    LevelSelectScreen.advanceLevel();
                    levelAdvancePending = false;
                }
                LevelSelectScreen.instance.render(g);
                drawLeftIcon(g, 4, screenHeight - 21);
                drawRightIcon(g, screenWidth - 18, screenHeight - 21);
                return;
            case 2:
                updateStage(g);
                return;
            // Story page for the current stage. stage 1 uses storyTexts[0].
            case 3:
                drawBackdrop(g);
                drawWrappedText(g, storyTexts[stage - 1], 0);
                drawBackButton(g);
                drawSkipKey(g, 89, 290);
                return;
            case 4:
                StartupScreen.drawSplash(g);
                return;
            case 5:
            {
                // These are reset on every title frame, so the scroll pages always open with
                // pageScrollY 64 and storyScrollY 185.
                storyScrollY = 185;
                pageScrollY = 64;
                aboutScrollY = 0;
                drawScrollingBackground(g);
                int textY = screenHeight - 38;
                String text = menuItems[menuIndex];
                if (menuIndex != 1) {
                    // Four copies offset by one pixel in the dark colour, then the main colour on
                    // top, give the text an outline. Anchor 17 centres it horizontally.
                    g.setColor(3541251);
                    g.drawString(text, (screenWidth >> 1) - 1, textY, 17);
                    g.drawString(text, (screenWidth >> 1) + 1, textY, 17);
                    g.drawString(text, screenWidth >> 1, textY - 1, 17);
                    g.drawString(text, screenWidth >> 1, textY + 1, 17);
                    g.setColor(16776131);
                    g.drawString(text, screenWidth >> 1, textY, 17);
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
                // the continue entry is greyed out when there is no save
                if (hasSave && menuIndex == 1) {
                    g.setColor(3541251);
                    g.drawString(text, (screenWidth >> 1) - 1, textY, 17);
                    g.drawString(text, (screenWidth >> 1) + 1, textY, 17);
                    g.drawString(text, screenWidth >> 1, textY - 1, 17);
                    g.drawString(text, screenWidth >> 1, textY + 1, 17);
                    g.setColor(16776131);
                    g.drawString(text, screenWidth >> 1, textY, 17);
                    g.setClip(0, 0, screenWidth, screenHeight);
                } else if (!hasSave && menuIndex == 1) {
                    g.setColor(3673100);
                    g.drawString(text, (screenWidth >> 1) - 1, textY, 17);
                    g.drawString(text, (screenWidth >> 1) + 1, textY, 17);
                    g.drawString(text, screenWidth >> 1, textY - 1, 17);
                    g.drawString(text, screenWidth >> 1, textY + 1, 17);
                    g.setColor(14853017);
                    g.drawString(text, screenWidth >> 1, textY, 17);
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
                // Entry 3 is also drawn by the first block, because it is not 1. This second pass
                // draws over it with a red fill.
                if (menuIndex == 3) {
                    g.setColor(3673100);
                    g.drawString(text, (screenWidth >> 1) - 1, textY, 17);
                    g.drawString(text, (screenWidth >> 1) + 1, textY, 17);
                    g.drawString(text, screenWidth >> 1, textY - 1, 17);
                    g.drawString(text, screenWidth >> 1, textY + 1, 17);
                    g.setColor(16711680);
                    g.drawString(text, screenWidth >> 1, textY, 17);
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
                int centerX = screenWidth >> 1;
                int frameY = screenHeight - 29;
                // play the intro frames once, then loop the idle frames
                titleIntroFrame++;
                if (titleSequences[0].length <= titleIntroFrame) {
                    titleIntroFrame = titleSequences[0].length - 1;
                    titleLoopFrame++;
                    if (titleLoopFrame >= titleSequences[1].length) {
                        titleLoopFrame = 0;
                    }
                    GameUtil.drawSprites(titleSheet, g, titleFrames[titleSequences[1][titleLoopFrame]], titleParts, centerX, frameY, 0, false);
                } else {
                    GameUtil.drawSprites(titleSheet, g, titleFrames[titleSequences[0][titleIntroFrame]], titleParts, centerX, frameY, 0, false);
                }
                aboutScrollY = 0;
                // Input is handled after drawing, so a menu change shows on the next frame.
                handleMenuInput();
                return;
            }
            case 7:
                drawPauseMenu(g);
                return;
            case 8:
                StartupScreen.drawExit(g);
                return;
            case 9:
            {
                drawBackdrop(g);
                // The chosen entry is drawn with drawHighlightText and the other two with
                // drawShadowText, 25 pixels apart around the screen centre.
                switch (menuChoice) {
                    case 0:
                        drawHighlightText(g, dialogTexts[6], screenWidth >> 1, (screenHeight >> 1) - 25, 65);
                        drawShadowText(g, dialogTexts[7], screenWidth >> 1, screenHeight >> 1, 65);
                        drawShadowText(g, dialogTexts[8], screenWidth >> 1, (screenHeight >> 1) + 25, 65);
                        break;
                    case 1:
                        drawShadowText(g, dialogTexts[6], screenWidth >> 1, (screenHeight >> 1) - 25, 65);
                        drawHighlightText(g, dialogTexts[7], screenWidth >> 1, screenHeight >> 1, 65);
                        drawShadowText(g, dialogTexts[8], screenWidth >> 1, (screenHeight >> 1) + 25, 65);
                        break;
                    case 2:
                        drawShadowText(g, dialogTexts[6], screenWidth >> 1, (screenHeight >> 1) - 25, 65);
                        drawShadowText(g, dialogTexts[7], screenWidth >> 1, screenHeight >> 1, 65);
                        drawHighlightText(g, dialogTexts[8], screenWidth >> 1, (screenHeight >> 1) + 25, 65);
                        break;
                    default:
                        break;
                }
                drawLeftIcon(g, 4, screenHeight - 21);
                drawRightIcon(g, screenWidth - 18, screenHeight - 21);
                // Resets the scroll state on every frame this menu is shown, so whichever page 19
                // to 21 opens next starts unscrolled.
                pageScrollY = 64;
                canScrollDown = true;
                canScrollUp = false;
                pageLines = null;
                pageSplit = 0;
                // -7: right soft key (back)
                if (isKeyDown(-7)) {
                    // Setting titleIntroFrame to the length of row 1 makes the title skip its intro
                    // whenever that length is at least the length of row 0.
                    titleIntroFrame = titleSequences[1].length;
                    if (previousScreen == 5) {
                        changeScreen(5);
                        if (isSoundOn) {
                            SoundManager.instance.playTrack(2, true);
                        }
                    } else {
                        changeScreen(7);
                    }
                    clearKey();
                    // This break leaves the top-level switch and ends paint, just like a return,
                    // so only one input is acted on per frame.
                    break;
                }
                if (isUpPressed()) {
                    menuChoice--;
                    if (menuChoice < 0) {
                        menuChoice = 2;
                    }
                    clearKey();
                    break;
                }
                if (isDownPressed()) {
                    menuChoice++;
                    if (menuChoice > 2) {
                        menuChoice = 0;
                    }
                    clearKey();
                    break;
                }
                // -6: left soft key (confirm)
                if (isSelectPressed() || isKeyDown(-6)) {
                    // Entries 0, 1 and 2 open pages 19, 20 and 21, whose titles are the same
                    // dialogTexts[6..8] shown in this menu.
                    switch (menuChoice) {
                        case 0:
                            changeScreen(19);
                            break;
                        case 1:
                            changeScreen(20);
                            break;
                        case 2:
                            changeScreen(21);
                            break;
                        default:
                            break;
                    }
                    clearKey();
                }
                return;
            }
            case 10:
                drawSettingsScreen(g);
                return;
            case 11:
                drawAboutPage(g);
                return;
            case 13:
            {
                // sound prompt: left soft key or select turns sound on, right soft key turns it off
                if (!isKeyDown(-6) && !isSelectPressed()) {
                    if (isKeyDown(-7)) {
                        soundChoice = 1;
                        isSoundOn = false;
                        changeScreen(14);
                        clearKey();
                    }
                } else {
                    soundChoice = 0;
                    isSoundOn = true;
                    changeScreen(14);
                    clearKey();
                }
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(16777215);
                g.drawString(dialogTexts[26], screenWidth >> 1, screenHeight >> 1, 65);
                // Soft-key labels at the bottom corners with anchor 20 (TOP | LEFT). The right one
                // is moved left by its character width so it ends at the screen edge.
                g.drawString("是", 0, screenHeight - font.getHeight(), 20);
                g.drawString("否", screenWidth - font.charWidth('否'), screenHeight - font.getHeight(), 20);
                return;
            }
            case 14:
            {
                // This runs on every frame that screen 14 is shown, not only on the first one.
                if (isSoundOn) {
                    SoundManager.instance.playTrack(2, true);
                } else {
                    SoundManager.disableSound(false);
                }
                drawScrollingBackground(g);
                blinkCount++;
                // Draws the outlined prompt only on the frames where blinkOn(5, 2) is true,
                // using the blinkCount increased just above.
                if (blinkOn(5, 2)) {
                    g.setColor(3541251);
                    g.drawString(dialogTexts[24], (screenWidth >> 1) - 1, screenHeight - 38, 17);
                    g.drawString(dialogTexts[24], (screenWidth >> 1) + 1, screenHeight - 38, 17);
                    g.drawString(dialogTexts[24], screenWidth >> 1, screenHeight - 38 - 1, 17);
                    g.drawString(dialogTexts[24], screenWidth >> 1, screenHeight - 38 + 1, 17);
                    g.setColor(16775117);
                    g.drawString(dialogTexts[24], screenWidth >> 1, screenHeight - 38, 17);
                }
                // Select returns to the title screen 5.
                if (isSelectPressed()) {
                    changeScreen(5);
                    clearKey();
                }
                return;
            }
            // Nothing is drawn, so the screen stays at the black clear from the top of paint.
            case 16:
                return;
            case 17:
            {
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(6553600);
                g.drawString(dialogTexts[25], (screenWidth >> 1) - 1, screenHeight - font.getHeight() * 3, 17);
                g.drawString(dialogTexts[25], (screenWidth >> 1) + 1, screenHeight - font.getHeight() * 3, 17);
                g.drawString(dialogTexts[25], screenWidth >> 1, screenHeight - font.getHeight() * 3 - 1, 17);
                g.drawString(dialogTexts[25], screenWidth >> 1, screenHeight - font.getHeight() * 3 + 1, 17);
                g.setColor(16579764);
                g.drawString(dialogTexts[25], screenWidth >> 1, screenHeight - font.getHeight() * 3, 17);
                drawLeftIcon(g, 4, screenHeight - 21);
                drawRightIcon(g, screenWidth - 18, screenHeight - 21);
                // Input is handled after the prompt and icons are drawn.
                handleResetInput();
                return;
            }
            case 18:
            {
                drawBackdrop(g);
                // Fixed story page storyTexts[11], drawn with mode 1, not the stage-based page of
                // screen 3.
                drawWrappedText(g, storyTexts[11], 1);
                g.setClip(0, 0, screenWidth, screenHeight);
                drawSkipKey(g, 89, 290);
                drawBackButton(g);
                return;
            }
            case 19:
            {
                upArrowLit = false;
                downArrowLit = false;
                handleScrollInput();
                drawBackdrop(g);
                drawRightIcon(g, screenWidth - 18, screenHeight - 21);
                drawHighlightText(g, dialogTexts[6], screenWidth >> 1, 33, 17);
                if (canScrollDown) {
                    // Draws the down arrow from the 11x9 cell at the left of arrowImage, mirrored,
                    // at y 267, and adds the cell at x 11 when the flag is set. The x position is
                    // the centre, minus a quarter of the image width, minus 1.
                    GameUtil.drawClipped(0, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 267, g, arrowImage, 20, GameUtil.TRANS_MIRROR);
                    if (downArrowLit) {
                        GameUtil.drawClipped(11, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 267, g, arrowImage, 20,
                                GameUtil.TRANS_MIRROR);
                    }
                }
                if (canScrollUp) {
                    GameUtil.drawClipped(0, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 52, g, arrowImage, 20, 0);
                    if (upArrowLit) {
                        GameUtil.drawClipped(11, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 52, g, arrowImage, 20, 0);
                    }
                }
                // With the default cursor fields these arguments come to 42, 64, 199 and 198.
                // Changing pageBoxX, pageBoxWidth or pageBoxHeight moves or resizes the text box on
                // all three pages.
                drawWrappedText(32 + pageBoxX, 64, 109 + pageBoxWidth, 120 + pageBoxHeight - 2, pageScrollY, 9, lineHeight, dialogTexts[27], g);
                return;
            }
            case 20:
            {
                upArrowLit = false;
                downArrowLit = false;
                // Same layout as page 19, with the second menu title and dialogTexts[28].
                handleScrollInput();
                drawBackdrop(g);
                drawRightIcon(g, screenWidth - 18, screenHeight - 21);
                drawHighlightText(g, dialogTexts[7], screenWidth >> 1, 33, 17);
                if (canScrollDown) {
                    GameUtil.drawClipped(0, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 267, g, arrowImage, 20, GameUtil.TRANS_MIRROR);
                    if (downArrowLit) {
                        GameUtil.drawClipped(11, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 267, g, arrowImage, 20,
                                GameUtil.TRANS_MIRROR);
                    }
                }
                if (canScrollUp) {
                    GameUtil.drawClipped(0, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 52, g, arrowImage, 20, 0);
                    if (upArrowLit) {
                        GameUtil.drawClipped(11, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 52, g, arrowImage, 20, 0);
                    }
                }
                drawWrappedText(32 + pageBoxX, 64, 109 + pageBoxWidth, 120 + pageBoxHeight - 2, pageScrollY, 9, lineHeight, dialogTexts[28], g);
                return;
            }
            case 21:
            {
                upArrowLit = false;
                downArrowLit = false;
                // Same layout as page 19, with the third menu title and dialogTexts[29].
                handleScrollInput();
                drawBackdrop(g);
                drawRightIcon(g, screenWidth - 18, screenHeight - 21);
                drawHighlightText(g, dialogTexts[8], screenWidth >> 1, 33, 17);
                if (canScrollDown) {
                    GameUtil.drawClipped(0, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 267, g, arrowImage, 20, GameUtil.TRANS_MIRROR);
                    if (downArrowLit) {
                        GameUtil.drawClipped(11, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 267, g, arrowImage, 20,
                                GameUtil.TRANS_MIRROR);
                    }
                }
                if (canScrollUp) {
                    GameUtil.drawClipped(0, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 52, g, arrowImage, 20, 0);
                    if (upArrowLit) {
                        GameUtil.drawClipped(11, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 52, g, arrowImage, 20, 0);
                    }
                }
                drawWrappedText(32 + pageBoxX, 64, 109 + pageBoxWidth, 120 + pageBoxHeight - 2, pageScrollY, 9, lineHeight, dialogTexts[29], g);
                return;
            }
            case 22:
                // The rune total is (skillLevel - 1) * 6 + runes, so skillLevel 2, runes 3 gives
                // 9. stageTime supplies the time from the timed level.
                drawResultScreen(g, Monster.defeats, Player2.fragments, (player.skillLevel - 1) * 6 + player.runes, stageTime, computePercent());
                return;
            case 23:
                paintAnimation(g);
                // Ends with break rather than return. Either way paint finishes after this screen.
                break;
            default:
                break;
        }
    }

    /*
     * Full-screen game canvas for a Nokia MIDlet that owns the frame loop, key state, the staged level
     * loader with its progress bar, save writing and a few overlay drawings. run() repaints roughly
     * every frameDelayMs milliseconds, and each paint is expected to dispatch on the static state
     * value to helpers such as updateStage, handleContinueInput and drawTransition. Key events only record one
     * current key, which the static is*Pressed queries read, so other classes poll input instead of
     * receiving events. Most progress lives in static fields shared with Player2, LevelMap,
     * LevelController and Monster, so the order of resets in updateStage matters to those classes.
     */

    public final void run() {
        lastSecond = System.currentTimeMillis();
        // The loop keeps running only while gameThread still points at this thread, so stopLoop
        // ends it after the current frame without interrupting it.
        while (gameThread == Thread.currentThread()) {
            long startTime = System.currentTimeMillis();

            long currentTime = System.currentTimeMillis();
            // Counts whole seconds into stageTime only while currentScreen is 0 and gameMode is 2; any
            // other state pauses the count because lastSecond is then left behind.
            if (currentScreen == 0 && gameMode == 2 && currentTime - lastSecond > 1000L) {
                stageTime++;
                lastSecond = currentTime;
            }

            // serviceRepaints blocks until paint has run, so the measured time below includes
            // drawing.
            if (isShown()) {
                repaint();
                serviceRepaints();
            }

            this.frameTime = System.currentTimeMillis() - startTime;
            try {

                // Sleeps away the rest of the period: a 30 ms frame sleeps 60 ms with the 90 ms
                // default, while a frame of 90 ms or more only yields.
                if (this.frameTime < this.frameDelayMs) {
                    Thread.sleep(this.frameDelayMs - this.frameTime);
                } else {
                    Thread.yield();
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Starting twice is harmless because a second thread is made only when none is set.
     */
    public final synchronized void startLoop() {
        if (this.gameThread == null) {
            this.gameThread = new Thread(this);
            this.gameThread.start();
        }
    }

    public final synchronized void stopLoop() {
        this.gameThread = null;
    }

    protected final void keyPressed(int keyCode) {

        // Key code -10 is dropped before currentKey is touched, so the previous key stays
        // recorded.
        if (keyCode == -10) {
            return;
        }

        // The raw code is stored first so soft keys and digits survive when no game action below
        // matches.
        currentKey = keyCode;

        if (inputLocked) {
            return;
        }

        // Directional and fire keys are rewritten to their MIDP game action values, so is*Pressed
        // can test either the action or the keypad digit.
        switch (getGameAction(keyCode)) {
            case UP:
                currentKey = UP;
                break;

            case RIGHT:
                currentKey = RIGHT;
                break;

            case LEFT:
                currentKey = LEFT;
                break;

            case DOWN:
                currentKey = DOWN;
                break;

            case FIRE:
                currentKey = FIRE;
                break;
        }

    }

    /**
     * Releasing any key clears the single recorded key, so only one key at a time is ever tracked.
     */
    protected final void keyReleased(int keyCode) {
        currentKey = 0;
    }

    /**
     * previousScreen is overwritten unless the current screen is one of the six listed, so hiding
     * again from those screens does not overwrite the saved one.
     */
    protected final void hideNotify() {
        if (currentScreen != 19 && currentScreen != 20 && currentScreen != 21 && currentScreen != 7 && currentScreen != 9 && currentScreen != 10) {
            this.previousScreen = currentScreen;
        }

        // Only these four states are switched to state 7 with the cursor at the top and the key
        // cleared; all sounds stop in every case.
        if (currentScreen == 0 || currentScreen == 18 || currentScreen == 3 || currentScreen == 23) {
            currentScreen = 7;
            this.pauseMenuIndex = 0;
            currentKey = 0;

        }
        SoundManager.instance.stopAll();
    }

    public static boolean isKeyDown(int key) {
        return currentKey == key;
    }

    /**
     * Returns false whenever inputLocked is set, and keyPressed also skips its mapping then.
     */
    public static boolean isUpPressed() {
        if(!inputLocked) {
            return(currentKey == UP || currentKey == '2');
        }
        return false;
    }

    public static boolean isRightPressed() {
        if(!inputLocked) {
            return(currentKey == RIGHT || currentKey == '6');
        }
        return false;
    }

    public static boolean isLeftPressed() {
        if(!inputLocked) {
            return(currentKey == LEFT || currentKey == '4');
        }
        return false;
    }

    public static boolean isDownPressed() {
        if(!inputLocked) {
            return(currentKey == DOWN || currentKey == '8');
        }
        return false;
    }
    public static boolean isSelectPressed() {
        if(!inputLocked) {
            return(currentKey == FIRE || currentKey == '5');
        }
        return false;
    }

    public static boolean isKey0Pressed() {
        if(!inputLocked) {
            return(currentKey == '0');
        }
        return false;
    }
    
    public static boolean isKey1Pressed() {
        if(!inputLocked) {
            return(currentKey == '1');
        }
        return false;
    }
    
    public static boolean isKey3Pressed() {
        if(!inputLocked) {
            return(currentKey == '3');
        }
        return false;
    }

    public static boolean isPoundPressed() {
        if(!inputLocked) {
            return(currentKey == '#');
        }
        return false;
    }
    /**
     * Lets callers consume a key so a press held across several frames acts only once.
     */
    public static void clearKey() {
        currentKey = 0;

    }

    public static void changeScreen(int screen) {
        currentScreen = screen;
    }

    public static void setSubState(int state) {
        subState = state;
    }

    public static int getSubState() {
        return subState;
    }

    /**
     * Runs on the frames where the scene plays without the player's own update: a controller
     * scene, which still reads the held key for its fights, and the first steps of the game-over
     * fade. The loop already repaints every frame, so it leaves the key and the state as they are.
     */
    private void refresh() {
    }

    // -6 / -7 are the left and right soft keys
    private void handleContinueInput() {
        // Select, fire or the -6 soft key confirms; the -7 soft key leaves to state 5 and plays
        // track 2 in a loop when sound is on.
        if (isSelectPressed() || isKeyDown(-6)) {
            gameOverStep = 0;
            // Counts entries marked with a 1 in column 3 starting from -1: with entries 0 and 1
            // marked it ends at 1, and -1 means nothing is marked so nothing is respawned.
            int spawnCount = -1;
            for (int i = 0; i < spawnData[stage].length; i++) {
                if (spawnData[stage][i][3] == 1) {
                    spawnCount++;
                }
            }
            if (spawnCount != -1) {
                EnemyLoader.instance.loadWave(stage);
                LevelController.instance.reset();

                // Per stage, sets the listed LevelMap rows to mode 0 before respawning;
                // stages without a case keep their rows.
                switch (stage) {
                    case 3:
                        for (int i = 47; i <= 51; i++) LevelMap.setObjectMode(i, 0);
                        for (int i = 63; i <= 67; i++) LevelMap.setObjectMode(i, 0);
                        LevelMap.setObjectMode(46, 0);
                        break;
                    case 4:
                        for (int i = 71; i <= 77; i++) LevelMap.setObjectMode(i, 0);
                        LevelMap.setObjectMode(1, 0);
                        break;
                    case 5:
                        for (int i = 23; i <= 27; i++) LevelMap.setObjectMode(i, 0);
                        for (int i = 35; i <= 39; i++) LevelMap.setObjectMode(i, 0);
                        for (int i = 44; i <= 48; i++) LevelMap.setObjectMode(i, 0);
                        break;
                    case 6:
                        for (int i = 37; i <= 48; i++) LevelMap.setObjectMode(i, 0);
                        break;
                    case 8:
                        for (int i = 66; i <= 73; i++) LevelMap.setObjectMode(i, 0);
                        break;
                    case 9:
                        for (int i = 164; i <= 174; i++) LevelMap.setObjectMode(i, 0);
                        for (int i = 187; i <= 193; i++) LevelMap.setObjectMode(i, 0);
                        LevelMap.setObjectMode(11, 0);
                        break;
                    case 11:
                        LevelMap.setObjectMode(8, 0);
                        break;
                }

                mapView.map.resetBounds();
                // Spawn columns 0 and 1 are tile coordinates shifted left by 4, so tile 5 becomes
                // pixel 80; column 4 is passed as a byte.
                player.spawn(
                        (spawnData[stage][spawnCount][0] << 4),
                        (spawnData[stage][spawnCount][1] << 4),
                        (byte) spawnData[stage][spawnCount][4]
                        );
                player.setAutoTurn(false);

                subState = 0;
            }
            currentKey = 0;
        } else if (isKeyDown(-7)) {
            gameOverStep = 0;
            currentScreen = 5;
            if (isSoundOn) {
                SoundManager.instance.playTrack(2, true);
            }
            currentKey = 0;
        }
        
    }

    /**
     * Clears the column-3 mark on every spawn entry of every stage, which leaves handleContinueInput with
     * nothing to respawn.
     */
    public static void clearMarks() {
        for (int i = 0; i < spawnData.length; i++) {
            for (int j = 0; j < spawnData[i].length; j++) {
                spawnData[i][j][3] = 0;
            }
        }
    }

    /**
     * Builds the rectangle as four corners in clockwise order and fills it through the device
     * graphics, which take the colour as an argument instead of using g's current colour.
     */
    public static void drawOverlay(Graphics g, int x, int y, int w, int h, int color) {
        int[] xPoints = { x, x + w, x + w, x };
        int[] yPoints = { y, y, y + h, y + h };

        GameUtil.getDirectGraphics(g).fillPolygon(xPoints, 0, yPoints, 0, 4, color);
    }

    /**
     * Each npc row holds a tile position in columns 0 and 1 and a sprite id in column 2; ids above
     * 10 are always drawn there.
     */
    private void drawNpcs(Graphics g) {

        for (int i = 0; i < npcData[stage].length; i++) {

            if (npcData[stage][i][2] > 10) {
                drawAlterSprite(g, npcData[stage][i][2], (npcData[stage][i][0] << 4) - mapView.map.cameraX,
                        (npcData[stage][i][1] << 4) - mapView.map.cameraY);

            } else {
                // Ids of 10 or less are drawn at the alternate tile in columns 3 and 4, and only
                // while the player's x and y plus 16 resolve to the row's own tile.
                if (GameUtil.toTile(player.getX()) == npcData[stage][i][0]
                        && GameUtil.toTile(player.getY() + 16) == npcData[stage][i][1]) {
                    drawAlterSprite(g, npcData[stage][i][2], (npcData[stage][i][3] << 4) - mapView.map.cameraX,
                            (npcData[stage][i][4] << 4) - mapView.map.cameraY);

                }
            }

        }
    }

    /**
     * Maps a sprite id to an index into alterSequences: ids 1 to 9 keep their value, 10 to 14 become 0,
     * 12, 15, 14 and 13, and any other id draws nothing.
     */
    private void drawAlterSprite(Graphics g, int spriteId, int x, int y) {
        int spriteIndex = -1;
        switch (spriteId) {

            case 1:
                spriteIndex = spriteId;
                break;
            case 2:
                spriteIndex = spriteId;
                break;
            case 3:
                spriteIndex = spriteId;
                break;
            case 4:
                spriteIndex = spriteId;
                break;
            case 5:
                spriteIndex = spriteId;
                break;
            case 6:
                spriteIndex = spriteId;
                break;
            case 7:
                spriteIndex = spriteId;
                break;
            case 8:
                spriteIndex = spriteId;
                break;
            case 9:
                spriteIndex = spriteId;
                break;

            case 10:
                spriteIndex = 0;
                break;
            case 11:
                spriteIndex = 12;
                break;
            case 12:
                spriteIndex = 15;
                break;
            case 13:
                spriteIndex = 14;
                break;
            case 14:
                spriteIndex = 13;
                break;

            default:
                break;
        }
        // The first entry of the mapped alterSequences row picks which frame of alterFrames is drawn
        // from alterImage at the given screen point.
        if (spriteIndex != -1) {
            GameUtil.drawSprites(alterImage, g, alterFrames[alterSequences[spriteIndex][0]], alterParts, x, y, 0,
                    false);
        }

    }

    /**
     * Serialises stage, level, current stage, the twelve level scores, hint flags 0-5, runes, hint
     * flags 8-10, energy and the skill level byte in a fixed order, so a reader must read ints and
     * the final byte in exactly this order.
     */
    private void saveGame() {
        try {
            byteBuffer = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteBuffer);

            dataOut.writeInt(GameCanvas.stage);
            dataOut.writeInt(GameCanvas.currentLevel);
            dataOut.writeInt(currentStage);

            dataOut.writeInt(LevelSelectScreen.levelScores[0]);
            dataOut.writeInt(LevelSelectScreen.levelScores[1]);
            dataOut.writeInt(LevelSelectScreen.levelScores[2]);
            dataOut.writeInt(LevelSelectScreen.levelScores[3]);
            dataOut.writeInt(LevelSelectScreen.levelScores[4]);
            dataOut.writeInt(LevelSelectScreen.levelScores[5]);
            dataOut.writeInt(LevelSelectScreen.levelScores[6]);
            dataOut.writeInt(LevelSelectScreen.levelScores[7]);
            dataOut.writeInt(LevelSelectScreen.levelScores[8]);
            dataOut.writeInt(LevelSelectScreen.levelScores[9]);
            dataOut.writeInt(LevelSelectScreen.levelScores[10]);
            dataOut.writeInt(LevelSelectScreen.levelScores[11]);

            dataOut.writeInt(GameCanvas.hintsSeen[0]);
            dataOut.writeInt(GameCanvas.hintsSeen[1]);
            dataOut.writeInt(GameCanvas.hintsSeen[2]);
            dataOut.writeInt(GameCanvas.hintsSeen[3]);
            dataOut.writeInt(GameCanvas.hintsSeen[4]);
            dataOut.writeInt(GameCanvas.hintsSeen[5]);
            dataOut.writeInt(player.runes);
            dataOut.writeInt(GameCanvas.hintsSeen[8]);
            dataOut.writeInt(GameCanvas.hintsSeen[9]);
            dataOut.writeInt(GameCanvas.hintsSeen[10]);
            dataOut.writeInt(player.energy);
            dataOut.writeByte(player.skillLevel);
            dataOut.flush();

            // The same bytes go to record 0 and, unless selectedLevel is 10, to that level's own
            // record name.
            GameUtil.saveRecord(recordNames[0], byteBuffer.toByteArray());
            if (LevelSelectScreen.selectedLevel != 10) {
                GameUtil.saveRecord(recordNames[LevelSelectScreen.selectedLevel], byteBuffer.toByteArray());
            }
            dataOut.close();
            byteBuffer.close();
        } catch (IOException e) {
        }
        GameCanvas.hasSave = true;
    }

    /**
     * Called once per paint while loading: loadStep rises by one per call and heavy work is
     * done only at 10, 20 and so on up to 90, so the bar keeps moving between steps.
     */
    private void updateStage(Graphics g) {
        switch (loadStep) {
            case 10:
                mapView.loadLevel(stage);
                break;

            case 20:
                LevelMap.instance.loadLevel(stage);
                break;

            case 30:
                LevelMap.instance.resetObjects();
                break;

            case 40:
                EnemyLoader.instance.loadWave(stage);
                break;

            case 50:
                // Stage 7 does not place the player; it initialises GameScene and sets subState 4
                // instead.
                switch (stage) {
                    case 1:
                        player.initialize(-15, 832, mapView.map);
                        break;
                    case 2:
                        player.initialize(-15, 800, mapView.map);
                        break;
                    case 3:
                        player.initialize(-15, 176, mapView.map);
                        break;
                    case 4:
                        player.initialize(16, 176, mapView.map);
                        break;
                    case 5:
                        player.initialize(-15, 592, mapView.map);
                        break;
                    case 6:
                        player.initialize(17, 592, mapView.map);
                        break;
                    case 7:
                        GameScene.instance.init();
                        subState = 4;
                        break;
                    case 8:
                        player.initialize(1408, 656, mapView.map);
                        break;
                    case 9:
                        player.initialize(-15, 800, mapView.map);
                        break;
                    case 10:
                        player.initialize(-15, 1216, mapView.map);
                        break;
                    case 11:
                        player.initialize(-15, 800, mapView.map);
                        break;
                    case 12:
                        player.initialize(784, 192, mapView.map);
                        break;
                }
                // Requests collection after placement because the earlier steps have loaded the
                // map and the wave.
                System.gc();
                break;

            case 60:
                switch (stage) {
                    case 1:
                        Player2.fragments = 0;
                        maxFragments = 3;
                        maxRunes = 6;
                        break;
                    case 2:
                        Player2.fragments = 0;
                        maxFragments = 3;
                        maxRunes = 6;
                        break;
                    case 3:
                        Player2.fragments = 0;
                        maxFragments = 4;
                        maxRunes = 6;
                        break;
                    case 4:
                        maxFragments = 4;
                        maxRunes = 6;
                        break;
                    case 5:
                        Player2.fragments = 0;
                        maxFragments = 4;
                        maxRunes = 6;
                        break;
                    case 6:
                        maxFragments = 4;
                        maxRunes = 6;
                        break;
                    case 7:
                        Player2.fragments = 0;
                        maxFragments = 3;
                        maxRunes = 6;
                        break;
                    case 8:
                        Player2.fragments = 0;
                        maxFragments = 4;
                        maxRunes = 6;
                        break;
                    case 9:
                        Player2.fragments = 0;
                        maxFragments = 4;
                        maxRunes = 6;
                        break;
                    case 10:
                        Player2.fragments = 0;
                        maxFragments = 4;
                        maxRunes = 6;
                        break;
                    case 11:
                        Player2.fragments = 0;
                        maxFragments = 4;
                        maxRunes = 6;
                        break;
                    case 12:
                        Player2.fragments = 0;
                        maxFragments = 0;
                        maxRunes = 0;
                        player.skillLevel = 1;
                        break;
                }
                break;

            case 70:

                switch (stage) {
                    case 1:
                        sectionSlot = 0;
                        sectionNumber = 1;
                        break;
                    case 2:
                        sectionSlot = 1;
                        sectionNumber = 2;
                        break;
                    case 3:
                        sectionNumber = 3;
                        sectionSlot = 2;
                        break;
                    case 4:
                        sectionNumber = 3;
                        sectionSlot = 2;
                        break;
                    case 5:
                        sectionNumber = 4;
                        sectionSlot = 3;
                        break;
                    case 6:
                        sectionNumber = 4;
                        sectionSlot = 3;
                        break;
                    case 7:
                        sectionNumber = 5;
                        sectionSlot = 4;
                        break;
                    case 8:
                        sectionNumber = 6;
                        sectionSlot = 5;
                        break;
                    case 9:
                        sectionNumber = 7;
                        sectionSlot = 6;
                        break;
                    case 10:
                        sectionNumber = 8;
                        sectionSlot = 7;
                        break;
                    case 11:
                        sectionNumber = 9;
                        sectionSlot = 8;
                        break;
                    case 12:
                        sectionNumber = 10;
                        sectionSlot = 9;
                        break;
                }

                // Boss images are cached by index, so stages sharing an index, such as 3 and 4,
                // load the image only once.
                if (sectionImages[sectionSlot] == null) {
                    sectionImages[sectionSlot] = GameUtil.loadImage("mc.pkg",
                            "secion_" + sectionNumber + ".png");
                }

                if (backgroundImage == null) {
                    backgroundImage = GameUtil.loadImage("mc.pkg", "screenboard.png");
                }

                // Resets every intro counter drawTransition reads, and gameMode 0 makes the intro
                // start from the beginning.
                waveAmplitude = 80;
                sectionWidth = 0;
                sectionHeight = 0;
                wavePhase = 0;
                waveShift = 0;
                waveStep = 0;
                animPhase = 3;
                introTimer = 0;
                fadeHoldTicks = 0;
                gameMode = 0;
                slideDone = 0;
                slideX = 0;
                storyScrollY = 185;
                exitCharge = 0;
                exitHoldFrames = 0;
                break;

            case 90:
                LevelController.instance.reset();
                break;
        }

        // Bar width follows the counter: with a bar image 180 px wide, step 50 shows 50 * 180 /
        // 100 = 90 px through the clip.
        loadStep++;
        int progress = loadStep;
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Draws the frame as a left half and a mirrored right half, each clipped to 98 px, so one
        // image serves both ends.
        g.setClip(17, 279, 98, 20);
        g.drawImage(barFrame, 17, 279, 20);

        g.setClip(115, 279, 98, 20);
        GameUtil.drawImageDirect(g, barFrame, 115, 279, 20, GameUtil.TRANS_MIRROR);

        int barWidth = (progress * barFill.getWidth()) / 100;
        g.setClip(25, 288, barWidth, barFill.getHeight());
        g.drawImage(barFill, 25, 288, 20);
        g.setClip(0, 0, screenWidth, screenHeight);

        g.setColor(0xFFAA00);
        // Text is centred horizontally with its top four line heights above the bottom edge.
        g.drawString("读取中...", screenWidth >> 1, screenHeight - (lineHeight << 2), 17);
        // At 100 the loader finishes: it picks the next state, resets per-stage flags and
        // counters, and sets loadStep back to 0 for the next load.
        if (loadStep == 100) {
            if (stage == 7) {
                subState = 4;
                Monster.defeats = 0;
            } else {

                subState = 0;
            }

            player.setFacingRight();

            if (stage == 12) {
                currentScreen = 0;
                animPhase = 0;
                gameMode = 0;
                player.faceTo((byte) 1);
                timeLeft = timeLimit;
            } else {
                currentScreen = 3;
            }
            loadStep = 0;
            // Stages 4 and 6 override the state 3 chosen above and go straight to state 0 with
            // gameMode 2, so the second counter starts running immediately.
            switch (stage) {
                case 4:
                case 6:
                    gameMode = 2;
                    animPhase = 0;
                    currentScreen = 0;
                    break;

            }
            player.setFightStance(false);
            gameOverStep = 0;
            endingStep = 0;
            storyScrollY = 185;
            creditsScrollY = 185;
            lastSecond = 0;
            stageTime = 0;
            tallyFrames = 0;

            stageOver = false;
            secondBossFled = false;
            firstBossFled = false;
            fleeTimer = 0;

            for (int l = 0; l < puzzleShown.length; l++) {
                puzzleShown[l] = false;
            }

            finished = false;

            if (stage == 12) {
                isBossStage = true;
            } else {
                isBossStage = false;
            }

            if (stage == 7) {
                isFlightStage = true;
            } else {
                isFlightStage = false;
            }

            if (stage == 12) {
                Monster.defeats = 0;
            }
            if (stage == 1) {
                player.skillLevel = 1;
            }
            LevelController.toggleState = true;
            // Monster.defeats ends at 0 for every stage here, whatever the stage checks above did.
            Monster.defeats = 0;
            creditsPlaying = false;
            System.gc();
        }
    }

    /**
     * While gameMode is 3 it blinks the fleeing boss; otherwise it advances introTimer by 16
     * per call and draws the top and bottom bars until the intro ends.
     */
    private void drawTransition(Graphics g, int elapsed) {
        if (gameMode == 3) {
            player.resetState(0);
            // Events 4 and 5 use slots 0 and 1 of bosses; calls 1 to 3 always draw it,
            // calls 4 to 17 draw it only when blinkOn agrees, and call 18 drops it and sets the
            // matching fled flag.
            if (pendingEvent == 4) {
                fleeTimer++;
                if (fleeTimer < 18) {
                    if (fleeTimer >= 0 && fleeTimer <= 3) {
                        LevelController.bosses[0].renderIdle(g);
                        introTimer = 0;
                    } else if (blinkOn(2, 2)) {
                        LevelController.bosses[0].renderIdle(g);
                    }
                } else {
                    LevelController.bosses[0] = null;
                    firstBossFled = true;
                }
            } else if (pendingEvent == 5) {
                fleeTimer++;
                if (fleeTimer < 18) {
                    if (fleeTimer >= 0 && fleeTimer <= 3) {
                        LevelController.bosses[1].renderIdle(g);
                        introTimer = 0;
                    } else if (blinkOn(2, 2)) {
                        LevelController.bosses[1].renderIdle(g);
                    }
                } else {
                    LevelController.bosses[1] = null;
                    secondBossFled = true;
                }
            }
        } else if (gameMode != 3) {
            introTimer += 16;
        }
        for (int i = 0; i < 4; i++) {
            // Ends the intro when introTimer minus twice the icon height lands strictly inside the
            // 32 px past the canvas width: with height 40 and width 240, only introTimer 336 falls
            // between 320 and 352.
            if (-(backgroundImage.getHeight() << 1) + introTimer > screenWidth
                    && -(backgroundImage.getHeight() << 1) + introTimer < screenWidth + 32) {
                currentScreen = 0;
                gameMode = 2;
                barOffset = 0;
            } else {
                if (gameMode == 2 || gameMode == 3) {
                    break;
                }
                barTicks++;
                // After 29 loop passes barOffset grows by one per pass, up to four per call,
                // sliding the top bar up and the bottom bar down off screen.
                if (barTicks > 29) {
                    barOffset++;
                }
                
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0x2C0001);
                g.fillRect(0, 0 - barOffset, screenWidth, 47);
                g.setColor(0x571416);
                g.drawLine(0, 44 - barOffset, screenWidth, 44 - barOffset);
                g.drawLine(0, 46 - barOffset, screenWidth, 46 - barOffset);
                
                g.setColor(0x2C0001);
                g.fillRect(0, screenHeight - 32 + barOffset, screenWidth, 32);
                g.setColor(0x571416);
                g.drawLine(0, screenHeight - 32 + barOffset, screenWidth, screenHeight - 32 + barOffset);
                g.drawLine(0, screenHeight - 32 + 2 + barOffset, screenWidth, screenHeight - 32 + 2 + barOffset);
            }
        }
    }

    /*
     * Drives a full-screen game canvas whose static fields hold shared game state: the current screen,
     * stage, level, sound flag and save data, which other screen classes read and set. The drawing
     * helpers paint several things: a text block that scrolls upward, a staged stage intro (the player
     * slides in, a wave-distorted image settles, then a transition runs), a layered parallax backdrop,
     * and a dark header and footer band drawn over the other screens. The menu and reset-prompt
     * handlers move a wrapping cursor and switch currentScreen. They also either restore a game from
     * record-store bytes or delete every save record, and every handled action ends by zeroing
     * currentKey.
     */

    // Scrolls the text upwards in lines of ten characters, shading the lines near the bottom edge.
    private void drawWrappedText(Graphics graphics, String text, int nextScreen) {
        int lineHeight = this.font.getHeight();
        // The block moves up 2 pixels per call, so the scroll speed depends on calling this once per
        // frame.
        this.storyScrollY -= 2;
        int top = this.storyScrollY + 78;
        int lineLength = 10;
        graphics.setClip(35, 45, 215, 231);
        int length = text.length();
        // Ceiling division; for example, 25 characters gives 2 + 1 = 3 lines, and 20 characters
        // gives exactly 2.
        int lineCount = length / lineLength + (length % lineLength != 0?1:0);

        for(int line = 0; line < lineCount; ++line) {
            // A full ten-character line takes this branch; a shorter tail takes the else branch,
            // which draws it and then stops the loop.
            if(text.length() >= (line + 1) * lineLength) {
                // The shade depends on the line's y. With a line height of 16, y above 260 gets the
                // first colour, 245 to 260 the second, and 244 or less the third.
                if(top + lineHeight * line > 276 - lineHeight) {
                    graphics.setColor(2555904);
                } else if(top + lineHeight * line < 277 - lineHeight && top + lineHeight * line > 276 - lineHeight * 2) {
                    graphics.setColor(4128768);
                } else if(top + lineHeight * line < 277 - lineHeight * 2) {
                    graphics.setColor(6553600);
                }

                // Four copies offset by one pixel left, right, down and up form an outline; the face
                // colour is drawn over them afterwards.
                graphics.drawString(text.substring(line * lineLength, (line + 1) * lineLength), 36, top + lineHeight * line, 20);
                graphics.drawString(text.substring(line * lineLength, (line + 1) * lineLength), 34, top + lineHeight * line, 20);
                graphics.drawString(text.substring(line * lineLength, (line + 1) * lineLength), 35, top + lineHeight * line + 1, 20);
                graphics.drawString(text.substring(line * lineLength, (line + 1) * lineLength), 35, top + lineHeight * line - 1, 20);
                if(top + lineHeight * line > 276 - lineHeight) {
                    graphics.setColor(6510655);
                } else if(top + lineHeight * line < 277 - lineHeight && top + lineHeight * line > 276 - lineHeight * 2) {
                    graphics.setColor(10391912);
                } else if(top + lineHeight * line < 277 - lineHeight * 2) {
                    graphics.setColor(16579764);
                }

                graphics.drawString(text.substring(line * lineLength, (line + 1) * lineLength), 35, top + lineHeight * line, 20);
            } else {
                if(top + lineHeight * line > 276 - lineHeight) {
                    graphics.setColor(2555904);
                } else if(top + lineHeight * line < 277 - lineHeight && top + lineHeight * line > 276 - lineHeight * 2) {
                    graphics.setColor(4128768);
                } else if(top + lineHeight * line < 277 - lineHeight * 2) {
                    graphics.setColor(6553600);
                }

                graphics.drawString(text.substring(line * lineLength, text.length()), 36, top + lineHeight * line, 20);
                graphics.drawString(text.substring(line * lineLength, text.length()), 34, top + lineHeight * line, 20);
                graphics.drawString(text.substring(line * lineLength, text.length()), 35, top + lineHeight * line + 1, 20);
                graphics.drawString(text.substring(line * lineLength, text.length()), 35, top + lineHeight * line - 1, 20);
                if(top + lineHeight * line > 276 - lineHeight) {
                    graphics.setColor(6510655);
                } else if(top + lineHeight * line < 277 - lineHeight && top + lineHeight * line > 276 - lineHeight * 2) {
                    graphics.setColor(10391912);
                } else if(top + lineHeight * line < 277 - lineHeight * 2) {
                    graphics.setColor(16579764);
                }

                graphics.drawString(text.substring(line * lineLength, text.length()), 35, top + lineHeight * line, 20);
                break;
            }
        }

        // Restores the full-screen clip so later drawing is not confined to the text window.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // The scroll ends once the last line's top is above 45 minus one line height, which puts it
        // past the top of the clip.
        if(top + lineHeight * lineCount < 45 - lineHeight) {
            gameMode = 0;
            this.animPhase = 0;
            currentScreen = nextScreen;
        }

        // KEY_POUND skips the scroll; it also clears pageLines, pageSplit and
        // the current key.
        if(isKeyDown(KEY_POUND)) {
            gameMode = 0;
            this.animPhase = 0;
            currentScreen = nextScreen;
            this.pageLines = null;
            this.pageSplit = 0;
            currentKey = 0;
        }

    }

    private void drawStageIntro(Graphics graphics) {
        switch(this.animPhase) {
        case 0:
            inputLocked = true;
            drawHeaderFooter(graphics);
            // Stages 1-3, 5 and 9-11 slide the player from 0 in steps of slideStep (8, 16, 24, 32) and
            // mark the slide done on the frame after reaching 32. Stages 4, 6, 8 and 12 skip the
            // slide. Stage 7 waits for GameScene.introOver and goes straight to phase 1.
            switch(stage) {
            case 1:
                if(this.slideX < 32) {
                    this.slideX += this.slideStep;
                    this.slideDone = 0;
                } else {
                    this.slideDone = 1;
                }
                break;
            case 2:
            case 3:
                if(this.slideX < 32) {
                    this.slideX += this.slideStep;
                    this.slideDone = 0;
                } else {
                    this.slideDone = 1;
                }
                break;
            case 4:
                this.slideDone = 1;
                break;
            case 5:
                if(this.slideX < 32) {
                    this.slideX += this.slideStep;
                    this.slideDone = 0;
                } else {
                    this.slideDone = 1;
                }
                break;
            case 6:
                this.slideDone = 1;
                break;
            case 7:
                if(GameScene.introOver) {
                    this.animPhase = 1;
                }
                break;
            case 8:
                this.slideDone = 1;
                break;
            case 9:
            case 10:
            case 11:
                if(this.slideX < 32) {
                    this.slideX += this.slideStep;
                    this.slideDone = 0;
                } else {
                    this.slideDone = 1;
                }
                break;
            case 12:
                this.slideDone = 1;
            }

            // A sliding player is drawn walking at the new x. Once the slide is done, the
            // player is drawn idle and phase 1 starts with the next call.
            switch(this.slideDone) {
            case 0:
                player.setX(this.slideX);
                if(stage != 7) {
                    player.paintWalking(graphics);
                }
                break;
            case 1:
                if(stage != 7) {
                    player.paintIdle(graphics);
                }

                this.animPhase = 1;
            }
            break;
        case 1:
            inputLocked = true;
            // Centring uses the size stored by the previous call, because sectionWidth and
            // sectionHeight are refreshed only after this line.
            int left = screenWidth / 2 - this.sectionWidth / 2;
            int top = screenHeight / 2 - this.sectionHeight / 2;
            this.sectionWidth = this.sectionImages[this.sectionSlot].getWidth();
            this.sectionHeight = this.sectionImages[this.sectionSlot].getHeight();

            // The switch tests the value before the increment. Values 1 to 4 set the amplitude, and
            // value 5 writes 5 back, so the counter stays at 5 and the amplitude stays at 0.
            switch(this.waveStep++) {
            case 1:
                this.waveAmplitude = 80;
                break;
            case 2:
                this.waveAmplitude = 50;
                break;
            case 3:
                this.waveAmplitude = 20;
                break;
            case 4:
                this.waveAmplitude = 0;
                break;
            case 5:
                this.waveStep = 5;
                break;
            default:
                break;
            }

            if(this.waveAmplitude < 0) {
                this.waveAmplitude = 0;
            }

            // With the amplitude at 0, fadeHoldTicks counts still frames. Most stages show the image
            // on ticks 1-9 and move to phase 2 at tick 10. Stage 7 shows the image on ticks 1-9,
            // dialogTexts[30] on ticks 11-29, and moves to phase 2 from tick 32.
            if(this.waveAmplitude == 0) {
                ++this.fadeHoldTicks;
                if(stage != 7) {
                    if(this.fadeHoldTicks < 10) {
                        graphics.drawImage(this.sectionImages[this.sectionSlot], left, top, 20);
                    } else {
                        this.animPhase = 2;
                    }
                } else if(this.fadeHoldTicks < 10) {
                    graphics.drawImage(this.sectionImages[this.sectionSlot], left, top, 20);
                } else if(this.fadeHoldTicks > 10 && this.fadeHoldTicks < 30) {
                    drawOutlinedText(graphics, dialogTexts[30], screenWidth >> 1, 173 - lineHeight - 5, 17);
                } else if(this.fadeHoldTicks > 31) {
                    this.animPhase = 2;
                }
            } else {
                // Draws the frame one row at a time, shifting each row along a sine wave.
                for(int row = 0; row < this.sectionHeight; ++row) {
                    this.wavePhase += 13;
                    // Shift = amplitude * sin(((row + wavePhase) * 2 % 360) degrees), with degrees
                    // converted by * PI / 180. For example, amplitude 80 at an angle of 90 gives 80
                    // pixels.
                    this.waveShift = FixedMath.toInt(FixedMath.mul(FixedMath.toFixed(this.waveAmplitude), FixedMath.sin(FixedMath.div(FixedMath.mul(FixedMath.toFixed((row + this.wavePhase << 1) % 360), FixedMath.PI), FixedMath.toFixed(180)))));
                    // The clip is one row high, so each drawImage call shows only that row of the
                    // shifted image.
                    graphics.setClip(left + this.waveShift, top + row, this.sectionWidth, 1);
                    graphics.drawImage(this.sectionImages[this.sectionSlot], left + this.waveShift, top, 20);
                }
            }

            drawHeaderFooter(graphics);
            if(stage != 7) {
                player.paintIdle(graphics);
            }
            break;
        case 2:
            // The input lock lifts only when gameMode is 3 and pendingEvent is above 3.
            if(gameMode == 3 && pendingEvent > 3) {
                inputLocked = false;
            } else {
                inputLocked = true;
            }

            if(stage != 7) {
                player.drawHud(graphics);
            }

            this.drawTransition(graphics, 4);
            if(stage != 7) {
                player.paintIdle(graphics);
            }
        }

    }

    /**
     * MIDP calls this when the canvas becomes visible again. With sound on, track 2 restarts in
     * three cases: previousScreen 5 off screen 18; previousScreen 11 on one of the listed screens; or screen
     * 14.
     */
    protected final void showNotify() {
        if(isSoundOn && (this.previousScreen == 5 && currentScreen != 18 || this.previousScreen == 11 && currentScreen != 18 && this.previousScreen != 23 && (currentScreen == 5 || currentScreen == 14 || currentScreen == 19 || currentScreen == 20 || currentScreen == 21 || currentScreen == 11 || currentScreen == 9 || currentScreen == 10) || currentScreen == 14)) {
            SoundManager.instance.playTrack(2, true);
        }

    }

    private void drawLeftIcon(Graphics graphics, int x, int y) {
        // The left icon always uses the fixed x of 4, and its source offset is 0 where the right
        // icon uses 21.
        GameUtil.drawClipped(0, 0, 21, 17, 4, y, graphics, this.softKeyImage, 20, 0);
    }

    private void drawRightIcon(Graphics graphics, int x, int y) {
        GameUtil.drawClipped(21, 0, 21, 17, x, y, graphics, this.softKeyImage, 20, 0);
    }

    private void drawSkipKey(Graphics graphics, int x, int y) {
        // Counts each call in blinkCount and draws skipKeyImage at a fixed position.
        ++this.blinkCount;
        graphics.drawImage(this.skipKeyImage, 89, 290, 20);
    }

    private void drawScrollingBackground(Graphics graphics) {
        // (-width) << 1 equals -2 * width. With a width of 120, layer A's offsets climb from -240
        // and wrap back once they reach 240.
        if(this.cloudAOffsets[0] >= this.cloudAImage.getWidth() << 1) {
            this.cloudAOffsets[0] = -this.cloudAImage.getWidth() << 1;
        }

        if(this.cloudAOffsets[1] >= this.cloudAImage.getWidth() << 1) {
            this.cloudAOffsets[1] = -this.cloudAImage.getWidth() << 1;
        }

        // Layers A, B and C move right by 3, 2 and 1 pixels per frame; layer D moves left by 1 and
        // re-enters at screenWidth.
        this.cloudAOffsets[0] += 3;
        this.cloudAOffsets[1] += 3;
        graphics.drawImage(this.cloudAImage, this.cloudAOffsets[0] + 0, 0, 20);
        graphics.drawImage(this.cloudAImage, this.cloudAOffsets[0] + this.cloudAImage.getWidth(), 0, 20);
        graphics.drawImage(this.cloudAImage, this.cloudAOffsets[1] + 0, 0, 20);
        graphics.drawImage(this.cloudAImage, this.cloudAOffsets[1] + this.cloudAImage.getWidth(), 0, 20);
        if(this.cloudBOffsets[0] >= this.cloudBImage.getWidth() << 1) {
            this.cloudBOffsets[0] = -this.cloudBImage.getWidth() << 1;
        }

        if(this.cloudBOffsets[1] >= this.cloudBImage.getWidth() << 1) {
            this.cloudBOffsets[1] = -this.cloudBImage.getWidth() << 1;
        }

        this.cloudBOffsets[0] += 2;
        this.cloudBOffsets[1] += 2;
        // Each layer is drawn below the one before it, at y equal to the sum of the heights of the
        // layers above.
        graphics.drawImage(this.cloudBImage, this.cloudBOffsets[0] + 0, this.cloudAImage.getHeight(), 20);
        graphics.drawImage(this.cloudBImage, this.cloudBOffsets[0] + this.cloudBImage.getWidth(), this.cloudAImage.getHeight(), 20);
        graphics.drawImage(this.cloudBImage, this.cloudBOffsets[1] + 0, this.cloudAImage.getHeight(), 20);
        graphics.drawImage(this.cloudBImage, this.cloudBOffsets[1] + this.cloudBImage.getWidth(), this.cloudAImage.getHeight(), 20);
        if(this.cloudCOffsets[0] >= this.cloudCImage.getWidth() << 1) {
            this.cloudCOffsets[0] = -this.cloudCImage.getWidth() << 1;
        }

        if(this.cloudCOffsets[1] >= this.cloudCImage.getWidth() << 1) {
            this.cloudCOffsets[1] = -this.cloudCImage.getWidth() << 1;
        }

        ++this.cloudCOffsets[0];
        ++this.cloudCOffsets[1];
        graphics.drawImage(this.cloudCImage, this.cloudCOffsets[0] + 0, this.cloudAImage.getHeight() + this.cloudBImage.getHeight(), 20);
        graphics.drawImage(this.cloudCImage, this.cloudCOffsets[0] + this.cloudCImage.getWidth(), this.cloudAImage.getHeight() + this.cloudBImage.getHeight(), 20);
        graphics.drawImage(this.cloudCImage, this.cloudCOffsets[1] + 0, this.cloudAImage.getHeight() + this.cloudBImage.getHeight(), 20);
        graphics.drawImage(this.cloudCImage, this.cloudCOffsets[1] + this.cloudCImage.getWidth(), this.cloudAImage.getHeight() + this.cloudBImage.getHeight(), 20);
        if(this.cloudDOffsets[0] <= -this.cloudDImage.getWidth() << 1) {
            this.cloudDOffsets[0] = screenWidth;
        }

        if(this.cloudDOffsets[1] <= -this.cloudDImage.getWidth() << 1) {
            this.cloudDOffsets[1] = screenWidth;
        }

        --this.cloudDOffsets[0];
        --this.cloudDOffsets[1];
        graphics.drawImage(this.cloudDImage, this.cloudDOffsets[0] + 0, this.cloudAImage.getHeight() + this.cloudBImage.getHeight() + this.cloudCImage.getHeight(), 20);
        graphics.drawImage(this.cloudDImage, this.cloudDOffsets[0] + this.cloudDImage.getWidth(), this.cloudAImage.getHeight() + this.cloudBImage.getHeight() + this.cloudCImage.getHeight(), 20);
        graphics.drawImage(this.cloudDImage, this.cloudDOffsets[1] + 0, this.cloudAImage.getHeight() + this.cloudBImage.getHeight() + this.cloudCImage.getHeight(), 20);
        graphics.drawImage(this.cloudDImage, this.cloudDOffsets[1] + this.cloudDImage.getWidth(), this.cloudAImage.getHeight() + this.cloudBImage.getHeight() + this.cloudCImage.getHeight(), 20);
        graphics.drawImage(this.personAImage, 0, 23, 20);
        // Anchor 36 (BOTTOM | LEFT) rests the footer on the bottom edge.
        graphics.drawImage(this.personBImage, 0, screenHeight, 36);
        // Shifting left then unsigned right clears the sign bit, so the remainder is never negative
        // and the blink shows on about 1 frame in 50.
        if((this.random.nextInt() << 1 >>> 1) % 50 == 25) {
            graphics.drawImage(this.blinkLeftImage, 0, 213, 20);
            graphics.drawImage(this.blinkRightImage, 43, 213, 20);
        }

    }

    private void handleMenuInput() {
        // Seven entries, 0-6; moving past either end wraps to the other.
        if(isUpPressed() || isLeftPressed()) {
            --this.menuIndex;
            if(this.menuIndex < 0) {
                this.menuIndex = 6;
            }

            currentKey = 0;
        } else if(isDownPressed()) {
            ++this.menuIndex;
            if(this.menuIndex > 6) {
                this.menuIndex = 0;
            }

            currentKey = 0;
        }

        // Accepts either the select action or raw key code -6.
        if(isSelectPressed() || isKeyDown(-6)) {
            switch(this.menuIndex) {
            case 0:
                SoundManager.instance.stopTrack(2);
                // With a save present, a new game goes to screen 17; otherwise it goes directly to
                // screen 18.
                if(hasSave) {
                    currentScreen = 17;
                } else {
                    currentScreen = 18;
                }

                resetGame();
                break;
            case 1:
                if(hasSave) {
                    clearMarks();
                    SoundManager.instance.stopTrack(2);
                    // Read order: stage, unlocked level, selected level, 12 level scores, hint flags 0-5,
                    // player.runes, hint flags 8-10, energy, then a skillLevel byte. Any writer must
                    // use the same order.
                    byte[] saveBytes = GameUtil.loadRecord(recordNames[0]);

                    // Restores the saved game from the first record.
                    try {
                        if(this.hasFlagSave) {
                            byte[] flagBytes = GameUtil.loadRecord(this.saveFileKey);
                            dataInput = new DataInputStream(new ByteArrayInputStream(flagBytes));
                            this.completed = dataInput.readBoolean();
                        }

                        inputStream = new DataInputStream(new ByteArrayInputStream(saveBytes));
                        stage = inputStream.readInt();
                        LevelSelectScreen.unlockedLevel = inputStream.readInt();
                        currentLevel = LevelSelectScreen.unlockedLevel;
                        // An unlocked level of 10 forces stage 12.
                        if(LevelSelectScreen.unlockedLevel == 10) {
                            stage = 12;
                        }

                        // After a return to the title, the stored selected level is read only to keep the stream
                        // aligned; it is replaced by the unlocked level, or by 9 when that is 10.
                        // Otherwise the stored value stays unless it is 10, which maps to the unlocked
                        // level minus 1.
                        if(leftToTitle) {
                            LevelSelectScreen.selectedLevel = inputStream.readInt();
                            LevelSelectScreen.selectedLevel = LevelSelectScreen.unlockedLevel;
                            if(LevelSelectScreen.unlockedLevel == 10) {
                                LevelSelectScreen.selectedLevel = LevelSelectScreen.unlockedLevel - 1;
                            }
                        } else {
                            LevelSelectScreen.selectedLevel = inputStream.readInt();
                            if(LevelSelectScreen.selectedLevel == 10) {
                                LevelSelectScreen.selectedLevel = LevelSelectScreen.unlockedLevel - 1;
                            }
                        }

                        LevelSelectScreen.levelScores[0] = inputStream.readInt();
                        LevelSelectScreen.levelScores[1] = inputStream.readInt();
                        LevelSelectScreen.levelScores[2] = inputStream.readInt();
                        LevelSelectScreen.levelScores[3] = inputStream.readInt();
                        LevelSelectScreen.levelScores[4] = inputStream.readInt();
                        LevelSelectScreen.levelScores[5] = inputStream.readInt();
                        LevelSelectScreen.levelScores[6] = inputStream.readInt();
                        LevelSelectScreen.levelScores[7] = inputStream.readInt();
                        LevelSelectScreen.levelScores[8] = inputStream.readInt();
                        LevelSelectScreen.levelScores[9] = inputStream.readInt();
                        LevelSelectScreen.levelScores[10] = inputStream.readInt();
                        LevelSelectScreen.levelScores[11] = inputStream.readInt();
                        hintsSeen[0] = inputStream.readInt();
                        hintsSeen[1] = inputStream.readInt();
                        hintsSeen[2] = inputStream.readInt();
                        hintsSeen[3] = inputStream.readInt();
                        hintsSeen[4] = inputStream.readInt();
                        hintsSeen[5] = inputStream.readInt();
                        player.runes = inputStream.readInt();
                        hintsSeen[8] = inputStream.readInt();
                        hintsSeen[9] = inputStream.readInt();
                        hintsSeen[10] = inputStream.readInt();
                        player.energy = inputStream.readInt();
                        player.skillLevel = inputStream.readByte();
                    } catch (IOException e) {
                    }

                    // The screen changes and the load restarts even if the read failed.
                    currentScreen = 1;
                    loadStep = 0;
                }
                break;
            case 2:
                this.previousScreen = 5;
                currentScreen = 9;
                this.menuChoice = 0;
                break;
            case 3:
                StartupScreen.openWebsite();
                break;
            case 4:
                this.previousScreen = 5;
                currentScreen = 10;
                break;
            case 5:
                this.previousScreen = 5;
                currentScreen = 11;
                break;
            case 6:
                currentScreen = 8;
                StartupScreen.enter(0, 5);
            }

            currentKey = 0;
        }

    }

    private void handleResetInput() {
        // Confirming resets the game, deletes every save slot and the flag record, clears both save
        // flags and energy, then goes to screen 18.
        if(isSelectPressed() || isKeyDown(-6)) {
            currentScreen = 18;
            resetGame();

            for(int i = 0; i < recordNames.length; ++i) {
                GameUtil.deleteRecord(recordNames[i]);
            }

            GameUtil.deleteRecord(this.saveFileKey);
            this.hasFlagSave = false;
            hasSave = false;
            player.energy = 0;
            currentKey = 0;
        }

        // Key code -7 backs out to screen 5 with the cursor on entry 0, sets titleIntroFrame to the
        // length of titleSequences[1], and restarts track 2 when sound is on.
        if(isKeyDown(-7)) {
            this.menuIndex = 0;
            this.titleIntroFrame = this.titleSequences[1].length;
            currentScreen = 5;
            if(isSoundOn) {
                SoundManager.instance.playTrack(2, true);
            }

            currentKey = 0;
        }

    }

    private static void drawShadowText(Graphics graphics, String text, int x, int y, int anchor) {
        // The outline colour is drawn at four one-pixel offsets and the face on top, always with
        // anchor 65 (BASELINE | HCENTER).
        graphics.setColor(3673100);
        graphics.drawString(text, x - 1, y, 65);
        graphics.drawString(text, x + 1, y, 65);
        graphics.drawString(text, x, y - 1, 65);
        graphics.drawString(text, x, y + 1, 65);
        graphics.setColor(14853017);
        graphics.drawString(text, x, y, 65);
    }

    private static void drawHighlightText(Graphics graphics, String text, int x, int y, int anchor) {
        // The outline comes first, then an extra copy one pixel left in a second colour. The face
        // drawn last leaves that copy visible as a one-pixel left edge.
        graphics.setColor(13790020);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(16777215);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.setColor(16775117);
        graphics.drawString(text, x, y, anchor);
    }

    private static void drawHeaderFooter(Graphics graphics) {
        // Resets the clip first so a clip set by an earlier caller cannot crop the bands.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(2883585);
        // The top band is 47 pixels high with rules at y 44 and 46; the bottom band is 32 pixels
        // high with rules at its top edge and 2 pixels below.
        graphics.fillRect(0, 0, screenWidth, 47);
        graphics.setColor(5706774);
        graphics.drawLine(0, 44, screenWidth, 44);
        graphics.drawLine(0, 46, screenWidth, 46);
        graphics.setColor(2883585);
        graphics.fillRect(0, screenHeight - 32, screenWidth, 32);
        graphics.setColor(5706774);
        graphics.drawLine(0, screenHeight - 32, screenWidth, screenHeight - 32);
        graphics.drawLine(0, screenHeight - 32 + 2, screenWidth, screenHeight - 32 + 2);
    }

    /*
     * This code drives the menu screens of a full-screen game canvas: a scrolling help page, a sound
     * on/off settings page and a pause menu, plus a helper that wraps and scrolls text. The static
     * currentScreen picks the active screen. Each screen method both draws and reads keys in the same
     * call, so it runs once per frame and switches screens by assigning currentScreen. State carries
     * between screens through shared fields such as soundChoice, isSoundOn, aboutScrollY and previousScreen, and
     * every handled key resets currentKey to 0. previousScreen holds the screen the pause menu was
     * opened from, so continue and back can return to it.
     */

    /**
     * 绘制自动换行的文字
     * 
     * @param x             绘制的x坐标
     * @param y             开始绘制的y坐标
     * @param width         所占的宽度
     * @param height        所占的高度
     * @param textY         文字的起始Y
     * @param charsPerLine  每行包含的文字
     * @param lineHeight    行高
     * @param text          文字
     * @param graphics 画笔
     */
    private void drawWrappedText(int x, int y, int width, int height, int textY, int charsPerLine, int lineHeight,
            String text, Graphics graphics) {
        // pageSplit works as a one-time flag: text is split only while it is 0, and later calls
        // reuse pageLines even if text changes, so it must be reset to 0 before new text is
        // split.
        switch (pageSplit) {
        /*
         * 只在第一次调用时拆分文字
         */
        case 0:
            int totalChars = text.length();
            int lineCount = totalChars / charsPerLine;
            // The array is sized before the remainder check. For 25 chars at 10 per line this
            // gives 3 slots and 3 lines (0-10, 10-20, 20-25). For exactly 20 chars slot 2 stays
            // null and is drawn as an empty string. A charsPerLine of 0 throws on the division.
            pageLines = new String[lineCount + 1];
            int remainder = totalChars % charsPerLine;
            if (remainder != 0) {
                lineCount += 1;
            }
            for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                if (totalChars >= (lineIndex + 1) * charsPerLine) {
                    pageLines[lineIndex] = text.substring(lineIndex * charsPerLine, (lineIndex + 1) * charsPerLine);
                } else {
                    pageLines[lineIndex] = text.substring(lineIndex * charsPerLine, text.length());
                }
            }
            pageSplit++;
            break;
        default:
            break;
        }
        graphics.setClip(x, y, width, height);
        if (pageLines == null) {
            return;
        }
        for (int index = 0; index < pageLines.length; index++) {
            /*
             * 只绘制处于指定范围内的行
             */
            if (textY + lineHeight * index > y - lineHeight && textY + lineHeight * index < y + height + lineHeight) {
                if (pageLines[index] == null) {
                    pageLines[index] = "";
                }
                graphics.setColor(16579764);
                graphics.drawString(pageLines[index], x, textY + lineHeight * index, 20);
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // 是否显示上下滚动箭头
        if (textY + lineHeight * (pageLines.length - 1) > y + height - lineHeight) {
            this.canScrollDown = true;
        } else {
            this.canScrollDown = false;
        }
        if (textY < y) {
            this.canScrollUp = true;
        } else {
            this.canScrollUp = false;
        }
    }

    /**
     * 用户关于游戏提示绘制后按键处理
     */
    private void handleScrollInput() {
        // -7 is FullCanvas's right soft key; it leaves for screen 9. Each branch returns, so at
        // most one action is taken per call.
        if (isKeyDown(-7)) {
            currentScreen = 9;
            currentKey = 0;
            return;
        }
        if (isUpPressed() && canScrollUp) {
            upArrowLit = true;
            // Up raises the offset so the text moves down by one line; down lowers it.
            pageScrollY += lineHeight;
            currentKey = 0;
            return;
        }
        if (isRightPressed() && canScrollDown) {
            downArrowLit = true;
            pageScrollY -= lineHeight;
            currentKey = 0;
        }
    }

    /**
     * 绘制帮助界面
     * 
     * @param graphics
     */
    private void drawAboutPage(Graphics graphics) {
        // 重置滚动箭头的高亮
        upArrowLit = false;
        downArrowLit = false;
        // The right soft key exits to screen 5, restarting looping track 2 when sound is on. The
        // scroll flags read here still hold the values from the previous frame, because they are
        // recomputed below.
        if (isKeyDown(-7)) {
            this.titleIntroFrame = this.titleSequences[1].length;
            currentScreen = 5;
            if (isSoundOn) {
                SoundManager.instance.playTrack(2, true);
            }
            currentKey = 0;
        } else if (isUpPressed() && canScrollUp) {
            upArrowLit = true;
            aboutScrollY += lineHeight;
            currentKey = 0;
        } else if (isRightPressed() && canScrollDown) {
            downArrowLit = true;
            aboutScrollY -= lineHeight;
            currentKey = 0;
        }
        // 是否显示上下滚动箭头
        if (aboutScrollY < 0) {
            this.canScrollUp = true;
        } else {
            this.canScrollUp = false;
        }
        // Scrolling stops at a fixed ten lines whatever the text length; with lineHeight 20 the
        // lowest offset is -200.
        if (aboutScrollY > -lineHeight * 10) {
            this.canScrollDown = true;
        } else {
            this.canScrollDown = false;
        }
        drawBackdrop(graphics);
        drawRightIcon(graphics, screenWidth - 18, screenHeight - 21);
        drawHighlightText(graphics, dialogTexts[4], screenWidth >> 1, 33, 17);
        if (this.canScrollDown) {
            // Arrow frames are 11x9 cells of arrowImage. Frame 0 is drawn first and frame 11 is
            // drawn over it as the highlight. The x offset of a quarter of the image width centres
            // one of the two side-by-side frames.
            GameUtil.drawClipped(0, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 267, graphics,
                    arrowImage, 20, GameUtil.TRANS_FLIP_V);
            if (downArrowLit) {
                GameUtil.drawClipped(11, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 267, graphics,
                        arrowImage, 20, GameUtil.TRANS_FLIP_V);
            }
        }
        if (this.canScrollUp) {
            GameUtil.drawClipped(0, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 52, graphics,
                    arrowImage, 20, 0);
            if (upArrowLit) {
                GameUtil.drawClipped(11, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 52, graphics,
                        arrowImage, 20, 0);
            }
        }
        // Text is confined to the band from y 64 to 261, and anchor 17 is TOP|HCENTER.
        graphics.setClip(0, 64, screenWidth, 197);
        for (int index = 0; index < aboutTexts.length; index++) {
            graphics.setColor(16579764);
            graphics.drawString(aboutTexts[index], screenWidth >> 1, 64 + index * lineHeight + aboutScrollY, 17);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * 绘制菜单设置栏
     * 
     * @param graphics
     */
    private void drawSettingsScreen(Graphics graphics) {
        drawBackdrop(graphics);
        drawHighlightText(graphics, dialogTexts[3], screenWidth >> 1, 33, 17);
        drawHighlightText(graphics, dialogTexts[9], (screenWidth >> 1) - 15, (screenHeight >> 1) + 6, 65);
        // soundChoice 0 highlights dialogTexts[10] and 1 highlights dialogTexts[11]; anchor 65 is
        // BASELINE|HCENTER.
        switch (soundChoice) {
        case 0:
            drawHighlightText(graphics, dialogTexts[10], (screenWidth >> 1) + 15,
                    (screenHeight >> 1) - 25 + 20 - 5, 65);
            drawShadowText(graphics, dialogTexts[11], (screenWidth >> 1) + 15, (screenHeight >> 1) + 20 + 5, 65);
            break;
        case 1:
            drawShadowText(graphics, dialogTexts[10], (screenWidth >> 1) + 15,
                    (screenHeight >> 1) - 25 + 20 - 5, 65);
            drawHighlightText(graphics, dialogTexts[11], (screenWidth >> 1) + 15, (screenHeight >> 1) + 20 + 5, 65);
            break;
        default:
            break;
        }
        drawLeftIcon(graphics, 4, screenHeight - 21);
        drawRightIcon(graphics, screenWidth - 18, screenHeight - 21);
        // Back drops an unconfirmed selection by setting soundChoice again from isSoundOn. A previousScreen
        // of 5 returns to screen 5 and starts or stops track 2; any other value returns to the
        // pause menu, screen 7.
        if (isKeyDown(-7)) {
            this.titleIntroFrame = this.titleSequences[1].length;
            // 当点回退后，选项退到上一次的选项
            if (isSoundOn) {
                soundChoice = 0;
                SoundManager.enabled = true;
            } else {
                soundChoice = 1;
            }
            if (this.previousScreen == 5) {
                currentScreen = 5;
                if (isSoundOn) {
                    SoundManager.instance.playTrack(2, true);
                } else {
                    SoundManager.instance.stopTrack(2);
                }
            } else {
                currentScreen = 7;
            }
            currentKey = 0;
            return;
        }
        if (isUpPressed()) {
            // With two options, stepping past either end wraps: up from 0 gives 1 and down from 1
            // gives 0.
            if (--soundChoice < 0) {
                soundChoice = 1;
            }
            currentKey = 0;
            return;
        }
        if (isRightPressed()) {
            if (++soundChoice > 1) {
                soundChoice = 0;
            }
            currentKey = 0;
            return;
        }
        // The left soft key (-6) or select applies the choice, then leaves by the same route as
        // back.
        if (isKeyDown(-6) || isSelectPressed()) {
            switch (soundChoice) {
            case 0:// 确定音效
                SoundManager.enabled = true;
                isSoundOn = true;
                break;
            case 1:// 取消音效
                isSoundOn = false;
                break;
            default:
                break;
            }
            this.titleIntroFrame = this.titleSequences[1].length;
            if (isSoundOn) {
                SoundManager.enabled = true;
                soundChoice = 0;
            } else {
                soundChoice = 1;
            }
            if (this.previousScreen == 5) {
                currentScreen = 5;
                if (isSoundOn) {
                    SoundManager.instance.playTrack(2, true);
                } else {
                    SoundManager.instance.stopTrack(2);
                }
            } else {
                currentScreen = 7;
            }
            currentKey = 0;
        }
    }

    /**
     * Draws the 21x17 frame at x 42 of softKeyImage in the bottom-left corner, then checks for its
     * key.
     */
    private void drawBackButton(Graphics graphics) {
        int y = screenHeight - 21;
        int iconX = 4;
        GameUtil.drawClipped(42, 0, 21, 17, iconX, y, graphics, softKeyImage, 20, 0);
        checkBackPressed();
    }

    /**
     * The current screen is saved in previousScreen before switching to the pause menu, which also
     * resets the selection to row 0 and stops all audio.
     */
    private void checkBackPressed() {
        if (isKeyDown(-6)) {
            inputLocked = false;
            // 把游戏模式保存为上一个游戏模式
            this.previousScreen = currentScreen;
            this.pauseMenuIndex = 0;
            // 停止当前播放的音乐，进入菜单屏
            currentScreen = 7;
            SoundManager.instance.stopAll();
            currentKey = 0;
        }
    }

    /**
     * 绘制主菜单
     * 
     * @param graphics
     */
    private void drawPauseMenu(Graphics graphics) {
        inputLocked = false;
        drawBackdrop(graphics);
        int top = screenHeight / 3;
        // The continue row appears only for these origin screens or when subState is 9; the
        // selected row is then drawn highlighted over its shadow text, 20 pixels per row.
        if (this.previousScreen == 0 || this.previousScreen == 3 || this.previousScreen == 23 || this.previousScreen == 18
                || this.previousScreen == 7 || subState == 9) {
            drawShadowText(graphics, "继续游戏", screenWidth >> 1, top, 65);
        }
        drawShadowText(graphics, "游戏帮助", screenWidth >> 1, top + 20, 65);
        drawShadowText(graphics, "游戏设置", screenWidth >> 1, top + 40, 65);
        drawShadowText(graphics, "回主菜单", screenWidth >> 1, top + 60, 65);
        drawHighlightText(graphics, menuLabels[this.pauseMenuIndex], screenWidth >> 1, top + this.pauseMenuIndex * 20, 65);
        drawLeftIcon(graphics, 4, screenHeight - 21);
        drawRightIcon(graphics, screenWidth - 18, screenHeight - 21);
        // The right soft key resumes the remembered screen. Screen 1 is handled here but has no
        // continue row, and an unlisted previousScreen leaves currentScreen at 7.
        if (isKeyDown(-7)) {
            if (this.previousScreen == 18) {
                currentScreen = 18;
            } else if (this.previousScreen == 0) {
                currentScreen = 0;
                this.gameOverStep = 4;
                if (gameMode == 0) {
                    inputLocked = true;
                }
            } else if (this.previousScreen == 1) {
                currentScreen = 1;
            } else if (this.previousScreen == 3) {
                currentScreen = 3;
            } else if (this.previousScreen == 23) {
                currentScreen = 23;
            } else if (this.previousScreen == 7) {
                currentScreen = 7;
            }
            // Track 0 restarts only in gameMode 1 with subState 0, and never when returning to
            // screen 23.
            if (subState == 0 && gameMode == 1 && isSoundOn && this.previousScreen != 23) {
                SoundManager.instance.playTrack(0, false);
            }
            if (this.previousScreen == 23 && isSoundOn && this.creditsPlaying) {
                SoundManager.instance.playTrack(1, false);
            }
            currentKey = 0;
        }
        if (isUpPressed()) {
            // Without a continue row the range is 1 to 3, so up from 1 gives 0, which is below 1,
            // and wraps to 3.
            this.pauseMenuIndex--;
            if (this.previousScreen == 0 || this.previousScreen == 3 || this.previousScreen == 23 || this.previousScreen == 18
                    || this.previousScreen == 7) {
                if (this.pauseMenuIndex < 0) {
                    this.pauseMenuIndex = 3;
                }
            } else if (this.pauseMenuIndex < 1) {
                this.pauseMenuIndex = 3;
            }
            currentKey = 0;
        }
        if (isRightPressed()) {
            this.pauseMenuIndex++;
            if (this.previousScreen == 0 || this.previousScreen == 3 || this.previousScreen == 23 || this.previousScreen == 18
                    || this.previousScreen == 7) {
                if (this.pauseMenuIndex > 3) {
                    this.pauseMenuIndex = 0;
                }
            } else if (this.pauseMenuIndex > 3) {
                this.pauseMenuIndex = 1;
            }
            currentKey = 0;
        }
        if (isKeyDown(-6) || isSelectPressed()) {
            switch (this.pauseMenuIndex) {
            case 0:
                if (this.previousScreen == 0) {
                    currentScreen = 0;
                    this.gameOverStep = 4;
                    if (gameMode == 0) {
                        inputLocked = true;
                    }
                } else if (this.previousScreen == 3) {
                    currentScreen = 3;
                } else if (this.previousScreen == 23) {
                    currentScreen = 23;
                } else if (this.previousScreen == 18) {
                    currentScreen = 18;
                } else if (this.previousScreen == 7) {
                    currentScreen = 7;
                }
                if (subState == 0 && gameMode == 1 && isSoundOn && this.previousScreen != 23) {
                    SoundManager.instance.playTrack(0, false);
                }
                if (this.previousScreen == 23 && isSoundOn && this.creditsPlaying) {
                    SoundManager.instance.playTrack(1, false);
                }
                break;
            case 1:// 游戏帮助
                currentScreen = 9;
                this.menuChoice = 0;
                break;
            case 2:// 游戏设置
                currentScreen = 10;
                break;
            // Returning to the main menu sets leftToTitle and goes to screen 5. If the menu came
            // from screen 23, completed is set before saveCompletion runs.
            case 3:// 返回主菜单
                leftToTitle = true;
                currentScreen = 5;
                if (isSoundOn) {
                    SoundManager.instance.playTrack(2, true);
                }
                if (this.previousScreen == 23) {
                    this.completed = true;
                    saveCompletion();
                }
                break;
            default:
                break;
            }
            currentKey = 0;
        }
    }

    /*
     * Draws several screens of a full-screen Nokia canvas game and moves the game's shared static
     * state between them. A stat tally reveals its rows over time, then advances the level and saves.
     * A scrolling message box marks an event as seen, and a playing phase charges a counter and then
     * steps to the next stage. A flame-like effect is drawn at the foot of the screen. The methods
     * pass results through static fields such as currentScreen, stage, gameMode, scrollY, hintsSeen
     * and the LevelSelectScreen fields rather than return values, so each call both paints and changes
     * state; they are called once per frame, their timers count frames, and resetGame restores the
     * shared state for a new game.
     */

    /**
     * Draws the end-of-level tally, one more row every 10 frames, and on a press either shows all
     * rows at once or leaves the screen. It stores score as the level score, picks the next
     * screen, advances currentLevel and saves the game.
     */
    private void drawResultScreen(Graphics graphics, int firstStat, int secondStat, int thirdStat, int fourthStat, int score) {
        ++this.tallyFrames;
        drawBackdrop(graphics);
        this.drawLeftIcon(graphics, 4, screenHeight - 21);
        drawHighlightText(graphics, dialogTexts[32], 86, 50, 20);
        // The five branches differ only in how many rows are drawn: 1 row below 10 frames, 2 below
        // 20, 3 below 30, 4 below 40, then all 5.
        if (this.tallyFrames < 10) {
            if (this.isFlightStage) {
                // Rows start at y 100 (60 + 40); anchor 20 is TOP|LEFT for labels at x 30, and
                // anchor 24 is TOP|RIGHT for values ending 39 pixels from the right edge.
                drawOutlinedText(graphics, dialogTexts[14], 30, 60 + 0 + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + 0 + 40, 24);
            } else {
                drawOutlinedText(graphics, dialogTexts[14], 30, 60 + 0 + 40, 20);
                drawOutlinedText(graphics, firstStat + dialogTexts[15], screenWidth - 39, 60 + 0 + 40, 24);
            }
        } else if (this.tallyFrames >= 10 && this.tallyFrames < 20) {
            if (this.isFlightStage) {
                drawOutlinedText(graphics, dialogTexts[14], 30, 60 + 0 + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + 0 + 40, 24);
            } else {
                drawOutlinedText(graphics, dialogTexts[14], 30, 60 + 0 + 40, 20);
                drawOutlinedText(graphics, firstStat + dialogTexts[15], screenWidth - 39, 60 + 0 + 40, 24);
            }

            // Row y is 100 + 2·lineHeight × row; with lineHeight 10 the five rows sit at 100, 120,
            // 140, 160 and 180.
            if (this.isBossStage) {
                drawOutlinedText(graphics, dialogTexts[16], 30, 60 + (lineHeight + lineHeight) + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + (lineHeight + lineHeight) + 40, 24);
            } else {
                drawOutlinedText(graphics, dialogTexts[16], 30, 60 + (lineHeight + lineHeight) + 40, 20);
                drawOutlinedText(graphics, secondStat + dialogTexts[17], screenWidth - 39, 60 + (lineHeight + lineHeight) + 40, 24);
            }
        } else if (this.tallyFrames >= 20 && this.tallyFrames < 30) {
            if (this.isFlightStage) {
                drawOutlinedText(graphics, dialogTexts[14], 30, 60 + 0 + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + 0 + 40, 24);
            } else {
                drawOutlinedText(graphics, dialogTexts[14], 30, 60 + 0 + 40, 20);
                drawOutlinedText(graphics, firstStat + dialogTexts[15], screenWidth - 39, 60 + 0 + 40, 24);
            }

            if (this.isBossStage) {
                drawOutlinedText(graphics, dialogTexts[16], 30, 60 + (lineHeight + lineHeight) + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + (lineHeight + lineHeight) + 40, 24);
                // Shift binds more loosely than +, so this is (2·lineHeight) << 1, four
                // lineHeights below the first row, which is the third row.
                drawOutlinedText(graphics, dialogTexts[18], 30, 60 + (lineHeight + lineHeight << 1) + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + (lineHeight + lineHeight << 1) + 40, 24);
            } else {
                drawOutlinedText(graphics, dialogTexts[16], 30, 60 + (lineHeight + lineHeight) + 40, 20);
                drawOutlinedText(graphics, secondStat + dialogTexts[17], screenWidth - 39, 60 + (lineHeight + lineHeight) + 40, 24);
                if (this.isFlightStage) {
                    drawOutlinedText(graphics, dialogTexts[18], 30, 60 + (lineHeight + lineHeight << 1) + 40, 20);
                    drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + (lineHeight + lineHeight << 1) + 40, 24);
                } else {
                    drawOutlinedText(graphics, dialogTexts[18], 30, 60 + (lineHeight + lineHeight << 1) + 40, 20);
                    drawOutlinedText(graphics, thirdStat + dialogTexts[19], screenWidth - 39, 60 + (lineHeight + lineHeight << 1) + 40, 24);
                }
            }
        } else if (this.tallyFrames >= 30 && this.tallyFrames < 40) {
            if (this.isFlightStage) {
                drawOutlinedText(graphics, dialogTexts[14], 30, 60 + 0 + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + 0 + 40, 24);
            } else {
                drawOutlinedText(graphics, dialogTexts[14], 30, 60 + 0 + 40, 20);
                drawOutlinedText(graphics, firstStat + dialogTexts[15], screenWidth - 39, 60 + 0 + 40, 24);
            }

            if (this.isBossStage) {
                drawOutlinedText(graphics, dialogTexts[16], 30, 60 + (lineHeight + lineHeight) + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + (lineHeight + lineHeight) + 40, 24);
            } else {
                drawOutlinedText(graphics, dialogTexts[16], 30, 60 + (lineHeight + lineHeight) + 40, 20);
                drawOutlinedText(graphics, secondStat + dialogTexts[17], screenWidth - 39, 60 + (lineHeight + lineHeight) + 40, 24);
            }

            if (this.isBossStage) {
                drawOutlinedText(graphics, dialogTexts[18], 30, 60 + (lineHeight + lineHeight << 1) + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + (lineHeight + lineHeight << 1) + 40, 24);
            } else if (this.isFlightStage) {
                drawOutlinedText(graphics, dialogTexts[18], 30, 60 + (lineHeight + lineHeight << 1) + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + (lineHeight + lineHeight << 1) + 40, 24);
            } else {
                drawOutlinedText(graphics, dialogTexts[18], 30, 60 + (lineHeight + lineHeight << 1) + 40, 20);
                drawOutlinedText(graphics, thirdStat + dialogTexts[19], screenWidth - 39, 60 + (lineHeight + lineHeight << 1) + 40, 24);
            }

            // The fourth value has no hiding flag and is always printed once its row is shown.
            drawOutlinedText(graphics, dialogTexts[20], 30, 60 + (lineHeight + lineHeight) * 3 + 40, 20);
            drawOutlinedText(graphics, fourthStat + dialogTexts[21], screenWidth - 39, 60 + (lineHeight + lineHeight) * 3 + 40, 24);
        } else if (this.tallyFrames >= 40) {
            if (this.isFlightStage) {
                drawOutlinedText(graphics, dialogTexts[14], 30, 60 + 0 + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + 0 + 40, 24);
            } else {
                drawOutlinedText(graphics, dialogTexts[14], 30, 60 + 0 + 40, 20);
                drawOutlinedText(graphics, firstStat + dialogTexts[15], screenWidth - 39, 60 + 0 + 40, 24);
            }

            if (this.isBossStage) {
                drawOutlinedText(graphics, dialogTexts[16], 30, 60 + (lineHeight + lineHeight) + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + (lineHeight + lineHeight) + 40, 24);
            } else {
                drawOutlinedText(graphics, dialogTexts[16], 30, 60 + (lineHeight + lineHeight) + 40, 20);
                drawOutlinedText(graphics, secondStat + dialogTexts[17], screenWidth - 39, 60 + (lineHeight + lineHeight) + 40, 24);
            }

            if (this.isBossStage) {
                drawOutlinedText(graphics, dialogTexts[18], 30, 60 + (lineHeight + lineHeight << 1) + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + (lineHeight + lineHeight << 1) + 40, 24);
            } else if (this.isFlightStage) {
                drawOutlinedText(graphics, dialogTexts[18], 30, 60 + (lineHeight + lineHeight << 1) + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + (lineHeight + lineHeight << 1) + 40, 24);
            } else {
                drawOutlinedText(graphics, dialogTexts[18], 30, 60 + (lineHeight + lineHeight << 1) + 40, 20);
                drawOutlinedText(graphics, thirdStat + dialogTexts[19], screenWidth - 39, 60 + (lineHeight + lineHeight << 1) + 40, 24);
            }

            drawOutlinedText(graphics, dialogTexts[20], 30, 60 + (lineHeight + lineHeight) * 3 + 40, 20);
            drawOutlinedText(graphics, fourthStat + dialogTexts[21], screenWidth - 39, 60 + (lineHeight + lineHeight) * 3 + 40, 24);
            // The score row is the last one and appears only once tallyFrames reaches 40.
            if (this.isBossStage) {
                drawOutlinedText(graphics, dialogTexts[22], 30, 60 + (lineHeight + lineHeight) * 4 + 40, 20);
                drawOutlinedText(graphics, "×××", screenWidth - 39, 60 + (lineHeight + lineHeight) * 4 + 40, 24);
            } else {
                drawOutlinedText(graphics, dialogTexts[22], 30, 60 + (lineHeight + lineHeight) * 4 + 40, 20);
                drawOutlinedText(graphics, score + dialogTexts[23], screenWidth - 39, 60 + (lineHeight + lineHeight) * 4 + 40, 24);
            }
        }

        // Runs on every frame, not only on exit, so the stored score always matches the one on
        // screen; stage 2 writes levelScores[0].
        LevelSelectScreen.levelScores[stage - 2] = score;
        // Key code -6 acts like select. The first press while rows are still appearing jumps to
        // the full tally, and a press after that leaves the tally.
        if (isSelectPressed() || isKeyDown(-6)) {
            if (this.tallyFrames < 40) {
                this.tallyFrames = 40;
            } else {
                if (this.tallyFrames >= 40) {
                    // Selected level 9 without completion goes to screen 23; every other case
                    // returns to screen 1.
                    if (!this.completed && LevelSelectScreen.selectedLevel == 9) {
                        currentScreen = 23;
                    } else if (this.completed || LevelSelectScreen.selectedLevel == 10) {
                        currentScreen = 1;
                    } else if (!this.completed && LevelSelectScreen.selectedLevel < 9) {
                        currentScreen = 1;
                    }

                    currentKey = 0;
                }

                // When advancing is allowed, currentLevel steps up by one and stops at 10, and
                // currentStage takes the unlocked level. A currentLevel outside 1..10 is left as
                // it is.
                if (LevelSelectScreen.canAdvance) {
                    switch (currentLevel) {
                        case 1:
                            currentLevel = 2;
                            this.currentStage = LevelSelectScreen.unlockedLevel;
                            break;
                        case 2:
                            currentLevel = 3;
                            this.currentStage = LevelSelectScreen.unlockedLevel;
                            break;
                        case 3:
                            currentLevel = 4;
                            this.currentStage = LevelSelectScreen.unlockedLevel;
                            break;
                        case 4:
                            currentLevel = 5;
                            this.currentStage = LevelSelectScreen.unlockedLevel;
                            break;
                        case 5:
                            currentLevel = 6;
                            this.currentStage = LevelSelectScreen.unlockedLevel;
                            break;
                        case 6:
                            currentLevel = 7;
                            this.currentStage = LevelSelectScreen.unlockedLevel;
                            break;
                        case 7:
                            currentLevel = 8;
                            this.currentStage = LevelSelectScreen.unlockedLevel;
                            break;
                        case 8:
                            currentLevel = 9;
                            this.currentStage = LevelSelectScreen.unlockedLevel;
                            break;
                        // Finishing level 9 also unlocks level 10 before it is copied into
                        // currentStage.
                        case 9:
                            LevelSelectScreen.unlockedLevel = 10;
                            currentLevel = 10;
                            this.currentStage = LevelSelectScreen.unlockedLevel;
                            break;
                        case 10:
                            currentLevel = 10;
                            this.currentStage = LevelSelectScreen.unlockedLevel;
                    }
                } else {
                    // Without an advance, both counters fall back to the highest unlocked level.
                    currentLevel = LevelSelectScreen.unlockedLevel;
                    this.currentStage = LevelSelectScreen.unlockedLevel;
                }

                // Saves after every exit except when currentLevel is 11.
                if (currentLevel != 11) {
                    this.saveGame();
                }
            }

            currentKey = 0;
        }

    }

    /**
     * Draws the text four times, offset by one pixel left, right, up and down in dark red, then
     * once in pale yellow on top, giving a one-pixel outline.
     */
    private static void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor) {
        graphics.setColor(0x640000);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.setColor(0xfcfcb4);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Level 10 always counts as 100; otherwise integer division truncates, e.g. Player2.fragments 7
     * and maxFragments 12 give 700 / 12 = 58.
     */
    private static int computePercent() {
        return LevelSelectScreen.selectedLevel == 10 ? 100 : Player2.fragments * 100 / maxFragments;
    }

    /**
     * Returns true while blinkCount / period is even: with period 5, counts 0–4 are on, 5–9 off,
     * and so on. period must be nonzero, and blinkCount is not advanced here.
     */
    private boolean blinkOn(int period, int extra) {
        if (this.blinkCount / period % 2 == 0) {
            return true;
        } else {
            if (this.blinkCount >= Integer.MAX_VALUE) {
                this.blinkCount = 0;
            }

            return false;
        }
    }

    /**
     * Draws a framed box and shows text nine characters per line through a 163×50 window, two
     * 25-pixel lines at a time. Each select press scrolls up 50 pixels. When the last line has
     * left the window, it marks hintsSeen[pendingEvent], resets the scroll and sets gameMode to
     * 2.
     */
    public static void drawMessageBox(Graphics graphics, String text) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        // The frame is a black rectangle with three coloured fills nested inside it, each one
        // pixel smaller on every side.
        graphics.fillRect(29, 100 + 38, 183, 80);
        graphics.setColor(8796931);
        graphics.fillRect(30, 100 + 39, 181, 78);
        graphics.setColor(14460251);
        graphics.fillRect(31, 100 + 40, 179, 76);
        graphics.setColor(3543300);
        graphics.fillRect(32, 100 + 41, 177, 74);
        graphics.drawImage(dialogCornerImage, 30, 100 + 39, 20);
        GameUtil.drawImageDirect(graphics, dialogCornerImage, 229 - 30, 276 - 72, 20, GameUtil.TRANS_MIRROR | GameUtil.TRANS_FLIP_V);
        graphics.drawImage(arrowImage2, 113, 100 + 108, 20);
        // With scrollY at its starting 52 the first line sits at y 157, the top edge of the clip
        // below.
        int textY = scrollY + 100 + 5;
        byte textX = 41;
        byte lineSpacing = 25;
        byte anchor = 20;
        byte charsPerLine = 9;
        // Clips the text to y 157..206, so only lines whose y falls in that band are visible.
        graphics.setClip(textX, 157, 163, 50);
        int length = text.length();
        // Rounds up: 20 characters give 3 lines of 9, 9 and 2.
        int lineCount = length / charsPerLine;
        if (length % charsPerLine != 0) {
            ++lineCount;
        }

        for (int line = 0; line < lineCount; ++line) {
            // A short last line is drawn with the remaining characters only; when the length is an
            // exact multiple of 9, the last line takes the normal path.
            if (text.length() < (line + 1) * charsPerLine) {
                graphics.setColor(15322225);
                graphics.drawString(text.substring(line * charsPerLine, text.length()), textX, textY + lineSpacing * line, anchor);
                break;
            }

            graphics.setColor(15322225);
            graphics.drawString(text.substring(line * charsPerLine, (line + 1) * charsPerLine), textX, textY + lineSpacing * line, anchor);
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        // the message is done once its last line has scrolled above the text area
        if (textY + lineSpacing * (lineCount - 1) < 157) {
            // The finish check runs before this frame's press is applied, so the press that
            // scrolls the last line away takes effect on the next call.
            hintsSeen[pendingEvent] = 1;
            scrollY = 52;
            if (subState == 2) {
                // Hides the hint box if a puzzle is shown as a message closes
                // during subState 2.
                if (puzzleShown[0] || puzzleShown[1] || puzzleShown[2] || puzzleShown[3]) {
                    LevelController.showHint = false;
                }
            }

            gameMode = 2;
        }

        if (isSelectPressed()) {
            scrollY -= 50;
            currentKey = 0;
        }

    }

    /**
     * Chooses which hintsSeen entry the next finished message box marks.
     */
    public static void setPendingEvent(int index) {
        pendingEvent = index;
    }

    /**
     * Runs only while exitState is 2. It paints the playing scene and charges exitCharge by 16 per frame
     * up to 162, then counts 16 more frames at full energy before moving stage on by one.
     */
    private void updateStageExit(Graphics graphics) {
        switch (exitState) {
            case 2:
                inputLocked = true;
                if (stage != 7) {
                    player.drawHud(graphics);
                }

                // Stage 7 draws the GameScene animation in place of the player's back layer; the
                // HUD is skipped too.
                if (stage != 7) {
                    player.paintIdle(graphics);
                } else {
                    GameScene.instance.drawAnimation(graphics);
                }

                // Starting from 0, exitCharge reaches 160 after 10 calls and is capped at 162 on the
                // 11th; exitHoldFrames then passes 15 on the 16th capped call if it started at 0.
                this.exitCharge += 16;
                if (this.exitCharge > 162) {
                    this.exitCharge = 162;
                    ++exitHoldFrames;
                    if (exitHoldFrames > 15) {
                        currentKey = 0;
                        // Stages 1–11 advance by one and set levelAdvancePending. The step into stages 4 and
                        // 6 goes to screen 2, every other step to screen 22, and stage 12 only
                        // switches to screen 22. Neither exitCharge nor exitHoldFrames is cleared here.
                        switch (stage) {
                            case 1:
                                stage = 2;
                                this.levelAdvancePending = true;
                                currentScreen = 22;
                                inputLocked = false;
                                break;
                            case 2:
                                stage = 3;
                                this.levelAdvancePending = true;
                                currentScreen = 22;
                                inputLocked = false;
                                break;
                            case 3:
                                stage = 4;
                                this.levelAdvancePending = true;
                                currentScreen = 2;
                                inputLocked = false;
                                break;
                            case 4:
                                stage = 5;
                                this.levelAdvancePending = true;
                                currentScreen = 22;
                                inputLocked = false;
                                break;
                            case 5:
                                stage = 6;
                                this.levelAdvancePending = true;
                                currentScreen = 2;
                                inputLocked = false;
                                break;
                            case 6:
                                stage = 7;
                                this.levelAdvancePending = true;
                                currentScreen = 22;
                                inputLocked = false;
                                break;
                            case 7:
                                stage = 8;
                                this.levelAdvancePending = true;
                                currentScreen = 22;
                                inputLocked = false;
                                break;
                            case 8:
                                stage = 9;
                                this.levelAdvancePending = true;
                                currentScreen = 22;
                                inputLocked = false;
                                break;
                            case 9:
                                stage = 10;
                                this.levelAdvancePending = true;
                                currentScreen = 22;
                                inputLocked = false;
                                break;
                            case 10:
                                stage = 11;
                                this.levelAdvancePending = true;
                                currentScreen = 22;
                                inputLocked = false;
                                break;
                            case 11:
                                stage = 12;
                                this.levelAdvancePending = true;
                                inputLocked = false;
                                currentScreen = 22;
                                break;
                            case 12:
                                currentScreen = 22;
                                inputLocked = false;
                        }
                    }
                }

                drawHeaderFooter(graphics);
        }

    }

    /**
     * Clears cleared-level flags, message flags and level scores, resets the player and level
     * counters, and restores the message scroll, ready for a fresh game. player must already be
     * set, since its methods are called here.
     */
    private static void resetGame() {
        int index = LevelSelectScreen.unlockShown.length;

        while (--index >= 0) {
            LevelSelectScreen.unlockShown[index] = false;
        }

        index = hintsSeen.length;

        while (--index >= 0) {
            hintsSeen[index] = 0;
        }

        index = LevelSelectScreen.levelScores.length;

        while (--index >= 0) {
            LevelSelectScreen.levelScores[index] = 0;
        }

        player.resetEnergy();
        player.setFacingRight();
        LevelSelectScreen.unlockedLevel = 1;
        LevelSelectScreen.selectedLevel = 1;
        scrollY = 52;
        LevelSelectScreen.resetProgress();
        leftToTitle = false;
        exitHoldFrames = 0;
        currentLevel = 1;
    }

    /**
     * Draws a flame-like strip 63 pixels high across the bottom of the screen. The first call only
     * builds the palette, random source and heat grid and runs 25 warm-up steps so the flames have
     * already risen. Every later call advances the grid one step and maps each heat byte through
     * the palette to an ARGB pixel.
     */
    private void drawFireEffect(Graphics graphics) {
        if (this.firePalette == null) {
            // first call: build the palette and the random heat source, then warm up the buffer
            this.effectWidth = screenWidth;
            this.effectHeight = 63;
            this.firePalette = new int[this.effectHeight << 1];
            this.heatSource = new byte[(this.effectHeight + 2) * this.effectWidth];
            this.heatBuffer = new byte[(this.effectHeight + 2) * this.effectWidth];
            int paletteSize = this.effectHeight << 1;
            Random random = new Random(System.currentTimeMillis());
            int sourceSize = this.effectWidth * this.effectHeight;

            int i;
            for (i = 0; i < sourceSize; ++i) {
                // nextInt() % 126 lies in -125..125, so its absolute value is 0..125: a valid
                // palette index that also fits in a signed byte.
                this.heatSource[i] = (byte) Math.abs(random.nextInt() % paletteSize);
            }

            // The palette runs black to red over entries 0..30, then red to yellow over 31..62,
            // and the last band fills 63..125.
            i = this.effectHeight << 1;
            int middle = this.effectHeight;
            int quarter = this.effectHeight >> 1;
            fillGradient(this.firePalette, 0, quarter, 0, 220, 0, 0, 0, 0);
            fillGradient(this.firePalette, quarter, middle, 220, 220, 0, 220, 0, 0);
            fillGradient(this.firePalette, middle, i, 220, 220, 220, 220, 128, 255);
            // Sized for all 65 grid rows, though only the first 63 are filled and drawn.
            this.effectPixels = new int[this.effectWidth * (this.effectHeight + 2)];

            // Warm-up: each step lets heat rise one more row, so 25 steps show flames on the first
            // drawn frame.
            for (i = 0; i < 25; ++i) {
                this.stepHeat();
            }
        } else {
            this.stepHeat();
            int pixel = 0;

            for (int row = 0; row < this.effectHeight; ++row) {
                for (int column = 0; column < this.effectWidth; ++column) {
                    // Heat is never negative and at most 125, so it always indexes inside the
                    // 126-entry palette.
                    this.effectPixels[pixel] = this.firePalette[this.heatBuffer[pixel]];
                    ++pixel;
                }
            }

            // Draws from the top of the pixel array with scan length equal to the width, placing
            // the 63 rows flush with the bottom edge.
            graphics.drawRGB(this.effectPixels, 0, this.effectWidth, 0, screenHeight - this.effectHeight, this.effectWidth, this.effectHeight, false);
        }

    }

    // Feeds two fresh rows of random heat at the bottom and lets each cell cool towards the average of its neighbours below.
    private void stepHeat() {
        // Cycles 0..62, so each step feeds different random rows from heatSource.
        this.feedRow = (this.feedRow + 1) % this.effectHeight;
        int bottom = this.effectWidth * this.effectHeight;
        int sourceOffset = this.feedRow * this.effectWidth;
        // Copies two rows starting at row feedRow into grid rows 63 and 64; heatSource has 65
        // rows, so feedRow 62 still stays in bounds.
        System.arraycopy(this.heatSource, sourceOffset, this.heatBuffer, bottom, this.effectWidth << 1);

        // Updates rows 1 to 62 from the top down. Each cell reads only rows below it, which this
        // pass has not yet touched, so it uses the previous step's values. Row 0 is never written
        // and stays at heat 0.
        for (int cell = this.effectWidth; cell < bottom; ++cell) {
            int heat = this.heatBuffer[cell + (this.effectWidth << 1)];
            // At column 0 the left read lands on the last cell of the previous row, and at the
            // last column the right read lands on the first cell of the next row.
            int left = this.heatBuffer[cell - 1 + this.effectWidth];
            int below = this.heatBuffer[cell + this.effectWidth];
            int right = this.heatBuffer[cell + 1 + this.effectWidth];
            heat += left + below + right;
            // Averages the four cells and cools by one: 100, 80, 90 and 110 sum to 380, and 380 >>
            // 2 = 95, stored as 94. Heat fades as it rises and never drops below 0.
            heat >>= 2;
            this.heatBuffer[cell] = heat > 0 ? (byte) (heat - 1) : 0;
        }

    }

    /**
     * Fills palette entries from..to-1 with opaque colours interpolated from the start components;
     * the alpha byte is 255, so drawRGB shows them fully opaque.
     */
    private static void fillGradient(int[] palette, int from, int to, int startRed, int endRed, int startGreen, int endGreen, int startBlue, int endBlue) {
        int count = to - from;
        int redRange = 220 - startRed;
        int greenRange = endGreen - startGreen;
        int blueRange = endBlue - startBlue;

        for (int i = 0; i < count; ++i) {
            // In the first band (from 0, to 31, startRed 0), entry 15 gets red 15 × 220 / 31 = 106
            // with integer division.
            int red = startRed + i * redRange / count;
            int green = startGreen + i * greenRange / count;
            int blue = startBlue + i * blueRange / count;
            palette[from + i] = 255 << 24 | red << 16 | green << 8 | blue;
        }

    }

    /**
     * Plays the ending sequence one frame per call: fade-out, fading texts,
     * then the scrolling text.
     */
    private void paintAnimation(Graphics g) {
        if (endingStep == 0) {
            drawResultScreen(g, Monster.defeats, Player2.fragments,
                    6 * (player.skillLevel - 1) + player.runes, stageTime,
                    computePercent());
            drawOverlay(g, 0, 0, screenWidth, screenHeight, 0);
            ++endingStep;
        } else if (endingStep == 1) {
            drawResultScreen(g, Monster.defeats, Player2.fragments,
                    6 * (player.skillLevel - 1) + player.runes, stageTime,
                    computePercent());
            drawOverlay(g, 0, 0, screenWidth, screenHeight, 570425344);
            ++endingStep;
        } else if (endingStep == 2) {
            drawResultScreen(g, Monster.defeats, Player2.fragments,
                    6 * (player.skillLevel - 1) + player.runes, stageTime,
                    computePercent());
            drawOverlay(g, 0, 0, screenWidth, screenHeight, 1140850688);
            ++endingStep;
        } else if (endingStep == 3) {
            drawResultScreen(g, Monster.defeats, Player2.fragments,
                    6 * (player.skillLevel - 1) + player.runes, stageTime,
                    computePercent());
            drawOverlay(g, 0, 0, screenWidth, screenHeight, 1711276032);
            ++endingStep;
        } else if (endingStep == 4) {
            drawResultScreen(g, Monster.defeats, Player2.fragments,
                    6 * (player.skillLevel - 1) + player.runes, stageTime,
                    computePercent());
            drawOverlay(g, 0, 0, screenWidth, screenHeight, -2013265920);
            ++endingStep;
        } else if (endingStep == 5) {
            drawResultScreen(g, Monster.defeats, Player2.fragments,
                    6 * (player.skillLevel - 1) + player.runes, stageTime,
                    computePercent());
            drawOverlay(g, 0, 0, screenWidth, screenHeight, -1442840576);
            ++endingStep;
        } else if (endingStep == 6) {
            drawResultScreen(g, Monster.defeats, Player2.fragments,
                    6 * (player.skillLevel - 1) + player.runes, stageTime,
                    computePercent());
            drawOverlay(g, 0, 0, screenWidth, screenHeight, -872415232);
            ++endingStep;
        } else if (endingStep == 7) {
            drawResultScreen(g, Monster.defeats, Player2.fragments,
                    6 * (player.skillLevel - 1) + player.runes, stageTime,
                    computePercent());
            drawOverlay(g, 0, 0, screenWidth, screenHeight, -301989888);
            ++endingStep;
        } else if (endingStep >= 8 && endingStep <= 22) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            ++endingStep;
        } else if (endingStep == 23) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawShadowedText(32, 94, screenWidth, screenHeight, 95, 9,
                    lineHeight, dialogTexts[35], g, 1638400, 4144941);
            ++endingStep;
        } else if (endingStep == 24) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawShadowedText(32, 94, screenWidth, screenHeight, 95, 9,
                    lineHeight, dialogTexts[35], g, 3276800, 8289882);
            ++endingStep;
        } else if (endingStep == 25) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawShadowedText(32, 94, screenWidth, screenHeight, 95, 9,
                    lineHeight, dialogTexts[35], g, 4915200, 12434823);
            ++endingStep;
        } else if (endingStep >= 26 && endingStep <= 35 + holdFrames) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawShadowedText(32, 94, screenWidth, screenHeight, 95, 9,
                    lineHeight, dialogTexts[35], g, 6553600, 16579764);
            ++endingStep;
        } else if (endingStep == 36 + holdFrames) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawShadowedText(32, 94, screenWidth, screenHeight, 95, 9,
                    lineHeight, dialogTexts[35], g, 4915200, 12434823);
            ++endingStep;
        } else if (endingStep == 37 + holdFrames) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawShadowedText(32, 94, screenWidth, screenHeight, 95, 9,
                    lineHeight, dialogTexts[35], g, 3276800, 8289882);
            ++endingStep;
        } else if (endingStep == 38 + holdFrames) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawShadowedText(32, 94, screenWidth, screenHeight, 95, 9,
                    lineHeight, dialogTexts[35], g, 1638400, 4144941);
            ++endingStep;
        } else if (endingStep >= 39 + holdFrames && endingStep <= 48 + holdFrames) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            ++endingStep;
        } else if (endingStep == 49 + holdFrames) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawShadowedText(32, 114, screenWidth, screenHeight, 115, 9,
                    lineHeight, dialogTexts[36], g, 1638400, 4144941);
            ++endingStep;
        } else if (endingStep == 50 + holdFrames) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawShadowedText(32, 114, screenWidth, screenHeight, 115, 9,
                    lineHeight, dialogTexts[36], g, 3276800, 8289882);
            ++endingStep;
        } else if (endingStep == 51 + holdFrames) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawShadowedText(32, 114, screenWidth, screenHeight, 115, 9,
                    lineHeight, dialogTexts[36], g, 4915200, 12434823);
            ++endingStep;
        } else if (endingStep >= 52 + holdFrames
                && endingStep <= 61 + holdFrames + holdFrames) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawShadowedText(32, 114, screenWidth, screenHeight, 115, 9,
                    lineHeight, dialogTexts[36], g, 6553600, 16579764);
            ++endingStep;
        } else if (endingStep == 62 + holdFrames + holdFrames) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawShadowedText(32, 114, screenWidth, screenHeight, 115, 9,
                    lineHeight, dialogTexts[36], g, 4915200, 12434823);
            ++endingStep;
        } else if (endingStep == 63 + holdFrames + holdFrames) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawShadowedText(32, 114, screenWidth, screenHeight, 115, 9,
                    lineHeight, dialogTexts[36], g, 3276800, 8289882);
            ++endingStep;
        } else if (endingStep == 64 + holdFrames + holdFrames) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawShadowedText(32, 114, screenWidth, screenHeight, 115, 9,
                    lineHeight, dialogTexts[36], g, 1638400, 4144941);
            ++endingStep;
        } else if (endingStep >= 65 + holdFrames + holdFrames
                && endingStep <= 74 + holdFrames + holdFrames) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            ++endingStep;
        } else if (endingStep == 75 + holdFrames + holdFrames) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(1638400);
            g.drawString(dialogTexts[37], 1 + (screenWidth >> 1),
                    screenHeight >> 1, 65);
            g.drawString(dialogTexts[37], -1 + (screenWidth >> 1),
                    screenHeight >> 1, 65);
            g.drawString(dialogTexts[37], screenWidth >> 1, 1 + (screenHeight >> 1),
                    65);
            g.drawString(dialogTexts[37], screenWidth >> 1, -1 + (screenHeight >> 1),
                    65);
            g.setColor(4144941);
            g.drawString(dialogTexts[37], screenWidth >> 1, screenHeight >> 1, 65);
            ++endingStep;
        } else if (endingStep == 76 + holdFrames + holdFrames) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(3276800);
            g.drawString(dialogTexts[37], 1 + (screenWidth >> 1),
                    screenHeight >> 1, 65);
            g.drawString(dialogTexts[37], -1 + (screenWidth >> 1),
                    screenHeight >> 1, 65);
            g.drawString(dialogTexts[37], screenWidth >> 1, 1 + (screenHeight >> 1),
                    65);
            g.drawString(dialogTexts[37], screenWidth >> 1, -1 + (screenHeight >> 1),
                    65);
            g.setColor(8289882);
            g.drawString(dialogTexts[37], screenWidth >> 1, screenHeight >> 1, 65);
            ++endingStep;
        } else if (endingStep == 77 + holdFrames + holdFrames) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(4915200);
            g.drawString(dialogTexts[37], 1 + (screenWidth >> 1),
                    screenHeight >> 1, 65);
            g.drawString(dialogTexts[37], -1 + (screenWidth >> 1),
                    screenHeight >> 1, 65);
            g.drawString(dialogTexts[37], screenWidth >> 1, 1 + (screenHeight >> 1),
                    65);
            g.drawString(dialogTexts[37], screenWidth >> 1, -1 + (screenHeight >> 1),
                    65);
            g.setColor(12434823);
            g.drawString(dialogTexts[37], screenWidth >> 1, screenHeight >> 1, 65);
            ++endingStep;
        } else if (endingStep >= 78 + holdFrames + holdFrames
                && endingStep <= 87 + holdFrames + holdFrames + holdFrames) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(6553600);
            g.drawString(dialogTexts[37], 1 + (screenWidth >> 1),
                    screenHeight >> 1, 65);
            g.drawString(dialogTexts[37], -1 + (screenWidth >> 1),
                    screenHeight >> 1, 65);
            g.drawString(dialogTexts[37], screenWidth >> 1, 1 + (screenHeight >> 1),
                    65);
            g.drawString(dialogTexts[37], screenWidth >> 1, -1 + (screenHeight >> 1),
                    65);
            g.setColor(16579764);
            g.drawString(dialogTexts[37], screenWidth >> 1, screenHeight >> 1, 65);
            ++endingStep;
        } else if (endingStep == 88 + holdFrames + holdFrames + holdFrames) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(4915200);
            g.drawString(dialogTexts[37], 1 + (screenWidth >> 1),
                    screenHeight >> 1, 65);
            g.drawString(dialogTexts[37], -1 + (screenWidth >> 1),
                    screenHeight >> 1, 65);
            g.drawString(dialogTexts[37], screenWidth >> 1, 1 + (screenHeight >> 1),
                    65);
            g.drawString(dialogTexts[37], screenWidth >> 1, -1 + (screenHeight >> 1),
                    65);
            g.setColor(12434823);
            g.drawString(dialogTexts[37], screenWidth >> 1, screenHeight >> 1, 65);
            ++endingStep;
        } else if (endingStep == 89 + holdFrames + holdFrames + holdFrames) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(3276800);
            g.drawString(dialogTexts[37], 1 + (screenWidth >> 1),
                    screenHeight >> 1, 65);
            g.drawString(dialogTexts[37], -1 + (screenWidth >> 1),
                    screenHeight >> 1, 65);
            g.drawString(dialogTexts[37], screenWidth >> 1, 1 + (screenHeight >> 1),
                    65);
            g.drawString(dialogTexts[37], screenWidth >> 1, -1 + (screenHeight >> 1),
                    65);
            g.setColor(8289882);
            g.drawString(dialogTexts[37], screenWidth >> 1, screenHeight >> 1, 65);
            ++endingStep;
        } else if (endingStep == 90 + holdFrames + holdFrames + holdFrames) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(1638400);
            g.drawString(dialogTexts[37], 1 + (screenWidth >> 1),
                    screenHeight >> 1, 65);
            g.drawString(dialogTexts[37], -1 + (screenWidth >> 1),
                    screenHeight >> 1, 65);
            g.drawString(dialogTexts[37], screenWidth >> 1, 1 + (screenHeight >> 1),
                    65);
            g.drawString(dialogTexts[37], screenWidth >> 1, -1 + (screenHeight >> 1),
                    65);
            g.setColor(4144941);
            g.drawString(dialogTexts[37], screenWidth >> 1, screenHeight >> 1, 65);
            ++endingStep;
        } else if (endingStep == 91 + holdFrames + holdFrames + holdFrames) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawFireEffect(g);
            drawScrollingText(g, dialogTexts[31], 5);
            SoundManager.instance.playTrack(1, false);
            ++endingStep;
        } else if (endingStep >= 92 + holdFrames + holdFrames + holdFrames) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawFireEffect(g);
            drawScrollingText(g, dialogTexts[31], 5);
            ++endingStep;
        }
        drawBackButton(g);
    }

    /**
     * Draws word-wrapped text that scrolls up by itself; once it has scrolled
     * out, stores the completion flag and switches to screen 5.
     */
    private void drawScrollingText(Graphics g, String text, int nextState) {
        creditsPlaying = true;
        int lineStride = font.getHeight();
        creditsScrollY -= 2;
        int visibleWidth = screenWidth;
        int visibleHeight = screenHeight - 55;
        int centerX = screenWidth >> 1;
        int baseY = creditsScrollY + 60;
        switch (creditsSplit) {
        case 0:
            // wrap the text into lines once
            String fullText = text;
            Font textFont = font;
            int cursor = 0;
            int lineStart = 0;
            int lineWidth = 0;
            int textLength = fullText.length();
            int maxLineWidth = 170;
            int avgLineLength = textFont.stringWidth(fullText)
                    / maxLineWidth;
            Vector textBuffer = new Vector(avgLineLength, 4);
            while (cursor < textLength) {
                char pendingChar = '\u0000';
                while (cursor < textLength) {
                    char nextChar = fullText.charAt(cursor);
                    if (nextChar == '\n') {
                        break;
                    }
                    int charWidth = textFont.charWidth(nextChar);
                    if (lineWidth + charWidth > maxLineWidth) {
                        break;
                    }
                    lineWidth += charWidth;
                    cursor++;
                }

                boolean carryChar = false;
                if (cursor < textLength) {
                    switch (fullText.charAt(cursor)) {
                    case '\n':
                    case 32:
                        break;
                    default:
                        carryChar = true;
                        pendingChar = fullText.charAt(cursor);
                    }
                }

                String line = cursor > lineStart ? fullText.substring(
                        lineStart, cursor) : "";
                textBuffer.addElement(line);
                cursor++;
                lineStart = cursor;
                if (carryChar) {
                    // the char that did not fit starts the next line
                    lineStart--;
                    lineWidth = textFont.charWidth(pendingChar);
                } else {
                    lineWidth = 0;
                }
            }

            String[] lines = new String[textBuffer.size()];
            for (int i = 0; i < lines.length; i++) {
                lines[i] = (String) textBuffer.elementAt(i);
            }

            this.lines = lines;
            creditsSplit++;
            break;
        default:
            break;
        }

        g.setClip(0, 30, visibleWidth, visibleHeight);
        int lineCount = this.lines.length;
        for (int i = 0; i < lineCount; i++) {
            int y = baseY + (lineStride * i);
            if (y > visibleHeight + 30 - lineStride) {
                g.setColor(14776954);
            } else {
                if (y < (visibleHeight + 30 - lineStride) + 1
                        && y > visibleHeight + 30 - (lineStride * 2)) {
                    g.setColor(13942719);
                } else {
                    if (y < (visibleHeight + 30 - (lineStride * 2)) + 1) {
                        g.setColor(16777215);
                    }
                }
            }
            g.drawString(this.lines[i], centerX, y, 65);
        }

        g.setClip(0, 0, screenWidth, screenHeight);
        if (baseY + (lineStride * lineCount) < 30 - lineStride) {
            SoundManager.instance.stopTrack(1);
            creditsPlaying = false;
            currentScreen = 5;
            completed = true;
            saveCompletion();
            if (isSoundOn) {
                SoundManager.instance.playTrack(2, true);
            }
            this.lines = null;
            creditsSplit = 0;
        }
    }

    /**
     * Renders text in chunks of 9 characters per line with an outline.
     */
    private static void drawShadowedText(int x, int clipY, int clipWidth,
            int clipHeight, int startY, int charsPerLine, int lineSpacing,
            String text, Graphics g, int shadowColor, int textColor) {
        g.setClip(32, clipY, clipWidth, clipHeight);
        int textLength = text.length();
        int lineCount = textLength / 9;
        if (textLength % 9 != 0) {
            lineCount++;
        }

        for (int i = 0; i < lineCount; i++) {
            if (text.length() >= (i + 1) * 9) {
                g.setColor(shadowColor);
                g.drawString(text.substring(i * 9, (i + 1)
                        * 9), 33, startY + (i * lineSpacing), 20);
                g.drawString(text.substring(i * 9, (i + 1)
                        * 9), 31, startY + (i * lineSpacing), 20);
                g.drawString(text.substring(i * 9, (i + 1)
                        * 9), 32, (startY + (i * lineSpacing)) + 1,
                        20);
                g.drawString(text.substring(i * 9, (i + 1)
                        * 9), 32, startY + (i * lineSpacing) - 1, 20);
                g.setColor(textColor);
                g.drawString(text.substring(i * 9, (i + 1)
                        * 9), 32, startY + (i * lineSpacing), 20);
            } else {
                g.setColor(shadowColor);
                g.drawString(text.substring(i * 9, text.length()),
                        33, startY + (i * lineSpacing), 20);
                g.drawString(text.substring(i * 9, text.length()),
                        31, startY + (i * lineSpacing), 20);
                g.drawString(text.substring(i * 9, text.length()),
                        32, (startY + (i * lineSpacing)) + 1, 20);
                g.drawString(text.substring(i * 9, text.length()),
                        32, startY + (i * lineSpacing) - 1, 20);
                g.setColor(textColor);
                g.drawString(text.substring(i * 9, text.length()),
                        32, startY + (i * lineSpacing), 20);
                break;
            }
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Saves the completion flag under the save key.
     */
    private void saveCompletion() {
        hasFlagSave = true;
        try {
            buffer = new ByteArrayOutputStream();
            output = new DataOutputStream(buffer);
            output.writeBoolean(completed);
            output.flush();
            GameUtil.saveRecord(saveFileKey, buffer.toByteArray());
            output.close();
            buffer.close();
        } catch (IOException e) {
        }

    }

    /**
     * Draws the background image into four quadrants, mirrored and flipped.
     */
    private static void drawBackdrop(Graphics g) {
        g.drawImage(loadBackground, 0, 0, 20);
        GameUtil.drawImageDirect(g, loadBackground, screenWidth / 2, 0, 20,
                GameUtil.TRANS_MIRROR);
        GameUtil.drawImageDirect(g, loadBackground, 0,
                loadBackground.getHeight(), 20, GameUtil.TRANS_FLIP_V);
        GameUtil.drawImageDirect(g, loadBackground, screenWidth / 2,
                loadBackground.getHeight(), 20, GameUtil.TRANS_ROT180);
    }

    /**
     * Sets current game state/screen.
     */
    public static void setScreen(int screen) {
        currentScreen = screen;
    }

    /**
     * Checks key -6; clears the key when it is pressed.
     */
    public static boolean isConfirmPressed() {
        if (isKeyDown(-6)) {
            currentKey = 0;
            return true;
        }
        return false;
    }

    /**
     * Checks key -7; clears the key when it is pressed.
     */
    public static boolean isBackPressed() {
        if (isKeyDown(-7)) {
            currentKey = 0;
            return true;
        }
        return false;
    }

    /**
     * Enables sound effects.
     */
    public static void enableSound() {
        soundChoice = 0;
        isSoundOn = true;
    }

    /**
     * Disables sound effects.
     */
    public static void disableSound() {
        soundChoice = 1;
        isSoundOn = false;
    }
}
