/*
 * Drives the library window end to end on the event dispatch thread. A one-time setup points the
 * program at a temporary user home, migrates the database, starts the site stub as a proxy and
 * opens the frame, and the tests share that frame and its panel. The helpers onEDT, waitFor and
 * find run Swing calls on the event thread and poll for windows, option panes and state that later
 * invokeLater work produces. Tests store media straight into the database, act through buttons,
 * menus, dialogs and the tree, then check the listed titles, the database and the saved
 * configuration file. The database and the frame persist across tests, so each test adds to shared
 * state instead of starting empty.
 */
package org.galbetec.ihm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.tree.TreePath;

import org.galbetec.HPArgs;
import org.galbetec.HomePlayer;
import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.data.Music;
import org.galbetec.data.MusicManager;
import org.galbetec.data.Photo;
import org.galbetec.data.WEBRadio;
import org.galbetec.data.WEBRadioManager;
import org.galbetec.database.HPDB;
import org.galbetec.database.MigrateDB;
import org.galbetec.ihm.tree.MediaManagerNode;
import org.galbetec.util.GUIDGenerator;
import org.galbetec.util.HPConf;
import org.galbetec.util.SeeqpodModule;
import org.galbetec.util.IOUtil;
import org.galbetec.util.UserConfig;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sitesstub.SitesStub;

/**
 * The library window as the program opens it, driven under Xvfb: its tree, scan, edit and Deezer
 * flows, and the Preferences window.
 */
class LibraryWindowTest {

	/**
	 * JUnit creates this static folder once for the whole class, and setup makes it the program's
	 * user home, so the saved configuration file is read back from it.
	 */
	@TempDir
	static Path home;

	/**
	 * The single library frame, opened once in openWindow and reused by every test that touches
	 * the window.
	 */
	static MultiMediaManagerFrame frame;

	/**
	 * The frame's manager panel; the helpers drive its tree, table and menus directly.
	 */
	static MultiMediaManagerPanel panel;

	@BeforeAll
	static void openWindow() throws Exception {
		// The web root is the directory that holds the settings.html resource on the test
		// classpath.
		IOUtil.setHPWEBRoot(new File(HomePlayer.class.getResource("/settings.html").toURI()).getParent());
		IOUtil.setHPUserHome(home.toString());
		HomePlayer.hpArgs = new HPArgs(new String[] { "-nosystray" });
		// Brings the schema from the detected version up to date before any test inserts media.
		MigrateDB.migrateHPDB(MigrateDB.determineHPDBCurrentVersion());
		SitesStub.startAsProxy(new File("stubs/sites/catalogue"), 0);
		HPSkinTheme.setCurrentTheme("default");
		// The frame is built and shown on the event thread. onEDT returns only once it exists, so
		// panel can be read right after.
		frame = onEDT(() -> {
			MultiMediaManagerFrame.showFrame();
			return MultiMediaManagerFrame.getFrame();
		});
		panel = frame.mgrPanel;
	}

