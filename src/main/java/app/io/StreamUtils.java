package app.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.helpers.ChatUtils;
import app.json.JsonParser;

/**
 * Reading HTTP bodies as text and writing form or JSON request bodies, all in UTF-8.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Reads the stream to its end and closes it. A null stream (as getErrorStream() gives when
     * there is no body) reads as "".
     */
    public static String readString(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        // The stream is closed even when reading fails.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // All bytes are collected before decoding, so a UTF-8 character split across two reads
            // stays whole.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Writes the url-encoded form, byte for byte what ChatUtils.toQueryString gives, and closes
     * the stream.
     */
    public static void writeParams(OutputStream out, Map<String, String> params) throws IOException {
        write(out, ChatUtils.toQueryString(params));
    }

    /**
     * Writes the map as JSON and closes the stream.
     */
    public static void writeJson(OutputStream out, Map<String, ?> body) throws IOException {
        write(out, JsonParser.toJson(body));
    }

    /**
     * The stream is closed even when writing fails, so the caller cannot write to it afterwards.
     */
    private static void write(OutputStream out, String text) throws IOException {
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } finally {
            out.close();
        }
    }
}
