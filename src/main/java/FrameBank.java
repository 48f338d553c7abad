/**
 * Allocates GameConfig.unitLimit rows of 16 empty Sprite cells with per-row loaded and ready
 * flags. GameConfig.unitLimit must be set before construction, because the field initializers read
 * it.
 */
public final class FrameBank 
{
	int frame;  
	int slot;
	int index;
	int phase;
    int[] frameSteps = { 1, 2, 4, 8, 16, 32, 64 };
	boolean[] loaded = new boolean[GameConfig.unitLimit];
	boolean[] ready = new boolean[GameConfig.unitLimit];
	Sprite[][] cells = new Sprite[GameConfig.unitLimit][16];

    public FrameBank() 
    {
        for (frame = 0; frame < GameConfig.unitLimit; frame++) 
        {
            ready[frame] = false;
        
            for (slot = 0; slot < 16; slot++) 
            {
            	cells[frame][slot] = new Sprite();        
            }
        }
    }
}
