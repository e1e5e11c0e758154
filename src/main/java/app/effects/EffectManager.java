/*
 * Manages visual effects kept in an "effects" folder under the app's internal files directory.
 * Bundled effect folders and preview files are copied out of the assets, and an effects catalogue
 * JSON is requested from the configured server. Both sources are then turned into lists of Effect
 * objects. Each method rebuilds the folder path from the context, so that folder is the state they
 * share. copyAssetEffects and downloadEffectsJson fill the folder, and getOnlineEffects and
 * getDownloadedEffects read it back.
 */
package app.effects;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import app.config.AppConfig;

import download.JsonDownloader;

import app.media.EffectCollection;
import app.media.EffectCollection.Effect;
import app.media.TimedUrl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.Gson;
import unnamed.AppLogger;

public class EffectManager {

    /**
     * Read stream to string
     * @param inputStream the stream
     * @return string, or null if reading failed
     */
    public static String readStreamToString(InputStream inputStream) {
        String jsonStr = null;
        try {
            // The buffer is sized from available() and filled by a single read call, and the bytes
            // are decoded with the platform default charset; on IOException the method returns
            // null.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer, 0, buffer.length);
            jsonStr = new String(buffer);
        } catch (IOException e) {
        }


        return jsonStr;
    }

    /**
     * Create a folder in app's storage
     * @param context  the app's context
     */
    public static void createEffectsDirectory(Context context) {
        // The path ends in a slash, and mkdir creates only this last level, so it depends on
        // getFilesDir already existing.
        String outputPath = context.getFilesDir() + "/effects/";
        File folder = new File(outputPath);
        if (!folder.exists())
            folder.mkdir();
    }

    /**
     * get this app's storage
     * @param context the app's context
     * @return the folder
     */
    public static String getStoragePath(Context context) {
        // Previews go to the external storage root plus AppConfig.folderName, not to the internal
        // effects folder; the returned path ends with "/".
        String mFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConfig.folderName + "/";
        File dir = new File(mFolderPath);
        if (!dir.exists()) {
            AppLogger.log("createFolder", mFolderPath);
            dir.mkdir();
        }
        return mFolderPath;
    }



    /**
     * Copy the preview files from asset to storage dir
     * @param context app's context
     * @throws IOException if an asset cannot be read or a file cannot be written
     */
    public static void copyPreviewAssets(Context context) throws IOException {
        String outputPath = getStoragePath(context);

        AssetManager assetManager = context.getAssets();
        // Only the top-level names under assets/preview are listed, and each one is opened as a
        // file.
        List<String> list = Arrays.asList(assetManager.list("preview"));

        for (int i = 0; i < list.size(); ++i) {
            // The asset stream is opened before the existence check, so when a file is skipped by
            // continue the outer finally still closes it.
            InputStream in = assetManager.open("preview/" + list.get(i));
            try {
                String outputFilePath = outputPath + "/" + list.get(i);
                File outFile = new File(outputFilePath);
                // Existing files are left untouched, so repeated calls copy only the previews that
                // are missing.
                if (outFile.exists()) {
                    continue;
                }
                OutputStream out = new FileOutputStream(outFile);
                try {
                    // Bytes are copied in 4 KB chunks until read returns -1.
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                } finally {
                    out.close();
                }
                AppLogger.log("downloadPreview",list.get(i));
            } finally {
                in.close();
            }
        }
    }

    /**
     * Copy the effects from asset to storage dir, skipping folders that already exist
     * @param context app's context
     */
    public static void copyAssetEffects(Context context) {
        try {
            // The parent effects folder must exist before the per-effect folders are made inside
            // it.
            createEffectsDirectory(context);
            AssetManager assetManager = context.getAssets();
            List<String> listFolder = Arrays.asList(assetManager.list("effects"));
            for (int i =0 ; i < listFolder.size(); ++i){
                String folder = listFolder.get(i);
                String outputPath = context.getFilesDir() + "/effects/" + folder;
                File dir = new File(outputPath);
                // A folder that already exists is skipped entirely, so its contents are neither
                // overwritten nor completed; only a newly created folder receives files.
                if (!dir.exists()) {
                    dir.mkdir();
                } else {
                    continue;
                }
                // Each effect folder's entries are copied as flat files, and nested folders are
                // not walked.
                List<String> list = Arrays.asList(assetManager.list("effects/" + folder));

                for (int j = 0; j < list.size(); ++j) {
                    InputStream in = assetManager.open("effects/" + folder + "/" + list.get(j));
                    try {
                        String outputFilePath = context.getFilesDir() + "/effects/" + folder + "/" + list.get(j);
                        File outFile = new File(outputFilePath);
                        if (outFile.exists()) {
                            continue;
                        }
                        OutputStream out = new FileOutputStream(outFile);
                        try {
                            byte[] buf = new byte[4096];
                            int len;
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                            out.flush();
                        } finally {
                            out.close();
                        }

                    } finally {
                        in.close();
                    }
                }
            }

            AppLogger.log("downloadAssetsEffect","Done");

        } catch (IOException e) {
            AppLogger.log("downloadAssetsEffect",e.toString());
        }
    }

