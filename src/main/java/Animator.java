/*
 * Runs the game on one full-screen canvas. A thread runs `run`, which does one step of game or
 * menu logic and then paints the frame at once with `repaint` and `serviceRepaints`. `paint` draws
 * whichever screen `GameConfig.screenMode` picks: 2 for the splash, 1 for the game and 0 for the
 * menus. `paint` also holds frames at least 50 ms apart and sets `needsRepaint` so that `run`
 * takes its next step. Key events only set flags in `GameConfig`, which the logic reads and
 * clears. The two soft keys hold `Notice` commands, and `handleCommand` turns them into fire
 * presses, pause or resume calls on the midlet, or a return to the menu.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements `Runnable` so `run` can be the game loop's thread body. The constructor must run
 * first, since it registers this canvas in `GameConfig` and builds the fonts and soft-key commands
 * that `run` and `paint` use.
 */
final class Animator extends FullCanvas implements Runnable {

    /**
     * Fills the left soft key when `softKeyState` is 0 and the right when it is 1, then flips the
     * state, so calls alternate sides. For example, from an empty pair with state 0, adding exit
     * and then pause puts exit on the left and pause on the right, and the state is 0 again.
     */
    public final void addCommand(Notice command) {
        if(softKeyState == 0) {
            leftCommand = command;
        } else if(softKeyState == 1) {
            rightCommand = command;
        }
        softKeyState++;
        if(softKeyState == 2) {
            softKeyState = 0;
        }
    }

    /**
     * Matches by reference, so only the exact `Notice` held on a key is cleared. The state then
     * points at the right key only when the left is filled and the right is empty. For example,
     * removing back from the right while start is on the left gives state 1, so the next add fills
     * the right key again. When both keys are filled the state is 0, so a further add replaces the
     * left command.
     */
    public final void removeCommand(Notice command) {
        if(command == leftCommand) {
            leftCommand = null;
        } else if(command == rightCommand) {
            rightCommand = null;
        }

        if(rightCommand == null && leftCommand != null) {
            softKeyState = 1;
        } else {
            softKeyState = 0;
        }
    }


    /**
     * Picks which soft key the next `addCommand` fills: 0 is the left key and 1 is the right.
     */
    private int softKeyState = 0;
    /**
     * Commands bound to the left key (code -6) and the right key (code -7). A null command matches
     * no branch in `handleCommand`, so that key does nothing.
     */
    private Notice leftCommand = null;
    private Notice rightCommand = null;

    /**
     * Edge flags for the soft keys. A press runs its command only when the flag is true, and
     * `keyReleased` sets it back, so holding a soft key fires its command once.
     */
    private boolean leftKeyUp = true;
    private boolean rightKeyUp = true;

    /**
     * Built once in the constructor and compared by reference in `handleCommand`, so no other
     * `Notice` instance can stand in for them.
     */
    Notice startCommand;
    Notice backCommand;
    Notice pauseCommand;
    Notice resumeCommand;
    Notice exitCommand;

    /**
     * Key events only set flags, and run reads them on its next step. UP sets upPressed, DOWN
     * downPressed, LEFT leftPressed, RIGHT rightPressed and FIRE firePressed, and the number
     * keys set the same flags. Each flag stays true until keyReleased clears it; menu code also
     * clears them itself so one press moves one step.
     */
    public final void keyPressed(int keyCode) {
        // `getGameAction` returns 0 for keys with no game action. Those fall through to the raw
        // key-code switch below.
        switch(getGameAction(keyCode)) {
            case 0:
                // keys without a game action: soft keys and the number pad
                switch(keyCode) {
                    // The press sets `rightKeyUp` to false whether or not the command ran, so
                    // auto-repeated presses do nothing until a release.
                    case -7: if(rightKeyUp) { handleCommand(rightCommand); } rightKeyUp = false; break;
                    case -6: if(leftKeyUp) { handleCommand(leftCommand); } leftKeyUp = false; break;
                    // The number keys 2, 4, 6 and 8 feed the same direction flags as the game
                    // actions. No number key sets `firePressed`.
                    case KEY_NUM2: GameConfig.upPressed = true; break;
                    case KEY_NUM4: GameConfig.leftPressed = true; break;
                    case KEY_NUM6: GameConfig.rightPressed = true; break;
                    case KEY_NUM8: GameConfig.downPressed = true; break;
                }
                break;
            case UP: GameConfig.upPressed = true; break;
            case LEFT: GameConfig.leftPressed = true; break;
            case RIGHT: GameConfig.rightPressed = true; break;
            case DOWN: GameConfig.downPressed = true; break;
            case FIRE: GameConfig.firePressed = true; break;
        }
    }

    /**
     * Undoes what `keyPressed` set for the same key. Menu code may already have cleared a flag,
     * and clearing it again does no harm.
     */
    public final void keyReleased(int keyCode) {
        switch(getGameAction(keyCode)) {
            case 0:
                switch(keyCode) {
                    // Re-arms the soft key so the next press runs its command again.
                    case -7: rightKeyUp = true; break;
                    case -6: leftKeyUp = true; break;
                    case KEY_NUM2: GameConfig.upPressed = false; break;
                    case KEY_NUM4: GameConfig.leftPressed = false; break;
                    case KEY_NUM6: GameConfig.rightPressed = false; break;
                    case KEY_NUM8: GameConfig.downPressed = false; break;
                }
                break;
            case UP: GameConfig.upPressed = false; break;
            case LEFT: GameConfig.leftPressed = false; break;
            case RIGHT: GameConfig.rightPressed = false; break;
            case DOWN: GameConfig.downPressed = false; break;
            // Releasing fire also restarts the held-fire frame count, so the next hold counts from
            // 0.
            case FIRE: GameConfig.firePressed = false; GameConfig.fireFrames = 0; break;
        }
    }


    /**
     * True only until the first `paint`, which clears the screen, records the clip and starts the
     * frame clock instead of drawing.
     */
    private boolean firstFrame = true;

    /**
     * Handshake between the two loops. `run` takes a logic step only while this is true and clears
     * it before asking for a repaint, and `paint` sets it again, so there is one logic step per
     * painted frame.
     */
    volatile boolean needsRepaint = true;

    private boolean idle = false;

    /**
     * When true, the `while` loop in `run` ends and the clean-up after it runs. The main menu's
     * last entry sets it.
     */
    boolean quitting = false;

    /**
     * While true, `paint` does only the key-repeat bookkeeping and `run` skips every step.
     * `handleCommand`'s exit branch reads it.
     */
    volatile boolean paused = false;

    /**
     * `frameStart` and `lastFrameTime` hold the frame pacing in milliseconds. `lastFrameTime` is
     * the start of the previous drawn frame.
     */
    private long frameStart;

    private long lastFrameTime;


    /**
     * The two splash images. An entry is null when its resource failed to load, and both are set
     * to null after the splash ends so their memory can be reclaimed.
     */
    private Image[] splashImages = new Image[2];


    /**
     * Counts the frames the current splash image has been shown. It returns to 0 when the next
     * image starts.
     */
    private int splashTicks = 0;

    private int splashIndex = 0;

    /**
     * Size of the clip seen on the first frame. When the screen is larger than the view, the view
     * size replaces it.
     */
    private int clipWidth;
    private int clipHeight;

