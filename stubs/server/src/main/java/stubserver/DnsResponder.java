// Part of the backend stand-in: the DNS server the SDK asks for its XMPP host. On port 53 (UDP and
// TCP) of the first free loopback address from 127.0.0.1 on, it answers SRV
// _xmpp-client._tcp.<xmpp domain> with 127.0.0.1 and the XMPP port, and NXDOMAIN for other names.
package stubserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

class DnsResponder {
    private final State state;
    private DatagramSocket udp;
    private ServerSocket tcp;

    DnsResponder(State state) throws IOException {
        this.state = state;
        for (int i = 1; i < 32 && tcp == null; i++) {
            InetAddress address = InetAddress.getByAddress(new byte[]{127, 0, 0, (byte) i});
            try {
                udp = new DatagramSocket(new InetSocketAddress(address, 53));
                tcp = new ServerSocket(53, 50, address);
            } catch (IOException e) {
                if (udp != null) {
                    udp.close();
                    udp = null;
                }
            }
        }
        if (tcp == null) {
            throw new IOException("No loopback address with port 53 free");
        }
        daemon(this::serveUdp);
        daemon(this::serveTcp);
    }

    InetAddress address() {
        return udp.getLocalAddress();
    }

    void stop() {
        udp.close();
        try {
            tcp.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    private static void daemon(Runnable task) {
        Thread t = new Thread(task, "stub-dns");
        t.setDaemon(true);
        t.start();
    }

    private void serveUdp() {
        byte[] buf = new byte[4096];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                udp.receive(packet);
                byte[] answer = answer(Arrays.copyOf(packet.getData(), packet.getLength()));
                udp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // a closed socket ends the loop; a malformed query gets no answer
            }
        }
    }

    private void serveTcp() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                daemon(() -> serveConnection(socket));
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serveConnection(Socket socket) {
        try (socket) {
            socket.setSoTimeout(10_000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                byte[] query = new byte[in.readUnsignedShort()];
                in.readFully(query);
                byte[] answer = answer(query);
                out.writeShort(answer.length);
                out.write(answer);
                out.flush();
            }
        } catch (EOFException e) {
            // the client is done
        } catch (IOException e) {
            // dropped or malformed
        }
    }

    private byte[] answer(byte[] wire) throws IOException {
        Message query = new Message(wire);
        Message reply = new Message(query.getHeader().getID());
        reply.getHeader().setFlag(Flags.QR);
        reply.getHeader().setFlag(Flags.AA);
        // The RD bit is copied back, but RA is never set and no other name is looked up. Unlike a
        // recursive DNS server, this one answers only for its own SRV name.
        if (query.getHeader().getFlag(Flags.RD)) {
            reply.getHeader().setFlag(Flags.RD);
        }
        Record question = query.getQuestion();
        if (question == null) {
            reply.getHeader().setRcode(Rcode.FORMERR);
            return reply.toWire();
        }
        reply.addRecord(question, Section.QUESTION);
        Name srv = Name.fromString("_xmpp-client._tcp." + state.data().xmppDomain + ".");
        if (!question.getName().equals(srv)) {
            reply.getHeader().setRcode(Rcode.NXDOMAIN);
        } else if (question.getType() == Type.SRV || question.getType() == Type.ANY) {
            // The SRV target is the domain name "127.0.0.1.", and no address record goes in the
            // additional section. An A query for that name sent here gets NXDOMAIN, unlike a
            // server that holds the target's address record.
            reply.addRecord(new SRVRecord(srv, DClass.IN, 0, 0, 10, state.xmppPort(),
                    Name.fromString("127.0.0.1.")), Section.ANSWER);
        }
        return reply.toWire();
    }
}
