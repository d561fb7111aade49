/*
 * Blocks the shell until the connection with the given UUID goes away, then reports that it
 * closed. It polls the connection manager rather than waiting on an event, so closing is only
 * noticed at the next poll.
 */
package com.sshtools.server.vshell.commands;

import com.maverick.sshd.ConnectionManager;
import com.maverick.sshd.platform.PermissionDeniedException;
import com.sshtools.common.Connection;
import com.sshtools.server.vshell.ShellCommand;
import com.sshtools.server.vshell.VirtualProcess;

import java.io.IOException;
import java.io.InterruptedIOException;

import jline.ConsoleReader;

import org.apache.commons.cli.CommandLine;

public class Watch extends ShellCommand {
	
	public Watch() {
		super("watch", "Sshd", "<uuid>");
	}

	@Override
	public void run(CommandLine args, VirtualProcess process) throws IOException, PermissionDeniedException {
		// The first argument is the command name, the second the UUID that "con" lists.
		String uuid = args.getArgList().get(1);
		ConsoleReader console = process.getConsole();
		Connection<?> con = ConnectionManager.getInstance().getConnectionById(uuid);
		// An unknown UUID prints a message and returns without waiting.
		if (con == null) {
			console.printString("No connection " + uuid);
			console.printNewline();
			return;
		}
		console.printString("Watching " + uuid + " (" + con.getUsername() + ")");
		console.printNewline();
		// Flushing here makes the "Watching" line appear before the command blocks in the polling
		// loop.
		console.flushConsole();
		try {
			// The check repeats every 250 ms, so a closed connection is reported up to about a
			// quarter second late.
			while (ConnectionManager.getInstance().getConnectionById(uuid) != null) {
				Thread.sleep(250);
			}
		} catch (InterruptedException e) {
			// Interruption is rethrown as an InterruptedIOException so it fits the method's
			// IOException signature, and the "closed" message is skipped.
			throw new InterruptedIOException();
		}
		console.printString("Connection " + uuid + " closed");
		console.printNewline();
	}

}
