import com.nokia.mid.ui.DeviceControl;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Loads stages and levels
public final class StageLoader {
	/**
	 * Only even indices 0..48 are read from the file; odd slots stay null, so texts are looked up
	 * as texts[2*n].
	 */
	String[] texts = new String[50];				// texts from /sets/text.ame, only the even slots are filled
	private Image[] titleImages = new Image[10];  	// the numbers for score-display in menu
	private int[] drawT = {0, 0, 0, 0, 0, 0};
	private int digitCount = 0;
	private int[] digitValues = new int[6];
	private boolean leadingDigitFound = false;
	private int index;
	private int digitPos;
	int stage = 0;
	String player1Label = "1p";
	String levelLabel = "L:";

	int selectedIndex = 0;
	int shotSide = 0;

	// ***************
	// CONSTRUCTOR
	// ***************
	//
	public StageLoader() {
		// Registered before the loads below because they may reach this loader through
		// GameConfig.stageLoader.
		GameConfig.stageLoader = this;
		GameConfig.objectScripts.loadAll();

		//
		// WORLD-OBJECT-DEFINITIONS
		GameConfig.world.loadObjectDefs();
		GameConfig.loadProgress = 0;
		//
		//
		// STAGE BUILT (INITIAL STATE)
		stage = 0;	// zero indicates that loading starts again with the first step
		//
		// LOAD TEXTS FROM FILE
		DataInputStream stream = null;
		try {
			// Any failure here is swallowed, so texts read before the error are kept and the rest
			// stay null.
			stream = new DataInputStream(getClass().getResourceAsStream("/sets/text.ame"));
			for (int i = 0; i < 50; i += 2) {
				texts[i] = stream.readUTF();
			}
			stream.close();
		} catch (Exception e) { AppHost.closeInput(stream); }
		//
		//
		// LOAD NUMBER-IMAGES FOR SCORE-DISPLAY IN MENU
		index = 0;
		// Digit images 0..9 are indexed by digit value in drawDigits; a missing image leaves its
		// slot null.
		do {
			try {
				titleImages[index] = Image.createImage("/title/"+index+".png");
			} catch (IOException ex) {	}
			index++;
		} while (index < 10);
	}

