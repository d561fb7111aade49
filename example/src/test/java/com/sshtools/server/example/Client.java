/*
 * Test helper that starts at most one server per transport name for the whole JVM, all sharing one
 * temporary configuration directory. It connects plain-text clients over a TCP socket or a MINA
 * in-VM pipe. Received text accumulates in received, and expect scans forward from the end of the
 * last match, so expectations must follow the order in which output arrives. login identifies its
 * connection by comparing the ConnectionManager's UUIDs before and after the prompt.
 */
package com.sshtools.server.example;

import static org.junit.Assert.fail;

import com.maverick.sshd.ConnectionManager;
import com.sshtools.common.Connection;
import com.sshtools.server.SshServerContext;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.vmpipe.VmPipeAddress;
import org.apache.mina.transport.vmpipe.VmPipeConnector;

/**
 * A plain-text client of a server that Start started: what it receives is kept as text.
 */
abstract class Client implements Closeable {

	/**
	 * Created once and shared by every server started here.
	 */
	static String configurationDir;
	static final Map<String, Integer> servers = new HashMap<String, Integer>();

	/**
	 * This is a StringBuffer because a reader or MINA thread appends to it while the test thread
	 * searches it.
	 */
	final StringBuffer received = new StringBuffer();
	final CountDownLatch closed = new CountDownLatch(1);
	/**
	 * Index in received just past the last text that expect matched.
	 */
	private int seen;

	/**
	 * The port of a server on this transport, started as the start does on first use.
	 */
	static synchronized int server(String transport) throws IOException {
		// Synchronized so that two tests cannot start two servers for the same transport.
		if (configurationDir == null) {
			configurationDir = Files.createTempDirectory("conf").toString();
		}
		if (!servers.containsKey(transport)) {
			// The port is released before Start binds it.
			int port = freePort();
			Start.start(transport, port, configurationDir);
			servers.put(transport, port);
		}
		return servers.get(transport);
	}

	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static Client connect(String transport) throws IOException {
		// Every name except "vmpipe" connects over TCP to 127.0.0.1.
		return transport.equals("vmpipe") ? vmpipe(server(transport)) : socket(server(transport));
	}

	static Client socket(int port) throws IOException {
		Socket socket = new Socket("127.0.0.1", port);
		Client client = new Client() {
			void write(byte[] data) throws IOException {
				socket.getOutputStream().write(data);
			}

			public void close() throws IOException {
				socket.close();
			}
		};
		// The thread reads until end of stream or an error, and either way counts down closed.
		// Bytes are decoded with the default charset.
		Thread reader = new Thread(() -> {
			try {
				InputStream in = socket.getInputStream();
				byte[] buffer = new byte[1024];
				for (int n; (n = in.read(buffer)) > 0;) {
					client.received.append(new String(buffer, 0, n));
				}
			} catch (IOException e) {
			}
			client.closed.countDown();
		});
		// A daemon thread, so an open socket does not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
		return client;
	}

	/**
	 * This handler never counts down closed, so awaiting closed on a vmpipe client only times out.
	 */
	static Client vmpipe(int port) {
		VmPipeConnector connector = new VmPipeConnector();
		class VmPipeClient extends Client {
			IoSession session;

			void write(byte[] data) {
				session.write(IoBuffer.wrap(data));
			}

			public void close() {
				session.closeNow();
			}
		}
		VmPipeClient client = new VmPipeClient();
		connector.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) throws CharacterCodingException {
				client.received.append(((IoBuffer) message).getString(StandardCharsets.UTF_8.newDecoder()));
			}
		});
		client.session = connector.connect(new VmPipeAddress(port)).awaitUninterruptibly().getSession();
		return client;
	}

	abstract void write(byte[] data) throws IOException;

	void send(String text) throws IOException {
		write(text.getBytes());
	}

	/**
	 * Waits for the text after what was expected before; returns what came before it.
	 */
	String expect(String text) throws InterruptedException {
		// 500 tries 20 ms apart give about 10 seconds.
		for (int i = 0; i < 500; i++) {
			int at = received.indexOf(text, seen);
			if (at >= 0) {
				String before = received.substring(seen, at);
				// For example, with received "login: admin\n> " and seen 0, expect("login: ")
				// returns "" and sets seen to 7.
				seen = at + text.length();
				return before;
			}
			Thread.sleep(20);
		}
		// fail throws AssertionError, so the return only satisfies the compiler.
		fail("No '" + text + "' in '" + received.substring(seen) + "'");
		return null;
	}

	/**
	 * Logs in and waits for the prompt; returns the new connection.
	 */
	Connection<SshServerContext> login(String user) throws Exception {
		Set<String> before = new HashSet<String>();
		for (Connection<SshServerContext> con : ConnectionManager.getInstance().getAllConnections()) {
			before.add(con.getUUID());
		}
		expect("login: ");
		send(user + "\n");
		// The new connection must already be registered by the time the prompt arrives.
		expect("> ");
		for (Connection<SshServerContext> con : ConnectionManager.getInstance().getAllConnections()) {
			if (!before.contains(con.getUUID())) {
				return con;
			}
		}
		throw new AssertionError("No connection for " + user);
	}

	/**
	 * Runs a shell line; returns its output up to the next prompt.
	 */
	String run(String line) throws Exception {
		// The returned text begins with the echoed line, for example "con\nPermission denied\n".
		send(line + "\n");
		return expect("> ");
	}
}
