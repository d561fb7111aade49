/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.server.tunnel;

import com.sshtools.common.io.SocketSession;

/**
 * Relays the bytes of a forwarded connection to and from the session that asked for it.
 */
public class ForwardingChannel {

	private final SocketSession session;
	private final String host;
	private final int port;
	private SocketSession peer;
	private boolean closed;

	public ForwardingChannel(SocketSession session, String host, int port) {
		this.session = session;
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * The forwarded connection is open: from now on the session's bytes go to it.
	 */
	public void open(SocketSession peer) {
		this.peer = peer;
		session.setAttribute("relay", this);
		session.write(("Connected to " + host + ":" + port + "\n").getBytes());
	}

	/**
	 * Bytes from the session to the forwarded connection.
	 */
	public void send(byte[] data) {
		peer.write(data);
	}

	/**
	 * Bytes from the forwarded connection to the session.
	 */
	public void receive(byte[] data) {
		session.write(data);
	}

	public synchronized void close() {
		if (!closed) {
			closed = true;
			if (peer != null) {
				peer.close();
			}
			session.close();
		}
	}
}
