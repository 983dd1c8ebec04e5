/*
 * Listens on a free loopback port and serves each accepted connection on its own daemon thread as
 * a proxy tunnel: it expects a CONNECT line, replies 200, then wraps the same socket in
 * server-side TLS using the key from the PKCS12 keystore. Each request head read inside the tunnel
 * is rewritten to an absolute http URL with the CONNECT host and stripped of its Connection
 * headers. It is then sent with Connection: close and its Content-Length body to the local http
 * port on a new socket, and that socket's whole reply is copied back. close() ends the accept
 * loop.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The https side of the stand-in: the JVM's https proxy. It answers CONNECT, ends the TLS with the
 * certificate of stubs/data/https-standin.p12 (which the JVM is told to trust), and hands each request
 * inside to the stand-in's http port as a proxy request for http://host/path, so the routes see the host.
 * The keystore was made once with:
 * keytool -genkeypair -keystore stubs/data/https-standin.p12 -storetype PKCS12 -storepass standin
 *   -alias standin -keyalg EC -validity 36500 -dname "CN=backend stand-in"
 *   -ext "SAN=dns:api.weixin.qq.com,dns:api.quizapp.example,dns:api.example,dns:www.baijiayun.com"
 * (the https hosts that the app's code names).
 */
final class HttpsTunnel {

    static final String PASSWORD = "standin";

    private final ServerSocket listener;
    private final SSLContext tls;
    private final int httpPort;

    HttpsTunnel(Path keystore, int httpPort) throws IOException {
        this.httpPort = httpPort;
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = java.nio.file.Files.newInputStream(keystore)) {
                keys.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD.toCharArray());
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "https stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return listener.getLocalPort();
    }

    void close() {
        try {
            listener.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket client = listener.accept();
                Thread t = new Thread(() -> serve(client), "https stand-in tunnel");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** One tunnel: "CONNECT host:port", then TLS, then any number of requests one after another. */
    private void serve(Socket client) {
        try (Socket plain = client) {
            String connect = readHead(plain.getInputStream());
            String[] first = connect == null ? new String[0] : connect.split("\r\n")[0].split(" ");
            if (first.length < 2 || !first[0].equals("CONNECT")) {
                plain.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String host = first[1].substring(0, first[1].lastIndexOf(':'));
            plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            plain.getOutputStream().flush();
            try (SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(plain, host, plain.getPort(), true)) {
                ssl.setUseClientMode(false);
                InputStream in = ssl.getInputStream();
                OutputStream out = ssl.getOutputStream();
                String head;
                while ((head = readHead(in)) != null) {
                    forward(host, head, in, out);
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** Sends one request to the http port as "METHOD http://host/path" and copies its whole answer back. */
    private void forward(String host, String head, InputStream in, OutputStream out) throws IOException {
        String[] lines = head.split("\r\n");
        String[] request = lines[0].split(" ", 3);
        StringBuilder sent = new StringBuilder(request[0] + " http://" + host + request[1] + " " + request[2] + "\r\n");
        int length = 0;
        for (int i = 1; i < lines.length; i++) {
            String name = lines[i].substring(0, Math.max(lines[i].indexOf(':'), 0)).trim();
            if (name.equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(lines[i].substring(lines[i].indexOf(':') + 1).trim());
            }
            if (!name.equalsIgnoreCase("Connection") && !name.equalsIgnoreCase("Proxy-Connection")) {
                sent.append(lines[i]).append("\r\n");
            }
        }
        // one request per connection to the http port: its answer ends where that connection ends
        sent.append("Connection: close\r\n\r\n");
        try (Socket backend = new Socket(InetAddress.getLoopbackAddress(), httpPort)) {
            OutputStream toBackend = backend.getOutputStream();
            toBackend.write(sent.toString().getBytes(StandardCharsets.ISO_8859_1));
            toBackend.write(in.readNBytes(length));
            toBackend.flush();
            backend.getInputStream().transferTo(out);
            out.flush();
        }
    }

    /** The request head up to its empty line, or null when the stream ends first. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        int last4 = 0;
        while ((b = in.read()) != -1) {
            head.write(b);
            last4 = last4 << 8 | b;
            if (last4 == ('\r' << 24 | '\n' << 16 | '\r' << 8 | '\n')) {
                byte[] bytes = head.toByteArray();
                return new String(bytes, 0, bytes.length - 4, StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }
}
