package com.sshtools.server.policy.permissions;

/**
 * Permission to use a shell command: the name is the command, the action for example "run".
 */
public class ShellCommandPermission extends ActionPermission {

	public ShellCommandPermission(String command, String action) {
		super(command, action);
	}
}
