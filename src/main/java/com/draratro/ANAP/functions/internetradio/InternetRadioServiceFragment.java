/*
 * Shows the top-level menu of one internet radio service, chosen by mServiceName, and sends each
 * tap to the next screen. When the view is created, ShowBrowseTask calls
 * CommonControl.getContentList for that service on a background thread and builds the menu rows
 * from string-array resources. Its onPostExecute appends the rows to mArray, which
 * InternetRadioServiceAdapter renders; a non-zero result goes to the activity's error dialog
 * instead. onItemClick compares the tapped row's title with string resources to open a follow-up
 * fragment, launch an app or start a TuneIn registration task. The two TuneIn tasks share
 * mConnectingProgressDialog, and onDestroy cancels whichever tasks are still running.
 */
package com.draratro.ANAP.functions.internetradio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.ui.ConnectingProgressFragment;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.internetradio.radiko.RadikoFragment;
import com.draratro.ANAP.functions.internetradio.spotify.SpotifyFragment;
import com.draratro.ANAP.functions.internetradio.tunein.TuneInFragment;
import com.draratro.ANAP.functions.internetradio.vtuner.VTunerFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.RadioDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.ListRadioInfo;
import jp.co.draratro.lfx.anap.entity.RegisterDeviceInfo;

/**
 * Acts as both the back-button click listener and the list item listener for its own view, so
 * every user action on this screen goes through onClick or onItemClick.
 */
