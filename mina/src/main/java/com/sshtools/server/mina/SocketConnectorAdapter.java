/*
 * Opens outbound connections for forwarding channels through a connector supplied by the caller.
 * Each new session is tagged with its channel, and the channel is closed if the connect fails.
 */
package com.sshtools.server.mina;

import com.sshtools.common.ForwardingChannelType;
import com.sshtools.server.ForwardingSocketConnector;
import com.sshtools.server.tunnel.ForwardingChannel;

import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.session.IoSessionInitializer;
import org.apache.mina.transport.socket.SocketConnector;

public class SocketConnectorAdapter implements ForwardingSocketConnector {

	/**
	 * Attaches the channel and its type to the session while MINA initialises it, before any
	 * session events are delivered.
	 */
	class ClientSessionInitializer implements IoSessionInitializer<ConnectFuture> {
		ForwardingChannel channel;
		ForwardingChannelType type;

		ClientSessionInitializer(ForwardingChannel channel, ForwardingChannelType type) {
			this.channel = channel;
			this.type = type;
		}

		public void initializeSession(IoSession session, ConnectFuture future) {
			session.setAttribute("boundChannel", channel);
			session.setAttribute("boundChannelType", type);
		}
	}

	SocketConnector socketConnector = null;

	public SocketConnectorAdapter(SocketConnector socketConnector) {
		this.socketConnector = socketConnector;
	}

	@Override
	public void connect(final ForwardingChannel channel) {
		socketConnector
				.connect(new InetSocketAddress(channel.getHost(), channel.getPort()),
						new ClientSessionInitializer(channel, ForwardingChannelType.LOCAL))
				.addListener(new IoFutureListener<ConnectFuture>() {
					public void operationComplete(ConnectFuture future) {
						// A failed or cancelled attempt produces no session, so the channel is
						// closed here rather than left open.
						if (!future.isConnected()) {
							channel.close();
						}
					}
				});

	}

	@Override
	public void close() {
		// Disposes the supplied connector itself, so any other user of it is shut down too and
		// later connect calls fail.
		socketConnector.dispose();
	}
}
