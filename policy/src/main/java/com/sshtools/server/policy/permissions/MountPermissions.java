package com.sshtools.server.policy.permissions;

import com.sshtools.server.PermissionType;

/**
 * getName and toString both return the lowercase value, for example MOUNT gives "mount".
 */
public enum MountPermissions implements PermissionType {

	/**
	 * Permission to mount a file system.
	 */
	MOUNT("mount"),
	
	/**
	 * Permission to unmount a file system.
	 */
	UNMOUNT("unmount");

	private final String val;

	MountPermissions(String val) {
		this.val = val;
	}

	@Override
	public String toString() {
		return val;
	}

	@Override
	public String getName() {
		return val;
	}

}
