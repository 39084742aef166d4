package com.draratro.ANAP.framework.functions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.CustomSeekBar;
import com.draratro.ANAP.functions.common.EqualizerLinearLayout;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.ANAP.functions.playlists.AddToPlaylistsFragment;
import com.draratro.HAP.HDDAudioRemote.R;
import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;

@SuppressLint({"ClickableViewAccessibility", "HandlerLeak"})
public class CommonFragmentActivity extends SherlockFragmentActivity implements FileTypeListener {

    private CommonFragmentActivity mContext;
    private Handler mHandler = new Handler();
    private View mPopupView;
    private ToneControlDialogFragment mToneControlDialog;
    private CustomSeekBar mBassSeekBar;
    private CustomSeekBar mTrebleSeekBar;
    private EqualizerLinearLayout mEqualizerMap;
    private LinearLayout mEqualizerSeek;

    protected void setMenuValueSort() {
        // do nothing
    }

    protected void setMenuValueFileType() {
        // do nothing
    }

    protected void showEditSensMe() {
        // do nothing
    }

    protected void showPlaySensMeDialog() {
        // do nothing
    }

    protected void deletePlaylist() {
        // do nothing
    }

    protected void editPlaylist() {
        // do nothing
    }

    protected void removeAllPlaylists() {
        // do nothing
    }

    public void onPreDeleteContent() {
        // do nothing
    }

    public void onFinishDeleteContent(int httpResult, int updateDbResult) {
        // do nothing
    }

    // Returns false in offline mode, or when not in demo mode and the power status reported by
    // CommonSoundInfo is not 1. Demo mode passes regardless of power status, and offline mode
    // blocks even in demo mode because || binds looser than &&.
    private boolean checkPowerStatus() {
        if (CommonPreference.getInstance().isOfflineMode(mContext)
                || !CommonPreference.getInstance().isDemoMode(mContext)
                && CommonSoundInfo.getInstance().getPowerStatus() != 1) {
            return false;
        }
        return true;
    }

