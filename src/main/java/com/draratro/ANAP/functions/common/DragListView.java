package com.draratro.ANAP.functions.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.draratro.ANAP.framework.util.CommonPreference;

public abstract class DragListView extends CommonListView {

    private DragPopupView mPopupView;
    private Context mContext;
    private int mStartPosition = -1;
    private int mStopPosition = -1;

    private static final int SCROLL_SPEED_SLOW = 10;
    private static final int SCROLL_SPEED_FAST = 40;

    /** Update Drag Status */
    public abstract void setDragging(boolean dragging);

    /** Get Drag Status */
    public abstract boolean isDragging();

    /** Enable Drag */
    public abstract void startDrag(int position);

    /** Do Drag */
    public abstract void doDrag(int position);

    /** Disable Drag */
    public abstract void stopDrag();

    /** Notify Data Change */
    public abstract void notifyDataSetChanged();

    public DragListView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        mPopupView = new DragPopupView(context);
    }

    /**
     * Create Drag Popup, and scroll the list
     * @param event MotionEvent
     * @return true if it should be handled, otherwise false
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;

        // In case of Demo Mode, disable Drag
        if (CommonPreference.getInstance().isDemoMode(mContext)) {
            ret = super.onTouchEvent(event);
        } else {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts on touch-down only if the subclass already flagged dragging, for
                // example from a long press.
                if (isDragging()) {
                    ret = startDrag(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                ret = doDrag(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                ret = stopDrag(event);
                break;
            default:
            }

            // While dragging, unhandled events are swallowed so the list does not also scroll or
            // click.
            if (ret == false) {
                /* If user is NOT in dragging state, handle event by ListView */
                if (!isDragging()) {
                    ret = super.onTouchEvent(event);
                }
            }
        }
        return ret;
    }

    public boolean startDrag(MotionEvent event) {

        /* Complete previous drag-drop */
        setDragging(false);
        int x = (int) event.getX();
        int y = (int) event.getY();

        int itemposition = eventToPosition(event);
        if (itemposition != android.widget.AdapterView.INVALID_POSITION) {
            // Positions given to subclasses exclude header rows; for example, touch position 3
            // with one header becomes item 2.
            mStartPosition = itemposition - getHeaderViewsCount();
            startDrag(mStartPosition);
        }
        /* Reflect drag */
        mPopupView.startDrag(x, y, getChildByIndex(itemposition));
        invalidateViews();
        setDragging(true);
        return true;
    }

    public boolean doDrag(MotionEvent event) {
        /* Move the drag target and scroll the list */
        boolean ret = false;
        if (isDragging()) {
            ret = true;
            int x = (int) event.getX();
            int y = (int) event.getY();

            int itemposition = pointToPosition(x, y);
            // Moves over gaps or outside the rows keep the last drop position.
            if (itemposition == AdapterView.INVALID_POSITION) {
                // Do nothing
            } else {
                mStopPosition = itemposition - getHeaderViewsCount();
                doDrag(mStopPosition);
                notifyDataSetChanged();
            }

            mPopupView.doDrag(x, y);
            setScroll(event);
        }

        return ret;
    }

    /**
     * Ends a drag without redrawing the views, unlike stopDrag.
     */
    public void cancelDrag() {
        stopDrag();
        mPopupView.stopDrag();
        mStartPosition = AdapterView.INVALID_POSITION;
        mStopPosition = AdapterView.INVALID_POSITION;

        setDragging(false);
    }

    public boolean stopDrag(MotionEvent event) {
        /* Cancel drag */
        boolean ret = false;
        if (isDragging()) {
            ret = true;
            stopDrag();
            mPopupView.stopDrag();
            mStartPosition = AdapterView.INVALID_POSITION;
            mStopPosition = AdapterView.INVALID_POSITION;
            invalidateViews();

            setDragging(false);
        }
        return ret;
    }

    /**
     * Scroll the list when the user touches on the edges
     * @param event
     */
    public void setScroll(MotionEvent event) {
        int currentY = (int) event.getY();
        int speed = 0;
        int y1, y2;
        int listH = getHeight();
        // Example: a 900 px list gives a fast zone of 100 px and a slow zone up to 225 px from
        // each edge.
        y1 = listH / 9;
        y2 = listH / 4;

        // No edge scroll during the first 500 ms after touch-down; the code below then repositions
        // with speed 0.
        if (event.getEventTime() - event.getDownTime() < 500) {
            speed = 0;
        } else {
            if (currentY < y2) {
                if (currentY < y1) {
                    speed = -SCROLL_SPEED_FAST;
                } else {
                    speed = -SCROLL_SPEED_SLOW;
                }
            } else if (currentY > listH - y2) {
                if (currentY > listH - y1) {
                    speed = SCROLL_SPEED_FAST;
                } else {
                    speed = SCROLL_SPEED_SLOW;
                }
            } else {
                return;
            }
        }

        int pos = getLastVisiblePosition();
        View v = getChildAt(pos - getFirstVisiblePosition());
        if (v != null) {
            // Moving the last visible row by the speed scrolls the list; negative speeds scroll
            // toward the top.
            int y = v.getTop() - speed;
            setSelectionFromTop(pos, y);
        }
    }

    /**
     * Convert touched coordinate to item position
     * @param event
     * @return item position
     */
    public int eventToPosition(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        return pointToPosition(x, y);
    }

    /**
     * Get view by item position
     * @param position
     * @return view of the item
     */
    public View getChildByIndex(int position) {
        return getChildAt(position - getFirstVisiblePosition());
    }

    /**
     * get drag start position
     * @return drag start position
     */
    public int getStartPosition() {
        return mStartPosition;
    }

    /**
     * get dropped position
     * @return dropped position
     */
    public int getStopPosition() {
        return mStopPosition;
    }
}
