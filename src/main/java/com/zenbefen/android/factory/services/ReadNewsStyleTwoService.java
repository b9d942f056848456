/*
 * A bound reading service that builds the same float and expanded views as the style-one variant
 * but inflates a different menu layout. It stores the binding intent so its dismiss button can
 * stop the service. Its settings button opens the style-two settings activity without collapsing
 * the menu. Its download button calls the inherited DownLoadNewsFile, and every click first goes
 * through the base handler.
 */
package com.zenbefen.android.factory.services;

import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.BDTTsDialogStyleTwoActivity;
import com.zenbefen.android.factory.compbaiduspeech.R;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.views.floatwindow.FloatWindows;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class ReadNewsStyleTwoService extends ReadNewsService implements View.OnClickListener {
    /**
     * Holds the intent from onBind; it stays null until a client binds and is later passed to
     * stopService.
     */
    private Intent mReadNewsStyleTwoIntent;


    @Override
    public void onCreate() {
        super.onCreate();
        initFloatWindows();


    }


    @Override
    public IBinder onBind(Intent intent) {
        mReadNewsStyleTwoIntent = intent;
        // The "sign" extra is read from the stored intent, the same one later handed to
        // stopService.
        sign = mReadNewsStyleTwoIntent.getStringExtra("sign");
        return new NewsBinder();
    }


    public class NewsBinder extends Binder {
        public ReadNewsStyleTwoService getService() {
            return ReadNewsStyleTwoService.this;
        }

    }

    public void initFloatWindows() {
        initSpreadView();
        initFloatView();
        mDataRequestUtil = DataRequestUtil.getInstance(this);
        mFloatWindows = new FloatWindows(this);
        mFloatWindows.setFloatView(mFloatView);
        mFloatWindows.setSpreadView(mSpreadView);
    }


    protected void initSpreadView() {
        // This layout has no news icon, so menu_news_iv is not looked up or wired here.
        mSpreadView = LayoutInflater.from(this).inflate(R.layout.news_speech_menu_style_two_layout, null);
        close_spread_iv = (ImageView) mSpreadView.findViewById(R.id.close_spread_iv);
        close_spread_iv.setOnClickListener(this);
        menu_news_title_tv = (TextView) mSpreadView.findViewById(R.id.menu_news_title_tv);
        menu_back_iv = (ImageView) mSpreadView.findViewById(R.id.menu_back_iv);
        menu_back_iv.setOnClickListener(this);
        menu_resume_iv = (ImageView) mSpreadView.findViewById(R.id.menu_resume_iv);
        menu_resume_iv.setOnClickListener(this);
        menu_go_iv = (ImageView) mSpreadView.findViewById(R.id.menu_go_iv);
        menu_go_iv.setOnClickListener(this);
        menu_download_iv = (ImageView) mSpreadView.findViewById(R.id.menu_download_iv);
        menu_download_iv.setOnClickListener(this);
        menu_setting_iv = (ImageView) mSpreadView.findViewById(R.id.menu_setting_iv);
        menu_setting_iv.setOnClickListener(this);
        menu_dismiss_iv = (ImageView) mSpreadView.findViewById(R.id.menu_dismiss_iv);
        menu_dismiss_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Click handling starts with super so the shared buttons keep their behavior. The branches
        // below add settings, dismiss and download handling for this style.
        super.onClick(v);
        if (v.getId() == R.id.menu_setting_iv) {
            Intent intent = new Intent(this, BDTTsDialogStyleTwoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (v.getId() == R.id.menu_dismiss_iv) {
            // stopService only requests a stop; Android keeps a service alive while clients are
            // still bound to it.
            stopService(mReadNewsStyleTwoIntent);
        } else if (v.getId() == R.id.menu_download_iv) {
            // DownLoadNewsFile is not declared in this class, so the call goes to the inherited
            // implementation.
            DownLoadNewsFile();
        }
    }


}
