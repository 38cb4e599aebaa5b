// Stand-in for the backend's push server: the TCP port the native push client stand-in
// (stubs/native/androidjni) connects to. Frames both ways are a 4-byte big-endian length and then
// the bytes. The client's first frame is "uid\ndevice id"; every later frame, from the server, is
// one Thrift-binary Msg for that uid, to all its connections or to those from other devices.
package backend;

import com.x.dauglas.atfirstsight.thrift.Msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;

public class Push {
    private ServerSocket _server;
    private final Map<String, List<Socket>> _conns = new HashMap<String, List<Socket>>();
    private final Map<Socket, String> _devices = new HashMap<Socket, String>();

    public int start(int port) throws IOException {
        _server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "push-accept");
        t.setDaemon(true);
        t.start();
        return _server.getLocalPort();
    }

    private void accept() {
        while (!_server.isClosed()) {
            try {
                final Socket s = _server.accept();
                Thread t = new Thread(() -> serve(s), "push-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket s) {
        String uid = null;
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] id = new byte[in.readInt()];
            in.readFully(id);
            String[] hello = new String(id, StandardCharsets.UTF_8).split("\n", 2);
            uid = hello[0];
            synchronized (this) {
                if (!_conns.containsKey(uid)) _conns.put(uid, new ArrayList<Socket>());
                _conns.get(uid).add(s);
                _devices.put(s, hello.length > 1 ? hello[1] : "");
            }
            // The client sends nothing more; its end of the stream ends the connection.
            while (in.read() != -1) {
            }
        } catch (IOException e) {
            // dropped
        } finally {
            drop(uid, s);
        }
    }

    private synchronized void drop(String uid, Socket s) {
        if (uid != null && _conns.containsKey(uid)) _conns.get(uid).remove(s);
        _devices.remove(s);
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** Sends m to every connection of uid, but those from device when it is given; false when none took it. */
    public boolean deliver(String uid, String device, Msg m) {
        byte[] data;
        try {
            data = new TSerializer(new TBinaryProtocol.Factory()).serialize(m);
        } catch (TException e) {
            throw new IllegalStateException(e);
        }
        boolean sent = false;
        synchronized (this) {
            List<Socket> list = _conns.containsKey(uid) ? new ArrayList<Socket>(_conns.get(uid)) : new ArrayList<Socket>();
            for (Socket s : list) {
                if (device != null && device.equals(_devices.get(s))) continue;
                try {
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    out.writeInt(data.length);
                    out.write(data);
                    out.flush();
                    sent = true;
                } catch (IOException e) {
                    drop(uid, s);
                }
            }
        }
        return sent;
    }

    public synchronized void stop() throws IOException {
        _server.close();
        for (List<Socket> list : _conns.values()) for (Socket s : list) s.close();
        _conns.clear();
    }
}
