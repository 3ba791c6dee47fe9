/*
 * Android Handler bound to a ShopPage. For message code 100 it shows the message's String obj as a
 * long toast on the shared activity, and it ignores every other code.
 */
package app.scene;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nordanex.ShanZhaiActivity;

final class ToastHandler extends Handler {
   final ShopPage owner;

   ToastHandler(ShopPage page) {
      this.owner = page;
   }

   @Override
   public final void handleMessage(Message msg) {
      switch (msg.what) {
         case 100:
            Toast.makeText(ShanZhaiActivity.getInstance(), (String)msg.obj, 1).show();
            break;
         default:
            break;
      }
   }
}
