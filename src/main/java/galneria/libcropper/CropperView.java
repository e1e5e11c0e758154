/*
 * One Matrix is the whole display state. resetMatrix fits the bitmap, touch and pinch post
 * translations and scales onto the matrix, constrain pulls it back after each change, and
 * mirroring adds a flip about the view's centre line. onDraw paints the bitmap through the matrix
 * under the grid child, and crop inverts the same matrix to find the bitmap region on screen. The
 * matrix only means something once a bitmap is set and the view has a size.
 */
package galneria.libcropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import app.gesture.GestureStatus;
import frag.CropInfo;
import frag.CropListener;
import frag.CropRequest;
import frag.CropTask;

/**
 * Square view that shows a bitmap through a matrix (bitmap pixels to view pixels): dragging pans,
 * pinching zooms between fitting the whole bitmap and the maximum zoom, and a CropperGridView
 * child, reading this view's attributes, shows the grid while a gesture runs. An axis where the
 * bitmap is smaller than the view stays centred; on the other axis the bitmap covers the view.
 * crop() cuts what the view shows, in bitmap pixels, padding the bands beyond a smaller bitmap.
 */
public class CropperView extends FrameLayout {

    public interface GridCallback {
        /** Whether the grid shows when a gesture starts. */
        boolean onGestureStarted();

        /** Whether the grid shows when a gesture ends. */
        boolean onGestureCompleted();
    }

    private final CropperGridView gridView;
    private final ScaleGestureDetector scaleDetector;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();

    private Bitmap bitmap;
    /**
     * The fit-whole zoom set by resetMatrix; it stays 1 until both a bitmap and a size are known.
     */
    private float minZoom = 1f;
    private float maxZoom = 1f;
    private boolean mirrored = false;
    private boolean gestureInProgress = false;
    private float lastX, lastY;
    private GridCallback gridCallback;

    public CropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; without this call the bitmap would never be
        // painted.
        setWillNotDraw(false);
        gridView = new CropperGridView(context, attrs);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Reads the current zoom back from the matrix: the width the bitmap covers on
                // screen divided by its pixel width.
                float zoom = shownRect().width() / bitmap.getWidth();
                // Clamped to [minZoom, max(maxZoom, minZoom)]. With minZoom 0.25, a pinch factor
                // of 0.5 at zoom 0.25 gives 0.125, which is clamped to 0.25, so the post-scale is
                // 1 and nothing changes.
                float target = Math.max(minZoom, Math.min(zoom * detector.getScaleFactor(), Math.max(maxZoom, minZoom)));
                matrix.postScale(target / zoom, target / zoom, detector.getFocusX(), detector.getFocusY());
                constrain();
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setGridCallback(GridCallback gridCallback) {
        this.gridCallback = gridCallback;
    }

