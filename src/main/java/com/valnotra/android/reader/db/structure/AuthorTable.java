/*
 * Plain holder for one author row; ids default to -1 and text fields to empty.
 */
package com.valnotra.android.reader.db.structure;

public class AuthorTable {

    public int authorColID = -1;
    public int authorID = -1;
    public String authorName = "";
    public String authorBornOn = "";
    public String authorDiedOn = "";
    public int authorBookID = -1;
}
