/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.common;

import java.net.SocketAddress;

public interface ListeningInterface {
	SocketAddress getAddressToBind();
}
