/*
 * Turns SettingsListItem entries into rows for the app settings list, reusing rows through a
 * holder kept in the view's tag. Each row shows the item's name, in white when the item is enabled
 * and dimmed when it is not. A row may also show a value area. Its text is chosen by matching the
 * item's name against settings strings and is read from CommonPreference or Common. Items flagged
 * without a value have the value's parent layout hidden.
 */
package com.draratro.ANAP.functions.appsettings;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.List;

import jp.co.draratro.lfx.anap.entity.Common;

public class AppSettingsAdapter extends ArrayAdapter<SettingsListItem> {

    /**
     * Context passed at construction, used for the inflater, resource strings and preference
     * reads.
     */
    private Context mContext;

    private LayoutInflater mInflater;

    private Resources mResources;

    /**
     * Holds the child views of one row and is stored as the row's tag, so a recycled row skips
     * findViewById.
     */
    static class appsettingsHolder {
        TextView name;

        TextView value;

    }

    public AppSettingsAdapter(Context context, int id, List<SettingsListItem> data) {
        super(context, id, data);
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = mContext.getResources();

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        appsettingsHolder holder = null;
        // A null view means there is nothing to reuse. Otherwise the view came from this adapter
        // earlier and already carries a holder tag.
        if (view == null) {
            // Inflated without a parent, so the root's XML layout params are not resolved against
            // the list.
            view = mInflater.inflate(R.layout.item_appsettings, null);
            holder = new appsettingsHolder();

            holder.name = (TextView) view.findViewById(R.id.name);

            holder.value = (TextView) view.findViewById(R.id.value);

            view.setTag(holder);
        } else {
            holder = (appsettingsHolder) view.getTag();
        }

        SettingsListItem item = getItem(position);
        if (null != holder.name) {
            holder.name.setText(item.getName());
            Resources res = getContext().getResources();
            // A disabled row is made clickable, so it takes its own touches and the ListView's
            // item click listener is not reached. An enabled row leaves clicks to the list.
            if (item.isEnable()) {
                holder.name.setTextColor(res.getColor(R.color.white));
                view.setClickable(false);
            } else {
                holder.name.setTextColor(res.getColor(R.color.white_50));
                view.setClickable(true);
            }
        }
        if (null != holder.value) {
            // Reset to one line on each bind, because a reused row may still have the two lines
            // set for the layout mode value.
            holder.value.setLines(1);
        }
        // The parent layout is what gets shown or hidden, so the whole value area collapses
        // together.
        LinearLayout ll = (LinearLayout) holder.value.getParent();
        if (item.mIsVisibleValue) {
            String tvName = item.getName();

            ll.setVisibility(View.VISIBLE);

            // Rows are matched by displayed text, so item names must come from these same string
            // resources.
            if (tvName.equals(mResources.getString(R.string.MBAPID_APPSTG_LIST1))) {
                if (null != mContext) {
                    String name = CommonPreference.getInstance().getAnapName(
                            mContext);
                    if (null != name) {
                        holder.value.setText(name);
                    }
                }
            } else if (tvName.equals(mResources.getString(R.string.MBAPID_APPSTG_LIST2))) {
                String layoutmode;
                // Stored mode 1 shows the MBAPID_APPSTGLYOUT_LIST1 text. Any other mode, such as
                // 2, shows the MBAPID_APPSTGLYOUT_LIST2 text on two lines.
                if (CommonPreference.getInstance().getLayoutMode(mContext) == 1) {
                    layoutmode = mResources
                            .getString(R.string.MBAPID_APPSTGLYOUT_LIST1);
                } else {
                    layoutmode = mResources
                            .getString(R.string.MBAPID_APPSTGLYOUT_LIST2);
                }
                if (null != layoutmode) {
                    holder.value.setText(layoutmode);
                    holder.value.setLines(2);
                }
            } else if (tvName.equals(mResources.getString(R.string.MBAPID_APPSTG_LIST3))) {
                // Do nothing
            } else if (tvName.equals(mResources.getString(R.string.MBAPID_APPSTG_LIST98))) {
                String visible = mContext.getResources().getString(
                        R.string.MBAPID_APPSTG_LIST98_VALUE_INVISIBLE);
                // The invisible label is the default and is swapped only while Common reports
                // track use counts as visible.
                if (Common.isTrackUseCountVisible()) {
                    visible = mContext.getResources().getString(
                            R.string.MBAPID_APPSTG_LIST98_VALUE_VISIBLE);
                }
                holder.value.setText(visible);
            } else if (tvName.equals(mResources.getString(R.string.MBAPID_APPSTG_LIST99))) {
                String unsupported = mContext.getResources().getString(
                        R.string.MBAPID_APPSTG_LIST99_DISABLE);
                // Shows the MBAPID_APPSTG_LIST99_DISABLE text while Common.isUnsupportedFeature()
                // is true and the MBAPID_APPSTG_LIST99_ENABLE text otherwise.
                if (!Common.isUnsupportedFeature()) {
                    unsupported = mContext.getResources().getString(
                            R.string.MBAPID_APPSTG_LIST99_ENABLE);
                }
                holder.value.setText(unsupported);
            }
        } else {
            // Because rows are reused, a row that showed a value before has to be hidden again
            // here.
            if (ll.getVisibility() != LinearLayout.GONE) {
                ll.setVisibility(LinearLayout.GONE);
            }
        }
        return view;
    }

}
