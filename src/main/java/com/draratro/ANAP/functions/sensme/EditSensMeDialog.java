/*
 * Lets the user change the three SensMe channel ids of a single item, reset them for the items
 * under an album id or folder id, or run a restore, and sends each change through a background
 * save. mType picks the layout: types 0 and 1 show three spinners and a done button, types 2 and 3
 * show delete and initialize buttons, and the restore constructor shows a single restore button.
 * Every button that saves goes through startSaveTask, which runs SaveTask to send the edit through
 * CommonControl, refresh the local database and cached list rows, then reload the calling fragment
 * and dismiss. If the dialog is paused mid-save, the task is cancelled and its outcome is kept in
 * mSaveState for onResume to finish.
 */
package com.draratro.ANAP.functions.sensme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.WaitTask;
import com.draratro.ANAP.functions.search.MusicSearchFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.dao.FolderViewDao;
import jp.co.draratro.lfx.anap.dao.SensMeDao;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonBoost;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.ListAreaAudio;

public class EditSensMeDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnShowListener {

    /**
     * Values of mSaveState set by onCancelled; ERROR is also the starting value of mResult, so a
     * save that never ran counts as failed.
     */
    private static final int FINISH = 0;
    private static final int ERROR  = 1;

    private FunctionFragment mFragment;
    private FragmentManager  mFragmentManager;
    private Context          mContext;
    private LayoutInflater   mInflater;
    private Resources        mResources;

    /**
     * Mode: 0 and 1 edit three channels with spinners, 2 resolves mId through getTrackIdOfAlbumId,
     * and 3 resolves mId to file ids in a folder and its subfolders; it stays -1 unless the edit
     * constructor sets it.
     */
    private int              mType     = -1;
    private String           mTitle    = "";
    private int              mId       = -1;

    private Spinner          mSpinner1;
    private Spinner          mSpinner2;
    private Spinner          mSpinner3;

    /**
     * Positions of the last entry in each string array, which stands for the unregistered choice;
     * both stay 0 unless setSpinnerAndListner runs for type 0 or 1.
     */
    private int              mBasicDefPos   = 0;
    private int              mStyleDefPos   = 0;

    /**
     * True only through the restore constructor; it switches onCreateDialog to the restore layout
     * and makes SaveTask flag a full audio reload instead of updating rows.
     */
    private boolean          mIsRestore     = false;

    private SaveTask         mTask          = null;
    /**
     * -1 while nothing is pending; onCancelled sets FINISH or ERROR when it runs while the
     * fragment is not resumed, and onResume acts on it.
     */
    private int              mSaveState     = -1;
    /**
     * Code returned by CommonControl.setEditSensMe, written on the background thread and read by
     * showError and onCancelled on the UI thread.
     */
    private int              mResult        = ERROR;

    /**
     * Ids read for mId when the edit view is built; the channel values seed the spinners, and the
     * master values feed the initialize button and getMethodType.
     */
    private SensMeIds        mSensMeIds;

    private Handler          mHandler;

    public EditSensMeDialog() {
        // do nothing
    }

    public EditSensMeDialog(Context context, Handler handler, int type, String title, int id, FunctionFragment fragment, FragmentManager fragmentManager) {
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = context.getResources();

        mHandler = handler;

        mType = type;
        mTitle = title;
        mId = id;

        mFragment = fragment;
        mFragmentManager = fragmentManager;

        mIsRestore = false;
    }

