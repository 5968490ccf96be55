// Stands in for the host editor: the part of it that loads the image toolkits and asks them to
// render or convert.
package host;

import com.obdelio.xml.doc.Element;
import com.obdelio.xmledit.imagetoolkit.ImageConverter;
import com.obdelio.xmledit.imagetoolkit.ImageRenderer;
import com.obdelio.xmledit.imagetoolkit.ImageToolkit;
import com.obdelio.xmledit.imagetoolkit.SizeType;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.ServiceLoader;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class Main
{
    private static final ServiceLoader<ImageToolkit> TOOLKITS =
	ServiceLoader.load(ImageToolkit.class);

    public static void main(String[] args)
	throws Exception
    {
	if (args.length == 0) {
	    for (ImageToolkit toolkit : TOOLKITS) {
		System.out.println(toolkit.getName() + ": " + toolkit.getDescription());
	    }
	} else if (args[0].equals("render") && (args.length == 3 || args.length == 4)) {
	    render(new File(args[1]), args[2], (args.length == 4) ? args[3] : null);
	} else if (args[0].equals("convert") && args.length >= 3 && args.length % 2 == 1) {
	    convert(new File(args[1]), new File(args[2]),
		    Arrays.copyOfRange(args, 3, args.length));
	} else {
	    System.err.println("usage: [render IN OUT.png [WIDTH|N%] | convert IN OUT [NAME VALUE]...]");
	    System.exit(2);
	}
    }

    // SIZE is a width in pixels or N% of the natural size; the height follows.
    private static void render(File in, String out, String size)
	throws Exception
    {
	SizeType type = SizeType.NONE;
	double width = 0;
	if (size != null) {
	    type = size.endsWith("%") ? SizeType.PERCENT : SizeType.PIXELS;
	    width = Double.parseDouble(size.replace("%", ""));
	}

	URL url = in.toURI().toURL();
	for (ImageToolkit toolkit : TOOLKITS) {
	    ImageRenderer renderer = toolkit.getImageRenderer(url);
	    if (renderer != null) {
		write(renderer.createImage(url, width, type, 0, SizeType.NONE, true, false, 96), out);
		return;
	    }
	}

	NodeList elements;
	try {
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    factory.setNamespaceAware(true);
	    elements = factory.newDocumentBuilder().parse(in).getElementsByTagName("*");
	} catch (SAXException ex) {
	    elements = null;
	}
	int count = 0;
	for (int i = 0; elements != null && i < elements.getLength(); ++i) {
	    Element el = new Element((org.w3c.dom.Element) elements.item(i));
	    for (ImageToolkit toolkit : TOOLKITS) {
		ImageRenderer renderer = toolkit.getImageRenderer(el);
		if (renderer != null) {
		    write(renderer.createImage(el, width, type, 0, SizeType.NONE, true, false, 96),
			  out.replaceFirst("\\.png$", "") + "-" + (++count) + ".png");
		    break;
		}
	    }
	}
	if (count == 0) {
	    fail("no image toolkit renders " + in);
	}
    }

    private static void write(Image image, String out)
	throws IOException
    {
	BufferedImage png = new BufferedImage(image.getWidth(null), image.getHeight(null),
					      BufferedImage.TYPE_INT_ARGB);
	png.createGraphics().drawImage(image, 0, 0, null);
	ImageIO.write(png, "png", new File(out));
	System.out.println("wrote " + out + " (" + png.getWidth() + "x" + png.getHeight() + ")");
    }

    private static void convert(File in, File out, String[] options)
	throws IOException
    {
	for (ImageToolkit toolkit : TOOLKITS) {
	    ImageConverter converter = toolkit.getImageConverter(in, out);
	    if (converter != null) {
		converter.convertImage(in, out, options,
		    (message, type) -> System.err.println(type + ": " + message));
		System.out.println("wrote " + out + " (" + out.length() + " bytes)");
		return;
	    }
	}
	fail("no image toolkit converts " + in + " to " + out);
    }

    private static void fail(String message)
    {
	System.err.println(message);
	System.exit(1);
    }
}
