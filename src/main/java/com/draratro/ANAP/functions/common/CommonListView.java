/*
 * Extends ListView so the fast-scroll thumb is shown when the list is created, hidden again about
 * two seconds later, and brought back while a long list is dragged. setFastScrollVisible turns the
 * thumb on and starts a timer thread that posts mHideIfIdle to the UI thread. On API 19+ it also
 * installs a single scroll listener that tracks mScrollState and shows the thumb again or restarts
 * its timer. getAdapter, called by the framework during layout, recalculates mLongList and turns
 * the thumb off for short lists. When the XML attribute at index 0 is false on API 19+,
 * mIsFastScrollAlwaysVisible is cleared, and every later show or hide does nothing.
 */
package com.draratro.ANAP.functions.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.draratro.HAP.HDDAudioRemote.R;

/**
 * Common List View
 *  - To show fast scroll bar always if needed
 *  - To show fast scroll bar while scrolling a long list
 */
public class CommonListView extends ListView {

    /**
     * Delay in milliseconds between the thumb appearing, or the list going idle, and the hide
     * being posted.
     */
    private static final long AUTO_INVISIBLE_TIME = 2000;
    //Threshold pages for fast scrolling display.
    private static final int MIN_PAGES = 4;

    /**
     * Timer thread started by setFastScrollVisible(true); kept so that a newer call, or detaching
     * from the window, can interrupt it before it posts a hide.
     */
    private Thread mThread = null;
    /**
     * Set by getAdapter; the scroll listener shows or hides the thumb only while this is true.
     */
    private boolean mLongList;
    private OnScrollListener mOnScrollListner;
    /**
     * Last state reported by the scroll listener; both the listener and mHideIfIdle use it on the
     * UI thread.
     */
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Gate for both setFastScrollAlwaysVisible and setFastScrollVisible; once false, this class
     * never shows or hides the thumb.
     */
    private boolean mIsFastScrollAlwaysVisible = true;
    /** Hides the fast scroll bar on the UI thread unless a scroll is in progress. */
    private final Runnable mHideIfIdle = new Runnable() {
        @Override
        public void run() {
            if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                setFastScrollAlwaysVisible(false);
            }
        }
    };


    public CommonListView(Context context) {
        super(context);
        setFastScrollVisible(true);
    }

    public CommonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 of the styleable is read as a boolean that defaults to true, so a list declared
        // without the attribute behaves like one created in code.
        TypedArray aray = context.obtainStyledAttributes(attrs, R.styleable.com_draratro_ANAP_functions_common_CommonListView);
        Boolean isEnable = aray.getBoolean(0, true);
        // Disabling takes effect only on API 19+; on older versions the attribute is ignored and
        // the thumb is shown as usual.
        if ((isEnable == false) && (Build.VERSION.SDK_INT >= 19)) {
            mIsFastScrollAlwaysVisible = false;
            setFastScrollEnabled(false);
        } else {
            setFastScrollVisible(true);
        }
    }

    public CommonListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray aray = context.obtainStyledAttributes(attrs, R.styleable.com_draratro_ANAP_functions_common_CommonListView);
        Boolean isEnable = aray.getBoolean(0, true);
        if ((isEnable == false) && (Build.VERSION.SDK_INT >= 19)) {
            setFastScrollEnabled(false);
            mIsFastScrollAlwaysVisible = false;
        } else {
            setFastScrollVisible(true);
        }
    }

    // Override setFastScrollAlwaysVisible
    @Override
    public void setFastScrollAlwaysVisible(boolean alwaysShow) {
        // setFastScrollAlwaysVisible exists only from API 11. The flag check turns calls from
        // anywhere, including mHideIfIdle and the scroll listener, into no-ops when fast scroll
        // was disabled in XML.
        if (mIsFastScrollAlwaysVisible && Build.VERSION.SDK_INT >= 11) {
            super.setFastScrollAlwaysVisible(alwaysShow);
        }
    }

    /**
     * Set fast scroll bar visible.
     *
     * @param isVisible true: show, false: hide
     */
    private void setFastScrollVisible(boolean isVisible) {
        if (Build.VERSION.SDK_INT >= 11 && mIsFastScrollAlwaysVisible) {
            setFastScrollAlwaysVisible(isVisible);

            // Hide scroll bar after a period of time from the display
            if (isVisible) {
                // Interrupting the previous timer makes its sleep throw, which skips its post, so
                // only the latest show schedules a hide.
                if (mThread != null) {
                    mThread.interrupt();
                    mThread = null;
                }
                mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(AUTO_INVISIBLE_TIME);
                            // The hide runs on the UI thread, so a scroll that started during the
                            // sleep keeps the bar shown.
                            post(mHideIfIdle);
                        } catch (InterruptedException e) {
                            // do nothing.
                        }
                    }
                });
                mThread.start();
            }

            // Set on scroll listener
            if (Build.VERSION.SDK_INT >= 19) {
                // The listener is created and registered once, and later calls reuse it. Because
                // it goes through setOnScrollListener, a listener set on this view later replaces
                // it, and mScrollState then stops updating.
                if (mOnScrollListner == null) {
                    mOnScrollListner = new OnScrollListener() {
                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            // nothing
                        }
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            mScrollState = scrollState;
                            // Short lists get no scroll-driven thumb; getAdapter keeps them
                            // hidden.
                            if (mLongList) {
                                switch (scrollState) {
                                    case SCROLL_STATE_IDLE:
                                        // These idle timers are not stored, so nothing interrupts
                                        // them. The post sits outside the try, so even an
                                        // interrupted sleep still posts the hide, and mHideIfIdle
                                        // skips it if scrolling has resumed.
                                        Thread thread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Thread.sleep(AUTO_INVISIBLE_TIME);
                                                } catch (InterruptedException e) {
                                                    // nothing
                                                }

                                                post(mHideIfIdle);
                                            }
                                        });
                                        thread.start();
                                        break;
                                    case SCROLL_STATE_TOUCH_SCROLL:
                                        // Touch scrolling on a long list shows the thumb again
                                        // after an earlier idle timer hid it.
                                        if (!isFastScrollAlwaysVisible()) {
                                            setFastScrollAlwaysVisible(true);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    };
                    setOnScrollListener(mOnScrollListner);
                }
            }
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the pending initial timer so that no hide is posted for a view that has left its
        // window.
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    @Override
    public ListAdapter getAdapter() {
        // A list is long when it spans at least MIN_PAGES screens of visible items
        if (getCount() != getChildCount() && getChildCount() > 0) {
            // Integer division: 100 items with 10 rows on screen gives 10, a long list, while 39
            // items with 10 rows gives 3, a short one. When every item is already on screen, the
            // list counts as short.
            mLongList = ((getCount() / getChildCount()) >= MIN_PAGES);
        } else {
            mLongList = false;
        }

        // Setting fast scroll invisible.
        if (!mLongList && getChildCount() > 0) {
            setFastScrollVisible(false);
        }

        // Returns the adapter unchanged; the checks above run on every call.
        return super.getAdapter();
    }

}
