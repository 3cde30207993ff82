/*
 * Tests FTPBrowserPanel against an FTP server from the standin package that serves a temporary
 * folder with a password. Setup points HPConf at that server, builds the panel in a visible frame
 * on the event thread and connects once; every test shares the panel, frame and server. Tests
 * create files straight under ftpRoot and call reset() on a tree node so it lists them again. They
 * drive the panel through its popup handlers, its F2 key action and its transfert methods.
 * Transfers go into FTPTransfertMgr's list, where lastAction takes the newest and waitEnd polls
 * its state. The remaining helpers search window trees by type or text.
 */
package org.galbetec.ihm.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.ftplet.FtpStatistics;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.FreeboxFtpServer;

/**
 * The FTP window's panel against the Freebox FTP stand-in on 127.0.0.1:21: both trees, transfers
 * through FTPTransfertMgr shown by the table, rename and delete on the server.
 */
class FTPBrowserPanelTest {

	/**
	 * Holds the user home, the server's root and the local files of the transfers.
	 */
	@TempDir
	static Path tmp;

	static FtpServer server;

	static File ftpRoot;

	static FTPBrowserPanel panel;

	static JFrame frame;

	@BeforeAll
	static void start() throws Exception {
		// createDirectories returns the path it made, which becomes the user home.
		IOUtil.setHPUserHome(Files.createDirectories(tmp.resolve("home")).toString());
		ftpRoot = tmp.resolve("ftp").toFile();
		// The server serves ftpRoot and expects password secret, the same password set in the
		// configuration.
		server = FreeboxFtpServer.start("secret", ftpRoot);
		HPConf.set(HPConf.FTP_HOST, "127.0.0.1");
		HPConf.set(HPConf.FTP_PASSWD, "secret");
		SwingUtilities.invokeAndWait(() -> {
			panel = new FTPBrowserPanel();
			frame = new JFrame();
			frame.add(panel);
			frame.pack();
			frame.setVisible(true);
			// The connection opens once the frame shows, on the event thread.
			panel.initFTPConnection();
		});
	}

	@AfterAll
	static void stop() throws Exception {
		// The frame goes before the server it is connected to.
		SwingUtilities.invokeAndWait(() -> frame.dispose());
		server.stop();
	}

	@Test
	void connectShowsBothTrees() throws Exception {
		// Compared as a set: only the names under Disque dur are checked, not their order.
		FileSystemTreeNode disk = node("Disque dur");
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < disk.getChildCount(); i++)
			names.add(((FileSystemTreeNode) disk.getChildAt(i)).getText());
		assertEquals(Set.of("Video", "Enregistrements"), names);

		LocalFileTreeNode local = (LocalFileTreeNode) panel.localFileTree.getModel().getRoot();
		// Set by |= below, so any one child equal to the user home is enough.
		boolean home = false;
		for (int i = 0; i < local.getChildCount(); i++)
			home |= ((FileSystemTreeNode) local.getChildAt(i)).getFileSystemPath()
					.equals(IOUtil.getUserHome());
		assertTrue(home, "the user home is listed in the local tree");

