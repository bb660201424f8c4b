/*
 * Holds a content file's local path, user content key and FTP login fields, with no behavior.
 */
package co.fendezo.urdulibrary.dal;

public class tblContentDataObject {

	public String strFilePath;	
	public String strUserContentKey;
	
	// ftp values
	public String strFtpAddress;
	public String strUsername;
	public String strPassword;
}
