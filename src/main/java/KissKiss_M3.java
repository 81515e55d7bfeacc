/*
 * Holds the state that every screen shares: the menu state number, selection and scroll, the sound
 * flag, the 36 board cells, the score and the top five. startApp builds everything once, through
 * SplashCanvas or, when that throws, through xConst and then xCont, which shows the menu and
 * starts the loop thread. Every 100 ms the loop either repaints the menu or moves the game's
 * kisses and repaints the board, as menuActive selects. The top five live in record 1 of the
 * TopScores store as five name and score pairs, read by xConst and rewritten by submitScore.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class KissKiss_M3 extends MIDlet implements Runnable {

    byte[] xBbt = {};

    Display display;
    int width = 240;
    int height = 320;
    int state;
    int selection;
    int scroll;
    int progress;
    int transitionState;
    int resumeState;
    /**
     * True: the loop repaints the menu; false: it moves kisses on the game canvas.
     */
    boolean menuActive = true;
    boolean gameOver;
    int sound = 1;
    int playIntro = 1;
    Player introPlayer;
    Player bonusPlayer;
    Image loadingImage;
    Image startupImage;
    Image startupBanner;
    Image introBackground;
    Image menuFooter;
    Image cornerImage;
    TextRenderer textRenderer;
    int titleFont;
    int titleFontHighlight;
    int textFont;
    int textFontHighlight;
    String[] textLines = {};
    /**
     * Highest first, so topScores[4] is the score to beat; a new entry must exceed it.
     */
    int[] topScores = new int[5];
    String[] topNames = {"---", "---", "---", "---", "---"};
    int[] cellStates = new int[36];
    int totalScore;
    MenuCanvas menuCanvas;
    GameCanvas gameCanvas;
    ScoreBoard scoreBoard;
    private Thread loop;

    public void startApp() {
        // Once display is set, as xConst does, a later call such as a resume after pauseApp keeps
        // the built screens instead of building them again.
        if (display == null) {
            try {
                new SplashCanvas(this);
            } catch (Throwable e) {
                // The splash's hidden strings are blank: go on as it would after its delay
                xConst();
                xCont();
            }
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // run loops only while loop is its own thread, so clearing it ends the loop after its
        // current sleep.
        loop = null;
    }

    // Builds everything
    void xConst() {
        display = Display.getDisplay(this);
        loadingImage = loadImage("/loading.png");
        menuFooter = loadImage("/footer.png");
        cornerImage = loadImage("/corner.png");
        // The *Font fields hold RGB colours, passed as the first argument of TextRenderer.setFont.
        titleFont = 0xFFFFFF;
        titleFontHighlight = 0xFFFF00;
        textFont = 0xFFFFFF;
        textFontHighlight = 0xFF3366;
        textRenderer = new TextRenderer();
        menuCanvas = new MenuCanvas(this);
        gameCanvas = new GameCanvas(this);
        scoreBoard = new ScoreBoard(this);
        try {
            introPlayer = Manager.createPlayer(getClass().getResourceAsStream("/intro.mid"), "audio/midi");
            introPlayer.prefetch();
        } catch (Exception e) {
        }
        try {
            RecordStore store = RecordStore.openRecordStore("TopScores", true);
            if (store.getNumRecords() > 0) {
                // Reads the layout submitScore writes: five pairs of a UTF name and an int score;
                // a read that fails partway keeps the entries already read and the defaults for
                // the rest.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < 5; i++) {
                    topNames[i] = in.readUTF();
                    topScores[i] = in.readInt();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    // Shows the menu at the loading screen and starts the loop
    void xCont() {
        state = -1;
        display.setCurrent(menuCanvas);
        loop = new Thread(this);
        loop.start();
    }

    public void run() {
        // With a 100 ms sleep per pass a kiss advances one cell about every 100 ms; from an edge
        // cell it crosses five empty cells and leaves on the sixth step.
        while (loop == Thread.currentThread()) {
            if (menuActive) {
                menuCanvas.repaint();
            } else {
                gameCanvas.moveKisses();
                gameCanvas.repaint();
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }

    void paintBackground(Graphics g) {
        g.setColor(0x400030);
        g.fillRect(0, 0, width, height);
    }

    void paintTransition(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
    }

    // Draws the lines from scroll on, as many as the screen holds
    void drawText(Graphics g, String[] lines, int scroll) {
        textRenderer.setFont(textFont, 2);
        for (int i = scroll; i < lines.length && i < scroll + 8; i++) {
            textRenderer.drawString(g, lines[i], width / 2, 115 + (i - scroll) * 18);
        }
    }

    // Resets what a game in play leaves behind
    void clearGame() {
        gameCanvas.cursor = 0;
    }

    void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    static Image loadImage(String path) {
        try {
            // Any failure, such as a missing resource, yields null, which callers must allow for.
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    static void drawTitleBar(Graphics g, int x, int y) {
        g.setColor(0xCC0033);
        g.fillRect(x, y, 120, 20);
    }

    // Asks the player's name, puts the score into the top five, stores it, sends it when submit is true
    static void submitScore(final KissKiss_M3 midlet, final boolean submit) {
        // Only a save without sending skips the name for a score that does not beat fifth place;
        // an equal score is not enough.
        if (!submit && midlet.totalScore <= midlet.topScores[4]) {
            midlet.state = 1;
            return;
        }
        final TextBox box = new TextBox("Your name", "", 10, TextField.ANY);
        box.addCommand(new Command("OK", Command.OK, 1));
        box.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                String name = box.getString();
                // Walks up from fifth place while the new score beats the entry, moving each
                // beaten entry down one place; the old fifth is overwritten. Example: {60, 50, 40,
                // 30, 20} with 45 becomes {60, 50, 45, 40, 30}, and a tie lands below the equal
                // score.
                for (int i = 4; i >= 0 && midlet.totalScore > midlet.topScores[i]; i--) {
                    if (i < 4) {
                        midlet.topScores[i + 1] = midlet.topScores[i];
                        midlet.topNames[i + 1] = midlet.topNames[i];
                    }
                    midlet.topScores[i] = midlet.totalScore;
                    midlet.topNames[i] = name;
                }
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(bytes);
                    for (int i = 0; i < 5; i++) {
                        out.writeUTF(midlet.topNames[i]);
                        out.writeInt(midlet.topScores[i]);
                    }
                    byte[] record = bytes.toByteArray();
                    RecordStore store = RecordStore.openRecordStore("TopScores", true);
                    // The store holds a single record, added on the first save and overwritten in
                    // place after that.
                    if (store.getNumRecords() == 0) {
                        store.addRecord(record, 0, record.length);
                    } else {
                        store.setRecord(1, record, 0, record.length);
                    }
                    store.closeRecordStore();
                } catch (Exception e) {
                }
                if (submit) {
                    try {
                        // Posts name, newline and score as UTF-8 to the URL in the Score-Server
                        // application property; reading the response code completes the request
                        // before closing, and any failure leaves the local save in place.
                        HttpConnection connection = (HttpConnection) Connector.open(midlet.getAppProperty("Score-Server"));
                        connection.setRequestMethod(HttpConnection.POST);
                        OutputStream out = connection.openOutputStream();
                        out.write((name + "\n" + midlet.totalScore).getBytes("UTF-8"));
                        out.close();
                        connection.getResponseCode();
                        connection.close();
                    } catch (Exception e) {
                    }
                }
                midlet.state = 1;
                midlet.display.setCurrent(midlet.menuCanvas);
            }
        });
        midlet.display.setCurrent(box);
    }
}
