/*
 * Sends the selected IDs to CommonControl.updatePlayinglist together with the current playing list
 * ID, its version and the add type. It then posts a PlaylistUpdateToastTask through the given
 * handler to show the outcome. The request runs on whatever thread executes run, and the handler
 * carries the result to the thread that shows the toast.
 */
package jp.co.draratro.lfx.anap.entity;

import android.content.Context;
import android.os.Handler;

import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;

/**
 * hubに対してPlaylistの更新要求の指示を行う
 */
class PlaylistUpdateTask implements Runnable {

    /** トースト表示を投げるためのハンドラ */
	private final Handler handler;
    /** 選択されたID配列 */
    private final ArrayList audioList;
    /** Activityのコンテキスト */
    private final Context context;
    /** 再生音楽情報 */
    private final PlayingAudioInfo audio;
    /** 追加種別 */
    private final int addType;
    /** ファンクション番号 */
    private final int function;

	/**
	 * コンストラクタ
	 *
	 * @param audioArray 選択されたID配列
	 * @param context コンテキスト
	 * @param audio 再生音楽情報
	 * @param addType 追加種別
	 * @param function ファンクション番号
     * @param handler トースト表示を投げるためのハンドラ
	 */
	PlaylistUpdateTask(ArrayList audioArray, Context context, PlayingAudioInfo audio, int addType, int function, Handler handler) {
        this.audioList = audioArray;
        this.context = context;
        this.audio = audio;
        this.addType = addType;
        this.function = function;
        this.handler = handler;
	}


	/**
     * 処理開始
     * <p>
     * プレイリストの更新を要求し、結果をトースト表示させる
     */
	public void run() {
        // The network error message is the default. It stays when the update returns false, and
        // also when the update succeeds with a function code outside 1 to 7.
        int msg_id = R.string.MBAPID_NETWORKERR_MSG;
		// An empty selection sends no request and reports the unplayable message instead.
		if (audioList.size() > 0) {
			boolean ret = CommonControl.updatePlayinglist(context, audio.getPlayingListId(), audio
					.getPlayingListVersion(), addType, audioList);
			if (ret) {
				switch (function) {
	                case 1: // ジャンル
	                	msg_id = R.string.MBAPID_GENREQUEUED_MSG;
	                    break;
	                case 2: // アーティスト
	                	msg_id = R.string.MBAPID_ARTISTQUEUED_MSG;
	                    break;
	                case 3: // アルバム
	                	msg_id = R.string.MBAPID_ALBUMQUEUED_MSG;
	                    break;
	                case 4: // トラック
	                	msg_id = R.string.MBAPID_TRACKQUEUED_MSG;
	                    break;
	                case 5: // フォルダ
	                	msg_id = R.string.MBAPID_FOLDERQUEUED_MSG;
	                    break;
	                case 6: // ファイル
	                	msg_id = R.string.MBAPID_FILEQUEUED_MSG;
	                    break;
	                case 7: // プレイリスト
	                	msg_id = R.string.MBAPID_PLAYLISTQUEUED_MSG;
	                    break;
	                default:
	                    break;
	            }
			}
		} else {
			msg_id = R.string.MBAPID_UNPLAYABLEERR_MSG;
		}

        final int id = msg_id;
		// The toast task receives the resolved message ID and shows it later on the handler's
		// thread.
		handler.post(new PlaylistUpdateToastTask(this,context,id));
	}
}
