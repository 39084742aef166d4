/*
 * Builds HTTP-style request text, sends it over TCP or UDP (including UPnP M-SEARCH and NOTIFY
 * style messages), and parses the reply's status line, header fields and body. Each instance holds
 * the request settings (method, URL, query list, header fields, proxy and web credentials,
 * timeout) and the results of the last exchange (status code, message, response headers, last UDP
 * local port). Every call that receives overwrites those results. sendRequest does one TCP
 * exchange. sendDatagramRequest, sendDatagram, recieveDatagram and recieveMulticast each open and
 * close their own UDP socket, while datagramOpen keeps one socket in scUdp for sendDatagramOpened
 * and recieveDatagramOpened until disconnect. Every send path formats its text through
 * buildSendHttpsetHeaders and resolves the host with getInetAddress, which accepts only dotted
 * IPv4 literals.
 */
package jp.co.draratro.lfx.common.upnp.http;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

import jp.co.draratro.lfx.anap.entity.Common;

public class httpComBase {
    // Definition
    private static final int UDP_BUFF_SIZE_RCV = 1472;  // Client Accept Data Max Size (UDP)
    /**
     * Used only by datagramOpen, as the receive buffer size hint for the long-lived UDP socket.
     */
    private static final int BUFF_SIZE_SOC = 128*1024;  // Send/Receive Buffer Size
    /**
     * Milliseconds; the initial value of timeout, which serves as both the TCP connect timeout and
     * SO_TIMEOUT on every socket.
     */
    private static final int TIMEOUT = 3000;            // Socket TimeOut
    private static final int PORT_DEFAULT = 80;         // Web Server Default Port
    /**
     * Written on the request line for GET and for methods other than POST and M-SEARCH; those two
     * always write HTTP/1.1.
     */
    private static final String SND_HTTP_VER = "HTTP/1.0";      // default HTTP Version
    
    // http communication Data
    private Socket scTcp = null;
    /**
     * The self-contained UDP methods assign a new socket here and set it back to null in their
     * finally blocks, so calling them between datagramOpen and disconnect replaces the socket that
     * datagramOpen opened.
     */
    private DatagramSocket scUdp = null;
    private String proxy_host = "";
    /**
     * Negative or zero means no proxy; a proxy is used only when proxy_host is non-empty and this
     * is greater than zero.
     */
    private int proxy_port = -1;
    private String proxy_id = "";
    private String proxy_pass = "";
    /**
     * web_id and web_pass produce an Authorization header only when both are non-empty.
     */
    private String web_id = "";
    private String web_pass = "";
    /**
     * Besides the setters, a received request line (such as a NOTIFY) overwrites method and url in
     * the receive methods.
     */
    private String method = "";
    private String url = "";
    
    // recieve data
    private String resMessage = "";
    /**
     * Reset to -1 at the start of each receive; it stays -1 when no "HTTP/1.x code reason" status
     * line was parsed.
     */
    private int httpStatusCode = -1;
    /**
     * Recorded by the send and open methods so that recieveDatagram() can later bind the same
     * local port to catch the reply.
     */
    private int lastUdpLocalPort = -1;
    
    // param
    private int timeout = TIMEOUT;
    /**
     * Applied only to sockets that are not yet bound, because SO_REUSEADDR has no effect after
     * binding.
     */
    private boolean so_reuser = false;
    
    private ArrayList<keyValue> queryList = null;       // HTTP Query Key Value
    private ArrayList<keyValue> headerFields = null;    // HTTP Header Key Value
    /**
     * Filled by the last receive call in arrival order; duplicate field names are kept as separate
     * entries.
     */
    private ArrayList<keyValue> resHeader = null;       // recieve HTTP Message Header

    
    // Constructor
    public httpComBase(String method, String url){
        this.method = method;
        this.url = url;
        queryList = new ArrayList<keyValue>();
        resHeader = new ArrayList<keyValue>();
        headerFields = new ArrayList<keyValue>();
        // A new instance therefore starts with "Accept: text/xml" and "Accept-Charset: UTF-8" in
        // headerFields.
        setDefaultHeaderFields();
    }

    public void setTimeOut(int time){
        // Negative values are ignored and the previous timeout stays in effect; zero is accepted.
        if (time >= 0){
            timeout = time;
        }
    }
    
    public int getTimeOut(){
        return timeout;
    }
    
    public void setReuseAddress(boolean on){
        so_reuser = on;
    }
    
    public int getLastStatusCode(){
        return httpStatusCode;
    }
    
    public int getLastUdpLocalPort(){
        return lastUdpLocalPort;
    }

    /**
     * The key is matched case-insensitively and the first match wins; the result is "" both when
     * the field is absent and when its value is empty.
     */
    public String getLastHttpHeaderField(String key){
        String ret = "";
        if (resHeader != null && resHeader.size() > 0){
            int fieldNums = resHeader.size();
            for (int i = 0;i < fieldNums; i++ ){
                keyValue tmpField = resHeader.get(i);
                if (tmpField.getKey().equalsIgnoreCase(key)){
                    ret = tmpField.getValue();
                    break;
                }
            }
        }
        return ret;
    }
    
