/*
 * Builds and drives the app settings list. createSettingData turns a fixed menu into
 * SettingsListItem rows, adding four more entries when the unsupported-feature mode is off, and
 * AppSettingsAdapter shows them. A click is routed by comparing the row's visible text with string
 * resources. It either opens a sub-screen through showNextFragment, starts an outside activity, or
 * acts in place and redraws the list. The database reset entry is enabled only outside demo mode
 * and while the power status is above zero, and it is checked again on power changes and in
 * notifyChanged. Layout mode 2 shows an in-screen back button, which also changes how back is
 * handled.
 */
package com.draratro.ANAP.functions.appsettings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.ConfirmationDialog;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.RadioDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;

public class AppSettingsFragment extends FunctionFragment {

    private AppSettingsAdapter mAppSettingsAdapter = null;

    /**
     * The list handed to the adapter. notifyChanged rebuilds it and copies its items back into the
     * adapter.
     */
    private ArrayList<SettingsListItem> mData = null;

    private ImageView mBackButton = null;

    /**
     * Has to be set through setBackButtonDisable before the view is built. When true, mBackButton
     * stays null, so onBackPressed always delegates to the base class.
     */
    private boolean mBackButtonDisable = false;

    /**
     * Base entries in list order. All five pass false, so none of them shows a value area.
     */
    private final Menu[] MENU = { new Menu(R.string.MBAPID_APPSTG_LIST1, false),
            new Menu(R.string.MBAPID_APPSTG_LIST7, false),
            new Menu(R.string.MBAPID_APPSTG_LIST4, false), new Menu(
                    R.string.MBAPID_APPSTG_LIST5, false), new Menu(
                    R.string.MBAPID_APPSTG_LIST6, false), };

    private class Menu {
        int stringId;

        /**
         * Passed to SettingsListItem to decide whether the row shows its value area.
         */
        boolean isValue;

        public Menu(int id, boolean b) {
            stringId = id;
            isValue = b;
        }
    };

