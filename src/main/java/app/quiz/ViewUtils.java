package app.quiz;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** View helpers for CoinAnimator's coin copies. */
public final class ViewUtils {
   /**
    * Only static helpers; no instance is made.
    */
   private ViewUtils() {
   }

   /** Makes dst look like src: same size, background and image. */
   public static void copyAppearance(View src, View dst) {
      // Takes src's size as measured now, so src must already be laid out; before layout both
      // sizes are zero. Any parent-specific layout params on dst are replaced.
      dst.setLayoutParams(new ViewGroup.LayoutParams(src.getWidth(), src.getHeight()));
      dst.setBackground(src.getBackground());
      if (src instanceof ImageView && dst instanceof ImageView) {
         ((ImageView) dst).setImageDrawable(((ImageView) src).getDrawable());
         ((ImageView) dst).setScaleType(((ImageView) src).getScaleType());
      }
   }

   /** The activity a context belongs to, or null. */
   public static Activity findActivity(Context context) {
      // Walks down the base contexts until an Activity turns up; a context that wraps nothing ends
      // the walk with null.
      while (context instanceof ContextWrapper) {
         if (context instanceof Activity) return (Activity) context;
         context = ((ContextWrapper) context).getBaseContext();
      }
      return null;
   }
}
