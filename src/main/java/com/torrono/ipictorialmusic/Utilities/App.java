package com.torrono.ipictorialmusic.Utilities;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torrono.ipictorialmusic.R;
import com.torrono.ipictorialmusic.model.SettingHelper;
import com.torrono.ipictorialmusic.models.response.SongResponseModel;

import java.util.ArrayList;

/**
 * Sets up settings, the image loader and Facebook once per process, and keeps the single instance.
 */
public class App extends Application {
    /**
     * The last Autopilot shuffle, shown again while no refresh is allowed.
     */
    public static ArrayList<SongResponseModel> savedSongs;
    private static App instance;

    public static App getInstance() {
        // Null until onCreate has run.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SettingHelper.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // Nothing is sent to Facebook on its own: no auto init, event logging or advertiser id.
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        // The id and token are set before sdkInitialize so the SDK starts with them.
        FacebookSdk.setClientToken(getString(R.string.facebook_client_token));
        FacebookSdk.setAutoInitEnabled(false);
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        FacebookSdk.setAdvertiserIDCollectionEnabled(false);
        // Runs last so the flags above are already in place when the SDK starts.
        FacebookSdk.sdkInitialize(this);
    }
}
