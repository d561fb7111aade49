/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.common.io;

import com.sshtools.common.ListeningInterface;

import java.io.IOException;

public interface ListeningSocketAcceptor {
	void bind(ListeningInterface iface) throws IOException;

	void unbind(ListeningInterface iface);

	boolean isActive();

	void shutdown();
}
