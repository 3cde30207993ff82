/*
 * Loads add-on descriptions from XML files bundled under /addons, builds a class loader over their
 * jars, and offers them as an Extras menu. initialize must run before getJMenu or any menu action,
 * because both read the addon list and the loader that initialize fills. Choosing a menu item
 * looks up the add-on by name and calls a static no-argument start method on its class.
 */
package org.galbetec.ihm;

import com.thoughtworks.xstream.XStream;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.galbetec.util.IOUtil;
import org.galbetec.util.XstreamFixedDomDriver;

public class AddonManager implements ActionListener {

	private static AddonManager instance = new AddonManager();

	Vector<Addon> addons = null;

	URLClassLoader classLoader;

	public static AddonManager shareInstance() {
		return instance;
	}

	private XStream getXMLFormatter() {
		XStream xstream = new XStream(new XstreamFixedDomDriver());
		xstream.alias("Addon", Addon.class);
		return xstream;
	}

	public void initialize() {
		addons = new Vector<Addon>();

		File dir = null;
		try {
			dir = new File(IOUtil.filePath(getClass().getResource("/addons")
					.getFile())); // folder with the files
		} catch (Exception e) {
			System.out.println("No Addon");
			return;
		}
		File[] addonFiles = dir.listFiles();
		XStream parser = getXMLFormatter();

		Vector<URL> urls = new Vector<URL>();

		// A file that fails to open or parse is reported and skipped, and its jar is not added to
		// the loader. The other files still load.
		for (int i = 0; addonFiles != null && i < addonFiles.length; i++) {
			try {
				if (addonFiles[i].isFile()) {
					FileInputStream fileStream = new FileInputStream(
							addonFiles[i]);
					Addon addon;
					try {
						addon = (Addon) parser.fromXML(fileStream);
					} finally {
						fileStream.close();
					}

					addons.add(addon);

					System.out.println("Added Addon '" + addon.name);

					URL url = getClass().getResource(
							"/addons/lib/" + addon.jarName);

					urls.add(url);

				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Addon error: "
						+ addonFiles[i].getAbsolutePath());
			}
		}
		if (urls.size() > 0) {
			URL[] aUrls = new URL[urls.size()];
			aUrls = urls.toArray(aUrls);
			// The system class loader is the parent, so add-on classes can resolve the
			// application's own classes.
			classLoader = new URLClassLoader(aUrls, ClassLoader
					.getSystemClassLoader());
		}
	}

	private Addon getAddOn(String name) {
		for (int i = 0; addons != null && i < addons.size(); i++) {
			Addon addon = addons.get(i);
			// Names are matched exactly, so when two add-ons share a name the first one loaded
			// wins.
			if (addon.name.equals(name)) {
				return addon;
			}
		}
		return null;
	}

	public void actionPerformed(ActionEvent ae) {
		Addon addon = getAddOn(ae.getActionCommand());
		if (addon != null) {
			try {
				Class cl = classLoader.loadClass(addon.className);
				Method m = cl.getMethod("start", new Class[] {});
				// The call receives a null target, so start must be static. Exceptions thrown
				// inside it arrive wrapped and are printed.
				m.invoke(null, new Object[] {});
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				System.out.println("No Class " + addon.className);
			} catch (NoSuchMethodException e) {
				System.out.println("No Method 'showFrame' for "
						+ addon.className);
			}
		} else {
			System.out.println("No Addon: " + ae.getActionCommand());
		}
	}

	public JMenu getJMenu() {
		JMenu menu = new JMenu("Extras");

		for (int i = 0; addons != null && i < addons.size(); i++) {
			Addon addon = addons.get(i);
			// An add-on with an empty menu title stays loadable but gets no menu entry.
			if (!addon.menuTitle.equals("")) {
				JMenuItem item = new JMenuItem();
				item.setText(addon.menuTitle);
				item.setActionCommand(addon.name);
				item.addActionListener(this);
				menu.add(item);
			}
		}
		// Returns null rather than an empty menu, so callers must check the result before adding
		// it.
		return menu.getMenuComponentCount() == 0 ? null : menu;
	}

	class Addon {
		String name = null;

		String menuTitle = null;

		String className = null;

		String jarName = null;
	}

}
