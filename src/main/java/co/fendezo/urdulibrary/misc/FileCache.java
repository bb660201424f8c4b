/*
 * Shows content images from a folder per title section under Global.strAppDataDir, and fetches
 * missing images from an FTP server in the background. loadImage and getImgPath build the path
 * strAppDataDir + nTitleSectionId + "/" + strFileName. When that file is absent, loadImage starts
 * a downloadFile task. The task gets the FTP host, credentials and remote path from the
 * DownloadContentParams SOAP service and downloads through FtpAndroidClient. It reads the content,
 * folder and target file from the outer fields and reports the outcome to the Context, which must
 * implement IDataImportResponse.
 */
package co.fendezo.urdulibrary.misc;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import co.fendezo.urdulibrary.dal.tblContentDataObject;
import co.fendezo.urdulibrary.dal.tblContents;

import java.io.File;
import java.util.Dictionary;
import java.util.Hashtable;

import org.apache.commons.net.ftp.FTP;
import org.ksoap2.serialization.SoapObject;

public class FileCache
{
	Context context;
	tblContents content;
	ImageView imgView;
	String strFileDir;
	String strFilePath;
	File fileDir, fileImage;
	ProgressDialog progress;
	
    public FileCache(Context context)
    {
    	this.context = context;
    	// mkdir creates only the last folder, so the parent of strAppDataDir must already exist.
    	File file = new File(Global.strAppDataDir);
        
        if(!file.exists())
        {
        	file.mkdir();
        }
    }
    
    public FileCache()
    {
    	
    }
    
    public void loadImage(ImageView img, tblContents content)
    {
    	imgView = img;
    	this.content = content;
    	// Example: nTitleSectionId 7 and strFileName cover.jpg give strAppDataDir + "7/cover.jpg".
    	strFileDir = Global.strAppDataDir + String.valueOf(content.nTitleSectionId) + "/";
    	strFilePath = strFileDir + content.strFileName; 
    	fileImage = new File(strFilePath);
    	if(fileImage.exists())
    	{
    		Uri imgUri = Uri.fromFile(fileImage);
    		Log.i("uri", imgUri.getPath());
    		imgView.setImageURI(imgUri);
    	}
    	else
    	{
    		// A downloaded image is not set on imgView; instead the Context's callback gets the
    		// result. Calling loadImage again before the task ends changes the fields the task
    		// reads.
    		new downloadFile().execute();
    	}
    }
    
    public String getImgPath(tblContents content)
    {
    	this.content = content;
    	strFileDir = Global.strAppDataDir + String.valueOf(content.nTitleSectionId) + "/";
    	strFilePath = strFileDir + content.strFileName;
    	return strFilePath;
    }
    
	private class downloadFile extends AsyncTask<Object, String, String> 
	{
		boolean success = false;
		@Override
		protected void onPreExecute()
		{
		}
		
		@Override
		protected String doInBackground(Object... args) 
		{
			try
			{
				if(content != null)
				{
					tblContentDataObject dataObject = getContentObject(content.nId, "");
					
					// An empty FTP address from the service skips the download and leaves success
					// false.
					if(!dataObject.strFtpAddress.equals(""))
					{
						String strLocation = dataObject.strFilePath;
						
						fileDir = new File(strFileDir);
				        
				        if(!fileDir.exists())
				        {
				        	// mkdirs also creates missing parents. The .nomedia file is created
				        	// only with a new folder and keeps its images out of the media
				        	// scanner.
				        	fileDir.mkdirs();
				        	File file = new File(fileDir, ".nomedia");
				        	file.createNewFile();
				        }
				        
				        FtpAndroidClient ftpClient = new FtpAndroidClient();
						ftpClient.strFTPPATH = dataObject.strFtpAddress;
						ftpClient.strUSERNAME = dataObject.strUsername;
						ftpClient.strPASSWORD = dataObject.strPassword;
						
				        if(ftpClient.ftpConnect(dataObject.strFtpAddress, dataObject.strUsername, dataObject.strPassword, FTP.DEFAULT_PORT, "FileCache"))
				        {
				        	if(ftpClient.ftpDownload(strLocation, fileImage.getAbsolutePath()))
				            {
				            	success = true;
				            }
				            else
				            {
				            	Log.i("ftp", "content download problem");
				            }
				        	ftpClient.ftpDisconnect();
				        }
				        else
				        {
				        	Log.i("ftp", "unable to connect");
				        }
					}
				}
			} 
			catch (Exception e)
			{
				// Any exception is printed and leaves success false, and onPostExecute goes by
				// that flag, not by the returned string.
				e.printStackTrace();
			}
			return "Success";
		}
		
		private tblContentDataObject getContentObject(int contentId, String strUsername)
		{
			Dictionary<String, String> dicParams = new Hashtable<String, String>();
			dicParams.put("ContentId", String.valueOf(contentId));
			dicParams.put("Username", strUsername);

			SoapObject outputObject = Global.callService("DownloadContentParams", dicParams);
			tblContentDataObject dataObject = new tblContentDataObject();

			if(outputObject != null)
			{
				// Only the first property of the response is read, as an object holding the five
				// FTP fields. With a null response the object keeps its default fields.
				SoapObject item = (SoapObject) outputObject.getProperty(0);
				dataObject.strUsername = item.getProperty("strUsername").toString();
				dataObject.strPassword = item.getProperty("strPassword").toString();
				dataObject.strFtpAddress = item.getProperty("strFtpAddress").toString();
				dataObject.strUserContentKey = item.getProperty("strUserContentKey").toString();
				dataObject.strFilePath = item.getProperty("strFilePath").toString();
			}

			return dataObject;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			// Both outcomes call callbackDownloadCompleteSuccess, and the "downloadsingle" entry,
			// "1" or "0", tells them apart.
			IDataImportResponse delegator = (IDataImportResponse) context;
			Dictionary<String, String> response = new Hashtable<String, String>();
			if(success)
			{
				Uri imgUri = Uri.fromFile(fileImage);
				Log.i("uri", imgUri.getPath());
				response.put("downloadsingle", "1");
				delegator.callbackDownloadCompleteSuccess(response);
			}
			else
			{
				response.put("downloadsingle", "0");
				delegator.callbackDownloadCompleteSuccess(response);
			}
		}
	}
    
    public void clear()
    {
        File dirFiles = new File(Global.strAppDataDir);

        // The data folder itself is kept; only its entries are removed.
        if(dirFiles.exists() && dirFiles.list().length > 0)
		{
		    for(String strFileName : dirFiles.list())
     		{
		        //Delete the Directories Content and Files Content from the Source File Folder
		    	deleteFiles(new File(Global.strAppDataDir + strFileName));
		    }
        }
    }

    public void deleteFiles(File f)
    {
    	//check if its a directory
    	if(f.isDirectory() && f.listFiles().length > 0)
        {
        	for(String strPath : f.list())
   		    {
        		File inputFile = new File(f.getAbsolutePath() + "/" + strPath);
	       		if(inputFile.isDirectory() && inputFile.listFiles().length > 0)
	       		{               		
	       			deleteFiles(inputFile);              				
	       		}
	       		inputFile.delete();
   		    }
        }
    	f.delete();
    }

}
