/*
 * Loads each listed event's script through StoryLoader and checks it against what the game's key
 * handling expects. Each spec in NAMED is parsed into an event number and a list of step-plus-kind
 * entries. The event is loaded, and its code array is checked in three ways: the last step must be
 * an end, each named step must exist and have the named kind, and every step must have a code from
 * 0 to 28 and non-empty text. StoryLoader.script is static and is replaced by each loadStory call,
 * so every check reads the event loaded just before it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Every step that keyPressed names for events 0-15 and 36-46 exists and holds what it expects. */
public class StoryScriptsTest {
    // event: step + what the code needs there: C choice (26), F fight (27), E end (28), T a step
    // shown as text (0-25); the T steps are the targets of the state 7, 8 and 19 jumps.
    static final String[] NAMED = {
        "0: 0T 5C 6T 7T",
        "1: 0T 9C 10T 11T 12T",
        "2: 0T 6F 7T 12C 13T 21C 22T 24T",
        "3: 0T 5C 6T 7T 8T",
        "4: 0T 17C 18T 19T 20T",
        "5: 0T 3C 4T 10C 11T",
        "6: 0T 2C 3T 4T 5T 20F 21T 25C 26T 27T 28T 31T",
        "7: 0T 9C 10T 11T 12T",
        "8: 0T 6C 7T 27C 28T 31F 32T 34T 35T 38T",
        "9: 0T 43C 44T 92F 93T 103C 104T 109C 110T 111T 112T",
        "10: 0T 9C 10T",
        "11: 0T 9C 10T",
        "12: 0T 5C 6T 8C 9T",
        "13: 0T 6C 7T 8T 9T 11T 13C 14T",
        "14: 0T 3T 4T 13T 14T 17F 18T 19F 20T 24T 28T 29T 30T 31T 36F 37T 41T 42T 43T 44T",
        "15: 0T 5T 6C 7T 8T 19T 20T 30C 31T 32T",
        "36: 0T 4C 5T 8C 9T 10T 11C 12T 13C 14T 15T 21E",
        "37: 0T 1C 2T 3C 4T 5C 6T 10T 11T 16E",
        "38: 0T 4C 5T 7C 8T 10C 11T 13T 20E",
        "39: 0T 8C 9T 20C 21T 29T 30T 36E",
        "40: 0T 1C 2T 4C 5T 6T 8C 9T 14T 15T 17C 18T 20T 22T 23T 28E",
        "41: 0T 1C 2T 3C 4T 7T 8T 9C 10T 11E",
        "42: 0T 1C 2T 3C 4T 8C 9T 10T 11T 18T 19T 31E",
        "43: 0T 6F 7T 12T 13T 15T",
        "44: 0T 1C 2T 3F 4T 5F 6T 7F 8T 9T 10T 11T 12T 13E",
        "45: 0T 2C 3T 6C 7T 8T 16E",
        // the twelve graded choices at 15, 17 .. 37, each followed by text: it must not end there
        "46: 0T 15C 16T 17C 18T 19C 20T 21C 22T 23C 24T 25C 26T 27C 28T 29C 30T 31C 32T 33C 34T"
                + " 35C 36T 37C 38T 39E",
    };

    /**
     * Runs all specs in one test, so the first failing event stops the rest; the assertion message
     * names the event and step.
     */
    @Test
    public void namedStepsHoldWhatTheCodeExpectsAndEveryScriptEnds() {
        for (String spec : NAMED) {
            int colon = spec.indexOf(':');
            // For "14: 0T 3T ..." the colon is at index 2, so this parses "14".
            int event = Integer.parseInt(spec.substring(0, colon));
            // Must come before reading StoryLoader.script, which holds only the most recently
            // loaded event.
            StoryLoader.loadStory(event);
            int[] codes = StoryLoader.script.codes;
            // Code 28 is the end code, so each script must finish on an end step.
            assertEquals("event " + event + " ends", 28, codes[codes.length - 1]);
            // Skipping colon + 2 also drops the space after the colon; otherwise split would yield
            // an empty first entry and parseInt would fail on it.
            for (String named : spec.substring(colon + 2).split(" ")) {
                // For "103C" this gives step 103, and the next line gives kind 'C'.
                int step = Integer.parseInt(named.substring(0, named.length() - 1));
                char kind = named.charAt(named.length() - 1);
                String where = "event " + event + " step " + step;
                // Checked before indexing so that a script which is too short fails with this
                // message rather than an array index exception.
                assertTrue(where + " exists", step < codes.length);
                if (kind == 'T') {
                    assertTrue(where + " is text", codes[step] <= 25);
                } else {
                    // "CFE".indexOf maps C, F and E to 0, 1 and 2, so the expected codes are 26,
                    // 27 and 28; for example, "6F" requires codes[6] == 27.
                    assertEquals(where, "CFE".indexOf(kind) + 26, codes[step]);
                }
            }
            for (int step = 0; step < codes.length; step++) {
                // This also requires texts to be at least as long as codes, since it is indexed by
                // every step.
                assertTrue(codes[step] >= 0 && codes[step] <= 28 && StoryLoader.script.texts[step].length() > 0);
                if (codes[step] == 26) {
                    // the choice box puts its cursor on rows 0 and 3
                    String[] rows = StoryLoader.script.texts[step].split("\n");
                    // split drops trailing empty strings, so a choice whose fourth row is empty
                    // gives fewer than four rows and fails; isBlank also rejects a row made only
                    // of spaces.
                    assertTrue("event " + event + " choice " + step, rows.length == 4 && !rows[3].isBlank());
                }
            }
        }
    }
}
