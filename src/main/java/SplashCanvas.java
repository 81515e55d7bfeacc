/*
 * Shows one image centred on a black full-screen canvas while a background thread waits, then
 * calls the midlet's xConst and xCont in that order. The image bytes come from the midlet's xBbt
 * array and are rewritten byte by byte before Image.createImage parses them. A failure in that
 * step or in the wait, or a null image at paint time, calls notifyDestroyed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable {

    /**
     * Reads the static array, which is filled during class initialization before any instance
     * initializer runs.
     */
    private String decodeKey = encodedStrings[0];

    private KissKiss_M3 midlet;
    private Image splashImage;
    private int centerX;
    private int centerY;

    private static final String[] encodedStrings = {
        xorDecode(toCharArrayXor("")),
        xorDecode(toCharArrayXor(""))};

    public SplashCanvas(KissKiss_M3 midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        // The centre is computed after full-screen mode is requested, from the canvas size at
        // construction.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        splashImage = decodeImage();
        // The timer thread starts before the canvas is made current, so the wait overlaps the
        // first paint.
        new Thread(this).start();
        Display.getDisplay(this.midlet).setCurrent(this);
    }

    protected void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (splashImage != null) {
            g.drawImage(splashImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            exitMidlet();
        }
    }

    private Image decodeImage() {
        Image image = null;
        try {
            byte[] imageBytes = midlet.xBbt;
            byte[] decodedBytes = new byte[imageBytes.length];
            for (int i = 0; i < decodedBytes.length; i++) {
                // Each byte is complemented and reduced by one key digit. Positions whose index
                // modulo a second digit equals a third get one added. A non-digit makes digitValue
                // throw, which lands in the catch.
                byte value = (byte) (~imageBytes[i] - digitValue(decodeKey.charAt(1)));
                if (i % digitValue(decodeKey.charAt(0)) == digitValue(decodeKey.charAt(2))) {
                    value++;
                }
                decodedBytes[i] = value;
            }
            image = Image.createImage(decodedBytes, 0, decodedBytes.length);
        } catch (Exception e) {
            exitMidlet();
        }
        return image;
    }

    private int digitValue(char c) {
        return Integer.parseInt(String.valueOf(c));
    }

    private void exitMidlet() {
        midlet.notifyDestroyed();
    }

    public void run() {
        try {
            // The wait length is parsed from the second string. A parse error goes to the catch
            // and ends the midlet instead of continuing.
            Thread.sleep(Long.parseLong(encodedStrings[1]));
            midlet.xConst();
            midlet.xCont();
        } catch (Exception e) {
            exitMidlet();
        }
    }

    private static char[] toCharArrayXor(String source) {
        char[] chars = source.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 33;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // Each character is XORed with a mask that repeats every five positions. XOR is its
            // own inverse, so the same pass both encodes and decodes.
            chars[i] ^= switch (i % 5) {
                case 0 ->
                    126;
                case 1 ->
                    58;
                case 2 ->
                    92;
                case 3 ->
                    106;
                default ->
                    33;
            };
        }
        return new String(chars);
    }
}
