/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.server.vshell.terminal;

public class Cell {

	private final Object value;

	public Cell(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
