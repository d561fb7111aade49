package com.sshtools.server.vshell.commands;

import com.maverick.sshd.platform.PermissionDeniedException;
import com.sshtools.server.vshell.ShellCommand;
import com.sshtools.server.vshell.VirtualProcess;

import java.io.IOException;

import org.apache.commons.cli.CommandLine;

public class Watch extends ShellCommand {
	
	public Watch() {
		// Registered as "watch" in the "Sshd" group; "<uuid>" is the usage text shown for its
		// argument.
		super("watch", "Sshd", "<uuid>");
	}

	@Override
	public void run(CommandLine args, VirtualProcess process) throws IOException, PermissionDeniedException {
		
	}

}
