/*
 * Sends the UPnP RemoteUIServer GetCompatibleUIs SOAP action by HTTP POST and pulls the UIListing
 * text out of the reply. It can also pick one UI entry out of a uilist XML string. sendAction
 * builds the envelope with escape, posts it through the inherited sendTcpRequest, keeps the body
 * in httpRes on status 200 and hands it to parse. parse descends Envelope, Body,
 * GetCompatibleUIsResponse and UIListing one depth at a time through nested helpers, and
 * getUIListing follows the same pattern for uilist, ui and protocol, filling a uiItem. Each helper
 * advances one shared XmlPullParser and returns with it on its own end tag, so the caller's next()
 * resumes right after that element.
 */
package jp.co.draratro.lfx.common.upnp.soapaction.RemoteUIServer;

import android.util.Xml;
import android.webkit.URLUtil;

import com.draratro.ANAP.framework.util.DevLog;

import java.io.StringReader;
import java.util.HashMap;

import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.common.upnp.http.httpComOperate;
import jp.co.draratro.lfx.common.upnp.upnpService;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Each instance targets one control URL fixed at construction, and sendAction may be called
 * repeatedly on it.
 */
public final class GetCompatibleUIs extends httpComOperate {

    private static final String TAG = "GetCompatibleUIs";

    private String url = "";

    /**
     * Holds the body of the last 200 reply, is emptied on any other status, and is left unchanged
     * when the URL fails the http check.
     */
    private String httpRes = "";

    public GetCompatibleUIs(final String url) {
        super("POST", "");
        this.url = url;
    }

    public GetCompatibleUIs(final String ip, final String port, final String uri) {
        super("POST", "");
        this.url = "http://" + ip + ":" + port + uri;
    }

    /**
     * Joins the owning device's base URL and the service's control URL with no separator added
     * between them.
     */
    public GetCompatibleUIs(final upnpService service) {
        super("POST", "");
        this.url = service.nodeOwner.baseURL + service.controlURL;
    }

    /**
     * Returns the UIListing text. It returns an empty string when the URL is not plain http, the
     * status is not 200 or the reply has no UIListing, and the getters below then give the
     * details.
     */
    public String sendAction(final String InputDeviceProfile, final String UIFilter) {
        String rc = "";
        // https URLs fail this check as well, so nothing is sent and an empty string is returned.
        if (URLUtil.isHttpUrl(url)) {
            setUrl(url);
            // Headers are cleared first so that each call starts with only the two fields added
            // here.
            clearHeaderFields();
            addHeaderField("Content-Type", "text/xml; charset=\"utf-8\"");
            addHeaderField("SOAPACTION",
                    "\"urn:schemas-upnp-org:service:RemoteUIServer:1#GetCompatibleUIs\"");
            // Both arguments go through escape because they are placed as element text; an XML
            // device profile is therefore sent as escaped text, not as child elements.
            final StringBuilder res = sendTcpRequest("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n"
                    + "  <s:Body>\n"
                    + "    <u:GetCompatibleUIs xmlns:u=\"urn:schemas-upnp-org:service:RemoteUIServer:1\">\n"
                    + "      <InputDeviceProfile>" + escape(InputDeviceProfile)
                    + "</InputDeviceProfile>\n" + "      <UIFilter>" + escape(UIFilter)
                    + "</UIFilter>\n" + "    </u:GetCompatibleUIs>\n" + "  </s:Body>\n"
                    + "</s:Envelope>\n");
            // Only a 200 reply is parsed, and the body is stored first because parse reads it from
            // httpRes.
            if (getLastStatusCode() == 200) {
                httpRes = res.toString();
                rc = parse();
            } else {
                DevLog.d(TAG, "http status failed : " + getLastStatusCode());
                httpRes = "";
            }
        }
        return rc;
    }