    public void onClickMenuItem(View view) {
        // メニューを閉じる際にスレッドを停止するかどうか
        boolean isCloseStopThread = true;
        switch (view.getId()) {
            /* DSEEHX */
            case R.id.menu_item_dsee_hx:
                // Each device setting item is ignored unless checkPowerStatus passes, and then
                // ignored again while its own progress bar is visible, so a second tap cannot
                // start a change while the previous one is still being applied.
                if(checkPowerStatus()) {
                    ProgressBar dseePro = (ProgressBar) view.findViewById(R.id.menu_dsee_hx_processing);
                    if(dseePro.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    String[] menuDigital = getResources().getStringArray(R.array.menu_settings1);
                    int index = CommonPreference.getInstance().getDseeHx(mContext);
                    // The stored value 1 maps to list position 0 and every other value to position
                    // 1, so the dialog list is expected to hold the "on" entry first.
                    showSelectDialog(mContext, view.getId(), menuDigital, ((index == 1)?0:1));
                }
                break;
            /* DSEE */
            case R.id.menu_item_dsee:
                if(checkPowerStatus()) {
                    ProgressBar dseePro = (ProgressBar) view.findViewById(R.id.menu_dsee_processing);
                    if(dseePro.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    String[] menuDigital = getResources().getStringArray(R.array.menu_settings1);
                    int index = CommonPreference.getInstance().getDsee(mContext);
                    showSelectDialog(mContext, view.getId(), menuDigital, ((index == 1)?0:1));
                }
                break;
            /* ギャップレス再生 */
            case R.id.menu_item_gapless_playback:
                if(checkPowerStatus()) {
                    ProgressBar gaplessProgress = (ProgressBar) view.findViewById(R.id.menu_gapless_playback_processing);
                    if(gaplessProgress.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    String[] menuDigital = getResources().getStringArray(R.array.menu_settings1);
                    int index = CommonPreference.getInstance().getGaplessPlayback(mContext);
                    showSelectDialog(mContext, view.getId(), menuDigital, ((index == 1)?0:1));
                }
                break;
            /* ﾄｰﾝｺﾝﾄﾛｰﾙﾊﾞｲﾊﾟｽ */
            case R.id.menu_item_tone_control_bypass:
                if(checkPowerStatus()) {
                    ProgressBar toneBypassProgress = (ProgressBar) view.findViewById(R.id.menu_tone_conrol_bypass_processing);
                    if(toneBypassProgress.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    int index = CommonPreference.getInstance().getToneControlBypass(mContext);
                    // Bypass toggles directly without a dialog: a stored 1 sends 0, anything else
                    // sends 1. The early return skips closeOptionMenu so the menu stays open while
                    // the change is shown.
                    updateToneControlBypass((index == 1)?0:1);
                    return;
                }
                break;
            /* ﾄｰﾝｺﾝﾄﾛｰﾙ */
            case R.id.menu_item_tone_control:
                if(checkPowerStatus()) {
                    mToneControlDialog = new ToneControlDialogFragment();
                    mToneControlDialog.show(getSupportFragmentManager(), ToneControlDialogFragment.class.getSimpleName());
                    // The menu is closed without stopping its thread, since the tone control
                    // dialog opened here still needs it running.
                    isCloseStopThread = false;
                }
                break;
            /* ボリュームノーマライゼーション */
            case R.id.menu_item_volume_normalization:
                if(checkPowerStatus()) {
                    ProgressBar volumeProgress = (ProgressBar) view.findViewById(R.id.menu_volume_normalization_processing);
                    if(volumeProgress.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    String[] menuDigital = getResources().getStringArray(R.array.menu_settings1);
                    int index = CommonPreference.getInstance().getVolumeNormalization(mContext);
                    showSelectDialog(mContext, view.getId(), menuDigital, ((index == 1)?0:1));
                }
                break;
            /* DSDﾘﾏｽﾀﾘﾝｸﾞ */
            case R.id.menu_item_dsd_remastering:
                if(checkPowerStatus()) {
                    ProgressBar dsdProgress = (ProgressBar) view.findViewById(R.id.menu_dsd_remastering_processing);
                    if(dsdProgress.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    int index = CommonPreference.getInstance().getDsdRemastering(mContext);
                    // Like tone control bypass, this flips the stored value directly and returns
                    // before closeOptionMenu.
                    updateDsdRemastering((index == 1)?0:1 );
                    return;
                }
                break;
            /* オーバーサンプリング(Digital)Value */
            case R.id.menu_item_oversampling:
                if(checkPowerStatus()) {
                    ProgressBar oversamplingPro = (ProgressBar) view.findViewById(R.id.menu_oversampling_processing);
                    if(oversamplingPro.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    CommonPreference.getInstance().getOversampling(mContext);
                    String[] menuDigital = getResources().getStringArray(R.array.menu_oversampling);
                    int index = CommonPreference.getInstance().getOversampling(mContext);
                    // Here the mapping differs from the on/off items: stored 0 maps to position 0
                    // and any other value to position 1.
                    showSelectDialog(mContext, view.getId(), menuDigital, ((index == 0)?0:1));
                }
                break;
            /* 全文字サイズValue */
            case R.id.menu_item_font_size:
                // The five sizes here must stay in the same order as the size checks below,
                // because the dialog position is the index into this array.
                String[] menu = { "30 " + getResources().getString(R.string.MBAPID_FLBROPTION_MENU6_VALUE) , "24 " + getResources().getString(R.string.MBAPID_FLBROPTION_MENU6_VALUE),
                        "21 " + getResources().getString(R.string.MBAPID_FLBROPTION_MENU6_VALUE), "18 " + getResources().getString(R.string.MBAPID_FLBROPTION_MENU6_VALUE),
                "15 " + getResources().getString(R.string.MBAPID_FLBROPTION_MENU6_VALUE) };
                float size = CommonPreference.getInstance().getFullBrowseFontSize(mContext);
                // A stored size that matches none of the five values falls back to position 3, the
                // 18 entry.
                int ret = 3;
                if(size == 30) {
                    ret = 0;
                } else if(size == 24) {
                    ret = 1;
                } else if(size == 21) {
                    ret = 2;
                } else if(size == 18) {
                    ret = 3;
                } else if(size == 15) {
                    ret = 4;
                }

                showSelectDialog(mContext, view.getId(), menu, ret);

                break;
            /* ﾌｧｲﾙﾀｲﾌﾟValue */
            case R.id.menu_item_file_type:
                setMenuValueFileType();
                break;
            case R.id.menu_item_tracks_display_setting:
                menu = new String[]{
                        getResources().getString(R.string.MBAPID_BRWSOPTION_MENU99_VALUE_ALL),
                        getResources().getString(R.string.MBAPID_BRWSOPTION_MENU99_VALUE_ONLY_FAVORITE),
                        getResources().getString(R.string.MBAPID_BRWSOPTION_MENU99_VALUE_ONLY_DISLIKE),
                        getResources().getString(R.string.MBAPID_BRWSOPTION_MENU99_VALUE_EXCLUDE_DISLIKE)};
                // The stored tracks display type is passed straight through as the position, so
                // the four entries must stay in the order of those type values.
                showSelectDialog(mContext, view.getId(), menu, Common.getTracksDisplayType());
                break;
            /* ｿｰﾄValue */
            case R.id.menu_item_sort:
                setMenuValueSort();
                break;
            /* SensMeﾃﾞｰﾀを再構築 */
            case R.id.menu_item_reconstruction:
                if(checkPowerStatus()) {
                    showEditSensMe();
                }
                break;
            /* プレイリストをすべて削除 */
            case R.id.menu_item_remove_all_playlists:
                if(checkPowerStatus()) {
                    removeAllPlaylists();
                }
                break;
            /* プレイリストに追加 */
            case R.id.menu_item_add_playlist:
                // In demo mode this item does nothing. Otherwise it wraps only the currently
                // playing track as a one-element list.
                if (!CommonPreference.getInstance().isDemoMode(mContext)) {
                    PlayingAudioInfo info = CommonSoundInfo.getInstance().getAudioInfo();
                    ArrayList<ListAreaAudio> ids = new ArrayList<ListAreaAudio>();
                    ids.add(new ListAreaAudio(info.getTrackId(), false));
                    FunctionFragment fromFragment = null;
                    // The source fragment is passed on only from the playback screen; from other
                    // activities it stays null.
                    if (this instanceof PlaybackActivity) {
                        fromFragment = ((PlaybackActivity)this).getCurrentFragment();
                    }
                    addPlaylist(ids, info.getTrackName(), null, fromFragment);
                }
                break;
            /* プレイキューをプレイリストへ追加 */
            case R.id.menu_item_add_playqueue_to_playlist:
                if (!CommonPreference.getInstance().isDemoMode(mContext)
                        && this instanceof PlaybackActivity) {
                    ((PlaybackActivity) this).addPlayQueueToPlaylist();
                }
                break;
            /* 楽曲情報を編集 */
            case R.id.menu_item_edit_musicinfo:
                if (!CommonPreference.getInstance().isDemoMode(mContext)) {
                    // Editing is allowed only while the codec filter shows all content; otherwise
                    // an error asking to reset the filter is shown instead.
                    if (CommonPreference.getInstance().isCodecShowAll(mContext)) {
                        showEditMusicInfo();
                    } else {
                        Common.showResetCodecFilterError(mContext);
                    }
                }
                break;
            /* 楽曲情報を取得 */
            case R.id.menu_item_get_musicinfo:
                if (!CommonPreference.getInstance().isDemoMode(mContext)) {
                    showGetMusicInfo();
                }
                break;
            /* SensMe */
            case R.id.menu_item_play_sensme:
                if (!CommonPreference.getInstance().isDemoMode(mContext)) {
                    showPlaySensMeDialog();
                }
                break;
            /* 編集 */
            case R.id.menu_item_edit_sensme:
                if (!CommonPreference.getInstance().isDemoMode(mContext)) {
                    Common.showEditSensMe(mContext, mHandler, 0, CommonSoundInfo.getInstance().getTrackName(),
                            CommonSoundInfo.getInstance().getTrackId(), null, getSupportFragmentManager());
                }
                break;
            /* 削除 */
            case R.id.menu_item_delete:
                showTrackInfoDialog(true);
                break;
            /* バッファ時間 */
            case R.id.menu_item_buffer_time:
                if(checkPowerStatus()) {
                    ProgressBar bufferProgress = (ProgressBar) view.findViewById(R.id.menu_buffer_time_processing);
                    if(bufferProgress.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    setMenuClickBufferTime(view.getId());
                }
                break;
            /* 広告表示 */
            case R.id.menu_item_advertisement:
                showAdvertisement();
                break;
            /* ストリームを選択 */
            case R.id.menu_item_choose_stream:
                showChooseStream();
                break;
            /* プリセットSpotifyをお気に入りに登録 */
            case R.id.menu_item_add_preset_spotify:
                setPresetSpotify(true);
                break;
            default:
                break;
        }
        // Every path that reaches this point closes the menu. Only the cases with an early return
        // above keep it open.
        closeOptionMenu(isCloseStopThread);
    }

    // Runs the preference write on a worker thread and posts all view changes to mHandler, so the
    // value text is hidden and a progress bar shown until the write finishes. Does nothing if no
    // popup view exists.
    private void setMenuValueOversampling(final String valueStr) {
        if (mPopupView == null) {
            return;
        }

        // Oversampling is shown only for model type 2. For any other model the row is hidden and
        // nothing is stored.
        if (CommonPreference.getInstance().getANAPSystemModelType(mContext) != 2) { // モデルタイプ2以外ではオーバーサンプリング非表示
            mHandler.post(new Runnable() {
                public void run() {
                    mPopupView.findViewById(R.id.menu_item_oversampling).setVisibility(View.GONE);
                }
            });
            return;
        }

        final TextView txtValue = (TextView) mPopupView.findViewById(R.id.menu_oversampling_value);
        final ProgressBar progress = (ProgressBar) mPopupView.findViewById(R.id.menu_oversampling_processing);
        if (txtValue == null || progress == null) {
            return;
        }

        mHandler.post(new Runnable() {
            public void run() {
                txtValue.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }
        });

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String oversampling = new String();
                int value = 0;
                // In demo mode nothing is written; the stored value is only read back for display.
                if (CommonPreference.getInstance().isDemoMode(mContext)) {
                    value = CommonPreference.getInstance().getOversampling(mContext);
                } else {
                    // Only "normal" and "precision" are recognised. Any other string leaves value
                    // at 0 and stores 0, the same as "normal".
                    if (valueStr.equals("normal")) {
                        value = 0;
                    } else if (valueStr.equals("precision")) {
                        value = 1;
                    }
                    CommonPreference.getInstance().setOversampling(mContext, value);
                }

                // Any value other than 0 is shown as the second label.
                if (value == 0) {
                    oversampling = getString(R.string.MBAPID_PLAYOPTION_MENU12_VALUE1);
                } else {
                    oversampling = getString(R.string.MBAPID_PLAYOPTION_MENU12_VALUE2);
                }
                final String valueStr1 = oversampling;

                mHandler.post(new Runnable() {
                    public void run() {
                        txtValue.setText(valueStr1);
                        txtValue.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }
                });
            }
        });
        thread.start();
    }

    // In demo mode the value is stored locally without contacting the device. Otherwise it is
    // stored only after CommonControl.setBufferTime succeeds. A failed call leaves the preference
    // and the menu text unchanged, with no message.
    private void updateBufferTime(final int value) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ret = false;
                if (CommonPreference.getInstance().isDemoMode(mContext)) {
                    // デモモード時は接続無しでもバッファセット
                    CommonPreference.getInstance().setBufferTime(mContext, value);
                    ret = true;
                } else {
                    if (CommonControl.setBufferTime(mContext, value)) {
                        CommonPreference.getInstance().setBufferTime(mContext, value);
                        ret = true;
                    }
                }
                if (ret) {
                    // setMenuValueBufferTime is called from this worker thread and starts another
                    // worker of its own. Its view changes reach the UI only through mHandler.
                    setMenuValueBufferTime(value);
                }
            }
        });
        thread.start();
    }

    private void setMenuValueBufferTime(final int valueBufferTime) {
        // mPopupView is not checked for null here, unlike in setMenuValueOversampling.
        final TextView txtValue = (TextView) mPopupView.findViewById(R.id.menu_buffer_time_value);
        final ProgressBar progress = (ProgressBar) mPopupView.findViewById(R.id.menu_buffer_time_processing);
        if(txtValue == null || progress == null) {
            return;
        }
        mHandler.post(new Runnable() {
            public void run() {
                txtValue.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }
        });

        Thread thread = new Thread(new Runnable() {
            public void run() {
                int value = valueBufferTime;
                if (CommonPreference.getInstance().isDemoMode(mContext)) {
                    value = CommonPreference.getInstance().getBufferTime(mContext);
                } else {
                    // The same value may already have been stored by updateBufferTime. Writing it
                    // again here is harmless because it is identical.
                    CommonPreference.getInstance().setBufferTime(mContext, value);
                }

                // Example: a value of 5 becomes "5" followed by the unit string from
                // MBAPID_OPTBUFFER_MENU.
                final String valueStr = String.valueOf(value).concat(getString(R.string.MBAPID_OPTBUFFER_MENU));
                mHandler.post(new Runnable() {
                    public void run() {
                        txtValue.setText(valueStr);
                        txtValue.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }
                });
            }
        });
        thread.start();
    }

    public void addPlaylist(ArrayList<ListAreaAudio> ids, String title, String breadCrumb, FunctionFragment fromFragment) {
        // A null or empty list shows a "no playable content" toast instead of opening the playlist
        // screen.
        if(ids != null && ids.size() > 0) {
            int dbStatus = CommonSoundInfo.getInstance().getDBStatus();

            // Any database status other than 0 blocks adding and shows the sync error dialog.
            if(dbStatus != 0) {
                int msgId = R.string.MBAPID_ADDTOPLAYLIST_SYNCERR_MSG;
                int btnId = R.string.MBAPID_ADDTOPLAYLIST_SYNCERR_BTN;
                Common.showMessageDialog(mContext, msgId, btnId, null);
            } else {
                int frameId = R.id.current_fragment;
                // Smartphones replace the whole function frame, while other layouts replace only
                // the current fragment area.
                if(Common.isSmartPhone(mContext)) {
                    frameId = R.id.function_fragment_frame;
                }
                showAddPlaylist(frameId, ids, title, breadCrumb, fromFragment);
            }
        } else {
            ToastUtil.showToast(mContext, getString(R.string.MBAPID_NOPLAYABLECONTENTERR_MSG), Toast.LENGTH_SHORT);
        }
    }

    protected FunctionFragment showAddPlaylist(int frameId, ArrayList<ListAreaAudio> ids, String title, String breadCrumb, FunctionFragment fromFragmnet) {
        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
        FunctionFragment fragment = new AddToPlaylistsFragment(ids, title, breadCrumb, fromFragmnet);
        fr.replace(frameId, fragment);
        fr.addToBackStack(null);
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved, so the transaction may be lost if the activity is restored.
        fr.commitAllowingStateLoss();

        return fragment;
    }

    private void showSelectDialog(Context con, int target, String[] select, int index) {
        // The con argument is not used; mContext is always passed to the dialog.
        SelectDialogFragment dialog = new SelectDialogFragment(mContext, target, select, index);
        dialog.show(getSupportFragmentManager(), SelectDialogFragment.class.getSimpleName());
    }

    private void setTextUnderline(TextView textView) {
        textView.setTextColor(getResources().getColor(R.color.link));
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The text shows the pressed colour while it is touched or dragged and goes back to the
        // link colour on any other action. Returning false lets click handling still receive the
        // event.
        textView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        textView.setTextColor(getResources().getColor(R.color.link_pressed));
                        break;
                    default:
                        textView.setTextColor(getResources().getColor(R.color.link));
                        break;
                }
                return false;
            }
        });
    }

    private void setEqualizerMap() {
        Drawable dr = getResources().getDrawable(ImgID.TC_BG);
        int bgWidth = dr.getMinimumWidth();
        int bgHeight = dr.getMinimumHeight();

        Drawable drHandle = getResources().getDrawable(ImgID.TC_HANDLE);
        int handleWidth = drHandle.getMinimumWidth();

        // Each seek bar gets half a handle width of padding on both sides, so the handle centre
        // can reach the ends of the track.
        int seekAddPadding = handleWidth/2;
        // Example for API 10 or lower with a 30 px handle: 30/2 - 30/3 = 15 - 10 = 5 px of
        // padding.
        if (Build.VERSION.SDK_INT <= 10) {
            // API 10以下ではシークバーのパディングを小さくする
            seekAddPadding = seekAddPadding - (handleWidth/3);
        }

        // リソースサイズに合わせて親ViewGroup、子ViewGroupのサイズを設定
        ViewGroup.LayoutParams params = mEqualizerMap.getLayoutParams();
        // Both the map and the seek container are set to the background drawable's minimum size,
        // so the overlay and the seek bars line up with the image.
        params.width = bgWidth;
        params.height = bgHeight;
        mEqualizerMap.setLayoutParams(params);
        
        params = mEqualizerSeek.getLayoutParams();
        params.width = bgWidth;
        params.height = bgHeight;
        mEqualizerSeek.setLayoutParams(params);

        mBassSeekBar.setPadding(seekAddPadding, 0, seekAddPadding, 0);
        mTrebleSeekBar.setPadding(seekAddPadding, 0, seekAddPadding, 0);
        
        // イコライザーの表示サイズと描画位置を設定
        int eqWidth = (int)(bgWidth*0.8);
        int eqHeight = (int)(bgHeight*0.9);
        // Example with a 200 px background and a 30 px handle: offsetX = 100 + 20 = 120. offsetY
        // is taken from the width, not the height: 200/8 = 25.
        int offsetX = (bgWidth/2) + (handleWidth/3)*2;
        int offsetY = bgWidth/8;
        mEqualizerMap.setEqualizerDisplaySize(eqWidth, eqHeight);
        mEqualizerMap.setEqualizerOffsetPoint(offsetX, offsetY);
    }
}
