/*
 * Plugs into Glide as a decoder that parses a whole input stream into an SVG document. The
 * requested width and height are ignored. Parse failures are rethrown as IOException, so Glide
 * reports them as ordinary load failures.
 */
package cn.norvavio.work.base.svg;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

public class SvgDecoder implements ResourceDecoder<InputStream, SVG>{

    @Override
    public Resource<SVG> decode(InputStream inputStream, int i, int i1) throws IOException {
        try {
            SVG svg = SVG.getFromInputStream(inputStream);
            return new SimpleResource<>(svg);
        } catch (SVGParseException ex) {
            throw new IOException("Cannot load SVG from stream", ex);
        }
    }

    @Override
    public String getId() {
        // Glide uses this id to tell decoders apart in its cache keys.
        return "SvgDecoder.com.bumptech.svgsample.app";
    }
}
