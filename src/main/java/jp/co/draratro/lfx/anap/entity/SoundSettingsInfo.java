/*
 * Holds sound setting values: bass and treble levels as ints, and the other options as strings,
 * with plain getters and setters. The constructor calls clear(), which sets both ints to 0 and
 * every string to "". A getter therefore returns null only after a setter was given null.
 */
package jp.co.draratro.lfx.anap.entity;

public class SoundSettingsInfo {

    /**
     * Tone levels are stored as given. No range is checked here, and 0 is the value clear() sets.
     */
    private int toneControlBass;
    private int toneControlTreble;
    /**
     * The option values are kept as raw strings with no parsing or validation, so callers decide
     * what the text means.
     */
    private String dseeHx;
    private String dsee;
    private String dsdRemastering;
    private String oversampling;
    private String gaplessPlayback;
    private String toneControlBypass;
    private String volumeNormalization;

    public String getDseeHx() {
        return dseeHx;
    }

    public void setDseeHx(String dseeHx) {
        this.dseeHx = dseeHx;
    }

    public String getDsee() {
        return dsee;
    }

    public void setDsee(String dsee) {
        this.dsee = dsee;
    }

    public String getDsdRemastering() {
        return dsdRemastering;
    }

    public void setDsdRemastering(String dsdRemastering) {
        this.dsdRemastering = dsdRemastering;
    }

    public String getOversampling() {
        return oversampling;
    }

    public void setOversampling(String oversampling) {
        this.oversampling = oversampling;
    }

    public String getGaplessPlayback() {
        return gaplessPlayback;
    }

    public void setGaplessPlayback(String gaplessPlayback) {
        this.gaplessPlayback = gaplessPlayback;
    }

    public int getToneControlBass() {
        return toneControlBass;
    }

    public void setToneControlBass(int toneControlBass) {
        this.toneControlBass = toneControlBass;
    }

    public int getToneControlTreble() {
        return toneControlTreble;
    }

    public void setToneControlTreble(int toneControlTreble) {
        this.toneControlTreble = toneControlTreble;
    }

    public String getToneControlBypass() {
        return toneControlBypass;
    }

    public void setToneControlBypass(String toneControlBypass) {
        this.toneControlBypass = toneControlBypass;
    }

    public String getVolumeNormalization() {
        return volumeNormalization;
    }

    public void setVolumeNormalization(String volumeNormalization) {
        this.volumeNormalization = volumeNormalization;
    }

    public SoundSettingsInfo() {
        clear();
    }

    /**
     * Resets all nine fields and can be called again to reuse an instance. This is the same reset
     * the constructor performs.
     */
    public void clear() {
        dseeHx = "";
        dsee = "";
        dsdRemastering = "";
        oversampling = "";
        gaplessPlayback = "";
        toneControlBass = 0;
        toneControlTreble = 0;
        toneControlBypass = "";
        volumeNormalization = "";
    }
}
