/*
 * A freehand drawing view that renders touch strokes into an offscreen ARGB bitmap and shows that
 * bitmap in onDraw. The view can also clear the bitmap, report whether anything was drawn, and
 * save it as a PNG in the app's files directory. Touch events shift a three-point history
 * (current, last, second last), and each new sample draws one quadratic curve into the bitmap. The
 * bitmap and its canvas are created in onLayout, so onDraw, clear, saving and touch drawing all
 * need a layout pass to have run first.
 */
package galneria.activity.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import unnamed.AppLogger;

public class DrawingView extends View {
    private boolean touchEnabled = true;
    /**
     * Stroke width in pixels, applied to the paint in the constructor and changed later through
     * setStroke.
     */
    private float strokeWidth = 100;

    private Path path;
    private Paint paint;

    /**
     * The three most recent touch points; every curve segment is built from all three.
     */
    private PointF currentPoint;
    private PointF lastPoint;
    private PointF secondLastPoint;

    private Bitmap drawnBitmap;
    /**
     * Never drawn into and sized like drawnBitmap, so it serves as the all-transparent reference
     * that hasContent compares against.
     */
    private Bitmap blankBitmap;
    private Canvas bitmapCanvas;

    public DrawingView(Context context) {
        this(context, null);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
        path = new Path();
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(strokeWidth);
        paint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));
    }

    /**
     * Returns the point halfway between the two inputs; for example, (0,0) and (10,4) give (5,2).
     */
    private PointF midpoint(PointF p0, PointF p1) {
        return new PointF((p0.x + p1.x) / 2f, (p0.y + p1.y) * 0.5f);
    }

    /**
     * Draws a curve from the midpoint of secondLastPoint and lastPoint to the midpoint of p2 and
     * p3, with lastPoint as the control point. Callers pass lastPoint and currentPoint. For
     * example, with secondLast (0,0), last (10,0) and current (10,10), the curve runs from (5,0)
     * to (10,5). Each segment ends where the next one starts, so strokes stay continuous.
     */
    private void drawSmoothSegment(Canvas canvas, Path path, Paint paint, PointF p2, PointF p3) {
        PointF mid1 = midpoint(lastPoint, secondLastPoint);
        PointF mid2 = midpoint(p3, p2);

        // Only the new segment is kept in the path; earlier segments already live in the bitmap.
        path.reset();
        path.moveTo(mid1.x, mid1.y);
        path.quadTo(lastPoint.x, lastPoint.y, mid2.x, mid2.y);

        canvas.drawPath(path, this.paint);
    }

    public void clear(){
        // CLEAR mode makes every pixel transparent, so the bitmap matches blankBitmap again and
        // hasContent returns false.
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    /**
     * Writes the bitmap as PNG to mask.png in the files directory, overwriting any earlier file;
     * any exception is logged and not rethrown.
     */
    public void saveMask(Context context){
        try {
            String path = context.getFilesDir()+ "/mask.png";
            try (OutputStream fOut = new FileOutputStream(path)) {
                drawnBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            }
            AppLogger.log("saveMask ","Saved");
        } catch (Exception e) {
            AppLogger.log("saveBitmap Error ", e+"");
        }
    }

    public boolean hasContent(){
        // Returns false before layout and when sameAs finds the drawn bitmap identical to the
        // blank one, which is true after clear or before any stroke.
        if ((drawnBitmap == null) || (drawnBitmap.sameAs(blankBitmap))){
            return false;
        }else{
            return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(drawnBitmap, 0, 0, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Both bitmaps are allocated only on the first layout, so their size stays fixed at the
        // first layout's width and height; for example, left 0 and right 1080 give a width of
        // 1080.
        if (drawnBitmap == null) {
            drawnBitmap = Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(drawnBitmap);
        }

        if (blankBitmap == null) {
            blankBitmap = Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.ARGB_8888);      // used to check if bitmap is blank
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // All three history points start at the touch-down point, so the first move
                    // segment begins exactly where the finger landed.
                    currentPoint = new PointF(event.getX(), event.getY());
                    lastPoint = currentPoint;
                    secondLastPoint = lastPoint;
                    path.reset();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // use historical points for smoothest freehand
                    int histLength = event.getHistorySize();
                    // Batched samples are replayed oldest first before the current position, so a
                    // move with history size 3 draws 4 segments.
                    for (int i = 0; i < histLength; ++i) {
                        float x = event.getHistoricalX(i);
                        float y = event.getHistoricalY(i);
                        secondLastPoint = lastPoint;
                        lastPoint = currentPoint;
                        currentPoint = new PointF(x, y);
                        drawSmoothSegment(bitmapCanvas, path, paint, lastPoint, currentPoint);
                    }
                    secondLastPoint = lastPoint;
                    lastPoint = currentPoint;
                    currentPoint = new PointF(event.getX(), event.getY());
                    drawSmoothSegment(bitmapCanvas, path, paint, lastPoint, currentPoint);
                    break;
                // The lift position adds one final segment so the stroke reaches where the finger
                // left.
                case MotionEvent.ACTION_UP:
                    secondLastPoint = lastPoint;
                    lastPoint = currentPoint;
                    currentPoint = new PointF(event.getX(), event.getY());
                    drawSmoothSegment(bitmapCanvas, path, paint, lastPoint, currentPoint);
                    break;

            }
            invalidate();
        }
        // The event is consumed even when touch is disabled, so the gesture is not passed on while
        // nothing is drawn.
        return true;
    }

    /**
     * Only segments drawn afterwards use the new width; pixels already in the bitmap keep their
     * old width.
     */
    public void setStroke(float size){
        strokeWidth = size;
        paint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setTouch(boolean touch){
        touchEnabled = touch;
    }

}
