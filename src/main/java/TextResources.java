/*
 * Loads the UI text at construction. It reads a fixed sequence of UTF strings from /sets/lang.ame
 * into the language name, the menu, button, level, option and extra label arrays and the single
 * labels. It then reads up to 20 help lines from /sets/help.ame and loads the two title images,
 * and each step goes on if the one before it fails.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

final class TextResources {
	String menuLabels[];
	int selectedIndex = 0;
	int menuIndex;
	int cursorIndex = 0;
	String[] levelLabels;
	char alphabet[] = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K',
			'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
			'Y', 'Z', '-', ' ', '0', '1', '2', '3', '4', '5', '6', '7', '8',
			'9' };
	boolean loaded = false;
	Image tigerImage;
	Image titleImage;
	int titleHeight = 0;
	int titleWidth = 0;
	int titleY = 0;
	int helpOffset = 0;
	int helpIndex;
	int helpLimit;
	String[] buttonLabels;
	ScoreStore textFormatter;
	StringBuffer textBuffer;
	String[] optionLabels;
	int charIndex = 0;
	int lineIndex = 0;
	private String[] extraLabels;
	String languageName = "akatora";
	String labelF;
	String labelE;
	String labelD;
	String labelC;
	String labelB;
	String labelA;
	String[] livesLabels = { "3", "5", "1" };

	int languageFlag = 0;
	String helpLines[];
	int helpCount = 0;
	int frameIndex = 0;
	int stepIndex = 0;
	String rankLabels[] = { "1", "2", "3", "4", "5" };
	String zeroLabels[] = { "0", "0", "0", "0", "0" };

	public TextResources() {
		menuLabels = new String[5];
		optionLabels = new String[3];
		levelLabels = new String[3];
		extraLabels = new String[2];
		buttonLabels = new String[4];
		helpLines = new String[20];
		textFormatter = new ScoreStore();
		this.textBuffer = new StringBuffer(3);
		// Registered before any read, so it is visible even if loading fails.
		GameConfig.textResources = this;

		DataInputStream stream = null;
		try {
			stream = new DataInputStream(getClass()
					.getResourceAsStream("/sets/lang.ame"));
			// Reads must follow the file's order exactly; slots are filled out of index order, so
			// levelLabels gets entries 2, 0 and 1 in turn.
			this.languageName = stream.readUTF();
			menuLabels[0] = stream.readUTF();
			menuLabels[1] = stream.readUTF();
			menuLabels[2] = stream.readUTF();
			menuLabels[3] = stream.readUTF();
			menuLabels[4] = stream.readUTF();
			buttonLabels[0] = stream.readUTF();
			levelLabels[2] = stream.readUTF();
			levelLabels[0] = stream.readUTF();
			levelLabels[1] = stream.readUTF();
			buttonLabels[2] = stream.readUTF();
			extraLabels[1] = stream.readUTF();
			extraLabels[0] = stream.readUTF();
			buttonLabels[1] = stream.readUTF();
			optionLabels[0] = stream.readUTF();
			optionLabels[1] = stream.readUTF();
			labelA = stream.readUTF();
			// One string fills both optionLabels[2] and buttonLabels[3].
			optionLabels[2] = buttonLabels[3] = stream.readUTF();
			labelB = stream.readUTF();
			labelC = stream.readUTF();
			labelD = stream.readUTF();
			labelE = stream.readUTF();
			labelF = stream.readUTF();
			// Needs GameConfig.stageLoader set before this constructor runs. Otherwise the exception is
			// swallowed and the last two labels are left unread.
			GameConfig.stageLoader.levelLabel = stream.readUTF();
			GameConfig.stageLoader.player1Label = stream.readUTF();
			stream.close();
		} catch (Exception ex) {
			// Any failure ends reading early, leaving the later labels null and languageName at
			// its default; the stream is closed here instead.
			AppHost.closeInput(stream);
		}
		try {
			helpIndex = 0;
			stream = new DataInputStream(getClass()
					.getResourceAsStream("/sets/help.ame"));
			for (helpIndex = 0; helpIndex < 20; helpIndex++) {
				helpLines[helpIndex] = stream.readUTF();
				// Incremented only after a successful read, so helpCount equals the number of
				// lines read, 0 to 20.
				helpCount += 1;
			}

			stream.close();
		} catch (Exception ex) {
			// Fewer than 20 lines end here, at the end of the file.
			AppHost.closeInput(stream);
		}
		try {
			this.tigerImage = Image.createImage("/title/tiger.png");
		} catch (IOException e) {
			// Only IOException is caught; a missing tiger image leaves tigerImage null.
			tigerImage = null;
		}
		try {
			this.titleImage = Image.createImage("/title/title.png");
			this.titleHeight = this.titleImage.getHeight();
			this.titleWidth = this.titleImage.getWidth();
		} catch (IOException e) {
			// If the title image fails, titleHeight and titleWidth stay 0.
			return;
		}
	}
}
