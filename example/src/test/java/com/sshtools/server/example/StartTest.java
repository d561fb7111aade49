/*
 * Checks on MINA, vmpipe and Netty that an admin's "con" output contains that admin's own UUID,
 * and that a user with no rule is denied.
 */
package com.sshtools.server.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sshtools.common.Connection;
import com.sshtools.server.SshServerContext;

import org.junit.Test;

/**
 * The start on each transport: a logged-in admin finds its own connection in "con", a user
 * without a rule is denied.
 */
public class StartTest {

	void assertListsOwnConnection(String transport) throws Exception {
		try (Client client = Client.connect(transport)) {
			Connection<SshServerContext> con = client.login("admin");
			assertTrue(client.run("con").contains(con.getUUID()));
		}
	}

	@Test
	public void minaListsOwnConnection() throws Exception {
		assertListsOwnConnection("mina");
	}

	@Test
	public void vmpipeListsOwnConnection() throws Exception {
		assertListsOwnConnection("vmpipe");
	}

	@Test
	public void nettyListsOwnConnection() throws Exception {
		assertListsOwnConnection("netty");
	}

	@Test
	public void userWithoutRuleIsDenied() throws Exception {
		try (Client client = Client.connect("mina")) {
			client.login("bob");
			// Exact output: the echoed line plus the denial, nothing else.
			assertEquals("con\nPermission denied\n", client.run("con"));
		}
	}
}
