/*
 * Binds ListCondition items to list rows, drawing each row either as an initial header or as an
 * info row with name, artist, track count, codec and thumbnail. Names and thumbnails come from
 * ListConditionDao, while counts, codecs and playlist-edit audio lists come from CommonBoost. A
 * section index (topChars) is rebuilt from item initials during binding and returned through
 * SectionIndexer. When an EditPlaylistsFragment is given and the layout has the edit views, rows
 * get add/remove buttons wired to that fragment. Setters only affect rows bound afterwards, and a
 * registered listener is told once, on a new thread, when the first info row is bound.
 */
package com.draratro.ANAP.functions.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.functions.playlists.EditPlaylistsFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.Objects;

import jp.co.draratro.lfx.anap.dao.ListConditionDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonBoost;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.ListCondition;

/**
 * ListConditionBrowseAdapterクラスです。 
 */
@SuppressLint("DefaultLocale")
public class ListConditionBrowseAdapter extends ArrayAdapter<ListCondition> implements SectionIndexer {

    /**
     * One entry per item. It holds the uppercased initial for sort types 0 and 5; otherwise it
     * holds null (KitKat and later) or " ", and " " for any empty initial. It is the array
     * returned by getSections.
     */
    private String[] topChars = null;
    private LayoutInflater mInflater;
    private int mLayoutResource;
    /**
     * Selects the indexing rule in setIndex and, together with list type 261, whether header rows
     * are hidden.
     */
    private int sortType = 0;
    private boolean isThumbnail = false;
    private Resources mResources;
    /**
     * Chooses the fallback category label for unnamed items and whether header rows can be hidden
     * by sort type.
     */
    private int mListType;
    /**
     * Null disables the playlist-edit buttons; otherwise their listeners are inner classes of this
     * fragment.
     */
    private EditPlaylistsFragment mEditPlaylistFragment;
    /**
     * True until the first non-header row is bound, which is when the listener is notified.
     */
    private boolean isInitialize = true;
    private boolean isVisibleTracks = true;
    private boolean isVisibleAlbumCodec = false;
    /**
     * Applied to the name text only on tablets.
     */
    private float mFontSize = 21;

    // 初期画面更新完了を通知するためのリスナ
    private OnInitializeViewFinishedListener listener = null;

    /** ViewHolder。 */
    private class ViewHolder {
        private RelativeLayout llInitial;
        private TextView txtInitial;
        private ImageView ivThumbnail;
        private TextView txtName;
        private TextView txtArtistName;
        private TextView txtAlbumCodec;
        private Bitmap thumbnail;
        private RelativeLayout llInfo;
        private TextView txtNowPlayIcon;
        private TextView tracks;
        private TextView count;
        private View separate;
        // プレイリスト一括編集用
        private View llEditPlaylist;
        private ImageView imgAddToPlaylist;
        private ImageView imgRemoveToPlaylist;
    }

    /**
     * The layout id is passed to ArrayAdapter and also kept for this adapter's own inflation in
     * getView.
     */
    public ListConditionBrowseAdapter(Context context, EditPlaylistsFragment parentFragment, int layout,
                                             int textViewResourceId, List<ListCondition> objects, int listType) {
        super(context, layout, textViewResourceId, objects);

        mEditPlaylistFragment = parentFragment;
        mLayoutResource = layout;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = context.getResources();
        mListType = listType;
    }

    /**
     * リストに表示するトラックを設定します。
     *
     * @param isVisible true:表示する/false:表示しない
     */
    public void setVisibleTracks(boolean isVisible) {
        isVisibleTracks = isVisible;
    }

    /**
     * リストに表示するコーデックを設定します。
     *
     * @param isVisible true:表示する/false:表示しない
     */
    public void setIsVisibleAlbumCodec(boolean isVisible) {
	    isVisibleAlbumCodec = isVisible;
    }

    /**
     * リスト初期表示中かどうかを取得します。
     *
     * @return true:初期表示中/false:初期表示中以外
     */
    public boolean isInitialize() {
        return isInitialize;
    }

    /**
     * サムネイル画像を表示するか否かを設定します。
     * 
     * @param isUse true:表示する/false:非表示にする
     */
    public void setIsThumbnail(boolean isUse) {
        isThumbnail = isUse;
    }

    /**
     * ソートタイプを設定します。
     * 
     * @param sortType ソートタイプ
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    /**
     * Takes effect on the next bind and only on tablets.
     */
    public void changeFontSize(float size) {
        mFontSize = size;
    }

