package com.valnotra.android.reader.book.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.RelativeLayout;

/**
 * Popup box of the reader's selection menus: a rounded box with an arrow pointing at the
 * selection, above or below it. The menu buttons go into contentView.
 */
public class SkyBox extends RelativeLayout {
	public RelativeLayout contentView;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private int boxColor = 0xFF3E4146;
	private int arrowHeight = 0;
	/** true: the box is above the selection and the arrow points down. */
	private boolean arrowDown = true;
	/** Arrow tip, in this box's own coordinates; negative means centred. */
	private int arrowX = -1;

	public SkyBox(Context context) {
		super(context);
		setWillNotDraw(false);
		contentView = new RelativeLayout(context);
		addView(contentView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyArrowSpace();
	}

	public void setBoxColor(int color) {
		boxColor = color;
		invalidate();
	}

	public void setArrowHeight(int height) {
		arrowHeight = height;
		applyArrowSpace();
	}

	public void setArrowDirection(boolean down) {
		arrowDown = down;
		applyArrowSpace();
	}

	/**
	 * arrowX is in screen coordinates; boxLeft and boxWidth place the box, so the tip is kept
	 * inside it.
	 */
	public void setArrowPosition(int arrowX, int boxLeft, int boxWidth) {
		int x = arrowX - boxLeft;
		this.arrowX = Math.max(arrowHeight, Math.min(boxWidth - arrowHeight, x));
		invalidate();
	}

	/** The buttons stay off the strip that the arrow is drawn in. */
	private void applyArrowSpace() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
		lp.topMargin = arrowDown ? 0 : arrowHeight;
		lp.bottomMargin = arrowDown ? arrowHeight : 0;
		contentView.setLayoutParams(lp);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float radius = arrowHeight / 2.0f;
		float top = arrowDown ? 0 : arrowHeight;
		float bottom = arrowDown ? h - arrowHeight : h;
		int tip = arrowX < 0 ? w / 2 : arrowX;

		paint.setColor(boxColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(new RectF(0, top, w, bottom), radius, radius, paint);

		if (arrowHeight > 0) {
			path.reset();
			if (arrowDown) {
				path.moveTo(tip - arrowHeight / 2.0f, bottom);
				path.lineTo(tip + arrowHeight / 2.0f, bottom);
				path.lineTo(tip, h);
			} else {
				path.moveTo(tip - arrowHeight / 2.0f, top);
				path.lineTo(tip + arrowHeight / 2.0f, top);
				path.lineTo(tip, 0);
			}
			path.close();
			canvas.drawPath(path, paint);
		}
		super.onDraw(canvas);
	}
}
