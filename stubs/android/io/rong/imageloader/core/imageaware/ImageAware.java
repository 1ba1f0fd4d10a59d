package io.rong.imageloader.core.imageaware;

/** Stand-in for the RongCloud kit's image loader: a view that a picture is being loaded into. */
public interface ImageAware {
}
