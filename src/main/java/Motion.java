/**
 * advance takes phase modulo 127 and adds the RotationTable pair at 2*phase and 2*phase+1, times
 * speed/16, to position. It then mirrors position into the TileMap viewport and updates delta;
 * reset clears delta.
 */
final class Motion {
	int[] position;
	int phase;
	int speed;
	private int[] lastPosition;
	int[] delta;

	public Motion() {
		position = new int[2];
		lastPosition = new int[2];
		delta = new int[2];

		position[0] = 0;
		position[1] = 0;
		phase = 0;
		speed = 0;
	}

	public final void advance() {
		phase %= 127;
		position[0] += RotationTable.rotationTable[phase << 1] * speed / 16;
		position[1] += RotationTable.rotationTable[(phase << 1) + 1] * speed
				/ 16;

		TileMap.viewportX = position[0];
		TileMap.viewportY = position[1];
		// delta is old minus new, so a move of +3 on x gives delta[0] of -3.
		delta[0] = this.lastPosition[0] - position[0];
		delta[1] = this.lastPosition[1] - position[1];
		this.lastPosition[0] = position[0];
		this.lastPosition[1] = position[1];
	}

	/**
	 * Makes the next advance see no jump: lastPosition takes position and delta is 0.
	 */
	public final void reset() {
		lastPosition[0] = position[0];
		lastPosition[1] = position[1];
		delta[0] = 0;
		delta[1] = 0;
	}
}
