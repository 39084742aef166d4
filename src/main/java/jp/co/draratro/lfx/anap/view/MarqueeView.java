/*
 * A single-line TextView that draws its own string with a private Paint and scrolls it leftwards
 * from a background thread when the measured text is wider than the view, or always when
 * marqueeKind is 1. startSyncMarquee posts to mHandler, which starts a worker running
 * runnableSync. The worker lowers mCurrentX by mTextMoveSpeed about every 16 ms and calls
 * postInvalidate so that onDraw paints at the new offset. After each pass it pauses, reports
 * finishExecMarquee, and waits until nextSyncMarquee sets isMarquee. viewFlag and the identity of
 * mThread are shared between the UI thread and the worker, and clearMarquee resets them so a
 * running worker exits at its next check.
 */
package jp.co.draratro.lfx.anap.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.HAP.HDDAudioRemote.R;

import java.util.EventListener;

@SuppressLint("Recycle")
public class MarqueeView extends TextView {

    /** Text Paint Object */
    private Paint mTextPaint = null;

    /** Text String */
    private String mText;

    /**
     * Passes allowed before the worker ends; setRepeatLimit keeps it at least 1, and it defaults
     * to 10000.
     */
    private int mRepeatLimit;

    /**
     * Passes finished so far, incremented by the worker after each pass pause and reset to 0 by
     * clearMarquee.
     */
    private int mRepeatCount;

    /**
     * Pixels subtracted per frame; the default 0.5 at about 60 frames a second moves the text
     * roughly 30 pixels a second.
     */
    private float mTextMoveSpeed;

    /**
     * Offset of the text from the left padding, written by the worker and read by onDraw; 0 at the
     * start of a pass and negative while scrolling.
     */
    private float mCurrentX;

    /**
     * Paint ascent, a negative value stored by measureHeight; onDraw subtracts it so the baseline
     * sits one ascent below the top padding.
     */
    private int mAscent;

    /** Handler Object. */
    private Handler mHandler = new Handler();

    /**
     * Milliseconds the text rests at offset 0 before moving; the XML constructor reads it from
     * attribute index 2.
     */
    private long mStartDelay = 2000L;

    /**
     * The worker currently allowed to run; any other thread running runnableSync stops at its next
     * isWorkerStopped check.
     */
    private volatile Thread mThread = null;

    /**
     * Set true by the worker once scrolling starts and cleared by clearMarquee; while false a
     * worker returns at its next check.
     */
    private volatile boolean viewFlag = false;

    /**
     * 0 ends a pass when the text's right end enters the view and then repeats; 1 scrolls even
     * short text until it has fully left, then returns after one pass.
     */
    private int marqueeKind = 0;

    /**
     * Both callbacks are invoked on the worker thread, not the UI thread.
     */
    private OnMarqueeListener listener = null;

    private final int STOP_MARQUEE_TIME = 2000; // ms

    private final int FPS = 60; // 1000f/60.0f

    /**
     * The worker sets this false after each pass and polls it every 100 ms until nextSyncMarquee
     * sets it true again.
     */
    private boolean isMarquee = true;

    public interface OnMarqueeListener extends EventListener {
        public void noExecMarquee();

        public void finishExecMarquee();
    }

    /**
     * The worker reads this when choosing limitPos and again inside its frame loop.
     */
    public void setMarqueeKind(int kind) {
        marqueeKind = kind;
    }

    public void setOnMarqueeListener(OnMarqueeListener listener) {
        this.listener = listener;
    }

    public void removeOnMarqueeListener() {
        listener = null;
    }

