/*
 * Lifecycle, input and paint callbacks a host drives on a screen; BaseScene implements the key and
 * paint ones.
 */
package app.scene;

import javax.microedition.lcdui.Graphics;

public interface Screen {
   void onShow();

   void onPointerPressed(int x, int y);

   void setHost(GameHost host);

   void paint(Graphics graphics);

   void onHide();

   void onKeyPressed(int keyCode);

   void onPointerDragged(int x, int y);

   void onUpdate();

   void onKeyReleased(int keyCode);

   void onDestroy();
}
