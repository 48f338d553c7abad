final class MainState {
	int readPos = 0;
	int nextTick = 0;
	int defIndex = 0;
	ByteReader reader;
	byte[] data;
	int length;
	int scriptGroup;
	int mirror;
	int spawnX;
	int spawnY;
	int angle;

	/**
	 * Registers itself in GameConfig.mainState, so the latest instance is the one others see.
	 */
	public MainState() {
		reader = new ByteReader();
		GameConfig.mainState = this;
	}
}