    /**
     * Restore-mode constructor; mType and mId keep their -1 defaults.
     */
    public EditSensMeDialog(Context context, Handler handler, FunctionFragment fragment, FragmentManager fragmentManager) {
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = context.getResources();

        mHandler = handler;

        mFragment = fragment;
        mFragmentManager = fragmentManager;

        mIsRestore = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A save that was cancelled while paused is completed here: the thread state is released
        // and the dialog closed, with the error shown first on failure.
        if (mSaveState == FINISH) {
            Common.setThreadState(true);
            dismiss();
        }
        else if (mSaveState == ERROR) {
            Common.setThreadState(true);
            showError();
            dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // cancel(true) interrupts the worker, but AsyncTask still calls onCancelled instead of
        // onPostExecute once doInBackground returns, so the outcome is recorded there.
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
        mTask = null;
    }

    @Override
    public void onClick(View v) {
        int methodType;

        switch (v.getId()) {
            // Done button: the selections become channel ids in a fresh SensMeIds, and the
            // returned method type decides how the save is sent.
            case android.R.id.button1:
                SensMeIds sensMeIds = new SensMeIds();
                methodType = getMethodType(sensMeIds);
                startSaveTask(methodType, sensMeIds);
                break;
            // Both track buttons only move the spinners, and nothing is saved until done is
            // pressed. Delete moves all three to their unregistered entry, for example position 4
            // of a five-entry style array.
            case R.id.buttonDeleteForTrack:
                mSpinner1.setSelection(mBasicDefPos);
                mSpinner2.setSelection(mStyleDefPos);
                mSpinner3.setSelection(mStyleDefPos);
                break;
            // Moves each spinner to its master id, falling back to the unregistered entry for any
            // master that is UNREGISTEREDID.
            case R.id.buttonInitializeForTrack:
                mSpinner1.setSelection(getBasicPosFromSensMeId(mSensMeIds.getMaster1(), mBasicDefPos));
                mSpinner2.setSelection(getStylePosFromSensMeId(mSensMeIds.getMaster2(), mStyleDefPos));
                mSpinner3.setSelection(getStylePosFromSensMeId(mSensMeIds.getMaster3(), mStyleDefPos));
                break;
            // Fixed method types with an empty SensMeIds; 1 and 2 are the same codes getMethodType
            // returns for an all-unregistered or all-master selection.
            case R.id.buttonDelete:
                startSaveTask(1, new SensMeIds());
                break;
            case R.id.buttonInitialize:
                startSaveTask(2, new SensMeIds());
                break;
            case R.id.buttonRestore:
                startSaveTask(3, new SensMeIds());
                break;
            default:
                break;
        }
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The builder gave done a null listener, which would close the dialog on tap; setting this
        // listener on the shown button keeps the dialog open until the save task dismisses it.
        if (mType == 0 || mType == 1) {
            Dialog dialog = getDialog();
            if (dialog != null) {
                Button doneButton = (Button) dialog.findViewById(android.R.id.button1);
                if (doneButton != null) {
                    doneButton.setOnClickListener(this);
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view;
        Dialog dialog;

        // After recreation through the no-argument constructor there is no context, so the
        // inflater and resources are rebuilt from the hosting activity.
        if (mContext == null) {
            mContext = getActivity();
            mInflater = LayoutInflater.from(mContext);
            mResources = mContext.getResources();
        }

        if (mIsRestore) {
            view = mInflater.inflate(R.layout.reconstruction_seneme_dialog, null);
            view.findViewById(R.id.buttonRestore).setOnClickListener(this);
            dialog = getRestoreDialog(view);
        }
        else {
            view = getEditView();
            dialog = getEditDialog(view);
            // Must run after getEditView, because it looks up the spinners and buttons inside that
            // view.
            setSpinnerAndListner(view);
        }
        dialog.setOnShowListener(this);
        return dialog;
    }

    private View getEditView() {
        View view = mInflater.inflate(R.layout.edit_seneme_dialog, null);
        TextView prefix = (TextView) view.findViewById(R.id.prefix);
        int resId = R.string.MBAPID_SENSMETRACKCONTXT_SUBTITLE1;

        // Types 0 and 1 show the spinner area and hide the bulk button row; other types hide the
        // track button row. Any type other than 1, 2 or 3 keeps the first subtitle.
        if (mType == 0 || mType == 1) {
            if (mType == 1) {
                resId = R.string.MBAPID_SENSMETRACKCONTXT_SUBTITLE2;
            }
            view.findViewById(R.id.editArea).setVisibility(View.VISIBLE);
            view.findViewById(R.id.llButtonArea).setVisibility(View.GONE);
        }
        else {
            if (mType == 2) {
                resId = R.string.MBAPID_SENSMEALBUMCONTXT_SUBTITLE1;
            }
            else if (mType == 3) {
                resId = R.string.MBAPID_SENSMEALBUMCONTXT_SUBTITLE2;
            }
            view.findViewById(R.id.llButtonAreaForTrack).setVisibility(View.GONE);
        }
        prefix.setText(resId);
        ((TextView) view.findViewById(R.id.title)).setText(mTitle);
        return view;
    }

    private Dialog getEditDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Only the spinner modes get a done button; the negative button has no listener, so it
        // just closes the dialog.
        if (mType == 0 || mType == 1) {
            builder.setPositiveButton(R.string.MBAPID_SENSMETRACKCONTXT_BTN2, null);
        }
        builder.setNegativeButton(R.string.MBAPID_SENSMETRACKCONTXT_BTN1, null);
        builder.setView(view);
        Dialog dialog = Common.createDialog(builder, true);
        dialog.setTitle(mResources.getString(R.string.MBAPID_SENSMETRACKCONTXT_TITLE));
        return dialog;
    }

    private Dialog getRestoreDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setPositiveButton(R.string.MBAPID_OPTRESTOREALLSENSME_BTN2, null);

        builder.setView(view);
        Dialog dialog = Common.createDialog(builder, true);
        dialog.setTitle(mResources.getString(R.string.MBAPID_OPTRESTOREALLSENSME_TITLE));
        return dialog;
    }

    /**
     * Both style spinners share one adapter. The default positions are set before the stored ids
     * are mapped, because the style lookups read mStyleDefPos.
     */
    private void setSpinnerAndListner(View view) {
        String[] basic = mResources.getStringArray(R.array.sensme_group1);
        String[] style = mResources.getStringArray(R.array.sensme_group2);
        ArrayAdapter<CharSequence> basicAdapter = new ArrayAdapter<CharSequence>(mContext, R.layout.spinner_text, basic);
        ArrayAdapter<CharSequence> styleAdapter = new ArrayAdapter<CharSequence>(mContext, R.layout.spinner_text, style);

        mSpinner1 = (Spinner) view.findViewById(R.id.spinner1);
        mSpinner2 = (Spinner) view.findViewById(R.id.spinner2);
        mSpinner3 = (Spinner) view.findViewById(R.id.spinner3);
        mSpinner1.setAdapter(basicAdapter);
        mSpinner2.setAdapter(styleAdapter);
        mSpinner3.setAdapter(styleAdapter);

        if (mType == 0 || mType == 1) {
            mBasicDefPos = basic.length - 1;
            mStyleDefPos = style.length - 1;
            SensMeIds sensMeIds = new SensMeDao().getSensMeIds(mId);
            mSensMeIds = sensMeIds;
            mSpinner1.setSelection(getBasicPosFromSensMeId(sensMeIds.getChannel1(), mBasicDefPos));
            mSpinner2.setSelection(getStylePosFromSensMeId(sensMeIds.getChannel2(), mStyleDefPos));
            mSpinner3.setSelection(getStylePosFromSensMeId(sensMeIds.getChannel3(), mStyleDefPos));

            view.findViewById(R.id.buttonInitializeForTrack).setOnClickListener(this);
            view.findViewById(R.id.buttonDeleteForTrack).setOnClickListener(this);
        }
        else {
            view.findViewById(R.id.buttonInitialize).setOnClickListener(this);
            view.findViewById(R.id.buttonDelete).setOnClickListener(this);
        }
    }

    /**
     * A registered id is used directly as the spinner position; UNREGISTEREDID maps to defPos.
     */
    private int getBasicPosFromSensMeId(int sensMeId, int defPos) {
        int rtn = defPos;
        if (sensMeId != SensMeIds.UNREGISTEREDID) {
            rtn = sensMeId;
        }
        return rtn;
    }

    /**
     * Style spinners cover only the tail of SENSMEIDS. With a 10-entry SENSMEIDS and a 5-entry
     * style array, mStyleDefPos is 4 and the offset is 10 - 5 = 5, so id 7 maps to position 2.
     */
    private int getStylePosFromSensMeId(int sensMeId, int defPos) {
        int rtn = defPos;
        if (sensMeId != SensMeIds.UNREGISTEREDID) {
            int index = SensMeIds.SENSMEIDS.length - (mStyleDefPos + 1);
            rtn = sensMeId - index;
        }
        return rtn;
    }

    /**
     * Any position from mBasicDefPos up, including the unregistered last entry, and -1 for no
     * selection all yield UNREGISTEREDID.
     */
    private int getSensMeIdFromBasicPos(int position) {
        int rtn = SensMeIds.UNREGISTEREDID;
        if (position >= 0 && position < mBasicDefPos) {
            rtn = SensMeIds.SENSMEIDS[position];
        }
        return rtn;
    }

    /**
     * Inverse of getStylePosFromSensMeId: with the same numbers, position 2 reads SENSMEIDS[2 + 5]
     * = SENSMEIDS[7], and the last position yields UNREGISTEREDID.
     */
    private int getSensMeIdFromStylePos(int position) {
        int rtn = SensMeIds.UNREGISTEREDID;
        if (position >= 0 && position < mStyleDefPos) {
            int index = SensMeIds.SENSMEIDS.length - (mStyleDefPos+1);
            rtn = SensMeIds.SENSMEIDS[position+index];
        }
        return rtn;
    }

    /**
     * Writes the three selected ids into sensMeIds and returns 2 when they equal the masters, 1
     * when all are unregistered, otherwise 0. The master test runs first, so if every master is
     * UNREGISTEREDID, an all-unregistered selection returns 2.
     */
    private int getMethodType(SensMeIds sensMeIds) {
        if (sensMeIds == null) {
            sensMeIds = new SensMeIds();
        }
        int type = 0;

        int pos1 = mSpinner1.getSelectedItemPosition();
        int pos2 = mSpinner2.getSelectedItemPosition();
        int pos3 = mSpinner3.getSelectedItemPosition();
        int sensMeId1 = getSensMeIdFromBasicPos(pos1);
        int sensMeId2 = getSensMeIdFromStylePos(pos2);
        int sensMeId3 = getSensMeIdFromStylePos(pos3);

        if (sensMeId1 == mSensMeIds.getMaster1() && sensMeId2 == mSensMeIds.getMaster2() && sensMeId3 == mSensMeIds.getMaster3()) {
            type = 2;
        }
        else if (sensMeId1 == SensMeIds.UNREGISTEREDID && sensMeId2 == SensMeIds.UNREGISTEREDID && sensMeId3 == SensMeIds.UNREGISTEREDID) {
            type = 1;
        }

        sensMeIds.setChannel1(sensMeId1);
        sensMeIds.setChannel2(sensMeId2);
        sensMeIds.setChannel3(sensMeId3);
        return type;
    }

    /**
     * Goes through onDismiss only while the dialog exists and is showing, so a call after it has
     * closed does nothing.
     */
    @Override
    public void dismiss() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            onDismiss(dialog);
        }
    }

