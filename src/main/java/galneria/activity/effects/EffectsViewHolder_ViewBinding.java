/*
 * Binds the five views of an EffectsViewHolder by id and type, throwing if a required view is
 * missing or of the wrong class; unbind clears them again.
 */
package galneria.activity.effects;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.exoplayer2.ui.PlayerView;
import com.vuluo.photomotion.R;

import butterknife.internal.Utils;

import galneria.activity.SquareRelativeLayout;

public class EffectsViewHolder_ViewBinding implements Unbinder {
    private EffectsViewHolder target;

    public EffectsViewHolder_ViewBinding(EffectsViewHolder target, View source) {
        this.target = target;

        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
        target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
        target.playerView = Utils.findRequiredViewAsType(source, R.id.player, "field 'playerView'", PlayerView.class);
        target.download = Utils.findRequiredViewAsType(source, R.id.download, "field 'download'", TextView.class);
        target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", SquareRelativeLayout.class);
    }

    @Override
    public void unbind() {
        // The target is cleared first, so a second unbind call returns at once without touching
        // the holder.
        EffectsViewHolder target = this.target;
        this.target = null;
        if (target == null) {
            return;
        }

        target.content = null;
        target.thumbnail = null;
        target.playerView = null;
        target.download = null;
        target.preview = null;
    }
}
