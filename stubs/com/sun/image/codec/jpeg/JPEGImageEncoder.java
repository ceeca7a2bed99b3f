/*
 * Stands for com.sun.image.codec.jpeg.JPEGImageEncoder of the old Sun JDKs (removed in JDK 7,
 * served by no library). A small replacement: JPEGCodec makes one that encodes through
 * javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {

    /**
     * Writes the image to the encoder's stream as a JPEG file.
     */
    void encode(BufferedImage image) throws IOException;
}
