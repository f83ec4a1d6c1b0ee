package kr.soltevik;

import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.Random;

/**
 * Draws confetti squares and circles falling down the view. A piece that leaves the bottom is
 * reused from above the top, so the piece count never changes.
 */
public class SudokuConfettiView extends View {
    private final String TAG = SudokuConfettiView.class.getSimpleName();

    private static final int PIECE_SIZE_DP = 8; // Size of confetti piece in dp
    private static final int ROTATION_SEGMENTS = 3; // Full turns of a square piece over the view height

    private static final int FALL_SPEED_DP = 400; // Base fall speed of confetti in dp per second

    private static final int SMALL_PIECE_COUNT = 50; // Number of confetti pieces on small screen
    private static final int LARGE_PIECE_COUNT = 80; // Number of confetti pieces on large screen

    private static final float MIN_SPEED_FACTOR = .3f; // Minimum fall speed "factor"
    private static final float SPEED_FACTOR_RANGE = .4f; // Range of fall speed factor => possible values [.3 ... .7]

    // Min alpha of any confetti piece (full alpha = 1.0 = fully opaque pixels)
    private static final float MIN_ALPHA = .6f;
    // Diff of max alpha possible (max of entire range) to min alpha (MIN_ALPHA)
    // max alpha = MIN_ALPHA + ALPHA_RANGE => [.6 ... .8]
    private static final float ALPHA_RANGE = .2f;

	private final Random random = new Random(System.currentTimeMillis());
    private TimeAnimator animator; // Drives the animation while the view is attached to a window.
	private ConfettiPiece[] pieces; // Existing confetti pieces
	private float fallSpeedScale; // Fall speed of pieces in pixels per second
    // Play time saved on pause and restored on resume.
    private long pausedPlayTime;
	private Context context;
	int[] colors;

	public SudokuConfettiView(Context context) {
        super(context);
		this.context = context;
        initialize();
    }

