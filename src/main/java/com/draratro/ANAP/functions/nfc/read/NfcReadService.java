/*
 * Acts on a scanned tag off the main thread. parse joins the first-record payloads of all NDEF
 * messages into one "key=value&..." string. proc then checks Wi-Fi, the stored host and the power
 * status; if these pass, setValues fills the m* fields and proc either starts playback through
 * CommonStartPlay or handles power. startPlay, which is public and driven by mType, plays the
 * chosen source and then applies the sleep, mute and volume settings in commonSetting. Failures
 * are reported through NfcConstants.showMessage, not through return values.
 */
package com.draratro.ANAP.functions.nfc.read;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.functions.nfc.NfcConstants;
import com.draratro.HAP.HDDAudioRemote.R;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonStartPlay;

public class NfcReadService extends IntentService {
    private Context mContext;

    /**
     * Parsed tag fields, with "" meaning absent. They are not reset per intent, so a key missing
     * from a later tag keeps any value set by an earlier tag handled by the same instance.
     */
    private String mType = "";
    private String mSleep = "";
    private String mVolume = "";
    private String mId = "";
    private String mServiceName = "";
    private String mPlaybackType = "";
    private String mValue = "";

    public NfcReadService() {
        super(NfcReadService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mContext = this;

        parse(intent);
    }

    private void parse(Intent parseIntent) {
        String action = parseIntent.getAction();

        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = parseIntent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

            if (rawMsgs != null) {
                int count = rawMsgs.length;
                NdefMessage[] msgs = new NdefMessage[count];

                String strData = "";
                for (int i = 0; i < count; i++) {
                    // Only the first record of each message is read, and the payloads of several
                    // messages are concatenated in order; for example, "type=pow" and "&val=0"
                    // give "type=pow&val=0".
                    msgs[i] = (NdefMessage) rawMsgs[i];

                    NdefRecord[] records = msgs[i].getRecords();

                    if (records.length != 0) {
                        NdefRecord record = records[0];
                        byte[] payload = record.getPayload();

                        if (payload != null) {
                            for (byte data : payload) {
                                // Each byte becomes one char with its unsigned value 0-255, so
                                // ASCII payloads arrive unchanged, while a multi-byte UTF-8
                                // sequence becomes several chars.
                                strData += String.format("%c", data & 0xFF);
                            }
                        }
                    }
                }

                // An empty array, or records without payloads, give "", which still passes through
                // the Wi-Fi, host and power checks before setValues ignores it.
                proc(strData.toString());
            } else {
                // NDEF 異常
                NfcConstants.showMessage(mContext, NfcConstants.MSG_READ_DIALOG, R.string.MBAPID_READNFC_NDEFERR_MSG);
            }
        }
    }

