// Stands in for ExoPlayer's data source factory (not served): what a VideoSource reads its media
// with, here the context and the user agent of the requests.
package unnamed;

import android.content.Context;

public class DataSourceFactory {

  public final Context context;
  public final String userAgent;

  public DataSourceFactory(Context context, String userAgent) {
    this.context = context;
    this.userAgent = userAgent;
  }
}
