/*
 * A fragment that lists the sources from which tracks can be added to a playlist being edited,
 * with optional search above the list. The menu texts come from a string array resource. A tap on
 * a row is matched against string resources to open the matching browsing fragment, which gets the
 * flag true and the playlist editor. While a background task possibly refreshes the track count, a
 * progress indicator is shown and the list is hidden. The completion button and each resume call
 * back into the editor fragment when one was supplied.
 */
package com.draratro.ANAP.functions.playlists;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FileTypeItem;
import com.draratro.ANAP.framework.functions.FileTypeListener;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.functions.albums.AlbumsFragment;
import com.draratro.ANAP.functions.artists.ArtistsFragment;
import com.draratro.ANAP.functions.common.CommonListView;
import com.draratro.ANAP.functions.favorites.FavoritesFragment;
import com.draratro.ANAP.functions.folders.FoldersFragment;
import com.draratro.ANAP.functions.genres.GenresFragment;
import com.draratro.ANAP.functions.search.MusicSearchFragment;
import com.draratro.ANAP.functions.tracks.TracksFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;

/**
 * Implements FileTypeListener with an empty callback, so file type choices are ignored here.
 */
public class SelectGenresFragment extends FunctionFragment implements AdapterView.OnItemClickListener, FileTypeListener{

	private static final String LOG_TAG = SelectGenresFragment.class.getSimpleName();
	// Menuリスト
    private String[] mMenu;
	/**
	 * The list view is found in initView and is shown or hidden by SetDataTask.
	 */
	private CommonListView mListView;
	private Context mContext;
	private View mView;
    /**
     * The task is started once from initView and is kept here without being cancelled.
     */
    private AsyncTask<Void, Void, ArrayList<ListAreaAudio>> mTask;
	private CommonFragmentActivity mActivity;
	private ImageView mBackButton;
	/**
	 * Null when the no-argument constructor was used; onResume and the completion button check for
	 * null, but it is still passed on unchanged to the fragments opened from here.
	 */
	private EditPlaylistsFragment mEditPlaylistFragment;
    /**
     * Every instance uses the shared common list layout.
     */
    protected int getLayoutId(){
        return R.layout.common_list_fragment;
    }
    public SelectGenresFragment(){
    }
    /**
     * Keeps the editor so that it can be passed to every fragment opened from this menu.
     */
    public SelectGenresFragment(EditPlaylistsFragment fragment){
    	mEditPlaylistFragment = fragment;
    }

	@Override
    protected void onInitialCreateView(View view, Bundle savedInstanceState){
        super.onInitialCreateView(view, savedInstanceState);
        DevLog.l(LOG_TAG);
        // Registers this fragment as the activity's current one before any views are wired.
        mActivity = (CommonFragmentActivity)getActivity();
        mActivity.setCurrentFragment(this);
        initView(view);
    }
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including a return from a child fragment, so the editor reflects
		// tracks added there.
		if (mEditPlaylistFragment != null) {
			mEditPlaylistFragment.reload();
		}
		// Clears any old query and focus only when search is supported, so the box starts empty
		// after each return.
		if (!Common.isUnsupportedFeature()) {
			if (mSearchView != null) {
				mSearchView.setQuery("", false);
				mSearchView.clearFocus();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private SearchView mSearchView;

	/**
	 * Builds the optional search box, then the menu list, the title bar and the loading state, and
	 * then starts the task, which hides the list until it finishes.
	 */
	private void initView(View view) {
		mContext = getActivity();
		mView = view;
		if (!Common.isUnsupportedFeature()) {
			mSearchView = (SearchView) view.findViewById(R.id.search);
			if (mSearchView != null) {
				mSearchView.setVisibility(View.VISIBLE);
				// Forces the search box open instead of showing it as an icon.
				mSearchView.setIconified(false);
				mSearchView
						.setOnCloseListener(new SearchView.OnCloseListener() {
							@Override
							public boolean onClose() {
								DevLog.i("searchView onClose");
								return false;
							}
						});
				mSearchView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						DevLog.i("searchView onTouch");
						return false;
					}
				});
				mSearchView
						.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
							@Override
							public boolean onQueryTextSubmit(String query1) {
								DevLog.i("searchView onQueryTextSubmit query1 = "
										+ query1);
								// Each submitted query opens a search fragment bound to the same
								// editor; returning false leaves the default submit handling
								// active.
								showNextFragment(new MusicSearchFragment(query1,0,false,true,mEditPlaylistFragment));
								return false;
							}

							@Override
							public boolean onQueryTextChange(String newText1) {
								// Typing only writes a log entry and starts no search.
								DevLog.i("searchView onQueryTextSubmit newText1 = "
										+ newText1);
								return false;
							}
						});
				
