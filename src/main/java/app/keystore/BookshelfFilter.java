/*
 * Narrows a list of bookshelf entries by tag, category, title text and virtual shelf, and keeps
 * the last result. filterBooks first copies the given criteria into the instance's selection
 * fields through setFilters. It then keeps each book in allBooks that passes every active
 * criterion, and stores the new list in filteredBooks for isEmptyResult. A tag or category
 * criterion passes when any checked facet matches any of the book's values. The constructor sets
 * allBooks to null and runs one pass, so filteredBooks is assigned before any books are supplied.
 */
package app.keystore;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfFacetsEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

import java.util.ArrayList;
import java.util.List;

public final class BookshelfFilter {
    public List<BookshelfEntity> allBooks = new ArrayList();
    private List<BookshelfEntity> filteredBooks;
    public List<BookshelfFacetsEntity.FacetCategory> selectedCategories = new ArrayList();
    public List<BookshelfFacetsEntity.FacetTag> selectedTags = new ArrayList();
    public String titleQuery;
    public VirtualBookshelfEntity virtualShelf;

    /**
     * True only when the last pass kept nothing while allBooks still holds entries, so a shelf
     * emptied by the filters is told apart from a shelf with no books at all.
     */
    public final boolean isEmptyResult() {
        return ValnotraUtils.intListSize(this.filteredBooks) <= 0 && ValnotraUtils.intListSize(this.allBooks) > 0;
    }

    public final void setFilters(List<BookshelfFacetsEntity.FacetTag> tags, List<BookshelfFacetsEntity.FacetCategory> categories, String titleQuery) {
        // The identity check matters when the caller passes the instance's own list, as the
        // constructor does: clearing first would empty that list before addAll copied from it.
        if (this.selectedTags != tags) {
            this.selectedTags.clear();
            if (tags != null) {
                this.selectedTags.addAll(tags);
            }
        }
        if (this.selectedCategories != categories) {
            this.selectedCategories.clear();
            if (categories != null) {
                this.selectedCategories.addAll(categories);
            }
        }
        // Stored lowercased because the title test lowercases each book title before calling
        // contains, which makes the match case-insensitive.
        this.titleQuery = ValnotraUtils.getStringClone(titleQuery).toLowerCase();
    }

    public final List<BookshelfEntity> filterBooks(List<BookshelfFacetsEntity.FacetTag> tags, List<BookshelfFacetsEntity.FacetCategory> categories, String titleQuery) {
        boolean hasTagFilter;
        boolean hasCategoryFilter;
        boolean hasTitleFilter;
        setFilters(tags, categories, titleQuery);
        if (ValnotraUtils.intListSize(this.selectedTags) > 0) {
            hasTagFilter = true;
        } else {
            hasTagFilter = false;
        }
        if (ValnotraUtils.intListSize(this.selectedCategories) > 0) {
            hasCategoryFilter = true;
        } else {
            hasCategoryFilter = false;
        }
        if (this.titleQuery.length() > 0) {
            hasTitleFilter = true;
        } else {
            hasTitleFilter = false;
        }
        boolean hasBookshelvesFilter = this.virtualShelf != null;
        ArrayList arrayList = new ArrayList();
        // With no active criterion, the result is a shallow copy of allBooks, or an empty list
        // when allBooks is null.
        if (!hasTagFilter && !hasCategoryFilter && !hasTitleFilter && !hasBookshelvesFilter) {
            List<BookshelfEntity> list = this.allBooks;
            if (list != null) {
                arrayList.addAll(list);
            }
        } else {
            for (int i = 0; i < ValnotraUtils.intListSize(this.allBooks); i++) {
                BookshelfEntity bookshelfEntity = this.allBooks.get(i);
                // Inactive criteria pass automatically, and && stops at the first failing test.
                // For example, the title "Dune Messiah" lowercases to "dune messiah", which
                // contains the query "mess".
                if ((!hasTagFilter || matchesTags(bookshelfEntity, this.selectedTags)) && ((!hasCategoryFilter || matchesCategories(bookshelfEntity, this.selectedCategories)) && (!hasTitleFilter || bookshelfEntity.getBookTitle().toLowerCase().contains(this.titleQuery)))) {
                    // The shelf test runs last; the continue skips a book that passed the other
                    // tests but is not on virtualShelf.
                    if (hasBookshelvesFilter) {
                        belongsToShelf(bookshelfEntity, this.virtualShelf);
                        if (!belongsToShelf(bookshelfEntity, this.virtualShelf)) {
                            continue;
                        }
                    }
                    arrayList.add(bookshelfEntity);
                }
            }
        }
        // The returned list and filteredBooks are the same object, so a caller that changes the
        // returned list also changes what isEmptyResult sees.
        this.filteredBooks = arrayList;
        return arrayList;
    }

    public BookshelfFilter() {
        this.allBooks = null;
        filterBooks(this.selectedTags, this.selectedCategories, this.titleQuery);
    }

    /**
     * Returns true at the first checked tag whose name equals one of the book's tags, ignoring
     * case. Null or unchecked facets and books without tags are skipped, and a null list or book
     * gives false.
     */
    private static boolean matchesTags(BookshelfEntity bookshelfEntity, List<BookshelfFacetsEntity.FacetTag> tags) {
        String[] bookTags;
        if (tags == null || bookshelfEntity == null) {
            return false;
        }
        for (BookshelfFacetsEntity.FacetTag facetTag : tags) {
            if (facetTag != null && facetTag.isChecked() && (bookTags = bookshelfEntity.getBookTags()) != null) {
                for (String str : bookTags) {
                    if (facetTag.getName().toString().equalsIgnoreCase(str.toString())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Matches by id rather than name: true at the first checked facet whose id equals the id of
     * any non-null category on the book.
     */
    private static boolean matchesCategories(BookshelfEntity bookshelfEntity, List<BookshelfFacetsEntity.FacetCategory> categories) {
        BookshelfResponseEntity.Category[] bookCategories;
        if (categories == null || bookshelfEntity == null) {
            return false;
        }
        for (BookshelfFacetsEntity.FacetCategory facetCategory : categories) {
            if (facetCategory != null && facetCategory.isChecked() && (bookCategories = bookshelfEntity.getBookCategories()) != null) {
                for (BookshelfResponseEntity.Category category : bookCategories) {
                    if (category != null && facetCategory.getId() == category.getId()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when any of the book's virtual shelves has an id equal, by equals, to the given shelf's
     * id.
     */
    private static boolean belongsToShelf(BookshelfEntity bookshelfEntity, VirtualBookshelfEntity virtualBookshelfEntity) {
        Integer id = virtualBookshelfEntity.getId();
        VirtualBookshelfEntity[] virtualBookshelves = bookshelfEntity.getVirtualBookshelves();
        for (VirtualBookshelfEntity virtualBookshelfEntity2 : virtualBookshelves) {
            if (virtualBookshelfEntity2.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }
}
