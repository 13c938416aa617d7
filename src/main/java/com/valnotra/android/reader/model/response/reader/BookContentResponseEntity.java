/*
 * Describes a book's content reply: format, page position/URL pairs, a nested table of contents,
 * and a download URL and size. Besides plain getters, it derives a flat list of distinct
 * table-of-contents titles on first request and caches it in allTitlesList.
 */
package com.valnotra.android.reader.model.response.reader;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookContentResponseEntity {

    private String format;
    private Page[] pages;
    private TableOfContents[] toc;
    private String downloadUrl;
    /**
     * Not read from JSON. It starts empty in the constructor and is filled lazily by
     * getAllTitlesList.
     */
    private ArrayList<String> allTitlesList;
    private long downloadSize;

    public BookContentResponseEntity(@JsonProperty("format") String format, @JsonProperty("pages") Page[] pages,
                                     @JsonProperty("toc") TableOfContents[] toc, @JsonProperty("download_url") String downloadUrl,
                                     @JsonProperty("download_size") long downloadSize) {
        this.format = format;
        this.pages = pages;
        this.toc = toc;
        this.downloadUrl = downloadUrl;
        allTitlesList = new ArrayList<>();
        this.downloadSize = downloadSize;
    }

    public String getFormat() {
        return format;
    }

    public Page[] getPages() {
        return pages;
    }

    public TableOfContents[] getToc() {
        return toc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    /**
     * Walks the tree depth first in pre-order, adding each entry's title before visiting its
     * children. Titles already present are skipped, so a toc of [A with children [B, A], C] yields
     * [A, B, C]. Because contains scans the list, cost grows with the square of the title count.
     */
    private void fillTitlesList(BookContentResponseEntity.TableOfContents[] tableOfContentses) {
        for (BookContentResponseEntity.TableOfContents tableOfContents : tableOfContentses) {
            BookContentResponseEntity.TableOfContents[] subTableOfContents = tableOfContents.getChildren();
            if (!allTitlesList.contains(tableOfContents.getTitle())) {
                allTitlesList.add(tableOfContents.getTitle());
            }
            if (subTableOfContents != null) {
                fillTitlesList(subTableOfContents);
            }
        }
    }

    public ArrayList<String> getAllTitlesList() {
        // An empty list serves as the not-yet-built signal. A toc that yields no titles is
        // therefore walked again on every call, and a null toc simply returns the empty list. The
        // same instance is returned each time, so a caller that clears it causes a rebuild on the
        // next call.
        if (allTitlesList.size() == 0 && toc != null) {
            fillTitlesList(toc);
        }
        return allTitlesList;
    }

    public static class Page {

        private String position;
        private String url;

        public Page(@JsonProperty("position") String position, @JsonProperty("url") String url) {
            this.position = position;
            this.url = url;
        }

        public String getPosition() {
            return position;
        }

        public String getUrl() {
            return url;
        }
    }

    public static final class TableOfContents {

        private String title;
        private String position;
        private TableOfContents[] children;

        public TableOfContents(@JsonProperty("title") String title, @JsonProperty("position") String position,
                               @JsonProperty("children") TableOfContents[] children) {
            this.title = title;
            this.position = position;
            this.children = children;
        }

        public final String getTitle() {
            return title;
        }

        public final String getPosition() {
            return position;
        }

        public final TableOfContents[] getChildren() {
            return children;
        }
    }
}
