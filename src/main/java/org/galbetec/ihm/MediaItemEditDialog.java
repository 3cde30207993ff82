/*
 * Shows a two-column sheet for one or more media items and lets the user edit it in place: each
 * row has a property label and the value shared by all the items. edit asks getTableModel to
 * choose, from the first item's runtime type, the row labels, the getter and setter names, and a
 * per-row file-filter array, needsPathChoice. It then installs a renderer and an editor that share
 * that array and shows the dialog. Edits reach the model through updateRow, or through the table's
 * normal stop-editing path. doOK ends any open edit, checks the title and the path, and then has
 * the model write pending values into every item.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

import org.galbetec.data.Film;
import org.galbetec.data.MediaItem;
import org.galbetec.data.Music;
import org.galbetec.data.Photo;
import org.galbetec.data.TeleSite;
import org.galbetec.data.WEBClip;
import org.galbetec.data.WEBRadio;
import org.galbetec.data.WEBTV;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.data.XMLChannel;
import org.galbetec.util.AttributeWithMultipleChoice;
import org.galbetec.util.HPConf;

public class MediaItemEditDialog extends GenericDialog 
{
	/**
	 * Filter codes stored per row in needsPathChoice and passed to MediaItemFileChooser, where a
	 * switch reads a single code at a time. A row that gets no file button holds -1.
	 */
	final static public int EXTENSION_FILTER_ABSENT=0;
	final static public int EXTENSION_FILTER_BY_MEDIA_ITEM=1;
	final static public int EXTENSION_FILTER_BY_MUSIC=2;
	final static public int EXTENSION_FILTER_BY_PICTURE=4;
	final static public int EXTENSION_FILTER_BY_VIDEO=8;
	final static public int NO_SELECT_DIALOG=-1;
	public static final long				serialVersionUID	= 1L;
	/**
	 * Applied to every row so that the renderer's and the editor's panels, whose button is 20
	 * pixels high, fit the row.
	 */
	public final int						rowHeight			= 20;
	/**
	 * Set by getTableModel to the first item. MediaItemFileChooser reads it to turn
	 * EXTENSION_FILTER_BY_MEDIA_ITEM into the music, video or picture filter.
	 */
	public MediaItem						edited				= null;
	/*
	 * Objets système
	 */
    JTable editTable;

    /**
     * Constructeur de la boite de dialogue indiquant sa fenêtre parente
     */
    public MediaItemEditDialog( Frame parent)
    {
        super(parent,true);
        this.setResizable(true);
        this.setFullModal(true);
    }
    
    /**
     * Builds only the empty table inside a 400x200 scroll pane. The model, the renderers and the
     * editor are attached later by edit, so editTable must exist before edit runs.
     */
    protected void initComponents(){
    	this.setTitle("Edition d'un média");
    	editTable=new JTable();
    	JScrollPane j=new JScrollPane(editTable);
    	j.setPreferredSize(new Dimension(400,200));
        this.getContentPane().add(j,  java.awt.BorderLayout.CENTER);
    }
    
    /**
     * items must not be empty, because getTableModel calls firstElement, which throws on an empty
     * Vector. create makes the path row writable, and returns whatever showDialog returns.
     */
    public int edit(Vector items,boolean create){
    	MediaItemEditTableModel dm=getTableModel(items,create);
    	editTable.setModel(dm);
        editTable.getColumnModel().getColumn(0).setPreferredWidth(100);
        editTable.getColumnModel().getColumn(0).setMaxWidth(100);
        // getTableModel has just replaced needsPathChoice, so the renderers and the editor built
        // here share the array for this item type. Only column 1 gets the editor, so column 0 can
        // never be edited.
        editTable.getColumnModel().getColumn(0).setCellRenderer(new MediaEditRenderer(this.needsPathChoice));
        editTable.getColumnModel().getColumn(1).setCellRenderer(new MediaEditRenderer(this.needsPathChoice));
        editTable.getColumnModel().getColumn(1).setCellEditor(new SimpleClickTableCellEditor(this, this.needsPathChoice));
        editTable.getTableHeader().setReorderingAllowed(false);
        editTable.setRowHeight(rowHeight);
        editTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        /*
         * Affichage de la boite de dialogue
         */
        return showDialog();
    }
    
    /**
     * Returns false without calling validate, so no item changes when the check fails.
     */
    public boolean doOK(){
    	// Stops an open edit first so the text still in the field reaches the model through
    	// setValueAt; otherwise the last typed value would be lost.
    	if (editTable.isEditing()){
    		editTable.getCellEditor().stopCellEditing();
    	}
    	MediaItemEditTableModel model=(MediaItemEditTableModel)editTable.getModel();
    	// Because && binds tighter than ||, a row that is multi-valued is exempt. For example, two
    	// items with different titles make isMultiValue true, so the empty string from getValue
    	// does not block OK.
    	if (!model.isMultiValue("getTitle") && model.getValue("getTitle").equals("")
    			|| !model.isMultiValue("getPath") && model.getValue("getPath").equals("")) {
    		JOptionPane.showMessageDialog(this,"Vous devez au moins saisir un titre et un chemin vers le média.");
    		return false;
    	}
    	model.validate();
    	return true;
    }
    
    /**
     * Holds one entry per row: -1 means no file button, and any other value is the filter code for
     * the chooser.
     */
    int[] needsPathChoice=null;

	/**
	 * The row layout comes from the first item only. The arrays built in each branch are parallel,
	 * and their index is the table row.
	 */
	MediaItemEditTableModel getTableModel( Vector items,boolean create){
		String [] titles=null,getters=null,setters=null;
		edited=(MediaItem)items.firstElement();
		if (edited instanceof Music){
			titles = new String[] { "Numéro", "Titre", "Genre", "Chemin",
					"Artiste", "Album", "Image" };
			getters = new String[] { "getNumber", "getTitle", "getGenre", "getPath",
					"getArtist", "getAlbum", "getIcon" };
			// When create is false the path setter is null, so the model makes the path row
			// read-only and validate never writes it.
			setters = new String[] { "setNumber", "setTitle", "setGenre", (create ? "setPath": null),
					"setArtist", "setAlbum", "setIcon" };
			// On creation the path row gets a file button filtered by the media type, and the
			// image row gets a picture filter.
			this.needsPathChoice=new int[]{-1,-1,-1,(create?EXTENSION_FILTER_BY_MEDIA_ITEM:-1),-1,-1,EXTENSION_FILTER_BY_PICTURE};
			}
		else if (edited instanceof Film){
			titles = new String[] { "Titre", "Genre", "Chemin", "Réalisateur",
					"Acteurs", "Résumé", "Affiche", "Date de sortie" };
			getters = new String[] { "getTitle", "getGenre", "getPath",
					"getDirector", "getCasting", "getSynopsis", "getAffiche", "getDate" };
			setters = new String[] { "setTitle", "setGenre", (create ? "setPath": null),
					"setDirector", "setCasting", "setSynopsis", "setAffiche", "setDate" };
			// The path row has index 2 here, and the poster row (index 6) gets the picture filter
			// even when editing.
			this.needsPathChoice=new int[]{-1,-1,(create?EXTENSION_FILTER_BY_MEDIA_ITEM:-1),-1,-1,-1,EXTENSION_FILTER_BY_PICTURE,-1};
			}
		else if (edited instanceof Photo){
			titles = new String[] { "Titre", "Genre", "Chemin", "Album" };
			getters = new String[] { "getTitle", "getGenre", "getPath", "getAlbum" };
			setters = new String[] { "setTitle", "setGenre", (create ? "setPath": null), "setAlbum" };
			// Photos have no image row, so only the path row can show a file button, and only on
			// creation.
			this.needsPathChoice=new int[]{-1,-1,(create?EXTENSION_FILTER_BY_MEDIA_ITEM:-1),-1};
		}
		else if (edited instanceof WEBClip){
			titles = new String[] { "Titre", "Genre", "Chemin", "Artiste", "Image" };
			getters = new String[] { "getTitle", "getGenre", "getPath",
					"getArtist", "getIcon" };
			// The path is writable on creation, but its needsPathChoice entry is -1, so it is
			// typed by hand with no file button; TeleSite, WEBTV, WEBRadio, WEBVideoStream and
			// XMLChannel do the same.
			setters = new String[] { "setTitle", "setGenre", (create ? "setPath": null),
					"setArtist", "setIcon" };
			this.needsPathChoice=new int[]{-1,-1,-1,-1,EXTENSION_FILTER_BY_PICTURE};}
		else if (edited instanceof TeleSite){
			titles = new String[] { "Titre", "Genre", "URL", "Image" };
			getters = new String[] { "getTitle", "getGenre", "getPath", "getIcon" };
			setters = new String[] { "setTitle", "setGenre", (create ? "setPath": null), "setIcon" };
			this.needsPathChoice=new int[]{-1,-1,-1,EXTENSION_FILTER_BY_PICTURE};}
		else if ( edited instanceof WEBTV){
			titles = new String[] { "Titre", "Genre", "Chemin", "Pays", "Image" };
			getters = new String[] { "getTitle", "getGenre", "getPath", "getCountry",
					"getIcon" };
			setters = new String[] { "setTitle", "setGenre", (create ? "setPath": null), "setCountry",
					"setIcon" };
			this.needsPathChoice=new int[]{-1,-1,-1,-1,EXTENSION_FILTER_BY_PICTURE};
			}
		else if (edited instanceof WEBRadio){
			titles = new String[] { "Titre", "Genre", "Chemin", "Pays", "Image", "Programme"};
			getters = new String[] { "getTitle", "getGenre", "getPath", "getCountry",
					"getIcon", "getProgrammURL" };
			setters = new String[] { "setTitle", "setGenre", (create ? "setPath": null), "setCountry",
					"setIcon", "setProgrammURL" };
			this.needsPathChoice=new int[]{-1,-1,-1,-1,EXTENSION_FILTER_BY_PICTURE,-1};}
		else if (edited instanceof WEBVideoStream){
			titles = new String[] { "Titre", "Genre", "Date", "Chemin", "Diffuseur", "Image" };
			getters = new String[] { "getTitle", "getGenre", "getLastDate", "getPath", 
					"getChannel", "getIcon" };
			setters = new String[] { "setTitle", "setGenre", "setLastDate", (create ? "setPath": null),
					"setChannel", "setIcon"};
			this.needsPathChoice=new int[]{-1,-1,-1,-1,-1,EXTENSION_FILTER_BY_PICTURE};}
		else if (edited instanceof XMLChannel){
			titles = new String[] { "Titre", "Diffuseur", "Genre", "Chemin", "Image" };
			getters = new String[] { "getTitle", "getBroadcast", "getGenre", "getPath", "getIcon" };
			setters = new String[] { "setTitle", "setBroadcast", "setGenre", (create ? "setPath": null),
					"setIcon" };
			this.needsPathChoice=new int[]{-1,-1,-1,-1,EXTENSION_FILTER_BY_PICTURE};}
		
		else { 
			titles = new String[] { "Titre", "Genre", "Chemin" };
			getters = new String[] { "getTitle", "getGenre", "getPath" };
			// For any other type, only the genre can change; the title and the path stay read-only
			// even when create is true.
			setters = new String[] { null, "setGenre", null };
			this.needsPathChoice=new int[]{-1,-1,-1};
		}
    	return new MediaItemEditTableModel(items, titles, getters, setters);
    }
   
    /**
     * Stores the value as the pending column-1 value of the row, which marks the row as changed so
     * the renderer draws it in bold.
     */
    public void updateRow(Object newPath,int row){
    	MediaItemEditTableModel model=(MediaItemEditTableModel)editTable.getModel();
    	model.setValueAt(newPath, row, 1);
    }
    
    
    /**
     * A single instance serves every row of column 1. Fields such as currentRow, multivalue,
     * valueContainer and combo describe only the row that is being edited now.
     */
    public static class SimpleClickTableCellEditor extends AbstractCellEditor implements TableCellEditor
    {
		public static final long	serialVersionUID	= 0L;
		HPTextField					component			= new HPTextField();
		JComboBox					combo				= null;
		JButton						bouton				= new JButton();
		MediaItemEditDialog         parent = null;
		/**
		 * Holds the text field for String values and the AttributeWithMultipleChoice itself for
		 * choices; getCellEditorValue picks what to return by its type.
		 */
		Object valueContainer=null;
		/**
		 * Set by any key press, a combo choice or a chosen file; lets getCellEditorValue tell an
		 * untouched multi-value row from an edited one.
		 */
		boolean modify = false;
		boolean multivalue = false;
		int [] needsPathChoice=null;
		/**
		 * Set when the editor component is built, and read later by the file button and the combo
		 * listener to know which row to update.
		 */
		int currentRow=-1;
		/*
		 * Constructeur
		 */
        public SimpleClickTableCellEditor(MediaItemEditDialog dialog,int [] needsPathChoice)
        {
        	this.valueContainer=null;
        	parent = dialog;
        	this.needsPathChoice=needsPathChoice;
            component.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                	modify=true;
                }
            });
            bouton.setIcon(new ImageIcon(this.getClass().getResource("/org/galbetec/ihm/images/openitem.gif")));	
            bouton.setPreferredSize(new Dimension(60,20));
            bouton.addActionListener(new ActionListener() { 
            	public void actionPerformed(ActionEvent e) { 
                     // Indexes by the edited row; the button is only added when that entry is not
                     // -1, so the chooser never receives -1 from here.
                     final MediaItemFileChooser chooser=new MediaItemFileChooser(parent,needsPathChoice[currentRow]);
                     chooser.setApproveButtonText("Sélectionner");
                	 chooser.setDialogTitle("Choisir un nouveau fichier");
                     int returnVal = chooser.showOpenDialog(null);
                     if (returnVal == MediaItemFileChooser.APPROVE_OPTION) {
                    	File f=chooser.getSelectedFile();
                    	// Only an approved selection updates the row; cancelling leaves the model
                    	// and the field as they were.
                    	updatePath(f.getAbsolutePath());
                     }
            	 } 
            });
        }
      
		/*
		 * Retourne l'éditeur le plus adapté à l'élément 
		 */
 		public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int rowIndex, int vColIndex) {
 			MediaItemEditTableModel model=(MediaItemEditTableModel)table.getModel();
 			multivalue=model.isMultiValueAt(rowIndex);
 			// Reset for each edit so modify only reflects changes made in this session.
 			modify=false;
 			
 			JPanel retour=new JPanel(new BorderLayout());
 			if (value instanceof String) {
 				component.setText((String) value);
 				retour.add(component,BorderLayout.CENTER);
 				// Column 0 never gets this editor, so the column check only guards other uses. The
 				// length test avoids an index error when the array is shorter than the row count.
 				if (vColIndex!=0 && needsPathChoice!=null&&needsPathChoice.length>rowIndex&&needsPathChoice[rowIndex]!=-1)
 					retour.add(bouton,BorderLayout.EAST);
 				valueContainer=component;
 			} 
 			else if (value instanceof AttributeWithMultipleChoice) {
 				final AttributeWithMultipleChoice awmc = (AttributeWithMultipleChoice) value;
 				valueContainer=awmc;
 				// A new combo is built on each call, and its initial index is set before the
 				// listener is added, so opening the editor does not count as a change.
 				combo = new JComboBox(awmc.getChoicesArray());
 				int si=awmc.getCurrentChoiceIndex();
 				// -1 means no current choice, so the first choice is shown instead.
 				if (si==-1) si=0;
 				combo.setSelectedIndex(si);
 				combo.addActionListener ( new ActionListener() {
 					public void actionPerformed( ActionEvent e ) { 
 						modify=true;
 						component.setText((String)combo.getSelectedItem());
 						awmc.setChoice((String)combo.getSelectedItem());
 						// Pushes the choice into the model at once, so it is pending even if
 						// editing is later cancelled.
 						parent.updateRow(awmc,currentRow);
 					}
 				});
 				retour.add(combo,BorderLayout.CENTER);
 			}
 			currentRow=rowIndex;
 			return retour;
        }

        /**
         * Writes the model and then the field, so the later getCellEditorValue returns the same
         * path that updateRow stored.
         */
        public void updatePath(String newPath){
        	modify=true;
        	this.parent.updateRow(newPath,currentRow);
        	component.setText(newPath);
        }
 		
        public Object getCellEditorValue() {
        	// Returns null for an untouched multi-valued row, and JTable then stores that null as
        	// the pending value, which means no change. For example, if three items have different
        	// genres and the user clicks and leaves, none of them is altered.
        	if (!modify && multivalue) return null;
        	if (this.valueContainer instanceof AttributeWithMultipleChoice) return this.valueContainer;
        	if (this.valueContainer instanceof JTextField) return component.getText();
        	return null;
        }
        /**
         * Any mouse click starts editing, since the required count is 1; keyboard and other events
         * also always start it.
         */
        public boolean isCellEditable(EventObject evt) {
            if (evt instanceof MouseEvent) { 
            	int clickCount=1;
                return ((MouseEvent) evt).getClickCount() >= clickCount;
            }
            return true;
        }
    }

    
    public  static class MediaItemFileChooser extends JFileChooser 
    {
		public static final long	serialVersionUID	= 0L;
		public String description="";
		public String extensions="";
		/**
		 * Starts as the requested code, and setFileFilters replaces it with the concrete type, so
		 * a media-item request for a Film becomes EXTENSION_FILTER_BY_VIDEO and turns on the
		 * VIDEO_TS handling.
		 */
		int currentFileFilter=0;

		/**
		 * Reads the extension list from HPConf for the given kind, and then appends it in
		 * parentheses to the description, giving, for example, "Fichier audio (" + list + ")".
		 */
		private void setFileFilters(String type){
			if (type.equals("Music")) {
				this.extensions=HPConf.getString(HPConf.SERVICES_MUSIC_EXT);
				this.description="Fichier audio";
				currentFileFilter=EXTENSION_FILTER_BY_MUSIC;
			}
			else if (type.equals("Film")) {
				this.extensions=HPConf.getString(HPConf.SERVICES_VIDEO_EXT);
				this.description="Fichier vidéo";
				currentFileFilter=EXTENSION_FILTER_BY_VIDEO;
			}
			else if (type.equals("Photo")) {
				this.extensions=HPConf.getString(HPConf.SERVICES_IMAGE_EXT);
				this.description="Fichier image";
				currentFileFilter=EXTENSION_FILTER_BY_PICTURE;
			}
			this.description+=" ("+this.extensions+")";
		}
		public MediaItemFileChooser(MediaItemEditDialog parent,int typeFileFilter ){
			 currentFileFilter=typeFileFilter;
			 // Directories must be selectable so that a VIDEO_TS folder can be chosen;
			 // approveSelection narrows which ones are accepted.
			 setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			 switch(typeFileFilter){
				case(EXTENSION_FILTER_BY_MEDIA_ITEM):{
				  // For a media-item request on a type other than Music, Film or Photo, no
				  // setFileFilters call runs, so the filter is built from empty strings.
				  if (parent!=null&&parent.edited!=null){
					  if (parent.edited instanceof Music) setFileFilters("Music");
					  else if(parent.edited instanceof Film) setFileFilters("Film");
					  else if(parent.edited instanceof Photo) setFileFilters("Photo");
				  }
				  break;
				}
				case(EXTENSION_FILTER_BY_MUSIC):setFileFilters("Music");break;
				case(EXTENSION_FILTER_BY_PICTURE):setFileFilters("Photo");break;
				case (EXTENSION_FILTER_BY_VIDEO):setFileFilters("Film");break;
			}
			MediaFileFilter mff=new MediaFileFilter(extensions,description);
			setFileFilter(mff);
		}
		public boolean isTraversable(File f){
			boolean retour=true;
			// With the video filter, a VIDEO_TS directory is not opened like a folder, so the
			// chooser treats it as an item that can be selected.
			if (currentFileFilter==EXTENSION_FILTER_BY_VIDEO&&f.getAbsolutePath().endsWith("VIDEO_TS")) retour=false;
			else retour=super.isTraversable(f);
			return retour;
		}
		 public void approveSelection(){
			 File f = getSelectedFile();
			 // Accepts any regular file, or a VIDEO_TS directory when filtering video. Other
			 // directories, or no selection at all, leave the chooser open.
			 if (f!=null&&(f.isDirectory()&&f.getAbsolutePath().endsWith("VIDEO_TS")&&currentFileFilter==EXTENSION_FILTER_BY_VIDEO||f.isFile()))
				 super.approveSelection();
		 }
    }
    
    
    /**
     * Renderer spécial pour l'affichage des propriétés d'un item multimédia
     */
    public static class MediaEditRenderer extends DefaultTableCellRenderer
    {
       private static final long serialVersionUID = -1L;
       /**
        * A bold copy of the table font, derived lazily on first use and then reused for each
        * changed value.
        */
       Font bfont;
       private int [] needsPathChoice=null;
       
       // Constructeur
       public MediaEditRenderer(int [] needsPathChoice)
       {
           this.needsPathChoice=needsPathChoice;
       }
       
       // Retourne le renderer le plus adapté à l'élément
       public Component getTableCellRendererComponent( final JTable table, final Object value, final boolean sel, final boolean hasFocus, final int row, final int col )
       {
           // Lets the default renderer set the text and the selection colours first; the label
           // itself is then placed inside a new panel.
           super.getTableCellRendererComponent(table,value,sel,hasFocus,row,col);
           JPanel retour=new JPanel(new BorderLayout());
           if ( col==0 ) // Colonnes des titres
           {
               this.setBackground(new Color(237,242,249));
               this.setForeground(table.getForeground());
               this.setOpaque(true);
           }
           else // Colonnes des valeurs
           {
               MediaItemEditTableModel model=(MediaItemEditTableModel)table.getModel();
               // Compares against the items' common value: a pending value that differs is drawn
               // in bold. A multi-valued row with no pending value reads "" on both sides, so it
               // stays in the plain font.
               if (model.getOriginalValueAt(row).equals(value)) this.setFont(table.getFont());
               else 
               {
               	if (bfont==null){
               		bfont=table.getFont().deriveFont(Font.BOLD);
               	}
               	this.setFont(bfont);
               }	
               if ( !sel )
               {
                   // A multi-valued row with no pending value is shown grey with "...". Once a
                   // value is pending, isMultiValueAt returns false and the normal background
                   // comes back.
                   if( model.isMultiValueAt(row) ) 
                   {
                   	this.setBackground(new Color(200,200,200));
                   	this.setOpaque(true);
                   	this.setText("...");
                   }
                   else 
                   {
                   	this.setBackground(table.getBackground());
                   	this.setOpaque(true);
                   }
               }
           }
    		if (value instanceof String)  {
    			retour.add(this,BorderLayout.CENTER);
    			// The button is only drawn here. A click on it first starts editing, and then the
    			// editor's own button opens the chooser.
    			if (col!=0 && needsPathChoice!=null&&needsPathChoice.length>row&&needsPathChoice[row]!=-1){
    				JButton bouton = new JButton();
    	            bouton.setIcon(new ImageIcon(this.getClass().getResource("/org/galbetec/ihm/images/openitem.gif")));	
    	            bouton.setPreferredSize(new Dimension(60,20));

    	            retour.add(bouton,BorderLayout.EAST);
    			}
    		} 
    		else if (value instanceof AttributeWithMultipleChoice) {
    			final AttributeWithMultipleChoice awmc = (AttributeWithMultipleChoice) value;
    			// Draws a combo showing the current choice as a still image; real changes go
    			// through the editor's combo.
    			JComboBox combo = new JComboBox(awmc.getChoicesArray());
    			int si=awmc.getCurrentChoiceIndex();
    			if (si==-1) si=0;
    			combo.setSelectedIndex(si);
    			retour.add(combo,BorderLayout.CENTER);
    		}
           return retour;
       }   
    
    }
    
}
