/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.maverick.sshd.sftp;

public interface AbstractFile {
}
