/*
 * Writes JSON member names chosen by an integer index. The twenty names are rebuilt once, at class
 * load, from the encodedNames byte table, and decode produces one string per call. writeInt then
 * only looks up names[i] and passes it to JsonWriter.name, so i must lie between 0 and 19. Static
 * fields and the static block run in source order, so encodedNames and shiftKey must stay declared
 * above the block that reads them.
 */
package app.keystore;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class FacetNameWriter implements JsonIntWriter {
    private static final byte[] encodedNames = {115, 58, 38, -24, -43, -9, -35, -32, -5, -41, -13, -38, -18, -40, -23, -11, -28, -28, -27, -43, -13, -20, -28, -20, -36, -21, -21, -30, -41, -13, -22, -45, -11, -25, -21, -28, -45, -29, -53, -4, -21, -35, -23, -22, -35, -32, -37, -9, -13, -38, -18, -45, -22, -11, -39, -22, -13, -37, 9, -53, -41, -44, -23, -26, -13, -35, -32, -37, -1, -35, -29, -21, -14, -45, -37, -17, -9, -39, -27, -16, -32, -25, -12, -24, -43, -15, -32, -25, -15, -39, -19, -40, -6, -32, -24, -10, -41, -17, -19, -29, -52, 2, -24, -45, -11, -28, -34, -29, -33, -45, -22, -11, -39, -22, -13, -37, -13, -36, -21, -41, -38, -24, -29, -25, -25, -17, -35, -32, -29, 1, -53, -35, -29, -21, -14, -45, -5, -49, -9, -39, -27, -16, -32, -25, -30, -24, -45, -11, -28, -34, -29, -33, 0, -14, -27, -36, 53, -38, -35, -23, -22, -35, -32, -28, -43, -15, -32, -25, -11, -32, -24, -33, -19, -34, -18, -35, -32, -25};
    private static final String[] names;
    /**
     * Read only in the static initializer, where its value 125 is masked or offset to form
     * decode's first argument.
     */
    private static int shiftKey = 125;

    public FacetNameWriter() {
    }

    static {
        // Each of the twenty slots, 0 to 19, is filled by exactly one decode call; the order of
        // the assignments does not matter.
        String[] strArr = new String[20];
        strArr[16] = decode((short) 173, (byte) (-encodedNames[10]), (byte) (-encodedNames[24]));
        strArr[17] = decode((short) 159, (byte) (-encodedNames[12]), (byte) (-encodedNames[6]));
        strArr[4] = decode((short) 140, (byte) (encodedNames[101] + 1), encodedNames[152]);
        strArr[5] = decode((short) 136, encodedNames[58], encodedNames[101]);
        strArr[8] = decode((short) (shiftKey + 1), encodedNames[58], (byte) (-encodedNames[24]));
        strArr[15] = decode((short) (shiftKey & 0x1f6), (byte) (-encodedNames[21]), encodedNames[101]);
        strArr[0] = decode((short) 95, (byte) (-encodedNames[8]), (byte) 50);
        strArr[2] = decode((short) (shiftKey & 0x1db), (byte) (-encodedNames[92]), (byte) (-encodedNames[4]));
        strArr[14] = decode((short) 82, (byte) (-encodedNames[10]), (byte) (-encodedNames[12]));
        strArr[7] = decode((short) (shiftKey & 0x1c6), (byte) (-encodedNames[95]), (byte) (-encodedNames[24]));
        strArr[19] = decode((short) (shiftKey & 0xbb), (byte) 7, (byte) (-encodedNames[106]));
        strArr[13] = decode((short) (-encodedNames[137]), encodedNames[101], (byte) (-encodedNames[7]));
        strArr[6] = decode((short) 46, (byte) (-encodedNames[82]), (byte) (-encodedNames[46]));
        byte[] bArr = encodedNames;
        short s = (short) (-bArr[108]);
        strArr[18] = decode(s, (byte) (s >>> 2), (byte) (-bArr[27]));
        strArr[9] = decode((short) (-encodedNames[3]), (byte) (-encodedNames[39]), (byte) 51);
        strArr[10] = decode((short) (-encodedNames[90]), (byte) (-encodedNames[39]), (byte) (-encodedNames[106]));
        strArr[11] = decode((short) (-encodedNames[72]), (byte) (-encodedNames[39]), (byte) (-encodedNames[7]));
        short s2 = encodedNames[58];
        byte b = encodedNames[101];
        strArr[3] = decode(s2, b, (byte) (b | 45));
        byte[] bArr2 = encodedNames;
        strArr[12] = decode((short) (-bArr2[92]), (byte) (-bArr2[8]), (byte) (-bArr2[24]));
        short s3 = encodedNames[152];
        byte b2 = (byte) s3;
        strArr[1] = decode(s3, b2, (byte) (b2 | 51));
        names = strArr;
    }

    @Override
    public final void writeInt(JsonWriter jsonWriter, int i) throws IOException {
        // An index outside 0 to 19 throws ArrayIndexOutOfBoundsException, and JsonWriter.name
        // fails if the writer is not where a member name is expected.
        jsonWriter.name(names[i]);
    }

    // Rebuilds one name from encodedNames, each byte derived from the previous one
    private static String decode(short offset, int length, byte seed) {
        byte[] data = encodedNames;
        // offset picks where in the table the name begins, length + 2 gives the output size, and
        // seed + 65 gives the first byte.
        int index = 176 - offset;
        int size = length + 2;
        int value = seed + 65;
        byte[] out = new byte[size];
        int last = size - 1;
        int pos;
        if (data == null) {
            value = index - last - 26;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            // index is advanced before each read, so the first table byte used is at 177 - offset.
            index++;
            out[pos] = (byte) value;
            int next = pos + 1;
            if (pos == last) {
                // This String constructor uses each byte as the low 8 bits of a char with a zero
                // high byte, so no charset decoding is applied.
                return new String(out, 0);
            }
            // Each next byte is the previous value minus the table byte minus 26, computed as an
            // int and cut to its low 8 bits by the cast on the next store.
            value = value - data[index] - 26;
            pos = next;
        }
    }
}