    /**
     * Replaces the five XML special characters with entity references and copies every other
     * character; for example a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
     */
    public String escape(final String s) {
        final StringBuilder buf = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            if (c == '<') {
                buf.append("&lt;");
            } else if (c == '>') {
                buf.append("&gt;");
            } else if (c == '&') {
                buf.append("&amp;");
            } else if (c == '\"') {
                buf.append("&quot;");
            } else if (c == '\'') {
                buf.append("&apos;");
            } else {
                buf.append(c);
            }
        }
        return buf.length() > 0 ? buf.toString() : "";
    }

    /**
     * Builds a device profile document with one protocol element; for example 3 and HTTP give
     * <maxHoldUI>3</maxHoldUI><protocol shortName="HTTP"/> inside the deviceprofile root.
     */
    public String createInputDeviceProfile(final int maxHoldUI, final String shortName) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<deviceprofile xmlns=\"urn:schemas-upnp-org:remoteui:devprofile-1-0\" "
                + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
                + "xsi:schemaLocation=\"urn:schemas-upnp-org:remoteui:devprofile-1-0 DeviceProfile.xsd\">"
                + "<maxHoldUI>" + maxHoldUI + "</maxHoldUI>"
                + "<protocol shortName=\"" + shortName + "\"/></deviceprofile>";
    }

    /**
     * These getters pass through the status, message and header values that the parent class
     * recorded for the most recent request.
     */
    public int getLastHttpStatus() {
        return getLastStatusCode();
    }

    public String getLastHttpMessage() {
        return getLastMessage();
    }

    public String getLastHttpResponseHeaderField(final String parm) {
        return getLastHttpHeaderField(parm);
    }

    /**
     * Returns the raw SOAP reply of the last call, or an empty string if that call did not get a
     * 200.
     */
    public String getLastHttpResponseBody() {
        return httpRes;
    }

    /**
     * Analyzes the UIListing of the argument, in order to return uiID, name, and uri if they exist
     * by means of the third argument ui, the function returns true. Otherwise, it returns false.
     *
     * @param manifest argument to be analyzed
     * @param shortName Short name of the protocol to extract
     * @param ui Change contents of the parameter on successful analysis
     * @return analysis result
     */
    public boolean getUIListing(final String manifest, final String shortName, HashMap<String, String> ui) {
        boolean rc = true;
        StringReader sr = new StringReader(manifest);
        XmlPullParser xpp = Xml.newPullParser();
        // cui collects the fields of the ui being read, and wanted lets parseUi see when the
        // requested protocol has already been recorded.
        uiItem cui = new uiItem();
        cui.wanted = shortName;
        int event;
        try {
            xpp.setInput(sr);
            event = xpp.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // Only a uilist root element is searched, so any other root leaves cui empty and
                // the method returns false.
                if (event == XmlPullParser.START_TAG && xpp.getDepth() == 1
                        && xpp.getName().equals("uilist")) {
                    while (event != XmlPullParser.END_DOCUMENT
                            && !(event == XmlPullParser.END_TAG && xpp.getDepth() == 1
                                    && (xpp.getName().equals("uilist")))) {
                        if (event == XmlPullParser.START_TAG && xpp.getDepth() == 2
                                && xpp.getName().equals("ui")) {
                            // parseUi returns with the parser on this ui's end tag, so the
                            // following next() moves on to the next sibling.
                            this.parseUi(xpp, 2, cui);
                            // A ui whose protocol does not match is cleared while wanted is kept.
                            // The first match stops this loop, and the outer break then ends
                            // parsing.
                            if (!cui.shortName.equals(shortName)) {
                                cui.clear();
                            } else {
                                break;
                            }
                        }
                        event = xpp.next();
                    }
                    break;
                }
                event = xpp.next();
            }
        } catch (XmlPullParserException e) {
            DevLog.d(TAG, e.toString());
        } catch (Exception e) {
            DevLog.d(TAG, e.toString());
        } finally {
            Common.close(sr);
        }
        // The map is changed only on success; for example a matching ui with an empty uri returns
        // false and leaves ui untouched.
        if (cui.uiID.length() > 0 && cui.name.length() > 0 && cui.uri.length() > 0) {
            ui.clear();
            ui.put("uiID", cui.uiID);
            ui.put("name", cui.name);
            ui.put("uri", cui.uri);
        } else {
            rc = false;
        }
        return rc;
    }

    /**
     * Reads the uiID, name and protocol children at depth+1, starting on the ui start tag and
     * stopping on its end tag at depth.
     */
    private void parseUi(final XmlPullParser xpp, final int depth, final uiItem ui) {
        try {
            int event = xpp.getEventType();
            while (event != XmlPullParser.END_DOCUMENT
                    && !(event == XmlPullParser.END_TAG && xpp.getDepth() == depth && (xpp.getName()
                            .equals("ui")))) {
                if (xpp.getDepth() == depth + 1 && event == XmlPullParser.START_TAG) {
                    if (xpp.getName().equals("uiID")) {
                        ui.uiID = getTagText(xpp, depth + 1, "uiID");
                    } else if (xpp.getName().equals("name")) {
                        ui.name = getTagText(xpp, depth + 1, "name");
                    } else if (xpp.getName().equals("protocol")) {
                        String shortName = xpp.getAttributeValue(null, "shortName");
                        // A fresh uiItem still moves the parser to that protocol's end tag while
                        // the recorded uri and short name stay as they are.
                        if (ui.shortName.length() > 0 && ui.shortName.equals(ui.wanted)) {
                            // The wanted protocol was already read; later ones are only skipped.
                            parseProtocol(xpp, depth + 1, new uiItem());
                        } else {
                            // A missing or empty shortName attribute keeps the previous short
                            // name, but uri is still reset and read again from this protocol.
                            if (shortName != null && shortName.length() > 0) {
                                ui.shortName = shortName;
                            }
                            ui.uri = "";
                            parseProtocol(xpp, depth + 1, ui);
                        }
                    }
                }
                event = xpp.next();
            }
        } catch (XmlPullParserException e) {
            DevLog.d(TAG, e.toString());
        } catch (Exception e) {
            DevLog.d(TAG, e.toString());
        }
    }

    /**
     * Sets ui.uri from a uri child one level down; with several uri children the last one wins,
     * and with none, uri stays as the caller left it.
     */
    private void parseProtocol(final XmlPullParser xpp, final int depth, final uiItem ui) {
        try {
            int event = xpp.getEventType();
            while (event != XmlPullParser.END_DOCUMENT
                    && !(event == XmlPullParser.END_TAG && xpp.getDepth() == depth && (xpp.getName()
                            .equals("protocol")))) {
                if (xpp.getDepth() == depth + 1 && event == XmlPullParser.START_TAG
                        && xpp.getName().equals("uri")) {
                    ui.uri = getTagText(xpp, depth + 1, "uri");
                }
                event = xpp.next();
            }
        } catch (XmlPullParserException e) {
            DevLog.d(TAG, e.toString());
        } catch (Exception e) {
            DevLog.d(TAG, e.toString());
        }
    }

    /**
     * Any failure is logged and returns what was found before it, usually an empty string.
     */
    private String parse() {
        String ret = "";
        StringReader sr = new StringReader(httpRes);
        XmlPullParser xpp = Xml.newPullParser();
        int event;
        try {
            xpp.setInput(sr);
            event = xpp.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && xpp.getDepth() == 1
                        && xpp.getName().equals("Envelope")) {
                    while (event != XmlPullParser.END_DOCUMENT
                            && !(event == XmlPullParser.END_TAG && xpp.getDepth() == 1 && (xpp
                                    .getName().equals("Envelope")))) {
                        // If the Envelope holds more than one Body, the last one read decides the
                        // result.
                        if (event == XmlPullParser.START_TAG && xpp.getDepth() == 2
                                && xpp.getName().equals("Body")) {
                            ret = this.parseBody(xpp, 2);
                        }
                        event = xpp.next();
                    }
                    break;
                }
                event = xpp.next();
            }
        } catch (XmlPullParserException e) {
            DevLog.d(TAG, e.toString());
        } catch (Exception e) {
            DevLog.d(TAG, e.toString());
        } finally {
            Common.close(sr);
        }
        return ret;
    }

    /**
     * Expects to start on the Body start tag at depth and scans its direct children at depth+1.
     */
    private String parseBody(final XmlPullParser xpp, final int depth) {
        String ret = "";
        try {
            int event = xpp.getEventType();
            while (event != XmlPullParser.END_DOCUMENT
                    && !(event == XmlPullParser.END_TAG && xpp.getDepth() == depth && (xpp.getName()
                            .equals("Body")))) {
                if (xpp.getDepth() == depth + 1 && event == XmlPullParser.START_TAG
                        && xpp.getName().equals("GetCompatibleUIsResponse")) {
                    ret = this.parseGetCompatibleUIsResponse(xpp, depth + 1);
                }
                event = xpp.next();
            }
        } catch (XmlPullParserException e) {
            DevLog.d(TAG, e.toString());
        } catch (Exception e) {
            DevLog.d(TAG, e.toString());
        }
        return ret;
    }

    private String parseGetCompatibleUIsResponse(final XmlPullParser xpp, final int depth) {
        String ret = "";
        try {
            int event = xpp.getEventType();
            while (event != XmlPullParser.END_DOCUMENT
                    && !(event == XmlPullParser.END_TAG
                            && xpp.getDepth() == depth && (xpp.getName().equals(
                            "GetCompatibleUIsResponse")))) {
                if (xpp.getDepth() == depth + 1 && event == XmlPullParser.START_TAG
                        && xpp.getName().equals("UIListing")) {
                    // The parser decodes entity references in text, so an escaped listing comes
                    // back as plain XML markup.
                    ret = this.getTagText(xpp, depth + 1, "UIListing");
                }
                event = xpp.next();
            }
        } catch (XmlPullParserException e) {
            DevLog.d(TAG, e.toString());
        } catch (Exception e) {
            DevLog.d(TAG, e.toString());
        }
        return ret;
    }

    /**
     * Starts on the tag's start event and returns the first non-whitespace text at that same
     * depth, since text directly inside an element is reported at the element's depth. It stops at
     * the matching end tag with an empty string for an empty element. After a text hit the parser
     * stays on that text, and the caller's loop reads on to the end tag.
     */
    private String getTagText(final XmlPullParser xpp, final int depth, final String tagName) {
        String ret = "";
        int event;
        try {
            event = xpp.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (xpp.getDepth() == depth) {
                    if (event == XmlPullParser.END_TAG && xpp.getName().equals(tagName)) {
                        break;
                    } else if (event == XmlPullParser.TEXT && !xpp.isWhitespace()) {
                        ret = xpp.getText();
                        break;
                    }
                }
                event = xpp.next();
            }
        } catch (XmlPullParserException e) {
            DevLog.d(TAG, e.toString());
        } catch (Exception e) {
            DevLog.d(TAG, e.toString());
        }
        return ret;
    }

    /**
     * Fields start as empty strings, so the length and equals checks in getUIListing and parseUi
     * do not meet null.
     */
    private class uiItem {
        String uiID = "";

        String name = "";

        String shortName = "";

        String uri = "";

        // Short name of the protocol being looked for; clear() leaves it as is.
        String wanted = "";

        void clear() {
            uiID = "";
            name = "";
            shortName = "";
            uri = "";
        }
    }
}
