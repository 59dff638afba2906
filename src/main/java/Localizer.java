import java.io.InputStream;

/**
 * Strings of the game, read from the UTF-8 resource /strings.txt, one "id=text" line a string.
 */
public class Localizer {
    public String[] strings;

    public void load() {
        strings = new String[64];
        try {
            InputStream is = getClass().getResourceAsStream("/strings.txt");
            byte[] buffer = new byte[is.available()];
            int read = 0;
            while (read < buffer.length) {
                int n = is.read(buffer, read, buffer.length - read);
                if (n < 0) break;
                read += n;
            }
            is.close();
            String text = new String(buffer, 0, read, "UTF-8");
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) end = text.length();
                String line = text.substring(start, end).trim();
                int eq = line.indexOf('=');
                if (eq > 0) {
                    strings[Integer.parseInt(line.substring(0, eq))] = line.substring(eq + 1);
                }
                start = end + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // An id with no line gives an empty string.
    public String getString(int id) {
        if (strings[id] == null) return "";
        return strings[id];
    }
}
