/*
 * Lets the user choose a networked audio device found by discovery and connects the app to it,
 * with a demo mode entry as the list footer. A discovery listener and an icon-loading thread feed
 * the device list, handing their results to the UI thread through mHandler. Tapping a row starts a
 * worker thread that fetches the device's system information and saves the current connection
 * preferences into mOldAnap. It then writes the new preferences and runs SetUpTask. A powered-off
 * device leads to NetworkStandbyErrorDialog and WaitTask, and a generation mismatch leads to
 * generationCheck. mIsConnecting blocks overlapping attempts, and several failure paths restore
 * the saved values through setOldAnapValue.
 */
package com.draratro.ANAP.functions.appsettings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.draratro.ANAP.framework.functions.ConfirmationDialog;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.ui.ConnectingProgressFragment;
import com.draratro.ANAP.framework.util.BitmapUtil;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.ContextAdapter;
import com.draratro.ANAP.functions.common.WaitDialog;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonBoost;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.findDevice.ListUPnPSelect;
import jp.co.draratro.lfx.anap.findDevice.SettingsConnectionAdapter;
import jp.co.draratro.lfx.anap.findDevice.findDevice;
import jp.co.draratro.lfx.anap.findDevice.findDeviceListener;
import jp.co.draratro.lfx.anap.findDevice.upnpItem;
import jp.co.draratro.lfx.anap.network.CommonHTTP;
import jp.co.draratro.lfx.anap.view.MarqueeView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted by either LauncherActivity or InitialSettingsActivity; onInitialCreateView stores the
 * host in the matching field, and that field decides who receives setANAPConnected when a
 * connection or demo switch completes.
 */
public class SettingConnectionFragment extends FunctionFragment {

    /**
     * The hosting activity, set in onInitialCreateView; it is also read from the worker threads
     * and AsyncTasks for preferences and HTTP calls.
     */
    private Context mContext;

    /**
     * Rows backing mAdapter; the demo footer is not part of it. Adds, clears and reads for clicks
     * are done while holding the mAdapter object as a lock.
     */
    private ArrayList<ListUPnPSelect> lstUPnPArray = new ArrayList<ListUPnPSelect>();
    /**
     * Created lazily by searchDevice and stopped and nulled in onPause, so the next searchDevice
     * call starts a fresh discovery.
     */
    private findDevice mFindDevice;

    /** バックグラウンドスレッドからUIスレッドへ処理を渡すためのHandler */
    private Handler mHandler;

    /**
     * Upper bound on list rows: deviceFound ignores further devices once lstUPnPArray holds 20
     * entries.
     */
    private final int MAX_DEVICES = 20;
    /**
     * Gate for discovery callbacks: searchDevice sets it true, and the connect thread sets it
     * false so the list stops changing while an attempt runs.
     */
    private boolean isUpdate = false;

    /**
     * True once generationCheck has accepted the device (cases 1, 2 and default), which lets
     * SetUpTask skip its own generation check; each new connect attempt resets it.
     */
    private boolean mIsGenerationChecked;

    private SettingsConnectionAdapter mAdapter;
    private ListView mListView;
    private TextView txtUPnPTitle;

    private LauncherActivity mLauncherActivity;

    private InitialSettingsActivity mInitialSettingsActivity;

    /**
     * True from onSaveInstanceState until onResume; dialogs and back-stack pops are skipped while
     * it is set, because fragment transactions after state is saved throw IllegalStateException.
     */
    private boolean mIsOnSaveInstance;

    private WaitDialog mWaitDialog;
    private WaitTask mWaitTask;

    private ImageView mBackButton;

    private ProgressBar mRescanProgress;
    private TextView mRescanButon;

    private View mDemoView;

    private UpdataLocalDBTask mUpdataLocalDBTask;

    /** Connection values saved before switching, restored on failure */
    private static AnapValue mOldAnap;

    private AlertDialog mUpdateDialog;

    private ConnectingProgressFragment mDialog;

    private AnapNotFoundDialogFragment mAnapNotFoundDialog;

    private NetworkStandbyErrorDialog mNetworkStandbyErrorDialog;

    private SetUpTask mSetUpTask;

    /**
     * Set when a row is tapped and cleared on each path that ends an attempt; while set, taps,
     * back presses, list clearing and discovery updates are ignored.
     */
    private boolean mIsConnecting;

    /**
     * Read only in initView to show or hide the back arrow.
     */
    private boolean mIsBackButtonVisible = false;

    /**
     * Set once back is accepted; connectAnap checks it so a late row tap cannot start a connection
     * on a leaving screen.
     */
    private boolean mIsBackButtonPressed = false;

    /**
     * The platform re-creates fragments through this no-argument constructor, so a restored
     * instance always shows the back button.
     */
    public SettingConnectionFragment() {
        this(true);
    }

    public SettingConnectionFragment(boolean isBackButtonVisible) {
        mIsBackButtonVisible = isBackButtonVisible;
    }

