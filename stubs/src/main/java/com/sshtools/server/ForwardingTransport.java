/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.server;

import com.sshtools.server.tunnel.ForwardingChannel;
import com.sshtools.server.tunnel.RemoteForwardingListeningInterface;

public interface ForwardingTransport {
	/**
	 * Opens the outbound connection of a local forward.
	 */
	void connect(ForwardingChannel channel);

	/**
	 * Listens for a remote forward; false when the address cannot be bound.
	 */
	boolean bind(RemoteForwardingListeningInterface li);

	void unbind(RemoteForwardingListeningInterface li);
}
