/*
 * Binds a list of tracks for metadata editing to collapsible rows: each row has a header with
 * track number, title, artist, codec and a check box, and a detail section with eight editable
 * fields plus a read-only file path. getView inflates a phone or tablet layout, caches its views
 * in a ViewHolder kept in the row's tag, and on every bind copies the item's values into those
 * views. Click, long-click, check and text-change events all go to the EditMusicInfoFragment, with
 * listeners rebuilt on each bind so they carry the row's current position. The item's open flag
 * and the fragment's force-open state decide whether the detail section shows.
 */
package com.draratro.ANAP.functions.playback.edit;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.HAP.HDDAudioRemote.R;

import java.io.File;
import java.util.List;

import jp.co.draratro.lfx.anap.dao.EditMusicInfoDao;
import jp.co.draratro.lfx.anap.entity.Common;

/**
 * Rows come from the list passed to the super constructor; getItem(position) and getCount() read
 * that list, so the check box rules and every position tag below are indices into it.
 */
public class EditMusicInfoAdapter extends ArrayAdapter<EditMusicInfoItem> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Used only to resolve a folder path for an item that has no file path yet.
     */
    private EditMusicInfoDao mDao = new EditMusicInfoDao();
    /**
     * Receives every click, long click, check change and text change from the rows; its inner
     * listener and watcher classes are instantiated on each bind with the row position.
     */
    private EditMusicInfoFragment mFragment;
    /**
     * When set, check box visibility is recomputed on every bind, and the fragment's force-open
     * state can expand every row.
     */
    private boolean mFromFolder = false;

    /**
     * Views of one inflated row, found once and reused for every later bind of that row. Each edit
     * field keeps the two watchers attached on its last bind so the next bind can detach them
     * before writing new text. Fields are numbered 0 title, 1 titleYomi, 2 artist, 3 artistYomi, 4
     * track number, 5 year, 6 genre and 7 disc number; that number goes to both watchers and into
     * the field's index tag.
     */
    private class ViewHolder {
        private LinearLayout group;
        private TextView groupTrackNo;
        private TextView groupTrackName;
        private TextView groupTrackArtist;
        private TextView trackCodec;
        private CheckBox trackCheck;
        private LinearLayout child;
        private LinearLayout titleLayout;
        private TextView titleText;
        private EditText titleEdit;
        private EditMusicInfoFragment.TextChangeWatcher titleWatcher;
        private EditMusicInfoFragment.AlbumTrackEditTextWatcher titleAlbumTrackWatcher;
        private LinearLayout titleYomiLayout;
        private TextView titleYomiText;
        private EditText titleYomiEdit;
        private EditMusicInfoFragment.TextChangeWatcher titleYomiWatcher;
        private EditMusicInfoFragment.AlbumTrackEditTextWatcher titleYomiAlbumTrackWatcher;
        private LinearLayout artistLayout;
        private TextView artistText;
        private EditText artistEdit;
        private EditMusicInfoFragment.TextChangeWatcher artistWatcher;
        private EditMusicInfoFragment.AlbumTrackEditTextWatcher artistAlbumTrackWatcher;
        private LinearLayout artistYomiLayout;
        private TextView artistYomiText;
        private EditText artistYomiEdit;
        private EditMusicInfoFragment.TextChangeWatcher artistYomiWatcher;
        private EditMusicInfoFragment.AlbumTrackEditTextWatcher artistYomiAlbumTrackWatcher;
        private LinearLayout trackNoLayout;
        private TextView trackNoText;
        private EditText trackNoEdit;
        private EditMusicInfoFragment.TextChangeWatcher trackNoWatcher;
        private EditMusicInfoFragment.AlbumTrackEditTextWatcher trackNoAlbumTrackWatcher;
        private LinearLayout yearLayout;
        private TextView yearText;
        private EditText yearEdit;
        private EditMusicInfoFragment.TextChangeWatcher yearWatcher;
        private EditMusicInfoFragment.AlbumTrackEditTextWatcher yearAlbumTrackWatcher;
        private LinearLayout genreLayout;
        private TextView genreText;
        private EditText genreEdit;
        private EditMusicInfoFragment.TextChangeWatcher genreWatcher;
        private EditMusicInfoFragment.AlbumTrackEditTextWatcher genreAlbumTrackWatcher;
        private LinearLayout discNoLayout;
        private TextView discNoText;
        private EditText discNoEdit;
        private EditMusicInfoFragment.TextChangeWatcher discNoWatcher;
        private EditMusicInfoFragment.AlbumTrackEditTextWatcher discNoAlbumTrackWatcher;
        private LinearLayout filePathLayout;
        private TextView filePathTitle;
        private TextView filePathText;
    }

    /**
     * textViewResourceId is only forwarded to ArrayAdapter; getView here inflates its own layouts
     * and does not use it.
     */
    public EditMusicInfoAdapter(Context context, EditMusicInfoFragment fragment, int textViewResourceId,
                                List<EditMusicInfoItem> objects, boolean fromFolder) {
        super(context, textViewResourceId, objects);
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFragment = fragment;
        mFromFolder = fromFolder;
    }

    /**
     * Returns the row for position, reusing convertView when it carries a ViewHolder tag. Visible
     * properties such as visibility, background and text are reassigned on every bind, in both
     * branches of each condition, because a recycled view still shows whatever the previous
     * position left in it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = new ViewHolder();
        String str;

        // position must lie in 0 to getCount()-1, since getItem reads the backing list directly.
        EditMusicInfoItem item = getItem(position);
        // A view without a tag is treated as new and a fresh layout is inflated; the tag is set at
        // the end of this method, so any view it returned takes the reuse branch next time.
        if (view !=null && view.getTag() != null) {
            holder = (ViewHolder)view.getTag();
        } else {
            // The null checks further down tolerate missing leaf views, but group, child and each
            // field layout are dereferenced right here, so both layouts must contain them.
            if (Common.isSmartPhone(mContext)) {
                view = mInflater.inflate(R.layout.edit_music_info_album_track_phone, null);
            } else {
                view = mInflater.inflate(R.layout.edit_music_info_album_track, null);
            }

            holder.group = (LinearLayout)view.findViewById(R.id.edit_music_info_group);
            holder.groupTrackNo = (TextView)holder.group.findViewById(R.id.edit_music_info_track_outline_track_no);
            holder.groupTrackName = (TextView)holder.group.findViewById(R.id.edit_music_info_track_outline_track_name);
            holder.groupTrackArtist = (TextView)holder.group.findViewById(R.id.edit_music_info_track_outline_track_artist);
            holder.trackCodec = (TextView)holder.group.findViewById(R.id.edit_music_info_track_outline_track_codec);
            holder.trackCheck = (CheckBox)holder.group.findViewById(R.id.edit_music_info_track_outline_check_box);

            // A list of one track hides the check box when the row is created; outside the folder
            // case this is not revisited on later binds.
            if (getCount() == 1) {
                holder.trackCheck.setVisibility(View.GONE);
            }

            // The header reports clicks to the fragment; the item position it belongs to is
            // written into the header's tag on each bind below.
            holder.group.setOnClickListener(mFragment);

            holder.child = (LinearLayout)view.findViewById(R.id.edit_music_info_child);
            holder.titleLayout = (LinearLayout)holder.child.findViewById(R.id.edit_music_info_album_track_title);
            holder.titleText = (TextView)holder.titleLayout.findViewById(R.id.edit_music_info_edit_title);
            holder.titleEdit = (EditText)holder.titleLayout.findViewById(R.id.edit_music_info_edit);
            // OnClickListener and OnLongClickListener receive only the view, so the group, index
            // and label tags set on each bind are what identify this field's item and slot.
            holder.titleEdit.setOnClickListener(mFragment);
            holder.titleEdit.setOnLongClickListener(mFragment);

            holder.titleYomiLayout = (LinearLayout)holder.child.findViewById(R.id.edit_music_info_album_track_title_sort);
            holder.titleYomiText = (TextView)holder.titleYomiLayout.findViewById(R.id.edit_music_info_edit_title);
            holder.titleYomiEdit = (EditText)holder.titleYomiLayout.findViewById(R.id.edit_music_info_edit);
            holder.titleYomiEdit.setOnClickListener(mFragment);
            holder.titleYomiEdit.setOnLongClickListener(mFragment);

            holder.artistLayout = (LinearLayout)holder.child.findViewById(R.id.edit_music_info_album_track_artist);
            holder.artistText = (TextView)holder.artistLayout.findViewById(R.id.edit_music_info_edit_title);
            holder.artistEdit = (EditText)holder.artistLayout.findViewById(R.id.edit_music_info_edit);
            holder.artistEdit.setOnClickListener(mFragment);
            holder.artistEdit.setOnLongClickListener(mFragment);

            holder.artistYomiLayout = (LinearLayout)holder.child.findViewById(R.id.edit_music_info_album_track_artist_sort);
            holder.artistYomiText = (TextView)holder.artistYomiLayout.findViewById(R.id.edit_music_info_edit_title);
            holder.artistYomiEdit = (EditText)holder.artistYomiLayout.findViewById(R.id.edit_music_info_edit);
            holder.artistYomiEdit.setOnClickListener(mFragment);
            holder.artistYomiEdit.setOnLongClickListener(mFragment);

            holder.trackNoLayout = (LinearLayout)holder.child.findViewById(R.id.edit_music_info_album_track_track_no);
            holder.trackNoText = (TextView)holder.trackNoLayout.findViewById(R.id.edit_music_info_edit_title);
            holder.trackNoEdit = (EditText)holder.trackNoLayout.findViewById(R.id.edit_music_info_edit);
            holder.trackNoEdit.setOnClickListener(mFragment);
            holder.trackNoEdit.setOnLongClickListener(mFragment);
            // Length values passed to Common.setMaxLength are 3 for track number here, 4 for year
            // and 2 for disc number below; they are applied once, when the row is inflated.
            Common.setMaxLength(holder.trackNoEdit, 3);

            holder.yearLayout = (LinearLayout)holder.child.findViewById(R.id.edit_music_info_album_track_year);
            holder.yearText = (TextView)holder.yearLayout.findViewById(R.id.edit_music_info_edit_title);
            holder.yearEdit = (EditText)holder.yearLayout.findViewById(R.id.edit_music_info_edit);
            holder.yearEdit.setOnClickListener(mFragment);
            holder.yearEdit.setOnLongClickListener(mFragment);
            Common.setMaxLength(holder.yearEdit, 4);

            holder.genreLayout = (LinearLayout)holder.child.findViewById(R.id.edit_music_info_album_track_genre);
            // Genre uses its own title and edit ids rather than the edit_music_info_edit_title and
            // edit_music_info_edit ids shared by the other fields.
            holder.genreText = (TextView)holder.genreLayout.findViewById(R.id.edit_music_info_edit_genre_title);
            holder.genreEdit = (EditText)holder.genreLayout.findViewById(R.id.edit_music_info_edit_genre);
            holder.genreEdit.setOnClickListener(mFragment);
            holder.genreEdit.setOnLongClickListener(mFragment);

            holder.discNoLayout = (LinearLayout)holder.child.findViewById(R.id.edit_music_info_album_track_disc_no);
            holder.discNoText = (TextView)holder.discNoLayout.findViewById(R.id.edit_music_info_edit_title);
            holder.discNoEdit = (EditText)holder.discNoLayout.findViewById(R.id.edit_music_info_edit);
            holder.discNoEdit.setOnClickListener(mFragment);
            holder.discNoEdit.setOnLongClickListener(mFragment);
            Common.setMaxLength(holder.discNoEdit, 2);

            holder.filePathLayout = (LinearLayout)holder.child.findViewById(R.id.edit_music_info_album_track_file_path);
            holder.filePathTitle = (TextView)holder.filePathLayout.findViewById(R.id.edit_music_info_txt_title);
            holder.filePathText = (TextView)holder.filePathLayout.findViewById(R.id.edit_music_info_txt);
        }

        //フォルダから開いた場合、件数でチェックボックスの表示を切り替える
        if (mFromFolder) {
            // Unlike the inflate-time check, this also runs on reused views, so a row that was
            // hidden while the list had one track gets VISIBLE back once more than one track is
            // present.
            if (holder.trackCheck != null) {
                if (getCount() == 1) {
                    holder.trackCheck.setVisibility(View.GONE);
                } else {
                    holder.trackCheck.setVisibility(View.VISIBLE);
                }
            }
        }

        if (holder.groupTrackNo != null) {
            str = item.getInitialTrackNo();
            // A stored track number of "0" shows as blank in the header, while "1" shows as 1; the
            // editable field below still receives getTrackNo() unchanged.
            if ("0".equals(str)) {
                str = "";
            }
            holder.groupTrackNo.setText(str);
        }
        if (holder.groupTrackName != null) {
            str = item.getInitialTitle();
            holder.groupTrackName.setText(str);
        }
        if (holder.group != null) {
            // Stores this row's position under the group key for the fragment's click handler.
            holder.group.setTag(R.string.EDIT_MUSIC_INFO_GROUP_KEY, position);
        }
        if (holder.trackCheck != null) {
            // Detach before setChecked, because setChecked fires the current
            // OnCheckedChangeListener, which on a recycled view is still bound to the previous
            // position and would record this item's state there. The new listener is attached only
            // after the state is restored.
            holder.trackCheck.setOnCheckedChangeListener(null);
            holder.trackCheck.setChecked(item.isChecked());
            holder.trackCheck.setOnCheckedChangeListener(mFragment.new AlbumTrackCheckedChangeListener(position));
        }
        if (holder.groupTrackArtist != null) {
            // Shows the edited artist when it differs from the initial one, otherwise the initial
            // artist, which then equals it; either way the header shows getArtist()'s value.
            // getArtist() must be non-null here or equals throws.
            if (!item.getArtist().equals(item.getInitialArtist())) {
                str = item.getArtist();
            } else {
                str = item.getInitialArtist();
            }
            holder.groupTrackArtist.setText(str);
        }
        if (holder.trackCodec != null) {
            str = item.getCodec();
            holder.trackCodec.setText(str);
        }
        // Expanded when the item is open, or when opened from a folder and the fragment forces
        // rows open: expanded rows get the white_20 background, hide the separator and show the
        // detail section; collapsed rows get back the transparent background and separator and
        // hide the details.
        if ((item.isOpen()) || (mFromFolder && mFragment.isForceOpen())) {
            holder.group.setBackgroundColor(mContext.getResources().getColor(R.color.white_20));
            holder.group.findViewById(R.id.edit_music_info_tack_outline_separate).setVisibility(View.INVISIBLE);
            holder.child.setVisibility(View.VISIBLE);
        } else {
            holder.group.setBackgroundColor(Color.TRANSPARENT);
            holder.group.findViewById(R.id.edit_music_info_tack_outline_separate).setVisibility(View.VISIBLE);
            holder.child.setVisibility(View.GONE);
        }

        if ((holder.titleText != null)) {
            holder.titleText.setText(mContext.getString(R.string.MBAPID_EDITINFO_SUBTITLE7));
        }
        if (holder.titleEdit != null) {
            // Both old watchers are removed before setText so that filling in this item's title
            // does not fire watchers still bound to the previously shown position. New watchers
            // for this position are then added, the AlbumTrackEditTextWatcher first, and TextView
            // calls its watchers in the order they were added.
            if (holder.titleAlbumTrackWatcher != null) {
                holder.titleEdit.removeTextChangedListener(holder.titleAlbumTrackWatcher);
            }
            if (holder.titleWatcher != null) {
                holder.titleEdit.removeTextChangedListener(holder.titleWatcher);
            }
            holder.titleEdit.setText(item.getTitle());
            // Index 0 identifies the title field to both watchers and to the index tag.
            holder.titleAlbumTrackWatcher = mFragment.new AlbumTrackEditTextWatcher(position, 0);
            holder.titleEdit.addTextChangedListener(holder.titleAlbumTrackWatcher);
            holder.titleWatcher = mFragment.new TextChangeWatcher(position, 0);
            holder.titleEdit.addTextChangedListener(holder.titleWatcher);
            // Tags carry the item position, the field index and the field's label string, so a
            // handler given only this view can tell which item and which field it is.
            holder.titleEdit.setTag(R.string.EDIT_MUSIC_INFO_GROUP_KEY, position);
            holder.titleEdit.setTag(R.string.EDIT_MUSIC_INFO_INDEX_KEY, 0);
            holder.titleEdit.setTag(R.string.EDIT_MUSIC_INFO_TITLE_KEY, mContext.getString(R.string.MBAPID_EDITINFO_SUBTITLE7));
        }

        if ((holder.titleYomiText != null)) {
            holder.titleYomiText.setText(mContext.getString(R.string.MBAPID_EDITINFO_SUBTITLE8));
        }
        if (holder.titleYomiEdit != null) {
            if (holder.titleYomiAlbumTrackWatcher != null) {
                holder.titleYomiEdit.removeTextChangedListener(holder.titleYomiAlbumTrackWatcher);
            }
            if (holder.titleYomiWatcher != null) {
                holder.titleYomiEdit.removeTextChangedListener(holder.titleYomiWatcher);
            }
            // Same detach, fill and reattach order as the title, with index 1.
            holder.titleYomiEdit.setText(item.getTitleYomi());
            holder.titleYomiAlbumTrackWatcher = mFragment.new AlbumTrackEditTextWatcher(position, 1);
            holder.titleYomiEdit.addTextChangedListener(holder.titleYomiAlbumTrackWatcher);
            holder.titleYomiWatcher = mFragment.new TextChangeWatcher(position, 1);
            holder.titleYomiEdit.addTextChangedListener(holder.titleYomiWatcher);
            holder.titleYomiEdit.setTag(R.string.EDIT_MUSIC_INFO_GROUP_KEY, position);
            holder.titleYomiEdit.setTag(R.string.EDIT_MUSIC_INFO_INDEX_KEY, 1);
            holder.titleYomiEdit.setTag(R.string.EDIT_MUSIC_INFO_TITLE_KEY, mContext.getString(R.string.MBAPID_EDITINFO_SUBTITLE8));
        }

        if ((holder.artistText != null)) {
            holder.artistText.setText(mContext.getString(R.string.MBAPID_EDITINFO_SUBTITLE1));
        }
        if (holder.artistEdit != null) {
            if (holder.artistAlbumTrackWatcher != null) {
                holder.artistEdit.removeTextChangedListener(holder.artistAlbumTrackWatcher);
            }
            if (holder.artistWatcher != null) {
                holder.artistEdit.removeTextChangedListener(holder.artistWatcher);
            }
            // Index 2; this edit holds getArtist(), the same value the header shows.
            holder.artistEdit.setText(item.getArtist());
            holder.artistAlbumTrackWatcher = mFragment.new AlbumTrackEditTextWatcher(position, 2);
            holder.artistEdit.addTextChangedListener(holder.artistAlbumTrackWatcher);
            holder.artistWatcher = mFragment.new TextChangeWatcher(position, 2);
            holder.artistEdit.addTextChangedListener(holder.artistWatcher);
            holder.artistEdit.setTag(R.string.EDIT_MUSIC_INFO_GROUP_KEY, position);
            holder.artistEdit.setTag(R.string.EDIT_MUSIC_INFO_INDEX_KEY, 2);
            holder.artistEdit.setTag(R.string.EDIT_MUSIC_INFO_TITLE_KEY, mContext.getString(R.string.MBAPID_EDITINFO_SUBTITLE1));
        }

        if ((holder.artistYomiText != null)) {
            holder.artistYomiText.setText(mContext.getString(R.string.MBAPID_EDITINFO_SUBTITLE2));
        }
        if (holder.artistYomiEdit != null) {
            if (holder.artistYomiAlbumTrackWatcher != null) {
                holder.artistYomiEdit.removeTextChangedListener(holder.artistYomiAlbumTrackWatcher);
            }
            if (holder.artistYomiWatcher != null) {
                holder.artistYomiEdit.removeTextChangedListener(holder.artistYomiWatcher);
            }
            // Index 3, same watcher order as the fields above.
            holder.artistYomiEdit.setText(item.getArtistYomi());
            holder.artistYomiAlbumTrackWatcher = mFragment.new AlbumTrackEditTextWatcher(position, 3);
            holder.artistYomiEdit.addTextChangedListener(holder.artistYomiAlbumTrackWatcher);
            holder.artistYomiWatcher = mFragment.new TextChangeWatcher(position, 3);
            holder.artistYomiEdit.addTextChangedListener(holder.artistYomiWatcher);
            holder.artistYomiEdit.setTag(R.string.EDIT_MUSIC_INFO_GROUP_KEY, position);
            holder.artistYomiEdit.setTag(R.string.EDIT_MUSIC_INFO_INDEX_KEY, 3);
            holder.artistYomiEdit.setTag(R.string.EDIT_MUSIC_INFO_TITLE_KEY, mContext.getString(R.string.MBAPID_EDITINFO_SUBTITLE2));
        }

        if ((holder.trackNoText != null)) {
            holder.trackNoText.setText(mContext.getString(R.string.MBAPID_EDITINFO_SUBTITLE9));
        }
        if (holder.trackNoEdit != null) {
            if (holder.trackNoAlbumTrackWatcher != null) {
                holder.trackNoEdit.removeTextChangedListener(holder.trackNoAlbumTrackWatcher);
            }
            if (holder.trackNoWatcher != null) {
                holder.trackNoEdit.removeTextChangedListener(holder.trackNoWatcher);
            }
            // Track number text is written as stored; the "0" blanking applies only to the header.
            holder.trackNoEdit.setText(item.getTrackNo());
            holder.trackNoAlbumTrackWatcher = mFragment.new AlbumTrackEditTextWatcher(position, 4);
            holder.trackNoEdit.addTextChangedListener(holder.trackNoAlbumTrackWatcher);
            holder.trackNoWatcher = mFragment.new TextChangeWatcher(position, 4);
            holder.trackNoEdit.addTextChangedListener(holder.trackNoWatcher);
            holder.trackNoEdit.setTag(R.string.EDIT_MUSIC_INFO_GROUP_KEY, position);
            holder.trackNoEdit.setTag(R.string.EDIT_MUSIC_INFO_INDEX_KEY, 4);
            holder.trackNoEdit.setTag(R.string.EDIT_MUSIC_INFO_TITLE_KEY, mContext.getString(R.string.MBAPID_EDITINFO_SUBTITLE9));
        }

        if ((holder.yearText != null)) {
            holder.yearText.setText(mContext.getString(R.string.MBAPID_EDITINFO_SUBTITLE6));
        }
        if (holder.yearEdit != null) {
            if (holder.yearAlbumTrackWatcher != null) {
                holder.yearEdit.removeTextChangedListener(holder.yearAlbumTrackWatcher);
            }
            if (holder.yearWatcher != null) {
                holder.yearEdit.removeTextChangedListener(holder.yearWatcher);
            }
            // Index 5; input length was set to 4 when the row was inflated.
            holder.yearEdit.setText(item.getYear());
            holder.yearAlbumTrackWatcher = mFragment.new AlbumTrackEditTextWatcher(position, 5);
            holder.yearEdit.addTextChangedListener(holder.yearAlbumTrackWatcher);
            holder.yearWatcher = mFragment.new TextChangeWatcher(position, 5);
            holder.yearEdit.addTextChangedListener(holder.yearWatcher);
            holder.yearEdit.setTag(R.string.EDIT_MUSIC_INFO_GROUP_KEY, position);
            holder.yearEdit.setTag(R.string.EDIT_MUSIC_INFO_INDEX_KEY, 5);
            holder.yearEdit.setTag(R.string.EDIT_MUSIC_INFO_TITLE_KEY, mContext.getString(R.string.MBAPID_EDITINFO_SUBTITLE6));
        }

        if ((holder.genreText != null)) {
            holder.genreText.setText(mContext.getString(R.string.MBAPID_EDITINFO_SUBTITLE5));
        }
        if (holder.genreEdit != null) {
            if (holder.genreAlbumTrackWatcher != null) {
                holder.genreEdit.removeTextChangedListener(holder.genreAlbumTrackWatcher);
            }
            if (holder.genreWatcher != null) {
                holder.genreEdit.removeTextChangedListener(holder.genreWatcher);
            }
            // Index 6; the genre edit gets the same watchers and tags as the other fields before
            // the dialog call below.
            holder.genreEdit.setText(item.getGenre());
            holder.genreAlbumTrackWatcher = mFragment.new AlbumTrackEditTextWatcher(position, 6);
            holder.genreEdit.addTextChangedListener(holder.genreAlbumTrackWatcher);
            holder.genreWatcher = mFragment.new TextChangeWatcher(position, 6);
            holder.genreEdit.addTextChangedListener(holder.genreWatcher);
            holder.genreEdit.setTag(R.string.EDIT_MUSIC_INFO_GROUP_KEY, position);
            holder.genreEdit.setTag(R.string.EDIT_MUSIC_INFO_INDEX_KEY, 6);
            holder.genreEdit.setTag(R.string.EDIT_MUSIC_INFO_TITLE_KEY, mContext.getString(R.string.MBAPID_EDITINFO_SUBTITLE5));
            // Called on every bind, after the genre watchers and tags are in place, with the genre
            // layout, position and edit field and false as its last argument.
            mFragment.showGenreSettingDialog(holder.genreLayout, position, holder.genreEdit, false);
        }

        if ((holder.discNoText != null)) {
            holder.discNoText.setText(mContext.getString(R.string.MBAPID_EDITINFO_SUBTITLE15));
        }
        if (holder.discNoEdit != null) {
            if (holder.discNoAlbumTrackWatcher != null) {
                holder.discNoEdit.removeTextChangedListener(holder.discNoAlbumTrackWatcher);
            }
            if (holder.discNoWatcher != null) {
                holder.discNoEdit.removeTextChangedListener(holder.discNoWatcher);
            }
            // Index 7, the last field slot; input length was set to 2 at inflate time.
            holder.discNoEdit.setText(item.getDiscNo());
            holder.discNoAlbumTrackWatcher = mFragment.new AlbumTrackEditTextWatcher(position, 7);
            holder.discNoEdit.addTextChangedListener(holder.discNoAlbumTrackWatcher);
            holder.discNoWatcher = mFragment.new TextChangeWatcher(position, 7);
            holder.discNoEdit.addTextChangedListener(holder.discNoWatcher);
            holder.discNoEdit.setTag(R.string.EDIT_MUSIC_INFO_GROUP_KEY, position);
            holder.discNoEdit.setTag(R.string.EDIT_MUSIC_INFO_INDEX_KEY, 7);
            holder.discNoEdit.setTag(R.string.EDIT_MUSIC_INFO_TITLE_KEY, mContext.getString(R.string.MBAPID_EDITINFO_SUBTITLE15));
        }

        if ((holder.filePathTitle != null)) {
            // The file path is shown as plain text, with no watchers or tags, so it takes no part
            // in the index numbering.
            holder.filePathTitle.setText(mContext.getString(R.string.MBAPID_EDITINFO_SUBTITLE16));
        }
        if ((holder.filePathText != null)) {
            String path = item.getFilePath();
            // A missing or empty path is built from storage name, separator, the DAO folder path
            // for the item's folder id path and the file name, then stored back in the item so
            // later binds skip the DAO. For example storage "SD", folder path "Music/" and file
            // "a.flac" give "SD/Music/a.flac" on Android, where File.separator is "/"; no
            // separator is added before the file name, and a null storage or file name becomes the
            // text "null" through string concatenation.
            if (path == null || path.isEmpty()) {
                path = item.getStorageName() + File.separator + mDao.getFolderPath(item.getFolderIdPath());
                path += item.getFileName();
                item.setFilePath(path);
            }
            holder.filePathText.setText(path);
        }

        // Stores the holder so the next call given this view as convertView takes the reuse
        // branch; on reuse it re-stores the same holder.
        view.setTag(holder);
        return view;
    }
}
