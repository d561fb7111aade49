/*
 * Revoke command: it mirrors Grant but removes the permission through revoke, with FROM as the
 * optional keyword before the principals.
 */
package com.sshtools.server.policy.commands;

import com.sshtools.server.policy.PolicyPermissions;
import com.sshtools.server.vshell.VirtualProcess;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.cli.CommandLine;

public class Revoke extends AbstractPolicyCommand {

	public Revoke() {
		super("revoke", "Policy",
				"<policy> <permission> [FOR] [<action1>[,<action2>]] [ON] <name> [FROM] <principals>");
		setDescription("Revoke a permission from a principal for an action.");
	}

	@Override
	public void run(CommandLine cli, VirtualProcess process) throws IOException {
		PolicyPermissions perms = getPolicyPermissions(cli, process);
		List<String> args = cli.getArgList();
		Iterator<String> it = args.iterator();
		it.next();
		it.next();

		// The third argument must be a loadable permission class name.
		String permission = it.next();
		try {
			getClass().getClassLoader().loadClass(permission);
		} catch (ClassNotFoundException cnfe) {
			throw new IOException("No such permission.");
		}
		String[] actions = skipWord(it, "for").split(",");
		String name = skipWord(it, "on");
		String[] principals = skipWord(it, "from").split(",");
		perms.revoke(permission, actions, name, principals);
	}

	/**
	 * Consumes one argument; if it equals the keyword ignoring case, the next argument is returned
	 * instead, so "FOR read" and "read" both give read. Running out of arguments makes the
	 * iterator throw NoSuchElementException.
	 */
	private String skipWord(Iterator<String> arg, String skipWord) {
		String name = arg.next();
		if (name.equalsIgnoreCase(skipWord)) {
			name = arg.next();
		}
		return name;
	}

}
