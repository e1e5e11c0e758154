// Stands in for ExoPlayer's time bar view (not served): a bar from 0 to its duration that shows a
// position and tells its listeners where the user starts, moves and stops dragging it.
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TimeBar extends View {

  /** Hears where the user starts, moves and stops dragging the bar. */
  public interface OnScrubListener {
    void onScrubStart(TimeBar timeBar, long position);

    void onScrubMove(TimeBar timeBar, long position);

    void onScrubStop(TimeBar timeBar, long position, boolean canceled);
  }

  private final List<OnScrubListener> listeners = new CopyOnWriteArrayList<>();
  private final Paint paint = new Paint();
  private long duration;
  private long position;

  public TimeBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void addListener(OnScrubListener listener) {
    listeners.add(listener);
  }

  public void removeListener(OnScrubListener listener) {
    listeners.remove(listener);
  }

  public void setDuration(long duration) {
    this.duration = duration;
    invalidate();
  }

  public void setPosition(long position) {
    this.position = position;
    invalidate();
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled() || duration <= 0 || getWidth() == 0) {
      return false;
    }
    long at = Math.max(0, Math.min(duration, (long) (event.getX() * duration / getWidth())));
    setPosition(at);
    for (OnScrubListener listener : listeners) {
      switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
          listener.onScrubStart(this, at);
          break;
        case MotionEvent.ACTION_MOVE:
          listener.onScrubMove(this, at);
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          listener.onScrubStop(this, at, event.getActionMasked() == MotionEvent.ACTION_CANCEL);
          break;
      }
    }
    return true;
  }

  @Override protected void onDraw(Canvas canvas) {
    // Draws only the played and unplayed line; ExoPlayer's DefaultTimeBar also draws the buffered
    // part, ad markers and a scrubber handle.
    float top = getHeight() / 2f - 2;
    float played = duration > 0 ? getWidth() * position / (float) duration : 0;
    paint.setColor(Color.GRAY);
    canvas.drawRect(played, top, getWidth(), top + 4, paint);
    paint.setColor(Color.WHITE);
    canvas.drawRect(0, top, played, top + 4, paint);
  }
}
