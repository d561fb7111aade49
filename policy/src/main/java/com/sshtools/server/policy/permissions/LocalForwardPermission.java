package com.sshtools.server.policy.permissions;

/**
 * Permission for a local forward: the name is "host:port", the action "host" or "interface".
 */
public class LocalForwardPermission extends ActionPermission {

	public LocalForwardPermission(int port, String host, String action) {
		super(host + ":" + port, action);
	}
}
