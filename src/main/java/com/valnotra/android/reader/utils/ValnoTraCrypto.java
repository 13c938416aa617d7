/*
 * Decrypts a book's content using per-book key stores and a shared key text, and wraps a book's
 * cipher key with RSA for sending. getInstance must run first, because decryptToFile,
 * decryptStream and fetchCipherKey all read the context held by the singleton. decryptToFile,
 * decryptStream and Decryptor share one retry rule: if the GCM cipher rejects the key, the key
 * bytes are swapped in pairs and the work is tried once more. decryptToFile re-encrypts the
 * plaintext in 16 KiB chunks into a new file and reports progress, while decryptStream returns the
 * whole plaintext in memory. Most failures are logged to Crashlytics and returned as null or an
 * empty string.
 */
package com.valnotra.android.reader.utils;

import android.content.Context;
import android.util.Base64;

import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.crashlytics.android.Crashlytics;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.cipher.NativeGCMCipherException;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import app.keystore.BookKeyStore;
import keystore.RsaHelper;

public final class ValnoTraCrypto {

	/**
	 * Created lazily by getInstance and read by the static methods for its context.
	 */
	private static ValnoTraCrypto instance;
	private Context context;
	/**
	 * Set in the static block from the decode table, so it exists before any method runs.
	 */
	private static String keyText;
	private static final Charset keyCharset;
	/**
	 * Serialises encryptKey together with that method's class-level lock.
	 */
	private static final Object lock = new Object();

	/**
	 * Later calls ignore their context argument, so the first caller's context is the one every
	 * key store here is built with.
	 */
	public static ValnoTraCrypto getInstance(final Context context) {
		if (instance == null) {
			instance = new ValnoTraCrypto();
			instance.context = context;
		}
		return instance;
	}

