/*
 * Runs one crop off the main thread. onPreExecute calls listener.onStart. The background step
 * crops only the first request and wraps the bitmap in an EffectResult. onPostExecute then maps
 * that result and the outOfMemory flag to listener callbacks.
 */
package frag;

import android.os.AsyncTask;

import app.gesture.GestureStatus;

import lake.EffectResult;

public class CropTask extends AsyncTask<CropRequest, Void, EffectResult> {

  private final CropListener listener;
  private boolean outOfMemory = false;

  public CropTask(CropListener listener) {
    this.listener = listener;
  }

  @Override protected void onPreExecute() {
    listener.onStart();
  }

  /**
   * An OutOfMemoryError leaves result null and sets the flag. An IllegalArgumentException gives
   * EffectResult.error(). Any other throwable propagates.
   */
  private EffectResult cropInBackground(CropRequest... request) {
    EffectResult result = null;
    try {
      result = EffectResult.success(request[0].cropBitmap());
    } catch (OutOfMemoryError error) {
      outOfMemory = true;
    } catch (IllegalArgumentException illegalArgumentException) {
      result = EffectResult.error();
    }
    return result;
  }

  @Override protected EffectResult doInBackground(CropRequest... request) {
    return cropInBackground(request);
  }

  @Override protected void onPostExecute(EffectResult effectResult) {
    deliverResult(effectResult);
  }

  /**
   * A null result or out-of-memory gives only onFailure. Otherwise the two checks are independent,
   * so an ERROR result that also holds a bitmap triggers both onError and onCropped.
   */
  private void deliverResult(EffectResult result) {
    if (result == null || outOfMemory) {
      listener.onFailure();
      return;
    }
    if (result.getStatus() == GestureStatus.ERROR) {
      listener.onError();
    }
    if (result.getBitmap() != null) {
      listener.onCropped(result.getBitmap());
    }
  }
}
