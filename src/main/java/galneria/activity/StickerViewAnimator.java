/*
 * Shows one animated effect as a sticker that can be moved, rotated, scaled, flipped and tinted.
 * The constructor collects frame files from the effect's buffer directory, decodes frame 0 for the
 * base size, and starts a Handler loop that loads the next frame on every tick and redraws. All
 * placement lives in stickerMatrix; after each postTranslate, postRotate or postScale, vertices is
 * remapped from originalVertices and supplies the screen corners and center that hit tests and
 * handles read. onTouchEvent routes a touch to the close, more or flip callbacks, to a drag, or to
 * a combined rotate and scale from the bottom-right handle.
 */
package galneria.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.vuluo.photomotion.R;

import app.media.EffectCollection;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AppLogger;

public class StickerViewAnimator extends View {

    //Animation
    private Handler handler;
    //Core image
    private ArrayList<String> framePaths = new ArrayList<>();
    /**
     * Frame 0 as decoded; its size is the base size of non-full-screen stickers and the bounds
     * isInside tests against.
     */
    private Bitmap originalBitmap;
    /**
     * The frame onDraw paints; each animation tick replaces it.
     */
    private Bitmap currentBitmap;
    private Paint bitmapPaint;
    /**
     * Untransformed geometry: x,y pairs for top-left, top-right, bottom-right and bottom-left,
     * then the center at indexes 8 and 9. Every transform maps from this array, never from
     * vertices.
     */
    private float[] originalVertices;
    /**
     * Screen positions of the same ten values, produced by mapping originalVertices through
     * stickerMatrix.
     */
    private float[] vertices;
    private Paint framePaint;
    private Matrix stickerMatrix; //dung Matrix de scale, rotate, translate
    /**
     * Angle of the bottom-right corner around the center at start; lastRotation begins equal to
     * it, so lastRotation minus initialDegree is the rotation applied so far.
     */
    private float initialDegree;
    private float lastRotation;
    private Point lastTouchPoint;
    private float alpha = 1; //do trong suot
    private float color = 1; //mau
    private boolean selected = true;
    private boolean removed = false;
    private boolean flipped = false;

    //Touch
    private boolean touchEnabled = true;
    /**
     * Channel factors for the tint, recomputed from color on each non-full-screen tick.
     */
    private float red = 1;
    private float blue = 1;
    private float green = 1;
    private AnimationRunnable animationRunnable;
    /**
     * Handle index found at ACTION_DOWN and kept for the moves of that gesture; -1 means no
     * handle.
     */
    private int pressedHandle = -1;


    public OnSelectedListener onSelectedListener = null;
    public OnRemovedListener onRemovedListener = null;
    public OnMoreSelectedListener onMoreSelectedListener = null;
    public OnFlipSelectedListener onFlipSelectedListener = null;
    //Effect
    private EffectCollection.Effect effect;
    private File directory;
    private Context context;


    private StickerViewLayout layout;


    public StickerViewAnimator(Context context, EffectCollection.Effect effect, StickerViewLayout layout) {
        super(context);
        this.context = context;
        this.effect = effect;
        this.layout = layout;


        // The buffer url is used as a local directory path that holds the frame images.
        directory = new File(effect.getBuffer().url);
        // Any entry whose name contains "frame" is a frame, taken in name order (File.list gives
        // no order). At least one must exist, since frame 0 is decoded next.
        String[] children = directory.list();
        Arrays.sort(children);
        for (String s : children) {
            if (s.contains("frame"))
                framePaths.add(directory + "/" + s);
        }

        originalBitmap = BitmapFactory.decodeFile(framePaths.get(0));
        // A mutable ARGB_8888 copy gives onDraw a frame before the first animation tick.
        currentBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The Handler posts to this thread's looper, so the first tick runs after the constructor
        // returns, once initHandles has created the bitmapPaint that the tick sets a filter on.
        startAnimation();
        this.initHandles();
    }