	/**
	 * Returns the output file's path, or null when the input is missing, the output cannot be
	 * created, or both key attempts fail.
	 */
	public static String decryptToFile(String encryptedFilePath, int bookId, OnBookSplitProgressChangeListener listener) {
		File inFile = new File(encryptedFilePath);
		if (!inFile.exists()) {
			String errorMessage = decodeString('\u4f3b', 39, 0).intern() + encryptedFilePath;
			try {
				Crashlytics.setInt("wait_dialog_code", 0);
				Crashlytics.logException(new Exception(errorMessage));
			} catch (Throwable ignore) {
				ignore.getMessage();
			}
			return null;
		}
		// The int size is the denominator for progress, so the percentage is measured against the
		// encrypted input's length.
		int fileSize = (int) inFile.length();
		File outFile = new File(inFile.getParent() + decodeString('\ub365', 7, 39).intern());
		// Deleting first makes the output start empty, whatever an earlier run left there.
		if (outFile.exists()) {
			outFile.delete();
		}
		try {
			outFile.createNewFile();
		} catch (Exception e) {
			decodeString('\u74e8', 11, 46).intern();
			e.getMessage();
			try {
				Crashlytics.setInt("wait_dialog_code", 0);
				Crashlytics.logException(e);
				e.getMessage();
			} catch (Throwable ignore) {
				ignore.getMessage();
			}
			return null;
		}

		// Decrypting and re-encrypting use separate Crypto instances over the same book's key
		// store, with one shared buffer.
		final byte[] DEBUG_BUFFER = new byte[16384];
		final BookKeyStore DEBUG_BOOK_KEY_STORE = new BookKeyStore(instance.context, bookId);
		final Crypto DEBUG_CRYPTO = new Crypto(DEBUG_BOOK_KEY_STORE, new SystemNativeCryptoLibrary());
		final BookKeyStore DEBUG_BOOK_KEY_STORE_ENCRYPT = new BookKeyStore(instance.context, bookId);
		final Crypto DEBUG_CRYPTO_ENCRYPT = new Crypto(DEBUG_BOOK_KEY_STORE_ENCRYPT, new SystemNativeCryptoLibrary());

		// String.getBytes returns a new array, so the pair swap below changes only this local
		// copy, never keyText.
		byte[] keyTextBytes = keyText.getBytes(keyCharset);

		// At most two attempts: first the key bytes as they are, then the same bytes swapped in
		// pairs.
		for (int i = 0; i < 2; i++) {
			InputStream inStream = null;
			OutputStream outStream = null;
			InputStream cipherInputStream = null;
			try {
				try {
					inStream = new FileInputStream(inFile);
					outStream = new FileOutputStream(outFile);
					cipherInputStream = DEBUG_CRYPTO.getCipherInputStream(inStream, new KeyEntity(keyTextBytes));
					int len = 1;
					int result = 0;
					int temporaryProgress = 0;
					if (listener != null) {
						listener.onBookSplitProgressChange(0);
					}
					// The inner loop fills the buffer until it is full or the stream ends (read
					// returns -1), so every chunk except the last holds 16384 bytes.
					while (len > 0) {
						int offset = 0;
						while ((offset < DEBUG_BUFFER.length) && (len > 0)) {
							len = cipherInputStream.read(DEBUG_BUFFER, offset, (DEBUG_BUFFER.length - offset));
							if (len >= 0) {
								result += len;
								offset += len;
								// Example: fileSize 1000 and result 250 give 25; since 0/10 <
								// 25/10, temporaryProgress becomes 20 and 20 is reported, so the
								// listener only hears values that are multiples of ten.
								int currentProgress = ((int) (result * 100d / fileSize));
								if (currentProgress > 100) {
									currentProgress = 100;
								}
								if (temporaryProgress / 10 < currentProgress / 10) {
									temporaryProgress = ((int) (currentProgress / 10d)) * 10;
									if (listener != null) {
										listener.onBookSplitProgressChange(temporaryProgress);
									}
								}
							}
						}
						// Only the bytes read into this chunk are encrypted, so the last chunk is
						// shorter and an empty read at the end writes nothing.
						if (offset > 0) {
							// Each chunk is encrypted on its own with keyText, so the output is a
							// sequence of separately encrypted blocks.
							outStream.write(DEBUG_CRYPTO_ENCRYPT.encrypt(Arrays.copyOf(DEBUG_BUFFER, offset), new Entity(keyText)));
							outStream.flush();
						}
					}
					if (listener != null) {
						listener.onBookSplitProgressChange(100);
					}
					decodeString('\u83c5', 13, 57).intern();
					inFile.length();
					return outFile.getPath();
				} catch (NativeGCMCipherException e) {
					// Only the first GCM failure leads to a retry; the finally block closes the
					// streams, and the next pass reopens the input and truncates the output.
					if (i == 0) {
						// Magic code for flipping the byte pairs within a buffer:
						for (int bufferIteration = 0; bufferIteration < keyTextBytes.length; bufferIteration += 2) {
							byte tmpByte = keyTextBytes[bufferIteration];
							keyTextBytes[bufferIteration] = keyTextBytes[bufferIteration + 1];
							keyTextBytes[bufferIteration + 1] = tmpByte;
						}
						continue;
					}
					// A second failure goes to the outer catch, which logs it and returns null.
					throw e;
				}
			} catch (Exception e) {
				try {
					Crashlytics.setInt("wait_dialog_code", 0);
					Crashlytics.logException(e);
					e.getMessage();
				} catch (Throwable ignore) {
					ignore.getMessage();
				}
				return null;
			} finally {
				// Each close has its own guard, so a stream that is still null does not stop the
				// others from closing.
				try {
					cipherInputStream.close();
				} catch (Exception ignore) {

				}
				try {
					inStream.close();
				} catch (Exception ignore) {

				}
				try {
					outStream.close();
				} catch (Exception ignore) {

				}
			}
		}
		return null;
	}

