/*
 * Column names for tblUserSettings in create-statement order: key, then value.
 */
package co.fendezo.urdulibrary.dal;

enum tblUserSettingsCols
{
	strKey,
	strValue
}
