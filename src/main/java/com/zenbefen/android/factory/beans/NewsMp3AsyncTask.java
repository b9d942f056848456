package com.zenbefen.android.factory.beans;

import android.os.AsyncTask;

import com.zenbefen.android.factory.bean.NewsMp3Bean;
import com.zenbefen.android.factory.util.Util;

/**
 * Records a downloaded news mp3 in the app's database, off the main thread.
 */
public class NewsMp3AsyncTask extends AsyncTask<Void, Void, Void> {

    private final NewsMp3Bean mp3;

    public NewsMp3AsyncTask(String id, String indexpic, String title, String path) {
        mp3 = new NewsMp3Bean(id, indexpic, title, path);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Util.getFinalDb().save(mp3);
        return null;
    }
}
