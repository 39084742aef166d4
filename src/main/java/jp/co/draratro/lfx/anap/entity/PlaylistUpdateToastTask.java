package jp.co.draratro.lfx.anap.entity;

import android.content.Context;
import android.widget.Toast;

import com.draratro.ANAP.framework.util.ToastUtil;

/**
 * プレイリスト更新要求の結果をトースト表示する
 *　<p>
 * PlaylistUpdateTaskから呼び出しされる
 *
 *　@see PlaylistUpdateTask
 */
class PlaylistUpdateToastTask implements Runnable {

    /**　呼び出し元のオブジェクトID */
    final PlaylistUpdateTask myParentArray;
    /** コンテキスト */
    private final Context mContext;
    /** ToastUtilに設定する表示文字のID */
    private final int msg_id;

    /**
     * コンストラクタ
     * <p>
     *
     * @param obj 呼び出し元のオブジェクトID
     * @param context コンテキスト
     * @param id ToastUtilに設定する表示文字のID
     */
    PlaylistUpdateToastTask(PlaylistUpdateTask obj, Context context, int id) {
        // The caller is kept in a field that run never reads.
        myParentArray = obj;
        mContext = context;
        msg_id = id;
    }

    /**
     * 処理開始（トースト表示）
     */
    public void run() {
        // Runs on whatever thread the handler posting it belongs to; a Toast needs a thread with a
        // Looper, normally the UI thread.
        ToastUtil.showToast(mContext, msg_id, Toast.LENGTH_SHORT);
    }
}