    /**
     * Rebuilds the received header block as "Key: Value" lines, each ending in CRLF, in arrival
     * order; the result is empty when nothing was parsed.
     */
    public StringBuilder getLastHttpHeaderFieldAll(){
        StringBuilder ret = new StringBuilder();
        if (resHeader != null && resHeader.size() > 0){
            int fieldNums = resHeader.size();
            for (int i = 0;i < fieldNums; i++ ){
                keyValue tmpField = resHeader.get(i);
                ret.append( tmpField.getKey() + ": " + tmpField.getValue() + "\r\n");
            }
        }
        return ret;
    }

    
    public String getLastMessage(){
        return resMessage;
    }
    
    /**
     * Duplicate keys are kept. The pairs are URL-encoded and used only when a GET request line is
     * built; POST and other methods ignore them.
     */
    public void addHttpQuery( String key, String value ){
        if (queryList != null){
            queryList.add( new keyValue( key, value ));
        }
    }
    
    public void clearHttpQuery(){
        if (queryList != null){
            queryList.clear();
        }
    }

    public int getHttpQueryNum(){
        return ((queryList != null) ? queryList.size() : 0);
    }
    
    public void setHeaderField(String key, String value){
        if ( headerFields != null ){
            int fieldNums = headerFields.size();
            if ( fieldNums != 0 ){
                int i;
                for (i = 0;i < fieldNums; i++ ){
                    keyValue tmpField = headerFields.get(i);
                    if (tmpField.getKey().equalsIgnoreCase(key)){
                        headerFields.set(i, new keyValue( key, value));
                        break;
                    }
                }
                // i reaches fieldNums only when the loop finished without a break, which means no
                // key matched.
                if (i >= fieldNums){
                    addHeaderField(key, value);
                }
            }
            else {
                addHeaderField(key, value);
            }
        }
    }
    
    /**
     * No check for duplicates, so adding an existing key emits that field twice in the request.
     */
    public void addHeaderField(String key, String value){
        if ( headerFields != null ){
            headerFields.add( new keyValue( key, value));
        }
    }
    
    /**
     * Removes only the first case-insensitive match; any later duplicates stay.
     */
    public void removeHeaderField( String key ){
        if ( headerFields != null ){
            int fieldNums = headerFields.size();
            if (fieldNums > 0){
                for (int i = 0;i < fieldNums; i++ ){
                    keyValue tmpField = headerFields.get(i);
                    if (tmpField.getKey().equalsIgnoreCase(key)){
                        headerFields.remove(i);
                        break;
                    }
                }
            }
        }
    }
    
    public void clearHeaderFields(){
        if ( headerFields != null ){
            headerFields.clear();
        }
    }
    
    public int getHeaderFieldsNum(){
        return ((headerFields != null) ? headerFields.size() : 0);
    }

    
    /**
     * Both a non-empty host and a port above zero are needed for the proxy to be used; the UDP
     * paths also require the host to be a dotted IPv4 literal.
     */
    public void setProxyHost( String host, int port){
        proxy_host = host;
        proxy_port = port;
    }
    
    public void setProxyAuth( String id, String pass ){
        proxy_id = id;
        proxy_pass = pass;
    }
    
    public void clearProxyAuth(){
        proxy_pass = "";
        proxy_id = "";
    }
    
    public void setWebAuth( String id, String pass ){
        web_id = id;
        web_pass = pass;
    }
    
    public void clearWebAuth(){
        web_pass = "";
        web_id = "";
    }
    
    public void setMethod(String method){
        this.method = method;
    }

    public String getMethod(){
        return method;
    }
    
    public void clearMethod(){
        method = "";
    }

    public void setUrl(String url){
        this.url = url;
    }

    public String getUrl(){
        return url;
    }
    
    public void clearUrl(){
        url = "";
    }
    
    // http Request(TCP)
    public StringBuilder sendRequest(){
        return sendRequest( null );
    }
    
