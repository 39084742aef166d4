/*
 * Shows the four audio inputs as a list, marks the one currently in use, and switches the input
 * when a row is tapped. initView builds the items and the adapter, then setData starts a
 * SetDataTask. That task waits one second, reads the current input type (a stored value in demo
 * mode, the device's audio info otherwise), marks the matching item through updateInputType and
 * refreshes the adapter. A tap runs the switch on a plain thread and posts setData back through
 * mHandler to refresh the marks. Only one SetDataTask is kept at a time, because setData and
 * onPause cancel the previous one through stopTask.
 */
package com.draratro.ANAP.functions.input;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;

/**
 * <b> InputFragment is a fragment which display input selection screen. </b> <br/>
 * <li>It presents the list of input types by using icons and names.
 */
public class InputFragment extends FunctionFragment {

    private ListView mListView; // The list view
    private ArrayList<InputListItem> mArray; // List item
    private CommonFragmentActivity mActivity;

    // Back button for smartphone.
    private ImageView mBackButton; 
    private Context mContext;

    // Background thread of setting data.
    private SetDataTask mTask = null; 
    // Posts to the UI thread.
    private Handler mHandler = new Handler(); 

    // Input type selected in demo mode.
    private int mInputTypeForDemo = -1;

    
    @Override
    protected void onInitialCreateView(View view, Bundle savedInstanceState){
        super.onInitialCreateView(view, savedInstanceState);

        initView(view);

        // Gets the current activity.
        mActivity = (CommonFragmentActivity) getActivity();
        // Sets the current fragment.
        mActivity.setCurrentFragment(this);

    }

    /**
     * Processing for initializing view
     * @param view The parent component of views
     */
    private void initView(View view){
        this.mContext = getActivity();
        
        // Title
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.MBAPID_INPUT_TITLE);

        // Lists
        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setDivider(getResources().getDrawable(R.drawable.list_line_40));

        // mArray is reused if initView runs again, so it is cleared before the four items are
        // added; otherwise the items would be appended twice.
        if(mArray == null) {
            mArray = new ArrayList<InputListItem>();
        }else {
            mArray.clear();
        }
        
        // List  
        InputListItem item1 = new InputListItem();
        // Items are added in the order of inputType 1 to 4, so the item for type n sits at index
        // n-1, and updateInputType relies on that order.
        item1.inputType = 1;  //optical
        item1.itemName = getString(R.string.MBAPID_INPUT_LIST1);
        item1.imageId = ImgID.BROWSE_INPUT_OPTICAL;
        item1.isSelect = false;
        mArray.add(item1);  

        InputListItem item2 = new InputListItem();
        item2.inputType = 2;  //coaxial
        item2.itemName = getString(R.string.MBAPID_INPUT_LIST2);
        item2.imageId = ImgID.BROWSE_INPUT_COAXIAL;
        item2.isSelect = false;
        mArray.add(item2);  

        InputListItem item3 = new InputListItem();
        item3.inputType = 3;  //analog
        item3.itemName = getString(R.string.MBAPID_INPUT_LIST3);
        item3.imageId = ImgID.BROWSE_INPUT_ANALOG;
        item3.isSelect = false;
        mArray.add(item3);  

        InputListItem item4 = new InputListItem();
        item4.inputType = 4;  //analogshort
        item4.itemName = getString(R.string.MBAPID_INPUT_LIST4);
        // Same as analog.
        item4.imageId = ImgID.BROWSE_INPUT_ANALOG; 

        item4.isSelect = false;
        mArray.add(item4);  


        // Resource 0 is passed because InputAdapter inflates its own row layout in getView.
        InputAdapter adapter = new InputAdapter(mContext, 0, mArray);

        this.mListView.setAdapter(adapter);
        this.mListView.setOnItemClickListener(mItemClickListner);

        // The back button is shown only on smartphones, and onBackPressed reads this visibility to
        // choose between finishing the activity and normal back handling.
        int visibility = View.GONE;
        if (Common.isSmartPhone(mContext)) {
            visibility = View.VISIBLE;
        }

