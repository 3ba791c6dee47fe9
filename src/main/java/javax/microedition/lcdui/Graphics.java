/*
 * Carries out MIDP drawing on an Android canvas, which may be the shared off-screen frame or any
 * Image's bitmap. Each call adds the tx and ty translation to its own coordinates and leaves the
 * canvas matrix alone. Anchors are resolved by hand: text uses font metrics and images use their
 * own size. Outlines use a zero-width stroke paint shifted half a pixel so they land on pixel
 * centres, and fills use fillPaint. setColor forces full opacity, while setAColor keeps the given
 * alpha.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * MIDP 2.0 Graphics drawn on an android.graphics.Canvas. The translation and the clip are kept
 * here; setClip replaces the clip, as MIDP does, through a canvas save level of its own.
 */
public class Graphics {
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    public android.graphics.Canvas canvas;
    public Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();
    private Paint imagePaint = new Paint();
    private Font font = Font.getFont(0, 0, 0);
    private int tx, ty;
    private android.graphics.Canvas clipCanvas;
    /**
     * Save count from the last setClip on clipCanvas. Restoring to it drops that clip before a new
     * one is applied.
     */
    private int clipLevel;

    public Graphics(android.graphics.Canvas c) {
        canvas = c;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(0);
        setColor(0);
    }

    public void setColor(int rgb) {
        setAColor(0xFF000000 | rgb);
    }

    public void setColor(int r, int g, int b) {
        setColor((r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF));
    }

    public void setAColor(int argb) {
        fillPaint.setColor(argb);
        strokePaint.setColor(argb);
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font f) {
        font = f == null ? Font.getFont(0, 0, 0) : f;
    }

    public void translate(int x, int y) {
        tx += x;
        ty += y;
    }

    public void setClip(int x, int y, int w, int h) {
        // Restores only if the saved level belongs to the same canvas object, since a different
        // canvas was never saved here.
        if (clipCanvas == canvas) {
            canvas.restoreToCount(clipLevel);
        }
        clipCanvas = canvas;
        // Saving before clipping lets the next setClip undo this clip rather than intersect with
        // it. For example, setClip(0,0,10,10) followed by setClip(20,20,10,10) leaves only the
        // second rectangle drawable.
        clipLevel = canvas.save();
        canvas.clipRect(x + tx, y + ty, x + tx + w, y + ty + h);
    }

    public void fillRect(int x, int y, int w, int h) {
        canvas.drawRect(x + tx, y + ty, x + tx + w, y + ty + h, fillPaint);
    }

    public void drawRect(int x, int y, int w, int h) {
        // The half-pixel shift puts the hairline on pixel centres, so the outline covers pixels x
        // through x+w, which is w+1 pixels wide.
        canvas.drawRect(x + tx + 0.5f, y + ty + 0.5f, x + tx + w + 0.5f, y + ty + h + 0.5f, strokePaint);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        float ox = tx + 0.5f, oy = ty + 0.5f;
        canvas.drawLine(x1 + ox, y1 + oy, x2 + ox, y2 + oy, strokePaint);
        // Also drawing the end point makes sure the line's last pixel appears.
        canvas.drawPoint(x2 + ox, y2 + oy, strokePaint);
    }

    public void fillArc(int x, int y, int w, int h, int start, int arc) {
        // MIDP angles run counterclockwise from three o'clock and Android's run clockwise, so both
        // start and sweep are negated. For example, start 0 with arc 90 becomes a sweep of -90,
        // which draws the top-right quarter.
        canvas.drawArc(new RectF(x + tx, y + ty, x + tx + w, y + ty + h), -start, -arc, true, fillPaint);
    }

    public void drawArc(int x, int y, int w, int h, int start, int arc) {
        canvas.drawArc(new RectF(x + tx + 0.5f, y + ty + 0.5f, x + tx + w + 0.5f, y + ty + h + 0.5f),
                -start, -arc, false, strokePaint);
    }

