package org.galbetec.ihm.ftp;

import java.io.File;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

import org.apache.commons.net.ftp.FTPFile;
import org.galbetec.util.FTPBrowser;
import org.galbetec.util.IOUtil;

/**
 * Tree node over an FTP listing. The root holds the FTPBrowser, and every other node holds an
 * FTPFile.
 */
public class FTPFileTreeNode extends FileSystemTreeNode{



	public static final long serialVersionUID = 1L;
        
	public FTPFileTreeNode(Object data){
		super(data);
	}

    /**
     * A node is a leaf only when it holds a regular FTP file.
     *
     * @return true if this node is a leaf
     */
	@Override
    public boolean isLeaf(){
		
    	// Directories and the root are never leaves, so the tree lets them expand, which triggers
    	// a listing.
    	if (getUserObject() instanceof FTPFile) {
    		FTPFile file = (FTPFile)getUserObject();
    		if (file.isFile())
    			return true;
    	}
    	return false;
    }
    
    
	@Override
	public String getFileSystemPath() {
        
        Object userObject = getUserObject();
        
        // The root contributes an empty string. Its child "Video" gives "/Video", and a file
        // inside it gives "/Video/a.avi".
        if (userObject instanceof FTPBrowser) {
            return "";
        }
        
        if (userObject instanceof FTPFile) {
            // Recurses up to the root, so every ancestor must be an FTPFileTreeNode.
            FTPFileTreeNode parent = (FTPFileTreeNode)getParent();
            return parent.getFileSystemPath() + "/" + ((FTPFile)userObject).getName();
        }
        
        return "";
    }
	    
	/**
	 * Get a reference on the FTP Service from the grandFather of this node.
	 * @return the FTP reference on the freebox
	 */
	public FTPBrowser getFTPBrowser() {
		// Element 0 of the path is the tree root, which must hold the FTPBrowser.
		FTPFileTreeNode topNode = (FTPFileTreeNode)getPath()[0];												// get file system root node
		return (FTPBrowser)topNode.getUserObject();												// return FTPBrowser
	}
	

	@Override
	protected void defineChildNodes(){
        // Set before listing, so a failed listing is not retried on every getChildCount; reset()
        // clears it.
        areChildrenDefined = true;

        FTPBrowser browser = getFTPBrowser();
        try {
            Vector dirs = browser.listFTPDirectories(getFileSystemPath());
            
            // Directories are added before files, so they appear first.
            for (int i = 0; i < dirs.size(); i++)
                add(new FTPFileTreeNode(dirs.get(i)));

            Vector files = browser.listFTPFiles(getFileSystemPath());
            for (int i = 0; i < files.size(); i++)
                add(new FTPFileTreeNode(files.get(i)));
            
        } catch (Exception e) {
            return; //TODO ERRORS
        }
    }
    
    
    public void setName(String name){
    	Object userObject = getUserObject();
        
        if (userObject instanceof FTPFile) {
        	((FTPFile)userObject).setName(name);
        }
        
    }
    
	@Override
	public String getText() {

        String name = null;
        Object userObject = getUserObject();
        if (userObject instanceof FTPBrowser) {
            name = "FreeBoxHD";
        }
        else {
            name = ((FTPFile)userObject).getName();
        }

        return name;
    }
	
	Icon icon = null;
	@Override
	public Icon getIcon() {
        
    	if (icon == null) {
    		try {
                Object userObject = getUserObject();
                
                if (userObject instanceof FTPBrowser) {
                	return null;
                }else{
                	FTPFile file = (FTPFile)userObject;
                	// The icon comes from a temporary file or directory with the same name in the
                	// temp dir, deleted afterwards only if this call created it. On any exception
                	// the icon stays null and the next call tries again.
                	File f = new File(System.getProperty("java.io.tmpdir"),new File(file.getName()).getName());
                	boolean created = false;
                	
                	//Dirty way to get system icon
                	if(file.isDirectory()){
                		// Top-level directories borrow the icon of C:\ on Windows, or of the home
                		// directory elsewhere.
                		if(((FTPFileTreeNode) getParent()).getUserObject() instanceof FTPBrowser){
                        	File tmpFile = null;
                			if(IOUtil.isWin()){
                				tmpFile = new File("c:\\");	
                			}else{
                				tmpFile = new File(System.getProperty("user.home"));
                			}
                			if(tmpFile.exists()){
                				icon = FileSystemView.getFileSystemView().getSystemIcon(tmpFile);
                				return icon;
                			}
                		}else{
                			created = f.mkdir();
                		}
                	}else
                		created = f.createNewFile();
                	if(f.exists()){
                    	icon = FileSystemView.getFileSystemView().getSystemIcon(f);
                    	if(created)
                    		f.delete();
                	}
                }
                
    		} catch(Exception e) {
    		}
    	}
    	
    	return icon;
    }


	@Override
	public String toString(){
		return getFileSystemPath();
	}
    public boolean canRename(){
    	// Direct children of the root and paths ending in /Video or /Enregistrements cannot be
    	// renamed.
    	return (!(((FTPFileTreeNode) getParent()).getUserObject() instanceof FTPBrowser)&& 
				!getFileSystemPath().endsWith("/Video")&&
				!getFileSystemPath().endsWith("/Enregistrements")
				);
    }
}
