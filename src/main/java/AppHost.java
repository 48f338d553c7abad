/*
 * Shows portal pages around the game: runStart and runExit make the command that starts or ends
 * the game and load the start or exit page on its own thread behind a running gauge. fetch makes
 * one HTTP request, a POST when a form body is pending and a GET otherwise, and leaves the
 * headers, date, body and url on the host. onResponse reads those fields, saves login headers to a
 * record store, then shows a choice form built from the headers or a new page. commandAction maps
 * the game command to the wrapper, the send command to a post, and other menu commands to new
 * loads.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The portal wrapper's host. It is the progress screen while a page loads, then shows the page on a
 * CommandHost, a form, or the error. Its own menu command starts the game (start page) or ends the
 * MIDlet (exit page). Pages come from the server named by the descriptor's Portal-Url.
 */
final class AppHost extends Form implements CommandListener
{
  private final MIDlet midlet;
  private final Display display;
  /**
   * Gets exit or restart from commandAction when the game command is chosen, so it must be set
   * before that command can be picked.
   */
  private WRAPPER wrapper;
  /**
   * Sent as the App-Id request header on every fetch and posted as the appid pair with each form.
   */
  private String appId;
  /**
   * The expected type the last fetch was given; onResponse builds a form only when it is "form".
   */
  private String contentType;
  /**
   * A url-encoded form body waiting to be sent; fetch turns it into a POST and clears it, so the
   * load after it is a GET again.
   */
  private String postBody;
  /**
   * Url of the last fetch that read its body; a form posts back to it and login data is saved with
   * it.
   */
  private String requestUrl;
  /**
   * Header name to value for the last OK reply, rebuilt on each fetch and null until the first
   * one.
   */
  private Hashtable headers;
  private long date;
  /**
   * Body bytes of the last reply, kept so onResponse can save them with the login fields.
   */
  private ByteBuffer reply;
  /**
   * The page shown now; onResponse swaps in a new one after calling onHide on this one.
   */
  private CommandHost screen;
  private MenuCommand gameCommand;
  /**
   * Set by addCommand and never cleared, so each later page gets gameCommand too.
   */
  private boolean offered;
  private Form form;
  private String formUrl;
  private Command sendCommand;

