/*
 * Reads the whole resource into memory, decodes it as UTF-8 and fills a 64-slot table indexed by
 * the number before each line's first '='; getString then serves those texts by id.
 */
import java.io.ByteArrayOutputStream;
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
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int n;
            while ((n = is.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            is.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) end = text.length();
                // trim also drops a trailing carriage return, so a file with CRLF line ends gives
                // the same texts.
                String line = text.substring(start, end).trim();
                int eq = line.indexOf('=');
                if (eq > 0) {
                    // An id that is not a number, or is 64 or more, throws here, and the catch
                    // ends the load with the lines read so far kept.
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
