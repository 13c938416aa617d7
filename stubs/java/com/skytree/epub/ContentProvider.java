// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

import java.io.InputStream;

/**
 * Where a control or a BookInformation reads the book's files from: each entry (a path inside
 * the book's container, such as "META-INF/container.xml") of the book at bookPath.
 */
public interface ContentProvider {
    /** The entry's bytes, or null when the book has no such entry or can't be read. */
    InputStream getInputStream(String bookPath, String contentPath);
}
