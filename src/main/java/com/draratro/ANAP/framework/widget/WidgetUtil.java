/*
 * Holds the widget's shared state in static fields and refreshes it from the audio server over
 * HTTP: the last power status, the volume display text and mute state, the next up and down volume
 * targets, and a PlayingAudioInfo describing the current track. getPowerStatus(context, true) or
 * setPowerStatus has to run first, because getWidgetInfo only queries the server when
 * isConnectedStatus accepts the stored power status, and the initial -1 is not accepted.
 * getWidgetInfo then calls getVolume and optionally getPlayingContentInfo, each posting a message
 * to the stored host and copying the reply into the fields. The remaining helpers read the stored
 * model type and apply text size and background to RemoteViews.
 */
package com.draratro.ANAP.framework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.draratro.ANAP.framework.util.BitmapUtil;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.HAP.HDDAudioRemote.R;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;
import jp.co.draratro.lfx.anap.network.CommonHTTP;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ウィジェットの情報を保持・状態変化させるUtilクラスです。
 */
public class WidgetUtil {

    // リソースID情報
    static final int RESID_MINI_ALBUMNAME = R.id.miniAlbumName;                 // ウィジェット投影用のアルバム名称
    static final int RESID_ALLEGRO = R.id.volumeAllegro;                        // ウィジェット投影用のアレグロの音量ビュー
    static final int RESID_ALLEGRO_MUTE = R.id.volume2;
    static final int RESID_ALLEGRO_VOL_LABEL = R.id.volumeLabel2;               // ウィジェット投影用のアレグロの音量ラベル
    static final int RESID_ALLEGRO_VOL_DOWN = R.id.volumeDown2;                 // ウィジェット投影用のアレグロの音量ダウンボタン
    static final int RESID_ALLEGRO_VOL_UP = R.id.volumeUp2;                     // ウィジェット投影用のアレグロの音量アップボタン
    static final int RESID_BACKGROUND = R.id.background;
    static final int RESID_CONTROL = R.id.control;                              // ウィジェット投影用のコントローラボタンビュー
    static final int RESID_CONTROL_NEXT = R.id.controlNext;                     // ウィジェット投影用のコントローラの次へボタン
    static final int RESID_CONTROL_NEXT_DISALLOW = R.id.controlNextDisAllow;    // ウィジェット投影用のコントローラの次へボタン(灰色)
    static final int RESID_CONTROL_PLAY = R.id.controlPlay;                     // ウィジェット投影用のコントローラの再生ボタン
    static final int RESID_CONTROL_PLAY_DISALLOW = R.id.controlPlayDisAllow;    // ウィジェット投影用のコントローラの再生ボタン(灰色)
    static final int RESID_CONTROL_PREV = R.id.controlPrev;                     // ウィジェット投影用のコントローラの前へボタン
    static final int RESID_CONTROL_PREV_DISALLOW = R.id.controlPrevDisAllow;    // ウィジェット投影用のコントローラの前へボタン(灰色)
    
    static final int RESID_DEVICE = R.id.device;                                // ウィジェット投影用のDevice部分のビュー(電源管理用)
    static final int RESID_DEVICE_POWER = R.id.device_power;                     // ウィジェット投影用のパワーボタンビュー
    static final int RESID_DEVICE_PROCESSING = R.id.deviceProcessing;           // ウィジェット投影用のProcessingビュー

    static final int RESID_MINI_ARTISTNAME = R.id.miniArtistName;               // ウィジェット投影用のアーティスト名称
    static final int RESID_MINI_JACKET = R.id.miniJacket;                       // ウィジェット投影用のジャケット
    static final int RESID_MINI_RADIKO_BG = R.id.miniRadikoBg;
    static final int RESID_TRACKNAME = R.id.miniTrackTitle;                     // ウィジェット投影用のタイトル名
    static final int RESID_UPDATE = R.id.update;                                // ウィジェット投影用の更新ボタンビュー
    static final int RESID_SPIRITOSO = R.id.volumeSpiritoso;
    static final int RESID_SPIRITOSO_MUTE = R.id.volume1;
    static final int RESID_SPIRITOSO_VOL_DOWN = R.id.volumeDown1;
    static final int RESID_SPIRITOSO_VOL_UP = R.id.volumeUp1;