		// a remote file's icon borrows a temp file of its name, but leaves one already there
		File temp = new File(System.getProperty("java.io.tmpdir"), "icone-" + System.nanoTime() + ".txt");
		// A server file with the same name as the local temp file but different content.
		File remote = new File(ftpRoot, "Disque dur/Video/" + temp.getName());
		Files.write(remote.toPath(), new byte[] { 1 });
		Files.write(temp.toPath(), new byte[] { 2 });
		// reset() reloads the folder so the new file gets a node.
		node("Disque dur", "Video").reset();
		assertNotNull(node("Disque dur", "Video", temp.getName()).getIcon());
		// delete() returns true only if the file is still there, showing the icon lookup left it
		// in place.
		assertTrue(temp.delete(), "the temp file stays");
		remote.delete();
		// Reloaded again so later tests do not see the removed file.
		node("Disque dur", "Video").reset();
	}

	@Test
	void uploadAndDownloadReachDoneAndNotifyTheTable() throws Exception {
		// 200000 random bytes from seed 1, the same on every run.
		byte[] data = new byte[200000];
		new Random(1).nextBytes(data);
		File src = tmp.resolve("clip.avi").toFile();
		Files.write(src.toPath(), data);
		FTPTransfertTableModel model = (FTPTransfertTableModel) panel.processTable.getModel();
		List<TableModelEvent> events = new ArrayList<TableModelEvent>();
		// Records every event the table model fires.
		model.addTableModelListener(events::add);

		SwingUtilities.invokeAndWait(() -> panel.transfert(src, "/Disque dur/Video/clip.avi"));
		// Drops the events of queuing, so only events from the running transfer count.
		events.clear();
		FTPTransfertAction up = waitEnd(lastAction());
		// The tests expect state 4 after a successful transfer.
		assertEquals(4, up.getState());
		assertArrayEquals(data, Files.readAllBytes(new File(ftpRoot, "Disque dur/Video/clip.avi").toPath()));
		// Flushes the event queue so pending table updates have fired.
		SwingUtilities.invokeAndWait(() -> {});
		assertFalse(events.isEmpty(), "the table is told of the progress");
		// The row is the action's position in the manager's list.
		int row = FTPTransfertMgr.shareInstance().getTransfertActions().indexOf(up);
		assertEquals(100, model.getValueAt(row, FTPTransfertTableModel.COL_PROGRESS));
		assertEquals("Terminé", model.getValueAt(row, FTPTransfertTableModel.COL_STATE));

		File back = tmp.resolve("back.avi").toFile();
		SwingUtilities.invokeAndWait(() -> panel.transfert("/Disque dur/Video/clip.avi", back));
		FTPTransfertAction down = lastAction();
		// The total length is known as soon as the download is queued.
		assertEquals(data.length, down.getTotalLength());
		assertEquals(4, waitEnd(down).getState());
		assertArrayEquals(data, Files.readAllBytes(back.toPath()));
	}

	@Test
	void failedDownloadIsResetFromTheQueuePopupAndRunsAgain() throws Exception {
		File back = tmp.resolve("late.avi").toFile();
		FtpStatistics stats = ((DefaultFtpServer) server).getServerContext().getFtpStatistics();
		int open = stats.getCurrentConnectionNumber();
		// The file is not on the server yet, so the download fails.
		SwingUtilities.invokeAndWait(() -> panel.transfert("/Disque dur/Enregistrements/late.avi", back));
		// The tests expect state 3 after this failed transfer.
		FTPTransfertAction act = waitEnd(lastAction());
		assertEquals(3, act.getState());
		// the failed transfer's connection is closed
		for (int i = 0; i < 50 && stats.getCurrentConnectionNumber() > open; i++)
			Thread.sleep(100);
		// The server's open connections fall back to the count before the transfer, polled for up
		// to 5 s.
		assertEquals(open, stats.getCurrentConnectionNumber());

		// Now the file exists with 3 bytes, so running again succeeds.
		Files.write(new File(ftpRoot, "Disque dur/Enregistrements/late.avi").toPath(), new byte[] { 1, 2, 3 });
		int row = FTPTransfertMgr.shareInstance().getTransfertActions().indexOf(act);
		SwingUtilities.invokeAndWait(() -> {
			panel.processTable.setRowSelectionInterval(row, row);
			// A synthetic press at (5,5), passed straight to the popup handler.
			panel.processTablePopupMenu(click(panel.processTable));
			// menuItem hides the popup before the item is clicked.
			menuItem("Reinitialiser").doClick();
		});
		assertEquals(4, waitEnd(act).getState());
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(back.toPath()));
	}

	@Test
	void renameActsOnTheServerButNotOnProtectedFolders() throws Exception {
		Files.write(new File(ftpRoot, "Disque dur/Video/old.avi").toPath(), new byte[] { 7 });
		node("Disque dur", "Video").reset();

		// For these folders F2 must not start editing.
		assertFalse(pressF2(node("Disque dur")), "a folder of the root");
		assertFalse(pressF2(node("Disque dur", "Video")), "the Video folder");
		assertFalse(pressF2(node("Disque dur", "Enregistrements")), "the Enregistrements folder");

		assertTrue(pressF2(node("Disque dur", "Video", "old.avi")));
		SwingUtilities.invokeAndWait(() -> {
			// The tree's editor is a text field; stopEditing commits the new name.
			find(panel.ftpFileTree, JTextField.class).setText("new.avi");
			panel.ftpFileTree.stopEditing();
		});
		assertTrue(new File(ftpRoot, "Disque dur/Video/new.avi").exists());
		assertFalse(new File(ftpRoot, "Disque dur/Video/old.avi").exists());
	}

	@Test
	void deleteActsOnTheServerAfterConfirmation() throws Exception {
		File gone = new File(ftpRoot, "Disque dur/Enregistrements/gone.ts");
		Files.write(gone.toPath(), new byte[] { 7 });
		node("Disque dur", "Enregistrements").reset();
		FTPFileTreeNode file = node("Disque dur", "Enregistrements", "gone.ts");

		// Selects the file, then opens the tree popup for it.
		SwingUtilities.invokeAndWait(() -> {
			panel.ftpFileTree.setSelectionPath(new TreePath(file.getPath()));
			panel.processFTPTreePopupMenu(click(panel.ftpFileTree));
		});
		// invokeLater because the confirmation is modal and would block invokeAndWait.
		SwingUtilities.invokeLater(() -> menuItem("Supprimer").doClick());
		JOptionPane confirm = null;
		// Polls for up to 10 s for a showing window that holds a JOptionPane.
		for (int i = 0; i < 100 && confirm == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w.isShowing() && find(w, JOptionPane.class) != null)
					confirm = find(w, JOptionPane.class);
		}
		assertNotNull(confirm, "deleting asks first");
		JOptionPane pane = confirm;
		// Answering yes closes the dialog and lets the deletion go on.
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.YES_OPTION));
		// Flushes the event queue so the deletion has run before the checks.
		SwingUtilities.invokeAndWait(() -> {});
		assertFalse(gone.exists());
		// A node taken out of the tree has no parent.
		assertNull(file.getParent(), "the node leaves the tree");
	}

	/** The FTP node at the given names under the hidden root. */
	static FTPFileTreeNode node(String... names) {
		// Walks down from the hidden root by node text; a missing name fails with that name.
		FTPFileTreeNode n = (FTPFileTreeNode) panel.ftpFileTree.getModel().getRoot();
		for (String name : names) {
			FTPFileTreeNode next = null;
			for (int i = 0; i < n.getChildCount() && next == null; i++)
				if (((FTPFileTreeNode) n.getChildAt(i)).getText().equals(name))
					next = (FTPFileTreeNode) n.getChildAt(i);
			assertNotNull(next, name);
			n = next;
		}
		return n;
	}

	/** Selects the node and presses F2: true when editing its name starts. */
	static boolean pressF2(TreeNode n) throws Exception {
		// A one-element array so the lambda can report whether editing started.
		boolean[] editing = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			panel.ftpFileTree.setSelectionPath(new TreePath(((FTPFileTreeNode) n).getPath()));
			// The action bound to F2 is called directly with no event, as a key press would
			// trigger it.
			panel.ftpFileTree.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0))
					.actionPerformed(null);
			editing[0] = panel.ftpFileTree.isEditing();
		});
		return editing[0];
	}

	static FTPTransfertAction lastAction() {
		FTPTransfertMgr mgr = FTPTransfertMgr.shareInstance();
		// The newest action is the last in the manager's list.
		return mgr.getTransfertAction(mgr.getTransfertActionsCount() - 1);
	}

	static FTPTransfertAction waitEnd(FTPTransfertAction act) throws InterruptedException {
		// Polls up to 200 × 100 ms, 20 s, until state 3 or 4; returns the action either way, so
		// the callers' state check reports a timeout.
		for (int i = 0; i < 200 && act.getState() != 3 && act.getState() != 4; i++)
			Thread.sleep(100);
		return act;
	}

	static MouseEvent click(Component c) {
		// A MOUSE_PRESSED event at (5,5) with one click, no modifiers and popupTrigger true.
		return new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true);
	}

	/** The showing popup's item of that text; the popup is closed. */
	static JMenuItem menuItem(String text) {
		// Searches every window, popups included, for a showing item of that text; throws
		// AssertionError if none shows.
		for (Window w : Window.getWindows())
			for (JMenuItem item : findAll(w, JMenuItem.class))
				if (item.isShowing() && item.getText().equals(text)) {
					// Hides the popup holding the item so it does not stay open after the click.
					item.getParent().setVisible(false);
					return item;
				}
		throw new AssertionError("no menu item " + text);
	}

	/**
	 * The first match in depth-first order, or null.
	 */
	static <T> T find(Container c, Class<T> type) {
		List<T> all = findAll(c, type);
		return all.isEmpty() ? null : all.get(0);
	}

	/**
	 * Depth-first, children before deeper descendants; the container itself is not tested.
	 */
	static <T> List<T> findAll(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(findAll((Container) child, type));
		}
		return found;
	}
}
