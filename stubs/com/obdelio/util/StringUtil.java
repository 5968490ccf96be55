// Stands in for the host editor's API: string helpers.
package com.obdelio.util;

import java.util.regex.Pattern;

public final class StringUtil
{
    public static String join(String separator, String[] strings)
    {
	return String.join(separator, strings);
    }

    /** Splits s at each separator, keeping empty pieces. */
    public static String[] split(String s, char separator)
    {
	return s.split(Pattern.quote(String.valueOf(separator)), -1);
    }
}
