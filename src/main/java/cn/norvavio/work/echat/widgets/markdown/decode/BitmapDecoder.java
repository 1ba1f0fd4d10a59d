/*
 * Turns an image source (a file path, an InputStream or a byte array) into an ImageWrapper that
 * holds either a Bitmap or a GIF built from android.graphics.Movie. The base class chooses between
 * the two, and each of the three static singletons supplies the four hooks for its source type.
 * The same options object passes through every call. GIF decoding reads its height and width from
 * outHeight and outWidth, so a decodeBounds call made earlier with inJustDecodeBounds set is what
 * fills them.
 */
package cn.norvavio.work.echat.widgets.markdown.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;

import com.zzhoujay.richtext.a_2;
import com.zzhoujay.richtext.b.b;
import com.zzhoujay.richtext.c.d;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

abstract class BitmapDecoder<T> {

    /**
     * The GIF branch needs g() on the config to return true, and then either f() returning true or
     * a positive isGif check. A true f() skips isGif entirely. a(true) is called on the config
     * before decodeGif runs, and every other combination falls through to decodeBitmap.
     */
    l decode(a_2 richTextConfig, T t, BitmapFactory.Options debounds) {
        if (richTextConfig.g()) {
            if (richTextConfig.f() || isGif(t, debounds)) {
                richTextConfig.a(true);
                return decodeGif(t, debounds);
            }
        }
        return decodeBitmap(t, debounds);
    }


    /**
     * Fills the out fields of debounds from the source. With inJustDecodeBounds set, BitmapFactory
     * reads only the header and returns no bitmap, so nothing is kept here.
     */
    abstract void decodeBounds(T t, BitmapFactory.Options debounds);

    abstract boolean isGif(T t, BitmapFactory.Options debounds);

    abstract ImageWrapper decodeBitmap(T t, BitmapFactory.Options debounds);

    abstract ImageWrapper decodeGif(T t, BitmapFactory.Options debounds);

    /**
     * Treats T as a file system path, and each hook opens and decodes the file again, so the file
     * is read once per call.
     */
    static BitmapDecoder<String> stringDecoder = new BitmapDecoder<String>() {
        @Override
        void decodeBounds(String s, BitmapFactory.Options debounds) {
            decodeFileBounds(s, debounds);
        }

        @Override
        boolean isGif(String s, BitmapFactory.Options debounds) {
            return isGifFile(s, debounds);
        }

        @Override
        public ImageWrapper decodeBitmap(String s, BitmapFactory.Options debounds) {
            return decodeBitmapFile(s, debounds);
        }

        @Override
        ImageWrapper decodeGif(String s, BitmapFactory.Options debounds) {
            return decodeGifFile(s, debounds);
        }

        private void decodeFileBounds(String file, BitmapFactory.Options debounds) {
            BitmapFactory.decodeFile(file, debounds);
        }

        private boolean isGifFile(String file, BitmapFactory.Options debounds) {
            return d.a(file);
        }

        private ImageWrapper decodeBitmapFile(String file, BitmapFactory.Options debounds) {
            // If inJustDecodeBounds is still set on the options, BitmapFactory.decodeFile returns
            // null and the wrapper holds null.
            return ImageWrapper.createAsBitmap(BitmapFactory.decodeFile(file, debounds));
        }

        private ImageWrapper decodeGifFile(String file, BitmapFactory.Options debounds) {
            // The arguments go in as outHeight and then outWidth. If no bounds pass has run on
            // these options, they hold whatever the options already held.
            return ImageWrapper.createAsGif(new b(Movie.decodeFile(file), debounds.outHeight, debounds.outWidth));
        }
    };


