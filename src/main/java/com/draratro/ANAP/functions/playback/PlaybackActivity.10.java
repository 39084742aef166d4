package com.draratro.ANAP.functions.playback;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.WaitTask;
import com.draratro.ANAP.functions.internetradio.spotify.SpotifyFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.entity.AudioInfo;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;
import jp.co.draratro.lfx.anap.view.MarqueeView;

@SuppressLint("ClickableViewAccessibility")
public class PlaybackActivity extends CommonFragmentActivity implements FileTypeListener {

  private SelectDialogFragment mChooseStreamDialog;
  private Context mContext;
  private FunctionFragment mCurrentFragment;
  private LayoutInflater mInflater;
  private ImageView mInternetRadioFavoriteButton;
  private ImageView mPlayFavoriteButton;
  private PlayQueueFragment mPlayQueueFragment;
  private ImageView mPlayUnfavoriteButton;
  private Handler mHandler = new Handler();
  private ArrayList<ListAreaAudio> mLstJukeAudioArray = new ArrayList<ListAreaAudio>();

  private SetFavoriteTask mTask;
  private SetPlayQueueDataTask mSetPlayQueueDataTask;
  private boolean mIsUpdatingPlayQueueData;

  // ストリーム選択ダイアログ
  public class SelectDialogFragment extends DialogFragment {
    private ArrayList<String> mDescArray = new ArrayList<String>();
    private ArrayList<AudioInfo> mArray;
    private SelectListAdapter mAdapter;
    private Context mContext;

    private String mChooseStationId;
    private String mChoosePlaybackType;
    private String mChooseServiceName;

    public SelectDialogFragment() {
      super();
    }

    public SelectDialogFragment(Context con, ArrayList<AudioInfo> array, String stationId, String playbackType, String serviceName) {
      mContext = con;
      mArray = array;
      mChooseStationId = stationId;
      mChoosePlaybackType = playbackType;
      mChooseServiceName = serviceName;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // カスタムレイアウトのタイトル
      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      View customTitle = mInflater.inflate(R.layout.context_title, null);
      String title = getString(R.string.MBAPID_OPTCHOOSESTREAM_TITLE);
      final ViewFlipper flipper = (ViewFlipper)customTitle.findViewById(R.id.flipperTitle);
      final MarqueeView dialogTitle = (MarqueeView)customTitle.findViewById(R.id.menu_title);
      Common.startMarquee(mContext, mHandler, dialogTitle, title, flipper);

      builder.setCustomTitle(customTitle);
      builder.setPositiveButton(R.string.MBAPID_OPTCHOOSESTREAM_BTN1_1, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
      });

      View view = mInflater.inflate(R.layout.context_list, null);
      ListView list = (ListView) view.findViewById(R.id.list);

      for (int i = 0; i < mArray.size(); i++) {
        // An empty codec or bit rate is shown as "--". For example, an empty codec with bit rate
        // 128 gives "--/128kbps".
        String codec = "--";
        String bitrate = "--";
        if (!mArray.get(i).getCodec().isEmpty()) {
          codec = mArray.get(i).getCodec();
        }
        if (!mArray.get(i).getBitRate().isEmpty()) {
          bitrate = mArray.get(i).getBitRate();
        }
        String desc = codec + "/" + bitrate + "kbps";
        mDescArray.add(desc);
      }
      mAdapter = new SelectListAdapter(mContext, mDescArray);
      list.setAdapter(mAdapter);

