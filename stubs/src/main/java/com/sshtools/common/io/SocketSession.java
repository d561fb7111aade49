/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.common.io;

import java.net.SocketAddress;

/**
 * One network session, whatever the transport.
 */
public interface SocketSession {
	Object getAttribute(String name);

	void setAttribute(String name, Object value);

	SocketAddress getLocalAddress();

	void write(byte[] data);

	/**
	 * Closes once what was written has gone out.
	 */
	void close();

	/**
	 * The bytes of a message this session received, consumed at once.
	 */
	byte[] read(Object message);
}