    /**
     * Returns null when the url or the method is empty. Otherwise it returns the response body
     * lines, each ending in "\n", or a partial or empty builder on failure, with the exception
     * text stored in resMessage.
     */
    public StringBuilder sendRequest( String body ){
        StringBuilder res = null;
        BufferedReader sockin = null;
        BufferedWriter sockout = null;

        if (url.length() == 0 || method.length() == 0){
            return res;
        }
        
        res = new StringBuilder();
        try{
            // Clears the previous response state so that a failed exchange is not read with stale
            // headers or a stale status.
            if (resHeader != null){
                resHeader.clear();
            }
            // htt Status
            httpStatusCode = -1;
            
            // Socket Option Param Setup
            URL sndUrl = new URL(url);
            String host = sndUrl.getHost();
            boolean useProxy = ((proxy_host.length() > 0 && proxy_port > 0) ? true : false);
            // URL.getPort returns -1 when the URL names no port, which is why port 80 is
            // substituted below.
            int port = sndUrl.getPort();
            if (port < 0){
                port = PORT_DEFAULT;
            }
            
            // Socket Open (Default IPv4)
            scTcp = null;
            scTcp = new Socket();
            if (scTcp != null) {
                // The host must be four dot-separated decimal parts; a host name makes
                // getInetAddress throw, and the catch below stores that error.
                InetAddress ia = getInetAddress(host);
                // socket Option setup
                setSocketOption(scTcp);
                // Link-local and private-range destinations are reached directly even when a proxy
                // is set. useProxy is cleared so that the Host line carries the target port and no
                // Proxy-Authorization is added.
                if (ia.isLinkLocalAddress() || ia.isSiteLocalAddress()) {
                    // For LFM(Direct Access) or internal server
                    scTcp.connect(new InetSocketAddress(ia, port), timeout);
                    useProxy = false;
                } else {
                    if (useProxy) {
                        // Unlike the UDP paths, the proxy here may be a host name, because
                        // InetSocketAddress resolves it.
                        scTcp.connect(new InetSocketAddress(proxy_host, proxy_port), timeout);
                    } else {
                        scTcp.connect(new InetSocketAddress(ia, port), timeout);
                    }
                }
            }
            // Request Send
            if (scTcp != null && scTcp.isConnected() == true) {
                // The byte length in the platform default charset becomes Content-Length; the CRLF
                // written after the body is not counted.
                int blen = ((body != null) ? body.getBytes().length : 0);

                sockin = new BufferedReader(new InputStreamReader(scTcp.getInputStream()));
                sockout = new BufferedWriter(new OutputStreamWriter(scTcp.getOutputStream()));
                
                StringBuilder header = new StringBuilder();
                // scTcp is non-null at this point, so the header block includes "Connection:
                // close".
                buildSendHttpsetHeaders( header, useProxy, blen);
                sockout.write(header.toString());
                
                if (blen > 0){
                    sockout.write(body + "\r\n");
                }
                sockout.flush();
                
                String inputLine;
                boolean header_flg = false;
                // Reads until the server closes the stream, which "Connection: close" asks for. If
                // SO_TIMEOUT expires first, the exception goes to the catch block, and the body
                // and headers read so far are kept.
                for (int line = 1; (inputLine = sockin.readLine()) != null; line++) {
                    if (line == 1) {
                        // The limit of 3 keeps spaces inside the reason phrase: "HTTP/1.1 404 Not
                        // Found" gives ["HTTP/1.1", "404", "Not Found"].
                        String[] statusLine = inputLine.trim().split(" ", 3);
                        if (statusLine.length != 3
                                || (!statusLine[0].toUpperCase().equals("HTTP/1.1") && !statusLine[0]
                                        .toUpperCase().equals("HTTP/1.0"))) {
                            // A first line that is not an HTTP/1.0 or HTTP/1.1 status line stops
                            // parsing, leaving the status at -1 and the body empty.
                            break;
                        }
                        // A non-numeric code throws NumberFormatException, which the catch below
                        // records in resMessage.
                        httpStatusCode = Integer.parseInt(statusLine[1]);
                        resMessage = statusLine[2];
                    } else if (header_flg == true) {
                        // readLine strips line terminators, so body lines are joined again with
                        // "\n" and not with the original CRLF.
                        res.append(inputLine + "\n");
                    } else if (inputLine.isEmpty()) {
                        // The first empty line ends the header section; every later line,
                        // including empty ones, counts as body.
                        header_flg = true;
                    } else if (resHeader != null) {
                        // The split is made only at the first colon, so colons inside the value
                        // (for example in a port number) stay in the value; lines without a colon
                        // are skipped.
                        String[] field = inputLine.split(":", 2);
                        if (field.length == 2) {
                            resHeader.add(new keyValue(field[0].trim(), field[1].trim()));
                        }
                    }
                }
            }
        } catch (Exception err) {
            // resMessage holds the reason phrase on success, so after a failure it holds the
            // exception text in that same field.
            resMessage = err.toString();
        } finally {
            Common.close(sockout);
            Common.close(sockin);

            try {
                if (scTcp != null) {
                    scTcp.close();
                }
            } catch (Exception err) {
                // Nothing
            }
            // Cleared so that later UDP requests built by buildSendHttpsetHeaders do not see a TCP
            // socket and add "Connection: close".
            scTcp = null;
        }
        return res;
    }
    
    /**
     * Converts an "a.b.c.d" string into four bytes without any name lookup. Each part is parsed as
     * a decimal number and narrowed to a byte. A host name or fewer than four parts throws a
     * runtime exception to the caller. null is returned only if getByAddress rejects the byte
     * array, which it does only for a wrong length.
     */
    private InetAddress getInetAddress(String host){
        byte[] adr = new byte[4];
        String[] ipstr = host.split("\\.");
        adr[0] = (byte) Long.parseLong(ipstr[0]);
        adr[1] = (byte) Long.parseLong(ipstr[1]);
        adr[2] = (byte) Long.parseLong(ipstr[2]);
        adr[3] =(byte) Long.parseLong(ipstr[3]);
        byte ADDRESS[] = {adr[0], adr[1], adr[2], adr[3]};
        InetAddress ia = null;
        try {
            ia = InetAddress.getByAddress(ADDRESS);
        } catch (UnknownHostException e) {
            // Nothing 
        }
        return ia;
    }
    
    //// UDP (Only Send/Recieve Message Open to Close)
    public StringBuilder sendDatagramRequest(){
        return sendDatagramRequest( null );
    }
    
