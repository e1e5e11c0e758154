package galneria.torosample.listsample;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of the list sample's activities: BasicListActivity sets its content view and binds its
 * views itself.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