    /**
     * Header rows carrying an initial are not clickable or selectable; this pairs with
     * setEnabled(false) in getView.
     */
    @Override
    public boolean isEnabled(int position) {
        return !getItem(position).isUseInitial();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // inflate with a root attaches to that root and returns it, so convertView becomes the
        // FrameLayout that wraps the row; findViewById still reaches the inner views.
        if (convertView == null) {
            ViewGroup dummyRoot = new FrameLayout(getContext());
            convertView = mInflater.inflate(mLayoutResource, dummyRoot);
        }

        // A missing tag means this view has no holder yet, either because it was just inflated or
        // because it came from elsewhere.
        if (convertView.getTag() == null) {
            holder = new ViewHolder();
            holder.llInitial = (RelativeLayout)convertView.findViewById(R.id.initialArea);
            holder.txtInitial = (TextView)convertView.findViewById(R.id.initialText);
            holder.llInfo = (RelativeLayout)convertView.findViewById(R.id.infoArea);
            holder.separate = convertView.findViewById(R.id.separate);
            holder.ivThumbnail = (ImageView)convertView.findViewById(R.id.ivThumbnail);
            holder.txtName = (TextView)convertView.findViewById(R.id.txtName);
            holder.txtArtistName = (TextView)convertView.findViewById(R.id.txtArtistName);
            holder.txtNowPlayIcon = (TextView)convertView.findViewById(R.id.txtNowPlayIcon);
	        holder.txtAlbumCodec = (TextView)convertView.findViewById(R.id.txtAlbumCodec);
            holder.thumbnail = null;
            holder.tracks = (TextView)convertView.findViewById(R.id.tracks);
            holder.count = (TextView)convertView.findViewById(R.id.count);
            // 一括編集用のViewを初期化する。
            holder.llEditPlaylist = convertView.findViewById(R.id.llEditPlaylist);
            holder.imgAddToPlaylist = (ImageView)convertView.findViewById(R.id.imgAddPlaylist);
            holder.imgRemoveToPlaylist = (ImageView)convertView.findViewById(R.id.imgRemovePlaylist);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        final ListCondition lstCondition = getItem(position);
        // The parent is cast to ListView, so this adapter only works under a ListView; the row's
        // checked state is read from it.
        ListView lv = (ListView) parent;
        boolean checked = lv.isItemChecked(position);
        int selectId = lstCondition.getId();
        int selectType = lstCondition.getType();

        // インデックス再張り付け
        if (topChars == null || topChars.length != getCount() ||
                getItem(0) != null || getItem(0).getInitial() != null && getCount() > 0
                        && getItem(0).getInitial().length() > 0
                        && !topChars[0].equals(getItem(0).getInitial().toUpperCase())) {
            // Rebuilds topChars when it is missing or its size no longer matches the item count,
            // so getSections stays aligned with positions.
            setIndex();
        }
        // 一括編集用追加処理
        if (holder.llEditPlaylist != null && holder.imgAddToPlaylist != null && holder.imgRemoveToPlaylist != null &&
                mEditPlaylistFragment != null) {
            // 表示する。
            holder.llEditPlaylist.setVisibility(View.VISIBLE);
            // Filled by getAudioInCategory for this item; both listeners share this one list,
            // computed at bind time.
            ArrayList<ListAreaAudio> list = new ArrayList<>();
            // イベント付加。
            CommonBoost.getInstance().getAudioInCategory(lstCondition, list);

            // Fresh listeners are set on every bind, replacing those left on a recycled view from
            // another item.
            holder.imgAddToPlaylist.setOnClickListener(Objects.requireNonNull(mEditPlaylistFragment).new AddToPlaylistListener(list));
            holder.imgRemoveToPlaylist.setOnClickListener(mEditPlaylistFragment.new RemoveToPlaylistListener(list));
        }
        // A recycled view may have been an info row, so the header area is restored only when it
        // is currently hidden.
        if (lstCondition.isUseInitial()) {
            if (holder.llInitial.getVisibility() == View.GONE) {
                holder.llInitial.setVisibility(View.VISIBLE);
                holder.llInfo.setVisibility(View.GONE);
                holder.separate.setVisibility(View.GONE);
            }
            // Text is set only when it differs, which avoids needless relayout on repeated binds.
            if (holder.txtInitial.getText().toString().equals(lstCondition.getInitial()) == false) {
                holder.txtInitial.setText(lstCondition.getInitial());
            }
            // 初期表示の表示領域をコントロール
            switch (mListType) {
                // For list type 261 with sort type 3 or 4, all three areas are GONE, so the header
                // row takes no visible space.
                case 261:
                    switch (sortType) {
                        case 3:
                        case 4:
                            // Initial行を非表示にする。
                            holder.llInitial.setVisibility(View.GONE);
                            holder.llInfo.setVisibility(View.GONE);
                            holder.separate.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Disables the view in addition to isEnabled returning false for this position.
            convertView.setEnabled(false);
        } else {
            // Reverses the header layout for a recycled header row; llInfo may be absent from the
            // layout, hence the null check.
            if (holder.llInfo != null && holder.llInfo.getVisibility() == View.GONE) {
                holder.llInitial.setVisibility(View.GONE);
                holder.llInfo.setVisibility(View.VISIBLE);
                holder.separate.setVisibility(View.VISIBLE);
            }
            // Copies the ListView's checked state into the item so the model follows the on-screen
            // selection.
            lstCondition.setChk(checked);
            if (isThumbnail) {
                if (holder.ivThumbnail.getVisibility() != View.VISIBLE) {
                    holder.ivThumbnail.setVisibility(View.VISIBLE);
                }
            } else {
                if (holder.ivThumbnail.getVisibility() != View.GONE) {
                    holder.ivThumbnail.setVisibility(View.GONE);
                }
            }
            // The now-playing icon is hidden on every info row this adapter binds.
            if (holder.txtNowPlayIcon.getVisibility() != View.GONE) {
                holder.txtNowPlayIcon.setVisibility(View.GONE);
            }
            final StringBuilder setText = new StringBuilder();

            // A negative id skips the database lookup and leaves the text empty, which sends the
            // item to the fallback below.
            if (selectId >= 0) {
                setText.append(ListConditionDao.selectCategoryName(selectId, selectType));
            }
            // カテゴリリスト表示の名前
            if (setText.toString().isEmpty()) {
                // The fallback depends on list type: type 2 gives MBAPID_GENRES2_LIST3, for
                // example, while list types other than 1, 2 and 261 leave the name empty.
                String categoryName = "";

                switch (mListType) {
                    case 1:
                        categoryName = mResources.getString(R.string.MBAPID_GENRES_LIST3);
                        break;
                    case 2:
                        categoryName = mResources.getString(R.string.MBAPID_GENRES2_LIST3);
                        break;
                    case 261:
                        categoryName = mResources.getString(R.string.MBAPID_GENRES3_LIST3);
                        break;
                }
                setText.append(categoryName);
            }

            if (holder.txtName.getText().toString().equals(setText.toString()) == false) {
                holder.txtName.setText(setText.toString());
            }

            if (holder.txtArtistName != null) {
                final StringBuilder setArtistText = new StringBuilder();
                // The item id is passed as an album id to look up the album artist, whatever the
                // list type.
                setArtistText.append(ListConditionDao.selectAlbumArtistNameForAlbumID(selectId));
                if (holder.txtArtistName.getText().toString().equals(setArtistText.toString()) == false) {
                    holder.txtArtistName.setText(setArtistText.toString());
                }
            }

            // The track count is fetched from CommonBoost on every bind of an info row while
            // tracks are visible.
            if (isVisibleTracks) {
                int countTracks = CommonBoost.getInstance().getTrackCount(lstCondition);
                if (holder.count != null && holder.count.getText().toString().equals(String.valueOf(countTracks)) == false) {
                    holder.count.setText(String.valueOf(countTracks));
                }
            } else {
                // Hiding covers both the tracks label and the count value.
                if (holder.tracks != null) {
                    if (holder.tracks.getVisibility() != View.GONE) {
                        holder.tracks.setVisibility(View.GONE);
                    }
                }
                if (holder.count != null) {
                    if (holder.count.getVisibility() != View.GONE) {
                        holder.count.setVisibility(View.GONE);
                    }
                }
            }

            if (isVisibleAlbumCodec) {
                if (holder.txtAlbumCodec != null) {
                    // An empty codec string hides the field instead of showing a blank label.
                    String albumCodec = CommonBoost.getInstance().getAlbumCodec(lstCondition.getId());
                    if (albumCodec.isEmpty()) {
	                    holder.txtAlbumCodec.setVisibility(View.GONE);
                    } else {
	                    holder.txtAlbumCodec.setVisibility(View.VISIBLE);
	                    if (holder.txtAlbumCodec.getText().toString().equals(albumCodec) == false) {
		                    holder.txtAlbumCodec.setText(albumCodec);
	                    }
                    }
                }
            } else {
	            if (holder.txtAlbumCodec != null) {
		            if (holder.txtAlbumCodec.getVisibility() != View.GONE) {
			            holder.txtAlbumCodec.setVisibility(View.GONE);
		            }
	            }
            }

            if (isThumbnail) {
                // Demo mode takes a bundled jacket image keyed by item id instead of reading the
                // database.
                if (CommonPreference.getInstance().isDemoMode(getContext())) {
                    // Demo Mode
                    holder.ivThumbnail.setImageResource(DemoModeContent.getInstance()
                            .getDemoAlbumJacketThumbOfAlbumId(lstCondition.getId()));
                } else {
                    // The stored thumbnail is decoded only when the item says one exists; a null
                    // decode falls back to the default cover art, as does a missing thumbnail.
                    if (lstCondition.isThumbnailExist()) {
                        Bitmap bm = ListConditionDao.selectThumbnailToBitmap(selectId);
                        if (bm != null) {
                            holder.ivThumbnail.setImageBitmap(bm);
                        } else {
                            holder.ivThumbnail.setImageResource(ImgID.BROWSE_ALBUM_COVERART);
                        }
                    } else {
                        holder.ivThumbnail.setImageResource(ImgID.BROWSE_ALBUM_COVERART);
                    }
                }

            }

            // List初期表示時のみ
            if (isInitialize) {
                // リスナー経由で表示完了を通知。
                if (listener != null) {
                    // The callback runs on a newly started thread, not the UI thread, so the
                    // implementation cannot touch views directly.
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            listener.initializeViewFinished();
                        }
                    };
                    Thread thread = new Thread(run);
                    thread.start();

                }
                // Cleared whether or not a listener is set, so notification fires at most once per
                // adapter; binding only header rows never clears it.
                isInitialize = false;
            }

            // Tabletの場合は文字サイズを変更する。
            if (Common.isTablet(getContext())) {
                // Only the name text is resized; other labels keep their layout sizes.
                holder.txtName.setTextSize(mFontSize);
            }
        }
        return convertView;
    }

    /**
     * Builds one index entry per item. For example, with sort type 0 an initial "a" gives "A";
     * with sort type 2 it gives null on KitKat and later. Null or empty initials always end as "
     * ", because the later assignment overrides the SDK branch.
     */
    private void setIndex() {
        topChars = null;
        topChars = new String[getCount()];
        for (int i = 0; i < topChars.length; i++) {
            String setIndex = getItem(i).getInitial();

            if (setIndex == null || setIndex.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    topChars[i] = null;
                } else {
                    topChars[i] = " ";
                }
                topChars[i] = " ";
                continue;
            }

            if (sortType == 0 || sortType == 5) {

                topChars[i] = setIndex.toUpperCase();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    topChars[i] = null;
                } else {
                    topChars[i] = " ";
                }
            }
        }
    }

    /**
     * The section index maps straight to the position, since topChars has one section per item.
     */
    @Override
    public int getPositionForSection(int section) {
        return section;
    }

    /**
     * Every position reports section 1.
     */
    @Override
    public int getSectionForPosition(int position) {
        return 1;
    }

    /**
     * Only on KitKat and later is the index rebuilt here. On earlier versions the array is
     * returned as getView last built it, which is null before any row is bound.
     */
    @Override
    public Object[] getSections() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (topChars == null || topChars.length != getCount() ||
                    getCount() > 0 && (getItem(0) != null || getItem(0).getInitial() != null && getCount() > 0
                            && getItem(0).getInitial().length() > 0
                            && !topChars[0].equals(getItem(0).getInitial().toUpperCase()))) {
                setIndex();
            }
        }

        return topChars;
    }

    // リスナーを登録する。
    public void setOnInitializeViewFinishedListener(OnInitializeViewFinishedListener l) {
        // Replaces any earlier listener; it is notified only if set before the first info row is
        // bound.
        listener = l;
    }

    // リスナーを削除する。
    public void removeOnInitializeViewFinishedListener() {
        // After removal, the first info-row bind still clears isInitialize but notifies no one.
        listener = null;
    }


    /**
     * Implemented by callers that need to know when the list has first drawn an info row; the call
     * arrives off the UI thread.
     */
    public interface OnInitializeViewFinishedListener extends EventListener {
        void initializeViewFinished();
    }
}