    /**
     * Sends one request and waits for the first reply datagram, parsing it the same way
     * sendRequest does. The return rules match sendRequest, except that the reason phrase is not
     * copied to resMessage.
     */
    public StringBuilder sendDatagramRequest( String body ){
        StringBuilder res = null;
        StringBuilder sockout = new StringBuilder();
        StringBuilder sockin = new StringBuilder();
        
        if (url.length() == 0 || method.length() == 0){
            return res;
        }
        
        res = new StringBuilder();
        try{
            if (resHeader != null){
                resHeader.clear();
            }
            // htt Status
            httpStatusCode = -1;

            // Socket Option Param Setup
            URL sndUrl = new URL(url);
            String host = sndUrl.getHost();
            boolean useProxy = ((proxy_host.length() > 0 && proxy_port > 0) ? true : false);
            
            int snd_port = sndUrl.getPort();
            if (snd_port < 0){
                snd_port = PORT_DEFAULT;
            }
            
            // Socket Open (Default IPv4)
            scUdp = null;
            scUdp = new DatagramSocket();
            if (scUdp != null ){
                InetAddress ia = getInetAddress(host);
                // socket Option setup
                setSocketOption(scUdp);
                // Multicast destinations are also sent to directly, so an M-SEARCH to a multicast
                // group never goes through the proxy.
                if (ia.isLinkLocalAddress() || ia.isSiteLocalAddress() || ia.isMulticastAddress()) {
                    // For LFM(Direct Access) or internal server
                    scUdp.connect(ia, snd_port);
                    useProxy = false;
                }
                else {
                    if (useProxy){
                        // The proxy must be a dotted IPv4 literal here, because getInetAddress
                        // does no name lookup.
                        InetAddress ia_proxy = getInetAddress(proxy_host);
                        scUdp.connect(ia_proxy, proxy_port);
                    }
                    else{
                        scUdp.connect(ia, snd_port);
                    }
                }
            }
            
            if (scUdp != null && scUdp.isConnected() == true){
                int blen = ((body != null) ? body.getBytes().length : 0);
                
                buildSendHttpsetHeaders( sockout, useProxy, blen);
                if (blen > 0){
                    sockout.append(body + "\r\n");
                }
                byte[] bufSnd = sockout.toString().getBytes();
                DatagramPacket sendPacket = new DatagramPacket(bufSnd, bufSnd.length);
                scUdp.send(sendPacket);
                // A connected DatagramSocket accepts datagrams only from its peer. Disconnecting
                // after the send lets replies arrive from any device, for example unicast answers
                // to a multicast M-SEARCH.
                scUdp.disconnect();
                
                // recieve (first packet only)
                byte[] bufRcv = new byte[UDP_BUFF_SIZE_RCV];
                DatagramPacket recvPacket = new DatagramPacket(bufRcv, bufRcv.length);
                // Recorded before the blocking receive, so the port is known even if the receive
                // then times out.
                lastUdpLocalPort = scUdp.getLocalPort();
                // Blocks for at most timeout milliseconds and throws SocketTimeoutException when
                // it expires; with several repliers, only the first datagram is read.
                scUdp.receive(recvPacket);
                if (recvPacket.getLength() > 0){
                    sockin.append( new String(recvPacket.getData(), 0, recvPacket.getLength()));
                }
                
                if (sockin.length() > 0) {
                    boolean header_flg = false;
                    // The datagram is split on CRLF. Trailing empty strings are removed by split,
                    // so a body that ends with blank lines loses them.
                    String[] line = sockin.toString().split( "\r\n" );
                    for (int i = 0;i < line.length; i++) {
                        if (i == 0) {
                            String[] statusLine = line[i].trim().split( " ", 3 );
                            if (statusLine.length != 3
                                    || (!statusLine[0].toUpperCase().equals( "HTTP/1.1" ) && !statusLine[0]
                                            .toUpperCase().equals( "HTTP/1.0" ))) {
                                break;
                            }
                            
                            httpStatusCode = Integer.parseInt( statusLine[1] );
                        }
                        else if( header_flg == true ){
                            res.append( line[i] + "\n" );
                        }
                        else if( line[i].isEmpty() ){
                            header_flg = true;
                        }
                        else if (resHeader != null) {
                            String[] field = line[i].split( ":", 2 );
                            if( field.length == 2 ){
                                resHeader.add( new keyValue( field[0].trim(), field[1].trim() ));
                            }
                        }
                    }
                }
            }
        }
        catch (Exception err){
            resMessage = err.toString();
        }
        finally {
            try{
                if (scUdp != null){
                    if (scUdp.isConnected()){
                        scUdp.disconnect();
                    }
                    scUdp.close();
                }
            } catch (Exception err){
                // Nothing
            }
            scUdp = null;
        }
        return res;
    }
    
    // Only Send http Message (Open to Close)
    public boolean sendDatagram(){
        return sendDatagram( null );
    }
    