	// *****************
	// START NEXT STAGE
	// *****************
	//
	// performs the next loading step; returns its progress increment, 0 when all steps are done
	//
	public final int runStage( int levelIdx) {
		// Each call advances stage by one, so calling with stage 0 runs steps 1..6 in order and
		// then returns 0 until stage is reset.
		BattleField tmpWrite;

		// **************************
		// STEP 1 - CLEAR BATTLE-FIELD
		// **************************
		//
		stage++;
		if (stage == 1) {
			tmpWrite= GameConfig.world;
			for (int row = 0; row < 6; row++) {
				// reset all units of rows 1-5 and the first unit of row 0
				for (int col = 0; col < GameConfig.gridSize; col++) {
				// Unit [0][0] in row 0 is cleared, while the other units of row 0 keep their
				// state.
				if ((row != 0) || (col <= 0)) {
					tmpWrite.units[row][col].active = 0;
					tmpWrite.units[row][col].scriptStack.reset();
				}}
			}
			// The return values of steps 1..6 add up to 100 (5+40+10+15+25+5), so they can be
			// summed as a percentage.
			return 5;
		}

		// **************************
		// STEP 2 - CHAR-IMAGES
		// **************************
		//
		else if (stage == 2) {
      	  FrameBank mapPtr = GameConfig.world.map;
      		
      	  do {
      		  // frameSteps[levelIdx] is this level's bit pattern; an object counts for the level
      		  // only when its levelMask contains every bit of it.
      		  mapPtr.index = mapPtr.frameSteps[levelIdx];
          	  for ( mapPtr.slot = 0 ; mapPtr.slot < GameConfig.unitLimit ; ++mapPtr.slot ) mapPtr.loaded[ mapPtr.slot ] = false;

          		// MARK THE CHARACTER SETS NEEDED BY THIS LEVEL
          	  for ( mapPtr.slot=0 ; mapPtr.slot < GameConfig.objectCount ; ++mapPtr.slot )	{
          		  if ( GameConfig.world.objectDefs[mapPtr.slot] != null )	{							// EXISTS
          			  mapPtr.phase = GameConfig.world.objectDefs[mapPtr.slot].spawnChance & mapPtr.index;
          			  	if( mapPtr.phase == mapPtr.index )
          			  		mapPtr.loaded[ GameConfig.world.objectDefs[mapPtr.slot].charSet ] = true;		// SHOULD EXIST
          		  }
          	  }
          		
          		// LOAD-UNLOAD
          	  for ( mapPtr.slot = 0; mapPtr.slot < GameConfig.unitLimit; ++mapPtr.slot ) {
          		 	// Character sets already loaded are kept, so only the difference between
          		 	// consecutive levels is loaded or freed.
          		 	if (mapPtr.loaded[ mapPtr.slot ]) {   // SHOULD EXIST
          		    	if (!mapPtr.ready[ mapPtr.slot ])  {   // DONT EXIST
          		    		for ( mapPtr.frame = 0; mapPtr.frame < 16; ++mapPtr.frame  )
          		    			mapPtr.cells[mapPtr.slot][mapPtr.frame].load("/chars/img" + mapPtr.slot + "a" + mapPtr.frame + ".png");
          		    		mapPtr.ready[mapPtr.slot ] = true;
          		    	}
            	 	} else if (mapPtr.ready[ mapPtr.slot ])  {   // SHOULD NOT EXIST, BUT DOES
            			// Dropping the 16 frame images before gc lets the memory be reclaimed
            			// before the next set is loaded.
            			for ( mapPtr.frame = 0; mapPtr.frame < 16; ++mapPtr.frame  ) mapPtr.cells[mapPtr.slot][mapPtr.frame].image = null;
            			mapPtr.ready[ mapPtr.slot ] = false;
            			System.gc();
            	 	}
      	  		}
      	  } while( false );
      	  System.gc();
      	  return 40;
		}

		// **************************
		// STEP 3 - ATTACKER-TRACKS
		// **************************
		//
		else if (stage == 3) {
			// Step 3 must run before step 6, which applies this script to the map loaded in step
			// 4.
			GameConfig.objectScripts.defaultScript.loadScript("/scripts/" + "level" + levelIdx + ".ame" );
			return 10;
		}

		// **************************
		// STEP 4 - MAP
		// **************************
		//
		else if (stage  == 4) {
			GameConfig.canvas.loadMap("level" + levelIdx + ".map");
			return 15;
		}

		// **************************
		// STEP 5 - LOAD ADDER-TRACK
		// **************************
		//
	  	else if (stage  == 5) {
	  		MainState tmpKeys=GameConfig.mainState;
	  		String file="adder" + levelIdx + ".ame";
			// LOAD INIT-STATE
	  		do {
	  			tmpKeys.data=null;
	  			System.gc();
	  			DataInputStream stream = null;
	  			try {
	  				int by0,by1,by2,by3;
	  				stream = new DataInputStream(tmpKeys.getClass().getResourceAsStream("/sets/"+file));
	  				// read() returns 0..255 or -1 at end of stream, so the +256 fix-ups below only
	  				// alter -1, turning it into 255.
	  				by0=stream.read(); by1=stream.read(); by2=stream.read(); by3=stream.read();
	  				if (by0<0) by0+=256; if (by1<0) by1+=256; if (by2<0) by2+=256; if (by3<0) by3+=256;
	  				// Big-endian length; bytes 0,0,1,2 give 258.
	  				tmpKeys.length=(by0<<24)+(by1<<16)+(by2<<8)+by3;
	  				// If the stream failed earlier, data stays null and the error is only printed,
	  				// so later steps see null data.
	  				tmpKeys.data=new byte[tmpKeys.length];
	  				stream.readFully(tmpKeys.data, 0, tmpKeys.length);
	  				stream.close();
	  				tmpKeys.nextTick=tmpKeys.reader.readInt(tmpKeys.data, 1);   // INITIAL DELAY
	  				// Reading starts after the 5 header bytes 0..4.
	  				tmpKeys.readPos=5;
	  			} catch (Exception e) { System.out.println("Adder Load-Error!"); AppHost.closeInput(stream); }
	  		} while (false);
	  		return 25;
	  	}

		// **************************
		// STEP 6 - CALC ATTACK-WAVE
		// **************************
	  	else if(stage == 6) {
	  		System.gc();
	  		int frameIdx;
	  		GameConfig.objectScripts.defaultScript.runScript(GameConfig.canvas.spriteSlots,GameConfig.canvas.viewport);
		
	  		GameConfig.canvas.viewport.reset();
		
	  		// SHOW ATTACK-WAVE TEXT
	  		frameIdx=levelIdx;
	  		// Only levels 0..6 show a text, texts[2*levelIdx]; other levels show none.
	  		if (frameIdx==0) GameConfig.messageQueue.enqueue(8,37,texts[0],50,0,GameConfig.colorBlue,3);
	  		if (frameIdx==1) GameConfig.messageQueue.enqueue(8,37,texts[2],50,0,GameConfig.colorBlue,3);
	  		if (frameIdx==2) GameConfig.messageQueue.enqueue(8,37,texts[4],50,0,GameConfig.colorBlue,3);
	  		if (frameIdx==3) GameConfig.messageQueue.enqueue(8,37,texts[6],50,0,GameConfig.colorBlue,3);
	  		if (frameIdx==4) GameConfig.messageQueue.enqueue(8,37,texts[8],50,0,GameConfig.colorBlue,3);
	  		if (frameIdx==5) GameConfig.messageQueue.enqueue(8,37,texts[10],50,0,GameConfig.colorBlue,3);
	  		if (frameIdx==6) GameConfig.messageQueue.enqueue(8,37,texts[12],50,0,GameConfig.colorBlue,3);

	  		GameConfig.loading = false;
	  		GameConfig.screenMode = 1;
	  		GameConfig.tickCount = 0;
	  		GameConfig.playerSpawn.onHit(false);
	  		// The pickup count starts again on the first level.
	  		if (GameConfig.currentLevel == 0) selectedIndex = 0;
	  		GameConfig.cursorY = 0;
	  		GameConfig.fireInterval = 2;
	  		return 5;
	  	}


		// DEFAULT
		return 0;
	}