    /**
     * Row taps on device entries; the demo footer handles its own clicks through mDemoView's
     * listener.
     */
    private AdapterView.OnItemClickListener mItemClickListner = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The bound check also keeps out the footer position: with 3 devices the footer sits
            // at position 3, and 3 < 3 is false.
            synchronized (mAdapter) {
                if (lstUPnPArray != null && position < lstUPnPArray.size()) {
                    ListUPnPSelect lst = lstUPnPArray.get(position);
                    connectAnap(lst);
                }
            }
        }

        // Runs the first connect step on a new thread, since it blocks on an HTTP request that
        // must stay off the UI thread.
        private void connectAnap(ListUPnPSelect lst) {
            if (mIsBackButtonPressed) {
                DevLog.e("abort connectAnap because already pressed back button");
                return;
            }
            // check already connect start
            if (mIsConnecting) {
                DevLog.e("already connectAnap");
                return;
            }

            // Set before the thread starts, so a second tap arriving before the thread runs is
            // already rejected.
            mIsConnecting = true;

            // start thread for connect with ANAP
            Thread checkGenThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // isUpdate false freezes the list, so deviceFound and deviceLost ignore events
                    // during the attempt.
                    mIsGenerationChecked = false;
                    isUpdate = false;

                    // The shared CommonHTTP instance is pointed at the chosen device before any
                    // request, so this and later calls through it reach that device.
                    CommonHTTP.getInstance().setHttpHost(lst.getScalarWebAPI_BaseURL());
                    CommonHTTP.getInstance().setUuId(lst.getUuId());
                    CommonHTTP.getInstance().setAnapVersion(lst.getHapVersion());

                    // deviceFound stores the base URL with a trailing slash, so appending "system"
                    // yields a path such as base + "/system".
                    String URL = lst.getScalarWebAPI_BaseURL() + "system";
                    String postStr = CommonControl.createMsgForGetSystemInformation();
                    JSONObject retVal;
                    CommonHTTP http = CommonHTTP.getInstance();

                    // Blocks this worker thread until the request returns.
                    retVal = http.execHttpRequest(mContext, URL, postStr, "", "", 10000);

                    JSONObject getSysInfo = null;

                    // set default value
                    int error = 0;
                    // Defaults used in the snapshot when a field's previous value is never read,
                    // for example when parsing fails before the read.
                    int oldValueModelType = 0;
                    String oldValueProduct = "";
                    String oldValueMacAddr = "";
                    String oldValueName = "";
                    String oldValueLang = "";
                    String oldValueArea = "";
                    String oldValueGeneration = "";
                    String oldValueRegion = "";
                    String oldValueCid = "";
                    String oldValueSerial = "";

                    CommonPreference pref = CommonPreference.getInstance();
                    // A null result object takes the not-found branch at the end, where no
                    // snapshot is taken and no connection preferences are written.
                    if ((getSysInfo = CommonControl.getResultObject(retVal)) != null) {

                        // Each field has its own try block, so one missing key does not stop the
                        // rest; the old value is read before getString can throw, and the new one
                        // is stored only when the key exists. Codes run 257 for model through 266
                        // for serial, and a later failure overwrites an earlier code: if both
                        // "name" and "cid" are missing, error ends as 265.
                        try {
                            oldValueModelType = pref.getANAPSystemModelType(mContext);
                            pref.setANAPSystemModel(mContext, getSysInfo.getString("model"));
                        } catch (JSONException e) {
                            // set error code
                            error = 257;
                            DevLog.e("err: " + e.getMessage());
                        }
                        try {
                            oldValueProduct = pref.getANAPSystem(mContext, "KeyANAPSysProduct");
                            pref.setANAPSystem(mContext, getSysInfo.getString("product"),
                                    "KeyANAPSysProduct");
                        } catch (JSONException e) {
                            // set error code
                            error = 258;
                            DevLog.e("err: " + e.getMessage());
                        }
                        try {
                            oldValueMacAddr = pref.getANAPSystem(mContext, "KeyANAPSysMacaddress");
                            pref.setANAPSystem(mContext, getSysInfo.getString("macAddr"),
                                    "KeyANAPSysMacaddress");
                        } catch (JSONException e) {
                            // set error code
                            error = 259;
                            DevLog.e("err: " + e.getMessage());
                        }
                        try {
                            oldValueName = pref.getANAPSystem(mContext, "KeyANAPSysName");
                            pref.setANAPSystem(mContext, getSysInfo.getString("name"), "KeyANAPSysName");
                        } catch (JSONException e) {
                            // set error code
                            error = 260;
                            DevLog.e("err: " + e.getMessage());
                        }
                        try {
                            oldValueLang = pref.getANAPSystem(mContext, "KeyANAPSysLanguage");
                            pref.setANAPSystem(mContext, getSysInfo.getString("language"), "KeyANAPSysLanguage");
                        } catch (JSONException e) {
                            // set error code
                            error = 261;
                            DevLog.e("err: " + e.getMessage());
                        }
                        try {
                            oldValueArea = pref.getANAPSystem(mContext, "KeyANAPSysArea");
                            pref.setANAPSystem(mContext, getSysInfo.getString("area"), "KeyANAPSysArea");
                        } catch (JSONException e) {
                            // set error code
                            error = 262;
                            DevLog.e("err: " + e.getMessage());
                        }
                        try {
                            oldValueGeneration = pref.getANAPSystem(mContext, "KeyANAPSysGeneration");
                            pref.setANAPSystem(mContext, getSysInfo.getString("generation"),
                                    "KeyANAPSysGeneration");
                        } catch (JSONException e) {
                            // set error code
                            error = 263;
                            DevLog.e("err: " + e.getMessage());
                        }
                        try {
                            oldValueRegion = pref.getANAPSystem(mContext, "KeyANAPSysRegion");
                            pref.setANAPSystem(mContext, getSysInfo.getString("region"), "KeyANAPSysRegion");
                        } catch (JSONException e) {
                            // set error code
                            error = 264;
                            DevLog.e("err: " + e.getMessage());
                        }
                        try {
                            oldValueCid = pref.getANAPSystem(mContext, "KeyANAPSysCid");
                            pref.setANAPSystem(mContext, getSysInfo.getString("cid"), "KeyANAPSysCid");
                        } catch (JSONException e) {
                            // set error code
                            error = 265;
                            DevLog.e("err: " + e.getMessage());
                        }
                        try {
                            oldValueSerial = pref.getANAPSystem(mContext, "KeyANAPSysSerial");
                            pref.setANAPSystem(mContext, getSysInfo.getString("serial"), "KeyANAPSysSerial");
                        } catch (JSONException e) {
                            // set error code
                            error = 266;
                            DevLog.e("err: " + e.getMessage());
                        }

                        // The connection preferences read here still hold the previous device,
                        // since the new ones are written only after this when error is 0. Together
                        // with the per-field values read above, this forms the full set
                        // setOldAnapValue restores.
                        mOldAnap = new AnapValue();
                        mOldAnap.baseUrl = pref.getHttpHost(mContext);
                        mOldAnap.ip = pref.getAnapIp(mContext);
                        mOldAnap.anapName = pref.getAnapName(mContext);
                        mOldAnap.version = pref.getAnapVersion(mContext);
                        mOldAnap.uuId = pref.getUuId(mContext);
                        mOldAnap.modelType = oldValueModelType;
                        mOldAnap.product = oldValueProduct;
                        mOldAnap.macAddr = oldValueMacAddr;
                        mOldAnap.sysName = oldValueName;
                        mOldAnap.lang = oldValueLang;
                        mOldAnap.area = oldValueArea;
                        mOldAnap.generation = oldValueGeneration;
                        mOldAnap.region = oldValueRegion;
                        mOldAnap.cid = oldValueCid;
                        mOldAnap.serial = oldValueSerial;

                        // Only a fully parsed response stores the new device's address, name,
                        // version and UUID, then hands over to SetUpTask. mIsConnecting stays true
                        // until that chain ends.
                        if (error == 0) {
                            pref.setHttpHost(mContext, lst.getScalarWebAPI_BaseURL());
                            pref.setAnapIp(mContext, lst.getIp());
                            pref.setAnapName(mContext, lst.getName());
                            pref.setAnapVersion(mContext, lst.getHapVersion());
                            pref.setUuId(mContext, lst.getUuId());

                            setUp();
                        } else {
                            // The toast shows the code in parentheses, for example the generic
                            // message followed by " (260)" when "name" was missing.
                            String msg = getString(R.string.MBAPID_UNEXPECTEDERR_MSG) + " (" + String.valueOf(error) + ")";
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
                                    mIsConnecting = false;
                                }
                            });
                            // Restores the saved preferences on this worker thread and clears the
                            // busy flag at once; the posted runnable clears it again after the
                            // toast.
                            setOldAnapValue();
                            mIsConnecting = false;
                        }
                    } else {
                        // The dialog must be shown on the UI thread, so it is posted;
                        // mIsConnecting is cleared only after it has been shown.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showAnapNotFoundDialog();
                                mIsConnecting = false;
                            }
                        });
                    }
                }
            });
            checkGenThread.start();
        }
    };

    /**
     * Runs once when the view is first built: captures the context, builds the list, starts icon
     * loading and discovery, and records the host activity.
     */
    @Override
    protected void onInitialCreateView(View view, final Bundle savedInstanceState) {
        super.onInitialCreateView(view, savedInstanceState);

        mContext = getActivity();
        initView(view);

        // LauncherActivity is also told this is its current fragment; InitialSettingsActivity only
        // gets a reference.
        if (getActivity() instanceof LauncherActivity) {
            mLauncherActivity = (LauncherActivity) getActivity();
            mLauncherActivity.setCurrentFragment(this);
        } else if (getActivity() instanceof InitialSettingsActivity) {
            mInitialSettingsActivity = (InitialSettingsActivity) getActivity();
        }
    }

    /**
     * Order matters here: mHandler and the icon thread are set up before searchDevice, because
     * discovery callbacks post to mHandler and call pushLoadRequest on mLoadImageTask.
     */
    private void initView(View view) {
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.MBAPID_APPSTGCNCT_TITLE2);

        mBackButton = (ImageView) view.findViewById(R.id.backButton);
        if (mBackButton != null) {
            if (mIsBackButtonVisible) {
                mBackButton.setVisibility(View.VISIBLE);
            } else {
                mBackButton.setVisibility(View.GONE);
            }
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // A rescan re-runs searchDevice, which clears the list and sends a new search unless a
        // connection is in progress.
        mRescanButon = (TextView) view.findViewById(R.id.butonRescan);
        mRescanButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDevice();
            }
        });

        mRescanProgress = (ProgressBar) view.findViewById(R.id.progressRescan);

        mListView = (ListView) view.findViewById(R.id.list);
        txtUPnPTitle = new TextView(getActivity());
        txtUPnPTitle.setSingleLine();

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer reuses the device row layout; hiding the icon, progress, IP and MAC leaves
        // only the label and radio button.
        mDemoView = inflater.inflate(R.layout.item_connection, null, false);
        TextView text = (TextView) mDemoView.findViewById(R.id.txtName);
        text.setText(R.string.MBAPID_APPSTGCNCT_LIST1);

        ImageView icon = (ImageView) mDemoView.findViewById(R.id.ivIcon);
        icon.setVisibility(View.GONE);

        View progressBar = mDemoView.findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);

        mDemoView.findViewById(R.id.txtIP).setVisibility(View.GONE);

        mDemoView.findViewById(R.id.txtMAC).setVisibility(View.GONE);

        // Acts only when demo mode is off; in demo mode a tap does nothing.
        mDemoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonPreference.getInstance().isDemoMode(mContext)) {
                    DemoConfirmationDialog dialog = new DemoConfirmationDialog(mContext);
                    dialog.setMessage(getResources().getString(R.string.MBAPID_DEMOCONF_MSG));
                    dialog.show();
                }
            }

        });

        // The radio state reflects demo mode only when the view is built and is not updated
        // afterwards here.
        if (CommonPreference.getInstance().isDemoMode(mContext)) {
            RadioButton btn = (RadioButton) mDemoView.findViewById(R.id.item_connection_radio_button);
            btn.setChecked(true);
        }

        // Added before setAdapter, which older platform versions require for list footers.
        mListView.addFooterView(mDemoView);

        mAdapter = new SettingsConnectionAdapter(mContext, R.layout.item_connection, 0, lstUPnPArray);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mItemClickListner);

        // Created on the UI thread, so everything posted to it from discovery, icon and connect
        // threads runs on the main looper.
        mHandler = new Handler();
        startLoadImage();

        searchDevice();
    }

    /**
     * Starts discovery if it is stopped and re-enables list updates. Unless a connection is
     * running, it posts a reset that empties the rows and the discovery cache and then sends a new
     * search. It is called from initView, the rescan button and the not-found dialog.
     */
    private void searchDevice() {
        if (mFindDevice == null) {
            // Make listener
            findDeviceListener listner = new FindDeviceListner();

            mFindDevice = new findDevice(listner);
            mFindDevice.start();
        }

        // Set even while connecting, though the callbacks still ignore events until mIsConnecting
        // clears.
        isUpdate = true;

        // clear
        if (!mIsConnecting) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Cleared under the adapter lock so a row tap in progress never reads a
                    // half-emptied list.
                    synchronized (mAdapter) {
                        lstUPnPArray.clear();
                    }
                    if (mFindDevice != null) {
                        mFindDevice.clearAll();
                        mAdapter.notifyDataSetChanged();
                        mAdapter.notifyDataSetInvalidated();
                        mFindDevice.sendMSearch(30);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-allows dialogs and back-stack pops after a state save; discovery is not restarted
        // here, only by searchDevice.
        mIsOnSaveInstance = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Add a dummy entry to keep the saved state from being empty.
        if (outState.isEmpty()) {
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }

        // Set after the base call so any later dialog or pop request is skipped until onResume.
        mIsOnSaveInstance = true;
    }

    /**
     * Stops discovery and cancels every running AsyncTask. Cancelling SetUpTask runs its
     * onCancelled, which clears mIsConnecting, and cancelling WaitTask finishes the activity if
     * its wait dialog is still showing.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mFindDevice != null) {

            // Puts the rescan button back, since the busy indicator would otherwise stay visible
            // after discovery is stopped.
            mRescanButon.setVisibility(View.VISIBLE);
            mRescanProgress.setVisibility(View.GONE);

            mFindDevice.stop();
            mFindDevice.clearAll();
            mFindDevice = null;
        }

        if (mWaitTask != null) {
            mWaitTask.cancel(true);
            mWaitTask = null;
        }

        if (mSetUpTask != null) {
            mSetUpTask.cancel(true);
            mSetUpTask = null;
        }

        if (mUpdataLocalDBTask != null) {
            mUpdataLocalDBTask.cancel(true);
            mUpdataLocalDBTask = null;
        }

    }

    /**
     * Ends the icon thread together with the view it updates; the next view build starts a new one
     * through initView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopLoadImage();

    }

    /**
     * While connecting, returns false without calling the base handler; otherwise it marks the
     * back press so connectAnap refuses later taps, then defers to the base class.
     */
    @Override
    public boolean onBackPressed() {
        if (mIsConnecting) {
            return false;
        } else {
            mIsBackButtonPressed = true;
            return super.onBackPressed();
        }
    }

    /** Restores the connection values saved before the connection attempt */
    private void setOldAnapValue() {
        // Writes the snapshot back into the same preference keys that connectAnap overwrote, then
        // clears and nulls it, so a second call before the next snapshot does nothing.
        if (mOldAnap != null) {
            CommonPreference pref = CommonPreference.getInstance();
            pref.setHttpHost(mContext, mOldAnap.baseUrl);
            pref.setAnapIp(mContext, mOldAnap.ip);
            pref.setAnapName(mContext, mOldAnap.anapName);
            pref.setAnapVersion(mContext, mOldAnap.version);
            pref.setUuId(mContext, mOldAnap.uuId);
            pref.setANAPSystemModelType(mContext, mOldAnap.modelType);
            pref.setANAPSystem(mContext, mOldAnap.product, "KeyANAPSysProduct");
            pref.setANAPSystem(mContext, mOldAnap.macAddr, "KeyANAPSysMacaddress");
            pref.setANAPSystem(mContext, mOldAnap.sysName, "KeyANAPSysName");
            pref.setANAPSystem(mContext, mOldAnap.lang, "KeyANAPSysLanguage");
            pref.setANAPSystem(mContext, mOldAnap.area, "KeyANAPSysArea");
            pref.setANAPSystem(mContext, mOldAnap.generation, "KeyANAPSysGeneration");
            pref.setANAPSystem(mContext, mOldAnap.region, "KeyANAPSysRegion");
            pref.setANAPSystem(mContext, mOldAnap.cid, "KeyANAPSysCid");
            pref.setANAPSystem(mContext, mOldAnap.serial, "KeyANAPSysSerial");
            mOldAnap.clear();
            mOldAnap = null;
        }
    }

    /**
     * Each call creates a new SetUpTask, replacing the reference onPause would cancel.
     */
    private void setUp() {
        mSetUpTask = new SetUpTask();
        mSetUpTask.execute((Void) null);
    }

    /**
     * Receives discovery events on the discovery side and posts all list and button changes to the
     * UI thread through mHandler.
     */
    public class FindDeviceListner implements findDeviceListener {
        @Override
        public void deviceFound(final upnpItem item) {
            // HapDevice is added if it has basic information.
            if (isUpdate && !item.getScalarWebAPI_BaseURL().isEmpty() && item.isHapDevice()
                    && lstUPnPArray.size() < MAX_DEVICES && !mIsConnecting) {
                // add device
                final ListUPnPSelect lst = new ListUPnPSelect();
                // The base URL gets a trailing slash so connectAnap can append "system" directly;
                // only the JPEG icon URL is requested.
                lst.setUuId(item.getRootUuid());
                lst.setName(item.getFriendlyName());
                lst.setIconPath(item.getIconUrl("image/jpeg"));
                lst.setIp(item.getHost());
                lst.setScalarWebAPI_Version(item.getScalarWebAPI_Version());
                lst.setScalarWebAPI_BaseURL(item.getScalarWebAPI_BaseURL() + "/");
                lst.setHapDevice(item.isHapDevice());
                lst.setHapVersion(item.getHapVersion());
                lst.setHapMacAddr(item.getHapMacAddr());
                // start load icon
                if (!lst.getIconPath().isEmpty()) {
                    mLoadImageTask.pushLoadRequest(lst);
                }
                // add list
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mAdapter) {
                            lstUPnPArray.add(lst);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void deviceLost(final String uuid) {
            if (isUpdate && !mIsConnecting) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean notify = false;

                        for (int i = 0; i < lstUPnPArray.size(); i++) {
                            ListUPnPSelect device = lstUPnPArray.get(i);

                            if (device.getUuId().equals(uuid)) {
                                lstUPnPArray.remove(i);
                                notify = true;

                                break;
                            }
                        }

                        if (notify) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        @Override
        public void mSearchBusy(boolean busy) {
            if (busy) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRescanButon.setVisibility(View.GONE);
                        mRescanProgress.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRescanButon.setVisibility(View.VISIBLE);
                        mRescanProgress.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Loads device icons on a background thread and updates the list when
     * each icon is ready.
     */
    private class LoadImageTask implements Runnable {

        /**
         * Bounded queue: offer drops new requests once 100 icons are waiting, instead of blocking
         * the discovery callback.
         */
        private static final int QUEUE_CAPACITY = 100;
        /**
         * Waiting at most 50 ms per poll lets the loop notice mCancelled soon after stop even when
         * the queue stays empty.
         */
        private static final int QUEUE_POLL_WAIT = 50;

        private ArrayBlockingQueue<ListUPnPSelect> mRequestQueue = new ArrayBlockingQueue<ListUPnPSelect>(
                QUEUE_CAPACITY);
        private boolean mCancelled = false;

        @Override
        public void run() {
            // Runs on its own thread until stop sets mCancelled; requests are handled one at a
            // time in arrival order.
            while (!mCancelled) {
                ListUPnPSelect lst = null;
                try {
                    lst = mRequestQueue.poll(QUEUE_POLL_WAIT, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                }

                if (lst != null) {
                    Bitmap bitmap = BitmapUtil.getImageUrl(lst.getIconPath(), 48);
                    // The bitmap is fetched on this thread, but the row update is posted, since
                    // the adapter must change on the UI thread.
                    mHandler.post(new ImageNotifier(lst, bitmap));
                }
            }
        }

        public void pushLoadRequest(ListUPnPSelect lst) {
            mRequestQueue.offer(lst);
        }

        /**
         * Pending requests are discarded; a bitmap already being fetched is still posted, but
         * ImageNotifier checks mCancelled and drops it.
         */
        public void stop() {
            mRequestQueue.clear();
            mCancelled = true;
        }

        private class ImageNotifier implements Runnable {
            ListUPnPSelect mLst;
            Bitmap mBitmap;

            ImageNotifier(ListUPnPSelect lst, Bitmap bitmap) {
                mLst = lst;
                mBitmap = bitmap;
            }

            /**
             * Stores the bitmap under the adapter lock and refreshes the list, unless loading was
             * stopped in the meantime.
             */
            @Override
            public void run() {
                if (!mCancelled) {
                    synchronized (mAdapter) {
                        mLst.setIconBitmap(mBitmap);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Stays null until startLoadImage runs in initView; deviceFound calls it directly, so
     * discovery must not start before then.
     */
    private LoadImageTask mLoadImageTask = null;

    /**
     * Starts at most one loader thread; stopLoadImage nulls the field so a later call can start
     * another.
     */
    private void startLoadImage() {
        if (mLoadImageTask == null) {
            mLoadImageTask = new LoadImageTask();
            Thread thread = new Thread(mLoadImageTask);
            thread.start();
        }

    }

    private void stopLoadImage() {
        if (mLoadImageTask != null) {
            mLoadImageTask.stop();
            mLoadImageTask = null;
        }
    }

    /**
     * Reuses one dialog instance. A null getDialog means it is not showing, so repeated failures
     * do not stack copies, and nothing is shown after state has been saved.
     */
    private void showAnapNotFoundDialog() {
        if (!mIsOnSaveInstance) {
            if (mAnapNotFoundDialog == null) {
                mAnapNotFoundDialog = new AnapNotFoundDialogFragment();
                mAnapNotFoundDialog.setTargetFragment(this, 0);
            }
            if (mAnapNotFoundDialog.getDialog() == null) {
                mAnapNotFoundDialog.show(getFragmentManager(), AnapNotFoundDialogFragment.class.getSimpleName());
            }
        }
    }

    /**
     * Pops the back stack only inside LauncherActivity and only before state is saved; inside
     * InitialSettingsActivity it does nothing.
     */
    protected void removeFragment() {
        if (!mIsOnSaveInstance) {
            if (getActivity() instanceof LauncherActivity) {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Holds the five connection preferences and ten system fields that setOldAnapValue writes
     * back.
     */
    private static class AnapValue {
        private String baseUrl;
        private String ip;
        private String anapName;
        private String version;
        private String uuId;

        private int modelType;
        private String product;
        private String macAddr;
        private String sysName;
        private String lang;
        private String area;
        private String generation;
        private String region;
        private String cid;
        private String serial;

        /**
         * Resets every string to empty and modelType to -1 before setOldAnapValue drops the
         * reference.
         */
        public void clear() {
            baseUrl = "";
            ip = "";
            anapName = "";
            version = "";
            uuId = "";

            modelType = -1;
            product = "";
            macAddr = "";
            sysName = "";
            lang = "";
            area = "";
            generation = "";
            region = "";
            cid = "";
            serial = "";

        }
    }

    /** Waits for the device to power on after a power-on request */
    private class WaitTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Runs on the UI thread before doInBackground, so the wait dialog can be shown through the
         * fragment manager.
         */
        @Override
        protected void onPreExecute() {
            // show dialog
            mWaitDialog = new WaitDialog(mContext);
            mWaitDialog.show(getFragmentManager(), WaitDialog.class.getSimpleName());
        }

        /**
         * Only if the wait dialog was still showing is it dismissed and the host activity
         * finished.
         */
        @Override
        protected void onCancelled() {
            // remove dialog
            if (mWaitDialog != null && mWaitDialog.getDialog() != null) {
                mWaitDialog.onDismiss(mWaitDialog.getDialog());
                mWaitDialog = null;
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
            super.onCancelled();
        }

        /**
         * Polls the power status, where 1 means on, with 2000 ms pauses. count goes 0 to 20 and
         * the loop breaks when a check at count 20 fails, so it makes 21 checks and sleeps 20
         * times, about 40 seconds, before giving up.
         */
        @Override
        protected Boolean doInBackground(Void... arg0) {
            int count = 0;
            int maxCount = 20;
            boolean result = false;
            while (true) {
                if (CommonControl.getPowerStatus(mContext) == 1) {
                    result = true;
                    break;
                } else if (maxCount <= count) {
                    break;
                }
                count++;
                sleep(2000);
            }
            return result;
        }

        /**
         * On success, generationCheck re-runs the version checks and leads to setUp. On timeout
         * the user sees the power-on failure toast and the attempt ends, without restoring the
         * saved preferences.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // remove dialog
            if (mWaitDialog != null && mWaitDialog.getDialog() != null) {
                mWaitDialog.onDismiss(mWaitDialog.getDialog());
                mWaitDialog = null;
            }

            if (result) {
                generationCheck();
            } else {
                failPowerOn();
                mIsConnecting = false;
            }
        }

        /**
         * Swallows the interrupt that cancel(true) sends, so it only cuts the current pause short.
         */
        private void sleep(long time) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Runs the generation check on a worker thread and branches on its result: -1 is an error, 1
     * and 2 recommend an update, 3 and 4 require one, and anything else goes straight to setUp.
     */
    private void generationCheck() {
        Thread checkGenThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // check AvailableGeneration
                if (mUpdateDialog != null) {
                    mUpdateDialog = null;
                }

                int check = Common.checkGenerationAndDatabaseRefresh(mContext);
                switch (check) {
                    // Reports code 263, the same code a missing "generation" field gives, restores
                    // the saved preferences and ends the attempt.
                    case -1: // GENERATION_ERROR

                        String msg = getString(R.string.MBAPID_UNEXPECTEDERR_MSG) + " (" + String.valueOf(263) + ")";
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
                            }
                        });
                        setOldAnapValue();
                        DevLog.i("GENERATION_ERROR");
                        mIsConnecting = false;
                        mIsGenerationChecked = false;

                        break;
                    // For a recommended update, the dialog button continues with setUp;
                    // mIsGenerationChecked true makes SetUpTask skip a second check, and
                    // mIsConnecting stays set until then.
                    case 1: // GENERATION_RECOMMEND_UPDATE_MOBILE

                        showGenerationDialog(R.string.MBAPID_VERSIONERR_MSG, R.string.MBAPID_VERSIONERR_BTN,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        setUp();
                                    }
                                });

                        DevLog.i("GENERATION_RECOMMEND_UPDATE_MOBILE");
                        mIsGenerationChecked = true;
                        break;
                    case 2: // GENERATION_RECOMMEND_UPDATE_ANAP

                        showGenerationDialog(R.string.MBAPID_ANAPVERSIONERR_MSG, R.string.MBAPID_ANAPVERSIONERR_BTN,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        setUp();
                                    }
                                });
                        DevLog.i("GENERATION_RECOMMEND_UPDATE_ANAP");
                        mIsGenerationChecked = true;
                        break;

                    // For a required app update, the preferences are restored at once, but
                    // mIsConnecting is cleared only when the user presses the dialog button, which
                    // also opens the store page through Common.goToGooglePlay.
                    case 3: // GENERATION_NEED_UPDATE_MOBILE

                        showGenerationDialog(R.string.MBAPID_VERSIONERR_MSG, R.string.MBAPID_VERSIONERR_BTN,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        mIsConnecting = false;
                                        Common.goToGooglePlay(mContext);

                                    }
                                });
                        DevLog.i("GENERATION_NEED_UPDATE_MOBILE");
                        setOldAnapValue();
                        mIsGenerationChecked = false;

                        break;
                    // For a required device update, the button clears the busy flag and finishes
                    // the activity unless it is LauncherActivity.
                    case 4: // GENERATION_NEED_UPDATE_ANAP
                        showGenerationDialog(R.string.MBAPID_ANAPVERSIONERR_MSG, R.string.MBAPID_ANAPVERSIONERR_BTN,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        mIsConnecting = false;

                                        if (!(getActivity() instanceof LauncherActivity)) {
                                            getActivity().finish();
                                        }
                                    }
                                });
                        DevLog.i("GENERATION_NEED_UPDATE_ANAP");
                        setOldAnapValue();
                        mIsGenerationChecked = false;

                        break;
                    // Result 0 or any code not listed proceeds straight to SetUpTask with the
                    // check marked as done.
                    default:
                        mIsGenerationChecked = true;
                        setUp();
                        break;
                }
            }
        });
        checkGenThread.start();
    }

    /**
     * The dialog is posted to the UI thread because callers run on worker threads. If state has
     * been saved, the dialog is skipped and the attempt is ended, since its button would be the
     * only way to continue.
     */
    private void showGenerationDialog(final int msgId, final int positiveMsgId,
            final DialogInterface.OnClickListener listener) {
        if (!mIsOnSaveInstance) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Common.showMessageDialog(mContext, msgId, positiveMsgId, listener);
                }
            });
        } else {
            mIsConnecting = false;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_settings_connection_fragment;
    }

    /**
     * Confirmation shown by the demo footer; accepting switches to demo mode and rebuilds the
     * local database in the background.
     */
    public class DemoConfirmationDialog extends ConfirmationDialog {
        private Context mContext;

        public DemoConfirmationDialog(Context context) {
            super(context);
            mContext = context;

        }

        @Override
        public void positiveEvent() {
            // Demo mode is stored before the rebuild, with playback type "track" and offline mode
            // turned off.
            CommonPreference.getInstance().setDemoMode(mContext, true);
            CommonPreference.getInstance().setDemoPlayingType(mContext, "track");
            CommonPreference.getInstance().setOfflineMode(mContext, false);

            mUpdataLocalDBTask = new UpdataLocalDBTask();
            mUpdataLocalDBTask.execute((Void) null);

        }

        @Override
        public void negativeEvent() {
        }

    }

    /** Rebuilds the local database when switching to demo mode */
    private class UpdataLocalDBTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {

        }

        /**
         * Holds CommonDao.mSyncObj for the whole rebuild so it cannot interleave with SetUpTask,
         * which replaces the database helper under the same lock. result stays 1 when neither host
         * activity is known.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            // スレッド衝突防止のため
            synchronized (CommonDao.mSyncObj) {
                CommonDao.getInstance().deleteDBHelper();

                int result = 1;
                if (mLauncherActivity != null) {
                    result = CommonControl.updateLocalDatabase(mContext, mLauncherActivity.getHandler(), true);
                } else if (mInitialSettingsActivity != null) {
                    result = CommonControl.updateLocalDatabase(mContext, mInitialSettingsActivity.getHandler(), true);
                }
                // Boost data is reloaded when the rebuild returned 0 or when no boost data exists
                // yet, and the database status is reset to 0 afterwards.
                if (result == 0 || CommonBoost.getInstance().isExistBoostData() == false) {
                    // BOOST楽曲リストロード, BOOSTアルバムトラック数更新
                    CommonControl.updateBoostData(mContext);
                    Common.getInstance().clearUpdateLocalDB();
                    CommonSoundInfo.getInstance().setDBStatus(0);
                }
                return result;
            }
        }

        /**
         * The screen moves on even if the rebuild failed. With layout mode 2 inside
         * LauncherActivity, it goes home and pops this fragment, then the host is told the
         * connection is ready.
         */
        @Override
        protected void onPostExecute(Integer result) {

            if (result != 1) {
                CommonSoundInfo.getInstance().setDBStatus(0);
            }

            // Update-Local-DB失敗時も画面遷移させる
            if (getActivity() instanceof LauncherActivity) {
                if (CommonPreference.getInstance().getLayoutMode(getActivity()) == 2) {
                    ((LauncherActivity) getActivity()).onClickHome();
                    removeFragment();
                }
            }
            if (mLauncherActivity != null) {
                mLauncherActivity.setANAPConnected();
            } else if (mInitialSettingsActivity != null) {
                mInitialSettingsActivity.setANAPConnected();
            }

        }

    }

    /**
     * Static so the platform can re-create it; it reaches the connecting fragment through the
     * target fragment that showNetworkStandbyErrorDialog sets.
     */
    public static class NetworkStandbyErrorDialog extends DialogFragment {

        private Context mContext;

        public NetworkStandbyErrorDialog() {
        }

        /**
         * Only used when first shown; after re-creation the no-argument constructor runs and
         * onCreateDialog falls back to the activity.
         */
        public NetworkStandbyErrorDialog(Context context) {
            mContext = context;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (mContext == null) {
                mContext = getActivity();
            }
            final SettingConnectionFragment f = (SettingConnectionFragment) getTargetFragment();
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(R.string.MBAPID_NWSTBYERR_MSG);

            // The power-on request blocks, so it runs on its own thread. Success shows a toast and
            // starts WaitTask on the UI thread, because WaitTask shows a dialog in onPreExecute.
            // Failure shows a toast, restores the saved preferences and ends the attempt.
            builder.setPositiveButton(R.string.MBAPID_NWSTBYERR_BTN2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isSuccess = CommonControl.setPowerStatus(mContext, Common.POWER_STATUS_POWERON);
                            if (isSuccess) {
                                f.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(mContext, R.string.MBAPID_POWERON_MSG, Toast.LENGTH_SHORT);
                                    }
                                });

                                // The wait task shows its dialog, so it starts on the UI thread.
                                f.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        f.mWaitTask = f.new WaitTask();
                                        f.mWaitTask.execute((Void) null);
                                    }
                                });
                            } else {
                                f.failPowerOn();
                                f.setOldAnapValue();
                                f.mIsConnecting = false;
                            }
                        }
                    });
                    thread.start();
                }
            });
            // Declining restores the saved preferences and ends the attempt.
            builder.setNegativeButton(R.string.MBAPID_NWSTBYERR_BTN1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    f.setOldAnapValue();
                    f.mIsConnecting = false;
                }
            });

            Dialog dialog = builder.create();
            // Outside touches and the back key are ignored, so the dialog is closed through one of
            // its two buttons.
            dialog.setCanceledOnTouchOutside(false);

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            return dialog;
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            super.show(manager, tag);
        }
    }

    /**
     * Posts the toast, so it can be called from worker threads such as the power-on thread.
     */
    private void failPowerOn() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String msg = mContext.getResources().getString(R.string.MBAPID_CNNTPOWONERR_MSG);
                ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Final connection step: it checks power and generation, then rebuilds the local database for
     * the new device. Failures are routed in onPostExecute to the standby dialog or to
     * generationCheck.
     */
    public class SetUpTask extends AsyncTask<Void, Void, Boolean> {

        private boolean mIsPowerError;
        private boolean mIsGenerationError;

        /**
         * The progress dialog is skipped if state was saved or the fragment is detached;
         * onPostExecute and onCancelled check for a null mDialog.
         */
        @Override
        protected void onPreExecute() {
            // show dialog
            if (!mIsOnSaveInstance && getFragmentManager() != null) {
                // build dialog
                mDialog = new ConnectingProgressFragment(mContext);

                // show dialog
                mDialog.show(getFragmentManager(), ConnectingProgressFragment.class.getSimpleName());
            }
        }

        /**
         * Cancellation from onPause removes the progress dialog and ends the attempt so a new tap
         * is accepted.
         */
        @Override
        protected void onCancelled() {
            // remove dialog
            if (mDialog != null && mDialog.getDialog() != null) {
                mDialog.onDismiss(mDialog.getDialog());
                mDialog = null;
            }
            mIsConnecting = false;
            super.onCancelled();
        }

        /**
         * A status other than 1 stops here and is reported as a power error. Otherwise demo mode
         * is switched off, the generation check runs unless it already passed, and the database
         * helper is replaced under CommonDao.mSyncObj.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean b = true;

            // Check power on or not
            int status = CommonControl.getPowerStatus(mContext);
            if (status != 1) {
                mIsPowerError = true;
                b = false;
            } else {

                if (CommonPreference.getInstance().isDemoMode(mContext)) {
                    // デモモード設定をOFFに戻す
                    CommonPreference.getInstance().setDemoMode(mContext, false);
                }

                // 世代チェック
                // ただし、世代チェックに成功済みの場合はスキップする
                if (!mIsGenerationChecked) {
                    // Any nonzero result returns at once as a generation error; onPostExecute then
                    // calls generationCheck, which checks again and shows the matching dialog.
                    int check = (Common.checkGenerationAndDatabaseRefresh(mContext));
                    if (check != 0) {
                        b = false;
                        mIsGenerationError = true;
                        return b;
                    }
                }

                // Needs an attached activity to reach the application context.
                CommonDao.getInstance().setContext(getActivity().getApplication());

                synchronized (CommonDao.mSyncObj) {
                    CommonDao.getInstance().deleteDBHelper();
                    CommonDao.getInstance().createDBHelper();
                    CommonDao.getInstance().setBoostMode(true);
                }

                // Outside demo mode, the local data of the previous device is deleted, offline
                // mode is turned off and the radio program data is refreshed for the new one.
                if (!CommonPreference.getInstance().isDemoMode(mContext)) {
                    CommonDao.getInstance().deleteLocalDatabase(false);
                    // offline mode off
                    CommonPreference.getInstance().setOfflineMode(mContext, false);
                    // ラジオ番組情報を更新
                    CommonControl.updateLocalRadioDatabase(mContext, mHandler);
                }
            }
            return b;
        }

        /**
         * On success only the host activity is notified; mIsConnecting is not cleared on this path
         * here.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // remove dialog
            if (mDialog != null && mDialog.getDialog() != null) {
                mDialog.onDismiss(mDialog.getDialog());
                mDialog = null;
            }

            if (result) {
                if (mLauncherActivity != null) {
                    mLauncherActivity.setANAPConnected();
                } else if (mInitialSettingsActivity != null) {
                    mInitialSettingsActivity.setANAPConnected();
                }
            } else if (mIsPowerError) {
                showNetworkStandbyErrorDialog(mContext);
            } else if (mIsGenerationError) {
                generationCheck();
            }
        }

        /**
         * Reuses one dialog instance and shows it only when it is not already showing and state
         * has not been saved; the target fragment gives the dialog access to this fragment's
         * fields.
         */
        private void showNetworkStandbyErrorDialog(Context con) {
            if (!mIsOnSaveInstance) {
                if (mNetworkStandbyErrorDialog == null) {
                    mNetworkStandbyErrorDialog = new NetworkStandbyErrorDialog(mContext);
                    mNetworkStandbyErrorDialog.setTargetFragment(SettingConnectionFragment.this, 0);
                }
                if (mNetworkStandbyErrorDialog.getDialog() == null) {
                    mNetworkStandbyErrorDialog.show(getFragmentManager(), "");
                }
            }
        }
    }

    /**
     * Static so the platform can re-create it; actions are sent to the fragment given by
     * setTargetFragment in showAnapNotFoundDialog.
     */
    public static class AnapNotFoundDialogFragment extends DialogFragment {
        private AdapterView.OnItemClickListener mListner = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entry is matched by its text: BTN1 pops this screen, BTN2 restarts
                // discovery, and any other entry turns on offline mode and then pops.
                String[] menu = getResources().getStringArray(mMenuId);
                String item = menu[position];
                SettingConnectionFragment f = (SettingConnectionFragment) getTargetFragment();
                if (item.equals(getString(R.string.MBAPID_NOTFOUNDERR_BTN1))) {
                    f.removeFragment();
                } else if (item.equals(getString(R.string.MBAPID_NOTFOUNDERR_BTN2))) {
                    // research
                    f.searchDevice();
                } else {
                    CommonPreference.getInstance().setOfflineMode(mContext, true);
                    f.removeFragment();
                }
                dismiss();
            }
        };

        private Context mContext;
        private String mTitle;
        private int mMenuId;

        /**
         * The menu entries come from a string array resource and can be filtered when the dialog
         * is built.
         */
        public AnapNotFoundDialogFragment() {
            mMenuId = R.array.anap_not_found_dialog_titles;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The title is read here, where the dialog has its activity, also after a restore.
            mContext = getActivity();
            // The custom title scrolls as a marquee inside a view flipper, for messages longer
            // than the title width.
            mTitle = mContext.getString(R.string.MBAPID_NOTFOUNDERR_MSG);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            // レイアウトファイルからView作成
            LayoutInflater listInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = listInflater.inflate(R.layout.context_title, null);
            ViewFlipper flipper = (ViewFlipper) v.findViewById(R.id.flipperTitle);
            MarqueeView dialogTitle = (MarqueeView) v.findViewById(R.id.menu_title);
            Common.startMarquee(mContext, new Handler(), dialogTitle, mTitle, flipper);
            builder.setCustomTitle(v);

            // レイアウトファイルからView作成
            v = listInflater.inflate(R.layout.context_list, null);
            ListView list = (ListView) v.findViewById(R.id.list);
            list.setOnItemClickListener(mListner);
            String[] str = getResources().getStringArray(mMenuId);
            String offlineString = getString(R.string.MBAPID_NOTFOUNDERR_BTN3);
            boolean isSkipOffline = false;
            // Offline mode is offered only when a device IP is stored; otherwise that entry is
            // left out of the list.
            if (CommonPreference.getInstance().getAnapIp(mContext).isEmpty()) {
                isSkipOffline = true;
            }
            ArrayList<String> data = new ArrayList<String>();
            for (int i = 0; i < str.length; i++) {
                if (isSkipOffline && str[i].equals(offlineString)) {
                    // skip
                    DevLog.e("skip item offlinemode");
                } else {
                    data.add(str[i]);
                }
            }
            ContextAdapter adapter = new ContextAdapter(mContext, data);
            list.setAdapter(adapter);
            builder.setView(v);

            Dialog dialog = builder.create();
            // Outside touches and the back key are ignored, so the user must pick one of the
            // listed actions.
            dialog.setCanceledOnTouchOutside(false);

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            return dialog;
        }
    }
}
