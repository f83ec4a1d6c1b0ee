package kr.soltevik;

import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.Random;

/**
 * Background of stars that fall from above the top edge and restart at the top once they leave the
 * bottom.
 */
public class StarfieldView extends View {
   private static final int SPEED_DP = 250;
   private static final int SMALL_STAR_COUNT = 18;
   private static final int LARGE_STAR_COUNT = 32;
   private static final int RANDOM_SEED = 1337;
   private static final float MIN_SCALE = 0.45f;
   /**
    * Scales therefore fall in [0.45, 1.0).
    */
   private static final float SCALE_RANGE = 1f - MIN_SCALE;
   private static final float ALPHA_BASE = 0.2f;
   private static final float ALPHA_RANGE = 0.5f;
   private final String TAG = StarfieldView.class.getSimpleName();
   private final Random random = new Random(System.currentTimeMillis());
   private Star[] stars;
   private TimeAnimator animator;
   private Drawable starDrawable;
   private float starSize;
   private float pixelsPerSecond;
   private long pausedTime;
   private Context context;

   private static class Star {
      private float x, y;
      private float scale, alpha; // alpha in [0,1]
      private float speed;
   }

   private double getScreenDiagonalInches(Context context) {
      WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics dm = new DisplayMetrics();

      windowManager.getDefaultDisplay().getMetrics(dm);

      // Get screen width and height in pixels
      int width = dm.widthPixels;
      int height = dm.heightPixels;

      float widthInches = width / dm.xdpi;
      float heightInches = height / dm.ydpi;
      // Use the squares of both dimensions to get the diagonal distance
      double diagonalSquared = (heightInches * heightInches) + (widthInches * widthInches);
      double diagonal = Math.sqrt(diagonalSquared);

      return diagonal;
   }

   private void init() {
      final boolean isLargeScreen = (AppUtils.isLargeScreen(context));
      // Initialize random star starting positions
      if (isLargeScreen)
         stars = new Star[LARGE_STAR_COUNT];
      else
         stars = new Star[SMALL_STAR_COUNT];

      starDrawable = ContextCompat.getDrawable(getContext(), R.drawable.star_vector);
      // Size in pixels is the larger intrinsic side of the drawable, as a float.
      starSize = Math.max(starDrawable.getIntrinsicWidth(), starDrawable.getIntrinsicHeight()) / 1f;
      // Converts the dp speed to pixels, for example 250 dp at density 2 gives 500 px/s.
      pixelsPerSecond = SPEED_DP * getResources().getDisplayMetrics().density;
   }

   private void resetStar(Star star, int w, int h) {
      star.scale = MIN_SCALE + random.nextFloat() * SCALE_RANGE;
      star.x = random.nextFloat() * w;
      star.y = 0;
      star.y -= star.scale * starSize;                     // Adding scaled star 'jitter' so they don't all move in unison
      star.y -= random.nextFloat() * h / 4;      // Give temporal offset so stars appear at different places.
      // Alpha ranges over [0.09, 0.7): 0.45 * 0.2 at the least, 0.5 + 1.0 * 0.2 at the most.
      float alpha = random.nextFloat() * ALPHA_RANGE + star.scale * ALPHA_BASE; // stars that are smaller are also dimmer.
      star.alpha = alpha;
      // Dimmer and smaller stars fall slower, for example 500 * 0.5 * 0.8 = 200 px/s.
      star.speed = pixelsPerSecond * star.alpha * star.scale;
   }

   private void updateStars(float dt) {
      float dy; // dy for this delta-t
      float starHeight; // Star height (scaled)
      Star star; // The current star we are working on
      final int w = getWidth();
      final int h = getHeight();
      dt /= 1000f; // Such that dy = seconds * pixels/second

      for (int i = 0; i < stars.length; i++) {
         star = stars[i];
         dy = star.speed * dt;
         star.y += dy;
         starHeight = star.scale * starSize;

         // If the star is completely off-screen then reset it back to the top.
         if (star.y > (h + starHeight)) {
            // A star is only reset once it is a full scaled height below the bottom edge, so it
            // never disappears while still visible.
            resetStar(star, w, h);
         }
      }
   }

   public void pauseAnimation() {
      if (animator != null) {
         if (animator.isRunning()) {
            // start() would begin again from zero, so the play time is saved here and restored
            // after start() in resumeAnimation.
            pausedTime = animator.getCurrentPlayTime();
            animator.pause();
         }
      }
   }

   public void resumeAnimation() {
      if (animator != null) {
         if (animator.isPaused()) {
            animator.start();
            // Must come after start(), which resets the play time.
            animator.setCurrentPlayTime(pausedTime);
         }
      }
   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();

      // A new animator is made on every attach. While detached it is null, and pause/resume do
      // nothing.
      animator = new TimeAnimator();
      animator.setTimeListener(new TimeAnimator.TimeListener() {
         @Override
         public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
            if (!isLaidOut()) {
               // Ignore onAnimate calls that happen before first layout.
               return;
            }

            updateStars(deltaTime);
            invalidate();
         }
      });

      animator.start();
   }

   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();

      animator.cancel();
      animator.setTimeListener(null);
      animator.removeAllListeners();
      animator = null;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      for (Star star : stars) {
         final float scale = star.scale; // just alias
         final float starHeight = scale * starSize;

         // Even if this is 'on screen', once we round the pixel values to integers
         // then it might be considered out of bounds, so we want to be 'strict'
         // about what is considered on-screen.
         if ((star.y + starHeight) < 0 || (star.y - starHeight) > getHeight()) {
            continue;
         }

         // Save and restore keep each star's translate and rotate from affecting the next star.
         final int restoreIndex = canvas.save();

         // Translating first makes the rotation pivot on the star's own center. The angle reaches
         // 360 degrees when the star's bottom reaches the view's bottom.
         canvas.translate(star.x, star.y);

         // stars rotate CW as they fall.
         canvas.rotate(360 * ((star.y + starHeight) / getHeight()));

         // drawable bounds will be +/- starSize from the origin
         final int size = Math.round(starHeight);
         // A mutated copy, so setAlpha on one star does not change the alpha of the shared
         // drawable used by the others.
         final Drawable mutatedDrawable = starDrawable.getConstantState().newDrawable().mutate();

         mutatedDrawable.setBounds(-size, -size, size, size);
         mutatedDrawable.setAlpha(Math.round(star.alpha * 255));
         mutatedDrawable.draw(canvas);

         canvas.restoreToCount(restoreIndex);
      }
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);

      // Let the stars start at random locations
      for (int i = 0; i < stars.length; i++) {
         // init only allocates the array; every slot must be filled here before updateStars or
         // onDraw touch it.
         Star star = new Star();

         resetStar(star, w, h);
         stars[i] = star;
      }
   }

   public StarfieldView(Context context) {
      super(context);

      // Stored before init, which reads it to choose the star count.
      this.context = context;

      init();
   }

   public StarfieldView(Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);

      this.context = context;

      init();
   }

   public StarfieldView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);

      this.context = context;

      init();
   }
}
