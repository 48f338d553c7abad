/**
 * Keeps up to five messages in parallel per-slot arrays; the constructor registers the queue in
 * GameConfig and marks every slot free, and enqueue writes into the first free one.
 */
final class MessageQueue
{
	int slot; int frame=0;	int mode= 0, cellSize;
	int[] slotFlags = new int [5];
	int[] slotIds = new int [5];
	int[] slotTypes = new int [5];
	int[] slotX = new int [5];
	int[] slotY = new int [5];
	int[] slotTarget = new int [5];
	int[] slotTimers = new int [5];
	StringBuffer[] slotTexts = new StringBuffer[5];


	public MessageQueue() {
		GameConfig.messageQueue = this;     // SAVE
		this.cellSize = GameConfig.viewWidth / 10;
		this.slot = 0;
		do {
			if (this.slot >= 5) break;
			slotFlags[this.slot] = 0;
			slotIds[this.slot] = -1;
			slotTexts[this.slot] = new StringBuffer(0);
			slotY[this.slot] = 1069547520;
			slotTarget[this.slot] = -1;
			++this.slot;
		} while (true);
	}
	
	// PUT MESSAGE INTO THE FIRST FREE SLOT
	public final void enqueue(int delay, int duration, String text, int top, int color, int background, int style) {
		slot = 0;
		do {
			// When all five slots are taken, the message is dropped.
			if (slot >= 5) break;
			// A slot counts as free while its id is -1, and the id is set from delay.
			if (slotIds[slot]==-1){
				slotTimers[slot] = 3;
				slotX[slot] = top;
				slotY[slot] = color;
				slotTarget[slot] = background;
				slotTexts[slot].append(text);
				slotTypes[slot] = duration;
				slotIds[slot] = delay;
				slotFlags[slot] = 0;
				break;
			}
			++slot;
		} while (true);
	}
}