    /**
     * Three specific codes get their own toast or message dialog, any other non-zero code gets a
     * generic toast, and 0 shows nothing.
     */
    private void showError() {
        if (mResult == 7) {
            ToastUtil.showToast(mContext, R.string.MBAPID_EDITSENSME_TEMPERR_MSG, Toast.LENGTH_SHORT);
        }
        else if (mResult == 41041) {
            Common.showMessageDialog(mContext, R.string.MBAPID_EDITSENSME_DBERR_MSG, R.string.MBAPID_EDITSENSME_DBERR_BTN);
        }
        else if (mResult == 41042) {
            Common.showMessageDialog(mContext, R.string.MBAPID_EDITSENSME_SYNCERR_MSG, R.string.MBAPID_EDITSENSME_SYNCERR_BTN);
        }
        else if (mResult != 0) {
            ToastUtil.showToast(mContext, R.string.MBAPID_UNEXPECTEDERR_MSG, Toast.LENGTH_SHORT);
        }
    }

    private void startSaveTask(int methodType, SensMeIds sensMeIds) {
        // In offline or demo mode the dialog closes without saving; a non-zero database status
        // also blocks the save and shows the sync error.
        if (CommonPreference.getInstance().isOfflineMode(mContext) || CommonPreference.getInstance().isDemoMode(mContext)) {
            dismiss();
        }
        else {
            int commonSoundInfoResult = CommonSoundInfo.getInstance().getDBStatus();
            if (commonSoundInfoResult != 0) {
                Common.showMessageDialog(mContext, R.string.MBAPID_EDITSENSME_SYNCERR_MSG, R.string.MBAPID_EDITSENSME_SYNCERR_BTN);
                dismiss();
            }
            else {
                // Keeps at most one save running by cancelling a running task before starting the
                // new one.
                if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mTask.cancel(true);
                }
                mTask = null;
                mTask = new SaveTask(methodType, sensMeIds);
                mTask.execute((Void) null);
            }
        }
    }

    /**
     * Runs the save off the UI thread, with WaitTask given the syncing message resource; it reads
     * the outer mType, mId and mIsRestore and writes the outer mResult.
     */
    private class SaveTask extends WaitTask {

        private SensMeIds mIds;
        private int mMethodType = 2;
        /**
         * Stays -1 when setEditSensMe fails, so a cancelled run passes -1 and triggers no reload.
         */
        private int mUpdateDbResult = -1;

        public SaveTask(int methodType, SensMeIds sensMeIds) {
            super(EditSensMeDialog.this.mContext, EditSensMeDialog.this.mFragmentManager, R.string.MBAPID_DBSYNCING_MSG, 1);
            this.mMethodType = methodType;
            this.mIds = sensMeIds;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Marked busy here and set back to true in onPostExecute or onResume.
            Common.setThreadState(false);

            mResult = CommonControl.setEditSensMe(EditSensMeDialog.this.mContext, mType, mMethodType, mId, mIds);
            int result = -1;
            if (mResult == 0) {
                // The database refresh and id lookups hold CommonDao.mSyncObj, so other holders of
                // that lock do not read a half-updated database.
                synchronized (CommonDao.mSyncObj) {
                    result = CommonControl.updateLocalDatabase(EditSensMeDialog.this.mContext, EditSensMeDialog.this.mHandler);
                    if (result == 0) {
                        ArrayList<Integer> idArray = new ArrayList<Integer>();
                        if (mType == 0 || mType == 1) {
                            idArray.add(mId);
                        }
                        else if (mType == 2) {
                            idArray = CommonDao.getInstance().getTrackIdOfAlbumId(mId);
                        }
                        else if (mType == 3) {
                            FolderViewDao dao = new FolderViewDao();
                            // Index 0 holds the folder path and index 1 the storage id, which
                            // together select the file ids in that folder and its subfolders.
                            Object[] obj = dao.getFolderIdPath(mId);
                            String folderPath = (String) obj[0];
                            int storageId = (Integer) obj[1];
                            idArray = dao.getFileIdContainsSubFolder(storageId, folderPath);
                        }

                        int count = idArray.size();
                        // Large selections are refreshed by a full audio reload instead of per item
                        if (!mIsRestore && 1000 > count) {
                            updateSensMeValue(idArray);
                        }
                        else {
                            Common.getInstance().setUpdateAudio(true);
                        }
                        // Set after any successful refresh, whichever update path was taken above.
                        Common.getInstance().setUpdateSensme(true);
                        Common.getInstance().setUpdateUnregisteredSensme(true);
                    }
                }
            }

            mUpdateDbResult = result;
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Only SensMeFragment and UnregisteredSensMeFragment are reloaded directly; a
            // MusicSearchFragment is only flagged. The dialog closes on both success and failure.
            Common.setThreadState(true);
            if (mResult != 0) {
                showError();
            }
            if ((result != null) && (result == 0)) {
                if (mFragment instanceof SensMeFragment || mFragment instanceof UnregisteredSensMeFragment) {
                    mFragment.reload();
                }
                if (mFragment instanceof MusicSearchFragment) {
                    ((MusicSearchFragment)mFragment).setIsChangeSensMe(true);
                }
            }
            EditSensMeDialog.this.dismiss();
        }

        /**
         * For each id, the first cached row with that id that is non-null and not using initial
         * values has its three SensMe values re-read from CommonDao; ids without such a row are
         * skipped. The work grows with ids times rows, which the caller keeps under 1000 ids.
         */
        private void updateSensMeValue(ArrayList<Integer> idArray) {
            ArrayList<ListAreaAudio> areaAudioArray = new ArrayList<ListAreaAudio>();
            CommonBoost.getInstance().getAreaAudio(areaAudioArray);
            int idSize = idArray.size();
            int areaSize = areaAudioArray.size();
            for (int i = 0; i < idSize; i++) {
                int id = idArray.get(i);
                for (int j = 0; j < areaSize; j++) {
                    ListAreaAudio listAreaAudio = areaAudioArray.get(j);
                    if (listAreaAudio != null && !listAreaAudio.isUseInitial() && id == listAreaAudio.getId()) {
                        int[] sensme = CommonDao.getInstance().getSensMe(EditSensMeDialog.this.mContext, id);
                        listAreaAudio.setSensMe1(sensme[0]);
                        listAreaAudio.setSensMe2(sensme[1]);
                        listAreaAudio.setSensMe3(sensme[2]);
                        break;
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            // While still resumed, the normal completion runs with the stored database result;
            // otherwise only WaitTask's own completion runs, and the rest is left to onResume.
            if (EditSensMeDialog.this.isResumed()) {
                onPostExecute(mUpdateDbResult);
            }
            else {
                super.onPostExecute(mUpdateDbResult);

                // Finished in onResume once the dialog is shown again
                if (mResult == 0) {
                    mSaveState = FINISH;
                }
                else {
                    mSaveState = ERROR;
                }
            }
        }

    }
}
