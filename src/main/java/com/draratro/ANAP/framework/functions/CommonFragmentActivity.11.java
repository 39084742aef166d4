package com.draratro.ANAP.framework.functions;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.widget.SearchView;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.CustomSeekBar;
import com.draratro.ANAP.functions.common.EqualizerLinearLayout;
import com.draratro.ANAP.functions.common.SimpleAdapter;
import com.draratro.ANAP.functions.common.WaitTask;
import com.draratro.HAP.HDDAudioRemote.DBSearchHistory;
import com.draratro.HAP.HDDAudioRemote.R;
import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.SoundSettingsInfo;
import jp.co.draratro.lfx.anap.view.MarqueeView;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class CommonFragmentActivity extends SherlockFragmentActivity
        implements FileTypeListener {
	
	// The tone seek bars range from 0 to SEEK_OFFSET plus 10.
	private static final int SEEK_MAX = 10 + SEEK_OFFSET;
	private Handler mHandler = new Handler();
	
	private CommonFragmentActivity mContext;
	private LayoutInflater mInflater;
	
	private ArrayList<Integer> mBufferTimeArray = new ArrayList<Integer>();
	
	private ArrayList<SearchHistoryInfo> mSearchHistoryInfoList = new ArrayList<SearchHistoryInfo>();
	private boolean mIsDeleteingWord = false;
	
	private SearchView mSearchView;
	private SuggestionsAdapter mSuggestionsAdapter;
	private EqualizerLinearLayout mEqualizerMap;
	private LinearLayout mEqualizerSeek;
	private CustomSeekBar mBassSeekBar;
	private TextView mBassText;
	private CustomSeekBar mTrebleSeekBar;
	private TextView mTrebleText;
	
	private SoundSettingsInfo soundSettingsInfo;
	
	public class DataSyncFailedDialog extends ConfirmationDialog{
		public DataSyncFailedDialog(Context context) {
			super(context, R.string.MBAPID_DBSYNCNGERR_BTN2, R.string.MBAPID_DBSYNCNGERR_BTN1);
		}

		@Override
		public void positiveEvent() {
		    // The positive button retries the whole local DB sync.
		    new UpdataLocalDBTask().execute((Void)null);
		}

		@Override
		public void negativeEvent() {
		}
	}
	
	private class SearchHistoryInfo{
		private int id;
		private String word;
		private String date;
		
		/**
		 * @return id
		 */
		public int getId() {
			return id;
		}

		/**
		 * @param id セットする id
		 */
		public void setId(int id) {
			this.id = id;
		}

		/**
		 * @return history
		 */
		public String getWord() {
			return word;
		}

		/**
		 * @param history セットする history
		 */
		public void setWord(String history) {
			this.word = history;
		}

		/**
		 * @return date
		 */
		public String getDate() {
			return date;
		}

		/**
		 * @param date セットする date
		 */
		public void setDate(String date) {
			this.date = date;
		}
	}
	
	private class SuggestionsAdapter extends ArrayAdapter<SearchHistoryInfo>{
		
		public SuggestionsAdapter(Context context, int resource,
				List<SearchHistoryInfo> objects) {
			super(context, resource, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				FrameLayout fl = new FrameLayout(getContext());
				// Inflating with a root attaches the layout and returns that root, so convertView
				// becomes the FrameLayout wrapper rather than the item layout itself.
				convertView = mInflater.inflate(R.layout.item_search_history, fl);
			}

			// While a deletion animation runs, rows are returned without rebinding, so no
			// listeners are attached to positions that are about to shift.
			if (!mIsDeleteingWord) {
				ViewHolder holder;
				if (convertView.getTag() == null) {
					holder = new ViewHolder();
					holder.llHistory = (View)convertView.findViewById(R.id.llHistoryItem);
					holder.txtHistory = (TextView)convertView.findViewById(R.id.txtName);
					holder.ivDelete = (ImageView)convertView.findViewById(R.id.ivDelete);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder)convertView.getTag();
				}
				
				convertView.setVisibility(View.VISIBLE);

				if(mSearchHistoryInfoList.size() >= position){
					final SearchHistoryInfo info = getItem(position);
					if (holder.txtHistory != null) {
						holder.txtHistory.setText(info.getWord());
						holder.txtHistory.setVisibility(View.VISIBLE);
					}
					if (holder.llHistory != null) {
						holder.llHistory.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								mSearchView.setQuery(info.getWord(), false);
								closeSearchHistory();
						}});
						final View itemView = (View) convertView;
						holder.ivDelete.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								deleteWord(itemView, position);
							}
							
							// Deletes the history row in the background, then collapses the item view
							private void deleteWord(final View v, final int position){
								// Only one deletion runs at a time. The flag stays set until the
								// collapse animation ends, so further taps on delete icons are
								// ignored.
								if(!mIsDeleteingWord){
									mIsDeleteingWord = true;
									new Thread(new Runnable() {

										@Override
										public void run() {
											// The row is removed from the content provider off the
											// main thread. The view animation is then posted back
											// through mHandler, because views may only be touched
											// on the UI thread.
											String selection = "_id=" + info.getId();
											getContentResolver().delete(
													DBSearchHistory.HistoryColumns.CONTENT_URI, 
													selection, 
													null);
											mHandler.post(new Runnable(){
												@Override
												public void run(){
													HeightAnimation anim = new HeightAnimation
													(
														v, 
														v.getMeasuredHeight(), 
														0
													);
													Animation.AnimationListener al = new Animation.AnimationListener() {
														
														@Override
														public void onAnimationStart(Animation animation) {
														}
														
														@Override
														public void onAnimationRepeat(Animation animation) {
														}
														
														@Override
														public void onAnimationEnd(Animation arg0) {
															// The position was captured when the row was bound.
															// The in-memory list is trimmed only after the
															// animation, so the collapsing view keeps its data
															// until then.
															mIsDeleteingWord = false;
															mSearchHistoryInfoList.remove(position);
															// Once the last entry is removed, the history popup
															// is closed instead of showing an empty list.
															if(mSearchHistoryInfoList.size() > 0){
																mSuggestionsAdapter.notifyDataSetChanged();
															}else{
																closeSearchHistory();
															}
														}
													};
													if(al != null){
														anim.setAnimationListener(al);
													}
													anim.setDuration(100);
													v.startAnimation(anim);
												}
											});
										}
									}).start();
								}
							}
						});
					}
				}
			}
			return convertView;
		}
		
	}
	
	private class HeightAnimation extends Animation {
	    View view;
	    int targetHeight;
	    int startHeight;
	    public HeightAnimation(View view, int startHeight, int targetHeight) {
	        this.view = view;
	        this.targetHeight = targetHeight;
	        this.startHeight = startHeight;
	    }

	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation t) {
	        // Linear interpolation between the two heights. For example, a start of 120 and a
	        // target of 0 give 90 at interpolatedTime 0.25 and 0 at 1.0.
	        int newHeight = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
	        view.getLayoutParams().height = newHeight;
	        view.requestLayout();
	    }

	    @Override
	    public void initialize(int width, int height, int parentWidth, int parentHeight) {
	        // The real width of the view's parent is passed instead of the supplied parentWidth,
	        // so width-relative values resolve against that width.
	        super.initialize(width, height, ((View)view.getParent()).getWidth(), parentHeight);
	    }

	    @Override
	    public boolean willChangeBounds() {
	        // Returning true tells the framework that this animation changes layout bounds, since
	        // it rewrites the height in the layout params.
	        return true;
	    }

	}
	
	private class ViewHolder{
		View llHistory;
		TextView txtHistory;
		ImageView ivDelete;
	}
	
	public class SelectDialogFragment extends DialogFragment {

		private String[] mArray;
		private int mId = 0;
		private int mCheck;
		private Context mContext;
		private int mPosition = -1;
		
		/**
		 * Fragments need a no-argument constructor for recreation. An instance built this way has
		 * a null context and array.
		 */
		public SelectDialogFragment(){
			super();
		}
		
		public SelectDialogFragment(Context con, int id, String[] array, int checkPos){
			super();
			mContext = con;
			mArray = array;
			mId = id;
			mCheck = checkPos;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			View customTitle = mInflater.inflate(R.layout.context_title, null);
			String title = getString(R.string.MBAPID_APPSTG_TITLE);
			if(mId == R.id.menu_item_dsee_hx){
				title = getString(R.string.MBAPID_OPTDSEEHX_TITLE);
			}else if(mId == R.id.menu_item_dsee){
                title = getString(R.string.MBAPID_OPTDSEE_TITLE);
            }else if(mId == R.id.menu_item_gapless_playback){
                 title = getString(R.string.MBAPID_OPTGAPLESS_TITLE);
            }else if(mId == R.id.menu_item_volume_normalization){
                title = getString(R.string.MBAPID_OPTVOLNORM_TITLE);
           }else if(mId == R.id.menu_item_oversampling){
               title = getString(R.string.MBAPID_OPTOVERSAMPLING_TITLE);
           }else if(mId == R.id.menu_item_font_size){
        	   title = getString(R.string.MBAPID_OPTFONTSIZE_TITLE);
           }else if(mId == R.id.menu_item_buffer_time){
               title = getString(R.string.MBAPID_OPTBUFFER_TITLE);
           }else if(mId == R.id.menu_item_tracks_display_setting){
               title = getString(R.string.MBAPID_TRACKS_DISPLAY_SETTING_TITLE);
           }
			ViewFlipper flipper = (ViewFlipper)customTitle.findViewById(R.id.flipperTitle);
			MarqueeView dialogTitle = (MarqueeView)customTitle.findViewById(R.id.menu_title);
			Common.startMarquee(mContext, mHandler, dialogTitle, title, flipper);
			builder.setCustomTitle(customTitle);
			builder.setPositiveButton(R.string.MBAPID_OPTDSEE_BTN2, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// mPosition stays -1 until a row is tapped. Pressing OK without a tap does
					// nothing and leaves the dialog open.
					if(mPosition >= 0){
					    String select = mArray[mPosition];
                        String valueStr = mArray[mPosition];
						if(mId == R.id.menu_item_dsee_hx){
							valueStr = "auto";
							// Only the MENU2 entry maps to "off"; any other selection is sent as
							// "auto". The same rule applies to the other on/off options below.
							if(select.equals(getString(R.string.MBAPID_OPTDSEEHX_MENU2))){
								valueStr = "off";
							}
							updateDseeHx(valueStr);
						}else if(mId == R.id.menu_item_dsee){
                             valueStr = "auto";
                            if(select.equals(getString(R.string.MBAPID_OPTDSEE_MENU2))){
                                valueStr = "off";
                            }
                            updateDsee(valueStr);
                            }else if(mId == R.id.menu_item_gapless_playback){
                            		valueStr = "auto";
                                 if(select.equals(getString(R.string.MBAPID_OPTGAPLESS_MENU2))){
                                    valueStr = "off";
                                 }
                                 updateGaplessPlayback(valueStr);
                         }else if(mId == R.id.menu_item_volume_normalization){
                        	valueStr = "auto";
                             if(select.equals(getString(R.string.MBAPID_OPTVOLNORM_MENU2))){
                               valueStr = "off";
                             }
                             updateVolumeNormalization(valueStr);
                        }else if(mId == R.id.menu_item_oversampling){
							updateOversampling(mPosition);
					   }else if(mId == R.id.menu_item_font_size){
						   // The list order runs opposite to the dimension names: position 0 uses
						   // size5 and position 4 uses size1.
						   float size = getFontSizePotision(mPosition);
						   onFontSizeChange(size);
						   CommonPreference.getInstance().setFullBrowseFontSize(mContext, size);
					   }else if(mId == R.id.menu_item_buffer_time){
						   // The buffer-time values are read by the same index as the displayed
						   // array, so both lists must stay in the same order.
						   int value = mBufferTimeArray.get(mPosition);
						   updateBufferTime(value);
					   }else if(mId == R.id.menu_item_tracks_display_setting){
						   // Changing the track display type refreshes the storage data and flags
						   // the local DB for update. The current fragment is then reloaded, or
						   // the activity itself when no fragment is current.
						   Common.setTracksDisplayType(mPosition);
						   Common.getInstance().updateByExternalStorage(mContext);
                           Common.getInstance().setUpdateLocalDB();
						   if(getCurrentFragment() != null){
							   getCurrentFragment().reload();
						   }else{
							   reload();
						   }
					   }
						dismiss();
						// The index is cleared so that a reused dialog does not apply a stale
						// choice.
						mPosition = -1;
					}
				}
			});
			builder.setNegativeButton(R.string.MBAPID_OPTDSEE_BTN1_1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// On cancel, the saved font size is reapplied so the display matches the
					// stored preference.
					if(mId == R.id.menu_item_font_size){
						float size = CommonPreference.getInstance().getFullBrowseFontSize(mContext);
						onFontSizeChange(size);
					}
					dismiss();
					mPosition = -1;
				}
			});
			View view = mInflater.inflate(R.layout.context_list, null);
			ListView list = (ListView) view.findViewById(R.id.list);
			SimpleAdapter adapter = new SimpleAdapter(mContext,mArray);
			list.setAdapter(adapter);
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			list.setItemChecked(mCheck, true);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mPosition = position;
				}

			});
			builder.setView(view);
			final Dialog dialog = builder.create();
			// Touching outside the dialog closes it without applying any choice.
			dialog.setCanceledOnTouchOutside(true);
			dialog.setTitle(title);
			return dialog;
		}
		
		private float getFontSizePotision(int position){
			int id = 0;
			switch(position){
			case 0:
				id = R.dimen.fullbrowse_text_size5;
				break;
			case 1:
				id = R.dimen.fullbrowse_text_size4;
				break;
			case 2:
				id = R.dimen.fullbrowse_text_size3;
				break;
			case 3:
				id = R.dimen.fullbrowse_text_size2;
				break;
			case 4:
				id = R.dimen.fullbrowse_text_size1;
				break;
			default:
				// Any position outside 0 to 4 falls back to the saved font size rather than a
				// fixed dimension.
				return CommonPreference.getInstance().getFullBrowseFontSize(mContext);
			}
			int size = getResources().getDimensionPixelSize(id);
			return size;
		}
	}
	
	public class ToneControlDialogFragment extends DialogFragment{
		private boolean mIsShowing;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			View customTitle = mInflater.inflate(R.layout.context_title, null);
			ViewFlipper flipper = (ViewFlipper)customTitle.findViewById(R.id.flipperTitle);
			MarqueeView dialogTitle = (MarqueeView)customTitle.findViewById(R.id.menu_title);
			Common.startMarquee(mContext, mHandler, dialogTitle, getString(R.string.MBAPID_TONECTRL_TITLE), flipper);
			builder.setCustomTitle(customTitle);
			builder.setNegativeButton(R.string.MBAPID_TONECTRL_BTN1, null);
			int bass;
			int treble;
			// In demo mode the tone values come from preferences instead of the device's sound
			// settings.
			if(CommonPreference.getInstance().isDemoMode(mContext)){
				bass = CommonPreference.getInstance().getToneControlBass(mContext);
				treble = CommonPreference.getInstance().getToneControlTreble(mContext);
			}else{
				bass = soundSettingsInfo.getToneControlBass();
				treble = soundSettingsInfo.getToneControlTreble();
			}
			View toneControl = mInflater.inflate(R.layout.tone_control_equalizer, null);
			
			LinearLayout equalizer = (LinearLayout)toneControl.findViewById(R.id.equalizerLinear);
			mEqualizerMap = (EqualizerLinearLayout)equalizer.findViewById(R.id.equalizerMap);
			mEqualizerSeek = (LinearLayout)toneControl.findViewById(R.id.equalizerSeek);
			mBassSeekBar = (CustomSeekBar)toneControl.findViewById(R.id.equalizerBassSeekBar);
			mBassSeekBar.setOnSeekBarChangeListener(getToneSeekAction());
			mBassSeekBar.setOnTouchListener(getToneSeekTouchAction());
			mBassSeekBar.setMax(SEEK_MAX);
			mBassText = (TextView)toneControl.findViewById(R.id.equalizerBassText);
			mTrebleSeekBar = (CustomSeekBar)toneControl.findViewById(R.id.equalizerTrebleSeekBar);
			mTrebleSeekBar.setOnSeekBarChangeListener(getToneSeekAction());
			mTrebleSeekBar.setOnTouchListener(getToneSeekTouchAction());
			mTrebleSeekBar.setMax(SEEK_MAX);
			mTrebleText = (TextView)toneControl.findViewById(R.id.equalizerTrebleText);
			
			// -999 marks a tone value that is not available; its seek bar is hidden
			if(bass == -999){
				mBassSeekBar.setVisibility(View.GONE);
			}
			if(treble == -999){
				mTrebleSeekBar.setVisibility(View.GONE);
			}
			
			// The equalizer map is set up before the bass and treble points are placed on it.
			this.setValue(bass, treble);
			
			builder.setView(toneControl);
			// mIsShowing stays true from dialog creation until onDismiss runs.
			mIsShowing = true;
			return Common.createDialog(builder, true);
		}
		
		public void setValue(int bass, int treble){
			setEqualizerMap();
			updateBassPoint(bass);
			updateTreblePoint(treble);
		}
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			mIsShowing = false;
		}
		
		public boolean isShowing(){
			return mIsShowing;
		}
	}
	
	private class UpdataLocalDBTask extends WaitTask{
	    public UpdataLocalDBTask() {
            super(mContext, getSupportFragmentManager(), R.string.MBAPID_DBSYNCING_MSG, 1);
        }

        @Override
	    protected Integer doInBackground(Void... params){
	        Common.getInstance().updateByExternalStorage(mContext);
	        
	        int result = 0;
	        // The local DB update holds CommonDao.mSyncObj so it does not overlap other work that
	        // locks the same object. The follow-up steps run only when the update returns 0.
	        synchronized (CommonDao.mSyncObj){
                result = CommonControl.updateLocalDatabase(mContext, null);
                if(result == 0){
                    CommonControl.updateBoostData(mContext);
                    Common.getInstance().clearUpdateLocalDB();
                    CommonSoundInfo.getInstance().setDBStatus(0);
                    CommonSoundInfo.getInstance().setChangeCoverArtState(true);
                }
            }
            return result;
	    }
	    
	    @Override
	    protected void onPostExecute(Integer result) {
	        super.onPostExecute(result);
	        // A result of 1 shows the failure dialog, and its positive button starts the sync
	        // again. Every other result is handled as success.
	        if(result == 1){
                DataSyncFailedDialog dialog = new DataSyncFailedDialog(mContext);
                dialog.setMessage(getResources().getString(R.string.MBAPID_DBSYNCNGERR_MSG));
                dialog.show();
	        }else{
	            ToastUtil.showToast(mContext, R.string.MBAPID_DBSYNCOK_MSG, Toast.LENGTH_SHORT);
                // After a successful sync, the search screen is closed and listeners are told that
                // the DB changed.
                closeSearchFragment();
                notifyChangeUpdateDB();
                setDatabaseDismiss(0);
                CommonSoundInfo.getInstance().setDBStatus(0);
	        }
	    }
	}
	
}