    /**
     * Parses "key=value&key=value", e.g. "type=pow&val=0" sets mType "pow" and mValue "0"; values
     * are percent-decoded as NfcSettingDialog encodes them. Pairs
     * without exactly one '=' and unknown keys are skipped; a later duplicate key overwrites the
     * earlier one.
     */
    private void setValues(String str) {
        if (str == null || str.isEmpty()) {
            return;
        }

        try {
            String[] records = str.split("&");
            for (int i = 0; i < records.length; i++) {
                String[] bufs = records[i].split("=");
                if (bufs != null && bufs.length == 2) {
                    String key = bufs[0];
                    String values = Uri.decode(bufs[1]);

                    if (NfcConstants.TAG_TYPE.equals(key)) {
                        mType = values;
                    } else if (NfcConstants.TAG_SLEEP.equals(key)) {
                        mSleep = values;
                    } else if (NfcConstants.TAG_VOLUME.equals(key)) {
                        mVolume = values;
                    } else if (NfcConstants.TAG_ID.equals(key)) {
                        mId = values;
                    } else if (NfcConstants.TAG_SERVICENAME.equals(key)) {
                        mServiceName = values;
                    } else if (NfcConstants.TAG_PLAYBACKTYPE.equals(key)) {
                        mPlaybackType = values;
                    } else if (NfcConstants.TAG_VALUE.equals(key)) {
                        mValue = values;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void proc(String str) {
        // The checks run in this order and each one returns after its message, so tag values are
        // parsed only once the device is reachable; powState is kept for setPower.
        if (!Common.isWifiEnabled(mContext)) {
            // WiFi OFF
            NfcConstants.showMessage(mContext, NfcConstants.MSG_READ_WIFI_OFF, R.string.MBAPID_WIFIOFFERR_MSG2);
            return;
        }

        String url = CommonPreference.getInstance().getHttpHost(mContext);
        if (url == null || url.isEmpty()) {
            // システムなし
            NfcConstants.showMessage(mContext, NfcConstants.MSG_READ_DIALOG, R.string.MBAPID_NOTFOUNDERR_MSG);
            return;
        }

        int powState = CommonControl.getPowerStatus(mContext);
        // Only -1 and -3 are treated as network errors; any other status passes.
        if (powState == -1 || powState == -3) {
            // ネットワークエラー
            NfcConstants.showMessage(mContext, NfcConstants.MSG_READ_DIALOG, R.string.MBAPID_NETWORKERR_MSG);
            return;
        }

        CommonDao dao = CommonDao.getInstance();
        dao.setContext(mContext);

        setValues(str);

        // The five playback types go through CommonStartPlay, which receives this service as its
        // second argument; the public startPlay below dispatches on the same mType values.
        if (NfcConstants.TYPE_SENSME.equals(mType) || NfcConstants.TYPE_PLAYLIST.equals(mType)
                || NfcConstants.TYPE_FAVORITE.equals(mType) || NfcConstants.TYPE_FOLDER.equals(mType)
                || NfcConstants.TYPE_RADIO.equals(mType)) {
	    	new CommonStartPlay(mContext, this).startPlay();

        } else if (NfcConstants.TYPE_POWER.equals(mType)) {
            // 電源
            int value = parseInt(mValue, 1);
            // A missing or non-numeric val defaults to 1, so a power tag without val powers on.
            setPower(value, powState);

        } else {
            // 不正なタグ
            NfcConstants.showMessage(mContext, NfcConstants.MSG_READ_DIALOG, R.string.MBAPID_READNFC_NDEFERR_MSG);
        }
    }

    /**
     * Plays the source named by mType, using a per-type default id when mId is missing or not a
     * number, and then applies commonSetting. A power tag gets only the settings and the
     * completion toast; any other type does nothing.
     */
    public void startPlay() {
        if (NfcConstants.TYPE_SENSME.equals(mType)) {
            // Sens Me
            int id = parseInt(mId, 0);
            playSensMe(id);
            commonSetting();

        } else if (NfcConstants.TYPE_PLAYLIST.equals(mType)) {
            // リスト指定
            int id = parseInt(mId, -2);
            playPlaylist(id);
            commonSetting();

        } else if (NfcConstants.TYPE_FAVORITE.equals(mType)) {
            // お気に入り
            int id = parseInt(mId, -1);
            playFavorite(id);
            commonSetting();

        } else if (NfcConstants.TYPE_FOLDER.equals(mType)) {
            // フォルダ
            int id = parseInt(mId, -1);
            playFolder(id);
            commonSetting();

        } else if (NfcConstants.TYPE_RADIO.equals(mType)) {
            // ラジオ
            playRadio(mId, mServiceName, mPlaybackType);
            commonSetting();

        } else if (NfcConstants.TYPE_POWER.equals(mType)) {
            // 電源
            commonSetting();
            NfcConstants.showMessage(mContext, NfcConstants.MSG_READ_TOAST, R.string.MBAPID_READNFCCMP_MSG);
        }
    }

    private void playSensMe(int id) {
        String condition = getCondition();
        int ret = Common.checkSensMe(mContext, id, condition);
        // A result other than 0, 1 or 2 ends with no message and no playback; the other play
        // methods follow the same pattern.
        if (ret == 2) {
            // リストなし
            NfcConstants.showMessage(mContext, NfcConstants.MSG_READ_ERROR_TOAST, R.string.MBAPID_NOTRACKSERR_MSG);

        } else if (ret == 1) {
            // 再生不可
            NfcConstants.showMessage(mContext, NfcConstants.MSG_READ_ERROR_TOAST, R.string.MBAPID_UNPLAYABLEERR_MSG);

        } else if (ret == 0) {
            Common.getInstance().playFromNfc(mContext, 2, id, condition, true);
        }
    }

    private void playPlaylist(int id) {
        String condition = getCondition();
        int ret = Common.checkPlaylist(mContext, id, condition);
        if (ret == 2) {
            // リストなし
            NfcConstants.showMessage(mContext, NfcConstants.MSG_READ_ERROR_TOAST, R.string.MBAPID_FAVORITE_LIST3);

        } else if (ret == 1) {
            // 再生不可
            NfcConstants.showMessage(mContext, NfcConstants.MSG_READ_ERROR_TOAST, R.string.MBAPID_UNPLAYABLEERR_MSG);

        } else if (ret == 0) {
            Common.getInstance().playFromNfc(mContext, 3, id, condition, true);
        }
    }

    private void playFavorite(int id) {
        // Favorites use the condition with the CommonDao.AUDIO_TBL_S pattern replaced by "A"; the
        // check ignores id, which is only passed on to playFromNfc.
        String condition = getCondition("A");
        int ret = Common.checkFavorite(mContext, condition);
        if (ret == 2) {
            // リストなし
            NfcConstants.showMessage(mContext, NfcConstants.MSG_READ_ERROR_TOAST, R.string.MBAPID_FAVORITE_LIST3);

        } else if (ret == 1) {
            // 再生不可
            NfcConstants.showMessage(mContext, NfcConstants.MSG_READ_ERROR_TOAST, R.string.MBAPID_UNPLAYABLEERR_MSG);

        } else if (ret == 0) {
            Common.getInstance().playFromNfc(mContext, 16, id, condition, false);
        }
    }

    private void playFolder(int id) {
        String condition = getCondition();
        int ret = Common.checkFolder(mContext, id, condition);
        if (ret == 2) {
            // リストなし
            NfcConstants.showMessage(mContext, NfcConstants.MSG_READ_ERROR_TOAST, R.string.MBAPID_FAVORITE_LIST3);

        } else if (ret == 1) {
            // 再生不可
            NfcConstants.showMessage(mContext, NfcConstants.MSG_READ_ERROR_TOAST, R.string.MBAPID_UNPLAYABLEERR_MSG);

        } else if (ret == 0) {
            Common.getInstance().playFromNfc(mContext, 13, id, condition, true);
        }
    }

    private void playRadio(final String id, final String serviceName, final String playbackType) {
        int newListId = CommonControl.createPlayingListAndQuickPlayForRadio(mContext, id, playbackType, serviceName);
        // Only a negative list id counts as failure; success shows no message.
        if (newListId < 0) {
            NfcConstants.showMessage(mContext, NfcConstants.MSG_READ_ERROR_TOAST, R.string.MBAPID_UNEXPECTEDERR_MSG);
        }
    }

    private void commonSetting() {
        String state = CommonControl.getAudioMute(mContext);
        // Mute is forced off whenever the device reports exactly "on" or "off"; any other reply
        // leaves mute untouched.
        if ("on".equals(state) || "off".equals(state)) {
            // MUTE OFF
            CommonControl.setAudioMute(mContext, "off");
        }

        // -2 marks a missing or non-numeric sleep value, so only a numeric sleep field sets a
        // timer; a tag that holds -2 itself is skipped too.
        int value = parseInt(mSleep, -2);
        if (value != -2) {
            // スリープタイマ
            CommonControl.setSleepTimer(mContext, value);
        }

        // Volume is applied only when element 1 of the generation array names one specific model,
        // and only for values 0 to 74; for example, vol=80 or vol=x is ignored.
        String model = CommonControl.getSystemGeneration(mContext)[1];
        if ("HAP-S1".equals(model)) {
            // 音量
            value = parseInt(mVolume, -1);
            if ( value>=0 && value<=74) {
                CommonControl.setAudioVolume(mContext, value);
            }
        }
    }

    private void setPower(int power, int powState) {
        boolean ret = false;

        // Only 1 and 0 are acted on; any other value does nothing.
        if (power == 1) {
                // 電源ON
                CommonStartPlay start = new CommonStartPlay(mContext, this);
                start.startPlay();

        } else if (power == 0) {
            // 電源OFF
        	if(powState == 1) {
        		// Off is sent only when the earlier status read returned 1; with any other status
        		// the tag does nothing and shows nothing.
        		ret = CommonControl.setPowerStatus(mContext, power);
            	if (!ret) {
            		// オフ失敗
            		NfcConstants.showMessage(mContext, NfcConstants.MSG_READ_ERROR_TOAST, R.string.MBAPID_CNNTPOWOFFERR_MSG);
            	}
        	}
        }
    }

    /**
     * Integer.valueOf throws NumberFormatException for null, "" or non-digits, so each of those
     * yields def; for example, parseInt("12", 0) is 12 and parseInt("", -2) is -2.
     */
    private int parseInt(String str, int def) {
        int ret;

        try {
            ret = Integer.valueOf(str);

        } catch (NumberFormatException e) {
            ret = def;
        }

        return ret;
    }

    private String getCondition() {
        return getCondition("");
    }

    /**
     * Returns the storage condition as a suffix to append, so "x" becomes " AND x"; an empty
     * result stays "".
     */
    private String getCondition(String subString) {
        String ret = CommonControl.getExternalStorageConditionsFromWebApi(mContext);

        if (ret != null && !ret.isEmpty()) {
            ret = " AND " + ret;
        }

        if (subString != null && !subString.isEmpty()) {
            // replaceAll treats CommonDao.AUDIO_TBL_S as a regular expression, so any
            // metacharacters in it act as a pattern.
            ret = ret.replaceAll(CommonDao.AUDIO_TBL_S, subString);
        }

        return ret;
    }

    /**
     * True only for power-type tags, which lets holders of this service tell a power tag from a
     * playback tag.
     */
    public boolean isPowerOnProc() {
        return NfcConstants.TYPE_POWER.equals(mType);
    }
}
