/*
 * Keeps an in-memory INI-style configuration in which named sections each hold a Hashtable of
 * key-to-string entries. Typed set/get overloads turn ints, floats, doubles, booleans, colors,
 * fonts, points, rectangles and calendars into comma-separated text and back. Every typed accessor
 * funnels into set(String) or get(String), which reach the tables through getTag, so when case
 * sensitivity is off, sections and keys are stored and looked up upper-cased. load parses a text
 * stream into sections, dump and println write them back in the same layout, and a static table
 * lets configurations be registered and fetched by name program-wide. The typed getters fall back
 * to the caller's default instead of throwing when a stored value cannot be parsed.
 */
package org.galbetec.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Format de la conf :
 * [section1]
 * key1=value1
 * key2=value2
 * [section2]
 * key3=value3
 * 
 */
public class Config 
{

	public Config() 
	{
	}
	/**
	 * Ajoute une config dans cette instance
	 */
	public void append( Config conf )
	{
		//... on scanne les sections
	Enumeration sects = conf.sections();
	   // Copies every entry of conf into this one through set, so keys already present here are
	   // overwritten and missing sections are created; the names used are conf's stored tags.
	   while( sects.hasMoreElements() )
	   {
	     String sect = (String)sects.nextElement();
	     Enumeration e = conf.names( sect );
	     while ( e.hasMoreElements() )
	     {
	       String name = (String)e.nextElement();
	       // The empty default cannot be returned here, since each name comes from the section's
	       // own key set.
	       String val = conf.get( sect, name, "" );
	       this.set( sect, name, val );
	     }
	   }
	}
	public void set( String sect_n, String name, int value )
	{
		set( sect_n, name, Integer.toString( value ) );
	}
    /**
     * Stored as x,y,width,height: a Rectangle(10,20,300,200) becomes "10,20,300,200", which the
     * Rectangle getter splits back into four ints.
     */
    public void set( String sect_n, String name, Rectangle value )
    {
        String rtrn = value.x + "," + value.y + "," + value.width + "," + value.height;
        set( sect_n, name, rtrn );
    }
    public void set( String sect_n, String name, Point value )
    {
        String rtrn = value.x + "," + value.y;
        set( sect_n, name, rtrn );
    }
    /**
     * A null color is stored as an empty string, which the Color getter turns back into null
     * rather than the default; only red, green and blue are kept, not alpha.
     */
    public void set( String sect_n, String name, Color value )
    {
        String rtrn = (value == null ? "" : value.getRed() + "," + value.getGreen() + "," + value.getBlue() );
        set( sect_n, name, rtrn );
    }
    /**
     * Only the instant in milliseconds is kept; the getter rebuilds it with
     * Calendar.getInstance(), so the time zone and calendar type are those of the reading JVM.
     */
    public void set( String sect_n, String name, Calendar value )
    {
        String rtrn = Long.toString( value.getTimeInMillis() );
        set( sect_n, name, rtrn );
    }
    /**
     * Written as family,size,style, for example "Dialog,12,1" for 12-point bold; the Font getter
     * reads the fields back in that order.
     */
    public void set( String sect_n, String name, Font value )
    {
        String rtrn = value.getFamily() + "," + value.getSize() + "," + value.getStyle() ;
        set( sect_n, name, rtrn );
    }
    public void set( String sect_n, String name, float value )
    {
        set( sect_n, name, Float.toString( value ) );
    }
	public void set( String sect_n, String name, double value )
	{
		set( sect_n, name, Double.toString( value ) );
	}
	