    /**
     * Event codes that the widget classes' getActionFilter switches on to pick an action string.
     */
    static final int PREV_FILTER = 1;
    static final int PLAY_FILTER = 2;
    static final int NEXT_FILTER = 3;
    static final int MUTE_FILTER = 4;
    static final int VOL_UP_FILTER = 5;
    static final int VOL_DOWN_FILTER = 6;
    static final int UPDATE_FILTER = 7;
    static final int DELETE_FILTER = 8;
    static final int POWER_FILTER = 9;
    static final int TIMER_UPDATE_SEC	= 10;       // 情報更新の為の周期実行時間(秒)
    static final int GET_LIMIT = 5;                 // 再取得のリミット回数
    static final int GET_WAIT_MSEC = 1000;          // 再取得の為のWaitの時間(msec)
    
    /**
     * Base text size that setViewTextSize(RemoteViews, int, Context) multiplies by the display
     * density to get pixels.
     */
    private final static float DEFAULT_TEXTSIZE = 14.0f;

    private static String mGetVolume = "";                              // 現在の音量
    private static String mGetMuteState = "off";                        // ミュート状態の保持
    /**
     * Until getVolume succeeds these hold +1 and -1; afterwards they hold the absolute volume one
     * step above and below the last reading, not a step size.
     */
    private static int mChangeVolumeUp = 1;                             // 音量アップの場合の計算値
    private static int mChangeVolumeDown = -1;                          // 音量ダウンの場合の計算値

    /**
     * Created in the static block and replaced only by initPlayingAudioInfo, both with a new
     * object, so it is never null; getPlayingContentInfo updates it in place.
     */
    private static PlayingAudioInfo mAudioInfo;                         // ジャケット情報などの音楽情報

    /**
     * Starts at -1, which isConnectedStatus treats as not connected, so getWidgetInfo fetches
     * nothing until a power status is fetched or set.
     */
    private static int mPowerStatus = -1;                               // 現在のパワー状態

    static {
        mAudioInfo = new PlayingAudioInfo();
    }

    /**
     * Allegro or Spiritoso の判定を行うメソッド
     * @param context       コンテキスト
     * @return boolean      true=Allegro、false=Spiritoso
     */
    static boolean isAllegro(Context context) {
        boolean isAllegro = false;
        CommonPreference pref = CommonPreference.getInstance();
        if (pref != null && pref.isExistConnectInfo(context)) {
            // Model type 1 means Allegro; without a CommonPreference instance or stored connection
            // info the answer is false.
            if (pref.getANAPSystemModelType(context, false) == 1) {
                isAllegro = true;
            }
        }
        return isAllegro;
    }

    /**
     * Allegro or Spiritoso の判定を行うメソッド
     * @param context       コンテキスト
     * @return boolean      true=Spilitoso、false=Allegro
     */
    static boolean isSpilitoso(Context context) {
        boolean isSpilitoso = false;
        CommonPreference pref = CommonPreference.getInstance();
        if (pref != null && pref.isExistConnectInfo(context)) {
            // Model type 2 means Spiritoso; any other value or missing connection info gives
            // false, so this and isAllegro can both be false at once.
            if (pref.getANAPSystemModelType(context, false) == 2) {
                isSpilitoso = true;
            }
        }
        return isSpilitoso;
    }

    /**
     * ラジオ再生かを判定するメソッド
     * @return boolean      true=ラジオ再生中(Radiko or TuneIn)、false=ラジオ以外
     */
    static boolean isRadio() {
        boolean isRadio = false;
        // Compares the service name stored by the last getPlayingContentInfo; only "tunein" and
        // "radiko" count as radio.
        if (mAudioInfo.getServiceName().equals("tunein")) {
            isRadio = true;
        } else if (mAudioInfo.getServiceName().equals("radiko")) {
            isRadio = true;
        }
        return isRadio;
    }
    