    /**
     * Bounds and bitmap decoding wrap a non-buffered stream in a BufferedInputStream, so that a
     * bounds-only pass can rewind it with mark and reset.
     */
    static BitmapDecoder<InputStream> streamDecoder = new BitmapDecoder<InputStream>() {
        @Override
        void decodeBounds(InputStream inputStream, BitmapFactory.Options debounds) {
            decodeStreamBounds(inputStream, debounds);
        }

        @Override
        boolean isGif(InputStream inputStream, BitmapFactory.Options debounds) {
            return isGifStream(inputStream, debounds);
        }

        @Override
        public ImageWrapper decodeBitmap(InputStream inputStream, BitmapFactory.Options debounds) {
            return decodeBitmapStream(inputStream, debounds);
        }

        @Override
        ImageWrapper decodeGif(InputStream inputStream, BitmapFactory.Options debounds) {
            return decodeGifStream(inputStream, debounds);
        }

        private void decodeStreamBounds(InputStream stream, BitmapFactory.Options debounds) {
            BufferedInputStream bufferedInputStream;
            // A stream that is already buffered is used as it is, so the mark and reset act on the
            // caller's own object.
            if (stream instanceof BufferedInputStream) {
                bufferedInputStream = (BufferedInputStream) stream;
            } else {
                bufferedInputStream = new BufferedInputStream(stream);
            }
            // when only the bounds are read, rewind the stream afterwards so it can be decoded again
            if (debounds.inJustDecodeBounds) {
                // reset only works if no more than 1048576 bytes were read after this mark. Past
                // that, BufferedInputStream throws IOException.
                bufferedInputStream.mark(1048576);
            }
            BitmapFactory.decodeStream(bufferedInputStream, null, debounds);
            if (debounds.inJustDecodeBounds) {
                try {
                    bufferedInputStream.reset();
                } catch (IOException e) {
                    // A failed reset is printed and swallowed, so the stream stays wherever
                    // decoding stopped.
                    e.printStackTrace();
                }
            }
        }

        private boolean isGifStream(InputStream stream, BitmapFactory.Options debounds) {
            return d.a(stream);
        }

        private ImageWrapper decodeBitmapStream(InputStream stream, BitmapFactory.Options debounds) {
            BufferedInputStream bufferedInputStream;
            if (stream instanceof BufferedInputStream) {
                bufferedInputStream = (BufferedInputStream) stream;
            } else {
                bufferedInputStream = new BufferedInputStream(stream);
            }
            if (debounds.inJustDecodeBounds) {
                bufferedInputStream.mark(1048576);
            }
            // Full decodes go through BitmapUtil.decodeStream instead of BitmapFactory, and the
            // same mark and reset still wrap the call when only bounds are requested.
            Bitmap bitmap = BitmapUtil.decodeStream(bufferedInputStream,debounds);
            if (debounds.inJustDecodeBounds) {
                try {
                    bufferedInputStream.reset();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return ImageWrapper.createAsBitmap(bitmap);
        }

        private ImageWrapper decodeGifStream(InputStream stream, BitmapFactory.Options debounds) {
            // Movie reads the stream exactly as passed, not through a buffered wrapper.
            return ImageWrapper.createAsGif(new b(Movie.decodeStream(stream), debounds.outHeight, debounds.outWidth));
        }

    };

    /**
     * Decodes the whole array, from offset 0 to bytes.length, on every call. A null array throws
     * NullPointerException at bytes.length.
     */
    static BitmapDecoder<byte[]> byteArrayDecoder = new BitmapDecoder<byte[]>() {
        @Override
        void decodeBounds(byte[] bytes, BitmapFactory.Options debounds) {
            decodeByteArrayBounds(bytes, debounds);
        }

        @Override
        boolean isGif(byte[] bytes, BitmapFactory.Options debounds) {
            return isGifBytes(bytes, debounds);
        }

        @Override
        public ImageWrapper decodeBitmap(byte[] bytes, BitmapFactory.Options debounds) {
            return decodeBitmapBytes(bytes, debounds);
        }

        @Override
        ImageWrapper decodeGif(byte[] bytes, BitmapFactory.Options debounds) {
            return decodeGifBytes(bytes, debounds);
        }


        private void decodeByteArrayBounds(byte[] bytes, BitmapFactory.Options debounds) {
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, debounds);
        }

        private boolean isGifBytes(byte[] bytes, BitmapFactory.Options debounds) {
            return d.a(bytes);
        }

        private ImageWrapper decodeBitmapBytes(byte[] bytes, BitmapFactory.Options debounds) {
            return ImageWrapper.createAsBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length, debounds));
        }

        private ImageWrapper decodeGifBytes(byte[] bytes, BitmapFactory.Options debounds) {
            return ImageWrapper.createAsGif(new b(Movie.decodeByteArray(bytes, 0, bytes.length), debounds.outHeight, debounds.outWidth));
        }
    };
}
