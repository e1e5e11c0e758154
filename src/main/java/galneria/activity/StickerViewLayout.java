/*
 * Hosts sticker views in a square FrameLayout and tracks them in two parallel lists, one of views
 * and one of their effects. addView(View) registers each StickerViewAnimator and wires its
 * callbacks: selection raises it, the more and flip handles forward to the layout's listeners and
 * mark it as the selected sticker, flip also toggles its flag, and removal stops its animation and
 * drops it from both lists.
 */
package galneria.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.media.EffectCollection;

import java.util.LinkedList;

import unnamed.AppLogger;

public class StickerViewLayout extends FrameLayout {

    private LinkedList<StickerViewAnimator> stickerViews = new LinkedList<>();
    private LinkedList<EffectCollection.Effect> effects = new LinkedList<>();
    private OnMoreSelectedLayoutListener moreListener = null;
    private OnFlipSelectedLayoutListener flipListener = null;
    private StickerViewAnimator selectedSticker = null;

    public StickerViewLayout(Context context) {
        super(context);
    }

    public StickerViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        // Other children are added but get no tracking or callbacks.
        if (child instanceof StickerViewAnimator) {
            final StickerViewAnimator stickerViewAnimator = (StickerViewAnimator) child;
            stickerViews.add(stickerViewAnimator);
            effects.add(stickerViewAnimator.getEffect());

            stickerViewAnimator.setOnSelectedListener(() -> {
                stickerViewAnimator.bringToFront();
                stickerViewAnimator.requestLayout();
            });
            stickerViewAnimator.setOnMoreSelectedListener(() -> {
                // The layout listener runs before selectedSticker is updated, so
                // getStickerSelected inside it still returns the previously selected sticker.
                moreListener.onMoreSelected(stickerViewAnimator);
                selectedSticker = stickerViewAnimator;
                AppLogger.info("MoreSelected", " True");

            });
            stickerViewAnimator.setOnFlipSelectedListener(() -> {
                // The flip listener runs before the toggle, so getFlip inside it returns the old
                // orientation.
                flipListener.onFlipSelected(stickerViewAnimator);
                if (stickerViewAnimator.getFlip()) {
                    stickerViewAnimator.setFlip(false);
                } else {
                    stickerViewAnimator.setFlip(true);
                }
                AppLogger.info("FlipSelected ", stickerViewAnimator.getFlip() + "");
                selectedSticker = stickerViewAnimator;
            });


            stickerViewAnimator.setOnRemovedListener(() -> {
                stickerViewAnimator.stopAnimation();
                // This callback does not detach the view; the sticker hides itself through its
                // removed flag.
                stickerViews.remove(stickerViewAnimator);
                // LinkedList.remove(Object) drops only the first equal effect, so if two stickers
                // share one effect a single entry goes.
                effects.remove(stickerViewAnimator.getEffect());
                selectedSticker = null;
            });

        }
    }

    /**
     * Returns the live list as a raw type; changes made by callers change the layout's tracking.
     */
    public LinkedList getEffectList() {
        return effects;
    }

    public StickerViewAnimator getStickerSelected() {
        return this.selectedSticker;
    }

    public LinkedList<StickerViewAnimator> getStickerViewList() {
        return stickerViews;
    }

    // Measures the layout as a square
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Both sizes zero, as with unspecified specs: measure normally, then crop to the smaller
        // measured side.
        if (parentWidthSize == 0 && parentHeightSize == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int squareSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(squareSize, squareSize);
        } else {
            int boxSize;
            // One size zero: the other one is used, so 0 by 800 gives 800 by 800.
            if (parentWidthSize == 0 || parentHeightSize == 0) {
                boxSize = Math.max(parentWidthSize, parentHeightSize);
            } else {
                // Otherwise the smaller side wins: 1080 by 1500 gives a 1080 square, passed as
                // EXACTLY so children measure against it too.
                boxSize = Math.min(parentWidthSize, parentHeightSize);
            }
            int resolvedSpec = MeasureSpec.makeMeasureSpec(boxSize,
                    MeasureSpec.EXACTLY);
            super.onMeasure(resolvedSpec, resolvedSpec);
        }
    }

    public void setOnFlipSelectedLayoutListener(OnFlipSelectedLayoutListener listener) {
        flipListener = listener;
    }

    public void setOnMoreSelectedLayoutListener(OnMoreSelectedLayoutListener listener) {
        moreListener = listener;
    }

    interface OnFlipSelectedLayoutListener {
        void onFlipSelected(StickerViewAnimator stickerViewAnimator);
    }

    interface OnMoreSelectedLayoutListener {
        void onMoreSelected(StickerViewAnimator stickerViewAnimator);
    }
}
