/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.maverick.sshd;

import com.sshtools.common.Connection;
import com.sshtools.server.SshServerContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The connections that are open now, by UUID.
 */
public class ConnectionManager {

	private static final ConnectionManager INSTANCE = new ConnectionManager();

	private final Map<String, Connection<SshServerContext>> connections = new ConcurrentHashMap<String, Connection<SshServerContext>>();

	public static ConnectionManager getInstance() {
		return INSTANCE;
	}

	public Collection<Connection<SshServerContext>> getAllConnections() {
		return new ArrayList<Connection<SshServerContext>>(connections.values());
	}

	public Connection<SshServerContext> getConnectionById(String uuid) {
		return connections.get(uuid);
	}

	public void add(Connection<SshServerContext> con) {
		connections.put(con.getUUID(), con);
	}

	public void remove(Connection<SshServerContext> con) {
		connections.remove(con.getUUID());
	}
}
