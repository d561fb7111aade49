/*
 * Exercises the direct-tcpip and tcpip-forward shell commands on MINA and Netty servers started
 * through Client. The far ends are loopback echo servers and peer sockets, and the test also
 * checks that forwarding obeys localForwarding grants. Forwarded bytes are read back as shell
 * session output.
 */
package com.sshtools.server.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sshtools.server.policy.permissions.LocalForwardPermission;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * direct-tcpip and tcpip-forward through each forwarding transport, as the start joins them.
 */
public class ForwardingTest {

	/**
	 * An echo server on 127.0.0.1 for one connection: it sends back what it reads first, then
	 * closes.
	 */
	static int echo() throws IOException {
		// Port 0 picks a free port, and a backlog of 1 is enough because only one connection is
		// accepted.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			try (Socket socket = server.accept()) {
				byte[] buffer = new byte[64];
				// Only the bytes of the first read are echoed, up to 64. If that read returns -1,
				// the exception is swallowed.
				socket.getOutputStream().write(buffer, 0, socket.getInputStream().read(buffer));
			} catch (Exception e) {
			}
		});
		thread.setDaemon(true);
		thread.start();
		return server.getLocalPort();
	}

	void assertLocalForward(String transport) throws Exception {
		int port = echo();
		try (Client client = Client.connect(transport)) {
			client.login("admin");
			client.send("direct-tcpip 127.0.0.1 " + port + "\n");
			client.expect("Connected to 127.0.0.1:" + port + "\n");
			client.send("ping\n");
			// An empty result means nothing arrived between the connect notice and the echo.
			assertEquals("", client.expect("ping\n"));
			// When the echo server closes, the session must end within 10 seconds.
			assertTrue(client.closed.await(10, TimeUnit.SECONDS));
		}
	}

	void assertRemoteForward(String transport) throws Exception {
		int port = Client.freePort();
		try (Client client = Client.connect(transport)) {
			client.login("admin");
			client.send("tcpip-forward 127.0.0.1 " + port + "\n");
			client.expect("Listening on 127.0.0.1:" + port + "\n");
			// The peer connects to the port the server now listens on, and the session announces
			// it.
			Client peer = Client.socket(port);
			client.expect("Connected to 127.0.0.1:" + port + "\n");
			peer.send("to session\n");
			client.expect("to session\n");
			client.send("to peer\n");
			peer.expect("to peer\n");
			// Closing the SSH session must also close the forwarded peer connection.
			client.close();
			assertTrue(peer.closed.await(10, TimeUnit.SECONDS));
		}
		// Afterwards the server must release the listening port. The loop tries up to 101 binds 50
		// ms apart, about 5 seconds in all.
		for (int i = 0;; i++) {
			try (ServerSocket again = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
				break;
			} catch (IOException e) {
				if (i == 100) {
					fail("Port " + port + " still bound");
				}
				Thread.sleep(50);
			}
		}
	}

	@Test
	public void minaLocalForward() throws Exception {
		assertLocalForward("mina");
	}

	@Test
	public void nettyLocalForward() throws Exception {
		assertLocalForward("netty");
	}

	@Test
	public void minaRemoteForward() throws Exception {
		assertRemoteForward("mina");
	}

	@Test
	public void nettyRemoteForward() throws Exception {
		assertRemoteForward("netty");
	}

	@Test
	public void forwardWithoutRuleIsDeniedUntilGranted() throws Exception {
		int port = echo();
		try (Client admin = Client.connect("mina"); Client frank = Client.connect("mina")) {
			admin.login("admin");
			frank.login("frank");
			assertTrue(frank.run("direct-tcpip 127.0.0.1 " + port).contains("Permission denied"));
			assertTrue(frank.run("tcpip-forward 127.0.0.1 " + Client.freePort()).contains("Permission denied"));
			admin.run("grant localForwarding " + LocalForwardPermission.class.getName() + " for host on 127.0.0.1:" + port + " to frank");
			frank.send("direct-tcpip 127.0.0.1 " + port + "\n");
			frank.expect("Connected to 127.0.0.1:" + port + "\n");
		}
	}

	@Test
	public void connectToClosedPortEndsSession() throws Exception {
		try (Client client = Client.connect("netty")) {
			client.login("admin");
			// Nothing listens on a freshly freed port, so the connect is refused and the session
			// ends instead of printing "Connected".
			client.send("direct-tcpip 127.0.0.1 " + Client.freePort() + "\n");
			assertTrue(client.closed.await(10, TimeUnit.SECONDS));
		}
	}
}
