/*
 * Round-trips the intent through a Parcel, then hands that copy to Robolectric's startService.
 */
package host;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** Android hands a started service a copy of the intent, parcelled when startService is called. */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowStartService extends ShadowContextImpl {
    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        Parcel p = Parcel.obtain();
        service.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return super.startService(copy);
    }
}
