/*
 * Shows the list of internet radio services, loads that list off the UI thread, and sends a tapped
 * entry on to a service fragment. initView starts ShowServiceTask, which uses the list cached in
 * Common or fetches it through CommonControl.getContentList and caches it. Its onPostExecute
 * copies the result into mArray, which is the list the adapter wraps, and reports failures by
 * result code. onItemClick opens InternetRadioServiceFragment for four service names, with a
 * one-time confirmation dialog for TuneIn. showNextFragment and onBackPressed share a named back
 * stack entry so Back can return to this list, and onDestroy logs out of the radio service and
 * cancels a running task.
 */
package com.draratro.ANAP.functions.internetradio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.ListRadioInfo;

/**********************************************************************************
* External Function fundamental Fragment Class
**********************************************************************************/
public class InternetRadioFragment extends FunctionFragment implements View.OnClickListener,
                                                                        AdapterView.OnItemClickListener {
    private View mView;
    private Context mContext;
    private ListView mListView;
    private InternetRadioAdapter mAdapter;
    /**
     * The adapter is built over this exact list, so it must be changed in place (clear and addAll)
     * and then followed by notifyDataSetChanged, never replaced; onItemClick reads it by list
     * position.
     */
    private ArrayList<ListRadioInfo> mArray = new ArrayList<ListRadioInfo>();
    private CommonFragmentActivity mActivity;
    private ImageView mBackButton;
    /**
     * Kept so onDestroy can cancel the load if it is still running.
     */
    private ShowServiceTask mTask;

    /**********************************************************************************
    * Constructor
    **********************************************************************************/
    public InternetRadioFragment() {
        super();
    }

    /**********************************************************************************
    * Creat Contents list screen at the initial timing
    * @param   view    : View
    * @param   savedInstanceState   : Bundle
    * @return
    **********************************************************************************/
    @Override
    protected void onInitialCreateView(View view, Bundle savedInstanceState) {
        super.onInitialCreateView(view, savedInstanceState);

        initView(view);
        // Set after initView has already started the task; onPostExecute runs later on the UI
        // thread, so mActivity is assigned by the time its error branch uses it.
        mActivity = (CommonFragmentActivity)getActivity();
        mActivity.setCurrentFragment(this);
    }

    /**********************************************************************************
    * Initialize screen
    * @param   View
    * @return
    **********************************************************************************/
    private void initView(View view) {
        mView = view;
        mContext = getActivity();
        TextView txView = (TextView)mView.findViewById(R.id.title);
        txView.setText(R.string.MBAPID_INTERNETRADIO_TITLE);
        mListView = (ListView)mView.findViewById(R.id.list);
        // The list stays hidden and the progress view stays shown until onPostExecute has filled
        // mArray.
        mListView.setVisibility(View.GONE);
        mAdapter = new InternetRadioAdapter(mContext, 0, mArray);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mView.findViewById(R.id.progressRescan).setVisibility(View.VISIBLE);
        // Easiest way to reset
        mArray.clear();

        mTask = new ShowServiceTask();
        // execute runs doInBackground on a worker thread and then delivers its result to
        // onPostExecute on the UI thread.
        mTask.execute((Void)null);

        //show header back button on phone
        mBackButton = (ImageView)view.findViewById(R.id.backButton);
		// The back button is shown and wired only on phones; elsewhere it keeps the layout's
		// visibility, which onBackPressed later checks to decide whether to finish the activity.
		if (Common.isSmartPhone(mContext) && mBackButton != null) {
			mBackButton.setVisibility(View.VISIBLE);
            mBackButton.setOnClickListener(this);
		}
    }

    /**
     * OnClick event of this class
     * @return void
     */
    @Override
    public void onClick(View v) {
        // Only the header back button is handled; it runs the same path as the hardware Back key.
        int id = v.getId();
        switch (id) {
            case R.id.backButton:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    /**********************************************************************************
    * Internet Radio list Item is selected.
    * @param   parent    : AdapterView
    * @param   view    : View
    * @param   position    : int
    * @param  id    : long
    * @return
    **********************************************************************************/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into mArray, because mArray is the adapter's own backing
        // list.
        final ListRadioInfo info = mArray.get(position);
        final String serviceName = info.getServiceName();

        // An "unknown" service only shows a message dialog and opens nothing.
        if ("unknown".equals(serviceName)) { // UnknownService
            Common.showMessageDialog(mContext, R.string.MBAPID_UPDATEFORSRVERR_MSG
                                       , R.string.MBAPID_UPDATEFORSRVERR_BTN
                                       , null);
        } else if ("vTuner".equals(serviceName)
                    || "radiko".equals(serviceName)
                    || "tunein".equals(serviceName)
                    || "spotify_connect".equals(serviceName)) {
            // Only TuneIn records its name as the radio service preference, and it does so before
            // the type check, so the name is stored even when a "message" row is tapped.
            if ("tunein".equals(serviceName)) {
                CommonPreference.getInstance().setRadioServiceName(mContext, serviceName);
            }
            // Rows of type "message" open nothing when tapped; the adapter also hides their logo.
            if (!"message".equals(info.getType())) {
                if ("tunein".equals(serviceName)) {
                    // On the first TuneIn use, a confirmation dialog must be accepted before the
                    // service opens; the negative button just closes the dialog.
                    if (CommonPreference.getInstance().getTuneInIsFistBoot(mContext)) {
                        AlertDialog.Builder builder;

                        LayoutInflater inflater =
                                (LayoutInflater)mContext.getSystemService("layout_inflater");
                        TextView tv = (TextView)inflater.inflate(R.layout.list_text, null);
                        // Web URLs in the confirmation text become tappable links.
                        tv.setAutoLinkMask(Linkify.WEB_URLS);
                        String eulaStr = getString(R.string.MBAPID_TUNEINEULACNFRM_MSG);
                        tv.setText(eulaStr);
                        tv.setTextColor(getResources().getColor(R.color.white));
                        //TEXTVIEW END
                        ScrollView sv = new ScrollView(mContext);
                        // Wrapping the text in a ScrollView lets long text scroll inside the
                        // dialog.
                        sv.addView(tv);
                        builder = new AlertDialog.Builder(mContext).setTitle(R.string.MBAPID_TUNEINEULACNFRM_TITLE)
                        .setNegativeButton(getString(R.string.MBAPID_TUNEINEULACNFRM_BTN2), null)
                        .setPositiveButton(getString(R.string.MBAPID_TUNEINEULACNFRM_BTN1),
                            new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag is cleared only on accept, so declining shows the
                                // dialog again on the next tap.
                                CommonPreference.getInstance().setTuneInFirstBoot(mContext, false);
                                showNextFragment(new InternetRadioServiceFragment(info.getTitle(), serviceName));
                            }
                        }).setView(sv);
                        AlertDialog dialog = builder.create();
                        // Outside touches and, through the key listener below, the Back key are
                        // both ignored, so the dialog closes only through one of its two buttons.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Returning true consumes BACK; every other key is passed on.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    return true;
                                }
                                return false;
                            }
                        });
                        dialog.show();
                    } else { // not first boot.
                        showNextFragment(new InternetRadioServiceFragment(info.getTitle(), serviceName));
                    }
                } else { // not TuneIn.
                    showNextFragment(new InternetRadioServiceFragment(info.getTitle(), serviceName));
                }
            }
        } else { // Service is not radio
            // Any other service name gets a long toast and no navigation.
            ToastUtil.showToast(mContext
                                 , R.string.MBAPID_SERVICENGERR_MSG
                                 , Toast.LENGTH_LONG);
        }
    }

    /**********************************************************************************
    * Internet Radio フラグメント遷移
    * @param   フラグメント
    * @return
    **********************************************************************************/
    @Override
    public void showNextFragment(FunctionFragment function) {
        // Marks the back stack position of this list; onBackPressed searches for the same string.
        String tag = "BACKSTACK_INTERNETRADIO_FRAGMENT";

        FragmentManager manager = getFragmentManager();
        int count = manager.getBackStackEntryCount();
        int tagStackElementPosInit = -1;
        // Scans every entry; if several match, the last matching index is kept, though only
        // whether any matched is used.
        for (int i = 0; i < count; i++) {
            FragmentManager.BackStackEntry oneElem = manager.getBackStackEntryAt(i);
            if (oneElem.getName() != null) {
                if (oneElem.getName().equals(tag)) {
                    tagStackElementPosInit = i;
                }
            }
        }
        // The empty tagged transaction is added only when no marker exists yet, so repeated
        // navigation does not stack duplicates. commitAllowingStateLoss lets it commit even after
        // the activity state was saved, at the risk of losing the entry on restore.
        if (tagStackElementPosInit == -1) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.addToBackStack(tag);
            ft.commitAllowingStateLoss();
        }
        // The actual switch to the next fragment is done by the superclass after the marker is in
        // place.
        super.showNextFragment(function);
        return;
    }

    /**********************************************************************************
    * Obtain Layout ID
    * @return   レイアウトID
    **********************************************************************************/
    @Override
    protected int getLayoutId() {
        return R.layout.common_list_fragment;
    }

    /**********************************************************************************
    * Function ID notification
    * @return   function ID
    **********************************************************************************/
    @Override
    public String getFunctionId() {
        String funcId = super.getFunctionId();
        // Falls back to this fixed function ID when the superclass supplies none.
        if (funcId == null) {
            funcId = "service:sony.com:ANAP:internetradio";
        }
        return funcId;
    }

    /**********************************************************************************
    * Extry Class(Async I/F using AsyncTask )
    **********************************************************************************/
    private class ShowServiceTask extends AsyncTask<Void, Void, ArrayList<ListRadioInfo>> {
        /**
         * Written on the worker thread and read in onPostExecute: 0 means success, 1 or 2 show the
         * acquisition error dialog, and any other value goes to the activity's content list error
         * dialog. It starts at 1, but both branches of doInBackground overwrite it.
         */
        int mResult = 1;

        @Override
        protected ArrayList<ListRadioInfo> doInBackground(Void... params) {
            ArrayList<ListRadioInfo> array = Common.getInstance().getRadioServiceList();
            // A null or empty cached list triggers a fetch. The fetched list is cached even if it
            // stays empty, so an empty result is fetched again on the next load.
            if (array == null || array.size() <= 0) {
                array = new ArrayList<ListRadioInfo>();
                mResult = CommonControl.getContentList(mContext, array);
                Common.getInstance().setRadioServiceList(array);
            } else {
                // A cache hit counts as success without any request.
                mResult = 0;
            }

            return array;
        }

        @Override
        protected void onPostExecute(ArrayList<ListRadioInfo> array) {
            // Copies into mArray instead of assigning the new list, so the adapter keeps seeing
            // the list it was built with.
            mArray.clear();
            mArray.addAll(array);
            mView.findViewById(R.id.progressRescan).setVisibility(View.GONE);

            // Handle result
            switch (mResult) {
                case 0:
                    break;
                case 1:
                case 2:
                    Common.showMessageDialog(mContext, R.string.MBAPID_BIVLACQERR1_MSG,
                                                R.string.MBAPID_BIVLACQERR1_BTN, null);
                    break;
                default:
                    mActivity.showGetContentListErrorDialog(mResult);
                    break;
            }

            // refresh
            mAdapter.notifyDataSetChanged();
            // The list becomes visible in every result case, even after an error dialog, showing
            // whatever entries were returned.
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**********************************************************************************
    * Internal Class(Contents list Custom array adapter Class)
    **********************************************************************************/
    private class InternetRadioAdapter extends ArrayAdapter<ListRadioInfo>{
        private LayoutInflater mInflater;

        public InternetRadioAdapter(Context context, int textViewResourceId,
                                    List<ListRadioInfo> objects) {
            super(context, textViewResourceId, objects);
            // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
            mInflater = (LayoutInflater)context.getSystemService("layout_inflater");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListRadioInfo info = getItem(position);
            ServiceHolder holder;
            // Rows are recycled: a new row is inflated only when there is no convertView, and its
            // child views are kept in a holder tag to avoid repeated lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_internet_radio, null);
                holder = new ServiceHolder();
                holder.title = (TextView)convertView.findViewById(R.id.item_internet_radio_name);
                holder.serviceLogo =
                            (ImageView)convertView.findViewById(R.id.item_internet_radio_image);
                convertView.setTag(holder);
            } else {
                holder = (ServiceHolder)convertView.getTag();
            }
            // Null checks let the adapter work with a row layout that lacks either view.
            if (holder.title != null) {
                holder.title.setText(info.getTitle());
            }

            if (holder.serviceLogo != null) {
                //Different item, hide service logo view
                if ("message".equals(info.getType())) {
                    holder.serviceLogo.setVisibility(View.GONE);
                } else {
                    // The logo is taken from the Common cache first; on a miss it is loaded
                    // through info.getLogo and put back into that cache for later rows.
                    Bitmap bm = Common.getInstance().getRadioLogo(info);
                    if (bm == null) {
                        bm = info.getLogo(mContext);
                        Common.getInstance().setRadioLogo(info, bm);
                    }
                    if (bm != null) {
                        holder.serviceLogo.setImageBitmap(bm);
                    }
                }
            }
            return convertView;
        }

        /**
         * Holds the child views of one row so that recycled rows can be rebound without lookups.
         */
        private class ServiceHolder {
            TextView title;
            ImageView serviceLogo;
        }
    }

    /**********************************************************************************
    * @see com.draratro.ANAP.framework.functions.FunctionFragment#onDestroy()
    * @param
    * @return
    **********************************************************************************/
    @Override
    public void onDestroy() {
        // Logs out of the radio service held by Common whenever this fragment is destroyed.
        super.onDestroy();
        // Logout the Common function service here.
        Common.getInstance().radioLogout(mContext);
        // Cancels only a running load; cancel(true) interrupts the worker, and a cancelled
        // AsyncTask does not call onPostExecute, so the released views are not touched.
        if (null != mTask && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
        mTask = null;
    }

    /**********************************************************************************
    * @see Override the default operation of the onBackPressed method(Design that you can add processing).
    * @param
    * @return
    **********************************************************************************/
    @Override
    public boolean onBackPressed() {
        // True only when a back button exists but is not visible, which initView leaves that way
        // on non-phone devices; then the whole activity finishes and the back stack is left as it
        // is.
        if (!(null == mBackButton || mBackButton.getVisibility() == View.VISIBLE)) {
            mActivity.finish();
            return false;
        }
        // On phones, the search view is closed and a LauncherActivity refreshes its action bar
        // buttons before the fragments are popped.
        if (mActivity != null && Common.isSmartPhone(mContext)) {
            mActivity.closeSearchView(0);
            if (mActivity instanceof LauncherActivity) {
                ((LauncherActivity)mActivity).setActionBarButton();
            }
		}
        String tag = "BACKSTACK_INTERNETRADIO_FRAGMENT";
        int tagStackElementPos = -1;
        FragmentManager manager = getFragmentManager();
        int count = manager.getBackStackEntryCount();
        // Unlike showNextFragment, this loop stops at the first matching marker.
        for (int i = 0; i < count; i++) {
            FragmentManager.BackStackEntry oneElem = manager.getBackStackEntryAt(i);
            if (oneElem.getName() != null && oneElem.getName().equals(tag)) {
                tagStackElementPos = i;
                break;
            }
        }
        if (tagStackElementPos != -1) {
            // popBackStack(tag, 0) pops everything above the marker but keeps it, and the next
            // call pops the marker itself. For example, a stack of A, marker, S1, S2 ends up as
            // just A.
            manager.popBackStack(tag, 0);
            manager.popBackStack();
        }
        // The superclass decides the final return value.
        return super.onBackPressed();
    }
}