    public SudokuConfettiView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
		this.context = context;
        initialize();
    }

    public SudokuConfettiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
		this.context = context;
        initialize();
    }

    private void initialize() {
        if(AppUtils.isLargeScreen(context))
            pieces = new ConfettiPiece[LARGE_PIECE_COUNT];
        else
            pieces = new ConfettiPiece[SMALL_PIECE_COUNT];
		// Converts dp per second to pixels per second. For example, density 2 gives 800 px/s.
		fallSpeedScale = FALL_SPEED_DP * getResources().getDisplayMetrics().density; // pixels per second instead of density pixels
		colors = new int[] { ContextCompat.getColor(context, R.color.lt_orange),
							 ContextCompat.getColor(context, R.color.lt_pink),
							 ContextCompat.getColor(context, R.color.lt_purple),
							 ContextCompat.getColor(context, R.color.lt_yellow) };
	}

    private void resetPiece(ConfettiPiece piece, int viewWidth, int viewHeight) {
        piece.x = random.nextFloat() * viewWidth;
        // The start y lies between one piece size above the top and that plus half the view
        // height. This staggers when pieces come into view.
        piece.y = 0;

        // start just above the top edge
        piece.y -= AppUtils.dpToPx(context, PIECE_SIZE_DP);
        // "push" up by a random part of half the view height
        piece.y -= random.nextFloat() * viewHeight / 2;

        // Alpha in [MIN_ALPHA ... MIN_ALPHA + ALPHA_RANGE]
        piece.alpha = MIN_ALPHA + ALPHA_RANGE * random.nextFloat();
        // The speed factor lies in [.3 ... .7], so at 800 px/s a piece falls between 240 and 560
        // px/s.
        piece.fallSpeed = fallSpeedScale * (MIN_SPEED_FACTOR + SPEED_FACTOR_RANGE * random.nextFloat());

        Random rand = new Random();
        // The bound 4 must match the length of colors.
        int colorIndex = rand.nextInt(4);
        piece.color = colors[colorIndex];
        // A negative odd value gives -1 here and so also picks the circle.
        if(rand.nextInt() % 2 == 0) piece.shape = 0; // square at index 0
        else                        piece.shape = 1; // circle at index 1
    }

    private void updatePieces(float timeDelta) {
        // deltaTime arrives in milliseconds. A 16 ms frame at 500 px/s moves a piece 8 px.
        float timeDeltaSeconds = timeDelta / 1000;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        for (ConfettiPiece piece : pieces) {
            piece.y += piece.fallSpeed * timeDeltaSeconds;

            // Once a piece is out of view, move it back on top of the visible area to fall again.
            float heightLimit = viewHeight + AppUtils.dpToPx(context, PIECE_SIZE_DP);
            if (piece.y > heightLimit) {
                resetPiece(piece, viewWidth, viewHeight);
            }
        }
    }

    public void pause() {
        // Keeps the play time so resume can put it back after start() begins again from zero.
        if (animator != null && animator.isRunning()) {
            pausedPlayTime = animator.getCurrentPlayTime();
            animator.pause();
        }
    }

    public void resume() {
        // Only a paused animator is restarted. After detach animator is null, and pause and resume
        // do nothing.
        if (animator != null && animator.isPaused()) {
            animator.start();
            animator.setCurrentPlayTime(pausedPlayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Setup animation
        animator = new TimeAnimator();
        animator.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation,
                                     long totalTime, // ignore
                                     long deltaTime) {
                // Pieces are created only in onSizeChanged, so updates wait until layout has
                // filled the array.
                if (!isLaidOut()) {
                    return;
                }
                updatePieces(deltaTime);

                invalidate();
            }
        });

        // Start animation
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels and drops the animator. onAttachedToWindow builds a new one on the next attach.
        animator.cancel();
        animator.setTimeListener(null);
        animator.removeAllListeners();
        animator = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int viewHeight = getHeight();

        for (ConfettiPiece piece : pieces) {
			// The culling margin is one piece size, so rotated squares and circles centred on y
			// are not cut at the edges.
			float confettiSize = AppUtils.dpToPx(context, PIECE_SIZE_DP);

			// Don't render pieces outside the visible area
			if(piece.y + confettiSize < 0 ||
			   piece.y - confettiSize > viewHeight) {
				continue;
			}

            // Save the canvas state so the rotation does not affect other pieces.
            int saveCount = canvas.save();

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(piece.color);
            // Alpha in [.6 ... .8] maps to a paint alpha of 153 to 204.
            paint.setAlpha(Math.round(255 * piece.alpha));

            if(piece.shape == 0) { // SQUARE
                // Rotate the square around its centre depending on its height in the view.
                float normalRotation = (piece.y + confettiSize) / (viewHeight / ROTATION_SEGMENTS);

                // One full turn per third of the view height, with integer division. A height of
                // 1500 gives a turn every 500 px, so 3 turns over the view.
                float rotationDegrees = normalRotation * 360;
                canvas.rotate(rotationDegrees,
                        piece.x + (int) confettiSize / 2,
                        piece.y + (int) confettiSize / 2);

                canvas.drawRect(new RectF(piece.x,
                        piece.y,
                        piece.x + confettiSize,
                        piece.y + confettiSize), paint);
            } else { // CIRCLE
                // Circles are centred on (x, y), while squares have their top-left corner there.
                canvas.drawCircle(piece.x,
                                    piece.y,
                                    confettiSize / 2, paint);
            }
            // Restore the canvas state saved above.
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Create new pieces with random starting positions above the visible area.
        for (int i = 0; i < pieces.length; i++) {
            // Every size change replaces all pieces, so the fall restarts from above the top.
            ConfettiPiece piece = new ConfettiPiece();
            resetPiece(piece, w, h);
            pieces[i] = piece;
        }
    }

    private static class ConfettiPiece {
        private float x;
        private float y;
        private int shape;
        private int color;
        private float alpha; // transparency
        private float fallSpeed; // in pixels per second
    }
}
