import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * The screen that shows a portal page and offers its commands.
 */
interface CommandHost
{
	public void addCommand(Command cmd);
	public void setCommandListener(CommandListener listener);
	/**
	 * AppHost passes the reply's headers, its content type, its date and its whole body.
	 */
	public void loadAttributes(Hashtable htData, String filePrefix, long baseTime, InputStream image);
	/**
	 * AppHost calls onHide on the old page before onShow on the new one.
	 */
	public void onShow();
	public void onHide();
}
