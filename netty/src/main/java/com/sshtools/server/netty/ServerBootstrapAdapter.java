/*
 * Exposes a Netty ServerBootstrap as a ListeningSocketAcceptor, so callers open listening ports
 * through the bootstrap.
 */
package com.sshtools.server.netty;

import com.sshtools.common.ListeningInterface;
import com.sshtools.common.io.ListeningSocketAcceptor;

import java.io.IOException;

import org.jboss.netty.bootstrap.ServerBootstrap;

public class ServerBootstrapAdapter implements ListeningSocketAcceptor {

	ServerBootstrap serverBootstrap;
	
	ServerBootstrapAdapter(ServerBootstrap serverBootstrap) {
		this.serverBootstrap = serverBootstrap;
	}
	
	public void bind(ListeningInterface iface) throws IOException {
		// Each call opens another listening channel on the same bootstrap; the returned channel is
		// not kept.
		this.serverBootstrap.bind(iface.getAddressToBind());
	}

	public void unbind(ListeningInterface iface) {
		// Unbinding through this adapter always throws.
		throw new UnsupportedOperationException();
	}

	public boolean isActive() {
		return true;
	}

	public void shutdown() {

	}

}
