/*
 * Base shell command for the policy commands. It completes the three policy names and maps the
 * policy-name argument to the matching PolicyPermissions object held by the connection's server
 * context. Subclasses call getPolicyPermissions first, then read the remaining arguments from the
 * same argument list.
 */
package com.sshtools.server.policy.commands;

import com.sshtools.server.SshServerContext;
import com.sshtools.server.policy.PolicyPermissions;
import com.sshtools.server.vshell.ShellCommand;
import com.sshtools.server.vshell.VirtualProcess;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import jline.ArgumentCompletor;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;

public abstract class AbstractPolicyCommand extends ShellCommand {
	private static final String REMOTE_FORWARDING = "remoteForwarding";
	private static final String LOCAL_FORWARDING = "localForwarding";
	private static final String SHELL = "shell";
	/**
	 * Splits the completion buffer at whitespace into arguments and finds the cursor among them.
	 */
	private ArgumentCompletor.WhitespaceArgumentDelimiter delimiter = new ArgumentCompletor.WhitespaceArgumentDelimiter();

	public AbstractPolicyCommand(String name, String subsystem,
			String signature, Option... options) {
		super(name, subsystem, signature, options);
	}

	public AbstractPolicyCommand(String name, String subsystem, String signature) {
		super(name, subsystem, signature);
	}

	public AbstractPolicyCommand(String name, String subsystem) {
		super(name, subsystem);
	}

	/**
	 * Offers every policy name that starts with the whole buffer, or all of them when the buffer
	 * is null. Each candidate gets a space appended.
	 */
	@Override
	public int complete(String buffer, int cursor, List candidates) {

		    ArgumentCompletor.ArgumentList list = delimiter.delimit(buffer, cursor);

		    int argpos = list.getArgumentPosition();
		    int argIndex = list.getCursorArgumentIndex();
		    String[] arguments = list.getArguments();
		    
System.out.println( buffer + " / " + argpos + ", " + argIndex + " args " + arguments.length) ;		    

		for( String policy : new String[] { SHELL,  LOCAL_FORWARDING, REMOTE_FORWARDING } ) {
			// An empty buffer also matches every name, since startsWith("") is true; a buffer of
			// "lo" yields only "localForwarding ".
			if(buffer==null || policy.startsWith(buffer) )
			 candidates.add( policy + " ");
	}
		    
		    // Zero means the candidates replace text from the start of the buffer, which fits
		    // comparing them with the whole buffer.
		    return 0;
	}
	
	public PolicyPermissions getPolicyPermissions(CommandLine cli, VirtualProcess process)
			throws IOException {
		// All three policies are fetched before any argument check. The context must be an
		// SshServerContext and each policy a PolicyPermissions, or a cast throws
		// ClassCastException.
		PolicyPermissions shellPolicy = 
				(PolicyPermissions)((SshServerContext)process.getConnection().getContext()).getShellPolicy();
		PolicyPermissions localForwardingPolicy = 
				(PolicyPermissions)((SshServerContext)process.getConnection().getContext()).getLocalForwardingPolicy();
		PolicyPermissions remoteForwardingPolicy = 
				(PolicyPermissions)((SshServerContext)process.getConnection().getContext()).getRemoteForwardingPolicy();
		List<String> args = cli.getArgList();
		Iterator<String> it = args.iterator();
		// The first argument is skipped and the policy name is read from the second; a missing
		// second argument gives IOException.
		it.next();
		if (!it.hasNext()) {
			throw new IOException("Invalid arguments.");
		}
		String policy = it.next();
		// Matching is exact and case-sensitive, so "Shell" falls through to the message-less
		// IOException.
		if (policy.equals("shell")) {
			return shellPolicy;
		} else if (policy.equals("localForwarding")) {
			return localForwardingPolicy;
		} else if (policy.equals("remoteForwarding")) {
			return remoteForwardingPolicy;
		}
		throw new IOException();
	}

}
