/*
 * Backs the NDEF Tag that tag() builds.
 */
package host;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

/** Stand-in for an NDEF tag touched to the phone: it keeps the message written to it. */
public final class NfcTag extends INfcTag.Default {
    public NdefMessage message;
    public boolean writable = true;
    public int maxSize = 137;

    public Tag tag() {
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        Tag tag = new Tag(new byte[] {4, 1, 2, 3}, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 1, 0, this);
        // Robolectric's shadow of Ndef.connect() does not record the connection on the tag
        tag.setConnectedTechnology(TagTechnology.NDEF);
        return tag;
    }

    @Override
    public boolean isNdef(int handle) {
        return true;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }

    @Override
    public int ndefWrite(int handle, NdefMessage msg) {
        // Always succeeds, ignoring writable and maxSize, whereas a real read-only or full tag
        // reports an error.
        message = msg;
        return 0;
    }
}
