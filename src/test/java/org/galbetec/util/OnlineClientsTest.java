/*
 * Calls each web-site client the way the program does. The SitesTest base starts, as this JVM's
 * HTTP proxy, a server that answers from stubs/sites/catalogue, so every URL here is served from
 * that catalogue. The tests cover Shoutcast genres, radios and TVs, trailers and film info,
 * Dailymotion lists and search, slideshow pictures for a tagged mp3, VOD modules, TV replay,
 * podcasts and the Seeqpod search. They share the static home, and so the cache folder that the
 * trailer test expects its file in. The titles helper keeps the list order, so the assertions
 * check the order too.
 */
package org.galbetec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.galbetec.data.Film;
import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaPlayList;
import org.galbetec.data.Music;
import org.galbetec.data.PodcastChannel;
import org.galbetec.data.WEBRadio;
import org.galbetec.data.WEBVideoStream;
import org.galbetec.util.tv.EmissionTVModule;
import org.galbetec.util.vod.VODManager;
import org.galbetec.util.vod.VODModule;
import org.galbetec.util.vod.VODPlaylist;
import org.galbetec.util.vod.VODSection;
import org.galbetec.util.vod.VODStream;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.jupiter.api.Test;

import com.sun.syndication.feed.synd.SyndEntry;

/**
 * The web-site clients as the program calls them, each answered by the sites stand-in.
 */
class OnlineClientsTest extends SitesTest {

