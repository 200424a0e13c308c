package common.text;

/**
 * Plain text replacement, as file names are made from displayed times.
 */
public final class StringReplacer {

    /** text with every occurrence of target replaced by replacement. */
    public static String replace(String text, String target, String replacement) {
        return text.replace(target, replacement);
    }
}
