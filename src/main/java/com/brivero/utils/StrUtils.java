/*
 * Static string helpers for an Android app. They parse strings and map values into numbers and
 * booleans with defaults, tolerating null; they escape URL arguments and convert hex; and they
 * compare version strings, split queries and URLs, and dump any object as bounded text. The dumper
 * (toString and appendObject) walks arrays, collections, maps and entries recursively. Any other
 * object is offered to the static list of writers, and the first writer that accepts it prints it.
 * The URL escaping pair is built on the literal replaceAll. The parsers are built on safeEmpty,
 * safeStr and safeGet.
 */
package com.brivero.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

public class StrUtils {

	/**
	 * Writers asked in order by appendObject for objects it has no built-in form for; the first
	 * whose canWrite accepts wins. The copy-on-write list lets objectWriters() callers register
	 * writers while a dump iterates over a snapshot.
	 */
	private static List<ObjectWriter> sObjectWriters = new CopyOnWriteArrayList<ObjectWriter>();
	
	static {
		// Registered at class load, so it is asked before any writer added later through
		// objectWriters().
		sObjectWriters.add(new HttpResponseWriter());
	}
	
	/**
	 * Appends strAppend to str unless str is empty; an empty str is returned as is.
	 */
	public static String appendIfNotEmpty(String str, String strAppend) {
		return (safeEmpty(str)) ? str : str + strAppend;
	}
	
	/**
	 * Nothing is appended when sb is null or still empty; a null str2 appends nothing.
	 */
	public static void appendIfNotEmpty(StringBuffer sb, String str2) {
		if (sb != null) {
			if (sb.length() > 0) {
				sb.append(safeStr(str2));
			}
		}
	}
	
	public static void appendObject(StringBuilder sb, Object object, final int maxlength) {
		appendObject(sb, object, maxlength, null);
	}
	
	/**
	 * Appends a readable form of object and finally truncates sb to maxlength. Containers print a
	 * type label and then their elements in braces, separated by ", ". Each element is dumped with
	 * the container as root, so an element that is its own container prints "this". Example with
	 * maxlength 100: an ArrayList of "a" and "b" gives List{"a", "b"}. With maxlength 8 the loop
	 * stops after List{"a" and the closing brace is cut off.
	 */
	private static void appendObject(StringBuilder sb, Object object, final int maxlength, Object root) {
		Iterator<?> it = null;
		
		// Once the limit is reached, nothing more is appended; only the truncation below runs.
		if (sb.length() < maxlength) {
			if (object == null) {
				sb.append("null");
			} else if (object == root) {
				sb.append("this");
			} else if (object instanceof CharSequence) {
				sb.append('"').append(object.toString()).append('"');
			} else if (object instanceof Map.Entry<?, ?>) {
				Map.Entry<?, ?> me = (Map.Entry<?, ?>) object;
				sb.append('{');
				Object key = me.getKey();
				Object value = me.getValue();
				appendObject(sb, key, maxlength, root);
				sb.append("=>");
				// A map entry whose value is the key object itself prints "self" instead of
				// repeating the key.
				if (value == key && value != null) {
					sb.append("self");
				} else {
					appendObject(sb, value, maxlength, root);
				}
				sb.append('}');
				
			} else if (object.getClass().isArray()) {
				sb.append("Array");
				it = new ObjectUtils.ArrayIterator(object);
			} else if (object instanceof Collection<?>) {
				// Platform collections get a short label. Any other collection class prints its
				// own toString before its elements are listed.
				if (object.getClass().getPackage().getName().startsWith("java")
	            		|| object.getClass().getPackage().getName().startsWith("android")) {
					if (object instanceof List<?>) {
						sb.append("List");
					} else if (object instanceof Set<?>) {
						sb.append("Set");
					} else {
						sb.append("Collection");
					}
				} else {
					sb.append(object);
				}
				
				it = ((Collection<?>)object).iterator();
				
			} else if (object instanceof Map<?, ?>) {
				if (object.getClass().getPackage().getName().startsWith("java")
	            		|| object.getClass().getPackage().getName().startsWith("android")) {
					sb.append("Map");
				} else {
					sb.append(object);
				}
				it = ((Map<?, ?>)object).entrySet().iterator();
			} else {
				
				ObjectWriter matchingWriter = null;
				for (ObjectWriter objectWriter : sObjectWriters) {
					if (objectWriter.canWrite(object)) {
						matchingWriter = objectWriter;
						break;
					}
				}
				
				if (matchingWriter != null) {
					matchingWriter.write(sb, object, maxlength);
				} else {
					sb.append(object);
				}
			}
			
			if (it != null) {
				sb.append('{');
				
				boolean first = true;
				while (it.hasNext()) {
					Object o2 = it.next();
					// The limit is checked after next() and before appending, so an oversized dump
					// stops at the first element that would start past maxlength.
					if (sb.length() >= maxlength) {
						break;
					}
					if (first) {
						first = false;
					} else {
						sb.append(", ");
					}
					appendObject(sb, o2, maxlength, object);
				}
				sb.append('}');
			}
		}
		// Truncation happens at every recursion level, so the final result never exceeds maxlength
		// characters.
		if (sb.length() >= maxlength) {
			sb.setLength(maxlength);
		}
	}
	
