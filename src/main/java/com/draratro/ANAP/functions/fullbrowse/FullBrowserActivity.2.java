package com.draratro.ANAP.functions.fullbrowse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.functions.common.DemoModeContent;
import com.draratro.ANAP.functions.common.ListConditionBrowseAdapter;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import jp.co.draratro.lfx.anap.dao.FullBrowserRecentDao;
import jp.co.draratro.lfx.anap.dao.ListConditionDao;
import jp.co.draratro.lfx.anap.entity.Common;

@SuppressLint("ClickableViewAccessibility")
public class FullBrowserActivity extends CommonFragmentActivity implements
        View.OnTouchListener, FileTypeListener {

    // 変数の宣言
    private static final int RELATED_ID_KEY   = R.string.RELATED_ID_KEY;
    private static final int RELATED_TYPE_KEY = R.string.RELATED_TYPE_KEY;

    private Context      mContext;
    private LayoutInflater mInflater;
    private Handler      mHandler;

    private float mFontSize;
    
    // レイアウトの宣言
    private TextView   mTextSelectGenre;
    private TextView   mTextSelectArtist;
    private TextView   mTextSelectAlbum;

    private ListView   lvArea;
    private ListView   lvConGenre;
    private ListView   lvConArtist;
    private ListView   lvConAlbum;

    private ListConditionBrowseAdapter conGenreAdapter;
    private ListConditionBrowseAdapter conArtistAdapter;
    private ListConditionBrowseAdapter conAlbumAdapter;

    private LinearLayout llAlbumRelated;
    private LinearLayout llGenreRelated;
    private LinearLayout llArtistRelated;

    private LinearLayout llGenreRelatedRecent;
    private LinearLayout llArtistRelatedRecent;
    private LinearLayout llAlbumRelatedRecent;

    private LinearLayout llGenreRelatedSensMe;
    private LinearLayout llArtistRelatedSensMe;
    private LinearLayout llAlbumRelatedSensMe;

    private TextView tvGenreRelatedTitle;
    private TextView tvArtistRelatedTitle;
    private TextView  tvAlbumRelatedTitle;

    private TextView mGenreCount;
    private TextView mArtistCount;
    private TextView mAlbumCount;

    private boolean mRelatedClicked = false;

    private RelatedInfoTask mRelatedInfoTask = null;

    private int mCheckedGenreId  = -1;
    private int mCheckedArtistId = -1;
    private int mCheckedAlbumId  = -1;

    private int posConGenre  = -1;
    private int posConArtist = -1;
    private int posConAlbum  = -1;

    private Runnable runConGenre;
    private Runnable runConArtist;
    private Runnable runConAlbum;

    private ArrayList<Integer> lstGenreRelatedRecent  = new ArrayList<Integer>();
    private ArrayList<Integer> lstArtistRelatedRecent = new ArrayList<Integer>();
    private ArrayList<Integer> lstAlbumRelatedRecent  = new ArrayList<Integer>();

    private int mRelatedType = -1;
    private int mRelatedId   = -1;

    private void initRelatedInfoBase(boolean isAddRecents) {
        llGenreRelated  = (LinearLayout) mInflater.inflate(R.layout.full_browser_related, null);
        llArtistRelated = (LinearLayout) mInflater.inflate(R.layout.full_browser_related, null);
        llAlbumRelated  = (LinearLayout) mInflater.inflate(R.layout.full_browser_related, null);

        tvGenreRelatedTitle = (TextView) llGenreRelated.findViewById(R.id.full_browser_related_title);
        tvGenreRelatedTitle.setText(getString(R.string.MBAPID_FULLBRWSARTIST_LIST3));

        tvArtistRelatedTitle = (TextView) llArtistRelated.findViewById(R.id.full_browser_related_title);
        tvArtistRelatedTitle.setText(getString(R.string.MBAPID_FULLBRWSGENRE_LIST1));

        tvAlbumRelatedTitle = (TextView) llAlbumRelated.findViewById(R.id.full_browser_related_title);
        tvAlbumRelatedTitle.setText(getString(R.string.MBAPID_FULLBRWSGENRE_LIST2));

        llGenreRelatedRecent  = (LinearLayout) llGenreRelated.findViewById(R.id.full_browser_related_recent);
        llArtistRelatedRecent = (LinearLayout) llArtistRelated.findViewById(R.id.full_browser_related_recent);
        llAlbumRelatedRecent  = (LinearLayout) llAlbumRelated.findViewById(R.id.full_browser_related_recent);

        llGenreRelatedSensMe  = (LinearLayout) llGenreRelated.findViewById(R.id.full_browser_related_sensme);
        llArtistRelatedSensMe = (LinearLayout) llArtistRelated.findViewById(R.id.full_browser_related_sensme);
        llAlbumRelatedSensMe  = (LinearLayout) llAlbumRelated.findViewById(R.id.full_browser_related_sensme);

        // The related sections are footers and cannot be selected as list items (isSelectable is
        // false). initRelatedInfoBase must run after the three condition ListViews exist.
        lvConGenre.addFooterView(llGenreRelated, null, false);
        lvConArtist.addFooterView(llArtistRelated, null, false);
        lvConAlbum.addFooterView(llAlbumRelated, null, false);

        if (isAddRecents) {
            int key;
            // Up to five recent ids per category are restored from preferences under keys ending 0
            // to 4. A negative value marks an empty slot and is skipped, so each list holds
            // between 0 and 5 ids, in slot order.
            for (int i = 0; i < 5; i++) {
                // ジャンル
                key = CommonPreference.getInstance().getBrowserRelated(mContext,
                        "KeyFullbrowserRelatedRecentGenres" + i);
                if (key >= 0) {
                    lstGenreRelatedRecent.add(key);
                }

                // アーティスト
                key = CommonPreference.getInstance().getBrowserRelated(mContext,
                        "KeyFullbrowserRelatedRecentArtists" + i);
                if (key >= 0) {
                    lstArtistRelatedRecent.add(key);
                }

                // アルバム
                key = CommonPreference.getInstance().getBrowserRelated(mContext,
                        "KeyFullbrowserRelatedRecentAlbums" + i);
                if (key >= 0) {
                    lstAlbumRelatedRecent.add(key);
                }
            }
        }
    }

    private void setRelatedInfo() {
        // Only one RelatedInfoTask runs at a time. A task that has not finished is cancelled
        // before a new one starts, so stale results do not overwrite newer ones.
        if (mRelatedInfoTask != null
                && mRelatedInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
            mRelatedInfoTask.cancel(true);
            mRelatedInfoTask = null;
        }

        mRelatedInfoTask = new RelatedInfoTask();
        mRelatedInfoTask.execute((Void) null);
    }

    // 位置の大きい方から削除し、残りの位置がずれないようにする
    private void removeInvalidId(ArrayList<Integer> invalidList, ArrayList<Integer> lst) {
        int size = invalidList.size();
        int position;
        // Walks the positions from the last to the first, so removing one never shifts a position
        // that is still waiting. For example, with positions [1, 3] in a list of 5, removing index
        // 3 first and then index 1 leaves the intended three ids. This relies on invalidList being
        // in ascending order.
        for (int i = (size - 1); i >= 0; i--) {
            position = invalidList.get(i);
            // position is an int, so this calls remove(int index) and does not remove by value.
            // Boxing it as an Integer would silently remove the element whose value equals the id
            // instead.
            lst.remove(position);
        }
        invalidList.clear();
    }

    private void clearRelatedStatus() {
        mRelatedId = -1;
        mRelatedType = -1;
    }

    // 戻り値: 0 = 表示, 1 = 名称が空で未追加, 2 = 追加したが非表示
    private int setRelated(int position, String externalCondition, String codecCondition,
            ArrayList<Integer> lstRelate, LinearLayout llRelate, int type) {
        int id = lstRelate.get(position);
        String name = "";
        // The type codes are 1 for genre, 2 for artist and 261 for album. Any other code leaves
        // name empty, so the method returns 1.
        switch (type) {
            case 1:
                name = FullBrowserRecentDao.getGenreName(id, externalCondition);
                break;
            case 2:
                name = FullBrowserRecentDao.getArtistName(id, externalCondition);
                break;
            case 261:
                name = FullBrowserRecentDao.getAlbumName(id, externalCondition);
                break;
            default:
                break;
        }

        int status;
        if (name != null && !name.isEmpty()) {
            int visibility;
            if (FullBrowserRecentDao.getShowTargetCodecCount(type, id, externalCondition,
                    codecCondition) == 0) {
                status = 2;
                visibility = View.GONE;
            } else {
                status = 0;
                visibility = View.VISIBLE;
            }

            // レイアウトをInflate
            LinearLayout ll = (LinearLayout) mInflater.inflate(R.layout.full_browser_related_item, null);
            TextView text = (TextView) ll.findViewById(R.id.txtName);
            text.setText(name);
            text.setTextSize(mFontSize);

            if (type == 261) {
                ImageView cover = (ImageView) ll.findViewById(R.id.ivThumbnail);
                cover.setVisibility(View.VISIBLE);
                if (CommonPreference.getInstance().isDemoMode(mContext)) {
                    int resId = DemoModeContent.getInstance().getDemoAlbumJacketThumbOfAlbumId(id);
                    cover.setImageResource(resId);
                } else {
                    Bitmap bm = ListConditionDao.selectThumbnailToBitmap(id);
                    if (bm != null) {
                        cover.setImageBitmap(bm);
                    }
                }
            }
            final String selectName = name;
            // 非表示関連設定
            ll.setVisibility(visibility);

            ll.setTag(R.string.RELATED_ID_KEY, id);

            ll.setTag(R.string.RELATED_TYPE_KEY, type);
            ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Id and type are read back from the view tags and not from the captured
                    // locals. The tag keys are the same resource ids that setTag used.
                    int keyId  = (Integer) v.getTag(RELATED_ID_KEY);
                    int keyCon = (Integer) v.getTag(RELATED_TYPE_KEY);

                    ListConditionBrowseAdapter target = null;
                    ListView lv   = null;

                    TextView showText = null;

                    // A second click on the item that is already selected, with the same id and
                    // type, acts as clearing the related filter. It sends position -1 through the
                    // lvArea item listener instead of re-selecting.
                    if ((mRelatedId == keyId) && (mRelatedType == keyCon) && (v.isSelected())) {
                        // 同じ関連情報にアクセスの場合は、関連解除相当
                        FullBrowserActivity.this.lvArea.getOnItemClickListener()
                                .onItemClick(null, null, -1, 0);
                    } else {
                        // Going into a related item switches the browse sort type to 2 before the
                        // lists are rebuilt.
                        Common.getInstance().setSortTypeFullBrowse(2);

                        // Only one related item is ever marked selected, across all six recent and
                        // SensMe lists. mRelatedId and mRelatedType must be set along with it, so
                        // the toggle check above can match a later click.
                        setRelatedBackGround(v);
                        mRelatedId = keyId;
                        mRelatedType = keyCon;

                        // Earlier condition selections and checked ids are reset, so only the
                        // related item filters the lists. For an album, mCheckedAlbumId is then
                        // set back to keyId below.
                        initConSelect();
                        mCheckedGenreId  = -1;
                        mCheckedArtistId = -1;
                        mCheckedAlbumId  = -1;
                        switch (keyCon) {
                            case 1:
                                target = conGenreAdapter;
                                lv  = lvConGenre;

                                showText = mTextSelectGenre;

                                // ジャンルのリストを再構築
                                setListConditionAndListArea(target, lv, 0, false, keyId, -1);
                                lvConGenre.clearChoices();
                                // Setting the selection to the adapter count scrolls to the
                                // footer, where the related section sits, once the list has been
                                // rebuilt.
                                lvConGenre.setSelection(conGenreAdapter.getCount());
                                break;
                            case 2:
                                target = conArtistAdapter;
                                lv  = lvConArtist;

                                showText = mTextSelectArtist;

                                // アーティストのリストを再構築
                                setListConditionAndListArea(target, lv, 0, false, keyId, -1);
                                lvConArtist.clearChoices();
                                lvConArtist.setSelection(conArtistAdapter.getCount());
                                break;

                            case 261:
                                target = conAlbumAdapter;
                                lv  = lvConAlbum;

                                showText = mTextSelectAlbum;

                                // アルバムのリストを再構築
                                setListConditionAndListArea(target, lv, 0, false, keyId, -1);
                                lvConAlbum.clearChoices();
                                lvConAlbum.setSelection(conAlbumAdapter.getCount());
                                mCheckedAlbumId = keyId;
                                break;

                            default:
                                break;
                        }

                        if (showText != null) {
                            // ヘッダ更新
                            showText.setText(selectName);
                        }
                    }
                }
            });

            ll.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    // Context menus are only offered when offline mode is off. The long click is
                    // consumed either way, so a normal click never follows it.
                    if (!CommonPreference.getInstance().isOfflineMode(mContext)) {
                        TextView nameView = (TextView) v.findViewById(R.id.txtName);
                        String name = nameView.getText().toString();
                        int keyId = (Integer) v.getTag(RELATED_ID_KEY);
                        int keyCon = (Integer) v.getTag(RELATED_TYPE_KEY);
                        switch (keyCon) {
                            case 1:
                                showGenreContext(keyId, name, -1, true);
                                break;
                            case 2:
                                showArtistContext(keyId, name, -1, true);
                                break;
                            case 261:
                                showAlbumContext(keyId, name, -1, true);
                                break;
                            default:
                                break;
                        }
                    }
                    return true;
                }
            });
            llRelate.addView(ll);
        } else {
            status = 1;
        }
        return status;
    }

    private void setRelatedBackGround(View v) {
        clearRelatedBackGround(llGenreRelatedRecent);
        clearRelatedBackGround(llGenreRelatedSensMe);

        clearRelatedBackGround(llArtistRelatedRecent);
        clearRelatedBackGround(llArtistRelatedSensMe);

        clearRelatedBackGround(llAlbumRelatedRecent);
        clearRelatedBackGround(llAlbumRelatedSensMe);

        v.setSelected(true);
        // mRelatedClicked records that a related filter is active. clearRelatedBackGround() resets
        // it.
        mRelatedClicked = true;
        setFilterEnabled(true);
    }

    private void clearRelatedBackGround() {
        clearRelatedBackGround(llGenreRelatedRecent);
        clearRelatedBackGround(llGenreRelatedSensMe);

        clearRelatedBackGround(llArtistRelatedRecent);
        clearRelatedBackGround(llArtistRelatedSensMe);

        clearRelatedBackGround(llAlbumRelatedRecent);
        clearRelatedBackGround(llAlbumRelatedSensMe);

        mRelatedClicked = false;
    }

    private void clearRelatedBackGround(LinearLayout relatedList) {
        int count = relatedList.getChildCount();
        for (int i = 0; i < count; i++) {
            ((LinearLayout) relatedList.getChildAt(i)).setSelected(false);
        }
    }

    /**
     * Only the count is shown, on a new line inside parentheses. For example, 12 genres displays
     * as "\n(12)". An unknown type updates nothing.
     */
    private void setStringAndCount(int type, int count) {
        DevLog.writeStartLog();

        StringBuilder st = new StringBuilder();

        switch (type) {
            case 1:
                st.append("\n(" + count + ")");
                mGenreCount.setText(st.toString());
                break;

            case 2:
                st.append("\n(" + count + ")");
                mArtistCount.setText(st.toString());
                break;

            case 261:
                st.append("\n(" + count + ")");
                mAlbumCount.setText(st.toString());
                break;
            default:
                break;
        }
    }

    private void setRunnableAndThreadInfo(boolean isAdd) {

        DevLog.writeStartLog();

        // The runnables are created only when isAdd is true. If it is false, existing runnables
        // are kept, and they stay null if never built.
        if (isAdd) {
            runConGenre = new Runnable() {
                @Override
                public void run() {
                    // The runnables may be started off the UI thread, so the list rebuild is
                    // posted to mHandler. The position fields are read when the posted task runs,
                    // not when it is posted.
                    FullBrowserActivity.this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setListConditionAndListArea(conGenreAdapter, lvConGenre, posConGenre,
                                    false);
                        }
                    });
                }
            };

            runConArtist = new Runnable() {
                @Override
                public void run() {
                    FullBrowserActivity.this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setListConditionAndListArea(conArtistAdapter, lvConArtist, posConArtist,
                                    false);
                        }
                    });
                }
            };

            runConAlbum = new Runnable() {
                @Override
                public void run() {
                    FullBrowserActivity.this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setListConditionAndListArea(conAlbumAdapter, lvConAlbum, posConAlbum,
                                    false);
                        }
                    });
                }
            };
        }
    }

    private void setAdapterInfo() {
        // Track rows are hidden in all three condition lists.
        conGenreAdapter.setVisibleTracks(false);
        conArtistAdapter.setVisibleTracks(false);
        conAlbumAdapter.setVisibleTracks(false);
    }
}
