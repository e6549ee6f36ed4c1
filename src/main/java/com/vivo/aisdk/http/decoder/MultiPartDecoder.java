/*
 * Reads the whole stream into memory, then walks the body from one "--boundary" delimiter to the
 * next and hands each span to addPart. addPart splits a part at its first blank line into headers
 * and content, takes the name from Content-Disposition and decides whether the content is text or
 * bytes. Both steps rely on indexOf, a plain byte search. The map keeps names in the order they
 * first appear, and a later part with the same name replaces the earlier value.
 */
package com.vivo.aisdk.http.decoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Splits a multipart body into its parts by name: a part with a file name or a non-text content
 * type as byte[], the others as UTF-8 text.
 */
public final class MultiPartDecoder {
    private MultiPartDecoder() {
    }

    public static Map<String, Object> decode(InputStream in, byte[] boundary) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        // Reads until the end of the stream; the stream is not closed here.
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        byte[] body = buffer.toByteArray();
        // The boundary bytes go through ISO-8859-1 in both directions, so every byte maps back to
        // itself; boundary "abc" gives delimiter "--abc".
        byte[] delimiter = ("--" + new String(boundary, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Object> parts = new LinkedHashMap<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            // Two dashes directly after a delimiter mark the closing one, so the loop stops there
            // and anything after it is ignored.
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break; // closing delimiter
            }
            int next = indexOf(body, delimiter, partStart);
            // A part with no delimiter after it is dropped.
            if (next < 0) {
                break;
            }
            addPart(parts, body, partStart, next);
            start = next;
        }
        return parts;
    }

    private static void addPart(Map<String, Object> parts, byte[] body, int from, int to) {
        // The blank line that ends the headers must lie inside this part; a part without one is
        // skipped.
        int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
        if (headersEnd < 0 || headersEnd > to) {
            return;
        }
        String headers = new String(body, from, headersEnd - from, StandardCharsets.UTF_8);
        int contentStart = headersEnd + 4;
        // The CRLF before the next delimiter is cut from the content; "hi\r\n--abc" keeps "hi".
        int contentEnd = to >= 2 && body[to - 2] == '\r' && body[to - 1] == '\n' ? to - 2 : to;
        String name = null;
        boolean binary = false;
        // The headers start with the CRLF that ends the delimiter line, so the first piece is
        // empty and matches neither branch.
        for (String line : headers.split("\r\n")) {
            String lower = line.toLowerCase(Locale.ROOT);
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                binary |= attribute(line, "filename") != null;
            } else if (lower.startsWith("content-type:")) {
                String type = lower.substring("content-type:".length()).trim();
                // A type containing "json", such as application/json, stays text. Types like
                // image/jpeg make the part bytes, and a filename makes it bytes whatever its type.
                binary |= !(type.startsWith("text/") || type.contains("json"));
            }
        }
        // Parts without a name are dropped.
        if (name == null || contentEnd < contentStart) {
            return;
        }
        byte[] content = new byte[contentEnd - contentStart];
        System.arraycopy(body, contentStart, content, 0, content.length);
        parts.put(name, binary ? content : new String(content, StandardCharsets.UTF_8));
    }

    /** The value of key="value" (or key=value) in a header line, null when absent. */
    private static String attribute(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            // Matching at the start of each trimmed piece stops "filename=" from answering a
            // lookup of "name". One leading and one trailing quote are stripped, so name="file"
            // gives file.
            if (p.startsWith(key + "=")) {
                return p.substring(key.length() + 1).replaceAll("(^\")|(\"$)", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        // Returns -1 when the pattern is longer than the data left after from. The worst case
        // compares every position against the whole pattern.
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
