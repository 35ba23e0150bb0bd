package dz.transfer.core.net;

import dz.transfer.core.message.DefaultMessageFuture;
import dz.transfer.core.message.HttpReply;
import dz.transfer.core.message.HttpRequestInfo;
import dz.transfer.core.message.Message;
import dz.transfer.core.message.MessageFuture;
import dz.transfer.util.Logger;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * HTTP server transport on NanoHTTPD. Each request is one connection: it is opened, handed to the
 * listener as an HttpRequestInfo, and the HttpReply the listener sends back is the response.
 * The connection closes when the reply has been sent.
 */
public class HttpServer extends AbstractTransport {

    private NanoHTTPD server;
    /** replies sent by the listener, by connection id, until the request's serve() takes them */
    private final Hashtable<Long, HttpReply> replies = new Hashtable<Long, HttpReply>();
    /**
     * Futures by connection id, kept from sendTo until serve hands them to the reply stream.
     */
    private final Hashtable<Long, DefaultMessageFuture> futures = new Hashtable<Long, DefaultMessageFuture>();

    Response serve(IHTTPSession session) {
        long id = nextId();
        listener.onConnect(id, true, new HostPortAddress(session.getRemoteIpAddress(), 0));
        HttpRequestInfo req = new HttpRequestInfo();
        req.method = session.getMethod().name();
        req.url = session.getUri();
        req.headers = session.getHeaders();
        req.params = session.getParms();
        // The listener must call sendTo with this id before onReceive returns, because the reply
        // is taken right after.
        listener.onReceive(id, req);
        HttpReply reply = replies.remove(id);
        // Without a reply, the connection is closed at once and the client gets a 500 text
        // response.
        if (reply == null) {
            listener.onClosed(id);
            return NanoHTTPD.newFixedLengthResponse(Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, "no reply");
        }
        Response r = reply.getResponse();
        // The length is read from the stream, since setData keeps the length of the first text.
        InputStream data = r.getData();
        long length;
        try {
            // Taken as the whole body length, so the reply's stream must report all its bytes
            // through available().
            length = data.available();
        } catch (IOException e) {
            length = 0;
        }
        return NanoHTTPD.newFixedLengthResponse(r.getStatus(), r.getMimeType(),
                new ReplyStream(id, data, length, futures.remove(id)), length);
    }

    /**
     * Counts the bytes read out of a reply: progress as they go, complete at the full length, fail
     * if the stream is closed or breaks before that.
     */
    private class ReplyStream extends FilterInputStream {
        final long id;
        final long length;
        final DefaultMessageFuture future;
        long sent;
        boolean done;

        ReplyStream(long id, InputStream in, long length, DefaultMessageFuture future) {
            super(in);
            this.id = id;
            this.length = length;
            this.future = future;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n;
            try {
                // A read error fails the future before the exception goes on.
                n = super.read(b, off, len);
            } catch (IOException e) {
                finish(false);
                throw e;
            }
            if (n > 0) {
                sent += n;
                future.updateProgress(sent, length);
            }
            // Also checked at end of stream, when n is -1, so a body exactly length long
            // completes.
            if (sent >= length)
                finish(true);
            return n;
        }

        @Override
        public void close() throws IOException {
            super.close();
            // Closing before the full length counts as failure; onClosed is reported either way.
            finish(sent >= length);
            listener.onClosed(id);
        }

        private void finish(boolean complete) {
            // done lets the future complete or fail only once, whichever of read and close comes
            // first.
            if (done)
                return;
            done = true;
            if (complete)
                future.complete();
            else
                future.fail(null);
        }
    }

    /**
     * Keeps the reply for the request being served and returns its future; the message must be an
     * HttpReply.
     */
    @Override
    public MessageFuture sendTo(long id, Message msg) {
        DefaultMessageFuture future = new DefaultMessageFuture(id, msg);
        futures.put(id, future);
        replies.put(id, (HttpReply) msg);
        return future;
    }

    @Override
    public void stop() {
        if (server != null)
            server.stop();
    }

    @Override
    public void close(long id) {
        Logger.debug("TTHttpServer", "close id:" + id);
    }

    @Override
    public void start(Address local) {
        server = new NanoHTTPD(local.getHost(), local.getPort()) {
            @Override
            public Response serve(IHTTPSession session) {
                return HttpServer.this.serve(session);
            }

            // The receiver reads until Content-Length, so replies are never gzipped.
            @Override
            protected boolean useGzipWhenAccepted(Response r) {
                return false;
            }
        };
        try {
            // true makes the server's threads daemons, so they don't keep the VM alive.
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            // getListeningPort gives the bound port, which differs from the requested one when
            // that is 0.
            localAddress = new HostPortAddress(local.getHost(), server.getListeningPort());
            if (listener != null)
                listener.onStartResult(true);
        } catch (IOException e) {
            Logger.error("TTHttpServer", "start exp:" + e.getMessage());
            if (listener != null)
                listener.onStartResult(false);
        }
    }

    @Override
    public long connect(Address remote) {
        throw new UnsupportedOperationException("HttpServer not support connect function");
    }

    @Override
    public boolean isRunning() {
        return server != null && server.isAlive();
    }

    @Override
    public int getType() {
        return 2;
    }
}