      list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
          // Guards against a row position with no matching stream entry.
          if (position < mArray.size()) {
            // The play request runs off the main thread. Failure is reported by posting the toast
            // back through mHandler.
            Thread t = new Thread(new Runnable() {
              @Override
              public void run() {
                // A return value of -1 means the request failed.
                if (CommonControl.createPlayingListAndQuickPlayForRadio(mContext, mChooseStationId, mChoosePlaybackType, mChooseServiceName, "otherStream", position) == -1) {
                  mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                      // 予期せぬエラーのトースト
                      String message = mContext.getString(R.string.MBAPID_UNEXPECTEDERR_MSG);
                      ToastUtil.showToast(mContext, message, Toast.LENGTH_LONG);
                    }
                  });
                }
              }
            });
            t.start();
          }
          // The dialog closes on any row tap, even before the background request finishes.
          dismiss();
        }
      });

      builder.setView(view);

      // ダイアログ
      Dialog dialog = builder.create();
      dialog.setCanceledOnTouchOutside(true);
      dialog.setTitle(title);
      return dialog;
    }

    public void updateList(ArrayList<AudioInfo>[] array) {
      mDescArray.clear();
      for (int i = 0; i < mArray.size(); i++) {
        mDescArray.add(mArray.get(i).getDesc());
      }
      mAdapter.notifyDataSetChanged();
    }

    /**
     * Both dismiss paths clear the activity's reference, whether the dialog is closed in code or
     * by the user.
     */
    @Override
    public void dismiss() {
      super.dismiss();
      mChooseStreamDialog = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);
      mChooseStreamDialog = null;
    }

  }

  private class SelectListAdapter extends ArrayAdapter<String> {

    private class Holder {
      TextView text;
    }

    private LayoutInflater inflater;

    public SelectListAdapter(Context context, ArrayList<String> mDescArray) {
      super(context, 0, mDescArray);
      inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A recycled row reuses the Holder stored in its tag, so findViewById runs only when a row
      // is first inflated.
      Holder holder = new Holder();
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.list_text, parent, false);
        holder.text = (TextView) convertView.findViewById(android.R.id.text1);
        convertView.setTag(holder);
      } else {
        holder = (Holder) convertView.getTag();
      }
      holder.text.setText(getItem(position));
      holder.text.setTextColor(getResources().getColor(R.color.white));
      return convertView;
    }
  }

  private class SetFavoriteTask extends WaitTask {
    private PlayingAudioInfo audioInfo;
    private boolean isAudio = false;
    /**
     * Starts at 1, the same code as a network failure, so the error toast is shown if the request
     * never sets it.
     */
    private int mHttpResult = 1;
    private int type;

    public SetFavoriteTask(PlayingAudioInfo audioInfo, boolean isAudio, int msgId, int type) {
      super(mContext, getSupportFragmentManager(), msgId, 1);
      this.audioInfo = audioInfo;
      this.isAudio = isAudio;
      this.type = type;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      // All favorite buttons stay unclickable until onPostExecute, so only one favorite change
      // runs at a time.
      mPlayFavoriteButton.setClickable(false);
      mPlayUnfavoriteButton.setClickable(false);
      mInternetRadioFavoriteButton.setClickable(false);
    }

    @Override
    protected Integer doInBackground(Void...params) {
      String action = "normal";
      // The type maps to the server action: 1 is favorite, -1 is dislike, and any other value is
      // normal.
      if (type == 1) {
        action = "favorite";
      } else if (type == -1) {
        action = "dislike";
      }
      int trackId = audioInfo.getTrackId();
      String serviceName = audioInfo.getServiceName();
      String stationId = audioInfo.getStationId();

      // For spotify_connect the playlist id is sent in place of the station id.
      if (serviceName.equals("spotify_connect")) {
        stationId = audioInfo.getPlaylistId();
      }

      String playlistName = audioInfo.getPlaylistName();
      if (isAudio) {
        mHttpResult = CommonControl.setFavorite(mContext, String.valueOf(trackId), action);
      } else {
        mHttpResult = CommonControl.setFavorite(mContext, stationId, playlistName, action, isAudio, serviceName);
      }
      // Stays -1 unless the favorite request succeeded and the local track database update also
      // returned 0.
      int result = -1;
      if (mHttpResult == 0) {
        if (isAudio) {
          // The database update and the cached favorite flag change together under the DAO lock,
          // so other DB users never see one without the other.
          synchronized (CommonDao.mSyncObj) {
            // HDD楽曲情報DBをアップデートする
            result = CommonControl.updateLocalDatabase(mContext, mHandler);
            if (result == 0) {
              // AudioInfoのFavoriteを格納しておく
              Common.setFavorite(mContext, trackId, type);
            }
          }
        } else {
          // Only vTuner stations refresh the local radio database and record the changed station
          // id.
          if (audioInfo.getServiceName().equals("vTuner")) {
            // ラジオ情報DBをアップデートする
            int radioResult = CommonControl.updateLocalRadioDatabase(mContext, mHandler);
            if (radioResult == 0) {
              Common.getInstance().addChangeFavoriteStationIdArray(stationId);
            }
          }
        }
      }
      return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
      super.onPostExecute(result);

      // Checked in order: -100 is an unexpected error and 1 or 2 is a network failure. Other
      // nonzero codes go to the service error dialogs, and only 0 counts as success.
      if (mHttpResult == -100) {
        // 予期せぬエラーのトースト
        ToastUtil.showToast(mContext, R.string.MBAPID_UNEXPECTEDERR_MSG, Toast.LENGTH_SHORT);
      } else if (mHttpResult == 1 || mHttpResult == 2) {
        // 通信失敗のトースト
        ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
      } else if (isTuneInPlaying() && mHttpResult != 0) {
        showTuneInErrorDialog(mHttpResult);
      } else if (isSpotifyPlaying() && mHttpResult != 0) {
        showSpotifyErrorDialog(mHttpResult);
      } else if (mHttpResult == 0) {
        if (isTuneInPlaying() && audioInfo.getPlaybackType().equals("download")) {
          int msgId = R.string.MBAPID_TOPICREMOVEFAVORITES_MSG;
          if (type == 1) {
            msgId = R.string.MBAPID_TOPICADDFAVORITES_MSG;
          }
          ToastUtil.showToast(mContext, msgId, Toast.LENGTH_SHORT);
        } else if (isSpotifyPlaying() && mCurrentFragment instanceof SpotifyFragment) {
          ((SpotifyFragment)mCurrentFragment).showBrowse();
        }
      }
      // Reached on every outcome, so the buttons are always re-enabled and mTask is released.
      mPlayFavoriteButton.setClickable(true);
      mPlayUnfavoriteButton.setClickable(true);
      mInternetRadioFavoriteButton.setClickable(true);
      mTask = null;
    }
  }

  /**
   * JUKE_LISTを更新するタスク
   *
   */
  private class SetPlayQueueDataTask extends AsyncTask<Void, Void, ArrayList<ListAreaAudio>> {
    /**
     * Each task carries the list id and version it was created for, and a retry budget that starts
     * at 3 for a first request.
     */
    private int listId;
    private int listVer;
    private String fileData = "";
    private int retry = 3;

    public SetPlayQueueDataTask(int listId, int listVer) {
      this.listId = listId;
      this.listVer = listVer;
    }

    public SetPlayQueueDataTask(int listId, int listVer, int retry) {
      this.listId = listId;
      this.listVer = listVer;
      this.retry = retry;
    }

    @Override
    protected void onPreExecute() {
      // 更新中アイコン表示
      if (mPlayQueueFragment != null) {
        mIsUpdatingPlayQueueData = true;
        setAddPlayQueueToPlaylistView();

        // Posted so the list and progress changes run on the main thread after the current frame's
        // work.
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            // A version of -1 asks for the whole list, so the shown queue is emptied first rather
            // than left stale while loading.
            if (listVer == -1) {
              if (mPlayQueueFragment.getListArray() != null) {
                mPlayQueueFragment.getListArray().clear();
                mPlayQueueFragment.notifyDataSetChanged();
              }
            }
            mPlayQueueFragment.setProgressVisibility(true);
          }
        });
      }
      super.onPreExecute();
    }

    @Override
    protected ArrayList<ListAreaAudio> doInBackground(Void...params) {
      ArrayList<ListAreaAudio> array = null;
      // リトライ時はFullDataでリクエストするため
      if (retry < 3) {
        listVer = -1;
      }

      // Nothing is fetched when the playing list id and version already match. fileData then stays
      // empty, and onPostExecute handles it the same way as an empty reply.
      if (CommonSoundInfo.getInstance().getAudioInfo().getPlayingListId() != listId ||
          CommonSoundInfo.getInstance().getNowPlayingListVer() != listVer) {

        // リスト更新をJukeに投げる。
        if (listVer == -1) {
          fileData = CommonControl.getPlaylistInfo(mContext, listId, listVer);
        } else {
          fileData = CommonControl.getPlaylistInfo(mContext, listId, CommonSoundInfo.getInstance().getNowPlayingListVer());
        }

        if (!fileData.isEmpty()) {
          array = getJukeAudioList(fileData, this);
        }
      }
      return array;
    }

    @Override
    protected void onPostExecute(ArrayList<ListAreaAudio> array) {
      // mLstJukeAudioArrayが更新あるかもしれないので更新しておく
      if (array != null) {
        mLstJukeAudioArray.clear();
        mLstJukeAudioArray.addAll(array);
      }
      if (mPlayQueueFragment == null) {
        // The fragment is created lazily here if onPreExecute found none, so the progress posting
        // there was skipped.
        mPlayQueueFragment = new PlayQueueFragment(mLstJukeAudioArray);
      }
      // ファイルが空じゃない時
      if (!fileData.isEmpty()) {
        mPlayQueueFragment.update(mLstJukeAudioArray);
        mIsUpdatingPlayQueueData = false;
      } else {
        // 規定回数リトライ
        if (retry-- > 0) {
          // もう一回リトライする
          mSetPlayQueueDataTask = null;
          // The current listVer is passed on, but the new task resets it to -1 in doInBackground
          // because its budget is below 3.
          mSetPlayQueueDataTask = new SetPlayQueueDataTask(listId, listVer, retry);
          mSetPlayQueueDataTask.execute((Void) null);
        } else {
          mPlayQueueFragment.setProgressVisibility(false);
          // エラーで更新中止。
          mIsUpdatingPlayQueueData = true;
        }
      }
      setAddPlayQueueToPlaylistView();
    }
  }

}
