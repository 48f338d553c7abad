package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas, which a Nokia phone supplies and no registry serves:
 * a Canvas that puts itself in full-screen mode, so MicroEmulator hands the soft keys to keyPressed
 * as -6 (left) and -7 (right).
 */
public abstract class FullCanvas extends Canvas {
	/**
	 * Commands can still be added here, unlike Nokia's FullCanvas, whose addCommand throws
	 * IllegalStateException.
	 */
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
