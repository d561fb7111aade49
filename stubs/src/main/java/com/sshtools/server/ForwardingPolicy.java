/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.server;

import com.sshtools.common.Connection;

public abstract class ForwardingPolicy {
	public abstract boolean checkInterfacePermitted(Connection<SshServerContext> con, String originHost, int originPort);

	public abstract boolean checkHostPermitted(Connection<SshServerContext> con, String host, int port);
}