	private static List<String> titles(List<? extends MediaItem> items) {
		List<String> titles = new ArrayList<String>();
		for (MediaItem item : items) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	@Test
	void shoutcastGenresRadiosAndTVs() throws Exception {
		Vector<String> genres = ShoutcastParser.getGenres();
		assertEquals(Arrays.asList("Rock", "Jazz", "Classical", "Electronic", "Pop", "Blues", "News", "Music"), genres);
		// the 32 kbit/s station is left out
		assertEquals(Arrays.asList("Smooth *Jazz* Lounge --> bitrate=96"), titles(ShoutcastParser.getRadios("Jazz", genres)));
		// "Top500" is passed where a genre goes, and it gives eight radios in the order that the
		// next lines check.
		Vector<MediaItem> top = ShoutcastParser.getRadios("Top500", genres);
		assertEquals(8, top.size());
		assertEquals("Pop Hits France --> bitrate=128", top.get(0).getTitle());
		WEBRadio rock = (WEBRadio) top.get(2);
		assertEquals("Radio Rock & Blues --> bitrate=128", rock.getTitle());
		// A station listed under two genres gets them joined with a comma.
		assertEquals("Rock,Blues", rock.getGenre());
		// the tune-in playlist leads to the station's page and its current song
		assertTrue(Arrays.asList("AC/DC", "The Black Keys", "ZZ Top").contains(rock.getShoutCastMusic().getArtist()));
		Vector<MediaItem> tvs = ShoutcastParser.getWEBTV();
		assertEquals(Arrays.asList("Info Continue TV", "Clips  Rock TV", "Electro Vision"), titles(tvs));
		assertEquals("Music,Rock", tvs.get(1).getGenre());
		assertEquals("http://www.shoutcast.com/sbin/tunein-tvstation.pls?id=78", tvs.get(1).getPath());
	}

	@Test
	void trailersOfTheWeekAndShowingAndTheTrailerFile() {
		// The real client is wrapped in the cache, which writes the bacine2_actualy.ser file that
		// the end of the test checks for.
		BACine bacine = new BaCineWithCache(new BACineImpl());
		List<BACine.FilmShortDesc> week = bacine.parseWeek(Calendar.getInstance());
		assertEquals(3, week.size());
		BACine.FilmShortDesc film = week.get(0);
		assertEquals("Le Beau Gosse", film.getName());
		assertEquals("Comédie <BR>De Jean Martin <BR>Avec Paul Durand, Marie Petit", film.getDesc());
		assertEquals("http://www.allocine.fr/img/affiche_12345.jpg", film.getAffiche());
		// The third film of the week has an empty trailer id.
		assertEquals("", week.get(2).getIdBA());
		List<BACine.FilmDated> showing = bacine.parseActually();
		// this week's and those of the five weeks before, over three pages
		assertEquals(9, showing.size());
		assertEquals("Course Contre la Montre", showing.get(8).getName());
		// The date is trimmed and must have the dd/dd/dddd form.
		assertTrue(showing.get(8).getDate().trim().matches("\\d\\d/\\d\\d/\\d{4}"));
		String flv = bacine.getFLVUrl(film.getId(), film.getIdBA());
		assertEquals("http://a69.g.akamai.net/n/69/31971/v1/mediaplayer.allocine.fr/p/ba_187123_hd.flv", flv);
		// The trailer URL is fetched through the proxy, and its first three bytes must read "ID3".
		assertEquals("ID3", new String(IOUtil.readURLBytes(flv), 0, 3));
		// A film with an empty trailer id gives no URL.
		assertNull(bacine.getFLVUrl("12347", ""));
		assertTrue(new File(IOUtil.getCachePath(), "bacine2_actualy.ser").isFile());
	}

	@Test
	void filmInfoFoundFromAFileName() {
		Film film = new Film();
		// The title is a release-style file name. updateInfo must reduce it to "Le Beau Gosse" and
		// fill in the other fields from the site.
		film.setTitle("Le.Beau.Gosse.DVDRip.FR.DivX.6.By.Dmc.(2007).VERSION.FR");
		assertTrue(film.updateInfo());
		assertEquals("Le Beau Gosse", film.getTitle());
		assertEquals("Comédie", film.getGenre());
		assertEquals("Jean Martin", film.getDirector());
		assertEquals("Paul Durand, Marie Petit", film.getCasting());
		assertEquals("187123", film.getBAID());
		assertEquals("http://www.allocine.fr/img/affiche_12345.jpg", film.getAffiche());
		assertTrue(film.getDate().matches("\\d\\d/\\d\\d/\\d{4}"));
	}

	@Test
	void dailymotionListsAndSearch() {
		DailymotionModule dailymotion = DailymotionModule.shareInstance();
		assertEquals(3, dailymotion.getPlaylists().size());
		Vector<MediaItem> newest = dailymotion.getMediaPlayList("Les plus récentes").getFullMediaItems(null);
		assertEquals(13, newest.size());
		WEBVideoStream first = (WEBVideoStream) newest.get(0);
		assertEquals("Chatons qui jouent", first.getTitle());
		assertEquals("http://www.dailymotion.com/video/x1a006", first.getPath());
		assertEquals("http://www.dailymotion.com/thumbnail/x1a006.jpg", first.getIcon());
		assertEquals("Dailymotion", first.getChannel());
		// the week's lists leave out the older videos
		Vector<MediaItem> rated = dailymotion.getMediaPlayList("Les mieux notées").getFullMediaItems(null);
		assertEquals(11, rated.size());
		assertEquals("Le meilleur sketch de Dany Boon", rated.get(0).getTitle());
		Vector<MediaItem> found = dailymotion.search("dany boon");
		assertEquals(Arrays.asList("Le meilleur sketch de Dany Boon", "Dany Boon au festival", "Dany Boon en interview"), titles(found));
		// Repeating the same search must return the same Vector object, not a new one.
		assertSame(found, dailymotion.search("dany boon"));
	}

	@Test
	void slideshowPicturesFromTheImageSearchTheCoverTagAndTheFolder() throws Exception {
		File folder = Files.createDirectories(home.resolve("music")).toFile();
		File mp3 = new File(folder, "01.mp3");
		FileOutputStream out = new FileOutputStream(mp3);
		// 40 frames of 417 bytes each (16680 bytes in all) share the same three leading bytes and
		// are zero elsewhere, which gives jaudiotagger a file it reads as audio and can tag.
		for (int i = 0; i < 40; i++) {
			byte[] frame = new byte[417];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xFB;
			frame[2] = (byte) 0x90;
			out.write(frame);
		}
		out.close();
		AudioFile audio = AudioFileIO.read(mp3);
		Tag tag = audio.getTagOrCreateAndSetDefault();
		tag.setField(FieldKey.ARTIST, "AC/DC");
		tag.setField(FieldKey.TITLE, "Back in Black");
		Artwork cover = ArtworkFactory.getNew();
		cover.setBinaryData(jpeg());
		cover.setMimeType("image/jpeg");
		tag.setField(cover);
		// commit writes the artist, title and JPEG cover into the mp3. The folder then also gets a
		// cover.jpg.
		audio.commit();
		Files.write(new File(folder, "cover.jpg").toPath(), jpeg());
		Music music = new Music();
		music.setPath(mp3.getAbsolutePath());

		ArrayList pictures = MusicSlideshowUtil.getSlideFormMusic(music);
		// The image search string is kept in the session as the artist, a space and the title.
		assertEquals("AC/DC Back in Black", HPSession.get("GOOGLE_IMAGE_SEARCH"));
		// The first picture's name shows the "/" of "AC/DC" as "_".
		assertTrue(pictures.get(0).toString().endsWith("/AC_DCInconnuBack in Black.jpg"), pictures.get(0).toString());
		assertTrue(pictures.contains(new URL("http://images.example/artistes/acdc-pochette.jpg")));
		// The folder's cover.jpg comes last in the list.
		assertEquals(new File(folder, "cover.jpg").toURI().toURL(), pictures.get(pictures.size() - 1));
	}

	/**
	 * Encodes a black 8×8 RGB image as JPEG in memory. It is used both for the tag artwork and for
	 * cover.jpg.
	 */
	private static byte[] jpeg() throws Exception {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", bytes);
		return bytes.toByteArray();
	}

	@Test
	void vodModulesSectionsPlaylistsAndStreams() throws Exception {
		// the user's own section of the module "Démo"
		Files.createDirectories(home.resolve("vod"));
		// The user's file for the module "Démo" is named D_mo.xml. Its section is expected to come
		// on top of the module's own, for 3 sections in all.
		Files.writeString(home.resolve("vod/D_mo.xml"),
				"<Section><title>Mes vidéos</title><playlistsURL>http://media-portal.example/vod/demo/cuisine.xml</playlistsURL></Section>");
		VODManager vod = VODManager.shareInstance();
		assertEquals("Sport", vod.getModulesDesc().get(1).getName());
		VODModule demo = vod.getModule("Démo");
		assertEquals(3, demo.getSections().size());
		VODSection nature = demo.getSection("Nature");
		assertEquals(3, nature.getPlaylists().size());
		List<VODStream> bears = nature.getPlaylist("Les ours").getStreams();
		assertEquals(Arrays.asList("Ours brun au printemps", "Oursons en forêt"), titles(bears));
		assertEquals("http://media-portal.example/media/s101.flv", bears.get(0).getPlayPath());
		VODPlaylist search = nature.getPlaylist("Rechercher");
		// Each setPattern changes the search, and the following getStreams returns that search's
		// result, including the accented "gâteau".
		search.setPattern("cigognes");
		assertEquals(Arrays.asList("Migration des cigognes"), titles(search.getStreams()));
		search.setPattern("gâteau");
		assertEquals(Arrays.asList("Gâteau au chocolat"), titles(search.getStreams()));
		// The user section's first playlist comes from the cuisine.xml it names and is titled
		// "Desserts".
		assertEquals("Desserts", demo.getSection("Mes vidéos").getPlaylists().get(0).getTitle());
	}

	@Test
	void tvProgrammesToWatchAgainForTheWebStreamMode() {
		EmissionTVModule replay = EmissionTVModule.shareInstance();
		// The cache is initialised before the programme lists are read.
		replay.initCache();
		Vector<MediaPlayList> programmes = replay.getPlaylists();
		assertEquals(Arrays.asList("Le journal de 13 heures", "La météo", "Le documentaire du dimanche"), Arrays.asList(programmes.get(0).getName(),
				programmes.get(1).getName(), programmes.get(2).getName()));
		Vector<MediaItem> episodes = programmes.get(0).getFullMediaItems(null);
		assertEquals(Arrays.asList("Journal du lundi", "Journal du mardi", "Journal du mercredi"), titles(episodes));
		assertEquals("France Télé", ((WEBVideoStream) episodes.get(0)).getChannel());
		assertEquals("http://replay.example/media/journal-1.flv", episodes.get(0).getPath());
	}

	@Test
	void podcastEntriesAndItunesFields() {
		PodcastChannel podcast = new PodcastChannel();
		podcast.setPath("http://podcasts.example/technews.xml");
		// updateInfo must succeed. Title, genre, author and image then come from the feed and its
		// iTunes fields.
		assertTrue(podcast.updateInfo());
		assertEquals("Les nouvelles de la tech", podcast.getTitle());
		assertEquals("Technology", podcast.getGenre());
		assertEquals("Jean Podcast", podcast.getBroadcast());
		assertEquals("http://podcasts.example/img/technews.jpg", podcast.getIcon());
		List entries = podcast.getRSSEntity().getEntries();
		assertEquals(3, entries.size());
		assertEquals("http://podcasts.example/media/technews-1.mp3", podcast.getMediaURL((SyndEntry) entries.get(0)));
		PodcastChannel plain = new PodcastChannel();
		plain.setPath("http://podcasts.example/radiolibre.xml");
		plain.updateInfo();
		assertEquals("Radio libre", plain.getTitle());
		// A feed without an author gets "Inconnu".
		assertEquals("Inconnu", plain.getBroadcast());
	}

	@Test
	void seeqpodSearchPagesAndStopsWhenInterrupted() throws Exception {
		Vector<MediaItem> all = new SeeqpodService().getPlaylist("ac/dc");
		// more than one page of results
		assertEquals(11, all.size());
		Music first = (Music) all.get(0);
		assertEquals("Back in Black", first.getTitle());
		assertEquals("AC/DC", first.getArtist());
		// The track time is kept as the string "192".
		assertEquals("192", first.getTime());
		Vector<MediaItem> some = new Vector<MediaItem>();
		// With a limit of 4, exactly 4 results are added to the given Vector.
		new SeeqpodService().getPlaylist(some, "ac/dc", 4);
		assertEquals(4, some.size());
		// The interrupt flag is set before the call, and with -1 as the limit nothing must be
		// added. The finally clears the flag, so later tests on this thread run uninterrupted.
		Thread.currentThread().interrupt();
		try {
			some.clear();
			new SeeqpodService().getPlaylist(some, "ac/dc", -1);
			assertTrue(some.isEmpty());
		} finally {
			Thread.interrupted();
		}
	}
}
