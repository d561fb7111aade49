/*
 * Starts an SSH server on the chosen transport, with shell and forwarding policies read from a
 * configuration directory, and for vmpipe also joins this process's console to it. start installs
 * the policy provider on that directory first, then builds the three policies over one
 * SecurityManager. It picks the forwarding and acceptor implementations from the transport name
 * and binds the acceptor. Every connection gets a new SshServerContext that shares those three
 * policy objects. main calls console only for vmpipe, because a VmPipeAddress can be reached only
 * from inside this JVM.
 */
package com.sshtools.server.example;

import com.sshtools.common.io.ListeningSocketAcceptor;
import com.sshtools.server.ForwardingPolicy;
import com.sshtools.server.ShellPolicy;
import com.sshtools.server.SshServerContext;
import com.sshtools.server.SshTransportFactory;
import com.sshtools.server.engine.DaemonContext;
import com.sshtools.server.mina.MinaForwardingTransport;
import com.sshtools.server.mina.MinaSocketTransport;
import com.sshtools.server.mina.MinaVmPipeTransport;
import com.sshtools.server.netty.NettyForwardingTransport;
import com.sshtools.server.netty.NettyTransport;
import com.sshtools.server.policy.LocalForwardingPolicyPermissions;
import com.sshtools.server.policy.PolicyPermissionsProvider;
import com.sshtools.server.policy.RemoteForwardingPolicyPermissions;
import com.sshtools.server.policy.ShellPolicyPermissions;
import com.sshtools.server.policy.commands.Grant;
import com.sshtools.server.policy.commands.Permissions;
import com.sshtools.server.policy.commands.Revoke;
import com.sshtools.server.vshell.commands.Connections;
import com.sshtools.server.vshell.commands.Watch;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.vmpipe.VmPipeAddress;
import org.apache.mina.transport.vmpipe.VmPipeConnector;

/**
 * Starts the server: {@code <mina|netty|vmpipe> <port> <configuration dir>}. vmpipe is in-VM
 * only, so this console is connected to it.
 */
public class Start {

	public static void main(String[] args) throws Exception {
		// The arguments are the transport, the port and the configuration directory. Fewer than
		// three throws ArrayIndexOutOfBoundsException, and a non-numeric port throws
		// NumberFormatException.
		start(args[0], Integer.parseInt(args[1]), args[2]);
		if (args[0].equals("vmpipe")) {
			console(new VmPipeAddress(Integer.parseInt(args[1])));
		}
	}

	public static ListeningSocketAcceptor start(String transport, int port, String configurationDir) throws IOException {
		// This is done before any policy is built. A relative directory is resolved against the
		// current working directory.
		PolicyPermissionsProvider.installProvider(new File(configurationDir).getAbsolutePath());
		SecurityManager securityManager = new SecurityManager();
		ShellPolicy shellPolicy = new ShellPolicyPermissions(securityManager);
		ForwardingPolicy localForwardingPolicy = new LocalForwardingPolicyPermissions(securityManager);
		ForwardingPolicy remoteForwardingPolicy = new RemoteForwardingPolicyPermissions(securityManager);
		// Any name other than "netty" gets MINA forwarding. For the acceptor, "vmpipe" picks the
		// pipe transport and every other name the MINA socket one, so "foo" runs as MINA on
		// 127.0.0.1.
		boolean netty = transport.equals("netty");
		DaemonContext daemonContext = new DaemonContext(netty ? new NettyForwardingTransport() : new MinaForwardingTransport(),
				new Grant(), new Revoke(), new Permissions(), new Connections<>(), new Watch());
		SshTransportFactory factory = netty ? new NettyTransport()
				: transport.equals("vmpipe") ? new MinaVmPipeTransport() : new MinaSocketTransport();
		ListeningSocketAcceptor acceptor = factory.createSSHAcceptor(daemonContext,
				() -> new SshServerContext(shellPolicy, localForwardingPolicy, remoteForwardingPolicy));
		// Socket transports listen on loopback only, while vmpipe uses the port number as an in-VM
		// address.
		SocketAddress address = transport.equals("vmpipe") ? new VmPipeAddress(port) : new InetSocketAddress("127.0.0.1", port);
		acceptor.bind(() -> address);
		return acceptor;
	}

	/**
	 * Standard input to the session, the session to standard output.
	 */
	static void console(VmPipeAddress address) throws IOException {
		VmPipeConnector connector = new VmPipeConnector();
		// Bytes from the server go straight to standard output, and the end of the session ends
		// the JVM.
		connector.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) {
				IoBuffer buffer = (IoBuffer) message;
				byte[] data = new byte[buffer.remaining()];
				buffer.get(data);
				System.out.write(data, 0, data.length);
				System.out.flush();
			}

			@Override
			public void sessionClosed(IoSession session) {
				System.exit(0);
			}
		});
		IoSession session = connector.connect(address).awaitUninterruptibly().getSession();
		byte[] buffer = new byte[1024];
		// Reading stops at end of input, where read returns -1. The bytes are copied because the
		// buffer is reused on the next read while the session write may still be pending.
		for (int n; (n = System.in.read(buffer)) > 0;) {
			session.write(IoBuffer.wrap(Arrays.copyOf(buffer, n)));
		}
		// Closing fires sessionClosed above, which exits with status 0.
		session.closeNow();
	}
}
