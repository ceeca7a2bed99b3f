package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.awt.Color;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Static helpers for splitting strings, copying collections, URL coding, and converting colors
 * between Color, "r,g,b" text and "#RRGGBB" hex.
 */
public class ColorParser {

    /**
     * Shared by every caller of classOf, so replacing it changes the result for the whole program.
     */
    private static ClassResolver classResolver = new ObjectClassResolver();

    /**
     * Splits the specified string to an array of words by whitespaces.
     * @param str The string to be split.
     * @return An array of words.
     */
    public static String[] splitWords(String str) {
        // Splits on StringTokenizer's default whitespace set, so runs of whitespace never produce
        // empty words. Empty or all-whitespace input yields an empty array.
        List<String> words = new ArrayList<String>();
        StringTokenizer tokenizer = new StringTokenizer(str);
        while (tokenizer.hasMoreTokens()) {
            words.add(tokenizer.nextToken());
        }
        return words.toArray(new String[words.size()]);
    }

    /**
     * Splits the specified string to an array of words by the given delimiters.
     * @param str The string to be split.
     * @param delimiters The delimiters which splits the string.
     * @return An array of words.
     */
    public static String[] splitTokens(String str, String delimiters) {
        List<String> words = new ArrayList<String>();
        StringTokenizer tokenizer = new StringTokenizer(str, delimiters);
        while (tokenizer.hasMoreTokens()) {
            words.add(tokenizer.nextToken());
        }
        return words.toArray(new String[words.size()]);
    }
    
    /**
     * Splits the specified string to a set of words by the given delimiters.
     * @param str The string to be split.
     * @param delimiters The delimiters which splits the string.
     * @return A set of words.
     */
    public static Set splitToSet(String str, String delimiters) {
        // Duplicate words collapse into one, and the token order is not kept.
        Set words = new HashSet();
        StringTokenizer tokenizer = new StringTokenizer(str, delimiters);
        while (tokenizer.hasMoreTokens()) {
            words.add(tokenizer.nextToken());
        }
        return words;
    }
    
    /**
     * Creates a shallow copy of the specified list. The type of this copy will be
     * the same as the specified list where possible, otherwise an ArrayList.
     * @param list The list to be copied.
     * @return A shallow copy of the list.
     */
    public static List copyList(List list) {
        // Only these collection families are kept. A subclass of ArrayList comes back as a plain
        // ArrayList, while any Vector subclass comes back as a Vector. The elements themselves are
        // shared, not copied.
        if (list instanceof ArrayList) {
            return new ArrayList(list);
        } else if (list instanceof Vector) {
            // synchronized
            return new Vector(list);
        } else if (list instanceof LinkedList) {
            return new LinkedList(list);
        } else {
            // fallback
            return new ArrayList(list);
        }
    }

    /**
     * Creates a shallow copy of the specified map. The type of this copy will be
     * the same as the specified map where possible, otherwise a HashMap.
     * @param map The map to be copied.
     * @return A shallow copy of the map.
     */
    public static Map copyMap(Map map) {
        if (map instanceof HashMap) {
            return new HashMap(map);
        } else if (map instanceof Hashtable) {
            // synchronized
            return new Hashtable(map);
        } else {
            // fallback
            return new HashMap(map);
        }
    }

