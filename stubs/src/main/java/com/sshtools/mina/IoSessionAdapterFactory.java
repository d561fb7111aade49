/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.mina;

import org.apache.mina.core.session.IoSession;

public class IoSessionAdapterFactory {

	private static final IoSessionAdapterFactory INSTANCE = new IoSessionAdapterFactory();

	public static IoSessionAdapterFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * One adapter per MINA session, kept among its attributes.
	 */
	public IoSessionAdapter getSession(IoSession session) {
		IoSessionAdapter adapter = new IoSessionAdapter(session);
		Object existing = session.setAttributeIfAbsent(IoSessionAdapter.class, adapter);
		return existing == null ? adapter : (IoSessionAdapter) existing;
	}
}
