/*
 * Decodes nothing: each received MINA buffer is handed on as one message, wrapped by
 * IoBufferAdapterFactory, so the handler sees raw forwarded bytes in whatever chunks arrive. The
 * dispose and finish steps have no state to release.
 */
package com.sshtools.server.mina;

import com.sshtools.mina.IoBufferAdapterFactory;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class ForwardingProtocolDecoder implements ProtocolDecoder {

	@Override
	public void decode(IoSession session, IoBuffer buffer, ProtocolDecoderOutput output) throws Exception {
		output.write(IoBufferAdapterFactory.getInstance().wrap(buffer));
	}

	@Override
	public void dispose(IoSession session) throws Exception {		
	}

	@Override
	public void finishDecode(IoSession session, ProtocolDecoderOutput output) throws Exception {
	}

}
