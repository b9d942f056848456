/*
 * Lets the user download an offline speech package, shows its progress, then installs it into the
 * directory held in BDTTsUtils.mSampleDirPath. onCreateView binds the views and captures that
 * directory in filepath. A tap on the download button calls downLoadSpeech, whose success callback
 * renames the archive to a fixed name, unzips it in place and posts message 0 to mHandler two
 * seconds later. The handler copies a license asset into the extracted folder and dismisses the
 * dialog. The close button dismisses at any time and drops the pending message; mCanDownload lets
 * a dialog instance start only one download.
 */
package com.zenbefen.android.factory.popuwindows;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.compbaiduspeech.R;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.utils.BDTTsUtils;
import com.zenbefen.android.factory.utils.ZIP;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DownLoadSpeechDialog extends DialogFragment implements View.OnClickListener {
    private TextView hint_content_tv, download_value_tv, download_speech_tv;
    private RelativeLayout mRootLayout;
    private LinearLayout download_ll;
    private ImageView dismiss_iv;
    private ProgressBar download_pb;
    /**
     * Static, so every instance shares it. It is assigned in onCreateView, which always runs
     * before a click can start a download, so the callbacks see it set.
     */
    private static String filepath;
    /**
     * Cleared on the first download tap and never set back in this class, so further taps on the
     * same dialog do nothing.
     */
    private boolean mCanDownload = true;

    @Override
    public void onAttach(Context context) {
        Log.i("TAG", "onAttach");
        super.onAttach(context);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i("TAG", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.i("TAG", "onCreate");
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.i("TAG", "onCreateDialog");
        // The dialog uses the fragment's theme, and outside touches are turned off so a stray tap
        // cannot close it mid-download.
        Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.setCanceledOnTouchOutside(false);
        return dialog;

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("TAG", "onCreateView");
        // Window features must be requested before content is added, and DialogFragment attaches
        // this view to the dialog only after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The cast expects inflate to return the layout's RelativeLayout root, which happens when
        // container is null; a non-null container would be returned instead.
        mRootLayout = (RelativeLayout) inflater.inflate(R.layout.download_layout, container);
        initView();
        filepath = BDTTsUtils.mSampleDirPath;
        return mRootLayout;
    }

    /**
     * Both the close icon and the download button route their clicks to this fragment's onClick.
     */
    public void initView() {
        dismiss_iv = (ImageView) mRootLayout.findViewById(R.id.dismiss_iv);
        dismiss_iv.setOnClickListener(this);
        download_speech_tv = (TextView) mRootLayout.findViewById(R.id.download_speech_tv);
        download_speech_tv.setOnClickListener(this);
        hint_content_tv = (TextView) mRootLayout.findViewById(R.id.hint_content_tv);
        download_ll = (LinearLayout) mRootLayout.findViewById(R.id.download_ll);
        download_pb = (ProgressBar) mRootLayout.findViewById(R.id.download_pb);
        download_value_tv = (TextView) mRootLayout.findViewById(R.id.download_value_tv);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dismiss_iv) {
            // Removing message 0 stops the delayed post-unzip step from running after the user
            // closes the dialog.
            dismiss();
            if (mHandler != null) {
                mHandler.removeMessages(0);
            }
        } else if (v.getId() == R.id.download_speech_tv) {
            // The flag is cleared before anything else, so a second tap arriving during the
            // download falls through here.
            if (mCanDownload) {
                mCanDownload = false;
                // The hint is swapped for the progress row, and the button gets the gray
                // background to show it is busy.
                download_ll.setVisibility(View.VISIBLE);
                hint_content_tv.setVisibility(View.GONE);
                download_speech_tv.setText("正在下载");
                download_speech_tv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_down_load_gray_bg));

                downLoadSpeech();
            }

        }

    }

    /**
     * 下载离线包
     */
    public void downLoadSpeech() {
        String downloadUrl = "http://bos.nj.bpc.baidu.com/v1/audio/offline_femal+male.zip";
        String target = "offline_femal+male";
        // Three callbacks are passed: the downloaded file, an error message and a percentage. The
        // target folder name matches the subfolder used later for the license copy.
        DataRequestUtil.getInstance(getContext()).downLoad(downloadUrl, filepath, target, new DataRequestUtil.FileResponseListener() {
            @Override
            public void successResponse(File file) {
                download_value_tv.setText("正在解压");

                try {

                    // The file is renamed to a fixed archive name inside filepath. The unzip and
                    // the delayed message run only if renameTo returns true.
                    File f = new File(filepath + File.separator + "baiduTTs.zip");
                    if (file.renameTo(f)) {
                        Log.i("TAG", "file" + file.getPath());
                        ZIP.UnZipFolder(filepath + File.separator + "baiduTTs.zip", filepath);
                        // The install step runs 2000 ms after the unzip returns.
                        mHandler.sendEmptyMessageDelayed(0, 2000);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String errorMessage) {

            }
        }, new DataRequestUtil.ProgressResponseListener() {
            @Override
            public void progressResponse(int percent) {
                // One percentage drives both the bar and the label; for example 42 sets the bar to
                // 42 and the text to "42%".
                download_pb.setProgress(percent);
                download_value_tv.setText(percent + "%");
            }
        });

    }

    /**
     * Copies the asset named source to the path dest. When isCover is false, an existing dest is
     * left untouched; the condition reduces to isCover || !file.exists(). Errors are printed and
     * swallowed, and both streams are closed in finally whatever happens.
     */
    private void copyFromAssetsToSdcard(boolean isCover, String source, String dest) {
        File file = new File(dest);
        if (isCover || (!isCover && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = getResources().getAssets().open(source);
                fos = new FileOutputStream(dest);
                byte[] buffer = new byte[1024];
                int size = 0;
                // read returns -1 at end of stream, so the loop stops only then. A 0-byte read
                // just writes nothing and keeps going.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The fragment may have been dismissed during the two-second delay. The
                    // isAdded check skips the asset copy and the view updates, which would need a
                    // context and a live dialog.
                    if (!isAdded()) {
                        break;
                    }
                    // Passing false keeps any license file already in the extracted folder.
                    copyFromAssetsToSdcard(false, "temp_license", BDTTsUtils.mSampleDirPath + "/offline_femal+male/temp_license");
                    download_value_tv.setText("解压完成");
                    download_speech_tv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_down_load_bg));

                    dismiss();
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing by
            // default.
            return false;
        }
    });

}
