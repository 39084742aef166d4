/*
 * Carries the outcome of a device registration: a result code starting at -1, a registered flag
 * starting false and a PIN code starting as an empty string, each with a final getter and setter.
 */
package jp.co.draratro.lfx.anap.entity;

public class RegisterDeviceInfo {

    private int mResult = -1;
    private boolean mIsRegistered = false;
    private String mPinCode = "";

    public final void setResult(final int result) {
        mResult = result;
    }

    public final int getResult() {
        return mResult;
    }

    public final void setIsRegistered(final boolean isRegistered) {
        mIsRegistered = isRegistered;
    }

    public final boolean getIsRegistered() {
        return mIsRegistered;
    }

    public final void setPinCode(final String pinCode) {
        mPinCode = pinCode;
    }

    public final String getPinCode() {
        return mPinCode;
    }
}
