package com.ixravio.system.registry;

import com.ixravio.system.util.collections.CollectionAssistant;

import java.util.ArrayList;
import java.util.List;

/**
 *  A class representing methods for 
 *  dealing with keys.  All keys are strings
 *  that contain an ordered set of components,
 *  one or more components, separated by a delimiter.
 *  A component is a character string, one or more characters,
 *  that does not contain the delimiter.
 *  The expectation is that a 
 *  key obeys a hierarchical schema with components ordered 
 *  from less specific to more specific.
 *  Each component 
 *  represents a logical space or namespace where another set of 
 *  components can reside.  Therefore a set of components is recursive
 *  with the following overall structure within this implementation.
 *  <pre>
 *  DELIMITER ( COMPONENT DELIMITER)+  
 *  </pre>
 *  
 *  There are no literal grammar requirements imposed by this implementation
 *  for what a component is other than a character string and a delimiter is a character.  
 *  That said, the following are some suggestions that 
 *  each should try and abide by when creating a key.
 *  <ol>
 *  <li>Components should use as few words as possible.</li>
 *  <li>Words and tokens that are not prepositions, articles or conjunctions 
 *  should be capitalized.</li>
 *  </ol>
 *
 *
 */
public final class Keys {

    private static final char DELIMITER_CHAR = '/';
    private static final String DELIMITER_STRING = "/";
    private static final String EMPTY_STRING = "";
    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     *  Determines if a Key is absolute.  A key is absolute
     *  if its first character is the delimiter.
     *  @param key The key to examine.  A null or empty key is not absolute.
     *  @return True if the key is absolute. False otherwise.
     */
    public static boolean isAbsolute(CharSequence key) {
        // Null and empty keys are relative, so canonicalize sends them to the relative form.
        if (key == null) return false;
        if (key.length() == 0) return false;
        return key.charAt(0) == DELIMITER_CHAR;
    }
    
    /**
     *  Parses a key and returns an array of strings.
     *  
     *  @param key key to parse
     *  @return An array of components. This will never return
     *  null tokens or null array.
     */
    public static String[] parse(CharSequence key) {
        // Null or empty input gives a shared empty array, never null.
        if (key == null) return EMPTY_STRING_ARRAY;
        final int LEN = key.length();
        if (LEN == 0) return EMPTY_STRING_ARRAY;
        List keys = null;
        int last=0;
        int cur=0;
            while (cur<LEN) {
                int i=cur;
                while (i<LEN) {
                    char c = key.charAt(i);
                    if (c != DELIMITER_CHAR) {
                        i++;
                        continue;
                    }
                    // Empty components from repeated, leading or trailing delimiters are dropped,
                    // e.g. "//a//b/" parses to ["a","b"].
                    if (last != i) { // Guard against delimiters in a row
                        if (keys == null) {
                            keys = new ArrayList();
                        }
                        // Adds a CharSequence here but a String below; the later conversion to a
                        // String array must cope with both.
                        keys.add(key.subSequence(last,i));
                    }
                    // Scanning resumes just past the delimiter, and the inner break restarts the
                    // outer loop from there.
                    cur = last = i+1;
                    break;
                }
                // Reached the end without a trailing delimiter: the rest is the last component
                if (i == LEN) {
                    if (keys == null) {
                        keys = new ArrayList();
                    }
                    // The last piece is taken only when it ends without a delimiter; a trailing
                    // delimiter sets last to LEN, so nothing is added here.
                    keys.add(key.subSequence(last,i).toString());
                    last = i+1;
                    // Moves cur past LEN so the outer loop ends.
                    cur = last+1;
                }
            }
            // A key made only of delimiters, e.g. "///", gives the empty array.
            return keys == null ? EMPTY_STRING_ARRAY : CollectionAssistant.toStringArray(keys);
    }
    
    /**
     * Constructs a valid absolute key from a set of one
     * or more tokens.
     *
     * @param components The collection of components to 
     * construct a key from.  The components are used in the 
     * order they were set in the array.
     * @return A valid absolute key. This will never return null.
     * @see {@link #constructAbsoluteKey(CharSequence[], int, int)}
     */
    public static String constructAbsoluteKey(CharSequence... components) {
        // A null or empty component list yields the root key "/".
        if (components == null) return "/";
        return constructAbsoluteKey(components,0,components.length);
    }
    
