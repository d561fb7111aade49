/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.server;

import com.maverick.sshd.ConnectionManager;
import com.sshtools.common.Connection;
import com.sshtools.common.io.SocketSession;
import com.sshtools.server.engine.DaemonContext;
import com.sshtools.server.tunnel.ForwardingChannel;
import com.sshtools.server.tunnel.RemoteForwardingListeningInterface;
import com.sshtools.server.vshell.ShellCommand;
import com.sshtools.server.vshell.ShellPermission;
import com.sshtools.server.vshell.VirtualProcess;
import com.sun.security.auth.UserPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import jline.ConsoleReader;
import jline.Terminal;

import org.apache.commons.cli.DefaultParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The session, in plain text instead of SSH: a login line (any user name, no password), then a
 * shell whose lines are forwarding requests or shell commands.
 */
public class SshServerTransport {

	static final Logger log = LoggerFactory.getLogger(SshServerTransport.class);

	/**
	 * A terminal that jline edits and completes on, reading plain characters.
	 */
	static final Terminal TERMINAL = new Terminal() {
		public void initializeTerminal() {
		}

		// Every session gets these fixed 80 columns and 24 rows, whatever the client's terminal
		// is; over SSH, the client gives its terminal size in its pty request and can change it
		// later with a window-change request.
		public int getTerminalWidth() {
			return 80;
		}

		public int getTerminalHeight() {
			return 24;
		}

		public boolean isSupported() {
			return true;
		}

		public boolean getEcho() {
			return false;
		}

		public boolean isEchoEnabled() {
			return true;
		}

		public void enableEcho() {
		}

		public void disableEcho() {
		}
	};

	/**
	 * The bytes the session received, for the shell thread to read.
	 */
	static class Input extends InputStream {
		private final BlockingQueue<Integer> bytes = new LinkedBlockingQueue<Integer>();

		void add(byte[] data) {
			for (byte b : data) {
				bytes.add(b & 0xff);
			}
		}

		@Override
		public int read() throws IOException {
			try {
				int b = bytes.take();
				if (b < 0) {
					bytes.add(b);
				}
				return b;
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
		}
	}

	private final SshServerContextFactory contextFactory;
	private final DaemonContext daemonContext;

	public SshServerTransport(SshServerContextFactory contextFactory, DaemonContext daemonContext) {
		this.contextFactory = contextFactory;
		this.daemonContext = daemonContext;
	}

	public void sessionOpened(SocketSession session) {
		Input in = new Input();
		session.setAttribute("input", in);
		new Thread(() -> shell(session, in), "shell").start();
	}

	public void messageReceived(SocketSession session, Object message) {
		byte[] data = session.read(message);
		ForwardingChannel relay = (ForwardingChannel) session.getAttribute("relay");
		if (relay != null) {
			relay.send(data);
		} else {
			((Input) session.getAttribute("input")).add(data);
		}
	}

	@SuppressWarnings("unchecked")
	public void sessionClosed(SocketSession session) {
		((Input) session.getAttribute("input")).bytes.add(-1);
		Connection<SshServerContext> con = (Connection<SshServerContext>) session.getAttribute("connection");
		if (con != null) {
			ConnectionManager.getInstance().remove(con);
		}
		ForwardingChannel relay = (ForwardingChannel) session.getAttribute("relay");
		if (relay != null) {
			relay.close();
		}
		RemoteForwardingListeningInterface li = (RemoteForwardingListeningInterface) session.getAttribute("listener");
		if (li != null) {
			daemonContext.getForwardingTransport().unbind(li);
		}
	}

	public void exceptionCaught(SocketSession session, Throwable cause) {
		log.debug("Session failed", cause);
		session.close();
	}

