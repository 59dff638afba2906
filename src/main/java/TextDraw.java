/*
 * Wraps text at spaces into lines measured with one shared bold small system font, then draws them
 * in white, one font height apart. draw calls wrapLines and lineHeight, so the font that measures
 * the lines is the same one that draws them.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws wrapped text in the game's one font (101). Anchors: 20 top-left, 24 top-right, 3 the block
 * centred on x, y.
 */
public class TextDraw {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public static int lineHeight(int fontId) {
        return font.getHeight();
    }

    // Breaks at spaces so that each line fits width; a word wider than width gets a line alone.
    public static String[] wrapLines(String text, int width, int fontId) {
        // Sized one past the text's length, because lines never outnumber the space-separated
        // words; "a b c" gets 6 slots and uses 3.
        String[] lines = new String[text.length() + 1];
        int count = 0;
        String line = "";
        int start = 0;
        // The <= runs one last pass over the text after the final space, so an empty text still
        // yields one empty line.
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) end = text.length();
            String word = text.substring(start, end);
            if (line.length() == 0) {
                line = word;
            } else if (font.stringWidth(line + " " + word) <= width) {
                line = line + " " + word;
            } else {
                lines[count++] = line;
                line = word;
            }
            start = end + 1;
        }
        lines[count++] = line;
        String[] result = new String[count];
        System.arraycopy(lines, 0, result, 0, count);
        return result;
    }

    public static void draw(Graphics g, String text, int x, int y, int width, int anchor, int fontId) {
        String[] lines = wrapLines(text, width, fontId);
        int h = lineHeight(fontId);
        int align = Graphics.LEFT;
        if (anchor == 24) align = Graphics.RIGHT;
        if (anchor == 3) {
            align = Graphics.HCENTER;
            // Raises the block by half its height so that it centres on y; 3 lines of height 14
            // move it up 21 pixels.
            y -= lines.length * h / 2;
        }
        g.setFont(font);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x, y + i * h, Graphics.TOP | align);
        }
    }
}
