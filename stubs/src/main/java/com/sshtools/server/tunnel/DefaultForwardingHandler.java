/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.server.tunnel;

import com.sshtools.common.io.SocketSession;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * The forwarding transports' session events: an outbound connection carries its channel as
 * "boundChannel"; one accepted on a remote forward's listener gets a channel to that forward's
 * session.
 */
public class DefaultForwardingHandler {

	protected final Map<SocketAddress, RemoteForwardingListeningInterface> forwardingInterfaces = new HashMap<SocketAddress, RemoteForwardingListeningInterface>();

	public void sessionCreated(SocketSession session) {
	}

	public void sessionOpened(SocketSession session) {
		ForwardingChannel channel = (ForwardingChannel) session.getAttribute("boundChannel");
		if (channel == null) {
			int port = ((InetSocketAddress) session.getLocalAddress()).getPort();
			synchronized (forwardingInterfaces) {
				for (RemoteForwardingListeningInterface li : forwardingInterfaces.values()) {
					if (((InetSocketAddress) li.getAddressToBind()).getPort() == port) {
						channel = li.createChannel();
					}
				}
			}
			if (channel == null) {
				session.close();
				return;
			}
			session.setAttribute("boundChannel", channel);
		}
		channel.open(session);
	}

	public void messageReceived(SocketSession session, Object message) {
		byte[] data = session.read(message);
		ForwardingChannel channel = (ForwardingChannel) session.getAttribute("boundChannel");
		if (channel != null) {
			channel.receive(data);
		}
	}

	public void sessionClosed(SocketSession session) {
		ForwardingChannel channel = (ForwardingChannel) session.getAttribute("boundChannel");
		if (channel != null) {
			channel.close();
		}
	}

	public void sessionIdle(SocketSession session) {
	}

	public void exceptionCaught(SocketSession session, Throwable cause) {
		session.close();
	}
}
