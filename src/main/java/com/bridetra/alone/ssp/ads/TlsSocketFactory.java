/*
 * An SSLSocketFactory that delegates to the platform SSLCertificateSocketFactory and enables every
 * protocol each created socket supports. Each createSocket overload forwards its arguments
 * unchanged, then passes the result through enableAllProtocols. Cipher suite queries are forwarded
 * as they are. Instances come only from create, which sets the delegate.
 */
package com.bridetra.alone.ssp.ads;

import android.net.SSLCertificateSocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;

    private TlsSocketFactory() {
    }

    /**
     * timeout is the handshake timeout in milliseconds passed to
     * SSLCertificateSocketFactory.getDefault, and null means no session cache is used.
     */
    public static TlsSocketFactory create(int timeout) {
        TlsSocketFactory result = new TlsSocketFactory();
        result.delegate = SSLCertificateSocketFactory.getDefault(timeout, null);
        return result;
    }

    private void enableAllProtocols(Socket s) {
        // A socket that is not an SSLSocket is returned untouched. For an SSLSocket, the enabled
        // set becomes exactly what getSupportedProtocols reports.
        if (s instanceof SSLSocket) {
            SSLSocket socket = ((SSLSocket) s);
            socket.setEnabledProtocols(socket.getSupportedProtocols());
        }
    }

    @Override
    public Socket createSocket() throws IOException {
        // The no-argument form returns an unconnected socket, so its protocols are set before any
        // handshake.
        Socket socket = delegate.createSocket();
        enableAllProtocols(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        enableAllProtocols(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        enableAllProtocols(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        enableAllProtocols(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        enableAllProtocols(socket);
        return socket;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Socket socket = delegate.createSocket(s, host, port, autoClose);
        enableAllProtocols(socket);
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}
