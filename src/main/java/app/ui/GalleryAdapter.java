/*
 * Binds saved video entries into RecyclerView rows of GalleryViewHolder. Creation inflates
 * gallery_view_holder, and bindItem fills each row. A row shows the entry name reformatted as a
 * date and time, a thumbnail read from a local png with a fallback drawable when the file is
 * absent, and a file uri for the video buffer. Like, delete, share and preview clicks pass the
 * row's entry to four listener interfaces that the owner implements. The owner keeps the list,
 * changes it and notifies the adapter.
 */
package app.ui;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.media.EffectCollection;

import java.io.File;
import java.util.List;

import galneria.activity.gallery.GalleryViewHolder;

public class GalleryAdapter extends RecyclerView.Adapter {

    GalleryLikeListener likeListener;
    GalleryDeleteListener deleteListener;
    GalleryShareListener shareListener;
    GalleryPreviewListener previewListener;


    /**
     * Shared with the owner by reference; getItemCount reads its current size each time it is
     * called.
     */
    private final List<EffectCollection.Effect> items;

    public GalleryAdapter(List<EffectCollection.Effect> items, GalleryLikeListener likeListener,
             GalleryDeleteListener deleteListener,
                          GalleryShareListener shareListener,
             GalleryPreviewListener previewListener) {
        this.likeListener = likeListener;
        this.deleteListener = deleteListener;
        this.shareListener = shareListener;
        this.previewListener = previewListener;

        this.items = items;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public GalleryViewHolder newGalleryViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(com.vuluo.photomotion.R.layout.gallery_view_holder, parent, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a GalleryViewHolder.
        bindItem((GalleryViewHolder) holder, position);
    }


    public void bindItem(GalleryViewHolder vh, int position) {
        String name = items.get(position).getName();

        // show the file name as a date and time; keep it unchanged if it is too short
        try {
            // Takes characters 0-3, 5-6, 8-9, 11-12, 14-15 and 17-18 and drops those at 4, 7, 10,
            // 13 and 16, so "AAAA_BB_CC_DD_EE_FF.mp4" becomes "AAAA-BB-CC DD:EE:FF". A name
            // shorter than 19 characters throws StringIndexOutOfBoundsException before the
            // assignment, so name keeps its raw value.
            name = name.substring(0, 4) + "-" + name.substring(5, 7) + "-" + name.substring(8, 10) + " " +
                    name.substring(11, 13) + ":" + name.substring(14, 16) + ":" + name.substring(17, 19);
        } catch (java.lang.Exception ex) {
             //do nothing
        }


        vh.content.setText(name);

        // The thumbnail path comes from the entry and may point to a png that was never written,
        // so the row checks that the file exists before loading it.
        File thumbnailFile = new File(items.get(position).getThumbnail().url);
        if (thumbnailFile.exists()) {
            Uri thumbnailUri = Uri.fromFile(thumbnailFile);
            vh.thumbnail.setImageURI(thumbnailUri);
        } else
            vh.thumbnail.setImageResource(com.vuluo.photomotion.R.drawable.gallery_fallback); // fallback image when the thumbnail is missing

        // The buffer url is a local file path; the uri is only stored on the holder here.
        vh.videoUri = Uri.fromFile(new File(items.get(position).getBuffer().url));

        // All four click listeners are set again on each bind, because recycled holders would
        // otherwise keep handlers for an earlier entry.
        vh.btnLike.setOnClickListener(v -> {
            likeListener.onLike(items.get(position));
        });
        vh.btnDelete.setOnClickListener(v -> {
            deleteListener.onDelete(items.get(position));
        });
        vh.btnShare.setOnClickListener(v -> {
            shareListener.onShare(items.get(position));
        });

        vh.preview.setOnClickListener(v -> {
            previewListener.onPreview(items.get(position));
        });



    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newGalleryViewHolder(parent, viewType);
    }

    /**
     * These interfaces are package-private, so only classes in app.ui can implement them; the
     * adapter ignores their return values.
     */
    interface GalleryLikeListener {
        EffectCollection.Effect onLike(EffectCollection.Effect item);
    }

    interface GalleryDeleteListener {
        EffectCollection.Effect onDelete(EffectCollection.Effect item);

    }

    interface GalleryShareListener {
        EffectCollection.Effect onShare(EffectCollection.Effect item);
    }

    interface GalleryPreviewListener {
        EffectCollection.Effect onPreview(EffectCollection.Effect item);
    }





}
