/*
 * Shows a checkbox list of file types with a header row that acts as a select-all box, and hands
 * the edited list to a FileTypeListener when the positive button is tapped. The constructor copies
 * the caller's items, so edits stay inside the dialog and cancelling leaves the originals
 * untouched. Row clicks, row checkboxes and the header box all update mFileTypeArray and then call
 * setAllCheck. setAllCheck keeps the header box, its drawable and the set button consistent with
 * the items.
 */
package com.draratro.ANAP.framework.functions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.entity.Common;

public class FileTypeDialog implements AdapterView.OnItemClickListener {
	/**
	 * Heights in dp of the dialog's parts, used in show() to estimate the dialog's natural height.
	 */
	private static final int DIALOG_TITLE_HEIGHT       = 55;
	private static final int DIALOG_LIST_ITEM_HEIGHT   = 48;
	private static final int DIALOG_BUTTON_HEIGHT      = 48;
	private ArrayList<FileTypeItem> mFileTypeArray = new ArrayList<FileTypeItem>();
	private FileTypeListener        mListener;
	private Context                 mContext;
	private CheckBox                mAllCheck;
	private LayoutInflater          mInflater;
	private ListView                mListView;
	private FileTypeAdapter         mAdapter;
	private Button                  mSetBtn;
	private int mMessageId;
	private int mPositiveButtonId;
	private int mNegativeButtonId;
	private int mMenuId;

	public FileTypeDialog(){
		
	}

	public FileTypeDialog(Context  context, ArrayList<FileTypeItem>  array, FileTypeListener listner)
	{
		mContext  = context;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null array gives an empty list.
		if (array != null) {
			int size = array.size();
			for (int i = 0; i < size; i++) {
				FileTypeItem item = new FileTypeItem();
				FileTypeItem org  = array.get(i);
				item.setName(org.getName());
				item.setChecked(org.isChecked());
				mFileTypeArray.add(item);
			}
		}
		mListener = listner;	
		mMessageId        = R.string.MBAPID_MUSICTRANSFER_FILETYPE_TITLE;
		mPositiveButtonId = R.string.MBAPID_MUSICTRANSFER_FILETYPE_BTN2;
		mNegativeButtonId = R.string.MBAPID_MUSICTRANSFER_FILETYPE_BTN1;
		mMenuId           = R.string.MBAPID_MUSICTRANSFER_FILETYPE_MENU;
	}
	
	public void setDialogMessage(int msgId, int menuId, int positiveButtonId, int negativeButtonId) {
		// Zero or negative ids keep the defaults set in the constructor.
		if (msgId > 0)
			mMessageId = msgId;
		if (positiveButtonId > 0)
			mPositiveButtonId = positiveButtonId;
		if (negativeButtonId > 0)
			mNegativeButtonId = negativeButtonId;
		if (menuId > 0)
			mMenuId = menuId;
	}
	
	public void show(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);            

		String title = mContext.getString(mMessageId);
		builder.setTitle(title);
		
