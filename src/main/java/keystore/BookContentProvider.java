package keystore;

import com.valnotra.android.reader.utils.ValnoTraCrypto;
import com.skytree.epub.ContentProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The EPUB engine's content provider for a book file. An EPUB is a zip, so each content path is an
 * entry of it. A book from the server (".enc") has each entry encrypted with the book's key: built
 * with that book's ID, the provider decrypts the entries it reads.
 */
public class BookContentProvider implements ContentProvider {
	private final int bookId;

	public BookContentProvider() {
		this(0);
	}

	public BookContentProvider(int bookId) {
		this.bookId = bookId;
	}

	@Override
	public InputStream getInputStream(String bookPath, String contentPath) {
		if (bookPath == null || contentPath == null) {
			return null;
		}
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(new File(bookPath));
			ZipEntry entry = zipFile.getEntry(entryName(contentPath));
			if (entry == null) {
				return null;
			}
			// The entry is read whole, so the zip can be closed before the caller reads.
			InputStream data = readAll(zipFile.getInputStream(entry));
			if (bookId > 0) {
				return ValnoTraCrypto.decryptStream(data, bookId);
			}
			return data;
		} catch (Exception e) {
			e.getMessage();
			return null;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	/**
	 * Zip entry names use '/' and have no leading separator.
	 */
	private static String entryName(String contentPath) {
		String name = contentPath.replace(File.separatorChar, '/');
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		return name;
	}

	private static InputStream readAll(InputStream input) throws IOException {
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int length;
			while ((length = input.read(buffer)) != -1) {
				output.write(buffer, 0, length);
			}
			return new ByteArrayInputStream(output.toByteArray());
		} finally {
			input.close();
		}
	}
}
