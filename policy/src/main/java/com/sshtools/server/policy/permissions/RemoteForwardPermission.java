package com.sshtools.server.policy.permissions;

/**
 * Permission for a remote forward: the name is "host:port", the action "host" or "interface".
 */
public class RemoteForwardPermission extends ActionPermission {

	public RemoteForwardPermission(int port, String host, String action) {
		super(host + ":" + port, action);
	}
}
