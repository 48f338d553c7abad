import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads one image and records its size; the byte cast wraps sizes above 127, e.g. 160 becomes -96.
 */
final class Sprite
{
  byte width, height;
  Image image;
  public final void load(final String path)
  {
	try
    {
      this.image = Image.createImage(path);
      this.width = (byte) this.image.getWidth();
      this.height = (byte) this.image.getHeight();
      return;
    }
    catch (IOException ignore)
    {
      this.image = null;
    }
  }
}
