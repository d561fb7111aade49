/*
 * Shell and mount permission checks routed through PolicyPermissionsProvider. assertPermission
 * maps the PermissionType and its arguments to a MountPermission or ShellCommandPermission and
 * throws SecurityException on refusal. checkPermission wraps it and reports a boolean. Rule
 * editing forwards to the installed PolicyPermissionsProvider.
 */
package com.sshtools.server.policy;

import com.sshtools.common.Connection;
import com.sshtools.server.PermissionType;
import com.sshtools.server.ShellPolicy;
import com.sshtools.server.SshServerContext;
import com.sshtools.server.policy.permissions.MountPermission;
import com.sshtools.server.policy.permissions.MountPermissions;
import com.sshtools.server.policy.permissions.ShellCommandPermission;
import com.sshtools.server.vshell.ShellPermission;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShellPolicyPermissions extends ShellPolicy implements PolicyPermissions {

    /**
     * Used for every check; a null value makes doCheckPermission throw.
     */
    protected SecurityManager securityManager;
    
    private final static Logger log = LoggerFactory.getLogger(ShellPolicyPermissions.class);


	public ShellPolicyPermissions(SecurityManager securityManager) {
		 this.securityManager = securityManager;
	}
	
    public void assertPermission(Connection<SshServerContext> con, PermissionType perm, String... args) {
    	if(perm instanceof MountPermissions) {
    		// Mount checks read args[0] and args[1], so fewer than two arguments throws
    		// ArrayIndexOutOfBoundsException.
    		if(!PolicyPermissionsProvider.checkPermission(securityManager, con, new MountPermission(args[0], args[1], perm.getName()))) {
    			throw new SecurityException("Permission denied for " + con.getUsername() + " to use  " + args[0]);    			
    		}
    	} else {
    		if(perm instanceof ShellPermission) {
            	// With only a command, the action defaults to "run"; e.g. args {"ls"} checks
            	// ("ls", "run") and args {"ls","exec"} checks ("ls", "exec").
            	if(!PolicyPermissionsProvider.checkPermission(securityManager, con, new ShellCommandPermission(args[0], args.length == 1 ? "run" : args[1]))) {
        			throw new SecurityException("Permission denied for " + con.getUsername() + " to use  " + args[0]);    			
            	}
    		}
    	}
    }

    /**
     * Any PermissionType other than the two handled passes without a check and returns true.
     */
    public boolean checkPermission(Connection<SshServerContext> con, PermissionType perm, String... args) {
    	try {
        	assertPermission(con, perm, args);
    	} catch(SecurityException se) {
    		log.warn("Rejected " + con.getUsername() + ". " + se.getMessage());    		
    		return false;
    	}
		log.debug("Accept " + con.getUsername() + ". " + perm.getName());    		
    	return true;
    }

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
