/*
 * Shows a two-way choice inside a FunctionFragment. The player choice opens
 * SettingConnectionFragment. The demo choice opens the same fragment and then shows that
 * fragment's DemoConfirmationDialog over it. The back button is made visible only when
 * setBackButtonDisable(true) was not called before the view was built.
 */
package com.draratro.ANAP.functions.appsettings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.HAP.HDDAudioRemote.R;

/**
 * First-run choice of how the app is used: with a player (connection screen) or in demo mode.
 */
public class UsageSelectFragment extends FunctionFragment {

    /**
     * Read only in onInitialCreateView, so it must be set before the view is created; the default
     * false shows the back button.
     */
    private boolean mBackButtonDisable = false;

    @Override
    protected void onInitialCreateView(View v, Bundle savedInstanceState) {
        super.onInitialCreateView(v, savedInstanceState);
        // The button is changed only here, so when back is disabled its visibility and click
        // handling stay as the layout defines them.
        if (!mBackButtonDisable) {
            ImageView backButton = (ImageView) v.findViewById(R.id.backButton);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        v.findViewById(R.id.usage_select_player).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNextFragment(new SettingConnectionFragment());
            }
        });

        v.findViewById(R.id.usage_select_demo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Demo mode goes through the connection screen's own confirmation, which prepares
                // the demo database and then reports the connection to InitialSettingsActivity.
                SettingConnectionFragment fragment = new SettingConnectionFragment();
                showNextFragment(fragment);
                // The dialog is an inner class of the fragment instance just shown, so it is bound
                // to that fragment; it is built with getActivity(), which needs this fragment to
                // be still attached.
                SettingConnectionFragment.DemoConfirmationDialog dialog = fragment.new DemoConfirmationDialog(getActivity());
                dialog.setMessage(getString(R.string.MBAPID_DEMOCONF_MSG));
                dialog.show();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.usage_select_fragment;
    }

    public void setBackButtonDisable(boolean disable) {
        mBackButtonDisable = disable;
    }
}
