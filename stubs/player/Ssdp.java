// Stand-in player's SSDP answer: a UDP socket on 127.0.0.1 that answers an M-SEARCH for the
// ScalarWebAPI service (or ssdp:all) with a unicast reply pointing at the device description.
package player;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

class Ssdp implements Runnable {
    private final PlayerStandIn player;
    final DatagramSocket socket;

    Ssdp(PlayerStandIn player, int port) throws Exception {
        this.player = player;
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
        Thread t = new Thread(this, "ssdp");
        t.setDaemon(true);
        t.start();
    }

    public void run() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                String msg = new String(in.getData(), 0, in.getLength(), "UTF-8");
                String st = "";
                for (String line : msg.split("\r\n")) {
                    if (line.toUpperCase().startsWith("ST:")) {
                        st = line.substring(3).trim();
                    }
                }
                if (player.gone || !msg.startsWith("M-SEARCH") || !(st.endsWith(PlayerStandIn.API) || st.equals("ssdp:all"))) {
                    continue;
                }
                player.requests.add("ssdp " + st);
                if (st.endsWith(PlayerStandIn.API)) {
                    player.serviceType = st;
                }
                // The app listens on the port it sent from only after the send, as devices answer within MX.
                Thread.sleep(300);
                byte[] out = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: "
                    + player.descriptionUrl() + "\r\nSERVER: Linux/1.0 UPnP/1.0 player/1.0\r\nST: " + player.serviceType
                    + "\r\nUSN: " + PlayerStandIn.UUID + "::" + player.serviceType + "\r\n\r\n").getBytes("UTF-8");
                socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (Exception e) {
                // closed by stop(), or a malformed datagram: keep listening while open
            }
        }
    }
}
