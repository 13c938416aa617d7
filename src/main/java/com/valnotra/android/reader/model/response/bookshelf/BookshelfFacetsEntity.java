/*
 * Carries category and tag facets, each with a name and a book count, plus a local checked flag
 * per facet. Jackson builds the outer object and both nested classes through their @JsonCreator
 * constructors, ignoring unknown keys. After that, only the checked flags change, through
 * setIsChecked.
 */
package com.valnotra.android.reader.model.response.bookshelf;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookshelfFacetsEntity implements Serializable{
    /**
     * Package-private with no modifier, so other classes in this package can reassign them
     * directly; code outside the package reads them only through the getters.
     */
    FacetCategory[] categories;
    FacetTag[] tags;

    @JsonCreator
    public BookshelfFacetsEntity(@JsonProperty("categories")FacetCategory[] categories,
                                 @JsonProperty("tags") FacetTag[] tags) {
        this.categories = categories;
        this.tags = tags;

    }

    /**
     * Returns the array itself, so changes to its elements, such as checked flags, are seen by
     * every holder of this object.
     */
    public FacetCategory[] getCategories() {
        return categories;
    }

    public FacetTag[] getTags() {
        return tags;
    }

    /**
     * One category facet, with fields named after their JSON keys; dc_subjects and lcc_subjects
     * are kept as plain strings.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FacetCategory implements Serializable{
        private int id;
        private String name;
        private String term;
        private String dc_subjects;
        private String lcc_subjects;
        private int books_count;
        /**
         * Child entries arrive as strings and are stored by reference, not copied.
         */
        private String[] children;
        /**
         * Not mapped from JSON; starts false and changes only through setIsChecked. It is not
         * transient, so Java serialization keeps the checked state.
         */
        private boolean isChecked = false;

        @JsonCreator
        public FacetCategory(@JsonProperty("id")int id,
                             @JsonProperty("name")String name,
                             @JsonProperty("term")String term,
                             @JsonProperty("dc_subjects")String dc_subjects,
                             @JsonProperty("lcc_subjects")String lcc_subjects,
                             @JsonProperty("books_count")int books_count,
                             @JsonProperty("children")String[] children) {
            this.id = id;
            this.name = name;
            this.term = term;
            this.dc_subjects = dc_subjects;
            this.lcc_subjects = lcc_subjects;
            this.books_count = books_count;
            this.children = children;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTerm() {
            return term;
        }

        public String getDc_subjects() {
            return dc_subjects;
        }

        public String getLcc_subjects() {
            return lcc_subjects;
        }

        public int getBooks_count() {
            return books_count;
        }

        public String[] getChildren() {
            return children;
        }

        public void setIsChecked(boolean isChecked){
            this.isChecked= isChecked;
        }

        public boolean isChecked(){
            return isChecked;
        }
    }

    /**
     * One tag facet with a name and a book count, built by Jackson the same way as FacetCategory.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FacetTag implements Serializable{
        private String name;
        private int books_count;
        /**
         * Like FacetCategory's flag, false on construction and changed only through setIsChecked.
         */
        private boolean isChecked = false;
        @JsonCreator
        public FacetTag(@JsonProperty("name")String name,
                        @JsonProperty("books_count")int books_count) {
            this.name = name;
            this.books_count = books_count;
        }

        public String getName() {
            return name;
        }

        public int getBooks_count() {
            return books_count;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setIsChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }
    }



}
