/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.server;

public interface PermissionType {
	String getName();
}
