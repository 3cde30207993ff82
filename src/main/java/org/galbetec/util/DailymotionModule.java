/*
 * Supplies video lists from Dailymotion RSS feeds through one shared instance that registers three
 * cached playlists and runs keyword searches. Each DailymotionPlaylist downloads numbered feed
 * pages and turns every <item> into a WEBVideoStream whose path is the item's guid, with its title
 * and a thumbnail URL. search remembers the last query and its result, so repeating the same tag
 * does no network work.
 */
package org.galbetec.util;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.data.MediaItem;
import org.galbetec.data.WEBVideoStream;

public class DailymotionModule extends VideoWebModule
{

    public static void main(String[] args) 
    {
    	// Times one search and prints the elapsed milliseconds.
    	long time = System.currentTimeMillis();
    	
        DailymotionModule.shareInstance().search("dany boon");	
    	
        System.out.println( ( System.currentTimeMillis() - time )+" ms");
    }
    static DailymotionModule instance = new DailymotionModule();

    public static DailymotionModule shareInstance(){return instance;} 
    
	private DailymotionModule()
	{}
	

    @Override
    protected void initPlaylists() 
    {
		// Cache validity is in milliseconds: 3600000 is one hour and 24*3600000 one day; the third
		// argument is how many feed pages are read.
		addPlaylist( new DailymotionPlaylist( "Les plus récentes","http://www.dailymotion.com/rss/",10, 3600000L ));			

		addPlaylist( new DailymotionPlaylist( "Les plus regardées","http://www.dailymotion.com/rss/visited-week/",5, 24*3600000L ));			
	
		addPlaylist( new DailymotionPlaylist( "Les mieux notées","http://www.dailymotion.com/rss/rated-week/",5, 24*3600000L ));			
    }   
    
	Vector<MediaItem> lastSearchMedias = null;
	String lastSearchTag = null;
	public Vector<MediaItem> search( String tag )
	{
		String url = "http://www.dailymotion.com/rss/relevance/search/" + WebUtil.urlEncode( tag ) + "/";
		
        // The same tag as the previous call returns the very same Vector without fetching; only
        // one result is remembered.
        if ( lastSearchTag != null && lastSearchTag.equals( tag ))
        {
        	return lastSearchMedias;
        }
        lastSearchTag = tag;
        // Cache time 0 and five pages, so page URLs end in /1 through /5.
        DailymotionPlaylist search = new DailymotionPlaylist("search",url,5, 0L);
        search.setWebModule( this );
        lastSearchMedias = search.getFullMediaItems( null );
        
		return lastSearchMedias;
	}

    public class DailymotionPlaylist extends CachePlaylist
    {
		String url = null;
        int nbPage = 0;

		public DailymotionPlaylist(String name,String url,int nbPage, long timeCacheValid )
		{
			super( timeCacheValid );
			setName( name );
			setAutomatic( true );
			this.url = url;
			this.nbPage = nbPage;
		}
		private String getValue(String text,String tag)
		{
			String res = "";
			int index1 = text.indexOf( "<"+tag+">" );
			if ( index1 != -1 )
			{
				int index2 = text.indexOf( "</"+tag+">" );
				if ( index2 != -1 )
				{
					// Skips the opening tag: for "title", 5 + 2 = 7 characters, the length of
					// "<title>".
					res = text.substring( index1 + tag.length() + 2, index2  );
				}
			}
			return res;
		}
		
		private String getThumb(String text)
		{
			String res = "";
			int index1 = text.indexOf( "thumbnail" );
			if ( index1 != -1 )
			{
				// The greedy pattern captures from the first url=" up to the last " height= in the
				// rest of the item.
				Matcher m = patImg.matcher( text.substring( index1 ));       
                if ( m.find() )
                {
                	res = m.group( 1 );
                }
			}
			return res;
		} 
		
		
        @Override        
        protected Vector<MediaItem> getMedias()
        {
        	Vector<MediaItem> medias = new Vector<MediaItem>();
        	try 
        	{
				for ( int i = 0; i < nbPage; i++ )
				{
					// Pages are numbered from 1 by appending the number to the feed URL, so
					// ".../rss/" becomes ".../rss/1".
					String rsscontents = IOUtil.loadURLPage( this.url + (i+1) );
					if ( rsscontents != null )
					{
						String tabs[] = StringUtil.split( rsscontents, "<item>" );
						// Index 0 is the feed header before the first <item>, so parsing starts at
						// 1.
						for( int e = 1; tabs != null && e < tabs.length; e++ )
						{
							String url = getValue( tabs[ e ], "guid" );
							// Items with no guid are skipped.
							if ( !url.equals( "" ) )
							{
								String icon = getThumb( tabs[ e ] );
								String title = getValue( tabs[ e ], "title" );

								WEBVideoStream media = new WEBVideoStream();	
								media.setChannel( "Dailymotion" );
								media.setPath( url );
								media.setTitle( title );
								media.setIcon( icon );

								medias.add( media );                    		
							}
						}
					}
				}
				return medias;
        	} 
        	catch (Exception e) 
        	{
        		// On any failure the items collected so far are returned.
        		e.printStackTrace();
        	}
			return medias;
        }
        
    }
	
	static Pattern patImg = Pattern.compile( ".*url=\"(.*)\" height=.*" );
}
