/*
 * Runs one HTTP GET as an AsyncTask. doInBackground copies the body on a worker thread and
 * publishes a progress string after every chunk it reads. onProgressUpdate and onPostExecute run
 * on the main thread and forward to the listener; if no listener is set, those reports are
 * dropped. The Boolean result is true only when the finished file was renamed into place.
 */
package download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a folder, under the URL's own file name, off the main thread. The listener
 * hears 103 while it runs (the progress as its message), then 104 when the file is in place or 102
 * when the download failed. The file is first written to the cache folder, so a failed download
 * leaves the folder as it was.
 */
public class JsonDownloader extends AsyncTask<Void, String, Boolean> {

    public interface DownloadListener {
        void onStatus(int status, String message);
    }

    private final Context context;
    private final String url;
    private final String folderPath;
    private DownloadListener listener;

    public JsonDownloader(Context context, String url, String folderPath) {
        this.context = context;
        this.url = url;
        this.folderPath = folderPath;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Stays null until the temporary file exists, so a failure while connecting skips the
        // cleanup at the end.
        File part = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                // Is -1 when the server sends no length, and then progress is reported in bytes
                // instead of percent.
                long total = connection.getContentLength();
                part = File.createTempFile("download", null, context.getCacheDir());
                try (OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int len;
                    publishProgress(total > 0 ? "0%" : "0 bytes");
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        done += len;
                        // Integer percent of a known length: with 20000 bytes expected, the first
                        // 8192-byte read gives 819200 / 20000 = 40, so "40%".
                        publishProgress(total > 0 ? done * 100 / total + "%" : done + " bytes");
                    }
                }
            } finally {
                // Runs whether or not reading threw, so the connection is released before the
                // catch below sees the error.
                connection.disconnect();
            }
            File target = new File(folderPath, url.substring(url.lastIndexOf('/') + 1));
            new File(folderPath).mkdirs();
            // A failed rename throws nothing: it falls through to the delete below and returns
            // false.
            if (part.renameTo(target)) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (part != null) {
            part.delete();
        }
        return false;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (listener != null) {
            listener.onStatus(103, values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (listener != null) {
            listener.onStatus(result ? 104 : 102, url);
        }
    }
}