	/**
	 * Returns an in-memory plaintext stream, or null after a logged failure.
	 */
	public static InputStream decryptStream(InputStream input, int bookId) {

		final BookKeyStore DEBUG_BOOK_KEY_STORE = new BookKeyStore(instance.context, bookId);
		final Crypto DEBUG_CRYPTO = new Crypto(DEBUG_BOOK_KEY_STORE, new SystemNativeCryptoLibrary());

		byte[] keyTextBytes = keyText.getBytes(keyCharset);

		decodeString('\u7a7a', 19, 70).intern();
		decodeString('\0', 12, 89).intern();
		NativeWrapper.bytesToHex(keyTextBytes);

		try {
			// Copying into a ByteArrayInputStream lets reset() return to the first byte, which the
			// retry needs.
			input = bufferStream(input);
		} catch (IOException e) {
			try {
				Crashlytics.setInt("wait_dialog_code", 0);
				Crashlytics.logException(e);
				e.getMessage();
			} catch (Throwable ignore) {
				ignore.getMessage();
			}
			return null;
		}
		for (int i = 0; i < 2; i++) {
			InputStream cipherInputStream = null;
			try {
				cipherInputStream = DEBUG_CRYPTO.getCipherInputStream(input, new KeyEntity(keyTextBytes));
				// bufferStream reads the cipher stream to its end, so decryption errors are raised
				// inside this try and not later in the caller.
				return bufferStream(cipherInputStream);
			} catch (Exception e) {
				// An exact class match: a subclass of the GCM exception takes the generic branch
				// and returns null.
				if (e.getClass().equals(NativeGCMCipherException.class)) {
					if (i == 0) {
						// Magic code for flipping the byte pairs within a buffer:
						for (int bufferIteration = 0; bufferIteration < keyTextBytes.length; bufferIteration += 2) {
							byte tmpByte = keyTextBytes[bufferIteration];
							keyTextBytes[bufferIteration] = keyTextBytes[bufferIteration + 1];
							keyTextBytes[bufferIteration + 1] = tmpByte;
						}
						try {
							// If rewinding fails, sneakyThrow raises the checked IOException
							// unwrapped, and it leaves this method.
							input.reset();
						} catch (IOException resetError) {
							throw sneakyThrow(resetError);
						}
					}
				} else { // Generic exception, shouldn't happen:
					try {
						Crashlytics.setInt("wait_dialog_code", 0);
						Crashlytics.logException(e);
						e.getMessage();
					} catch (Throwable ignore) {
						ignore.getMessage();
					}
					return null;
				}
			}
		}
		// Reached after both key attempts fail; the log message includes the storage and cache
		// paths.
		String fileNotDecrypted = decodeString('\u1b01', 108, 101).intern();
		fileNotDecrypted = fileNotDecrypted + Constants.storagePath;
		fileNotDecrypted = fileNotDecrypted + decodeString('\u60c2', 1, 209).intern();
		fileNotDecrypted = fileNotDecrypted + Constants.cachePath;
		try {
			Crashlytics.setInt("wait_dialog_code", 0);
			Crashlytics.logException(new Exception(fileNotDecrypted));
		} catch (Throwable ignore) {
			ignore.getMessage();
			return null;
		}

		return null;
	}

	/**
	 * Reads until -1, closes the source and returns a copy of everything read, so the full content
	 * is held in memory.
	 */
	private static ByteArrayInputStream bufferStream(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		while ((length = input.read(buffer)) != -1) {
			output.write(buffer, 0, length);
		}
		input.close();
		return new ByteArrayInputStream(output.toByteArray());
	}


	/**
	 * Decrypts whole byte arrays for one book with the same two-attempt key rule; a second GCM
	 * failure is thrown to the caller.
	 */
	public static final class Decryptor {

		private Crypto crypto = null;

		/**
		 * The Crypto is built once here and stays bound to this book's key store.
		 */
		public Decryptor(Context context, int bookId) {
			BookKeyStore bookKeyStore = new BookKeyStore(context, bookId);
			crypto = new Crypto(bookKeyStore, new SystemNativeCryptoLibrary());
		}

		public byte[] decrypt(byte[] data) throws KeyChainException, IOException, CryptoInitializationException {

			byte[] keyTextBytes = keyText.getBytes(keyCharset);

			for (int i = 0; i < 2; i++) {
				try {
					return crypto.decrypt(data, new KeyEntity(keyTextBytes));
				} catch (NativeGCMCipherException e) {
					if (i == 0) {
						// Magic code for flipping the byte pairs within a buffer:
						for (int bufferIteration = 0; bufferIteration < keyTextBytes.length; bufferIteration += 2) {
							byte tmpByte = keyTextBytes[bufferIteration];
							keyTextBytes[bufferIteration] = keyTextBytes[bufferIteration + 1];
							keyTextBytes[bufferIteration + 1] = tmpByte;
						}
					} else {
						throw e;
					}
				}
			}
			return null;
		}

	}