	// **********************
	//  LEVEL-START
	// **********************
	//
	public static void startNextLevel() {
		GameConfig.levelEnding = true;
		// One tick after the current count, so the level switch fires on the next tick.
		GameConfig.levelEndTick = GameConfig.tickCount + 1;
	}

	// *****************
	//	RESET
	// *****************
	//
	public static void resetState() {
		GameConfig.animator.removeCommand(GameConfig.animator.exitCommand);    // BACK TO THE TITLE'S SOFT KEYS
		GameConfig.animator.removeCommand(GameConfig.animator.pauseCommand);
		GameConfig.animator.removeCommand(GameConfig.animator.resumeCommand);
		GameConfig.animator.addCommand(GameConfig.animator.startCommand);
		ScoreStore sptr = GameConfig.textResources.textFormatter;

		// STORE SCORE
		int nScore= GameConfig.score;
		// Stored scores are the game score times 150; 7 points become 1050.
		nScore*=150;
		boolean endHi=false;
		ScoreStore scoreTmp=sptr;
 		scoreTmp.tmp=0;
 		do {
 			// Only the five ranks 0..4 are checked; a score below all of them does not enter the
 			// table.
 			if (scoreTmp.tmp >= 5) break;
 			// >= means a score equal to an existing one takes that rank ahead of it.
 			if (nScore >= scoreTmp.scores[scoreTmp.tmp]) {
 				// new highscore: remember score and rank
 				scoreTmp.rowCount = nScore;
 				scoreTmp.col = scoreTmp.tmp;
 				endHi=true;
 				break;
 			}
 			scoreTmp.tmp++;
 		} while (true);
 		if (endHi)	{
			// START ENTERING INITIALS
 			GameConfig.textResources.selectedIndex =6;
 			GameConfig.textResources.textBuffer = new StringBuffer(3);
 			// On the new empty buffer this delete removes nothing; initials then start as "A--".
 			GameConfig.textResources.textBuffer.delete(0,2);
 			GameConfig.textResources.textBuffer.append("A--");
 			GameConfig.textResources.lineIndex = 0;
 			GameConfig.textResources.charIndex = 0;
 		}

 		GameConfig.currentLevel = 0;      // MOVE BACK + RESET SOME CONTROLS, BUTTONS
 		GameConfig.loading = false;
 		GameConfig.screenMode = 0;
 		GameConfig.rightPressed = false;
 		GameConfig.leftPressed = false;
 		GameConfig.levelEnding = false;

 		GameConfig.upPressed = false;
 		GameConfig.downPressed = false;
 		GameConfig.firePressed = false;

 		//
 		// LOAD TITLE PICTURE IF MISSING
 		if (GameConfig.textResources.titleImage == null) {
 			try {
 				GameConfig.textResources.titleImage = Image.createImage("/title/title.png"); 
 			} catch (IOException e) { }
 		}
	}


