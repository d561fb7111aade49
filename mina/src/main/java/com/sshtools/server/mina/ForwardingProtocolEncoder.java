/*
 * Reverses the decoder: each outgoing message must be an IoBufferAdapter, and its underlying MINA
 * buffer is written unchanged; any other message type fails with a ClassCastException.
 */
package com.sshtools.server.mina;

import com.sshtools.mina.IoBufferAdapter;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class ForwardingProtocolEncoder implements ProtocolEncoder {

	@Override
	public void dispose(IoSession session) throws Exception {
	}

	@Override
	public void encode(IoSession session, Object buffer, ProtocolEncoderOutput output) throws Exception {
		output.write(((IoBufferAdapter)buffer).getIoBuffer());
	}

}
