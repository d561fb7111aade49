/*
 * Runs the same SSH filter chain and handler over MINA's in-JVM pipe transport, so the daemon's
 * socket options are not applied.
 */
package com.sshtools.server.mina;

import com.sshtools.server.engine.DaemonContext;

import org.apache.mina.core.service.IoAcceptor;
import org.apache.mina.transport.vmpipe.VmPipeAcceptor;

public class MinaVmPipeTransport extends MinaSocketTransport {

	public MinaVmPipeTransport() {
	}

	@Override
	protected IoAcceptor createIoAcceptor(DaemonContext daemonContext) {
		return new VmPipeAcceptor();
	}

}
