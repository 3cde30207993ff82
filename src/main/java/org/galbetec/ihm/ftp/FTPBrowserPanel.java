/*
 * Builds a two-pane file manager that shows a local file tree next to a remote FTP tree, with a
 * table of queued transfers underneath. The panel opens one FTPBrowser connection on demand and
 * reuses it for renames, deletes, directory creation and file-size lookups. Dragging between the
 * two trees turns each dropped item into an FTPTransfertAction that is handed to the shared
 * FTPTransfertMgr, which the constructor starts. The transfer table's model is registered as an
 * observer of every new action so that its rows follow progress. The popup menus on the table and
 * on the FTP tree act on the selection captured when the menu is opened.
 */
package org.galbetec.ihm.ftp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.net.ftp.FTPFile;
import org.galbetec.data.Film;
import org.galbetec.data.MediaItem;
import org.galbetec.database.HPDB;
import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.ihm.HPTextField;
import org.galbetec.ihm.MediaItemEditDialog;
import org.galbetec.ihm.MediaPlayerFrame;
import org.galbetec.util.FTPBrowser;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;

public class FTPBrowserPanel extends JPanel {

	public static final long serialVersionUID = 1L;
	JTree ftpFileTree;
	JTree localFileTree;

	JTable processTable;

	/**
	 * Stays null until initFTPConnection succeeds in creating a browser; it is replaced whenever a
	 * forced reconnect runs.
	 */
	FTPBrowser ftp = null;

	public FTPBrowserPanel() {
		initComponents();
		// The shared transfer manager is started once per panel construction, before any action
		// can be queued by a drop.
		FTPTransfertMgr.shareInstance().start();

		// The local root is built from an empty path and hidden (see setRootVisible below), so the
		// user only sees its children.
		localFileTree.setModel(new DefaultTreeModel(new LocalFileTreeNode("")));
	}

	public void initFTPConnection() {
		initFTPConnection(false);
	}

	/**
	 * Reuses the existing connection unless force is true, in which case the old browser is closed
	 * before a new one is created. A failed login only shows a dialog, and the tree is still bound
	 * to the new browser. Any other exception clears the tree model so no stale nodes remain.
	 */
	public void initFTPConnection(boolean force) {
		if (ftp == null || force) {
			try {
				if (ftp != null)
					ftp.close();
				ftp = new FTPBrowser();

				try {
					// The user name is a fixed literal; the host and password come from HPConf.
					ftp.login(HPConf.getString(HPConf.FTP_HOST), "freebox",
							HPConf.getString(HPConf.FTP_PASSWD));
				} catch (FTPBrowser.LoginException e) {
					JOptionPane.showMessageDialog(this, e.getMessage(),
							"FTP Error", JOptionPane.ERROR_MESSAGE);
				}
				// The tree model is rebuilt on every (re)connection, so earlier nodes and their
				// cached children are dropped.
				ftpFileTree.setModel(new DefaultTreeModel(new FTPFileTreeNode(
						ftp)));
			} catch (Exception e) {
				ftpFileTree.setModel(null);
				JOptionPane.showMessageDialog(this, e.getMessage(),
						"FTP Error", JOptionPane.ERROR_MESSAGE);
				System.out.println("Unable to connect FTP server");
			}
		}
	}

