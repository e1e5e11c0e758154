/*
 * The two fakes share no state. loadBinary answers from the main looper alone, while each execute
 * call gets its own AsyncTask and output buffer, so one command's output never mixes into
 * another's handler.
 */
package testing;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's part of FFmpegAndroid's FFmpeg: its ffmpeg is an Android binary that
 * cannot load on this host. loadBinary reports start, success and finish; execute runs Debian's
 * ffmpeg with the same arguments off the main thread and reports, on the main looper as the library
 * does, onStart, each output line as onProgress, onSuccess or onFailure with the whole output, then
 * onFinish.
 */
@Implements(FFmpeg.class)
public class FFmpegShadow {

  @Implementation
  protected void loadBinary(FFmpegLoadBinaryResponseHandler handler) {
    handler.onStart();
    // onSuccess and onFinish are posted rather than called at once, so they arrive only when the
    // main looper runs, after loadBinary has returned and after onStart.
    new Handler(Looper.getMainLooper()).post(() -> {
      handler.onSuccess();
      handler.onFinish();
    });
  }

  @Implementation
  protected void execute(String[] cmd, FFmpegExecuteResponseHandler handler) {
    new AsyncTask<Void, String, Boolean>() {
      // Holds every line, or the exception text, so that onSuccess or onFailure receives the whole
      // run. It is filled in the background step and read only in onPostExecute.
      final StringBuilder output = new StringBuilder();

      @Override
      protected void onPreExecute() {
        handler.onStart();
      }

      @Override
      protected Boolean doInBackground(Void... none) {
        // The program name goes first, so cmd becomes ffmpeg's arguments: {"-i", "in.mp4",
        // "out.gif"} runs ffmpeg -i in.mp4 out.gif, looked up on the PATH.
        List<String> args = new ArrayList<>(Arrays.asList("ffmpeg"));
        args.addAll(Arrays.asList(cmd));
        try {
          // Merging stderr into the stream read below keeps ffmpeg's log, which it writes to
          // stderr, in the output, and stops the process blocking on an unread pipe. Reading stdin
          // from /dev/null means ffmpeg never waits for input.
          Process ffmpeg = new ProcessBuilder(args).redirectErrorStream(true)
              .redirectInput(new File("/dev/null")).start();
          try (BufferedReader lines = new BufferedReader(new InputStreamReader(ffmpeg.getInputStream()))) {
            for (String line; (line = lines.readLine()) != null; ) {
              output.append(line).append('\n');
              // Each line reaches the handler's onProgress on the main thread, one call per line.
              publishProgress(line);
            }
          }
          // The loop has read to end of stream before this wait. A nonzero exit code counts as
          // failure even when output was read.
          return ffmpeg.waitFor() == 0;
        } catch (Exception e) {
          // A missing ffmpeg binary or an interrupted wait ends up here. The exception text is
          // appended, so onFailure receives it.
          output.append(e);
          return false;
        }
      }

      @Override
      protected void onProgressUpdate(String... line) {
        handler.onProgress(line[0]);
      }

      @Override
      protected void onPostExecute(Boolean success) {
        if (success) {
          handler.onSuccess(output.toString());
        } else {
          handler.onFailure(output.toString());
        }
        // onFinish follows either outcome, after the success or failure call.
        handler.onFinish();
      }
    }.execute();
  }
}
