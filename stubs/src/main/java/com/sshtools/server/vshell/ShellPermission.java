/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.server.vshell;

import com.sshtools.server.PermissionType;

public enum ShellPermission implements PermissionType {
	EXECUTE;

	public String getName() {
		return "execute";
	}
}
