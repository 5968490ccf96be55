// Stands in for the host editor's API: file helpers.
package com.obdelio.util;

import java.io.File;

public final class FileUtil
{
    /** The suffix after the last dot of the file name, or null if there is none. */
    public static String getExtension(File file)
    {
	String name = file.getName();
	int dot = name.lastIndexOf('.');
	return (dot < 0) ? null : name.substring(dot + 1);
    }
}
