/*
 * Holds one device icon's size, colour depth, MIME type and URL.
 */
package jp.co.draratro.lfx.common.upnp;

public class upnpIcon
{
    public int width = 0;
    public int height = 0;
    public int depth = 0;
    public String mimetype = "";
    public String url = "";
}
