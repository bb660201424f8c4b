/*
 * Column names for tblUserInfo, in the same order as its create statement.
 */
package co.fendezo.urdulibrary.dal;

enum tblUserInfoCols
{
	nId,
	strUserName,
	strPassword,
	bIsOAuth,
	strType,
	strFirstName,
	strLastName,
	strImage,
	strToken,
	strEmail,
	strFBId
}
