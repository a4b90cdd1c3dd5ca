/*
 * Splits strings on a delimiter and wraps marked-up text to a pixel width for a given Font.
 * wrapText walks the string once while keeping the width of the current line; when the next glyph
 * would overflow, or a "/n" break appears, the text before it becomes a line and measuring
 * restarts on the rest. Markup is handled on the way: '{'...'^'...'}' links are cut to their text,
 * '|' codes take three characters and no width, and '#' numbers count as 16-pixel icons.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;


public final class TextUtil {

/**
 * Pieces before each delimiter are kept even when empty, but an empty last piece is dropped:
 * "a,,b," gives "a", "", "b". A null input returns null.
 */
public final static String[] split(String input, String delim) {
    if (input == null) {
        return null;
    }
    Vector theStrings = new Vector();

    while (input != null) {
        int pos = input.indexOf(delim);
        if (pos == -1) {
            break;
        }
        int dlen = delim.length();
        theStrings.addElement(input.substring(0, pos));
        input = input.substring(pos + dlen, input.length());
    }

    if (input != null && !input.equals("")) {
        theStrings.addElement(input);
    }
    String[] theStringsArray = new String[theStrings.size()];
    theStrings.copyInto(theStringsArray);

    return theStringsArray;
}

// breaks text into lines no wider than maxWidth; "/n" forces a line break
public static final String[] wrapText(Font font, String s, int maxWidth, int left) {
    if (s == null) {
        return null;
    }
    s = "" + s;
    int len = font.charWidth('哈');
    // maxWidth is raised to at least the width of one wide character so every line can hold a
    // glyph.
    if (maxWidth < len) {
        maxWidth = len;
    }

    int width = 0;
    int sp = 0;
    Vector t = new Vector();

    while (s.length() > sp) {
        int lastLen = 0;
        char c = s.charAt(sp);
        if (c == '{') {

            if (s.indexOf('}') > 0) {
                StringBuffer sbf = new StringBuffer(s);
                // The '{' and the next character are removed along with the '^'...'}' span after
                // them, e.g. "{xab^k}c" becomes "abc"; unlike stripMarkup no color code is
                // inserted, and the scan stays at sp to measure what moved there.
                sbf.delete(sp, sp + 2);
                s = sbf.toString();
                int p5 = s.indexOf('^', sp);
                int p6 = s.indexOf('}', sp) + 1;

                StringBuffer sb = new StringBuffer(s);
                if (p6 > 0 && p5 >= 0) {
                    sb.delete(p5, p6);
                }
                s = sb.toString();
                continue;
            }
            else {
                // A '{' with no '}' anywhere in the string is skipped and adds no width.
                sp++;
                continue;
            }
        }

        else if (c == '|' ) {
            // color codes take no width
            sp += 3;
            continue;
        }

        else if (c == '#') {
            // "#" followed by a two-digit number is drawn as a 16 pixel icon
            boolean isNum = true;
            int v = Integer.MAX_VALUE;
            try {
                // The digits are the third and fourth characters, so "#a12" counts as one 16-pixel
                // icon and advances four characters; when they are not a number '#' is measured as
                // an ordinary character, and a value of -1 takes no width but is still skipped.
                String number = s.substring(sp + 2, sp + 4);
                v = Integer.parseInt(number);
            }
            catch (Exception ex) {
                isNum = false;
            }
            if (v != -1) {
                if (isNum) {
                    lastLen = 16;
                }
                else {
                    lastLen = font.charWidth(c);
                }
            }
            // An icon that would overflow starts the next line instead of being split.
            if (width + lastLen > maxWidth) {
                t.addElement(s.substring(0, sp));
                s = s.substring(sp);
                width = 0;
                sp = 0;
                continue;
            }
            if (isNum) {
                sp += 4;
            }
            else {
                sp++;
            }
            width += lastLen;
            continue;
        }

        else if (c == '/') {
            if (s.length() <= sp + 1) {
                width += font.charWidth(c);
                sp++;
                continue;
            }
            else if (s.charAt(sp + 1) == 'n') {
                // For "/n" the text before it becomes a line and both marker characters are
                // dropped from the rest.
                t.addElement(s.substring(0, sp));
                s = s.substring(sp + "/n".length());
                width = 0;
                sp = 0;
                continue;
            }
            lastLen = font.charWidth(c);
        }
        else {
            lastLen = font.charWidth(c);
        }

        int newWidth = width + lastLen;
        // A line breaks before the character that would overflow: with maxWidth 20 (not raised)
        // and 8-pixel characters, "abcde" gives "ab", "cd" and "e".
        if (newWidth > maxWidth) {
            t.addElement(s.substring(0, sp));
            s = s.substring(sp);
            width = 0;
            sp = 0;
            continue;
        }

        width = newWidth;
        sp++;
    }

    // The rest always becomes the last line, so an empty input gives one empty line and text
    // ending in "/n" ends with an empty line.
    t.addElement(s);
    String[] tmp = new String[t.size()];
    t.copyInto(tmp);
    return tmp;
}


}
