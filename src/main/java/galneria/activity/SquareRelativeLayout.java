/*
 * A RelativeLayout forced square by measuring it with the width spec in both directions, so its
 * height always follows its width.
 */
package galneria.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {


    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is dropped: an EXACTLY 400 width gives a 400 by 400 view.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
