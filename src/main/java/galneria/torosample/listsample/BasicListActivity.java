/*
 * Shows every MP4 file in the Imageo folder of external storage as a row in a Toro player
 * container. loadVideos scans the folder and turns each video into an effect that holds its name,
 * a matching JPG thumbnail path and the video path. onCreate binds the views, sets a linear layout
 * on the container and passes that list to a PlayerAdapter.
 */
package galneria.torosample.listsample;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vuluo.photomotion.R;

import app.media.EffectCollection;
import app.media.TimedUrl;

import im.ene.toro.widget.Container;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import player.PlayerAdapter;

public class BasicListActivity extends BaseActivity {

    @BindView(R.id.player_container)
    Container container;

    public static ArrayList<EffectCollection.Effect> loadVideos(Context context) {
        ArrayList<EffectCollection.Effect> videos = new ArrayList<>();
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Imageo/";
        File file = new File(filePath);
        // Creates the folder on first run so later scans find it; a newly created folder yields no
        // entries.
        if (!file.exists()) {
            file.mkdir();
        }
        String[] children = file.list();
        // list returns null when the path is not a readable directory, which gives an empty list
        // instead of an exception.
        if (children == null) {
            return videos;
        }
        for (String child : children) {
            Log.e("getVideoName", child);
            // Matches ".mp4" anywhere in the name, not only at the end; for example clip.mp4 gets
            // the thumbnail clip.jpg from the same folder, and both URLs get time 0.
            if (child.contains(".mp4")) {
                EffectCollection.Effect video = new EffectCollection.Effect();
                TimedUrl thumb =
                        new TimedUrl(filePath + child.replace(".mp4", ".jpg"), 0);
                TimedUrl buf =
                        new TimedUrl(filePath + child, 0);
                video.setName(child);
                video.setThumbnail(thumb);
                video.setBuffer(buf);
                videos.add(video);
            }
        }
        return videos;
    }

    LinearLayoutManager layoutManager;
    PlayerAdapter adapter;
    private List<EffectCollection.Effect> videos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_basic);
        ButterKnife.bind(this);
        layoutManager = new LinearLayoutManager(this);
        container.setLayoutManager(layoutManager);
        videos = loadVideos(this);
        adapter = new PlayerAdapter(videos);
        container.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        layoutManager = null;
        adapter = null;
        super.onDestroy();
    }


}
