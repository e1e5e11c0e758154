/*
 * Feeds a RecyclerView a list of effects followed by one extra bottom button row. The item count,
 * the view type and the binding all treat position items.size() as the button, so the three must
 * stay in agreement. Effect rows show the effect's id and name and a thumbnail read from a local
 * file path. Clicks on either kind of row go to the matching listener only if that listener is not
 * null.
 */
package lake;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vuluo.photomotion.R;

import app.media.EffectCollection;

import java.io.File;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  // Data Items
  private final List<EffectCollection.Effect> items;
  // Effect click listener
  private final EffectListFragment.EffectClickListener itemClickListener;
  // Bottom item click listener
  private final EffectListFragment.BottomClickListener bottomClickListener;
  // Context
  private final Context context;

  /**
   * View type codes that getItemViewType returns and createItemViewHolder compares, so the two
   * values must differ.
   */
  public int itemViewType = 0;
  public int buttonViewType = 1;

  public EffectAdapter(List<EffectCollection.Effect> items,
                       EffectListFragment.EffectClickListener simpleClickListener,
                       EffectListFragment.BottomClickListener bottomClickListener,
                       Context context) {
    this.items = items;
    this.itemClickListener = simpleClickListener;
    this.bottomClickListener = bottomClickListener;
    this.context = context;
  }

  // One extra item for the bottom button
  @Override
  public int getItemCount() {
    return items.size() + 1;
  }

  /**
   * Inflates the effect layout, or the bottom button layout for any other view type.
   */
  public EffectViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    View view;
    // Any type other than itemViewType gets the button layout, yet both layouts are wrapped in the
    // same EffectViewHolder class.
    if(viewType == itemViewType)
      view = LayoutInflater
              .from(parent.getContext())
              .inflate(R.layout.fragment_effect, parent, false);
    else
      view = LayoutInflater
              .from(parent.getContext())
              .inflate(R.layout.fragment_effect_botton, parent, false);

    return new EffectViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
    // The cast holds because onCreateViewHolder only ever returns EffectViewHolder instances.
    bindItemViewHolder((EffectViewHolder)h, position);
  }

  /**
   * Binds an effect, or the bottom button when the position is past the last effect.
   *
   * @param holder the holder to bind
   * @param position the adapter position
   */
  public void bindItemViewHolder(final EffectViewHolder holder, int position) {
    // The button row only gets a click listener; its effect field and views are left untouched.
    if(position == items.size()) {
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (EffectAdapter.this.bottomClickListener != null) {
            EffectAdapter.this.bottomClickListener.onBottomClick();
          }
        }
      });
    }
    else {
      // Effect Model
      holder.effect = items.get(position);

      holder.titleView.setText(items.get(position).id);
      holder.descriptionView.setText(items.get(position).getName());

      // The thumbnail url is treated as a path on the device and turned into a file URI.
      File file = new File(items.get(position).getThumbnail().url);
      Uri uri = Uri.fromFile(file);
      holder.thumbnailView.setImageURI(uri);

      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (EffectAdapter.this.itemClickListener != null) {
            // Reads holder.effect at click time, so a recycled holder reports the effect it was
            // most recently bound to.
            EffectAdapter.this.itemClickListener.onEffectClick(holder.effect);
          }
        }
      });
    }
  }

  @Override
  public int getItemViewType(int position) {
    // With 3 effects, positions 0 to 2 are effect rows and position 3 is the button.
    return position == items.size() ? buttonViewType : itemViewType;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent, viewType);
  }

  public class EffectViewHolder extends RecyclerView.ViewHolder {
    // Models
    public EffectCollection.Effect effect;
    // Layout
    public final View itemView;
    public final TextView titleView;
    public final TextView descriptionView;
    public final ImageView thumbnailView;
    public EffectViewHolder(View view) {
      super(view);
      itemView = view;
      titleView = (TextView) view.findViewById(R.id.id);
      descriptionView = (TextView) view.findViewById(R.id.content);
      thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
    }

    @Override
    public String toString() {
      return super.toString() + " '" + descriptionView.getText() + "'";
    }
  }
}