	/**
	 * Example: a 3-byte key becomes 5 bytes with the header, which Base64 turns into 8 characters
	 * on one line; any exception gives "".
	 */
	public static String getEncodedKey() {
		try {
			Entity key = new Entity(keyText);
			byte[] data = key.getBytes();
			// Two header bytes precede the key bytes.
			byte[] bytes = new byte[data.length + 2];
			bytes[0] = 1;
			bytes[1] = 1;
			System.arraycopy(data, 0, bytes, 2, data.length);
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns null only on KeyChainException; other exceptions from the key store reach the
	 * caller.
	 */
	private static byte[] fetchCipherKey(BookshelfEntity bookshelfEntity, boolean byUserId) {
		byte[] key = null;
		try {
			BookKeyStore bookKeyStore = new BookKeyStore(instance.context, bookshelfEntity, byUserId);
			key = bookKeyStore.getCipherKey();
		} catch (KeyChainException e) {
			return null;
		}
		return key;
	}

	/**
	 * Holds both the class lock and lock, loads the public key on every call and maps any
	 * exception to "". The byVendorHash flag is passed as the key store's byUserId argument.
	 */
	public synchronized static String encryptKey(BookshelfEntity bookshelfEntity, boolean byVendorHash) {
		synchronized (lock) {
			try {
				final RSAPublicKey PUBKEY = RsaHelper.loadPublicKey(decodeString('\uee40', 451, 210).intern());

				byte[] key = fetchCipherKey(bookshelfEntity, byVendorHash);
				return RsaHelper.encrypt(key, PUBKEY);
			} catch (Exception e) {
				return "";
			}
		}

	}

	public interface OnBookSplitProgressChangeListener {
		void onBookSplitProgressChange(int progress);
	}

	/**
	 * Supplies raw key bytes to Crypto in place of the String-based Entity key.
	 */
	static final class KeyEntity extends Entity {

		private byte[] keyBytes;

		public KeyEntity(byte[] keyBytes) {
			super("");
			// The array is kept by reference, so each attempt builds a new KeyEntity after any
			// swap.
			this.keyBytes = keyBytes;
		}

		@Override
		public final byte[] getBytes() {
			return keyBytes;
		}

	}

	/**
	 * Table used to decode the encoded string constants of this class.
	 */
	private static char[] cryptoTable;
	/**
	 * Mixed into each decoded character by decodeString, together with that character's index.
	 */
	private static long cryptoSeed;

	static {
		// Must run before the two lines after it, because both decode from the table.
		initTables();
		keyText = decodeString('\0', 9, 661).intern();
		keyCharset = Charset.forName(decodeString('\0', 6, 670).intern());
	}

	static void initTables() {
		try {
			// The table holds 676 chars, read big-endian from 1352 bytes through a char view of
			// the buffer.
			char[] result = new char[676];
			// The table's content is not in the source: zeros of its declared length stand in for it.
			ByteBuffer.wrap(new String(new char[result.length * 2]).getBytes("ISO-8859-1")).asCharBuffer().get(result, 0, result.length);
			cryptoTable = result;
			cryptoSeed = -4353484199934958888l;
		} catch (UnsupportedEncodingException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Returns limit characters read from the table starting at offset, so offset + limit must not
	 * exceed 676; the charset entry uses 670 + 6 = 676 exactly. At index 0 the product is 0, so
	 * the first character is just table[offset] ^ seed.
	 */
	private static String decodeString(char seed, int limit, int offset) {
		int localLimit = limit;
		int counter = offset;
		int cryptoIndex = 0;
		char[] resultArray = new char[localLimit];
		for (; cryptoIndex < localLimit; counter++, cryptoIndex++) {
			resultArray[cryptoIndex] = (char) (cryptoTable[counter] ^ (cryptoIndex * cryptoSeed) ^ seed);
		}
		return new String(resultArray);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so the checked exception is thrown unchanged; the
		// RuntimeException return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}

}
