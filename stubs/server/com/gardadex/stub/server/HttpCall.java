/*
 * Wraps one HttpExchange and reads the request lazily. body() reads the body once and caches it.
 * param() and the multipart accessors parse from that cached copy on first use, so they can be
 * called in any order. The constructor decodes the query string, and param() prefers a url-encoded
 * form field over the query. Multipart parsing splits the body on the boundary named in
 * Content-Type and keeps each part's bytes and filename under its disposition name; a later
 * duplicate name replaces an earlier one. send() writes the headers and body and then closes the
 * exchange, which ends the call.
 */
package com.gardadex.stub.server;

/*
 * Part of the API server stand-in (stubs/server, not part of the app): one HTTP exchange with its
 * query, form, JSON and multipart parameters read from what the client sent.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class HttpCall {

    final HttpExchange exchange;
    final String method;
    final String path;
    private final Map<String, String> query;
    private byte[] body;
    private Map<String, String> form;
    private Map<String, byte[]> parts;
    private Map<String, String> partFileNames;

    HttpCall(HttpExchange exchange) {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        // As a proxy the request line carries an absolute URI; only its path counts.
        String p = exchange.getRequestURI().getPath();
        this.path = p == null || p.isEmpty() ? "/" : p;
        this.query = decodeForm(exchange.getRequestURI().getRawQuery());
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** http(s)://host of this request, as the client addressed it (the proxied host, or this server). */
    String base() {
        String host = header("Host");
        if (host == null || host.isEmpty()) {
            host = exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort();
        }
        return (exchange instanceof HttpsExchange ? "https://" : "http://") + host;
    }

    String query(String name) {
        return query.get(name);
    }

    /** A url-encoded form field, or a query parameter when the form lacks it. */
    String param(String name) throws IOException {
        if (form == null) {
            String type = header("Content-Type");
            form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? decodeForm(new String(body(), StandardCharsets.UTF_8)) : new HashMap<String, String>();
        }
        String v = form.get(name);
        return v != null ? v : query.get(name);
    }

    String text() throws IOException {
        return new String(body(), StandardCharsets.UTF_8);
    }

    /** A multipart/form-data part (text or file), or null. */
    byte[] part(String name) throws IOException {
        parseMultipart();
        return parts.get(name);
    }

    String partText(String name) throws IOException {
        byte[] b = part(name);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    String partFileName(String name) throws IOException {
        parseMultipart();
        return partFileNames.get(name);
    }

    byte[] body() throws IOException {
        if (body == null) {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            body = out.toByteArray();
        }
        return body;
    }

    void send(int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = method.equals("HEAD");
        exchange.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
        exchange.close();
    }

    private void parseMultipart() throws IOException {
        if (parts != null) {
            return;
        }
        parts = new HashMap<>();
        partFileNames = new HashMap<>();
        String type = header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] data = body();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 2 <= data.length && data[start] == '-' && data[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(data, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = dispositionValue(headers, "name");
            if (name != null) {
                parts.put(name, content);
                String fileName = dispositionValue(headers, "filename");
                if (fileName != null) {
                    partFileNames.put(name, fileName);
                }
            }
            pos = next;
        }
    }

    private static String dispositionValue(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String item : line.split(";")) {
                String[] kv = item.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(key)) {
                    return kv[1].replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> decodeForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
            }
        }
        return map;
    }
}
