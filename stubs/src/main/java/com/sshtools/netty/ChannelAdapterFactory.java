/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.netty;

import org.jboss.netty.channel.Channel;

public class ChannelAdapterFactory {

	private static final ChannelAdapterFactory INSTANCE = new ChannelAdapterFactory();

	public static ChannelAdapterFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * One adapter per Channel, kept as its attachment.
	 */
	public synchronized ChannelAdapter getSession(Channel channel) {
		if (channel.getAttachment() == null) {
			channel.setAttachment(new ChannelAdapter(channel));
		}
		return (ChannelAdapter) channel.getAttachment();
	}
}
