// Stands in for the network between the app and its servers: https requests to updates.example, login.microsoftonline.com, graph.microsoft.com, gmail.googleapis.com and graph.facebook.com are answered in-process by the servers' stand-ins; any other host, and every host while the phone has no active network, is unreachable.
package unnamed;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Routes the app's https requests to the servers' stand-ins. URL takes a stream handler factory
 * only once per JVM, and Robolectric may load this class again in another sandbox, so the one
 * handler that is set asks the System properties for the router of the sandbox that installed last.
 * The stand-ins answer for the application they were installed for; install() for another
 * application starts them afresh, and requests from an application that did not install them find
 * no network.
 */
public final class ServerStandIns {
    /** Key of the System property that holds the current router, a Function from URL to connection. */
    public static final String ROUTER = "belnolia.serverStandIns.router";

    /** The hosts the stand-ins serve. */
    public static final List<String> HOSTS = List.of("updates.example", "login.microsoftonline.com", "graph.microsoft.com",
            "gmail.googleapis.com", "graph.facebook.com");

    /** The application the stand-ins answer for. */
    public static Context application;
    public static CloudApiServer cloud;
    public static ReleaseServer release;
    public static MicrosoftLoginServer microsoft;
    public static GraphMailServer graph;
    public static GmailServer gmail;
    public static WhatsAppServer whatsApp;

    /** Routes the five hosts to the stand-ins; safe to call again, from any test or sandbox. */
    public static synchronized void install() {
        Context current = ActivityThread.currentApplication();
        if (current != application) {
            application = current;
            cloud = new CloudApiServer();
            release = new ReleaseServer(cloud);
            microsoft = new MicrosoftLoginServer();
            graph = new GraphMailServer(microsoft);
            gmail = new GmailServer(current);
            whatsApp = new WhatsAppServer();
        }
        System.getProperties().put(ROUTER, (Function<URL, URLConnection>) StandInConnection::new);
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Router() : null);
        } catch (Error alreadySet) {
            // An earlier install (maybe in another sandbox) set the factory; its Router reads ROUTER.
        }
    }

    /** The https handler set once per JVM: it opens connections through the current router. */
    public static final class Router extends URLStreamHandler {
        @Override
        @SuppressWarnings("unchecked")
        protected URLConnection openConnection(URL url) {
            return ((Function<URL, URLConnection>) System.getProperties().get(ROUTER)).apply(url);
        }

        @Override
        protected int getDefaultPort() {
            return 443;
        }
    }

    /** One request to a stand-in and its answer. Header names are kept in lower case. */
    public static final class Exchange {
        public final String method;
        public final URL url;
        public final String path;
        public final Map<String, String> headers;
        public final byte[] body;
        public int status = 404;
        public final Map<String, String> responseHeaders = new LinkedHashMap<>();
        public byte[] response = new byte[0];

        public Exchange(String method, URL url, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.url = url;
            this.path = url.getPath();
            this.headers = headers;
            this.body = body;
        }

        /** The Bearer token of the Authorization header, or null. */
        public String bearer() {
            String authorization = headers.get("authorization");
            return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
        }

        /** Answers status with a JSON body. */
        public void json(int status, Object body) {
            answer(status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** Answers status with a JSON error object {"error": code}. */
        public void error(int status, String code) {
            json(status, new JSONObject(Map.of("error", code)));
        }

        public void answer(int status, String contentType, byte[] bytes) {
            this.status = status;
            responseHeaders.put("content-type", contentType);
            responseHeaders.put("content-length", String.valueOf(bytes.length));
            response = bytes;
        }
    }

    /** Answers an exchange by the stand-in of its host, one of HOSTS. */
    public static void serve(Exchange exchange) throws Exception {
        switch (exchange.url.getHost()) {
            case "updates.example":
                String path = exchange.path;
                if (path.equals("/api/v1/release") || path.startsWith("/releases/") || path.equals("/api/v1/beta")
                        || path.startsWith("/api/v1/beta/")) {
                    release.answer(exchange);
                } else {
                    cloud.answer(exchange);
                }
                break;
            case "login.microsoftonline.com":
                microsoft.answer(exchange);
                break;
            case "graph.microsoft.com":
                graph.answer(exchange);
                break;
            case "gmail.googleapis.com":
                gmail.answer(exchange);
                break;
            case "graph.facebook.com":
                whatsApp.answer(exchange);
                break;
        }
    }

    /**
     * A connection to a stand-in: the request is kept until the answer is asked for, then the
     * stand-in answers it in-process. A host without a stand-in, or any host while the phone is
     * offline, fails as with no network.
     */
    public static final class StandInConnection extends HttpsURLConnection {
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        Exchange exchange;

        public StandInConnection(URL url) {
            super(url);
        }

        @Override
        public void connect() throws IOException {
            exchange();
        }

        Exchange exchange() throws IOException {
            if (exchange != null) {
                return exchange;
            }
            checkReachable();
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> header : getRequestProperties().entrySet()) {
                headers.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue().get(0));
            }
            Exchange answered = new Exchange(getRequestMethod(), url, headers, sent.toByteArray());
            try {
                synchronized (ServerStandIns.class) {
                    serve(answered);
                }
            } catch (IOException | RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
            exchange = answered;
            connected = true;
            return exchange;
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            if (!doOutput) {
                throw new ProtocolException("Output not enabled");
            }
            checkReachable();
            return sent;
        }

        /** Fails as Android does with no network for another application, a phone without an active network or a host no stand-in serves. */
        void checkReachable() throws UnknownHostException {
            if (application != ActivityThread.currentApplication() || !HOSTS.contains(url.getHost())
                    || application.getSystemService(ConnectivityManager.class).getActiveNetworkInfo() == null) {
                throw new UnknownHostException("Unable to resolve host \"" + url.getHost() + "\": No address associated with hostname");
            }
        }

        @Override
        public int getResponseCode() throws IOException {
            return exchange().status;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            Exchange answered = exchange();
            if (answered.status >= 400) {
                throw new IOException("Server returned HTTP response code: " + answered.status + " for URL: " + url);
            }
            return new ByteArrayInputStream(answered.response);
        }

        @Override
        public InputStream getErrorStream() {
            return exchange != null && exchange.status >= 400 ? new ByteArrayInputStream(exchange.response) : null;
        }

        @Override
        public String getHeaderField(String name) {
            return exchange != null && name != null ? exchange.responseHeaders.get(name.toLowerCase(Locale.ROOT)) : null;
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            Map<String, List<String>> fields = new LinkedHashMap<>();
            if (exchange != null) {
                for (Map.Entry<String, String> header : exchange.responseHeaders.entrySet()) {
                    List<String> values = new ArrayList<>();
                    values.add(header.getValue());
                    fields.put(header.getKey(), values);
                }
            }
            return fields;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public String getCipherSuite() {
            return "TLS_AES_128_GCM_SHA256";
        }

        @Override
        public Certificate[] getLocalCertificates() {
            return null;
        }

        @Override
        public Certificate[] getServerCertificates() {
            return new Certificate[0];
        }
    }
}
