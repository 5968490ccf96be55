// Stands in for the host editor's API: a plug-in that renders and converts images. Each getter
// returns null when the toolkit can't handle its input.
package com.obdelio.xmledit.imagetoolkit;

import com.obdelio.xml.doc.Element;

import java.io.File;
import java.net.URL;

public interface ImageToolkit
{
    String getName();

    String getDescription();

    ImageRenderer getImageRenderer(URL url);

    ImageRenderer getImageRenderer(Element element);

    ImageRenderer getImageRenderer(byte[] imageData);

    ImageConverter getImageConverter(File inFile, File outFile);
}
