/*
 * A java.security.Policy that answers implies from plain-text rule files: classpath resources at
 * META-INF/<permission class>/principals, then a principals file under
 * <configurationDir>/policy/<permission class>. Each rule line is "subject = target", optionally
 * prefixed by "!", where both sides are regular expressions; subjects are principal names and the
 * target is "action:name". checkPermission runs the security manager check, inside Subject.doAs
 * when the session carries a LoginContext, and with the standard access controller that check
 * reaches implies. grant and revoke rewrite the configuration-dir file, and installProvider must
 * run first so the static policy is set and registered.
 */
package com.sshtools.server.policy;

import com.sshtools.common.Connection;
import com.sshtools.server.SshServerContext;
import com.sshtools.server.sftp.FileSystemUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.security.Permission;
import java.security.Policy;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.VFS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyPermissionsProvider extends Policy {

	static final Logger log = LoggerFactory.getLogger(PolicyPermissionsProvider.class);
	
	private String configurationDir;
	
	/**
	 * Set once by installProvider; isInstalled reports whether it is non-null.
	 */
	protected static PolicyPermissionsProvider policy;
	

	PolicyPermissionsProvider(String configurationDir) {
		this.configurationDir = configurationDir;
	}

	/**
	 * Only the first call has effect; a later call with another directory is ignored.
	 */
	public static void installProvider(String configurationDir) {
		if(policy == null) {
			Policy.setPolicy( policy = new PolicyPermissionsProvider(configurationDir) );
		}
	}
	
	public static boolean isInstalled() {
		return policy!=null;
	}
	
	private FileObject getConfigurationDirectory() {
		String nativePath = FileSystemUtils.addTrailingSlash(configurationDir) + "policy";
		try {
			FileObject policyFiles = VFS.getManager()
			        .resolveFile(nativePath);
			if (!policyFiles.exists()) {
				// Creating the folder lets getPrincipalsFile and implies resolve children without
				// checking the parent.
				policyFiles.createFolder();
			}
			return policyFiles;
		} catch (Exception e) {
			// Error is not caught by the IOException or Exception handlers around it in implies,
			// so it propagates to the caller.
			throw new Error(e);
		}
	}

	/**
	 * Either a kept comment or blank line (comment non-null, never matches) or a rule with
	 * compiled subject and target patterns.
	 */
	class PolicyEntry {
		private Pattern subjectPatternObj;
		private Pattern targetPatternObj;
		private String comment;
		private boolean negate;

		public PolicyEntry(String comment) {
			this.comment = comment;
		}

		/**
		 * Patterns compile here, so a bad regex throws PatternSyntaxException during load or
		 * grant.
		 */
		public PolicyEntry(String subjectPattern, String targetPattern) {
			setTargetPattern(targetPattern);
			setSubjectPattern(subjectPattern);
		}

		public void setSubjectPattern(String subjectPattern) {
			this.subjectPatternObj = Pattern.compile(subjectPattern);
		}

		public void setTargetPattern(String targetPattern) {
			this.targetPatternObj = Pattern.compile(targetPattern);
		}

		public boolean isNegate() {
			return negate;
		}

		public void setNegate(boolean negate) {
			this.negate = negate;
		}

		/**
		 * True when some subject value fully matches the subject pattern and some "action:name"
		 * fully matches the target; e.g. subjects {"admin"}, name "/tmp/x", actions {"read"} match
		 * "admin = read:/tmp/.*".
		 */
		public boolean matches(Object[] subjectValues, String name,
				Object[] actionValues) {

			if (comment != null) {
				return false;
			}

			if (log.isDebugEnabled()) {
				log.debug("    Looking for match of "
						+ subjectPatternObj + " and " + targetPatternObj);
			}

			boolean subjectMatches = false;
			boolean targetMatches = false;

			for (Object o : subjectValues) {
				if (log.isDebugEnabled()) {
					log.debug("        subject = " + o);
				}
				// matches() needs the whole string, so pattern "adm" does not accept "admin".
				if (subjectPatternObj.matcher(o.toString()).matches()) {
					subjectMatches = true;
					break;
				}
			}

			for (Object a : actionValues) {
				String target = a.toString() + ":" + name;
				if (log.isDebugEnabled()) {
					log.debug("        action = " + target);
				}
				if (targetPatternObj.matcher(target).matches()) {
					targetMatches = true;
					break;
				}
			}

			return targetMatches && subjectMatches;
		}

		public String writeable() {
			if (comment != null) {
				return comment;
			}

			// A plain rule is written with a leading space, e.g. " admin = read:.*"; load trims it
			// off again.
			return (negate ? "!" : "") + " "
					+ subjectPatternObj.pattern() + " = "
					+ targetPatternObj.pattern();
		}
	}

	/**
	 * Keeps every line as an entry in file order so write can reproduce comments; nextInsertIndex
	 * is where grant inserts new rules.
	 */
	class ReadOnlyPolicyFile {

		List<PolicyEntry> entries = new ArrayList<PolicyEntry>();
		FileObject file;
		int nextInsertIndex = -1;

		protected void load(InputStream in) throws IOException {
			BufferedReader r = new BufferedReader(
					new InputStreamReader(in));
			try {
				String line;
				int l = 0;
				while ((line = r.readLine()) != null) {
					line = line.trim();
					if (line.startsWith("#") || line.equals("")) {

						// Grants then go directly after the marker line.
						if (line.equals("# User defined rules start here")) {
							nextInsertIndex = l + 1;
						}
						// Comment or blank line
						entries.add(new PolicyEntry(line));
					} else {
						boolean negate = false;
						if (line.startsWith("!")) {
							negate = true;
							line = line.substring(1).trim();
						}

						if (nextInsertIndex == -1) {
							// Without a marker, grants go before the first rule line.
							nextInsertIndex = l;
						}

						int idx = line.indexOf('=');
						// A line without '=' is not added as an entry, so a later write omits it.
						if (idx == -1) {
							log.warn(
									"Invalid entry in policy file.");
						} else {
							String subject = line.substring(0, idx).trim();
							String target = line.substring(idx + 1).trim();
							PolicyEntry policyEntry = new PolicyEntry(subject, target);
							policyEntry.setNegate(negate);
							entries.add(policyEntry);
						}
					}

					l++;
				}
			} finally {
				r.close();
			}

			if (nextInsertIndex == -1) {
				// A file with no rules and no marker takes grants at the top.
				nextInsertIndex = 0;
			}

		}

		public void write() throws IOException {
			throw new UnsupportedOperationException(
					"Policy file is not writeable.");
		}

		/**
		 * The first matching entry in file order decides; a negated match throws NegateException
		 * so callers can treat it as a denial rather than as no match.
		 */
		public boolean matches(Object[] subjectValues, String name,
				Object[] actionValues) {
			for (PolicyEntry e : entries) {
				if (e.matches(subjectValues, name, actionValues)) {
					if (e.isNegate()) {
						throw new NegateException();
					}
					return true;
				}
			}
			return false;
		}

		public void grant(String[] actions, String name, String[] principals) {
			// min keeps the index in range; e.g. nextInsertIndex 5 with 3 entries appends at 3.
			entries.add(Math.min(nextInsertIndex, entries.size()),
					createEntry(actions, name, principals));
		}

		/**
		 * Removes the rules that grant would write for the same arguments. Returns true if any
		 * was removed.
		 */
		public boolean revoke(String[] actions, String name, String[] principals) {
			// The built entry is never negated, so a "!" rule with the same patterns is left in
			// place.
			String rule = createEntry(actions, name, principals).writeable();
			return entries.removeIf(e -> e.writeable().equals(rule));
		}

		/**
		 * Example: actions {"read","all"}, name "/tmp/.*", principals {"admin","all"} give target
		 * "(read|.*):/tmp/.*" and subject "admin|.*". Actions, name and principals go in as raw
		 * regex text.
		 */
		private PolicyEntry createEntry(String[] actions, String name, String[] principals) {
			StringBuilder builder = new StringBuilder();
			boolean first = true;
			// Group the action alternatives so the name applies to each of them
			builder.append("(");
			for (String action : actions) {
				if (!first) {
					builder.append("|");
				}
				first = false;
				if (action.equals("all")) {
					builder.append(".*");
				} else {
					builder.append(action);
				}
			}
			builder.append(")");
			builder.append(":");
			builder.append(name);
			String targetPattern = builder.toString();
			// Clears the builder for reuse on the subject pattern.
			builder.setLength(0);

			first = true;
			for (String principal : principals) {
				if (!first) {
					builder.append("|");
				}
				first = false;
				if (principal.equals("all")) {
					builder.append(".*");
				} else {
					builder.append(principal);
				}
			}
			String subjectPattern = builder.toString();
			return new PolicyEntry(subjectPattern, targetPattern);
		}
	}

	class WriteablePolicyFile extends ReadOnlyPolicyFile {
		FileObject file;
		int nextInsertIndex = -1;

	
		/**
		 * Reads the file at construction, so each instance reflects the file as it is now.
		 */
		WriteablePolicyFile(FileObject file) throws IOException {
			this.file = file;
			load(file);
		}

		protected void load(FileObject file) throws IOException {
			load(file.getContent().getInputStream());
		}

		@Override
		public void write() throws IOException {
			// Rewrites the whole file from the entries list, comments included.
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(
					file.getContent().getOutputStream()));
			try {
				for (PolicyEntry entry : entries) {
					pw.println(entry.writeable());
				}
				// PrintWriter does not throw; ask it whether the rules reached the file.
				if (pw.checkError()) {
					throw new IOException("Failed to write policy file.");
				}
			} finally {
				pw.close();
			}
		}
	}

	/**
	 * Removes the rule that grant writes for the same arguments and saves the file. Without such a
	 * rule the file stays as it is.
	 */
	public void revoke(String permission, String[] actions, String name,
			String[] principals) throws IOException {
		// Reloads the file on each call; no rules are cached between calls.
		WriteablePolicyFile p = getPrincipalsFile(permission);
		if (p.revoke(actions, name, principals)) {
			p.write();
		}
	}

	public void grant(String permission, String[] actions, String name,
			String[] principals) throws IOException {
		WriteablePolicyFile p = getPrincipalsFile(permission);
		// Inserts even if an identical rule already exists, so repeated grants give duplicate
		// lines.
		p.grant(actions, name, principals);
		p.write();
	}

	/**
	 * Creates the permission folder and an empty principals file when missing, so loading never
	 * meets a missing file.
	 */
	private WriteablePolicyFile getPrincipalsFile(String permission)
			throws IOException {
		FileObject permissionFolder = getConfigurationDirectory()
				.resolveFile(permission);
		if (!permissionFolder.exists()) {
			permissionFolder.createFolder();
		}

		FileObject principals = permissionFolder.resolveFile("principals");
		if (!principals.exists()) {
			principals.createFile();
		}

		return new WriteablePolicyFile(principals);
	}
	
	@Override
	public boolean implies(ProtectionDomain domain, Permission permission) {
		boolean matches = false;
		try {
			if(log.isDebugEnabled()) {
				log.debug("Check if implied " + permission.getClass().getName() + " for " + permission.getName());
			}

			String [] principalNames = getPrincipalNames(domain.getPrincipals());
			if(principalNames.length==0) {
				// A domain with no principals, as when no doAs subject is in effect, is checked
				// against rules for "__SYSTEM__".
				principalNames = new String[] { "__SYSTEM__" };
			}
			
			if(!matches) {
				// Every classpath resource with this path is read in class loader order; the first
				// match ends the loop.
				Enumeration<URL> e = getClass().getClassLoader().getResources("META-INF/" + permission.getClass().getName() + "/principals");
				while(e.hasMoreElements()) {
					URL url = e.nextElement();
					try {
						if(check(permission, principalNames, url)) {
							matches = true;
							break;
						}
					} catch (NegateException ne) {
						log.debug("Negating rule");
						// A negated rule in one resource denies, but later resources are still
						// read and can grant.
						matches = false;
					} catch (Exception ex) {
						log.warn("Could not read policy file, permissions in this file will be ignored.", ex);
					}
				}
			}

			// The configuration file is read after the resources: a match grants, a negated match
			// denies, and no match or a read failure keeps the earlier result.
			FileObject permissionFolder = getConfigurationDirectory().resolveFile(permission.getClass().getName());
			log.debug("Looking for " + permissionFolder.getName().getURI());
			if(permissionFolder.exists()) {
				try {
					FileObject principals = permissionFolder.resolveFile("principals");
					if(check(permission, principalNames, principals)) {
						matches = true;
					}
				} catch (NegateException ne) {
					log.debug("Negating rule");
					matches = false;
				} catch (Exception ex) {
					log.warn("Could not read policy file, permissions in this file will be ignored.", ex);
				}
			}
		} catch (IOException e) {
			// An IOException from finding resources or resolving the folder denies the permission.
			log.error("Failed to resolve policy file.", e);
			matches = false;
		}
		return matches;
	}
	
	protected boolean check(Permission permission, String [] principalNames, FileObject policyFile) throws IOException {
		boolean matches = false;
		// A missing file counts as no match.
		if(policyFile.exists()) {
			if(log.isDebugEnabled()) {
				log.debug("Check policy file " + policyFile);
			}

			WriteablePolicyFile pf = new WriteablePolicyFile(policyFile);
			// Actions are split on commas, so "read,write" matches if either "read:name" or
			// "write:name" fits a rule.
			if(pf.matches(principalNames, permission.getName(), permission.getActions().split(","))) {
				matches = true;
			};
		}
		if(log.isDebugEnabled()) {
			log.debug("    Matches = " + matches);
		}
		return matches;
	}
	
	protected boolean check(Permission permission, String [] principalNames, URL policyFile) throws IOException {
		boolean matches = false;
		if(log.isDebugEnabled()) {
			log.debug("Check policy file " + policyFile);
		}

		ReadOnlyPolicyFile pf = new ReadOnlyPolicyFile();
		// load closes the opened stream when it finishes.
		pf.load(policyFile.openStream());
		if(pf.matches(principalNames, permission.getName(), permission.getActions().split(","))) {
			matches = true;
		};
		if(log.isDebugEnabled()) {
			log.debug("    Matches = " + matches);
		}
		return matches;
	}
	
	private static String[] getPrincipalNames(Principal[] principals) {
		String[] s = new String[principals.length];
		for(int i = 0 ; i < principals.length; i++) {
			s[i] = principals[i].getName();
		}
		return s;
	}

	/**
	 * Unchecked so it can leave PolicyEntry matching without changing signatures; implies turns it
	 * into a denial.
	 */
	class NegateException extends RuntimeException {
		
	}
	
	/**
	 * Session attribute key under which a LoginContext is looked up for a connection.
	 */
	public static final String LOGIN_CONTEXT = "loginContext";

	@Override
	public void refresh() {
		super.refresh();
	}
	
	public static boolean checkPermission(SecurityManager securityManager, final Connection<SshServerContext> con, final Permission cmd) {
		// A null connection is treated like a session without a LoginContext.
		final LoginContext ctx = con == null ? null : (LoginContext)con.getIoSession().getAttribute(LOGIN_CONTEXT);
		if(ctx == null) {
			if(PolicyPermissionsProvider.log.isDebugEnabled()) {
				PolicyPermissionsProvider.log.debug("No login context, not using doAs() for " + cmd.getClass().getName() + " for " + cmd.getName());
			}
			return doCheckPermission(securityManager, con, cmd);
		} else {
			if(PolicyPermissionsProvider.log.isDebugEnabled()) {
				PolicyPermissionsProvider.log.debug("Running as " + ctx.getSubject() + " for " + cmd.getName());
			}
			// doAs adds the subject's principals to the access control context, so implies sees
			// them in domain.getPrincipals.
			return Subject.doAs(ctx.getSubject(),
					new PrivilegedAction<Boolean>() {
				@Override
				public Boolean run() {
					return doCheckPermission(securityManager, con, cmd);
				}
			});				
		}
	}
	
	/**
	 * Converts a SecurityException into false with a warning; any other result means granted.
	 */
	private static Boolean  doCheckPermission(SecurityManager securityManager, Connection<SshServerContext> con, Permission cmd) {
		try {
			if (PolicyPermissionsProvider.log.isDebugEnabled()) {
				PolicyPermissionsProvider.log.debug("Checking permission " + cmd.getClass().getName() + " for " + cmd.getName());
			}
			securityManager.checkPermission(cmd);
		} catch (SecurityException se) {
			PolicyPermissionsProvider.log.warn("Rejected " + (con == null ? null : con.getUsername()) + ". " + se.getMessage());
			return false;
		}
		return true;
	}
}
