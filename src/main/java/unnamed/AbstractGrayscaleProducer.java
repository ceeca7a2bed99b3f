/*
 * Produces synthetic grayscale images for AWT ImageConsumers. Each registered consumer gets its
 * own SyntheticImageThread node in a singly linked list headed by consumers. The list is read and
 * changed only inside methods synchronized on this producer. startProduction registers the
 * consumer and then starts every active node whose thread is not yet alive. fillGrayRow turns a
 * row index into one opaque gray ARGB value and fills a whole pixel row with it.
 */
package unnamed;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

public abstract class AbstractGrayscaleProducer implements ImageProducer {
    private SyntheticImageThread consumers;
    /**
     * Volatile, so a write from one thread is seen by other threads without taking the producer's
     * lock.
     */
    public volatile boolean cancelled = false;
    public int offset = 10;
    /**
     * fillGrayRow divides by range - 1, so range must be greater than 1.
     */
    public int range = 100;

    public static final ColorModel defaultColorModel = ColorModel.getRGBdefault();

    public AbstractGrayscaleProducer() {
    }

    public AbstractGrayscaleProducer(int offset, int range) {
        this.offset = offset;
        this.range = range;
    }

    /**
     * Fills a row with the gray value for the given line.
     */
    public void fillGrayRow(int yval, int[] pixels) {
        // calculate the result grayscale value ranging from 0 (black) to 255 (white)
        int grayvalue = 255 - (yval * 255 / (range - 1));

        // fill the current line with the specified color
        int color = (255 << 24) | (grayvalue << 16) | (grayvalue << 8) | grayvalue;
        // With range 100, yval 0 gives gray 255 (white) and yval 99 gives 0. For yval 50, 50 * 255
        // / 99 = 128 in integer division, so gray is 127 and the pixel is 0xFF7F7F7F. The loop
        // fills from the last index down to 0.
        int k = pixels.length;
        while (--k >= 0) {
            pixels[k] = color;
        }
    }

    /**
     * Consumers are matched by identity, so registering the same consumer again changes nothing.
     */
    public synchronized void addConsumer(ImageConsumer ic) {
        for (SyntheticImageThread p = consumers; p != null; p = p.next) {
            if (p.consumer == ic) {
                return;
            }
        }
        // The new node is put at the head, so the list runs from newest to oldest.
        consumers = new SyntheticImageThread(ic, consumers, this);
    }

    public synchronized boolean isConsumer(ImageConsumer ic) {
        for (SyntheticImageThread p = consumers; p != null; p = p.next) {
            if (p.consumer == ic) {
                return true;
            }
        }
        return false;
    }

    /**
     * An unknown consumer is a no-op. prev tracks the predecessor, so a match at the head moves
     * consumers instead.
     */
    public synchronized void removeConsumer(ImageConsumer ic) {
        SyntheticImageThread prev = null;
        for (SyntheticImageThread p = consumers; p != null; p = p.next) {
            if (p.consumer == ic) {
                p.active = false;
                if (prev == null) {
                    consumers = p.next;
                } else {
                    prev.next = p.next;
                }
                return;
            }
            prev = p;
        }
    }

    public synchronized void startProduction(ImageConsumer ic) {
        addConsumer(ic);
        for (SyntheticImageThread p = consumers; p != null; p = p.next) {
            // Every idle active node is started, not only the node for ic.
            if (p.active && !p.isAlive()) {
                p.start();
            }
        }
    }

    public boolean isReady() {
        return true;
    }

    /**
     * Resend requests are ignored.
     */
    public void requestTopDownLeftRightResend(ImageConsumer ic) {
    }
}
