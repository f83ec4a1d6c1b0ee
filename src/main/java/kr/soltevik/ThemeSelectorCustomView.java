/*
 * Draws a round theme swatch: an oval split into left and right halves in two colors read from XML
 * attributes, outlined by a thin border or, when setHighlighted(true) is called, a thick one. The
 * view is forced square from its width, and a 3 dp inset keeps the border inside its edges.
 */
package kr.soltevik;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ThemeSelectorCustomView extends View {
	private final String TAG = ThemeSelectorCustomView.class.getSimpleName();

	private Paint    leftFill = new Paint();
	private Paint    rightFill = new Paint();
	private Paint    normalBorder = new Paint();
	private Paint    highlightBorder = new Paint();
	/**
	 * Set to 3 dp only by the attribute constructor; the context-only constructor leaves it at 0
	 * and keeps default paints.
	 */
	private int      inset = 0;
	private boolean  highlighted = false;
	private Context  context;

	private RectF makeRect(int left, int top, int right, int bottom) {
		return new RectF(left, top, right, bottom);
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Example at density 1 (inset 3 px): a 100 px square view gives w = 94 and rect (3, 3, 97,
		// 97), which leaves room for the 2.5 dp outer half of the 5 dp highlight stroke.
		int w = getWidth() - inset * 2;
		int h = getHeight();
		RectF rect = makeRect(inset, inset, inset + w, h - inset * 2 + inset);

		// Angles run clockwise from the right: a 180-degree sweep starting at 90 covers bottom
		// through left to top, and one starting at -90 covers top through right to bottom.
		canvas.drawArc(rect, 90, 180, true, leftFill);
		canvas.drawArc(rect, -90, 180, true, rightFill);
		if(highlighted) {
			canvas.drawArc(rect, 0, 360, true, highlightBorder);
		} else {
			canvas.drawArc(rect, 0, 360, true, normalBorder);
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Passing the width spec for both dimensions makes the height follow the width, so the
		// oval is a circle.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	public ThemeSelectorCustomView(Context context) {
		super(context);
		this.context = context;
	}

	public ThemeSelectorCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// selectorColor2 fills the left half, and selectorColor1 fills the right half and both
		// borders. Both default to white when unset.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThemeSelectorCustomView);
		int leftColor = a.getColor(R.styleable.ThemeSelectorCustomView_selectorColor2, Color.WHITE);
		int rightColor = a.getColor(R.styleable.ThemeSelectorCustomView_selectorColor1, Color.WHITE);
		a.recycle();
		inset = AppUtils.dpToPx(context, 3.0f);

		leftFill.setStyle(Paint.Style.FILL);
		leftFill.setColor(leftColor);
		rightFill.setStyle(Paint.Style.FILL);
		rightFill.setColor(rightColor);

		normalBorder.setStyle(Paint.Style.STROKE);
		normalBorder.setStrokeWidth(AppUtils.dpToPx(context, 1.0f));
		normalBorder.setColor(rightColor);
		normalBorder.setAntiAlias(true);
		highlightBorder.setStyle(Paint.Style.STROKE);
		highlightBorder.setStrokeWidth(AppUtils.dpToPx(context, 5.0f));
		highlightBorder.setColor(rightColor);
		highlightBorder.setAntiAlias(true);
	}
}
