/*
 * Carries SSH port forwarding over Netty 3 NIO sockets: a client bootstrap opens outbound
 * connections for forwarding channels, and a server bootstrap opens listening sockets for remote
 * forwarding. Both bootstraps take their pipelines from a ForwardingPipelineFactory given this
 * object, which also extends DefaultForwardingHandler. Each Netty channel is tied to its
 * ForwardingChannel through a "boundChannel" attribute on the channel's adapter session. bind
 * records each listening channel under its interface so that unbind can later close it and free
 * the port.
 */
package com.sshtools.server.netty;

import com.sshtools.common.ForwardingChannelType;
import com.sshtools.common.ListeningInterface;
import com.sshtools.netty.ChannelAdapter;
import com.sshtools.netty.ChannelAdapterFactory;
import com.sshtools.server.ForwardingTransport;
import com.sshtools.server.tunnel.DefaultForwardingHandler;
import com.sshtools.server.tunnel.ForwardingChannel;
import com.sshtools.server.tunnel.RemoteForwardingListeningInterface;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NettyForwardingTransport extends DefaultForwardingHandler
		implements ForwardingTransport {

	static Logger log = LoggerFactory.getLogger(NettyForwardingTransport.class);

	ClientBootstrap clientBootstrap;
	ServerBootstrap serverBootstrap;
	ServerBootstrapAdapter serverAdapter;

	/**
	 * Keyed by interface, while the inherited forwardingInterfaces map is keyed by bind address;
	 * bind fills both under the same lock.
	 */
	Map<ListeningInterface, Channel> boundChannels = new HashMap<ListeningInterface, Channel>();

	public NettyForwardingTransport() {

		super();

		// Each bootstrap gets its own cached pools for the boss and worker threads, which grow on
		// demand.
		clientBootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors
				.newCachedThreadPool(), Executors.newCachedThreadPool()));

		clientBootstrap.setPipelineFactory(new ForwardingPipelineFactory(this));

		serverBootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(Executors
				.newCachedThreadPool(), Executors.newCachedThreadPool()));

		serverBootstrap.setPipelineFactory(new ForwardingPipelineFactory(this));

		this.serverAdapter = new ServerBootstrapAdapter(serverBootstrap);
	}

	public boolean bind(RemoteForwardingListeningInterface li) {

		try {
			synchronized(forwardingInterfaces) {
				// If the bind throws, put never runs, so neither map gains an entry and the catch
				// reports failure.
				boundChannels.put(li, this.serverBootstrap.bind(li.getAddressToBind()));
				forwardingInterfaces.put(li.getAddressToBind(), li);
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("Failed to bind to " + li.getAddressToBind());
			}
			return false;
		}
		return true;
	}

	public void connect(ForwardingChannel channel) {
		// A quick connect opens before the listener runs, so the channel carries its
		// ForwardingChannel before it connects.
		Channel ch;
		try {
			// The channel is created without connecting, so the attribute can be set before any
			// connect event fires; if creation fails the forwarding channel is closed at once.
			ch = clientBootstrap.getFactory().newChannel(clientBootstrap.getPipelineFactory().getPipeline());
		} catch (Exception e) {
			channel.close();
			return;
		}
		ChannelAdapterFactory.getInstance().getSession(ch).setAttribute("boundChannel", channel);
		// Connect runs asynchronously; the listener reports success or failure later on a Netty
		// thread.
		ch.connect(new InetSocketAddress(channel.getHost(),
				channel.getPort())).addListener(
				new ConnectFutureListener(channel, ForwardingChannelType.LOCAL));

	}

	/**
	 * Completes an outbound connect: on success it records the forwarding channel and its type on
	 * the session, and on failure it closes the forwarding channel.
	 */
	class ConnectFutureListener implements ChannelFutureListener {

		ForwardingChannel channel;
		ForwardingChannelType type;

		ConnectFutureListener(ForwardingChannel channel,
				ForwardingChannelType type) {
			this.type = type;
			this.channel = channel;
		}

		public void operationComplete(ChannelFuture future) throws Exception {
			if (future.isSuccess()) {

				ChannelAdapter adapter = ChannelAdapterFactory.getInstance().getSession(
						future.getChannel());

				adapter.setAttribute("boundChannel", channel);
				adapter.setAttribute("boundChannelType", type);
			} else {
				channel.close();
			}

		}

	}

	public void unbind(
			RemoteForwardingListeningInterface remoteForwardingListeningInterface) {
		// Closing the listening channel releases the port.
		Channel channel = boundChannels.remove(remoteForwardingListeningInterface);
		channel.close();
		// Since Java 11 a closed server socket stays bound until its selector wakes, and the boss
		// of Netty 3 only wakes for a connection: make one.
		try (Socket wake = new Socket()) {
			// The one-second connect only has to wake the selector, so a refused or timed-out
			// attempt is ignored.
			wake.connect(remoteForwardingListeningInterface.getAddressToBind(), 1000);
		} catch (IOException e) {
		}
	}

}
