/*
 * Creates the Netty acceptor for incoming SSH connections.
 */
package com.sshtools.server.netty;

import com.sshtools.common.io.ListeningSocketAcceptor;
import com.sshtools.netty.ChannelPipelineFactoryImpl;
import com.sshtools.server.SshServerContextFactory;
import com.sshtools.server.SshServerTransport;
import com.sshtools.server.SshTransportFactory;
import com.sshtools.server.engine.DaemonContext;

import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

public class NettyTransport implements SshTransportFactory {

	/**
	 * Replaced on each call, so it holds only the most recent bootstrap.
	 */
	ServerBootstrap serverBootstrap;
	ClientBootstrap clientBootstrap;
	
	public ListeningSocketAcceptor createSSHAcceptor(DaemonContext daemonContext,
			SshServerContextFactory contextFactory) {
		
		// createSSHAcceptor builds a fresh NIO server bootstrap with its own cached boss and
		// worker pools; each connection's pipeline passes traffic to an SshServerTransport built
		// from the given context factory and daemon context. Nothing is bound yet: the caller
		// binds ports through the returned adapter.
		this.serverBootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(Executors
				.newCachedThreadPool(), Executors.newCachedThreadPool()));

		this.serverBootstrap.setPipelineFactory(new ChannelPipelineFactoryImpl(
				new SshServerTransport(contextFactory, daemonContext)));		
		
		return new ServerBootstrapAdapter(serverBootstrap);
	}

	
}
