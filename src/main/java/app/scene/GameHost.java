/*
 * Callbacks a screen uses to ask its host to exit or redraw.
 */
package app.scene;

public interface GameHost {
   void exit();

   void repaint();

   void serviceRepaints();
}
