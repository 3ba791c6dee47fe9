/*
 * Base for key-driven screens: it records which keys are down in a shared Vector and a bitmask,
 * and leaves drawing to subclasses through paintContent, which the final paint calls. keyToBit
 * turns each key code into a single bit. The press and release handlers keep pressedKeys, keyMask
 * and GameState.currentKey in step, and GameState's key helpers read the same state. All of it is
 * static, so every scene instance shares one key state.
 */
package app.scene;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScene implements Screen {
   public static int keyMask;
   static Vector pressedKeys;
   public static boolean dirty;

   /**
    * Each new scene resets the working screen size to the design size.
    */
   public BaseScene() {
      app.scene.GameState.screenWidth = app.scene.GameState.designWidth;
      app.scene.GameState.screenHeight = app.scene.GameState.designHeight;
   }

   // Maps a key code to its bit in keyMask
   public static int keyToBit(int keyCode) {
      // Codes 48 to 57 take bits 1 to 512 (code 53 gives 32), 42 gives 1024 and 35 gives 2048.
      // Codes -1 to -7 take bits from 4096 up, with -6 and -7 swapped. Every other code shares bit
      // 524288, so releasing any unlisted key clears that bit for all of them.
      int bit;
      switch(keyCode) {
      case -7:
         bit = 131072;
         break;
      case -6:
         bit = 262144;
         break;
      case -5:
         bit = 65536;
         break;
      case -4:
         bit = 32768;
         break;
      case -3:
         bit = 16384;
         break;
      case -2:
         bit = 8192;
         break;
      case -1:
         bit = 4096;
         break;
      case 35:
         bit = 2048;
         break;
      case 42:
         bit = 1024;
         break;
      case 48:
         bit = 1;
         break;
      case 49:
         bit = 2;
         break;
      case 50:
         bit = 4;
         break;
      case 51:
         bit = 8;
         break;
      case 52:
         bit = 16;
         break;
      case 53:
         bit = 32;
         break;
      case 54:
         bit = 64;
         break;
      case 55:
         bit = 128;
         break;
      case 56:
         bit = 256;
         break;
      case 57:
         bit = 512;
         break;
      default:
         bit = 524288;
         break;
      }

      return bit;
   }

   @Override
   public final void paint(Graphics graphics) {
      this.paintContent(graphics);
   }

   @Override
   public void onKeyPressed(int keyCode) {
      // While GameState.keyHeld is set, a press only records heldKey and leaves the mask, the
      // pressed list and currentKey alone.
      dirty = true;
      if (app.scene.GameState.keyHeld) {
         app.scene.GameState.heldKey = keyCode;
      } else {
         Integer key = new Integer(keyCode);
         // Integer equality is by value, so a repeated press of the same key is listed only once.
         if (!pressedKeys.contains(key)) {
            pressedKeys.addElement(key);
         }

         app.scene.GameState.currentKey = keyCode;
         keyMask |= keyToBit(app.scene.GameState.currentKey);
      }
   }

   public abstract void paintContent(Graphics graphics);

   @Override
   public void onKeyReleased(int keyCode) {
      // Release always clears the bit and removes the key, even for a press that keyHeld kept out
      // of the list.
      keyMask &= ~keyToBit(keyCode);
      pressedKeys.removeElement(new Integer(keyCode));
      if (!pressedKeys.isEmpty()) {
         // Falls back to the most recently added key still down: press 52, then 54, release 54,
         // and currentKey becomes 52.
         app.scene.GameState.currentKey = (Integer)pressedKeys.lastElement();
      } else {
         app.scene.GameState.resetKeys();
      }
   }

   static {
      keyMask = 0;
      pressedKeys = new Vector();
   }
}
