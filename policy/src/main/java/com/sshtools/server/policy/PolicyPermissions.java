/*
 * Rule-editing operations, implemented by delegating to PolicyPermissionsProvider.
 */
package com.sshtools.server.policy;

import java.io.IOException;

public interface PolicyPermissions {
	public void grant(String permission, String[] actions, String name, String[] principals) throws IOException;
	public void revoke(String permission, String[] actions, String name, String[] principals) throws IOException;
}
