package jp.co.draratro.lfx.anap.entity;

import android.widget.ViewFlipper;

import jp.co.draratro.lfx.anap.view.MarqueeView;

/**
 * マーキーの自動スクロールを停止する。
 */
class MarqueeStopTask implements Runnable {

	/**　呼び出し元のオブジェクトID */
	final FlipperStartTask myParentArray;
	/** 自動スクロールするViewFlipper */
    private final ViewFlipper mViewFlipper;
    /** マーキー表示用テキストビュー */
    private final MarqueeView mMarqueeView;

	/**
	 * コンストラクタ
	 * <p>
	 *
	 * @param obj 呼び出し元のオブジェクトID
	 * @param flipper 自動スクロールするViewFlipper
	 * @param view マーキー表示用テキストビュー
	 * @see FlipperStartTask
	 */
    MarqueeStopTask(FlipperStartTask obj, ViewFlipper flipper, MarqueeView view) {
    	// The caller is kept in a field that run never reads.
    	myParentArray = obj;
        mViewFlipper = flipper;
        mMarqueeView = view;
	}

    /* (非 Javadoc)
     * @see java.lang.Runnable#run()
     */
	public void run() {
        // 少し待ってから自動スクロールを止める
        try {
            // This sleep blocks the calling thread for 300 ms, which is why FlipperStartTask runs
            // this task on its own thread. An interrupt just cuts the wait short.
            Thread.sleep(300);
        } catch (InterruptedException e) {
        }
        // Called from the background thread FlipperStartTask starts, so the view changes are posted to the UI thread.
        mViewFlipper.post(new Runnable() {
            public void run() {
                mViewFlipper.stopFlipping();
                // Starts the marquee right after the flipping stops, so the two scrolls do not run at
                // once.
                mMarqueeView.startSyncMarquee();	// マーキー開始
            }
        });
	}
}
