package search;

/**
 * One match of a PDF text search: the page it was found on.
 */
public class PdfSearchResult {
	public int page;
}