    /**
     * Download the effects in JSON Format
     * @param context the app's context
     */
    public static void downloadEffectsJson(Context context) {
        // The download targets the effects folder, which is the same folder where getOnlineEffects
        // looks for output.json.
        JsonDownloader downloader = new JsonDownloader(context,
                AppConfig.effectsServerUrl + "/json/output.json",
                context.getFilesDir() + "/effects/");
        downloader.setListener((status, time_total) -> {
            // Only statuses 104 and 102 are logged, as done and error respectively; any other
            // status passes silently.
            if (status == 104) {
                AppLogger.log("getEffectsOnline", "Download json done");
            }
            if (102 == status){
                AppLogger.log("getEffectsOnline", "Download json error");
            }
        });
        // Nothing is returned here, so completion is reported only through the listener above.
        downloader.execute();
    }


    /**
     * Get online effects from json files, after download the files to app's storage
     * @param context the app's context
     * @return list of effects
     */
    public static List<Effect> getOnlineEffects(Context context) {
        List<Effect> effectList = new ArrayList<>();
        // The folder is created so the path is valid on first use; when output.json is absent the
        // result is an empty list.
        createEffectsDirectory(context);
        String outputPath = context.getFilesDir() + "/effects/output.json";
        File file = new File(outputPath);
        if (file.exists()) {
            // The list starts empty so that a read failure leaves nothing to loop over and an
            // empty list is returned.
            List<Effect> effects = new ArrayList<>();
            try (InputStream is = new FileInputStream(outputPath)) {
                String json = readStreamToString(is);
                EffectCollection collection = new Gson().fromJson(json, EffectCollection.class);
                effects = collection.effects;
                AppLogger.log("downloadEffectOnline", collection.effects.size() + " effects");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Every parsed effect is marked online and not ready, and its three media links are
            // rebuilt whatever the JSON held.
            for (Effect effect : effects) {
                effect.setOnline(true);
                effect.setReady(false);
                // Spaces in the name become "+", so "Running Clouds" gives
                // <server>/effect-files/Running+Clouds/preview.mp4; the thumbnail and data URLs
                // differ only in the final file name.
                String previewUrl = AppConfig.effectsServerUrl + "/effect-files/" + effect.getName().replace(" ", "+") + "/preview.mp4";
                effect.setPreviewVideo(new TimedUrl(previewUrl, 0L));
                String thumbUrl = AppConfig.effectsServerUrl + "/effect-files/" + effect.getName().replace(" ", "+") + "/preview.png";
                effect.setThumbnail(new TimedUrl(thumbUrl, 0L));
                String bufferUrl = AppConfig.effectsServerUrl + "/effect-files/" + effect.getName().replace(" ", "+") + "/data.png";
                effect.setBuffer(new TimedUrl(bufferUrl, 0L));
                effectList.add(effect);

            }
        } else {
            AppLogger.log("getEffectsOnline", "json file not exist!");
        }
        return effectList;
    }


    /**
     * Get list of effects were downloaded
     * @param context the app's context
     * @return list
     */
    public static ArrayList<Effect> getDownloadedEffects(Context context) {
        ArrayList<Effect> effectList = new ArrayList<>();
        // This is the folder that copyAssetEffects fills, and the trailing slash lets each entry
        // name be appended directly.
        String outputPath = context.getFilesDir() + "/effects/";
        File f = new File(outputPath);
        if(!f.exists()){
            f.mkdir();
        }
        String[] fileList = f.list();
        for (String item : fileList) {
            // output.json sits beside the effect folders and is the only entry excluded; every
            // other entry is treated as an effect folder.
            if (!item.equals("output.json")) {
                AppLogger.log("getEffectsDownloaded", item);
                TimedUrl thumbnail = new TimedUrl(outputPath + item + "/preview.png", 0L);
                // Locally the buffer points at the effect folder itself, while an online effect
                // points at data.png.
                TimedUrl buffer = new TimedUrl(outputPath + item, 0L);
                TimedUrl videoPreview = new TimedUrl(outputPath + item + "/preview.mp4", 0L);
                File effectPath = new File(outputPath + item);
                // An entry becomes an effect only when it holds more than one item; a folder with
                // zero or one entry is ignored.
                if (effectPath.list().length > 1){
                    Effect effect = new Effect();
                    effect.setName(item);
                    // Local effects always get 30 fps and are marked free and offline.
                    effect.setFps(30);
                    effect.setFree(true);
                    effect.setOnline(false);
                    effect.setThumbnail(thumbnail);
                    effect.setBuffer(buffer);
                    effect.setPreviewVideo(videoPreview);
                    // Only Fire, Fireworks, Running Clouds, Sparkler and Steam are marked ready;
                    // an effect in any other folder is created but not ready.
                    if (item.equals("Fire") | item.equals("Fireworks") | item.equals("Running Clouds") | item.equals("Sparkler")) {
                        effect.setReady(true);
                    } else if (item.equals("Steam")) {
                        effect.setReady(true);
                    } else {
                        effect.setReady(false);
                    }

                    effectList.add(effect);
                }
            }
        }

        // The log joins the count and the word with no space, for example "5effects".
        AppLogger.log("getEffectsDownloaded", effectList.size() + "effects");

        return effectList;
    }

}
