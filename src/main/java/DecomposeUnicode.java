/**
 * Joins a Vietnamese vowel and the combining tone mark after it (grave, acute, tilde, hook above,
 * dot below) into the one precomposed letter; all other text passes as it is.
 */
public class DecomposeUnicode {
    /**
     * A mark first in the string or after a non-vowel, and a vowel last in the string, are copied
     * unchanged.
     */
    private static final String VOWELS = "aăâeêioôơuưyAĂÂEÊIOÔƠUƯY";
    private static final String MARKS = "\u0300\u0301\u0303\u0309\u0323";
    // five letters for each vowel, in the order of MARKS
    private static final String COMPOSED = "àáãảạằắẵẳặầấẫẩậèéẽẻẹềếễểệìíĩỉịòóõỏọồốỗổộờớỡởợùúũủụừứữửựỳýỹỷỵ"
        + "ÀÁÃẢẠẰẮẴẲẶẦẤẪẨẬÈÉẼẺẸỀẾỄỂỆÌÍĨỈỊÒÓÕỎỌỒỐỖỔỘỜỚỠỞỢÙÚŨỦỤỪỨỮỬỰỲÝỸỶỴ";

    public String getUnicodeComposeString(String s) {
        StringBuffer b = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int v = VOWELS.indexOf(c), m = i + 1 < s.length() ? MARKS.indexOf(s.charAt(i + 1)) : -1;
            // ê (4) with acute (1) gives COMPOSED[21], ế; i++ then skips the mark so it is not
            // copied as well.
            if (v >= 0 && m >= 0) {b.append(COMPOSED.charAt(v * 5 + m)); i++;}
            else b.append(c);
        }
        return b.toString();
    }
}