    /**
     * Sends only and returns true once the datagram has left. The local port is recorded so that
     * recieveDatagram() can bind that port on a fresh socket after this one is closed;
     * setReuseAddress may be needed for that rebind.
     */
    public boolean sendDatagram( String body ){
        boolean ret = false;
        StringBuilder sockout = new StringBuilder();
        
        if (url.length() == 0 || method.length() == 0){
            return ret;
        }
        
        try{
            // Socket Option Param Setup
            URL sndUrl = new URL(url);
            String host = sndUrl.getHost();
            boolean useProxy = ((proxy_host.length() > 0 && proxy_port > 0) ? true : false);
            
            int snd_port = sndUrl.getPort();
            if (snd_port < 0){
                snd_port = PORT_DEFAULT;
            }
            
            // Socket Open (Default IPv4)
            scUdp = null;
            scUdp = new DatagramSocket();
            if (scUdp != null ){
                InetAddress ia = getInetAddress(host);
                // socket Option setup
                setSocketOption(scUdp);
                if ( ia.isLinkLocalAddress() || ia.isSiteLocalAddress() || ia.isMulticastAddress() ){
                    // For LFM(Direct Access) or internal server
                    scUdp.connect(ia, snd_port);
                    useProxy = false;
                }
                else {
                    if (useProxy){
                        InetAddress ia_proxy = getInetAddress(proxy_host);
                        scUdp.connect(ia_proxy, proxy_port);
                    }
                    else{
                        scUdp.connect(ia, snd_port);
                    }
                }
            }
            
            if (scUdp != null && scUdp.isConnected() == true){
                int blen = ((body != null) ? body.getBytes().length : 0);

                buildSendHttpsetHeaders( sockout, useProxy, blen);
                if (blen > 0){
                    sockout.append(body + "\r\n");
                }
                byte[] bufSnd = sockout.toString().getBytes();
                DatagramPacket sendPacket = new DatagramPacket(bufSnd, bufSnd.length);
                scUdp.send(sendPacket);
                // Taken after send, when the implicit bind has certainly assigned an ephemeral
                // port.
                lastUdpLocalPort = scUdp.getLocalPort();
                scUdp.disconnect();
                ret = true;
            }
        }
        catch (Exception err){
            resMessage = err.toString();
        }
        finally {
            try{
                if (scUdp != null){
                    if (scUdp.isConnected()){
                        scUdp.disconnect();
                    }
                    scUdp.close();
                }
            } catch (Exception err){
                // Nothing
            }
            scUdp = null;
        }
        return ret;
    }
    
    // Only Recieve http Message( Open to Close)
    public StringBuilder recieveDatagram(){
        // Before any send or open, lastUdpLocalPort is -1, which InetSocketAddress rejects; the
        // call then returns an empty builder with the error in resMessage.
        return recieveDatagram( lastUdpLocalPort ); 
    }
    
