package com.gh.gid;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads lines ended by "\n" or "\r\n" from a stream. Strict: text after the last line break is not a
 * line, so reaching the end of the stream before a line break throws EOFException.
 */
class StrictLineReader implements Closeable {
    private final InputStream in;
    private final Charset charset;
    private final byte[] buf = new byte[8192];
    private int pos;
    private int end;

    StrictLineReader(InputStream in, Charset charset) {
        this.in = in;
        this.charset = charset;
    }

    /**
     * Returns the next line without its line break.
     */
    String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream(80);
        while (true) {
            if (pos >= end) {
                end = in.read(buf, 0, buf.length);
                pos = 0;
                if (end == -1) {
                    end = 0;
                    throw new EOFException();
                }
            }
            for (int i = pos; i < end; i++) {
                if (buf[i] == '\n') {
                    line.write(buf, pos, i - pos);
                    pos = i + 1;
                    byte[] bytes = line.toByteArray();
                    int length = bytes.length;
                    if (length > 0 && bytes[length - 1] == '\r') {
                        length--;
                    }
                    return new String(bytes, 0, length, charset);
                }
            }
            line.write(buf, pos, end - pos);
            pos = end;
        }
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
