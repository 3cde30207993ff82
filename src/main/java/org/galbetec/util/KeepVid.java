/*
 * Turns a page URL into a direct download link by posting it to a remote form and pulling the
 * first matching link out of the returned HTML. The static block loads a comma-separated list of
 * URL fragments from configuration once, when the class loads. isKeepVid checks a URL against that
 * list so callers can decide whether getVideoURL applies. getVideoURL relies on getResponse, which
 * reads the whole body of the POST that getInputStream opens, and any exception makes it return
 * the input URL unchanged.
 */
package org.galbetec.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeepVid {

	/**
	 * Filled once by the static initializer; each entry is matched as a plain substring, not as a
	 * pattern.
	 */
	static Vector<String> prefixList = new Vector<String>();
	
    static{
		String prefix = HPConf.getString(HPConf.KEEPVID_PREFIX);
		// An empty setting splits into one empty entry, and indexOf finds an empty fragment at
		// position 0 of any URL.
		String[] tab = prefix.split(",");
		for(int i = 0 ; tab!=null && i < tab.length ; i++){
			prefixList.add(tab[i]);
		}
	}
	
    /**
     * True as soon as any configured fragment occurs anywhere in the URL; a null url throws
     * NullPointerException unless the list is empty.
     */
    public static boolean isKeepVid(String url){
    	for(int i = 0 ; i < prefixList.size() ; i++){
    		if(url.indexOf(prefixList.get(i)) != -1){
    			return true;
    		}
    	}
    	return false;
    }
    
    public static void main(String[] args){
    	System.out.println(IOUtil.loadURLPage("http://www.veoh.com/rest/v2/execute.xml?method=veoh.search.search&type=video&permalink=v6500836PfFDWfK9&apiKey=YOUR_API_KEY"));
    }
    
    public static String getVideoURL(String url){

    	try{

            String response = KeepVid.getResponse(new URL("http://keepvid.com/megaupload/keepvid.php"),"url="+WebUtil.urlEncode(url)+"&site=aa");
            
            // Splitting on the break-plus-anchor marker puts each link in its own piece; index 0
            // holds the text before the first link and is skipped by the loop starting at 1.
            String[] tab = StringUtil.split(response,"<br /><a");
            
            // The greedy group captures href up to the last quote followed by "><b>, and "." does
            // not cross line breaks, so each piece is tried as it is and again with line breaks
            // stripped.
            Pattern pat1 = Pattern.compile(".*href=\"(.*)\"><b>.*; Download .*</b>.*");
            
	        for(int i = 1 ; i < tab.length ; i ++){
	        	Matcher m1 = pat1.matcher(tab[i]);
	        	if (m1.find()){
	        		String playURL = m1.group(1);
	    	        // The href is HTML-escaped; turning &amp; back into & restores its query
	    	        // string.
	    	        playURL = playURL.replaceAll("&amp;","&");
	    	        return playURL;
	    		}
	        	// Second attempt: with CR and LF removed, a link whose markup spans several lines
	        	// can match as a single line.
	        	tab[i] = StringUtil.gsub(tab[i],"\n","");
	            tab[i] = StringUtil.gsub(tab[i],"\r","");
	        	m1 = pat1.matcher(tab[i]);
	        	if (m1.find()){
	        		String playURL = m1.group(1);
	    	        playURL = playURL.replaceAll("&amp;","&");
	    	        return playURL;	    	    		
	    		}
	        }	            
	        
    	}catch(Exception exc){
    		System.out.println("KeepVid.getVideoURL error : " + url);
            exc.printStackTrace();
    	}
    	// Reached on an exception or when no piece matched, so the caller gets back the URL it
    	// passed in.
    	return url;
    }
    
	private static String getResponse(URL url, String params) throws IOException {
        InputStream response = getInputStream(url, params);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        // Reads in 16 KB chunks until read reports end of stream (-1); a 0 return also ends the
        // loop.
        byte[] readbuf = new byte[16384];
        while (true) {
            int length = response.read(readbuf);
            if (length <= 0)
                break;
            out.write(readbuf, 0, length);
        }
        response.close();
        out.close();
        // The bytes are decoded with the platform default charset, and a single trailing newline
        // is trimmed.
        String buffer = out.toString();
        if (buffer.endsWith("\n"))
            return buffer.substring(0, buffer.length() - 1);
        else
            return buffer;
    }

    /** Returns the response InputStream for given URL and set of POST parameters. */
    private static InputStream getInputStream(URL url, String params) throws IOException {
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body must be written after connect and before getInputStream, which sends the
        // request and waits for the response.
        http.connect();
        OutputStreamWriter out = new OutputStreamWriter(http.getOutputStream());
        out.write(params);
        out.flush();
        out.close();
        return http.getInputStream();
    }
}
