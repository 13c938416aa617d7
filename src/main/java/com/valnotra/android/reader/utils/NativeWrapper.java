/*
 * Loads an encrypted native library when the class initializes, then exposes its encrypt and
 * decrypt functions through a lazily created instance that runs calls one at a time on a private
 * lock. The static block first sets the two seeds. Then loadNativeLibrary picks an extraction
 * directory, finds the installed library through a class loader, and reads header bytes to choose
 * one of four bundled resource paths. It streams that resource through DecryptingInputStream into
 * a file and asks Runtime to load it. Method and path text for the reflective calls is built at
 * run time by decodeName and decodeString from the byte tables, and checked failures escape
 * unchecked through rethrow.
 */
package com.valnotra.android.reader.utils;

import android.os.Build;
import android.os.Environment;

import com.valnotra.android.reader.activities.ValnoTraApplication_;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.jar.JarFile;

import guard.ClassLookup;
import guard.DecryptingInputStream;

public class NativeWrapper {
    /**
     * seedA and seedB are read only by wrapStream, so initStatics must run before
     * loadNativeLibrary; the static block keeps that order.
     */
    private static int seedA;
    private static int seedB;
    /**
     * Byte steps read by decodeString; each entry it visits changes the next output byte by 2
     * minus the entry.
     */
    private static final byte[] decodeTable = new byte[]{22, 59, 80, 61, -1, -3, 12, 26, -27, 9, -14, 19, -15, -5};
    private static int aroSeed = 131;
    /**
     * Byte steps read by decodeName, also indexed directly to produce small int arguments for
     * decodeName calls; changing any entry changes every string decoded across it and every
     * argument taken from it.
     */
    private static final byte[] encodedStrings = new byte[]{66, 82, 42, -23, 15, 0, -67, 63, -3, -7, -3, 19, -19, 33, -79, 83, 2, -12, 11, -19, 1, 10, -7, -69, 65, 17, -15, 5, 1, 11, -15, -2, 17, 1, -3, -13, -69, 70, 9, 6, -7, -10, -68, 70, 9, 3, -82, 78, -13, 19, -11, 13, -17, -69, 76, -3, -7, 16, -17, 17, 7, -63, -26, -13, 11, -4, -11, 2, 2, 1, 7, -7, 15, -15, 2, -19, 17, 1, -2, -9, 5, -7, -2, 15, -46, -2, 3, -14, 3, 5, -10, 1, 19, -41, 23, -2, 15, -34, 35, -7, 6, -11, 4, -8, -13, 19, -11, 13, -17, -25, 35, -14, 3, 0, 61, -3, -7, -9, 21, -21, -51, 59, 6, -65, 70, -7, 3, -12, 5, 9, 3, -14, 3, -24, 29, -7, 16, -17, 17, 7, -2, 15, -51, 33, 17, -4, -3, 9, -1, -15, -21, 17, 19, -12, -2, 13, -23, 27, -9, 11, -15, 6, -11, -11, -11, 18, 1, -43, 37, -10, 1, 19, -41, 23, 11, -35, 35, -14, 3, 53, -3, 19, -19, -50, 53, -3, 19, -19, -50, 52, 12, -2, -63, 52, 13, 0, -4, -5, 15, -2, -10, 6, -1, -64, 63, 2, -10, 20, -16, 3, 5, -10, -24, 29, -7, 16, -17, 17, 7, 5, -7, 17, -49, 51};
    /**
     * Only read, never reassigned; it is combined with masks and offsets to form decodeName start
     * positions.
     */
    private static int stringSeed = 147;
    /**
     * Holds the single shared object once getInstance has run; null until then.
     */
    private static NativeWrapper instance = null;
    /**
     * Per-instance monitor held by encrypt and decrypt, so two threads using those wrappers on the
     * same instance never run native code at the same time.
     */
    private final Object lock = new Object();

