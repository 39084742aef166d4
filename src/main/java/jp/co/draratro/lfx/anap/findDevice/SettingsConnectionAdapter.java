/*
 * Binds a list of discovered devices to rows that show an icon or a progress spinner, a name, an
 * IP address, a MAC address and a radio button. The radio button marks the unit whose IP matches
 * the stored connection address. getCount, notifyDataSetChanged and getView all lock on the
 * adapter and read the size of the list passed to the constructor, so the list's current size is
 * used on every call. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package jp.co.draratro.lfx.anap.findDevice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.List;

public class SettingsConnectionAdapter extends ArrayAdapter<ListUPnPSelect> {

    /**
     * Fetched once in the constructor from the context's layout inflater service and reused for
     * every new row.
     */
    private LayoutInflater mInflater = null;
    private int mResource;
    private List<ListUPnPSelect> mArray;
    private Context mContext;
    private int mCount = 0;

    /**
     * Caches the child views found once per inflated row, so a recycled row can be filled without
     * more findViewById lookups.
     */
    private class ViewHolder {
        ImageView ivIcon;
        View progress;
        TextView txtName;
        TextView txtIP;
        TextView txtMAC;
        RadioButton btnConnected;
    }

    public SettingsConnectionAdapter(Context context, int layoutResourceId,
            int textViewResourceId, List<ListUPnPSelect> objects) {
        super(context, layoutResourceId, textViewResourceId, objects);
        mContext = context;
        mResource = layoutResourceId;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mArray = objects;
    }

    @Override
    public int getCount() {
        // 呼び出し頻度が多いので同期処理
        synchronized (this) {
            // The cached count is refreshed here as well as returned, so it follows the list even
            // when notifyDataSetChanged was not called.
            mCount = mArray.size();
            return mCount;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // 呼び出し頻度が多いので同期処理
        synchronized (this) {
            mCount = mArray.size();
        }
    }

    /**
     * Builds one row while holding the adapter lock. A position past the end is clamped to the
     * last index: with the list shrunk to 3 items, a request for position 4 shows item 2. A new
     * view is inflated only when there is no recycled view to reuse.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder;

        // 呼び出し頻度が多いので同期処理
        synchronized (this) {
            // positionがリスト外だったらリスト外の前の値を使う
            // notifyDataSetChangedでcountが変わっている可能性がある
            ListUPnPSelect lst = getItem(position >= mArray.size() ? mArray.size() -1 : position);

            if (convertView == null) {
                // 表示されていないのでInflaterで
                view = mInflater.inflate(mResource, parent, false);
                // ViewHolder作成
                holder = new ViewHolder();
                holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
                holder.progress = (View) view.findViewById(R.id.progress);
                holder.txtName = (TextView) view.findViewById(R.id.txtName);
                holder.txtIP = (TextView) view.findViewById(R.id.txtIP);
                holder.txtMAC = (TextView) view.findViewById(R.id.txtMAC);
                holder.btnConnected = (RadioButton) view.findViewById(R.id.item_connection_radio_button);
                // Storing the holder in the tag lets a later call, which receives this view as
                // convertView, get its children without lookups.
                view.setTag(holder);
            } else {
                // 表示されているビューを使う
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // The spinner stays visible until the item has both a non-empty icon path and a
            // decoded bitmap. The else branch also clears the image, so a recycled row does not
            // keep the previous device's icon.
            if (!lst.getIconPath().isEmpty() && (lst.getIconBitmap() != null)) {
                holder.progress.setVisibility(View.GONE);
                holder.ivIcon.setImageBitmap(lst.getIconBitmap());

            }
            else {
                holder.progress.setVisibility(View.VISIBLE);
                holder.ivIcon.setImageBitmap(null);
            }
            holder.txtName.setText(lst.getName());
            holder.txtIP.setText(lst.getIp());
            holder.txtMAC.setText(lst.getHapMacAddr());

            // In demo mode this whole block is skipped and the radio button is left untouched.
            if(!CommonPreference.getInstance().isDemoMode(mContext)){
                String connectedHost = CommonPreference.getInstance().getAnapIp(mContext);
                String currentHost = lst.getIp();

                // Nulls become empty strings so that equals cannot throw. As a result, a missing
                // stored IP and a missing item IP compare equal, and the button is checked.
                connectedHost = (connectedHost == null) ? "" : connectedHost;
                currentHost = (currentHost == null) ? "" : currentHost;

                if(connectedHost.equals(currentHost)){
                    holder.btnConnected.setChecked(true);
                }else{
                    holder.btnConnected.setChecked(false);
                }
            }
        }
        return view;
    }
}
