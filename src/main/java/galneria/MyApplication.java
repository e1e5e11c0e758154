/*
 * Builds one PlayerFactory from the application in onCreate and keeps it in a static field for the
 * rest of the process.
 */
package galneria;

import android.app.Application;

import unnamed.PlayerFactory;

/**
 * The application: makes at start the player creator that the list items share.
 */
public class MyApplication extends Application {

    public static PlayerFactory playerCreator;

    @Override
    public void onCreate() {
        super.onCreate();
        playerCreator = new PlayerFactory(this);
    }
}
