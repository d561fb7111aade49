/*
 * Bridges MINA's IoHandler callbacks to the forwarding logic inherited from
 * DefaultForwardingHandler by converting each MINA session with IoSessionAdapterFactory and
 * calling the matching overload. It also binds and unbinds remote forwarding listeners on the
 * given acceptor. Alongside that, it keeps the inherited forwardingInterfaces map, keyed by bind
 * address, in step with what is bound. Sent-message and filter events are ignored, and only idle
 * events for both directions are passed on.
 */
package com.sshtools.server.mina;

import com.sshtools.mina.IoSessionAdapterFactory;
import com.sshtools.server.tunnel.DefaultForwardingHandler;
import com.sshtools.server.tunnel.RemoteForwardingListeningInterface;

import java.io.IOException;

import org.apache.mina.core.service.IoAcceptor;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.FilterEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForwardingHandlerAdapter extends DefaultForwardingHandler implements IoHandler {

	static Logger log = LoggerFactory.getLogger(ForwardingHandlerAdapter.class);
	
	IoAcceptor acceptor;
	
	public ForwardingHandlerAdapter(IoAcceptor acceptor) {
		this.acceptor = acceptor;
	}
	
	/**
	 * Bind a remote forwarding listener
	 * 
	 * @param li listening interface to bind
	 * @return true if the listener was bound, false otherwise.
	 */
	public boolean bind(RemoteForwardingListeningInterface li) {
		try {
			// Binding and recording share one lock, and the put runs only after the bind succeeds,
			// so a failed bind leaves the map unchanged; that failure is logged at debug level
			// only and reported as false.
			synchronized (forwardingInterfaces) {
				acceptor.bind(li.getAddressToBind());
				forwardingInterfaces.put(li.getAddressToBind(), li);
			}
			return true;
		} catch (IOException e) {
			if(log.isDebugEnabled())
				log.debug(String.format("Could not bind remote forwarding listener %s", li.getAddressToBind()), e);
		}
		return false;
	}
 
	@Override
	public void exceptionCaught(IoSession session, Throwable ex) throws Exception {
		exceptionCaught(IoSessionAdapterFactory.getInstance().getSession(session), ex);
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		messageReceived(IoSessionAdapterFactory.getInstance().getSession(session), message);
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
	}

	@Override
	public void inputClosed(IoSession session) throws Exception {
		// A peer that half-closes its side ends the whole forwarded connection at once, without
		// waiting for pending writes to flush.
		session.closeNow();
	}

	@Override
	public void event(IoSession session, FilterEvent event) throws Exception {
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		sessionClosed(IoSessionAdapterFactory.getInstance().getSession(session));
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		sessionCreated(IoSessionAdapterFactory.getInstance().getSession(session));

	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		// Read-only or write-only idleness is dropped; the forwarding logic hears of it only when
		// neither direction has traffic.
		if (status == IdleStatus.BOTH_IDLE) {
			sessionIdle(IoSessionAdapterFactory.getInstance().getSession(session));
		}
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		sessionOpened(IoSessionAdapterFactory.getInstance().getSession(session));
	}

	public void unbind(RemoteForwardingListeningInterface remoteForwardingListeningInterface) {
		acceptor.unbind(remoteForwardingListeningInterface.getAddressToBind());
		// Mirrors bind in the same order: the address is released first, then its entry leaves the
		// map.
		forwardingInterfaces.remove(remoteForwardingListeningInterface.getAddressToBind());
	}
}
