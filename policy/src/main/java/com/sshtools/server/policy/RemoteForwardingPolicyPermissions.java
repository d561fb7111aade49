/*
 * Remote-forwarding checks, expressed as RemoteForwardPermission with action "interface" or
 * "host".
 */
package com.sshtools.server.policy;

import com.sshtools.server.policy.permissions.RemoteForwardPermission;

import java.security.Permission;

public class RemoteForwardingPolicyPermissions extends AbstractForwardingPolicyPermissions {
	
	public RemoteForwardingPolicyPermissions(SecurityManager securityManager) {
		super(securityManager);
	}

	@Override
	protected Permission createInterfacePermission(String originHost,
			int originPort) {
		// The action string becomes the left side of the "action:name" target that policy rules
		// match.
		return new RemoteForwardPermission(originPort, originHost, "interface");
	}

	@Override
	protected Permission createHostPermission(String host, int port) {
		return new RemoteForwardPermission(port, host, "host");
	}

}
