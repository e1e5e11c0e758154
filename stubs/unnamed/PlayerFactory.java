// Stands in for ExoPlayer's player factory and for Toro's shared player creator (not served):
// makes VideoPlayers and, for a list item, the VideoSource of its Uri.
package unnamed;

import android.content.Context;
import android.net.Uri;

public final class PlayerFactory {

  private final Context context;
  private final DataSourceFactory dataSourceFactory;

  public PlayerFactory(Context context) {
    this.context = context.getApplicationContext();
    this.dataSourceFactory = new DataSourceFactory(this.context,
        UserAgentProvider.getUserAgent(this.context, this.context.getPackageName()));
  }

  public static VideoPlayer createPlayer(Context context, DefaultTrackSelector trackSelector) {
    // The context goes unused here; ExoPlayer's factory builds the player's renderers with it.
    return new VideoPlayer(trackSelector);
  }

  public VideoPlayer createPlayer() {
    return createPlayer(context, new DefaultTrackSelector());
  }

  public VideoSource createSource(Uri uri) {
    return new VideoSource.Factory(dataSourceFactory).createSource(uri);
  }
}