    private float distance(Point a, Point b) {
        return (float) Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y));
    }

    /**
     * Centers a box the size of the resize handle on the touch and tests the four corners; later
     * tests overwrite earlier ones, so if several corners fall inside, the highest index wins.
     * Index 0 is top-left, 1 top-right, 2 bottom-right, 3 bottom-left. For a 40 by 40 handle, a
     * touch at (100,100) tests the box (80,80)-(120,120).
     */
    private int findHandle(int touchX, int touchY) {
        Rect closeHandleRange = new Rect(touchX - resizeWidth / 2, touchY - resizeHeight / 2, touchX + resizeWidth / 2, touchY + resizeHeight / 2);


        int pressedHandle = -1;
        if (closeHandleRange.contains((int) vertices[0], (int) vertices[1]))
            pressedHandle = 0;
        if (closeHandleRange.contains((int) vertices[2], (int) vertices[3]))
            pressedHandle = 1;
        if (closeHandleRange.contains((int) vertices[4], (int) vertices[5]))
            pressedHandle = 2;
        if (closeHandleRange.contains((int) vertices[6], (int) vertices[7]))
            pressedHandle = 3;
        return pressedHandle;
    }

    /**
     * Maps the action to 1 for down and up (no transform), 3 for a move after a down on handle 2,
     * 2 for any other move, and 0 for anything else; the down branch also records pressedHandle.
     * getAction is not masked, so multi-touch actions come out as 0.
     */
    private int getTouchMode(MotionEvent event) {
        int mode = 0;
        float touchX = event.getX();
        float touchY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedHandle = findHandle((int) touchX, (int) touchY);
                mode = 1;
                break;
            case MotionEvent.ACTION_UP:
                mode = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedHandle == 2) {
                    mode = 3;
                } else {
                    mode = 2;
                }
            default:
                break;
        }
        return mode;
    }

    /**
     * Moves by the finger's change since the previous event, applied after the existing transform:
     * last (100,100) and now (110,95) give postTranslate(10,-5). vertices is then rebuilt from
     * originalVertices.
     */
    private void translate(float x, float y) {
        float translationX = x - lastTouchPoint.x;
        float translationY = y - lastTouchPoint.y;
        stickerMatrix.postTranslate(translationX, translationY);
        stickerMatrix.mapPoints(vertices, originalVertices);
        AppLogger.debug("translate", vertices[8] + ":" + vertices[9]);
    }

    /**
     * Outlines the mapped quad; the last line closes corner 0 to corner 3.
     */
    private void drawFrame(Canvas canvas) {
        canvas.drawLine(vertices[0], vertices[1], vertices[2], vertices[3], framePaint);
        canvas.drawLine(vertices[2], vertices[3], vertices[4], vertices[5], framePaint);
        canvas.drawLine(vertices[4], vertices[5], vertices[6], vertices[7], framePaint);
        canvas.drawLine(vertices[0], vertices[1], vertices[6], vertices[7], framePaint);
    }

    /**
     * Gives the direction from center to point in degrees, with 0 pointing up and values growing
     * clockwise on screen, where y grows downward. asin only yields -90 to 90, so points below the
     * center are folded: (10,10) from center gives asin 45, returned as 180 - 45 = 135, and
     * (-10,10) gives -180 - (-45) = -135. A point on the center divides by zero, yields NaN and
     * returns 0.
     */
    private float angleBetween(Point currentPoint, Point center) {
        float tx = currentPoint.x - center.x;
        float ty = currentPoint.y - center.y;
        double length = Math.sqrt(tx * tx + ty * ty);
        double angleInRadians = Math.asin(tx / length);
        double angleInDegrees = (float) (angleInRadians * 180 / Math.PI);
        if (Float.isNaN((float) angleInDegrees)) {
            return 0.0f;
        } else {
            if (tx >= 0 && ty <= 0) {
                return (float) angleInDegrees;
            } else if (tx <= 0 && ty <= 0) {
                return (float) angleInDegrees;
            } else if (tx <= 0 && ty >= 0) {
                return (float) (-180.0f - angleInDegrees);
            } else if (tx >= 0 && ty >= 0) {
                return (float) (180.0f - angleInDegrees);
            }
        }
        return 0.0f;
    }

    /**
     * Treats the bottom-right corner moved by the finger delta as the new corner and scales about
     * the center by the ratio of its distance to the current corner distance: a corner 100 px from
     * center moved to 120 px gives 1.2. Points are truncated to ints before measuring.
     */
    private void scale(float x, float y) {
        float x2 = vertices[4];
        float y2 = vertices[5];
        float targetX = x - lastTouchPoint.x + x2;
        float targetY = y - lastTouchPoint.y + y2;
        float length1 = distance(new Point((int) x2, (int) y2), new Point((int) vertices[8], (int) vertices[9]));
        float length2 = distance(new Point((int) targetX, (int) targetY), new Point((int) vertices[8], (int) vertices[9]));
        float scaleValue = length2 / length1;
        Log.d("img", "scaleValue is " + scaleValue);
        // Shrinking stops once the overall scale drops below 0.3; growing is not limited, and one
        // step may still carry the scale a little under 0.3.
        if (getScaleValue() < 0.3f && scaleValue < 1) {
            // force cannot scale down
        } else {
            stickerMatrix.postScale(scaleValue, scaleValue, vertices[8], vertices[9]);
            stickerMatrix.mapPoints(vertices, originalVertices);
        }
    }

    /**
     * Each handle is centered on its corner using the resize handle's size as offset, the same box
     * size findHandle uses, so a drawn handle and its hit area line up.
     */
    private void drawHandles(Canvas canvas) {
        canvas.drawBitmap(closeHandle, vertices[0] - resizeWidth / 2, vertices[1] - resizeWidth / 2, handlePaint);
        canvas.drawBitmap(resizeHandle, vertices[4] - resizeWidth / 2, vertices[5] - resizeHeight / 2, handlePaint);
        canvas.drawBitmap(moreHandle, vertices[2] - resizeWidth / 2, vertices[3] - resizeWidth / 2, handlePaint);
        canvas.drawBitmap(rotateHandle, vertices[6] - resizeWidth / 2, vertices[7] - resizeWidth / 2, handlePaint);

    }

    /**
     * Maps the touch back through the inverse of stickerMatrix into unscaled sticker space and
     * checks it lies strictly inside the first frame's bounds, so rotated and scaled stickers are
     * hit-tested by their real shape.
     */
    private boolean isInside(int x, int y) {
        Matrix inverse = new Matrix();
        stickerMatrix.invert(inverse);
        float[] fn = {0, 0};
        float[] fp = {x, y};
        inverse.mapPoints(fn, fp);
        if (fn[0] > 0 && fn[0] < originalBitmap.getWidth() && fn[1] > 0 && fn[1] < originalBitmap.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same moved corner as scale and rotates around the center by the change in its angle
     * since the last event, so moves add up: lastRotation 135 and a new angle of 145 give
     * postRotate(10). rotateDegree is normalized to 0-360 only for logging.
     */
    private void rotate(float x, float y) {
        float x2 = vertices[4];
        float y2 = vertices[5];

        float rotationX = x2 + (x - lastTouchPoint.x);
        float rotationY = y2 + (y - lastTouchPoint.y);

        float degree = angleBetween(new Point((int) (rotationX), (int) rotationY), new Point((int) vertices[8], (int) vertices[9]));
        stickerMatrix.postRotate(-(lastRotation - degree), vertices[8], vertices[9]);
        lastRotation = degree;
        float rotateDegree = -(lastRotation - initialDegree);
        if (rotateDegree < 0) {
            rotateDegree += 360;
        }
        AppLogger.debug("img", "rotate is " + rotateDegree);
        stickerMatrix.mapPoints(vertices, originalVertices);
    }


    //Kich thuoc cac nut
    private int closeWidth;
    private int closeHeight;
    private int resizeWidth;
    private int resizeHeight;
    private int moreWidth;
    private int moreHeight;
    private int rotateHandleWidth;
    private int rotateHandleHeight;
    private Bitmap closeHandle;
    private Bitmap resizeHandle;
    private Bitmap moreHandle;
    private Bitmap rotateHandle;
    private Paint handlePaint;
    /**
     * Untransformed sticker size: the layout size for full-screen effects, otherwise the first
     * frame's size.
     */
    private int width;
    private int height;

    /**
     * Must run after originalBitmap is set, since its size feeds width and height; builds the
     * vertices, an identity matrix, the paints and the starting angle.
     */
    private void initHandles() {
        closeHandle = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_handle_close);
        resizeHandle = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_handle_resize);
        moreHandle = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_handle_more);
        rotateHandle = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_handle_rotate);
        if (effect.isFullScreen()) {
            AppLogger.info("Sticker View ", "isFullScreen");
            width = layout.getWidth();
            height = layout.getHeight();
        } else {
            width = originalBitmap.getWidth();
            height = originalBitmap.getHeight();
            AppLogger.info("Sticker View ", "Not FullScreen");
        }


        closeWidth = closeHandle.getWidth();
        closeHeight = closeHandle.getHeight();
        resizeWidth = resizeHandle.getWidth();
        resizeHeight = resizeHandle.getHeight();
        moreWidth = moreHandle.getWidth();
        moreHeight = moreHandle.getHeight();
        rotateHandleWidth = rotateHandle.getWidth();
        rotateHandleHeight = rotateHandle.getHeight();

        // For a 200 by 100 sticker: corners (0,0), (200,0), (200,100), (0,100) and center
        // (100,50); the center uses integer division, so an odd width of 201 gives 100.
        originalVertices = new float[]{0, 0, width, 0, width,
                height, 0, height, width / 2, height / 2};
        // A separate copy, so mapPoints can overwrite vertices while originalVertices stays the
        // fixed source.
        vertices = originalVertices.clone();
        stickerMatrix = new Matrix(); //cam ket qua transform

        handlePaint = new Paint();
        handlePaint.setAntiAlias(true);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        framePaint = new Paint();
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(getResources().getDimension(R.dimen.stickerview_frame_width));
        framePaint.setAntiAlias(true);
        lastTouchPoint = new Point(0, 0);
        // For 200 by 100 the vector is (100,50); asin gives about 63.4 and the lower-right fold
        // returns about 116.6.
        initialDegree = angleBetween(new Point(width, height),
                new Point(width / 2, height / 2));
        lastRotation = initialDegree;
    }

    /**
     * Removes the pending tick; since each tick reposts itself only when it runs, this ends the
     * loop. frameIndex is kept for a later restart.
     */
    public void stopAnimation() {
        handler.removeCallbacks(animationRunnable);
        AppLogger.info("releaseRunable", "TRUE");
    }

    /**
     * The handler and runnable are made once and reused, so a restart continues from the stored
     * frameIndex. Each call posts the runnable once more.
     */
    public void startAnimation() {
        if (handler == null)
            handler = new Handler();
        if (animationRunnable == null)
            animationRunnable = new AnimationRunnable();
        if (handler != null)
            handler.post(animationRunnable);
        AppLogger.info("createRunable", "TRUE");
    }

    /**
     * hide the frame and handles
     */
    public void deselect() {
        // No invalidate here; the view redraws without frame and handles on the next animation
        // tick.
        selected = false;
    }

    public void disableTouch() {
        touchEnabled = false;
    }

    public void enableTouch() {
        touchEnabled = true;
    }

    @Override
    public float getAlpha() {
        return this.alpha;
    }

    public float getB() {
        return blue;
    }

    /**
     * Returns a new array holding the current mapped center.
     */
    public float[] getCenterPoint() {
        float[] point = new float[2];
        point[0] = vertices[8];
        point[1] = vertices[9];
        AppLogger.debug("StickerView", "center point coordinates:" + "(" + (int) point[0] + "," + (int) point[1] + ")");
        return point;
    }

    public float getColor() {
        return this.color;
    }

    /**
     * Rotation since creation in degrees, not normalized; each term lies in -180 to 180, so the
     * result lies in -360 to 360.
     */
    public float getDegree() {
        AppLogger.debug("StickerView", "rotation angle:" + (lastRotation - initialDegree));
        return lastRotation - initialDegree;
    }

    public EffectCollection.Effect getEffect() {
        return this.effect;
    }

    public boolean getFlip() {
        return this.flipped;
    }

    public float getG() {
        return green;
    }

    public float getR() {
        return red;
    }

    /**
     * Compares the squared center-to-top-left distance now with the original one; since only
     * uniform scales, rotations and moves are applied, the square root is the overall scale. A
     * half-diagonal grown from 111.8 to 223.6 gives 2.0.
     */
    public float getScaleValue() {
        float A = (originalVertices[8] - originalVertices[0])
                * (originalVertices[8] - originalVertices[0]) +
                (originalVertices[9] - originalVertices[1])
                        * (originalVertices[9] - originalVertices[1]);

        float B = (vertices[8] - vertices[0])
                * (vertices[8] - vertices[0]) +
                (vertices[9] - vertices[1])
                        * (vertices[9] - vertices[1]);

        float scaleRatio = (float) Math.sqrt(B / A);
        AppLogger.debug("StickerView", "scale:" + scaleRatio);
        return scaleRatio;
    }


    /**
     * Returns the live matrix, not a copy; changes made through it show in drawing, but vertices
     * only catches up at the next transform.
     */
    public Matrix getStickerMatrix() {
        return this.stickerMatrix;
    }

    //Render: render,transform, apply matrix, draw
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A removed sticker draws nothing; it is hidden rather than detached.
        if (!removed) {
            if (currentBitmap != null) {
                canvas.drawBitmap(currentBitmap, stickerMatrix, bitmapPaint);
                // Full-screen effects never show frame or handles.
                if (!effect.isFullScreen())
                    if (selected) {
                        drawFrame(canvas);
                        drawHandles(canvas);
                    }
            }
        }
    }

    //When get TouchEvent
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            float x = event.getX();
            float y = event.getY();
            // A touch off the body and all handles: a down while selected deselects, and every
            // such event returns false so it can reach views beneath. Returning false on a down
            // also means this view gets no further events of that gesture.
            if (!isInside((int) x, (int) y)
                    && findHandle((int) x, (int) y) == -1) {
                if (event.getAction() == MotionEvent.ACTION_DOWN &
                        selected) {
                    selected = false;
                    invalidate();
                    AppLogger.info("Touch" + this.getEffect().getName(), "Over sticker when selected");
                }
                AppLogger.info("Touch" + this.getEffect().getName(), "Over sticker");
                return false;
            }
            // Close handle: acts only on a down while selected; the listener runs first, then the
            // removed flag hides the sticker. While unselected, handles are hidden and touches on
            // them return false instead of selecting.
            if (findHandle((int) x, (int) y) == 0) {
                if (event.getAction() == MotionEvent.ACTION_DOWN &
                        selected) {
                    onRemovedListener.onRemoved();
                    removed = true;
                    this.invalidate();
                    AppLogger.info("Touch" + this.getEffect().getName(), "CP_REMOVE");
                    return true;
                }
                return false;
            }

            if (findHandle((int) x, (int) y) == 1
                    ) {
                // More handle: only notifies the listener; the sticker's own state is unchanged.
                if (event.getAction() == MotionEvent.ACTION_DOWN &
                        selected) {
                    onMoreSelectedListener.onMore();
                    AppLogger.info("Touch" + this.getEffect().getName(), "CP_MORE");
                    return true;
                }
                return false;
            }
            if (findHandle((int) x, (int) y) == 3
                    ) {
                // The flipped flag is read by the next tick, so whatever the listener sets there
                // shows from that tick on.
                if (event.getAction() == MotionEvent.ACTION_DOWN &
                        selected) {
                    onFlipSelectedListener.onFlip();
                    invalidate();
                    AppLogger.info("Touch" + this.getEffect().getName(), "CP_FLIP");
                    return true;
                }
                return false;
            }


            // A touch on the body of an unselected sticker selects it, notifies the listener and
            // raises it above its siblings before the gesture is handled.
            if (!selected) {
                selected = true;
                onSelectedListener.onSelected();
                this.bringToFront();
                this.requestLayout();
            }

            switch (this.getTouchMode(event)) {
                case 1: //DRAG
                    break;
                case 2: //MOVE
                {
                        translate(x, y);
                }
                break;
                case 3: //ROTATE - SCALE
                {
                        // Rotate first, then scale; both read the bottom-right corner and
                        // lastTouchPoint, so scale works on the already rotated vertices.
                        rotate(x, y);
                        scale(x, y);
                }
                break;
            }
            this.invalidate();
            // Stored after every handled event, down included, so the first move's delta is
            // measured from the down position.
            lastTouchPoint.x = (int) x;
            lastTouchPoint.y = (int) y;
        }
        return true;
    }

    @Override
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setColor(float value) {
        color = value;
    }

    public void setFlip(boolean flipped) {
        this.flipped = flipped;
    }


    public void setOnFlipSelectedListener(OnFlipSelectedListener listener) {
        onFlipSelectedListener = listener;

    }


    public void setOnMoreSelectedListener(OnMoreSelectedListener listener) {
        onMoreSelectedListener = listener;

    }


    public void setOnRemovedListener(OnRemovedListener listener) {
        onRemovedListener = listener;

    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        onSelectedListener = listener;
    }

    //region Override Listener


    public interface OnFlipSelectedListener {
        void onFlip();
    }

    public interface OnMoreSelectedListener {
        void onMore();
    }

    public interface OnRemovedListener {
        void onRemoved();
    }

    public interface OnSelectedListener {
        void onSelected();
    }

    //endregion


    class AnimationRunnable implements Runnable {
        int frameIndex = 0;

        @Override
        public void run() {
            try {
                if (effect.isFullScreen()) {
                    // Full-screen frames are stretched to the layout size and get no tint, flip or
                    // alpha; the scaled bitmap is copied mutable and then recycled.
                    Bitmap b = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(framePaths.get(frameIndex)), layout.getWidth(), layout.getHeight(), true);
                    currentBitmap = b.copy(Bitmap.Config.ARGB_8888, true);
                    b.recycle();
                } else {
                    Bitmap decodedBitmap = BitmapFactory.decodeFile(framePaths.get(frameIndex));
                    // A mutable copy is kept and the decoded bitmap is recycled at once.
                    Bitmap tempBitmap = decodedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    decodedBitmap.recycle();

                    // color picks one channel to scale by band, ramping 0 to 1 across each 0.3
                    // band: color 0.15 gives red 0.15 / 30 * 100 = 0.5, 0.45 gives green 0.5, 0.75
                    // gives blue 0.5; above 0.9, including the default 1, nothing is tinted.
                    if (color <= 0.3f) {
                        red = (color / 30) * 100 ;
                        green = 1;
                        blue = 1;
                    } else if (color <= 0.6) {
                        red = 1;
                        green = ((color - 0.3f) / 30) * 100;
                        blue = 1;
                    } else if (color <= 0.9) {
                        red = 1;
                        green = 1;
                        blue = ((color - 0.6f) / 30 * 100);
                    }
                    else {
                        red = green = blue = 1;
                    }
                    // A 4 by 5 color matrix scaling red, green, blue and alpha with zero offsets.
                    float[] cMatrix = new float[]{
                            red, 0, 0, 0, 0,
                            0, green, 0, 0, 0,
                            0, 0, blue, 0, 0,
                            0, 0, 0, alpha, 0
                    };
                    ColorMatrix colorMatrix = new ColorMatrix();
                    colorMatrix.setSaturation(0f);
                    colorMatrix.set(cMatrix);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
                    // The filter goes on the paint onDraw uses, so tint and alpha apply at draw
                    // time and the bitmap keeps its pixels.
                    bitmapPaint.setColorFilter(filter);
                    // Mirrors horizontally into a new bitmap of the same size: x is scaled by -1,
                    // then shifted by the width, so for width 200 a pixel at x 10 lands at x 190.
                    if (flipped) {
                        Bitmap tempBitmap2 = Bitmap.createBitmap(tempBitmap.getWidth(), tempBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas tempCanvas = new Canvas(tempBitmap2);
                        Matrix myMatrix = new Matrix();
                        myMatrix.setScale(-1f, 1f);
                        myMatrix.postTranslate(tempBitmap2.getWidth(), 0);
                        tempCanvas.drawBitmap(tempBitmap, myMatrix, new Paint());
                        currentBitmap = tempBitmap2;
                    } else {
                        currentBitmap = tempBitmap;
                    }
                }
            } catch (Exception e) {
                AppLogger.info("DrawAnimationRunnable Create frame", e.toString());
            }
            invalidate();
            // Wraps around: with three frames the order is 0, 1, 2, 0.
            if (frameIndex < framePaths.size() - 1) frameIndex += 1;
            else frameIndex = 0;

            // Waits 33 ms after the work of each tick, so the rate is at most about 30 frames a
            // second.
            handler.postDelayed(this, 33);
        }
    }


}
