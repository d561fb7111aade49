/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.mina;

import com.sshtools.common.io.SocketSession;

import java.net.SocketAddress;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;

public class IoSessionAdapter implements SocketSession {

	private final IoSession session;

	IoSessionAdapter(IoSession session) {
		this.session = session;
	}

	public Object getAttribute(String name) {
		return session.getAttribute(name);
	}

	public void setAttribute(String name, Object value) {
		session.setAttribute(name, value);
	}

	public SocketAddress getLocalAddress() {
		return session.getLocalAddress();
	}

	public void write(byte[] data) {
		session.write(IoBufferAdapterFactory.getInstance().wrap(IoBuffer.wrap(data)));
	}

	public void close() {
		session.closeOnFlush();
	}

	public byte[] read(Object message) {
		IoBuffer buffer = ((IoBufferAdapter) message).getIoBuffer();
		byte[] data = new byte[buffer.remaining()];
		buffer.get(data);
		return data;
	}
}
