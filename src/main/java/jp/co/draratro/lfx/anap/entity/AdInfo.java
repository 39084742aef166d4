package jp.co.draratro.lfx.anap.entity;

/**
 * Both URLs start as empty strings, so getters return "" until set, but a setter given null stores
 * null as is.
 */
public class AdInfo {

    private String mIconUrl = "";
    private String mLinkUrl = "";

    /**
     * 広告のアイコン画像のURLをセット
     * @param url  広告のアイコン画像のURL
     */
    public void setIconUrl(String url) {
        mIconUrl = url;
    }

    /**
     * 広告のアイコン画像のURLを取得
     * @return　広告のアイコン画像のURL
     */
    public String getIconUrl() {
        return mIconUrl;
    }

    /**
     * 広告をクリックしたときに遷移するブラウザのURLをセット
     * @param url 広告をクリックしたときに遷移するブラウザのURL
     */
    public void setLinkUrl(String url) {
        mLinkUrl = url;
    }

    /**
     * 広告をクリックしたときに遷移するブラウザのURLを取得
     * @return 広告をクリックしたときに遷移するブラウザのURL
     */
    public String getLinkUrl() {
        return mLinkUrl;
    }

}
