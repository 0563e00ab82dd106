/*
 * View that draws a white triangle along its bottom edge, from the bottom-left corner up to three
 * quarters of the height at the right edge and down to the bottom-right corner. The rest of the
 * view stays transparent.
 */
package app.cre.ru.cre.utilities.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Кастомный View для отображения треугольника
 */

public class TriangleView extends View {

    public TriangleView(Context context) {
        super(context);
        invalidate();
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        invalidate();
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears any background on each draw, so only the triangle shows over what lies beneath.
        setBackgroundResource(android.R.color.transparent);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(mPaint);
        // A 4 px stroke with FILL_AND_STROKE widens the filled shape by half the stroke on each
        // side, and anti-aliasing smooths the slanted edge.
        mPaint.setStrokeWidth(4f);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAntiAlias(true);

        int widthMax = getWidth();
        int heightMax = getHeight();

        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        // Points are in view coordinates, with y growing downward: (0, h), then (w, 3h/4), then
        // (w, h). The repeated lineTo to the start point adds no area.
        path.moveTo(0, heightMax);
        path.lineTo(0, heightMax);
        // Integer division runs first: for a height of 10, 10 / 4 * 3 = 2 * 3 = 6 instead of 7.5,
        // so the vertex lands a little higher up.
        path.lineTo(widthMax, heightMax / 4 * 3);
        path.lineTo(widthMax, heightMax);
        path.close();

        canvas.drawPath(path, mPaint);

    }
}
