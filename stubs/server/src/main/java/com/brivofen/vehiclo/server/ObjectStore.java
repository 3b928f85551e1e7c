// Stand-in for the app's backend: the S3 bucket "vehiclo", path-style, kept in memory.
package com.brivofen.vehiclo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Objects at /<bucket>/<key>: PUT stores one (plain or aws-chunked body), HEAD and GET read it.
 * The ETag is the hex MD5 of the content, which the S3 client checks.
 */
class ObjectStore implements HttpHandler {

    private record StoredObject(byte[] data, String type, String etag, Instant modified) {
    }

    private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();

    /** Stores an object under "bucket/key" and returns its ETag. */
    String put(String path, byte[] data, String type) {
        try {
            String etag = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
            objects.put(path, new StoredObject(data, type, etag, Instant.now()));
            return etag;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath().substring(1);
            String method = exchange.getRequestMethod();
            if (method.equals("PUT")) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                // Neither the request signature nor this payload hash is ever verified here, while
                // S3 rejects a request whose signature or x-amz-content-sha256 does not match the
                // body.
                String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
                if (sha != null && sha.startsWith("STREAMING-"))
                    body = unchunk(body);
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                String etag = put(path, body, type != null ? type : "application/octet-stream");
                exchange.getResponseHeaders().set("ETag", "\"" + etag + "\"");
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            // DELETE and POST get 405 in this stub, while S3 deletes objects with DELETE and
            // answers 204.
            if (!method.equals("GET") && !method.equals("HEAD")) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            StoredObject object = objects.get(path);
            if (object == null) {
                // A missing key gets a bare 404 here, where S3 adds a NoSuchKey XML body to GET.
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("ETag", "\"" + object.etag() + "\"");
            exchange.getResponseHeaders().set("Content-Type", object.type());
            exchange.getResponseHeaders().set("Last-Modified",
                    DateTimeFormatter.RFC_1123_DATE_TIME.format(object.modified().atOffset(ZoneOffset.UTC)));
            if (method.equals("HEAD")) {
                exchange.getResponseHeaders().set("Content-Length", "" + object.data().length);
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            // Range headers are ignored and the whole object is always sent, unlike S3, which
            // answers 206 with the asked bytes.
            exchange.sendResponseHeaders(200, object.data().length == 0 ? -1 : object.data().length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(object.data());
            }
        }
    }

    /** Decodes "<hex size>;chunk-signature=<sig>\r\n<data>\r\n" chunks up to the empty one. */
    private static byte[] unchunk(byte[] body) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        InputStream in = new ByteArrayInputStream(body);
        while (true) {
            StringBuilder header = new StringBuilder();
            int c;
            while ((c = in.read()) != -1 && c != '\n')
                header.append((char) c);
            String size = header.toString().trim();
            int semicolon = size.indexOf(';');
            int length = Integer.parseInt(semicolon >= 0 ? size.substring(0, semicolon) : size, 16);
            if (length == 0)
                return data.toByteArray();
            data.write(in.readNBytes(length));
            in.skipNBytes(2);
        }
    }
}
