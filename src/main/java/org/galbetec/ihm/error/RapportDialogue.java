/*
 * Shows a resizable, always-on-top window with three tabs: the contents of two log files read from
 * the log directory, and a filtered list of the errors passed to the constructor. The constructor
 * copies the error list, builds the tabs through initTopComponents, then packs and shows the
 * window, so all content exists before it appears. Three check boxes add or remove bits from
 * showModifier and call fillDetails, which rebuilds the error rows from that mask. The Copier
 * button reads the selected tab index to decide whether to copy a log's text or a debug report of
 * every error since launch to the system clipboard.
 */
package org.galbetec.ihm.error;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.galbetec.HomePlayer;
import org.galbetec.errors.Erreur;
import org.galbetec.errors.ErreursManager;
import org.galbetec.ihm.DecoratedFrame;
import org.galbetec.util.IOUtil;

public class RapportDialogue extends DecoratedFrame {

	public static final long serialVersionUID = 0L; 
	// Variables propres à la vue
	private JPanel panelDetails = null;
	private JScrollPane scrollPane = null;
	// Variables globales
	private ArrayList<Erreur> listeErreurs = null;
	/**
	 * Bit mask of the severities to display, matched against Erreur.getGravite() in fillDetails: 1
	 * for infos, 2 for warnings, 4 for errors. initComponentsRD sets it to 7 so that it agrees
	 * with the three check boxes being selected at start.
	 */
	private int showModifier = 0; 
	JTabbedPane errorTab;
	JTextArea log;
	JTextArea weblog;
	/**
	 * Crée le dialogue d'erreurs.
	 * @param owner La fenêtre parente
	 * @param erreurs Le tableau d'Erreur devant être affichées
	 */
	public RapportDialogue(JFrame owner, ArrayList erreurs) {
		super();

		setTitle("Rapport d'erreur(s) HomePlayer");
		
		// Shallow copy, so later additions to or removals from the caller's list do not change
		// what this window shows; a null list throws NullPointerException here.
		listeErreurs = (ArrayList)erreurs.clone();
		
		// Must run before pack(), which sizes the window from these components and the 600x400
		// preferred size set there.
		initTopComponents();
		
		setIconImage(new ImageIcon(getClass().getResource("/org/galbetec/ihm/images/homeplayer.gif")).getImage());
		pack();
		
		setResizable(true);
		setAlwaysOnTop(true);
		setVisible(true);
		toFront();
		
	}
	
	public void initComponents() {}
	public void close() {
		dispose();
	}