	public void set( String sect_n, String name, boolean value )
	{
		set( sect_n, name, new Boolean(value).toString() );
	}
	/**
	 * Every typed setter ends here; addProperty creates the section on first use and replaces any
	 * earlier value under the same key.
	 */
	public void set( String sect_n, String name, String value )
	{
		addProperty( sect_n, name, value );
	}
	/**
	 * Removing the last key of a section also drops the section, through removeProperty.
	 */
	public void remove( String sect_n, String name )
	{
		removeProperty( sect_n, name );
	}
	public int get( String sect_n, String name, int def_v )
	{
	   // Asking with a null default means null comes back only when the section or key is missing,
	   // which lets each typed getter tell absence from an unparsable value.
	   String buffer = get( sect_n, name, (String)null );
	   if ( buffer == null ) {return def_v;}
	   try
	   {
		 // Text that is not a decimal int, such as "12a" or the out-of-range "3000000000", yields
		 // def_v.
		 return Integer.parseInt( buffer );
	   }
	   catch( NumberFormatException e )
	     {
		   return def_v;
	     }
	}
    public Rectangle get( String sect_n, String name, Rectangle def_v )
    {
       String buffer = get( sect_n, name, (String)null );
       if ( buffer == null ) {return def_v;}
       // split returns null for an empty value and keeps empty fields, so "1,,3,4" gives four
       // parts and parseInt("") lands in the catch.
       String[] value = split( buffer, "," );
       // Any other field count, such as "10,20,300", falls back to def_v.
       if (value == null || value.length != 4){return def_v;}
       try
       {
         Rectangle value2 = new Rectangle( 
                 Integer.parseInt( value[0] ),
                 Integer.parseInt( value[1] ),
                 Integer.parseInt( value[2] ),
                 Integer.parseInt( value[3] ) );
         return value2;
       }
       catch( NumberFormatException e )
         {
           return def_v;
         }
    }
    public Point get( String sect_n, String name, Point def_v )
    {
       String buffer = get( sect_n, name, (String)null );
       if ( buffer == null ) {return def_v;}
       String[] value = split( buffer, "," );
       // Exactly two comma-separated ints are required, as the Point setter writes them.
       if (value == null || value.length != 2){return def_v;}
       try
       {
         Point value2 = new Point( 
                 Integer.parseInt( value[0] ),
                 Integer.parseInt( value[1] ) );
         return value2;
       }
       catch( NumberFormatException e )
         {
           return def_v;
         }
    }
    public Color get( String sect_n, String name, Color def_v )
    {
       String buffer = get( sect_n, name, (String)null );
       if ( buffer == null ) 
       {
           return def_v;
       }
       // An empty value is the marker written for a null Color, so null is returned even when
       // def_v is not null.
       if ( buffer.equals( "" ) ) 
       {
           return null;
       }
       String[] value = split( buffer, "," );
       if (value == null || value.length != 3){return def_v;}
       // IllegalArgumentException covers both unparsable numbers, since NumberFormatException is a
       // subclass, and components outside 0 to 255, which the Color constructor rejects.
       try
       {
         Color value2 = new Color( 
                 Integer.parseInt( value[0] ),
                 Integer.parseInt( value[1] ),
                 Integer.parseInt( value[2] ) );
         return value2;
       }
       catch( IllegalArgumentException e )
         {
           return def_v;
         }
    }
    public Font get( String sect_n, String name, Font def_v )
    {
        String buffer = get( sect_n, name, (String)null );
        if ( buffer == null ) 
        {
            return def_v;
        }
        String[] value = split( buffer, "," );
        if (value == null || value.length != 3){return def_v;}
        try
        {
          // Font takes (name, style, size), so the stored size at index 1 and style at index 2 are
          // swapped back into place: "Dialog,12,1" gives a bold 12-point Dialog.
          Font value2 = new Font( 
        		  value[0],
        		  Integer.parseInt( value[2] ),
        		  Integer.parseInt( value[1] ));
          return value2;
        }
        catch( NumberFormatException e )
          {
            return def_v;
          }
    }
    public Calendar get( String sect_n, String name, Calendar def_v )
    {
        String buffer = get( sect_n, name, (String)null );
        if ( buffer == null ) {return def_v;}
        try
        {
        	// A fresh Calendar in the default zone and locale, moved to the stored millisecond
        	// instant.
        	Calendar date = Calendar.getInstance();
        	date.setTime( new Date( Long.parseLong( buffer ) ) );
          return date;
        }
        catch( NumberFormatException e )
          {
            return def_v;
          }
     }
    public float get( String sect_n, String name, float def_v )
    {
       String buffer = get( sect_n, name, (String)null );
       if ( buffer == null ) {return def_v;}
       try
       {
         // Float.valueOf also accepts forms such as "1e3" or "NaN"; other text yields def_v.
         return Float.valueOf( buffer ).floatValue();
       }
       catch( NumberFormatException e )
         {
           return def_v;
         }
    }
	public double get( String sect_n, String name, double def_v )
	{
	   String buffer = get( sect_n, name, (String)null );
	   if ( buffer == null ) {return def_v;}
	   try
	   {
	     return Double.valueOf( buffer ).doubleValue();
	   }
	   catch( NumberFormatException e )
	     {
		   return def_v;
	     }
	}
	