	/**
	 * An empty id throws IllegalArgumentException with no message.
	 */
	public static void checkEmpty(String id) {
		if (id.length() == 0) {
			throw new IllegalArgumentException();
		}
	}
	
	public static int compareVersions(String version1, String version2) {
		StringTokenizer t1 = new StringTokenizer(version1, ".");
		int v1major = 0;
		if (t1.hasMoreTokens()) {
			v1major = Integer.parseInt(safeStr(t1.nextToken(), "0"));
		}
		int v1minor = 0;
		if (t1.hasMoreTokens()) {
			v1minor = Integer.parseInt(safeStr(t1.nextToken(), "0"));
		}
		int v1point = 0;
		if (t1.hasMoreTokens()) {
			v1point = Integer.parseInt(safeStr(t1.nextToken(), "0"));
		}
		int v1build = 0;
		if (t1.hasMoreTokens()) {
			v1build = Integer.parseInt(safeStr(t1.nextToken(), "0"));
		}
		
		StringTokenizer t2 = new StringTokenizer(version2, ".");
		int v2major = 0;
		if (t2.hasMoreTokens()) {
			v2major = Integer.parseInt(safeStr(t2.nextToken(), "0"));
		}
		int v2minor = 0;
		if (t2.hasMoreTokens()) {
			v2minor = Integer.parseInt(safeStr(t2.nextToken(), "0"));
		}
		int v2point = 0;
		if (t2.hasMoreTokens()) {
			v2point = Integer.parseInt(safeStr(t2.nextToken(), "0"));
		}
		int v2build = 0;
		if (t2.hasMoreTokens()) {
			v2build = Integer.parseInt(safeStr(t2.nextToken(), "0"));
		}
		
		// Fields are compared most significant first; the first difference decides.
		if (v1major > v2major) {
			return 1;
		} else if (v1major < v2major) {
			return -1;
		}
		
		if (v1minor > v2minor) {
			return 1;
		} else if (v1minor < v2minor) {
			return -1;
		}
		
		if (v1point > v2point) {
			return 1;
		} else if (v1point < v2point) {
			return -1;
		}
		
		if (v1build > v2build) {
			return 1;
		} else if (v1build < v2build) {
			return -1;
		}
		
		return 0;
	}
	
	public static String doubleSpaceNewLines(String s) {
		if (s == null) {
			return null;
		} else {
			return s.replaceAll("\n", "\n\n");
		}
	}
	
	/**
	 * Returns the text up to the first line break; an empty string gives null from readLine.
	 */
	public static String firstLine(String theString) {
        BufferedReader bufReader = new BufferedReader(new StringReader(theString));
        try {
            return bufReader.readLine();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
	
	/**
	 * Returns the input unchanged.
	 */
	public static String formatXml(String s) {
        return s;
    }
	
	/**
	 * Decodes pairs of hex digits in either case; "0aFF" gives the bytes 0x0A and 0xFF. Odd-length
	 * input returns null.
	 */
	public static byte[] fromHexString(String s) {
        int len = s.length();
        byte[] data = null;
        if ((len % 2) == 0) {
            data = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                        + Character.digit(s.charAt(i + 1), 16));
            }
        }
        return data;
    }
	
