package keystore;

/**
 * The content provider that BookInformation reads a book with: the same zip reading as
 * BookContentProvider, decrypting the entries when built with the book's ID.
 */
public class EncryptedContentProvider extends BookContentProvider {

	public EncryptedContentProvider() {
		super();
	}

	public EncryptedContentProvider(int bookId) {
		super(bookId);
	}
}
