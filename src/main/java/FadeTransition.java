import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a screen wipe: it tiles a 16-pixel-wide fade image along one row at y and fills black
 * above it. drawFinished moves that row down 8 pixels per call to cover the screen. draw moves it
 * up 8 pixels per call to uncover it. Both share y and state, and the constructor registers the
 * instance as GameConfig.transition.
 */
final class FadeTransition
{
  private Image fadeImage;
  private int state;
  private int y;
  private int col;
  private int cols;
  private int phase;

  public FadeTransition()
  {
	  this.state = 0;
	  this.y = 0;
	  this.phase = 0;
	  GameConfig.transition = this;
	  // GameConfig.viewWidth must already be set, since it fixes the column count, e.g. 176 / 16 =
	  // 11 image copies per row.
	  this.cols = GameConfig.viewWidth / 16;
	  try
	  {
	    this.fadeImage = Image.createImage("/title/fade.png");
	  }
	  catch (IOException ex)
	  {}
  }

  public final boolean drawFinished(
		  final Graphics graphics,
		  final int layerType,
		  final int tick)
  {
    // A layerType below tick means the cover hasn't begun; equality restarts it at -16, so the
    // fade edge starts just above the screen.
    if (layerType < tick)
    {
      return false;
    }
    if (layerType == tick)
    {
      this.y = -16;
      this.state = 1;
    }
    if (this.state == 0)
    {
      return false;
    }
    for (this.col = 0; this.col < this.cols; this.col++)
    {
      graphics.drawImage(fadeImage, this.col << 4, this.y, Graphics.TOP | Graphics.LEFT);
    }
    graphics.setColor(0);
    graphics.fillRect(0, 0, GameConfig.viewWidth, this.y);
    this.y += 8;
    // Reports completion once the row passes the bottom, e.g. with viewHeight 208 on the 29th call
    // after a restart.
    if (this.y > GameConfig.viewHeight)
    {
      return true;
    }
    return false;
  }

  public final void draw(
		  final Graphics graphics,
		  final int layerType,
		  final int tick)
  {
    // A layerType of 0 starts an uncover from the bottom edge and clears the covering state.
    if (layerType == 0)
    {
      this.y = GameConfig.viewHeight;
      this.state = 0;
    }
    // Nothing is drawn once the row has risen above the top, or while a cover wipe (state 1) is in
    // progress.
    if (this.y < 0)
    {
      return;
    }
    if (this.state == 1)
    {
      return;
    }
    for (this.col = 0; this.col < this.cols; this.col++)
    {
      graphics.drawImage(fadeImage, this.col << 4, this.y, Graphics.TOP | Graphics.LEFT);
    }
    graphics.setColor(0);
    graphics.fillRect(0, 0, GameConfig.viewWidth, this.y);
    this.y -= 8;
  }
}
