package org.galbetec.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers. Separators and replaced texts are literal, never regular expressions.
 */
public class StringUtil {

	private static final Pattern CONFIG_KEY = Pattern.compile("\\$\\{([^}]+)\\}");

	private static final Pattern HTML_TAG = Pattern.compile("<[^>]*>");

	private static final Pattern NUMERIC_ENTITY = Pattern.compile("&#(x?)([0-9a-fA-F]+);");

	/**
	 * Replaces every occurrence of what, taken literally, by with. "$PATTERN" is plain text here.
	 * A null string stays null; an empty what changes nothing.
	 */
	public static String gsub(String s, String what, String with) {
		if (s == null || what == null || what.length() == 0) {
			return s;
		}
		return s.replace(what, with);
	}

	/**
	 * Splits on a literal separator of any length, keeping empty pieces: split("a<br>b<br>",
	 * "<br>") gives "a", "b" and "". Null for an empty string.
	 */
	public static String[] split(String s, String separator) {
		if (s == null || s.equals("")) {
			return null;
		}
		List<String> pieces = new ArrayList<String>();
		int start = 0;
		int index;
		while ((index = s.indexOf(separator, start)) != -1 && separator.length() > 0) {
			pieces.add(s.substring(start, index));
			start = index + separator.length();
		}
		pieces.add(s.substring(start));
		return pieces.toArray(new String[pieces.size()]);
	}

	/**
	 * The text without its HTML tags; the usual entities (&amp;nbsp;, &amp;amp;, &amp;lt;,
	 * &amp;gt;, &amp;quot;, &amp;#39;, numeric ones) become their characters.
	 */
	public static String removeHTMLCode(String html) {
		if (html == null) {
			return null;
		}
		String text = HTML_TAG.matcher(html).replaceAll("");
		text = text.replace("&nbsp;", " ").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&#39;", "'");
		Matcher m = NUMERIC_ENTITY.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			int code = Integer.parseInt(m.group(2), m.group(1).length() > 0 ? 16 : 10);
			m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(code))));
		}
		m.appendTail(sb);
		return sb.toString().replace("&amp;", "&");
	}

	/**
	 * Replaces each ${key} of the pattern by the setting key of the section (HPConf: user value,
	 * else the default). A key set nowhere throws IllegalArgumentException.
	 */
	public static String applyConfig(String pattern, String section) {
		Matcher m = CONFIG_KEY.matcher(pattern);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(HPConf.getString(section, m.group(1))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * The strings joined with ",".
	 */
	public static String toStringList(Collection<String> strings) {
		return String.join(",", strings);
	}

	/**
	 * "xXXX" gives "Xxxx".
	 */
	public static String toNiceCase(String s) {
		if (s == null || s.length() == 0) {
			return s;
		}
		return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
	}

	/**
	 * The string as the native player library expects it: each char holds one byte (0 to 255) of
	 * the UTF-8 encoding of s, so a native side narrowing each char to a byte gets UTF-8 text.
	 * "é" gives the two chars 0xC3 0xA9. Null stays null.
	 */
	public static String getUTFString(String s) {
		if (s == null) {
			return null;
		}
		return new String(s.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
	}

	/**
	 * getUTFString of each string; null gives null.
	 */
	public static String[] getUTFStrings(String[] strings) {
		if (strings == null) {
			return null;
		}
		String[] result = new String[strings.length];
		for (int i = 0; i < strings.length; i++) {
			result[i] = getUTFString(strings[i]);
		}
		return result;
	}

	/**
	 * Turns a list of wildcard filters separated by separator into regular expressions, "*" for
	 * any text, "?" for one character, other characters literal, letter case ignored. "cover*.jpg;
	 * Muse - Absolution.*" with ";" gives two patterns; empty filters are dropped.
	 */
	public static String[] convertFilterStringToPatternString(String filters, String separator) {
		String[] tokens = split(filters, separator);
		List<String> patterns = new ArrayList<String>();
		for (int i = 0; tokens != null && i < tokens.length; i++) {
			String token = tokens[i].trim();
			if (token.length() == 0) {
				continue;
			}
			StringBuilder regex = new StringBuilder("(?i)");
			StringBuilder literal = new StringBuilder();
			for (int j = 0; j < token.length(); j++) {
				char c = token.charAt(j);
				if (c == '*' || c == '?') {
					if (literal.length() > 0) {
						regex.append(Pattern.quote(literal.toString()));
						literal.setLength(0);
					}
					regex.append(c == '*' ? ".*" : ".");
				} else {
					literal.append(c);
				}
			}
			if (literal.length() > 0) {
				regex.append(Pattern.quote(literal.toString()));
			}
			patterns.add(regex.toString());
		}
		return patterns.toArray(new String[patterns.size()]);
	}
}