    static {
        // Static initializers run in text order, so both byte tables are already filled here, and
        // the seeds are set before the load because wrapStream hands them to the decrypting
        // stream.
        initStatics();
        // Any failure inside loading is rethrown unchecked, so a failed load aborts class
        // initialization and the class can't be used.
        loadNativeLibrary("valnotra-ndk");
    }

    /**
     * The first call creates the object and registers it with the application class; later calls
     * return that same object.
     */
    public static NativeWrapper getInstance() {
        if (instance == null) {
            instance = new NativeWrapper();
            ValnoTraApplication_.setNativeWrapperInstance(instance);
        }
        return instance;
    }

    /**
     * Holds lock for the whole native call and returns encryptData's result unchanged.
     */
    public final byte[] encrypt(byte[] originalData, byte[] masks) {
        synchronized (lock) {
            return this.encryptData(originalData, masks);
        }
    }

    /**
     * Implemented by the library that the static block loads.
     */
    public native byte[] encryptData(byte[] originalData, byte[] masks);

    /**
     * Holds lock for the whole native call and passes sizeBytes through to decryptData untouched.
     */
    public final byte[] decrypt(byte[] scrambled, byte[] keyByte, int sizeBytes) {
        synchronized (lock) {
            return this.decryptData(scrambled, keyByte, sizeBytes);
        }
    }

    /**
     * Implemented by the library that the static block loads.
     */
    public native byte[] decryptData(byte[] scrambled, byte[] keyByte, int sizeBytes);