    /**
     * Binds the given local port on all interfaces and waits for one datagram. It accepts either
     * an HTTP status line or a request line such as a NOTIFY; port 0 binds an ephemeral port.
     */
    public StringBuilder recieveDatagram(int port){
        StringBuilder res = null;
        StringBuilder sockin = new StringBuilder();
        res = new StringBuilder();
        try{
            if (resHeader != null){
                resHeader.clear();
            }
            // htt Status
            httpStatusCode = -1;
            
            // BIND Setup because receive from server
            InetSocketAddress bindSock = new InetSocketAddress(port);
            scUdp = null;
            // The socket is created unbound so that setSocketOption can apply SO_REUSEADDR before
            // bind, since the option is ignored once bound.
            scUdp = new DatagramSocket(null);
            if (scUdp != null && bindSock != null){
                // socket Option setup
                setSocketOption(scUdp);
                scUdp.bind(bindSock);

                // recieve from Server
                byte[] bufRcv = new byte[UDP_BUFF_SIZE_RCV];
                DatagramPacket recvPacket = new DatagramPacket(bufRcv, bufRcv.length);
                scUdp.receive(recvPacket);
                if (recvPacket.getLength() > 0){
                    sockin.append( new String(recvPacket.getData(), 0, recvPacket.getLength()));
                }
                
                if (sockin.length() > 0) {
                    boolean header_flg = false;
                    String[] line = sockin.toString().split( "\r\n" );
                    for (int i = 0;i < line.length; i++) {
                        if (i == 0) {
                            String[] statusLine = line[i].trim().split( " ", 3 );
                            if (statusLine.length != 3){
                                break;
                            }
                            // When the first token is not an HTTP version but the third is, the
                            // line is a request, for example "NOTIFY * HTTP/1.1". method becomes
                            // "NOTIFY" and url becomes "*", and the status stays -1. A later send
                            // then needs setUrl, because new URL("*") throws.
                            if ((!statusLine[0].toUpperCase().equals( "HTTP/1.1" ) && !statusLine[0]
                                            .toUpperCase().equals( "HTTP/1.0" ))){
                                // For UPnP NOTIFY
                                if (statusLine[2].toUpperCase().equals( "HTTP/1.1" ) || statusLine[2].toUpperCase().equals( "HTTP/1.0" )){
                                    method = statusLine[0];
                                    url = statusLine[1];
                                }
                                else {
                                    break;
                                }
                            }
                            else{
                                httpStatusCode = Integer.parseInt( statusLine[1] );
                            }
                        }
                        else if( header_flg == true ){
                            res.append( line[i] + "\n" );
                        }
                        else if( line[i].isEmpty() ){
                            header_flg = true;
                        }
                        else if (resHeader != null) {
                            String[] field = line[i].split( ":", 2 );
                            if( field.length == 2 ){
                                resHeader.add( new keyValue( field[0].trim(), field[1].trim() ));
                            }
                        }
                    }
                }
            }
        }
        catch (SocketTimeoutException err){
            resMessage = err.toString();
        }
        catch (Exception err){
            resMessage = err.toString();
        }
        finally {
            try{
                if (scUdp != null){
                    if (scUdp.isConnected()){
                        scUdp.disconnect();
                    }
                    scUdp.close();
                }
            } catch (Exception err){
                // Nothing
            }
            scUdp = null;
        }
        return res;
    }

    
    /**
     * hostip must be a multicast IPv4 literal; otherwise an empty builder is returned without
     * resMessage changing. The socket binds the port on all interfaces, joins the group and waits
     * for one datagram, parsed as in recieveDatagram.
     */
    public StringBuilder recieveMulticast( String hostip, int port){
        StringBuilder res = null;
        StringBuilder sockin = new StringBuilder();
        res = new StringBuilder();
        InetSocketAddress bindSock = null;

        InetAddress ia = null;
        MulticastSocket msock = null;
        try{
            if (resHeader != null){
                resHeader.clear();
            }
            // htt Status
            httpStatusCode = -1;
            
            ia = getInetAddress(hostip);
            if (ia != null && ia.isMulticastAddress()){
            // BIND Setup because receive from server
                bindSock = new InetSocketAddress(port);
            }
            else{
                // This return still runs the finally block, where msock is null, so nothing needs
                // closing.
                return res;
            }
            
            msock = null;
            msock = new MulticastSocket(null);
            if (msock != null && bindSock != null){
                setSocketOption(msock);
                msock.bind(bindSock);
                // joinGroup(InetAddress) uses the default network interface chosen by the system.
                msock.joinGroup( ia );

                // recieve from Server
                byte[] bufRcv = new byte[UDP_BUFF_SIZE_RCV];
                DatagramPacket recvPacket = new DatagramPacket(bufRcv, bufRcv.length);
                msock.receive(recvPacket);
                if (recvPacket.getLength() > 0){
                    sockin.append( new String(recvPacket.getData(), 0, recvPacket.getLength()));
                }
                if (sockin.length() > 0) {
                    boolean header_flg = false;
                    String[] line = sockin.toString().split( "\r\n" );
                    for (int i = 0;i < line.length; i++) {
                        if (i == 0) {
                            String[] statusLine = line[i].trim().split( " ", 3 );
                            if (statusLine.length != 3){
                                break;
                            }
                            if ((!statusLine[0].toUpperCase().equals( "HTTP/1.1" ) && !statusLine[0]
                                            .toUpperCase().equals( "HTTP/1.0" ))){
                                // For UPnP NOTIFY
                                if (statusLine[2].toUpperCase().equals( "HTTP/1.1" ) || statusLine[2].toUpperCase().equals( "HTTP/1.0" )){
                                    method = statusLine[0];
                                    url = statusLine[1];
                                }
                                else {
                                    break;
                                }
                            }
                            else{
                                httpStatusCode = Integer.parseInt( statusLine[1] );
                            }
                        }
                        else if( header_flg == true ){
                            res.append( line[i] + "\n" );
                        }
                        else if( line[i].isEmpty() ){
                            header_flg = true;
                        }
                        else if (resHeader != null) {
                            String[] field = line[i].split( ":", 2 );
                            if( field.length == 2 ){
                                resHeader.add( new keyValue( field[0].trim(), field[1].trim() ));
                            }
                        }
                    }
                }
            }
        }
        catch (SocketTimeoutException err){
            resMessage = err.toString();
        }
        catch (Exception err){
            resMessage = err.toString();
        }
        finally {
            if (msock != null){
                try{
                    if (ia != null){
                        // The group is left before close; the surrounding try keeps a failure here
                        // from escaping the finally block.
                        msock.leaveGroup( ia );
                    }
                    if (msock.isConnected()){
                        msock.disconnect();
                    }
                    msock.close();
                } catch (Exception err){
                    // Nothing
                }
            }
        }
        return res;
    }

    
    // recieve/send/recieve Open
    public int datagramOpen(){
        return datagramOpen( 0 );
    }
    
    /**
     * Closes any existing sockets, then either binds the given port (above zero) after applying
     * the reuse option, or takes an ephemeral port for zero or negative input. Returns the local
     * port, which is also stored in lastUdpLocalPort, or -1 on failure with the error in
     * resMessage.
     */
    public int datagramOpen(int port){
        int ret = -1;
        disconnect();

        try{
            if (port > 0){
                // BIND Setup because receive from server
                InetSocketAddress bindSock = new InetSocketAddress(port);
                scUdp = null;
                scUdp = new DatagramSocket(null);
                if (scUdp != null && bindSock != null){
                    // socket Option setup
                    setSocketOption(scUdp);
                    scUdp.bind(bindSock);
                }
            }
            else{
                scUdp = new DatagramSocket();
            }
            if (scUdp != null ){
                // The timeout is not applied here; sendDatagramOpened and recieveDatagramOpened
                // set SO_TIMEOUT each time they run.
                scUdp.setReceiveBufferSize(BUFF_SIZE_SOC);
                ret = scUdp.getLocalPort();
                lastUdpLocalPort = ret;
            }
        }
        catch (Exception err){
            resMessage = err.toString();
        }
        return ret;
    }

    
    // send http Message (Already Open)
    public boolean sendDatagramOpened(){
        return sendDatagramOpened( null );
    }
    
