package galneria.torosample.listsample;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.google.android.exoplayer2.ui.PlayerView;
import com.vuluo.photomotion.R;

import unnamed.ViewFinder;

public class BasicPlayerViewHolder_ViewBinding implements Unbinder {
  private BasicPlayerViewHolder target;

  /**
   * Binds all five views by id under source. Each lookup casts to the field's type, and the id
   * named player fills playerView.
   */
  public BasicPlayerViewHolder_ViewBinding(BasicPlayerViewHolder target, View source) {
    this.target = target;

    // The thumbnail must be bound because the holder's constructor makes it visible right after
    // binding.
    target.thumbnail = ViewFinder.findViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.playerView = ViewFinder.findViewAsType(source, R.id.player, "field 'playerView'", PlayerView.class);
    target.btnLike = ViewFinder.findViewAsType(source, R.id.like, "field 'btnLike'", ImageView.class);
    target.btnShare = ViewFinder.findViewAsType(source, R.id.share, "field 'btnShare'", ImageView.class);
    target.btnDelete = ViewFinder.findViewAsType(source, R.id.delete, "field 'btnDelete'", ImageView.class);
  }

}