    /**
     * Renders each byte as lowercase hex, puts a decoded separator between bytes, and appends a
     * decoded suffix followed by the array length. Example: toHexString(10) is "a", one character
     * long, so a decoded pad goes in front of it; -1 & 0xff is 255, giving "ff".
     */
    public static String bytesToHex(final byte[] bytes) {
        String nums = "";
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                // The separator goes before every byte except the first, so n bytes get n - 1
                // separators.
                if (i != 0) {
                    nums += decodeName((short) encodedStrings[21], 57, (byte) encodedStrings[5]);
                }
                // Masking with 0xff turns negative bytes into 128..255, so toHexString yields one
                // or two digits instead of a sign-extended eight-digit value.
                String hex = Integer.toHexString(bytes[i] & 0xff);
                if (hex.length() == 1) {
                    nums += decodeName(55, (byte) (-encodedStrings[6]), (byte) encodedStrings[5]);
                }
                nums += hex;
            }
        }
        nums += decodeName(106, (byte) (-encodedStrings[42]), (byte) encodedStrings[20]) + bytes.length;
        return nums;
    }

    /**
     * Interleaves the caller's three values with the two seeds in the order root, seedA, dir,
     * seedB, aro that the DecryptingInputStream constructor takes.
     */
    private static InputStream wrapStream(InputStream inStream, int root, short dir, int aro) throws IOException {
        return new DecryptingInputStream(inStream, root, seedA, dir, seedB, aro);
    }

    private static void loadNativeLibrary(final String name) {
        // Each reflective call below catches Throwable and rethrows its cause when one exists, so
        // the exception thrown by the invoked method or constructor surfaces instead of its
        // reflection wrapper; whatever escapes reaches the outer catch and rethrow.
        try {
            // choose a directory to extract the library into
            String firstDirPath = decodeName(40, (byte) (-encodedStrings[42]), (byte) (encodedStrings[134] + 1));
            // Starts as a File for the first decoded path and may be replaced several times; its
            // final value is the directory the decrypted library is written into.
            Object libraryDir;
            try {
                Object[] args = {firstDirPath};
                libraryDir = File.class.getDeclaredConstructor(String.class).newInstance(args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            boolean production;
            try {
                // The Boolean from a no-argument File method on the first candidate; when true,
                // that File stays the directory and every later candidate check is skipped.
                production = (Boolean) File.class.getMethod(decodeName((short) encodedStrings[24], (byte) encodedStrings[57], (byte) encodedStrings[60]), null)
                        .invoke(libraryDir, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Leaving this labeled block, by falling through or through break dirFound, fixes
            // libraryDir; the break skips the external storage fallback.
            dirFound: {
                if (!production) {
                    String propertyKey = decodeName(102, (byte) encodedStrings[38], (byte) encodedStrings[51]);
                    // The decoded key is also its own default, so when the property is unset the
                    // key text itself becomes the candidate path.
                    String packageName = System.getProperty(propertyKey, propertyKey);
                    try {
                        Object[] args = {packageName};
                        libraryDir = File.class.getDeclaredConstructor(String.class).newInstance(args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    boolean exists;
                    try {
                        exists = (Boolean) File.class
                                .getMethod(decodeName((short) encodedStrings[24], (byte) encodedStrings[57], (byte) encodedStrings[60]), null)
                                .invoke(libraryDir, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // When the property-based File passes the same Boolean check it is kept;
                    // otherwise a third candidate is derived below.
                    if (!exists) {
                        // Any Exception while deriving the third candidate is swallowed and ends
                        // in the external storage fallback; Errors still propagate.
                        try {
                            ClassLoader classLoader = NativeWrapper.class.getClassLoader();
                            byte nameNumberByte = (byte) (-decodeTable[4]);
                            byte decrementedByte = (byte) (nameNumberByte - 1);
                            String systemName = decodeString(nameNumberByte, decrementedByte, (byte) decrementedByte);
                            Object loader;
                            try {
                                Object[] args = {systemName};
                                Class<ClassLoader> loaderClass = ClassLoader.class;
                                byte methodNameByte = (byte) (decodeTable[4] + 1);
                                // A declared ClassLoader method taking one String is made
                                // accessible and called on this class's loader with a decoded
                                // name; its result, loader, is the String the next calls operate
                                // on.
                                Method declaredMethod = loaderClass.getDeclaredMethod(decodeString(methodNameByte, (byte) methodNameByte, (byte) -decodeTable[4]),
                                        String.class);
                                declaredMethod.setAccessible(true);
                                loader = declaredMethod.invoke(classLoader, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            String releaseDirFileName = decodeName(105, (byte) (-encodedStrings[42]), (byte) encodedStrings[45]);
                            int lastIndex;
                            int dashIndex;
                            try {
                                Object[] args = {releaseDirFileName};
                                // An int-returning String method applied to loader with a decoded
                                // argument gives lastIndex; dashIndex is two positions before it.
                                lastIndex = ((Integer) String.class
                                        .getMethod(decodeName((short) (stringSeed & 0x3ee), (byte) encodedStrings[21], (byte) encodedStrings[39]), String.class)
                                        .invoke(loader, args)).intValue();
                                dashIndex = lastIndex - 2;
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            int cutIndex;
                            try {
                                Object[] args = {dashIndex};
                                // cutIndex becomes dashIndex when the Character returned for
                                // dashIndex is '-', else lastIndex; for lastIndex 10 that is 8 or
                                // 10.
                                cutIndex = ((Character) String.class
                                        .getMethod(decodeName((short) encodedStrings[5], (byte) encodedStrings[57], (byte) encodedStrings[27]), int.class)
                                        .invoke(loader, args)).charValue() == '-' ? dashIndex : lastIndex;
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            Object aliases;
                            try {
                                // The args array is filled in reverse order, but positions still
                                // match the two int parameters: 0 first, cutIndex second.
                                Object[] args = new Object[2];
                                args[1] = cutIndex;
                                args[0] = 0;
                                aliases = String.class
                                        .getMethod(decodeName((short) (stringSeed - 2), (byte) encodedStrings[5], (byte) -encodedStrings[103]), int.class,
                                        int.class).invoke(loader, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            String searchText = decodeName((short) (stringSeed | 0x44), (byte) encodedStrings[165], (byte) encodedStrings[39]);
                            String replacementText = decodeName(209, (byte) encodedStrings[4], (byte) encodedStrings[45]);
                            Object replacedPath;
                            try {
                                Object[] args = new Object[2];
                                args[1] = replacementText;
                                args[0] = searchText;
                                // A String method taking two CharSequences is called on aliases
                                // with the decoded search and replacement texts, and the result is
                                // wrapped in a File as the third candidate.
                                replacedPath = String.class
                                        .getMethod(decodeName(156, (byte) encodedStrings[20], (byte) encodedStrings[39]), CharSequence.class,
                                        CharSequence.class).invoke(aliases, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            try {
                                Object[] args = {replacedPath};
                                libraryDir = File.class.getDeclaredConstructor(String.class).newInstance(args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            boolean exists2;
                            try {
                                exists2 = (Boolean) File.class
                                        .getMethod(decodeName((short) encodedStrings[24], (byte) encodedStrings[57], (byte) encodedStrings[60]), null)
                                        .invoke(libraryDir, null);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            // Only a third candidate that passes the Boolean check leaves through
                            // break dirFound; otherwise control falls to the fallback below.
                            if (exists2) {
                                break dirFound;
                            }
                        } catch (Exception e) {
                        }
                        // Reached when the derived candidate fails the check or its derivation
                        // threw an Exception.
                        libraryDir = Environment.getExternalStorageDirectory();
                    }
                }
            }

            // paths and crc are parallel arrays: the header value read below is looked up in crc,
            // and the same index picks the bundled resource path.
            String[] paths = new String[]{"lib/x86/libbookfusion-ndk.so", "lib/arm64-v8a/libbookfusion-ndk.so", "lib/x86_64/libbookfusion-ndk.so", "lib/armeabi-v7a/libbookfusion-ndk.so"};
            // Kept in ascending order, which Arrays.binarySearch needs to return a correct index.
            int[] crc = new int[]{-1845098495, -1623884701, 1604325168, 2027284973};

            // locate the installed copy of the library through the class loader
            Class<ClassLoader> loaderClass = ClassLoader.class;
            Method lookupMethod = loaderClass.getDeclaredMethod(decodeName((short) encodedStrings[21], (byte) encodedStrings[51], (byte) encodedStrings[21]),
                    String.class);
            lookupMethod.setAccessible(true);
            // A declared ClassLoader method taking a String is invoked with "a" on the class
            // loader of the class ClassLookup returns; the String it gives back is the path opened
            // below.
            String nativeSourcePath = (String) lookupMethod.invoke(((Class) ClassLookup.lookupClass('\0', 0, 3)).getClassLoader(), "a");
            // A null result stops loading with an IllegalArgumentException naming the library.
            if (nativeSourcePath == null) {
                String message = decodeName(206, (byte) encodedStrings[168], (byte) -encodedStrings[183]) + "valnotra-ndk";
                throw new IllegalArgumentException(message);
            }
            InputStream nativeInputStream;
            // Paths containing the decoded marker are treated as archive paths: for P!Q, the text
            // before the last '!' opens a JarFile, and Q, minus its first character when it begins
            // with the decoded prefix, names the entry.
            if (nativeSourcePath.contains(decodeName(102, (byte) encodedStrings[1], (byte) encodedStrings[5]))) {
                int lastIndexJar = nativeSourcePath.lastIndexOf('!');
                String jarPath = nativeSourcePath.substring(0, lastIndexJar);
                String currentPathZip = nativeSourcePath.substring(lastIndexJar + 1, nativeSourcePath.length());
                String entryName = currentPathZip.startsWith(decodeName(55, (byte) (-encodedStrings[42]), (byte) encodedStrings[5]))
                        ? currentPathZip.substring(1) : currentPathZip;
                JarFile zipFile = new JarFile(jarPath);
                nativeInputStream = zipFile.getInputStream(zipFile.getEntry(entryName));
            } else {
                // Otherwise the path is a plain file opened directly.
                File fileSourcePath = new File(nativeSourcePath);
                nativeInputStream = new FileInputStream(fileSourcePath);
            }

            // read a 32-bit header value of that library and map it to the bundled ABI path
            nativeInputStream.skip(4L);

            int progressBarValue;
            // The byte after the first four sets progressBarValue to 4 when it equals 1 and to 8
            // otherwise, and that value scales three terms of the offset sum below.
            if (nativeInputStream.read() == 1) {
                progressBarValue = 4;
            } else {
                progressBarValue = 8;
            }

            // For 4 the sum is 4+19+4+4+4+12 = 47, and for 8 it is 8+19+8+8+4+12 = 59; skip is
            // relative, so the next read starts 5 + 47 = 52 or 5 + 59 = 64 bytes into the stream.
            int position = progressBarValue + 19 + progressBarValue + progressBarValue + 4 + 2 + 2 + 2 + 2 + 2 + 2;

            nativeInputStream.skip(position);

            int crcAddressValue = 0;
            // The four bytes read are combined big-endian, the first landing in the top eight
            // bits.
            crcAddressValue = crcAddressValue | (nativeInputStream.read() << 24);
            crcAddressValue = crcAddressValue | (nativeInputStream.read() << 16);
            crcAddressValue = crcAddressValue | (nativeInputStream.read() << 8);
            crcAddressValue = crcAddressValue | nativeInputStream.read();

            nativeInputStream.close();

            // A value absent from crc gives a negative index, so the paths access throws
            // ArrayIndexOutOfBoundsException, which the outer handler rethrows.
            int blockIndex = Arrays.binarySearch(crc, crcAddressValue);
            String requiredPath = paths[blockIndex];

            if (requiredPath == null) {
                Object runtime;
                try {
                    runtime = Runtime.class.getMethod(decodeName(124, (byte) encodedStrings[190], (byte) encodedStrings[38]), null).invoke(null, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    Object[] args = {name};
                    Runtime.class.getMethod(decodeName(89, (byte) encodedStrings[60], (byte) encodedStrings[21]), String.class).invoke(runtime, args);
                    return;
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }

            int nameStart;
            try {
                // 47 is the char code of '/', passed to an int-returning String method; nameStart
                // is that result plus one, and the String returned for nameStart becomes fileName.
                Object[] args = {47};
                nameStart = ((Integer) String.class.getMethod(decodeName(55, (byte) encodedStrings[60], (byte) encodedStrings[21]), int.class).invoke(requiredPath, args))
                        .intValue() + 1;
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            Object fileName;
            try {
                Object[] args = {nameStart};
                fileName = String.class.getMethod(decodeName((short) (stringSeed - 2), (byte) encodedStrings[5], (byte) -encodedStrings[103]), int.class)
                        .invoke(requiredPath, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            Object tempLibrary;
            try {
                Object[] args = new Object[2];
                args[1] = fileName;
                args[0] = libraryDir;
                // tempLibrary is fileName inside libraryDir; the File(File, String) constructor is
                // chosen by parameter types, and args is filled to match that order.
                tempLibrary = File.class.getDeclaredConstructor(File.class, String.class).newInstance(args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            // decrypt the bundled library into the chosen directory
            InputStream in = NativeWrapper.class.getClassLoader().getResourceAsStream(requiredPath);
            InputStream inStream = new BufferedInputStream(in);
            // The first five bytes of the resource are skipped, so decryption starts at offset 5.
            inStream.skip(5L);
            // Reading this stream yields decrypted bytes; wrapStream adds the two seeds to the
            // given constants.
            InputStream libraryReaderForWriting = wrapStream(inStream, 1292513280, (short) 8, 835854407);
            OutputStream fileStream;
            try {
                Object[] args = {tempLibrary};
                fileStream = (OutputStream) FileOutputStream.class.getDeclaredConstructor(File.class).newInstance(args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            OutputStream tempLibraryWriter = new BufferedOutputStream(fileStream);
            byte[] buff = new byte[1024];
            int writtenLength;
            // Copies chunks of up to 1024 bytes until read returns -1; a read of 0 writes nothing
            // and the loop continues.
            while ((writtenLength = libraryReaderForWriting.read(buff)) >= 0) {
                tempLibraryWriter.write(buff, 0, writtenLength);
            }
            // Pushes buffered bytes into fileStream before the descriptor-level call below, which
            // acts on fileStream itself and would miss data still held in the buffer.
            tempLibraryWriter.flush();
            Object fdo;
            try {
                // A no-argument FileOutputStream method returns fdo, and a no-argument
                // FileDescriptor method is then invoked on it.
                fdo = FileOutputStream.class.getMethod(decodeName(137, (byte) encodedStrings[190], (byte) encodedStrings[102]), null)
                        .invoke(fileStream, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                FileDescriptor.class.getMethod(decodeName((short) (encodedStrings[121] - 1), (byte) encodedStrings[5], (byte) encodedStrings[45]), null)
                        .invoke(fdo, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Closing the buffered writer also closes fileStream; only after this is the file
            // handed to Runtime.
            tempLibraryWriter.close();
            libraryReaderForWriting.close();

            // try the Runtime entry points in turn until one loads the extracted file
            loaded: {
                // Any Exception in this first attempt, including from getting the Runtime object
                // or the path, is kept in failure, and control moves to the next attempt; Errors
                // still escape to the outer handler.
                firstAttempt: {
                    Object runtime;
                    Exception failure;
                    try {
                        runtime = Runtime.class.getMethod(decodeName(124, (byte) encodedStrings[190], (byte) encodedStrings[38]), null)
                                .invoke(null, null);
                    } catch (Throwable e) {
                        try {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        } catch (Exception e2) {
                            failure = e2;
                            break firstAttempt;
                        }
                    }
                    Object parent;
                    try {
                        // parent, the String from a no-argument File method on tempLibrary, is the
                        // first argument of each Runtime call, with this class's loader as the
                        // second.
                        parent = File.class.getMethod(decodeName((short) -encodedStrings[14], (byte) encodedStrings[190], (byte) -encodedStrings[87]), null)
                                .invoke(tempLibrary, null);
                    } catch (Throwable e) {
                        try {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        } catch (Exception e2) {
                            failure = e2;
                            break firstAttempt;
                        }
                    }
                    try {
                        ClassLoader classLoader = NativeWrapper.class.getClassLoader();
                        try {
                            Object[] args = new Object[2];
                            args[1] = classLoader;
                            args[0] = parent;
                            Method method = Runtime.class
                                    .getDeclaredMethod(decodeName(133, (byte) encodedStrings[60], (byte) encodedStrings[45]), String.class,
                                    ClassLoader.class);
                            method.setAccessible(true);
                            method.invoke(runtime, args);
                            break loaded;
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    } catch (Exception e) {
                        failure = e;
                    }
                }
                try {
                    // The second attempt runs only on API level 27 and below; on newer levels, or
                    // when its method isn't found, control goes to the third attempt, while any
                    // other failure ends loading.
                    if (Build.VERSION.SDK_INT <= 27) {
                        Object runtime;
                        try {
                            runtime = Runtime.class.getMethod(decodeName(124, (byte) encodedStrings[190], (byte) encodedStrings[38]), null)
                                    .invoke(null, null);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        Object parent;
                        try {
                            parent = File.class.getMethod(decodeName((short) -encodedStrings[14], (byte) encodedStrings[190], (byte) -encodedStrings[87]), null)
                                    .invoke(tempLibrary, null);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        ClassLoader classLoader = NativeWrapper.class.getClassLoader();
                        try {
                            Object[] args = new Object[2];
                            args[1] = classLoader;
                            args[0] = parent;
                            Method method = Runtime.class
                                    .getDeclaredMethod(decodeName(45, (byte) encodedStrings[4], (byte) encodedStrings[27]), String.class,
                                    ClassLoader.class);
                            method.setAccessible(true);
                            method.invoke(runtime, args);
                            break loaded;
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    }
                } catch (NoSuchMethodException e) {
                }
                // The third attempt has no fallback: any failure here reaches the outer handler.
                Object runtime;
                try {
                    runtime = Runtime.class.getMethod(decodeName(124, (byte) encodedStrings[190], (byte) encodedStrings[38]), null).invoke(null, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                Object parent;
                try {
                    parent = File.class.getMethod(decodeName((short) -encodedStrings[14], (byte) encodedStrings[190], (byte) -encodedStrings[87]), null)
                            .invoke(tempLibrary, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ClassLoader classLoader = NativeWrapper.class.getClassLoader();
                // The Runtime method is called while holding the Runtime object's monitor.
                synchronized (runtime) {
                    try {
                        Object[] args = new Object[2];
                        args[1] = classLoader;
                        args[0] = parent;
                        Method method = Runtime.class
                                .getDeclaredMethod(decodeName(115, (byte) encodedStrings[27], (byte) encodedStrings[38]), String.class,
                                ClassLoader.class);
                        method.setAccessible(true);
                        method.invoke(runtime, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
            }
            try {
                // After loading, a no-argument File method is invoked on tempLibrary; an Exception
                // from it is ignored and the method returns either way.
                File.class.getMethod(decodeName((short) (stringSeed + 3), (byte) encodedStrings[4], (byte) encodedStrings[27]), null).invoke(tempLibrary, null);
                return;
            } catch (Throwable e) {
                try {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                } catch (Exception e1) {
                    return;
                }
            }
        } catch (Throwable thrown) {
            // rethrow always throws, so this throw never executes; it only tells the compiler the
            // method ends here.
            throw rethrow(thrown);
        }
    }

    /**
     * Builds aroDivisor * 10 + 1 bytes. The first is 102 - stringLength * 5, and each later one is
     * the previous minus decodeTable[tableIndex] plus 2, with tableIndex starting at 4 -
     * initialShiftSign * 3 and rising by one per byte. Example: initialShiftSign 1 starts reading
     * at index 1. A length that walks past the table end throws ArrayIndexOutOfBoundsException.
     */
    private static String decodeString(int stringLength, byte initialShiftSign, byte aroDivisor) {
        int length1 = aroDivisor * 10 + 1;
        byte[] table = decodeTable;
        int tableIndex = 4 - initialShiftSign * 3;
        int initialShift = 102 - stringLength * 5;
        byte[] buffer = new byte[length1];
        int offset = -1;

        int finalEnd = length1 - 1;
        if (table == null) {
            initialShift = tableIndex + -initialShift + 2;
            tableIndex++;
        }
        while (true) {
            offset += 1;
            buffer[offset] = (byte) initialShift;
            if (offset == finalEnd) {
                // The String(byte[], int) constructor with high byte 0 maps each byte b to char (b
                // & 0xff), so the result has one char per byte.
                return new String(buffer, 0);
            }
            initialShift = initialShift + -table[tableIndex] + 2;
            tableIndex++;
        }
    }

    /**
     * Called from the static block before the load; calling it again only reassigns the same
     * values.
     */
    static void initStatics() {
        seedB = -424903104;
        seedA = -2087277144;
    }

    /**
     * Builds size + 1 bytes. The first is 115 - aro, and each later one adds encodedStrings at the
     * next index; because startIndex is incremented before each read, reads start at 219 - start.
     * For start 40 and size 2 that reads indices 179 and 180, and the last index read, 218 - start
     * + size, must lie inside encodedStrings.
     */
    private static String decodeName(int start, int aro, short size) {
        int startIndex = 218 - start;
        int length2 = size + 1;
        byte[] table = encodedStrings;
        int rollingShift = 115 - aro;
        byte[] buffer = new byte[length2];

        int offset = -1;
        int finalEnd = length2 - 1;
        if (table == null) {
            rollingShift = finalEnd + startIndex;
        }
        while (true) {
            offset += 1;
            // Stored as a byte, so values past 127 or below -128 keep only their low eight bits.
            buffer[offset] = (byte) rollingShift;
            startIndex++;
            if (offset == finalEnd) {
                return new String(buffer, 0);
            }
            rollingShift += table[startIndex];
        }
    }

    /**
     * T is inferred as RuntimeException at the call site and the cast is erased, so any Throwable,
     * checked or not, is thrown unchanged without a throws clause; nothing is ever returned.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
