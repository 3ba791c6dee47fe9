/*
 * Draws through the J2ME Graphics layer onto in-memory Images, then reads single pixels back from
 * the backing Android bitmap. The tests check anchors, translation, text placement, clipping, line
 * ends and region transforms. Fresh images read as opaque white wherever nothing was drawn.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordanex.J2meTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
    /**
     * These are colours as Bitmap.getPixel returns them, in opaque ARGB; the tests pass plain
     * 0xRRGGBB values to setColor and expect full alpha back.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int RED = 0xFFFF0000;
    private static final int GREEN = 0xFF00FF00;
    private static final int BLUE = 0xFF0000FF;

    private static Image filled(int w, int h, int rgb) {
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        g.setColor(rgb);
        g.fillRect(0, 0, w, h);
        return img;
    }

    private static int pixel(Image img, int x, int y) {
        return img.bitmap.getPixel(x, y);
    }

    @Test
    public void imageAnchorsPlaceTheImageAroundThePoint() {
        Image screen = Image.createImage(20, 20);
        Graphics g = screen.getGraphics();
        // BOTTOM|RIGHT at 10,10 places the 4x2 image at x 6 to 9 and y 8 to 9, so the anchor pixel
        // itself stays white.
        g.drawImage(filled(4, 2, 0xFF0000), 10, 10, Graphics.BOTTOM | Graphics.RIGHT);
        assertEquals(RED, pixel(screen, 6, 8));
        assertEquals(RED, pixel(screen, 9, 9));
        assertEquals(WHITE, pixel(screen, 10, 10));
        g.translate(2, 0);
        // After translate(2, 0) the point becomes 12,15, and centring a 4x2 image there covers x
        // 10 to 13 and y 14 to 15.
        g.drawImage(filled(4, 2, 0x0000FF), 10, 15, Graphics.HCENTER | Graphics.VCENTER);
        assertEquals(BLUE, pixel(screen, 10, 14));
        assertEquals(BLUE, pixel(screen, 13, 15));
        assertEquals(WHITE, pixel(screen, 14, 15));
    }

    @Test
    public void textAnchoredAtTopStaysBelowThePoint() {
        Image screen = Image.createImage(60, 60);
        Graphics g = screen.getGraphics();
        g.drawString("啊", 0, 30, Graphics.TOP | Graphics.LEFT);
        boolean below = false;
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 60; x++) {
                if (pixel(screen, x, y) != WHITE) {
                    assertTrue("ink above the anchor at y=" + y, y >= 30);
                    below = true;
                }
            }
        }
        assertTrue(below);
        // Face 0, style 0 and size 8 are the MIDP system face, plain style and small size.
        assertTrue(Font.getFont(0, 0, 8).getHeight() > 0);
    }

    @Test
    public void setClipReplacesThePreviousClip() {
        Image screen = Image.createImage(20, 20);
        Graphics g = screen.getGraphics();
        g.setColor(0x00FF00);
        g.setClip(0, 0, 5, 5);
        // The two rectangles do not overlap, so green at 12,12 shows that the second call replaced
        // the first instead of intersecting with it; 15,15 lies just past the 5-pixel clip.
        g.setClip(10, 10, 5, 5);
        g.fillRect(0, 0, 20, 20);
        assertEquals(GREEN, pixel(screen, 12, 12));
        assertEquals(WHITE, pixel(screen, 2, 2));
        assertEquals(WHITE, pixel(screen, 15, 15));
    }

    @Test
    public void zeroLengthLinePlotsOnePixel() {
        Image screen = Image.createImage(10, 10);
        Graphics g = screen.getGraphics();
        g.setColor(0xFF0000);
        g.drawLine(3, 4, 3, 4);
        assertEquals(RED, pixel(screen, 3, 4));
        assertEquals(WHITE, pixel(screen, 4, 4));
    }

    @Test
    public void drawRegionRotatesAndAnchorsTheTurnedBox() {
        Image src = filled(3, 2, 0x0000FF);
        Graphics s = src.getGraphics();
        s.setColor(0xFF0000);
        s.fillRect(0, 0, 1, 1);
        Image screen = Image.createImage(20, 20);
        Graphics g = screen.getGraphics();
        // Transform 5 is MIDP's TRANS_ROT90, which turns the 3x2 region clockwise into 2x3. The
        // box is anchored to end at 9,9, covering x 8 to 9 and y 7 to 9, and the red corner at
        // source 0,0 lands top right at 9,7.
        g.drawRegion(src, 0, 0, 3, 2, 5, 10, 10, Graphics.BOTTOM | Graphics.RIGHT);
        assertEquals(RED, pixel(screen, 9, 7));
        assertEquals(BLUE, pixel(screen, 8, 7));
        assertEquals(BLUE, pixel(screen, 8, 9));
        assertEquals(WHITE, pixel(screen, 7, 9));
        assertEquals(WHITE, pixel(screen, 9, 6));
        // Transform 2 mirrors horizontally, and anchor 0 counts as TOP|LEFT, so the red pixel
        // moves to x 2.
        g.drawRegion(src, 0, 0, 3, 2, 2, 0, 0, 0);
        assertEquals(RED, pixel(screen, 2, 0));
        assertEquals(BLUE, pixel(screen, 0, 0));
    }
}
