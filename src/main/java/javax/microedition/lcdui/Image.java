/*
 * Wraps an Android bitmap as a MIDP image, and each getGraphics call makes a fresh Graphics on a
 * new canvas over that bitmap. Blank images start white and fully opaque. Region and RGB images
 * are cleared to transparent before drawing, so pixels left untouched stay see-through. Resource
 * images are decoded from the activity's asset stream, so AndroidSystem and its activity must be
 * set up first, and an unreadable file raises IOException.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.nordanex.achieve.AndroidSystem;

import java.io.IOException;

/** MIDP 2.0 Image backed by an android.graphics.Bitmap; resources are read from the app's assets. */
public class Image {
    public Bitmap bitmap;

    private Image(Bitmap b) {
        bitmap = b;
    }

    public static Image createImage(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        return new Image(b);
    }

    public static Image createImage(String name) throws IOException {
        Bitmap b = BitmapFactory.decodeStream(AndroidSystem.instance.activity.getInputStream(name));
        if (b == null) {
            throw new IOException("cannot read image " + name);
        }
        return new Image(b);
    }

    public static Image createImage(Image src, int x, int y, int w, int h, int transform) {
        // Transforms 4 to 7 turn the region a quarter, so width and height swap. For example, a
        // 20x10 region with transform 5 yields a 10x20 image.
        Image region = createImage(transform < 4 ? w : h, transform < 4 ? h : w);
        region.bitmap.eraseColor(Color.TRANSPARENT);
        region.getGraphics().drawRegion(src, x, y, w, h, transform, 0, 0, 0);
        return region;
    }

    public static Image createRGBImage(int[] rgb, int w, int h, boolean alpha) {
        Image img = new Image(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
        img.bitmap.eraseColor(Color.TRANSPARENT);
        img.getGraphics().drawRGB(rgb, 0, w, 0, 0, w, h, alpha);
        return img;
    }

    public Graphics getGraphics() {
        return new Graphics(new android.graphics.Canvas(bitmap));
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public void getRGB(int[] rgb, int off, int scan, int x, int y, int w, int h) {
        bitmap.getPixels(rgb, off, scan, x, y, w, h);
    }
}
