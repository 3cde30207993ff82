/*
 * Drives the frame kit's Swing windows on a real display. onEDT, from LibraryWindowTest, runs a
 * call on the event thread and hands back its result. Modal calls such as edit and WaitDialog.show
 * block the thread that makes them, so the test queues them with invokeLater and collects their
 * result in a CompletableFuture. The test thread stays free to poll with waitFor and to click
 * buttons. Window sizes and positions are read only after Robot.waitForIdle, once pending events
 * have been handled.
 */
package org.galbetec.ihm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.galbetec.ihm.LibraryWindowTest.onEDT;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.galbetec.data.Music;
import org.galbetec.util.IOUtil;
import org.junit.jupiter.api.Test;

/**
 * The frame kit under a display: dialogs, the wait dialog, window drags and the table sorter.
 */
class FrameKitTest {

	/**
	 * Evaluates the condition on the event thread up to 100 times, 50 ms apart, about 5 s in all;
	 * on timeout it returns quietly and leaves the next assertion to fail.
	 */
	static void waitFor(java.util.function.BooleanSupplier cond) throws Exception {
		for (int i = 0; i < 100 && !onEDT(() -> cond.getAsBoolean()); i++)
			Thread.sleep(50);
	}

	@Test
	void editDialogReturnsOkOnlyWhenDoOKAccepts() throws Exception {
		Music music = new Music();
		music.setTitle("");
		music.setPath("/musiques/titre.mp3");
		MediaItemEditDialog d = onEDT(() -> new MediaItemEditDialog(null));
		CompletableFuture<Integer> status = new CompletableFuture<Integer>();
		// edit blocks until the modal dialog closes, so it runs from a queued event and completes
		// the future with its status.
		SwingUtilities.invokeLater(() -> status.complete(d.edit(new Vector<Music>(List.of(music)), false)));
		waitFor(d::isVisible);
		// Without a title doOK refuses with a message, and the dialog stays open.
		SwingUtilities.invokeLater(d.OKBtn::doClick);
		AtomicReference<Window> message = new AtomicReference<Window>();
		waitFor(() -> {
			// The message is any showing JDialog other than the edit dialog whose content pane
			// holds a JOptionPane first.
			for (Window w : Window.getWindows())
				if (w != d && w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					message.set(w);
			return message.get() != null;
		});
		onEDT(() -> { message.get().dispose(); return null; });
		assertFalse(status.isDone());
		assertTrue(onEDT(d::isVisible));
		onEDT(() -> {
			// Row 1, column 1 holds the title, as the check on music.getTitle below shows.
			d.editTable.getModel().setValueAt("Titre", 1, 1);
			d.OKBtn.doClick();
			return null;
		});
		assertEquals(GenericDialog.BUTTON_OK, status.get(5, TimeUnit.SECONDS));
		assertEquals("Titre", music.getTitle());

		// Cancel, even after an OK, gives BUTTON_CANCEL.
		CompletableFuture<Integer> again = new CompletableFuture<Integer>();
		// The same dialog instance is reused for each edit.
		SwingUtilities.invokeLater(() -> again.complete(d.edit(new Vector<Music>(List.of(music)), false)));
		waitFor(d::isVisible);
		onEDT(() -> { d.CANCELBtn.doClick(); return null; });
		assertEquals(GenericDialog.BUTTON_CANCEL, again.get(5, TimeUnit.SECONDS));

		// A file chosen for a row whose items differ (the image) is written into both.
		Music other = new Music();
		other.setTitle("Autre");
		other.setPath("/musiques/autre.mp3");
		other.setIcon("/images/autre.jpg");
		File cover = File.createTempFile("pochette", ".jpg");
		cover.deleteOnExit();
		CompletableFuture<Integer> both = new CompletableFuture<Integer>();
		SwingUtilities.invokeLater(() -> both.complete(d.edit(new Vector<Music>(List.of(music, other)), false)));
		waitFor(d::isVisible);
		JButton button = onEDT(() -> {
			// Row 6 holds the image; starting its edit installs SimpleClickTableCellEditor, whose
			// button opens a file chooser.
			d.editTable.editCellAt(6, 1);
			return ((MediaItemEditDialog.SimpleClickTableCellEditor) d.editTable.getCellEditor()).bouton;
		});
		// Queued because the chooser is modal and would block onEDT.
		SwingUtilities.invokeLater(button::doClick);
		JFileChooser chooser = LibraryWindowTest.find(JFileChooser.class, c -> true);
		onEDT(() -> {
			chooser.setSelectedFile(cover);
			chooser.approveSelection();
			return null;
		});
		// Waits until the chosen path appears in row 6 before pressing OK.
		waitFor(() -> cover.getAbsolutePath().equals(d.editTable.getModel().getValueAt(6, 1)));
		onEDT(() -> { d.OKBtn.doClick(); return null; });
		assertEquals(GenericDialog.BUTTON_OK, both.get(5, TimeUnit.SECONDS));
		// Both items get the path, though only the second had an icon before.
		assertEquals(List.of(cover.getAbsolutePath(), cover.getAbsolutePath()), List.of(music.getIcon(), other.getIcon()));
		onEDT(() -> { d.dispose(); return null; });
	}

	@Test
	void aThemeInAFolderNamedWithSpacesAndAccentsLoadsItsSettings() throws Exception {
		// The folder name holds a space and an accent, and the theme is set by that name.
		File theme = new File(IOUtil.getSkinDirectory(1), "mon thème");
		theme.mkdir();
		File settings = new File(theme, "config.properties");
		try {
			// The value "C1/2/3" gives Color(1, 2, 3), as the check below shows.
			Files.writeString(settings.toPath(), "window.background=C1/2/3\n");
			HPSkinTheme.setCurrentTheme("mon thème");
			JPanel panel = new JPanel();
			HPSkinTheme.getCurrentTheme().setBackground(panel, "window.background");
			assertEquals(new Color(1, 2, 3), panel.getBackground());
		} finally {
			// The file goes before its folder, because File.delete does not remove a folder that
			// still has entries; the default theme is then restored for other tests.
			settings.delete();
			theme.delete();
			HPSkinTheme.setCurrentTheme("default");
		}
	}

	@Test
	void waitDialogReturnsAfterItsTaskAndShowsTheCounter() throws Exception {
		AtomicBoolean ended = new AtomicBoolean();
		AtomicReference<String> shown = new AtomicReference<String>();
		// Called on the event thread as the windows do; the task uses invokeAndWait, which would
		// deadlock if show() joined the worker.
		onEDT(() -> {
			WaitDialog.show(null, "Transfert\nen cours...", () -> {
				// The counter 2 of 5 shows as "2 / 5", and the line break becomes a br inside
				// centred HTML, as the check below expects.
				WaitDialog.updateCounter("Transfert des musiques en cours...\nTitre", 1000L, 2, 5);
				try {
					// Reads the widgets on the event thread, which show() keeps dispatching while
					// its task runs.
					SwingUtilities.invokeAndWait(() -> shown.set(WaitDialog.current.progress.getString() + "|" + WaitDialog.current.message.getText()
							+ "|" + WaitDialog.current.dialog.isVisible()));
					Thread.sleep(100);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				ended.set(true);
			});
			return null;
		});
		// Once show() returns the task has finished and WaitDialog.current is back to null.
		assertTrue(ended.get());
		assertEquals("2 / 5|<html><center>Transfert des musiques en cours...<br>Titre</center></html>|true", shown.get());
		assertEquals(null, WaitDialog.current);
		// A task done before the dialog shows still lets show() return.
		onEDT(() -> { WaitDialog.show(new JLabel(), "<html>Vite</html>", () -> {}); return null; });
	}

	/**
	 * A frame whose viewport prefers 300 by 200; the inner panel is held between 250 by 150 and a
	 * width of 400.
	 */
	static class SizedFrame extends DecoratedFrame {
		public static final long serialVersionUID = 1L;

		protected void initComponents() {
			getInnerPanel().setViewPort(new JLabel("vue"));
			getInnerPanel().getViewPort().setPreferredSize(new Dimension(300, 200));
			getInnerPanel().setMinimumSize(new Dimension(250, 150));
			// As ProgTVFrame: an unbounded height.
			getInnerPanel().setMaximumSize(new Dimension(400, Integer.MAX_VALUE));
		}
	}

	/**
	 * Sends press, one drag and release straight to the panel, all with panel coordinates and the
	 * same timestamp.
	 */
	static void drag(DecoratedPanel p, int x, int y, int dx, int dy) {
		long t = System.currentTimeMillis();
		p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, t, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
		p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_DRAGGED, t, MouseEvent.BUTTON1_DOWN_MASK, x + dx, y + dy, 1, false, MouseEvent.BUTTON1));
		p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_RELEASED, t, 0, x + dx, y + dy, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	void headerDragMovesAndCornerDragResizesWithinLimits() throws Exception {
		SizedFrame f = onEDT(() -> {
			SizedFrame frame = new SizedFrame();
			frame.pack();
			frame.setLocation(50, 50);
			frame.setVisible(true);
			return frame;
		});
		// Without a window manager the X server's late answers put old bounds back: read only once
		// it has answered.
		Robot robot = new Robot();
		robot.waitForIdle();
		Rectangle b = onEDT(f::getBounds);
		// The header and border around the viewport.
		assertEquals(new Dimension(300 + 2 * DecoratedPanel.BORDER, 200 + DecoratedPanel.HEADER_HEIGHT + DecoratedPanel.BORDER), b.getSize());
		assertTrue(onEDT(() -> f.getInnerPanel().getViewPort().getY() >= 35));

		onEDT(() -> { drag(f.getInnerPanel(), 100, 15, 30, 20); return null; });
		robot.waitForIdle();
		// A drag from (100, 15) in the header by (30, 20) moves the frame from (50, 50) to (80,
		// 70).
		assertEquals(new Point(80, 70), onEDT(f::getLocation));

		// From the bottom-right corner: wider than the maximum, higher without overflow.
		onEDT(() -> { drag(f.getInnerPanel(), b.width - 3, b.height - 3, 500, 100); return null; });
		robot.waitForIdle();
		Dimension max = onEDT(f::getSize);
		// The 500 extra pixels are cut to the 400 maximum width.
		assertEquals(400, max.width);
		// With a maximum height of Integer.MAX_VALUE the 100 extra pixels are kept whole, without
		// overflow.
		assertEquals(b.height + 100, max.height);
		onEDT(() -> { drag(f.getInnerPanel(), max.width - 3, max.height - 3, -500, -500); return null; });
		robot.waitForIdle();
		// Shrinking by 500 both ways stops at the frame's minimum size.
		assertEquals(onEDT(f::getMinimumSize), onEDT(f::getSize));

		// The header close button hides the frame through close().
		onEDT(() -> { f.getInnerPanel().closeBtn.doClick(); return null; });
		assertFalse(onEDT(f::isVisible));
		onEDT(() -> { f.dispose(); return null; });
	}
}
