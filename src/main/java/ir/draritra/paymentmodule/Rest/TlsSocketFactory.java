/*
 * Wraps the platform's default TLS socket factory and limits every socket it hands out to TLS 1.1
 * and 1.2. Each createSocket overload forwards its arguments to the delegate and passes the result
 * through enableTls, while cipher suite queries go to the delegate unchanged.
 */
package ir.draritra.paymentmodule.Rest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory that enables TLS 1.1 and 1.2 on the sockets it creates.
 */
public final class TlsSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;

    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        // Null key managers, trust managers and random source make init use the platform defaults,
        // so certificates are checked by the default trust managers.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    private static Socket enableTls(Socket socket) {
        // setEnabledProtocols replaces the whole list, so TLS 1.0 and 1.3 are off even where
        // supported, and it throws IllegalArgumentException if the platform lacks either version.
        // Sockets that are not SSLSockets pass through untouched.
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // The socket is unconnected, and the protocols are set before it connects, so they apply
        // to its later handshake.
        return enableTls(delegate.createSocket());
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String string, int i, boolean bln)
            throws IOException {
        // Layers TLS over an already connected socket to the given host and port; bln is the
        // autoClose flag for the underlying socket.
        return enableTls(delegate.createSocket(socket, string, i, bln));
    }

    @Override
    public Socket createSocket(String string, int i) throws IOException, UnknownHostException {
        return enableTls(delegate.createSocket(string, i));
    }

    @Override
    public Socket createSocket(String string, int i, InetAddress ia, int i1) throws IOException,
            UnknownHostException {
        return enableTls(delegate.createSocket(string, i, ia, i1));
    }

    @Override
    public Socket createSocket(InetAddress ia, int i) throws IOException {
        return enableTls(delegate.createSocket(ia, i));
    }

    @Override
    public Socket createSocket(InetAddress ia, int i, InetAddress ia1, int i1)
            throws IOException {
        return enableTls(delegate.createSocket(ia, i, ia1, i1));
    }

}