				mSearchView.setQueryHint(getString(R.string.MBAPID_DBSEARCH_TEXTBOX));
				mSearchView.clearFocus();
			}
		}
        mListView = (CommonListView) view.findViewById(R.id.list);
        mMenu = getResources().getStringArray(R.array.menu_select_genres_playlist);
        // Rows take no focus, so a tap reaches onItemClick.
        mListView.setItemsCanFocus(false);
        mListView.setOnItemClickListener(this);
        SelectGenresAdapter adapter = new SelectGenresAdapter(mContext,mMenu);
        mListView.setAdapter(adapter);
        setTitleBar(view);
        // Shows the spinner at once, before the task's onPreExecute runs.
        mView.findViewById(R.id.progressRescan).setVisibility(View.VISIBLE);
        mTask = new SetDataTask();
        // An explicit one-element array with a null Void, because doInBackground ignores its
        // parameters.
        mTask.execute(new Void[]{null});
        // Shows the view that holds the completion button wired below.
        mView.findViewById(R.id.editPlaylistTracks).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.completionButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mEditPlaylistFragment != null){
					// Marks the editing as finished; nothing happens when there is no editor.
					mEditPlaylistFragment.setEditComplition();
				}
				
			}
		});
    }

	/**
	 * Picks a fragment by comparing the tapped row's text with each menu string resource, not by
	 * its position. For example, a row whose text equals the LIST4 string opens TracksFragment;
	 * text that matches no resource opens nothing.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FunctionFragment newInstance = null;
		String select = mMenu[position];
		if(select.equals(getString(R.string.MBAPID_ADDTOPLAYLISTTOP_LIST1))){
			newInstance = new GenresFragment(true,mEditPlaylistFragment);
            showNextFragment(newInstance);
		}else if(select.equals(getString(R.string.MBAPID_ADDTOPLAYLISTTOP_LIST2))){
			newInstance = new ArtistsFragment(true,mEditPlaylistFragment);
            showNextFragment(newInstance);
		}else if(select.equals(getString(R.string.MBAPID_ADDTOPLAYLISTTOP_LIST3))){
			newInstance = new AlbumsFragment(true,mEditPlaylistFragment);
            showNextFragment(newInstance);
		}else if(select.equals(getString(R.string.MBAPID_ADDTOPLAYLISTTOP_LIST4))){
			newInstance = new TracksFragment(true,mEditPlaylistFragment);
            showNextFragment(newInstance);
		}else if(select.equals(getString(R.string.MBAPID_ADDTOPLAYLISTTOP_LIST5))){
			newInstance = new FoldersFragment(true,mEditPlaylistFragment);
            showNextFragment(newInstance);
		}else if(select.equals(getString(R.string.MBAPID_ADDTOPLAYLISTTOP_LIST6))){
			newInstance = new PlaylistsFragment(true,mEditPlaylistFragment);
            showNextFragment(newInstance);
		}else if(select.equals(getString(R.string.MBAPID_ADDTOPLAYLISTTOP_LIST7))){
			newInstance = new FavoritesFragment(true,mEditPlaylistFragment);
            showNextFragment(newInstance);
		}
	}
	/**
	 * Each view is looked up and set only when it exists in the layout, so layouts without a back
	 * button, title or breadcrumb still work.
	 */
	protected void setTitleBar(View view) {
		if(view != null){
    		mBackButton = (ImageView)view.findViewById(R.id.backButton);
    		if(mBackButton != null){
    			mBackButton.setVisibility(View.VISIBLE);
    			mBackButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The back arrow behaves like the device back key.
						onBackPressed();
					}
				});
    		}
    		TextView title = (TextView) view.findViewById(R.id.title);
    		if(title != null){
    			title.setText(getString(R.string.MBAPID_ADDTOPLAYLISTTOP_TITLE));
    		}
    		TextView breadCrumb = (TextView) view.findViewById(R.id.breadCrumb);
    		if(breadCrumb != null){
    			breadCrumb.setText(R.string.MBAPID_EDITPLAYLIST_TITLE);
    			breadCrumb.setVisibility(View.VISIBLE);
    		}
    	}
	}


	/**
	 * Left empty because this menu does not use file type selection.
	 */
	@Override
	public void onFileTypeSelected(ArrayList<FileTypeItem> list) {
	}

	@Override
    public void onDestroy(){
        super.onDestroy();
        DevLog.l(LOG_TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DevLog.l(LOG_TAG);
    }

    protected void removeFragment() {
        // Removes this fragment by popping the fragment back stack.
        getFragmentManager().popBackStack();
    }



    /**
     * Shows each menu string in a header-style row.
     */
    public class SelectGenresAdapter extends ArrayAdapter<String> {
        private LayoutInflater mInflater;

        public SelectGenresAdapter(Context context, String[] data) {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(context,0, data);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            ViewHolder holder;
            // A new row gets its holder stored as a tag, and a recycled row reuses that holder,
            // which avoids repeated findViewById calls.
            if (convertView == null) {
                itemView = mInflater.inflate(R.layout.item_header, null);
                holder = new ViewHolder();
                holder.name = (TextView) itemView.findViewById(R.id.allName);
                itemView.setBackgroundResource(R.drawable.bg_list_item);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ViewHolder)itemView.getTag();
            }

            // 配置情報の設定
            String name = getItem(position);
            // A null entry is shown as blank text instead of reaching setText.
            if (name == null) {
                name = "";
            }
            if (holder.name != null) {
                holder.name.setText(name);
            }

            // ビューコンポーネントを返して終了.
            return itemView;
        }

        private class ViewHolder {
            private TextView name;
        }
    }
    /**
     * Hides the list while it works and shows it again when done.
     */
    private class SetDataTask extends AsyncTask<Void, Void, ArrayList<ListAreaAudio>> {
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            mView.findViewById(R.id.progressRescan).setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<ListAreaAudio> doInBackground(Void... params) {
            // Recounts tracks only when the shared state reports an audio update, which keeps a
            // quick return cheap.
            boolean updateAudio = Common.getInstance().isUpdateAudio();
    		if (updateAudio) {
    			Common.getInstance().initTracksCount(mContext);
    		}
            ArrayList<ListAreaAudio> array = new ArrayList<ListAreaAudio>();
            // Always returns an empty list, and onPostExecute does not read it.
            return array;
        }

        @Override
        protected void onPostExecute(ArrayList<ListAreaAudio> array) {
        	mView.findViewById(R.id.progressRescan).setVisibility(View.GONE);
    		// Shows the list again after the spinner is hidden, undoing onPreExecute.
    		if (mListView.getVisibility() != View.VISIBLE) {
    			mListView.setVisibility(View.VISIBLE);
    		}
        }
    }
}
