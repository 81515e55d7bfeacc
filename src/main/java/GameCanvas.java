/*
 * Runs the 6×6 board of lips, whose sizes sit in the MIDlet's cellStates (0 empty, 1 to 4). FIRE
 * spends a chance and grows the lips under the cursor; past 4 they burst and cells holds four
 * kisses, which the MIDlet's loop moves one cell per tick through moveKisses, bursting more lips
 * in a chain. Once nothing flies, settle turns the chain into chances and clears the level or ends
 * the game. keyPressed and moveKisses share the object's lock, so the loop and key handling never
 * change the board together.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

    /**
     * Indexed by direction k, the same index each burst uses for its four kisses; cells are
     * numbered row * 6 + column.
     */
    private static final int[] ROW_STEP = {-1, 1, 0, 0}; // up, down, left, right
    private static final int[] COLUMN_STEP = {0, 0, -1, 1};

    private KissKiss_M3 midlet;
    private Random random = new Random();
    int[][] cells = new int[36][]; // The four kisses flying out of burst cell i: their cells, -1 when gone
    int combo;
    /**
     * FIRE on lips spends one; reaching 0 with lips still on the board ends the game.
     */
    int chances;
    int level;
    int cursor;

    GameCanvas(KissKiss_M3 game) {
        midlet = game;
        setFullScreenMode(true);
    }

    void initBoard() {
        for (int i = 0; i < 36; i++) {
            // nextInt(4) gives 0 to 3, so each cell starts with lips of size 1 to 4 and a level
            // clears only when every one has burst.
            midlet.cellStates[i] = 1 + random.nextInt(4);
        }
    }

    // Lips kissed past 4 burst and send four kisses flying
    private void kiss(int i) {
        if (++midlet.cellStates[i] > 4) {
            midlet.cellStates[i] = 0;
            combo++;
            // The nth burst of a chain adds 10 * n: three bursts score 10 + 20 + 30 = 60.
            midlet.totalScore += 10 * combo;
            cells[i] = new int[]{i, i, i, i};
        }
    }

    private boolean flying() {
        for (int i = 0; i < 36; i++) {
            if (cells[i] != null) {
                return true;
            }
        }
        return false;
    }

    // Moves each flying kiss one cell: it kisses the first lips it meets or leaves the board
    synchronized void moveKisses() {
        if (!flying()) {
            return;
        }
        // The clone is shallow, so moves made through moving[i] land in cells, while kisses from
        // lips burst in this pass are stored only in cells and first move on the next tick.
        int[][] moving = cells.clone();
        for (int i = 0; i < 36; i++) {
            if (moving[i] == null) {
                continue;
            }
            boolean gone = true;
            for (int k = 0; k < 4; k++) {
                if (moving[i][k] < 0) {
                    continue;
                }
                // Example: a kiss at cell 5 (row 0, column 5) heading right reaches column 6,
                // outside the board, and is dropped.
                int row = moving[i][k] / 6 + ROW_STEP[k];
                int column = moving[i][k] % 6 + COLUMN_STEP[k];
                moving[i][k] = -1;
                if (row >= 0 && row < 6 && column >= 0 && column < 6) {
                    if (midlet.cellStates[row * 6 + column] > 0) {
                        kiss(row * 6 + column);
                    } else {
                        moving[i][k] = row * 6 + column;
                        gone = false;
                    }
                }
            }
            if (gone) {
                cells[i] = null;
            }
        }
        settle();
    }

    // Once nothing flies: the chain's extra chances, then the next level or game over
    private void settle() {
        if (flying()) {
            return;
        }
        // Integer division: a chain of 3 to 5 bursts earns one chance, 6 earns two, and a press
        // that bursts nothing earns none.
        chances += combo / 3;
        combo = 0;
        for (int i = 0; i < 36; i++) {
            if (midlet.cellStates[i] > 0) {
                if (chances == 0) {
                    midlet.gameOver = true;
                    showMenu(100); // Save score notice
                }
                return;
            }
        }
        level++;
        chances += 5;
        if (midlet.sound == 1) {
            try {
                midlet.bonusPlayer.start();
            } catch (Exception e) {
            }
        }
        initBoard();
    }

    private void showMenu(int state) {
        midlet.menuActive = true;
        midlet.state = state;
        midlet.display.setCurrent(midlet.menuCanvas);
    }

    public synchronized void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
                if (cursor > 5) {
                    cursor -= 6;
                }
                break;
            case DOWN:
                if (cursor < 30) {
                    cursor += 6;
                }
                break;
            case LEFT:
                if (cursor % 6 > 0) {
                    cursor--;
                }
                break;
            case RIGHT:
                if (cursor % 6 < 5) {
                    cursor++;
                }
                break;
            case FIRE:
                // An empty cell, or kisses still flying, makes FIRE do nothing; otherwise settle
                // runs at once to cover a press that bursts nothing, which can end the game.
                if (midlet.cellStates[cursor] > 0 && !flying()) {
                    chances--;
                    kiss(cursor);
                    settle();
                }
                break;
        }
        if (keyCode == KEY_POUND || keyCode == 22 || keyCode == -22) {
            showMenu(999); // Pause
        }
        repaint();
    }

    public void paint(Graphics g) {
        midlet.paintBackground(g);
        for (int i = 0; i < 36; i++) {
            // Cells are 36 pixels square from (12, 60); the lips are an ellipse centred in the
            // cell, 8 × size wide and 4 × size tall, so size 4 gives 32 × 16 and size 0 draws
            // nothing.
            int x = 12 + i % 6 * 36;
            int y = 60 + i / 6 * 36;
            g.setColor(0x803060);
            g.drawRect(x, y, 36, 36);
            int size = midlet.cellStates[i] * 4;
            g.setColor(0xFF0040);
            g.fillArc(x + 18 - size, y + 18 - size / 2, size * 2, size, 0, 360);
        }
        g.setColor(0xFF99CC);
        for (int i = 0; i < 36; i++) {
            int[] kisses = cells[i];
            for (int k = 0; kisses != null && k < 4; k++) {
                if (kisses[k] >= 0) {
                    g.fillArc(26 + kisses[k] % 6 * 36, 74 + kisses[k] / 6 * 36, 8, 8, 0, 360);
                }
            }
        }
        g.setColor(0xFFFF00);
        g.drawRect(13 + cursor % 6 * 36, 61 + cursor / 6 * 36, 34, 34);
        midlet.textRenderer.setFont(midlet.textFont, 2);
        midlet.textRenderer.drawString(g, "Level " + level, 40, 20);
        midlet.textRenderer.drawString(g, "Chances " + chances, 120, 20);
        midlet.textRenderer.drawString(g, "Score " + midlet.totalScore, 200, 20);
        midlet.textRenderer.drawString(g, "Pause(#)", 200, 290);
    }
}
