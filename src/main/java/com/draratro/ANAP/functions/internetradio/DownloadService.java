/*
 * Fills LogoCache with station logos for a list of ListRadioInfo passed in the intent under
 * "key_list_con_radio_array". Each request runs on the IntentService worker thread. Stations whose
 * logo is already cached are skipped, and the rest are fetched one by one and stored by service
 * name and station id.
 */
package com.draratro.ANAP.functions.internetradio;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.entity.ListRadioInfo;

/**
 * Extension class of IntentService. This IntentService creates the Bitmap from tha logo URL set in a list of ListRadioInfo. 
 * The acquired logos are stored in LogoCache.
 *
 */
public class DownloadService extends IntentService { 
    private ArrayList<ListRadioInfo> mArray = new ArrayList<ListRadioInfo>();

    /**
     * A failed fetch that took at least this long ends the whole loop.
     */
    private static final int TIMEOUT = (15 * 1000);// Timeout value [ms].

    /**
     * Constructor. 
     */
    public DownloadService() {
        super(DownloadService.class.getSimpleName());
    }  
 
    @Override
    protected void onHandleIntent(Intent intent) { 
        try { 
            // A failing cast or read ends the request with nothing cached; a missing extra gives
            // null and is skipped below.
            mArray = (ArrayList<ListRadioInfo>)intent.getSerializableExtra("key_list_con_radio_array");
        } catch (Exception e) {
            return; 
        } 
 
        if (mArray!=null) { 
 
            int length = mArray.size(); 
 
            LogoCache cache = LogoCache.getInstance(); 
 
            for (int i = 0; i < length; i++) { 
 
                final ListRadioInfo info = mArray.get(i); 

                String service = info.getServiceName(); 

                String stationId = info.getStationId(); 

                Bitmap bitmap = cache.getLogo(service, stationId);

                if (bitmap != null)
                    continue; 
                long start= System.currentTimeMillis(); // Start time 
                Bitmap bitmapNew = info.getLogo(this);
                
                long end= System.currentTimeMillis(); // End time 
                long msec = (end - start);

                if (bitmapNew != null) {
                    cache.setLogo(service, stationId, bitmapNew);
                } else {
                    // Only a null result that took 15000 ms or more stops the loop. For example, a
                    // failure after 16000 ms skips all remaining stations, while one after 2000 ms
                    // moves on to the next.
                    if (TIMEOUT <= msec) { 
                        break;
                    }
                }
            } 
        } 

    }

}
