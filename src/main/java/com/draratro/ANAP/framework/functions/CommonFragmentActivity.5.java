package com.draratro.ANAP.framework.functions;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.HAP.HDDAudioRemote.R;

import jp.co.draratro.lfx.anap.control.CommonControl;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class CommonFragmentActivity extends SherlockFragmentActivity implements FileTypeListener {

    // Handler
    private Handler mHandler = new Handler();

    // Context
    private CommonFragmentActivity mContext;

    // Reference of menu item view(Tone Control)
    private View mMenuItemToneControlView;

    // Reference to menu view
    private View mPopupView;

    // Set display value for Dsee HX: private method
    private void setMenuValueDseeHx(String valueStr) {
        // For model type 2 the DSEE HX row is hidden and no value is shown, whatever valueStr
        // holds. The hide is posted to the handler so it runs on the thread that owns the views.
        if (CommonPreference.getInstance().getANAPSystemModelType(mContext) == 2) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPopupView.findViewById(R.id.menu_item_dsee_hx).setVisibility(View.GONE);
                }
            });
        } else {
            final TextView txtValue = (TextView) mPopupView.findViewById(R.id.menu_dsee_hx_value);
            final ProgressBar progress = (ProgressBar) mPopupView.findViewById(R.id.menu_dsee_hx_processing);
            if (txtValue == null || progress == null) {
                return;
            }
            txtValue.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);

            int value;
            String visibleValue;
            final String label2;
            value = -1;
            new String();
            // In demo mode valueStr is ignored and the label comes from the stored DSEE HX
            // preference, so the menu shows what was saved locally rather than what the caller
            // passed.
            if (CommonPreference.getInstance().isDemoMode(mContext)) {
                value = CommonPreference.getInstance().getDseeHx(mContext);

            } else {
                // Determine value stored from valueStr
                if (valueStr.equals("auto")) {
                    value = 1;
                } else if (valueStr.equals("off")) {
                    value = 0;
                }

                // With an unknown string, the spinner is hidden and nothing is stored. The value
                // text stays GONE, so the row shows neither a label nor progress until the next
                // successful update.
                if (value == -1) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.GONE);
                        }
                    });
                    return;
                }

                // The mapped value is stored before the label is built, so the preference and the
                // label shown below always agree.
                CommonPreference.getInstance().setDseeHx(mContext, value);
            }
            // Any nonzero value, including a demo value other than 0 or 1, shows the MENU1 label.
            // Only 0 shows MENU2.
            if (value == 0) {
                label2 = getString(R.string.MBAPID_OPTDSEEHX_MENU2);
            } else {
                label2 = getString(R.string.MBAPID_OPTDSEEHX_MENU1);
            }
            visibleValue = label2;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    txtValue.setText(label2);
                    txtValue.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);

                    // In demo mode no device enforces that DSEE and DSEE HX exclude each other, so
                    // it is done here. When DSEE HX shows its MENU1 label, DSEE is stored as 0 and
                    // its row is relabelled.
                    if (CommonPreference.getInstance().isDemoMode(mContext)) {
                        // Update value on the Dsee menu
                        int value = 0;
                        String label = "";
                        View popupView = mPopupView;
                        TextView txtDsee = (TextView) popupView.findViewById(R.id.menu_dsee_value);
                        // This compares display strings, not the numeric value, so it depends on
                        // both labels coming from the same resource in the current locale.
                        if (visibleValue.equals(getString(R.string.MBAPID_OPTDSEEHX_MENU1))) {
                            // DSEE HX is on, so DSEE is turned off
                            value = 0;
                            label = getString(R.string.MBAPID_OPTDSEE_MENU2);

                            CommonPreference.getInstance().setDsee(mContext, value);
                            txtDsee.setText(label);
                        }
                    }
                }
            });
        }
    }

    /**
     * Update DSEE display item value
     *
     * @param valueStr
     *            setting value; "off" turns it off
     */
    private void updateDsee(final String valueStr) {
        // Anything other than exactly "off" counts as on (1), including null-free unknown strings.
        // A null valueStr throws here.
        int value = 1;
        if (valueStr.equals("off")) {
            value = 0;
        }

        // In demo mode nothing is sent. The preference is written and the menu refreshed at once
        // on the calling thread.
        if (CommonPreference.getInstance().isDemoMode(mContext)) {
            CommonPreference.getInstance().setDsee(mContext, value);
            setMenuValueDsee(valueStr);
        } else {
            final int setValue = value;

            // Send
            new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean ret = false;
                    ret = CommonControl.setSoundSettings(mContext, "dsee", valueStr);

                    if (ret == true) {

                        CommonPreference.getInstance().setDsee(mContext, setValue);

                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                setMenuValueDsee(valueStr);
                            }
                        });
                    } else {

                        // On failure the menu is not refreshed, so the row keeps its previous
                        // label. Only a long toast reports the failure.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Display error
                                ToastUtil.showToast(mContext, R.string.MBAPID_DSEEHX_TEMPERR_MSG, Toast.LENGTH_LONG);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    // Set display value for Dsee: private method
    private void setMenuValueDsee(String valueStr) {
        final TextView txtValue = (TextView) mPopupView.findViewById(R.id.menu_dsee_value);
        final ProgressBar progress = (ProgressBar) mPopupView.findViewById(R.id.menu_dsee_processing);
        if (txtValue == null || progress == null) {
            return;
        }
        txtValue.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        int value;
        String visibleValue;
        final String label2;
        value = -1;
        new String();
        // This mirrors setMenuValueDseeHx: in demo mode the stored DSEE value wins over valueStr,
        // and outside demo mode only "auto" and "off" are accepted.
        if (CommonPreference.getInstance().isDemoMode(mContext)) {
            value = CommonPreference.getInstance().getDsee(mContext);

        } else {
            // Determine value stored from valueStr
            if (valueStr.equals("auto")) {
                value = 1;
            } else if (valueStr.equals("off")) {
                value = 0;
            }

            // For an unknown string only the spinner is hidden. The value text was already set
            // GONE above and stays hidden.
            if (value == -1) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                    }
                });
                return;
            }

            CommonPreference.getInstance().setDsee(mContext, value);
        }
        if (value == 0) {
            label2 = getString(R.string.MBAPID_OPTDSEE_MENU2);
        } else {
            label2 = getString(R.string.MBAPID_OPTDSEE_MENU1);
        }
        visibleValue = label2;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                txtValue.setText(label2);
                txtValue.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);

                // Demo-mode counterpart of the rule in setMenuValueDseeHx. When DSEE shows its
                // MENU1 label, DSEE HX is stored as 0 and its row is relabelled, so both are never
                // shown as on together.
                if (CommonPreference.getInstance().isDemoMode(mContext)) {
                    // Update value on the DseeHx menu
                    int value = 0;
                    String label = "";
                    View popupView = mPopupView;
                    TextView txtDseeHx = (TextView) popupView.findViewById(R.id.menu_dsee_hx_value);
                    if (visibleValue.equals(getString(R.string.MBAPID_OPTDSEE_MENU1))) {
                        // DSEE is on, so DSEE HX is turned off
                        value = 0;
                        label = getString(R.string.MBAPID_OPTDSEEHX_MENU2);

                        CommonPreference.getInstance().setDseeHx(mContext, value);
                        // txtDseeHx is not null-checked. This assumes the popup also contains the
                        // DSEE HX value view.
                        txtDseeHx.setText(label);
                    }
                }
            }
        });
    }

    /**
     * Update gapless playback display item value
     *
     * @param valueStr
     *            setting value; "off" turns it off
     */
    private void updateGaplessPlayback(final String valueStr) {
        int value = 1;
        if (valueStr.equals("off")) {
            value = 0;
        }

        // In demo mode only the preference is written. Unlike DSEE, the menu row is not refreshed
        // here.
        if (CommonPreference.getInstance().isDemoMode(mContext)) {
            CommonPreference.getInstance().setGaplessPlayback(mContext, value);
        } else {
            final int setValue = value;

            // Send
            new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean ret = CommonControl.setSoundSettings(mContext, "gaplessPlayback", valueStr);

                    // A failed send is silent here. There is no toast and no refresh, and the
                    // preference keeps its old value.
                    if (ret == true) {

                        CommonPreference.getInstance().setGaplessPlayback(mContext, setValue);

                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                setMenuValueGaplessPlayback(valueStr);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    // Set display value for Gapless playback: private method
    private void setMenuValueGaplessPlayback(String valueStr) {
        final TextView txtValue = (TextView) mPopupView.findViewById(R.id.menu_gapless_playback_value);
        final ProgressBar progress = (ProgressBar) mPopupView.findViewById(R.id.menu_gapless_playback_processing);
        if (txtValue == null || progress == null) {
            return;
        }
        txtValue.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        // The value is resolved off the UI thread. Every view change inside is posted back through
        // mHandler.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                int value;
                final String label2;
                value = -1;
                new String();
                if (CommonPreference.getInstance().isDemoMode(mContext)) {
                    value = CommonPreference.getInstance().getGaplessPlayback(mContext);

                } else {
                    // Determine value stored from valueStr
                    if (valueStr.equals("auto")) {
                        value = 1;
                    } else if (valueStr.equals("off")) {
                        value = 0;
                    }

                    if (value == -1) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                            }
                        });
                        return;
                    }

                    CommonPreference.getInstance().setGaplessPlayback(mContext, value);
                }
                if (value == 0) {
                    label2 = getString(R.string.MBAPID_OPTGAPLESS_MENU2);
                } else {
                    label2 = getString(R.string.MBAPID_OPTGAPLESS_MENU1);
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        txtValue.setText(label2);
                        txtValue.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Update Tone Control Bypass value
     *
     * @param value
     *            0:"off" otherwise:"on"
     */
    private void updateToneControlBypass(final int value) {

        // In demo mode the tone control row is updated directly from the numeric value, with no
        // device round trip.
        if (CommonPreference.getInstance().isDemoMode(mContext)) {
            CommonPreference.getInstance().setToneControlBypass(mContext, value);
            updateToneControlMenu(value);
        } else {
            // Send
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String valueStr;
                    // The int is turned into the device string here. 0 maps to "off", and any
                    // other value maps to "on". The same int is stored once the send succeeds.
                    if (value == 0) {
                        valueStr = "off";
                    } else {
                        valueStr = "on";
                    }

                    boolean ret = false;
                    ret = CommonControl.setSoundSettings(mContext, "toneControlBypass", valueStr);

                    if (ret == true) {

                        CommonPreference.getInstance().setToneControlBypass(mContext, value);

                        final String soundValue = valueStr;
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                setMenuValueToneControlBypass(soundValue);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    // Set display value for Tone bypass: private method
    private void setMenuValueToneControlBypass(String valueStr) {
        // The popup may not exist when this is posted. In that case there is nothing to update.
        if (mPopupView == null) {
            return;
        }
        mMenuItemToneControlView = mPopupView.findViewById(R.id.menu_item_tone_control);

        // For model type 2 both the tone control row and the bypass row are hidden.
        if (CommonPreference.getInstance().getANAPSystemModelType(mContext) == 2) {
            mMenuItemToneControlView.setVisibility(View.GONE);
            mPopupView.findViewById(R.id.menu_item_tone_control_bypass).setVisibility(View.GONE);
        } else {
            final TextView txtValue = (TextView) mPopupView.findViewById(R.id.menu_tone_conrol_bypass_value);
            final ProgressBar progress = (ProgressBar) mPopupView
                    .findViewById(R.id.menu_tone_conrol_bypass_processing);
            if (txtValue == null || progress == null) {
                return;
            }
            TextView txtTone = (TextView) mPopupView.findViewById(R.id.txt_menu_item_tone_control);
            // Tone control is greyed out and made unclickable while the bypass value is being
            // resolved. updateToneControlMenu restores the state once the value is known.
            txtTone.setTextColor(this.getResources().getColor(R.color.white_10));
            mMenuItemToneControlView.setClickable(false);
            txtValue.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);

            if (txtValue != null) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int value;
                        value = -1;
                        if (CommonPreference.getInstance().isDemoMode(mContext)) {
                            value = CommonPreference.getInstance().getToneControlBypass(mContext);
                        } else {
                            // Determine value stored from valueStr
                            if (valueStr.equals("on")) {
                                value = 1;
                            } else if (valueStr.equals("off")) {
                                value = 0;
                            }

                            // When an unknown string is rejected, only the spinner is hidden. Tone
                            // control stays greyed and unclickable, because updateToneControlMenu
                            // is never reached.
                            if (value == -1) {

                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        progress.setVisibility(View.GONE);
                                    }
                                });
                                return;
                            }
                            CommonPreference.getInstance().setToneControlBypass(mContext, value);
                        }

                        final int runValue = value;

                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                updateToneControlMenu(runValue);
                            }
                        });
                    }

                });
                thread.start();
            }
        }
    }

    // Bypass 0 (off) shows the VALUE2 label and makes tone control white and clickable. Any other
    // value shows VALUE1 and greys tone control out. mMenuItemToneControlView must already have
    // been looked up, which setMenuValueToneControlBypass does.
    private void updateToneControlMenu(int value) {
        // Tone Control Bypass
        TextView txtTone = (TextView) mPopupView.findViewById(R.id.txt_menu_item_tone_control);
        final TextView txtValue = (TextView) mPopupView.findViewById(R.id.menu_tone_conrol_bypass_value);
        final ProgressBar progress = (ProgressBar) mPopupView.findViewById(R.id.menu_tone_conrol_bypass_processing);

        int color;
        String text;
        if (value == 0) {
            text = getString(R.string.MBAPID_BRWSOPTION_MENU3_VALUE2);
            color = getResources().getColor(R.color.white);
            mMenuItemToneControlView.setClickable(true);
        } else {
            text = getString(R.string.MBAPID_BRWSOPTION_MENU3_VALUE1);
            color = getResources().getColor(R.color.white_10);
            mMenuItemToneControlView.setClickable(false);
        }
        txtTone.setTextColor(color);
        txtValue.setText(text);
        txtValue.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    /**
     * Update Volume Normalization display item value
     *
     * @param valueStr
     *            setting value; "off" turns it off
     */
    private void updateVolumeNormalization(final String valueStr) {
        // As with DSEE, any string other than "off" is stored as 1.
        int value = 1;
        if (valueStr.equals("off")) {
            value = 0;
        }

        // In demo mode only the preference changes, and the row is not refreshed here.
        if (CommonPreference.getInstance().isDemoMode(mContext)) {
            CommonPreference.getInstance().setVolumeNormalization(mContext, value);
        } else {
            final int setValue = value;

            // Send
            new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean ret = CommonControl.setSoundSettings(mContext, "volumeNormalization", valueStr);

                    if (ret == true) {

                        CommonPreference.getInstance().setVolumeNormalization(mContext, setValue);

                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                setMenuValueVolumeNormalization(valueStr);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    // Set display value for Volume normalization: private method
    private void setMenuValueVolumeNormalization(String valueStr) {
        final TextView txtValue = (TextView) mPopupView.findViewById(R.id.menu_volume_normalization_value);
        final ProgressBar progress = (ProgressBar) mPopupView.findViewById(R.id.menu_volume_normalization_processing);
        if (txtValue == null || progress == null) {
            return;
        }
        txtValue.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                int value;
                final String label2;
                value = -1;
                new String();
                if (CommonPreference.getInstance().isDemoMode(mContext)) {
                    value = CommonPreference.getInstance().getVolumeNormalization(mContext);

                } else {
                    // Determine value stored from valueStr
                    if (valueStr.equals("off")) {
                        value = 0;
                    } else if (valueStr.equals("auto")) {
                        value = 1;
                    }

                    if (value == -1) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                            }
                        });
                        return;
                    }

                    CommonPreference.getInstance().setVolumeNormalization(mContext, value);
                }
                if (value == 0) {
                    label2 = getString(R.string.MBAPID_OPTVOLNORM_MENU2);
                } else {
                    label2 = getString(R.string.MBAPID_OPTVOLNORM_MENU1);
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        txtValue.setText(label2);
                        txtValue.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Update DSD Remastering display item value
     *
     * @param value
     *            0:"off" otherwise:"on"
     */
    private void updateDsdRemastering(final int value) {

        // In demo mode the value is stored as given, without being normalised to 0 or 1.
        if (CommonPreference.getInstance().isDemoMode(mContext)) {
            CommonPreference.getInstance().setDsdRemastering(mContext, value);
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String valueStr;
                    // 0 is sent as "off" and any other int as "on". The preference gets the
                    // original int, so for example 2 is sent as "on" but stored as 2.
                    if (value == 0) {
                        valueStr = "off";
                    } else {
                        valueStr = "on";
                    }

                    boolean ret = false;
                    ret = CommonControl.setSoundSettings(mContext, "dsdRemastering", valueStr);

                    if (ret == true) {

                        CommonPreference.getInstance().setDsdRemastering(mContext, value);

                        final String soundValue = valueStr;
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                setMenuValueDsdRemastering(soundValue);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    // Set display value for DSD remastering: private method
    private void setMenuValueDsdRemastering(String valueStr) {
        if (mPopupView == null) {
            return;
        }

        // The visibility rule here is the reverse of DSEE HX and tone bypass. The DSD remastering
        // row is shown only for model type 2 and hidden for every other model type.
        if (CommonPreference.getInstance().getANAPSystemModelType(mContext) != 2) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPopupView.findViewById(R.id.menu_item_dsd_remastering).setVisibility(View.GONE);
                }
            });

        } else {
            final TextView txtValue = (TextView) mPopupView.findViewById(R.id.menu_dsd_remastering_value);
            final ProgressBar progress = (ProgressBar) mPopupView.findViewById(R.id.menu_dsd_remastering_processing);
            if (txtValue == null || progress == null) {
                return;
            }

            // The switch to a spinner is posted rather than done directly, so it is queued behind
            // any UI work already pending on the handler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    txtValue.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                }
            });

            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Unlike the other rows there is no -1 sentinel. An unknown string falls
                    // through to 0, which is stored and shown as the off label.
                    int value = 0; // default
                    new String();
                    if (CommonPreference.getInstance().isDemoMode(mContext)) {
                        value = CommonPreference.getInstance().getDsdRemastering(mContext);

                    } else {
                        // Determine value stored from valueStr
                        if (valueStr.equals("off")) {
                            value = 0;
                        } else if (valueStr.equals("on")) {
                            value = 1;
                        }
                        CommonPreference.getInstance().setDsdRemastering(mContext, value);
                    }

                    final String label2;
                    if (value == 0) {
                        label2 = getString(R.string.MBAPID_PLAYOPTION_MENU8_VALUE2);
                    } else {
                        label2 = getString(R.string.MBAPID_PLAYOPTION_MENU8_VALUE1);
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            txtValue.setText(label2);
                            txtValue.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);
                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * Update Oversampling display item value
     *
     * @param value
     *            0:"normal" otherwise:"precision"
     */
    private void updateOversampling(final int value) {

        if (CommonPreference.getInstance().isDemoMode(mContext)) {
            CommonPreference.getInstance().setOversampling(mContext, value);
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String valueStr;
                    // Oversampling uses "normal" for 0 and "precision" for any other value. The
                    // original int is what gets stored.
                    if (value == 0) {
                        valueStr = "normal";
                    } else {
                        valueStr = "precision";
                    }
                    boolean ret = false;
                    ret = CommonControl.setSoundSettings(mContext, "oversampling", valueStr);

                    // setMenuValueOversampling is only reached after the device accepts the value.
                    // A failed send changes neither the preference nor the menu.
                    if (ret == true) {

                        CommonPreference.getInstance().setOversampling(mContext, value);

                        final String soundValue = valueStr;
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                setMenuValueOversampling(soundValue);
                            }
                        });
                    }
                }
            }).start();
        }
    }

}
