/*
 * Lists the server's active connections as a one-column table of UUIDs on the caller's terminal,
 * and these are the IDs the watch command accepts.
 */
package com.sshtools.server.vshell.commands;

import com.maverick.sshd.ConnectionManager;
import com.maverick.sshd.platform.PermissionDeniedException;
import com.maverick.sshd.sftp.AbstractFile;
import com.sshtools.server.vshell.ShellCommand;
import com.sshtools.server.vshell.VirtualProcess;
import com.sshtools.server.vshell.terminal.Cell;
import com.sshtools.server.vshell.terminal.Row;
import com.sshtools.server.vshell.terminal.Table;

import java.io.IOException;

import org.apache.commons.cli.CommandLine;

public class Connections<T extends AbstractFile> extends ShellCommand {

	public Connections() {
		super("con", "Sshd");
		setDescription("Show active connections");
	}
	
	@Override
	public void run(CommandLine args, VirtualProcess process) throws IOException, PermissionDeniedException {
		var table = new Table<Cell>(process.getTerminal());
		table.setHeader(new Row<Cell>(new Cell("UUID")));
		// Each connection the manager reports becomes one row, so the table has only the header
		// when no connections are open.
		for(var c : ConnectionManager.getInstance().getAllConnections()) {
			table.add(new Row<Cell>(new Cell(c.getUUID())));
		}
		// Rendering comes after all rows are added, so the table is drawn once from the complete
		// set.
		table.render(process.getConsole());
	}

}
