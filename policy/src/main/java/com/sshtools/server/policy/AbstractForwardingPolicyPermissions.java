/*
 * Forwarding checks that turn an interface or host request into a Permission built by a subclass
 * and pass it to PolicyPermissionsProvider.checkPermission with the held security manager.
 * Subclasses choose the Permission type; this class holds the shared checking and rule-editing
 * path. grant and revoke forward to the installed Policy, so they require installProvider to have
 * installed a PolicyPermissionsProvider.
 */
package com.sshtools.server.policy;

import com.sshtools.common.Connection;
import com.sshtools.server.ForwardingPolicy;
import com.sshtools.server.SshServerContext;

import java.io.IOException;
import java.security.Permission;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractForwardingPolicyPermissions extends ForwardingPolicy implements
		PolicyPermissions {
	
	/**
	 * Passed on each check; a null here would fail inside doCheckPermission.
	 */
	protected SecurityManager securityManager;
	
	protected static final Logger log = LoggerFactory.getLogger(AbstractForwardingPolicyPermissions.class);

	public AbstractForwardingPolicyPermissions(SecurityManager securityManager) {
		 this.securityManager = securityManager;
	}

	/**
	 * Returns false instead of throwing when the security manager rejects the permission built for
	 * the origin address.
	 */
	public boolean checkInterfacePermitted(Connection<SshServerContext> con, String originHost, int originPort) {
		return PolicyPermissionsProvider.checkPermission(securityManager, con, createInterfacePermission(originHost, originPort));		
	}

	public boolean checkHostPermitted(Connection<SshServerContext> con, String host, int port) {
		return PolicyPermissionsProvider.checkPermission(securityManager, con, createHostPermission(host, port));		
	}
	
	protected abstract Permission createInterfacePermission(String originHost, int originPort);
	
	protected abstract Permission createHostPermission(String host, int port);

	/**
	 * Casts the global Policy, so a Policy installed by other code makes this throw
	 * ClassCastException.
	 */
	@Override
	public void grant(String permission, String[] actions, String name,
			String[] principals) throws IOException {
		((PolicyPermissionsProvider)PolicyPermissionsProvider.getPolicy()).grant(permission, actions, name, principals);
	}

	@Override
	public void revoke(String permission, String[] actions, String name,
			String[] principals) throws IOException {
		((PolicyPermissionsProvider)PolicyPermissionsProvider.getPolicy()).revoke(permission, actions, name, principals);
	}

}
