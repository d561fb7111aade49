/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.server.vshell.terminal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jline.ConsoleReader;
import jline.Terminal;

/**
 * Plain text: the header row, then the rows, each column padded to its widest cell.
 */
public class Table<T> extends ArrayList<Row<T>> {

	private Row<T> header = new Row<T>();

	public Table(Terminal terminal) {
	}

	public void setHeader(Row<T> header) {
		this.header = header;
	}

	public void render(ConsoleReader console) throws IOException {
		List<Row<T>> rows = new ArrayList<Row<T>>(this);
		rows.add(0, header);
		List<Integer> widths = new ArrayList<Integer>();
		for (Row<T> row : rows) {
			for (int i = 0; i < row.size(); i++) {
				int width = row.get(i).toString().length();
				if (i == widths.size()) {
					widths.add(width);
				} else {
					widths.set(i, Math.max(width, widths.get(i)));
				}
			}
		}
		for (Row<T> row : rows) {
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < row.size(); i++) {
				line.append(String.format("%-" + (widths.get(i) + 1) + "s", row.get(i)));
			}
			console.printString(line.toString().trim());
			console.printNewline();
		}
		console.flushConsole();
	}
}
