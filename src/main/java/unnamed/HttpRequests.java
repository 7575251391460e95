/*
 * Sends HTTPS requests to a fixed set of provider hosts and returns the status code with the body
 * decoded as UTF-8. postForm and sendJson both pass through send. send checks the address,
 * configures the connection, streams the body in chunks, and reads the success or error stream up
 * to a size cap. It then releases the cancellation registration and disconnects. An optional
 * cancellation signal is checked between stages and is given the connection through open for as
 * long as the request runs.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public final class HttpRequests {
    /**
     * Hosts are matched exactly against URL.getHost, so a subdomain of a listed host is not
     * accepted.
     */
    public static final Set ALLOWED_HOSTS = ArraySets.of(
            new String[]{
                    "login.microsoftonline.com",
                    "graph.microsoft.com",
                    "gmail.googleapis.com",
                    "graph.facebook.com"
            }
    );

    public static HttpResponse postForm(final String url,
                                        final Map params,
                                        final DefaultOptions cancellationSignal) throws IOException {

        // Map entries are joined with "&", and MappingFunction(3) turns each entry into text.
        final String form = CollectionUtils.join(
                params.entrySet(),
                "&",
                null,
                null,
                new MappingFunction(3),
                30
        );

        // The form goes out as a UTF-8 POST with no access token.
        final byte[] bytes = form.getBytes(Utf8Charset.a);
        bytes.getClass();
        return send(
                url,
                "POST",
                null,
                bytes,
                "application/x-www-form-urlencoded",
                cancellationSignal
        );
    }

    /**
     * Every failure, including checked IOException and whatever a checkpoint throws, leaves
     * through the outer catch unchanged.
     */
    public static HttpResponse send(final String address,
                                    final String method,
                                    final String accessToken,
                                    final byte[] body,
                                    final String contentType,
                                    final DefaultOptions cancellationSignal) throws IOException {
        try {
            // A malformed address throws MalformedURLException, which is rethrown as is.
            final URL url = new URL(address);
            // Only plain HTTPS requests to the known provider hosts on the default port are allowed.
            if (!(Equality.equal(url.getProtocol(), "https")) ||
                    !ALLOWED_HOSTS.contains(url.getHost()) ||
                    url.getPort() != -1 || url.getUserInfo() != null) {

                MethodCallHandler.throwIllegalArgumentMessage("Unsupported provider address.");
                return null;
            }

            // The signal is checked before a connection is opened, so an already cancelled request
            // does no network work.
            if (cancellationSignal != null) {
                cancellationSignal.checkpoint();
            }

            final URLConnection connection = url.openConnection();
            connection.getClass();
            // The cast holds because the protocol was checked to be https above.
            final HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;

            // The registration is declared outside the try so the finally releases it only when
            // open succeeded.
            Cancellable registration = null;
            try {
                if (cancellationSignal != null) {
                    registration = cancellationSignal.open(new DeferredTask(4, httpsURLConnection));
                }

                httpsURLConnection.setRequestMethod(method);
                // Redirects are not followed, so a 3xx status and its body come back to the
                // caller.
                httpsURLConnection.setInstanceFollowRedirects(false);
                // Timeouts are in milliseconds: 15 s to connect and 30 s per read.
                httpsURLConnection.setConnectTimeout(15000);
                httpsURLConnection.setReadTimeout(30000);
                httpsURLConnection.setRequestProperty("Accept", "application/json");
                if (accessToken != null) {
                    httpsURLConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
                }

                if (cancellationSignal != null) {
                    cancellationSignal.checkpoint();
                }

                if (body != null) {
                    httpsURLConnection.setDoOutput(true);
                    httpsURLConnection.setRequestProperty("Content-Type", contentType);
                    // Fixed-length mode sends a Content-Length of body.length and streams the
                    // bytes without buffering the whole request.
                    httpsURLConnection.setFixedLengthStreamingMode(body.length);

                    final OutputStream outputStream = httpsURLConnection.getOutputStream();
                    Throwable writeFailure = null;
                    try {
                        int chunkLength;
                        for (int offset = 0; offset < body.length; offset += chunkLength) {
                            if (cancellationSignal != null) {
                                cancellationSignal.checkpoint();
                            }

                            // For example, a 150000-byte body is written as 65536, 65536 and 18928
                            // bytes, with a checkpoint before each write.
                            chunkLength = Math.min(65536, body.length - offset);
                            outputStream.write(body, offset, chunkLength);
                        }
                    } catch (Throwable e) {
                        writeFailure = e;
                        throw e;
                    } finally {
                        // The output stream is closed here together with any failure the write
                        // loop threw.
                        MapUtils.closeFinally(outputStream, writeFailure);
                    }
                }

                if (cancellationSignal != null) {
                    cancellationSignal.checkpoint();
                }

                // getResponseCode blocks until the status line arrives.
                final int responseCode = httpsURLConnection.getResponseCode();
                if (cancellationSignal != null) {
                    cancellationSignal.checkpoint();
                }

                final InputStream inputStream;
                // Only 2xx responses read getInputStream. Any other status reads the error stream,
                // which can be null when the server sent no body.
                if (200 <= responseCode && responseCode < 300) {
                    inputStream = httpsURLConnection.getInputStream();
                } else {
                    inputStream = httpsURLConnection.getErrorStream();
                }

                final byte[] responseBytes;
                if (inputStream == null) {
                    // A missing stream yields an empty body instead of failing.
                    responseBytes = new byte[0];
                } else {
                    Throwable readFailure = null;
                    try {
                        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        final byte[] chunk = new byte[8192];
                        while (true) {
                            if (cancellationSignal != null) {
                                cancellationSignal.checkpoint();
                            }

                            // read returns -1 at end of stream, which ends the loop.
                            final int read = inputStream.read(chunk);
                            if (read < 0) {
                                break;
                            }
                            // Responses are capped at 1 MiB.
                            if (buffer.size() + read > 1048576) {
                                // The check runs before writing, so the buffer never passes the
                                // cap. With 1048000 bytes held, a further 8192-byte read gives
                                // 1056192 and aborts.
                                throw new IllegalArgumentException("Provider response exceeds the supported size.");
                            }
                            buffer.write(chunk, 0, read);
                        }
                        responseBytes = buffer.toByteArray();
                    } catch (Throwable e) {
                        readFailure = e;
                        throw e;
                    } finally {
                        MapUtils.closeFinally(inputStream, readFailure);
                    }
                }

                if (cancellationSignal != null) {
                    cancellationSignal.checkpoint();
                }

                // The body is decoded as UTF-8 whatever charset the response declares.
                return new HttpResponse(responseCode, new String(responseBytes, Utf8Charset.a));

            } finally {
                // This runs on success, on failure and on cancellation, so the registration is
                // always released and the connection disconnected.
                if (registration != null) {
                    // A registration that is not AutoCloseable must be an ExecutorService,
                    // otherwise throwIllegalArgument is called.
                    if (!(registration instanceof AutoCloseable)) {
                        if (!((Object) registration instanceof ExecutorService)) {
                            MethodCallHandler.throwIllegalArgument();
                            return null;
                        }

                        // Closes an executor the same way ExecutorService.close() does.
                        final ExecutorService executor = (ExecutorService) (Object) registration;
                        // The common pool is left running and only other executors are shut down.
                        if (executor != ForkJoinPool.commonPool()) {
                            boolean terminated = executor.isTerminated();
                            if (!terminated) {
                                executor.shutdown();

                                boolean interrupted = false;
                                while (!terminated) {
                                    try {
                                        // Waiting goes on in one-day slices until the executor
                                        // reports termination.
                                        terminated = executor.awaitTermination(1L, TimeUnit.DAYS);
                                    } catch (InterruptedException e) {
                                        // Only the first interrupt calls shutdownNow, and waiting
                                        // then continues.
                                        if (!interrupted) {
                                            executor.shutdownNow();
                                            interrupted = true;
                                        }
                                    }
                                }

                                // The interrupt that was swallowed while waiting is restored on
                                // the thread.
                                if (interrupted) {
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }
                    } else {
                        registration.close();
                    }
                }

                // Disconnecting after every request releases the connection whatever the outcome
                // was.
                httpsURLConnection.disconnect();
            }
        } catch (Throwable thrown) {
            // The throwable is rethrown without wrapping, so callers see the original exception
            // type.
            throw sneakyThrow(thrown);
        }
    }

    public static HttpResponse sendJson(final String url, final String method, final String accessToken, final byte[] body, final DefaultOptions cancellationSignal, final int mask) throws IOException {
        // Mask bit 8 drops the body and bit 32 drops the signal. For example, mask 40 sends with
        // neither.
        byte[] bodyFromMask = (mask & 8) != 0 ? null : body;
        DefaultOptions cancellationSignalFromMask = (mask & 32) != 0 ? null : cancellationSignal;
        return send(url, method, accessToken, bodyFromMask, "application/json", cancellationSignalFromMask);
    }

    // Rethrows any throwable without wrapping it, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so the original throwable propagates. The
        // RuntimeException return type lets a caller write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