    /**
     * Starts at a fixed 176 by 208 and is cut down to the view size in any direction where the
     * screen is bigger.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * True when the screen exceeds the view in width or height. `paint` then shifts drawing by
     * `offsetX` and `offsetY` to centre the view, leaving a black border.
     */
    private boolean scaled = false;

    /**
     * Half the spare screen space on each axis.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * `paint` and `run` copy these fields into locals before use. After the game loop ends,
     * `battleField` and `tileMap` are set to null.
     */
    private TileMap tileMap = new TileMap();
    private BattleField battleField = new BattleField();

    private ObjectScripts objectScripts;

    private MainState mainState;
    private PlayerSpawn playerSpawn;
    private MessageQueue messageQueue;
    private StageLoader stageLoader;
    private TextResources textResources;

    private Display display;

    Thread gameThread;

    ampe midlet;

    /**
     * Order matters: the helper objects are built first, this canvas is then registered as
     * `GameConfig.animator`, and only then are fonts, commands and splash images set up. The
     * command labels are read from `GameConfig.textResources`, which must be available by then.
     */
    public Animator(Display display) {
        new RotationTable();

      this.objectScripts = new ObjectScripts();

      this.mainState = new MainState();

      this.playerSpawn = new PlayerSpawn();

      this.messageQueue = new MessageQueue();

      this.stageLoader = new StageLoader();

      this.textResources = new TextResources();

        new FadeTransition();

      // Later code in `paint`, `run` and `handleCommand` reaches this canvas, its soft-key methods
      // and its command fields through `GameConfig.animator`.
      GameConfig.animator = this;

      this.display = display;
      // Shows this canvas right away, before the splash images are loaded.
      this.display.setCurrent(this);

      // The screen size is fixed here, not read from the canvas.
      this.screenWidth = 176;
      this.screenHeight = 208;

      // `scrollX` and `scrollY` keep the full screen size before it is clipped to the view. The
      // splash uses them to black out the whole screen when it ends.
      GameConfig.scrollX = screenWidth;
      GameConfig.scrollY = screenHeight;

      // Centres the view on the screen. For example, if `viewWidth` were 128, `offsetX` would be
      // (176 - 128) / 2 = 24 and `screenWidth` would become 128.
      if(screenWidth > GameConfig.viewWidth) {
           offsetX = (screenWidth - GameConfig.viewWidth) / 2;
           scaled = true;
           screenWidth = GameConfig.viewWidth;
      }
      if(screenHeight > GameConfig.viewHeight) {
           offsetY = (screenHeight - GameConfig.viewHeight) / 2;
           scaled = true;
           screenHeight = GameConfig.viewHeight;
      }

      // smallFont uses SIZE_MEDIUM and largeFont uses SIZE_SMALL. menuLineHeight (smallFont
      // height) spaces menu rows, and helpLineHeight (largeFont height) spaces help lines.
      GameConfig.smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      GameConfig.largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

      // The baseline comes from the bold medium font used for menus.
      GameConfig.fontBaseline = GameConfig.smallFont.getBaselinePosition();
      GameConfig.helpLineHeight = GameConfig.largeFont.getHeight();
      GameConfig.menuLineHeight = GameConfig.smallFont.getHeight();

      // Each `Notice` takes its label from the loaded text resources. The back label is entry 3 of
      // `buttonLabels`, which is also the back row on the settings screen.
      this.startCommand = new Notice(this, GameConfig.textResources.labelB);
      this.backCommand = new Notice(this, GameConfig.textResources.buttonLabels[3]);
      this.pauseCommand = new Notice(this, GameConfig.textResources.labelC);
      this.resumeCommand = new Notice(this, GameConfig.textResources.labelD);
      this.exitCommand = new Notice(this, GameConfig.textResources.labelE);

      splashIndex = 0;
      // `createImage` throws `IOException` when the resource can't be read. That slot is then left
      // null, and the splash logic in `paint` skips it.
      try {
           splashImages[0] = Image.createImage("/title/splash1.png");
      } catch(IOException _e) {
           splashImages[0] = null;
      }
      try {
           splashImages[1] = Image.createImage("/title/splash2.png");
      } catch(IOException _e) {
           splashImages[1] = null;
      }

      // The splash mode is chosen only when the first image loaded. Otherwise `screenMode` keeps
      // its current value and no splash is shown.
      if(splashImages[0] != null) GameConfig.screenMode = 2;
    }