	public void initTopComponents() {
		
		JPanel panel = new JPanel(new BorderLayout());

		// Crée l'onglet
		errorTab = new JTabbedPane();
		// The tab order fixes the indexes tested by the Copier button: 0 is the log, 1 the web
		// log, 2 the errors. Reordering these calls without updating the listener copies the wrong
		// content.
		errorTab.addTab("Fichier Log", initComponentsLog());
		errorTab.addTab("Fichier Web Log", initComponentsWebLog());
		errorTab.addTab("Erreurs",  initComponentsRD());
		panel.add(errorTab, BorderLayout.CENTER);
		// Panel contenant les boutons
		JPanel boutons = new JPanel();

		// Bouton "Copier"
		JButton clipboardFromBeginning = new JButton("Copier");
		clipboardFromBeginning.setToolTipText("<html>Copier toutes les erreurs<br>depuis le lancement<br>dans le presse-papier</html>");
		clipboardFromBeginning.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// On the errors tab the report comes from ErreursManager's full history, not from
				// listeErreurs, and it ignores the check box filters.
				if(errorTab.getSelectedIndex()== 2){
					copyToClipboard(ErreursManager.getErrorsFromBeginning());
				}else if(errorTab.getSelectedIndex()==0){
					StringSelection sSelect = new StringSelection(log.getText());
					Clipboard cp = Toolkit.getDefaultToolkit().getSystemClipboard();
					cp.setContents(sSelect,null);
				}else if(errorTab.getSelectedIndex() ==1){
					StringSelection sSelect = new StringSelection(weblog.getText());
					Clipboard cp = Toolkit.getDefaultToolkit().getSystemClipboard();
					cp.setContents(sSelect,null);
				}
			}
		});
		boutons.add(clipboardFromBeginning);

		// Bouton "Fermer"
		JButton close = new JButton("Fermer");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				RapportDialogue.this.dispose();
			}
		});
		boutons.add(close);

		panel.add(boutons,BorderLayout.SOUTH);

		getInnerPanel().setViewPort(panel);
		getInnerPanel().getViewPort().setPreferredSize(new Dimension(600,400));

		// Minimum and maximum are pinned to the preferred size computed once the 600x400 viewport
		// is in place.
		getInnerPanel().setMinimumSize(getInnerPanel().getPreferredSize());
		getInnerPanel().setMaximumSize(getInnerPanel().getPreferredSize());
	}
	/**
	 * Crée le contenu ddu fichier Log
	 * @return la JPanelavec le contenu du fichier log
	 */
	public JPanel initComponentsLog(){
		
		JPanel panel = new JPanel(new BorderLayout()); 
		
		log = new JTextArea();
		log.setEditable(false);
		// If the file cannot be read, the message is printed and the tab shows an empty area; the
		// window still opens.
		File logFile = new File(HomePlayer.getLogDir(),"homeplayer_log.txt");
		try {
			log.setText(IOUtil.loadAsciiFile(logFile, null));
		} catch (IOException e) {
			System.out.println("Impossible de lire le fichier 'homeplayer_log.txt'");
			e.printStackTrace();
		}
	
		panel.add(new JScrollPane(log),BorderLayout.CENTER);
		
		return panel;
	}
	/**
	 * Crée le contenu ddu fichier Web Log
	 * @return la JPanelavec le contenu du fichier WEbLog
	 */
	public JPanel initComponentsWebLog(){
		
		JPanel panel = new JPanel(new BorderLayout());
		
		weblog = new JTextArea();
		weblog.setEditable(false);
		File logFile = new File(HomePlayer.getLogDir(),"webserver_access.log");
		try {
			weblog.setText(IOUtil.loadAsciiFile(logFile, null));
		} catch (IOException e) {
			System.out.println("Impossible de lire le fichier 'webserver_access.log'");
			e.printStackTrace();
		}
	
		panel.add(new JScrollPane(weblog),BorderLayout.CENTER);
		
		return panel;
		
		
		
	}
	/**
	 * Crée la fenêtre proprement dite. Les composants graphiques doivent également 
	 * être crées ici.
	 */
	public JPanel initComponentsRD() {

		if (listeErreurs == null)
			listeErreurs = new ArrayList<Erreur>();

		// 7 = 1 + 2 + 4, so every severity is shown, matching the three boxes that are created
		// selected below.
		showModifier=7;
		JPanel panel = new JPanel(new BorderLayout());
		// Crée le Panel contenant les filtres
		JPanel panelFiltres = new JPanel();
		panelFiltres.add(new JLabel("Afficher "));

		// Filtre "Infos"
		final JCheckBox checkInfos = new JCheckBox();
		checkInfos.setText("Les informations");
		checkInfos.setSelected(true);
		checkInfos.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ce) {
				// Adding or subtracting the box's bit keeps the mask in step with the box state.
				// Unchecking warnings turns 7 into 5, after which a warning (5 & 2 = 0) is no
				// longer listed, while infos (5 & 1) and errors (5 & 4) still are.
				if (checkInfos.isSelected())
					showModifier += 1;
				else
					showModifier -= 1;
				fillDetails();
			}
		});
		panelFiltres.add(checkInfos);
		
		// Filtre "Warnings"
		final JCheckBox checkWarnings = new JCheckBox();
		checkWarnings.setText("Les warnings");
		checkWarnings.setSelected(true);
		checkWarnings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ce) {
				if (checkWarnings.isSelected())
					showModifier += 2;
				else
					showModifier -= 2;
				fillDetails();
			}
		});
		panelFiltres.add(checkWarnings);

		// Filtre "Error"
		final JCheckBox checkErrors = new JCheckBox();
		checkErrors.setText("Les erreurs");
		checkErrors.setSelected(true);
		checkErrors.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ce) {
				if (checkErrors.isSelected())
					showModifier += 4;
				else
					showModifier -= 4;
				fillDetails();
			}
		});
		panelFiltres.add(checkErrors);

		panel.add(panelFiltres,BorderLayout.NORTH);

		// Crée la liste de détails des erreurs
		panelDetails = new JPanel(new GridLayout(listeErreurs.size(),1));
		fillDetails();

		scrollPane = new JScrollPane(panelDetails);

		panel.add(scrollPane,BorderLayout.CENTER);
		
		return panel;
	}

	/**
	 * Remplit la fenêtre des détails des erreurs
	 */
	public void fillDetails() {
		final Font f = new Font("Times new roman", Font.PLAIN, 14);

		JLabel label; // Label générique
		Icon infoImg = UIManager.getIcon("OptionPane.informationIcon"); 
		Icon warningImg = UIManager.getIcon("OptionPane.warningIcon");
		Icon errorImg = UIManager.getIcon("OptionPane.errorIcon");

		// Efface les éléments précédents
		panelDetails.removeAll();

		// All rows are removed first and rebuilt from listeErreurs on every call, so each filter
		// change redraws the list from scratch.
		Iterator it = listeErreurs.iterator();
		while (it.hasNext()) {
			Erreur err = (Erreur)it.next();

			// Vérifie que l'erreur doit être montrée et que
			// le message correspondant peut l'être
			if((showModifier & err.getGravite()) != 0 && err.messageCanBeShown()) {

				// Pour chaque erreur, crée un gros bouton/Panel
				Box b = Box.createHorizontalBox();
				// Ajoute une petite marge
				b.add(Box.createHorizontalStrut(5));
				label = new JLabel();
				label.setFont(f);
				// The label text is HTML: the error label and its count on one line, then the
				// cause in italics, or Cause inconnue when getCause() returns null.
				String texte = "<html>"+err.getErrorLabel()+" ("+err.getNumberOfTime()+" fois) <br><i>";
				String cause = "Cause inconnue";
				if (err.getCause() != null)
					cause = err.getCause().toString();
				texte+= cause + "</i></html>";

				label.setText(texte);
				Icon img = null;
				// Only the exact values 1, 2 and 4 get an icon; any other severity is shown
				// without an icon and without the 15-pixel gap.
				switch (err.getGravite()) {
				case 1:
					img = infoImg;
					break;
				case 2:
					img = warningImg;
					break;
				case 4:
					img = errorImg;
					break;
				default:
					break;
				}


				if (img != null) {
					JLabel lab = new JLabel();
					lab.setIcon(img);
					b.add(lab);
					b.add(Box.createHorizontalStrut(15));
				}

				b.add(label);
				panelDetails.add(b);

			}
		}
		// revalidate lays out the rows added since removeAll; repaint clears what was drawn
		// before.
		panelDetails.repaint();
		panelDetails.revalidate();
	}
	
	/**
	 * Copie les erreurs dans le presse-papier
	 */
	public void copyToClipboard(ArrayList<Erreur> liste) {
		
		// The report starts with the Java version and the operating system name, both read from
		// system properties.
		String texte = "Rapport de bug HomePlayer 1.5.6a:\n";
		texte += "Version de Java : " + System.getProperty("java.version") + "\n";
		texte += "Système d'exploitation : " + System.getProperty("os.name") + "\n";
		
		Iterator it = liste.iterator();
		while (it.hasNext()) {
			Erreur err = (Erreur)it.next();
			
			// Information entries (severity 1) are left out of the copied report. Warnings, errors
			// and any other severity are kept, each between dashed lines.
			if (err.getGravite() == 1)
				continue;
			
			texte += "---------\n";
			texte += "   " + err.toDebugString() + "\n";
			texte += "---------\n";
		}
		
		StringSelection sSelect = new StringSelection(texte);
		Clipboard cp = Toolkit.getDefaultToolkit().getSystemClipboard();
		cp.setContents(sSelect,null); 
	}
}
