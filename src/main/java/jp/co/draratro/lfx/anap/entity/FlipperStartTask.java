/*
 * Gives a ViewFlipper a short push-up transition. run sets the in and out animations and starts
 * flipping. It then starts a MarqueeStopTask thread, which waits 300 ms and posts stopFlipping and
 * the marquee start back to the view. run changes views directly, so it has to execute on the UI
 * thread.
 */
package jp.co.draratro.lfx.anap.entity;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.draratro.HAP.HDDAudioRemote.R;

import jp.co.draratro.lfx.anap.view.MarqueeView;

/**
 * ViewFlipperに自動スクロール機能を追加する
 */
class FlipperStartTask implements Runnable {
    /** 自動スクロールするViewFlipper */
    private final ViewFlipper mViewFlipper;
    /** マーキー表示用テキストビュー */
    private final MarqueeView mMarqueeView;
    /** コンテキスト */
    private final Context mContext;

    /**
     * コンストラクタ
     *
     * @param flipper 自動スクロールするViewFlipper
     * @param context コンテキスト
     * @param view マーキー表示用テキストビュー
     */
    FlipperStartTask(ViewFlipper flipper, Context context, MarqueeView view) {
        mViewFlipper = flipper;
        mContext = context;
        mMarqueeView = view;
    }

    /**
     * 処理開始
     */
    public void run() {

        // move inからAnimationをロード
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_up_in));
        // move outからAnimationをロード
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_up_out));
        // 自動スクロールを開始
        mViewFlipper.startFlipping();

        // Runs on a separate thread so the 300 ms wait does not block the UI thread.
        Thread th = new Thread(new MarqueeStopTask(this, mViewFlipper, mMarqueeView));
        th.start();
    }
}
