final class MainState {
	int readPos = 0;
	int writePos = 0;
	int bitsLeft = 0;
	ByteReader bitReader;
	byte[] data;
	int length;
	int bitCount;
	int sampleCount;
	int bitDepth;
	int blockIndex;
	int frameCount;

	/**
	 * Registers itself in GameConfig.mainState, so the latest instance is the one others see.
	 */
	public MainState() {
		bitReader = new ByteReader();
		GameConfig.mainState = this;
	}
}
