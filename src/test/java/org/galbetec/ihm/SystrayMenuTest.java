/*
 * Drives the tray icon and its menu end to end. A static setup points the program at a temporary
 * user home and starts a notification-area process. It waits for AWT to report a system tray,
 * writes one addon description and its jar, then initializes SystrayMenu once for all tests. The
 * tests share SystrayMenu.instance and the first AWT tray icon. They click menu items on the event
 * thread and poll for the resulting windows through waitWindow, buttons and texts. The activated
 * and hasErrors fields carry over from test to test, so a test that needs a known tray state sets
 * them or calls activate() first.
 */
package org.galbetec.ihm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.jar.JarOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.galbetec.HPArgs;
import org.galbetec.HomePlayer;
import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.ihm.error.RapportDialogue;
import org.galbetec.util.HPConf;
import org.galbetec.util.IOUtil;
import org.galbetec.web.Skin;
import org.galbetec.web.SkinManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tray icon and its menu, under Xvfb with Debian's trayer as the notification area.
 */
class SystrayMenuTest {

	/**
	 * The notification-area process; it is null if startTray failed before starting it, hence the
	 * check in stopTray.
	 */
	static Process trayer;

	/**
	 * Static, so JUnit makes one directory for the whole class; it serves as the user home.
	 */
	@TempDir
	static Path home;

	/**
	 * The addon of the test: its description in /addons, its jar in /addons/lib (the test classes
	 * come first on the classpath).
	 */
	static final File ADDONS = new File("target/test-classes/addons");

	/**
	 * The addon description below names this class as className; the Extras test watches started
	 * to see the menu entry reach start().
	 */
	public static class Extra {
		/**
		 * volatile because start() may set it on another thread while the test thread polls it.
		 */
		static volatile boolean started;

		public static void start() {
			started = true;
		}
	}

	@BeforeAll
	static void startTray() throws Exception {
		// The web root is the folder holding settings.html on the classpath; paths, arguments and
		// theme are all set before SystrayMenu.initialize() at the end.
		IOUtil.setHPWEBRoot(new File(HomePlayer.class.getResource("/settings.html").toURI()).getParent());
		IOUtil.setHPUserHome(home.toString());
		HomePlayer.hpArgs = new HPArgs(new String[0]);
		HPSkinTheme.setCurrentTheme("default");
		// Output is discarded so the process never stalls on a full pipe.
		trayer = new ProcessBuilder("trayer", "--edge", "top", "--align", "right", "--width", "10").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Polls up to 50 × 100 ms, about 5 s; on timeout it goes on and the isActif assertion
		// below reports the failure.
		for (int i = 0; i < 50 && !java.awt.SystemTray.isSupported(); i++)
			Thread.sleep(100);
		// lib must exist first, since FileOutputStream does not create parent folders.
		new File(ADDONS, "lib").mkdirs();
		Files.writeString(new File(ADDONS, "essai.xml").toPath(), "<Addon><name>essai</name><menuTitle>Essai</menuTitle><className>"
				+ Extra.class.getName() + "</className><jarName>essai.jar</jarName></Addon>");
		// The jar is written with no entries, so Extra can only be loaded from the test classes.
		new JarOutputStream(new FileOutputStream(new File(ADDONS, "lib/essai.jar"))).close();
		SystrayMenu.initialize();
		assertTrue(SystrayMenu.isActif());
	}

	@AfterAll
	static void stopTray() {
		// Removes the icon awtIcon finds at index 0 before the notification area it sits in is
		// destroyed.
		java.awt.SystemTray.getSystemTray().remove(awtIcon());
		if (trayer != null)
			trayer.destroy();
		new File(ADDONS, "essai.xml").delete();
	}

	/**
	 * The first icon of the tray; throws ArrayIndexOutOfBoundsException if none has been added.
	 */
	static java.awt.TrayIcon awtIcon() {
		return java.awt.SystemTray.getSystemTray().getTrayIcons()[0];
	}

	static void click(JMenuItem item) throws Exception {
		// invokeLater rather than invokeAndWait, so a modal window opened by the item cannot block
		// the test thread; callers poll for the result.
		SwingUtilities.invokeLater(item::doClick);
	}

