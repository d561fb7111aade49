package com.sshtools.server.netty;

import com.sshtools.server.tunnel.DefaultForwardingHandler;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;

/**
 * The pipeline of the forwarding connections, both outbound and accepted: raw bytes to the
 * forwarding handler.
 */
public class ForwardingPipelineFactory implements ChannelPipelineFactory {

	DefaultForwardingHandler handler;

	public ForwardingPipelineFactory(DefaultForwardingHandler handler) {
		this.handler = handler;
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception {
		return Channels.pipeline(new SimpleChannelForwardingHandler(handler));
	}

}