  public AppHost(final MIDlet midlet)
  {
    super(q.loadingText);
    this.midlet = midlet;
    this.display = Display.getDisplay(midlet);
    // An indefinite, continuously running gauge animates without any progress value while a load
    // waits.
    this.append(new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));
    // A screen exists before any page loads, so showError and handleError have something to show
    // under their alert.
    this.screen = this.newScreen();
  }

  public final void setAppId(final String id)
  {
    this.appId = id;
  }

  public final void setWrapper(final WRAPPER wrapper)
  {
    this.wrapper = wrapper;
  }

  public final void runStart()
  {
    // The command type picks the branch in commandAction: SCREEN restarts the game, EXIT (from
    // runExit) ends it.
    this.gameCommand = new MenuCommand(null, q.gotoGameText, Command.SCREEN, 0);
    this.load(this.midlet.getAppProperty("Portal-Url") + "start", null, new CommandBinding(this, this.gameCommand));
  }

  public final void runExit()
  {
    this.gameCommand = new MenuCommand(null, q.exitText, Command.EXIT, 0);
    this.load(this.midlet.getAppProperty("Portal-Url") + "exit", null, new CommandBinding(this, this.gameCommand));
  }

  private CommandHost newScreen()
  {
    CommandHost host = new MenuScreen(this);
    host.setCommandListener(this);
    return host;
  }

  /**
   * Loads url on its own thread; expectedType "form" asks for a form instead of a page.
   */
  private void load(final String url, final String expectedType, final LoadListener next)
  {
    UrlLoader loader = new UrlLoader(this, url, expectedType);
    loader.setListener(new ChainedListener(this, next));
    // The request runs on its own thread so the display thread stays free to animate the gauge.
    new Thread(loader).start();
  }

  /**
   * The wrapper's command goes on the shown page and on every page shown after it.
   */
  public final void addCommand(final Command cmd)
  {
    this.offered = true;
    this.screen.addCommand(cmd);
  }

  final void showProgress()
  {
    this.setTitle(q.connectingText);
    this.display.setCurrent(this);
  }

  /**
   * The reply's page or form, or the error, takes the progress screen's place.
   */
  final void hideProgress()
  {
  }

  final void showError(final Exception e)
  {
    this.show((Displayable)this.screen, this.alert(q.errorText, e.getMessage()));
  }

  /**
   * Both go through the display's queue, after the progress screen, so the alert comes over next.
   */
  private void show(final Displayable next, final Alert alert)
  {
    this.display.setCurrent(next);
    if (alert != null)
    {
      this.display.setCurrent(alert);
    }
  }

  /**
   * The start or exit page failed: its command is still offered, so the game can be played and
   * left.
   */
  final void handleError(final Exception e)
  {
    // Also sets offered, so pages loaded after the error carry the command as well.
    this.addCommand(this.gameCommand);
    this.show((Displayable)this.screen, this.alert(q.errorText, e.getMessage() + "\n" + q.gotoGameHint));
  }

  private Alert alert(final String title, final String text)
  {
    Alert alert = new Alert(title, text, null, AlertType.ERROR);
    // FOREVER keeps the alert up until the user dismisses it.
    alert.setTimeout(Alert.FOREVER);
    return alert;
  }

  /**
   * A reply with login fields is saved first; then a form, or the page with its menu, is shown.
   */
  final void onResponse(final int statusCode, final String status, final String type, final InputStream body)
  {
    Alert notice = null;
    // A User header marks a login reply; only then is anything written to the record store.
    if (this.headers.get("User") != null)
    {
      // The request url, the User, Session, Status, Version and Token headers and the whole body
      // go to the "hovr" store.
      RecordWriter writer = new RecordWriter("hovr", this.requestUrl, (String)this.headers.get("User"),
        (String)this.headers.get("Session"), (String)this.headers.get("Status"),
        (String)this.headers.get("Version"), (String)this.headers.get("Token"), this.reply.toByteArray());
      writer.start();
      try
      {
        // Waits for the write so its error can be checked before the screen changes; an interrupt
        // just ends the wait.
        writer.join();
      }
      catch (InterruptedException e)
      {}
      // A failed save does not stop the page; its alert is shown over the next screen instead.
      if (writer.getError() != null)
      {
        notice = this.alert(q.errorText, q.saveLoginErrorText);
      }
    }
    Displayable next;
    if ("form".equals(this.contentType))
    {
      this.form = new Form((String)this.headers.get("Title"));
      // Fields are read as Field0, Field1 and so on until the first missing index, so a gap ends
      // the list: Field0, Field1 and Field3 give two groups.
      for (int n = 0; this.headers.get("Field" + n) != null; n++)
      {
        ValueChoiceGroup group = new ValueChoiceGroup((String)this.headers.get("Field" + n));
        group.setLabel(group.getName());
        // Options of field n are named "Option" + n + "." + m, stopping at the first gap the same
        // way; field 0's second option is "Option0.1".
        for (int m = 0; this.headers.get("Option" + n + "." + m) != null; m++)
        {
          group.append((String)this.headers.get("Option" + n + "." + m), null);
        }
        this.form.append(group);
      }
      // A new Command for each form; commandAction matches it by identity, so only the latest
      // form's command posts.
      this.sendCommand = new Command(q.continueText, Command.OK, 1);
      this.form.addCommand(this.sendCommand);
      this.form.setCommandListener(this);
      this.formUrl = this.requestUrl;
      next = this.form;
    }
    else
    {
      CommandHost page = this.newScreen();
      page.loadAttributes(this.headers, type, this.date, body);
      if (this.offered)
      {
        page.addCommand(this.gameCommand);
      }
      // The old page gets onHide before it is replaced, and the new one gets onShow after.
      this.screen.onHide();
      this.screen = page;
      page.onShow();
      next = (Displayable)page;
    }
    this.show(next, notice);
  }

  public final void commandAction(final Command c, final Displayable d)
  {
    if (c == this.gameCommand)
    {
      if (c.getCommandType() == Command.EXIT)
      {
        this.wrapper.exit();
      }
      else
      {
        this.wrapper.restart();
      }
    }
    else if (c == this.sendCommand)
    {
      // Each field of the form, then the fixed fields, url-encoded as name=value pairs.
      StringBuffer body = new StringBuffer();
      // Runs one step past the form's items, and that extra step adds the appid pair: fields a=x
      // and b=y post "a=x&b=y&appid=" followed by the encoded id.
      for (int i = 0; i <= this.form.size(); i++)
      {
        // The items are the choice groups onResponse appended, read through NamedValue.
        NamedValue field = i < this.form.size() ? (NamedValue)this.form.get(i) : new NameValuePair("appid", this.appId);
        if (i > 0)
        {
          body.append('&');
        }
        encodeUrl(field.getName(), body);
        body.append('=');
        encodeUrl(field.getValue(), body);
      }
      this.postBody = body.toString();
      // postBody makes the next fetch a POST; with no expected type the reply becomes a page.
      this.load(this.formUrl, null, null);
    }
    else if (c instanceof MenuCommand)
    {
      // The command's target goes to fetch as the expected type, so a "form" target makes the
      // reply a form.
      this.load(((MenuCommand)c).getUri(), ((MenuCommand)c).getTarget(), null);
    }
  }

  /**
   * Makes the request through HttpRequest, reads the body (at most its content length) and hands it
   * to the listener. A status other than OK, or no server, fails the load.
   */
  static void fetch(final AppHost host, final ResponseListener listener, final String url, final String contentType)
  {
    HttpRequest request = new HttpRequest();
    ConnectionCloser closer = new ConnectionCloser();
    try
    {
      // Set before anything can fail, so it matches this request even when the load errors.
      host.contentType = contentType;
      request.owner = host;
      request.url = url;
      request.postBody = host.postBody;
      // Clearing the body at once keeps a later load from resending it, even if this one fails.
      request.method = host.postBody == null ? HttpConnection.GET : HttpConnection.POST;
      host.postBody = null;
      // The closer holds the connection from here, so the finally block releases it on failure as
      // well.
      request.connection = closer.connection = (HttpConnection)Connector.open(url);
      request.connection.setRequestProperty("App-Id", host.appId);
      int code = request.getResponseCode();
      closer.output = request.outputStream;
      if (code != HttpConnection.HTTP_OK)
      {
        // Any status but 200 fails the load, with responsePrefix followed by the code, such as
        // 404, as the message.
        throw new IOException(q.responsePrefix + code);
      }
      host.setTitle(q.downloadingText);
      host.headers = new Hashtable();
      // Header indexes are walked until getHeaderField returns null; entries with a null key are
      // skipped.
      for (int i = 0; request.connection.getHeaderField(i) != null; i++)
      {
        if (request.connection.getHeaderFieldKey(i) != null)
        {
          host.headers.put(request.connection.getHeaderFieldKey(i), request.connection.getHeaderField(i));
        }
      }
      host.date = request.connection.getDate();
      long length = request.connection.getLength();
      closer.input = request.connection.openInputStream();
      // getLength is -1 when the length is unknown; the cap is then Integer.MAX_VALUE and reading
      // runs to the end of the stream.
      InputStream in = new LimitedInputStream(closer.input, length < 0 ? Integer.MAX_VALUE : length);
      host.reply = new ByteBuffer(1024);
      byte[] chunk = new byte[1024];
      // Stops when read returns 0 or -1.
      for (int n; (n = in.read(chunk, 0, chunk.length)) > 0;)
      {
        host.reply.write(chunk, 0, n);
      }
      host.requestUrl = url;
      // The listener reads a new stream over the buffer's first getCount bytes, leaving reply in
      // place for onResponse.
      listener.onResult(code, request.connection.getResponseMessage(), request.connection.getType(),
        new ByteArrayInputStream(host.reply.getBuffer(), 0, host.reply.getCount()));
    }
    catch (IOException e)
    {
      // The IOException leaves as an unchecked exception carrying only its message.
      throw new RuntimeException(e.getMessage());
    }
    finally
    {
      // The closer starts whether the request worked or not.
      closer.start();
    }
  }

  static void encodeUrl(final String text, final StringBuffer out)
  {
    byte[] bytes = text.getBytes();
    for (int i = 0; i < bytes.length; i++)
    {
      // Masking turns the signed byte into 0 to 255, so the hex lookup below gets a valid index.
      int b = bytes[i] & 0xff;
      if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.~".indexOf(b) >= 0)
      {
        out.append((char)b);
      }
      else
      {
        // Every byte that is not a letter, digit or one of -_.~ becomes % and two upper-case hex
        // digits: a space, 32, gives 2 and 0, so "%20".
        out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
      }
    }
  }

  static MIDlet getMidlet(final AppHost host)
  {
    return host.midlet;
  }

  static String getContentType(final AppHost host)
  {
    return host.contentType;
  }

  static int parseInt(final String text, final int fallback)
  {
    // Any exception, including one for null or non-numeric text, yields the fallback.
    try
    {
      return Integer.parseInt(text);
    }
    catch (Exception e)
    {
      return fallback;
    }
  }

  /**
   * The close helpers swallow every exception, so cleanup code can call them without try blocks of
   * its own.
   */
  static void closeConnection(final HttpConnection connection)
  {
    try
    {
      connection.close();
    }
    catch (Exception e)
    {}
  }

  static void closeOutput(final OutputStream stream)
  {
    try
    {
      stream.close();
    }
    catch (Exception e)
    {}
  }

  static void closeInput(final InputStream stream)
  {
    try
    {
      stream.close();
    }
    catch (Exception e)
    {}
  }

  static void closeStore(final RecordStore store)
  {
    try
    {
      store.closeRecordStore();
    }
    catch (Exception e)
    {}
  }
}
