/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.server;

/**
 * What a connection is allowed, as the policies decide.
 */
public class SshServerContext {

	private final ShellPolicy shellPolicy;
	private final ForwardingPolicy localForwardingPolicy;
	private final ForwardingPolicy remoteForwardingPolicy;

	public SshServerContext(ShellPolicy shellPolicy, ForwardingPolicy localForwardingPolicy,
			ForwardingPolicy remoteForwardingPolicy) {
		this.shellPolicy = shellPolicy;
		this.localForwardingPolicy = localForwardingPolicy;
		this.remoteForwardingPolicy = remoteForwardingPolicy;
	}

	public ShellPolicy getShellPolicy() {
		return shellPolicy;
	}

	public ForwardingPolicy getLocalForwardingPolicy() {
		return localForwardingPolicy;
	}

	public ForwardingPolicy getRemoteForwardingPolicy() {
		return remoteForwardingPolicy;
	}
}