		String posButtonStr = mContext.getString(mPositiveButtonId);
		builder.setPositiveButton(posButtonStr, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mListener.onFileTypeSelected(mFileTypeArray);
			}
		});
		
		String negButtonStr = mContext.getString(mNegativeButtonId);
		// A null listener means the negative button just closes the dialog.
		builder.setNegativeButton(negButtonStr, null);

		View view = mInflater.inflate( R.layout.context_list, null);
		
		mListView = (ListView)view.findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		
		View v = mInflater.inflate(R.layout.item_music_transfer_file_type_dialog, null);
		TextView allTxt = (TextView)v.findViewById(R.id.music_transfer_mobile_fragment_txt);
		allTxt.setText(mContext.getString(mMenuId));
		allTxt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		mAllCheck = (CheckBox)v.findViewById(R.id.music_transfer_mobile_fragment_check_box);
		// Runs before the header listener is attached and before the adapter exists, so it only
		// sets the header's look and state.
		setAllCheck(true);
		mAllCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(mAdapter == null)
					return;
				// Skips the change when setAllCheck itself is setting the header box; otherwise
				// that programmatic change would push a state onto every item.
				if(mIsAllChanging)
					return;
				
				int size = mFileTypeArray.size();
				for (int i = 0; i < size; i++) {
					FileTypeItem item = mFileTypeArray.get(i);
					item.setChecked(isChecked);
				}
				mAdapter.notifyDataSetChanged();
				// After all items share one state, true gives a plain checked header and an
				// enabled set button, and false gives a plain unchecked header and a disabled
				// button.
				setAllCheck(isChecked);
			}
		});
		mListView.addHeaderView(v);
		mAdapter = new FileTypeAdapter(mContext, mFileTypeArray, this);
		mListView.setAdapter(mAdapter);
		builder.setView(view);

		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// button1 is the positive button; it is looked up after show() because the dialog's
		// content exists only then.
		mSetBtn = (Button)dialog.findViewById(android.R.id.button1);
		int dialogMaxHeight = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.8);
		// The extra row counts the header. Example: 3 types give 55 + 4*48 + 48 = 295 dp, which is
		// 590 px at density 2 after rounding; on a 1000 px screen the cap is 800, so the height is
		// left alone.
		int dialogHeight = DIALOG_TITLE_HEIGHT + (mFileTypeArray.size() + 1) * DIALOG_LIST_ITEM_HEIGHT + DIALOG_BUTTON_HEIGHT;
		float density = mContext.getResources().getDisplayMetrics().density;
		dialogHeight = (int)(dialogHeight * density + 0.5f);
		// The window height is fixed to the cap only when the estimate reaches 80% of the screen
		// height; otherwise the dialog wraps its content.
		if (dialogMaxHeight <= dialogHeight) {
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.height = dialogMaxHeight;
			dialog.getWindow().setAttributes(lp);
		}
	 }

	 /**
	  * An inner, non-static class so it can reach the dialog's list; the adapter creates one for
	  * each row it binds.
	  */
	 public class ExtCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
			private int mPosition = -1;
			
			public ExtCheckedChangeListener(int position) {
				mPosition = position;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				mFileTypeArray.get(mPosition).setChecked(isChecked);
				// Refreshes the header and the set button after a row's box changes.
				setAllCheck(isChecked);
			}
	 }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions count the header, so subtracting the header count gives the list
		// index; a negative result means the header row was clicked.
		int arrayPos = position - mListView.getHeaderViewsCount();
		if (arrayPos >= 0) {
			FileTypeItem item  = mFileTypeArray.get(arrayPos);
			boolean      check = false;
			if (! item.isChecked()) {
				check = true;
			}
			item.setChecked(check);
			setAllCheck(check);
		} else {
			CheckBox allCheck = (CheckBox) view.findViewById(R.id.music_transfer_mobile_fragment_check_box);
			// Toggling the header's own box fires its listener, which applies the new state to
			// every item.
			allCheck.setChecked(! allCheck.isChecked() ? true : false);
		}
		// Redraws the rows so their boxes show the model state changed above.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * True only while setAllCheck is changing the header box in code.
	 */
	private boolean mIsAllChanging = false;
	/**
	 * When checked, enables the set button and checks the header, using the mixed drawable unless
	 * every item is checked. When unchecked, the header stays checked with the mixed drawable if
	 * any item is still checked; if none is, it shows unchecked and the set button is disabled.
	 * Example: unticking one of three ticked items leaves the header checked and mixed.
	 */
	private void setAllCheck(boolean isChecked) {
		if (isChecked) {
			Common.setEnable(mContext, mSetBtn, true);
			if (isAllChecked()) {
				mAllCheck.setButtonDrawable(R.drawable.check_box);
			} else {
				mAllCheck.setButtonDrawable(R.drawable.check_box_mix);
			}
			mIsAllChanging = true;
			mAllCheck.setChecked(true);
			mIsAllChanging = false;
		} else {
			boolean checked;
			if (isTargetExist()) {
				mAllCheck.setButtonDrawable(R.drawable.check_box_mix);
				checked = true;
			} else {
				Common.setEnable(mContext, mSetBtn, false);
				mAllCheck.setButtonDrawable(R.drawable.check_box);
				checked = false;
			}
			mIsAllChanging = true;
			mAllCheck.setChecked(checked);
			mIsAllChanging = false;
		}
	}

	/**
	 * True for an empty list.
	 */
	private boolean isAllChecked() {
		boolean isAllCheckd = true;
		int size            = mFileTypeArray.size();
		for (int i = 0; i < size; i++) {
			FileTypeItem item = mFileTypeArray.get(i);
			if (! item.isChecked())
				isAllCheckd = false;
		}
		return isAllCheckd;
	}

	/**
	 * Stops at the first checked item; false for an empty list.
	 */
	private boolean isTargetExist() {
		boolean exist = false;
		int     size  = mFileTypeArray.size();
		for (int i = 0; i < size; i++) {
			FileTypeItem item = mFileTypeArray.get(i);
			if (item.isChecked()) {
				exist = true;
				break;
			}
		}
		return exist;
	}
}
