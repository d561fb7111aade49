/*
 * Tests PolicyPermissionsProvider against a principals file in a temporary folder. Rule lines have
 * the form "[!] principal = target", where a leading "!" denies and the target is matched against
 * "action:name". The first matching line decides the result, grant inserts after a marker line,
 * and a revoke that matches no rule leaves the file unchanged.
 */
package com.sshtools.server.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sshtools.server.policy.permissions.ShellCommandPermission;
import com.sun.security.auth.UserPrincipal;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Principal;
import java.security.ProtectionDomain;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PolicyPermissionsProviderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Path principals() throws Exception {
		// The layout is policy/<permission class name>/principals under the root folder.
		Path file = folder.getRoot().toPath().resolve("policy/" + ShellCommandPermission.class.getName() + "/principals");
		Files.createDirectories(file.getParent());
		return file;
	}

	PolicyPermissionsProvider provider() {
		// Each check builds a new provider, so it reads the file as it stands at that moment.
		return new PolicyPermissionsProvider(folder.getRoot().getAbsolutePath());
	}

	boolean implies(String user, String command) {
		// A null user gives no principals, which the provider treats as __SYSTEM__.
		Principal[] principals = user == null ? new Principal[0] : new Principal[] { new UserPrincipal(user) };
		return provider().implies(new ProtectionDomain(null, null, null, principals), new ShellCommandPermission(command, "run"));
	}

	@Test
	public void firstMatchingRuleDecidesAndConfigurationOverridesClasspath() throws Exception {
		Files.write(principals(), List.of("! bob = run:con", "bob = .*", "! __SYSTEM__ = run:con"));
		// Trace: bob with "run:con" matches the first "!" line and is denied. bob with "run:ls"
		// skips it and matches "bob = .*".
		assertFalse(implies("bob", "con"));
		assertTrue(implies("bob", "ls"));
		// carol matches no line and is denied.
		assertFalse(implies("carol", "ls"));
		// __SYSTEM__ is allowed everything on the classpath, unless the configuration denies it.
		assertFalse(implies(null, "con"));
		// "! __SYSTEM__ = run:con" denies only con, and ls falls through to the classpath rules.
		assertTrue(implies(null, "ls"));
	}

	@Test
	public void grantInsertsAfterMarker() throws Exception {
		Files.write(principals(), List.of("# rules", "admin = .*", "# User defined rules start here", "x = y"));
		provider().grant(ShellCommandPermission.class.getName(), new String[] { "run" }, "con", new String[] { "bob" });
		// The new rule goes directly after the marker, and each rule line is rewritten with a
		// leading space while comment lines are left alone.
		assertEquals(List.of("# rules", " admin = .*", "# User defined rules start here", " bob = (run):con", " x = y"),
				Files.readAllLines(principals()));
		assertTrue(implies("bob", "con"));
	}

	@Test
	public void revokeOfAbsentRuleLeavesFile() throws Exception {
		// The surrounding spaces and the "!" line without a space after it test that the revoke
		// changes nothing. No line grants bob "run" on "con", so the bytes must stay identical.
		Files.write(principals(), List.of("  bob = (run):ls  ", "!bob = (run):con"));
		byte[] before = Files.readAllBytes(principals());
		provider().revoke(ShellCommandPermission.class.getName(), new String[] { "run" }, "con", new String[] { "bob" });
		assertEquals(new String(before), new String(Files.readAllBytes(principals())));
	}
}