    public void drawString(String s, int x, int y, int anchor) {
        Paint p = font.paint;
        // Text is drawn with the font's own Paint, so that Paint takes the current fill colour on
        // every call.
        p.setColor(fillPaint.getColor());
        if ((anchor & HCENTER) != 0) {
            x -= font.stringWidth(s) / 2;
        } else if ((anchor & RIGHT) != 0) {
            x -= font.stringWidth(s);
        }
        Paint.FontMetricsInt m = p.getFontMetricsInt();
        // Android places text by its baseline. BOTTOM lifts it by the descent. TOP, or no vertical
        // flag, lowers it by the ascent, which is negative. BASELINE leaves y alone. VCENTER has
        // no branch here, so it is handled like TOP.
        if ((anchor & BOTTOM) != 0) {
            y -= m.descent;
        } else if ((anchor & BASELINE) == 0) {
            y -= m.ascent;
        }
        canvas.drawText(s, x + tx, y + ty, p);
    }

    public void drawSubstring(String s, int off, int len, int x, int y, int anchor) {
        drawString(s.substring(off, off + len), x, y, anchor);
    }

    public void drawChar(char c, int x, int y, int anchor) {
        drawString(String.valueOf(c), x, y, anchor);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        int w = img.getWidth(), h = img.getHeight();
        canvas.drawBitmap(img.bitmap, anchorX(x, w, anchor) + tx, anchorY(y, h, anchor) + ty, imagePaint);
    }

    public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        Matrix m = new Matrix();
        int dw = w, dh = h;
        // The values 0 to 7 are MIDP's Sprite transforms. Each matrix maps the w by h region into
        // a box starting at 0,0, and cases 4 to 7 make that box h wide and w high. For example,
        // case 5 rotates (w,0) to (0,w) and then shifts it by h, giving (h,w), the far corner of
        // an h by w box.
        switch (transform) {
            case 0: break;
            case 1: m.setScale(1, -1); m.postTranslate(0, h); break;
            case 2: m.setScale(-1, 1); m.postTranslate(w, 0); break;
            case 3: m.setRotate(180); m.postTranslate(w, h); break;
            case 4: m.setValues(new float[] {0, 1, 0, 1, 0, 0, 0, 0, 1}); dw = h; dh = w; break;
            case 5: m.setRotate(90); m.postTranslate(h, 0); dw = h; dh = w; break;
            case 6: m.setRotate(270); m.postTranslate(0, w); dw = h; dh = w; break;
            case 7: m.setValues(new float[] {0, -1, h, -1, 0, w, 0, 0, 1}); dw = h; dh = w; break;
            default: throw new IllegalArgumentException("transform " + transform);
        }
        m.postTranslate(anchorX(x, dw, anchor) + tx, anchorY(y, dh, anchor) + ty);
        // The region is cut into its own bitmap first, so the matrix works in coordinates that
        // start at the region's 0,0.
        canvas.drawBitmap(Bitmap.createBitmap(img.bitmap, sx, sy, w, h), m, imagePaint);
    }

    public void drawRGB(int[] rgb, int off, int scan, int x, int y, int w, int h, boolean alpha) {
        int[] px = new int[w * h];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = rgb[off + j * scan + i];
                // Pixels are read row by row with scan as the stride, so scan can be larger than
                // w. Without alpha, each pixel is made fully opaque.
                px[j * w + i] = alpha ? c : c | 0xFF000000;
            }
        }
        canvas.drawBitmap(Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888), x + tx, y + ty, imagePaint);
    }

    /**
     * HCENTER takes precedence over RIGHT, and LEFT or no flag keeps x. For example, x 100 with
     * width 30 and HCENTER gives 100 - 15 = 85.
     */
    private static int anchorX(int x, int w, int anchor) {
        if ((anchor & HCENTER) != 0) return x - w / 2;
        if ((anchor & RIGHT) != 0) return x - w;
        return x;
    }

    private static int anchorY(int y, int h, int anchor) {
        // VCENTER takes precedence over BOTTOM. TOP, BASELINE or no flag keeps y.
        if ((anchor & VCENTER) != 0) return y - h / 2;
        if ((anchor & BOTTOM) != 0) return y - h;
        return y;
    }
}