    /**
     * テキストサイズのデフォルト値をセットするメソッド
     * @param remoteViews   RemoteViews
     * @param viewId        テキストサイズを設定したいView
     * @param context       コンテキスト
     */
    static void setViewTextSize(RemoteViews remoteViews, int viewId, Context context) {
        // Density times 14 gives the pixel size, e.g. density 2.0 yields 28px and density 3.0
        // yields 42px.
        float textSize = context.getResources().getDisplayMetrics().density;
        textSize = (DEFAULT_TEXTSIZE * textSize);
        setViewTextSize(remoteViews, viewId, textSize);
    }
    
    /**
     * テキストサイズのをセットするメソッド
     * @param remoteViews   RemoteViews
     * @param viewId        テキストサイズを設定したいView
     * @param textSize      テキストサイズの値(px)
     */
    static void setViewTextSize(RemoteViews remoteViews, int viewId, float textSize) {
        // setTextViewTextSize exists only from API 16 (Jelly Bean), so on older devices the size
        // set by the layout is left as is.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            remoteViews.setTextViewTextSize(viewId, TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }
    
    /**
     * 背景設定用のメソッド
     * @param color         Color値
     * @param remoteViews   RemoteViews
     */
    static void setWidgetBackground(int color, RemoteViews remoteViews) {
        // Paints a 60x60 ARGB_8888 bitmap with the single color by drawing a ColorDrawable whose
        // bounds cover the whole bitmap.
        ColorDrawable cd = new ColorDrawable(color);
        int width = 60;
        int height = 60;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        cd.setBounds(0, 0, width, height);
        cd.draw(canvas);

        if (bitmap != null) {
            // The filled bitmap goes through BitmapUtil.addGradient before it is set on the
            // background view, which is then made visible.
            bitmap = BitmapUtil.addGradient(bitmap, color);
            remoteViews.setImageViewBitmap(RESID_BACKGROUND, bitmap);
            remoteViews.setViewVisibility(RESID_BACKGROUND , View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(RESID_BACKGROUND , View.GONE);
        }
    }

    /**
     * 初回起動時(サーバー接続がある場合)の判定
     * @param context   コンテキスト
     * @return boolean  true=存在する、false=存在しない(AccessPointの再登録などが必要)
     */
    static boolean isExistConnection(Context context) {
        boolean ret = false;
        CommonPreference pref = CommonPreference.getInstance();
        // True only when connection info is stored and checkGenerationAndDatabaseRefresh returns
        // 0; any other result code gives false.
        if (pref.isExistConnectInfo(context)) {
            int result = Common.checkGenerationAndDatabaseRefresh(context);
            if (result == 0) {
                ret = true;
            }
        }
        return ret;
    }
    
    /**
     * ウィジェット情報を最新化する
     * @param context                   コンテキスト
     * @param isGetPlayingContentInfo   再生中の情報を取得するかを設定する
     */
    static void getWidgetInfo(Context context, boolean isGetPlayingContentInfo) {
        // Nothing is fetched unless the stored power status is -2, 0 or 1, so the status must be
        // refreshed beforehand; volume is always read before the playing info.
        if (isConnectedStatus()) {
            getVolume(context);
            if (isGetPlayingContentInfo) {
                getPlayingContentInfo(context);
            }
        }
    }

    /**
     * 保持している電源の状態を取得するメソッド(再取得は行わない)
     * @param context           コンテキスト
     * @return int              電源状態
     */
    static int getPowerStatus(Context context) {
        return getPowerStatus(context, false);
    }

    /**
     * 現在の電源の状態を取得するメソッド
     * @param context           コンテキスト
     * @param needUpdate        更新が必要か否かの判定
     * @return int              電源状態
     */
    static int getPowerStatus(Context context, boolean needUpdate) {
        // With needUpdate false this returns the cached value, which stays -1 until an update or a
        // setPowerStatus call.
        if (needUpdate) {
            mPowerStatus = CommonControl.getPowerStatus(context);
        }
        return mPowerStatus;
    }

    /**
     * 電源の状態を変更するメソッド
     * @param powerStatus       電源状態
     */
    static void setPowerStatus(int powerStatus) {
        mPowerStatus = powerStatus;
    }

    /**
     * 現在サーバーに接続しているかのステータスを返すメソッド
     * @return boolean          true=接続中、false=未接続
     */
    static boolean isConnectedStatus() {
        boolean isConnected = false;

        // Statuses -2, 0 and 1 count as connected; every other value, including the initial -1,
        // does not.
        switch (mPowerStatus) {
            case -2:
            case 0:
            case 1:
                isConnected = true;
                break;

            default:
                break;
        }
        return isConnected;
    }

    /**
     * ボリュームアップに必要な値を返すメソッド
     * @return changeVolumeUp       ボリュームアップに必要な値
     */
    static int getChangeVolumeUp() {
        return mChangeVolumeUp;
    }

    /**
     * ボリュームアップ時に必要な最新のボリューム値を設定する
     * @param changeVolumeUp       ボリュームアップ時に必要な最新のボリューム値
     */
    static void setChangeVolumeUp(int changeVolumeUp) {
        mChangeVolumeUp = changeVolumeUp;
    }

    /**
     * ボリュームダウンに必要な値を返すメソッド
     * @return changeVolumeDown     ボリュームダウンに必要な値
     */
    static int getChangeVolumeDown() {
        return mChangeVolumeDown;
    }

    /**
     * ボリュームダウン時に必要な最新のボリューム値を設定する
     * @param changeVolumeDown       ボリュームダウンに時に必要な最新のボリューム値
     */
    static void setChangeVolumeDown(int changeVolumeDown) {
        mChangeVolumeDown = changeVolumeDown;
    }

    /**
     * 現在の音量を返すメソッド
     * @return mGetVolume  音量
     */
    static String getVolume() {
        return mGetVolume;
    }

    /**
     * 現在の音量を設定するメソッド
     * @param getVolume     音量
     */
    static void setGetVolume(String getVolume) {
        WidgetUtil.mGetVolume = getVolume;
    }

    /**
     * 現在の音量をミュートかを返すメソッド
     * @return  mGetMuteState  音量ミュートかのStatus(on/off)
     */
    static String getMuteState() {
        return mGetMuteState;
    }

    /**
     * 音量のミュートの状態を設定するメソッド
     * @param getMuteState     音量ミュートの状態
     */
    static void setGetMuteState(String getMuteState) {
        WidgetUtil.mGetMuteState = getMuteState;
    }

    /**
     * ボリューム情報の取得を行う
     * @param context           コンテキスト
     * @return boolean          true=取得成功、false=取得失敗
     */
    static boolean getVolume(Context context) {
        boolean ret = false;

        // 送信データを作成
        String postVolStr = CommonControl.createMsgForGetVolumeInformation();
        // 送信先
        String URL_AUDIO = CommonPreference.getInstance().getHttpHost(context) + "audio";

        // 音量取得実行
        JSONObject retVolVal = CommonHTTP.getInstance().execHttpRequest(context, URL_AUDIO, postVolStr, "", "", 5000);

        // 結果ハンドリング
        JSONObject getVol = CommonControl.getResultObject(retVolVal);
        // A null result object leaves every stored volume field unchanged, and false is returned.
        if (getVol != null) {
            ret = true;
            int getVolume = Common.getInt(getVol, "volume");
            int min = Common.getInt(getVol, "minVolume");
            int max = Common.getInt(getVol, "maxVolume");
            // min is checked before max, so if both are equal the text is "MIN". Example: volume
            // 20 with range 0 to 50 gives "20", up target 21 and down target 19; volume 0 gives
            // "MIN", up target 1 and down target -1.
            if (getVolume == min) {
                mGetVolume = "MIN";
            } else if (getVolume == max) {
                mGetVolume = "MAX";
            } else {
                mGetVolume = String.valueOf(getVolume);
            }
            mGetMuteState = Common.getString(getVol, "mute");

            mChangeVolumeDown = getVolume - 1;
            mChangeVolumeUp = getVolume + 1;
        }
        return ret;
    }
    
    /**
     * ジャケット情報を初期化する
     */
    static void initPlayingAudioInfo() {
        // Replaces the held info with a fresh object; anyone still holding the old reference from
        // getPlayingAudioInfo keeps seeing the old values.
        mAudioInfo = new PlayingAudioInfo();
    }

    /**
     * 保持されたPlayingAudioInfoを返す
     * @return PlayingAudioInfo         AudioInfoのDTO
     */
    static PlayingAudioInfo getPlayingAudioInfo() {
        // Returns the live shared object, so later getPlayingContentInfo calls change what the
        // caller holds unless initPlayingAudioInfo has swapped it first.
        return mAudioInfo;
    }
    
    /**
     * ジャケット情報の取得を行う
     * @param context           コンテキスト
     * @return boolean          true=取得成功、false=取得失敗
     */
    static boolean getPlayingContentInfo(Context context) {
        boolean ret = false;

        // 送信先
        String URL = CommonPreference.getInstance().getHttpHost(context) + "avContent";

        // 送信データ
        String postStr = CommonControl.createMsgForGetPlayingContentInfo();

        // 再生情報更新実行
        JSONObject retVal = CommonHTTP.getInstance().execHttpRequest(context, URL, postStr, "", "", 10000);

        // Logs the target URL, the full request body and the response through DevLog.
        DevLog.i("URL = " + URL + " postStr = " + postStr + " retVal = " + retVal);

        // 戻り値ハンドリング
        JSONObject get = CommonControl.getResultObject(retVal);
        // On a null result the held info is cleared in place rather than replaced, and false is
        // returned.
        if (get != null) {
            ret = true;
            int status = CommonControl.getPlayStatus(Common.getString(get, "state"));
            mAudioInfo.setState(status);

            String playbackType = Common.getString(get, "playbackControlMode");
            mAudioInfo.setPlaybackType(playbackType);

            String uri = Common.getString(get, "uri");
            // Service name and track ID are extracted from the content URI by CommonControl
            // helpers rather than read as separate reply fields.
            String serviceName = CommonControl.GetStringFromUri(uri, "serviceName");
            mAudioInfo.setServiceName(serviceName);
            int trackId = CommonControl.GetIntFromUri(uri, "id");
            mAudioInfo.setTrackId(trackId);

            String trackName = Common.getString(get, "title");
            mAudioInfo.setTrackName(trackName);

            String artist = Common.getString(get, "artist");
            mAudioInfo.setArtist(artist);

            String programTitle = Common.getString(get, "programTitle");
            mAudioInfo.setProgramTitle(programTitle);

            String desc = Common.getString(get, "desc");
            mAudioInfo.setDesc(desc);

            String streamInfo = Common.getString(get, "streamInfo");
            mAudioInfo.setStreamInfo(streamInfo);

            String album = Common.getString(get, "albumName");
            mAudioInfo.setAlbumName(album);

            // The four background color channels are stored separately, exactly as read, without
            // being combined into one color value here.
            int colorPickA = Common.getInt(get, "backgroundColorA");
            int colorPickR = Common.getInt(get, "backgroundColorR");
            int colorPickG = Common.getInt(get, "backgroundColorG");
            int colorPickB = Common.getInt(get, "backgroundColorB");
            mAudioInfo.setColorPickedA(colorPickA);
            mAudioInfo.setColorPickedR(colorPickR);
            mAudioInfo.setColorPickedG(colorPickG);
            mAudioInfo.setColorPickedB(colorPickB);

            String coverArtPath = Common.getString(get, "coverArtUrl");
            // The cover art is downloaded only when the URL differs from the stored one, so
            // refreshing the same track skips the download; a failed download stores null art but
            // keeps the new path, so it is not retried until the URL changes.
            if (!coverArtPath.equals(mAudioInfo.getCoverArtPath())) {
                mAudioInfo.setCoverArtPath(coverArtPath);
                // Size argument passed to BitmapUtil.getImageUrl for the downloaded cover art.
                int wh = 60;
                Bitmap bm = BitmapUtil.getImageUrl(coverArtPath, wh, false);
                if (bm != null) {
                    BitmapDrawable bd = new BitmapDrawable(context.getResources(), bm);
                    mAudioInfo.setCoverArt(bd);
                } else {
                    mAudioInfo.setCoverArt(null);
                }
            }

            // Every capability starts as available on each call, so a restriction reported for an
            // earlier track does not carry over.
            boolean playAvailable = true;
            boolean pauseAvailable = true;
            boolean seekAvailable = true;
            boolean nextAvailable = true;
            boolean prevAvailable = true;
            boolean isRepeatAllAvailable = true;
            boolean isRepeatTrackAvailable = true;
            boolean isShuffleAvailable = true;

            // Only spotify_connect replies are checked for disallowInfo; for any other service all
            // eight flags stay true.
            if (serviceName.equals("spotify_connect")) {
                JSONArray disallowInfo = Common.getJSONArray(get, "disallowInfo");
                if (disallowInfo != null && disallowInfo.length() > 0) {
                    for (int i = 0; i < disallowInfo.length(); i++) {
                        // An entry that cannot be read stays empty and matches no name. Example:
                        // ["next","seek"] clears nextAvailable and seekAvailable and leaves the
                        // other six true.
                        String disallow = "";
                        try {
                            disallow = disallowInfo.get(i).toString();
                        } catch (JSONException e) {
                            // do nothing
                        }
                        if ("play".equals(disallow)) {
                            playAvailable = false;
                        }
                        if ("pause".equals(disallow)) {
                            pauseAvailable = false;
                        }
                        if ("seek".equals(disallow)) {
                            seekAvailable = false;
                        }
                        if ("prev".equals(disallow)) {
                            prevAvailable = false;
                        }
                        if ("next".equals(disallow)) {
                            nextAvailable = false;
                        }
                        if ("repeatAll".equals(disallow)) {
                            isRepeatAllAvailable = false;
                        }
                        if ("repeatTrack".equals(disallow)) {
                            isRepeatTrackAvailable = false;
                        }
                        if ("shuffle".equals(disallow)) {
                            isShuffleAvailable = false;
                        }
                    }
                }
            }

            // Each setter runs only when the value differs; the end state is the same as setting
            // every flag unconditionally.
            if (mAudioInfo.isPlayAvailable() != playAvailable) {
                mAudioInfo.setPlayAvailable(playAvailable);
            }
            if (mAudioInfo.isPauseAvailable() != pauseAvailable) {
                mAudioInfo.setPauseAvailable(pauseAvailable);
            }
            if (mAudioInfo.isSeekAvailable() != seekAvailable) {
                mAudioInfo.setSeekAvailable(seekAvailable);
            }
            if (mAudioInfo.isNextAvailable() != nextAvailable) {
                mAudioInfo.setNextAvailable(nextAvailable);
            }
            if (mAudioInfo.isPrevAvailable() != prevAvailable){
                mAudioInfo.setPrevAvailable(prevAvailable);
            }
            if (mAudioInfo.isRepeatAllAvailable() != isRepeatAllAvailable) {
                mAudioInfo.setRepeatAllAvailable(isRepeatAllAvailable);
            }
            if (mAudioInfo.isRepeatTrackAvailable() != isRepeatTrackAvailable) {
                mAudioInfo.setRepeatTrackAvailable(isRepeatTrackAvailable);
            }
            if (mAudioInfo.isShuffleAvailable() != isShuffleAvailable) {
                mAudioInfo.setShuffleAvailable(isShuffleAvailable);
            }
        } else {
            mAudioInfo.clear();
        }

        return ret;
    }
}
