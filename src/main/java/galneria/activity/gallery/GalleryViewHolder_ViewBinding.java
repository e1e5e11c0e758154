package galneria.activity.gallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.exoplayer2.ui.PlayerView;
import com.vuluo.photomotion.R;

import unnamed.ViewFinder;

import galneria.activity.SquareRelativeLayout;

public class GalleryViewHolder_ViewBinding implements Unbinder {
    private GalleryViewHolder target;

    public GalleryViewHolder_ViewBinding(GalleryViewHolder target, View source) {
        this.target = target;

        // Each lookup is required, and the quoted field name identifies which view is missing or
        // of the wrong type.
        target.content = ViewFinder.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
        target.thumbnail = ViewFinder.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
        target.playerView = ViewFinder.findRequiredViewAsType(source, R.id.player, "field 'playerView'", PlayerView.class);
        target.btnLike = ViewFinder.findRequiredViewAsType(source, R.id.like, "field 'btnLike'", ImageView.class);
        target.btnShare = ViewFinder.findRequiredViewAsType(source, R.id.share, "field 'btnShare'", ImageView.class);
        target.btnDelete = ViewFinder.findRequiredViewAsType(source, R.id.delete, "field 'btnDelete'", ImageView.class);
        target.preview = ViewFinder.findRequiredViewAsType(source, R.id.preview, "field 'preview'", SquareRelativeLayout.class);
    }
}
