/* Stand-in for the host SSH server that these plug-ins load into: only what they call. */
package com.sshtools.netty;

import com.sshtools.server.SshServerTransport;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

/**
 * Hands Netty's events to the session stand-in.
 */
public class ChannelPipelineFactoryImpl implements ChannelPipelineFactory {

	private final SshServerTransport transport;

	public ChannelPipelineFactoryImpl(SshServerTransport transport) {
		this.transport = transport;
	}

	public ChannelPipeline getPipeline() {
		return Channels.pipeline(new SimpleChannelUpstreamHandler() {
			@Override
			public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
				transport.sessionOpened(ChannelAdapterFactory.getInstance().getSession(ctx.getChannel()));
			}

			@Override
			public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
				transport.messageReceived(ChannelAdapterFactory.getInstance().getSession(ctx.getChannel()), e.getMessage());
			}

			@Override
			public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
				transport.sessionClosed(ChannelAdapterFactory.getInstance().getSession(ctx.getChannel()));
			}

			@Override
			public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
				transport.exceptionCaught(ChannelAdapterFactory.getInstance().getSession(ctx.getChannel()), e.getCause());
			}
		});
	}
}
