/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.server;

import com.sshtools.server.tunnel.ForwardingChannel;

public interface ForwardingSocketConnector {
	void connect(ForwardingChannel channel);

	void close();
}
