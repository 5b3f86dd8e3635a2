/*
 * Loads one event's script into the shared field script. The file is read character by character
 * into lines, and each line is split at its first space into a numeric code and a text. The result
 * replaces script only after every line has parsed.
 */
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The running event's script. The jar holds one /story/<event>.txt per event, UTF-8, a step a
 * line: the code, one space, the text. In a text the two characters \n stand for a line break.
 */
final class StoryLoader {
    static StoryLoader script;

    /** Per step: 0 to 24 a portrait, 25 narration, 26 choice, 27 fight, 28 end. */
    int[] codes;
    String[] texts;

    static void loadStory(int event) {
        StoryLoader s = new StoryLoader();
        Vector lines = new Vector();
        try {
            InputStreamReader in = new InputStreamReader(
                s.getClass().getResourceAsStream("/story/" + event + ".txt"), "UTF-8");
            StringBuffer b = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                // Lines end at LF and CR is dropped, so CRLF files give the same lines.
                if (c == '\n') {
                    lines.addElement(b.toString());
                    b.setLength(0);
                } else if (c == 'n' && b.length() > 0 && b.charAt(b.length() - 1) == '\\') {
                    b.setCharAt(b.length() - 1, '\n');
                } else if (c != '\r') {
                    b.append((char) c);
                }
            }
            if (b.length() > 0) {
                lines.addElement(b.toString());
            }
            in.close();
        } catch (Exception e) {
        }
        s.codes = new int[lines.size()];
        s.texts = new String[lines.size()];
        for (int i = 0; i < s.codes.length; i++) {
            String line = (String) lines.elementAt(i);
            int space = line.indexOf(' ');
            // Every line needs a space after its code. "25 hello" gives code 25 and text "hello",
            // while a line with no space makes substring throw, which leaves script unchanged.
            s.codes[i] = Integer.parseInt(line.substring(0, space));
            s.texts[i] = line.substring(space + 1);
        }
        script = s;
    }
}
