package com.sshtools.server.policy.permissions;

/**
 * Permission to mount or unmount: the name is "a:b".
 */
public class MountPermission extends ActionPermission {

	public MountPermission(String a, String b, String action) {
		super(a + ":" + b, action);
	}
}
