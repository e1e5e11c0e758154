/*
 * Activity that only sets the activity_test layout as its content, with no logic of its own.
 */
package galneria.activity.mask;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.vuluo.photomotion.R;

public class TestActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
