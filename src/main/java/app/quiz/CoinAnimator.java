/*
 * Plays a coin-reward animation. startAnimation makes up to 20 copies of a template coin on the
 * activity's decor view and scatters them in a ring around the screen center. Each coin grows
 * while it spins, then flies along a curve to the target view's top-right corner, shrinking back
 * to normal size, and is removed when it lands. Each coin has a pop set, started 50 ms after the
 * previous coin's, and a fly set that waits until every pop has ended plus a 140 ms stagger. The
 * fly listeners share a landing counter, and the last landing reports onFinished and clears the
 * coin list.
 */
package app.quiz;

import kotlin.random.Random;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public final class CoinAnimator {
   public static final Companion Companion = new Companion();
   private final View coinView;
   private final int coinCount;
   private final float radius;
   private final List coins;
   /**
    * Optional: each event reads it at the moment it fires and skips the call when it is null.
    */
   private AnimationListener callback;
   /**
    * Total pop plus fly time in milliseconds, 800 by default, read only when startAnimation runs
    * and split there into two integer halves.
    */
   private long duration;
   private final View targetView;

   public CoinAnimator(View coinView, View targetView, int coinCount, float radius) {
      this.coinView = coinView;
      this.targetView = targetView;
      this.coinCount = coinCount;
      this.radius = radius;
      this.coins = new ArrayList();
      this.duration = 800L;
   }

   // Creates a copy of the coin view through its (Context) constructor and adds it to the activity's decor view
   private final View createCoinView() {
      try {
         // Needs a public constructor taking a single Context; if the coin's class has none,
         // getConstructor throws and that exception is rethrown unchecked from this method.
         View coin = this.coinView.getClass().getConstructor(Context.class).newInstance(this.coinView.getContext());
         ViewUtils.copyAppearance(this.coinView, coin);
         Context context = this.coinView.getContext();
         Activity activity = ViewUtils.findActivity(context);
         ViewGroup decorGroup = null;
         Window window;
         View decorView;
         if (activity != null && (window = activity.getWindow()) != null) {
            decorView = window.getDecorView();
         } else {
            decorView = null;
         }

         if (decorView instanceof ViewGroup) {
            decorGroup = (ViewGroup) decorView;
         }

         // With no activity, no window, or a decor view that is not a ViewGroup, the coin is
         // returned without a parent, and the landing step then has nothing to remove it from.
         if (decorGroup != null) {
            decorGroup.addView(coin);
         }

         return coin;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Places the coin at a random point inside the circle around the given center
   private final void placeCoin(View coin, float centerX, float centerY, int index) {
      Random.Default random = Random.Default;
      // The angle is uniform over a full turn and shrink stays below 0.2, so the distance from the
      // center falls in (0.8·radius, radius]: a ring, not the whole disc. Example: radius 100,
      // shrink 0.1 and angle 0 give an offset of (90, 0).
      double angle = random.nextFloat() * 2 * Math.PI;
      float shrink = random.nextFloat() * 0.2F;
      float distance = this.radius * (1.0F - shrink);
      float offsetX = (float) Math.cos(angle) * distance;
      float offsetY = distance * (float) Math.sin(angle);
      coin.setX(centerX - coin.getWidth() / 2.0F + offsetX);
      coin.setY(centerY - coin.getHeight() / 2.0F + offsetY);
   }

   public final CoinAnimator setCallback(AnimationListener listener) {
      this.callback = listener;
      return this;
   }

   public final CoinAnimator setDuration(long duration) {
      this.duration = duration;
      return this;
   }

   public final void startAnimation() {
      int widthPixels = this.coinView.getContext().getResources().getDisplayMetrics().widthPixels;
      int heightPixels = this.coinView.getContext().getResources().getDisplayMetrics().heightPixels;
      float centerX = widthPixels / 2.0F;
      float centerY = heightPixels / 2.0F;
      int[] location = new int[2];
      this.targetView.getLocationOnScreen(location);
      int index = 0;
      // Coins fly to the right edge of the target view
      float targetX = (float) (location[0] + this.targetView.getWidth()) - this.coinView.getWidth();
      // With the target at screen (900, 50), 120 wide, and a 60-wide template coin, the landing
      // point is (960, 50), so the coin's right edge meets the target's right edge and its top
      // meets the target's top.
      float targetY = location[1];
      this.coins.clear();
      // Never more than 20 coins; the landing count below uses the same cap.
      int shownCount = Math.min(this.coinCount, 20);

      // A coinCount of zero or less creates no coins, so no listener method is ever called for
      // this run.
      for (int i = 0; i < shownCount; i++) {
         View coin = this.createCoinView();
         this.coins.add(coin);
         this.placeCoin(coin, centerX, centerY, i);
         // Starts invisible at scale 0; its pop set grows it from there once that set's start
         // delay has passed.
         coin.setScaleX(0.0F);
         coin.setScaleY(0.0F);
      }

      long popDuration = this.duration / 2;
      long flyDuration = this.duration / 2;
      // Number of coins that have landed, shared by all coins
      final int[] landedCount = {0};
      int size = this.coins.size();

      while (index < size) {
         final View coin = (View) this.coins.get(index);
         AnimatorSet popSet = new AnimatorSet();
         ObjectAnimator popScaleX = ObjectAnimator.ofFloat(coin, "scaleX", new float[]{0.0F, 2.0F});
         ObjectAnimator popScaleY = ObjectAnimator.ofFloat(coin, "scaleY", new float[]{0.0F, 2.0F});
         popScaleX.setDuration(popDuration);
         popScaleY.setDuration(popDuration);
         AnimatorSet flySet = new AnimatorSet();
         float startX = coin.getX();
         float startY = coin.getY();
         Path path = new Path();
         path.moveTo(startX, startY);
         // Quadratic curve whose control point sits midway in x and 200 px below the start, so the
         // coin dips before it rises to the target.
         path.quadTo((startX + targetX) / 2.0F, startY + 200.0F, targetX, targetY);
         ObjectAnimator flyAnimator = ObjectAnimator.ofFloat(coin, View.X, View.Y, path);
         flyAnimator.setDuration(flyDuration);
         flyAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
         ObjectAnimator shrinkScaleX = ObjectAnimator.ofFloat(coin, "scaleX", new float[]{2.0F, 1.0F});
         ObjectAnimator shrinkScaleY = ObjectAnimator.ofFloat(coin, "scaleY", new float[]{2.0F, 1.0F});
         shrinkScaleX.setDuration(flyDuration);
         shrinkScaleY.setDuration(flyDuration);
         ObjectAnimator rotation = ObjectAnimator.ofFloat(coin, "rotation", new float[]{0.0F, 360.0F});
         // For example, with 5 coins and 800 ms, coin n rotates once every 1000 + 140·n ms. A
         // repeat count of -1 repeats until the coin lands, where its pop set is ended.
         rotation.setDuration((long) (Math.min(this.coinCount, 20) - 1) * 50L + popDuration + flyDuration + (long) index * 140L);
         rotation.setRepeatCount(ValueAnimator.INFINITE);
         rotation.setInterpolator(new LinearInterpolator());
         AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
         popScaleX.setInterpolator(interpolator);
         popScaleY.setInterpolator(interpolator);
         shrinkScaleX.setInterpolator(interpolator);
         shrinkScaleY.setInterpolator(interpolator);
         popSet.play(popScaleX).with(popScaleY).with(rotation);
         // Pops are staggered 50 ms apart: with 5 coins they start at 0, 50, 100, 150 and 200 ms.
         popSet.setStartDelay((long) index * 50L);
         flySet.play(flyAnimator).with(shrinkScaleX).with(shrinkScaleY);
         // Waits until the last pop has ended, then 140 ms more per coin. With 5 coins and 800 ms,
         // coin n leaves at 600 + 140·n ms and lands at 1000 + 140·n ms, so the last coin lands at
         // 1560 ms.
         flySet.setStartDelay((long) (Math.min(this.coinCount, 20) - 1) * 50L + popDuration + (long) index * 140L);
         final int coinIndex = index;
         popSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
               // Only coin 0 reports a start, so onStart fires once per run.
               if (coinIndex == 0) {
                  AnimationListener listener = CoinAnimator.this.callback;
                  if (listener != null) {
                     listener.onStart();
                  }

               }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
               // A coin that has grown is not finished: onFinished comes once, when the last coin lands.
            }

            @Override
            public void onAnimationCancel(Animator animation) {
               // Both the pop set and the fly set of each coin forward a cancel, so one cancelled
               // coin can report onCancelled twice.
               AnimationListener listener = CoinAnimator.this.callback;
               if (listener != null) {
                  listener.onCancelled();
               }

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
               AnimationListener listener = CoinAnimator.this.callback;
               if (listener != null) {
                  listener.onRepeat();
               }

            }
         });
         flySet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
               synchronized (CoinAnimator.this) {
                  AnimationListener listener = CoinAnimator.this.callback;
                  if (listener != null) {
                     listener.onCoinLanded(coinIndex);
                  }

                  // Removes the landed coin from the parent it was added to, if it has one.
                  ViewParent parent = coin.getParent();
                  ViewGroup group;
                  if (parent instanceof ViewGroup) {
                     group = (ViewGroup) parent;
                  } else {
                     group = null;
                  }

                  if (group != null) {
                     group.removeView(coin);
                  }
                  // Stops the endless rotation of the landed coin.
                  popSet.end();

                  // When the last coin lands, notify and reset
                  if (++landedCount[0] == Math.min(CoinAnimator.this.coinCount, 20)) {
                     AnimationListener finishedListener = CoinAnimator.this.callback;
                     if (finishedListener != null) {
                        finishedListener.onFinished();
                     }

                     // Resetting the counter and clearing the list leave the animator ready for
                     // another startAnimation call.
                     landedCount[0] = 0;
                     CoinAnimator.this.coins.clear();
                  }
               }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
               AnimationListener listener = CoinAnimator.this.callback;
               if (listener != null) {
                  listener.onCancelled();
               }

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
               AnimationListener listener = CoinAnimator.this.callback;
               if (listener != null) {
                  listener.onRepeat();
               }

            }
         });
         coin.bringToFront();
         popSet.start();
         flySet.start();
         index++;
      }

   }

   // Rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * onStart comes once per run, onCoinLanded once per coin with its index, and onFinished after
    * the last landing. onCancelled and onRepeat relay events from any coin's pop or fly set.
    */
   public interface AnimationListener {
      void onStart();

      void onFinished();

      void onCancelled();

      void onCoinLanded(int index);

      void onRepeat();
   }

   public static final class Companion {
      private Companion() {
      }
   }
}
