package util;

import java.util.Locale;

/** The one key for a backend origin: trimmed, without a trailing '/', lower case. */
public final class OriginUtils {
    public static String normalizeOrigin(String origin) {
        String trimmed = origin.trim();
        while (trimmed.endsWith("/")) trimmed = trimmed.substring(0, trimmed.length() - 1);
        // Locale.ROOT keeps the key the same under any device locale.
        return trimmed.toLowerCase(Locale.ROOT);
    }
}
