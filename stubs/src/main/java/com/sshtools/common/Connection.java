/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.common;

import com.sshtools.common.io.SocketSession;

public class Connection<T> {

	private final String uuid;
	private final String username;
	private final SocketSession ioSession;
	private final T context;

	public Connection(String uuid, String username, SocketSession ioSession, T context) {
		this.uuid = uuid;
		this.username = username;
		this.ioSession = ioSession;
		this.context = context;
	}

	public String getUUID() {
		return uuid;
	}

	public String getUsername() {
		return username;
	}

	public SocketSession getIoSession() {
		return ioSession;
	}

	public T getContext() {
		return context;
	}
}
