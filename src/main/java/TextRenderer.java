/*
 * Keeps a colour and font chosen by setFont and draws each string with them, centred horizontally
 * on x with its top at y.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextRenderer {

    private int color;
    private Font font;

    // The colour to draw with, and the face: 1 title, 2 text
    void setFont(int color, int face) {
        this.color = color;
        // Any face other than 1 gets the small plain font.
        font = face == 1
                ? Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM)
                : Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    void drawString(Graphics g, String text, int x, int y) {
        g.setColor(color);
        g.setFont(font);
        g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
    }
}