	public boolean get( String sect_n, String name, boolean def_v )
	{
	   String buffer = get( sect_n, name, (String)null );
	   if ( buffer == null ) return def_v;
	   // Only "true" in any letter case gives true; any other stored text, like "yes" or "1",
	   // gives false rather than def_v.
	   return Boolean.valueOf( buffer ).booleanValue();
	}	
	public String get( String sect_n, String name, String def_v )
	{
	String value = getProperty( sect_n, name );
	  if ( value == null ) return def_v;
	  return value;
	}
	/**
	 * Copies the current section tags into a new Vector in Hashtable order, so later changes to
	 * the config do not alter the result.
	 */
	public Vector getSectionNames()
	{
	Enumeration e = this.sections_.keys();
	Vector rtrn = new Vector();
	   while( e.hasMoreElements() )
	   {
		  rtrn.addElement( e.nextElement() );
	   }
	return rtrn;
	}
	/**
	 * Enumerates the stored section tags, which are upper-cased when case sensitivity is off.
	 */
	public Enumeration sections()
	{
		return( this.sections_.keys() );
	}
	/**
	 * Returns null for an unknown section, unlike getValueNames, which returns an empty Vector.
	 */
	public Enumeration names( String sect_n )
	{
	Hashtable sects = getSection( sect_n );
		return ( sects == null ? null : sects.keys() );
	}

	public Vector getValueNames( String sect_n )
	{
	Hashtable sects = getSection( sect_n );
	Vector rtrn = new Vector();
		  if ( sects != null )
		    {
		      Enumeration e = sects.keys();
		      while( e.hasMoreElements() )
		      {
		         String name = (String)e.nextElement();
		         rtrn.addElement( name );
		      }
			return rtrn;
		    }
	  return rtrn;
	}

	/**
	 * Registers an empty table the first time a section is used and returns the existing one
	 * afterwards, so callers can put into the result directly.
	 */
	Hashtable addSection( String sect_n )
	{
	Hashtable s = getSection( sect_n );
	   if ( s == null )
	   {
		 s = new Hashtable();
		 this.sections_.put( this.getTag( sect_n ), s );
	   }
	 return s;
	}
	/**
	 * Every lookup and insert goes through here: with case sensitivity off, "Video" and "VIDEO"
	 * map to the same key "VIDEO".
	 */
	private String getTag( String name ){
		return (isCaseSensitive() ? name : name.toUpperCase() );
	}
	public void removeSection( String sect_n )
	{
	Hashtable s = getSection( sect_n );
	   if ( s != null )
	   {
		 this.sections_.remove( this.getTag( sect_n ) );
	   }
	}

	void addProperty( String sect_n, String name, String value )
	{
	Hashtable s = addSection( sect_n );
	getProperty( sect_n, name );
	  s.put( this.getTag( name ), value );
	}

	void removeProperty( String sect_n, String name )
	{
	Hashtable s = getSection( sect_n );
	  if ( s != null )
	  {
		s.remove( this.getTag( name ) );
	    // Removing a section's last key removes the section too, so dump and sections do not list
	    // it.
	    if ( s.size() == 0 ) { removeSection( sect_n ); }
	  }
	}

	String getProperty( String sect_n, String name )
	{
	Hashtable s = getSection( sect_n );
		if ( s != null ) return( (String)s.get( this.getTag( name ) ) );
	return( null );
	}

	Hashtable getSection( String sect_n )
	{
	return( (Hashtable)this.sections_.get( this.getTag( sect_n ) ) );
	}

	/**
	 * Maps each section tag to a Hashtable of key tag to String value.
	 */
	Hashtable sections_ = new Hashtable();
	/**
	 * Shared by all instances: the by-name registry behind setConfig and getConfig.
	 */
	static Hashtable configs_ = new Hashtable();
	
/***************		
 ***** Global functions 
 ***************/		
	public static void setConfig( String configname, Config config )
	{
		// Replaces any config already registered under that name; Hashtable rejects a null name or
		// config with NullPointerException.
		Config.configs_.put( configname, config );
	}
	public static Config getConfig( String configname)
	{
		// Returns null when nothing was registered under the name.
		return (Config)Config.configs_.get( configname );
	}
	

	/***************		
	 ***** File access 
	 ***************/		

	int freq( String line, String sep )
	{
	// Counts every position where sep begins, so with the one-character "," separator it is simply
	// the number of commas.
	int len = line.length();
	int count = 0;
	    for( int i = 0; i < len; i++ )
		{
		 if( line.startsWith( sep, i ) ) 
				count++;
		}
	return count;
	}
	
