/*
 * Stands for com.sun.image.codec.jpeg.JPEGCodec, the JPEG codec of the old Sun JDKs (removed in
 * JDK 7, served by no library). A small replacement with only the member the project calls:
 * the encoder it makes hands the encoding on to javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGCodec {

    private JPEGCodec() {
    }

    /**
     * An encoder that writes each image it is given to the stream as a JPEG file.
     */
    public static JPEGImageEncoder createJPEGEncoder(final OutputStream dest) {
        return new JPEGImageEncoder() {
            public void encode(BufferedImage image) throws IOException {
                if (!ImageIO.write(image, "jpg", dest)) {
                    throw new IOException("no JPEG writer for this image");
                }
            }
        };
    }
}
