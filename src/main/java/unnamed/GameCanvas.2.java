/*
 * Sets up the game's full-screen canvas and loads, once at construction, the state and artwork the
 * rest of the game reads from its fields. The constructor records the owning MIDlet and the screen
 * size in static fields, creates the shared Player2 and MapView, then loads images from two
 * resource packages, along with pdat/fdat/mdat sprite data, sound players and enemy sprites. It
 * ends by checking for a saved game. Many fields are public static, so other classes read and
 * change this state directly rather than through an instance.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Set true by the constructor only when the record named recordNames[0] can be loaded; it
     * stays false if no such record exists.
     */
    public static boolean hasSave = false;
    /**
     * Eleven record names; only index 0 is read here, as the test for whether a save exists.
     */
    public static final String[] recordNames = new String[]{"RMSHW_0", "RMSHW_1", "RMSHW_2", "RMSHW_3", "RMSHW_4", "RMSHW_5", "RMSHW_6", "RMSHW_7", "RMSHW_8", "RMSHW_9", "RMSHW_10"};
    private final Font font;
    /**
     * Filled from getWidth/getHeight after setFullScreenMode(true), so the values reflect the
     * full-screen canvas size.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Starts at 1, but the constructor sets it to 4 before anything else can read it through this
     * class.
     */
    private static int currentScreen = 1;
    public static int gameMode = 0;
    /**
     * Static and public, so whichever GameCanvas was built last is the one whose camera and player
     * other code sees.
     */
    public static MapView camera = null;
    public static Player2 player = null;
    private static int lineHeight;
    public static MIDlet midlet;
    public static MIDlet midlet2;
    /**
     * The alter image and its three data tables are loaded together in one branch, so they are
     * either all set or all null.
     */
    private Image alterImage = null;          // mc.pkg / alter.png
    private short[] alterPositions;           // /alter.pdat
    private short[][] alterFrames;            // /alter.fdat
    private short[][] alterMaps;              // /alter.mdat
    private Image levelUpImage1 = null;             // mc.pkg / levelup_1.png
    private Image itemImage = null;                 // mc.pkg / levelup_2.png
    private Image boardImage = null;                // mc.pkg / levelup_3.png
    private static Image loadBackground = null;     // mc.pkg / loadback.png
    private static Image barFrame = null;           // mc.pkg / loadback2.png
    private static Image titleImage = null;         // mc.pkg / loading.png
    private Image backgroundImage = null;
    private Image backIcon = null;      // mc.pkg / keyImg.png
    private Image frameImage = null;    // mc.pkg / mb_c.png
    private Image arrowImage = null;    // mc.pkg / uparrow.png
    /**
     * Position, frame and map tables for the mb_c.png sheet, filled in one branch keyed on
     * frameOffsets being null.
     */
    private short[] frameOffsets;
    private short[][] mbCFrames;
    private short[][] levelData;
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
    private int menuIndex;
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
     */
    private int[] boundsA = new int[]{0, 348};
    private int[] boundsB = new int[]{0, 348};
    private int[] boundsC = new int[]{0, 348};
    private int[] boundsD = new int[]{0, 348};
    private Random random = new Random();
    public static DataInputStream inputStream = null;
    private int frameCount;
    private int maxSpeed = 64;
    private boolean canScrollDown;
    private boolean canScrollUp;
    private boolean downBlink;
    private boolean isDialogShown;
    private int cursorPos;
    public static boolean isSoundOn;
    private static int choice;
    private int menuGroup;
    private int menuIndex2;
    private String[] menuLabels = new String[]{"继续游戏", "游戏帮助", "游戏设置", "回主菜单"};
    private int subMenuIndex;
    public static int currentLevel = 1;
    private int currentStage = 1;
    private static long lastSecond;
    private static int anchorY;
    private boolean isBossStage = false;
    private boolean isFireHeld = false;
    private int blinkCount = 0;
    private static Image badgeImage = null;    // mc.pkg / dialogkok.png
    private static Image arrowImage2 = null;   // mc.pkg / dialogfive.png
    /**
     * The last entry is an empty string, and two entries hold the same text, so code indexing by
     * position still finds a string at each index.
     */
    public static final String[] hintTexts = new String[]{    "当收集的技能球填满技能槽，提示圆环亮时，就可按“#”键释放一次雷暴技能。可以连续攒满三个雷暴，逐一释放消灭敌人。", "沿途搜集全出现的地图碎片，未知的谜底等待着你…", "收集并恢复主角一定的生命值。", "收集一定数量的技能符文，就可开启技能的更高级别，获得更强的技能攻击力。", "“站住，乌古斯！可恶，别跑。”乌古斯趁巴图不备，调头往亡虫之洞逃去。", "“可恶，又让它跑了。看来要巧妙的用雷暴和连续技配合，才能将乌古斯消灭掉。”", "操作方向键，拼出规则图形，打开石门。", "通过4、6键选择，5键确认。按照规则排列顺序，点按符文开启石门。", "提示圆环已经亮了，遇到敌人时按“#”键，释放雷暴技能看看它的效果。", "当敌人比较多或比较强时，按“0”键防御也是很有效的。", "当敌人比较多或比较强时，按“0”键防御也是很有效的。", ""};
    private static int scrollY = 52;
    public static int nextState;
    /**
     * Twelve counters, all zero at class load; being static, they are not reset when a new canvas
     * is built.
     */
    public static int[] stats = new int[]{0,0,0,0,0,0,0,0,0,0,0,0};
    public static int money;
    private int energy;
    private static int lastKey;
    public static int currentLevel2;
    private int stageCount = 1;
    private int stageLevel = 1;
    private int[] mapIndexes = null;
    private int[] alterMapData = null;
    private byte[] heatSource;
    private byte[] heatBuffer;
    private int cooldown = 0;
    private int deathTimer;
    private int holdFrames = 20;
    private int barTarget = -185;
    private boolean bonusPending = false;
    public static boolean extendedSave = false;
    private Image blinkImage = null;    // mc.pkg / keyJumpOverImg.png
    private String[] lines = null;
    private int saveIndex = 0;
    /**
     * Four held-key flags shared statically, so any class can test them without a canvas
     * reference.
     */
    public static boolean[] keysDown = new boolean[4];
    private ByteArrayOutputStream buffer = null;
    private DataOutputStream output = null;
    /**
     * Record key separate from recordNames, so data saved under it does not affect the hasSave
     * check.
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
     * The constructor must run before any code that uses midlet, screenWidth, screenHeight, player
     * or camera, because it is what assigns them.
     */
    public GameCanvas(MIDlet app) {
        Display.getDisplay(app);
        Font.getFont(0, 0, 8);
        // Full-screen mode is turned on before getWidth/getHeight are read, so the stored size
        // covers the whole display.
        this.setFullScreenMode(true);
        midlet = app;
        midlet2 = app;
        currentScreen = 4;
        Font.getFont(0, 0, 8);
        midlet = app;
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        // The player has to exist before loadImages is called on it; changing this order would end
        // in a NullPointerException.
        player = new Player2();
        font = Font.getFont(0, 0, 8);
        camera = new MapView();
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

        if (titleImage == null) {
            titleImage = GameUtil.loadImage(RESOURCE_MC, "loading.png");
        }

        // Read after font is assigned, since getHeight needs the font object; lineHeight is static
        // and shared by every instance.
        lineHeight = font.getHeight();
        // alterImage is an instance field set to null in its declaration, so in a new canvas this
        // branch always runs and loads the image and all three alter tables.
        if (alterImage == null) {
            alterImage = GameUtil.loadImage(RESOURCE_MC, "alter.png");
            alterPositions = GameUtil.readPicFile("/alter.pdat");
            alterFrames = GameUtil.readFdatFile("/alter.fdat");
            alterMaps = GameUtil.readMdatFile("/alter.mdat");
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
        byte[] saveData;
        // Only a non-null result sets hasSave; a missing record leaves it false, and saveData
        // itself is not used further.
        if ((saveData = GameUtil.loadRecord(recordNames[0])) != null) {
            hasSave = true;
        }

        if (backIcon == null) {
            backIcon = GameUtil.loadImage(RESOURCE_MC, "keyImg.png");
        }

        if (blinkImage == null) {
            blinkImage = GameUtil.loadImage(RESOURCE_MC, "keyJumpOverImg.png");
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

        if (frameImage == null) {
            frameImage = GameUtil.loadImage(RESOURCE_MC, "mb_c.png");
        }

        // Reading the mb_c tables is keyed on frameOffsets alone, so mbCFrames and levelData are
        // set in the same pass.
        if (frameOffsets == null) {
            frameOffsets = GameUtil.readPicFile("/mb_c.pdat");
            mbCFrames = GameUtil.readFdatFile("/mb_c.fdat");
            levelData = GameUtil.readMdatFile("/mb_c.mdat");
        }

        if (arrowImage == null) {
            arrowImage = GameUtil.loadImage(RESOURCE_MC, "uparrow.png");
        }

        // badgeImage and arrowImage2 are static like the loading screens, so they are loaded once
        // and shared by all instances.
        if (badgeImage == null) {
            badgeImage = GameUtil.loadImage(RESOURCE_MC, "dialogkok.png");
        }

        if (arrowImage2 == null) {
            arrowImage2 = GameUtil.loadImage(RESOURCE_MC, "dialogfive.png");
        }
    }

}
