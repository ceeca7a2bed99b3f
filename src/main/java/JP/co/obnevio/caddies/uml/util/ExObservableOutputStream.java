package JP.co.obnevio.caddies.uml.util;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * ExObservable を書き出すための ObjectOutputStream です。<br>
 * ExObservable は自身のフィールドを書く前に flushPending を呼び、
 * それまでにバッファされたデータを下位のストリームへ送ります。
 */
public class ExObservableOutputStream extends ObjectOutputStream {

    public ExObservableOutputStream(OutputStream out) throws IOException {
        super(out);
    }

    /**
     * バッファされているデータを下位のストリームへ書き出します。<br>
     */
    public void flushPending() throws IOException {
        // ObjectOutputStream.flush writes its buffered block data and also flushes the underlying
        // stream.
        flush();
    }
}
