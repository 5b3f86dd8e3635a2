/*
 * Loads each late event's script through StoryLoader and checks its step codes against NAMED. The
 * first test checks the named step kinds and their jump targets. The second checks that every
 * script starts on text and ends on an end code, and that text follows each choice or fight.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The scripts of the events after stage 14 hold what keyPressed expects at the steps it names:
 * T text, C choice (26), F fight (27), E end (28); "s>a,b" also means that the jumps from s land
 * on a and b.
 */
public class StoryLateScriptsTest {
    /**
     * Each row is an event id followed by step tokens: a step number, a kind letter and, after >,
     * jump targets that must lie inside the script.
     */
    static final String[] NAMED = {
        "16 5C", "17 3C 6F", "18", "19", "20 9C 22T>23,26 25T>33", "21 6C 9C", "22 5C", "23 5C 8F 23C",
        "24 9F", "25 7F 9F 11F 78F 20T>21,23 22T>25 28T>29,38 37T>50 50T>51,53 52T>58 54T>55,58 57T>62"
            + " 69T>70,72 71T>74 74T>75,76 75T>77 98T>99,100 99T>101 104T>105,106 106T>107,109 108T>132"
            + " 132E",
        "26 14T>15,17 16T>19 32T>33,34 33T>35 44F", "27 2C 4C", "28 4F", "32 6F 14F 20F", "33 7F", "34 6F",
        // the final fight goes on at 11 when won and at 13 when lost
        "35 10F 11T>14 13T 14E", "49 16F 22F 28F 34F 40F", "52 15F 21F 26F 32F 38F",
        "55 14F 20F 26F 32F 38F 44F"
    };

    private static String kind(int code) {
        // Codes below 26 are text, and 26, 27 and 28 index into "CFE", so kind(27) is "F".
        return code < 26 ? "T" : "CFE".substring(code - 26, code - 25);
    }

    @Test
    public void namedStepsHoldWhatTheCodeExpects() {
        for (String row : NAMED) {
            String[] parts = row.split(" ");
            StoryLoader.loadStory(Integer.parseInt(parts[0]));
            int[] codes = StoryLoader.script.codes;
            for (int i = 1; i < parts.length; i++) {
                String[] jump = parts[i].split(">");
                // "22T>23,26" gives step 22, expected kind T, and targets 23 and 26.
                int step = Integer.parseInt(jump[0].substring(0, jump[0].length() - 1));
                assertEquals(row + " step " + step, jump[0].substring(jump[0].length() - 1), kind(codes[step]));
                if (jump.length > 1) {
                    for (String to : jump[1].split(",")) {
                        assertTrue(row + " jump to " + to, Integer.parseInt(to) < codes.length);
                    }
                }
            }
        }
    }

    // Step 0 is shown as text, a path ends at the last step, and a choice or a fight goes on by
    // showing the next step as text whatever its code.
    @Test
    public void choicesAndFightsGoOnToTextAndEveryScriptEnds() {
        for (String row : NAMED) {
            StoryLoader.loadStory(Integer.parseInt(row.split(" ")[0]));
            int[] codes = StoryLoader.script.codes;
            assertEquals(row, "T", kind(codes[0]));
            assertEquals(row, "E", kind(codes[codes.length - 1]));
            // The loop stops one short of the end, so step + 1 is always a valid index.
            for (int step = 0; step < codes.length - 1; step++) {
                if (codes[step] == 26 || codes[step] == 27) {
                    assertEquals(row + " after " + step, "T", kind(codes[step + 1]));
                }
            }
        }
    }
}
