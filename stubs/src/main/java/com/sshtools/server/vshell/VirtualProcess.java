/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.server.vshell;

import com.sshtools.common.Connection;
import com.sshtools.server.SshServerContext;

import jline.ConsoleReader;
import jline.Terminal;

/**
 * What a shell command runs in: its connection and console.
 */
public class VirtualProcess {

	private final Connection<SshServerContext> connection;
	private final Terminal terminal;
	private final ConsoleReader console;

	public VirtualProcess(Connection<SshServerContext> connection, Terminal terminal, ConsoleReader console) {
		this.connection = connection;
		this.terminal = terminal;
		this.console = console;
	}

	public Connection<SshServerContext> getConnection() {
		return connection;
	}

	public Terminal getTerminal() {
		return terminal;
	}

	public ConsoleReader getConsole() {
		return console;
	}
}
