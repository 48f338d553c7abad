import javax.microedition.lcdui.Font;

/**
 * Global mutable state shared across the game; singletons are set by their constructors and are
 * null before those run.
 */
final class GameConfig {
   static boolean paused = false;
   static int viewWidth = 128;
   static int viewHeight = 128;
   static int scrollX = 0;
   static int scrollY = 0;
   /**
    * bufferSize must cover one full object record: 67 bytes past five slots plus 32 more is 99.
    */
   static byte bufferSize = 99;
   /**
    * slotsPerObject sizes every ObjectDef and shifts the record layout, so changing it changes the
    * object file format.
    */
   static byte slotsPerObject = 5;
   static byte objectCount = 40;
   static byte unitLimit = 40;
   static byte effectLimit = 40;
   /**
    * gridSize is the slot count per unit group; every group loop iterates exactly this many.
    */
   static byte gridSize = 18;
   static byte difficulty = 0;
   static byte startHealth = 20;
   static byte musicOn = 0;
   static byte soundOn = 0;
   static int[] touchPosition = new int[2];
   static boolean vibrationDisabled = false;
   static byte levelIndex = 0;
   static byte stage = 0;
   static byte vibrateOn = 0;
   static byte showHints = 0;
   static byte playerSpeed = 48;
   static byte hintShown = 0;
   static byte paidFlag = 0;
   static int score = 0;
   static byte lives = 3;
   static byte cursorX = 0;
   static byte cursorY = 0;
   static byte selectedUnit = 0;
   static byte fireFrames = 0;
   static byte targetY = 0;
   static byte pressedKey = 0;
   static boolean gameOver = false;
   static int frameCounter = 0;
   static int tickCount = 0;
   static boolean loadedFlag = false;
   static boolean networkReady = false;
   static boolean sessionActive = false;
   static boolean soundEnabled = true;
   static int nextSerial = 0;
   static Font smallFont;
   static Font largeFont;
   static int menuIndex = 0;
   static int menuCount = 0;
   static int menuTop = 0;
   static boolean upPressed = false;
   static boolean downPressed = false;
   static boolean leftPressed = false;
   static boolean rightPressed = false;
   static boolean firePressed = false;
   static boolean leftRepeat = false;
   static boolean rightRepeat = false;
   static StageLoader player;
   static TileMap canvas;
   static BattleField world;
   static ObjectScripts mainMenu;
   static RotationTable rotation;
   static PlayerSpawn sound;
   static MainState keys;
   static MessageQueue level;
   static Animator animator;
   static FadeTransition transition;
   static TextResources settings;
   /**
    * Colors are 0xRRGGBB integers, e.g. 16711680 is pure red.
    */
   static int colorRed = 16711680;
   static int colorYellow = 16776960;
   static int colorBlue = 6579455;
   static int colorWhite = 16777215;
   static int colorBlack = 0;
   static int colorClear = 0;
   static int colorOrange = 16752640;
   static boolean savedFlag = false;
   static int bonusCount = 0;
}
