package player;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vuluo.photomotion.R;

import app.media.EffectCollection;

import java.io.File;
import java.util.List;

import galneria.torosample.listsample.BasicPlayerViewHolder;

/**
 * One row per effect, with no extra trailing item.
 */
public class PlayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  // Data Items
  private final List<EffectCollection.Effect> items;

  public PlayerAdapter(List<EffectCollection.Effect> items) {
    this.items = items;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  /**
   * Inflates the basic player layout for every item.
   */
  public BasicPlayerViewHolder createPlayerViewHolder(ViewGroup parent, int viewType) {
    // The view type is ignored; every row gets the same player layout.
    View view;
    view = LayoutInflater
            .from(parent.getContext())
            .inflate(R.layout.view_holder_exoplayer_basic, parent, false);

    return new BasicPlayerViewHolder(view);
  }

    @Override
  public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
    // The cast holds because onCreateViewHolder only returns BasicPlayerViewHolder.
    bindPlayerViewHolder((BasicPlayerViewHolder) h, position);
  }

  /**
   * Sets the thumbnail and the media file of the effect at the given position.
   *
   * @param holder the holder to bind
   * @param position the adapter position
   */
  public void bindPlayerViewHolder(final BasicPlayerViewHolder holder, int position) {
        File file = new File(items.get(position).getThumbnail().url);
        Uri uri = Uri.fromFile(file);
        holder.thumbnail.setImageURI(uri);

        // The media URI is set on every bind, so a recycled holder points at the file of its
        // current effect.
        holder.mediaUri = Uri.fromFile(new File(items.get(position).getBuffer().url));

        holder.btnLike.setOnClickListener(v -> {

        });
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createPlayerViewHolder(parent, viewType);
  }
}
