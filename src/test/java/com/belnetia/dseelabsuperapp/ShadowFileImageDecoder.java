/*
 * A Robolectric shadow of ImageDecoder that answers the file-descriptor create call by wrapping
 * the descriptor in a FileInputStream and passing it to the parent shadow's stream decoder.
 */
package com.belnetia.dseelabsuperapp;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * The Android host's picture decoder, with the file form that SDK 35 calls (ImageView.setImageURI on
 * a picked file) and that Robolectric's legacy decoder leaves out: it reads the file as a stream.
 * Registered for the app's tests in com/belnetia/dseelabsuperapp/robolectric.properties (not for the
 * start, which draws with the native decoder).
 */
@Implements(ImageDecoder.class)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

    /**
     * minSdk = 34 applies this only on SDK 34 and above; length and preferAnimation are not passed
     * on.
     */
    @Implementation(minSdk = 34)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
            throws IOException {
        // A buffer of 16 * 1024 = 16,384 bytes is handed to the stream decoder for its reads.
        return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[16 * 1024], src);
    }
}