	@SuppressWarnings("unchecked")
	static <T extends Window> T waitWindow(Class<T> type) throws Exception {
		for (int i = 0; i < 100; i++) {
			AtomicReference<Window> found = new AtomicReference<Window>();
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (type.isInstance(w) && w.isShowing())
						found.set(w);
			});
			if (found.get() != null)
				return (T) found.get();
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * Depth-first search for buttons whose text equals text exactly, returned in component order;
	 * callers pick one by index.
	 */
	static List<AbstractButton> buttons(Component c, String text) {
		List<AbstractButton> out = new ArrayList<AbstractButton>();
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
			out.add((AbstractButton) c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				out.addAll(buttons(child, text));
		return out;
	}

	/**
	 * Appends label and button texts depth-first; a component with no text adds null, which the
	 * caller filters.
	 */
	static List<String> texts(Component c, List<String> out) {
		if (c instanceof JLabel)
			out.add(((JLabel) c).getText());
		if (c instanceof AbstractButton)
			out.add(((AbstractButton) c).getText());
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				texts(child, out);
		return out;
	}

	@Test
	void menuItemsOpenTheirWindowsOnceActivated() throws Exception {
		SystrayMenu tray = SystrayMenu.instance;
		// Resets the shared tray state so the check below holds whatever ran before.
		tray.activated = false;
		tray.hasErrors = false;
		// Before activate() the items do nothing.
		click(tray.showSkinWindow);
		// Absence can only be shown by waiting: after 300 ms no skin window may exist.
		Thread.sleep(300);
		assertNull(SkinSelectFrame.instance);

		SystrayMenu.activate();
		// activate() switches the icon to the activated image.
		assertEquals(SystrayMenu.SYSTRAY_ACTIVATED_ICON.getImage(), awtIcon().getImage());

		click(tray.showSkinWindow);
		SkinSelectFrame skins = waitWindow(SkinSelectFrame.class);
		assertNotNull(skins);
		assertEquals("default", skins.themeList.getModel().getElementAt(0));
		// Choosing a web skin saves its folder and has the pages load it again.
		Skin before = new Skin("/skins/x", "x", null, null, null, null, null, 0, 0, 0, null);
		// A current skin at /skins/x lets the later path /skins/<dir> prove that choosing reloaded
		// it.
		SkinManager.setCurrenSkin(before);
		SwingUtilities.invokeAndWait(() -> {
			skins.skinList.setSelectedIndex(0);
			// Index 1 is the second button labelled Choisir in component order.
			buttons(skins, "Choisir").get(1).doClick();
		});
		String dir = skins.skinDirs.get(0);
		assertEquals(dir, HPConf.getString(HPConf.SERVICES_SKINDIR));
		assertEquals("/skins/" + dir, SkinManager.getCurrenSkin().getPath());
		// close() runs on the event thread, like every other Swing call on the window.
		SwingUtilities.invokeAndWait(skins::close);

		// The About dialog is modal: the item's action returns once it is closed.
		click(tray.aboutItem);
		AboutDialog about = waitWindow(AboutDialog.class);
		assertNotNull(about);
		assertTrue(about.isUndecorated() && about.isModal());
		// A WINDOW_CLOSING event is what a user closing the window sends.
		SwingUtilities.invokeAndWait(() -> about.dispatchEvent(new WindowEvent(about, WindowEvent.WINDOW_CLOSING)));
		// waitWindowGone returns null once the dialog stops showing.
		assertNull(waitWindowGone(about));
	}

	/**
	 * Polls up to 100 × 50 ms, about 5 s; returns the window if it still shows, else null.
	 */
	static Window waitWindowGone(Window w) throws Exception {
		for (int i = 0; i < 100 && w.isShowing(); i++)
			Thread.sleep(50);
		return w.isShowing() ? w : null;
	}

	@Test
	void anAddonsEntryInTheExtrasMenuRunsItsClass() throws Exception {
		// The first button titled Extras is the menu; its first entry is the one for the addon
		// written in setup.
		JMenu extras = (JMenu) buttons(SystrayMenu.instance.sysTrayMenu, "Extras").get(0);
		click((JMenuItem) extras.getMenuComponent(0));
		// Waits up to 50 × 50 ms, 2.5 s, for Extra.start() to run.
		for (int i = 0; i < 50 && !Extra.started; i++)
			Thread.sleep(50);
		assertTrue(Extra.started);
	}

	@Test
	void errorShownInTheTrayAndListedInTheMessagesWindow() throws Exception {
		SystrayMenu.activate();
		Erreur.creationErreur("Erreur de test du rapport", null, Cause.UNKOWN, 4, true);
		// An empty invokeAndWait returns only after the event thread has run every task queued
		// before it, so tray updates posted by the error are done.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(SystrayMenu.SYSTRAY_ERROR_MESSAGE, awtIcon().getToolTip());
		assertEquals(SystrayMenu.SYSTRAY_ERROR_ICON.getImage(), awtIcon().getImage());

		click(SystrayMenu.instance.errors);
		RapportDialogue report = waitWindow(RapportDialogue.class);
		assertNotNull(report);
		List<String> rows = texts(report, new ArrayList<String>());
		// The window lists the message followed by its count, here (1 fois) for one error.
		assertTrue(rows.stream().anyMatch(t -> t != null && t.contains("Erreur de test du rapport (1 fois)")), rows.toString());
		// Opening the errors window puts the activated tooltip back.
		assertEquals(SystrayMenu.SYSTRAY_ACTIVATED_MESSAGE, awtIcon().getToolTip());
		SwingUtilities.invokeAndWait(report::close);
	}

	@Test
	void balloonClickRunsOnlyTheLastBalloonListener() throws Exception {
		List<String> fired = new ArrayList<String>();
		// Two balloons in a row, each with its own listener.
		SystrayMenu.showBallon("Premier", e -> fired.add("premier"));
		SystrayMenu.showBallon("Second", e -> fired.add("second"));
		clickBalloon();
		for (int i = 0; i < 50 && fired.isEmpty(); i++)
			Thread.sleep(50);
		// Flushes the event queue so a listener still queued cannot be missed.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(List.of("second"), fired);

		// the error balloon that follows runs none of them
		SystrayMenu.activate();
		// Clears hasErrors so showHasErrors starts from a known state.
		SystrayMenu.instance.hasErrors = false;
		SystrayMenu.showHasErrors();
		clickBalloon();
		// A fixed wait plus a flush; an unchanged list then shows no listener ran.
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(List.of("second"), fired);
	}

	/** A click on the balloon: an action event with no mouse event on the icon. */
	static void clickBalloon() {
		// Calls every action listener of the icon directly, on the test thread, with an event
		// whose source is the icon.
		for (ActionListener l : awtIcon().getActionListeners())
			l.actionPerformed(new ActionEvent(awtIcon(), ActionEvent.ACTION_PERFORMED, "", System.currentTimeMillis(), 0));
	}
}
