/*
 * Lists visual effects from the device and from an online catalogue, and downloads, previews or
 * removes them when EffectsAdapter asks. Four tabs each start an AsyncTask that fills a task-local
 * list off the main thread and then, on the main thread, copies it into displayedEffects, the list
 * the adapter was built over. A download chains three JsonDownloader runs: packed frame data into
 * a buffer folder, then the thumbnail, then the preview video into the effect folder.
 * ExtractEffectTask then splits the buffer into numbered frame files. onAttach must run first to
 * set appContext, and onCreate must run first to create the progress dialog that downloads use.
 */
package effects;

import app.effects.EffectManager;
import app.media.EffectCollection;
import app.ui.EffectsAdapter;
import download.JsonDownloader;
import lake.EffectListFragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vuluo.photomotion.R;

import im.ene.toro.widget.Container;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import android.support.v7.app.AlertDialog;
import unnamed.AppLogger;
import android.support.v4.app.Fragment;

import galneria.activity.effects.EffectsPreviewActivity;

public class EffectsGalleryFragment extends Fragment  implements EffectsAdapter.EffectsDownloadListener, EffectsAdapter.EffectsPreviewListener {

    /**
     * Read from the "column-count" argument in onCreate; stays 1 when no arguments were set.
     */
    private int columnCount = 1;
    EffectsAdapter adapter;
    Container container;
    LinearLayoutManager layoutManager;
    /**
     * Each load task clears and then reassigns these shared fields in the background, so they hold
     * whatever the most recent task fetched.
     */
    private List<EffectCollection.Effect> localEffects = new ArrayList<>();
    private List<EffectCollection.Effect> remoteEffects = new ArrayList<>();
    /**
     * The same list object is handed to the adapter in onCreateView, so the tasks refill it in
     * place and call notifyDataSetChanged instead of building a new adapter.
     */
    private List<EffectCollection.Effect> displayedEffects = new ArrayList<>();
    /**
     * Created non-cancelable in onCreate and reused for every download; the downloader callbacks
     * change its message and dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept as fields, not locals, because ExtractEffectTask reads bufferPath, and its failure path
     * deletes effectPath, after downloadEffect has returned; each new download overwrites both.
     */
    private String bufferPath = "";
    private String effectPath = "";
    /** Set at attach and kept after a detach, for the background tasks that outlive the screen. */
    private Context appContext;

    /**
     * Creates the effects folder in the app's internal files dir if it is missing; mkdir creates
     * only that last level.
     */
    public static void ensureEffectsDirectory(Context context) {
        String effectsDir = context.getFilesDir() + "/effects/";
        File folder = new File(effectsDir);
        if (!folder.exists()) {
            folder.mkdir();
        }
    }

