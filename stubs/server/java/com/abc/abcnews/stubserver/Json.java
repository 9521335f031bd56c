/*
 * Parses one JSON text with a single cursor and writes values back out by recursion over the
 * value's type. parse makes a one-use instance whose value() looks at the next character and hands
 * off to string(), or recurses for each member and element. space(), next() and expect() move the
 * shared cursor past whitespace and punctuation, and error() reports where it stopped. object()
 * and array() let callers chain lookups on parsed trees without checking for nulls or wrong types.
 */
package com.abc.abcnews.stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small JSON reader and writer for the stand-in server (the JDK has none): objects become
 * {@link LinkedHashMap}s, arrays {@link ArrayList}s, numbers {@link BigDecimal}s.
 */
final class Json {
    private final String text;
    /**
     * Index of the next unread character; every reader method advances it, so error() reports it
     * as the offset of the failure.
     */
    private int pos;

    private Json(String text) {
        this.text = text;
    }

    static Object parse(String text) {
        Json json = new Json(text);
        Object value = json.value();
        // Trailing whitespace is allowed but nothing else, e.g. "{} x" fails with "expected end of
        // text at 3".
        json.space();
        if (json.pos != text.length()) {
            throw json.error("end of text");
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> object(Object value) {
        // A null, a missing key or a wrong type all give a new empty map, so a chain like
        // object(parse(t)).get("channels") yields null instead of throwing; anything put into that
        // map is not kept.
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> array(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
    }

    static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(value, out);
        return out.toString();
    }

    private static void write(Object value, StringBuilder out) {
        if (value instanceof Map) {
            out.append('{');
            String comma = "";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(comma);
                // Keys pass through String.valueOf and the string branch, so a non-string key such
                // as 1 is written quoted as "1".
                write(String.valueOf(entry.getKey()), out);
                out.append(':');
                write(entry.getValue(), out);
                comma = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String comma = "";
            for (Object item : (List<?>) value) {
                out.append(comma);
                write(item, out);
                comma = ",";
            }
            out.append(']');
        } else if (value instanceof String) {
            out.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        } else {
            // toPlainString keeps exponents out of the output, e.g. a parsed 1E3 is written as
            // 1000; Booleans, null and any other type are written unquoted through String.valueOf.
            out.append(value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value));
        }
    }

    private Object value() {
        space();
        if (pos >= text.length()) {
            throw error("a value");
        }
        char c = text.charAt(pos);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            pos++;
            // next() skips whitespace first, so "{ }" parses as an empty map; a trailing comma as
            // in {"a":1,} fails because string() then finds '}' where it expects a quote.
            if (!next('}')) {
                do {
                    space();
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (next(','));
                expect('}');
            }
            return map;
        } else if (c == '[') {
            List<Object> list = new ArrayList<>();
            pos++;
            if (!next(']')) {
                do {
                    list.add(value());
                } while (next(','));
                expect(']');
            }
            return list;
        } else if (c == '"') {
            return string();
        } else if (text.startsWith("true", pos) || text.startsWith("false", pos) || text.startsWith("null", pos)) {
            // The word is picked from its first character only after startsWith matched, and
            // nothing checks the character after it, so "nullx" returns null and leaves "x" for
            // the caller to reject.
            String word = c == 't' ? "true" : c == 'f' ? "false" : "null";
            pos += word.length();
            return word.equals("null") ? null : Boolean.valueOf(word);
        }
        int start = pos;
        // Any run of sign, digit, dot and exponent characters is collected and BigDecimal decides
        // whether it is a number; an empty run (an unexpected character such as '}') also ends in
        // the "a value" error.
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
        try {
            return new BigDecimal(text.substring(start, pos));
        } catch (NumberFormatException e) {
            throw error("a value");
        }
    }

    private String string() {
        if (pos >= text.length() || text.charAt(pos) != '"') {
            throw error("a string");
        }
        StringBuilder out = new StringBuilder();
        for (pos++; pos < text.length(); pos++) {
            char c = text.charAt(pos);
            if (c == '"') {
                pos++;
                return out.toString();
            } else if (c == '\\' && pos + 1 < text.length()) {
                char e = text.charAt(++pos);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    // Four hex digits follow; pos += 4 plus the loop's increment moves past the
                    // last one. Short or non-hex input throws StringIndexOutOfBoundsException or
                    // NumberFormatException rather than error().
                    case 'u': out.append((char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16)); pos += 4; break;
                    // Any other escaped character stands for itself, which covers \", \\ and \/.
                    default: out.append(e);
                }
            } else {
                out.append(c);
            }
        }
        throw error("the end of a string");
    }

    private void space() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean next(char c) {
        space();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!next(c)) {
            throw error("'" + c + "'");
        }
    }

    /**
     * Returned rather than thrown, so callers write "throw error(...)" and the compiler sees that
     * the branch ends there.
     */
    private IllegalArgumentException error(String wanted) {
        return new IllegalArgumentException("JSON: expected " + wanted + " at " + pos);
    }
}
