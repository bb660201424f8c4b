/*
 * Column names for a title section table, used by name through toString.
 */
package co.fendezo.urdulibrary.dal;

enum tblTitleSectionCols
{
	nId,
	nMainSectionId,
	strTitle,
	strDescription,
	strType,
	strTag1,
	strTag2,
	strTag3,
	strReference,
	bIsPurchased,
	bIsPaid,
	nPrice,
	strUserContentKey,
	strStoreId,
	bIsDownloaded,
	nNoOfDownloads,
	nNoOfViews,
	bIsLiked,
	strWriter,
	strYear,
	dtAddDate,
	bIsSyncComplete,
	nNoOfLikes,
	nLastReadPosition,
	bIsViewed,
	strSize
}
