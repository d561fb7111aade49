/*
 * Netty 3 upstream handler that turns channel events into calls on a DefaultForwardingHandler,
 * passing the ChannelAdapter session looked up for the event's channel. Open becomes
 * sessionCreated, connect becomes sessionOpened, and close becomes sessionClosed. Messages and
 * exceptions are passed on with their payload or cause.
 */
package com.sshtools.server.netty;

import com.sshtools.netty.ChannelAdapter;
import com.sshtools.netty.ChannelAdapterFactory;
import com.sshtools.server.tunnel.DefaultForwardingHandler;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

public class SimpleChannelForwardingHandler extends SimpleChannelHandler {

	DefaultForwardingHandler handler;

	public SimpleChannelForwardingHandler(DefaultForwardingHandler handler) {
		this.handler = handler;
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
			throws Exception {
		ChannelAdapter session = ChannelAdapterFactory.getInstance().getSession(ctx.getChannel());
		handler.messageReceived(session, e.getMessage());
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e)
			throws Exception {
		ChannelAdapter session = ChannelAdapterFactory.getInstance().getSession(ctx.getChannel());
		handler.exceptionCaught(session, e.getCause());
	}

	@Override
	public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e)
			throws Exception {
		// Netty 3 fires this when the channel is created, before it is bound or connected.
		ChannelAdapter session = ChannelAdapterFactory.getInstance().getSession(ctx.getChannel());
		handler.sessionCreated(session);
	}

	@Override
	public void channelConnected(ChannelHandlerContext ctx,
			ChannelStateEvent e) throws Exception {

		ChannelAdapter session = ChannelAdapterFactory.getInstance().getSession(ctx.getChannel());
		// Fires once the socket is connected and data can flow.
		handler.sessionOpened(session);
	}

	/**
	 * Ignored; Netty 3 fires channelClosed after a disconnect, and that event reports the end.
	 */
	@Override
	public void channelDisconnected(ChannelHandlerContext ctx,
			ChannelStateEvent e) throws Exception {
	}

	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e)
			throws Exception {
		
		// Fires once for each channel however it ended, whether by a failed connect, a remote
		// close or a local close.
		ChannelAdapter session = ChannelAdapterFactory.getInstance().getSession(ctx.getChannel());
		handler.sessionClosed(session);
	}

}
