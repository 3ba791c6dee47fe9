/*
 * Android Handler that adds nothing; each message goes straight to the base handleMessage.
 */
package app.scene;

import android.os.Handler;
import android.os.Message;

final class IdleHandler extends Handler {
   @Override
   public final void handleMessage(Message msg) {
      super.handleMessage(msg);
   }
}