    /**
     * Resolves both the effects folder and effects/name to canonical paths, and accepts the name
     * only if the result sits directly inside the effects folder. For example, "a/b" resolves one
     * level too deep and "../x" resolves beside the folder, so both return false; an IOException
     * while resolving also returns false.
     */
    private static boolean isInEffectsDirectory(Context context, String name) {
        try {
            File base = new File(context.getFilesDir(), "effects").getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes each direct child and then the folder itself; File.delete returns false for a child
     * directory that still has contents, and the folder then stays too. Any exception is logged
     * and swallowed, so callers never see a failure.
     */
    public static void deleteFolder(String path) {
        try {
            File folder = new File(path);

            // folder.list() returns null for a path that is not a directory, hence this check; a
            // missing path goes straight to the final delete, which then returns false.
            if (folder.isDirectory()) {
                for (String s : folder.list()) {
                    File f = new File(folder, s);
                    f.delete();
                }
            }
            // Finally delete the empty folder.
            folder.delete();
        } catch (Exception e) {
            AppLogger.log("clearFolderImages", e.toString());
        }
    }

    /**
     * Same walk as deleteFolder but keeps the folder itself; downloadEffect uses it to empty a
     * buffer folder that already exists.
     */
    public static void clearFolderContents(String path) {
        try {
            File folder = new File(path);

            if (folder.isDirectory()) {
                for (String s : folder.list()) {
                    File f = new File(folder, s);
                    f.delete();
                }
            }
        } catch (Exception e) {
            AppLogger.log("clearFolderImages", e.toString());
        }
    }

    /**
     * Stores the column count under the "column-count" key that onCreate reads back.
     */
    public static EffectsGalleryFragment newInstance(int columnCount) {
        EffectsGalleryFragment fragment = new EffectsGalleryFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The list and tab wiring below runs only when the inflated root is a LinearLayout; any
        // other root is returned with no adapter, and the load tasks' null checks then skip the
        // notify.
        View view = inflater.inflate(R.layout.fragment_gallery_effects_list, container, false);

        // Set the adapter
        if (view instanceof LinearLayout) {
            this.container = view.findViewById(R.id.player_container);
            Context context = view.getContext();
            // The adapter gets this fragment as both download and preview listener, which routes
            // item taps to onDownload and onPreview.
            adapter = new EffectsAdapter(displayedEffects, this, this, context);
            layoutManager = new LinearLayoutManager(getActivity());

            this.container.setLayoutManager(layoutManager);
            this.container.setAdapter(adapter);


            TextView all = view.findViewById(R.id.all);
            TextView downloaded = view.findViewById(R.id.downloaded);
            TextView online = view.findViewById(R.id.online);
            TextView newest = view.findViewById(R.id.newest);
            // Each tab empties the visible list at once, marks itself blue and the other three
            // black, and starts a fresh load task; the list refills when that task's
            // onLoadFinished runs. Tapping twice starts two tasks, and whichever finishes last
            // sets the list.
            all.setOnClickListener(v -> {
                displayedEffects.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                all.setTextColor(Color.BLUE);
                downloaded.setTextColor(Color.BLACK);
                online.setTextColor(Color.BLACK);
                newest.setTextColor(Color.BLACK);
                new LoadAllEffectsTask().execute();
            });

            downloaded.setOnClickListener(v -> {
                displayedEffects.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                all.setTextColor(Color.BLACK);
                downloaded.setTextColor(Color.BLUE);
                online.setTextColor(Color.BLACK);
                newest.setTextColor(Color.BLACK);
                // Shows only effects already on the device.
                new LoadDownloadedEffectsTask().execute();
            });

            online.setOnClickListener(v -> {
                displayedEffects.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                all.setTextColor(Color.BLACK);
                downloaded.setTextColor(Color.BLACK);
                online.setTextColor(Color.BLUE);
                newest.setTextColor(Color.BLACK);
                // Shows catalogue effects whose name matches no downloaded effect.
                new LoadOnlineEffectsTask().execute();
            });

            newest.setOnClickListener(v -> {
                displayedEffects.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                all.setTextColor(Color.BLACK);
                downloaded.setTextColor(Color.BLACK);
                online.setTextColor(Color.BLACK);
                newest.setTextColor(Color.BLUE);
                // Same set as the online tab, in reverse catalogue order.
                new LoadNewestEffectsTask().execute();
            });
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application context outlives this fragment, so ExtractEffectTask and the load tasks
        // can still reach the files dir after a detach.
        appContext = context.getApplicationContext();
    }

    public void downloadEffect(EffectCollection.Effect effect, Context context) {

        ensureEffectsDirectory(context);

        // Rejects names that would put the effect folder outside the effects folder, before any
        // folder is created or any download starts.
        if (!isInEffectsDirectory(context, effect.getName())) {
            Toast.makeText(context, "Download Error!", Toast.LENGTH_LONG).show();
            return;
        }

        effectPath = context.getFilesDir() + "/effects/" + effect.getName() + "/";
        File effectDir = new File(effectPath);
        if (!effectDir.exists()) {
            effectDir.mkdir();
        }

        // Every download uses the same buffer folder and empties it first, so ExtractEffectTask
        // reads only this download's data.png.
        bufferPath = context.getFilesDir() + "/buffer/";
        File bufferDir = new File(bufferPath);
        if (!bufferDir.exists()) {
            bufferDir.mkdir();
        } else {
            clearFolderContents(bufferPath);
        }

        // The dialog is non-cancelable, so the screen stays blocked until a failure branch or
        // onExtractFinished dismisses it.
        progressDialog.setMessage("Downloading data...");
        progressDialog.show();

        // download status codes: 104 finished, 103 in progress, 102 failed
        String videoUrl = effect.getBuffer().url;
        // Step one fetches the packed frame data into the buffer folder. Only its completion
        // starts the thumbnail download, and only the thumbnail's completion starts the preview
        // video, so the three run strictly in order.
        JsonDownloader downloader = new JsonDownloader(context, videoUrl, bufferPath);
        downloader.setListener(new JsonDownloader.DownloadListener() {
            @Override
            public void onStatus(int result, String message) {

                if (result == 104) {
                    String imageUrl = effect.getThumbnail().url;

                    JsonDownloader imageDownloader = new JsonDownloader(context, imageUrl, effectPath);
                    imageDownloader.setListener(new JsonDownloader.DownloadListener() {
                        @Override
                        public void onStatus(int resultImage, String messageImage) {

                            if (resultImage == 104) {
                                String previewVideoUrl = effect.getPreviewVideo().url;

                                JsonDownloader previewVideoDownloader = new JsonDownloader(context, previewVideoUrl, effectPath);
                                previewVideoDownloader.setListener(new JsonDownloader.DownloadListener() {
                                    @Override
                                    public void onStatus(int resultVideo, String messageVideo) {

                                        if (resultVideo == 104) {
                                            // All three files are in place; frame extraction runs
                                            // in the background and takes over dismissing the
                                            // dialog.
                                            new ExtractEffectTask().execute(effect);
                                        }

                                        if (103 == resultVideo) {
                                            progressDialog.setMessage("Extract data...");
                                        }
                                        // The same cleanup appears at each of the three stages, so
                                        // a failure at any point removes both the buffer and the
                                        // partly filled effect folder.
                                        if (102 == resultVideo) {
                                            deleteFolder(bufferPath);
                                            deleteFolder(effectPath);
                                            Toast.makeText(context, "Download Error!", Toast.LENGTH_LONG).show();
                                            progressDialog.setMessage("Download Error!");
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                                previewVideoDownloader.execute();
                            }

                            if (103 == resultImage) {
                                progressDialog.setMessage("Download data...");
                            }
                            if (102 == resultImage) {
                                deleteFolder(bufferPath);
                                deleteFolder(effectPath);
                                Toast.makeText(context, "Download Error!", Toast.LENGTH_LONG).show();
                                progressDialog.setMessage("Download Error!");
                                progressDialog.dismiss();
                            }
                        }
                    });
                    imageDownloader.execute();
                }
                if (103 == result) {
                    progressDialog.setMessage("Download: " + message);
                }
                if (102 == result) {
                    Toast.makeText(context, "Download Error!", Toast.LENGTH_LONG).show();
                    deleteFolder(bufferPath);
                    deleteFolder(effectPath);
                    progressDialog.setMessage("Download data Error!");
                    progressDialog.dismiss();
                }
            }
        });
        downloader.execute();
    }

    /**
     * Picks the action by the item's state: an online item is downloaded, and a ready item only
     * gets a notice. Anything else is treated as downloaded and offered for removal behind a
     * confirmation dialog. Always returns null.
     */
    @Override
    public EffectCollection.Effect onDownload(EffectCollection.Effect item) {


        if (item.isOnline()) {
            downloadEffect(item, getContext());
        } else if (item.isReady()) {
            Toast.makeText(getContext(), "Default Effect!", Toast.LENGTH_LONG).show();
        } else {

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle("Remove Effect");
            alert.setMessage("You can download this effect again!");
            alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Deletes the folder only when the name passes the same containment check as
                    // downloadEffect; the list reloads and EffectListFragment.firstLoad is set
                    // either way.
                    if (isInEffectsDirectory(getContext(), item.getName())) {
                        deleteFolder(getContext().getFilesDir() + "/effects/" + item.getName());
                    }
                    reloadEffects();
                    EffectListFragment.firstLoad = true;
                }
            });

            // The negative button only closes the dialog.
            alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });

            alert.setIcon(R.drawable.ic_delete_fx);
            alert.show();


        }
        return null;
    }

    /**
     * Opens EffectsPreviewActivity with the preview video url, the thumbnail and the effect name
     * as extras; always returns null.
     */
    @Override
    public EffectCollection.Effect onPreview(EffectCollection.Effect item) {
        Intent i = new Intent(getActivity(), EffectsPreviewActivity.class);
        i.putExtra("previewVideo", item.getPreviewVideo().url);
        // Picasso reads a local thumbnail only as a file uri, as EffectsAdapter shows it.
        i.putExtra("thumbnail", item.isOnline() ? item.getThumbnail().url : Uri.fromFile(new File(item.getThumbnail().url)).toString());
        i.putExtra("effectName", item.getName());
        startActivity(i);
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before any view exists, so downloadEffect and the extraction callbacks
        // need onCreate to have run.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);


        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }

        // The first load starts before onCreateView. If it ends before the adapter exists, its
        // result still lands in displayedEffects, which the adapter is then built over.
        reloadEffects();
    }

    /**
     * Always runs the All load, whichever tab is highlighted. After a download or removal the list
     * shows all effects while the tab colours stay as they were.
     */
    public void reloadEffects() {
        new LoadAllEffectsTask().execute();
    }

    /**
     * Another entry point to reloadEffects, with the same behaviour.
     */
    public void refreshEffects() {
        reloadEffects();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the adapter cleared, load tasks that end after the view is gone skip
        // notifyDataSetChanged through their null checks.
        layoutManager = null;
        adapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Splits the buffer's data.png, which holds one effect's frames back to back, into
     * frame_0000.png, frame_0001.png and so on in the effect folder. It uses the per-frame byte
     * counts the effect carries. It reports percent progress to the dialog, and on the main thread
     * it reports the result and cleans up.
     */
    class ExtractEffectTask extends AsyncTask<EffectCollection.Effect, Integer, Boolean> {

        String tag = getClass().getSimpleName();

        protected Boolean extractFrames(EffectCollection.Effect... params) {

            EffectCollection.Effect effect = params[0];
            if (!isInEffectsDirectory(appContext, effect.getName())) {
                return false;
            }
            // This local path shadows the field; only the failure cleanup in onExtractFinished
            // uses the field effectPath.
            String effectPath = appContext.getFilesDir() + "/effects/" + effect.getName() + "/";

            // Closed when the try ends, before the buffer folder is deleted.
            try (InputStream data = new FileInputStream(bufferPath + "data.png")) {
                // Four-digit zero padding, so frame 7 becomes frame_0007.png, matching the
                // frame_%04d.png pattern FfmpegCommandBuilder passes to ffmpeg.
                NumberFormat f = new DecimalFormat("0000");
                // a frame only counts as done once it was read whole and written; a frame that
                // fails either fails the whole extraction
                for (int i = 0; i < effect.getNumberOfFrames(); ) {

                    try {
                        String filePath = effectPath + "frame_" + f.format(i) + ".png";
                        File file = new File(filePath);
                        // The i-th size is how many bytes of the stream belong to frame i. A sizes
                        // list shorter than the frame count throws, and the outer catch turns that
                        // into false.
                        int fileLengthInBytes = effect.getFrameSizesInBytes().get(i);

                        byte[] buffer = new byte[fileLengthInBytes];

                        for (int j = 0; j < fileLengthInBytes; ) {
                            try {
                                // Reads one byte per call, so when the inner loop ends the stream
                                // sits exactly at the start of the next frame.
                                int readedByte = data.read();
                                // the buffer file ended before the frame did
                                if (readedByte == -1)
                                    return false;
                                buffer[j] = (byte) readedByte;
                                j++;
                            } catch (IOException e) {
                                AppLogger.log("IOException", e.toString());
                                return false;
                            }
                        }

                        try (OutputStream os = new FileOutputStream(file)) {
                            os.write(buffer, 0, buffer.length);
                            os.flush();
                        }

                        AppLogger.log("Create File ", filePath);
                        i++;
                        // Progress is the integer percent of frames written; 3 of 12 frames gives
                        // 25.
                        publishProgress(i * 100 / effect.getNumberOfFrames());
                    } catch (IOException e) {

                        AppLogger.log("IOException", e.toString());
                        return false;
                    }
                }
            } catch (Exception e) {
                AppLogger.log("IOException", e.toString());
                return false;
            }
            // Reached only after every frame was written, when the buffer is no longer needed; on
            // failure the buffer is left for onExtractFinished to delete.
            deleteFolder(bufferPath);
            return true;
        }

        /**
         * Runs on the main thread via onPostExecute. On success it reloads the All list and sets
         * EffectListFragment.firstLoad; on failure it deletes the buffer and effect folders that
         * downloadEffect recorded. It dismisses the dialog in both cases.
         */
        protected void onExtractFinished(Boolean result) {

            if (result) {
                Toast.makeText(getContext(), "Download done", Toast.LENGTH_LONG).show();
                reloadEffects();
                EffectListFragment.firstLoad = true;
            } else {
                Toast.makeText(getContext(), "Download fail", Toast.LENGTH_LONG).show();

                deleteFolder(bufferPath);
                deleteFolder(effectPath);

            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            super.onPostExecute(result);
        }


        /**
         * Runs on the main thread via onProgressUpdate, with the percent sent by publishProgress.
         */
        protected void onExtractProgress(Integer... progress) {
            progressDialog.setMessage("Extract data: " + progress[0] + "%");

            super.onProgressUpdate(progress);
        }

        @Override
        protected Boolean doInBackground(EffectCollection.Effect... params) {
            return extractFrames(params);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            onExtractFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onExtractProgress(values);
        }
    }

    /**
     * Lists every downloaded effect, followed by each catalogue effect whose name matches none of
     * them; downloaded [A, B] and catalogue [B, C] give [A, B, C].
     */
    class LoadAllEffectsTask extends AsyncTask<String, Void, String> {

        /** Built off the main thread; onLoadFinished hands it to the list the adapter reads. */
        private final List<EffectCollection.Effect> found = new ArrayList<>();

        protected String loadAllEffects(String... params) {

            localEffects.clear();
            remoteEffects.clear();
            localEffects = EffectManager.getDownloadedEffects(appContext);
            remoteEffects = EffectManager.getOnlineEffects(appContext);
            found.addAll(localEffects);


            // The inner loop breaks on the first name match and adds the remote effect only when
            // it reaches the last local entry without a match. With no local effects the loop does
            // not run, so the isEmpty check adds every remote effect instead.
            for (EffectCollection.Effect remoteEffect : remoteEffects) {
                if (localEffects.isEmpty()) found.add(remoteEffect);
                for (int i = 0; i < localEffects.size(); i++) {

                    if (remoteEffect.getName().equals(localEffects.get(i).getName())) {
                        break;
                    } else {
                        if (i == localEffects.size() - 1) {
                            found.add(remoteEffect);

                        }
                    }

                }
            }

            return null;
        }

        /**
         * Runs on the main thread, so displayedEffects changes only there; the adapter may be null
         * after onDestroyView.
         */
        protected void onLoadFinished(String result) {
            super.onPostExecute(result);
            displayedEffects.clear();
            displayedEffects.addAll(found);
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... params) {
            return loadAllEffects(params);

        }

        @Override
        protected void onPostExecute(String result) {
            onLoadFinished(result);
        }

    }

    /**
     * Lists downloaded effects only; the catalogue is not fetched.
     */
    class LoadDownloadedEffectsTask extends AsyncTask<String, Void, String> {

        /** Built off the main thread; onLoadFinished hands it to the list the adapter reads. */
        private final List<EffectCollection.Effect> found = new ArrayList<>();

        protected String loadDownloadedEffects(String... params) {

            localEffects.clear();
            remoteEffects.clear();
            localEffects = EffectManager.getDownloadedEffects(appContext);
            found.addAll(localEffects);

            return null;
        }

        protected void onLoadFinished(String result) {
            super.onPostExecute(result);
            displayedEffects.clear();
            displayedEffects.addAll(found);
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... params) {
            return loadDownloadedEffects(params);

        }

        @Override
        protected void onPostExecute(String result) {
            onLoadFinished(result);
        }

    }

    /**
     * Same name filtering as LoadAllEffectsTask, but without the downloaded effects in front,
     * leaving only effects not yet on the device.
     */
    class LoadOnlineEffectsTask extends AsyncTask<String, Void, String> {

        /** Built off the main thread; onLoadFinished hands it to the list the adapter reads. */
        private final List<EffectCollection.Effect> found = new ArrayList<>();

        protected String loadOnlineEffects(String... params) {

            localEffects.clear();
            remoteEffects.clear();
            localEffects = EffectManager.getDownloadedEffects(appContext);
            remoteEffects = EffectManager.getOnlineEffects(appContext);


            for (EffectCollection.Effect remoteEffect : remoteEffects) {
                if (localEffects.isEmpty()) found.add(remoteEffect);
                for (int i = 0; i < localEffects.size(); i++) {

                    if (remoteEffect.getName().equals(localEffects.get(i).getName())) {
                        break;
                    } else {
                        if (i == localEffects.size() - 1) {
                            found.add(remoteEffect);

                        }
                    }

                }
            }

            return null;
        }

        protected void onLoadFinished(String result) {
            super.onPostExecute(result);
            displayedEffects.clear();
            displayedEffects.addAll(found);
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... params) {
            return loadOnlineEffects(params);

        }

        @Override
        protected void onPostExecute(String result) {
            onLoadFinished(result);
        }

    }

    /**
     * Walks the catalogue from its last entry to its first, so the result is the online tab's list
     * reversed; catalogue [X, Y, Z] with nothing downloaded gives [Z, Y, X].
     */
    class LoadNewestEffectsTask extends AsyncTask<String, Void, String> {

        /** Built off the main thread; onLoadFinished hands it to the list the adapter reads. */
        private final List<EffectCollection.Effect> found = new ArrayList<>();

        protected String loadNewestEffects(String... params) {

            localEffects.clear();
            remoteEffects.clear();
            localEffects = EffectManager.getDownloadedEffects(appContext);
            remoteEffects = EffectManager.getOnlineEffects(appContext);

            for (int index = remoteEffects.size() - 1; index >= 0; index--) {
                if (localEffects.isEmpty()) found.add(remoteEffects.get(index));
                for (int i = 0; i < localEffects.size(); i++) {
                    if (remoteEffects.get(index).getName().equals(localEffects.get(i).getName())) {
                        break;
                    } else {
                        if (i == localEffects.size() - 1) {
                            found.add(remoteEffects.get(index));

                        }
                    }

                }
            }

            return null;
        }

        protected void onLoadFinished(String result) {
            super.onPostExecute(result);
            displayedEffects.clear();
            displayedEffects.addAll(found);
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... params) {
            return loadNewestEffects(params);

        }

        @Override
        protected void onPostExecute(String result) {
            onLoadFinished(result);
        }

    }

}
