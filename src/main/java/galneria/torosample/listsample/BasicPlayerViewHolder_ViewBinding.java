/*
 * Butter Knife binding for BasicPlayerViewHolder: the constructor finds the thumbnail, the player
 * view and the like, share and delete buttons in the row view and writes them into the holder's
 * fields. Each lookup is optional, so a missing id leaves its field null instead of throwing.
 */
package galneria.torosample.listsample;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.google.android.exoplayer2.ui.PlayerView;
import com.vuluo.photomotion.R;

import butterknife.internal.Utils;

public class BasicPlayerViewHolder_ViewBinding implements Unbinder {
  private BasicPlayerViewHolder target;

  public BasicPlayerViewHolder_ViewBinding(BasicPlayerViewHolder target, View source) {
    this.target = target;

    target.thumbnail = Utils.findOptionalViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.playerView = Utils.findOptionalViewAsType(source, R.id.player, "field 'playerView'", PlayerView.class);
    target.btnLike = Utils.findOptionalViewAsType(source, R.id.like, "field 'btnLike'", ImageView.class);
    target.btnShare = Utils.findOptionalViewAsType(source, R.id.share, "field 'btnShare'", ImageView.class);
    target.btnDelete = Utils.findOptionalViewAsType(source, R.id.delete, "field 'btnDelete'", ImageView.class);
  }

  @Override
  public void unbind() {
    BasicPlayerViewHolder target = this.target;
    // Clearing target before the null check makes a second unbind call return at once.
    this.target = null;
    if (target == null) {
      return;
    }

    target.thumbnail = null;
    target.playerView = null;
    target.btnLike = null;
    target.btnShare = null;
    target.btnDelete = null;
  }
}
