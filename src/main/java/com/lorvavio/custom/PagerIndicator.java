/*
 * Draws count dots in a horizontal row centred in the view, repainting whenever the count or the
 * selected index changes.
 */
package com.lorvavio.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lorvavio.R;

/**
 * The slider's dots: one per page, the selected one in the accent colour, centred in the view.
 */
public class PagerIndicator extends View {

    private int count;
    private int selectedIndex;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All sizes come from the height: the radius is a quarter of it, and dot centres sit three
        // radii apart. For a height of 40, radius is 10 and gap is 30. Four dots then span 90
        // between the outer centres, so the first centre is at (width - 90) / 2.
        float radius = getHeight() / 4f;
        float gap = radius * 3;
        float x = (getWidth() - gap * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            // A selectedIndex outside 0 to count - 1 leaves every dot in the default colour. A
            // count of 0 draws nothing.
            paint.setColor(getResources().getColor(i == selectedIndex ? R.color.blue : R.color.indicator_default));
            canvas.drawCircle(x + i * gap, getHeight() / 2f, radius, paint);
        }
    }
}
