/*
 * Drives the grant, revoke, permissions and watch shell commands through real sessions. It checks
 * their effects on later commands, on the principals file under the shared configuration
 * directory, and on the ShellPolicy reached from a connection's context.
 */
package com.sshtools.server.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sshtools.common.Connection;
import com.sshtools.server.ShellPolicy;
import com.sshtools.server.SshServerContext;
import com.sshtools.server.policy.PolicyPermissions;
import com.sshtools.server.policy.permissions.MountPermission;
import com.sshtools.server.policy.permissions.MountPermissions;
import com.sshtools.server.policy.permissions.ShellCommandPermission;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The shell commands of the policy and commands modules, in sessions as the start joins them.
 */
public class PolicyCommandsTest {

	static final String SHELL = ShellCommandPermission.class.getName();

	@Test
	public void grantLetsRunAndRevokeDeniesAgain() throws Exception {
		try (Client admin = Client.connect("mina"); Client carol = Client.connect("mina")) {
			admin.login("admin");
			carol.login("carol");
			// carol has no rule yet.
			assertTrue(carol.run("con").contains("Permission denied"));
			admin.run("grant shell " + SHELL + " for run on con to carol");
			assertTrue(carol.run("con").contains("UUID"));
			admin.run("revoke shell " + SHELL + " for run on con from carol");
			assertTrue(carol.run("con").contains("Permission denied"));
			// The file lives at policy/<permission class name>/principals, and revoke must remove
			// carol from it.
			assertFalse(Files.readString(Paths.get(Client.configurationDir, "policy", SHELL, "principals")).contains("carol"));
			assertTrue(admin.run("grant shell com.nosuch.Perm for run on con to carol").contains("No such permission."));
		}
	}

	@Test
	public void permissionsChecksPolicyName() throws Exception {
		try (Client admin = Client.connect("mina")) {
			admin.login("admin");
			// The output is only the echoed command line, with nothing after it.
			assertEquals("permissions shell\n", admin.run("permissions shell"));
			// An unknown policy name comes back as text containing IOException.
			assertTrue(admin.run("permissions bogus").contains("IOException"));
		}
	}

	@Test
	public void tabCompletesPolicyNames() throws Exception {
		try (Client admin = Client.connect("mina")) {
			admin.login("admin");
			// The tab completes the policy name, and the echo shows the completed word followed by
			// a space.
			admin.send("grant sh\t\n");
			admin.expect("shell \n");
			admin.send("revoke rem\t\n");
			admin.expect("remoteForwarding \n");
		}
	}

	@Test
	public void watchReportsUnknownAndClosedConnections() throws Exception {
		try (Client admin = Client.connect("netty")) {
			admin.login("admin");
			// "123" matches no connection UUID.
			assertTrue(admin.run("watch 123").contains("No connection 123"));
			Client dave = Client.connect("netty");
			String uuid = dave.login("dave").getUUID();
			admin.send("watch " + uuid + "\n");
			admin.expect("Watching " + uuid + " (dave)");
			// Closing dave's socket ends his connection, which admin's watch must report.
			dave.close();
			admin.expect("Connection " + uuid + " closed");
		}
	}

	@Test
	public void shellPolicyChecksMountPermission() throws Exception {
		try (Client client = Client.connect("mina")) {
			Connection<SshServerContext> con = client.login("erin");
			ShellPolicy policy = con.getContext().getShellPolicy();
			// The cast on the next line fails unless the context's ShellPolicy is a
			// PolicyPermissions. The grant gives erin action "mount" on "/mnt:vfs", which is
			// MountPermission's "a:b" name.
			assertFalse(policy.checkPermission(con, MountPermissions.MOUNT, "/mnt", "vfs"));
			((PolicyPermissions) policy).grant(MountPermission.class.getName(), new String[] { "mount" }, "/mnt:vfs", new String[] { "erin" });
			assertTrue(policy.checkPermission(con, MountPermissions.MOUNT, "/mnt", "vfs"));
			// Unmount is still denied because ActionPermission matches on actions as well as name.
			assertFalse(policy.checkPermission(con, MountPermissions.UNMOUNT, "/mnt", "vfs"));
		}
	}
}
