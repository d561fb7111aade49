/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.server.engine;

import com.sshtools.server.ForwardingTransport;
import com.sshtools.server.vshell.ShellCommand;

import java.util.Map;
import java.util.TreeMap;

/**
 * The server's settings: plain socket options, the forwarding transport and the shell commands.
 */
public class DaemonContext {

	private final ForwardingTransport forwardingTransport;
	private final Map<String, ShellCommand> commands = new TreeMap<String, ShellCommand>();

	public DaemonContext(ForwardingTransport forwardingTransport, ShellCommand... commands) {
		this.forwardingTransport = forwardingTransport;
		for (ShellCommand command : commands) {
			this.commands.put(command.getName(), command);
		}
	}

	public ForwardingTransport getForwardingTransport() {
		return forwardingTransport;
	}

	public Map<String, ShellCommand> getCommands() {
		return commands;
	}

	public int getReadBufferSize() {
		return 2048;
	}

	public boolean getReuseAddress() {
		return true;
	}

	public int getSocketOptionLinger() {
		return -1;
	}

	public boolean getSocketOptionKeepAlive() {
		return true;
	}

	public boolean getSocketOptionTcpNoDelay() {
		return true;
	}
}
