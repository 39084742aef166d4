package com.draratro.ANAP.functions.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.draratro.HAP.HDDAudioRemote.R;

import jp.co.draratro.lfx.anap.entity.Common;

/**
 * Handling "Drag-drop" animation.<br>
 */
public class DragPopupView extends ImageView {

    private static final Bitmap.Config DRAG_BITMAP_CONFIG =
            Bitmap.Config.ARGB_8888;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Drag the target view Y offset .<br>
     */
    private static final int Y_GAP = 10;

    /**
     * Drag-and-drop.<br>
     */
    private boolean dragging = false;

    /**
     * Drag-drop cursor coordinate .<br>
     */
    private int baseY;

    /**
     * Coordinate of the target to drag-and-drop item .<br>
     */
    private int[] itemLocation = {0, 0};

    /**
     * Drag-and-drop reflects , and manipulate screen objects .<br>
     */
    private WindowManager windowManager;

    /**
     * Drag target background color .<br>
     */
    private int backgrounColor = 0;

    /**
     * Constructor.<br>
     *
     * @param context application context
     */
    public DragPopupView(Context context) {
        super(context);

        // Uses the literal window service name, the same as Context.WINDOW_SERVICE.
        windowManager = (WindowManager) context.getSystemService("window");
        backgrounColor = Common.getColor(context, R.color.white_20);
        initLayoutParams();
    }

    /**
     * Show a copy of the item view at the cursor.<br>
     */
    public void startDrag(int baseX, int baseY, View itemView) {
        // In case target is already being dragged, remove it.
        if (dragging) {
            stopDrag();
        }

        // Get the vertical position of the cursor when you tap
        this.baseY = baseY;

        // Get the coordinate of the target
        itemView.getLocationInWindow(itemLocation);

        // Bitmap make a copy of the targets , set in the ImageView
        setBitmap(itemView);

        // Must run after the item location is read, because the popup position comes from it.
        updateLayoutParams(baseX, baseY);

        // Draw on the screen
        windowManager.addView(this, layoutParams);

        // Set only after the view is added, so stopDrag removes it only if it was shown.
        dragging = true;
    }

    /**
     * Move the copy with the cursor.<br>
     */
    public void doDrag(int x, int y) {
        if (dragging) {
            updateLayoutParams(x, y);

            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    /**
     * Remove the copy from the screen.<br>
     */
    public void stopDrag() {
        if (dragging) {
            windowManager.removeView(this);
            dragging = false;
        }
    }

    /**
     * Make a copy of the bitmap drag targets , and set in the ImageView.<br>
     *
     * @param itemView
     */
    private void setBitmap(View itemView) {
        // Throws if the item has zero width or height, for example before layout.
        Bitmap bitmap = Bitmap.createBitmap(itemView.getWidth(),
                itemView.getHeight(), DRAG_BITMAP_CONFIG);

        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        itemView.draw(canvas);

        setImageBitmap(bitmap);
        setBackgroundColor(backgrounColor);
    }

    /**
     * Initialize the plot parameters.<br>
     */
    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The popup neither takes focus nor touches, so the list underneath keeps getting the drag
        // events.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;
    }

    /**
     * Keep the item's x and follow the cursor's vertical movement.<br>
     * @param x
     * @param y
     */
    private void updateLayoutParams(int x, int y) {
        layoutParams.x = itemLocation[0];
        // Example: an item at window y 300, touched at 320 and moved to 400, gives 300 + 400 - 320
        // - 10 = 370.
        layoutParams.y = itemLocation[1] + y - baseY - Y_GAP;
    }

}