    /**
     * URL-Decode the given string object.
     * @param str The string to be decoded
     * @return The decoded string
     */
    public static String urlDecode(String str) {
        if (str == null) return null;
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        } catch (IllegalArgumentException e) {
            // The input is returned unchanged only when the JDK message text matches exactly. Any
            // other malformed escape, and an unsupported encoding, yield null.
            if (e.getMessage() != null
                    && e.getMessage().equals("URLDecoder: Incomplete trailing escape (%) pattern")) {
                // some URL's causes this error. Anyway it returns the
                // original.
                return str;
            }
        }
        return null;
    }

    /**
     * Url-Encode the given string object.
     * @param str The string to be encoded
     * @return The encoded string
     */
    public static String urlEncode(String str) {
        if (str == null) return null;
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    /**
     * Returns the class of the given object, as determined by the class resolver.
     * 
     * @param obj the object from which class will be returned
     * @return the class of the given object
     */
    public static Class classOf(Object obj) {
        return classResolver.resolve(obj);
    }

    
    /**
     * Compares two list of UElement instances by their IDs
     * @param list1  list of UElement instances
     * @param list2  list of UElement instances
     * @return true if all corresponding elements have equal IDs, otherwise false
     */
    public static boolean sameElementIds(List list1, List list2) {
        // Elements are compared position by position, so the same IDs in a different order give
        // false. A list holding anything other than a UElement also gives false.
        if (list1.size() != list2.size()) {
            return false;
        }
        if (!allUElements(list1) || !allUElements(list2)) {
            return false;
        }
        for (int i = 0; i < list1.size(); i++) {
            UElement element1 = (UElement) list1.get(i);
            UElement element2 = (UElement) list2.get(i);
            if (!element1.getId().equals(element2.getId())) {
                return false;
            }
        }
        return true;
    }

    
    private static boolean allUElements(List list) {
        Iterator i = list.iterator();
        while(i.hasNext()) {
            Object object = i.next();
            if (!(object instanceof UElement)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * parse the string(the format:"[rgb value1],[rgb value2],[rgb value3]" ) to
     * Color
     * 
     * @param colrString
     * @return Color
     */
    public static Color parseColor(String colrString) {
        if (colrString == null)
            return null;
        // Exactly three comma-separated parts are required, e.g. "255,128,0". Nothing is trimmed,
        // so "255, 128, 0" makes parseInt throw, and a component outside 0 to 255 makes the Color
        // constructor throw.
        String[] elements = colrString.split(",");
        if (elements == null || elements.length != 3)
            return null;
        
        int red = Integer.parseInt(elements[0]);
        int green = Integer.parseInt(elements[1]);
        int blue = Integer.parseInt(elements[2]);
        
        return new Color(red,green,blue);
    }
    
    /**
     * transform the Color to String
     * 
     * @param color
     * @return String
     */
    public static String colorToString(Color color) {
        return formatRgb(color.getRed(),color.getGreen(),color.getBlue());
    }
    
    /**
     * Red, green and blue are taken from getRed, getGreen and getBlue in that order. The output
     * has the same "r,g,b" form that parseColor reads.
     */
    public static String formatColorOf(Paint colorObject) {
        int red   = colorObject.getRed();
        int green = colorObject.getGreen();
        int blue  = colorObject.getBlue();
        return formatRgb(red, green, blue);
    }
    
    private static String formatRgb(int red, int green, int blue) {
        StringBuffer buf = new StringBuffer();
        buf.append(red);
        buf.append(",");
        buf.append(green);
        buf.append(",");
        buf.append(blue);
        return buf.toString();
    }



    /**convert Color to 6 length String(the format:"#RRGGBB")
     * @param color
     * @return String
     */
    public static String toHexColor(Color color) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("#");
        buffer.append(toHexByte(color.getRed()));
        buffer.append(toHexByte(color.getGreen()));
        buffer.append(toHexByte(color.getBlue()));
        
        return buffer.toString();
    }
    
    /**
     * Converts a color component to a hexadecimal string of at least two digits.
     * @param color
     * @return String
     */
    public static String toHexByte(int color) {
        int n = color;
        int r = 16;
        int i = 1;
        StringBuffer buffer = new StringBuffer();
        
        // For components 0 to 255 the loop runs at most twice. For example, 200 gives digit 8,
        // then n becomes 12, giving "C8"; 10 gives "A", which is padded below to "0A".
        while (true) {
            int m = n % r;
            buffer.insert(0, hexDigit(m));
            n = (n - m) / (r * i);
            i++;
            if (n == 0) {
                break;
            }
        }
        String hexStr = buffer.toString();
        if (hexStr.length() == 1) {
            return new StringBuffer().append("0").append(hexStr).toString();
        } else {
            return hexStr;
        }
    }
    
    /**
     * Maps 0 to 9 onto '0' to '9' and 10 to 15 onto uppercase 'A' to 'F'. Any other value comes
     * back as '0'.
     */
    private static char hexDigit(int digit) {
        char digitScore = '0';
        if (digit >= 0 && digit <= 9) {
            digitScore = (char) (digit + 48);
        } else if (digit <= 0x0F) {
            digitScore = (char) (digit + 65 - 10);
        }
        return digitScore;
    }
    
    /**
     * Static, so one setting applies to every user of this class.
     */
    private static boolean verbose = false;
    
    public static boolean getVerbose() {
        return verbose;
    }
    
    public static void setVerbose(boolean flg) {
        verbose = flg;
    }
}