	String[] split( String line, String sep )
	{
		// An empty line gives null rather than a one-element array, and the typed getters treat
		// that as an unusable value.
		if ( line.equals( "" ) ) return null;
	int len = line.length();
	// One more field than separators: "10,20,30,40" has three commas and gives four fields.
	int count = freq( line, sep ) + 1;
	String[] tab = new String[count];
	int index = 0;

	for( int i = 0; i < count; i++ )
	{
	int endindex = line.indexOf( sep, index );
		endindex = endindex < 0 ? len : endindex;
		tab[ i ] = line.substring( index, endindex );
		// Steps one character past the separator, which matches the one-character "," used by
		// every caller in this class.
		index = endindex + 1;
	}
	return tab;
	}

	// Reading ...
	public void load( InputStream stream ) throws IOException
	{
	// Decodes with the platform default charset; the stream is not closed here.
	BufferedReader reader = new BufferedReader( new InputStreamReader( stream ) );
	String line, sect_n = null, name, value;
	int index;

	  while( ( line = reader.readLine() ) != null )
	  {
			// Lines are trimmed first, then blank lines and lines starting with ', ; or ! are
			// skipped as comments.
			line = line.trim();
			if ( line.equals( "" ) ) continue;
			if ( line.startsWith( "'" ) ) continue;
			if ( line.startsWith( ";" ) ) continue;
			if ( line.startsWith( "!" ) ) continue;

			// Check for section
			if ( line.startsWith( "[" ) && line.endsWith( "]" ) )
			{
				// The text between the brackets becomes the section for the keys that follow, for
				// example "[video]" gives "video"; it is not trimmed.
				sect_n = line.substring( 1, line.length() - 1 );
				continue;
			}
			else
			{
				// Check for key / value
				index = line.indexOf( '=' );
				name = null; value = null;
				if ( index != -1 )
				{
					// Splits at the first '=', so "url=a=b" stores key "url" with value "a=b";
					// both sides are then trimmed.
					name = line.substring( 0, index );
					value = line.substring( index + 1, line.length() );
					name = name.trim();
					value = value.trim();
				}
				// A key before any section header, or a line with no '=', aborts the load; entries
				// set before that line stay in this config.
				if ( sect_n == null || name == null || value == null)
					throw new IOException( "bad file format : sect_n=" + sect_n + ", name=" + name + ", value=" + value );
				set( sect_n, name, value );
			}
		}

	}

	/**
	 * Writes sections and keys in Hashtable enumeration order, not the order they were loaded; the
	 * writer is flushed but the stream stays open for the caller.
	 */
	public void dump( OutputStream stream ) throws IOException
	{
	BufferedWriter writer = new BufferedWriter( new OutputStreamWriter( stream ) );
	   Enumeration sects = sections();
	   while( sects.hasMoreElements() )
	   {
	     String sect = (String)sects.nextElement();
	     writer.write( "[" + sect + "]" );
	     writer.newLine();
	     Enumeration e = names( sect );
	     while ( e.hasMoreElements() )
	     {
	       String name = (String)e.nextElement();
	       String val = get( sect, name, "" );
	       writer.write( name + "=" + val );
	       writer.newLine();
	     }
	   }
	  writer.flush();
	}
    /**
     * Same layout as dump, sent to standard output; any exception is silently dropped.
     */
    public void println() 
    {
        try{
           Enumeration sects = sections();
           while( sects.hasMoreElements() )
           {
             String sect = (String)sects.nextElement();
             System.out.println( "[" + sect + "]" );
             Enumeration e = names( sect );
             while ( e.hasMoreElements() )
             {
               String name = (String)e.nextElement();
               String val = get( sect, name, "" );
               System.out.println( name + "=" + val );
             }
           }
       }catch (Exception e) {
       }
    }
    /**
     * Removes entries key by key; removeProperty drops each section once it empties, so the config
     * ends with no sections. Exceptions are swallowed.
     */
    public void clear() 
    {
        try{
           Enumeration sects = sections();
           while( sects.hasMoreElements() )
           {
             String sect = (String)sects.nextElement();
             Enumeration e = names( sect );
             while ( e.hasMoreElements() )
             {
               String name = (String)e.nextElement();
               this.remove( sect , name );
             }
           }
       }catch (Exception e) {
       }
    }
    public boolean isCaseSensitive() {
        return this.caseSensitive;
    }
    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * Defaults to case-sensitive; stored keys keep the form they had when inserted, so the flag
     * should be chosen before entries are added.
     */
    protected boolean caseSensitive = true;
    
}
