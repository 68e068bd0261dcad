/*
 * Maps emoticon strings to drawable resources and builds one regex that finds any of them in text.
 * The entry table is the single source: a static block copies it into a text-to-resource map, and
 * buildEmoticonPattern joins each entry's pattern into one alternation. The message formatter uses
 * that pattern to turn emoticons into img tags whose src is the matched text, and the image getter
 * turns that src back into a drawable through getIconResource. Several strings share one drawable,
 * e.g. ";-)" and ";)" both map to ic_emot_2.
 */
package unique.packagename.messages;

import com.northeastvoip.ocy.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class Emoticons {

    /**
     * Entries feed both the map and the combined pattern in this order. Each entry's pattern is
     * its text quoted literally; texts starting with ':' also get a lookbehind that rejects a
     * match preceded by "mailto". Texts must be unique, since a repeated text would replace the
     * earlier map entry and its drawable would be the one looked up.
     */
    static final private Emoticon[] sEmotIcons = {
        new Emoticon("<lol>", R.drawable.ic_emot_1),
        new Emoticon("<LOL>", R.drawable.ic_emot_1),
        new Emoticon(";-)", R.drawable.ic_emot_2),
        new Emoticon(";)", R.drawable.ic_emot_2),
        new Emoticon("8-)", R.drawable.ic_emot_3),
        new Emoticon("8)", R.drawable.ic_emot_3),
        new Emoticon("<bigeyes>", R.drawable.ic_emot_3),
        new Emoticon(";-P", R.drawable.ic_emot_4),
        new Emoticon(";P", R.drawable.ic_emot_4),
        new Emoticon(";-p", R.drawable.ic_emot_4),
        new Emoticon(";p", R.drawable.ic_emot_4),
        new Emoticon(";-D", R.drawable.ic_emot_5),
        new Emoticon(";D", R.drawable.ic_emot_5),
        new Emoticon(";-d", R.drawable.ic_emot_5),
        new Emoticon(";d", R.drawable.ic_emot_5),
        new Emoticon("B-|", R.drawable.ic_emot_6),
        new Emoticon("B|", R.drawable.ic_emot_6),
        new Emoticon("B-D", R.drawable.ic_emot_7),
        new Emoticon("BD", R.drawable.ic_emot_7),
        new Emoticon(":-o", R.drawable.ic_emot_8),
        new Emoticon(":o", R.drawable.ic_emot_8),
        new Emoticon(":-O", R.drawable.ic_emot_8),
        new Emoticon(":O", R.drawable.ic_emot_8),
        new Emoticon("O.o", R.drawable.ic_emot_9),
        new Emoticon("o.O", R.drawable.ic_emot_9),
        new Emoticon("X-D", R.drawable.ic_emot_10),
        new Emoticon("XD", R.drawable.ic_emot_10),
        new Emoticon("x-D", R.drawable.ic_emot_10),
        new Emoticon("xD", R.drawable.ic_emot_10),
        new Emoticon(":-*", R.drawable.ic_emot_11),
        new Emoticon(":*", R.drawable.ic_emot_11),
        new Emoticon(":-@", R.drawable.ic_emot_12),
        new Emoticon(":@", R.drawable.ic_emot_12),
        new Emoticon("<love>", R.drawable.ic_emot_13),
        new Emoticon("($)", R.drawable.ic_emot_14),
        new Emoticon("<dollars>", R.drawable.ic_emot_14),
        new Emoticon("(*)", R.drawable.ic_emot_15),
        new Emoticon("<stars>", R.drawable.ic_emot_15),
        new Emoticon(">:o", R.drawable.ic_emot_16),
        new Emoticon(">:-o", R.drawable.ic_emot_16),
        new Emoticon(">:O", R.drawable.ic_emot_16),
        new Emoticon(">:-O", R.drawable.ic_emot_16),
        new Emoticon("B->", R.drawable.ic_emot_17),
        new Emoticon("B>", R.drawable.ic_emot_17),
        new Emoticon("=P", R.drawable.ic_emot_18),
        new Emoticon("=p", R.drawable.ic_emot_18),
        new Emoticon("<3", R.drawable.ic_emot_19),
        new Emoticon("<hearts>", R.drawable.ic_emot_19),
        new Emoticon(":-)", R.drawable.ic_emot_20),
        new Emoticon(":)", R.drawable.ic_emot_20),
        new Emoticon("<omg>", R.drawable.ic_emot_21),
        new Emoticon(":-(", R.drawable.ic_emot_22),
        new Emoticon(":(", R.drawable.ic_emot_22),
        new Emoticon("<smoking>", R.drawable.ic_emot_23),
        new Emoticon(":'-(", R.drawable.ic_emot_24),
        new Emoticon(":'(", R.drawable.ic_emot_24),
        new Emoticon(":-x", R.drawable.ic_emot_25),
        new Emoticon(":x", R.drawable.ic_emot_25),
        new Emoticon(":-X", R.drawable.ic_emot_25),
        new Emoticon(":X", R.drawable.ic_emot_25),
        new Emoticon("=D", R.drawable.ic_emot_26),
        new Emoticon(">:-)", R.drawable.ic_emot_27),
        new Emoticon(">:)", R.drawable.ic_emot_27),
        new Emoticon(":-|", R.drawable.ic_emot_28),
        new Emoticon(":|", R.drawable.ic_emot_28),
        new Emoticon(":-P", R.drawable.ic_emot_29),
        new Emoticon(":P", R.drawable.ic_emot_29),
        new Emoticon(":-p", R.drawable.ic_emot_29),
        new Emoticon(":p", R.drawable.ic_emot_29),
        new Emoticon("8-*", R.drawable.ic_emot_30),
        new Emoticon("8*", R.drawable.ic_emot_30),
        new Emoticon("<search>", R.drawable.ic_emot_31),
        new Emoticon("B-)", R.drawable.ic_emot_32),
        new Emoticon("B)", R.drawable.ic_emot_32),
        new Emoticon(":-<", R.drawable.ic_emot_33),
        new Emoticon(":<", R.drawable.ic_emot_33),
        new Emoticon(">:-D", R.drawable.ic_emot_34),
        new Emoticon(">:D", R.drawable.ic_emot_34),
        new Emoticon(":-D", R.drawable.ic_emot_35),
        new Emoticon(":D", R.drawable.ic_emot_35),
        new Emoticon("<ayfkm>", R.drawable.ic_emot_36),
        new Emoticon("$-D", R.drawable.ic_emot_37),
        new Emoticon("$D", R.drawable.ic_emot_37),
        new Emoticon("|-O", R.drawable.ic_emot_38),
        new Emoticon("|O", R.drawable.ic_emot_38),
        new Emoticon("<tired>", R.drawable.ic_emot_38),
        new Emoticon(":->", R.drawable.ic_emot_39),
        new Emoticon(":>", R.drawable.ic_emot_39),
        new Emoticon("<mustache>", R.drawable.ic_emot_40),
        new Emoticon("<santa>", R.drawable.ic_emot_41),
        new Emoticon("x_x", R.drawable.ic_emot_42),
        new Emoticon("<dead>", R.drawable.ic_emot_42),
        new Emoticon("<reindeer>", R.drawable.ic_emot_43),
        new Emoticon(":-F", R.drawable.ic_emot_44),
        new Emoticon(":F", R.drawable.ic_emot_44),
        new Emoticon("O:-)", R.drawable.ic_emot_45),
        new Emoticon("O:)", R.drawable.ic_emot_45),
        new Emoticon("<sweat>", R.drawable.ic_emot_46),
        new Emoticon(":-]", R.drawable.ic_emot_47),
        new Emoticon(":]", R.drawable.ic_emot_47),
        new Emoticon("<clover>", R.drawable.ic_emot_48),
        new Emoticon("<sun>", R.drawable.ic_emot_49),
        new Emoticon("<flower>", R.drawable.ic_emot_50),
        new Emoticon("<bear>", R.drawable.ic_emot_51),
        new Emoticon("<clown>", R.drawable.ic_emot_52)
    };

    /**
     * Lookup from exact emoticon text to drawable id; it is case sensitive, which is why "<lol>"
     * and "<LOL>" each need an entry.
     */
    static final private Map<String, Integer> sEmotsToIcons;

    static {
        // populate the map of strings to icons with information from
        // sEmotIcons
        final int emotCount = sEmotIcons.length;
        sEmotsToIcons = new HashMap<String, Integer>(emotCount);
        for (int i = 0; i < emotCount; i++) {
            final Emoticon icon = sEmotIcons[i];
            // Keyed by the raw text, not the quoted pattern, because getIconResource receives the
            // matched text itself.
            sEmotsToIcons.put(icon.text, icon.iconResource);
        }
    }

    /**
     * Wraps every entry as (?:pattern) inside one capturing group, e.g.
     * "((?:\Q<lol>\E)|(?:\Q<LOL>\E)|...)", so group 1 is the whole emoticon whichever alternative
     * matched. At one start position the regex takes the first listed alternative that matches, so
     * an entry that is a prefix of a longer one has to come after it.
     */
    static private Pattern buildEmoticonPattern() {
        final StringBuffer patternString = new StringBuffer(512);
        patternString.append('(');
        final int lastIndex = sEmotIcons.length - 1;
        for (int i = 0; i <= lastIndex; i++) {
            final Emoticon icon = sEmotIcons[i];
            // The non-capturing group keeps each entry's lookbehind attached to its own
            // alternative and adds no extra groups.
            patternString.append(String.format("(?:%s)", icon.pattern.pattern()));
            if (i < lastIndex) {
                patternString.append('|');
            }
        }
        patternString.append(')');
        return Pattern.compile(patternString.toString());
    }

    /**
     * Must stay below sEmotIcons: static initializers run in textual order, and building the
     * pattern before the array is assigned would throw a NullPointerException during class
     * initialization.
     */
    public static final Pattern emoticonPattern = buildEmoticonPattern();

    /**
     * Exact, case-sensitive lookup; unknown text such as "<LoL>" throws IllegalArgumentException,
     * which EmoticonImageGetter catches and turns into a null drawable.
     */
    public static synchronized int getIconResource(final String text) {
        if (sEmotsToIcons.containsKey(text)) {
            return sEmotsToIcons.get(text);
        }

        throw new IllegalArgumentException("Icon not found for emot string: " + text);
    }

    /**
     * The icons to choose from.
     *
     * @return the emoticons to choose from
     */
    public static synchronized Emoticon[] getEmoticons() {
        // Returns the same array that built the map and pattern, not a copy; changing its elements
        // afterwards would update neither.
        return sEmotIcons;
    }

}
