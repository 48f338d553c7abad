/*
 * Holds user-facing texts with built-in English defaults and replaces them from /hovr/hovr.dat
 * when the class loads. The file is read as a sequence of readUTF strings in the fixed order of
 * the assignments, so adding or moving an entry means changing both the file and this code. When
 * the resource is missing the defaults stay. When the file ends early, the strings read so far are
 * replaced, the rest keep their defaults, and the exception is printed.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public class q {
   public static String connectingText = "Connecting...";
   public static String sendingText = "Sending...";
   public static String responsePrefix = "Response: ";
   public static String downloadingText = "Downloading";
   public static String redirectingText = "Redirecting";
   public static String clickText = "Click";
   public static String gotoGameText = "Goto Game";
   public static String exitText = "Exit";
   public static String continueText = "Continue";
   public static String loadingText = "Loading";
   public static String loadingGameText = "Loading Game";
   public static String errorText = "Error";
   public static String startText = "Start";
   public static String loginText = "Login";
   public static String communityText = "Community";
   public static String helpText = "Help";
   public static String infoText = "Info";
   public static String gameMenuText = "Game Menu";
   public static String startFailureText = "Application cannot start because an exception was thrown.  ";
   public static String syncText = "Syncing with server.  Please wait.";
   public static String saveLoginErrorText = "Failed to save login information.";
   public static String gotoGameHint = "Please press Goto Game to continue.";
   public static String networkHint = "Please allow network access.";

   static {
      InputStream stream = null;

      try {
         // Class.forName uses the literal class name, so renaming the class requires changing this
         // string too.
         if ((stream = Class.forName("q").getResourceAsStream("/hovr/hovr.dat")) != null) {
            DataInputStream data = new DataInputStream(stream);
            connectingText = data.readUTF();
            sendingText = data.readUTF();
            responsePrefix = data.readUTF();
            downloadingText = data.readUTF();
            redirectingText = data.readUTF();
            clickText = data.readUTF();
            gotoGameText = data.readUTF();
            exitText = data.readUTF();
            continueText = data.readUTF();
            loadingText = data.readUTF();
            loadingGameText = data.readUTF();
            errorText = data.readUTF();
            startText = data.readUTF();
            loginText = data.readUTF();
            communityText = data.readUTF();
            helpText = data.readUTF();
            infoText = data.readUTF();
            gameMenuText = data.readUTF();
            startFailureText = data.readUTF();
            syncText = data.readUTF();
            // this entry is present in the file but not used
            data.readUTF();
            saveLoginErrorText = data.readUTF();
            gotoGameHint = data.readUTF();
            networkHint = data.readUTF();
         }
      } catch (Exception e) {
         System.out.println(e);
      } finally {
         // Runs even when the resource is absent, so closeInput receives null in that case.
         AppHost.closeInput(stream);
      }

   }
}
