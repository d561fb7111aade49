/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.server;

import com.sshtools.common.io.ListeningSocketAcceptor;
import com.sshtools.server.engine.DaemonContext;

public interface SshTransportFactory {
	ListeningSocketAcceptor createSSHAcceptor(DaemonContext daemonContext, SshServerContextFactory contextFactory);
}
