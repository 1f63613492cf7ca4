package com.belbevo.plicker;

import android.app.Application;

import com.belbevo.plicker.database.DatabaseOperations;
import com.belbevo.plicker.utils.PreferenceService;

/**
 * Sets up the preferences and the local database before any screen runs.
 */
public class PlickerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceService.init(this);
        DatabaseOperations.init(this);
    }
}
