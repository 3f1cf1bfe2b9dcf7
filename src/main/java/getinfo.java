/**
 * Reads one value from a gateway reply of &key=value pairs: the text after "&key=" up to the next
 * '&' or the end, or null where the key is absent.
 */
public class getinfo {
    public String value(String key, String reply) {
        if (reply == null) return null;
        // The added '&' lets the first pair match "&key=" like the others.
        String s = "&" + reply;
        int i = s.indexOf("&" + key + "=");
        if (i < 0) return null;
        i += key.length() + 2;
        int j = s.indexOf('&', i);
        return j < 0 ? s.substring(i) : s.substring(i, j);
    }
}
