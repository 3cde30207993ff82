package org.galbetec.ihm.ftp;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import org.galbetec.util.FreeNavService;
import org.galbetec.util.IOUtil;

import sun.awt.shell.ShellFolder;

/**
 * Tree node over local files. The root holds a non-File object and is displayed as "Poste de
 * Travail".
 */
public class LocalFileTreeNode extends FileSystemTreeNode{

	public static final long serialVersionUID = 1L;

	
	public LocalFileTreeNode(Object data){
		super(data);
	}

    /**
     * A node is a leaf only when it holds a regular file; floppy drives never are.
     *
     * @return true if this node is a leaf
     */
	@Override
    public boolean isLeaf(){

        boolean leaf = false;
        
        if (getUserObject() instanceof File) {
            
        	File file = ((File)getUserObject());
        	// Floppy drives are never leaves, so their contents are not checked just to draw the
        	// tree.
        	if (FileSystemView.getFileSystemView().isFloppyDrive(file))
        			leaf = false;
        	else
        		leaf = file.isFile();
        }
        
        return leaf;
    }
	    
	@Override
	public String getFileSystemPath() {
        
        Object userObject = getUserObject();
        
        if (userObject instanceof File) {
            return ((File)userObject).getAbsolutePath();
        }

        return "";
    }


	@Override
	protected void defineChildNodes() {
        areChildrenDefined = true;
        
        try {
        	FreeNavService service = new FreeNavService();
        	String path = getFileSystemPath();
        	List dirs = service.getDirectory(path);
        	
            for (int i = 0; i < dirs.size(); i++) {
            	// At the root (empty path), drives whose system icon cannot be obtained are
            	// skipped.
            	if(path.equals("") && getIcon((File)dirs.get(i))==null) //Only add the directory if we are browsing deeper or if the icon can be retrieved
            		continue;
                add(new LocalFileTreeNode(dirs.get(i)));
            }

            List files = service.getMediaFile(path);
            for (int i = 0; i < files.size(); i++) {
                add(new LocalFileTreeNode(files.get(i)));
            }
            
        } catch (Exception e) {
            return; //TODO ERROR
        }
    }

	String name = null;
	@Override
	public String getText() {
		// The name is computed once and then cached.
		if (name==null) {
			FreeNavService service = new FreeNavService();

			Object userObject = getUserObject();
			if (userObject instanceof File) {
				File file = (File)userObject;
				if (file.getParentFile() == null){
					// Current item is a root drive on the computer
					if(FileSystemView.getFileSystemView().isFloppyDrive(file))
						name = file.getAbsolutePath();
					else{
						name = service.getDisplayString(file);
						// Display drive label "(C:)" instead of the more generic "Disque Local"
						if (name.equals("") || name.startsWith("Disque local"))
							name = file.getAbsolutePath();
					}
				}else
					// Returns the file name
					name = file.getName();
			}else{
				name = "Poste de Travail";// En français dans le texte!
			}		
		}
		return name;
	}

	Icon icon = null;
	@Override
	public Icon getIcon() {
		if (icon == null) {
			Object userObject = getUserObject();

			if (userObject instanceof File) {
				icon = getIcon((File)userObject);
			}
			// Falls back to unknown.gif. The result is cached, so the lookup runs only once per
			// node.
			if (icon == null)
				icon = new ImageIcon(IOUtil.getRessourceFilePath("/images/unknown.gif"));
		}
		
		return icon;
	}
	
	private Icon getIcon(File file){
		Icon icon = null;
		try{
			// Used as a check: the exceptions caught here make this method return null instead of
			// an icon.
			ShellFolder.getShellFolder(file);
			icon = FileSystemView.getFileSystemView().getSystemIcon(file);
		}catch(FileNotFoundException e){
			/*NOOP*/
		}catch(InternalError e){
			/*NOOP*/
		}
		return icon;
	}

}
