/*
 * Plain holder for one category row and its subject lists; ids default to -1 and text fields to
 * empty.
 */
package com.valnotra.android.reader.db.structure;

public class CategoryTable {

    public int categoryColID = -1;
    public int categoryID = -1;
    public String categoryName = "";
    public String categoryTerm = "";
    public String categoryDCSubjects = "";
    public String categoryLCCSubjects = "";
    public int categoryBookID = -1;
}
