/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.server.vshell;

import com.maverick.sshd.platform.PermissionDeniedException;

import java.io.IOException;
import java.util.List;

import jline.Completor;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * A command of the virtual shell, run with its words parsed against its options, its name first.
 */
public abstract class ShellCommand implements Completor {

	private final String name;
	private final Options options = new Options();
	private String description;

	public ShellCommand(String name, String subsystem) {
		this(name, subsystem, "");
	}

	public ShellCommand(String name, String subsystem, String signature, Option... options) {
		this.name = name;
		for (Option option : options) {
			this.options.addOption(option);
		}
	}

	public String getName() {
		return name;
	}

	public Options getOptions() {
		return options;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public abstract void run(CommandLine args, VirtualProcess process) throws IOException, PermissionDeniedException;

	/**
	 * Completes the words after the command name; -1 offers nothing.
	 */
	public int complete(String buffer, int cursor, List candidates) {
		return -1;
	}
}