	/**
	 * Builds the layout: local and remote trees side by side in a horizontal split, above a
	 * scrolling transfer table in a vertical split. It then wires key bindings, popup menus, the
	 * rename editor and drag and drop.
	 */
	private void initComponents() {

		ftpFileTree = new JTree();
		ftpFileTree.setCellRenderer(new FileSystemTreeRenderer());
		JScrollPane sc1 = new JScrollPane(ftpFileTree);
		sc1.setPreferredSize(new Dimension(300, 300));
		JPanel ftpPanel = new JPanel(new BorderLayout(5, 5));
		ftpPanel.setBorder(new TitledBorder("Freebox HD"));

		ftpPanel.add(sc1, BorderLayout.CENTER);

		localFileTree = new JTree();
		localFileTree.setCellRenderer(new FileSystemTreeRenderer());
		JScrollPane sc2 = new JScrollPane(localFileTree);
		sc2.setPreferredSize(new Dimension(300, 300));
		JPanel localPanel = new JPanel(new BorderLayout(5, 5));
		localPanel.setBorder(new TitledBorder("Poste de travail"));

		localPanel.add(sc2, BorderLayout.CENTER);

		JSplitPane splitPane = new JSplitPane();
		splitPane.setLeftComponent(localPanel);
		splitPane.setRightComponent(ftpPanel);

		processTable = new JTable();
		processTable.setModel(new FTPTransfertTableModel());
		// Narrow fixed maximum widths for the short columns leave the spare width to the remaining
		// columns.
		processTable.getColumnModel().getColumn(FTPTransfertTableModel.COL_DIRECTION).setMaxWidth(60);
		processTable.getColumnModel().getColumn(FTPTransfertTableModel.COL_SIZE).setMaxWidth(60);
		processTable.getColumnModel().getColumn(FTPTransfertTableModel.COL_STATE).setMaxWidth(60);
		processTable.getColumnModel().getColumn(FTPTransfertTableModel.COL_PROGRESS).setMaxWidth(150);
		processTable.getColumnModel().getColumn(FTPTransfertTableModel.COL_RATE).setMaxWidth(60);

		processTable.setFont(processTable.getFont().deriveFont(10f));
		// Registered for the JProgressBar column class, so every cell whose model column reports
		// that class is drawn by this single bar with a 0 to 100 range; JProgressBar clamps values
		// outside that range.
		ProgressBarRenderer pbr = new ProgressBarRenderer(0, 100);
		pbr.setStringPainted(true);
		processTable.setDefaultRenderer(JProgressBar.class, pbr);

		JScrollPane sc3 = new JScrollPane(processTable);
		sc3.setPreferredSize(new Dimension(350, 100));

		JSplitPane mainSplitPane = new JSplitPane();
		mainSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		mainSplitPane.setTopComponent(splitPane);
		mainSplitPane.setBottomComponent(sc3);

		setLayout(new BorderLayout());
		add(mainSplitPane, BorderLayout.CENTER);

		localFileTree.setShowsRootHandles(true);
		localFileTree.setRootVisible(false);
		localFileTree.setDragEnabled(true);

		ftpFileTree.setShowsRootHandles(true);
		ftpFileTree.setRootVisible(false);
		// Only a contiguous block of rows can be selected, so the delete, create and refresh
		// actions below see a run of adjacent nodes.
		ftpFileTree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.CONTIGUOUS_TREE_SELECTION);

		// Disable the default "select all" binding on the FTP tree
		KeyStroke ks = KeyStroke.getKeyStroke("ctrl A");
		ftpFileTree.getInputMap().put(ks, "none");

		initFTPTreeEditor();

