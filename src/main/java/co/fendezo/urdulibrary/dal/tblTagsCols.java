/*
 * Column names for tblTags, turned into SQL column names through toString.
 */
package co.fendezo.urdulibrary.dal;

enum tblTagsCols
{
	nId,
	strTitle,
	nContentId
}
