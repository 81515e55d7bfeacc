/*
 * Drives every menu-side screen of the game from one integer, midlet.state, which sits in the
 * shared KissKiss_M3 object with the selection index, the text scroll offset, images, fonts and
 * sound players. paint draws the screen that state names. Several branches of paint also move the
 * state on, so the loading bar, the intro music and the hand-off to the game canvas all advance
 * through repaints. keyPressed uses the game action to move the selection or scroll and to act on
 * menu entries, then checks raw back-key codes, and always ends with repaint. drawBackground and
 * drawMenu are drawing steps shared by the menu and text screens.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

public final class MenuCanvas extends Canvas {

    /**
     * Shared game object whose fields (state, selection, scroll, textLines, the players) are both
     * read and written by paint and keyPressed.
     */
    private KissKiss_M3 midlet;
    /**
     * keyPressed maps selection indices 0 to 6 to these entries by position, and the sound toggle
     * rewrites index 2, so any reordering needs matching changes in the FIRE branch.
     */
    private String[] mainMenuItems;
    private String[] pauseMenuItems;

    MenuCanvas(KissKiss_M3 game) {
        midlet = game;

        // Initialize menu items
        mainMenuItems = new String[]{
            "Start Game",
            "Instructions",
            "Sound Off", // Initial state, will change
            "Top Score",
            "Global Scorecard",
            "About Fugumobile",
            "Exit"
        };

        // Same positional contract as the main menu: FIRE in state 99 treats indices 0 to 4 as
        // these entries in this order.
        pauseMenuItems = new String[]{
            "Save Score & Quit",
            "Continue",
            "New Game",
            "Main Menu",
            "Exit"
        };

        // Requests full-screen mode so paint can use the whole display area.
        setFullScreenMode(true);
    }

    public final void paint(Graphics g) {
        // Each case draws one screen. Cases -1, 0, 888 and 999 also change state, or the canvas
        // being shown, as a side effect of painting, so the screen sequence depends on repaints
        // happening.
        switch (midlet.state) {
            case -1:
                // Loading screen
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, midlet.width, midlet.height);
                g.drawImage(midlet.loadingImage, 120, 126, Graphics.HCENTER | Graphics.VCENTER);

                // Draw loading progress bar
                g.setColor(0, 0, 0);
                g.drawRect(60, 279, 122, 9);
                g.setColor(255, 0, 0);
                // The inner width of the bar equals progress. Starting from 0 it grows 2 pixels
                // per paint and reaches 120 pixels on the 60th paint, inside the 122-wide outline.
                g.fillRect(61, 280, midlet.progress, 8);

                // Progress advances once per paint, not on a timer. From 0 it reaches 122 on the
                // 61st paint, which passes 120, so the code moves to intro state 0 and resets
                // progress to 0.
                midlet.progress += 2;
                if (midlet.progress > 120) {
                    midlet.transitionState = 0;
                    midlet.state = 0; // Move to intro screen
                    midlet.progress = 0;
                }
                break;

            case 0:
                // Intro screen
                if (midlet.sound == 1 && midlet.playIntro == 1) {
                    midlet.playIntro = 0; // Reset intro flag
                    try {
                        midlet.introPlayer.start(); // Start sound
                    } catch (Exception e) {
                    }
                }
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, midlet.width, midlet.height);
                // Free the loading images and load the intro background once
                if (midlet.introBackground == null) {
                    midlet.startupImage = null;
                    midlet.startupBanner = null;
                    midlet.loadingImage = null;
                    midlet.introBackground = KissKiss_M3.loadImage("/intro_bg.png");
                }
                if (midlet.introBackground != null) {
                    g.drawImage(midlet.introBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                break;

            case 888:
                // Transition to game
                midlet.paintTransition(g);
                try {
                    if (midlet.bonusPlayer == null) {
                        InputStream in = this.getClass().getResourceAsStream("/bonus.mid");
                        midlet.bonusPlayer = Manager.createPlayer(in, "audio/midi");
                        midlet.bonusPlayer.prefetch();
                        midlet.bonusPlayer.realize();
                    }
                } catch (Exception e) {
                }
                // Hands control to the game. state goes back to 0 before setCurrent, so a later
                // paint of this canvas draws the intro case instead of repeating the switch.
                midlet.menuActive = false;
                midlet.transitionState = 2;
                midlet.selection = 0;
                System.out.println("menu to game" + midlet.menuActive);
                midlet.state = 0;
                midlet.display.setCurrent(midlet.gameCanvas); // Switch to game Canvas
                break;

            case 999:
                // Prepare to resume game
                midlet.paintTransition(g);
                midlet.state = 99; // Switch to pause menu
                break;

            case 99:
                // Pause menu
                drawBackground(g);
                g.drawImage(midlet.menuFooter, 120, 300, Graphics.HCENTER | Graphics.BOTTOM);
                // drawMenu picks the smaller text fonts here because state is 99, not 1.
                drawMenu(g, pauseMenuItems, midlet.selection);
                break;

            case 1:
                // Main menu
                drawBackground(g);
                g.drawImage(midlet.menuFooter, 120, 300, Graphics.HCENTER | Graphics.BOTTOM);
                drawMenu(g, mainMenuItems, midlet.selection);
                break;

            case 11:
                // Instructions
                drawBackground(g);
                KissKiss_M3.drawTitleBar(g, 36, 83);
                midlet.textRenderer.setFont(midlet.titleFont, 1);
                midlet.textRenderer.drawString(g, "Instruction", 95, 86);
                // keyPressed keeps scroll between 0 and textLines.length - 3, so for the 13
                // instruction lines the range is 0 to 10.
                midlet.drawText(g, midlet.textLines, midlet.scroll); // Display scrolled text
                break;

            case 13:
                // Top scores
                midlet.paintBackground(g);

                // Draw the top score display
                g.setColor(255, 0, 0);
                // A fixed table box from x 69 to 183: red header band, dark band for the column
                // titles, white body for five rows, red footer, black borders, and a divider at x
                // 129 between the name and score columns.
                g.fillRect(69, 105, 114, 15);
                g.setColor(75, 68, 55);
                g.fillRect(69, 120, 114, 15);
                g.setColor(255, 255, 255);
                g.fillRect(69, 135, 114, 90);
                g.setColor(255, 0, 0);
                g.fillRect(69, 225, 114, 15);
                g.setColor(0, 0, 0);
                g.drawRect(69, 105, 114, 135);
                g.drawRect(68, 104, 116, 137);
                g.fillRect(69, 120, 114, 2);
                g.fillRect(69, 135, 114, 2);
                g.fillRect(69, 225, 114, 2);
                g.fillRect(129, 120, 2, 120);

                // Display top scores
                midlet.textRenderer.setFont(midlet.textFontHighlight, 2); // Set font for scores
                // Row i is drawn at y = 82 + i*17 + 60, which puts the five rows at 142, 159, 176,
                // 193 and 210, inside the white body (135 to 225). Scores go at x 156 and names at
                // x 104.
                for (int i = 0; i < 5; i++) {
                    midlet.textRenderer.drawString(g, String.valueOf(midlet.topScores[i]), 156, 82 + i * 17 + 60);
                }
                for (int i = 0; i < 5; i++) {
                    midlet.textRenderer.drawString(g, midlet.topNames[i], 104, 82 + i * 17 + 60);
                }

                midlet.textRenderer.setFont(midlet.titleFont, 1); // Set font for headers
                midlet.textRenderer.drawString(g, "Name", 93, 124);
                midlet.textRenderer.drawString(g, "Score", 157, 124);
                midlet.textRenderer.setFont(midlet.titleFont, 1);
                midlet.textRenderer.drawString(g, "TOP 5", midlet.width / 2 + 36, 108);
                KissKiss_M3.drawTitleBar(g, 68, 83); // Draw "Top Score" title
                midlet.textRenderer.drawString(g, "Top Score", 128, 86);
                break;

            case 14:
                // Global scorecard
                drawBackground(g);
                KissKiss_M3.drawTitleBar(g, 36, 83);
                midlet.textRenderer.setFont(midlet.titleFont, 1);
                midlet.textRenderer.drawString(g, "Global Scorecard", 95, 86);

                // textLines is reassigned on every paint of this screen, and the DOWN handler
                // reads textLines.length for its scroll limit. With these six lines, scroll stops
                // at 3.
                midlet.textLines = new String[]{
                    "Retrieval of",
                    "Global Scorecard",
                    "will depend on",
                    "carrier networks",
                    "and handset",
                    "compatibility"
                };
                midlet.drawText(g, midlet.textLines, midlet.scroll);

                // Instructions for navigation
                midlet.textRenderer.setFont(midlet.textFont, 2);
                // Key hints. In keyPressed, FIRE on this screen opens scoreBoard, and # or the
                // back codes return to the main menu.
                midlet.textRenderer.drawString(g, "Back(#)", 210, 280);
                midlet.textRenderer.drawString(g, "Continue(*)", 35, 280);
                break;

            case 15:
                // About
                drawBackground(g);
                KissKiss_M3.drawTitleBar(g, 36, 83);
                midlet.textRenderer.setFont(midlet.titleFont, 1);
                midlet.textRenderer.drawString(g, "About Fugumobile", 95, 86);

                // Twelve lines give a scroll range of 0 to 9.
                midlet.textLines = new String[]{
                    "Did you know that",
                    "Fugu is a fatal",
                    "delicacy? Now",
                    "experience the",
                    "same heart",
                    "pounding but yet",
                    "deliciously",
                    "prepared menu",
                    "of games @",
                    "www.fugumobile.com.",
                    "What r u waiting",
                    "for? Get Hooked!"
                };
                midlet.drawText(g, midlet.textLines, midlet.scroll);
                break;

            case 100:
                // Confirmation screen
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, midlet.width, midlet.height);

                // Nine lines give a scroll range of 0 to 6. As on the other text screens, the
                // array is rebuilt on each paint, so the DOWN limit follows it.
                midlet.textLines = new String[]{
                    "Submit your score",
                    "to compete with",
                    "gamers all round",
                    "the globe. (This",
                    "feature will",
                    "depend on carrier",
                    "networks and",
                    "handest",
                    "compatibility. )"
                };

                drawBackground(g);
                midlet.drawText(g, midlet.textLines, midlet.scroll);

                midlet.textRenderer.setFont(midlet.textFont, 2);
                midlet.textRenderer.drawString(g, "", 210, 280);
                // keyPressed answers this screen: FIRE submits with true, while # or key codes 22
                // and -22 submit with false.
                midlet.textRenderer.drawString(g, "Yes(*)", 30, 280);
                break;
        }
    }

    public final void keyPressed(int keyCode) {
        // Game actions are checked first. The raw back-key switch below still runs afterwards for
        // the same key, and repaint follows both.
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                switch (midlet.state) {
                    case 1: // Main menu
                        // Moving up from the top wraps: at selection 0 it becomes 0 + 7 - 1 = 6,
                        // the Exit entry.
                        midlet.selection = midlet.selection <= 0 ? midlet.selection + mainMenuItems.length - 1 : midlet.selection - 1;
                        break;
                    case 99: // Pause menu
                        // Same wrap for the five pause entries: 0 becomes 4.
                        midlet.selection = midlet.selection <= 0 ? midlet.selection + pauseMenuItems.length - 1 : midlet.selection - 1;
                        break;
                    case 11: // Instructions
                    case 14:
                    case 15:
                    case 100:
                        // Text screens scroll up only as far as 0. Other states ignore UP.
                        if (midlet.scroll > 0) {
                            midlet.scroll--;
                        }
                        break;
                }
                break;

            case Canvas.DOWN:
                switch (midlet.state) {
                    case 1: // Main menu
                        // From the last entry (6), selection wraps to 0.
                        midlet.selection = midlet.selection >= mainMenuItems.length - 1 ? 0 : midlet.selection + 1;
                        break;
                    case 99: // Pause menu
                        midlet.selection = midlet.selection >= pauseMenuItems.length - 1 ? 0 : midlet.selection + 1;
                        break;
                    case 11: // Instructions
                    case 14:
                    case 15:
                    case 100:
                        // Scrolling stops when the offset reaches length - 3, so 13 instruction
                        // lines allow up to 10. A list of 3 lines or fewer never scrolls.
                        if (midlet.scroll < midlet.textLines.length - 3) {
                            midlet.scroll++;
                        }
                        break;
                }
                break;

            case Canvas.FIRE: // Select
                switch (midlet.state) {
                    case 1: // Main menu
                        // scroll is reset before any entry is handled, so the next text screen
                        // opens at its first line.
                        midlet.scroll = 0; // Reset text scroll position

                        switch (midlet.selection) {
                            case 0: // Start Game
                                // Stops the menu music before the game starts. Any error from the
                                // player is ignored.
                                try {
                                    midlet.introPlayer.stop(); // Stop menu sound
                                } catch (Exception e) {
                                }

                                // Clear arrays and variables
                                for (int i = 0; i < 36; i++) {
                                    midlet.cellStates[i] = 0;
                                    midlet.gameCanvas.cells[i] = null;
                                }
                                midlet.totalScore = 0;
                                midlet.gameCanvas.combo = 0;

                                // chances and level are assigned after initBoard() returns, so 15
                                // and 1 are the starting values whatever that call leaves in them.
                                midlet.gameCanvas.initBoard();
                                midlet.gameCanvas.chances = 15; // Chances
                                midlet.gameCanvas.level = 1; // Level

                                // resumeState is -1 on both new-game paths and 0 for Continue in
                                // the pause menu.
                                midlet.resumeState = -1;
                                midlet.clearGame();

                                midlet.gameOver = false;
                                // No canvas switch happens here. State 888 makes the next paint,
                                // requested by the repaint at the end, draw the transition and
                                // show the game canvas.
                                midlet.state = 888; // Trigger game start
                                break;

                            case 1: // Instructions
                                midlet.state = 11;
                                // The instruction text is set when the screen is entered, not in
                                // paint, so it stays until another screen replaces textLines.
                                midlet.textLines = new String[]{
                                    "You start with 15",
                                    "chances to kiss.",
                                    "Kiss those luscious",
                                    "lips till they",
                                    "burst with love.",
                                    "Create combos to",
                                    "earn more kissing",
                                    "chances.",
                                    "Get 5 bonus kissing",
                                    "chances for each",
                                    "level cleared. How",
                                    "many levels can",
                                    "you clear?"
                                };
                                break;

                            case 2: // Sound Toggle
                                // The label shows what the next press will do: turning sound off
                                // sets it to "Sound On". Turning sound off closes the intro
                                // player, so turning it on builds a new player from /intro.mid and
                                // starts it at once. Failures are ignored and leave sound at 1.
                                if (midlet.sound == 1) { // Sound is On
                                    mainMenuItems[2] = "Sound On";
                                    midlet.sound = 0; // Turn sound Off
                                    try {
                                        midlet.introPlayer.close();
                                    } catch (Exception e) {
                                    }
                                } else if (midlet.sound == 0) { // Sound is Off
                                    mainMenuItems[2] = "Sound Off";
                                    midlet.sound = 1; // Turn sound On
                                    try {
                                        InputStream is = this.getClass().getResourceAsStream("/intro.mid");
                                        midlet.introPlayer = Manager.createPlayer(is, "audio/midi");
                                        midlet.introPlayer.prefetch();
                                        midlet.introPlayer.realize();
                                        midlet.introPlayer.start();
                                    } catch (Exception e) {
                                    }
                                }
                                break;

                            case 3: // Top Scores
                                midlet.state = 13;
                                break;

                            case 4: // Global Scorecard
                                midlet.state = 14;
                                break;

                            case 5: // About
                                midlet.state = 15;
                                break;

                            case 6: // Exit
                                midlet.exit(); // Exit MIDlet
                                break;
                        }
                        break;

                    case 99: // Pause menu
                        switch (midlet.selection) {
                            case 0: // Save Score & Quit
                                // This entry only shows the confirmation screen. The score is
                                // submitted from state 100.
                                midlet.state = 100; // Confirmation screen
                                break;

                            case 1: // Continue
                                // Continue resets selection and goes through the same 888
                                // transition as a new game, with resumeState 0 instead of -1.
                                midlet.selection = 0;
                                midlet.resumeState = 0;
                                midlet.state = 888; // Return to game
                                break;

                            case 2: // New Game
                                // Same reset as Start Game in the main menu, but in a different
                                // order: here clearGame runs before initBoard.
                                for (int i = 0; i < 36; i++) {
                                    midlet.cellStates[i] = 0;
                                    midlet.gameCanvas.cells[i] = null;
                                }
                                midlet.clearGame();
                                midlet.gameCanvas.combo = 0;
                                midlet.resumeState = -1;
                                midlet.gameCanvas.initBoard();
                                midlet.gameCanvas.chances = 15;
                                midlet.totalScore = 0;
                                midlet.gameCanvas.level = 1;
                                midlet.state = 888; // Trigger game start
                                break;

                            case 3: // Main Menu
                                // selection is reset so the main menu opens on Start Game.
                                midlet.selection = 0;
                                midlet.state = 1; // Return to main menu
                                break;

                            case 4: // Exit
                                midlet.exit(); // Exit MIDlet
                                break;
                        }
                        break;

                    // FIRE on these read-only screens returns to the main menu. selection is kept,
                    // so the entry chosen before stays highlighted.
                    case 11: // Instructions screen
                    case 13: // Top scores screen
                    case 15: // About screen
                        midlet.state = 1; // Return to main menu
                        break;

                    case 14: // Global scorecard
                        System.out.println("asdasdasd");
                        // Hands the display to the score board and starts it. This canvas keeps
                        // state 14.
                        midlet.display.setCurrent(midlet.scoreBoard);
                        midlet.scoreBoard.start();
                        break;

                    case 100: // Confirmation screen
                        // Submits with true from the confirmation screen. The back keys below call
                        // the same method with false.
                        KissKiss_M3.submitScore(midlet, true); // Submit score
                        break;
                }
                break;
        }

        // Handle back keys
        switch (keyCode) {
            // Raw codes -22 and 22 act like #. In state 100 they cancel the score submission. In
            // any other state they set the main menu state without touching selection or scroll.
            case -22:
            case 22:
            case Canvas.KEY_POUND:
                if (midlet.state == 100) { // Confirmation screen
                    KissKiss_M3.submitScore(midlet, false); // Cancel
                } else {
                    midlet.state = 1; // Return to main menu
                }
                break;
        }

        // Repaints after every key, whether or not it was handled, so state changes made above get
        // drawn, including the 888 transition.
        repaint();
    }

    /**
     * Draws the background for menu screens.
     *
     * @param g The Graphics context.
     */
    private void drawBackground(Graphics g) {
        // Fills black first so any area the midlet's background leaves undrawn is black. The
        // corner image is anchored by its top-right corner at x 240, y 10.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, midlet.width, midlet.height);
        midlet.paintBackground(g);
        g.drawImage(midlet.cornerImage, 240, 10, Graphics.TOP | Graphics.RIGHT); // Top-right corner image
    }

    /**
     * Draws the menu items with highlighting.
     *
     * @param g The Graphics context.
     * @param items The array of menu item labels.
     * @param selectedIndex The currently selected menu item index.
     */
    private void drawMenu(Graphics g, String[] items, int selectedIndex) {
        // Font choice depends on midlet.state, not on items. State 1 uses the title fonts with
        // style 1 and every other state uses the text fonts with style 2, with the selected entry
        // in the highlight variant.
        for (int i = 0; i < items.length; i++) {
            if (midlet.state == 1) { // Main menu
                if (i == selectedIndex) {
                    midlet.textRenderer.setFont(midlet.titleFontHighlight, 1); // Highlight color
                } else {
                    midlet.textRenderer.setFont(midlet.titleFont, 1); // Default color
                }
            } else { // Pause menu or others
                if (i == selectedIndex) {
                    midlet.textRenderer.setFont(midlet.textFontHighlight, 2); // Highlight color for pause menu
                } else {
                    midlet.textRenderer.setFont(midlet.textFont, 2); // Default color for pause menu
                }
            }
            // Center each menu item
            midlet.textRenderer.drawString(g, items[i], 150 - items[i].length() * 3, 86 + i * 20);
        }
    }
}
