/*
 * Shows the global scorecard: start puts a notice in the form's single StringItem and fetches the
 * list on a thread of its own, then the item shows the server's reply or an error line. Any
 * command, and Back is the only one added, returns to menu state 1.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class ScoreBoard extends Form implements CommandListener, Runnable {

    private KissKiss_M3 midlet;
    private StringItem list = new StringItem(null, "");

    ScoreBoard(KissKiss_M3 game) {
        super("Global Scorecard");
        midlet = game;
        append(list);
        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    // Fetches the global list from the score server, in a thread of its own
    void start() {
        list.setText("Connecting...");
        new Thread(this).start();
    }

    public void run() {
        String text;
        try {
            HttpConnection connection = (HttpConnection) Connector.open(midlet.getAppProperty("Score-Server"));
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads the whole body a byte at a time until end of stream, then decodes it as UTF-8
            // in one go, so multi-byte characters are never split.
            for (int b = in.read(); b != -1; b = in.read()) {
                bytes.write(b);
            }
            in.close();
            connection.close();
            text = new String(bytes.toByteArray(), "UTF-8");
        } catch (Exception e) {
            text = "Cannot reach the score server";
        }
        list.setText(text);
    }

    public void commandAction(Command c, Displayable d) {
        midlet.state = 1;
        midlet.display.setCurrent(midlet.menuCanvas);
    }
}
