package org.galbetec.ihm.ftp;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Base tree node that lists its children lazily, on the first getChildCount.
 */
public abstract class FileSystemTreeNode extends DefaultMutableTreeNode{

	private static final long serialVersionUID = 1L;
    boolean areChildrenDefined = false;

	
	public FileSystemTreeNode(Object data){
		super(data);
	}

    /**
     * Forces a fresh listing on the next getChildCount.
     */
    public void reset() {
        removeAllChildren();
        areChildrenDefined = false;
    }


    @Override
    public int getChildCount(){
        // Subclasses must set areChildrenDefined in defineChildNodes, or the listing repeats on
        // every call.
        if (!areChildrenDefined) {
        	defineChildNodes();
        }
        return super.getChildCount();
    }
    
    
    public String toString() {
    	return getFileSystemPath();
    }
    
    
	/**
	 * Builds a valid Path from the root 
	 * by inspecting the userObject value at the current node and getting the parents up to the root  
	 * @return the complete path
	 */
    public abstract String getFileSystemPath();

	/**
	 * Fill the current node with the child result of the service
	 * The service may be either on the FTP or locally depending on the model instance used for the creation
	 */
    protected abstract void defineChildNodes();
       
	/**
	 * Return the equivalent Value from the userObject to be displayed on screen
	 * @return the value displayed in the JTree
	 */
    public abstract String getText();
    
	/**
	 * return the specific icon depending on the type of element handle by the row
	 * @return the icon corresponding to the type of file, or the default if no icon can be retrieved
	 */
    public abstract Icon getIcon();
    
}
