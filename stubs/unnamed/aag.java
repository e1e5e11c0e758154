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

public class aag extends View {

  /**
   * a(bar, position) starts a drag, b(bar, position) moves it, a(bar, position, canceled) ends it.
   */
  public interface a_2 {
    void a(aag timeBar, long position);

    void b(aag timeBar, long position);

    void a(aag timeBar, long position, boolean canceled);
  }

  private final List<a_2> listeners = new CopyOnWriteArrayList<>();
  private final Paint paint = new Paint();
  private long duration;
  private long position;

  public aag(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void a(a_2 listener) {
    listeners.add(listener);
  }

  public void b(a_2 listener) {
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
    for (a_2 listener : listeners) {
      switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
          listener.a(this, at);
          break;
        case MotionEvent.ACTION_MOVE:
          listener.b(this, at);
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          listener.a(this, at, event.getActionMasked() == MotionEvent.ACTION_CANCEL);
          break;
      }
    }
    return true;
  }

  @Override protected void onDraw(Canvas canvas) {
    float top = getHeight() / 2f - 2;
    float played = duration > 0 ? getWidth() * position / (float) duration : 0;
    paint.setColor(Color.GRAY);
    canvas.drawRect(played, top, getWidth(), top + 4, paint);
    paint.setColor(Color.WHITE);
    canvas.drawRect(0, top, played, top + 4, paint);
  }
}