		processTable.addMouseListener(new MouseAdapter() {

			// Both press and release are checked because platforms differ on which of the two
			// events reports isPopupTrigger.
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					processTablePopupMenu(e);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					processTablePopupMenu(e);
				}
			}
		});

		ftpFileTree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					processFTPTreePopupMenu(e);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					processFTPTreePopupMenu(e);
				}
			}
		});
		// F2 starts an in-place rename of the single selected node; the tree is switched to
		// editable only at this point and only for nodes whose canRename returns true.
		ftpFileTree.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				TreePath selPath = ftpFileTree.getSelectionPath();
				if (selPath != null) {
					FTPFileTreeNode node = ((FTPFileTreeNode) selPath
							.getLastPathComponent());
					if (node.canRename()) {
						ftpFileTree.setEditable(true);
						ftpFileTree.startEditingAtPath(selPath);
					}
				}

			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), JComponent.WHEN_FOCUSED);

		// F5 on the FTP tree drops the cached children of the selected node and tells the model
		// its structure changed, so they are listed again; with no selection it forces a full
		// reconnect.
		ftpFileTree.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (ftpFileTree.getSelectionPath() != null) {
					FTPFileTreeNode node = ((FTPFileTreeNode) ftpFileTree
							.getSelectionPath().getLastPathComponent());
					node.reset();
					((DefaultTreeModel) ftpFileTree.getModel())
							.nodeStructureChanged(node);
				} else
					initFTPConnection(true);
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), JComponent.WHEN_FOCUSED);

		// F5 on the local tree does the same reload but never reconnects, since there is no
		// connection on this side.
		localFileTree.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (localFileTree.getSelectionPath() != null) {
					LocalFileTreeNode node = ((LocalFileTreeNode) localFileTree
							.getSelectionPath().getLastPathComponent());
					node.reset();
					((DefaultTreeModel) localFileTree.getModel())
							.nodeStructureChanged(node);
				}
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), JComponent.WHEN_FOCUSED);

		initDragDrop();
	}

	/**
	 * Installs a tree cell editor that edits only the node's display text and performs the FTP
	 * rename when editing ends.
	 */
	void initFTPTreeEditor() {
		DefaultCellEditor textEditor = new DefaultCellEditor(new HPTextField());

		DefaultTreeCellEditor editor = new DefaultTreeCellEditor(ftpFileTree,
				(DefaultTreeCellRenderer) ftpFileTree.getCellRenderer(),
				textEditor){
			
			// Holds the node being edited so getCellEditorValue can rename it; it is set each time
			// an editor component is requested.
			private FTPFileTreeNode lastValue;
			
			public Component getTreeCellEditorComponent(JTree tree,
					Object value, boolean isSelected, boolean expanded,
					boolean leaf, int row) {
				 this.lastValue=(FTPFileTreeNode)value;
				 // The node's text, not the node itself, is passed to the default editor so the
				 // text field starts with the plain name.
				 EditorContainer comp=(EditorContainer) super.getTreeCellEditorComponent(tree,
						this.lastValue.getText(), isSelected, expanded, leaf, row);
				 // Select the whole name in the text field
				 JTextField textField=(JTextField)comp.getComponent(0);
				 textField.setSelectionStart(0);
				 textField.setSelectionEnd(textField.getText().length());
				 
				 
				 return comp;
			}
			
			@Override
			public boolean isCellEditable(EventObject evt) {
				return super.isCellEditable(evt);
			}
			
			// Builds the new remote path by keeping everything up to and including the last slash
			// of the old path and appending the typed name. Example: old "/videos/a.avi" typed
			// "b.avi" gives "/videos/b.avi"; an old path without a slash gives just "b.avi". An
			// empty entry skips the rename. On failure the stack trace is printed and the node
			// keeps its old name.
			@Override
			public Object getCellEditorValue() {
				String newvalue=realEditor.getCellEditorValue().toString();
				if (!newvalue.equals("")) {
					String oriName=lastValue.getFileSystemPath();
					int idx=oriName.lastIndexOf("/");
					String newName=(idx !=-1)?oriName.substring(0,idx+1):""; 
					newName+=newvalue;
					try {
						ftp.rename(oriName,newName);
						lastValue.setName(newvalue);
						((DefaultTreeModel) ftpFileTree.getModel()).nodeStructureChanged(lastValue);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				// The node's original user object is returned, so the tree keeps its FTPFile
				// object rather than the edited string.
				return lastValue.getUserObject();
			}
		};

		ftpFileTree.setCellEditor(editor);
	}

	/**
	 * Builds the transfer-table popup for the rows selected when the menu opens; the row indexes
	 * are captured up front and the actions run later against those indexes.
	 */
	void processTablePopupMenu(MouseEvent e) {
		final int[] indexes = processTable.getSelectedRows();
		JPopupMenu processMenu = new JPopupMenu();
		JMenuItem del = new JMenuItem("Supprimer");
		del.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Rows are handled from the highest selected index down, so that if removing an
				// action closes the gap in the manager's list, the rows not yet handled keep their
				// indexes.
				for (int i = indexes.length - 1; i >= 0; i--) {
					FTPTransfertAction act = FTPTransfertMgr
							.shareInstance().getTransfertAction(indexes[i]);
					// An action in state 1 is moved to state 2 before it is removed from the
					// manager.
					if (act.getState() == 1)
						act.setState(2);
					FTPTransfertMgr.shareInstance().remove(act);

					((FTPTransfertTableModel) processTable.getModel())
							.fireTableDataChanged();
				}
			}
		});
		del.setEnabled(!(processTable.getSelectedRowCount() == 0));
		processMenu.add(del);

		JMenuItem cancel = new JMenuItem("Annuler");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < indexes.length; i++) {
					FTPTransfertAction act = FTPTransfertMgr
							.shareInstance().getTransfertAction(indexes[i]);
					act.setState(2);
					processTable.repaint();
				}
			}
		});
		// Cancel is offered only for exactly one selected row in state 1; the count test comes
		// first, so indexes[0] is never read on an empty selection.
		cancel
				.setEnabled(processTable.getSelectedRowCount() == 1
						&& FTPTransfertMgr
								.shareInstance()
								.getTransfertAction(indexes[0]).getState() == 1);
		processMenu.add(cancel);

		JMenuItem reinit = new JMenuItem("Reinitialiser");
		reinit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < indexes.length; i++) {
					FTPTransfertAction act = FTPTransfertMgr
							.shareInstance().getTransfertAction(indexes[i]);
					// Resetting clears the transferred byte count and start time and returns the
					// action to state 0, then notifies observers so the table row refreshes.
					act.setTransfertLength(0);
					act.setStartTime(0);
					act.setState(0);
					act.notifyObservers(act);
					processTable.repaint();
				}
			}
		});
		// Reinitialise is offered only for a single row whose state is 3 or 2.
		reinit
				.setEnabled(processTable.getSelectedRowCount() == 1
						&& (FTPTransfertMgr
								.shareInstance().getTransfertAction(indexes[0])
								.getState() == 3 || FTPTransfertMgr
								.shareInstance().getTransfertAction(indexes[0])
								.getState() == 2));
		processMenu.addSeparator();
		processMenu.add(reinit);
		processMenu.show(processTable, e.getX(), e.getY());
	}

	/**
	 * Builds the FTP tree popup from the selection paths captured at opening. Each item's enabled
	 * state is computed from that selection, and the FTPFile behind the first node decides which
	 * items apply.
	 */
	void processFTPTreePopupMenu(final MouseEvent e) {
		final TreePath[] selPath = ftpFileTree.getSelectionPaths();
		JPopupMenu ftpMenu = new JPopupMenu();
		JMenuItem del = new JMenuItem("Supprimer");
		del.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < selPath.length; i++) {
					// Each selected node is confirmed separately, so declining one deletion does
					// not stop the others.
					FTPFileTreeNode node = (FTPFileTreeNode) selPath[i]
							.getLastPathComponent();
					String path = node.getFileSystemPath();
					String message = "Vous êtes sur le point de supprimer '"
							+ path + "'.\n";
					message += "ATTENTION ! Cette opération est irréversible.\n";
					message += "Etes vous sûr de vous ?";
					int response = JOptionPane.showConfirmDialog(ftpFileTree,
							message, "Effacer du disque dur ?",
							JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					if (response==JOptionPane.YES_OPTION) {
						boolean isDir = ((FTPFile) node.getUserObject())
								.isDirectory();
						try {
							// The parent is read before removeFromParent detaches the node, so the
							// model can still be told which subtree changed.
							FTPFileTreeNode pnode=(FTPFileTreeNode)node.getParent();		
							// Directories and plain files go through separate FTPBrowser calls; on
							// any failure the node stays in the tree and the stack trace is
							// printed.
							if (isDir) 
								ftp.deleteDir(path);
							else {							
								ftp.deleteFile(path);
							}
							
							node.removeFromParent();
							((DefaultTreeModel)ftpFileTree
									.getModel()).nodeStructureChanged(pnode);
						} catch (Exception ex) {

							ex.printStackTrace();
						}
					}
				}
			}
		});

		del.setEnabled(!(ftpFileTree.getSelectionCount() == 0));
		ftpMenu.add(del);

		JMenuItem rename = new JMenuItem("Renommer");
		rename.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
		rename.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ftpFileTree.setEditable(true);
				ftpFileTree.startEditingAtPath(ftpFileTree.getSelectionPath());
			}
		});
		// Rename is enabled only for a single selected node that reports canRename.
		rename.setEnabled(ftpFileTree.getSelectionCount() == 1
				&& ((FTPFileTreeNode) selPath[0].getLastPathComponent())
						.canRename());
		ftpMenu.add(rename);

		JMenuItem createDir = new JMenuItem("Creer un dossier");
		createDir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < selPath.length; i++) {
					FTPFileTreeNode node = (FTPFileTreeNode) selPath[i]
							.getLastPathComponent();
					String path = node.getFileSystemPath();
					try {
						// Creates a folder with a fixed name inside each selected directory, then
						// reloads that directory's children so the new folder appears.
						ftp.makeDirectory(path, "Nouveau dossier");
						node.reset();
						((DefaultTreeModel) ftpFileTree.getModel())
								.nodeStructureChanged(node);
					} catch (Exception ex) {

						ex.printStackTrace();
					}
				}
			}
		});

		// Creating a folder is enabled only when exactly one node is selected and its FTPFile is a
		// directory.
		createDir
				.setEnabled(ftpFileTree.getSelectionCount() == 1
						&& ((FTPFile) ((FTPFileTreeNode) selPath[0]
								.getLastPathComponent()).getUserObject())
								.isDirectory());
		ftpMenu.addSeparator();
		ftpMenu.add(createDir);

		JMenuItem refMedia = new JMenuItem("Ajouter dans le Media Center");
		refMedia.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < selPath.length; i++) {
					FTPFileTreeNode node = (FTPFileTreeNode) selPath[i]
							.getLastPathComponent();
					String fileName = node.getFileSystemPath();
					// The media path is an ftp URL built from the configured host and password
					// plus the node's remote path, so the media entry can be opened without this
					// panel's connection.
					String urlMedia = "ftp://freebox:"
							+ HPConf.getString(HPConf.FTP_PASSWD) + "@"
							+ HPConf.getString(HPConf.FTP_HOST) + fileName;
					Film mediaItem = new Film();
					mediaItem.setPath(urlMedia);
					mediaItem.setTitle(IOUtil.getFileName(new File(fileName)
							.getName()));
					Vector<MediaItem> items=new Vector<MediaItem>();
					items.add(mediaItem);
					MediaItemEditDialog dial=new MediaItemEditDialog((Frame)SwingUtilities.getWindowAncestor(ftpFileTree));
					// The entry is stored only when the user confirms the edit dialog with OK; a
					// database failure is printed and otherwise ignored.
					if (dial.edit(items,true)==JOptionPane.OK_OPTION){
						try {
							HPDB.insertMedia(mediaItem);
						} catch (Exception e1) {
							System.out.println("HPDB.insertMedia error: "+e1.getMessage());
						}
					}

				}
			}
		});
		refMedia
				.setEnabled(ftpFileTree.getSelectionCount() == 1
						&& ((FTPFile) ((FTPFileTreeNode) selPath[0]
								.getLastPathComponent()).getUserObject())
								.isFile());
		ftpMenu.addSeparator();
		ftpMenu.add(refMedia);
		
		// The play entry is added to the menu only when MediaPlayerFrame allows playback.
		if (MediaPlayerFrame.isAllowed()){
			JMenuItem playMedia = new JMenuItem("Voir le média");
			playMedia.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					for (int i = 0; i < selPath.length; i++) {
						FTPFileTreeNode node = (FTPFileTreeNode) selPath[i]
								.getLastPathComponent();
						String fileName = node.getFileSystemPath();
						// Uses the same URL form as the media center entry above, and passes a
						// one-item list as the playlist.
						String urlMedia = "ftp://freebox:"
								+ HPConf.getString(HPConf.FTP_PASSWD) + "@"
								+ HPConf.getString(HPConf.FTP_HOST) + fileName;
						Film mediaItem = new Film();
						mediaItem.setPath(urlMedia);
						mediaItem.setTitle(IOUtil.getFileName(new File(fileName)
								.getName()));
						Vector<MediaItem> medias=new Vector<MediaItem>();
						medias.add(mediaItem);
						MediaPlayerFrame.playMedia(mediaItem,medias);
					}
				}
			});
			
			
			playMedia.setEnabled(ftpFileTree.getSelectionCount() == 1
					&& ((FTPFile) ((FTPFileTreeNode) selPath[0]
							.getLastPathComponent()).getUserObject())
							.isFile());
			ftpMenu.add(playMedia);
		}

		JMenuItem refresh = new JMenuItem("Actualiser");
		refresh.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
		refresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With nothing selected the refresh reconnects from scratch, matching the F5 key
				// binding on this tree.
				if (selPath != null)
					for (int i = 0; i < selPath.length; i++) {
						FTPFileTreeNode node = (FTPFileTreeNode) selPath[i]
								.getLastPathComponent();
						node.reset();
						((DefaultTreeModel) ftpFileTree.getModel())
								.nodeStructureChanged(node);
					}
				else
					initFTPConnection(true);
			}
		});
		refresh.setEnabled(true);
		ftpMenu.addSeparator();
		ftpMenu.add(refresh);
		ftpMenu.show(ftpFileTree, e.getX(), e.getY());
	}

	/**
	 * Each tree is both a drag source and a drop target for the other: dropping on the FTP tree
	 * uploads and dropping on the local tree downloads.
	 */
	private void initDragDrop() {
		localFileTree.setDragEnabled(true);
		ftpFileTree.setDropTarget(createFTPDropTarget());

		ftpFileTree.setDragEnabled(true);
		localFileTree.setDropTarget(createLocalDropTarget());

	}

	/**
	 * Accepts a list of local files or newline-separated path strings and queues one upload per
	 * file.
	 */
	@SuppressWarnings("unchecked")
	FileSystemDropTarget createFTPDropTarget() {
		return new FileSystemDropTarget(new DataFlavor[] {
			DataFlavor.stringFlavor, DataFlavor.javaFileListFlavor
		}) {
			public static final long serialVersionUID = 1L;

			public void transfertDrop(Transferable tr, FileSystemTreeNode dropNode) {
				try {
					List<File> list=null;
					String targetPath = dropNode.getFileSystemPath();
					// The file-list flavour is tried first; the string flavour is the fallback,
					// and from it only paths that exist locally are kept.
					if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
						list = (List) tr
								.getTransferData(DataFlavor.javaFileListFlavor);

					}
					else if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
						String srcPath = (String) tr
								.getTransferData(DataFlavor.stringFlavor);
						String[] paths;
						if (srcPath.indexOf("\n")!=-1)
							paths=srcPath.split("\n");
						else 
							paths=new String[] {srcPath};
						list = new ArrayList<File>();
						for (int i=0; i< paths.length;i++) {
							File file = new File(paths[i]);
							if (file.exists()) {
								list.add(file);
							}
						}
					}
					if (list != null) {
						for (File file : list) {
							// The target is the drop node's remote path plus "/" plus the file's
							// name: dropping "/home/u/a.avi" on a node whose path is "/films"
							// gives "/films/a.avi".
							String targetFile = targetPath + "/"
									+ file.getName();
							transfert(file, targetFile);
						}
					}
				} catch (UnsupportedFlavorException ignored) {
				} catch (IOException e) {
					Erreur.creationErreur("Erreur lors du transpfert FTP.", e,
							Cause.UNKOWN, 4, true);
					e.printStackTrace();
				}

			}

		};
	}

	FileSystemDropTarget createLocalDropTarget() {
		// Accepts only string data, which the FTP tree supplies as remote paths when it is the
		// drag source.
		return new FileSystemDropTarget(new DataFlavor[] {DataFlavor.stringFlavor}) {
			public static final long serialVersionUID = 1L;

			public void transfertDrop(Transferable tr, FileSystemTreeNode dropNode) {
				try {
					String srcPath=null;
					if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
						srcPath = (String) tr.getTransferData(DataFlavor.stringFlavor);
					}
					
					if (srcPath != null) {
						String[] paths;
						if (srcPath.indexOf("\n")!=-1)
							paths=srcPath.split("\n");
						else 
							paths=new String[] {srcPath};
						
						// Paths that don't exist locally are remote FTP paths to download
						for (int i=0; i< paths.length;i++) {
							// Strings that name an existing local file are skipped, so drags from
							// within the local tree queue nothing.
							if (!(new File(paths[i])).exists()) {
								int idx=paths[i].lastIndexOf("/");
								// The local name is the text after the last slash, or the whole
								// string without one: "/films/a.avi" dropped on directory D is
								// saved as D/a.avi.
								String fileName=(idx !=-1)? paths[i].substring(idx+1,paths[i].length()):paths[i];
								transfert(paths[i], new File(dropNode.getFileSystemPath(), fileName));
							}
						}
					}
				} catch (UnsupportedFlavorException ignored) {
				} catch (IOException e) {
					Erreur.creationErreur("Erreur lors du transfert FTP.", e,
							Cause.UNKOWN, 4, true);
					e.printStackTrace();
				}

			}

		};
	}

	/**
	 * Queues an upload. The total length is taken from the local file before the action is added
	 * to the manager, and the table is refreshed to show the new row.
	 */
	public void transfert(File src, String target) {
		FTPTransfertAction act = new FTPTransfertAction(src, target);
		act.setTotalLength(src.length());
		FTPTransfertMgr.shareInstance().add(act);
		// The table model is registered as an observer, so progress updates reported by the action
		// reach the table.
		act.addObserver((FTPTransfertTableModel) processTable.getModel());
		((FTPTransfertTableModel) processTable.getModel())
				.fireTableDataChanged();
	}

	/**
	 * Queues a download. The remote size is asked from the current connection; if that lookup
	 * throws, the total length is left as the action's own default.
	 */
	public void transfert(String src, File target) {
		FTPTransfertAction act = new FTPTransfertAction(src, target);
		try {
			act.setTotalLength(ftp.getFileSize(src));
		} catch (Exception e) {
		}
		FTPTransfertMgr.shareInstance().add(act);
		act.addObserver((FTPTransfertTableModel) processTable.getModel());
		((FTPTransfertTableModel) processTable.getModel())
				.fireTableDataChanged();
	}

	/**
	 * A single progress bar reused for every cell: each call sets its value from the cell's
	 * Integer and returns the same component, as Swing renderers are used for painting only.
	 */
	class ProgressBarRenderer extends JProgressBar implements
			TableCellRenderer {

		public static final long serialVersionUID = 1L;

		public ProgressBarRenderer() {
			super();
		}

		public ProgressBarRenderer(int min, int max) {
			super(min, max);
		}

		public ProgressBarRenderer(int orient, int min, int max) {
			super(orient, min, max);

		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			setValue((Integer) value);
			return this;
		}
	}
}
