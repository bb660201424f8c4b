/*
 * Names the main section table's columns; each constant's name is used as the column name.
 */
package co.fendezo.urdulibrary.dal;

enum tblMainSectionCols {
    nId,
    strTitle,
    strDescription,
    strReference,
    strTag1,
    strTag2,
    strTag3,
    strType
}
