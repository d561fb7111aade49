/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.mina;

import com.sshtools.server.SshServerTransport;

import org.apache.mina.core.session.IoSession;

/**
 * Hands MINA's events to the session stand-in.
 */
public class IoHandlerAdapter extends org.apache.mina.core.service.IoHandlerAdapter {

	private final SshServerTransport transport;

	public IoHandlerAdapter(SshServerTransport transport) {
		this.transport = transport;
	}

	@Override
	public void sessionOpened(IoSession session) {
		transport.sessionOpened(IoSessionAdapterFactory.getInstance().getSession(session));
	}

	@Override
	public void messageReceived(IoSession session, Object message) {
		transport.messageReceived(IoSessionAdapterFactory.getInstance().getSession(session), message);
	}

	@Override
	public void sessionClosed(IoSession session) {
		transport.sessionClosed(IoSessionAdapterFactory.getInstance().getSession(session));
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		transport.exceptionCaught(IoSessionAdapterFactory.getInstance().getSession(session), cause);
	}
}
