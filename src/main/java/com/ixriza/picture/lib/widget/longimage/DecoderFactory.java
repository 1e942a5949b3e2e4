package com.ixriza.picture.lib.widget.longimage;

/**
 * Makes the decoders of a SubsamplingScaleImageView.
 */
public interface DecoderFactory<T> {

    T make() throws IllegalAccessException, InstantiationException;
}
