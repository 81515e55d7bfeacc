/*
 * Launches the MIDlet headless in MicroEmulator on a 240×320 screen with the properties from
 * KissKiss_M3.jad, then drives it by calling the canvases' keyPressed directly and painting into
 * an off-screen image so the drawing code runs too. Changes made on other threads, such as kiss
 * moves, screen switches and the network fetch, are awaited by polling with until. Each test
 * starts a fresh launch and ends it through exit.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.Socket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the MIDlet in MicroEmulator and presses the default device's keys
public class KissKissTest {

    /**
     * Key codes the emulator's default device gives these game actions; 35 is the character code
     * of #, the MIDP KEY_POUND.
     */
    static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, POUND = 35;

    KissKiss_M3 midlet;

    @Before
    public void start() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[]{"--resizableDevice", "240", "320", "--appclassloader", "system",
            "KissKiss_M3", "--propertiesjad", "KissKiss_M3.jad"});
        midlet = (KissKiss_M3) MIDletBridge.getCurrentMIDlet();
    }

    @After
    public void stop() {
        midlet.exit();
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 150 × 100 ms, about 15 seconds, then asserts, so a condition that never
        // holds fails the test instead of hanging it.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    void menu(int... keys) {
        for (int key : keys) {
            midlet.menuCanvas.keyPressed(key);
        }
        // Painting after the keys runs paint on the new state, so a drawing error also fails the
        // test.
        midlet.menuCanvas.paint(Image.createImage(240, 320).getGraphics());
    }

    void game(int... keys) {
        for (int key : keys) {
            midlet.gameCanvas.keyPressed(key);
        }
        midlet.gameCanvas.paint(Image.createImage(240, 320).getGraphics());
    }

    void command(String label, Displayable screen) {
        // Delivers the command through the emulator's display as a user's choice would; the
        // listeners here ignore which command arrives, so a fresh Command with the right label is
        // enough.
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(new Command(label, Command.OK, 1), screen);
    }

    void enterName(String name) throws InterruptedException {
        // Waits for submitScore's name box, fills it, presses OK and waits until the listener has
        // moved the display away from it.
        until(() -> midlet.display.getCurrent() instanceof TextBox);
        TextBox box = (TextBox) midlet.display.getCurrent();
        box.setString(name);
        command("OK", box);
        until(() -> midlet.display.getCurrent() != box);
    }

    void startGame() throws InterruptedException {
        menu(POUND, FIRE);
        until(() -> midlet.display.getCurrent() == midlet.gameCanvas);
    }

    void waitForIntro() throws InterruptedException {
        // The intro counts as shown once the state is 0 and its background image has loaded.
        until(() -> midlet.state == 0 && midlet.introBackground != null);
    }

    @Test
    public void startShowsLoadingThenIntroThenMenu() throws Exception {
        MenuCanvas menu = midlet.menuCanvas;
        assertEquals(-1, midlet.state);
        until(() -> midlet.display.getCurrent() == menu);
        // display is already set, so startApp must leave the screens as they are.
        midlet.startApp(); // Resumed: nothing is built again
        assertSame(menu, midlet.menuCanvas);
        waitForIntro();
        assertEquals(Player.STARTED, midlet.introPlayer.getState());
        menu(-22);
        assertEquals(1, midlet.state);
    }

    @Test
    public void mainMenuWrapsAndOpensItems() {
        menu(POUND, UP);
        assertEquals(6, midlet.selection);
        menu(DOWN, DOWN, FIRE);
        assertEquals(11, midlet.state);
    }

    @Test
    public void textScreensScrollAndGoBack() {
        menu(POUND, DOWN, FIRE);
        for (int i = 0; i < 20; i++) {
            menu(DOWN);
        }
        // Twenty presses run past the end, and scroll is expected to stop at textLines.length - 3.
        assertEquals(midlet.textLines.length - 3, midlet.scroll);
        menu(UP, FIRE);
        assertEquals(1, midlet.state);
        menu(DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(15, midlet.state);
        assertEquals(0, midlet.scroll);
        menu(POUND);
        assertEquals(1, midlet.state);
    }

    @Test
    public void soundToggleStopsAndStartsTheMusic() throws Exception {
        waitForIntro();
        menu(POUND, DOWN, DOWN, FIRE);
        assertEquals(0, midlet.sound);
        Player old = midlet.introPlayer;
        // Turning sound off closes the player; turning it on must start a different Player object.
        assertEquals(Player.CLOSED, old.getState());
        menu(FIRE);
        assertEquals(Player.STARTED, midlet.introPlayer.getState());
        assertNotSame(old, midlet.introPlayer);
    }

    @Test
    public void exitEndsTheMidlet() {
        menu(POUND, UP, FIRE);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void kissesBurstInAChainAndClearTheLevel() throws Exception {
        startGame();
        Arrays.fill(midlet.cellStates, 0);
        midlet.cellStates[1] = midlet.cellStates[2] = midlet.cellStates[3] = 4;
        // Trace: FIRE at cell 1 bursts it (+10); on the first tick its right kiss bursts cell 2
        // (+20), on the second cell 2's right kiss bursts cell 3 (+30). Once every kiss is gone,
        // settle adds 3 / 3 = 1 chance to the 14 left, finds the board empty and adds a level and
        // 5 chances.
        game(RIGHT, FIRE);
        until(() -> midlet.gameCanvas.level == 2);
        assertEquals(10 + 20 + 30, midlet.totalScore);
        assertEquals(15 - 1 + 1 + 5, midlet.gameCanvas.chances); // A chain of three earns one, a level five
        assertTrue(Arrays.stream(midlet.cellStates).allMatch(size -> size > 0));
    }

    @Test
    public void onlyAKissOnLipsSpendsAChance() throws Exception {
        startGame();
        midlet.cellStates[0] = 0;
        game(FIRE);
        assertEquals(15, midlet.gameCanvas.chances);
        midlet.cellStates[0] = 2;
        game(FIRE);
        assertEquals(3, midlet.cellStates[0]);
        assertEquals(14, midlet.gameCanvas.chances);
    }

    @Test
    public void theLastChanceSpentWithLipsLeftEndsTheGame() throws Exception {
        startGame();
        midlet.gameCanvas.chances = 1;
        midlet.cellStates[0] = 1;
        // Size 1 grows to 2 without bursting, the last chance is spent, and settle finds lips left
        // with 0 chances.
        game(FIRE);
        assertTrue(midlet.gameOver);
        assertEquals(100, midlet.state);
        until(() -> midlet.display.getCurrent() == midlet.menuCanvas);
    }

    @Test
    public void pauseAndContinueKeepTheBoard() throws Exception {
        startGame();
        midlet.cellStates[1] = 1;
        game(RIGHT, FIRE, POUND);
        // Snapshot taken right after the pause key, since keyPressed runs synchronously; the board
        // must come back unchanged.
        int[] board = midlet.cellStates.clone();
        until(() -> midlet.state == 99);
        menu(DOWN, FIRE);
        until(() -> midlet.display.getCurrent() == midlet.gameCanvas);
        assertArrayEquals(board, midlet.cellStates);
        assertEquals(14, midlet.gameCanvas.chances);
        assertEquals(1, midlet.gameCanvas.cursor);
    }

    @Test
    public void saveScoreAndQuitShowsInTopScore() throws Exception {
        startGame();
        midlet.totalScore = 70;
        game(POUND);
        until(() -> midlet.state == 99);
        menu(FIRE, POUND); // Save Score & Quit, then save without sending
        enterName("Ann");
        menu(DOWN, DOWN, DOWN, FIRE);
        assertEquals(13, midlet.state);
        assertEquals("Ann", midlet.topNames[0]);
        assertEquals(70, midlet.topScores[0]);
    }

    @Test
    public void topFiveKeepsOrderAndIsReadBack() throws Exception {
        menu(POUND);
        // Six names for five places: after the first five scores the list is {50, 40, 30, 20, 10},
        // and 60 pushes 10 out.
        for (int score : new int[]{30, 50, 10, 40, 20, 60}) {
            midlet.totalScore = score;
            KissKiss_M3.submitScore(midlet, false);
            enterName("P" + score);
        }
        midlet.totalScore = 20; // Too low: no name asked, nothing entered
        midlet.state = 100;
        // 20 only equals fifth place, so submitScore returns at once with state 1 and no name box.
        KissKiss_M3.submitScore(midlet, false);
        assertEquals(1, midlet.state);
        assertArrayEquals(new int[]{60, 50, 40, 30, 20}, midlet.topScores);
        Arrays.fill(midlet.topScores, 0);
        // Zeroing the array and calling xConst again reads the scores back from the record store.
        midlet.xConst();
        assertArrayEquals(new int[]{60, 50, 40, 30, 20}, midlet.topScores);
        assertEquals("P20", midlet.topNames[4]);
    }

    String scoreBoardText() {
        // The form's only item, the StringItem ScoreBoard appends in its constructor.
        return ((StringItem) midlet.scoreBoard.get(0)).getText();
    }

    @Test
    public void aSentScoreShowsOnTheGlobalScorecard() throws Exception {
        // Runs stubs/ScoreServer.java as a source file in a separate Java process listening on
        // port 8642.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "stubs/ScoreServer.java", "8642").inheritIO().start();
        try {
            menu(POUND);
            until(() -> {
                try (Socket socket = new Socket("localhost", 8642)) {
                    return true;
                } catch (Exception e) {
                    return false;
                }
            });
            midlet.totalScore = 90;
            midlet.state = 100;
            menu(FIRE);
            enterName("Bea");
            menu(DOWN, DOWN, DOWN, DOWN, FIRE, FIRE);
            // The reply lists each entry as the name, two spaces, the score and a newline.
            until(() -> scoreBoardText().equals("Bea  90\n"));
            command("Back", midlet.scoreBoard);
            assertEquals(1, midlet.state);
            until(() -> midlet.display.getCurrent() == midlet.menuCanvas);
        } finally {
            // Destroying the process frees port 8642 even when an assertion fails.
            server.destroy();
        }
    }

    @Test
    public void theScorecardSaysWhenTheServerIsUnreachable() throws Exception {
        // No server runs in this test, so the fetch fails and ScoreBoard shows its error line.
        menu(POUND, DOWN, DOWN, DOWN, DOWN, FIRE, FIRE);
        until(() -> scoreBoardText().equals("Cannot reach the score server"));
    }
}