	// ******************
	// DRAW SCORE
	// ******************
	//
	// SPLIT VALUE INTO DIGITS, LEADING ZEROS DROPPED
	public final void splitDigits( int nValue ) {
		int []valTmp=this.digitValues;
		// Negative values are shown as 0; values past six digits are shown as 999999.
		if (nValue < 0) nValue = 0;
		if (nValue > 999999) nValue = 999999;
		leadingDigitFound=false;

		// SPLIT IN DIGTS
		valTmp[0]=(int)(nValue/(100000)); nValue-=(valTmp[0]*(100000));
		valTmp[1]=(int)(nValue/(10000));  nValue-=(valTmp[1]*(10000));
		valTmp[2]=(int)(nValue/(1000)); nValue-=(valTmp[2]*(1000));
		valTmp[3]=(int)(nValue/(100)); nValue-=(valTmp[3]*(100));
		valTmp[4]=(int)(nValue/10); nValue-=(valTmp[4]*(10));
		valTmp[5]=(int)nValue;
		digitCount=0;
		digitPos=0;
		index = 0;
		do {
			if (leadingDigitFound) {
				this.drawT[digitPos] = valTmp[index];
				digitCount++; digitPos++;
			}	else if ((valTmp[index] != 0) || (index == 5)) {
				leadingDigitFound=true;
				this.drawT[digitPos] = valTmp[index];
				digitCount++; digitPos++;
			}
			index++;
		} while (index < 6);
	}

	// X-BASE, ALIGNED (0=LEFT, OTHERWISE RIGHT); Y COMES FROM GameConfig.fontBaseline
	public final void drawDigits( Graphics gPtr, int xVal, int yVal, int bAlign  ) {
		Image[] titlePtr = this.titleImages;
		// PLACE METRIC
		int yBase = GameConfig.fontBaseline - 6, xPos;

		if (bAlign == 0)	{   // LEFT ALLIGN
			index = 0;
			while (index < digitCount) {
				xPos=(int)(index*8)+xVal;
				// Anchor 4|16 is LEFT|TOP; digits are 8 pixels apart.
				gPtr.drawImage(titlePtr[this.drawT[index]], xPos, yBase, (1<<2)|(1<<4));
				index++;
			}
		} else {   // RIGHT ALLIGN
			index = digitCount -1;
			do {
				if (index < 0) break;
				// The last digit sits at xVal and earlier ones step left by 8, so the number ends
				// at xVal.
				xPos = xVal - (int)((digitCount - 1 - index)*8);
				gPtr.drawImage(titlePtr[this.drawT[index]], xPos, yBase, (1<<2)|(1<<4));
				index--;
			} while (true);
		}
	}
	
	// HELPER-FUNCTION
	public static void vibrate() {
		try { DeviceControl.startVibra(80,500); } catch (Exception ex) { }
		// Unit [0][0] is cleared whether or not vibration succeeded.
		GameConfig.world.units[0][0].active = 0;
	}
}
