/*
 * Shows the videos saved in the app's folder on external storage as a gallery list. onCreate fills
 * items through listVideos, which scans the folder newest first and makes one entry per .mp4 file,
 * pairing it with a png of the same name. onCreateView then gives that same list to a
 * GalleryAdapter on the player container, with this fragment acting as all four click listeners.
 * reloadVideos rebuilds the list in place and notifies the adapter. Delete confirms first and then
 * removes the files, the list entry and the gallery record. Share sends a FileProvider uri, and
 * preview opens PreviewActivity with the file path.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.config.AppConfig;

import app.media.EffectCollection;
import app.media.TimedUrl;

import util.ImageUtils;

import im.ene.toro.widget.Container;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;

import galneria.activity.gallery.PreviewActivity;

public class GalleryFragment extends Fragment
        implements GalleryAdapter.GalleryLikeListener,
        GalleryAdapter.GalleryDeleteListener, GalleryAdapter.GalleryShareListener,
        GalleryAdapter.GalleryPreviewListener {

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Stays 1 when the fragment was created without arguments.
     */
    private int columnCount = 1;

    /**
     * Set only when the inflated root is a LinearLayout.
     */
    Container playerContainer;
    GalleryAdapter adapter;

    LinearLayoutManager layoutManager;
    private ProgressDialog progressDialog;

    /**
     * onCreate replaces this list with the result of listVideos. After that it is only changed in
     * place, so the adapter, which holds the same reference, sees every change.
     */
    private List<EffectCollection.Effect> items = new ArrayList<>();

    /**
     * Ends with a slash so file names append directly, e.g. "<storage>/galneRia/clip.mp4". Built
     * once per instance, so later changes to AppConfig.folderName are not seen.
     */
    private String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConfig.folderName + "/";

    /**
     * Returns file names sorted by last-modified time, newest first. A directory that exists but
     * is empty gives null, while listFiles returning null (missing or unreadable directory) gives
     * an empty list, so callers check for null before iterating.
     */
    static ArrayList<String> listFileNames(String directoryName) {
        ArrayList<String> fileNames = new ArrayList<>();
        File directory = new File(directoryName);
        File[] files = directory.listFiles();

        // newest files first
        if (files != null && files.length > 1) {
            // Sorting is skipped for zero or one file, since there is nothing to order.
            Arrays.sort(files, new Comparator<File>(){
                public int compare(File f1, File f2)
                {
                    // Compares f2 to f1 for descending order; for example, times 200 and 100 sort
                    // as 200 then 100.
                    return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                } });
        }

        if (files != null) {
            if (files.length == 0)
                fileNames = null;
            else {
                for (File file : files) {
                    fileNames.add(file.getName());
                }
            }
        }
        return fileNames;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public GalleryFragment() {
    }

    /**
     * Puts the column count in the arguments Bundle, which the fragment manager keeps when it
     * rebuilds the fragment through the empty constructor.
     */
    @SuppressWarnings("unused")
    public static GalleryFragment newInstance(int columnCount) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unused")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(com.vuluo.photomotion.R.layout.fragment_gallery_list, container, false);


        // Set the adapter
        if (view instanceof LinearLayout) {

            // The container and adapter are set up only when the layout root is a LinearLayout.
            playerContainer = (Container) view.findViewById(com.vuluo.photomotion.R.id.player_container);



            // items has already been filled by onCreate, which runs before onCreateView, so the
            // adapter starts with the scanned videos.
            adapter = new GalleryAdapter(items, this,
                    this, this, this );
            // The default LinearLayoutManager gives a single vertical column.
            layoutManager = new LinearLayoutManager(getContext());

            playerContainer.setLayoutManager(layoutManager);
            playerContainer.setAdapter(adapter);
        }
        return view;
    }


    @Override
    public EffectCollection.Effect onLike(EffectCollection.Effect item) {
        // A like only shows a toast; no file or list changes.
        String info = "Click Like " + item.getName();
        Toast.makeText(getContext(), info, Toast.LENGTH_LONG).show();
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    /**
     * Clears and refills the list the adapter already holds instead of making a new one. It needs
     * adapter to exist, so it belongs between onCreateView and onDestroyView.
     */
    public void reloadVideos() {
        items.clear();

        ArrayList<String> videoNameList;
        // mkdir creates only the last folder level and its result is not checked; an empty folder
        // then makes listFileNames return null.
        File directory = new File(folderPath);

        // if does not exist, create
        if (!directory.exists())
            directory.mkdir();

        videoNameList = listFileNames(folderPath);
        if (videoNameList != null) {
            for (String videoName: videoNameList) {
                // For a file named clip.mp4 the entry gets thumbnail <folder>/clip.png and buffer
                // <folder>/clip.mp4; the name is the plain file name, which the adapter reformats.
                if (videoName.contains(".mp4")) {
                    EffectCollection.Effect e = new EffectCollection.Effect();

                    TimedUrl thumbnailUrl = new TimedUrl(folderPath + videoName.replace(".mp4", ".png"), 0);
                    TimedUrl bufferUrl = new TimedUrl(folderPath + videoName, 0);

                    e.setName(videoName);
                    e.setThumbnail(thumbnailUrl);
                    e.setBuffer(bufferUrl);

                    items.add(e);
                }

            }

        }

        // Also when the folder is empty: the cleared list must reach the adapter.
        adapter.notifyDataSetChanged();

    }

    /**
     * Public entry point that simply reruns reloadVideos.
     */
    public void refresh() {
        reloadVideos();
    }

    @Override
    public EffectCollection.Effect onDelete(EffectCollection.Effect item) {
        // show() returns at once, so onDelete returns before the user chooses anything; files go
        // only on the positive button.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Delete photo")
                .setMessage("Are you sure you want to delete this photo?")
                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The png path is derived the same way the scan built it, so each video
                        // and its thumbnail are removed together.
                        String delFile = item.getBuffer().url;

                        new File(delFile).delete();
                        new File(delFile.replace(".mp4",".png")).delete();

                        // remove from the recycler view
                        items.remove(item);
                        adapter.notifyDataSetChanged(); // refresh screen

                        // remove from gallery
                        ImageUtils.removeFromGallery(getActivity(), delFile);

                    }
                })

                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(com.vuluo.photomotion.R.drawable.ic_delete_fx)
                .show();

        return null;
    }

    /**
     * Runs the same scan as reloadVideos but returns a new list and leaves the adapter alone, so
     * it can run in onCreate before any view or adapter exists.
     */
    public ArrayList<EffectCollection.Effect> listVideos(Context context) {
        ArrayList<EffectCollection.Effect> videos = new ArrayList<EffectCollection.Effect>();
        ArrayList<String> videoNameList;
        File directory = new File(folderPath);
        // if does not exist, create
        if (!directory.exists())
            directory.mkdir();


        videoNameList = listFileNames(folderPath);
        if (videoNameList != null) {
            Log.e("listVideosFolder", videoNameList.toString());
            for (String videoName: videoNameList) {
                Log.e("getVideoName", videoName);
                // Only names containing .mp4 become entries; png thumbnails and other files in the
                // folder are skipped.
                if (videoName.contains(".mp4")) {
                    EffectCollection.Effect e = new EffectCollection.Effect();

                    TimedUrl thumbnailUrl = new TimedUrl(folderPath + videoName.replace(".mp4", ".png"), 0);
                    TimedUrl bufferUrl = new TimedUrl(folderPath + videoName, 0);

                    e.setName(videoName);
                    e.setThumbnail(thumbnailUrl);
                    e.setBuffer(bufferUrl);

                    videos.add(e);
                }

            }

        }
        return videos;
    }

    @Override
    public EffectCollection.Effect onShare(EffectCollection.Effect item) {
        // The toast appears before the chooser and is not dismissed by the code.
        String message = "Loading...";
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG ).show();

        // getUriForFile needs a provider declared with the authority <package>.provider that
        // covers this folder, otherwise it throws IllegalArgumentException.
        File videoFile = new File(item.getBuffer().url);

        // share through the FileProvider so other apps can read the file
        Uri shareVideo = FileProvider.getUriForFile(getActivity(),
                getActivity().getPackageName() + ".provider", videoFile );

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.putExtra(Intent.EXTRA_STREAM, shareVideo);
        // The mime type lets the chooser list only apps that accept mp4 video.
        shareIntent.setType("video/mp4");

        // let the receiving app read the shared uri
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        // createChooser shows the app picker each time instead of a remembered default.
        getActivity().startActivity(Intent.createChooser(shareIntent, "Share "));
        return null;
    }

    @Override
    public EffectCollection.Effect onPreview(EffectCollection.Effect item) {

        // Passes PreviewActivity the source tag "Gallery", the local video path and the raw file
        // name as extras.
        Intent intent = new Intent(getContext(), PreviewActivity.class);
        intent.putExtra("from", "Gallery");
        intent.putExtra("path", item.getBuffer().url);
        intent.putExtra("name", item.getName());
        startActivity(intent);
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is available by onCreate, so the dialog can be built here.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog

        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

        // Replaces the field's initial list; onCreateView later hands this same list to the
        // adapter.
        items = listVideos(getActivity());


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The fragment can outlive its view, so objects tied to the view are dropped here and
        // onCreateView makes new ones.
        layoutManager = null;
        adapter = null;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

}
