/*
 * Records how far a ListView is scrolled, as the position of its first visible row plus that row's
 * top offset in pixels, and returns both as a new {position, offset} array.
 */
package jp.co.draratro.lfx.anap.entity;

import android.widget.ListView;

public class CommonScrollPosition {
    /** 最初に表示されている場所 */
    private int mFirstVisiblePosition = 0;
    /** 先頭に表示されている子Viewの上端位置 */
    private int mY = 0;

    public void clearScrollPosition() {
        this.mFirstVisiblePosition = 0;
        this.mY = 0;
    }

    public void setScrollPosition(ListView listView) {
        // A null view, or one with no laid-out children, resets both values to 0.
        if (listView != null && listView.getChildAt(0) != null) {
            mFirstVisiblePosition = listView.getFirstVisiblePosition();
            mY = listView.getChildAt(0).getTop();
        } else {
            clearScrollPosition();
        }
    }

    public int[] getScrollPosition() {
        int[] value = {mFirstVisiblePosition, mY};
        return value;
    }
}
