package im.ene.toro.exoplayer.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.vuluo.photomotion.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.aag;
import unnamed.ahc;
import unnamed.aho;
import unnamed.ahp;
import unnamed.ahs;
import unnamed.PlaybackEngine;
import unnamed.VideoPlayer;

public class ToroControlView extends PlayerControlView {

  /**
   * Static caches shared by all instances, where b and d mean the lookup was tried. After a failed
   * lookup a or c stays null and the step is skipped.
   */
  protected static Method a;
  protected static boolean b = false;

  protected static Field c;
  protected static boolean d = false;

  final ahs i = new ahs(false, 1);

  final View g;
  final View f;
  final aag h;
  final a_2 e = new a_2();

  public ToroControlView(Context context) {
    this(context, null);
  }

  public ToroControlView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ToroControlView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.g = findViewById(R.id.exo_volume_off);
    this.f = findViewById(R.id.exo_volume_up);
    this.h = (aag) findViewById(R.id.volume_bar);
  }

  private void f() {
    boolean isMuted = i.a();
    boolean requestFocus = !isMuted && f != null;
    if (requestFocus) {
      f.requestFocus();
    } else if (isMuted && g != null) {
      g.requestFocus();
    }
  }

  void a(long volume) {
    // Clamps to 0..100 and scales to 0..1, so 150 gives 1.0f and 25 gives 0.25f. Zero also marks
    // the state as muted.
    if (volume > 100) {
      volume = 100;
    }
    if (volume < 0) {
      volume = 0;
    }
    float newVolume = volume / 100.0f;
    i.a(newVolume == 0, newVolume);

    // The volume reaches the player only when it is a VideoPlayer; otherwise only the local state and
    // controls change.
    if (super.getPlayer() instanceof VideoPlayer) {
      aho.a((VideoPlayer) super.getPlayer(), i);
    }
    d();
  }

  void b(long volume) {
    a(volume);
  }

  void d() {
    if (!c()) {
      return;
    }
    // Visibility control
    if (ViewCompat.isAttachedToWindow(this)) {
      boolean muted = i.a();
      // Focus moves only if the button about to be hidden had it, so focus does not stay on a GONE
      // view.
      boolean needFocus = false;
      if (g != null) {
        needFocus |= !muted && g.isFocused();
        g.setVisibility(muted ? View.VISIBLE : View.GONE);
      }
      if (f != null) {
        needFocus |= muted && f.isFocused();
        f.setVisibility(muted ? View.GONE : View.VISIBLE);
      }
      if (h != null) {
        // A duration of 100 matches the 0..100 scale used by a(long), so a level of 0.5 puts the
        // bar at 50.
        h.setDuration(100);
        h.setPosition(muted ? 0 : (long) (100 * i.b()));
      }
      if (needFocus) {
        f();
      }

      // Invoke PlayerControlView's own d() through reflection, looked up once
      if (!b) {
        try {
          a = PlayerControlView.class.getDeclaredMethod("d");
          a.setAccessible(true);
        } catch (NoSuchMethodException e) {
          e.printStackTrace();
        }
        // Set even when the lookup fails, so it runs only once per process.
        b = true;
      }
      if (a != null) {
        try {
          a.invoke(this);
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        } catch (InvocationTargetException e) {
          e.printStackTrace();
        }
      }
    }
  }

  void e() {
    // Remove the Runnable held in PlayerControlView's field "P", looked up once through reflection
    if (!d) {
      try {
        c = PlayerControlView.class.getDeclaredField("P");
        c.setAccessible(true);
      } catch (NoSuchFieldException e) {
        e.printStackTrace();
      }
      d = true;
    }
    if (c != null) {
      Runnable progressRunnable = null;
      try {
        progressRunnable = (Runnable) c.get(this);
        removeCallbacks(progressRunnable);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
  }

  @Override public void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (f != null) {
      // Listeners added here are removed in onDetachedFromWindow; keep the two lists matched.
      f.setOnClickListener(e);
    }
    if (g != null) {
      g.setOnClickListener(e);
    }
    if (h != null) {
      h.a(e);
    }
    d();
  }

  @Override public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (f != null) {
      f.setOnClickListener(null);
    }
    if (g != null) {
      g.setOnClickListener(null);
    }
    if (h != null) {
      h.b(e);
    }
    // Clearing the player also unregisters e from an ahp player through setPlayer.
    this.setPlayer(null);
  }

  // Consumes every touch event.
  @Override @SuppressLint("ClickableViewAccessibility") public boolean onTouchEvent(MotionEvent ev) {
    return true;
  }

  @Override public void onVisibilityAggregated(boolean isVisible) {
    super.onVisibilityAggregated(isVisible);
    d();
  }

  @Override protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    // Only changes to this view's own visibility trigger a refresh.
    if (changedView == this) {
      d();
    }
  }

  @Override public void setPlayer(PlaybackEngine player) {
    PlaybackEngine current = super.getPlayer();
    // Returning early for the same player keeps e from being registered twice.
    if (current == player) {
      return;
    }
    // Unregister from the old player before replacing it.
    if (current instanceof ahp) {
      ((ahp) current).b(e);
    }
    super.setPlayer(player);
    current = super.getPlayer();
    final ahs curInfo;
    // State comes from an ahp player's own info, or from a VideoPlayer's volume where zero means
    // muted. Any other player gives unmuted at 1.
    if (current instanceof ahp) {
      curInfo = ((ahp) current).z();
      ((ahp) current).a(e);
    } else if (current instanceof VideoPlayer) {
      float volume = ((VideoPlayer) current).getVolume();
      curInfo = new ahs(volume == 0, volume);
    } else {
      curInfo = new ahs(false, 1);
    }
    i.a(curInfo.a(), curInfo.b());
    d();
  }

  class a_2
      implements aag.a_2, ahc.d_2, View.OnClickListener {

    @Override public void a(aag timeBar, long position) {
      ToroControlView.this.e();
    }

    /**
     * The final position is applied even when canceled is true.
     */
    @Override public void a(aag timeBar, long position, boolean canceled) {
      ToroControlView.this.b(position);
    }

    @Override public void a(ahs info) {
      ToroControlView.this.i.a(info.a(), info.b());
      ToroControlView.this.d();
    }

    @Override public void b(aag timeBar, long position) {
      ToroControlView.this.a(position);
    }

    @Override public void onClick(View v) {
      PlaybackEngine player = ToroControlView.super.getPlayer();
      // Clicks do nothing without a VideoPlayer. Clicking g, shown while muted, unmutes, and
      // clicking f mutes. The level is kept either way.
      if (player instanceof VideoPlayer) {
        if (v == g) {
          i.a(false, i.b());
        } else if (v == f) {
          i.a(true, i.b());
        }
        aho.a((VideoPlayer) player, i);
        ToroControlView.this.d();
      }
    }
  }
}
