/*
 * Provides TCP port forwarding over MINA with one acceptor for remote forwarding addresses and one
 * connector for outbound channel connections. Both use the pass-through codec and feed the same
 * ForwardingHandlerAdapter. Binding goes through that handler, so listeners and its address map
 * change together. Outbound connects tag each new session with its channel before events start.
 */
package com.sshtools.server.mina;

import com.sshtools.common.ForwardingChannelType;
import com.sshtools.server.ForwardingTransport;
import com.sshtools.server.tunnel.ForwardingChannel;
import com.sshtools.server.tunnel.RemoteForwardingListeningInterface;

import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.session.IoSessionInitializer;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.SocketAcceptor;
import org.apache.mina.transport.socket.SocketConnector;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class MinaForwardingTransport implements ForwardingTransport {
	ForwardingHandlerAdapter handler;
	SocketAcceptor socketAcceptor = new NioSocketAcceptor();
	SocketConnector socketConnector;
	
    /**
     * Stores the channel and its type as session attributes while MINA initialises a connected
     * session, before that session's events reach the handler, so each outbound session carries
     * the channel it serves.
     */
    class ClientSessionInitializer implements IoSessionInitializer<ConnectFuture> {
    	ForwardingChannel channel;
    	ForwardingChannelType type;

    	ClientSessionInitializer(ForwardingChannel channel, ForwardingChannelType type) {
    		this.channel = channel;
    		this.type = type;
    	}

    	public void initializeSession(IoSession session, ConnectFuture future) {
    		session.setAttribute("boundChannel", channel);
    		session.setAttribute("boundChannelType", type);
    	}
    }
	
	public MinaForwardingTransport() {
		// A closed forward leaves its connections in TIME_WAIT on the port; let it be bound again.
		socketAcceptor.setReuseAddress(true);
    	// The codec filter is in place before any address is bound, so every accepted connection
    	// exchanges wrapped buffers; unlike the connector, the acceptor has no executor filter.
    	socketAcceptor.getFilterChain().addLast("protocol", new ProtocolCodecFilter(new ForwardingCodecFactory()));
    	handler = new ForwardingHandlerAdapter(socketAcceptor);
    	socketAcceptor.setHandler(handler);
		
    	socketConnector = new NioSocketConnector();
        // Outbound sessions get an executor of at most 8 threads ahead of the codec, so decoding
        // and handler work run off the I/O thread.
        socketConnector.getFilterChain().addLast("thread-pool", new ExecutorFilter(8));
        socketConnector.getFilterChain().addLast("protocol", new ProtocolCodecFilter(new ForwardingCodecFactory()));
        socketConnector.setHandler(handler);
	}
	
    public void connect(final ForwardingChannel channel) {
        ConnectFuture connectFuture = socketConnector.connect(new InetSocketAddress(channel.getHost(), channel.getPort()), new ClientSessionInitializer(channel,ForwardingChannelType.LOCAL));
        connectFuture.addListener(new IoFutureListener<ConnectFuture>() {
            
			@Override
            public void operationComplete(ConnectFuture future) { 
                // A failed or cancelled connect yields no session, so the channel is closed here;
                // on success the channel stays attached through the session attributes.
                if (!future.isConnected()) {
                	channel.close();
                }
            }
        });
    }

	@Override
	public boolean bind(RemoteForwardingListeningInterface li) {
		return handler.bind(li);
	}

	@Override
	public void unbind(RemoteForwardingListeningInterface remoteForwardingListeningInterface) {
		handler.unbind(remoteForwardingListeningInterface);
	}
}
