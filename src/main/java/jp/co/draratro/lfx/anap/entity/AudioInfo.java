package jp.co.draratro.lfx.anap.entity;

/**
 * Playing Controlの各種情報を管理するデータクラス
 *
 */
public class AudioInfo implements java.io.Serializable {

    /**
     * All five fields start null and are stored without parsing or checks, so a getter returns
     * null until its setter runs.
     */
    private String mCodec; // コーデック名
    private String mFrequency; // サンプリングレート
    private String mBitRate; // ビットレート
    private String mBandWidth; // バンド幅
    /**
     * Holds any extra text that fits none of the fields above.
     */
    private String mDesc; // その他の情報

    /**
     * コーデック名を保持
     *
     * @param codec コーデック名
     */
    public final void setCodec(String codec) {
        mCodec = codec;
    }

    /**
     * コーデック名を取得
     *
     * @return コーデック名
     */
    public final String getCodec() {
        return mCodec;
    }

    /**
     * サンプリングレートを保持
     *
     * @param freq サンプリングレート
     */
    public final void setFrequency(String freq) {
        mFrequency = freq;
    }

    /**
     * サンプリングレートを取得
     *
     * @return サンプリングレート
     */
    public final String getFrequency() {
        return mFrequency;
    }

    /**
     * ビットレートを保持
     *
     * @param rate ビットレート
     */
    public final void setBitRate(String rate) {
        mBitRate = rate;
    }

    /**
     * ビットレートを取得
     *
     * @return ビットレート
     */
    public final String getBitRate() {
        return mBitRate;
    }

    /**
     * バンド幅を保持
     *
     * @param bandWidth バンド幅
     */
    public final void setBandWidth(String bandWidth) {
        mBandWidth = bandWidth;
    }

    /**
     * バンド幅を取得
     *
     * @return バンド幅
     */
    public final String getBandWidth() {
        return mBandWidth;
    }

    /**
     * その他情報を保持
     *
     * @param desc その他情報
     */
    public final void setDesc(String desc) {
        mDesc = desc;
    }

    /**
     * その他情報を取得
     *
     * @return その他情報
     */
    public final String getDesc() {
        return mDesc;
    }

}
