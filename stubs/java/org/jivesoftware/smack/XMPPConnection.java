// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamErrorListener;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One client connection over a plain TCP socket. As in the variant the app was written for,
 * connect() also authenticates: it opens the stream, sends the configuration's token
 * ({@code <auth mechanism="X-UMS-TOKEN">}), hands the SASL success or failure to the packet
 * collectors, restarts the stream, binds a resource and opens the session. Afterwards a reader
 * thread parses the incoming stanzas (Android's XmlPullParser) and hands them to the collectors. A stream error is reported to the configuration's StreamErrorListener.
 */
public class XMPPConnection {

    private static final String STREAM_NS = "http://etherx.jabber.org/streams";

    private final ConnectionConfiguration config;
    private final CopyOnWriteArrayList<PacketCollector> collectors = new CopyOnWriteArrayList<PacketCollector>();
    private final CopyOnWriteArrayList<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
    private ChatManager chatManager;

    private Socket socket;
    private Writer writer;
    private XmlPullParser parser;
    private volatile boolean connected = false;
    private volatile boolean authenticated = false;
    private volatile boolean done = false;
    private String connectionID;

    public XMPPConnection(ConnectionConfiguration config) {
        this.config = config;
    }

    public ConnectionConfiguration getConfiguration() {
        return config;
    }

    public String getHost() {
        return config.getHost();
    }

    public int getPort() {
        return config.getPort();
    }

    public String getServiceName() {
        return config.getServiceName();
    }

    public String getConnectionID() {
        return connected ? connectionID : null;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public synchronized void connect() throws XMPPException {
        done = false;
        try {
            socket = config.getSocketFactory() != null
                    ? config.getSocketFactory().createSocket(config.getHost(), config.getPort())
                    : new Socket(config.getHost(), config.getPort());
            socket.setSoTimeout(Math.max(SmackConfiguration.getPacketReplyTimeout(), 5000) * 2);
            writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            connected = true;

            openStream();
            readFeatures();
            if (config.getToken() != null) {
                authenticate();
            }
            socket.setSoTimeout(0);
        } catch (XMPPException e) {
            shutdown();
            throw e;
        } catch (Exception e) {
            shutdown();
            throw new XMPPException("XMPPError connecting to " + config.getHost() + ":" + config.getPort(), e);
        }
        Thread reader = new Thread(new Runnable() {
            public void run() {
                readPackets();
            }
        }, "Smack Packet Reader (" + config.getHost() + ")");
        reader.setDaemon(true);
        reader.start();
    }

    private void openStream() throws IOException {
        write("<stream:stream to=\"" + StringUtils.escapeForXML(config.getServiceName())
                + "\" xmlns=\"jabber:client\" xmlns:stream=\"" + STREAM_NS + "\" version=\"1.0\">");
    }

    /** Reads up to the end of the next {@code <stream:features>}, noting the stream id on the way. */
    private void readFeatures() throws Exception {
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("stream".equals(name)) {
                    connectionID = parser.getAttributeValue("", "id");
                } else if ("features".equals(name)) {
                    // The features are skipped unread, so this connection never starts TLS or
                    // compression and never checks which SASL mechanisms the server offers,
                    // whereas smack 3 negotiates from these features.
                    PacketParserUtils.skip(parser);
                    return;
                } else if ("error".equals(name) && STREAM_NS.equals(parser.getNamespace())) {
                    throw new XMPPException("stream error: " + PacketParserUtils.readXml(parser));
                } else {
                    PacketParserUtils.skip(parser);
                }
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XMPPException("stream closed by the server");
            }
        }
    }

    private void authenticate() throws Exception {
        write("<auth xmlns=\"" + SASLMechanism.NAMESPACE + "\" mechanism=\"" + SASLMechanism.TOKEN_MECHANISM + "\">"
                + StringUtils.escapeForXML(config.getToken()) + "</auth>");
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("success".equals(name)) {
                    SASLMechanism.Success success = new SASLMechanism.Success(parser.getAttributeValue("", "heartbeat"));
                    PacketParserUtils.skip(parser);
                    deliver(success);
                    break;
                } else if ("failure".equals(name)) {
                    String code = parser.getAttributeValue("", "code");
                    String condition = null;
                    while (parser.next() != XmlPullParser.END_TAG || !"failure".equals(parser.getName())) {
                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                            condition = parser.getName();
                        }
                    }
                    deliver(new SASLMechanism.Failure(code, condition));
                    throw new XMPPException("SASL authentication failed: " + (code != null ? code : condition));
                } else {
                    PacketParserUtils.skip(parser);
                }
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XMPPException("stream closed by the server");
            }
        }
        openStream();
        readFeatures();
        String resource = "Smack";
        // The bind answer is discarded, so the full JID the server assigns is never kept, unlike
        // smack 3, which takes it from this answer as the connection's user.
        readReply("<iq type=\"set\" id=\"bind_1\"><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\">"
                + "<resource>" + resource + "</resource></bind></iq>");
        // The session IQ is always sent because the features were skipped; smack 3 sends it only
        // when the server's features offer a session.
        readReply("<iq type=\"set\" id=\"sess_1\"><session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/></iq>");
        authenticated = true;
    }

    /** Sends a handshake IQ and returns the XML of the IQ answering it; an error answer throws. */
    private String readReply(String iqXml) throws Exception {
        write(iqXml);
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String xml = PacketParserUtils.readXml(parser);
                // The first IQ is taken whatever its id, and any other stanza read meanwhile is
                // dropped without reaching a collector, whereas smack 3 waits for the reply with
                // the matching packet id and still delivers other stanzas.
                if (xml.startsWith("<iq")) {
                    if (xml.contains("type=\"error\"")) {
                        throw new XMPPException("handshake refused: " + xml);
                    }
                    return xml;
                }
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XMPPException("stream closed by the server");
            }
        }
    }

    private void readPackets() {
        try {
            while (!done) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("message".equals(name)) {
                        deliver(PacketParserUtils.parseMessage(parser));
                    } else if ("iq".equals(name)) {
                        String id = parser.getAttributeValue("", "id");
                        String from = parser.getAttributeValue("", "from");
                        String to = parser.getAttributeValue("", "to");
                        IQ iq = PacketParserUtils.parseIQ(parser);
                        if (iq != null) {
                            deliver(iq);
                        } else {
                            IQ answer = new IQ() {
                                @Override
                                public String getChildElementXML() {
                                    return null;
                                }
                            };
                            answer.setPacketID(id);
                            answer.setTo(from);
                            answer.setFrom(to);
                            answer.setType(IQ.Type.ERROR);
                            answer.setError(new XMPPError(501, XMPPError.Type.CANCEL, "feature-not-implemented", null));
                            sendPacket(answer);
                        }
                    } else if ("presence".equals(name)) {
                        deliver(PacketParserUtils.parsePresence(parser));
                    } else if ("a".equals(name)) {
                        deliver(PacketParserUtils.parseAPacket(parser));
                    } else if ("error".equals(name) && STREAM_NS.equals(parser.getNamespace())) {
                        PacketParserUtils.skip(parser);
                        streamError();
                        return;
                    } else if (!"stream".equals(name)) {
                        PacketParserUtils.skip(parser);
                    }
                } else if ((event == XmlPullParser.END_TAG && "stream".equals(parser.getName()))
                        || event == XmlPullParser.END_DOCUMENT) {
                    if (!done) {
                        shutdown();
                        for (ConnectionListener l : connectionListeners) {
                            l.connectionClosed();
                        }
                    }
                    return;
                }
            }
        } catch (Exception e) {
            if (!done) {
                connectionError(e);
            }
        }
    }

    private void streamError() {
        shutdown();
        StreamErrorListener l = config.getStreamErrorListener();
        if (l != null) {
            l.processStreamError();
        } else {
            connectionError(new XMPPException("stream error"));
        }
    }

    private void connectionError(Exception e) {
        shutdown();
        for (ConnectionListener l : connectionListeners) {
            try {
                l.connectionClosedOnError(e);
            } catch (Exception ignored) {
                // a failing listener does not stop the others
            }
        }
    }

    /**
     * Incoming stanzas go only to packet collectors, so no chat's MessageListener is ever called,
     * unlike smack 3, where the chat manager hands an incoming chat message to the listener of its
     * chat.
     */
    private void deliver(final Packet packet) {
        for (PacketCollector c : collectors) {
            c.processPacket(packet);
        }
    }

    private void write(String xml) throws IOException {
        Writer w = writer;
        if (w == null) {
            throw new IOException("Not connected to server.");
        }
        synchronized (w) {
            w.write(xml);
            w.flush();
        }
    }

    public void sendPacket(Packet packet) {
        if (!connected) {
            throw new IllegalStateException("Not connected to server.");
        }
        if (packet == null) {
            throw new NullPointerException("Packet is null.");
        }
        try {
            write(packet.toXML());
        } catch (IOException e) {
            connectionError(e);
        }
    }

    public PacketCollector createPacketCollector(PacketFilter filter) {
        PacketCollector collector = new PacketCollector(this, filter);
        collectors.add(collector);
        return collector;
    }

    void removePacketCollector(PacketCollector collector) {
        collectors.remove(collector);
    }

    /** The app's callers add no packet listener (they use collectors): there is none to remove. */
    public void removePacketListener(PacketListener listener) {
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public synchronized ChatManager getChatManager() {
        if (chatManager == null) {
            chatManager = new ChatManager(this);
        }
        return chatManager;
    }

    public void disconnect() {
        disconnect(new Presence(Presence.Type.unavailable));
    }

    public void disconnect(Presence unavailablePresence) {
        if (!connected) {
            return;
        }
        try {
            if (unavailablePresence != null) {
                write(unavailablePresence.toXML());
            }
            write("</stream:stream>");
        } catch (IOException e) {
            // the socket is closed below anyway
        }
        shutdown();
        for (ConnectionListener l : connectionListeners) {
            l.connectionClosed();
        }
    }

    private void shutdown() {
        done = true;
        connected = false;
        authenticated = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
