// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack;

import javax.net.SocketFactory;

import org.jivesoftware.smack.packet.StreamErrorListener;

/**
 * Where and how to connect. Beside smack 3's settings the variant holds the login driver, the
 * user's JID, the authentication token that connect() sends, and the listener for stream errors.
 * This replacement never negotiates TLS, so the certificate checks and the security mode are only kept.
 */
public class ConnectionConfiguration {

    public enum SecurityMode {
        required, enabled, disabled
    }

    private final String host;
    private final int port;
    private String serviceName;
    private SecurityMode securityMode = SecurityMode.enabled;
    private boolean verifyChainEnabled = false;
    private boolean verifyRootCAEnabled = false;
    private boolean notMatchingDomainCheckEnabled = false;
    private boolean expiredCertificatesCheckEnabled = false;
    /**
     * This flag, rosterLoadedAtLogin and sendPresence are only stored: XMPPConnection here never
     * reconnects, loads a roster or sends an initial presence, whereas smack 3 acts on each of
     * these three settings.
     */
    private boolean reconnectionAllowed = true;
    private boolean rosterLoadedAtLogin = true;
    private boolean sendPresence = true;
    private SocketFactory socketFactory;
    private String driver;
    private String jid;
    private String token;
    private StreamErrorListener streamErrorListener;

    public ConnectionConfiguration(String host, int port) {
        this.host = host;
        this.port = port;
        this.serviceName = host;
    }

    public ConnectionConfiguration(String host, int port, String serviceName) {
        this.host = host;
        this.port = port;
        this.serviceName = serviceName;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setSecurityMode(SecurityMode securityMode) {
        this.securityMode = securityMode;
    }

    public void setVerifyChainEnabled(boolean verifyChainEnabled) {
        this.verifyChainEnabled = verifyChainEnabled;
    }

    public void setVerifyRootCAEnabled(boolean verifyRootCAEnabled) {
        this.verifyRootCAEnabled = verifyRootCAEnabled;
    }

    public void setNotMatchingDomainCheckEnabled(boolean notMatchingDomainCheckEnabled) {
        this.notMatchingDomainCheckEnabled = notMatchingDomainCheckEnabled;
    }

    public void setExpiredCertificatesCheckEnabled(boolean expiredCertificatesCheckEnabled) {
        this.expiredCertificatesCheckEnabled = expiredCertificatesCheckEnabled;
    }

    public void setReconnectionAllowed(boolean reconnectionAllowed) {
        this.reconnectionAllowed = reconnectionAllowed;
    }

    public void setRosterLoadedAtLogin(boolean rosterLoadedAtLogin) {
        this.rosterLoadedAtLogin = rosterLoadedAtLogin;
    }

    public void setSendPresence(boolean sendPresence) {
        this.sendPresence = sendPresence;
    }

    public SocketFactory getSocketFactory() {
        return socketFactory;
    }

    public void setSocketFactory(SocketFactory socketFactory) {
        this.socketFactory = socketFactory;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public StreamErrorListener getStreamErrorListener() {
        return streamErrorListener;
    }

    public void setStreamErrorListener(StreamErrorListener streamErrorListener) {
        this.streamErrorListener = streamErrorListener;
    }
}
