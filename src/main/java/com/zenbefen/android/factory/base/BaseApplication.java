package com.zenbefen.android.factory.base;

import android.app.Application;

import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.variable.Variable;

import net.tsz.afinal.FinalDb;

/**
 * The app: loads the configuration and the screen width when it starts.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;
    private FinalDb finalDb;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ConfigureUtils.init(this);
        Variable.WIDTH = getResources().getDisplayMetrics().widthPixels;
    }

    /** The app's database, opened on first use. */
    public synchronized FinalDb getFinalDb() {
        if (finalDb == null) {
            finalDb = FinalDb.create(this, "zenbefen.db");
        }
        return finalDb;
    }
}