	/**
	 * Runs the callable on the event dispatch thread, blocks until it ends and returns its result.
	 * A checked exception is wrapped in a RuntimeException, and invokeAndWait then rethrows it to
	 * the caller inside an InvocationTargetException. This must not be called from the event
	 * thread itself, because invokeAndWait refuses that.
	 */
	static <T> T onEDT(Callable<T> c) throws Exception {
		// The result crosses threads through an AtomicReference because the lambda can only
		// capture effectively final locals.
		AtomicReference<T> r = new AtomicReference<T>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				r.set(c.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return r.get();
	}

	/**
	 * Polls the condition on the event thread up to 200 times with 50 ms sleeps, so it waits about
	 * ten seconds at most. It then evaluates the condition once more and fails the test if it is
	 * still false. A condition that is true at once is evaluated twice.
	 */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 200 && !onEDT(cond); i++)
			Thread.sleep(50);
		assertTrue(onEDT(cond));
	}

	/**
	 * Depth-first walk that adds each showing component of the requested type. A hidden component
	 * is skipped, but its children are still visited, although they cannot be showing either.
	 */
	static <T extends Component> void collect(Component c, Class<T> type, List<T> found) {
		if (type.isInstance(c) && c.isShowing())
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				collect(child, type, found);
	}

	/**
	 * The first showing component of the type that the test accepts, waited for.
	 */
	static <T extends Component> T find(Class<T> type, Predicate<T> test) throws Exception {
		AtomicReference<T> found = new AtomicReference<T>();
		// Each poll rebuilds the list from all windows, including dialogs opened since the last
		// poll, and keeps the first match in window order.
		waitFor(() -> {
			List<T> all = new ArrayList<T>();
			for (Window w : Window.getWindows())
				collect(w, type, all);
			all.removeIf(test.negate());
			found.set(all.isEmpty() ? null : all.get(0));
			return found.get() != null;
		});
		// Never null here, because waitFor has already failed the test if nothing matched.
		return found.get();
	}

	/**
	 * Answers the message or question whose text holds the given words.
	 */
	static void answer(String words, int value) throws Exception {
		// The pane is matched on its message text, so the words only need to appear somewhere in
		// it.
		JOptionPane pane = find(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(words));
		// Setting the value closes a dialog built by JOptionPane, and its blocked show call
		// returns this value; 0 means OK or YES, depending on the option type.
		onEDT(() -> { pane.setValue(value); return null; });
	}

	/**
	 * Queues doClick without waiting. The click may open a modal dialog whose show call would
	 * otherwise block invokeAndWait until that dialog closed.
	 */
	static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/**
	 * Selects the tree node at this path of labels, as a click does after a click elsewhere.
	 */
	static MediaManagerNode select(String... labels) throws Exception {
		return onEDT(() -> {
			// Walks from the root one label at a time, matching children by their toString.
			MediaManagerNode node = (MediaManagerNode) panel.getMediaTree().getModel().getRoot();
			for (String label : labels) {
				// Each level is expanded first, as a user would open it, before its children are
				// searched.
				panel.getMediaTree().expandPath(new TreePath(node.getPath()));
				MediaManagerNode child = null;
				for (int i = 0; i < node.getChildCount(); i++)
					if (node.getChildAt(i).toString().equals(label))
						child = (MediaManagerNode) node.getChildAt(i);
				node = child;
			}
			// Clearing first makes the following setSelectionPath a real change even when the node
			// is already selected, so the selection handlers run again and reload the list.
			panel.getMediaTree().clearSelection();
			panel.getMediaTree().setSelectionPath(new TreePath(node.getPath()));
			return node;
		});
	}

	/**
	 * Titles of all media the panel currently shows, in its order, read on the event thread.
	 */
	static List<String> listed() throws Exception {
		return onEDT(() -> {
			List<String> titles = new ArrayList<String>();
			for (MediaItem item : panel.getAllCurrentMedias())
				titles.add(item.getTitle());
			return titles;
		});
	}

	/**
	 * Stores a music whose path is built from its title under /musiques; no file is created on
	 * disk.
	 */
	static Music music(String title, String artist, String album) throws Exception {
		Music music = new Music();
		music.setTitle(title);
		music.setArtist(artist);
		music.setAlbum(album);
		music.setPath("/musiques/" + title + ".mp3");
		HPDB.insertMedia(music);
		return music;
	}

	@Test
	void selectingAKindListsItsItemsFromTheDatabaseWithItsTagsAndPlaylists() throws Exception {
		// Three items over two artists and two albums give the tree shape checked below.
		music("Premier", "Artiste A", "Album X");
		music("Second", "Artiste A", "Album Y");
		music("Autre", "Artiste B", "Album X");
		select("Musiques");
		assertTrue(listed().containsAll(List.of("Premier", "Second", "Autre")));

		// [IHM] ArborescenceMusique=Artiste,Album: artists, then each artist's own albums
		select("Musiques", "Artiste", "Artiste A", "Album Y");
		assertEquals(List.of("Second"), listed());
		select("Musiques", "Artiste", "Artiste B");
		assertEquals(List.of("Autre"), listed());
		// Artiste B only has Album X, so its node has exactly one child.
		assertEquals(1, onEDT(() -> panel.currentNode.getChildCount()));

		// a media stored meanwhile shows when the kind is selected again
		music("Nouveau", "Artiste C", "");
		select("Musiques");
		assertTrue(listed().contains("Nouveau"));
		// The empty album is shown under an Inconnu node.
		select("Musiques", "Artiste", "Artiste C", "Inconnu");
		assertEquals(List.of("Nouveau"), listed());

		// a static playlist lists its medias in its order; thumbnails keep the same medias
		select("Musiques", "Playlists", "A transférer");
		assertEquals(List.of(), listed());
		select("Musiques");
		List<String> all = listed();
		onEDT(() -> {
			// The row indexes come from the list shown for Musiques, so they pick Autre and
			// Nouveau whatever their order.
			panel.getMediaTable().setRowSelectionInterval(all.indexOf("Autre"), all.indexOf("Autre"));
			panel.getMediaTable().addRowSelectionInterval(all.indexOf("Nouveau"), all.indexOf("Nouveau"));
			return null;
		});
		JMenuItem transfer = onEDT(() -> {
			// makeItemMenu builds a fresh popup, and its playlist submenu is searched for the item
			// carrying the playlist's name.
			for (Component c : ((javax.swing.JMenu) menuItem(panel.makeItemMenu(), "Ajouter à la playlist")).getMenuComponents())
				if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals("A transférer"))
					return (JMenuItem) c;
			return null;
		});
		// Clicked synchronously inside onEDT, unlike click, so the database can be checked right
		// after.
		onEDT(() -> { transfer.doClick(); return null; });
		assertEquals(2, HPDB.readMediasFormPlaylist(Music.class, "A transférer").size());
		select("Musiques", "Playlists", "A transférer");
		assertEquals(List.of("Autre", "Nouveau"), listed());
		// Thumbnail mode must list the same medias. List mode is restored afterwards, because the
		// other tests drive the table in that mode.
		onEDT(() -> { panel.setThumbMode(); return null; });
		assertEquals(List.of("Autre", "Nouveau"), listed());
		onEDT(() -> { panel.setListMode(); return null; });
	}

	/**
	 * First direct item of the popup whose label equals the text exactly, or null; submenus are
	 * not searched.
	 */
	static JMenuItem menuItem(javax.swing.JPopupMenu menu, String text) {
		for (Component c : menu.getComponents())
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text))
				return (JMenuItem) c;
		return null;
	}

	@Test
	void aScanThroughTheWindowAddsTheFilesAndKeepsTheFolderSynchronised() throws Exception {
		// The files sit two levels below the chosen root. Only the two audio files are expected as
		// media, not the text file.
		File dir = Files.createDirectories(home.resolve("scan/Artiste/Album")).toFile();
		for (String name : new String[] { "01 - Un.mp3", "02 - Deux.ogg", "notes.txt" })
			new File(dir, name).createNewFile();
		File root = dir.getParentFile().getParentFile();

		// click is used because this button opens a modal file chooser.
		click(find(AbstractButton.class, b -> "Scan musique".equals(b.getText())));
		JFileChooser chooser = find(JFileChooser.class, c -> true);
		onEDT(() -> {
			chooser.setSelectedFile(root);
			// approveSelection closes the chooser as its Open button would, so the chooser returns
			// APPROVE_OPTION to the code that showed it.
			chooser.approveSelection();
			return null;
		});
		// The scan first reports how many media it added, then asks whether the folder should be
		// kept synchronised.
		answer("2 Média(s) ajouté(s).", 0);
		answer("synchronisé", JOptionPane.YES_OPTION);

		waitFor(() -> HPConf.getString(HPConf.SERVICES_MUSIC_DIRS).contains(root.getAbsolutePath()));
		// the worker saves the file after setting the folder lists: wait for the saved MusicDirs line
		String[] saved = new String[1];
		waitFor(() -> (saved[0] = new String(Files.readAllBytes(home.resolve(UserConfig.FILE_NAME)), "UTF-8"))
				.lines().anyMatch(line -> line.startsWith("MusicDirs=") && line.contains(root.getAbsolutePath())));
		assertTrue(saved[0].contains(root.getAbsolutePath()));
		// The scanned root also becomes the remembered search folder.
		assertEquals(root.getAbsolutePath(), HPConf.getString(HPConf.DIR_MEDIA_SEARCH));
		Vector stored = HPDB.readMedias(Music.class);
		int found = 0;
		// Only music under the scanned root is counted, because earlier tests may have stored
		// others.
		for (Object item : stored)
			found += ((Music) item).getPath().startsWith(root.getAbsolutePath()) ? 1 : 0;
		assertEquals(2, found);
		// a scan again adds only new files
		assertEquals(0, MultiMediaManager.shareInstance().scanLocalDisk(root, true, false, false));
		select("Musiques");
		// The count is polled, because the list may be reloaded after select returns.
		waitFor(() -> panel.getAllCurrentMedias().size() == stored.size());
	}

	@Test
	void theEditDialogWritesABulkChangeIntoEverySelectedItem() throws Exception {
		for (String name : new String[] { "plage", "montagne", "ville" }) {
			Photo photo = new Photo();
			photo.setTitle(name);
			photo.setPath("/photos/" + name + ".jpg");
			// Only ville has an album, so the later check can tell the edited items from the
			// untouched one.
			photo.setAlbum(name.equals("ville") ? "Paris" : "");
			HPDB.insertMedia(photo);
		}
		select("Photos");
		onEDT(() -> {
			// Rows 0 and 1 hold plage and montagne, as the next assertion confirms; ville stays
			// unselected.
			panel.getMediaTable().setRowSelectionInterval(0, 1);
			return null;
		});
		assertEquals(List.of("plage", "montagne"), onEDT(() -> {
			List<String> titles = new ArrayList<String>();
			for (MediaItem item : panel.getSelectedMedias())
				titles.add(item.getTitle());
			return titles;
		}));
		// The edit item opens a modal dialog, so it is clicked asynchronously.
		click(onEDT(() -> menuItem(panel.makeItemMenu(), "Modifier...")));
		MediaItemEditDialog dialog = (MediaItemEditDialog) find(Window.class, w -> w instanceof MediaItemEditDialog);
		List<TableModelEvent> events = new ArrayList<TableModelEvent>();
		onEDT(() -> {
			// The listener records the model events so the test can check that the edit notified
			// the Album row alone.
			dialog.editTable.getModel().addTableModelListener(events::add);
			// the Album row
			dialog.editTable.getModel().setValueAt("Vacances", 3, 1);
			// OK is pressed in the same event-thread task, right after the cell value is set.
			dialog.OKBtn.doClick();
			return null;
		});
		// The first event spans row 3 only, so the edit did not refresh the whole table.
		assertEquals(3, events.get(0).getFirstRow());
		assertEquals(3, events.get(0).getLastRow());
		// the dialog's caller stores the items once the dialog is closed
		waitFor(() -> {
			int vacances = 0;
			for (Object item : HPDB.readMedias(Photo.class))
				vacances += ((Photo) item).getAlbum().equals("Vacances") ? 1 : 0;
			return vacances == 2;
		});
		for (Object item : HPDB.readMedias(Photo.class)) {
			Photo photo = (Photo) item;
			assertEquals(photo.getTitle().equals("ville") ? "Paris" : "Vacances", photo.getAlbum());
		}
		// the tree shows the new album
		select("Photos", "Album", "Vacances");
		assertEquals(2, listed().size());
	}

	@Test
	void theDeezerItemOfTheMenuImportsThePlaylistsAsRadios() throws Exception {
		click(menuBarItem("Mes Playlists 'Deezer.com'..."));
		// JPasswordField extends JTextField, so the second check is needed to pick the e-mail pane
		// and not the password pane.
		JOptionPane email = find(JOptionPane.class, p -> p.getMessage() instanceof JTextField && !(p.getMessage() instanceof JPasswordField));
		onEDT(() -> {
			((JTextField) email.getMessage()).setText("demo@homeplayer.example");
			email.setValue(JOptionPane.OK_OPTION);
			return null;
		});
		JOptionPane password = find(JOptionPane.class, p -> p.getMessage() instanceof JPasswordField);
		onEDT(() -> {
			((JPasswordField) password.getMessage()).setText("demo");
			password.setValue(JOptionPane.OK_OPTION);
			return null;
		});
		// Confirms the pane that reports the count of imported playlists.
		answer("2 playlist(s)", 0);
		select("Mes Radios");
		assertTrue(listed().containsAll(List.of("Deezer - Rock du dimanche", "Deezer - Chanson française")));
		for (Object radio : HPDB.readMedias(WEBRadio.class))
			if (((WEBRadio) radio).getTitle().equals("Deezer - Rock du dimanche"))
				assertTrue(((WEBRadio) radio).getPath().startsWith("http://homeplayer/getdeezer?path="));
	}

	@Test
	void thePreferencesAreValidatedAndAllRestored() throws Exception {
		onEDT(() -> { ConfigFrame.showFrame(); return null; });
		ConfigPanel prefs = ConfigFrame.getFrame().prefPanel;
		// The field is found by the identity of its parameter constant, not by its label.
		ConfigPanel.BoolField ftp = onEDT(() -> {
			for (ConfigPanel.Field f : prefs.fields)
				if (f.param == HPConf.FTP_ACTIVATED)
					return (ConfigPanel.BoolField) f;
			return null;
		});
		// The test flips whatever value is current, so it works from either state, and the restore
		// is checked against that value.
		boolean initial = HPConf.getBool(HPConf.FTP_ACTIVATED);
		assertEquals(initial, onEDT(ftp.box::isSelected));
		onEDT(() -> { ftp.box.setSelected(!initial); return null; });
		click(find(AbstractButton.class, b -> "Valider".equals(b.getText())));
		// Valider closes the window; the test waits for that before it reads the setting.
		waitFor(() -> !ConfigFrame.getFrame().isVisible());
		assertEquals(!initial, HPConf.getBool(HPConf.FTP_ACTIVATED));
		// The saved file must hold the new value on an Activated= line.
		assertTrue(new String(Files.readAllBytes(home.resolve(UserConfig.FILE_NAME))).contains("Activated=" + !initial));

		onEDT(() -> { ConfigFrame.showFrame(); return null; });
		// Reopened, the box shows the saved value, not the initial one.
		assertEquals(!initial, onEDT(ftp.box::isSelected));
		click(find(AbstractButton.class, b -> "Tout rétablir".equals(b.getText())));
		answer("rétablir les options", JOptionPane.YES_OPTION);
		// The box is updated later, after the confirmation, so the test polls for it.
		waitFor(() -> ftp.box.isSelected() == initial);
		assertEquals(initial, HPConf.getBool(HPConf.FTP_ACTIVATED));
		onEDT(() -> { ConfigFrame.hideFrame(); return null; });
	}

	@Test
	void updatingInfoTakesTheTagsElseTheNamingRule() throws Exception {
		Vector<MediaItem> musics = new Vector<MediaItem>();
		// This local is named frame and hides the static field inside this method. The block is
		// written 40 times as the audio body of each file.
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		// The names follow the Artiste - Titre rule, so the untagged file still gets an artist and
		// a title.
		for (String name : List.of("Artiste C - Untagged Title", "Artiste D - Tagged")) {
			File mp3 = home.resolve(name + ".mp3").toFile();
			try (FileOutputStream out = new FileOutputStream(mp3)) {
				// the second with an ID3v2.3 tag holding no frame, only padding; the first with none
				if (name.endsWith("Tagged")) {
					out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 10 });
					out.write(new byte[10]);
				}
				for (int i = 0; i < 40; i++)
					out.write(frame);
			}
			Music music = new Music();
			music.setPath(mp3.getAbsolutePath());
			musics.add(music);
		}
		// jaudiotagger writes a title into the tagged file; the other file keeps no tag.
		AudioFile tagged = AudioFileIO.read(new File(musics.get(1).getPath()));
		tagged.getTagOrCreateAndSetDefault().setField(FieldKey.TITLE, "Titre du tag");
		tagged.commit();
		// the dialog ticks the tag and the first rule, "Artiste - Titre"
		SwingUtilities.invokeLater(() -> panel.updateMediasInfo(musics));
		// Only the OK button inside the music dialog is clicked, not an OK button of another
		// window.
		click(find(JButton.class, b -> b.getText().equals("OK") && SwingUtilities.getWindowAncestor(b) instanceof MusicUpdateInfoDialog));
		// For the tagged file the tag's title wins over the naming rule.
		waitFor(() -> musics.get(1).getTitle().equals("Titre du tag"));
		Music untagged = (Music) musics.get(0);
		// the duration from the audio header, tag or not
		assertEquals(List.of("Artiste C", "Untagged Title", "1"), List.of(untagged.getArtist(), untagged.getTitle(), untagged.getTime()));

		// a photo: its IPTC keywords, and the first rule, "Titre"
		Photo photo = new Photo();
		// The file name sapin, without its extension, becomes the title through the Titre rule.
		photo.setPath(home.resolve("sapin.jpg").toString());
		Files.write(Path.of(photo.getPath()), jpegWithKeywords("Sapin", "Neige"));
		SwingUtilities.invokeLater(() -> panel.updateMediasInfo(new Vector<MediaItem>(List.of(photo))));
		click(find(JButton.class, b -> b.getText().equals("OK") && SwingUtilities.getWindowAncestor(b) instanceof PhotoUpdateInfoDialog));
		waitFor(() -> photo.getTitle().equals("sapin"));
		// The two keywords are joined with a comma into the genre.
		assertEquals("Sapin,Neige", photo.getGenre());
	}

	/** A JPEG whose IPTC keywords (record 2:25, in Photoshop's APP13 segment) are these. */
	static byte[] jpegWithKeywords(String... keywords) throws Exception {
		ByteArrayOutputStream iptc = new ByteArrayOutputStream();
		for (String keyword : keywords) {
			// Only the low length byte is written, so each keyword must stay under 256 bytes in
			// ISO-8859-1.
			iptc.writeBytes(new byte[] { 0x1C, 2, 25, 0, (byte) keyword.length() });
			iptc.writeBytes(keyword.getBytes(StandardCharsets.ISO_8859_1));
		}
		ByteArrayOutputStream app13 = new ByteArrayOutputStream();
		app13.writeBytes("Photoshop 3.0\0008BIM".getBytes(StandardCharsets.ISO_8859_1));
		// resource 0x0404 (IPTC), an empty name, the size, the data padded to an even size
		app13.writeBytes(new byte[] { 4, 4, 0, 0, 0, 0, 0, (byte) iptc.size() });
		app13.writeBytes(iptc.toByteArray());
		// With the 20 bytes of the example the size is even, so no pad byte is written.
		app13.writeBytes(new byte[iptc.size() % 2]);
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		// An 8 by 8 black image encoded by ImageIO gives a valid JPEG to carry the segment.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", image);
		byte[] jpeg = image.toByteArray();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The first two bytes are the start-of-image marker. The new segment goes right after it,
		// and the rest of the encoded file follows unchanged.
		out.write(jpeg, 0, 2);
		// The segment length counts its own two bytes, hence size + 2, held in the low byte only.
		// In the example, 18 header bytes + 8 + 20 gives 46, so 48 is written.
		out.writeBytes(new byte[] { (byte) 0xFF, (byte) 0xED, 0, (byte) (app13.size() + 2) });
		out.writeBytes(app13.toByteArray());
		out.write(jpeg, 2, jpeg.length - 2);
		return out.toByteArray();
	}

	@Test
	void aTypedPathImportsItsMediasAndEntersTheHistory() throws Exception {
		File list = home.resolve("radios.xml").toFile();
		// A list with a single radio, in the XML form that the importer reads.
		Files.writeString(list.toPath(), "<Medias><WEBRadio><title>Radio importée</title><path>http://radio.example/flux</path></WEBRadio></Medias>");
		click(menuBarItem("Importer des médias..."));
		ImportMediaListDialog dialog = (ImportMediaListDialog) find(Window.class, w -> w instanceof ImportMediaListDialog);
		onEDT(() -> {
			// typed, then Enter
			dialog.pathSelector.getEditor().setItem(list.getPath());
			dialog.pathSelector.setSelectedItem(dialog.pathSelector.getEditor().getItem());
			dialog.OKBtn.doClick();
			return null;
		});
		answer("1 Média(s) ajouté(s).", 0);
		// The imported path becomes the first entry of the import history.
		assertEquals(list.getPath(), HPConf.getString(HPConf.REPOSITORY_MEDIA_IMPORT0));
		// The radio is stored under the GUID made from its stream address.
		assertTrue(HPDB.readKeyMedias(WEBRadio.class).containsKey(GUIDGenerator.makeGUID("http://radio.example/flux")));
		// a secure web address is a URL, not a local path
		assertEquals("https://listes.example/radios.xml", onEDT(() -> {
			dialog.pathSelector.setSelectedItem("https://listes.example/radios.xml");
			return dialog.getSelectedURL().toString();
		}));
	}

	/** An item of the window's menu, its menu closed. */
	static JMenuItem menuBarItem(String text) throws Exception {
		// The menu is opened through the button whose theme icon is menu.gif.
		click(find(AbstractButton.class, b -> b.getIcon() instanceof ThemeIcon && ((ThemeIcon) b.getIcon()).imageName.equals("menu.gif")));
		JMenuItem item = find(JMenuItem.class, i -> i.getText().equals(text));
		onEDT(() -> {
			// Hiding the popup leaves no menu open over the window, and the item can still be
			// clicked with doClick.
			item.getParent().setVisible(false);
			return null;
		});
		return item;
	}

	@Test
	void theTransferCopiesTheMusicsToTransferIntoTheChosenFolder() throws Exception {
		Music music = new Music();
		music.setTitle("A copier");
		// Files.write returns the path, and the media points at it, so a real file exists to be
		// copied.
		music.setPath(Files.write(home.resolve("A copier.mp3"), new byte[] { 1, 2, 3 }).toString());
		HPDB.insertMedia(music);
		MediaPlayList toTransfer = new MediaPlayList();
		// The playlist that the Transférer button copies takes its name from the manager's
		// transfer constant.
		toTransfer.setName(MusicManager.TRANSFER_PLAYLIST);
		toTransfer.addMediaItem(music);
		HPDB.updatePlaylist(toTransfer, Music.class);
		File dest = Files.createDirectories(home.resolve("baladeur")).toFile();
		try {
			click(find(AbstractButton.class, b -> "Transférer".equals(b.getText())));
			JFileChooser chooser = find(JFileChooser.class, c -> true);
			onEDT(() -> {
				chooser.setSelectedFile(dest);
				chooser.approveSelection();
				return null;
			});
			// The question names the single music in the playlist.
			answer("Voulez-vous transférer les 1 morceaux", JOptionPane.YES_OPTION);
			waitFor(() -> new File(dest, "A copier.mp3").isFile());
		} finally {
			// The playlist is emptied again even if the test fails, so other tests do not see this
			// music in it; the copied file stays.
			toTransfer.getMediaItems().clear();
			HPDB.updatePlaylist(toTransfer, Music.class);
		}
	}

	@Test
	void theShoutcastDialogAddsTheChosenRadioToMyRadios() throws Exception {
		click(find(AbstractButton.class, b -> "SHOUTcast".equals(b.getText())));
		ShoutcastDialog dialog = (ShoutcastDialog) find(Window.class, w -> w instanceof ShoutcastDialog);
		// the most listened
		onEDT(() -> {
			dialog.genreList.setSelectedIndex(0);
			dialog.radioList.setSelectedIndex(0);
			return null;
		});
		// The chosen radio is read before it is added, so its GUID can be checked at the end.
		MediaItem radio = onEDT(() -> (MediaItem) dialog.radioList.getSelectedValue());
		click(dialog.addBtn);
		answer("1 radio(s) ont été ajoutée(s).", 0);
		// the TVs' genre chosen, then back to the radios: no error
		click(find(JRadioButton.class, b -> "TVs".equals(b.getText()) && SwingUtilities.getWindowAncestor(b) == dialog));
		onEDT(() -> {
			dialog.genreList.setSelectedIndex(0);
			return null;
		});
		click(find(JRadioButton.class, b -> "Radios".equals(b.getText()) && SwingUtilities.getWindowAncestor(b) == dialog));
		// After the switch back to radios, no dialog titled Erreur is showing.
		assertFalse(onEDT(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && "Erreur".equals(((JDialog) w).getTitle()))
					return true;
			return false;
		}));
		onEDT(() -> {
			// Cancel only closes the dialog; Add has already stored the radio.
			dialog.CANCELBtn.doClick();
			return null;
		});
		assertTrue(HPDB.readKeyMedias(WEBRadio.class).containsKey(radio.getGUID()));
	}

	@Test
	void theSeeqpodWindowSavesANewSelectionOfFoundMusicsWithTheirCovers() throws Exception {
		click(find(AbstractButton.class, b -> "Seeqpod.com".equals(b.getText())));
		SeeqpodEditorFrame seeqpod = (SeeqpodEditorFrame) find(Window.class, w -> w instanceof SeeqpodEditorFrame);
		onEDT(() -> {
			seeqpod.searchTxt.setText("daft punk");
			seeqpod.searchBtn.doClick();
			return null;
		});
		// The tab title carries the query and its result count in brackets.
		waitFor(() -> seeqpod.tabresult.getTabCount() == 1 && seeqpod.tabresult.getTitleAt(0).equals("daft punk (2)"));
		JTable results = find(JTable.class, t -> SwingUtilities.getWindowAncestor(t) == seeqpod);
		onEDT(() -> {
			results.selectAll();
			// A right-button press at (5, 5) with the popup flag set opens the table's context
			// menu.
			results.dispatchEvent(new MouseEvent(results, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
			return null;
		});
		JMenu addTo = find(JMenu.class, m -> m.getText().equals("Ajouter à"));
		// The first entry of the submenu is clicked, after which a selection named Nouvelle
		// sélection 1 is expected.
		click((JMenuItem) addTo.getMenuComponent(0));
		waitFor(() -> SeeqpodModule.shareInstance().getMediaPlayList("Nouvelle sélection 1") != null);
		// read again at the next start
		Field instance = SeeqpodModule.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the private static instance makes the next shareInstance build a new module, as
		// at a new start.
		instance.set(null, null);
		Vector<MediaItem> saved = SeeqpodModule.shareInstance().getMediaPlayList("Nouvelle sélection 1").getFullMediaItems(null);
		assertEquals(List.of("http://slothradio.example/img/c03.jpg", "http://slothradio.example/img/c04.jpg"),
				List.of(saved.get(0).getIcon(), saved.get(1).getIcon()));
		// a search whose tab moves as an earlier one is closed still gets its count
		onEDT(() -> {
			seeqpod.searchTxt.setText("punk");
			seeqpod.searchBtn.doClick();
			// The first tab is removed while the second search runs, so the new tab moves to index
			// 0.
			seeqpod.tabresult.remove(0);
			return null;
		});
		waitFor(() -> seeqpod.tabresult.getTabCount() == 1 && seeqpod.tabresult.getTitleAt(0).matches("punk \\([0-9]+\\)"));
		onEDT(() -> {
			seeqpod.close();
			return null;
		});
	}

	@Test
	void theRadioPlaylistEditorWritesTheRadioWithItsM3u() throws Exception {
		SwingUtilities.invokeLater(() -> panel.editRadioPlaylist(null));
		RBCEditor editor = (RBCEditor) find(Window.class, w -> w instanceof RBCEditor);
		onEDT(() -> {
			// Row 0, column 1 takes the radio's name, which later names the M3U file through its
			// GUID.
			editor.editTable.getModel().setValueAt("Ma radio", 0, 1);
			return null;
		});
		click(editor.updateInfoBtn);
		RBCEditor.RBCSeachDialog search = (RBCEditor.RBCSeachDialog) find(Window.class, w -> w instanceof RBCEditor.RBCSeachDialog);
		onEDT(() -> {
			search.searchTxt.setText("zaz");
			search.searchBtn.doClick();
			return null;
		});
		// The search dialog shows one result before it is accepted.
		waitFor(() -> search.playTable.getRowCount() == 1);
		onEDT(() -> {
			search.playTable.selectAll();
			search.OKBtn.doClick();
			return null;
		});
		waitFor(() -> editor.playTable.getRowCount() == 1);
		onEDT(() -> {
			editor.OKBtn.doClick();
			return null;
		});
		// The M3U is expected in the home's radioblog folder, named by the GUID of the radio name.
		File m3u = new File(home.toFile(), "radioblog/" + GUIDGenerator.makeGUID("Ma radio") + ".m3u");
		waitFor(() -> HPDB.readMediasFormPlaylist(WEBRadio.class, WEBRadioManager.SEEQPOD_PLAYLIST).size() == 1);
		assertEquals("#EXTM3U\n#EXTINF:-1,Zaz - Je veux\nhttp://seeqpod.example/media/7014.mp3\n", Files.readString(m3u.toPath()));
		// The stored radio's path is the M3U file itself.
		assertEquals(m3u.getPath(), ((MediaItem) HPDB.readMediasFormPlaylist(WEBRadio.class, WEBRadioManager.SEEQPOD_PLAYLIST).get(0)).getPath());
	}

	@Test
	void aNamingRuleReadsTheEndOfThePath() {
		Music music = new Music();
		music.setPath("/m/Artiste A/Album X/01 - Un - deux.mp3");
		// Rule parts are matched from the end of the path: the file name without its extension
		// gives Piste - Titre, its folder gives Album, and the folder above gives Artiste.
		assertTrue(MultiMediaManagerPanel.applyPattern(music, "Artiste/Album/Piste - Titre"));
		assertEquals(List.of("Artiste A", "Album X", "01", "Un - deux"),
				List.of(music.getArtist(), music.getAlbum(), music.getNumber(), music.getTitle()));
		// the first word takes the shortest part; a rule deeper than the path does nothing
		music.setPath("C:\\m\\Moi - Titre - bis.mp3");
		assertTrue(MultiMediaManagerPanel.applyPattern(music, "Artiste - Titre"));
		assertEquals("Moi", music.getArtist());
		assertEquals("Titre - bis", music.getTitle());
		music.setPath("solo.mp3");
		// solo.mp3 has no folder for Album and no separator for Artiste - Titre, so both rules
		// fail and return false.
		assertFalse(MultiMediaManagerPanel.applyPattern(music, "Album/Titre"));
		assertFalse(MultiMediaManagerPanel.applyPattern(music, "Artiste - Titre"));
		// a photo has no artist: that word is skipped
		Photo photo = new Photo();
		photo.setPath("/p/Noël/Sapin.jpg");
		assertTrue(MultiMediaManagerPanel.applyPattern(photo, "Album/Artiste"));
		assertEquals("Noël", photo.getAlbum());
	}
}