    /**
     * Constructs a valid absolute key from a set of one
     * or more tokens.
     *
     * @param components The collection of components to 
     * construct a key from.  The components are used in the 
     * order they were set in the array.
     * @param start The index to start within the array
     * to construct a key from.
     * @param len The number of components to use to
     * construct a key from starting with start.
     * @return A valid absolute key. This will never return null.
     * @throws IndexOutOfBoundsException if start is negative.
     * @throws IndexOutOfBoundsException if len is negative.
     */
    public static String constructAbsoluteKey(CharSequence[] components, int start, int len) {
        if (components == null) return "/";
        // len 0 returns "/" before start is checked, so a negative start with len 0 does not
        // throw.
        if (len == 0) return "/";
        if (start < 0) throw new IndexOutOfBoundsException(
            "The start index parameter cannot be negative.");
        if (len < 0) throw new IndexOutOfBoundsException(
            "The length parameter cannot be negative.");
        // The capacity is a guess of 32 characters per component; it does not limit the size.
        StringBuffer buffer = new StringBuffer(32*len);
        for (int i=0;i<len;i++) {
            // Only start and len are checked for negative values; start+len beyond the array
            // throws ArrayIndexOutOfBoundsException.
            CharSequence component = components[start+i];
            // Null and empty components are skipped, so [null,"a","","b"] gives "/a/b".
            if (component == null) continue;
            if (component.length() > 0) {
                buffer.append(DELIMITER_CHAR);
                buffer.append(component);
            }
        }
        // If every component was skipped the result is still "/", never empty.
        return buffer.length() > 0 ? buffer.toString() : "/";
    }
    
    /**
     * Constructs a valid relative key from a set of one
     * or more tokens.
     *
     * @param components The collection of components to 
     * construct a key from.  The components are used in the 
     * order they were set in the array.
     * @return A valid relative key. This will never return null.
     * @see {@link #constructRelativeKey(CharSequence[], int, int)}
     */
    public static String constructRelativeKey(CharSequence[] components) {
        // The relative form of an empty key is "", not "/".
        if (components == null) return EMPTY_STRING;
        return constructRelativeKey(
            components,0,components.length);
    }
    
    /**
     * Constructs a valid relative key from a set of one
     * or more tokens.
     *
     * @param components The collection of components to 
     * construct a key from.  The components are used in the 
     * order they were set in the array.
     * @param start The index to start within the array
     * to construct a key from.
     * @param len The number of components to use to
     * construct a key from starting with start.
     * @return A valid relative key. This will never return null.
     * @throws IndexOutOfBoundsException if start is negative.
     * @throws IndexOutOfBoundsException if len is negative.
     */
    public static String constructRelativeKey(
            CharSequence[] components, int start, int len) {
        if (components == null) return EMPTY_STRING;
        // len 0 returns "" before start is checked, so a negative start with len 0 does not throw.
        if (len == 0) return EMPTY_STRING;
        if (start < 0) throw new IndexOutOfBoundsException(
            "The start index parameter cannot be negative.");
        if (len < 0) throw new IndexOutOfBoundsException(
            "The length parameter cannot be negative.");
        StringBuffer buffer = new StringBuffer(32*len);
        for (int i=0;i<len;i++) {
            CharSequence component = components[start+i];
            if (component == null) continue;
            if (component.length() > 0) {
                // A delimiter goes only between components, so ["a","b"] gives "a/b" with no
                // leading slash.
                if (buffer.length() > 0) {
                    buffer.append(DELIMITER_CHAR);
                }
                buffer.append(component);
            }
        }
        return buffer.length() > 0 ? buffer.toString() : EMPTY_STRING;
    }
    
    /**
     * Canonicalizes a key and returns the canonicalized
     * one.  
     * 
     * @param key The key to canonicalize.
     * @return The canonicalized key.
     */
    public static String canonicalize(CharSequence key) {
        // Keeps the key absolute or relative while removing extra delimiters, e.g. "//a//b/"
        // becomes "/a/b" and "a//b" becomes "a/b".
        return (isAbsolute(key) 
            ? constructAbsoluteKey(parse(key))
            : constructRelativeKey(parse(key)));
    }
    
    private Keys() {
        /* Private constructor for noninstantiability. */
    }
    
}
