/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.server.sftp;

public class FileSystemUtils {
	public static String addTrailingSlash(String path) {
		return path.endsWith("/") ? path : path + "/";
	}
}
