/*
 * Shows a context menu for one SensMe entry, with the title scrolling in a marquee header and the
 * menu_sensme array as the list items. Choosing the item whose text matches
 * MBAPID_SENSMECONTXT_BTN opens an NFC dialog for the stored id, and any choice then closes the
 * menu; in demo mode a tap only closes it. The title and id are kept in the saved state so a
 * recreated fragment can rebuild the same dialog.
 */
package com.draratro.ANAP.functions.sensme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.functions.common.ContextAdapter;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.view.MarqueeView;

public class SensMeContextDialogFragment extends DialogFragment {

    private Context mContext;
    private CommonFragmentActivity mActivity;
    private Handler mHandler = new Handler();
    private int mSensMeId;
    private String mTitle;

    public SensMeContextDialogFragment() {
        // do nothing
    }

    /**
     * The arguments are kept only in fields; onSaveInstanceState copies the title and id so they
     * survive recreation.
     */
    public SensMeContextDialogFragment(Context context, CommonFragmentActivity commonFragmentActivity, String title, int sensMeId) {
        mContext = context;
        mActivity = commonFragmentActivity;
        mTitle = title;
        mSensMeId = sensMeId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null activity means recreation through the no-argument constructor, so the activity is
        // taken from the host and, when a saved bundle exists, the title and id are restored from
        // it.
        if (mActivity == null) {
            mActivity = (CommonFragmentActivity) getActivity();
            mContext = mActivity;
            if (savedInstanceState != null) {
                mTitle = savedInstanceState.getString("title");
                mSensMeId = savedInstanceState.getInt("sensMeId");
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        //タイトル作成
        View customTitle = mActivity.getLayoutInflater().inflate(R.layout.context_title, null);
        ViewFlipper flipper = (ViewFlipper) customTitle.findViewById(R.id.flipperTitle);
        MarqueeView dialogTitle = (MarqueeView)customTitle.findViewById(R.id.menu_title);
        // The marquee runs on the activity's handler, not on this fragment's mHandler.
        Common.startMarquee(mContext, mActivity.getHandler(), dialogTitle, mTitle, flipper);
        builder.setCustomTitle(customTitle);

        View view = mActivity.getLayoutInflater().inflate(R.layout.context_list, null);
        ListView list = (ListView)view.findViewById(R.id.list);
        list.setOnItemClickListener(mListner);

        String[] str = getResources().getStringArray(R.array.menu_sensme);
        ArrayList<String> data = new ArrayList<String>();
        for (int i = 0; i < str.length; i++) {
            data.add(str[i]);
        }
        ContextAdapter adapter = new ContextAdapter(mContext, data, R.string.MBAPID_ARTISTSCONTXT_MENU2, R.string.MBAPID_ARTISTSCONTXT_MENU3);
        list.setAdapter(adapter);

        builder.setView(view);

        Dialog dialog = builder.create();
        // Tapping outside the dialog closes the menu.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitle);
        outState.putInt("sensMeId", mSensMeId);
    }

    private AdapterView.OnItemClickListener mListner = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if(CommonPreference.getInstance().isDemoMode(mContext)){
                dismiss();
            }else{
                // The position indexes menu_sensme directly, matching how the adapter was filled,
                // and the action is chosen by comparing the tapped text with the resource string
                // instead of by position.
                String[] menu = getResources().getStringArray(R.array.menu_sensme);
                String item = menu[position];
                if (getString(R.string.MBAPID_SENSMECONTXT_BTN).equals(item)) {
                    // Passes the "sm" tag, the id as a string and the title to the NFC dialog,
                    // using this fragment's own handler.
                    Common.showNfcDialog(mContext, mHandler, "sm", String.valueOf(mSensMeId), mTitle);
                }
                dismiss();
            }
        }
    };
}
