/*
 * Holds two regexes: 11-digit mobile numbers with an optional +86 prefix, and separator runs.
 */
package com.pelbetia.callassistant;

import kotlin.text.Regex;

public abstract class PhonePatterns {
    public static final Regex mobileRegex = new Regex("^(?:\\+?86)?1[3-9][0-9]{9}$");
    public static final Regex separatorRegex = new Regex("[\\s\\-()（）]+");
}
