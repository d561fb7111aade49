/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.server.vshell.terminal;

import java.util.ArrayList;
import java.util.Arrays;

public class Row<T> extends ArrayList<T> {

	@SafeVarargs
	public Row(T... cells) {
		super(Arrays.asList(cells));
	}
}
