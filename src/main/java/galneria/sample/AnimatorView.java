/*
 * A custom view that sizes itself to a fixed square, records the size the layout system gives it,
 * and paints one bitmap at its top-left corner when a bitmap is present.
 */
package galneria.sample;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class AnimatorView extends View {

    private Bitmap bitmap;
    private int width, height;

    public AnimatorView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing sets the bitmap yet, so there is nothing to draw until something does.
        if (bitmap != null)
            canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides are set to 200 pixels whatever the parent's measure specs allow, so the view
        // always reports a 200 by 200 square.
        int size = 200;
        setMeasuredDimension(size, size);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }
}
