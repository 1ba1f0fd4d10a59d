/*
 * Presents a possibly gzip-compressed HTTP entity as its decompressed content. Whether the body is
 * gzipped is decided once, when wrap builds the wrapper. When it is gzipped, content streams pass
 * through a GZIPInputStream, and the reported encoding and length are adjusted to match the
 * decoded bytes. writeTo copies that decoded stream into the given output.
 */
package cn.norvavio.qing.sdk.net.entity;

import cn.norvavio.qing.sdk.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * It behaves like ungunzippedEntity. When entity is streaming, we will only ungzipped once in {@link GZIPInputStream}; otherwise, every call of {@link #getContent()}
 * will generate a ungzipped inputstream.
 */
public class TransparentUngzippedEntity extends HttpEntityWrapper {

    private static final int BUFFER_SIZE = 8192;

    private InputStream content;
    private final boolean isGzipped;

    private TransparentUngzippedEntity(HttpEntity wrapped) {
        super(wrapped);
        // Computed once and final, so changes to the wrapped entity after construction do not
        // change how its content is decoded.
        this.isGzipped = Util.isGzippedContent(wrapped);
    }

    private InputStream getContentStream() throws IOException {
        InputStream wrappedStream = wrappedEntity.getContent();
        if (wrappedStream != null && isGzipped) {
            wrappedStream = new GZIPInputStream(wrappedStream);
        }
        return wrappedStream;
    }

    /**
     * Wrap an existing {@code HttpEntity} in a {@code TransparentUngzippedEntity}
     * .
     * 
     * @param entity HttpEntity to be wrapped
     * @return wrapped HttpEntity
     */
    public static TransparentUngzippedEntity wrap(HttpEntity entity) {
        return (entity == null ? null : new TransparentUngzippedEntity(entity));
    }

    @Override
    public InputStream getContent() throws IOException {
        // A streaming entity's content can usually be read only once. So the first decoding stream
        // is kept and returned on later calls, while a repeatable entity gets a fresh decoding
        // stream each time.
        if (wrappedEntity.isStreaming()) {
            if (content == null) {
                content = getContentStream();
            }
            return content;
        }
        return getContentStream();
    }

    @Override
    public Header getContentEncoding() {
        // The bytes handed out are already decoded, so no encoding header is reported for them.
        return isGzipped ? null : super.getContentEncoding();
    }

    @Override
    public long getContentLength() {
        // -1 means unknown, since the decompressed size cannot be told from the compressed length.
        return isGzipped ? -1 : super.getContentLength();
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        if (outstream == null) {
            throw new IllegalArgumentException("output stream may not be null.");
        }
        InputStream instream = getContent();
        try {
            byte[] tmp = new byte[BUFFER_SIZE];
            int l;
            while ((l = instream.read(tmp)) != -1) {
                outstream.write(tmp, 0, l);
            }
        } finally {
            if (instream != null) {
                instream.close();
            }
        }

    }
}
