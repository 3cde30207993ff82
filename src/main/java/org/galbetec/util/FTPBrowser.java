/*
 * Wraps an Apache Commons Net FTPClient for browsing and transferring files on an FTP server.
 * login must come first, since it creates the connection that every other method uses; it
 * connects, authenticates, switches to passive mode and remembers host and credentials for
 * getServerPath. The listing helpers filter the server's listing into plain files or directories,
 * and the stream methods set binary mode before each transfer. A static instance built from HPConf
 * settings is logged in lazily, shared through getFBFTPBrowser and dropped with clearFBFTPBrowser.
 */
package org.galbetec.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.Vector;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class FTPBrowser 
{
	FTPClient connection;
	private String host;
	private String login;
	private String pwd;


	public void login( String host, String login, String pwd ) throws IOException, SocketException
	{
		// Uses the standard FTP control port 21.
		login( host, 21, login, pwd );
	}
	
	public void login( String host, int port, String login, String pwd ) throws IOException, SocketException, LoginException
	{
		connection = new FTPClient();
		connection.connect( host, port );
		
		System.out.println("FTPBrowser connection replyCode : "+connection.getReplyCode() );    		

		// FTPClient.login returns false when the server refuses the credentials; the server's
		// reply text is added to the exception message.
		boolean logged = connection.login( login, pwd );
		
	    if ( !logged )
	    {
	    	throw new LoginException( "Erreur de login (mauvais password ?)\n"+connection.getReplyString() );
	    }	    

		// Passive mode has the client open each data connection to the server instead of waiting
		// for one.
		connection.enterLocalPassiveMode();
	
		// Stored only after a successful login, so getServerPath reflects the last working
		// session.
		this.host = host;
		this.login = login;
		this.pwd = pwd;
		
	}

	public void close() throws IOException
	{
		if ( connection != null )
		{
			connection.disconnect(); 
		}
	}

	public String getServerPath()
	{
		return "ftp://" + login + ":" + pwd +"@"+host;
	}
	
	public FTPFile[] list( String dir ) throws IOException
	{
		return connection.listFiles( dir );
		
	}
	public Vector<FTPFile> listFTPDirectories( String dir ) throws IOException
	{
		FTPFile[] files =  list( dir );
		
		Vector<FTPFile> dirs = new Vector<FTPFile>();
		// The "." and ".." entries that some servers list are left out.
		for ( int i = 0; files != null && i < files.length; i++ )
		{
			if ( files[i].isDirectory() )
			{
					if ( ( !files[i].getName().equals( "." ) )
							&& ( !files[i].getName().equals( ".." ) ) )
					{			
						dirs.add( files[i] );
					}
			}
		}
		
		return dirs;
	}

	public Vector<FTPFile> listFTPFiles( String dir ) throws IOException
	{
		FTPFile[] files =  list( dir );
		
		Vector<FTPFile> plainFiles = new Vector<FTPFile>();
		for ( int i = 0; files != null && i < files.length; i++ )
		{
			if ( files[i].isFile() )
			{
				plainFiles.add( files[i] );
			}
		}
		
		return plainFiles;
	}
	
	public Vector<String> listFiles( String dir ) throws IOException
	{
		Vector<String> rtrnfiles = new Vector<String>();
		
		FTPFile[] files =  list( dir );
		for( int i = 0; i < files.length; i++ )
		{
			if ( files[i].isFile() )
			{
				rtrnfiles.add( files[i].getName() );
			}
		}
		return rtrnfiles;
	}
	public Vector<String> listDirectories( String dir ) throws IOException
	{
		Vector<String> rtrnfiles = new Vector<String>();
		
		FTPFile[] files =  list( dir );
		for( int i = 0; i < files.length; i++ )
		{
			if ( files[i].isDirectory() )
			{
				if ( ( !files[i].getName().equals( "." ) )
					&& ( !files[i].getName().equals( ".." ) ) )
				{			
					rtrnfiles.add( files[i].getName() );
				}
			}
		}
		return rtrnfiles;
	}    
	public long getFileSize( String file ) throws IOException
	{
		int idx = file.lastIndexOf( "/" );
		// Splits at the last '/': "video/a.avi" gives dir "video" and name "a.avi", while a bare
		// "a.avi" lists dir "".
		String fileName = (idx != -1 ? file.substring( idx + 1, file.length() ) : file );
		String dir = (idx != -1 ? file.substring( 0, idx ) : "" );
		return getFileSize( dir, fileName );
	}	    
	public long getFileSize( String dir, String file ) throws IOException
	{
		FTPFile[] files =  list( dir );
		
		for( int i = 0; i < files.length; i++ )
		{
			if ( files[i].isFile() )
			{
				if ( files[i].getName().equals( file ) )
				{
					return files[i].getSize();
				}
			}
		}
		
		// -1 means no plain file with that name was found in the listing.
		return -1;
	}    
	    
	public InputStream getInputStream( String file ) throws IOException
	{	
		connection.setFileType( FTP.BINARY_FILE_TYPE );    
		// Per Commons Net, the caller must close the returned stream and then call
		// completePendingCommand before sending another command; null comes back if the transfer
		// could not start.
		return connection.retrieveFileStream( file );
	}

	public OutputStream getOutputStream( String file ) throws IOException
	{		
		connection.setFileType( FTP.BINARY_FILE_TYPE );    		
		// Same rule as getInputStream: close the stream, then call completePendingCommand to
		// finish the upload.
		return connection.storeFileStream( file );
	}

	public boolean completePendingCommand() throws IOException
	{		
		return connection.completePendingCommand();
	}
	
	public void rename( String src, String target ) throws IOException
	{
		connection.rename( src, target );
	} 
	public void makeDirectory( String parent, String newDir ) throws IOException
	{
		
		connection.makeDirectory( parent + "/" + newDir );
	} 
	public void deleteFile( String file ) throws IOException
	{
		connection.deleteFile( file );
	}	    
	public void deleteDir( String file ) throws IOException
	{		
		connection.removeDirectory( file );
	}
	
	public static void main(String[] args) throws Exception 
	{
		// Prints all JVM system properties.
		System.getProperties().list( System.out );
	
	}

/**
 * Extends IOException, so callers catching IOException, getFBFTPBrowser included, also handle a
 * refused login.
 */
public static class LoginException extends IOException
	{

	public static final long serialVersionUID = 1L;


		public LoginException()
		{
		}
		public LoginException(String s)
		{
			super( s );
		}
	}
	
	// Accesseur vers le FTP de la freebox
static FTPBrowser fbftp = null;
/**
 * Created and logged in on the first call, then shared; a failed login is closed and not kept, so
 * the next call tries again. The login name is fixed, while the host and password come from
 * HPConf.
 */
public static FTPBrowser getFBFTPBrowser() throws IOException, SocketException
{
		if ( fbftp == null )
		{
			fbftp = new FTPBrowser();
			try
			{
				fbftp.login( HPConf.getString(HPConf.FTP_HOST), "freebox", HPConf.getString(HPConf.FTP_PASSWD) );
			}
			catch ( IOException e )
			{
				// Disconnects and clears the half-built instance so the next call starts over.
				clearFBFTPBrowser();
				throw e;
			}
		}
		return fbftp;
}

public static void clearFBFTPBrowser()
{
		if ( fbftp != null )
		{
			try 
			{
				fbftp.close();	
			} 
			catch (Exception e) 
			{
				System.out.println("Error clos FTP connection.");
			}
			// Cleared even when close fails, so getFBFTPBrowser then builds a fresh connection.
			fbftp = null;
		}
}
	   
}
