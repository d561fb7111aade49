/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.server;

import com.sshtools.common.Connection;

public abstract class ShellPolicy {
	public abstract void assertPermission(Connection<SshServerContext> con, PermissionType perm, String... args);

	public abstract boolean checkPermission(Connection<SshServerContext> con, PermissionType perm, String... args);
}
