/*
 * Plain stand-in for the obfuscator's runtime decrypting stream (used by NativeWrapper's loader).
 * It decodes nothing: reads yield end of stream at once.
 */
package guard;

import java.io.FilterInputStream;
import java.io.InputStream;

public class DecryptingInputStream extends FilterInputStream {

    public DecryptingInputStream(InputStream in, int root, int seedA, short dir, int seedB, int aro) {
        super(in);
    }

    @Override
    public int read() {
        return -1;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        return -1;
    }
}
