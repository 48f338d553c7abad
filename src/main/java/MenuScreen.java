import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that draws a centered splash image, a title bar and a numbered menu of
 * commands, and turns key presses into command actions. loadAttributes builds MenuCommand entries
 * from numbered keys in a table, and addCommand keeps them ordered by priority. keyPressed moves
 * the selection, toggles the menu or picks an entry. fireCommand passes the chosen command to the
 * listener given to setCommandListener, and only while the menu is open; firing closes the menu.
 */
public final class MenuScreen extends Canvas implements CommandHost
{
  private CommandListener commandListener;
  private Vector commands = new Vector();
  private Image splash;
  private boolean menuOpen;
  private int selected;
  private String titleText;
  /**
   * appHost isn't stored; the constructor only switches to full-screen mode.
   */
  public MenuScreen(final AppHost appHost)
  {
    this.setFullScreenMode(true);
  }
  public final void addCommand(final Command cmd)
  {
    // Only MenuCommand instances are kept and other commands are dropped, which keeps the casts in
    // paint and fireCommand valid.
    if (cmd instanceof MenuCommand)
    {
      MenuCommand menuCmd = (MenuCommand)cmd;
      for (int i = 0; i < this.commands.size(); i++)
      {
        MenuCommand existing =
          (MenuCommand)this.commands.elementAt(i);
        // Inserts before the first entry with strictly higher priority, so equal priorities keep
        // arrival order: adding 2, 1, 2 gives 1, 2, 2.
        if (existing.getPriority() > menuCmd.getPriority())
        {
          this.commands.insertElementAt(menuCmd, i);
          return;
        }
      }
      this.commands.addElement(menuCmd);
    }
  }
  private void fireCommand(final int idx)
  {
    // Each guard turns the call into a no-op: closed menu, no listener, or an index outside the
    // list.
    if (!this.menuOpen)
    {
      return;
    }
    if (this.commandListener == null)
    {
      return;
    }
    if (idx < 0 || idx >= this.commands.size())
    {
      return;
    }
    MenuCommand cmd =
      (MenuCommand)this.commands.elementAt(idx);
    this.commandListener.commandAction(cmd, this);
    this.menuOpen = false;
    this.repaint();
  }
  public final void loadAttributes(
    final Hashtable htData,
    final String filePrefix,
    final long baseTime,
    final InputStream image)
  {
    if (filePrefix.startsWith("image"))
    {
      // Reads entries 0 to 9 and stops at the first index missing Text or Uri, so a gap at Text3
      // also hides Text4 and later entries.
      for (int n = 0; n < 10; n++)
      {
        String label =
          (String)htData.get(
            new StringBuffer().append("Text").append(n).toString());
        String uri =
          (String)htData.get(
            new StringBuffer().append("Uri").append(n).toString());
        if (label == null || uri == null)
        {
          break;
        }
        String typeStr =
          (String)htData.get(
            new StringBuffer().append("Type").append(n).toString());
        int type = AppHost.parseInt(typeStr, -1);
        // Types outside 1 to 8 are replaced with 8.
        if (type <= 0 || type > 8)
        {
          type = 8;
        }
        String prioStr =
          (String)htData.get(
            new StringBuffer().append("Priority").append(n).toString());
        int priority = AppHost.parseInt(prioStr, 0);
        MenuCommand cmd =
          new MenuCommand(
            null,
            type,
            priority,
            uri,
            (String)htData.get(
              new StringBuffer().append("Target").append(n).toString()),
            label);
        this.addCommand(cmd);
      }
      // The title is kept for paint to draw itself, and the platform title is cleared.
      this.setTitle((String)htData.get("Title"));
      try
      {
        // A missing or undecodable image is ignored, and splash keeps its previous value.
        this.splash = Image.createImage(image);
      }
      catch (Exception ex)
      {}
    }
  }
  final public void onShow(){}
  final public void onHide(){}
  protected final void keyPressed(final int keyCode)
  {
    // While the menu is open, keys 1 to 9 fire an entry directly, e.g. KEY_NUM3 fires index 2;
    // digits beyond the command count fall through to the game-action switch.
    if (this.menuOpen && keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9)
    {
      int idx = keyCode - KEY_NUM1;
      if (idx >= 0 && idx < this.commands.size())
      {
        this.fireCommand(idx);
        return;
      }
    }
    switch (this.getGameAction(keyCode))
    {
      case UP:
        // Selection is clamped to the list bounds. With no commands, DOWN leaves selected at -1,
        // which fireCommand ignores.
        this.selected--;
        if (this.selected < 0)
        {
          this.selected = 0;
        }
        this.repaint();
        break;
      case DOWN:
        this.selected++;
        if (this.selected >= this.commands.size())
        {
          this.selected = this.commands.size() - 1;
        }
        this.repaint();
        break;
      case FIRE:
        this.fireCommand(this.selected);
        break;
      case LEFT:
      case RIGHT:
        break;
      default:
        // Digit keys that reach here do nothing; any other key without a game action toggles the
        // menu open or closed.
        switch (keyCode)
        {
          case KEY_NUM0:
          case KEY_NUM1:
          case KEY_NUM2:
          case KEY_NUM3:
          case KEY_NUM4:
          case KEY_NUM5:
          case KEY_NUM6:
          case KEY_NUM7:
          case KEY_NUM8:
          case KEY_NUM9:
            break;
          default:
            this.menuOpen = !this.menuOpen;
            this.repaint();
            break;
        }
    }
  }
  protected final void paint(final Graphics g)
  {
    final int fullWidth = ((Displayable)this).getWidth();
    final int fullHeight = ((Displayable)this).getHeight();
    final Font font = g.getFont();
    // The height of a bar is the font height plus 6, which leaves 3 pixels above and below the
    // text.
    final int barHeight = font.getHeight() + 6;
    g.setColor(0x000000);
    g.fillRect(0, 0, fullWidth, fullHeight);
    if (this.splash != null)
    {
      g.drawImage(
        this.splash,
        (fullWidth - this.splash.getWidth()) / 2,
        (fullHeight - this.splash.getHeight()) / 2,
        Graphics.TOP | Graphics.LEFT);
    }
    if (this.titleText != null)
    {
      g.setColor(0x333333);
      g.fillRect(0, 0, fullWidth, barHeight);
      int textWidth = font.stringWidth(this.titleText);
      int textX = (fullWidth - textWidth) / 2;
      g.setColor(0xFFFFFF);
      g.drawString(
        this.titleText,
        textX,
        3,
        Graphics.TOP | Graphics.LEFT);
    }
    // With the menu closed, only a bottom bar with a "Menu" tab and its triangular edge is drawn,
    // and painting stops there.
    if (!this.menuOpen)
    {
      g.setColor(0x000000);
      g.fillRect(0, fullHeight - barHeight, fullWidth, barHeight);
      String menuLabel = "Menu";
      int labelWidth = font.stringWidth(menuLabel);
      g.setColor(0x333333);
      g.fillRect(0, fullHeight - barHeight, labelWidth + 10, barHeight);
      g.fillTriangle(
        labelWidth + 10,
        fullHeight - barHeight,
        labelWidth + 10,
        fullHeight,
        labelWidth + 30,
        fullHeight);
      g.setColor(0xFFFFFF);
      g.drawString(
        menuLabel,
        5,
        fullHeight - barHeight + 3,
        Graphics.TOP | Graphics.LEFT);
      return;
    }
    // One shared box width fits the widest numbered label, plus 10 for 5-pixel margins on each
    // side.
    int itemHeight = font.getHeight() + 6;
    int maxWidth = 0;
    for (int i = 0; i < this.commands.size(); i++)
    {
      MenuCommand mc = (MenuCommand)this.commands.elementAt(i);
      String text = "" + (i + 1) + ".  " + mc.getLabel();
      int w = font.stringWidth(text);
      if (w > maxWidth)
      {
        maxWidth = w;
      }
    }
    int totalHeight = itemHeight * this.commands.size();
    // Entries stack up from the bottom edge, e.g. 3 items 18 pixels high on a 208-pixel screen
    // start at y 154.
    int menuY = fullHeight - totalHeight;
    for (int i = 0; i < this.commands.size(); i++)
    {
      MenuCommand mc = (MenuCommand)this.commands.elementAt(i);
      String text = "" + (i + 1) + ".  " + mc.getLabel();
      if (this.selected == i)
      {
        g.setColor(0xDDDDDD);
      }
      else
      {
        g.setColor(0xFFFFFF);
      }
      g.fillRect(0, menuY, maxWidth + 10, itemHeight);
      if (this.selected == i)
      {
        g.setColor(0xFF0000);
      }
      else
      {
        g.setColor(0x888888);
      }
      g.drawRect(0, menuY, maxWidth + 10, itemHeight - 1);
      if (this.selected == i)
      {
        // setColor ignores the top byte, so selected text is drawn black like the others.
        g.setColor(0xFF000000);
      }
      else
      {
        g.setColor(0x000000);
      }
      g.drawString(text, 5, menuY + 3, Graphics.TOP | Graphics.LEFT);
      menuY += itemHeight;
    }
  }
  public final void setCommandListener(final CommandListener listener)
  {
    // A separate reference is kept because fireCommand calls the listener directly.
    super.setCommandListener(listener);
    this.commandListener = listener;
  }
  public final void setTitle(final String newTitle)
  {
    this.titleText = newTitle;
    super.setTitle(null);
  }
}
