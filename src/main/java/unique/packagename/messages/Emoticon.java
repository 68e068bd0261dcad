package unique.packagename.messages;

import java.util.regex.Pattern;

/**
 * One token and its drawable. The pattern matches the token text literally, with one extra rule
 * for tokens that start with a colon.
 */
public final class Emoticon {
    String text;
    public int iconResource;
    Pattern pattern;

    public Emoticon(String text, int iconResource) {
        // \Q...\E quotes the text, so regex characters such as "*", "$" and "|" match literally.
        this(text, iconResource, String.format("\\Q%s\\E", text));
    }

    private Emoticon(String text, int iconResource, String patternString) {
        this.text = text;
        this.iconResource = iconResource;

        // Exclude these emoticons if found within the text of a
        // mailto href, e.g. the ":o" in "mailto:office@example.com".
        // Note that mailto is case sensitive, and needs to be for
        // the lookbehind
        if (text.startsWith(":")) {
            // The quoted string begins with "\Q", so for a text starting with ":" the colon is at
            // index 2 and index is 0. The lookbehind then goes before "\Q", where it acts as a
            // regex and not as quoted text.
            int index = patternString.indexOf(':') - 2;
            if (index >= 0) {
                StringBuilder patternBuilder = new StringBuilder(patternString);
                patternBuilder.insert(index, "(?<!mailto)");
                patternString = patternBuilder.toString();
            }
        }

        pattern = Pattern.compile(patternString);
    }

    @Override
    public final String toString() {
        return text;
    }
}
