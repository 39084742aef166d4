package com.draratro.ANAP.framework.functions;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.widget.SearchView;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.functions.search.MusicSearchFragment;
import com.draratro.ANAP.functions.search.StationSearchFragment;
import com.draratro.HAP.HDDAudioRemote.R;
import java.util.ArrayList;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class CommonFragmentActivity extends SherlockFragmentActivity
implements FileTypeListener
{
    private Handler mHandler = new Handler();
	private MusicSearchFragment mMusicSearchFragment = null;
	private StationSearchFragment mStationSearchFragment = null;

	private PowerControlDialogFragment mPowerControlDialog;

    private CommonFragmentActivity mContext;

    private LinearLayout mDeviceInfoView;		// デバイス接続情報の表示
	private TextView mTextDeviceName;
	private View mDeviceStateView;
	private TextView mTextDeviceState;
	private ProgressBar mProgressDevice;

	private LinearLayout mVolumeAllegro;
	private LinearLayout mVolumeSpiritoso;
	private AlertDialog mVolumeAllegroDialog;
	private AlertDialog mVolumeSpiritosoDialog;

	private boolean mIsUnavailablePowerStatus = false;
    private boolean mIsShowingPowerControlDialog = false;

	private void setPowerStatusListener() {
		// The listener can be called off the UI thread. Posting to mHandler, which is made on the
		// activity's thread, keeps all view updates on that thread.
		CommonSoundInfo.getInstance().setOnPowerStatusListener(new CommonSoundInfo.OnPowerStatusListener(){
			@Override
			public void notifyChangePowerStatus(final int status) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onChangePowerStatus(status);
					}
				});
			}
		});
	}

	private void initDeviceConnection(){
		mDeviceInfoView = (LinearLayout)findViewById(R.id.connectionDevice);
		if(mDeviceInfoView!=null){
			mTextDeviceName = (TextView)mDeviceInfoView.findViewById(R.id.txtDeviceName);
	    	mDeviceStateView = (View)mDeviceInfoView.findViewById(R.id.deviceState);
	    	mProgressDevice = (ProgressBar)mDeviceInfoView.findViewById(R.id.deviceProcessing);
	    	mTextDeviceState = (TextView)mDeviceInfoView.findViewById(R.id.txtDeviceState);

			// The checks run in order: demo mode, then offline mode, then the live power status.
			// Demo shows a fixed label and hides the state icon and the spinner.
			if(CommonPreference.getInstance().isDemoMode(mContext)){
				mTextDeviceName.setText(getString(R.string.MBAPID_HOME_BTN1_3));
				mTextDeviceState.setText("");
	    	   mDeviceStateView.setVisibility(View.INVISIBLE);
	    	   mProgressDevice.setVisibility(View.INVISIBLE);
			}else if(CommonPreference.getInstance().isOfflineMode(mContext)){
	    		setOfflineMode();
	    	}else{
	    		setConnectionInfo(CommonSoundInfo.getInstance().getPowerStatus());
	    	}

	    	mDeviceInfoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Outside demo mode, taps are ignored when offline, when the status is -1, and
					// when it is -3 or lower. In demo mode the power dialog always opens.
					if(CommonPreference.getInstance().isDemoMode(mContext)==false){
						if(CommonPreference.getInstance().isOfflineMode(mContext)==true){
							return;
						}
					}
					if(CommonPreference.getInstance().isDemoMode(mContext)==false){
						if(CommonSoundInfo.getInstance().getPowerStatus()==-1 ||
								CommonSoundInfo.getInstance().getPowerStatus()<=-3){
							return;
						}
					}
					// Blocks a second PowerControlDialogFragment while a tap is already being
					// handled. This class never resets the flag, so another tap only opens the
					// dialog once other code clears it.
					if(mIsShowingPowerControlDialog==true){
						return;
					}else{
						mIsShowingPowerControlDialog = true;
					}
					mPowerControlDialog=new PowerControlDialogFragment();
					mPowerControlDialog.show(getSupportFragmentManager(), PowerControlDialogFragment.class.getSimpleName());
				}
			});
		}
	}

	// On phones the device bar shows only when LauncherActivity is showing FunctionListFragment
	// and the search box is hidden. On tablets this returns without changing anything.
	protected void setDeviceViewVisibility(){
		if(Common.isTablet(mContext)){ return; }

		int execid = 0;
		int visible = View.GONE;

		if(this instanceof LauncherActivity){
			LauncherActivity act = (LauncherActivity)this;
			if(act.getCurrentFragment() instanceof FunctionListFragment){
				visible = View.VISIBLE;
			}
		}

		if(mDeviceInfoView !=null){
			if(isSearchViewVisible() == false){
				execid = 2;
				mDeviceInfoView.setVisibility(visible);
			}else{
				execid = 3;
				mDeviceInfoView.setVisibility(View.GONE);
			}
			DevLog.i("setDeviceViewVisibility("+execid+") = "+mDeviceInfoView.getVisibility());
		}
	}

	// The home icon is hidden on tablets in LauncherActivity and on FunctionListFragment. It is
	// also hidden whenever the search box is visible. Other activities show it.
	protected void setHomeButtonVisibility(){
		int execid = 0;
		int visible = View.VISIBLE;

		if(this instanceof LauncherActivity){
			if(Common.isTablet(mContext)){
				visible = View.GONE;
			}else{
				LauncherActivity act = (LauncherActivity)this;
				if(act.getCurrentFragment() instanceof FunctionListFragment){
					visible = View.GONE;
				}
			}
		}

		mHomeButton = (ImageView)this.findViewById(R.id.homeIcon);
		if(mHomeButton == null){ return; }

		if(isSearchViewVisible() == false){
			execid = 2;
			mHomeButton.setVisibility(visible);
		}else{
			execid = 3;
			mHomeButton.setVisibility(View.GONE);
		}
		DevLog.e("setHomeButtonVisibility("+execid+") = "+mHomeButton.getVisibility());
	}

	// The work is posted even when called on the UI thread, so the greyed-out name and the mini
	// player change are applied after any view work already queued.
	private void setOfflineMode(){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mTextDeviceName.setText(CommonPreference.getInstance().getAnapName(mContext));
				mTextDeviceName.setTextColor(getResources().getColor(R.color.white_20));
				mDeviceStateView.setVisibility(View.GONE);
		    	mProgressDevice.setVisibility(View.GONE);
		    	mIsUnavailablePowerStatus = true;
				setMiniPlayerVisibility();
			}
		});
	}

	private void setConnectionInfo(int pwStatus){
		if(mDeviceInfoView==null){
			return;
		}
		// Status -4 goes to the greyed-out offline display and skips the connection-state update
		// below, so the retry timer is never armed for it.
		if(pwStatus == -4){
			setOfflineMode();
			return;
		}
   	   	mDeviceStateView.setVisibility(View.VISIBLE);
   	   	mProgressDevice.setVisibility(View.GONE);
   	   	mTextDeviceName.setText(CommonPreference.getInstance().getAnapName(mContext));
		mTextDeviceName.setTextColor(getResources().getColor(R.color.white));
   	   	switch(pwStatus){
   	   		case 1:
   	   			mIsUnavailablePowerStatus = false;
   	   			mProgressDevice.setVisibility(View.GONE);
   	   			mTextDeviceState.setText(getString(R.string.MBAPID_HOME_BTN1_1));
				CommonPreference.getInstance().setOfflineMode(mContext, false);
   	   			// The bar may have been set INVISIBLE before a usable status came in. Re-running
   	   			// the visibility rules brings it back to the state the current fragment and search
   	   			// box call for.
   	   			if(mDeviceInfoView.getVisibility() == View.INVISIBLE){
					setDeviceViewVisibility();
				}
   	   			mDeviceStateView.setVisibility(View.VISIBLE);
   	   			break;
   	   		case 0:
   	   		case -2:
   	   			mIsUnavailablePowerStatus = false;
   	   			mProgressDevice.setVisibility(View.GONE);
   	   			mTextDeviceState.setText(getString(R.string.MBAPID_HOME_BTN1_2));
				CommonPreference.getInstance().setOfflineMode(mContext, false);
   	   			if(mDeviceInfoView.getVisibility() == View.INVISIBLE){
					setDeviceViewVisibility();
				}
   	   			mDeviceStateView.setVisibility(View.VISIBLE);
   	   			break;
   	   		default:
   	   			// With no stored device name, the device bar is only re-evaluated when it is
   	   			// showing. With a name, the spinner replaces the state icon while the status is
   	   			// unsettled.
   	   			if(CommonPreference.getInstance().getAnapName(mContext).isEmpty()){
	   	   			if(mDeviceInfoView.getVisibility() == View.VISIBLE){
						setDeviceViewVisibility();
					}
   	   			}else{
   	   	   			mDeviceStateView.setVisibility(View.GONE);
   	   				mProgressDevice.setVisibility(View.VISIBLE);
   	   			}
   	   		    // The flag makes sure only one delayed message is queued per run of unusable
   	   		    // statuses. Statuses 1, 0 and -2, and the offline display, set or clear it, so the
   	   		    // 20-second timer starts again only after a usable or offline state has been seen.
   	   		    if (mIsUnavailablePowerStatus == false){
			   		// Sends message 0 to mPowerStatusHandler after 20000 ms, that is 20 seconds.
			   		mPowerStatusHandler.sendEmptyMessageDelayed(0, 20000);
	   	   			mIsUnavailablePowerStatus = true;
   	   		    }
   	   	   	 	break;
   	   	}
	}

	// Demo mode ignores power events. The mini player is left as it is for -1, and the generation
	// check runs only when the status is 1. Notification starts for every status outside demo
	// mode.
	protected void onChangePowerStatus(int status){
		if(CommonPreference.getInstance().isDemoMode(mContext)) { return; }
		setConnectionInfo(status);
		if(status != -1){
			setMiniPlayerVisibility();
		}
		if(status==1){ checkGenerationThread(); }
		startNotification();
	}

    public void onClickMenuDismiss(View view) {
    	if(CommonPreference.getInstance().isOfflineMode(mContext) == true){ return; }
    	if(CommonPreference.getInstance().isDemoMode(mContext) == true){ return; }
		final DataSyncConfirmationDialog dialog = new DataSyncConfirmationDialog(mContext);
		dialog.setMessage(getResources().getString(R.string.MBAPID_DBSYNCCONF_MSG));

    	dialog.show();
	}

	/**
	 * Show codec filter dialog
	 */
	public void onClickMenuCodecFilter(View view){
		FileTypeDialog dialog = new FileTypeDialog(this, CommonPreference.getInstance().getCodec(this), this);
		dialog.setDialogMessage(R.string.MBAPID_CODECFILTER_TITLE, R.string.MBAPID_CODECFILTER_MENU, R.string.MBAPID_CODECFILTER_BTN2, R.string.MBAPID_CODECFILTER_BTN1);
		dialog.show();
	}

	/**
	 * Called when codec filter is selected.
	 * This method is implementation of {@link FileTypeListener}.
	 */
	@Override
	public void onFileTypeSelected(ArrayList<FileTypeItem> items) {
		CommonPreference.getInstance().setCodec(mContext, items);
		// ファイルタイプ変更時、LocalDBをアップデートする
		Common.getInstance().setUpdateLocalDB();
		this.updateCodecFilterButton(); // コーデックフィルタの更新
		reloadIfCodecUpdated();
	}

	/**
	 * Reload the current fragment if codec is updated.
	 * @return Codec updated or not.
	 */
	public boolean reloadIfCodecUpdated(){
		// The current fragment is checked before the codec is updated. A fragment that listens for
		// file types gets the new codec list, and other fragments reload. With no fragment, the
		// activity's own reload is used.
		FunctionFragment fragment = getCurrentFragment();
		boolean updated = isCodecUpdated(fragment);
		if(updated){
			updateCodec(fragment);
			if(fragment != null){ // current fragment is not null
				if(fragment instanceof FileTypeListener){ // current fragment implements FileTypeListener
					((FileTypeListener)fragment).onFileTypeSelected(CommonPreference.getInstance().getCodec(mContext));
				}else{
					fragment.reload();
				}
			}else{ // current fragment is null
				reload();
			}
		}
		return updated;
	}

	public void reload(){
		;//Do nothing
	}

	protected void notifyChangeUpdateDB(){
		;//Do nothing
	}

	public void onClickHome(View view){
		mMusicSearchFragment = null;
		mStationSearchFragment = null;
	}

    public void onClickMenuVolume(View view){
    	mHandler.post(new Runnable(){
    		@Override
    		public void run() {
    	    	int modelType = CommonPreference.getInstance().getANAPSystemModelType(mContext);
    	    	// Model type 1 uses the mVolumeAllegro layout. Any other value uses
    	    	// mVolumeSpiritoso. Each dialog is built once and then reused on later taps.
    	    	if(modelType==1){
    	    		if(mVolumeAllegroDialog==null){
	    	    		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    		    	mVolumeAllegroDialog = builder.create();
	    		    	mVolumeAllegroDialog.setCanceledOnTouchOutside(true);
	    		    	WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
	    		    	// Moves the dialog down from the top by the volume bar margin. Gravity.TOP
	    		    	// below makes y count from the top edge.
	    		    	wmlp.y = getResources().getDimensionPixelSize(R.dimen.volumebar_margin);
	    		    	mVolumeAllegroDialog.getWindow().setAttributes(wmlp);
	    		    	mVolumeAllegroDialog.getWindow().setGravity(Gravity.TOP);
	    		    	LinearLayout linearLayout = new LinearLayout(mContext);
	    		    	linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	    		    	int properSize = getResources().getDimensionPixelSize(R.dimen.list_item_padding);
	    		    	linearLayout.setPadding(properSize, properSize, properSize, properSize);
	    		    	// The same mVolumeAllegro view is added each time a new dialog is built,
	    		    	// so it is only built when the field is null.
	    		    	linearLayout.addView(mVolumeAllegro);
	    		    	mVolumeAllegroDialog.setView(linearLayout);

	    		    	mVolumeAllegroDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	    					@Override
	    					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    						boolean ret = false;
	    						// Only key-down is handled, so one press changes the volume once.
	    						// Consuming the key keeps the system volume panel from showing
	    						// over the dialog.
	    						if (event.getAction() == KeyEvent.ACTION_DOWN) {
	    							switch (event.getKeyCode()) {
	    							case KeyEvent.KEYCODE_VOLUME_UP:
	    								execVolUp();
	    								ret = true;
	    								break;

	    							case KeyEvent.KEYCODE_VOLUME_DOWN:
	    								execVolDown();
	    								ret = true;
	    								break;

	    							default:
	    								break;
	    							}
	    						}
	    						return ret;
	    					}
	    				});
    	    		}

	    	    	mVolumeAllegroDialog.getWindow().setWindowAnimations(R.style.WindowAnimationUpDown);
	    	    	mVolumeAllegroDialog.show();
    	    	}else{
	    	    	if(mVolumeSpiritosoDialog==null){
	    	    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    	    	mVolumeSpiritosoDialog = builder.create();
	    	    	mVolumeSpiritosoDialog.setCanceledOnTouchOutside(true);
	    	    	WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
	    	    	wmlp.y = getResources().getDimensionPixelSize(R.dimen.volumebar_margin);
	    	    	mVolumeSpiritosoDialog.getWindow().setAttributes(wmlp);
	    	    	mVolumeSpiritosoDialog.getWindow().setGravity(Gravity.TOP);
	    	    	LinearLayout linearLayout=new LinearLayout(mContext);
	    	    	linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	    	    	int properSize = getResources().getDimensionPixelSize(R.dimen.list_item_padding);
	    	    	linearLayout.setPadding(properSize, properSize, properSize, properSize);
	    	    	linearLayout.addView(mVolumeSpiritoso);
	    	    	mVolumeSpiritosoDialog.setView(linearLayout);

	    	    	mVolumeSpiritosoDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	    				@Override
	    				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    					boolean ret = false;
	    					if (event.getAction() == KeyEvent.ACTION_DOWN) {
	    						switch (event.getKeyCode()) {
	    						case KeyEvent.KEYCODE_VOLUME_UP:
	    							execVolUp();
	    							ret = true;
	    							break;

	    						case KeyEvent.KEYCODE_VOLUME_DOWN:
	    							execVolDown();
	    							ret = true;
	    							break;

	    						default:
	    							break;
	    						}
	    					}
	    					return ret;
	    				}
	    			});
	    	    	}

	    	    	mVolumeSpiritosoDialog.getWindow().setWindowAnimations(R.style.WindowAnimationUpDown);
		    		mVolumeSpiritosoDialog.show();
    	    	}
    		}});
    }

	// Search 共通処理
	private SearchView mSearchView;
	private ImageView mHomeButton;
	private View mMenuErea;
	private View mPopupHistoryView;
	private PopupWindow mPopupHistoryWindow;
	private boolean mIsDeleteingWord = false;

	public void onClickMenuSearch(View view){
		mSearchView = (SearchView)getSupportActionBar().getCustomView().findViewById(R.id.searchView);
		mMenuErea = getSupportActionBar().getCustomView().findViewById(R.id.menu_erea);
		if(mSearchView!=null){
		}
		showSearchBox();
		showSearchHistory();
		setDeviceViewVisibility();
		setHomeButtonVisibility();
    	mSearchView.setIconified(false);

    	// From Android P on, setIconified alone did not bring up the keyboard. The focus is
    	// cleared and requested again, then the soft input is toggled by hand.
    	if(android.os.Build.VERSION_CODES.P <= android.os.Build.VERSION.SDK_INT){
        	mSearchView.setFocusable(true);
        	mSearchView.setFocusableInTouchMode(true);
        	mSearchView.clearFocus();
			mSearchView.requestFocus();
        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm != null){
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

    	mSearchView.setOnCloseListener(new SearchView.OnCloseListener(){
			@Override
			public boolean onClose() {
				closeSearchFragment();
				// Returning false lets SearchView finish its own close handling after the search
				// fragment is closed.
				return false;
			}});

    	mSearchView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_OUTSIDE:
						hideSearchBox();
						break;
				}
				return false;
			}});

		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				closeSearchView(2);
				closeSearchHistory();
				showSearchFragment(query, 2);
				setActionBarButton();
				// A failure to save the history word must not stop the search that was just shown.
				try{ writeSearchWord(query); } catch(Exception e){}
				return false;
			}
			@Override
			public boolean onQueryTextChange(String newText) {
				if(newText!=null){
					boolean fdrawSearchFragment = false;
					boolean fdrawSearchHistory = false;

					/////////////////////////////////////////////////////////////////// 検索処理
					if(3<=newText.length()){		fdrawSearchFragment = true; }
					// Empty text with the search box showing brings the history back. It also
					// refreshes an open search fragment so its results clear.
					if(newText.isEmpty()==true && mSearchView.getVisibility()==View.VISIBLE){	fdrawSearchHistory = true; }

					if(fdrawSearchFragment == true){
						showSearchFragment(newText, 1);
					}else{
						if(fdrawSearchHistory == true){
							if(mMusicSearchFragment!=null||mStationSearchFragment!=null){
								showSearchFragment(newText, 1);
							}
							showSearchHistory();
						}
					}
				}
				return false;
			}});

    	setDefaultSearchText(mSearchView);
	}

	private void closeSearchHistory(){
		if(mPopupHistoryWindow!=null){
			mPopupHistoryWindow.dismiss();
			mPopupHistoryWindow = null;
			mPopupHistoryView = null;
			// The delete-word state belongs to this popup, so it is reset together with it.
			mIsDeleteingWord = false;
		}
	}

	public class DataSyncConfirmationDialog extends ConfirmationDialog{
		public DataSyncConfirmationDialog(Context context) {
			super(context);
		}

		@Override
		public void positiveEvent() {
			// The DB sync task never runs in demo mode.
			if(CommonPreference.getInstance().isDemoMode(CommonFragmentActivity.this.mContext) == false){
				UpdataLocalDBTask task = new UpdataLocalDBTask();
				task.execute(new Void[]{null});
			}
		}

		@Override
		public void negativeEvent() {
			;//Do nothing
		}
	}

}