    /**
     * Uses the socket from datagramOpen and returns false when there is none. It connects only for
     * the send and then disconnects, so recieveDatagramOpened can accept the reply from any sender
     * on the same port.
     */
    public boolean sendDatagramOpened( String body ){
        boolean ret = false;
        StringBuilder sockout = new StringBuilder();
        
        if (url.length() == 0 || method.length() == 0){
            return ret;
        }
        
        try{
            // Socket Option Param Setup
            URL sndUrl = new URL(url);
            String host = sndUrl.getHost();
            boolean useProxy = ((proxy_host.length() > 0 && proxy_port > 0) ? true : false);
            
            int snd_port = sndUrl.getPort();
            if (snd_port < 0){
                snd_port = PORT_DEFAULT;
            }
            
            if (scUdp != null ){
                // socket Option setup
                setSocketOption(scUdp);
                InetAddress ia = getInetAddress(host);
                if ( ia.isLinkLocalAddress() || ia.isSiteLocalAddress() || ia.isMulticastAddress() ){
                    // For LFM(Direct Access) or internal server
                    scUdp.connect(ia, snd_port);
                    useProxy = false;
                }
                else{
                    if (useProxy){
                        InetAddress ia_proxy = getInetAddress(proxy_host);
                        scUdp.connect(ia_proxy, proxy_port);
                    }
                    else{
                        scUdp.connect(ia, snd_port);
                    }
                }
            }
            
            if (scUdp != null && scUdp.isConnected() == true){
                int blen = ((body != null) ? body.getBytes().length : 0);
                
                buildSendHttpsetHeaders( sockout, useProxy, blen);
                if (blen > 0){
                    sockout.append(body + "\r\n");
                }
                byte[] bufSnd = sockout.toString().getBytes();
                DatagramPacket sendPacket = new DatagramPacket(bufSnd, bufSnd.length);
                scUdp.send(sendPacket);
                lastUdpLocalPort = scUdp.getLocalPort();
                scUdp.disconnect();
                ret = true;
            }
        }
        catch (Exception err){
            resMessage = err.toString();
        }
        return ret;
    }

    
    // Only Recieve http Message( Already Open)
    public StringBuilder recieveDatagramOpened(){
        // Reads one datagram from the opened socket and leaves the socket open, so repeated calls
        // read successive datagrams until disconnect. Without an opened socket it returns an empty
        // builder with status -1.
        StringBuilder res = null;
        StringBuilder sockin = new StringBuilder();
        res = new StringBuilder();
        try{
            if (resHeader != null){
                resHeader.clear();
            }
            // htt Status
            httpStatusCode = -1;
            
            if (scUdp != null ){
                // socket Option setup
                setSocketOption(scUdp);

                // recieve from Server
                byte[] bufRcv = new byte[UDP_BUFF_SIZE_RCV];
                DatagramPacket recvPacket = new DatagramPacket(bufRcv, bufRcv.length);
                scUdp.receive(recvPacket);
                if (recvPacket.getLength() > 0){
                    sockin.append( new String(recvPacket.getData(), 0, recvPacket.getLength()));
                }
                
                if (sockin.length() > 0) {
                    boolean header_flg = false;
                    String[] line = sockin.toString().split( "\r\n" );
                    for (int i = 0;i < line.length; i++) {
                        if (i == 0) {
                            String[] statusLine = line[i].trim().split( " ", 3 );
                            if (statusLine.length != 3){
                                break;
                            }
                            if ((!statusLine[0].toUpperCase().equals( "HTTP/1.1" ) && !statusLine[0]
                                            .toUpperCase().equals( "HTTP/1.0" ))){
                                // For UPnP NOTIFY
                                if (statusLine[2].toUpperCase().equals( "HTTP/1.1" ) || statusLine[2].toUpperCase().equals( "HTTP/1.0" )){
                                    method = statusLine[0];
                                    url = statusLine[1];
                                }
                                else {
                                    break;
                                }
                            }
                            else{
                                httpStatusCode = Integer.parseInt( statusLine[1] );
                            }
                        }
                        else if( header_flg == true ){
                            res.append( line[i] + "\n" );
                        }
                        else if( line[i].isEmpty() ){
                            header_flg = true;
                        }
                        else if (resHeader != null) {
                            String[] field = line[i].split( ":", 2 );
                            if( field.length == 2 ){
                                resHeader.add( new keyValue( field[0].trim(), field[1].trim() ));
                            }
                        }
                    }
                }
            }
        }
        catch (SocketTimeoutException err){
            resMessage = err.toString();
        }
        catch (Exception err){
            resMessage = err.toString();
        }
        return res;
    }

    
    // Close Datagram or Socket
    public void disconnect(){
        try {
            if (scTcp != null){
                scTcp.close();
            }
            if (scUdp != null) {
                if (scUdp.isConnected()) {
                    scUdp.disconnect();
                }
                scUdp.close();
            }
        } catch (Exception err){
            // Nothing
        }
    }
    
    // http communication Socket Set-up
    private void setSocketOption(Socket sock){
        try {
            if (sock.isBound() == false){
                sock.setReuseAddress(so_reuser);
            }
            // Set-up Receive Timeout
            sock.setSoTimeout(timeout);
        } catch (Exception err) {
            // Nothing
        }
    }
    
    private void setSocketOption(DatagramSocket sock){
        try {
            if (sock.isBound() == false) {
                sock.setReuseAddress(so_reuser);
            }
            // Set-up Receive Timeout
            sock.setSoTimeout(timeout);
        } catch (Exception err) {
            // Nothing
        }
    }
    