    private AdapterView.OnItemClickListener mItemClickListner = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            Context con = AppSettingsFragment.this.getActivity();
            FunctionFragment nextFragment = null;
            TextView name = (TextView) view.findViewById(R.id.name);
            // Each branch compares with a string resource, so a row is handled only if its name is
            // exactly that string. A row that matches nothing does nothing.
            if (name.getText().equals(
                    getString(R.string.MBAPID_APPSTG_LIST1))) {
                nextFragment = new SettingConnectionFragment();
            } else if (name.getText().equals(
                    getString(R.string.MBAPID_APPSTG_LIST2))) {
                nextFragment = new SettingLayoutModeFragment();
            } else if (name.getText().equals(
                    getString(R.string.MBAPID_APPSTG_LIST3))) {
                nextFragment = new SettingSilenceDurlingCallFragment();
            } else if (name.getText().equals(
                    getString(R.string.MBAPID_APPSTG_LIST4))) {

                // The link opens in an outside activity and the handler returns at once, so no
                // fragment is pushed.
                Uri uri = Uri.parse("https://help.example/ha/hap1/");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
                return;

            } else if (name.getText().equals(
                    getString(R.string.MBAPID_APPSTG_LIST5))) {
                nextFragment = new AboutFragment();
            } else if (name.getText().equals(
                    getString(R.string.MBAPID_APPSTG_LIST6))) {
                nextFragment = new EulaFragment();
            } else if (name.getText().equals(
                    getString(R.string.MBAPID_APPSTG_LIST7))) {

                // The reset runs only when the positive button is pressed. After it, launch is
                // called on the host if the host is a LauncherActivity.
                ConfirmationDialog dialog = new ConfirmationDialog(con,
                        R.string.MBAPID_DBRETRIEVECONF_BTN2,
                        R.string.MBAPID_DBRETRIEVECONF_BTN1) {

                    @Override
                    public void positiveEvent() {
                        // Delete automatically acquired information.
                        CommonDao.getInstance().clearAll();
                        // The local radio data is removed after the common cache is cleared, and
                        // CommonControl.updateBoostData runs after both.
                        RadioDao.getInstance(con).deleteDBHelper();
                        RadioDao.getInstance(con).deleteLocalDatabase(false);

                        CommonControl.updateBoostData(con);

                        if (getActivity() instanceof LauncherActivity) {
                            LauncherActivity launcher = (LauncherActivity) getActivity();
                            launcher.launch();
                        }
                    }

                    @Override
                    public void negativeEvent() {
                        // Nothing to do with the No button.
                    }
                };
                dialog.setMessageId(R.string.MBAPID_DBRETRIEVECONF_MSG);
                dialog.show();
            } else if (name.getText().equals(
                    getString(R.string.MBAPID_APPSTG_LIST98))) {
                // Flips the global flag. notifyDataSetChanged then makes the adapter redraw the
                // row with its new label.
                boolean visible = false;
                if (!Common.isTrackUseCountVisible()) {
                    visible = true;
                }
                Common.setTrackUseCountVisible(visible);
                mAppSettingsAdapter.notifyDataSetChanged();
            } else if (name.getText().equals(
                    getString(R.string.MBAPID_APPSTG_LIST99))) {
                // The mode is flipped through the activity, not through Common directly. In a host
                // that is not a CommonFragmentActivity the click only redraws the list, and the
                // entries themselves are rebuilt only in notifyChanged.
                boolean isUnsupported = true;
                if (Common.isUnsupportedFeature()) {
                    isUnsupported = false;
                }
                if (getActivity() instanceof CommonFragmentActivity) {
                    CommonFragmentActivity common = (CommonFragmentActivity) getActivity();
                    common.setUnsupportedFeature(isUnsupported);
                }
                mAppSettingsAdapter.notifyDataSetChanged();
            } else if (name.getText().equals(
                    getString(R.string.MBAPID_APPSTG_LIST97))) {
                Common.goToGooglePlay(con);
            }
            if (nextFragment != null) {
                showNextFragment(nextFragment);
            }
        }
    };

    @Override
    protected void onInitialCreateView(View v, Bundle savedInstanceState) {
        super.onInitialCreateView(v, savedInstanceState);
        initView(v);
        if (getActivity() instanceof LauncherActivity) {
            ((LauncherActivity) getActivity()).setCurrentFragment(this);
        }
    }

    private void initView(View v) {
        ((TextView) v.findViewById(R.id.title))
                .setText(R.string.MBAPID_APPSTG_TITLE);

        ListView list = (ListView) v.findViewById(R.id.list);
        list.setDivider(getResources().getDrawable(R.drawable.list_line_40));

        createSettingData();

        // The adapter is built on mData itself, so later changes to that list appear after
        // notifyDataSetChanged.
        mAppSettingsAdapter = new AppSettingsAdapter(getActivity()
                .getBaseContext(), 0, mData);

        // setEnableItem calls notifyDataSetChanged on the adapter, so it must run after the
        // adapter is created.
        int status = CommonSoundInfo.getInstance().getPowerStatus();
        setEnableItem(status);

        list.setAdapter(mAppSettingsAdapter);
        list.setOnItemClickListener(mItemClickListner);

        if (!mBackButtonDisable) {
            mBackButton = (ImageView) v.findViewById(R.id.backButton);
        }
        // Only layout mode 2 makes the back button visible and gives it a click handler.
        if (CommonPreference.getInstance().getLayoutMode(getActivity()) == 2) {
            if (mBackButton != null) {
                mBackButton.setVisibility(View.VISIBLE);
                mBackButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }
    }

    private void createSettingData() {

        // Clearing the old list also empties the adapter built on it, which notifyChanged relies
        // on before adding the new items.
        if (mData != null) {
            mData.clear();
            mData = null;
        }
        mData = new ArrayList<SettingsListItem>();
        for (int i = 0; i < MENU.length; i++) {
            SettingsListItem item = new SettingsListItem(MENU[i].isValue);
            item.setName(getString(MENU[i].stringId));
            mData.add(item);
        }

        // Each insert goes to index 2 and pushes the previous one down. The final order is LIST1,
        // LIST7, LIST99, LIST98, LIST2, LIST97, LIST4, LIST5, LIST6, and of the inserted entries
        // LIST99, LIST98 and LIST2 show values.
        if (!Common.isUnsupportedFeature()) {
            SettingsListItem itemAddSetting = new SettingsListItem(false);
            itemAddSetting.setName(getString(R.string.MBAPID_APPSTG_LIST97));
            mData.add(2, itemAddSetting);
            itemAddSetting = new SettingsListItem(true);
            itemAddSetting.setName(getString(R.string.MBAPID_APPSTG_LIST2));
            mData.add(2, itemAddSetting);
            itemAddSetting = new SettingsListItem(true);
            itemAddSetting.setName(getString(R.string.MBAPID_APPSTG_LIST98));
            mData.add(2, itemAddSetting);
            itemAddSetting = new SettingsListItem(true);
            itemAddSetting.setName(getString(R.string.MBAPID_APPSTG_LIST99));
            mData.add(2, itemAddSetting);
        }
    }

    /**
     * Finds the reset entry by name and enables it only outside demo mode with a status above
     * zero, so a status of 0 leaves it disabled. If no row has that name, nothing changes.
     */
    private void setEnableItem(int status) {
        String checkItem = getString(R.string.MBAPID_APPSTG_LIST7);
        SettingsListItem item = null;

        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getName().equals(checkItem)) {
                item = mData.get(i);
                break;
            }
        }
        if (item != null) {
            if (!CommonPreference.getInstance().isDemoMode(getActivity())
                    && (status > 0)) {
                item.setEnable(true);
            } else {
                item.setEnable(false);
            }
            mAppSettingsAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_list_fragment;
    }

    @Override
    public String getFunctionId() {
        String id = super.getFunctionId();
        if (id == null) {
            // A fixed id, used only when the base class returns null.
            id = "service:sony.com:ANAP:appsettings";
        }
        return id;
    }

    @Override
    public void onFunctionReselected() {
        // In modes other than 2, this fragment is put back into the current_fragment container
        // when something else is shown there. commitAllowingStateLoss lets the commit go ahead
        // even after state has been saved.
        if (CommonPreference.getInstance().getLayoutMode(getActivity()) != 2) {
            int frameLayoutId = R.id.current_fragment;
            Fragment currentFragment = getFragmentManager().findFragmentById(
                    frameLayoutId);
            if (currentFragment != this) {
                FragmentTransaction fr = getFragmentManager()
                        .beginTransaction();
                Common.setFragmentAnimation(fr);
                fr.replace(frameLayoutId, this);
                fr.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean ret = true;
        // A missing or visible back button means normal back handling. In layout mode 2 the
        // launcher's action bar buttons are reset first.
        if ((mBackButton == null) || (mBackButton.getVisibility() == View.VISIBLE)) {
            if (getActivity() != null
                    && (CommonPreference.getInstance().getLayoutMode(getActivity()) == 2)) {
                if (getActivity() instanceof LauncherActivity) {
                    ((LauncherActivity) getActivity()).setActionBarButton();
                }
            }
            ret = super.onBackPressed();
        } else {
            // A back button that exists but is hidden ends the whole activity and returns false.
            getActivity().finish();
            ret = false;
        }
        return ret;
    }

    public void setBackButtonDisable(boolean disable) {
        mBackButtonDisable = disable;
    }

    @Override
    public void onChangePowerStatus(int status) {
        super.onChangePowerStatus(status);

        setEnableItem(status);
    }

    @Override
    public void notifyChanged() {
        super.notifyChanged();
        if (mAppSettingsAdapter != null) {
            // Rebuilding adds or drops the four extra entries to follow the current
            // unsupported-feature mode. The rebuilt items are new objects, so they are copied into
            // the adapter and the reset entry's enabled state is worked out again.
            createSettingData();
            mAppSettingsAdapter.clear();
            mAppSettingsAdapter.addAll(mData);
            setEnableItem(CommonSoundInfo.getInstance().getPowerStatus());
            mAppSettingsAdapter.notifyDataSetChanged();
        }
    }
}
