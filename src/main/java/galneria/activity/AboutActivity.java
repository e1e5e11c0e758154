/*
 * Shows the about screen: the back image finishes the activity, the version label is filled from
 * this package's versionName as reported by the package manager, and the terms text gets a
 * movement method so its links respond to taps.
 */
package galneria.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.vuluo.photomotion.R;

public class AboutActivity extends AppCompatActivity {


    private ImageView backButton;
    private TextView versionText;
    private TextView termsText;
    private String versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(view->{finish();});


        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionText = (TextView) this.findViewById(R.id.app_verion);
        versionText.setText("Version: " + versionName);

        termsText = (TextView) this.findViewById(R.id.terms_and_privacy);
        // Without LinkMovementMethod, links in the text are drawn but taps on them do nothing.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

    }

}
