/*
 * One tag search result, joining tag, content and title section fields.
 */
package co.fendezo.urdulibrary.dal;

public class tblTagsDataObject 
{
	public int nId;
	public int nContentId;
	public int nTitleId;
	public String strTagTitle;
	public String strContentTitle;
	public String strType;
}
