package com.dradara.televizyonrehberi.utils;

import java.util.Arrays;
import java.util.Iterator;

public class StringUtils {
    /**
     * Join an <tt>Object[]</tt> into a <tt>String</tt> with a certain parameter
     * @param s The <tt>Object[]</tt> to be joined
     * @param delimiter The parameters to join with
     * @return The <tt>String</tt> joint.
     */
    public static String join(Object[] s, CharSequence delimiter) {
        return join(Arrays.asList(s), delimiter);
    }

    /**
     * Join an <tt>Iterable</tt> into a <tt>String</tt> with a certain parameter
     * @param s The <tt>Iterable</tt> to be joined
     * @param delimiter The parameters to join with
     * @return The <tt>String</tt> joint.
     */
    public static String join(Iterable<? extends Object> s, CharSequence delimiter) {
        // A null iterable yields "". Elements pass through String.valueOf, so a null element
        // becomes "null". The delimiter goes only between elements: [1,2,3] with ", " gives "1, 2,
        // 3".
        StringBuilder builder = new StringBuilder();
        if (s != null) {
            Iterator<? extends Object> iter = s.iterator();
            if (iter.hasNext()) {
                builder.append(String.valueOf(iter.next()));
                while (iter.hasNext()) {
                    builder.append(delimiter);
                    builder.append(String.valueOf(iter.next()));
                }
            }
        }
        return builder.toString();
    }

    /**
     * Append a "/" to the string if absent
     * @param s Input string
     * @return <tt>String</tt> with a single right trailing slash
     */
    public static String fixLastSlash(String s) {
        // Trims, then always appends one slash. "abc" becomes "abc/", and "abc/" becomes "abc//",
        // which the next step cuts back to "abc/". Null or "" gives "/".
        if (s != null) s = s.trim() + "/"; else s = "/";
        // Removes only one extra slash, so "abc//" still ends as "abc//".
        if (s.length() > 2 && s.charAt(s.length() - 2) == '/') {
            s = s.substring(0, s.length()-1);
        }
        return s;
    }

    /**
     * Convert the part of a <tt>String</tt> from its first to its last digit to an int.
     * @param s The <tt>String</tt> to convert
     * @return The integer
     * @throws NumberFormatException if the <tt>String</tt> does not
     *             contain a parsable integer.
     */
    public static int convertToInt(String s) throws NumberFormatException {
        // Takes the span from the first digit to the last digit. "ab12x" gives 12, but "1b2" fails
        // because the span "1b2" is not numeric. A leading minus sign is skipped, so "-5" gives 5.
        int index1 = 0;
        while (index1 < s.length() && !Character.isDigit(s.charAt(index1))) index1++;
        int index2 = s.length();
        while (index2 > 0 && !Character.isDigit(s.charAt(index2 - 1))) index2--;
        if (index2 <= index1)
            throw new NumberFormatException();
        try {
            return Integer.parseInt(s.substring(index1, index2));
        } catch (NumberFormatException ex) {
            // Also covers values too large for an int; the exception is rethrown without a
            // message.
            throw new NumberFormatException();
        }
    }

    //to get fromatted time from given milis
    public static String generateTime(long millis) {
        // 3725000 ms gives 3725 s, hours 1, minutes 62 % 60 = 2, seconds 5, so "01:02:05". Hours
        // do not wrap at 24.
        int seconds = (int) (millis / 1000);
        int minutes = seconds / 60;
        int hours = seconds / 3600;
        seconds = seconds % 60;
        minutes = minutes % 60;

        // Under one hour the output is "MM:SS" with no hour field.
        if (hours > 0)
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        else
            return String.format("%02d:%02d", minutes, seconds);

    }

}
