package cn.norvavio.work.base.http;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A request body (OkHttp 2.x) that sends a file's bytes as the given content type.
 */
public class FileRequestBody extends RequestBody {
    private final File file;
    private final MediaType contentType;

    public FileRequestBody(File file, String contentType) {
        this.file = file;
        this.contentType = MediaType.parse(contentType);
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = Okio.source(file);
        try {
            sink.writeAll(source);
        } finally {
            source.close();
        }
    }
}
