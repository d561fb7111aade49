/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.server.tunnel;

import com.sshtools.common.ListeningInterface;
import com.sshtools.common.io.SocketSession;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * A remote forward's listener: what it accepts is relayed to the session that asked for it.
 */
public class RemoteForwardingListeningInterface implements ListeningInterface {

	private final InetSocketAddress address;
	private final SocketSession session;

	public RemoteForwardingListeningInterface(String host, int port, SocketSession session) {
		this.address = new InetSocketAddress(host, port);
		this.session = session;
	}

	public SocketAddress getAddressToBind() {
		return address;
	}

	ForwardingChannel createChannel() {
		return new ForwardingChannel(session, address.getHostString(), address.getPort());
	}
}
