/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.mina;

import org.apache.mina.core.buffer.IoBuffer;

public interface IoBufferAdapter {
	IoBuffer getIoBuffer();
}