        // The setting for back button on smartphone.
        mBackButton = (ImageView)view.findViewById(R.id.backButton); 
        if (mBackButton != null) {
            mBackButton.setVisibility(visibility);
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { // When back button is pressed.
                    onBackPressed();
                }
            });
        }

        // Starts the first lookup of the current input, so the selected row is marked after the
        // view is built.
        setData();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending SetDataTask so it does not refresh the list while the fragment is
        // paused.
        this.stopTask();
    }


    /**
     * Processing at the time of the back button pressed.
     */
    @Override
    public boolean onBackPressed() {  
        // Back button is visible or not.
        if (mBackButton != null && mBackButton.getVisibility() != View.VISIBLE) { 
            // Finishes the activity.
            mActivity.finish(); 
            // When the back button exists but is hidden, as on non-smartphones, the activity is
            // finished and false is returned without the base back handling.
            return false;
        }else {
            // Restores the action bar buttons.
            if (mActivity != null && Common.isSmartPhone(mContext)) { 
                // On a smartphone, a LauncherActivity gets its action bar buttons back before the
                // base handling runs. A null mBackButton also lands in this branch.
                if (mActivity instanceof LauncherActivity) {
                    ((LauncherActivity)mActivity).setActionBarButton(); 
                }
            }
        }
        return super.onBackPressed();
    }

    @Override
    protected int getLayoutId(){
        return R.layout.common_list_fragment;
    }


    /*
     * InputListItem
     */
    class InputListItem {
        /**
         * Values 1 to 4 select the input sent to the device; the click listener sets 0 in offline
         * mode to skip switching.
         */
        int inputType;
        String itemName;
        /**
         * Set only by updateInputType; the adapter shows the marker for a true value.
         */
        boolean isSelect;
        int imageId;
    }

    /*
     * Listener that handles list view click actions.
     */
    private AdapterView.OnItemClickListener mItemClickListner = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view ,int position, long id) {

            final InputListItem item  = mArray.get(position);

            // In offline mode the input cannot be switched.
            if(CommonPreference.getInstance().isOfflineMode(mContext)) {
                // Setting inputType to 0 makes the switch below fall to default, so nothing is
                // sent in offline mode.
                item.inputType = 0;
            }

            switch (item.inputType) {
                case 1:
                case 2:
                case 3:
                case 4:
                    // setAudioInput runs on a worker thread rather than in the click handler, and
                    // toasts and the list refresh are posted back to the UI thread through
                    // mHandler.
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            if(CommonPreference.getInstance().isDemoMode(mContext)) {
                                // In demo mode no device call is made; the chosen type is stored
                                // so the next SetDataTask reports it as current.
                                mInputTypeForDemo = item.inputType;
                            } else {
                                boolean ret = CommonControl.setAudioInput(mContext, item.inputType);
                                // On failure a network error toast is shown, and the return skips
                                // the refresh, leaving the old mark in place.
                                if(!ret) {
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
                                        }
                                    });
                                    return;
                                }
                            }
                            
                            //set status
                            mHandler.post(new Runnable() {
                                public void run() {
                                    // Outside demo mode, setData re-reads the input from the
                                    // device, so the mark follows what the device reports rather
                                    // than what was tapped.
                                    setData();
                                }
                            });
                        }
                    });

                    thread.start();
                    break;
                default:
                    break;
            }

        }
    };  



    @Override
    public String getFunctionId() { 
        String functionId = super.getFunctionId();
        if (functionId == null) {
            // Used only when the base class gives no function id.
            functionId = "service:sony.com:ANAP:input";
        }
        return functionId;
    }

    /**
     * Clears every mark, then marks index type-1; for example, type 3 marks index 2, the analog
     * item. Any other value, such as the initial demo value -1, leaves no row marked.
     */
    private void updateInputType(int type) {
        // initialize
        for (int i = 0; i < mArray.size(); i++) {
            final InputListItem item = mArray.get(i);
            item.isSelect = false;
        }

        // set select 
        switch (type) {
            case 1:
                mArray.get(0).isSelect = true;
                break;
            case 2:
                mArray.get(1).isSelect = true;
                break;
            case 3:
                mArray.get(2).isSelect = true;
                break;
            case 4:
                mArray.get(3).isSelect = true;
                break;
            default:
                break;
        }
    }

    /**
     * stopTask comes first so only one SetDataTask runs. The notify call on CommonSoundInfo
     * precedes the task, which waits one second before reading the audio info.
     */
    public void setData() {

        stopTask();
        
        CommonSoundInfo.getInstance().callNotifyForGetPlayingInfoThread();
        mTask = new SetDataTask();
        mTask.execute((Void)null);
    }

    /**
     * For background thread processing. Gets the playing status and
     * sets a present input type.
     *
     */  
    private class SetDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... notuse) {
            try {
                // An interrupt from stopTask's cancel(true) ends the wait early; it is caught, and
                // the read and mark update still run.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
            }

            int inputType;
            if(CommonPreference.getInstance().isDemoMode(mContext)) {
                inputType = mInputTypeForDemo;
            } else {
                inputType = CommonSoundInfo.getInstance().getAudioInfo().getInputType();
            }
            
            //set status
            updateInputType(inputType);
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void notuse) {
            // AsyncTask calls this only for a task that was not cancelled. The adapter holds
            // mArray, so notifying it redraws the new marks.
            InputAdapter adapter = (InputAdapter)mListView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops functions of AsyncTask.
     */
    private void stopTask() {
        // A finished task needs no cancel, and in every case the field is cleared so setData can
        // start a fresh one.
        if (mTask != null &&  mTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTask.cancel(true);
        }
        mTask = null;
    }

}