    /**
     * Rewrites httpHeader completely: request line, Host, the stored header fields, optional
     * Authorization and Proxy-Authorization, optional "Connection: close" and Content-Type, then
     * Content-Length and a blank line. Example: GET with a URL whose path is /d.xml, port 8080,
     * and queries (a,"1") and (b,"x y") gives "GET /d.xml?a=1&b=x+y HTTP/1.0" and "Host:
     * host:8080". An unparsable URL leaves httpHeader empty.
     */
    private void buildSendHttpsetHeaders( StringBuilder httpHeader, boolean useProxy, int blen ){
        httpHeader.setLength(0);
        try{
            URL sndUrl = new URL(url);
            String host = sndUrl.getHost();
            String path = sndUrl.getPath();
            String query = "";
            
            int port = sndUrl.getPort();
            if (useProxy){
                // With a proxy the port is replaced, but the Host line then omits the port, so the
                // port only appears in direct requests.
                port = proxy_port;
            }
            if (port < 0){
                port = PORT_DEFAULT;
            }
            
            if (queryList != null && queryList.size() > 0){
                int queryNums = queryList.size();
                for (int i = 0;i < queryNums; i++ ){
                    keyValue tmpQuery = queryList.get(i);
                    if (i > 0){
                        query += "&";
                    }
                    // URLEncoder turns spaces into "+" and escapes reserved characters, so keys
                    // and values may contain "&" or "=" without breaking the query.
                    query += URLEncoder.encode(tmpQuery.getKey(), "utf-8");
                    query += "=";
                    query += URLEncoder.encode(tmpQuery.getValue(), "utf-8");
                }
            }

            // Request Line setup
            if (method.equals("M-SEARCH")){
                // For UPnP M-SEARCH
                httpHeader.append(method + " * HTTP/1.1\r\n");
            }
            else{
                // Base HTTP Header Send
                if (method.equals("GET")){
                    // GET Message
                    if (query.length() > 0){
                        // Use Query
                        httpHeader.append(method + " " + path + "?" + query + " " + SND_HTTP_VER + "\r\n");
                    }
                    else{
                        // No Query
                        httpHeader.append(method + " " + path + " " + SND_HTTP_VER + "\r\n");
                    }
                }

                else if (method.equals("POST")) {
                    // HTTP Request Line
                    httpHeader.append(method + " " + path + " " + "HTTP/1.1" + "\r\n");
                }
                else{
                    // HTTP Request Line
                    httpHeader.append(method + " " + path + " " + SND_HTTP_VER + "\r\n");
                }
            }
            
            // The proxy form writes only the host name; the direct form always writes an explicit
            // port, even the default 80.
            if (useProxy){
                httpHeader.append("Host: " + host + "\r\n");
            }
            else{
                httpHeader.append("Host: " + host + ":" + port + "\r\n");
            }

            // Other Header (add)
            if (headerFields != null && headerFields.size() > 0){
                int fieldNums = headerFields.size();
                for (int i = 0;i < fieldNums; i++ ){
                    keyValue tmpField = headerFields.get(i);
                    httpHeader.append( tmpField.getKey()  + ": " + tmpField.getValue() + "\r\n");
                }
            }
            // Web Authentication
            if (web_id.length() > 0 && web_pass.length() > 0){
                // The credentials are joined as "id:pass" and Base64-encoded for HTTP Basic
                // authentication.
                String base64auth = base64Encode( web_id + ":" + web_pass);
                httpHeader.append( "Authorization: Basic " + base64auth + "\r\n" );
            }
            // Proxy Authentication
            if (useProxy){
                if (proxy_id.length() > 0 && proxy_pass.length() > 0){
                    String base64auth = base64Encode( proxy_id + ":" + proxy_pass);
                    httpHeader.append( "Proxy-Authorization: Basic " + base64auth + "\r\n" );
                }
            }
            
            // scTcp is non-null only during sendRequest, so this line goes only into TCP requests;
            // it makes the server close, which ends the readLine loop there.
            if (scTcp != null){
                httpHeader.append( "Connection: close\r\n" );
            }
            
            if (blen > 0) {
                httpHeader.append( "Content-Type: text/xml; charset=\"UTF-8\"\r\n" );
            }
            // Content-Length is always sent, "0" when there is no body, and the extra CRLF ends
            // the header block.
            httpHeader.append( "Content-Length: " + blen + "\r\n\r\n" );
        }
        catch (Exception err){
            // Nothing
        }
    }

    private void setDefaultHeaderFields(){
        if (headerFields != null){
            // Clears first, so calling this again restores exactly the two default fields.
            clearHeaderFields();
            addHeaderField( "Accept", "text/xml" );
            addHeaderField( "Accept-Charset", "UTF-8" );
        }
    }
    

    /**
     * Encodes the text as ASCII bytes into single-line Base64; characters outside ASCII are
     * replaced with '?' by getBytes before encoding.
     */
    private String base64Encode( String text) {
        byte[] bytes;
        try {
            bytes = text.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);  // Impossible
        }
        // single line, no trailing newline (used inside a header line)
        return Base64.encodeToString( bytes, Base64.NO_WRAP );
    }
    
    // Inner Class
    private class keyValue
    {
        /**
         * An immutable pair once constructed; keys compare case-insensitively in the lookup
         * methods, but the stored spelling is what gets sent.
         */
        private String Key = "";
        private String Value = "";

        keyValue(String Key, String Value){
            this.Key = Key;
            this.Value = Value;
        }

        public String getKey(){
            return Key;
        }

        public String getValue(){
            return Value;
        }
    }
}
