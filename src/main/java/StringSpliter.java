/**
 * Splits a string at each separator; the piece after the last one is kept, so "a/b/" gives
 * {"a","b",""}.
 */
public class StringSpliter {
    public String[] split(char c, String s) {
        // One piece more than separators: "" gives {""}, and "a//b" gives {"a","","b"}.
        int n = 1;
        for (int i = 0; i < s.length(); i++) if (s.charAt(i) == c) n++;
        String[] x = new String[n];
        int from = 0;
        for (int k = 0; k < n - 1; k++) {
            int to = s.indexOf(c, from);
            x[k] = s.substring(from, to);
            from = to + 1;
        }
        x[n - 1] = s.substring(from);
        return x;
    }
}
