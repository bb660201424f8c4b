/*
 * Names the bookmark columns; each constant's toString is the column name used in SQL.
 */
package co.fendezo.urdulibrary.dal;

enum tblBooksmarksCols {
	nContentId, nTitleId
}
