/*
 * Builds the SSH listening acceptor in a fixed order: create it, add filters ahead of the codec,
 * add the SSH codec, add filters after it, then set a handler wrapping a new SshServerTransport.
 * The create, pre-codec and pre-handler steps can be overridden. The codec and handler steps are
 * final, so subclasses can change the transport and extra filters but not the protocol. The result
 * is returned behind IoAcceptorAdapter.
 */
package com.sshtools.server.mina;

import com.sshtools.common.io.ListeningSocketAcceptor;
import com.sshtools.mina.IoAcceptorAdapter;
import com.sshtools.mina.IoHandlerAdapter;
import com.sshtools.mina.SshCodecFactory;
import com.sshtools.server.SshServerContextFactory;
import com.sshtools.server.SshServerTransport;
import com.sshtools.server.SshTransportFactory;
import com.sshtools.server.engine.DaemonContext;

import org.apache.mina.core.service.IoAcceptor;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class MinaSocketTransport implements SshTransportFactory {

	public MinaSocketTransport() {
	}

	@Override
	public ListeningSocketAcceptor createSSHAcceptor(DaemonContext daemonContext, SshServerContextFactory contextFactory) {
		IoAcceptor acceptor = createIoAcceptor(daemonContext);
		configureAcceptorPreCodec(acceptor, daemonContext);
		configureAcceptorCodec(acceptor, daemonContext);
		configureAcceptorPreHandler(acceptor, daemonContext);
		configureAcceptorHandler(acceptor, daemonContext, contextFactory);
		return new IoAcceptorAdapter(acceptor);
	}

	protected IoAcceptor createIoAcceptor(DaemonContext daemonContext) {
		final NioSocketAcceptor sock = new NioSocketAcceptor();
		// All socket options come from the daemon context and apply to every session this acceptor
		// accepts.
		sock.getSessionConfig().setReadBufferSize(daemonContext.getReadBufferSize());
		sock.getSessionConfig().setReuseAddress(daemonContext.getReuseAddress());
		sock.getSessionConfig().setSoLinger(daemonContext.getSocketOptionLinger());
		sock.getSessionConfig().setKeepAlive(daemonContext.getSocketOptionKeepAlive());
		sock.getSessionConfig().setTcpNoDelay(daemonContext.getSocketOptionTcpNoDelay());
		return sock;
	}

	protected void configureAcceptorPreCodec(IoAcceptor acceptor, DaemonContext daemonContext) {
		// Sits before the codec so decoding runs on pool threads; for example, 4 processors give a
		// pool of at most 5 threads. An override that skips super loses both this and the idle
		// timer.
		acceptor.getFilterChain().addLast("threadPool",
				new ExecutorFilter(Runtime.getRuntime().availableProcessors() + 1));
		// A session with no reads or writes for 10 seconds raises a both-idle event.
		acceptor.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 10);
	}

	final protected void configureAcceptorCodec(IoAcceptor acceptor, DaemonContext daemonContext) {
		// Add the SSH Protocol filter
		acceptor.getFilterChain().addLast("protocol", new ProtocolCodecFilter(new SshCodecFactory()));	
	}

	/**
	 * Empty hook; filters added here sit after the SSH codec and so see decoded messages.
	 */
	protected void configureAcceptorPreHandler(IoAcceptor acceptor, DaemonContext daemonContext) {
	}

	final protected void configureAcceptorHandler(IoAcceptor acceptor, DaemonContext daemonContext, SshServerContextFactory contextFactory) {

		acceptor.setHandler(
				new IoHandlerAdapter(
						new SshServerTransport ( 
								contextFactory,
								daemonContext
								)
						)
				);
	}

}