    /**
     * Each call does this in order: key-repeat bookkeeping, the pause check, the highlight colour
     * step, the first-frame clear, centring, the loading box or the frame wait, and then drawing
     * for the current `screenMode`. Every path that draws a frame sets `needsRepaint` again, so
     * `run` may take its next step.
     */
    protected final void paint(Graphics g) {
        // fireFrames counts game frames with fire held, and keyReleased resets it to 0.
        if(GameConfig.screenMode == 1 && GameConfig.firePressed) GameConfig.fireFrames++;

        // held left/right keys repeat every third frame
        if(GameConfig.leftPressed) {
             // leftRepeat and rightRepeat are true on one frame in three while left or right is
             // held, e.g. frames 0, 3 and 6. The name-entry screen uses them so a held key steps
             // one letter per three frames. This runs before the paused check, so the counters
             // also move while paused.
             if(leftBlink == 0) {
                  GameConfig.leftRepeat = true;
             } else {
                  GameConfig.leftRepeat = false;
             }
             leftBlink++;
             if(leftBlink == 3) {
                  leftBlink = 0;
             }
        } else {
             // Releasing the key resets the counter, so the next press repeats at once on its
             // first frame.
             GameConfig.leftRepeat = false;
                  leftBlink = 0;
            }

        if(GameConfig.rightPressed) {
             if(rightBlink == 0) {
                  GameConfig.rightRepeat = true;
             } else {
                  GameConfig.rightRepeat = false;
             }
             rightBlink++;
             if(rightBlink == 3) {
                  rightBlink = 0;
             }
        } else {
             // The right key uses the same one-in-three repeat as the left, with its own counter.
             GameConfig.rightRepeat = false;
                  rightBlink = 0;
            }

        // Returns before any drawing and before `needsRepaint` is set, so a paused frame does not
        // re-arm the logic step.
        if(paused) return;

        g.setFont(GameConfig.smallFont);

        // cycling highlight colour
        if (GameConfig.highlightColor > 0x00ff0000) {
            GameConfig.highlightColor = (96 << 16) | (96 << 8) | 96;
        } else {
            GameConfig.highlightColor += (16 << 16) | (16 << 8) | 16;
        }

        // The first frame blacks out the whole clip, records its size and starts the frame clock
        // from now. It draws nothing else, so the first drawn frame has a full-screen black
        // background.
        if(firstFrame == true) {
             if(scaled == true) {
                     int cx = g.getClipX();
                 int cy = g.getClipY();

                     clipWidth = g.getClipWidth();
                     clipHeight = g.getClipHeight();

                     g.setColor(0x00000000);
                     g.fillRect(0, 0, clipWidth, clipHeight);

                     // On the first frame, the translation and view clip replace the clip size
                     // with the view size when the screen is larger.
                     g.translate(offsetX, offsetY);
                     g.setClip(0, 0, GameConfig.viewWidth, GameConfig.viewHeight);
                 clipWidth = GameConfig.viewWidth;
                 clipHeight = GameConfig.viewHeight;
             } else {
                         int cx = g.getClipX();
                         int cy = g.getClipY();

                         clipWidth = g.getClipWidth();
                         clipHeight = g.getClipHeight();

                         g.setColor(0x00000000);
                     g.fillRect(0, 0, clipWidth, clipHeight);
             }

            // The frame clock starts here, so the first 50 ms gap is measured from this frame.
            firstFrame = false;

            lastFrameTime = System.currentTimeMillis();

            needsRepaint = true;

            return;
        }

        // The centring translation and view clip are applied again on every later frame. Splash
        // mode is left out, so splash images are drawn from the screen's top-left corner.
        if(scaled == true && GameConfig.screenMode != 2) {
            g.translate(offsetX, offsetY);

            g.setClip(0, 0, GameConfig.viewWidth, GameConfig.viewHeight);
        }

        // While a stage loads, only the progress box is drawn, and it is drawn before the frame
        // wait, so loading is not held to the frame rate. The bar gets one segment per 10 of
        // loadProgress, spaced viewWidth / 10 apart and viewWidth / 12 wide. With viewWidth 120
        // and loadProgress 45, that is 4 segments, 12 px apart and 10 px wide.
        if(GameConfig.loading == true) {
            int boxWidth = (GameConfig.viewWidth);
            int boxHeight = (32);

            int boxX = 0;
            // The box is 32 px tall and centred vertically. The red band leaves a 2 px black edge
            // above and below, and the black segments leave 4 px of red around them.
            int boxY = GameConfig.viewHeight / 2 - boxHeight / 2;

            g.setColor(0x00000000);
            g.fillRect(boxX, boxY, boxWidth, boxHeight);

            g.setColor(GameConfig.colorRed);
            g.fillRect(boxX, boxY + 2, boxWidth, boxHeight - 4);

            g.setColor(0x00000000);
            int segments = GameConfig.loadProgress / 10;
            for(int i = 0; i < segments; i++) {
                g.fillRect(boxX + i * (boxWidth / 10), boxY + 4, boxWidth / 12, boxHeight - 8);
            }

            int textY = boxY + 8;
            g.setColor(GameConfig.colorWhite);
            g.drawString(GameConfig.textResources.labelA, boxX + boxWidth / 2, textY, Graphics.HCENTER | Graphics.TOP);

            // Re-arms the logic step, but `run`'s loading branch requests its own repaints and
            // does not wait for this flag.
            needsRepaint = true;

            return;
        }

        frameStart = System.currentTimeMillis();

        // For example, if the last frame began 20 ms ago, the thread sleeps 30 ms. A gap of 50 ms
        // or more draws at once.
        long elapsed = frameStart - lastFrameTime;

        // keep at least 50 ms between frames
        if(elapsed < 50) {

             try {
                  // An interrupted sleep is ignored, and the frame just draws early.
                  Thread.sleep(50 - elapsed);
             } catch(Exception _e) {
             }

             frameStart = System.currentTimeMillis();
        }

        // The clock is read again and stored as `lastFrameTime`, so the next gap is measured from
        // the start of this frame's drawing.
        frameStart = System.currentTimeMillis();
        lastFrameTime = frameStart;

        if(GameConfig.screenMode == 2) {

            // `splashIndex` is always 0 or 1 here, because it leaves splash mode as soon as it
            // would reach 2.
            g.drawImage(splashImages[splashIndex], 0, 0, Graphics.TOP | Graphics.LEFT);

            splashTicks++;

            // Each splash image stays for splashLength * 3 frames, e.g. 60 frames and at least 3
            // seconds when splashLength is 20.
            if(splashTicks == GameConfig.splashLength * 3) {
                 splashTicks = 0;

                 splashIndex++;

                 // After the second image, control passes to the menus. The images are released
                 // and the whole screen, not just the view, is blacked out so no splash pixels
                 // remain outside the view.
                 if(splashIndex == 2) {

                      GameConfig.screenMode = 0;

                      splashImages[0] = null;
                      splashImages[1] = null;

                      g.setColor(0x00000000);
                      g.fillRect(0, 0, GameConfig.scrollX, GameConfig.scrollY);
                 }
                 else if(splashImages[splashIndex] == null) {

                      // A second image that failed to load ends the splash after the first, the
                      // same way as the normal end.
                      GameConfig.screenMode = 0;

                      splashImages[0] = null;
                      splashImages[1] = null;

                      g.setColor(0x00000000);
                      g.fillRect(0, 0, GameConfig.scrollX, GameConfig.scrollY);
                 }
            }
        } else if(GameConfig.screenMode == 1) {

            // The map is drawn first so that units paint over it.
            this.tileMap.drawMap(g);

            BattleField field = battleField;
            for(int i = 0; i < 6; i++) {
                // drawing order of the unit groups
                int group = 5;
                if(i == 1) group = 1;
                if(i == 2) group = 2;
                if(i == 3) group = 0;
                if(i == 4) group = 4;
                if(i == 5) group = 3;

                for(int j = 0; j < GameConfig.gridSize; j++) {
                    // In group 0 only slot 0, the player, is considered. Every other group scans
                    // all `gridSize` slots. Units whose `active` is 0 are skipped.
                    if((group != 0 || j <= 0) && field.units[group][j].active != 0) {
                        if(group == 0 && j == 0) {
                            // the player flickers until introOver is set
                            if(GameConfig.introOver != 0) {
                                field.units[group][j].draw(g);
                                continue;
                            }
                            // flickerTick cycles 0 to 3 in run, so the player is hidden on two ticks
                            // of every four until introOver is set at the end of the intro.
                            if(GameConfig.flickerTick >= 2) {
                                continue;
                            }
                        }
                        field.units[group][j].draw(g);
                    }
                }
            }

            MessageQueue queue = messageQueue;

            // `frame` flips between 0 and 1 each game frame. The blinking text styles below use
            // it.
            queue.frame++;
            if(queue.frame == 2) queue.frame = 0;

            // The loop scans five message slots. A `slotIds` value of -1 marks an empty slot.
            // `slotFlags` counts frames since the message was queued, and the text shows once the
            // count reaches `slotIds` and for `slotTypes` frames after that. With 10 and 40, it
            // draws while the count is 10 to 49 and clears the slot and its text at 50.
            queue.slot = 0;
            while(queue.slot < 5) {
                if(queue.slotIds[queue.slot] != -1) {
                    queue.slotFlags[queue.slot]++;

                    if(queue.slotFlags[queue.slot] >= queue.slotIds[queue.slot]) {
                        if(queue.slotFlags[queue.slot] - queue.slotIds[queue.slot] >= queue.slotTypes[queue.slot]) {
                            queue.slotIds[queue.slot] = -1;
                            (queue.slotTexts[queue.slot]).delete(0, (queue.slotTexts[queue.slot]).length());
                        } else {
                            // `mode` is reused as the text's centre x. It defaults to the middle
                            // of the view.
                            queue.mode = GameConfig.viewWidth / 2;
                            if(queue.slotTimers[queue.slot] == 3) {
                                // slides in from the left
                                queue.mode = - GameConfig.viewWidth / 2 + (queue.slotFlags[queue.slot] - queue.slotIds[queue.slot]) * queue.cellSize;
                                // The slide is capped at the centre. For example, with `viewWidth`
                                // 120 and `cellSize` 8, x starts at -60 and reaches 60 after 15
                                // frames, where it stops.
                                if(queue.mode > GameConfig.viewWidth / 2) queue.mode = GameConfig.viewWidth / 2;
                            }
                            // `slotTarget` is a background colour for the row, or -1 for none. The
                            // 16 px band is drawn at x = `viewWidth` / 2 - `mode`, so while the
                            // text slides in from the left the band slides in from the right,
                            // reaching 0 when the text is centred.
                            if(queue.slotTarget[queue.slot] != -1) {
                                g.setColor(queue.slotTarget[queue.slot]);
                                g.fillRect((-queue.mode + GameConfig.viewWidth / 2), queue.slotX[queue.slot], GameConfig.viewWidth, 16);
                            }
                            // `slotX` is the row's y position and `slotY` its text colour. Style 1
                            // turns black and style 2 turns white on every other frame, which
                            // makes the text blink.
                            if(queue.slotTimers[queue.slot] == 1 && queue.frame == 0) {
                                g.setColor(0x00000000);
                            } else if(queue.slotTimers[queue.slot] == 2 && queue.frame == 0) {
                                g.setColor(GameConfig.colorWhite);
                            } else {
                                g.setColor(queue.slotY[queue.slot]);
                            }
                            g.drawString((queue.slotTexts[queue.slot]).toString(), queue.mode, queue.slotX[queue.slot], Graphics.HCENTER | Graphics.TOP);
                        }
                    }
                }
                queue.slot++;
            }

            StageLoader loader = stageLoader;

            g.setColor(GameConfig.colorWhite);
            g.drawString(loader.player1Label, 2, 2, Graphics.LEFT | Graphics.TOP);
            // The score is multiplied by 150 before it is split into digits and drawn from x 62.
            loader.splitDigits(GameConfig.score * 150);
            loader.drawDigits(g, 62, 2, 1);

            // One 7 by 7 square is drawn per unit of the player's `radius`, 8 px apart from x 15.
            // The first three squares are red, orange and yellow, and any squares after those stay
            // yellow.
            g.drawString("E", 2, GameConfig.viewHeight - 14, Graphics.LEFT | Graphics.TOP);
            for(int i = 0; i < GameConfig.world.units[0][0].radius; i++) {
                if(i == 0) g.setColor(GameConfig.colorRed);
                if(i == 1) g.setColor(GameConfig.colorOrange);
                if(i == 2) g.setColor(GameConfig.colorYellow);
                g.fillRect(15 + (i << 3), GameConfig.viewHeight - 9, 7, 7);
            }

            g.setColor(GameConfig.colorWhite);
            g.drawString(loader.levelLabel, GameConfig.viewWidth - 14, 2, Graphics.RIGHT | Graphics.TOP);
            // Draws `lives` minus one, right-aligned in the top-right corner.
            loader.splitDigits(GameConfig.lives - 1);
            loader.drawDigits(g, GameConfig.viewWidth - 12, 2, 0);

            // The HUD transition is timed by `tickCount`, which stops while `trackRunning` is
            // false.
            GameConfig.transition.draw(g, GameConfig.tickCount, 0);

            // When a level ends, once the closing transition finishes, the next one loads through
            // loading. currentLevel counts the levels, and StageLoader.resetState runs when it
            // reaches levelCount.
            if(GameConfig.levelEnding && GameConfig.transition.drawFinished(g, GameConfig.tickCount, GameConfig.levelEndTick)) {
                GameConfig.loading = true;
                GameConfig.loadProgress = 0;
                GameConfig.stageLoader.stage = 0;
                GameConfig.currentLevel++;
                GameConfig.levelEnding = false;
                if(GameConfig.currentLevel == GameConfig.levelCount) {
                    StageLoader.resetState();
                }
            }
        } else if(GameConfig.screenMode == 0) {

            // `selectedIndex` picks the screen: 0 is the intro image, 1 the main menu, 2 settings,
            // 3 the scores menu, 4 help, 5 the score table, 6 name entry and 99 the start-game
            // transition. `cursorIndex` counts frames for the transitions and goes up by one at
            // the end of every menu frame.
            TextResources menu = textResources;
            if(menu.selectedIndex == 0) {
                TileMap.fillBackground(g);

                // Without the image, `languageName` is shown in its place.
                if(menu.tigerImage != null) {
                    g.drawImage(menu.tigerImage, GameConfig.viewWidth / 2, GameConfig.viewHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.setColor(GameConfig.colorWhite);
                    g.drawString(menu.languageName, GameConfig.viewWidth / 2, GameConfig.viewHeight / 2 - 8, Graphics.HCENTER | Graphics.TOP);
                }

                // When the intro transition finishes, the image is released and the main menu
                // opens. `cursorIndex` is set to -1, so the increment at the end of this frame
                // makes it 0. The start command goes on the left soft key, and a pending fire
                // press is dropped so it can't choose a menu entry.
                if(GameConfig.transition.drawFinished(g, menu.cursorIndex, 40)) {
                    menu.tigerImage = null;
                    System.gc();
                    menu.selectedIndex = 1;
                    menu.cursorIndex = -1;

                    GameConfig.animator.addCommand(GameConfig.animator.startCommand);

                    GameConfig.firePressed = false;
                }
            } else if(menu.selectedIndex == 1) {

                // `titleY` holds the image's centre x. The background is filled only when the
                // title image does not exactly cover the view.
                if(menu.titleImage != null) {
                    menu.titleY = GameConfig.viewWidth / 2;
                    menu.helpOffset = 0;
                    if(menu.titleWidth != GameConfig.viewWidth || menu.titleHeight != GameConfig.viewHeight) {
                        TileMap.fillBackground(g);
                   }
                    g.drawImage(menu.titleImage, menu.titleY, 0, Graphics.HCENTER | Graphics.TOP);
                } else {
                    TileMap.fillBackground(g);
                }

                g.setColor(GameConfig.colorWhite);
                // `languageFlag` is the main-menu cursor, 0 to 4. Entry 0 shows `labelD` instead
                // of its usual label only while `loaded` is true, which the exit command sets.
                if(menu.loaded && menu.languageFlag == 0) {
                    g.drawString(menu.labelD, GameConfig.viewWidth / 2, GameConfig.viewHeight - 16, Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.drawString(menu.menuLabels[menu.languageFlag], GameConfig.viewWidth / 2, GameConfig.viewHeight - 16, Graphics.HCENTER | Graphics.TOP);
                }
                // Arrows in the cycling colour, 35 px either side of the centre, flank the
                // selected entry.
                g.setColor(GameConfig.highlightColor);
                g.drawString("<<", GameConfig.viewWidth / 2 - 35, GameConfig.viewHeight - 16, Graphics.HCENTER | Graphics.TOP);
                g.drawString(">>", GameConfig.viewWidth / 2 + 35, GameConfig.viewHeight - 16, Graphics.HCENTER | Graphics.TOP);

                GameConfig.transition.draw(g, menu.cursorIndex, 0);
            } else if(menu.selectedIndex == 2) {
                TileMap.fillBackground(g);

                // Row 2 is left blank. Rows 0 and 1 also show the current terrainKills and livesOption
                // choices.
                for(menu.helpIndex = 0; menu.helpIndex < 4; menu.helpIndex++) {
                    g.setColor(GameConfig.colorWhite);

                    if(menu.menuIndex == menu.helpIndex) {
                        g.setColor(GameConfig.highlightColor);
                    }

                    if(menu.helpIndex != 2) {
                        // Rows sit `menuLineHeight` apart from y 2. The selected row, given by
                        // `menuIndex`, uses the highlight colour.
                        g.drawString(menu.buttonLabels[menu.helpIndex], 2, 2 + menu.helpIndex * GameConfig.menuLineHeight, Graphics.LEFT | Graphics.TOP);
                    }

                    if(menu.helpIndex == 0) {
                        // Values are drawn in a second column at the view's centre plus 14 px.
                        g.drawString(menu.levelLabels[GameConfig.terrainKills], GameConfig.viewWidth / 2 + 14, 2 + menu.helpIndex * GameConfig.menuLineHeight, Graphics.LEFT | Graphics.TOP);
                    }
                    if(menu.helpIndex == 1) {
                        g.drawString(menu.livesLabels[GameConfig.livesOption], GameConfig.viewWidth / 2 + 14, 2 + menu.helpIndex * GameConfig.menuLineHeight, Graphics.LEFT | Graphics.TOP);
                    }
                }
            } else if(menu.selectedIndex == 3) {
                TileMap.fillBackground(g);

                // The scores menu has three rows, and `menuIndex` marks the selected one.
                for(menu.helpIndex = 0; menu.helpIndex < 3; menu.helpIndex++) {
                    g.setColor(GameConfig.colorWhite);

                    if(menu.menuIndex == menu.helpIndex) {
                        g.setColor(GameConfig.highlightColor);
                    }

                    g.drawString(menu.optionLabels[menu.helpIndex], 2, 2 + menu.helpIndex * GameConfig.menuLineHeight, Graphics.LEFT | Graphics.TOP);
                }
            } else if(menu.selectedIndex == 4) {

                g.setFont(GameConfig.largeFont);
                TileMap.fillBackground(g);
                g.setColor(GameConfig.colorWhite);

                // `helpLimit` is the running y offset and `frameIndex` is the first help line on
                // the page.
                menu.helpLimit = 0;
                menu.helpIndex = menu.frameIndex;
                // viewHeight / helpLineHeight lines fit on a page, e.g. 208 / 13 = 16. Indices at or
                // past helpCount are skipped.
                while(menu.helpIndex < menu.frameIndex + GameConfig.viewHeight / GameConfig.helpLineHeight) {

                    if(menu.helpIndex < menu.helpCount) {
                        g.drawString(menu.helpLines[menu.helpIndex], 2, 2 + menu.helpLimit, Graphics.LEFT | Graphics.TOP);
                        menu.helpLimit += GameConfig.helpLineHeight;
                    }
                    menu.helpIndex++;
                }
            } else if(menu.selectedIndex == 5) {
                TileMap.fillBackground(g);
                g.setColor(GameConfig.colorWhite);

                // Each of the five rows shows a rank label on the left, a score right-aligned to x
                // 70 and a name at 30 px from the right edge. The score strings come from
                // `toStrings`, which runs before this screen opens.
                for(menu.helpIndex = 0; menu.helpIndex < 5; menu.helpIndex++) {
                    g.drawString(menu.rankLabels[menu.helpIndex], 2, 2 + menu.helpIndex * GameConfig.menuLineHeight, Graphics.LEFT | Graphics.TOP);
                    g.drawString(menu.zeroLabels[menu.helpIndex], 70, 2 + menu.helpIndex * GameConfig.menuLineHeight, Graphics.RIGHT | Graphics.TOP);
                    g.drawString(menu.textFormatter.names[menu.helpIndex], GameConfig.viewWidth - 30, 2 + menu.helpIndex * GameConfig.menuLineHeight, Graphics.LEFT | Graphics.TOP);
                }
            } else if(menu.selectedIndex == 6) {
                TileMap.fillBackground(g);
                g.setColor(GameConfig.colorWhite);
                // The prompt goes above the name being entered. Arrows sit 25 px either side of
                // the centre.
                g.drawString(menu.labelF, GameConfig.viewWidth / 2, GameConfig.viewHeight - 32, Graphics.HCENTER | Graphics.TOP);
                g.drawString(menu.textBuffer.toString(), GameConfig.viewWidth / 2, GameConfig.viewHeight - 16, Graphics.HCENTER | Graphics.TOP);
                g.setColor(GameConfig.highlightColor);
                g.drawString("<<", GameConfig.viewWidth / 2 - 25, GameConfig.viewHeight - 16, Graphics.HCENTER | Graphics.TOP);
                g.drawString(">>", GameConfig.viewWidth / 2 + 25, GameConfig.viewHeight - 16, Graphics.HCENTER | Graphics.TOP);

                GameConfig.transition.draw(g, menu.cursorIndex, 0);
            } else if(menu.selectedIndex == 99) {
                // start a new game once the transition has finished
                if(GameConfig.transition.drawFinished(g, menu.cursorIndex, 0)) {
                    // Starting a game resets the score, the lives (chosen by `livesOption`) and
                    // the game flags, sets `tickCount` to 0 and starts the loader from stage 0.
                    // The menu goes back to the main screen with `cursorIndex` -1, which becomes 0
                    // at the end of this frame.
                    GameConfig.loading = true;
                    GameConfig.loadProgress = 0;
                    GameConfig.stageLoader.stage = 0;
                    menu.selectedIndex = 1;
                    menu.cursorIndex = -1;
                    GameConfig.score = 0;
                    // livesOption picks the starting lives: 0 gives 3, 1 gives 5 and 2 gives 1.
                    if(GameConfig.livesOption == 0) GameConfig.lives = 3;
                    if(GameConfig.livesOption == 1) GameConfig.lives = 5;
                    if(GameConfig.livesOption == 2) GameConfig.lives = 1;
                    GameConfig.rapidFire = 0;
                    GameConfig.cursorY = 0;
                    GameConfig.loadedFlag = false;
                    GameConfig.networkReady = false;
                    GameConfig.sessionActive = false;
                    GameConfig.trackRunning = true;

                    // Swaps the start command for exit on the left and pause on the right.
                    GameConfig.animator.removeCommand(GameConfig.animator.startCommand);
                    GameConfig.animator.addCommand(GameConfig.animator.exitCommand);
                    GameConfig.animator.addCommand(GameConfig.animator.pauseCommand);

                    GameConfig.tickCount = 0;

                   menu.titleImage = null;
                   System.gc();
                }
            }
            // Runs on every menu frame, whatever the screen, so transitions measured from
            // `cursorIndex` keep advancing.
            menu.cursorIndex++;
        }
        // Allows `run` to take its next logic step.
        needsRepaint = true;
    }

    /**
     * Loops until `quitting` is true. Each pass either advances loading, does nothing while
     * paused, or, when the last frame has been painted, takes one logic step for the current mode
     * and paints it. The loop has no sleep of its own: its pace comes from the blocking
     * `serviceRepaints` and the frame wait in `paint`.
     */
    public final void run() {
        while(quitting == false) {
            // While a stage loads, each step adds runStage's progress to loadProgress and
            // blocks until the progress box has been painted. currentLevel is passed as the argument.
            if(GameConfig.loading == true) {
                 GameConfig.loadProgress += stageLoader.runStage(GameConfig.currentLevel);

                 repaint();
                 serviceRepaints();

                 // Skips the rest of the loop so no game or menu logic runs until loading
                 // finishes.
                 continue;
             }

            // While paused, the loop keeps spinning without doing any work.
            if(paused == true) continue;

            // `needsRepaint` is set only by `paint`, so logic never runs twice without a painted
            // frame in between.
            if(needsRepaint == true) {

                if(GameConfig.screenMode == 1) {
                    PlayerSpawn spawn = this.playerSpawn;

                    // intro movement of the player before control is given
                    if(GameConfig.introRunning != 0) {

                        if(GameConfig.spawnSide == 0) {

                            // For 20 ticks the player moves by a speed that drops 6 each tick:
                            // spawnSide 0 moves along position[1], spawnSide 1 along position[0].
                            // For example, a starting speed of 120 covers 20 * 120 - 6 * 190 =
                            // 1260 units. From tick 20, controlEnabled and firingEnabled are 1, which
                            // enables control and firing. At tick 60 the intro ends and the flicker stops.
                            if(spawn.timer < 60) {

                                if(spawn.timer < 20) {
                                    GameConfig.world.units[0][0].position[1] -= spawn.speed;
                                    spawn.speed -= 6;
                                }
                                else {
                                    GameConfig.controlEnabled = 1;
                                    GameConfig.firingEnabled = 1;
                                }

                                spawn.timer++;
                            }
                            else {
                                GameConfig.introRunning = 0;
                                GameConfig.introOver = 1;
                            }

                        }
                        else if(GameConfig.spawnSide == 1) {

                            if(spawn.timer < 60) {

                                if(spawn.timer < 20) {
                                    // On this side the player moves toward larger `position[0]`.
                                    // On the other side it moves toward smaller `position[1]`.
                                    GameConfig.world.units[0][0].position[0] += spawn.speed;
                                    spawn.speed -= 6;
                                }
                                else {
                                    GameConfig.controlEnabled = 1;
                                    GameConfig.firingEnabled = 1;
                                }

                                spawn.timer++;
                            }
                            else {
                                GameConfig.introRunning = 0;
                                GameConfig.introOver = 1;
                            }
                        }
                    }

                    // Movement is reset every tick and then set to plus or minus `playerSpeed` for
                    // held keys. Up wins over down and left over right when both are held.
                    // `GameConfig.paused` is separate from this class's `paused` field, and it
                    // also blocks movement.
                    GameConfig.touchPosition[0] = 0;
                    GameConfig.touchPosition[1] = 0;
                    if(GameConfig.controlEnabled != 0 && !GameConfig.paused) {
                        if(GameConfig.upPressed) {
                            GameConfig.touchPosition[1] = -GameConfig.playerSpeed;
                        } else if(GameConfig.downPressed) {
                            GameConfig.touchPosition[1] = GameConfig.playerSpeed;
                        }
                        if(GameConfig.leftPressed) {
                            GameConfig.touchPosition[0] = -GameConfig.playerSpeed;
                        } else if(GameConfig.rightPressed) {
                            GameConfig.touchPosition[0] = GameConfig.playerSpeed;
                        }

                        // keep the player inside the allowed area
                        if(GameConfig.world.units[0][0].position[0] < -spawn.posX) {
                            GameConfig.world.units[0][0].position[0] = -spawn.posX;
                        }
                        if(GameConfig.world.units[0][0].position[0] > spawn.posX) {
                            GameConfig.world.units[0][0].position[0] = spawn.posX;
                        }
                        if(GameConfig.world.units[0][0].position[1] < -spawn.posY) {
                            GameConfig.world.units[0][0].position[1] = -spawn.posY;
                        }
                        if(GameConfig.world.units[0][0].position[1] > spawn.posY) {
                            GameConfig.world.units[0][0].position[1] = spawn.posY;
                        }
                    }

                    // `flickerTick` cycles 0, 1, 2, 3. `paint` hides the player on values 2 and 3
                    // until the intro ends.
                    GameConfig.flickerTick++;
                    if(GameConfig.flickerTick >= 4) {
                        GameConfig.flickerTick = 0;
                    }

                    // the player fires alternately from both sides
                    spawn.blink++;
                    // A shot is fired every fireInterval ticks once firingEnabled is 1. shotSide
                    // alternates 0 and 1 to switch between the offsets -13 and 11.
                    if(spawn.blink >= GameConfig.fireInterval && GameConfig.firingEnabled == 1) {
                        // For example, with a `fireInterval` of 4, a shot goes out on every fourth
                        // tick, switching sides each time.
                        GameConfig.stageLoader.shotSide++;
                        if(GameConfig.stageLoader.shotSide == 2) { GameConfig.stageLoader.shotSide = 0; }

                        if(GameConfig.stageLoader.shotSide == 0) { GameConfig.world.spawnProjectile(1, 2, -13, 0, 64, 120); }
                        else if(GameConfig.stageLoader.shotSide == 1) { GameConfig.world.spawnProjectile(1, 2, 11, 0, 64, 120); }

                        spawn.blink = 0;
                    }

                    // The object script runs on the sprite slots before the viewport advances, so
                    // it acts on this tick's view.
                    objectScripts.defaultScript.runScript(tileMap.spriteSlots, tileMap.viewport);
                    tileMap.viewport.advance();

                    BattleField field = this.battleField;
                    // Each active unit updates and then resolves combat at once. The player, slot
                    // 0 of group 0, checks against groups 1, 3 and 5, and every unit of group 1
                    // checks against group 2.
                    for(int i = 0; i < 6; i++) {
                        for(int j = 0; j < GameConfig.gridSize; j++) {
                            if((i != 0 || j <= 0) && field.units[i][j].active != 0) {
                                field.units[i][j].update();
                                if(i == 0) {
                                    if(j <= 0) {
                                        field.resolveCombat(i, j, 1);
                                        field.resolveCombat(i, j, 3);
                                        field.resolveCombat(i, j, 5);
                                    }
                                } else if(i == 1) {
                                    field.resolveCombat(i, j, 2);
                                }
                            }
                        }
                    }

                    if(GameConfig.trackRunning == true) {
                        MainState script = this.mainState;
                        int tick = GameConfig.tickCount;

                        // run every stage script entry scheduled for this tick
                        while(tick == script.nextTick && script.readPos < script.length - 1) {
                            // Record layout, 12 bytes: defIndex, scriptGroup and mirror (one byte
                            // each), spawnX and spawnY (four bytes each), angle (one byte).
                            script.defIndex = script.data[script.readPos];
                            script.readPos++;

                            script.scriptGroup = script.data[script.readPos];
                            script.readPos++;

                            script.mirror = script.data[script.readPos];
                            script.readPos++;

                            script.spawnX = script.reader.readInt(script.data, script.readPos);
                            script.readPos += 4;

                            script.spawnY = script.reader.readInt(script.data, script.readPos);
                            script.readPos += 4;

                            script.angle = script.data[script.readPos];
                            script.readPos++;

                            BattleField world = GameConfig.world;

                            int index = script.defIndex;

                            // An object entry takes the first inactive slot in the group given by
                            // its definition's `kind`. If all `gridSize` slots are active, the
                            // entry is dropped.
                            if(index < 40) {
                                byte group = world.objectDefs[index].kind;

                                world.loopIndex = 0;
                                while(world.loopIndex < GameConfig.gridSize) {
                                    if(world.units[group][world.loopIndex].active == 0) {
                                        world.units[group][world.loopIndex].spawn(script.spawnX, script.spawnY, (byte)script.angle, (byte)script.angle, (byte)16, (byte)index, script.scriptGroup, (byte)script.mirror, (byte)-1, (byte)-1, (byte)world.loopIndex);
                                        break;
                                    }

                                    world.loopIndex++;
                                }
                            } else {
                                // entries from 40 on are stage events
                                int id = index - 40;

                                StageLoader player = GameConfig.stageLoader;

                                // Event 0 starts the next level, and event 1 queues two red
                                // messages from texts 14 and 16. Any other event id does nothing.
                                if(id == 0) StageLoader.startNextLevel();
                                else if(id == 1) {
                                    GameConfig.messageQueue.enqueue(0, 40, player.texts[14], 32, GameConfig.colorRed, 0, 3);
                                    GameConfig.messageQueue.enqueue(0, 40, player.texts[16], 50, GameConfig.colorRed, 0, 3);
                                }
                            }

                            // Stops at the end of the data so that the marker check below never
                            // reads past it.
                            if(script.readPos >= script.length) {
                                break;
                            }
                            if(script.data[script.readPos] == -1) {
                                script.readPos++;

                                script.nextTick = script.reader.readInt(script.data, script.readPos);
                                script.readPos += 4;
                            }
                        }

                        // tickCount schedules the script and times the HUD transition, and it
                        // advances only while trackRunning is true.
                        GameConfig.tickCount++;
                    }
                }
                else if(GameConfig.screenMode == 0) {
                    TextResources menu = this.textResources;

                    if(menu.selectedIndex == 1) {

                        // Left and right move the cursor over entries 0 to 4 with wrap-around, and
                        // each flag is cleared so one press moves one entry.
                        if(GameConfig.leftPressed) {
                            menu.languageFlag--;
                            if(menu.languageFlag < 0) menu.languageFlag = 4;
                            GameConfig.leftPressed = false;
                        }
                        else if(GameConfig.rightPressed) {
                            menu.languageFlag++;
                            if(menu.languageFlag > 4) menu.languageFlag = 0;
                            GameConfig.rightPressed = false;
                        } else if(GameConfig.firePressed) {
                            GameConfig.firePressed = false;

                            if(menu.languageFlag == 0) {

                                // With a game in progress, entry 0 goes straight back into play
                                // without reloading. The title image is released and the soft keys
                                // are set to exit and pause.
                                if(menu.loaded) {
                                    menu.titleImage = null;
                                    System.gc();

                                    menu.loaded = false;

                                    GameConfig.animator.removeCommand(GameConfig.animator.startCommand);

                                    GameConfig.animator.addCommand(GameConfig.animator.exitCommand);
                                    GameConfig.animator.addCommand(GameConfig.animator.pauseCommand);

                                    GameConfig.screenMode = 1;
                                } else {
                                    // Otherwise entry 0 starts a new game through the transition
                                    // screen. `cursorIndex` 0 restarts its frame count.
                                    menu.selectedIndex = 99;
                                    menu.cursorIndex = 0;
                                }
                            } else if(menu.languageFlag == 1) {

                                menu.selectedIndex = 2;
                                menu.menuIndex = 0;
                                menu.cursorIndex = 0;

                                // The start command is on the left at this point, so back lands on
                                // the right key.
                                GameConfig.animator.addCommand(GameConfig.animator.backCommand);

                            } else if(menu.languageFlag == 2) {

                                menu.selectedIndex = 3;
                                menu.menuIndex = 0;
                                menu.cursorIndex = 0;

                                GameConfig.animator.addCommand(GameConfig.animator.backCommand);

                            } else if(menu.languageFlag == 3) {

                                menu.selectedIndex = 4;
                                menu.cursorIndex = 0;

                                GameConfig.animator.addCommand(GameConfig.animator.backCommand);

                                menu.frameIndex = 0;
                            } else if(menu.languageFlag == 4) {
                                // Saves the score table before `quitting` ends the loop.
                                menu.textFormatter.save();

                                GameConfig.animator.quitting = true;
                            }
                        }
                    } else if(menu.selectedIndex == 2) {

                        if(GameConfig.upPressed) {
                            menu.menuIndex--;
                            // Moving up from row 0 wraps to 3, and moving up from 3 reaches 2 and
                            // jumps to 1. Moving down goes from 1 past 2 to 3, then from 3 wraps
                            // to 0.
                            if(menu.menuIndex < 0) menu.menuIndex = 3;
                            GameConfig.upPressed = false;

                            // row 2 is not selectable
                            if(menu.menuIndex == 2) menu.menuIndex = 1;
                        }
                        else if(GameConfig.downPressed) {
                            menu.menuIndex++;
                            if(menu.menuIndex > 3) menu.menuIndex = 0;
                            GameConfig.downPressed = false;

                            if(menu.menuIndex == 2) menu.menuIndex = 3;
                        } else if(GameConfig.firePressed || GameConfig.rightPressed) {
                            // `rightPressed` is cleared at once, but `firePressed` is still needed
                            // for the back check below and is cleared afterwards.
                            GameConfig.rightPressed = false;

                            // Fire and right both act on rows 0 and 1, and only fire on row 3 goes
                            // back. terrainKills wraps over 0 and 1 and livesOption over 0 to 2; left steps
                            // them the other way.
                            if(menu.menuIndex == 3 && GameConfig.firePressed) {

                                menu.selectedIndex = 1;

                                GameConfig.animator.removeCommand(GameConfig.animator.backCommand);
                            } else if(menu.menuIndex == 0) {
                                GameConfig.terrainKills++;
                                if(GameConfig.terrainKills == 2) GameConfig.terrainKills = 0;
                            } else if(menu.menuIndex == 1) {
                                GameConfig.livesOption++;
                                if(GameConfig.livesOption == 3) GameConfig.livesOption = 0;
                            }

                            GameConfig.firePressed = false;
                        } else if(GameConfig.leftPressed) {
                            GameConfig.leftPressed = false;

                            if(menu.menuIndex == 0) {
                                GameConfig.terrainKills--;
                                if(GameConfig.terrainKills == -1) GameConfig.terrainKills = 1;
                            } else if(menu.menuIndex == 1) {
                                GameConfig.livesOption--;
                                if(GameConfig.livesOption == -1) GameConfig.livesOption = 2;
                            }
                        }
                    } else if(menu.selectedIndex == 3) {

                        if(GameConfig.upPressed) {
                            menu.menuIndex--;
                            // The three rows are view scores, reset and view, and back, with
                            // wrap-around in both directions.
                            if(menu.menuIndex < 0) menu.menuIndex = 2;
                            GameConfig.upPressed = false;
                        }
                        else if(GameConfig.downPressed) {
                            menu.menuIndex++;
                            if(menu.menuIndex > 2) menu.menuIndex = 0;
                            GameConfig.downPressed = false;
                        } else if(GameConfig.firePressed) {
                            GameConfig.firePressed = false;

                            if(menu.menuIndex == 2) {

                                menu.selectedIndex = 1;

                                GameConfig.animator.removeCommand(GameConfig.animator.backCommand);
                            } else if(menu.menuIndex == 0) {
                                menu.selectedIndex = 5;

                                // `zeroLabels` is refilled from the stored scores before the table
                                // screen opens, since the table draws those strings.
                                menu.textFormatter.toStrings(menu.zeroLabels);
                            } else if(menu.menuIndex == 1) {
                                menu.textFormatter.resetScores();

                                menu.selectedIndex = 5;

                                menu.textFormatter.toStrings(menu.zeroLabels);
                            }
                        }
                    } else if(menu.selectedIndex == 4) {

                        // `stepIndex` is the last first-line that still fills a page. For example,
                        // 40 help lines at 16 per page gives 24.
                        if(menu.helpCount >= GameConfig.viewHeight / GameConfig.helpLineHeight) {
                            menu.stepIndex = menu.helpCount - GameConfig.viewHeight / GameConfig.helpLineHeight;
                        }

                        if(GameConfig.upPressed) {
                            menu.frameIndex--;
                            if(menu.frameIndex < 0) menu.frameIndex = 0;
                            GameConfig.upPressed = false;
                        }
                        else if(GameConfig.downPressed) {
                            menu.frameIndex++;
                            if(menu.frameIndex > menu.stepIndex) menu.frameIndex = menu.stepIndex;
                            GameConfig.downPressed = false;
                        }

                        if(GameConfig.firePressed) {
                            GameConfig.firePressed = false;

                            menu.selectedIndex = 1;

                            GameConfig.animator.removeCommand(GameConfig.animator.backCommand);
                        }
                    } else if(menu.selectedIndex == 5) {

                        if(GameConfig.firePressed) {
                            GameConfig.firePressed = false;

                            // The table returns to the scores menu and not the main menu, so the
                            // back command stays.
                            menu.selectedIndex = 3;
                        }
                    } else if(menu.selectedIndex == 6) {
                        // These repeat flags are true on one frame in three while the key is held,
                        // stepping through the 38 letters 0 to 37 with wrap-around.
                        if(GameConfig.leftRepeat) {
                            menu.lineIndex--;
                            if(menu.lineIndex < 0) menu.lineIndex = 37;
                        } else if(GameConfig.rightRepeat) {
                            menu.lineIndex++;
                            if(menu.lineIndex > 37) menu.lineIndex = 0;
                        }
                        if(GameConfig.firePressed) {
                            GameConfig.firePressed = false;
                            // Fire confirms the current letter and moves to the next position.
                            // After the third letter the name is saved.
                            menu.charIndex++;
                            if(menu.charIndex == 3) {
                                // insert the entered name into the high score table
                                ScoreStore store = menu.textFormatter;
                                String s = menu.textBuffer.toString();
                                // Moves entries from `col` to 3 down one place, dropping entry 4,
                                // and then writes the new name and `rowCount` as the score at
                                // `col`. For example, with `col` 1, entry 4 takes 3, 3 takes 2, 2
                                // takes 1, and 1 gets the new entry.
                                store.tmp = 4;
                                while(store.tmp > store.col) {
                                    store.scores[store.tmp] = store.scores[store.tmp - 1];
                                    store.names[store.tmp] = store.names[store.tmp - 1];
                                    store.tmp--;
                                }
                                store.names[store.col] = s;
                                store.scores[store.col] = store.rowCount;

                                // Returns to the main menu with the cursor on entry 0.
                                menu.selectedIndex = 1;
                                menu.cursorIndex = 0;
                                menu.languageFlag = 0;
                            }
                        }
                        else { menu.textBuffer.setCharAt(menu.charIndex, menu.alphabet[menu.lineIndex]); }
                    }
                }
                // The flag is cleared before the repaint request so that `paint` sets it again.
                // `serviceRepaints` blocks until that paint has run, so logic and drawing never
                // overlap.
                needsRepaint = false;
                this.repaint();
                this.serviceRepaints();
            }
        }
        // After the loop, the canvas is taken off the display and the battle field and tile map
        // are released before the midlet is passed on. Any exception here is ignored.
        try { display.setCurrent(null); battleField = null; tileMap = null; System.gc(); WRAPPER.launch(midlet); }
        catch(Exception exp) {}
    }


    /**
     * A null command matches no branch and does nothing.
     */
    private void handleCommand(Notice c) {
        if(c == startCommand) {
            // The start key acts as a fire press, for the intro or the main-menu entry.
            GameConfig.firePressed = true;
        } else if(c == backCommand) {
            System.out.println("Back");
            // On the settings and scores-menu screens, the cursor is first moved to the back row
            // so the simulated fire press leaves the screen. On the help and score-table screens,
            // fire alone already goes back.
            if(GameConfig.textResources.selectedIndex != 4 && GameConfig.textResources.selectedIndex != 5) {
                // move the cursor onto the back entry of the screen
                if (GameConfig.textResources.selectedIndex == 2) {
                    GameConfig.textResources.menuIndex = 3;
                } else if (GameConfig.textResources.selectedIndex == 3) {
                    GameConfig.textResources.menuIndex = 2;
                }
            }
            GameConfig.firePressed = true;
        } else if(c == pauseCommand) {
            // The pause command is on the right key, so removing it leaves the state at 1, and
            // resume takes the right key.
            removeCommand(pauseCommand);
            addCommand(resumeCommand);
            try { midlet.pauseApp(); } catch(Exception exp) {}
        } else if(c == resumeCommand) {
            removeCommand(resumeCommand);
            addCommand(pauseCommand);
            try { midlet.startApp(); } catch(Exception exp) {}
        } else if(c == exitCommand) {
            // Clearing all three game commands empties both keys and sets the state to 0, so start
            // returns to the left key.
            removeCommand(exitCommand);
            removeCommand(pauseCommand);
            removeCommand(resumeCommand);
            addCommand(startCommand);

            // `loaded` true makes main-menu entry 0 show `labelD` and resume the game instead of
            // starting a new one.
            GameConfig.textResources.menuIndex = 0;
            GameConfig.textResources.languageFlag = 0;
            GameConfig.textResources.selectedIndex = 1;
            GameConfig.textResources.loaded = true;

            GameConfig.screenMode = 0;

            // When the game is paused at the moment of exit, `startApp` is called on the midlet as
            // well.
            if(paused) {
                try { midlet.startApp(); } catch(Exception exp) {}
            }
        }
    }

    /**
     * Frame counters for key repeat, running 0, 1, 2 while the key is held.
     */
    private int leftBlink = 0;
    private int rightBlink = 0;
}
