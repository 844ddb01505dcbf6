package com.lorvavio.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorvavio.callback.OnImageBitmapSet;

/**
 * An ImageView as tall as it is wide. getDrawable(callback, id) answers the drawable it shows now,
 * and calls back with the bitmap and that id when a bitmap is set later.
 */
public class SquareImageView extends ImageView {

    private OnImageBitmapSet callback;
    private int id;

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public Drawable getDrawable(OnImageBitmapSet callback, int id) {
        this.callback = callback;
        this.id = id;
        return getDrawable();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (callback != null && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                callback.onSet(bitmap, id);
            }
        }
    }
}
