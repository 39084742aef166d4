/*
 * Binds station search results to list rows, choosing one of three row layouts from each result's
 * type and its browsable and playable flags. getView first picks a fresh or recycled row and its
 * ViewHolder, then fills only the views that layout has, so the binding steps skip null holder
 * fields. isEnabled applies the same type and flag rules to decide which rows react to taps. Logos
 * come from the shared LogoCache or, on a miss, from a DownloadTask that loads into the row's
 * thumbnail. The play icon marks the row whose station id matches the one held by CommonSoundInfo.
 */
package com.draratro.ANAP.functions.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.functions.internetradio.DownloadTask;
import com.draratro.ANAP.functions.internetradio.LogoCache;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListRadioInfo;

public class StationSearchAdapter extends ArrayAdapter<ListRadioInfo> {
    private Context mContext;
    /**
     * The same list handed to the superclass; getCount reads its size, so the row count follows
     * this list.
     */
    private List<ListRadioInfo> mArray;

    private LayoutInflater mInflater;
    private Resources mResources;

    /**
     * Looks up resources and the layout inflater once here so getView does not fetch them for
     * every row.
     */
    public StationSearchAdapter(Context context, int textViewResourceId,
            List<ListRadioInfo> array) {
        super(context, textViewResourceId, array);
        mContext = context;
        mResources = mContext.getResources(); 
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mArray = array;
    }

    public int getCount() {
        return mArray.size();
    }

