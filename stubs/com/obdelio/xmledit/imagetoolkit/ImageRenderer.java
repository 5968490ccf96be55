// Stands in for the host editor's API: makes an image of a URL's contents or of an element.
package com.obdelio.xmledit.imagetoolkit;

import com.obdelio.xml.doc.Element;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import org.xml.sax.SAXException;

public interface ImageRenderer
{
    Image createImage(URL url,
		      double width, SizeType widthType,
		      double height, SizeType heightType,
		      boolean keepRatio,
		      boolean printing, double resolution)
	throws IOException, SAXException;

    Image createImage(Element element,
		      double width, SizeType widthType,
		      double height, SizeType heightType,
		      boolean keepRatio,
		      boolean printing, double resolution)
	throws IOException, SAXException;
}
