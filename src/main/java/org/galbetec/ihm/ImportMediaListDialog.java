/*
 * Modal dialog in which the user types or picks the location of a media list, with up to ten
 * earlier entries offered in an editable combo box. initialize fills the combo box from the
 * settings REPOSITORY_MEDIA_IMPORT0 to 9, which it looks up on HPConf by name through reflection.
 * getSelectedURL moves the chosen entry to the front of that history, saves the settings and turns
 * the text into a URL. The browse button puts a chosen file into the combo box as the current
 * entry.
 */
package org.galbetec.ihm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;

/**
 * <b>Boite de dialogue permettant d'importer un fichier 'Médialist'</b>
 */
public class ImportMediaListDialog extends GenericDialog {
	
	public static final long serialVersionUID = 1L;
	
	JComboBox pathSelector;
	
	public ImportMediaListDialog(Frame parent)  {
		super(parent, true);
		setFullModal(true);
	}
	
	protected void initComponents() {
		setTitle("Importer un fichier 'Médialist'");
		
		JPanel panel = new JPanel(new BorderLayout(10, 10));
		
		JLabel label1 = new JLabel();
		label1.setText("<html><body>Entrer l'URL ou le chemin d'accès au fichier 'Médialist' présent sur Internet, sur votre ordinateur ou sur votre réseau que vous pouvez lire</body></html>");
		label1.setPreferredSize(new Dimension(400, 60));
		panel.add(label1, BorderLayout.NORTH);
		
		JPanel panel1 = new JPanel(new BorderLayout(10, 10));
		
		JLabel label2 = new JLabel();
		label2.setText("Ouvrir");
		
		pathSelector = new JComboBox();
		pathSelector.setEditable(true);
		
		panel1.add(label2, BorderLayout.WEST);
		panel1.add(pathSelector, BorderLayout.CENTER);
		
		panel.add(panel1, BorderLayout.CENTER);
		
		JButton button = new JButton();
		button.setText("Parcourir...");
		
		// The browse button gets a smaller margin and size on Windows than on other systems.
		if (IOUtil.isWin()) {
			button.setMargin(new Insets(1, 2, 1, 2));
			button.setPreferredSize(new Dimension(80, 22));
		} else {
			button.setMargin(new Insets(2, 2, 2, 2));
			button.setPreferredSize(new Dimension(100, 33));
		}
		
		getControlPanel().add(button);
		
		
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {				
				JFileChooser chooser = new JFileChooser();
				if (chooser.showOpenDialog(pathSelector) == JFileChooser.APPROVE_OPTION) {
					pathSelector.setSelectedItem(chooser.getSelectedFile().getAbsoluteFile());
				}
			}
		});
		
		getContentPane().add(panel, BorderLayout.CENTER);		
		
	}
	
	@SuppressWarnings("unchecked")
	public void initialize() {
		
		pathSelector.removeAllItems();
		
		Class hpconf = HPConf.class;
		// Walks from slot 9 down to 0 and inserts each path at the top, so slot 0 ends up first in
		// the list; empty slots are skipped.
		for (int i = 9; i >= 0; i--) {
			
			try {
				Field field = hpconf.getField("REPOSITORY_MEDIA_IMPORT" + i);
				String path = HPConf.getString((HPConf.Param) field.get(null));
				if (!path.equals("")) pathSelector.insertItemAt(path, 0);
				
			} catch (NoSuchFieldException exc) {
				System.out.println(exc);
				
			} catch (IllegalAccessException exc) {
				System.out.println(exc);
			}			
			
		}
		
	}
	
	@SuppressWarnings("unchecked")
	public URL getSelectedURL() throws MalformedURLException {
		Class hpconf = HPConf.class;
		
		// A file picked with the chooser is stored as a File object, so toString gives its
		// absolute path.
		String url = pathSelector.getSelectedItem().toString();
		
		String file = IOUtil.isWin() ? "file:/" : "file://";  		
		
		// Décale l'historique des chemins importés
		for (int i = 9; i >= 1; i--) {
			
			try {
				Field fieldI = hpconf.getField("REPOSITORY_MEDIA_IMPORT" + i);
				Field fieldIMoins1 = hpconf.getField("REPOSITORY_MEDIA_IMPORT" + (i - 1));
				
				String path = HPConf.getString((HPConf.Param) fieldIMoins1.get(null));
				
				// The descending loop reads slot i-1 before it is overwritten. A slot equal to the
				// new entry is not copied down, so it drops out: with [A, B, C] and B chosen, slot
				// 2 keeps C, slot 1 gets A and slot 0 then gets B, giving [B, A, C].
				if (!path.equals(url)) HPConf.set((HPConf.Param) fieldI.get(null), path);
				
			} catch (NoSuchFieldException exc) {
				System.out.println(exc);
				
			} catch (IllegalAccessException exc) {
				System.out.println(exc);
			}	
		
		}
		
		// Written after the shift so that the new entry heads the history; saveSilently then
		// stores the changed settings.
		HPConf.set(HPConf.REPOSITORY_MEDIA_IMPORT0, url);
		
		HPConf.saveSilently();
		// A case-insensitive "http:", "https:" or "ftp:" prefix is taken as a URL; anything else is
		// treated as a local path.
		return new URL(url.toLowerCase().matches("(https?|ftp):.*") ? url : file + url);
		
	}
	
}
