/*
 * Binds to one of two news-reading services and passes calls on to it. BindSercice records the
 * style in a static field and binds using one shared static ServiceConnection. When the system
 * connects, onServiceConnected reads that same style to cast the binder and stores the service in
 * the static mReadNewsService. Calls such as InitDataByIdView and DownLoadFile then go to that
 * service, so they must wait for the connection. UnBindServices releases the binding with the same
 * connection object.
 */
package com.zenbefen.android.factory.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.zenbefen.android.factory.popuwindows.DownLoadSpeechDialog;
import com.zenbefen.android.factory.services.ReadNewsService;
import com.zenbefen.android.factory.services.ReadNewsStyleOneService;
import com.zenbefen.android.factory.services.ReadNewsStyleTwoService;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class ReflectServices {

    public static ReadNewsService mReadNewsService;
    private static Intent mServiceIntent;
    private DownLoadSpeechDialog mDownLoadSpeechDialog;
    /**
     * Written by BindSercice and read later in onServiceConnected. A value of 1 means the
     * style-two service and any other value the style-one service; both places test it the same
     * way, so the binder cast matches the service that was bound.
     */
    private static int mReadNewsStyle;
    private static ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 当成功调用bindService()后会回调该方法.
            if (mReadNewsStyle == 1) {
                mReadNewsService = ((ReadNewsStyleTwoService.NewsBinder) service).getService();
            } else {
                mReadNewsService = ((ReadNewsStyleOneService.NewsBinder) service).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // 当service异常挂掉时，会回调该方法，但是调用unbindService时不会
        }
    };

    public void BindSercice(Context context, int ReadNewsStyle, String sign) {
        mReadNewsStyle = ReadNewsStyle;
        if (mReadNewsStyle == 1) {
            mServiceIntent = new Intent(context, ReadNewsStyleTwoService.class);
        } else {
            mServiceIntent = new Intent(context, ReadNewsStyleOneService.class);
        }
        mServiceIntent.putExtra("sign", sign);
        // BIND_AUTO_CREATE starts the service if it is not running. The connection arrives later
        // through the callback, so mReadNewsService may still be null when this returns on a first
        // bind.
        context.bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public boolean mCidEqualId(String cid) {
        return ReadNewsService.mCid.equals(cid);
    }

    public void InitDataByIdView(String mCid, String columnId) {
        Log.i("TAG", "id" + mCid + "Column_id" + columnId);
        // Needs the service to be connected first, since mReadNewsService is used here without a
        // null check.
        mReadNewsService.initDataByIdView(mCid, columnId);
        mReadNewsService.show();
    }

    public boolean ExitsSpeechFile() {
        return BDTTsUtils.ExitsSpeechFile();
    }

    /**
     * Builds a new dialog on every call and shows it under the tag downloadspeechdialog.
     */
    public void InitDownLoadSpeechDialog(FragmentManager fm) {
        mDownLoadSpeechDialog = new DownLoadSpeechDialog();
        mDownLoadSpeechDialog.show(fm, "downloadspeechdialog");
    }
    public void UnBindServices(Context context){
        context.unbindService(mServiceConnection);
    }

    public void CloseServices(Context context){
        // Unlike the other forwarding methods, this one allows for a service that never connected.
        if(mReadNewsService!=null) {
            mReadNewsService.closeFloatView();
        }
    }

    public void DownLoadFile(){
        mReadNewsService.DownLoadNewsFile();
    }

}
