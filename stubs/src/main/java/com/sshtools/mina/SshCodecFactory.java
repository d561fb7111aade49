/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.mina;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderAdapter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Pass-through: an IoBuffer comes in as an IoBufferAdapter, an IoBufferAdapter goes out as its
 * IoBuffer.
 */
public class SshCodecFactory implements ProtocolCodecFactory {

	public ProtocolEncoder getEncoder(IoSession session) {
		return new ProtocolEncoderAdapter() {
			public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
				out.write(((IoBufferAdapter) message).getIoBuffer());
			}
		};
	}

	public ProtocolDecoder getDecoder(IoSession session) {
		return new ProtocolDecoderAdapter() {
			public void decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) {
				out.write(IoBufferAdapterFactory.getInstance().wrap(in));
			}
		};
	}
}
