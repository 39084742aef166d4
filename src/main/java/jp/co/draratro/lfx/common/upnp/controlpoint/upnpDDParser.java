/*
 * Parses a UPnP device description XML string, taken from an ssdpEvent, into the upnpNode's root
 * device and into some of the node's own fields, using an Android XmlPullParser. parse() finds the
 * root element and its device child, then parseDevice walks the device's children and hands
 * iconList, serviceList, deviceList and two vendor info blocks to helpers, which recurse into
 * parseDevice for embedded devices. All helpers share one parser cursor: each starts on the
 * current START_TAG, advances to its matching END_TAG at a known depth and returns there, so the
 * caller's next() continues after that element. Parse errors are caught in each helper, keeping
 * whatever was filled so far, and node.getDD is set once parsing ends or is skipped.
 */
package jp.co.draratro.lfx.common.upnp.controlpoint;

import android.util.Xml;

import java.io.StringReader;

import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.common.upnp.upnpDevice;
import jp.co.draratro.lfx.common.upnp.upnpIcon;
import jp.co.draratro.lfx.common.upnp.upnpNode;
import jp.co.draratro.lfx.common.upnp.upnpService;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The node receives every result and the event supplies the XML; both are fixed at construction.
 */
class upnpDDParser {
    private ssdpEvent     event = null;
    private upnpNode node  = null;

    upnpDDParser(upnpNode node,ssdpEvent event) {
        this.event = event;
        this.node = node;
    }

