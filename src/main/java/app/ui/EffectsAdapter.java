/*
 * Binds a list of effects into RecyclerView rows. onCreateViewHolder inflates an
 * effects_view_holder row into an EffectsViewHolder, and onBindViewHolder casts it back and fills
 * it in bindEffect. Each row gets the effect name, a thumbnail and a preview video uri, taken from
 * remote urls when the effect is online and from local file paths otherwise. The download and
 * preview buttons pass the effect at that position to the two listener interfaces, so the
 * adapter's owner decides what a click does.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.media.EffectCollection;

import java.io.File;
import java.util.List;

import com.squareup.picasso.Picasso;

import galneria.activity.effects.EffectsViewHolder;

public class EffectsAdapter extends RecyclerView.Adapter {

    EffectsDownloadListener downloadListener;
    EffectsPreviewListener previewListener;
    /**
     * Kept by reference, not copied, so the owner edits this list and must notify the adapter for
     * rows to change.
     */
    private final List<EffectCollection.Effect> items;
    /**
     * Read only when loading online thumbnails through Picasso.
     */
    private Context context;

    public EffectsAdapter(List<EffectCollection.Effect> items, EffectsDownloadListener downloadListener,
                          EffectsPreviewListener previewListener, Context context) {
        this.downloadListener = downloadListener;
        this.previewListener = previewListener;
        this.items = items;
        this.context = context;

    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inflated with attachToRoot false because RecyclerView attaches the row itself; viewType is
     * ignored since every row uses the same layout.
     */
    public EffectsViewHolder newEffectsViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                    .inflate(com.vuluo.photomotion.R.layout.effects_view_holder, parent, false);
        return new EffectsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns an EffectsViewHolder.
        bindEffect((EffectsViewHolder) holder, position);
    }


    public void bindEffect(EffectsViewHolder vh, int position) {
        String name = items.get(position).getName();
        vh.content.setText(name);

        // Online effects hold remote urls loaded through Picasso; offline ones hold local file
        // paths turned into file uris.
        if (items.get(position).isOnline()) {
            Log.e(name, "isOnline");
            // fit() scales the image to the ImageView's measured size, so Picasso waits until the
            // view has been laid out.
            Picasso.with(context).load(items.get(position).getThumbnail().url).fit().into(vh.thumbnail);
            // Only the uri is stored on the holder; nothing is played during binding.
            vh.videoUri = Uri.parse(items.get(position).previewVideo.url);
            Log.e(name, items.get(position).previewVideo.url);
            vh.download.setText("DOWNLOAD");
        } else {
            Uri thumbnailUri = Uri.fromFile(new File(items.get(position).getThumbnail().url));
            vh.thumbnail.setImageURI(thumbnailUri);

            vh.videoUri = Uri.fromFile(new File(items.get(position).getPreviewVideo().url));

            if (items.get(position).isReady()){
                Log.e(name, "offLine Assets");
                vh.download.setText("DEFAULT");
            } else {
                Log.e(name, "offLine Download");
                vh.download.setText("REMOVE");
            }

        }

        // Set again on every bind because a recycled holder would otherwise keep the listener of
        // the row it showed before.
        vh.download.setOnClickListener(v -> {
            downloadListener.onDownload(items.get(position));
        });

        vh.preview.setOnClickListener(v -> {
            previewListener.onPreview(items.get(position));
        });


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newEffectsViewHolder(parent, viewType);
    }

    /**
     * The adapter ignores the returned effect.
     */
    public interface EffectsDownloadListener {
        EffectCollection.Effect onDownload(EffectCollection.Effect item);

    }

    public interface EffectsPreviewListener {
        EffectCollection.Effect onPreview(EffectCollection.Effect item);
    }




}
