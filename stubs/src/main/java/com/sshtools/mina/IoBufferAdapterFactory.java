/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.mina;

import org.apache.mina.core.buffer.IoBuffer;

public class IoBufferAdapterFactory {

	private static final IoBufferAdapterFactory INSTANCE = new IoBufferAdapterFactory();

	public static IoBufferAdapterFactory getInstance() {
		return INSTANCE;
	}

	public IoBufferAdapter wrap(IoBuffer buffer) {
		return () -> buffer;
	}
}
