/*
 * Fills the view fields of a GalleryViewHolder from its row layout and can clear them again, each
 * lookup tying a layout id to a field of the expected type.
 */
package galneria.activity.gallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.exoplayer2.ui.PlayerView;
import com.vuluo.photomotion.R;

import butterknife.internal.Utils;

import galneria.activity.SquareRelativeLayout;

public class GalleryViewHolder_ViewBinding implements Unbinder {
    private GalleryViewHolder target;

    public GalleryViewHolder_ViewBinding(GalleryViewHolder target, View source) {
        this.target = target;

        // The required-view helper fails with an error naming the field if the id is missing or
        // the view has another type.
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
        target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
        target.playerView = Utils.findRequiredViewAsType(source, R.id.player, "field 'playerView'", PlayerView.class);
        target.btnLike = Utils.findRequiredViewAsType(source, R.id.like, "field 'btnLike'", ImageView.class);
        target.btnShare = Utils.findRequiredViewAsType(source, R.id.share, "field 'btnShare'", ImageView.class);
        target.btnDelete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'btnDelete'", ImageView.class);
        target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", SquareRelativeLayout.class);
    }

    @Override
    public void unbind() {
        // The target is cleared before its fields, so a second unbind returns early without
        // touching the holder.
        GalleryViewHolder target = this.target;
        this.target = null;
        if (target == null) {
            return;
        }

        target.content = null;
        target.thumbnail = null;
        target.playerView = null;
        target.btnLike = null;
        target.btnShare = null;
        target.btnDelete = null;
        target.preview = null;
    }
}
