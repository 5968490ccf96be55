// Stands in for the host editor's API: converts an image file into another.
package com.obdelio.xmledit.imagetoolkit;

import com.obdelio.util.Console;

import java.io.File;
import java.io.IOException;

public interface ImageConverter
{
    /** Options are name/value pairs; bad ones are reported on the console. */
    void convertImage(File inFile, File outFile, String[] options, Console console)
	throws IOException;
}
