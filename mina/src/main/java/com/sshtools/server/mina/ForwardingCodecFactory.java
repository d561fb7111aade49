/*
 * Supplies the pass-through codec used by the forwarding transports: each session gets a new
 * stateless encoder and decoder that only move buffers between MINA and the library's buffer
 * wrapper.
 */
package com.sshtools.server.mina;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class ForwardingCodecFactory implements ProtocolCodecFactory {

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return new ForwardingProtocolEncoder();
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return new ForwardingProtocolDecoder();
	}

}
