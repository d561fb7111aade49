package com.sshtools.server.mina;

import static org.junit.Assert.assertTrue;

import com.sshtools.common.io.SocketSession;
import com.sshtools.server.tunnel.ForwardingChannel;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.Test;

public class SocketConnectorAdapterTest {

	@Test
	public void refusedConnectClosesChannel() throws Exception {
		CountDownLatch closed = new CountDownLatch(1);
		SocketSession session = new SocketSession() {
			public Object getAttribute(String name) { return null; }
			public void setAttribute(String name, Object value) { }
			public SocketAddress getLocalAddress() { return null; }
			public void write(byte[] data) { }
			public void close() { closed.countDown(); }
			public byte[] read(Object message) { return null; }
		};
		int port;
		// The port is bound and released at once, so nothing listens on it and the connect is
		// refused.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		NioSocketConnector connector = new NioSocketConnector();
		connector.setHandler(new IoHandlerAdapter());
		new SocketConnectorAdapter(connector).connect(new ForwardingChannel(session, "127.0.0.1", port));
		// The latch is given up to 5 seconds, and a timeout means close never reached the session.
		assertTrue(closed.await(5, TimeUnit.SECONDS));
		// Disposing the connector releases its I/O threads.
		connector.dispose();
	}
}
