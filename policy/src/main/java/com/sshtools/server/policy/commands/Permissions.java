/*
 * Permissions command: it resolves the policy named by the second argument, so a missing or
 * unknown name raises IOException. It then steps past the first two arguments and does nothing
 * more.
 */
package com.sshtools.server.policy.commands;

import com.sshtools.server.vshell.VirtualProcess;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.cli.CommandLine;

public class Permissions extends AbstractPolicyCommand {

	public Permissions() {
		super("permissions", "Policy",
				"<policy> <permission> [FOR] [<action1>[,<action2>]] [ON] <name> [TO] <principals>");
		setDescription("Grants a new permission to a principal for an action.");
	}

	@Override
	public void run(CommandLine cli, VirtualProcess process) throws IOException {
		getPolicyPermissions(cli, process);
		List<String> args = cli.getArgList();
		Iterator<String> it = args.iterator();
		it.next();
		it.next();
	}

}
