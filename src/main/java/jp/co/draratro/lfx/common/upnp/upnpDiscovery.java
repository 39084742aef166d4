/*
 * Turns status changes from the control point into calls on registered discovery listeners.
 * Listeners are held in registration order without duplicates, and onChangeStatus calls each one
 * with the method chosen by the status code.
 */
package jp.co.draratro.lfx.common.upnp;

import java.util.ArrayList;

import jp.co.draratro.lfx.common.upnp.controlpoint.upnpCp;

public final class upnpDiscovery extends upnpCp
{

    private ArrayList<upnpDiscoveryListener> listener = null;

    public upnpDiscovery()
    {
        this.listener = new ArrayList<upnpDiscoveryListener>();
    }

    /**
     * Returns false for a listener already registered, so each listener is notified once per
     * status change.
     */
    public boolean addDiscoveryListener(final upnpDiscoveryListener discoveryListener)
    {
        boolean ret = false;

        if(listener != null)
        {
            if(!listener.contains(discoveryListener))
            {
                listener.add(discoveryListener);
                ret = true;
            }
        }
        return ret;
    }


    public void removeDiscoveryListener(final upnpDiscoveryListener discoveryListener)
    {
        if(listener != null)
        {
            listener.remove(discoveryListener);
        }
    }

    @Override
    public void onChangeStatus(final int status, final String uuid)
    {
        if(listener != null)
        {
            // Listeners are called from a copy, so one may remove itself inside its callback.
            final ArrayList<upnpDiscoveryListener> snapshot = new ArrayList<upnpDiscoveryListener>(listener);
            final int listNums = snapshot.size();

            for(int i = 0; i < listNums ; i++)
            {
                final upnpDiscoveryListener tmp = snapshot.get(i);
                // Status 0 and 2 both report the uuid as lost, 1 reports it found, 3 and 4 report
                // an M-SEARCH start and end with true and false, and any other code calls nothing.
                switch(status)
                {
                case 0:
                    tmp.onDiscoveryLost(uuid);
                    break;

                case 1:
                    tmp.onDiscoveryFound(uuid);
                    break;

                case 2:
                    tmp.onDiscoveryLost(uuid);
                    break;

                case 3:
                    tmp.onMSearchStatus(true);
                    break;

                case 4:
                    tmp.onMSearchStatus(false);
                    break;

                default:
                    break;
                }
            }
        }
    }

}