    /**
     * Clearing viewFlag and mThread makes the running worker's isWorkerStopped return true; the
     * interrupt cuts short any sleep, and because the worker swallows the exception it then
     * reaches that check.
     */
    public void clearMarquee() {
        viewFlag = false; // for changing UI Views
        mCurrentX = getMarqueeStartX();
        mRepeatCount = 0;
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
        }
        mThread = null;
    }

    /**
     * Same reset as clearMarquee() but without an interrupt, so a sleeping worker exits only after
     * its current sleep ends.
     */
    public void clearMarquee(String setText) {
        viewFlag = false; // for changing UI Views
        mCurrentX = getMarqueeStartX();
        mRepeatCount = 0;
        mThread = null;
    }

    /**
     * True once viewFlag is cleared or once this thread has been replaced as mThread, for example
     * by a later startSyncMarquee.
     */
    private boolean isWorkerStopped() {
        return !viewFlag || mThread != Thread.currentThread();
    }

    /**
     * The thread is created inside a message posted to mHandler, so mThread is assigned on the
     * thread that created the view.
     */
    public void startSyncMarquee() {
        if (mThread != null && mThread.isAlive()) {
            clearMarquee();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mThread = new Thread(runnableSync);
                mThread.start();
            }
        });
    }

    /**
     * Releases the worker from its post-pass wait: kind 0 starts the next pass, kind 1 resets the
     * offset and returns.
     */
    public void nextSyncMarquee() {
        isMarquee = true;
    }

    /**
     * @param aContext
     *            Application Context.
     * @param aAttrs
     *            AttributeSet(from xml)
     */
    public MarqueeView(final Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        // Attributes are read by index: 0 text size, 1 text color, 2 start delay, with resource
        // defaults for size and color.
        TypedArray array = aContext.obtainStyledAttributes(aAttrs, R.styleable.jp_co_draratro_lfx_anap_view_MarqueeView);
        final int textColor = array.getColor(1, getResources().getColor(R.color.white));
        final float textSize = array.getDimension(0, getResources().getDimension(R.dimen.list_item_normal_text_size));
        mStartDelay = array.getInteger(2, 2000);
        initMarqueeView((int) textSize, textColor);
    }

    public MarqueeView(Context context) {
        super(context);
        // -1 selects the defaults in initMarqueeView; since Color.WHITE is also -1, an explicit
        // white gives the same result.
        initMarqueeView(-1, -1);
    }

    /**
     * initialize Marquee View
     * 
     * @param aTextSize
     *            Text size.
     * @param aTextColor
     *            Text color.
     * 
     */
    private final void initMarqueeView(int aTextSize, final int aTextColor) {
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        // setFlags replaces the whole flag set, including the anti-alias flag set just before.
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        setTextColor(aTextColor == -1 ? Color.WHITE : aTextColor);
        mTextMoveSpeed = 0.5f;
        mRepeatCount = 0;
        setRepeatLimit(10000);
        // Resolves to this class's setText(String), so the text is kept in mText rather than
        // TextView's buffer.
        setText("");
        setTextSize(aTextSize == -1 ? 12 : aTextSize);
    }

    /**
     * 
     * @param aRepeatLimit
     *            Repeat limit.
     */
    public void setRepeatLimit(int aRepeatLimit) {
        // Zero or negative limits become 1, so setRepeatLimit(0) allows one pass.
        if (aRepeatLimit > 0) {
            mRepeatLimit = aRepeatLimit;
        } else {
            mRepeatLimit = 1;
        }
    }

    /**
     * 
     * @param aTextMoveSpeed
     *            Move Speed.
     */
    public void setTextMoveSpeed(int aTextMoveSpeed) {
        // Zero or negative speeds are ignored and the previous speed is kept.
        if (aTextMoveSpeed > 0) {
            mTextMoveSpeed = aTextMoveSpeed;
        }
    }

    /**
     * 
     * @param aText
     *            Text
     */
    public void setText(String aText) {
        mText = aText;
        // Layout is requested because measureWidth sizes the view from mText.
        requestLayout();
        invalidate();
    }

    @Override
    public String getText() {
        return mText;
    }

    /**
     * 
     * @param aTextSize
     *            Text size.
     */
    public void setTextSize(int aTextSize) {
        // Paint sizes are in pixels, so the XML dimension passed by the constructor is used
        // unconverted.
        mTextPaint.setTextSize(aTextSize);
        requestLayout();
        invalidate();
    }

    @Override()
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        int paramsHeight = params.height;
        int height = getHeight();
        super.setLayoutParams(params);
    }

    /**
     * Return size of the text.
     * 
     * @return Text size.
     */
    @Override
    public float getTextSize() {
        // mTextPaint is null until initMarqueeView runs, so calls made before then fall back to
        // TextView's own size.
        return (mTextPaint == null) ? super.getTextSize() : mTextPaint.getTextSize();
    }

    /**
     * 
     * @param aTextColor
     *            Text Color.
     */
    @Override
    public void setTextColor(int aTextColor) {
        mTextPaint.setColor(aTextColor);
        invalidate();
    }

    private Runnable runnableSync = new Runnable() {
        @Override
        public void run() {
            if (mText == null) {
                return;
            }
            int mtLen = (int) mTextPaint.measureText(mText);

            // For example, 180 px of text in a 200 px view with kind 0 reports noExecMarquee and
            // returns without setting viewFlag.
            if (mtLen <= getWidth() && marqueeKind != 1) {
                // 最大文字数を超えていないので抜け
                if (listener != null) {
                    listener.noExecMarquee();
                }
                return;
            }

            viewFlag = true;

            int limitPos = 0;
            switch (marqueeKind) {
            case 0: // repeat view
                // With width 200 and text 500, the pass ends once mCurrentX falls below -300.
                limitPos = getWidth(); // Limit position of the text.
                break;
            case 1: // loop view
                // With text 500, the pass ends once mCurrentX falls below -500, when the whole
                // text is past the left edge.
                limitPos = 0; // Limit position of the text.
                break;
            default:
                break;
            }
            // Each outer iteration is one pass starting from the start position.
            while (mRepeatCount < mRepeatLimit) {
                // Initialized Text Position.
                mCurrentX = getMarqueeStartX();
                long startTime = System.currentTimeMillis();
                long dropTime = 0L;
                // 1000 / 60 cast to long gives a 16 ms frame budget.
                long waitTime = (long) (1000.0f / FPS);
                while (true) {
                    if (limitPos > mtLen + mCurrentX) {
                        // 文字を全部流した後の停止処理
                        try {
                            Thread.sleep(STOP_MARQUEE_TIME);
                        } catch (InterruptedException e) {
                        }
                        mRepeatCount++;
                        isMarquee = false;
                        if (listener != null) {
                            listener.finishExecMarquee();
                        }
                        // NGが出るか、もしくはループ解除されるまで待つ
                        while (true) {
                            if (isMarquee == true) {
                                // OKがでた
                                break;
                            } else {
                                if (isWorkerStopped()) {
                                    // 画面切換え等でviewFlagが変わったので抜ける
                                    return;
                                }
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                }
                            }
                        }
                        // Loop kind runs a single pass: the offset goes back to 0, one redraw is
                        // posted, and the worker ends.
                        if (marqueeKind == 1) {
                            // ループ型の場合
                            mCurrentX = 0;
                            postInvalidate();
                            return;
                        }
                        if (isWorkerStopped()) {
                            // 画面切換え等でviewFlagが変わったので抜ける
                            return;
                        }
                        // 以降はrepeat型の場合
                        break;
                    }
                    // The offset is 0 only on a pass's first frame because the speed is always
                    // positive, so the start delay happens once per pass.
                    if (mCurrentX == 0) {
                        try {
                            Thread.sleep(mStartDelay);
                        } catch (InterruptedException e) {

                        }
                    }
                    mCurrentX -= mTextMoveSpeed;
                    dropTime = System.currentTimeMillis() - startTime;
                    // Time already spent is subtracted from the budget: 4 ms used leaves a 12 ms
                    // sleep, and an overrun skips sleeping.
                    final long sleepTime = waitTime - dropTime;
                    if (sleepTime > 0) {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (Exception e) {
                        }
                    }
                    startTime = System.currentTimeMillis();
                    if (isWorkerStopped()) {
                        return;
                    }

                    // A local copy is taken because the UI thread may replace mText; null is
                    // measured as an empty string.
                    final String text = mText;
                    mtLen = (int) mTextPaint.measureText(text == null ? "" : text);

                    // If the text now fits (kind not 1), the offset resets to 0 and the worker
                    // ends without finishing the pass.
                    if (mtLen < getWidth() && marqueeKind != 1) {
                        // 見切れなくなったので表示をリセットする
                        mCurrentX = 0;
                        postInvalidate();
                        return;
                    }
                    postInvalidate();
                }
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int aMeasureSpec) {
        int size = 0;
        int mode = MeasureSpec.getMode(aMeasureSpec);
        int specSize = MeasureSpec.getSize(aMeasureSpec);
        // EXACTLY uses the given size; otherwise text width plus horizontal padding, capped by
        // AT_MOST; with no text the width is 0.
        if (mode == MeasureSpec.EXACTLY) {
            size = specSize;
        } else {
            if (mTextPaint != null && mText != null) {
                int textWidth = (int) mTextPaint.measureText(mText) + getPaddingLeft() + getPaddingRight();
                if (mode == MeasureSpec.AT_MOST) {
                    size = Math.min(textWidth, specSize);
                } else {
                    size = textWidth;
                }
            }
        }
        return size;
    }

    /**
     * onMeasureから呼ばれる コントロールの縦のサイズ決定を行う
     * 
     * @param aMeasureSpec
     *            onMeasureからの受け取り値
     * @return コントロールの縦のサイズ
     */
    private int measureHeight(int aMeasureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(aMeasureSpec);
        int specSize = MeasureSpec.getSize(aMeasureSpec);
        // mAscent is stored in both branches because onDraw needs it whatever the mode.
        if (mode == MeasureSpec.EXACTLY) {
            result = specSize;
            if (mTextPaint != null) {
                mAscent = (int) mTextPaint.ascent();
            }
        } else {
            if (mTextPaint != null) {
                mAscent = (int) mTextPaint.ascent();
                // Height is the text's ascent-to-descent span plus padding: ascent -11 and descent
                // 3 with no padding give 14.
                result = (int) (-mAscent + mTextPaint.descent()) + getPaddingTop() + getPaddingBottom();
                if (mode == MeasureSpec.AT_MOST) {
                    result = Math.min(result, specSize);
                }
            }
        }
        return result;
    }

    /**
     * Return start position of the text.
     * 
     * @return Start position.
     */
    private int getMarqueeStartX() {
        return 0; // Start position of the text.
    }

    @Override()
    protected void onDraw(Canvas aCanvas) {
        super.onDraw(aCanvas);
        // A negative mCurrentX shifts the text left of the padding, clipped by the view bounds.
        float x = getPaddingLeft() + mCurrentX;
        float y = getPaddingTop() - mAscent;
        // A null mText is replaced with an empty string before drawText is called.
        if (mText == null) {
            mText = "";
        }
        aCanvas.drawText(mText, x, y, mTextPaint);
    }
}