    @Override
    public boolean isEnabled(int position) {
        boolean ret = false;
        ListRadioInfo con = getItem(position);

        // A 'station' is enabled only when playable, and a playable 'download' is always enabled.
        // Every other case (a null type, a 'directory', a 'message' or a non-playable 'download')
        // is decided by the browsable flag alone. For example, a 'download' with isPlayable false
        // and isBrowsable true is enabled.
        if (con.getType() != null && ("station".equals(con.getType()) || ("download".equals(con.getType()) && con.getIsPlayable()))) {
            if (con.getIsPlayable()) {
                ret = true;
            }
        } else if (con.getIsBrowsable()) {
            ret = true;
        }
        return ret;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Starts as an empty holder; only the reuse branch below replaces it with the tag stored
        // on a recycled row.
        ViewHolder holder = new ViewHolder();

        ListRadioInfo info = getItem(position);

        String type = info.getType();
        boolean isBrowsable = info.getIsBrowsable();
        boolean isPlayable = info.getIsPlayable();

        DevLog.i("search(" + position + ")" + " type = " + type + " isBrowse = " + isBrowsable + " isPlay = " + isPlayable);
        // Each layout branch inflates a new row when convertView is null, or when the recycled
        // view's id differs from the layout resource id for this type. A recycled view whose id
        // matches falls through to the reuse branch instead.
        if ((convertView == null && "directory".equals(type))
                || (convertView != null && ("directory".equals(type) && convertView.getId() != R.layout.item_internet_radio_service))) {
            convertView = mInflater.inflate(R.layout.item_internet_radio_service, null);
            holder.title = (TextView) convertView.findViewById(R.id.item_internet_radio_name);
            holder.description = (TextView) convertView.findViewById(R.id.item_internet_radio_description);
            holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.item_internet_radio_favorite_icon);
            convertView.setTag(holder);
        } else if ((convertView == null && "download".equals(type) && isBrowsable)
                || (convertView != null && ("download".equals(type) && isBrowsable && convertView.getId() != R.layout.item_internet_radio_service))) {
            convertView = mInflater.inflate(R.layout.item_internet_radio_service, null);
            holder.title = (TextView) convertView.findViewById(R.id.item_internet_radio_name);
            holder.description = (TextView) convertView.findViewById(R.id.item_internet_radio_description);
            holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.item_internet_radio_favorite_icon);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.item_internet_radio_station_logo);
            holder.thumbnail.setImageResource(R.drawable.browse_tunein);

            convertView.setTag(holder);
        } else if ((convertView == null && "download".equals(type) && isPlayable)
                || (convertView != null && "download".equals(type) && isPlayable && convertView.getId() != R.layout.item_internet_radio_browse)) {
            convertView = mInflater.inflate(R.layout.item_internet_radio_browse, null);
            holder.playIcon = (TextView) convertView.findViewById(R.id.item_internet_radio_play_icon);
            holder.title = (TextView) convertView.findViewById(R.id.item_internet_radio_name);
            holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.item_internet_radio_favorite_icon);
            holder.codecInfo = (View) convertView.findViewById(R.id.item_internet_radio_codec_info);
            holder.description = (TextView) convertView.findViewById(R.id.item_internet_radio_description);
            holder.duration = (TextView) convertView.findViewById(R.id.item_internet_radio_duration);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.item_internet_radio_station_logo);
            holder.thumbnail.setImageResource(R.drawable.browse_tunein);

            convertView.setTag(holder);
        } else if ((convertView == null && "station".equals(type))
                || (convertView != null && ("station".equals(type) && convertView.getId() != R.layout.item_internet_radio_browse))) {
            convertView = mInflater.inflate(R.layout.item_internet_radio_browse, null);

            holder.playIcon = (TextView) convertView.findViewById(R.id.item_internet_radio_play_icon);
            holder.title = (TextView) convertView.findViewById(R.id.item_internet_radio_name);
            holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.item_internet_radio_favorite_icon);
            holder.codecInfo = (View) convertView.findViewById(R.id.item_internet_radio_codec_info);
            holder.bandWidth = (TextView) convertView.findViewById(R.id.item_internet_radio_band_width);
            holder.mimeType = (TextView) convertView.findViewById(R.id.item_internet_radio_mime_type);
            holder.description = (TextView) convertView.findViewById(R.id.item_internet_radio_description);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.item_internet_radio_station_logo);
            if (info.getServiceName().equals("tunein")) {
                holder.thumbnail.setImageResource(R.drawable.browse_tunein);
            }

            convertView.setTag(holder);
        } else if ((convertView == null && "message".equals(type))
                || (convertView != null && ("message".equals(type) && convertView.getId() != R.layout.item_track))) {
            convertView = mInflater.inflate(R.layout.item_track, null);

            holder.title = (TextView) convertView.findViewById(R.id.txtListAreaName);
            holder.title.setSingleLine(false);
            holder.mSeparate = convertView.findViewById(R.id.separate);
            convertView.findViewById(R.id.imgFavorite).setVisibility(View.GONE);

            convertView.setTag(holder);
        } else if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            DevLog.e("convertView is null");
            convertView = mInflater.inflate(R.layout.item_internet_radio_service, null);
            holder.title = (TextView) convertView.findViewById(R.id.item_internet_radio_name);
            holder.description = (TextView) convertView.findViewById(R.id.item_internet_radio_description);
            holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.item_internet_radio_favorite_icon);
            convertView.setTag(holder);
        }

        if ("message".equals(type)) {
            String message = info.getTitle();
            String serviceName = info.getServiceName();
            // The result's own title is shown only for TuneIn when it is non-empty. For any other
            // service, or an empty title, the fixed search-result string resource is used instead.
            if (!serviceName.equals("tunein") || message.isEmpty()) {
                message = mResources.getString(R.string.MBAPID_STNSEARCHRESULT_LIST);
            }
            DevLog.e("Search result 0: message = " + message);
            holder.title.setText(message);
            holder.mSeparate.setVisibility(View.GONE);
            // Message rows are disabled so they cannot be tapped.
            convertView.setEnabled(false);
        } else {
            if (holder.title != null) {
                String txtName = info.getTitle();
                holder.title.setText(txtName);
            }
            if ("station".equals(type)) {
                if (holder.title != null) {
                    // Non-playable stations are drawn at 50% white; playable ones at full white.
                    if (!isPlayable) {
                        holder.title.setTextColor(mContext.getResources().getColor(R.color.white_50));
                    } else {
                        holder.title.setTextColor(mContext.getResources().getColor(R.color.white));
                    }
                }
            }

            // duration will be set when item type is 'download' and isPlayable is true
            if (holder.duration != null) {
                if ("download".equals(type) && isPlayable) {
                    // The seconds are truncated to a long before formatting, so 125.7 becomes 125.
                    // A value of zero or below leaves the field empty but still visible.
                    double durationSec = info.getDurationSec();
                    if (0 < durationSec) {
                        String duration = Common.getTimeForDisp((long)durationSec);
                        holder.duration.setText(duration);
                    } else {
                        holder.duration.setText("");
                    }
                    holder.duration.setVisibility(View.VISIBLE);
                } else {
                    holder.duration.setVisibility(View.GONE);
                }
            }

            // TuneIn will be have description
            if (holder.description != null) {
                // Only TuneIn stations and downloads show their description; every other row hides
                // the field.
                String serviceName = info.getServiceName();
                if (serviceName.equals("tunein") && ("station".equals(type) || "download".equals(type))) {
                    String description = info.getDesc();
                    holder.description.setText(description);
                    holder.description.setVisibility(View.VISIBLE);
                } else {
                    holder.description.setVisibility(View.GONE);
                }
            }

            // 'station' and 'download' items have a logo image
            if (holder.thumbnail != null) {
                if ("station".equals(type) || "download".equals(type)) {
                    LogoCache cache = LogoCache.getInstance();
                    String service = info.getServiceName();
                    String stationId = info.getStationId();

                    // Logos are cached per service and station id.
                    Bitmap bm = cache.getLogo(service, stationId);
                    if (bm == null) {
                        // On a cache miss, a DownloadTask gets the thumbnail view and the result
                        // to load it later. If the executor rejects the task, the row keeps
                        // whatever image it already shows.
                        try {
                            // invoke task.
                            new DownloadTask(mContext, holder.thumbnail, info).execute(null);
                        } catch (RejectedExecutionException e) {
                            // ignore
                        }
                    } else {
                        holder.thumbnail.setImageBitmap(bm);
                    }
                    holder.thumbnail.setVisibility(View.VISIBLE);
                } else {
                    holder.thumbnail.setVisibility(View.GONE);
                }
            }

            // Play icon is shown only when the item is the currently playing station.
            if (holder.playIcon != null) {
                String stationId = info.getStationId();
                // A null station id never matches, so rows without an id never show the play icon.
                if (stationId != null && stationId.equals(CommonSoundInfo.getInstance().getStationId())) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.playIcon.setVisibility(View.GONE);
                }
            }

            // favorite icon is hidden when item type is 'download' and isPlayable is true
            if (holder.favoriteIcon != null) {
                if ("download".equals(type) && isPlayable) {
                    holder.favoriteIcon.setVisibility(View.GONE);
                } else {
                    // A rating of -1 shows the unfavorite image and 1 shows the favorite image.
                    int favoriteType = info.getRatingType();
                    if (favoriteType == -1) {
                        holder.favoriteIcon.setImageResource(ImgID.BROWSE_TRACK_UNFAVORITE);
                    } else if (favoriteType == 1) {
                        holder.favoriteIcon.setImageResource(ImgID.BROWSE_TRACK_FAVORITE);
                    } else {
                        // Any other rating clears the image with resource 0, leaving the icon
                        // visible but empty.
                        holder.favoriteIcon.setImageResource(0);
                    }
                    holder.favoriteIcon.setVisibility(View.VISIBLE);
                }
            }

            // codec info will be shown when item type is 'station' and isPlayable is true
            if (holder.codecInfo != null) {
                // Bandwidth and format are filled whenever their views exist, even while the codec
                // group is hidden for non-playable stations.
                if ("station".equals(type) && isPlayable) {
                    holder.codecInfo.setVisibility(View.VISIBLE);
                } else {
                    holder.codecInfo.setVisibility(View.GONE);
                }

                if (holder.bandWidth != null) {
                    String bandwidth = info.getBandWidth();
                    // An empty TuneIn bandwidth becomes "--" before the unit string resource is
                    // appended, giving "--" plus the suffix. An empty bandwidth from another
                    // service gets only the suffix.
                    if (info.getServiceName().equals("tunein") && bandwidth.isEmpty()) {
                        bandwidth = "--";
                    }
                    bandwidth += mResources.getString(R.string.MBAPID_VTUNERHSTR_LIST5);
                    holder.bandWidth.setText(bandwidth);
                }
                if (holder.mimeType != null) {
                    String format = info.getFormat();
                    // An empty TuneIn format shows "--"; an empty format from other services stays
                    // empty.
                    if (info.getServiceName().equals("tunein") && format.isEmpty()) {
                        format = "--";
                    }
                    holder.mimeType.setText(format);
                }
            }
            // Resets the enabled state, because a recycled row may have been disabled while it
            // showed a message.
            convertView.setEnabled(true);
        }

        return convertView;
    }

    /**
     * Holds the views found when a row is inflated. Each layout fills only its own subset, and the
     * fields it lacks stay null.
     */
    private class ViewHolder {
        private TextView title;
        private TextView description;
        private TextView duration;
        private TextView bandWidth;
        private TextView mimeType;
        private TextView playIcon;
        private ImageView favoriteIcon;
        private ImageView thumbnail;
        private View codecInfo;
        private View mSeparate;
    }
}