    /** Shows the bitmap whole and centred, keeping the mirror. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetMatrix();
    }

    public void mirror() {
        setMirrored(true);
    }

    public void resetMirror() {
        setMirrored(false);
    }

    /**
     * Starts cropping what the view shows and reports to the listener; refused while a gesture
     * runs, and an error without a bitmap.
     */
    public GestureStatus crop(CropListener listener) {
        if (gestureInProgress)
            return GestureStatus.FAILURE_GESTURE_IN_PROCESS;
        if (bitmap == null)
            return GestureStatus.ERROR;

        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF visible = new RectF(0, 0, getWidth(), getHeight());
        // mapRect gives the bounding box in bitmap pixels, and it reaches past the bitmap wherever
        // the view shows empty bands.
        inverse.mapRect(visible);

        // The view shows the mirrored bitmap: cut the same region from a mirrored copy.
        Bitmap source = bitmap;
        if (mirrored) {
            Matrix flip = new Matrix();
            flip.setScale(-1, 1);
            source = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), flip, false);
            // Mirrors the box's x range into the flipped copy: on a bitmap 4000 pixels wide, x
            // 1000 to 2000 becomes 2000 to 3000.
            visible.set(bitmap.getWidth() - visible.right, visible.top, bitmap.getWidth() - visible.left, visible.bottom);
        }

        RectF inside = new RectF(visible);
        inside.intersect(0, 0, source.getWidth(), source.getHeight());
        Rect region = new Rect();
        inside.round(region);
        // The bands on both sides share what the view shows beyond the region.
        int horizontalPadding = (Math.round(visible.width()) - region.width()) / 2;
        // Worked case: a 4000x3000 bitmap fitted in a 1000-pixel view shows a box from 0 to 4000
        // across and −500 to 3500 down. The region is 4000x3000, so horizontal padding is 0 and
        // vertical is (4000 − 3000) / 2 = 500. An odd difference loses a pixel to integer
        // division.
        int verticalPadding = (Math.round(visible.height()) - region.height()) / 2;

        // The flag is true only when at least one band is needed.
        CropInfo cropInfo = CropInfo.fromRect(region, horizontalPadding > 0 || verticalPadding > 0, horizontalPadding, verticalPadding, 0);
        new CropTask(listener).execute(new CropRequest(cropInfo, source));
        return GestureStatus.STARTED;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Makes a square from the width, shrunk to the height unless the height is unspecified:
        // width 1080 with at most 800 high gives 800x800.
        int side = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
            side = Math.min(side, MeasureSpec.getSize(heightMeasureSpec));
        int spec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
        super.onMeasure(spec, spec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // minZoom depends on the view size, so each resize refits the bitmap and drops any pan or
        // zoom.
        resetMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null)
            canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the gesture, so none of its later events arrive while there is
        // no bitmap.
        if (bitmap == null)
            return false;
        scaleDetector.onTouchEvent(event);

        // Pans follow the centre of the fingers still down.
        int action = event.getActionMasked();
        // On POINTER_UP the lifting finger is still in the event. Leaving it out makes lastX/lastY
        // match the next MOVE's centroid, so the image does not jump when a finger lifts.
        int leaving = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != leaving) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        float x = sumX / count, y = sumY / count;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                gestureInProgress = true;
                if (gridCallback != null)
                    gridView.setShowGrid(gridCallback.onGestureStarted());
                break;
            case MotionEvent.ACTION_MOVE:
                // During a two-finger move, pan and pinch both act: this translates by the
                // centroid's motion after the detector above has scaled about its focus.
                matrix.postTranslate(x - lastX, y - lastY);
                constrain();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                gestureInProgress = false;
                if (gridCallback != null)
                    gridView.setShowGrid(gridCallback.onGestureCompleted());
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private void setMirrored(boolean mirrored) {
        if (this.mirrored != mirrored) {
            this.mirrored = mirrored;
            // Scaling x by -1 about x = width/2 flips the picture around the view's vertical
            // centre line. Applying it twice restores the matrix, hence the equality check.
            matrix.postScale(-1, 1, getWidth() / 2f, 0);
            invalidate();
        }
    }

    private void resetMatrix() {
        // Width is 0 before layout; onSizeChanged calls this again once the size is known.
        if (bitmap == null || getWidth() == 0)
            return;
        // For example, a 4000x3000 bitmap in a 1000-pixel square gives min(0.25, 0.333) = 0.25: it
        // spans the width, and its 750 pixels of height are centred with 125 above.
        minZoom = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        matrix.setScale(minZoom, minZoom);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * minZoom) / 2, (getHeight() - bitmap.getHeight() * minZoom) / 2);
        if (mirrored)
            matrix.postScale(-1, 1, getWidth() / 2f, 0);
        invalidate();
    }

    private RectF shownRect() {
        RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(shown);
        return shown;
    }

    /** Centres an axis where the bitmap is smaller than the view, else leaves no empty edge. */
    private void constrain() {
        RectF shown = shownRect();
        // On a smaller axis the bitmap's centre moves to the view's centre. On a larger axis any
        // gap at an edge is closed (left at +100 gives dx = -100); otherwise nothing moves.
        float dx = shown.width() < getWidth() ? getWidth() / 2f - shown.centerX()
                : shown.left > 0 ? -shown.left : shown.right < getWidth() ? getWidth() - shown.right : 0;
        float dy = shown.height() < getHeight() ? getHeight() / 2f - shown.centerY()
                : shown.top > 0 ? -shown.top : shown.bottom < getHeight() ? getHeight() - shown.bottom : 0;
        matrix.postTranslate(dx, dy);
        invalidate();
    }
}
