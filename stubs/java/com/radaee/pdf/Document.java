// Plain stand-in for the PDF engine (com.radaee), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.radaee.pdf;

/**
 * An opened PDF. The stand-in reads the file once through its stream to check the header and
 * count the pages (its "/Type /Page" objects, else the largest "/Count" of its page tree); it
 * reads no outline, so the table of contents is empty.
 */
public class Document {
    /** Where the document's bytes come from. */
    public interface PDFStream {
        boolean writeable();

        int get_size();

        int read(byte[] data);

        int write(byte[] data);

        void seek(int position);

        int tell();
    }

    /** One entry of the document's outline. */
    public class Outline {
        private String title;
        private int dest;
        private Outline child;
        private Outline next;

        public String GetTitle() {
            return title;
        }

        public int GetDest() {
            return dest;
        }

        public Outline GetChild() {
            return child;
        }

        public Outline GetNext() {
            return next;
        }
    }

    private PDFStream stream;
    private int pageCount;

    public Document() {
    }

    /** 0 when opened, -2 when the stream can't be read, -3 when it isn't a PDF. */
    public int OpenStream(PDFStream stream, String password) {
        int size = stream.get_size();
        if (size <= 0) return -2;
        stream.seek(0);
        byte[] chunk = new byte[65536];
        byte[] window = new byte[chunk.length + 64];
        int carry = 0;
        int total = 0;
        int pages = 0;
        int largestCount = 0;
        boolean header = false;
        while (total < size) {
            int n = stream.read(chunk);
            if (n <= 0) break;
            System.arraycopy(chunk, 0, window, carry, n);
            int length = carry + n;
            if (total == 0) header = indexOf(window, length, "%PDF-", 0) >= 0 && indexOf(window, length, "%PDF-", 0) < 1024;
            // The last bytes of each chunk are carried into the next one, so that a match split
            // between chunks is seen whole; each match is counted in one window only.
            boolean last = total + n >= size;
            int from = 0;
            for (int at; (at = indexOf(window, length, "/Type", from)) >= 0; from = at + 1) {
                if (at <= carry - 16 || (!last && at > length - 16)) continue;
                int p = skipSpaces(window, at + 5, length);
                if (startsWith(window, p, length, "/Page") && (p + 5 >= length || !Character.isLetter(window[p + 5])))
                    pages++;
            }
            from = 0;
            for (int at; (at = indexOf(window, length, "/Count", from)) >= 0; from = at + 1) {
                if (at <= carry - 24 || (!last && at > length - 24)) continue;
                int p = skipSpaces(window, at + 6, length);
                int value = 0;
                while (p < length && window[p] >= '0' && window[p] <= '9' && value < 1000000) value = value * 10 + (window[p++] - '0');
                largestCount = Math.max(largestCount, value);
            }
            total += n;
            carry = Math.min(24, length);
            System.arraycopy(window, length - carry, window, 0, carry);
        }
        stream.seek(0);
        if (!header) return -3;
        this.stream = stream;
        this.pageCount = pages > 0 ? pages : largestCount;
        return 0;
    }

    private static int indexOf(byte[] data, int length, String key, int from) {
        outer:
        for (int i = from; i <= length - key.length(); i++) {
            for (int k = 0; k < key.length(); k++) if (data[i + k] != key.charAt(k)) continue outer;
            return i;
        }
        return -1;
    }

    private static int skipSpaces(byte[] data, int p, int length) {
        while (p < length && (data[p] == ' ' || data[p] == '\r' || data[p] == '\n' || data[p] == '\t')) p++;
        return p;
    }

    private static boolean startsWith(byte[] data, int p, int length, String key) {
        return p + key.length() <= length && indexOf(data, p + key.length(), key, p) == p;
    }

    public int GetPageCount() {
        return pageCount;
    }

    /** The file the engine may use for its cache; the stand-in keeps no cache. */
    public void SetCache(String path) {
    }

    /** The first top-level outline entry; the stand-in reads no outline. */
    public Outline GetOutlines() {
        return null;
    }

    public void Close() {
        stream = null;
        pageCount = 0;
    }
}
