import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads a byte-encoded tile map and the tile images it uses, then draws the visible tiles each
 * frame. A map file begins with five header bytes: tile size, columns, rows, view width and view
 * height. Rows times columns tile indices follow, and each index is marked in tileUsed so
 * loadTileImages reads only those images. drawMap turns the viewport position into a clamped pixel
 * camera and draws the tiles covering the view. The constructor registers the instance as
 * GameConfig.canvas and sets GameConfig's view size.
 */
public final class TileMap
{
	Motion viewport = new Motion();
	SlotTable spriteSlots = new SlotTable();
	private int index;
    private int column;
    private int tile;
    private int offsetX, offsetY;
    private int tileCol, tileRow;
    private int cameraX;
    private int cameraY;
    private byte[] buf = new byte[1];
    private int cols;                          
    private int rows;                           	
    int tileSize = 32;    
    int viewWidth;    
    int viewHeight;
    private int extraCols = 0;
    private int extraRows = 0;
    /**
     * Tile indices address 96 slots, so every map byte must lie in 0 to 95.
     */
    private Image[] tileImages = new Image[96];
    private byte[] tileUsed = new byte[96];
    byte[] tileInfo = new byte[96];
    byte[][] map;    
    static int viewportX;    
    static int viewportY;
    public TileMap()
    {
      int[] zeros = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
      GameConfig.canvas = this;
      try
      {
        InputStream in = this.getClass().getResourceAsStream("/tiles/info.tci");
        // A missing resource gives a null stream, whose exception is caught, and tileInfo stays
        // zeroed.
        in.read(this.tileInfo, 0, 96);
        in.close();
      }
      catch (Exception ex)
      {}
      this.spriteSlots.reset();
      for (this.index = 0; this.index < 96; this.index++)
      {
        this.tileUsed[this.index] = 0;
      }
      try
      {
        InputStream in = this.getClass().getResourceAsStream("/maps/level0.map");
        in.read(this.buf, 0, 1);
        // Each header field is one signed byte, read in this fixed order.
        this.tileSize = this.buf[0];
        in.read(this.buf, 0, 1);
        this.cols = this.buf[0];
        in.read(this.buf, 0, 1);
        this.rows = this.buf[0];
        in.read(this.buf, 0, 1);
        this.viewWidth = this.buf[0];
        in.read(this.buf, 0, 1);
        this.viewHeight = this.buf[0];
        GameConfig.viewWidth = this.viewWidth;
        GameConfig.viewHeight = this.viewHeight;
        // View sizes are treated as unsigned: a stored 208 reads as -48 and becomes 208 again.
        if (GameConfig.viewWidth < 0)
        {
          GameConfig.viewWidth += 256;
        }
        if (GameConfig.viewHeight < 0)
        {
          GameConfig.viewHeight += 256;
        }
        this.map = new byte[this.rows][this.cols];
        for (this.index = 0; this.index < this.rows; this.index++)
        {
          in.read(this.map[this.index], 0, this.cols);
        }
        in.close();
        this.extraCols = 0;
        this.extraRows = 0;
        // When the map has more columns than whole tiles fit in the view, one extra column is
        // drawn to fill a partial tile, e.g. a 176-pixel view with 32-pixel tiles fits 5 whole
        // tiles with 16 pixels left over.
        if (this.cols > this.viewWidth / this.tileSize)
        {
          this.extraCols = 1;
        }
        if (this.rows > this.viewHeight / this.tileSize)
        {
          this.extraRows = 1;
        }
        for (this.index = 0; this.index < this.rows; this.index++)
        {
          for (this.column = 0;
        		  this.column < this.cols; this.column++)
          {
            // An index outside 0 to 95 throws here, the catch ends loading, and tiles after it
            // stay unmarked.
            this.tileUsed[this.map[this.index][this.column]] = 1;
          }
        }
      }
      catch (Exception ex)
      {}
    }
    /**
     * Fills the view area, sized from GameConfig, with one solid color.
     */
    public static void fillBackground(final Graphics graphics)
    {
    	graphics.setColor(3932160);
    	graphics.fillRect(0, 0,
    	      GameConfig.viewWidth, GameConfig.viewHeight);
    }
    public final void loadMap(final String file)
    {
      // Marks are cleared first so only the new map's tiles get images; loadTileImages and the
      // slot reset run even when parsing fails.
      for (this.index = 0; this.index < 96; this.index++)
      {
        this.tileUsed[this.index] = 0;
      }
      try
      {
        InputStream in = this.getClass().getResourceAsStream("/maps/" + file);
        in.read(this.buf, 0, 1);
        this.tileSize = this.buf[0];
        in.read(this.buf, 0, 1);
        this.cols = this.buf[0];
        in.read(this.buf, 0, 1);
        this.rows = this.buf[0];
        in.read(this.buf, 0, 1);
        this.viewWidth = this.buf[0];
        in.read(this.buf, 0, 1);
        this.viewHeight = this.buf[0];
        GameConfig.viewWidth = this.viewWidth;
        GameConfig.viewHeight = this.viewHeight;
        if (GameConfig.viewWidth < 0)
        {
          this.viewWidth += 256; 
          GameConfig.viewWidth += 256; 
        }
        if (GameConfig.viewHeight < 0)
        {
          this.viewHeight += 256;
          GameConfig.viewHeight += 256;
        }
        this.map = new byte[this.rows][this.cols];        
        for (this.index = 0; this.index < this.rows; this.index++)
        {
          in.read(this.map[this.index], 0, this.cols);
        }
        in.close();
        this.extraCols = 0;
        this.extraRows = 0;
        if (this.cols > this.viewWidth / this.tileSize)
        {
          this.extraCols = 1;
        }
        if (this.rows > this.viewHeight / this.tileSize)
        {
          this.extraRows = 1;
        }
        for (this.index = 0; this.index < this.rows; this.index++)
        {
          for (this.column = 0;
        		  this.column < this.cols; this.column++)
          {
            this.tileUsed[this.map[this.index][this.column]] = 1;
          }
        }
      }
      catch (Exception ignore) {}
      this.loadTileImages();
      this.spriteSlots.reset();
    }
    private void loadTileImages()
    {
      try
      {
        for (this.index = 0; this.index < 96; this.index++)
        {
          if (this.tileUsed[this.index] == 1)
          {
            // Each image comes from its index, e.g. index 7 loads "/tiles/til7.png". An
            // IOException stops the loop and leaves later slots holding the previous map's images.
            this.tileImages[this.index] =
              Image.createImage("/tiles/til" + this.index + ".png");
          }
          else
          {
            // Unused slots are set to null, so that the gc call below can free the previous map's
            // images.
            this.tileImages[this.index] = null;
          }
        }
        // force garbage collection
        System.gc();
      }
      catch (IOException ex)
      {}
    }
    public final void drawMap(final Graphics graphics)
    {
      // Viewport positions are in sixteenths of a pixel, and dividing by 16 gives the pixel
      // camera.
      this.cameraX = this.viewport.position[0] / 16;
      this.cameraY = this.viewport.position[1] / 16;

      // The camera is capped at (cols - 1) * tileSize - viewWidth, so the extra column stays
      // inside the map, e.g. 20 columns of 32 pixels with a 176-pixel view cap it at 432.
      if (this.cameraX > (this.cols - 1) *
      this.tileSize - this.viewWidth)
      {
        this.cameraX = (this.cols - 1) *
          this.tileSize - this.viewWidth;
      }
      if (this.cameraY > (this.rows - 1) *
      this.tileSize - this.viewHeight)
      {
        this.cameraY = (this.rows - 1) *
          this.tileSize - this.viewHeight;
      }
      if (this.cameraX < 0)
      {
        this.cameraX = 0;
      }
      // A negative vertical position is wrapped in the viewport itself by one view height, e.g.
      // -32 with viewHeight 208 becomes 3296, giving camera 206.
      if (this.viewport.position[1] < 0)
      {
    	this.viewport.position[1] += this.viewHeight << 4;
        this.cameraY = this.viewport.position[1] / 16;
      }
      // Splits the camera into a first tile and a pixel shift, e.g. camera 100 with 32-pixel tiles
      // gives tile 3 and shift 4, so column 0 is drawn at x -4.
      this.offsetX = this.cameraX % this.tileSize;
      this.offsetY = this.cameraY % this.tileSize;
      this.tileCol = this.cameraX / this.tileSize;
      this.tileRow = this.cameraY / this.tileSize;
      for (this.index = this.viewHeight / this.tileSize + this.extraRows - 1;
      this.index >= 0; this.index--)
      {
        for (this.column = this.viewWidth / this.tileSize + this.extraCols - 1;
        this.column >= 0;
        this.column--)
        {
          this.tile = this.map[this.tileRow + this.index][this.tileCol + this.column];
          // Anchor 20 is Graphics.TOP | Graphics.LEFT.
          graphics.drawImage(this.tileImages[this.tile],
              this.column * this.tileSize - this.offsetX,
              this.index * this.tileSize - this.offsetY, 20);
        }
      }
    }
}
