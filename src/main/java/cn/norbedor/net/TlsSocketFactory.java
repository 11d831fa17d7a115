package cn.norbedor.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * https for HttpManager's client: TLS over the default SSLContext (the trusted certificates of
 * the platform), the host name checked against the server's certificate. It stands in for
 * httpclient's own org.apache.http.conn.ssl.SSLSocketFactory, which the Android classes shadow
 * with an older copy that the client cannot use.
 */
class TlsSocketFactory implements SchemeLayeredSocketFactory {

	private final HostnameVerifier verifier = new DefaultHostnameVerifier();

	/** http plain, https through this factory. */
	static SchemeRegistry registry() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		registry.register(new Scheme("https", 443, new TlsSocketFactory()));
		return registry;
	}

	/** A plain socket; TLS is layered on it once it is connected. */
	@Override
	public Socket createSocket(HttpParams params) {
		return new Socket();
	}

	@Override
	public Socket connectSocket(Socket sock, InetSocketAddress remoteAddress,
			InetSocketAddress localAddress, HttpParams params) throws IOException {
		Socket socket = sock != null ? sock : new Socket();
		if (localAddress != null) {
			socket.bind(localAddress);
		}
		try {
			socket.connect(remoteAddress, HttpConnectionParams.getConnectionTimeout(params));
		} catch (SocketTimeoutException e) {
			throw new ConnectTimeoutException("Connect to " + remoteAddress + " timed out");
		}
		socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		return createLayeredSocket(socket, remoteAddress.getHostName(), remoteAddress.getPort(), params);
	}

	@Override
	public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params)
			throws IOException {
		SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
				.createSocket(socket, target, port, true);
		ssl.startHandshake();
		if (!verifier.verify(target, ssl.getSession())) {
			ssl.close();
			throw new SSLPeerUnverifiedException("The certificate does not match " + target);
		}
		return ssl;
	}

	@Override
	public boolean isSecure(Socket sock) {
		return sock instanceof SSLSocket;
	}

}
