// Stands in for Toro's Container (not served): a RecyclerView that initializes the holders that
// implement PlaybackViewHolder as they attach, plays the first (in getPlayerOrder() order) whose
// wantsToPlay() holds, pauses the others, and releases a holder when it is recycled. It looks
// again at the end of a scroll and, while the list is not scrolling, before each frame is drawn:
// after a layout, a holder's detach, a scroll by code or a pager around it turning its page.
package im.ene.toro.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.PlaybackState;
import unnamed.PlaybackViewHolder;

public class Container extends RecyclerView {

  private final Set<PlaybackViewHolder> holders = new LinkedHashSet<>();
  /** The states of released holders, by player order, to resume from. */
  private final SparseArray<PlaybackState> states = new SparseArray<>();
  private final ViewTreeObserver.OnPreDrawListener beforeDraw = () -> {
    if (getScrollState() == SCROLL_STATE_IDLE) {
      updatePlayback();
    }
    return true;
  };

  public Container(Context context) {
    this(context, null);
  }

  public Container(Context context, AttributeSet attrs) {
    super(context, attrs);
    setRecyclerListener(holder -> {
      if (holder instanceof PlaybackViewHolder && holders.remove(holder)) {
        PlaybackViewHolder player = (PlaybackViewHolder) holder;
        if (player.getPlayerOrder() != NO_POSITION) {
          states.put(player.getPlayerOrder(), player.getCurrentPlaybackState());
        }
        player.release();
      }
    });
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    getViewTreeObserver().addOnPreDrawListener(beforeDraw);
  }

  @Override protected void onDetachedFromWindow() {
    getViewTreeObserver().removeOnPreDrawListener(beforeDraw);
    super.onDetachedFromWindow();
  }

  @Override public void onChildAttachedToWindow(View child) {
    super.onChildAttachedToWindow(child);
    ViewHolder holder = getChildViewHolder(child);
    if (holder instanceof PlaybackViewHolder && holders.add((PlaybackViewHolder) holder)) {
      PlaybackViewHolder player = (PlaybackViewHolder) holder;
      PlaybackState state = states.get(player.getPlayerOrder());
      player.initialize(this, state != null ? state : new PlaybackState());
    }
  }

  @Override public void onChildDetachedFromWindow(View child) {
    super.onChildDetachedFromWindow(child);
    ViewHolder holder = getChildViewHolder(child);
    if (holder instanceof PlaybackViewHolder && ((PlaybackViewHolder) holder).isPlaying()) {
      ((PlaybackViewHolder) holder).pause();
    }
  }

  @Override public void onScrollStateChanged(int state) {
    super.onScrollStateChanged(state);
    if (state == SCROLL_STATE_IDLE) {
      updatePlayback();
    }
  }

  /** Plays the first holder, by player order, that wants to play, and pauses every other one. */
  void updatePlayback() {
    List<PlaybackViewHolder> ordered = new ArrayList<>(holders);
    Collections.sort(ordered, (a, b) -> Integer.compare(a.getPlayerOrder(), b.getPlayerOrder()));
    PlaybackViewHolder chosen = null;
    for (PlaybackViewHolder holder : ordered) {
      if (chosen == null && holder.wantsToPlay()) {
        chosen = holder;
      } else if (holder.isPlaying()) {
        holder.pause();
      }
    }
    if (chosen != null && !chosen.isPlaying()) {
      chosen.play();
    }
  }
}
