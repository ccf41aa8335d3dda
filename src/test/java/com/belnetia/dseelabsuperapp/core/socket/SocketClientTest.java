/*
 * Exercises SocketClient's connect-then-command exchange against a local ServerSocket on a free
 * port, with a helper thread playing the device. The device reads the password and answers '1' or
 * '0'. On success it reads a 6-byte command frame and answers with three bytes. The connect
 * callback gets a result code, read here as 0 for accepted, -2 for a rejected password and -1 for
 * a refused connection. Each test owns its server and closes the client at the end. The last test
 * checks the bounded read of StreamUtils.
 */
package com.belnetia.dseelabsuperapp.core.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.belnetia.dseelabsuperapp.activity.direct_connect.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The handshake and the command frame that every direct-connect action rests on. */
@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {

    /** A one-shot device: checks the password it is sent, then echoes the command code in a 3-byte reply. */
    private static Thread serve(final ServerSocket server, final String password, final byte[] command) {
        // The device runs on its own thread because accept and the reads block while the test
        // thread drives the client. Exceptions are swallowed, so a broken exchange shows up only
        // as a wrong result in the test.
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                // The buffer is sized by the helper's password argument, not by what the client
                // sends. If the stream ends first, read returns -1 and new String throws, which
                // the empty catch absorbs.
                byte[] psw = new byte[password.length()];
                int n = in.read(psw);
                // The accepted password is "secret" whatever the password argument says. So
                // "wrong!", also 6 bytes, is read whole and rejected.
                boolean ok = new String(psw, 0, n).equals("secret");
                s.getOutputStream().write(ok ? '1' : '0');
                // The reply goes out only when one read returned all 6 command bytes. It echoes
                // command[3], the position of the command code, followed by 0 and 1.
                if (ok && in.read(command) == 6) {
                    s.getOutputStream().write(new byte[]{command[3], 0, 1});
                }
            } catch (Exception ignored) {
            }
        });
        t.start();
        return t;
    }

    @Test
    public void handshakeThenCommand() throws Exception {
        // Port 0 lets the system choose a free port, which getLocalPort reads back for the client.
        try (ServerSocket server = new ServerSocket(0)) {
            byte[] received = new byte[6];
            Thread device = serve(server, "secret", received);
            // 99 is a value no result code takes, so a callback that never ran fails the
            // assertion.
            AtomicInteger result = new AtomicInteger(99);
            SocketClient client = new SocketClient();
            client.connect("127.0.0.1", "secret", server.getLocalPort(), 3000, result::set);
            // This is checked straight after connect returns, so the callback must have run inside
            // connect.
            assertEquals(0, result.get());
            byte[] reply = client.sendControl(CmdHelper.getCommand((byte) SocketCmd.PAUSE_PLAY, 300));
            // Joining waits until the device has filled received, so the array is complete before
            // it is compared.
            device.join(3000);
            // The frame is three fixed leading bytes, the command code at index 3, then the
            // argument 300 as two big-endian bytes: 0x01 * 256 + 0x2C = 300.
            assertArrayEquals(new byte[]{0x05, 0x35, (byte) 0xA4, (byte) SocketCmd.PAUSE_PLAY, 0x01, 0x2C}, received);
            assertArrayEquals(new byte[]{(byte) SocketCmd.PAUSE_PLAY, 0, 1}, reply);
            client.close();
        }
    }

    @Test
    public void wrongPasswordIsRejected() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            // "wrong!" has the same 6 bytes as "secret", so the device reads it in full and
            // answers '0'.
            Thread device = serve(server, "wrong!", new byte[6]);
            AtomicInteger result = new AtomicInteger(99);
            SocketClient client = new SocketClient();
            boolean connected = client.connect("127.0.0.1", "wrong!", server.getLocalPort(), 3000, result::set);
            device.join(3000);
            // A rejected password gives -2 to the callback and false from connect.
            assertEquals(-2, result.get());
            assertEquals(false, connected);
            client.close();
        }
    }

    @Test
    public void closeEndsARejectedConnection() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            AtomicInteger end = new AtomicInteger(99);
            // This device rejects any password, then waits up to 3 s for more input. A read of -1
            // means the client closed its end. A client that kept the socket open would make the
            // read time out and throw, leaving 99.
            Thread device = new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.setSoTimeout(3000);
                    s.getInputStream().read(new byte[6]);
                    s.getOutputStream().write('0');
                    end.set(s.getInputStream().read());
                } catch (Exception ignored) {
                }
            });
            device.start();
            SocketClient client = new SocketClient();
            // The result is ignored here; only what close does to the socket is under test.
            client.connect("127.0.0.1", "wrong!", server.getLocalPort(), 3000, type -> { });
            client.close();
            device.join(4000);
            // -1 is the end-of-stream value of InputStream.read, so close shut the rejected
            // socket.
            assertEquals(-1, end.get());
        }
    }

    @Test
    public void aRefusedConnectCanBeTriedAgain() throws Exception {
        // Binding and then closing yields a port that nothing listens on, so the first connect is
        // refused.
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", 0));
        int port = server.getLocalPort();
        server.close();
        AtomicInteger result = new AtomicInteger(99);
        SocketClient client = new SocketClient();
        client.connect("127.0.0.1", "", port, 3000, result::set);
        // A refused connection gives -1.
        assertEquals(-1, result.get());
        try (ServerSocket again = new ServerSocket()) {
            again.setReuseAddress(true);
            again.bind(new InetSocketAddress("127.0.0.1", port));
            // The same client object connects after the refused attempt, so a failed connect must
            // leave it usable.
            assertEquals(true, client.connect("127.0.0.1", "", port, 3000, result::set));
            assertEquals(0, result.get());
            client.close();
        }
    }

    /** What readToBytes rests on: a read takes no more than the length asked, or all when it is unknown. */
    @Test
    public void aReadTakesOnlyItsLength() throws Exception {
        // The input is 8 bytes. A length of 4 yields only the first 4, and -1 reads to the end.
        byte[] bytes = "abcdefgh".getBytes();
        assertArrayEquals("abcd".getBytes(), StreamUtils.readStreamAsByteArray(new ByteArrayInputStream(bytes), 4));
        assertArrayEquals(bytes, StreamUtils.readStreamAsByteArray(new ByteArrayInputStream(bytes), -1));
    }
}
