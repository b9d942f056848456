/*
 * Reads news articles aloud as a background service controlled from a floating window, using a
 * speech engine wrapped by BDTTsUtils. initDataView or initDataByIdView loads a column's saved
 * record from the local database and parses its audio list into items. It then picks one item,
 * updates the window's views and fetches the article detail. getNewsDetailsDatas joins the detail
 * fields into one text, splits it into synthesis segments and restarts the engine on them. The
 * synthesizer listener tracks which segment is playing, and in continuous mode it hands the next
 * position to mHandler, which loads the following item. Bus events change voice, speed, mode and a
 * sleep timer, and a phone-state listener pauses reading during calls.
 */
package com.zenbefen.android.factory.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.bean.NewsDetailBean;
import com.zenbefen.android.factory.bean.NewsHistoryBean;
import com.zenbefen.android.factory.beans.NewsMp3AsyncTask;
import com.zenbefen.android.factory.compbaiduspeech.R;
import com.zenbefen.android.factory.ui.views.imageview.CircleImageView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataConvertUtil;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.DetailJsonUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.PermissionUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.event.EventBean;
import com.zenbefen.android.factory.util.event.EventUtil;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.utils.BDTTsUtils;
import com.zenbefen.android.factory.utils.SpareStringUtils;
import com.zenbefen.android.factory.views.floatwindow.FloatWindows;
import com.zenbefen.android.factory.views.floatwindow.util.FloatViewUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class ReadNewsService extends Service implements View.OnClickListener{
    /**
     * True while reading plays and false after a pause. The resume button and the phone listener
     * flip it. Being static, it is shared by every instance of the class.
     */
    protected static boolean mState_Start =true;
    /**
     * Continuous mode: when true, reaching the end of the last segment advances to the next item.
     * It is set by the "more_start" event and cleared by "one_start".
     */
    protected static boolean mMore_Start =false;
    protected static boolean mIsMan_Speech=true;
    protected BDTTsUtils mBdtTsUtils;
    protected DataRequestUtil mDataRequestUtil;
    public NewsDetailBean mNewsDetailBean;
    /**
     * Id of the segment that started speaking most recently. The code parses ids as indexes into
     * mSpeechSynthesizeBagList, and voice and speed changes resume from this index. It is reset to
     * "0" for each new article.
     */
    protected String mLastUtteranceId = "0";
    /**
     * Holds the last segment's id once the second-to-last segment finishes;
     * onSpeechProgressChanged compares it to detect the end of the article.
     */
    protected String mEndUtteranceId = "";
    protected String mCurrentId;
    /**
     * Index of the current item in mNewsHistoryBeenList. Back, forward and continuous mode wrap it
     * within 0..MaxList-1.
     */
    protected int mCurrentPostion = 0;
    protected String mUrl;
    protected String mColumnId = "";
    /**
     * Segment count of the article being read, taken from mSpeechSynthesizeBagList.
     */
    public int mSpeechMaxList;
    protected String sign;
    /**
     * Static segment list for the current article. The speed and voice tasks read it, and
     * onDestroy clears it and sets it to null.
     */
    public static List<SpeechSynthesizeBag> mSpeechSynthesizeBagList;
    /**
     * Audio id of the item being read; "000" means nothing is playing. It is reset on article end
     * and on closeFloatView.
     */
    public  static String mCid="000";
    /**
     * findviews
     */
    protected ImageView menu_download_iv;
    protected ImageView menu_back_iv;
    protected ImageView menu_setting_iv;
    protected ImageView menu_resume_iv;
    protected ImageView menu_go_iv;
    protected ImageView close_spread_iv;
    protected TextView menu_news_title_tv;
    protected ImageView menu_news_iv;
    protected ImageView menu_dismiss_iv;
    protected CircleImageView float_view_cv;
    /**
     * Downloaded audio is stored under this root in the NewsDetailMp3 folder, with each file named
     * by article title plus ".mp3".
     */
    private String mFilePath = Environment.getExternalStorageDirectory().toString();
    private String mFileName = "NewsDetailMp3";
    /**
     * Read from config "attrs/readNewsStyle", default 0. A value of 1 selects the
     * news_float_read_* icons and any other value selects the float_view_* icons.
     */
    protected int ServiceStyle;
    /**
     * Size of the current audio list, used as the wrap bound for positions.
     */
    public  int MaxList;
    private int mInitialCallState;
    protected SpeechSynthesizerListener mSpeechSynthesizerListener=new SpeechSynthesizerListener() {
        @Override
        public void onSynthesizeStart(String utteranceId) {

        }

        @Override
        public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {

        }

        @Override
        public void onSynthesizeFinish(String utteranceId) {

        }

        @Override
        public void onSpeechStart(String utteranceId) {
            mLastUtteranceId=utteranceId;

        }

        // Advances only when three things hold: the last segment is marked as the end, the
        // progress equals that segment's text length, and continuous mode is on. For example, with
        // 5 segments the end id is "4", so once segment 4 reaches its full length the position
        // moves on; with MaxList=3, position 2 wraps to 0.
        @Override
        public void onSpeechProgressChanged(String utteranceId, int progress) {
            if(mEndUtteranceId.equals(String.valueOf(mSpeechMaxList-1))&&mSpeechSynthesizeBagList.get(Integer.valueOf(utteranceId)).getText()
                    .length()==progress&&mMore_Start){
                mCurrentPostion++;
                if(mCurrentPostion>MaxList-1){
                    mCurrentPostion=0;
                }
                // The new position travels in message.what. The reload therefore runs on
                // mHandler's thread rather than inside the synthesizer callback.
                Message message=new Message();
                message.what=mCurrentPostion;
                mHandler.removeCallbacks(null);
                mHandler.sendMessage(message);

            }
        }

        @Override
        public void onSpeechFinish(String utteranceId) {

            // Fires when the second-to-last segment finishes, e.g. "3" of 5, and marks "4" as the
            // end id. With a single segment the target id is "-1", so this branch does not run.
            if(utteranceId.equals(String.valueOf(mSpeechMaxList-2))){
                mEndUtteranceId =String.valueOf(Integer.valueOf(utteranceId)+1);
                mCid="000";
                EventUtil.getInstance().post(ReadNewsService.class.getSimpleName(), "finsh_state",null);
              }
        }

        @Override
        public void onError(String utteranceId, SpeechError error) {

        }
    };
    /**
     * Download state: 0 idle, 1 downloading, 2 saved. A value of 1 shows the loading icon and
     * blocks a second download.
     */
    private int LoadState;
    /**
     * Each message's what is a list position, which is reloaded in the current column.
     */
    protected Handler mHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            initDataView(msg.what,mColumnId);
            return false;
        }
    });
    protected View mFloatView;
    protected View mSpreadView;
    public CountDownTimer mCountDownTimer;
    public ArrayList<NewsHistoryBean> mNewsHistoryBeenList;
    public NewsHistoryBean mNewsHistoryBean;
    protected FloatWindows mFloatWindows;
    /**
     * 电话状态
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                default:
                    if(mState_Start &&mBdtTsUtils!=null){
                        mBdtTsUtils.pause();
                        mState_Start =false;
                        ThemeUtil.setImageResource(BaseApplication.getInstance(), menu_resume_iv,ServiceStyle==1?R.drawable.news_float_read_stop:R.drawable.float_view_start);
                    }
                    break;
            }
        }
    };
    private TelephonyManager mTelephonyManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The engine is built on a background task, so mBdtTsUtils can still be null briefly after
        // onCreate; onDestroy and the phone listener check for that.
        new InitAsyncTask().execute();
        ServiceStyle= ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.config_map,"attrs/readNewsStyle","0"));
        EventUtil.getInstance().register(this);
        // The URL ends with "&id=" so that an item's audio id can be appended to form the detail
        // request.
        mUrl= ConfigureUtils.getUrl(ConfigureUtils.api_map,"publish/detail_url")+"&id=";
        // The call listener is registered only with phone permission; onDestroy unregisters it
        // when mTelephonyManager was set.
        if(PermissionUtil.Phone(getApplicationContext())){
            mTelephonyManager=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
            mTelephonyManager.listen(mPhoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBdtTsUtils!=null)
           mBdtTsUtils.releaseSource();
        EventUtil.getInstance().unregister(this);
        ReleaseCountDownTimer();
        if(mHandler!=null){
            // Drops pending position messages so that a queued message cannot reload an item after
            // destruction.
            mHandler.removeCallbacksAndMessages(null);
            mHandler=null;
        }
        if(mSpeechSynthesizeBagList!=null){
            mSpeechSynthesizeBagList.clear();
            mSpeechSynthesizeBagList=null;
        }
        if(mTelephonyManager!=null&&mPhoneStateListener!=null){
            mTelephonyManager.listen(mPhoneStateListener,PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Builds the engine only if the listener exists and passes that listener in, so speech
     * callbacks reach this service.
     */
    protected void initBDTTS() {
        if(mSpeechSynthesizerListener!=null) {
            mBdtTsUtils = new BDTTsUtils(this,mSpeechSynthesizerListener);
            mBdtTsUtils.initialTts();
        }
    }
    protected void initFloatView() {
        mFloatView = LayoutInflater.from(this).inflate(R.layout.layout_float, null);
        float_view_cv=(CircleImageView)mFloatView.findViewById(R.id.float_view_cv);
    }
    /**
     * Selects item position in a column, refreshes the title, image and icons, and starts reading
     * it. The list and MaxList are reloaded on every call. If position is not below the list size,
     * only the fields are updated and nothing is read.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void initDataView(int position,String columnid){
        mCurrentPostion=position;
        mNewsHistoryBean=getSavedBean(columnid);
        mNewsHistoryBeenList=getAudioList(columnid);
        mColumnId=columnid;
        MaxList=mNewsHistoryBeenList.size();
          if(position<mNewsHistoryBeenList.size()){
            NewsHistoryBean newsHistoryBean=mNewsHistoryBeenList.get(position);
            if(newsHistoryBean!=null){
                mCid=newsHistoryBean.getAudioid();
                mCurrentId=newsHistoryBean.getCid();
                ThemeUtil.setImageResource(this, menu_resume_iv,ServiceStyle==1?R.drawable.news_float_read_play:R.drawable.float_view_resum);
                // The download icon shows "open" when the mp3 already exists; otherwise it shows
                // loading or download depending on LoadState.
                if(isExistFile(newsHistoryBean)){
                    if(menu_download_iv != null){
                        ThemeUtil.setImageResource(this, menu_download_iv, R.drawable.news_float_read_open);
                    }
                }else {
                    if(menu_download_iv != null){
                        ThemeUtil.setImageResource(this, menu_download_iv, LoadState==1?R.drawable.news_float_read_loading:R.drawable.news_float_read_download);
                    }
                }
                float_view_cv.setImageResource(R.drawable.news_float_read);
                if(menu_news_iv!=null){
                    ImageLoaderUtil.loadingImg(this,newsHistoryBean.getUrl(),menu_news_iv,0);
                }
                menu_news_title_tv.setText(newsHistoryBean.getTitle());
                getNewsDetailsDatas(mUrl+newsHistoryBean.getAudioid());
            }
        }
    }
    /**
     * Like initDataView, but it finds the item by audio id and also posts the new position. Every
     * matching entry triggers a fetch, so with duplicates the last match sets the position. If
     * nothing matches, only the list, MaxList and column are updated.
     */
    public void initDataByIdView(String id,String columnid){
        mNewsHistoryBeenList=getAudioList(columnid);
        MaxList=mNewsHistoryBeenList.size();
        mColumnId=columnid;
        for(int i=0;i<mNewsHistoryBeenList.size();i++){
            Log.i("TAG",mNewsHistoryBeenList.get(i).getAudioid()+":::"+mNewsHistoryBeenList.get(i).getCid());
            if(mNewsHistoryBeenList.get(i).getAudioid().equals(id)){
                mCurrentPostion=i;
                Log.i("TAG","mCurrentPostion"+i);
                NewsHistoryBean newsHistoryBean=mNewsHistoryBeenList.get(i);
                if(newsHistoryBean!=null){
                    mCurrentId=newsHistoryBean.getCid();
                    mCid=newsHistoryBean.getAudioid();
                    ThemeUtil.setImageResource(this, menu_resume_iv,ServiceStyle==1?R.drawable.news_float_read_play:R.drawable.float_view_resum);
                    if(isExistFile(newsHistoryBean)){
                        if(menu_download_iv != null){
                            ThemeUtil.setImageResource(this, menu_download_iv, R.drawable.news_float_read_open);
                        }
                    }else {
                        if(menu_download_iv != null){
                            ThemeUtil.setImageResource(this, menu_download_iv, LoadState==1?R.drawable.news_float_read_loading:R.drawable.news_float_read_download);
                        }
                    }
                    float_view_cv.setImageResource(R.drawable.news_float_read);
                    if(menu_news_iv!=null){
                        ImageLoaderUtil.loadingImg(this,newsHistoryBean.getUrl(),menu_news_iv,0);
                    }
                    menu_news_title_tv.setText(newsHistoryBean.getTitle());
                    getNewsDetailsDatas(mUrl+newsHistoryBean.getAudioid());
                    EventPostPosition();
                }
            }
        }
    }
    /**
     * Does nothing while mFloatWindows is null; dismiss follows the same rule.
     */
    public  void show(){
        if(mFloatWindows!=null){
            mFloatWindows.show();
        }
    }
    public void dismiss(){
        if(mFloatWindows!=null){
            mFloatWindows.dismiss();
        }
    }

    /**
     * Builds the spoken text in order: title, publish time, "来源" plus source, brief, then body. It
     * splits that text into segments, then stops, releases and re-initialises the engine before
     * queueing them, so the previous article's queue is dropped. Request errors are ignored, and
     * playback of the earlier article is then left as it was.
     */
    public void getNewsDetailsDatas(String url) {
        FloatViewUtil.closeFloatViewAndSerivce(this);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                try {
                    mNewsDetailBean = DetailJsonUtil.getNewsDetailContent(response);
                    if (mNewsDetailBean != null) {
                        StringBuilder builder = new StringBuilder(mNewsDetailBean.getTitle());
                        // The time is appended only when it is non-empty and not "0". A conversion
                        // failure is swallowed so that reading proceeds without a date.
                        if (!Util.isEmpty(mNewsDetailBean.getPublish_time()) && !"0".equals(mNewsDetailBean.getPublish_time())) {
                            try {
                                builder.append(DataConvertUtil.timestampToString(DataConvertUtil.timestampToLong(mNewsDetailBean.getPublish_time()), "yyyy-MM-dd HH:mm:ss"));
                            } catch (Exception ex) {

                            }
                        }
                        if (!Util.isEmpty(mNewsDetailBean.getSource())) {
                            builder.append("来源");
                            builder.append(mNewsDetailBean.getSource());
                        }
                        if (!Util.isEmpty(mNewsDetailBean.getBrief())) {
                            builder.append(mNewsDetailBean.getBrief());
                        }
                        builder.append(mNewsDetailBean.getContent_read());
                          mSpeechSynthesizeBagList = SpareStringUtils.getSpeechSynthesizeBagList(builder.toString());
                        mSpeechMaxList=mSpeechSynthesizeBagList.size();
                        mLastUtteranceId = "0";

                        if (mSpeechSynthesizeBagList != null) {
                            mBdtTsUtils.stop();
                            mBdtTsUtils.releaseSource();
                            mBdtTsUtils.initialTts();
                            mBdtTsUtils.batchSpeak(mSpeechSynthesizeBagList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String errorInfo) {

            }
        });
    }

    /**
     * Returns the first saved record whose columnname equals columnid, or null when none match.
     */
    public NewsHistoryBean getSavedBean(String columnid) {
        // quotes are doubled so the value cannot break out of the SQL literal
        List<NewsHistoryBean> mNewsHistoryBeen = Util.getFinalDb().findAllByWhere(NewsHistoryBean.class,
                "columnname='" + String.valueOf(columnid).replace("'", "''") + "'");
        if (null != mNewsHistoryBeen && mNewsHistoryBeen.size() > 0) {
            return mNewsHistoryBeen.get(0);
        }
        return null;
    }
    /**
     * Parses the saved record's audio_list, a ";"-separated string of JSON objects, into beans in
     * stored order. For example, "{...};{...}" yields two items, and an empty field yields an
     * empty list. Each getSavedBean call runs its own database query.
     */
    protected ArrayList<NewsHistoryBean> getAudioList(String columnid) {
        ArrayList<NewsHistoryBean>list=new ArrayList<>();
        if(!Util.isEmpty(getSavedBean(columnid).getAudio_list())){
            String[] items=getSavedBean(columnid).getAudio_list().split(";");
            for(String string:items){
                NewsHistoryBean bean=JsonUtil.getJsonByTypeReference(string,new TypeReference<NewsHistoryBean>() {
                });
                list.add(bean);
            }
        }

        return list;
    }
    /**
     * Back and forward wrap around the list. With MaxList=4, back from 0 goes to 3 and forward
     * from 3 goes to 0. Both reload the item, post "refrash_icon" and show the playing icon.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.close_spread_iv){
            mFloatWindows.closeSpreadView();
        }else if(v.getId()==R.id.menu_back_iv){
            mCurrentPostion--;
            if(mCurrentPostion<0){
                mCurrentPostion=MaxList-1;
            }
            initDataView(mCurrentPostion,mColumnId);
            EventUtil.getInstance().post(ReadNewsService.class.getSimpleName(), "refrash_icon",null);
            ThemeUtil.setImageResource(this, menu_resume_iv, ServiceStyle==1?R.drawable.news_float_read_play:R.drawable.float_view_resum);
         }else if(v.getId()==R.id.menu_resume_iv){
            // Toggles between pause and resume and keeps mState_Start and the icon in step with
            // the engine.
            if(mState_Start){
                mBdtTsUtils.pause();
                mState_Start=false;
                ThemeUtil.setImageResource(this, menu_resume_iv, ServiceStyle==1?R.drawable.news_float_read_stop:R.drawable.float_view_start);
            }else{
                mState_Start=true;
                mBdtTsUtils.resume();
                ThemeUtil.setImageResource(this, menu_resume_iv, ServiceStyle==1?R.drawable.news_float_read_play:R.drawable.float_view_resum);

            }
        }else if(v.getId()==R.id.menu_go_iv){
            mCurrentPostion++;
            if(mCurrentPostion>MaxList-1){
                mCurrentPostion=0;
            }
            initDataView(mCurrentPostion,mColumnId);
            EventUtil.getInstance().post(ReadNewsService.class.getSimpleName(), "refrash_icon",null);
            ThemeUtil.setImageResource(this, menu_resume_iv, ServiceStyle==1?R.drawable.news_float_read_play:R.drawable.float_view_resum);
        }else if(v.getId()==R.id.menu_download_iv){
        }else if(v.getId()==R.id.menu_dismiss_iv){
            closeFloatView();
        }else if(v.getId()==R.id.menu_news_iv){
            mFloatWindows.closeSpreadView();
        }
    }
    /**
     * Posts "finsh_state", releases the engine, clears both ids and hides the window. It then
     * posts "refrashitem" with the now-empty mCurrentId.
     */
    public void closeFloatView() {
        EventUtil.getInstance().post(ReadNewsService.class.getSimpleName(), "finsh_state",null);
        mBdtTsUtils.releaseSource();
        mCurrentId="";
        mCid="000";
        dismiss();
        EventPostPosition();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBean event) {
        if (EventUtil.isEvent(event, "BDTTsDialogActivity","speech_man")) {
            new SpeechAsyncTask("男声").execute();
            ThemeUtil.setImageResource(this, menu_resume_iv,ServiceStyle==1?R.drawable.news_float_read_play:R.drawable.float_view_resum);
        }else if(EventUtil.isEvent(event,"BDTTsDialogActivity","speech_female")){
            new SpeechAsyncTask("女声").execute();
            ThemeUtil.setImageResource(this, menu_resume_iv, ServiceStyle==1?R.drawable.news_float_read_play:R.drawable.float_view_resum);
        }else if(EventUtil.isEvent(event,"BDTTsDialogActivity","source")) {
            int value=(Integer)event.object;
            new SpeechSpeedTask(value+"").execute();
        }else if(EventUtil.isEvent(event,"BDTTsDialogActivity","one_start")){
            mMore_Start=false;
        }else if(EventUtil.isEvent(event,"BDTTsDialogActivity","more_start")){
            mMore_Start=true;
        }else if(EventUtil.isEvent(event,"BDTTsDialogActivity","Timer")){
            String value=(String)event.object;
            if(value.equals("close")){
                ReleaseCountDownTimer();
            }else if(value.equals("15")){
                CountDownTimer(1000*60*15);
            }else if(value.equals("30")){
                CountDownTimer(1000*1800);
            }else if(value.equals("60")){
                CountDownTimer(1000*3600);
            }else if(value.equals("90")){
                CountDownTimer(1000*5400);
            }
        }
    }
    /**
     * Applies a new speed and restarts from the segment last started. With 10 segments and
     * mLastUtteranceId "3", it queues subList(3,10), seven segments. It does nothing when no
     * article is loaded.
     */
    public class SpeechSpeedTask extends AsyncTask<Integer,Integer,Integer>{
        public String mValue;
        public SpeechSpeedTask(String value) {
            this.mValue=value;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            if(mSpeechSynthesizeBagList!=null){
                // The new speed is set before the engine is stopped, released and re-initialised,
                // so the fresh engine picks it up.
                mBdtTsUtils.setChangeSpeech(mValue);
                mBdtTsUtils.stop();
                mBdtTsUtils.releaseSource();
                mBdtTsUtils.initialTts();
                mBdtTsUtils.batchSpeak(mSpeechSynthesizeBagList.subList(Integer.valueOf(mLastUtteranceId),mSpeechSynthesizeBagList.size()));

            }
            return null;
        }
    }
    /**
     * Switches the voice, rebuilds the engine and resumes from the segment last started, in the
     * same way as the speed task.
     */
    public class SpeechAsyncTask extends AsyncTask<Integer,Integer,Integer> {
        public String mValue;
        public SpeechAsyncTask(String value) {
            this.mValue=value;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            if(mSpeechSynthesizeBagList!=null){
                mBdtTsUtils.setSpeekModel_cn(mValue);
                mBdtTsUtils.releaseSource();
                mBdtTsUtils.initialTts();
                mBdtTsUtils.batchSpeak(mSpeechSynthesizeBagList.subList(Integer.valueOf(mLastUtteranceId),mSpeechSynthesizeBagList.size()));

            }
            return null;
        }
    }
    /**
     * Creates and initialises the engine off the main thread; onCreate starts it.
     */
    public  class InitAsyncTask extends AsyncTask<Integer,Integer,Integer>{
        @Override
        protected Integer doInBackground(Integer... params) {
            initBDTTS();
            return null;
        }
    }

    //判断是否已经下载离线文件
    private boolean isExistFile(NewsHistoryBean newsHistoryBean) {
        // Creating the folder when it is missing is a side effect of this check. The result is
        // true only when the title-named mp3 resolves inside that folder and exists.
        File file = new File(mFilePath, mFileName);
        if (!file.exists()) {
            file.mkdirs();
        }
        File targetfile = new File(file.getPath() + File.separator + newsHistoryBean.getTitle() + ".mp3");
        return isInsideFolder(file, targetfile) && targetfile.exists();
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. The trailing
     * separator stops a sibling such as "NewsDetailMp3x" from matching the prefix. An IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(File folder, File target) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Downloads the current article's voice_read audio into the folder as title.mp3. If the file
     * already exists, it opens the audio cache page instead. It returns without doing anything
     * when the URL is null or a download is already running.
     */
    public void  DownLoadNewsFile(){
        final String url =mNewsDetailBean.getVoice_read();
        if(url!=null){
            Log.i("TAG","url::"+url);
            File file = new File(mFilePath, mFileName);
            if (!file.exists()) {
                file.mkdirs();
            }
            final File targetfile = new File(file.getPath() + File.separator + mNewsDetailBean.getTitle() + ".mp3");
            // The bare title is checked too, because the downloader is given the title as the name
            // for the file it writes.
            if (!isInsideFolder(file, targetfile)
                    || !isInsideFolder(file, new File(file.getPath() + File.separator + mNewsDetailBean.getTitle()))) {
                return;
            }
            if (targetfile.exists()) {
                Go2Util.goTo(this, Go2Util.join(sign, "ModUserCenterAudioCache",null), "", "", null);
            }else {
                if (LoadState==1){
                    return ;
                }
                if (mNewsDetailBean != null) {
                    LoadState = 1;
                    if(menu_download_iv != null) {
                        ThemeUtil.setImageResource(this, menu_download_iv, R.drawable.news_float_read_loading);
                    }
                    // Values are copied into finals because the listener runs later, after
                    // mNewsDetailBean may have been replaced by the next article.
                    final String id=mNewsDetailBean.getId();
                    final String title=mNewsDetailBean.getTitle();
                    final String indexpic=mNewsDetailBean.getIndexpic();
                    final String path=file.getPath();
                    DataRequestUtil.getInstance(this).downLoad(url,file.getPath(), title, new DataRequestUtil.FileResponseListener() {
                        @Override
                        public void successResponse(File downloadedFile) {
                            // The state becomes 2 and the record is written only when the rename
                            // succeeds. A failed rename sets LoadState back to 0.
                            if (downloadedFile.renameTo(targetfile)) {
                                LoadState = 2;
                                ToastDownLoad();
                                NewsMp3AsyncTask newsMp3AsyncTask=new NewsMp3AsyncTask(id,indexpic,title,path);
                                newsMp3AsyncTask.execute();
                            } else {
                                LoadState = 0;
                            }
                        }
                    }, new DataRequestUtil.ErrorResponseListener() {
                        @Override
                        public void errorResponse(String errorInfo) {
                            // Resetting to 0 lets the user start the download again.
                            LoadState = 0;                        }
                    }, new DataRequestUtil.ProgressResponseListener() {
                        @Override
                        public void progressResponse(int percent) {
                        }
                    });

                }
            }
        }

    }
    /**
     * With a download icon present, success shows the "open" icon; without one, a short toast is
     * shown.
     */
    public void ToastDownLoad() {
        if(menu_download_iv != null) {
            ThemeUtil.setImageResource(this, menu_download_iv, R.drawable.news_float_read_open);
        }else{
            Toast.makeText(this, "下载成功", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps one timer at a time by cancelling any earlier one. Ticks each second do nothing. When
     * the timer finishes, it stops and releases the engine but leaves mState_Start and the icons
     * as they are.
     */
    protected void CountDownTimer(long time){
        ReleaseCountDownTimer();
        mCountDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                mBdtTsUtils.stop();
                mBdtTsUtils.releaseSource();
                mCountDownTimer.cancel();
            }
        }.start();
    }
    protected void ReleaseCountDownTimer(){
        if(mCountDownTimer!=null){
            mCountDownTimer.cancel();
            mCountDownTimer=null;
        }
    }

    /**
     * Posts "refrashitem" with the current item's cid.
     */
    protected void EventPostPosition() {
        EventUtil.getInstance().post(ReadNewsService.class.getSimpleName(), "refrashitem",mCurrentId);
    }
}
