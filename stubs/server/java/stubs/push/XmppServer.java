package stubs.push;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.UUID;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.modules.extension.xep0077_inbandreg.InBandRegistrationModule;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

/**
 * Stand-in for the XMPP side of the push server: Apache Vysper (a served XMPP server) on a free
 * loopback port, accounts in memory, in-band registration on. Vysper 0.7 offers SASL only after
 * STARTTLS, while the app logs in without TLS, so its endpoint here starts each session as if TLS
 * were done. {@link #sendNotification} delivers the notification IQ the push server sends.
 */
public final class XmppServer {

	public static final String DOMAIN = "127.0.0.1";

	private static final String NAMESPACE = "androidpn:iq:notification";

	private final XMPPServer server = new XMPPServer(DOMAIN);

	private final LoopbackEndpoint endpoint = new LoopbackEndpoint();

	public XmppServer() throws Exception {
		server.setStorageProviderRegistry(new MemoryStorageProviderRegistry());
		server.setTLSCertificateInfo((InputStream) null, "");
		server.addEndpoint(endpoint);
		server.start();
		server.addModule(new InBandRegistrationModule());
	}

	public int getPort() {
		return endpoint.acceptor.getLocalAddress().getPort();
	}

	/** Sends the notification IQ to each session of the user; false when the user is offline. */
	public boolean sendNotification(String username, String apiKey, String title, String message, String uri) {
		ServerRuntimeContext context = server.getServerRuntimeContext();
		EntityImpl user = new EntityImpl(username, DOMAIN, null);
		List<String> resources = context.getResourceRegistry().getBoundResources(user, false);
		for (String resource : resources) {
			String id = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
			Stanza iq = StanzaBuilder.createIQStanza(context.getServerEnitity(), new EntityImpl(user, resource),
							IQStanzaType.SET, id)
					.startInnerElement("notification", NAMESPACE)
					.startInnerElement("id", NAMESPACE).addText(id).endInnerElement()
					.startInnerElement("apiKey", NAMESPACE).addText(apiKey).endInnerElement()
					.startInnerElement("title", NAMESPACE).addText(title).endInnerElement()
					.startInnerElement("message", NAMESPACE).addText(message).endInnerElement()
					.startInnerElement("uri", NAMESPACE).addText(uri).endInnerElement()
					.endInnerElement().build();
			context.getResourceRegistry().getSessionContext(resource).getResponseWriter().write(iq);
		}
		return !resources.isEmpty();
	}

	public void stop() {
		server.stop();
	}

	/** Vysper's TCP endpoint, bound to loopback, with sessions that skip STARTTLS. */
	private static final class LoopbackEndpoint implements Endpoint {

		private ServerRuntimeContext context;

		private NioSocketAcceptor acceptor;

		@Override
		public void setServerRuntimeContext(ServerRuntimeContext context) {
			this.context = context;
		}

		@Override
		public void start() throws IOException {
			acceptor = new NioSocketAcceptor();
			acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
			acceptor.getFilterChain().addLast("noTls", new IoFilterAdapter() {
				@Override
				public void messageReceived(NextFilter next, IoSession session, Object message) throws Exception {
					SessionStateHolder state = (SessionStateHolder) session
							.getAttribute(XmppIoHandlerAdapter.ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER);
					if (state != null && state.getState() == SessionState.INITIATED) {
						state.setState(SessionState.ENCRYPTED);
					}
					next.messageReceived(session, message);
				}
			});
			XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter();
			handler.setServerRuntimeContext(context);
			acceptor.setHandler(handler);
			acceptor.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		}

		@Override
		public void stop() {
			acceptor.unbind();
			acceptor.dispose();
		}
	}
}
