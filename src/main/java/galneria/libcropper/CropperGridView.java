/*
 * A view that overlays a rule-of-thirds grid, two vertical and two horizontal lines, whenever
 * showGrid is set. Color, opacity and stroke width come from XML attributes. Showing the grid
 * cancels any pending hide and redraws at once. Hiding is finished by a handler task posted
 * fadeDuration milliseconds later, which clears the flag and redraws.
 */
package galneria.libcropper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.vuluo.photomotion.R;

public class CropperGridView extends View {
    /**
     * Delay in milliseconds before the posted hide task runs.
     */
    private long fadeDuration = 1500;

    /**
     * The alpha in this color is replaced by gridAlpha, because setAlpha is called after setColor.
     */
    private int gridColor = 0x0fffffff;
    private int gridAlpha = 200;
    private int gridStrokeWidth = 3;

    private boolean showGrid = false;

    private Path gridPath;
    private Paint gridPaint;

    private Handler handler;

    public CropperGridView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CropperGridView(Context context, AttributeSet attrs) {
        // Only the context reaches View's constructor; the attributes are read solely by
        // initAttributes.
        super(context);
        initAttributes(context, attrs);
    }

    public CropperGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.nocropper__CropperView);
            gridColor = a.getColor(R.styleable.nocropper__CropperView_nocropper__grid_color, gridColor);
            // Opacity from 0 to 1 is scaled to 0–255 and the cast truncates, so 0.5 gives 127; the
            // next line clamps out-of-range values, so 1.2 gives 306 and then 255.
            gridAlpha = (int) (255 * a.getFloat(R.styleable.nocropper__CropperView_nocropper__grid_opacity, 1.0f));
            gridAlpha = gridAlpha < 0 ? 0 : (gridAlpha > 255 ? 255 : gridAlpha);
            gridStrokeWidth = a.getDimensionPixelOffset(R.styleable.nocropper__CropperView_nocropper__grid_stroke_width, gridStrokeWidth);
            a.recycle();
        }

        gridPaint = new Paint();
        gridPaint.setColor(gridColor);
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setStrokeWidth(gridStrokeWidth);
        gridPaint.setAlpha(gridAlpha);

        gridPath = new Path();

        handler = new Handler();

        // In the layout editor preview, the grid is always visible.
        if(isInEditMode()){
            showGrid = true;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showGrid) {
            int w = canvas.getWidth();
            int h = canvas.getHeight();

            gridPath.reset();

            // Integer division places the lines; for example, a width of 1000 gives x = 333 and x
            // = 666.
            gridPath.moveTo(w / 3, 0);
            gridPath.lineTo(w / 3, h);

            gridPath.moveTo(2 * w / 3, 0);
            gridPath.lineTo(2 * w / 3, h);

            gridPath.moveTo(0, h / 3);
            gridPath.lineTo(w, h / 3);

            gridPath.moveTo(0, 2 * h / 3);
            gridPath.lineTo(w, 2 * h / 3);

            canvas.drawPath(gridPath, gridPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // In portrait or undefined orientation, the value comes from the width spec; otherwise it
        // comes from the height spec.
        int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_UNDEFINED) {
            int set = View.MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(set, View.MeasureSpec.makeMeasureSpec(set, View.MeasureSpec.EXACTLY));
        }
        else {
            int set = View.MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(View.MeasureSpec.makeMeasureSpec(set, View.MeasureSpec.EXACTLY), set);
        }
    }

    private Runnable hideGridTask = new Runnable() {
        @Override
        public void run() {
            showGrid = false;
            invalidate();
        }
    };

    public void setShowGrid(boolean show) {
        // A call that repeats the current state does nothing, so a pending hide is neither
        // rescheduled nor cancelled.
        if (showGrid != show) {
            showGrid = show;
            if (showGrid) {
                handler.removeCallbacks(hideGridTask);
                invalidate();
            }
            else {
                // The flag is already false here but no redraw is requested, so the grid drawn
                // last stays on screen until hideGridTask invalidates or another redraw happens.
                handler.postDelayed(hideGridTask, fadeDuration);
            }
        }
    }
}
