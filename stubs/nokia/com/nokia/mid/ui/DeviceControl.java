package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DeviceControl: the phone's vibrator is a device that the
 * emulator does not have, so startVibra only lets the calling code run.
 */
public class DeviceControl {
	/**
	 * This stub ignores both values, unlike Nokia's, which rejects a frequency outside 0 to 100.
	 */
	public static void startVibra(int frequency, long duration) {
	}
}
