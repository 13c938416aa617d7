/*
 * Extends the EPUB library's highlight with PDF page coordinates, a second rectangle, a quote URL
 * and a PDF-origin flag. It converts to and from the base Highlight, and decides whether two
 * highlights or a stored BookHighlight describe the same selection. EPUB matching compares
 * chapter, start and end indexes and offsets, and text. PDF matching compares text, page and the
 * four position edges within 0.001.
 */
package com.valnotra.android.reader.book.main;

import com.valnotra.android.reader.model.response.reader.BookHighlight;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.skytree.epub.Highlight;

public class CustomHighlight extends Highlight {
	/**
	 * Starts at -1.
	 */
	public int colID = -1;
	
	public float posLeft = 0, posRight = 0, posTop = 0, posBottom = 0, dstLeft = 0, dstRight = 0, dstTop = 0, dstBottom = 0;
	public String quoteUrl = null;
	public boolean fromRadaeePDF = false;
	
	public CustomHighlight() {
		super();
	}
	
	/**
	 * Copies the base fields plus pageIndex and the pos edges. The dst edges, quoteUrl,
	 * fromRadaeePDF and colID keep their defaults.
	 */
	public CustomHighlight(CustomHighlight clone) {
		super();
		bookCode = clone.bookCode;
		chapterIndex = clone.chapterIndex;
		code = clone.code;
		color = clone.color;
		datetime = clone.datetime;
		endIndex = clone.endIndex;
		endOffset = clone.endOffset;
		forSearch = clone.forSearch;
		isNote = clone.isNote;
		isOpen = clone.isOpen;
		note = clone.note;
		pagePositionInBook = clone.pagePositionInBook;
		pagePositionInChapter = clone.pagePositionInChapter;
		startIndex = clone.startIndex;
		startOffset = clone.startOffset;
		style = clone.style;
		text = clone.text;
		
		pageIndex = clone.pageIndex;
		posLeft = clone.posLeft;
		posTop = clone.posTop;
		posRight = clone.posRight;
		posBottom = clone.posBottom;
	}
	
	/**
	 * Copies the base highlight fields only. pageIndex and all of the added fields are left as the
	 * constructors set them.
	 */
	public CustomHighlight(Highlight clone) {
		super();
		bookCode = clone.bookCode;
		chapterIndex = clone.chapterIndex;
		code = clone.code;
		color = clone.color;
		datetime = clone.datetime;
		endIndex = clone.endIndex;
		endOffset = clone.endOffset;
		forSearch = clone.forSearch;
		isNote = clone.isNote;
		isOpen = clone.isOpen;
		note = clone.note;
		pagePositionInBook = clone.pagePositionInBook;
		pagePositionInChapter = clone.pagePositionInChapter;
		startIndex = clone.startIndex;
		startOffset = clone.startOffset;
		style = clone.style;
		text = clone.text;
	}
	
	@Override
	public String toString() {
		// The output starts with the pos edges as left:top:right:bottom, then a semicolon and the
		// dst edges in the same order. Labeled base fields follow, then the URL, the PDF flag and
		// pageIndex last.
		return String.valueOf(posLeft) + ":" + String.valueOf(posTop) + ":" + String.valueOf(posRight) 
				+ ":" + String.valueOf(posBottom) + ";" + String.valueOf(dstLeft) + ":" + String.valueOf(dstTop) + ":" + String.valueOf(dstRight) 
				+ ":" + String.valueOf(dstBottom) 
				+ ":bookCode " + bookCode 
				+ ":chapterIndex " + chapterIndex 
				+ ":code " + code 
				+ ":color " + color
				+ ":datetime " + datetime
				+ ":endIndex " + endIndex
				+ ":endOffset " + endOffset
				+ ":forSearch " + forSearch
				+ ":isNote " + isNote
				+ ":isOpen " + isOpen
				+ ":note " + note
				+ ":pagePositionInBook " + pagePositionInBook
				+ ":pagePositionInChapter " + pagePositionInChapter
				+ ":startIndex " + startIndex
				+ ":startOffset " + startOffset
				+ ":style " + style
				+ ":text " + text
				+ ":URL: " + quoteUrl
				+ ":" + fromRadaeePDF + ":" + String.valueOf(pageIndex);
	}
	
	/**
	 * The book number is compared only when the other highlight has a book. text is dereferenced,
	 * so it must not be null here.
	 */
	public boolean matchesToEpubBookHighlight(BookHighlight other) {
		if (other.getBook() != null && bookCode != other.getBook().getBookNumber())
			return false;
		
		return (chapterIndex == other.getChapterIndex() && startIndex == other.getStartIndex() 
				&& endIndex == other.getEndIndex()
				&& startOffset == other.getStartOffset()
				&& endOffset == other.getEndOffset()
				&& text.equals(other.getQuote()));
	}
	
	/**
	 * Edges match within 0.001. For example, posLeft 10.0 matches 10.0004 but not 10.002; the page
	 * and the text must match exactly.
	 */
	public boolean matchesToPDFBookHighlight(BookHighlight other) {
		if (other.getBook() != null && bookCode != other.getBook().getBookNumber())
			return false;
		
		return (text.equals(other.getQuote())
				&& pageIndex == other.getPageNumber()
				&& Math.abs(posLeft - other.getPosLeft()) < 0.001
				&& Math.abs(posTop - other.getPosTop()) < 0.001
				&& Math.abs(posRight - other.getPosRight()) < 0.001
				&& Math.abs(posBottom - other.getPosBottom()) < 0.001);
	}
	
	public boolean matchesToEpubCustomHighlight(CustomHighlight other) {
		// Both texts go through ValnotraUtils.getStringClone before equals is applied. Unlike the
		// BookHighlight checks, bookCode must always be equal.
		boolean result = (bookCode == other.bookCode
				&& chapterIndex == other.chapterIndex && startIndex == other.startIndex 
				&& endIndex == other.endIndex
				&& startOffset == other.startOffset
				&& endOffset == other.endOffset
				&& ValnotraUtils.getStringClone(text).equals(ValnotraUtils.getStringClone(other.text)));

		return result;
	}
	
	public boolean matchesToPDFCustomHighlight(CustomHighlight other) {
		// Compares book, text, page and all four pos edges, each edge within 0.001. The dst edges
		// take no part.
		boolean result = (bookCode == other.bookCode
				&& ValnotraUtils.getStringClone(text).equals(ValnotraUtils.getStringClone(other.text)) && pageIndex == other.pageIndex
				&& Math.abs(posLeft - other.posLeft) < 0.001
				&& Math.abs(posTop - other.posTop) < 0.001
				&& Math.abs(posRight - other.posRight) < 0.001
				&& Math.abs(posBottom - other.posBottom) < 0.001);

		return result;
	}
	
	/**
	 * Builds a plain Highlight from the EPUB-side fields. forSearch, isOpen, pageIndex, the page
	 * positions and all added fields are not carried over.
	 */
	public Highlight toHighlight() {
		Highlight h = new Highlight();
		h.bookCode = this.bookCode;
		h.code = this.code;
		h.chapterIndex = this.chapterIndex;
		h.startIndex = this.startIndex;
		h.startOffset = this.startOffset;
		h.endIndex = this.endIndex;
		h.endOffset = this.endOffset;
		h.color = this.color;
		h.text = this.text;
		h.note = this.note;
		h.isNote = this.isNote;
		h.datetime = this.datetime;
		h.style = this.style;
		
		return h;
	}
}
