/*
 * Callbacks for a drawable scene: enter and leave, per-frame tick and draw, pointer press and
 * drag, and dispose.
 */
package app.scene;

import storage.Drawable;

import javax.microedition.lcdui.Graphics;

public interface SceneView extends Drawable {
   void enter();

   void draw(Graphics graphics);

   void onPress(int x, int y);

   void leave();

   void onDrag(int x, int y);

   void tick();

   void dispose();
}
