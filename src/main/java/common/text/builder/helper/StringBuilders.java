package common.text.builder.helper;

/**
 * Builds text in steps, as BootReceiver describes the intent it got.
 */
public final class StringBuilders {

    public static StringBuilder create(String start) {
        return new StringBuilder(start);
    }

    /** builder's text with first and second appended. */
    public static String appendAndBuild(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