	/**
	 * Reads the stream as UTF-8 line by line. Every line, including the last, ends with "\n", so
	 * any CR LF endings become "\n". The stream is closed even when reading fails. A null stream
	 * gives "".
	 */
	public static String getInputStreamAsString(InputStream in) throws IOException {
		if (in != null) {
			StringBuilder sb = new StringBuilder();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} finally {
				in.close();
			}
			
			return sb.toString();
		} else {
			return "";
		}
	}
	
	/**
	 * The tokenizer skips empty lines, so "a\n\nb" counts 2 and "" counts 0.
	 */
	public static int getLineCount(String str) {
		int count = 0;
		StringTokenizer t = new StringTokenizer(str, "\n");
		while (t.hasMoreElements()) {
			count++;
			t.nextToken();
		}
		return count;
	}
	
	/**
	 * Breaks the text into lines of at most 80 characters, each ending in "\n". For example, 170
	 * characters give lines of 80, 80 and 10.
	 */
	public static String getLoggableString(String in) {
    	if (in == null) {
    		return "";
    	}
		StringBuffer sb = new StringBuffer();
		
		final int maxlen = 80;
		int len = in.length();
		int i = 0;
		// always emits at least one line, even for an empty string
		do {
			int currlen = (i+maxlen > len) ? (len - i) : maxlen;
			sb.append(in.substring(i, i+currlen)).append("\n");
			i += maxlen;
		} while (i < len);
		
		return sb.toString();
    }
	
	/**
	 * Splits on '&' and then on '='. The -1 limit keeps an empty value, so "a=" maps a to "". A
	 * pair without '=' or with more than one '=' is dropped. A repeated key keeps its last value.
	 * Nothing is percent-decoded.
	 */
	public static Map<String, String> getQueryMap(String query) {
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<String, String>();
        for (String param : params) {
             String[] pair = param.split("=",-1);
             if (pair.length == 2) {
            	 map.put(pair[0], pair[1]);
             }
        }
        return map;
    }
	
	/**
	 * Thresholds are strict and use the default locale's grouping. For example, 1024 gives "1,024
	 * bytes", 1536 gives "1.5 KB", and exactly 1048576 gives "1,024.0 KB".
	 */
	public static String getSizeAsBytes(long size) {
		String retval = null;
		if (size > (1024*1024)) {
			Formatter formatter = new Formatter();
			retval = formatter.format("%,.1f MB", (double) size / (double) (1024 * 1024)).toString();
		} else if (size > 1024) {
			Formatter formatter = new Formatter();
			retval = formatter.format("%,.1f KB", (double) size / (double) 1024).toString();
		} else {
			Formatter formatter = new Formatter();
			retval = formatter.format("%,d bytes", size).toString();
		}
		return retval;
	}
    
	public static String getStackTraceAsString(Throwable t) {
    	return getStackTraceAsString(t.getStackTrace());
	}
    
    /**
     * Writes one indented line per frame: file:line, class.method, then the element hash in hex.
     */
    public static String getStackTraceAsString(StackTraceElement[] el) {
    	StringBuffer sb = new StringBuffer();
    	for (StackTraceElement element : el) {
    		sb.append("  ");
    		sb.append(element.getFileName()+":");
    		sb.append(element.getLineNumber()+", ");
    		sb.append(element.getClassName()+".");
    		sb.append(element.getMethodName()+", ");
    		sb.append(Integer.toHexString(element.hashCode()));
    		sb.append("\n");
    	}
    	return sb.toString();
    }
    
	/**
	 * Returns null if encoding fails, including for a null input, whose NullPointerException is
	 * caught here.
	 */
	public static InputStream getStringAsInputStream(String in) {
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(in.getBytes("UTF-8"));
		} catch (Exception e) {
			// do nothing
		}
		return is;
	}
	
	/**
	 * Any parse failure, including null, gives false.
	 */
	public static boolean isInteger(String str) {
		boolean retval = true;
		try {
			Integer.parseInt(str);
		} catch (Exception e) {
			retval = false;
		}
		return retval;
	}
	
	/**
	 * Rejects ISO control characters, characters without a Unicode block, and the Specials block.
	 */
	public static boolean isPrintableChar(char c) {
	    Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
	    return (!Character.isISOControl(c)) &&
	            c != '\0' &&
	            block != null &&
	            block != Character.UnicodeBlock.SPECIALS;
	}
	
	/**
	 * Returns the live shared list; writers added to it affect every later dump.
	 */
	public static List<ObjectWriter> objectWriters() {
		return sObjectWriters;
	}

	/**
	 * Only the first character matters: y, t or 1, in any case, means true. So "Yes" and "10" are
	 * true, while "no", "" and null are false.
	 */
	public static boolean parseBoolean(String value) {
		
		boolean isTrue = false;
    	
    	if (value != null && value.length() > 0) {
    		String ch = value.substring(0, 1);
    		if (ch.substring(0, 1).compareToIgnoreCase("y") == 0 ||
        			ch.substring(0, 1).compareToIgnoreCase("t") == 0 ||
        			ch.substring(0, 1).compareToIgnoreCase("1") == 0) {
        		isTrue = true;
        	}
    	}
    	return isTrue;
		
	}
	
	/**
	 * Returns null for empty input or when java.net.URI rejects the string; the failure is logged.
	 * Port is -1 when absent, as URI reports it. args stays unset when there is no '?'.
	 */
	public static Url parseUrl(String urlString) {
		Url url = null;
		if (StrUtils.safeEmpty(urlString) == false) {
			try {
				URI uri = new URI(urlString);
				url = new Url();
				url.protocol = uri.getScheme();
				url.host = uri.getHost();
				url.port = uri.getPort();
				url.path = uri.getPath();
				int i = urlString.indexOf('?');
				if (i == -1) {
					return url;
				} else {
					// The query is taken from the raw string after the first '?', so a fragment
					// stays attached to the last value: "?a=1#x" maps a to "1#x".
					String query_string = urlString.substring(i+1);
					url.args = getQueryMap(query_string);
				}
			} catch (Exception e) {
				Log.e("Brivero", e+"\n"+getStackTraceAsString(e));
				url = null;
			}
		}
		return url;
	}
	
	/**
	 * Literal, non-regex replacement, scanning left to right without overlap. This differs from
	 * String.replaceAll, which treats matcher as a regex.
	 */
	public static String replaceAll(String str, String matcher, String replacement) {
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int span = matcher.length();
		int pos = str.indexOf(matcher);
		while (pos != -1) {
			sb.append(str.substring(start, pos)).append(replacement);
			start = pos + span;
			pos = str.indexOf(matcher, start);
		}
		sb.append(str.substring(start, str.length()));
		
		return sb.toString();
	}
	
	/**
	 * Null is treated as "", so null matches "" as well as null.
	 */
	public static boolean safeCompareIgnoreCase(String s1, String s2) {
		return ((s1 == null && s2 == null) || (safeStr(s1).compareToIgnoreCase(safeStr(s2)) == 0)) ? true : false;
	}
	
	public static boolean safeEmpty(String str) {
		return (str == null || str.length() == 0) ? true : false;
	}
	
	/**
	 * A null s1 equals null or ""; a null s2 is compared as "".
	 */
	public static boolean safeEquals(String s1, String s2) {
		if (s1 == null) {
			return safeEmpty(s2);
		}
		
		return s1.equals(safeStr(s2));
		
	}
	
	/**
	 * A missing key gives "". A key present with a null value still returns null.
	 */
	public static String safeGet(Map<String, String> map, String key) {
		if (map.containsKey(key)) {
			return map.get(key);
		}
		
		return "";
	}
	
	/**
	 * Empty or null input gives the default. Any other text is true only for "true" in any case,
	 * so "yes" gives false, not the default.
	 */
	public static boolean safeParseBoolean(String value, boolean defaultValue) {
		boolean result = defaultValue;
		try {
			if (safeEmpty(value)) {
				result = defaultValue;
			} else {
				result = Boolean.parseBoolean(value);
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	public static boolean safeParseBoolean(Map<String, String> map, String key, boolean defaultValue) {
		String value = safeGet(map, key);
		return safeParseBoolean(value, defaultValue);
	}
	
	/**
	 * Null, empty or unparsable text gives the default.
	 */
	public static double safeParseDouble(String value, double defaultValue) {
		double num = defaultValue;
		try {
			if (safeEmpty(value)) {
				num = defaultValue;
			} else {
				num = Double.parseDouble(value);
			}
		} catch (NumberFormatException e) {
			num = defaultValue;
		}
		return num;
	}
	
	/**
	 * Only null is checked up front; "" and other unparsable text fall to the default through the
	 * caught exception.
	 */
	public static float safeParseFloat(String value, float defaultValue) {
		float num = defaultValue;
		try {
			if (value != null) {
				num = Float.parseFloat(value);
			}
		} catch (NumberFormatException e) {
			num = defaultValue;			
		}
		return num;
	}
	
	/**
	 * The first character must be a digit, so "-5", "+5" and " 5" all give the default. Text that
	 * overflows int also gives the default.
	 */
	public static int safeParseInt(String value, int defaultValue) {
		int num = defaultValue;
		if (value != null && value.length() != 0) {
			char ch = value.charAt(0);
			if (Character.isDigit(ch)) {
				try {
					num = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					num = defaultValue;
				}
			}
		}
		return num;
	}
	
	public static int safeParseInt(Map<String, String> map, String key, int defaultValue) {
		String value = safeGet(map, key);
		return safeParseInt(value, defaultValue);
	}
	
	/**
	 * Null or unparsable text gives the default through NumberFormatException; the result is
	 * boxed.
	 */
	public static Long safeParseLong(String value, long defaultValue) {
		Long num = defaultValue;
		try {
			num = Long.parseLong(value);
		} catch (NumberFormatException e) {
			num = defaultValue;			
		}
		return num;
	}
	
	/**
	 * All or nothing: a single unprintable character replaces the whole string with the default.
	 */
	public static String safePrintableStr(String str, String defaultValue) {
		if (str == null) {
			return defaultValue;
		}
		
		int len = str.length();
		for (int i = 0; i < len; i++) {
			if (!isPrintableChar(str.charAt(i))) {
				return defaultValue;
			}
		}
		return str;
	}
	
	public static String safeStr(String str) {
		return (str == null) ? "" : str;
	}
	
	/**
	 * Substrings only when str is at least end characters long. Shorter strings come back whole,
	 * ignoring start.
	 */
	public static String safeStr(String str, int start, int end) {
		if (str == null) {
			return "";
		} else if (str.length() >= end) {
			return str.substring(start, end);
		} else {
			return str;
		}
	}
	
	public static String safeStr(String str, String defaultValue) {
		return (str == null || str.length() == 0) ? defaultValue : str;
	}
	
	public static String safeStr(StringBuffer buffer) {
		return (buffer == null) ? "" : buffer.toString();
	}
	
	public static String safeStr(StringBuffer buffer, String defaultValue) {
		return (buffer == null) ? defaultValue : buffer.toString();
	}
	
	/**
	 * Percent-escapes reserved and unsafe characters one by one. '%' is escaped first so that the
	 * escapes added later are not escaped again. For example, "a b" becomes "a%20b", whereas
	 * escaping '%' last would turn it into "a%2520b".
	 */
	public static String safeUrlArg(String arg) {
		if (arg == null) {
			return "";
		}
		
		// always do this first
		arg = replaceAll(arg, "%", "%25");
		
		arg = replaceAll(arg, "$", "%24");
		arg = replaceAll(arg, "&", "%26");
		arg = replaceAll(arg, "+", "%2B");
		arg = replaceAll(arg, ",", "%2C");
		arg = replaceAll(arg, "/", "%2F");
		arg = replaceAll(arg, ":", "%3A");
		arg = replaceAll(arg, ";", "%3B");
		arg = replaceAll(arg, "=", "%3D");
		arg = replaceAll(arg, "?", "%3F");
		arg = replaceAll(arg, "@", "%40");
		arg = replaceAll(arg, " ", "%20");
		arg = replaceAll(arg, "\"", "%22");
		arg = replaceAll(arg, "<", "%3C");
		arg = replaceAll(arg, ">", "%3E");
		arg = replaceAll(arg, "#", "%23");
		arg = replaceAll(arg, "{", "%7B");
		arg = replaceAll(arg, "}", "%7D");
		arg = replaceAll(arg, "|", "%7C");
		arg = replaceAll(arg, "\\", "%5C");
		arg = replaceAll(arg, "^", "%5E");
		arg = replaceAll(arg, "~", "%7E");
		arg = replaceAll(arg, "[", "%5B");
		arg = replaceAll(arg, "]", "%5D");
		arg = replaceAll(arg, "`", "%60");

		return arg;
	}
	
	/**
	 * The tokenizer drops empty tokens, so "a,,b" split on "," gives [a, b]. Every character of
	 * delim is a separator.
	 */
	public static String[] split(String s, String delim) {
		List<String> list = new ArrayList<String>();
		StringTokenizer t = new StringTokenizer(s, delim);
		while (t.hasMoreElements()) {
			list.add(t.nextToken());
		}
		String[] values = new String[list.size()];
		values = list.toArray(values);
		
		return values;
	}
	
	/**
	 * Builds a comparison key. The text is uppercased and a leading "A ", "AN " and "THE " are
	 * dropped, in that order. A trailing article is also dropped, then interior " A ", " AN " and
	 * " THE ", and finally every space. Example: "The Cat in a Hat" becomes "CAT IN A HAT", then
	 * "CAT INHAT", then "CATINHAT". Empty or null input is returned as is.
	 */
	public static String strNormalize(String in) {
		if (safeEmpty(in)) {
			return in;
		} else {
			in = in.toUpperCase(Locale.US);
			String temp = in;
			if (temp.startsWith("A ")) {
				temp = temp.substring(2);
			}
			
			if (temp.startsWith("AN ")) {
				temp = temp.substring(3);
			}
			
			if (temp.startsWith("THE ")) {
				temp = temp.substring(4);
			}
			
			in = temp;
		}
		
		// Stripping can leave nothing, for example "THE " becomes "", which is returned right
		// away.
		if (safeEmpty(in)) {
			return in;
		} else {
			if (in.endsWith(" A")) {
				in = in.substring(0, in.length() - 2);
			}
			if (in.endsWith(" AN")) {
				in = in.substring(0, in.length() - 3);
			}
			if (in.endsWith(" THE")) {
				in = in.substring(0, in.length() - 4);
			}
		}
		
		if (safeEmpty(in)) {
			return in;
		} else {
			in = in.replaceAll(" A ", "");
			in = in.replaceAll(" AN ", "");
			in = in.replaceAll(" THE ", "");
			in = in.replaceAll(" ", "");
		}
		
		return in;
	}
	
	/**
	 * Lowercase hex digits indexed by nibble value, used by toHexString.
	 */
	static final byte[] HEX_CHAR_TABLE = {
	    (byte)'0', (byte)'1', (byte)'2', (byte)'3',
	    (byte)'4', (byte)'5', (byte)'6', (byte)'7',
	    (byte)'8', (byte)'9', (byte)'a', (byte)'b',
	    (byte)'c', (byte)'d', (byte)'e', (byte)'f'
	};  
	
	public static String toHexString(byte[] raw) {
        byte[] hex = new byte[2 * raw.length];
        int index = 0;
       
        // convert raw bytes into hex values, two at a time
        for (byte b : raw) {
           // Masking stops sign extension, so the byte -1 becomes 255 and prints "ff".
           int v = b & 0xFF;
           hex[index++] = HEX_CHAR_TABLE[v >>> 4];
           hex[index++] = HEX_CHAR_TABLE[v & 0xF];
        }
       
        // build a String with the <hexValue> characters
        return new String(hex);
    }
	
	/**
	 * Entry point for the bounded dump; there is no root at the top level.
	 */
	public static String toString(Object object, final int maxlength) {
		StringBuilder sb = new StringBuilder();
    	appendObject(sb, object, maxlength, null);
    	return sb.toString();
	}
	
	/**
	 * The inverse of safeStr: an empty string becomes null.
	 */
	public static String unsafeStr(String s) {
		return (safeEmpty(s)) ? null : s; 
	}
	
	/**
	 * Reverses safeUrlArg for uppercase escapes only, and also decodes %0A to a newline. "%25" is
	 * decoded last so that "%2520" yields "%20" rather than a space.
	 */
	public static String urlArgToString(String arg) {
		if (arg == null) {
			return "";
		}
		
		arg = replaceAll(arg, "%24", "$");
		arg = replaceAll(arg, "%26", "&");
		arg = replaceAll(arg, "%2B", "+");
		arg = replaceAll(arg, "%2C", ",");
		arg = replaceAll(arg, "%2F", "/");
		arg = replaceAll(arg, "%3A", ":");
		arg = replaceAll(arg, "%3B", ";");
		arg = replaceAll(arg, "%3D", "=");
		arg = replaceAll(arg, "%3F", "?");
		arg = replaceAll(arg, "%40", "@");
		arg = replaceAll(arg, "%20", " ");
		arg = replaceAll(arg, "%0A", "\n");
		arg = replaceAll(arg, "%22", "\"");
		arg = replaceAll(arg, "%3C", "<");
		arg = replaceAll(arg, "%3E", ">");
		arg = replaceAll(arg, "%23", "#");
		arg = replaceAll(arg, "%7B", "{");
		arg = replaceAll(arg, "%7D", "}");
		arg = replaceAll(arg, "%7C", "|");
		arg = replaceAll(arg, "%5C", "\\");
		arg = replaceAll(arg, "%5E", "^");
		arg = replaceAll(arg, "%7E", "~");
		arg = replaceAll(arg, "%5B", "[");
		arg = replaceAll(arg, "%5D", "]");
		arg = replaceAll(arg, "%60", "`");
		
		// always do this last
		arg = replaceAll(arg, "%25", "%");
		
		return arg;
	}

}