    public void parse() {
        // Skips parsing when an input is missing, when getDD shows the node was already handled,
        // or when the description status is 0 or 3; getDD is still set, so any later call also
        // returns here at once.
        if(event == null || node == null || node.getDD || node.getDescriptionStatus() == 0 || node.getDescriptionStatus() == 3) {
            node.getDD = true;
            return;
        }
        // An empty description is marked with status 0, which also makes any later parse() return
        // early through the check above.
        if(event.deviceDescription.length() == 0) {
            // device.xmlが空の場合
            node.setDescriptionStatus(0);
            node.getDD = true;
            return;
        }
        StringReader sr = null;
        XmlPullParser xpp = Xml.newPullParser();
        try {
            sr = new StringReader(event.deviceDescription);
            xpp.setInput(sr);
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Depths follow XmlPullParser, where the outermost element has depth 1: root is 1,
                // its device child 2 and the device's fields 3.
                if(eventType == XmlPullParser.START_TAG && xpp.getDepth() == 1 && xpp.getName().equals("root")) {
                    // rootタグの検索成功。
                    while(eventType != XmlPullParser.END_DOCUMENT) {
                        // Leaving root ends the scan; only device elements directly under root are
                        // parsed, and other children are stepped over.
                        if (eventType == XmlPullParser.END_TAG && xpp.getDepth() == 1 && xpp.getName().equals("root")) {
                            break;
                        }
                        // parseDevice starts on this START_TAG and returns on the matching
                        // END_TAG, so the next() below resumes after the device; a second device
                        // under root would be parsed into the same rootDev.
                        if (eventType == XmlPullParser.START_TAG && xpp.getDepth() == 2 && xpp.getName().equals("device")) {
                            // deviceタグの検索成功。
                            parseDevice(xpp, node.rootDev, 2);
                        }
                        eventType = xpp.next();
                    }
                    // Stops the outer loop once root is closed, so nothing after root is read.
                    break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // noop.
        } catch (Exception e) {
            // noop.
        } finally {
            // Placed in finally so getDD is set and the reader is passed to Common.close even
            // after a parse error.
            node.getDD = true;
            Common.close(sr);
        }
    }

    /**
     * Fills device from the children of the device element whose START_TAG is the current event at
     * the given depth; only direct children at depth + 1 are matched, so fields of nested devices
     * are not copied into this one. Returns on the device's END_TAG or, after an exception,
     * wherever the parser stopped.
     */
    private void parseDevice(XmlPullParser xpp, upnpDevice device, int depth) {
        try {
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.END_TAG && xpp.getDepth() == depth && xpp.getName().equals("device")) {
                    return;
                }
                // Each getTagText call leaves the parser on the element's text or on its END_TAG
                // at depth + 1, which does not match the device END_TAG check above, so the loop
                // simply moves on.
                if (eventType == XmlPullParser.START_TAG && xpp.getDepth() == depth + 1) {
                    if (xpp.getName().equals("UDN")) {
                        device.UDN = getTagText(xpp, depth + 1, "UDN");
                    } else if (xpp.getName().equals("deviceType")) {
                        device.deviceType = getTagText(xpp, depth + 1, "deviceType");
                    } else if (xpp.getName().equals("friendlyName")) {
                        device.friendlyName = getTagText(xpp, depth + 1, "friendlyName");
                    } else if (xpp.getName().equals("manufacturer")) {
                        device.manufacturer = getTagText(xpp, depth + 1, "manufacturer");
                    } else if (xpp.getName().equals("manufacturerURL")) {
                        device.manufacturerURL = getTagText(xpp, depth + 1, "manufacturerURL");
                    } else if (xpp.getName().equals("modelName")) {
                        device.modelName = getTagText(xpp, depth + 1, "modelName");
                    } else if (xpp.getName().equals("modelDescription")) {
                        device.modelDescription = getTagText(xpp, depth + 1, "modelDescription");
                    } else if (xpp.getName().equals("modelNumber")) {
                        device.modelNumber = getTagText(xpp, depth + 1, "modelNumber");
                    } else if (xpp.getName().equals("modelURL")) {
                        device.modelURL = getTagText(xpp, depth + 1, "modelURL");
                    } else if (xpp.getName().equals("serialNumber")) {
                        device.serialNumber = getTagText(xpp, depth + 1, "serialNumber");
                    } else if (xpp.getName().equals("presentationURL")) {
                        device.presentationURL = getTagText(xpp, depth + 1, "presentationURL");
                    } else if (xpp.getName().equals("iconList")) {
                        parseIconList(xpp, device, depth + 1);
                    } else if (xpp.getName().equals("serviceList")) {
                        parseServiceList(xpp, device, depth + 1);
                    } else if (xpp.getName().equals("deviceList")) {
                        // Embedded devices and both vendor blocks are read only when
                        // isRootDevice() is true; otherwise their elements, being deeper than
                        // depth + 1, pass through this loop without matching.
                        if (device.isRootDevice()) {
                            parseDeviceList(xpp, device, depth + 1);
                        }
                    } else if (xpp.getName().equals("X_ScalarWebAPI_DeviceInfo")) {
                        if (device.isRootDevice()) {
                            // The vendor blocks write to the node, not to device.
                            parseScalarWebAPIDeviceInfo(xpp, depth + 1);
                        }
                    } else if (xpp.getName().equals("X_HAP_DeviceInfo")) {
                        if (device.isRootDevice()) {
                            parseHapDeviceInfo(xpp, depth + 1);
                        }
                    }
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // noop.
        } catch (Exception e) {
            // noop.
        }
    }

    /**
     * Collects icons: iconList is the current START_TAG at depth, each icon sits at depth + 1 and
     * its fields at depth + 2, which is 3, 4 and 5 for a root device. An icon is added to
     * device.iconList only when its END_TAG is reached, so one cut off by end of document is
     * dropped.
     */
    private void parseIconList(XmlPullParser xpp, upnpDevice device, int depth) {
        try {
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.END_TAG && xpp.getDepth() == depth && xpp.getName().equals("iconList")) {
                    return;
                }
                if (xpp.getDepth() == depth + 1 && eventType == XmlPullParser.START_TAG && xpp.getName().equals("icon")) {
                    upnpIcon icon = new upnpIcon();
                    // iconタグの検索成功。
                    eventType = xpp.getEventType();
                    while (true) {
                        if (eventType == XmlPullParser.END_DOCUMENT) {
                            break;
                        }
                        if (eventType == XmlPullParser.END_TAG && xpp.getDepth() == depth + 1 && xpp.getName().equals("icon")) {
                            device.iconList.add(icon);
                            break;
                        }
                        if (eventType == XmlPullParser.START_TAG && xpp.getDepth() == depth + 2) {
                            if (xpp.getName().equals("width")) {
                                // parseInt throws NumberFormatException on empty or non-numeric
                                // text; the catch below then ends the whole list scan, neither
                                // this icon nor later ones are added, and parseDevice continues
                                // from the parser's current position.
                                icon.width = Integer.parseInt(getTagText(xpp, depth + 2, "width"));
                            } else if (xpp.getName().equals("height")) {
                                icon.height = Integer.parseInt(getTagText(xpp, depth + 2, "height"));
                            } else if (xpp.getName().equals("depth")) {
                                icon.depth = Integer.parseInt(getTagText(xpp, depth + 2, "depth"));
                            } else if (xpp.getName().equals("mimetype")) {
                                icon.mimetype = getTagText(xpp, depth + 2, "mimetype");
                            } else if (xpp.getName().equals("url")) {
                                icon.url = getTagText(xpp, depth + 2, "url");
                            }
                        }
                        eventType = xpp.next();
                    }
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // noop.
        } catch (Exception e) {
            // noop.
        }
    }

    /**
     * Same pattern as parseIconList: each upnpService is built with the node and its owning device
     * and added to device.serviceList only at its END_TAG, with every field kept as the raw string
     * from the XML.
     */
    private void parseServiceList(XmlPullParser xpp, upnpDevice device, int depth) {
        try {
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.END_TAG && xpp.getDepth() == depth && xpp.getName().equals("serviceList")) {
                    return;
                }
                if(xpp.getDepth() == depth + 1 && eventType == XmlPullParser.START_TAG && xpp.getName().equals("service")) {
                    // serviceタグの検索成功
                    upnpService service = new upnpService(node, device);
                    eventType = xpp.getEventType();
                    while(true) {
                        if(eventType == XmlPullParser.END_DOCUMENT) {
                            break;
                        }
                        if(eventType == XmlPullParser.END_TAG && xpp.getDepth() == depth + 1 && xpp.getName().equals("service")) {
                            device.serviceList.add(service);
                            break;
                        }
                        if (eventType == XmlPullParser.START_TAG && xpp.getDepth() == depth + 2) {
                            if(xpp.getName().equals("serviceType")) {
                                service.serviceType = getTagText(xpp, depth + 2, "serviceType");
                            } else if(xpp.getName().equals("serviceId")) {
                                service.serviceId = getTagText(xpp, depth + 2, "serviceId");
                            } else if(xpp.getName().equals("SCPDURL")) {
                                service.SCPDURL = getTagText(xpp, depth + 2, "SCPDURL");
                            } else if(xpp.getName().equals("controlURL")) {
                                service.controlURL = getTagText(xpp, depth + 2, "controlURL");
                            } else if(xpp.getName().equals("eventSubURL")) {
                                service.eventSubURL = getTagText(xpp, depth + 2, "eventSubURL");
                            }
                        }
                        eventType = xpp.next();
                    }
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // noop.
        } catch (Exception e) {
            // noop.
        }
    }

    /**
     * Parses each device directly inside deviceList, at depth + 1, into a new upnpDevice built
     * with false, the node and the parent device; here it is only passed to that constructor and
     * to parseDevice.
     */
    private void parseDeviceList(XmlPullParser xpp, upnpDevice device, int depth) {
        try {
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.END_TAG && xpp.getDepth() == depth && xpp.getName().equals("deviceList")) {
                    return;
                }
                if (xpp.getDepth() == depth + 1 && eventType == XmlPullParser.START_TAG && xpp.getName().equals("device")) {
                    // deviceタグの検索成功
                    upnpDevice embeddedDevice = new upnpDevice(false, node, device);
                    // For a root device's list this depth is 4, so the embedded device's fields
                    // are matched at depth 5.
                    parseDevice(xpp, embeddedDevice, depth + 1);
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // noop.
        } catch (Exception e) {
            // noop.
        }
    }

    /**
     * Stores the version and base URL on the node itself, so a second block of this kind would
     * overwrite the first.
     */
    private void parseScalarWebAPIDeviceInfo(XmlPullParser xpp, int depth) {
        try {
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.END_TAG && xpp.getDepth() == depth && xpp.getName().equals("X_ScalarWebAPI_DeviceInfo")) {
                    return;
                }
                if (eventType == XmlPullParser.START_TAG && xpp.getDepth() == depth + 1) {
                    if (xpp.getName().equals("X_ScalarWebAPI_Version")) {
                        node.swapiVersion = getTagText(xpp, depth + 1, "X_ScalarWebAPI_Version");
                    } else if (xpp.getName().equals("X_ScalarWebAPI_BaseURL")) {
                        node.swapiBaseURL = getTagText(xpp, depth + 1, "X_ScalarWebAPI_BaseURL");
                    }
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // noop.
        } catch (Exception e) {
            // noop.
        }
    }

    private void parseHapDeviceInfo(XmlPullParser xpp, int depth) {
        try {
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.END_TAG && xpp.getDepth() == depth && xpp.getName().equals("X_HAP_DeviceInfo")) {
                    // hapDevice is set only when the closing tag is reached, so a block cut off by
                    // an error or end of document leaves it unchanged while any version or MAC
                    // already read is kept.
                    node.hapDevice = true;
                    return;
                }
                if (eventType == XmlPullParser.START_TAG && xpp.getDepth() == depth + 1) {
                    if (xpp.getName().equals("X_HAP_Version")) {
                        node.hapVersion = getTagText(xpp, depth + 1, "X_HAP_Version");
                    } else if (xpp.getName().equals("X_HAP_MACAddr")) {
                        node.hapMacAddr = getTagText(xpp, depth + 1, "X_HAP_MACAddr");
                    }
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // noop.
        } catch (Exception e) {
            // noop.
        }
    }

    /**
     * Returns the first non-whitespace TEXT at the tag's own depth, since XmlPullParser reports an
     * element's direct text at that element's depth, or "" when the END_TAG comes first, as for
     * <modelURL/> or whitespace-only content. Text inside a nested child is deeper and ignored.
     * The parser is left on that TEXT or END_TAG for the caller's next() to step past, and an
     * exception also yields "".
     */
    private String getTagText(XmlPullParser xpp, int depth, String tag) {
        String ret = "";
        try {
            int eventType = xpp.getEventType();
            while(eventType != XmlPullParser.END_DOCUMENT) {
                if (xpp.getDepth() == depth) {
                    if (eventType == XmlPullParser.END_TAG && xpp.getName().equals(tag)) break;
                    if (eventType == XmlPullParser.TEXT) {
                        if (!xpp.isWhitespace()) {
                            ret = xpp.getText();
                            break;
                        }
                    }
                }
                eventType =xpp.next();
            }
        } catch (XmlPullParserException e) {
            // noop.
        } catch (Exception e) {
            // noop.
        }
        return ret;
    }
}