public class InternetRadioServiceFragment extends FunctionFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

	private final static String LOG_TAG = InternetRadioServiceFragment.class.getSimpleName();
	private View mView;

	private Context mContext;
	private String mTitle = "";
	private String mBreadCrumb = "";
	/**
	 * Default service when the no-argument constructor is used; the value picks the branch in
	 * initView, onItemClick and ShowBrowseTask through case-sensitive equals checks, so "tunein"
	 * and "TuneIn" are different services.
	 */
	private String mServiceName = "vTuner";
	/**
	 * Backing list shared with mAdapter, so every change must be followed by notifyDataSetChanged.
	 * As a field it outlives a recreated view, which lets a loaded radiko menu be reused without a
	 * new fetch.
	 */
	ArrayList<ListRadioInfo> mArray = new ArrayList<ListRadioInfo>();
	private ShowBrowseTask mTask;
	private InternetRadioServiceAdapter mAdapter;
	private CommonFragmentActivity mActivity;
	private ListView mListView;
	/**
	 * Filled in the background from the first radiko entry and passed to the radiko terms screen;
	 * it stays empty until a radiko load succeeds.
	 */
	private String mAppInfoUrl = "";
	private static final String SPORTIFY_PACKAGENAME = "com.spotify.music";
	
	/**
	 * Sentinel for "no value", used as the start selection and title type in onItemClick and
	 * passed to VTunerFragment.
	 */
	private static final int NONE = -1;
	
	/**
	 * Shared by both TuneIn tasks: each creates it in onPreExecute and clears it after dismissing
	 * it in onPostExecute.
	 */
	private ConnectingProgressFragment mConnectingProgressDialog;
	private TuneInCheckRegestrationTask mTuneInCheckRegestrationTask;
	private TuneInUnregisterTask mTuneInUnregisterTask;

	// if this value is true, we don't show "limitation of radiko" next time(after user operation) 
	private boolean mIsAlreadyShowLimitationsOfRadiko = false;

	/**
	 * Keeps the field defaults: an empty title and the "vTuner" service.
	 */
	public InternetRadioServiceFragment(){
		super();
	}

	public InternetRadioServiceFragment(String title, String serviceName){
		super();
		mTitle = title;
		mServiceName = serviceName;
	}

	public String getServiceName(){
		return mServiceName;
	}

	@Override
	protected void onInitialCreateView(View v, Bundle args) {
		DevLog.l(LOG_TAG);
		super.onInitialCreateView(v, args);

		mActivity = (CommonFragmentActivity)getActivity();
		initView(v);

		mActivity.setCurrentFragment(this);
	}

	/**
	 * Binds the header, picks the service logo, attaches the adapter and then either reuses
	 * existing radiko rows or starts a fresh load.
	 */
	private void initView(View v){

		mView = v;
		mContext = getActivity();

		TextView title = (TextView)mView.findViewById(R.id.title);
		title.setText(mTitle);

		TextView breadCrumb=  (TextView)mView.findViewById(R.id.breadCrumb);
		// The layout's breadcrumb text becomes the prefix of the breadcrumb handed to the next
		// screen in onItemClick.
		mBreadCrumb = breadCrumb.getText().toString();

		v.findViewById(R.id.backButton).setOnClickListener(this);

		ImageView vImg = (ImageView)v.findViewById(R.id.ivThumbnail);
		// "radiko" and "tunein" show a logo in the shared thumbnail view, "spotify_connect" shows
		// its own logo view and hides the title extras, and any other service hides the thumbnail.
		if( "radiko".equals(mServiceName) ){
			vImg.setVisibility(View.VISIBLE);
			vImg.setImageResource(ImgID.RADIKO_LOGO);
		}else if( "tunein".equals(mServiceName) ){
			vImg.setVisibility(View.VISIBLE);
			vImg.setImageResource(ImgID.TUNEIN_LOGO);
		}else if( "spotify_connect".equals(mServiceName) ){
			v.findViewById(R.id.ivSpotifyLogo).setVisibility(View.VISIBLE);
			v.findViewById(R.id.titleMargin).setVisibility(View.GONE); // Layout adjustment
			v.findViewById(R.id.titleInfo).setVisibility(View.GONE);
		}else{
			vImg.setVisibility(View.GONE);
		}

		mListView = (ListView)v.findViewById(R.id.list);
		// Resource id 0 is enough because getView inflates the item layout itself.
		mAdapter = new InternetRadioServiceAdapter(mContext,0,mArray);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		// Only radiko with rows already in mArray skips reloading, just hiding the progress view.
		// Every other case hides the list, clears mArray so onPostExecute does not append
		// duplicates, and starts a new ShowBrowseTask.
		if ("radiko".equals(mServiceName) && mArray.size() > 0) {
			mView.findViewById(R.id.progressRescan).setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.GONE);
			mArray.clear();
			mTask = new ShowBrowseTask();
			mTask.execute(new Void[] {null});
		}
	}

	/**
	 * Replaces the fetched content list with the fixed menu titles from resources. Each row gets a
	 * total count of -1 so the adapter hides its count text.
	 */
	private void showRadikoTop(ArrayList<ListRadioInfo> array) {
		array.clear();
		final Resources res = mContext.getResources();
		final String[] items = res.getStringArray(R.array.internet_radio_radiko_titles);
		if (items != null) {
			for (String item : items) {
				ListRadioInfo itemSelect = new ListRadioInfo();
				itemSelect.setTitle(item);
				//the text of count will not show up, if set its value -1
				itemSelect.setTotalCount(-1);
				array.add(itemSelect);
			}
		}
	}
	
	/**
	 * Replaces the array with the TuneIn menu titles, each tagged with the service name and marked
	 * browsable but not playable.
	 */
	private void showTuneInTop(ArrayList<ListRadioInfo> array){
		array.clear();
		final Resources res = mContext.getResources();
		final String[] items = res.getStringArray(R.array.internet_radio_tunein_titles);
		if(items !=null){
			for (String item : items) {
				ListRadioInfo itemSelect = new ListRadioInfo();
				itemSelect.setServiceName("tunein");
				itemSelect.setTitle(item);
				itemSelect.setIsPlayable(false);
				itemSelect.setIsBrowsable(true);
				array.add(itemSelect);
			}
		}
	}
	
	/**
	 * Same as the TuneIn menu, except that the row equal to MBAPID_SPOTIFY_LIST2 is marked not
	 * browsable, because tapping it launches another app instead of opening a list.
	 */
	private void showSportifyTop(ArrayList<ListRadioInfo> array){
		array.clear();
		final Resources res = mContext.getResources();
		final String[] items = res.getStringArray(R.array.internet_radio_spotify_titles);
		if(items !=null){
			for (String item : items) {
				ListRadioInfo itemSelect = new ListRadioInfo();
				itemSelect.setServiceName("spotify_connect");
				itemSelect.setTitle(item);
				itemSelect.setIsPlayable(false);
				if(item.equals(getString(R.string.MBAPID_SPOTIFY_LIST2))){
					itemSelect.setIsBrowsable(false);
				}else {
					itemSelect.setIsBrowsable(true);
				}
				
				array.add(itemSelect);
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		switch (id) {
		case R.id.backButton:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the tapped row from mArray and dispatches on its title text matched against string
	 * resources. The next screen's breadcrumb joins this screen's breadcrumb and title, e.g.
	 * "Home" and "vTuner" give "Home / vTuner". A title that matches nothing does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListRadioInfo item = mArray.get(position);

		String breadCrumb = mBreadCrumb + " / " + mTitle;
		String title = item.getTitle();

		if( "vTuner".equals(mServiceName) ){

			int selectionMethod = NONE;
			int titleType = NONE;
			if (getString(R.string.MBAPID_VTUNER_LIST1).equals(title)) {
				selectionMethod = 0;
				titleType = 0;
			} else if( getString(R.string.MBAPID_VTUNER_LIST2).equals(title)){
				// The history row's total count was set from the history database count in
				// ShowBrowseTask; with 0 entries a toast is shown and no screen is opened.
				if(item.getTotalCount() == 0 ){
					ToastUtil.showToast(mContext, R.string.MBAPID_VTUNERNOSTNERR_MSG, Toast.LENGTH_SHORT);
					return;
				}
				selectionMethod = 1;
				titleType = 1;
			} else if( getString(R.string.MBAPID_VTUNER_LIST3).equals(title) ){
				selectionMethod = 2;
				titleType = 0;
			} else {
				return;
			}

			// vTuner entries differ only in selection method (0, 1 or 2) and title type (0 for the
			// first and third, 1 for history); all start at the root path File.separator.
			VTunerFragment fragment = new VTunerFragment(breadCrumb, title, selectionMethod, NONE, titleType, File.separator, "");
			showNextFragment(fragment);

		} else if("tunein".equals(mServiceName)) {
			
			if (getString(R.string.MBAPID_TUNEIN_LIST1).equals(title)) {
				TuneInFragment fragment = new TuneInFragment(breadCrumb, title,"",File.separator,"");
				showNextFragment(fragment);
				
			} else if (getString(R.string.MBAPID_TUNEIN_LIST2).equals(title)) {
				TuneInFragment fragment = new TuneInFragment(breadCrumb, title,"favorite",File.separator,"");
				showNextFragment(fragment);
				
			} else if (getString(R.string.MBAPID_TUNEIN_LIST3).equals(title)) {
				// The sign-in row opens no fragment; the registration check decides whether to
				// show a PIN dialog or a sign-out confirmation.
				mTuneInCheckRegestrationTask = new TuneInCheckRegestrationTask();
				mTuneInCheckRegestrationTask.execute();
				
			} else if (getString(R.string.MBAPID_TUNEIN_LIST4).equals(title)) {
				TermsOfUseFragment fragment = new TermsOfUseFragment(mContext, breadCrumb, title, mServiceName, null);
				showNextFragment(fragment);
				
			}
			
		} else if("radiko".equals(mServiceName)) {
			
			if (getString(R.string.MBAPID_RADIKO_LIST1).equals(title)) {
				RadikoFragment f = new RadikoFragment(breadCrumb, title,false);
				showNextFragment(f);
				
			} else if (getString(R.string.MBAPID_RADIKO_LIST2).equals(title)) {
				// Only the radiko terms screen gets mAppInfoUrl; the other services' terms screens
				// pass null.
				TermsOfUseFragment fragment = new TermsOfUseFragment(mContext, breadCrumb, title, mServiceName, mAppInfoUrl);
				showNextFragment(fragment);
				
			}
			
		} else if("spotify_connect".equals(mServiceName)) {
			
			if (getString(R.string.MBAPID_SPOTIFY_LIST1).equals(title)) {
				SpotifyFragment fragment = new SpotifyFragment(breadCrumb,title);
				showNextFragment(fragment);
				
			} else if (getString(R.string.MBAPID_SPOTIFY_LIST2).equals(title)) {
				openSpotifyApp(mContext);
				
			}else if (getString(R.string.MBAPID_SPOTIFY_LIST3).equals(title)) {
				TermsOfUseFragment fragment = new TermsOfUseFragment(mContext, breadCrumb, title, mServiceName, null);
				showNextFragment(fragment);
			}
			
		}
	}

	/**
	 * Looks the package up through PackageManager. Any exception, such as the package not being
	 * installed, leaves applInfo null, so that case and a disabled app both fall through to the
	 * store page.
	 */
	public static void openSpotifyApp(Context context) {
		ApplicationInfo applInfo = null;
		try {
			applInfo = context.getPackageManager().getApplicationInfo(SPORTIFY_PACKAGENAME, PackageManager.GET_META_DATA);
		} catch (Exception e) {
			// don't write log
		}
		
		if (applInfo != null && applInfo.enabled) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(SPORTIFY_PACKAGENAME);
			Common.startActivity(context, intent);
			
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SPORTIFY_PACKAGENAME));
			context.startActivity(intent);
		}
	}

	@Override
	protected int getLayoutId(){
		return  R.layout.internet_radio_service_fragment;
	}

	/**
	 * Uses the parent's function id when it has one and falls back to a fixed service identifier
	 * only when the parent returns null.
	 */
	@Override
	public String getFunctionId() {
		String ret = super.getFunctionId();
		if (ret == null) {
			ret = "service:sony.com:ANAP:internetradio";
		}

		return ret;
	}

	/**
	 * Each task is cancelled only while its status is RUNNING, and its reference is cleared in
	 * every case.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}
		mTask = null;
		
		if (mTuneInCheckRegestrationTask != null && mTuneInCheckRegestrationTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTuneInCheckRegestrationTask.cancel(true);
		}
		mTuneInCheckRegestrationTask = null;
		
		if (mTuneInUnregisterTask != null && mTuneInUnregisterTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTuneInUnregisterTask.cancel(true);
		}
		mTuneInUnregisterTask = null;
	}

	/**
	 * Loads the service's content list off the main thread, turns it into menu rows and publishes
	 * them through onPostExecute.
	 */
	private class ShowBrowseTask extends AsyncTask<Void, Void, ArrayList<ListRadioInfo>>{

		/**
		 * Starts non-zero, so if mServiceName matches none of the branches, doInBackground returns
		 * an empty list and onPostExecute shows the error dialog with code 1.
		 */
		int mResult = 1;

		@Override
		protected ArrayList<ListRadioInfo> doInBackground(Void... param) {
			ArrayList<ListRadioInfo> array = new ArrayList<ListRadioInfo>();
			RadioDao radioDao = RadioDao.getInstance(mContext);

			if("vTuner".equals(mServiceName)){

				// update local database
				if (!CommonPreference.getInstance().isOfflineMode(mContext)
						&& !CommonPreference.getInstance().isDemoMode(mContext)
						&& mActivity != null) {
					
					CommonControl.updateLocalRadioDatabase(mContext, mActivity.getHandler());
				}
				
				// Only the result code of this call is used; the filled array is cleared right
				// after and rebuilt from resource titles.
				mResult = CommonControl.getContentList(mContext, array, "vTuner", File.separator, Integer.valueOf(0));
				if(mResult != 0){
					return null;
				}

				array.clear();

				final Resources res = mContext.getResources();
				final String[] items = res.getStringArray(R.array.internet_radio_vtuner_titles);

				if(items !=null){
					for (String item : items) {
						// Each resource title is matched to one of three known strings; a title
						// that matches none is dropped from the menu.
						if( getString(R.string.MBAPID_VTUNER_LIST1).equals(item) ){
							ListRadioInfo itemSelect = new ListRadioInfo();
							itemSelect.setTitle(item);
							//the text of count will not show up, if set its value -1
							itemSelect.setTotalCount(-1);
							array.add(itemSelect);
						}else if( getString(R.string.MBAPID_VTUNER_LIST2).equals(item) ){
							ListRadioInfo itemHistory = new ListRadioInfo();
							itemHistory.setTitle(item);
							// false asks for the history count and true for the favorites count.
							// The count is stored both as display text and as a total so that
							// onItemClick can refuse an empty history.
							int history_count = radioDao.getHistoryOrFavoriteCount(false);
							itemHistory.setCountText(mContext,history_count);
							itemHistory.setTotalCount(history_count);
							array.add(itemHistory);
						}else if( getString(R.string.MBAPID_VTUNER_LIST3).equals(item) ){
							ListRadioInfo itemFavorite = new ListRadioInfo();
							itemFavorite.setTitle(item);
							int favorite_count = radioDao.getHistoryOrFavoriteCount(true);
							itemFavorite.setCountText(mContext,favorite_count);
							itemFavorite.setTotalCount(favorite_count);
							array.add(itemFavorite);
						}
					}
				}

			} else if("spotify_connect".equals(mServiceName)){
				
				mResult = CommonControl.getContentList(mContext, array, "spotify_connect", File.separator, Integer.valueOf(-1));
				if(mResult != 0) {
					return null;
				}
				
				showSportifyTop(array);
				
			} else if ("tunein".equals(mServiceName)){
				
				mResult = CommonControl.getContentList(mContext, array, "tunein", File.separator, Integer.valueOf(-1));
				// TuneIn also fails on an empty list, while the Spotify branch above accepts an
				// empty list.
				if(mResult != 0 || array.size() <= 0 ){
					return null;
				}
				
				showTuneInTop(array);
				
			} else if ("radiko".equals(mServiceName)){
				
				mResult = CommonControl.getContentList(mContext, array, "radiko", File.separator, Integer.valueOf(-1));
				if(mResult == 0 && array.size() > 0 ){

					ListRadioInfo infoFirst = array.get(0);
					mAppInfoUrl = infoFirst.getAppInfoUrl();

					// The full fetched list is handed to DownloadService before showRadikoTop
					// overwrites the array with menu titles.
					Intent intent = new Intent(mContext, DownloadService.class);
					intent.putExtra("key_list_con_radio_array", array);
					mContext.startService(intent);

					showRadikoTop(array);				
				}else{
					return null;
				}

			}
			// The array returned here has already been rebuilt as menu rows.
			return array;
		}

		@Override
		protected void onPostExecute(ArrayList<ListRadioInfo> result) {

			// The progress view is hidden on success and on failure alike.
			mView.findViewById(R.id.progressRescan).setVisibility(View.GONE);
			if( mResult != 0 ){
				mActivity.showGetContentListErrorDialog(mResult);
				
			}else{
				if (result != null) {
					// Appends rather than replaces; initView cleared mArray before starting the
					// task, so rows are not doubled.
					mArray.addAll(result);
				}
				mAdapter.notifyDataSetChanged();
				mListView.setVisibility(View.VISIBLE);
				
				// The restrictions dialog appears only while the first-boot preference is set. The
				// field stops a repeat within this instance, and the preference is cleared only
				// when the user presses the dialog button, so a later instance shows it again
				// until then.
				if ("radiko".equals(mServiceName) && CommonPreference.getInstance().getRadikoIsFistBoot(mContext)) {
					
					if(!mIsAlreadyShowLimitationsOfRadiko){
						mIsAlreadyShowLimitationsOfRadiko = true;
						Common.showMessageDialog(mContext, R.string.MBAPID_RADIKORESTRICTIONS_MSG, R.string.MBAPID_RADIKORESTRICTIONS_BTN,  new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								CommonPreference.getInstance().setRadikoFirstBoot(mContext,false);
							}
						});
					}
				}
			}
		}
	}
	
	
	/**
	 * Checks the device's TuneIn registration. When the device is not registered it fetches a PIN,
	 * and the result chooses between a PIN dialog, a sign-out prompt or an error message.
	 */
	private class TuneInCheckRegestrationTask extends AsyncTask<Void, Void, RegisterDeviceInfo>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mConnectingProgressDialog = new ConnectingProgressFragment(mContext, false);
			mConnectingProgressDialog.show(mActivity.getSupportFragmentManager(), ConnectingProgressFragment.class.getSimpleName());
		}

		@Override
		protected RegisterDeviceInfo doInBackground(Void... params) {
			// On a successful "check" that reports no registration, a "getPin" call follows. Its
			// result is forced to not registered so that onPostExecute takes the PIN-dialog
			// branch.
			RegisterDeviceInfo registerDeviceInfo = CommonControl.registerDevice(mContext, "check");
			if(registerDeviceInfo.getResult() == 0 && !registerDeviceInfo.getIsRegistered()){
				registerDeviceInfo = CommonControl.registerDevice(mContext, "getPin");
				registerDeviceInfo.setIsRegistered(false);
			}
			return registerDeviceInfo;
		}

		@SuppressLint("InflateParams")
		private void showSignInDialog(String pinCode){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			String title = getString(R.string.MBAPID_TUNEINREGISTRATION_TITLE);
			builder.setTitle(title);
			
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout  = inflater.inflate(R.layout.tunein_signin,null);
			TextView code = (TextView)layout.findViewById(R.id.signin_code);
			code.setText(pinCode);
			builder.setView(layout);
			builder.setPositiveButton(R.string.MBAPID_TUNEINSIGNIN_BTN, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//nothing
				}
			});

			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);			
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {	      
					return (keyCode==KeyEvent.KEYCODE_BACK);
				}
			});
			
			dialog.show();		
		}
		
		@Override
		protected void onPostExecute(RegisterDeviceInfo result) {
			super.onPostExecute(result);
			
			// The progress dialog is dismissed only if it still has a dialog, and the shared field
			// is cleared so the other task can create its own.
			if (mConnectingProgressDialog != null && mConnectingProgressDialog.getDialog() != null) {
				mConnectingProgressDialog.onDismiss(mConnectingProgressDialog.getDialog());
				mConnectingProgressDialog = null;
			}
			
			// The specific result codes are tested before the generic non-zero check; reordering
			// would turn them into the plain network-error toast.
			if(result.getResult() == 41043){
				Common.showMessageDialog(mContext,
						R.string.MBAPID_TUNEIN_OBTAINREGCODEERR_MSG, R.string.MBAPID_TUNEIN_OBTAINREGCODEERR_BTN, null);
				
			}else if(result.getResult() == 41046){
				ToastUtil.showToast(mContext, R.string.MBAPID_ACCOUNTRESTRICTEDERR_MSG, Toast.LENGTH_SHORT);
				
			}else if(result.getResult() != 0){
				ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
				
			}else if(!result.getIsRegistered()){
				showSignInDialog(result.getPinCode());
				
			}else{
				Common.showConfirmDialog(mContext, R.string.MBAPID_TUNEINREGISTRATION_TITLE, R.string.MBAPID_TUNEINSIGNOUT_MSG, R.string.MBAPID_TUNEINSIGNOUT_BTN1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mTuneInUnregisterTask = new TuneInUnregisterTask();
								mTuneInUnregisterTask.execute((Void)null);
							}
						}, R.string.MBAPID_TUNEINSIGNOUT_BTN2, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// nothing
							}
						});
			}
		}
	}
	
	/**
	 * Asks the device to drop its TuneIn registration behind the shared progress dialog; success
	 * shows nothing, and only failures produce a dialog or toast.
	 */
	private class TuneInUnregisterTask extends AsyncTask<Void, Void, RegisterDeviceInfo>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mConnectingProgressDialog = new ConnectingProgressFragment(mContext, false);
			mConnectingProgressDialog.show(mActivity.getSupportFragmentManager(), ConnectingProgressFragment.class.getSimpleName());
		}

		@Override
		protected RegisterDeviceInfo doInBackground(Void... params) {
			RegisterDeviceInfo registerDeviceInfo = CommonControl.registerDevice(mContext, "unregister");
			return registerDeviceInfo;
		}

		@Override
		protected void onPostExecute(RegisterDeviceInfo result) {
			super.onPostExecute(result);
			
			if (mConnectingProgressDialog != null && mConnectingProgressDialog.getDialog() != null) {
				mConnectingProgressDialog.onDismiss(mConnectingProgressDialog.getDialog());
				mConnectingProgressDialog = null;
			}
			
			// As in the check task, the two specific codes come before the catch-all non-zero
			// toast.
			if(result.getResult() == 41044){
				Common.showMessageDialog(mContext, R.string.MBAPID_TUNEIN_REMOVEREGERR_MSG, R.string.MBAPID_TUNEIN_REMOVEREGERR_BTN, null);
				
			}else if(result.getResult() == 41046){
				ToastUtil.showToast(mContext, R.string.MBAPID_ACCOUNTRESTRICTEDERR_MSG, Toast.LENGTH_SHORT);
				
			}else if(result.getResult() != 0){
				ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Renders each ListRadioInfo as a title plus an optional count, reusing row views through
	 * ServiceHolder.
	 */
	private class InternetRadioServiceAdapter extends ArrayAdapter<ListRadioInfo> {

		private class ServiceHolder{
			TextView title;
			TextView count;
		}

		private LayoutInflater mInflater;

		public InternetRadioServiceAdapter(Context context, int resource, List<ListRadioInfo> objects) {
			super(context, resource, objects);

			// The inflater is taken from the context once and reused for every new row.
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int index = position;
			ListRadioInfo info = getItem(index);

			ServiceHolder holder;
			View v = null;
			if( convertView == null ){
				v = mInflater.inflate(R.layout.item_internet_radio_service, null);
				holder = new ServiceHolder();

				holder.title = (TextView)v.findViewById(R.id.item_internet_radio_name);
				holder.count= (TextView)v.findViewById(R.id.item_internet_radio_count);

				v.setTag(holder);
			}else{
				v = convertView;
				holder = (ServiceHolder)v.getTag();
			}

			if(holder.title != null ){
				holder.title.setText(info.getTitle());
			}
			if ( holder.count != null) {
				// A total count of -1 hides the count view; the radiko menu rows and the first
				// vTuner row use this marker. Any other value, including 0, shows the stored count
				// text.
				if(info.getTotalCount() == -1 ){
					holder.count.setVisibility(View.GONE);
				} else {
					holder.count.setVisibility(View.VISIBLE);
					holder.count.setText(info.getCountText());
				}
			}

			return v;
		}

	}
}
