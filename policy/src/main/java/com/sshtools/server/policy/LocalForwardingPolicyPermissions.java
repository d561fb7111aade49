/*
 * Local-forwarding checks, expressed as LocalForwardPermission with action "interface" or "host".
 */
package com.sshtools.server.policy;

import com.sshtools.server.policy.permissions.LocalForwardPermission;

import java.security.Permission;

public class LocalForwardingPolicyPermissions extends AbstractForwardingPolicyPermissions {
	
	public LocalForwardingPolicyPermissions(SecurityManager securityManager) {
		super(securityManager);
	}


	@Override
	protected Permission createInterfacePermission(String originHost,
			int originPort) {
		// The action string becomes the left side of the "action:name" target that policy rules
		// match.
		return new LocalForwardPermission(originPort, originHost, "interface");
	}

	@Override
	protected Permission createHostPermission(String host, int port) {
		return new LocalForwardPermission(port, host, "host");
	}

}