	private void shell(SocketSession session, Input in) {
		try {
			ConsoleReader console = new ConsoleReader(in, new OutputStreamWriter(new OutputStream() {
				@Override
				public void write(int b) {
					session.write(new byte[] { (byte) b });
				}

				@Override
				public void write(byte[] b, int off, int len) {
					session.write(Arrays.copyOfRange(b, off, off + len));
				}
			}), null, TERMINAL);
			String user = console.readLine("login: ");
			if (user == null) {
				return;
			}
			Subject subject = new Subject();
			subject.getPrincipals().add(new UserPrincipal(user.trim()));
			session.setAttribute("loginContext", new LoginContext("shell", subject, null, new Configuration() {
				@Override
				public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
					return new AppConfigurationEntry[0];
				}
			}));
			Connection<SshServerContext> con = new Connection<SshServerContext>(UUID.randomUUID().toString(), user.trim(), session, contextFactory.createContext());
			session.setAttribute("connection", con);
			ConnectionManager.getInstance().add(con);

			Map<String, ShellCommand> commands = daemonContext.getCommands();
			console.addCompletor((buffer, cursor, candidates) -> {
				int space = buffer.indexOf(' ');
				if (space < 0) {
					for (String name : commands.keySet()) {
						if (name.startsWith(buffer)) {
							candidates.add(name + " ");
						}
					}
					return 0;
				}
				ShellCommand command = commands.get(buffer.substring(0, space));
				int at = command == null ? -1 : command.complete(buffer.substring(space + 1), cursor - space - 1, candidates);
				return at < 0 ? at : at + space + 1;
			});
			VirtualProcess process = new VirtualProcess(con, TERMINAL, console);
			String line;
			while ((line = console.readLine("> ")) != null) {
				String[] words = line.trim().split("\\s+");
				try {
					// Here the client types these requests as shell words, "direct-tcpip host
					// port" or "tcpip-forward host port". Over SSH, direct-tcpip is a channel type
					// the client opens and tcpip-forward is a global request, each sent as a
					// binary protocol message outside any shell.
					if (words[0].equals("direct-tcpip") || words[0].equals("tcpip-forward")) {
						if (forward(con, words, console)) {
							return;
						}
					} else if (!words[0].isEmpty()) {
						run(process, words);
					}
				} catch (Exception e) {
					console.printString(e.getMessage() == null ? e.toString() : e.getMessage());
					console.printNewline();
				}
				console.flushConsole();
			}
		} catch (Exception e) {
			log.error("Shell failed", e);
			session.close();
		}
	}

	private void run(VirtualProcess process, String[] words) throws Exception {
		ConsoleReader console = process.getConsole();
		ShellCommand command = daemonContext.getCommands().get(words[0]);
		if (command == null) {
			console.printString("Unknown command " + words[0]);
			console.printNewline();
		} else if (!process.getConnection().getContext().getShellPolicy().checkPermission(process.getConnection(), ShellPermission.EXECUTE, words[0])) {
			console.printString("Permission denied");
			console.printNewline();
		} else {
			command.run(new DefaultParser().parse(command.getOptions(), words), process);
		}
	}

	/**
	 * A direct-tcpip or tcpip-forward line: true once the session is handed to the forward.
	 */
	private boolean forward(Connection<SshServerContext> con, String[] words, ConsoleReader console) throws IOException {
		String host = words[1];
		int port = Integer.parseInt(words[2]);
		SocketSession session = con.getIoSession();
		boolean local = words[0].equals("direct-tcpip");
		boolean allowed = local ? con.getContext().getLocalForwardingPolicy().checkHostPermitted(con, host, port)
				: con.getContext().getRemoteForwardingPolicy().checkInterfacePermitted(con, host, port);
		if (!allowed) {
			console.printString("Permission denied");
		} else if (local) {
			console.flushConsole();
			daemonContext.getForwardingTransport().connect(new ForwardingChannel(session, host, port));
			return true;
		} else {
			RemoteForwardingListeningInterface li = new RemoteForwardingListeningInterface(host, port, session);
			if (!daemonContext.getForwardingTransport().bind(li)) {
				console.printString("Could not bind " + host + ":" + port);
			} else {
				session.setAttribute("listener", li);
				console.printString("Listening on " + host + ":" + port);
				console.printNewline();
				console.flushConsole();
				return true;
			}
		}
		console.printNewline();
		return false;
	}
}
