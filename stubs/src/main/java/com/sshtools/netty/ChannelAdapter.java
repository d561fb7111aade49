/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.netty;

import com.sshtools.common.io.SocketSession;

import java.net.SocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFutureListener;

public class ChannelAdapter implements SocketSession {

	private final Channel channel;
	private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

	ChannelAdapter(Channel channel) {
		this.channel = channel;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public SocketAddress getLocalAddress() {
		return channel.getLocalAddress();
	}

	public void write(byte[] data) {
		channel.write(ChannelBuffers.wrappedBuffer(data));
	}

	public void close() {
		if (channel.isOpen()) {
			channel.write(ChannelBuffers.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE);
		}
	}

	public byte[] read(Object message) {
		ChannelBuffer buffer = (ChannelBuffer) message;
		byte[] data = new byte[buffer.readableBytes()];
		buffer.readBytes(data);
		return data;
	}
}
