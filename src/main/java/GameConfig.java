/*
 * Holds settings, counters, input flags and the main objects as static fields that the rest of the
 * program reads and writes directly. Registry fields are filled by their objects' constructors, as
 * BattleField and RotationTable do, so each stays null until its object exists. The sizes here
 * also fix the layout of the object records that BattleField reads.
 */
import javax.microedition.lcdui.Font;

final class GameConfig {
   static boolean paused = false;
   static int viewWidth = 128;
   static int viewHeight = 128;
   static int scrollX = 0;
   static int scrollY = 0;
   /**
    * Must equal the object record length, 54 + 9 * slotsPerObject, which is 99 with 5 slots. As a
    * byte it stays below 128, which caps slotsPerObject at 8.
    */
   static byte bufferSize = 99;
   /**
    * Sets the trigger array length in every ObjectDef and the trigger block size when records are
    * parsed.
    */
   static byte slotsPerObject = 5;
   static byte objectCount = 40;
   static byte unitLimit = 40;
   static byte effectLimit = 40;
   /**
    * Slots per actor group in BattleField, and so the number of defenders that one resolveCombat
    * call tests.
    */
   static byte gridSize = 18;
   static byte levelCount = 0;
   static byte splashLength = 20;
   static byte livesOption = 0;
   static byte terrainKills = 0;
   static int[] touchPosition = new int[2];
   static boolean invulnerable = false;
   static byte controlEnabled = 0;
   static byte firingEnabled = 0;
   static byte introOver = 0;
   static byte flickerTick = 0;
   static byte playerSpeed = 48;
   static byte spawnSide = 0;
   static byte introRunning = 0;
   /**
    * Raised in resolveCombat by the cost of each object it destroys.
    */
   static int score = 0;
   static byte lives = 3;
   static byte rapidFire = 0;
   static byte cursorY = 0;
   static byte fireInterval = 0;
   static byte fireFrames = 0;
   static byte screenMode = 0;
   static byte currentLevel = 0;
   static boolean levelEnding = false;
   static int levelEndTick = 0;
   static int tickCount = 0;
   static boolean loadedFlag = false;
   static boolean networkReady = false;
   static boolean sessionActive = false;
   static boolean trackRunning = true;
   static int nextSerial = 0;
   static Font smallFont;
   static Font largeFont;
   static int fontBaseline = 0;
   static int helpLineHeight = 0;
   static int menuLineHeight = 0;
   static boolean upPressed = false;
   static boolean downPressed = false;
   static boolean leftPressed = false;
   static boolean rightPressed = false;
   static boolean firePressed = false;
   static boolean leftRepeat = false;
   static boolean rightRepeat = false;
   static StageLoader stageLoader;
   static TileMap canvas;
   static BattleField world;
   static ObjectScripts objectScripts;
   static RotationTable rotation;
   static PlayerSpawn playerSpawn;
   static MainState mainState;
   static MessageQueue messageQueue;
   static Animator animator;
   static FadeTransition transition;
   static TextResources textResources;
   static int colorRed = 16711680;
   static int colorYellow = 16776960;
   static int colorBlue = 6579455;
   static int colorWhite = 16777215;
   static int colorBlack = 0;
   static int highlightColor = 0;
   static int colorOrange = 16752640;
   static boolean loading = false;
   static int loadProgress = 0;
}
