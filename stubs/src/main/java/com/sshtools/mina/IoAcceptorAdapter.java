/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.mina;

import com.sshtools.common.ListeningInterface;
import com.sshtools.common.io.ListeningSocketAcceptor;

import java.io.IOException;

import org.apache.mina.core.service.IoAcceptor;

public class IoAcceptorAdapter implements ListeningSocketAcceptor {

	private final IoAcceptor acceptor;

	public IoAcceptorAdapter(IoAcceptor acceptor) {
		this.acceptor = acceptor;
	}

	public void bind(ListeningInterface iface) throws IOException {
		acceptor.bind(iface.getAddressToBind());
	}

	public void unbind(ListeningInterface iface) {
		acceptor.unbind(iface.getAddressToBind());
	}

	public boolean isActive() {
		return acceptor.isActive();
	}

	public void shutdown() {
		acceptor.dispose();
	}
}
