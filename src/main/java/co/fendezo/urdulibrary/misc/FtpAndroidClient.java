/*
 * Wraps one Apache Commons Net FTPClient held in mFTPClient and turns library exceptions into
 * false or null returns with a log line. ftpConnect must be called first, because it creates that
 * client; the other methods use its connection, and ftpDisconnect logs out and closes it.
 * strFTPPATH, strUSERNAME and strPASSWORD are set by callers but are not read by these methods.
 */
package co.fendezo.urdulibrary.misc;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpAndroidClient
{
	public FTPClient mFTPClient = null;
	public String TAG = "MYTAG";
	public String strFTPPATH = "";
	public String strUSERNAME = "";
	public String strPASSWORD = "";

	public boolean ftpConnect(String host, String username, String password, int port, String strCaller)
	{
		try
		{
			Log.i("lapp ftp connect", "connectiong ftp on " + strCaller);
			mFTPClient = new FTPClient();
			// connecting to the host
			mFTPClient.connect(host, port);

			// now check the reply code, if positive mean connection success
			if(FTPReply.isPositiveCompletion(mFTPClient.getReplyCode()))
			{
				// login using username & password
				boolean status = mFTPClient.login(username, password);

				// Binary type keeps file bytes unchanged. Passive mode makes the client open the
				// data connections.
				mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
				mFTPClient.enterLocalPassiveMode();

				return status;
			}
		}
		catch(Exception e)
		{
			Log.d(TAG, "Error: could not connect to host " + host);
		}
		return false;
	}

	/**
	 * Unlike the other methods, this one passes IOException on to the caller.
	 */
	public boolean checkFileExists(String filePath) throws IOException
	{
		// The check starts a download of the file; a null stream or a FILE_UNAVAILABLE reply
		// counts as missing.
		InputStream inputStream = mFTPClient.retrieveFileStream(filePath);
		int returnCode = mFTPClient.getReplyCode();
		if(inputStream == null || returnCode == FTPReply.FILE_UNAVAILABLE)
		{
			return false;
		}
		// finish the transfer so the connection can carry the next command
		inputStream.close();
		mFTPClient.completePendingCommand();
		return true;
	}

	public boolean ftpDisconnect()
	{
		try
		{
			mFTPClient.logout();
			mFTPClient.disconnect();
			return true;
		}
		catch(Exception e)
		{
			Log.d(TAG, "Error occurred while disconnecting from ftp server.");
		}

		return false;
	}

	public String ftpGetCurrentWorkingDirectory()
	{
		try
		{
			return mFTPClient.printWorkingDirectory();
		}
		catch(Exception e)
		{
			Log.d(TAG, "Error: could not get current working directory.");
		}

		return null;
	}

	public boolean ftpChangeDirectory(String directory_path)
	{
		try
		{
			return mFTPClient.changeWorkingDirectory(directory_path);
		}
		catch(Exception e)
		{
			Log.d(TAG, "Error: could not change directory to " + directory_path);
		}

		return false;
	}

	public void ftpPrintFilesList(String dir_path)
	{
		try
		{
			FTPFile[] files = mFTPClient.listFiles(dir_path);
			int length = files.length;
			for(int i = 0; i < length; i++)
			{
				String name = files[i].getName();
				boolean isFile = files[i].isFile();

				if(isFile)
				{
					Log.i(TAG, "File : " + name);
				}
				else
				{
					Log.i(TAG, "Directory : " + name);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean ftpMakeDirectory(String new_dir_path)
	{
		try
		{
			return mFTPClient.makeDirectory(new_dir_path);
		}
		catch(Exception e)
		{
			Log.d(TAG, "Error: could not create new directory named " + new_dir_path);
		}
		return false;
	}

	public boolean ftpRemoveDirectory(String dir_path)
	{
		try
		{
			return mFTPClient.removeDirectory(dir_path);
		}
		catch(Exception e)
		{
			Log.d(TAG, "Error: could not remove directory named " + dir_path);
		}
		return false;
	}

	public FTPFile[] listFiles()
	{
		try
		{
			// Lists the current working directory; null means an exception occurred.
			return mFTPClient.listFiles();

		}
		catch(Exception e)
		{
		}

		return null;
	}

	public boolean setFtpWorkingDirectory(String dirpath)
	{
		try
		{
			// The server's answer to the change is not checked, so a refused directory still
			// returns true; only an exception gives false.
			mFTPClient.changeWorkingDirectory(dirpath);
		}
		catch(Exception e)
		{
			return false;
		}

		return true;
	}

	public boolean ftpRemoveFile(String filePath)
	{
		try
		{
			return mFTPClient.deleteFile(filePath);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	public boolean ftpRenameFile(String from, String to)
	{
		try
		{
			return mFTPClient.rename(from, to);
		}
		catch(Exception e)
		{
			Log.d(TAG, "Could not rename file: " + from + " to: " + to);
		}
		return false;
	}

	public boolean ftpDownload(String remoteFile, String localPath)
	{
		boolean status = false;
		FileOutputStream output = null;
		try
		{
			output = new FileOutputStream(localPath);
			// retrieveFile writes the remote file into localPath and returns whether the transfer
			// completed.
			status = mFTPClient.retrieveFile(remoteFile, output);
			output.close();
			// a failed transfer leaves no file that would later count as downloaded
			if(!status) new File(localPath).delete();
			return status;
		}
		catch(Exception e)
		{
			Log.d(TAG, e.toString());
			// On an exception the partial file is removed, but only if the stream was opened.
			if(output != null)
			{
				try { output.close(); } catch(IOException ex) { }
				new File(localPath).delete();
			}
		}
		return status;
	}

	public boolean enterPassiveMode()
	{
		try
		{
			mFTPClient.enterLocalPassiveMode();
		}
		catch(Exception e)
		{
			return false;
		}
		return true;
	}

	public boolean ftpUpload(String src_path, String file_name, String file_count)
	{
		boolean status = false;
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(src_path);
			// file_count must parse as an integer; otherwise the exception path returns false
			// before any transfer.
			Integer.parseInt(file_count);
			// The file goes to the server root under file_name, whatever the working directory is.
			status = mFTPClient.storeFile("/" + file_name, in);
			in.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.d(TAG, "upload failed");
			if(in != null) try { in.close(); } catch(IOException ex) { }
		}
		return status;
	}
}
