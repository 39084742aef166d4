/*
 * Shows each FunctionItem from a FunctionList as a title-and-icon cell, using the layout resource
 * passed in, and hides items marked as skipped. skipItem only flags an item, and the cell is
 * hidden on the next getView, so the list must be redrawn for it to show. On smartphones each
 * newly created cell is sized as a square a third of the usable screen width.
 */
package com.draratro.ANAP.framework.functions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.HAP.HDDAudioRemote.R;

import jp.co.draratro.lfx.anap.entity.Common;

public class FunctionAdapter extends BaseAdapter {

    private final int            mLayoutResId;
    private final FunctionList   mFunctionList;
    private final LayoutInflater mInflater;
    private Context mContext;

    public FunctionAdapter(Context context, FunctionList functionList, int resId) {
        mInflater   = LayoutInflater.from(context);
        mFunctionList  = functionList;
        mLayoutResId   = resId;
        mContext = context;
    }

    /**
     * Positions whose item is null are ignored.
     */
    public void skipItem(boolean isSkip, int position) {
    	FunctionItem item = mFunctionList.get(position);
    	if (item != null)
    		item.setSkip(isSkip);
    }

    @Override
    public int getCount() {
        return mFunctionList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFunctionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the item, if the list
        // changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder       holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutResId, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.function_item_title);
            holder.iconView  = (ImageView) convertView.findViewById(R.id.function_item_icon);
            if (Common.isSmartPhone(mContext)) {
				int padding = (int) mContext.getResources()
						.getDimension(R.dimen.browse_phone_functionlist_bottom_padding);
				int space = (int) mContext.getResources().getDimension(R.dimen.browse_gridview_item_space);
				// Three columns: the screen width minus the padding on both sides and the two gaps
				// between cells. Example: 1080 px width, 24 px padding and 12 px space give (1080
				// - 48 - 24) / 3 = 336 px, used for both width and height.
				int width = (Common.getWidth(mContext) - padding * 2 - space * 2) / 3;
				// Sized only when the view is created; recycled views keep their earlier size.
				convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
			}
            convertView.setTag(holder);
        } else {
            holder    = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setText(mFunctionList.get(position).getTitle());
        holder.iconView.setImageDrawable(mFunctionList.get(position).getIcon());
        // Visibility is set in both branches because a recycled view may still be GONE from a
        // skipped item.
        if (mFunctionList.get(position).getSkip())
            convertView.setVisibility(View.GONE);
        else
            convertView.setVisibility(View.VISIBLE);
        return convertView;
    }
    
    public void setHide(int position) {
    	View view = getView(position, null, null);
        view.setVisibility(View.GONE);
    }
 
    private static class ViewHolder {
        private TextView         titleView;
        private ImageView        iconView;
    }

}
