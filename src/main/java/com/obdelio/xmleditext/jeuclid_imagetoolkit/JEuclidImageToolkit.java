/*
 * Bridges JEuclid's MathML rendering into the editor's image toolkit. Renderers handle URLs ending
 * in .mml or .odf, and in-memory MathML math elements. An element is first serialized to UTF-8 XML
 * and then goes down the same parse, render and scale path as URL input. Converters turn .mml or
 * .odf files into any output suffix that JEuclid's converter registry reported when the toolkit
 * was built, applying name/value options as layout parameters. The constructor collects and sorts
 * those suffixes once; the description and getImageConverter both use that array.
 */
package com.obdelio.xmleditext.jeuclid_imagetoolkit;

import com.obdelio.util.Console;
import com.obdelio.util.FileUtil;
import com.obdelio.util.StringUtil;
import com.obdelio.util.URLUtil;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xml.name.PrefixEntry;
import com.obdelio.xml.save.DocumentWriter;
import com.obdelio.xmledit.imagetoolkit.ImageConverter;
import com.obdelio.xmledit.imagetoolkit.ImageRenderer;
import com.obdelio.xmledit.imagetoolkit.ImageRendererAdapter;
import com.obdelio.xmledit.imagetoolkit.ImageToolkit;
import com.obdelio.xmledit.imagetoolkit.ImageToolkitUtil;
import com.obdelio.xmledit.imagetoolkit.SizeType;
import com.obdelio.xmledit.stylesheet.StyleValue;

import java.awt.Color;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.sourceforge.jeuclid.MathMLParserSupport;
import net.sourceforge.jeuclid.MutableLayoutContext;
import net.sourceforge.jeuclid.context.Display;
import net.sourceforge.jeuclid.context.LayoutContextImpl;
import net.sourceforge.jeuclid.context.Parameter;
import net.sourceforge.jeuclid.converter.Converter;
import net.sourceforge.jeuclid.converter.ConverterRegistry;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class JEuclidImageToolkit implements ImageToolkit
{
    /**
     * Sorted output suffixes read from the registry at construction; getImageConverter compares
     * the lowercased output extension against them by exact string equality.
     */
    private String[] outFileExtensions;
    private String description;

    public JEuclidImageToolkit()
    {
	StringBuilder msg = new StringBuilder(
	    "JEuclid 3.1.9 is a complete MathML rendering solution, consisting of:\n" +
	    "  - A MathViewer application.\n" +
	    "  - Command line converters from MathML to other formats.\n" +
	    "  - An ant task for automated conversion.\n" +
	    "  - Display components for AWT and Swing.\n" +
	    "  - A component for Apache Cocoon.\n" +
	    "  - A plug-in for Apache FOP.\n" +
	    "See http://jeuclid.sourceforge.net/.\n" +
	    "Can read: mml, odf.\n" +
	    "Can write: "
	);

	// The registry is read only here, so suffixes registered after construction are not offered by
	// this instance.
	Set<String> extensions = 
	    ConverterRegistry.getInstance().getAvailableExtensions();
	outFileExtensions = new String[extensions.size()];
	extensions.toArray(outFileExtensions);
	// Sorting makes the description list the suffixes alphabetically, whatever order the set
	// iterates in.
	Arrays.sort(outFileExtensions);

	msg.append(StringUtil.join(", ", outFileExtensions));
	msg.append(".\n");
	description = msg.toString();
    }

    // --------------------------------------------------------------------
    // ImageToolkit
    // --------------------------------------------------------------------

    @Override
    public String getName()
    {
	return "JEuclid";
    }

    @Override
    public String getDescription()
    {
	return description;
    }

    @Override
    public ImageRenderer getImageRenderer(URL url)
    {
	String ext = URLUtil.getExtension(url);
	// A URL without an extension gets no renderer.
	if (ext == null) {
	    return null;
	}

	// Lowercasing lets a name such as "EQ.MML" match; the renderer parses as ODF only for "odf".
	ext = ext.toLowerCase();
	if ("mml".equals(ext) || "odf".equals(ext)) {
	    return new MathMLImageRenderer("odf".equals(ext));
	} else {
	    return null;
	}
    }

    @Override
    public ImageRenderer getImageRenderer(Element el)
    {
	// Only a MathML math element gets a renderer; its name is compared by reference with MATH.
	if (el.getName() == MATH) {
	    return new MathMLImageRenderer(false);
	} else {
	    return null;
	}
    }

    @Override
    public ImageRenderer getImageRenderer(byte[] imageData)
    {
	// Raw image bytes are never rendered by this toolkit.
	return null;
    }

    private static final class MathMLImageRenderer
	extends ImageRendererAdapter
    {
	/**
	 * Chooses the ODF or the plain XML parser in createImage(InputStream...).
	 */
	private boolean isODF;

	public MathMLImageRenderer(boolean isODF)
	{
	    this.isODF = isODF;
	}

	public Image createImage(URL url,
				 /**/
				 double width, SizeType widthType,
				 double height, SizeType heightType,
				 boolean keepRatio,
				 /**/
				 boolean printing, double resolution)
	    throws IOException, SAXException
	{
	    // The stream is opened bypassing caches; closing it in finally releases it even when
	    // parsing or rendering throws.
	    InputStream in = URLUtil.openStreamNoCache(url);
	    Image image = null;

	    try {
		image = createImage(in,
		    /**/
		    width, widthType, height, heightType, keepRatio);
	    } finally {
		in.close();
	    }

	    return image;
	}

	public Image createImage(Element el,
				 /**/
				 double width, SizeType widthType,
				 double height, SizeType heightType,
				 boolean keepRatio,
				 /**/
				 boolean printing, double resolution)
	    throws IOException, SAXException
	{
	    // Serialize el and delegate to createImage(InputStream...).

	    ByteArrayOutputStream bout = new ByteArrayOutputStream();
	    // The bytes are UTF-8, which must agree with the XML declaration written below, or the
	    // parser will decode them wrongly.
	    OutputStreamWriter ow = new OutputStreamWriter(bout, "UTF-8");
	    DocumentWriter w = new DocumentWriter(ow);
	    // With these preferences the MathML namespace is written as the default namespace and
	    // XLink under the "xlink" prefix.
	    w.setPrefixPreferences(PREFIX_ENTRIES);
	    w.setPreserveInclusions(false);

	    try {
		ow.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		w.write(el);
		// Flushing pushes all of el's markup through to bout before the writer closes and its
		// bytes are taken.
		w.flush();
	    } finally {
		ow.close();
	    }

	    // The serialized bytes are parsed like URL input, with the parser chosen by isODF.
	    InputStream in = new ByteArrayInputStream(bout.toByteArray());
	    Image image = null;

	    try {
		image = createImage(in,
		    /**/
		    width, widthType, height, heightType, keepRatio);
	    } finally {
		in.close();
	    }

	    return image;
	}

	private Image createImage(InputStream in,
				  /**/
				  double width, SizeType widthType,
				  double height, SizeType heightType,
				  boolean keepRatio)
	    throws IOException, SAXException
	{
	    Document doc = null;

	    if (isODF) {
		doc = MathMLParserSupport.parseInputStreamODF(in);
	    } else {
		doc = MathMLParserSupport.parseInputStreamXML(in);
	    }

	    // A new context built from the defaults, so the settings below apply only to this render.
	    MutableLayoutContext context =
		new LayoutContextImpl(LayoutContextImpl.getDefaultLayoutContext());
	    context.setParameter(Parameter.ANTIALIAS, Boolean.TRUE);
	    // Renders at a math font size of 16 unless the defaults are changed elsewhere.
	    context.setParameter(Parameter.MATHSIZE, 16f);

	    Image image = Converter.getInstance().render(doc, context);
	    // Fits the rendered image to the requested width and height, interpreted per SizeType,
	    // keeping the aspect ratio when keepRatio is set.
	    return ImageToolkitUtil.scaleImage(image,
		/**/
		width, widthType, height, heightType, keepRatio, true);
	}
    }

    @Override
    public ImageConverter getImageConverter(File inFile, File outFile)
    {
	// The input format is judged only from the file name suffix, ignoring case.
	String inName = inFile.getName().toLowerCase();
	if (!(inName.endsWith(".mml") || inName.endsWith(".odf"))) {
	    return null;
	}

	String outExt = FileUtil.getExtension(outFile);
	if (outExt == null) {
	    return null;
	}
	outExt = outExt.toLowerCase();

	int i = 0;
	for (; i < outFileExtensions.length; ++i) {
	    if (outFileExtensions[i].equals(outExt)) {
		break;
	    }
	}

	// The loop ran past the end, so the suffix is not one the registry offered.
	if (i >= outFileExtensions.length) {
	    return null;
	}

	// Converter.convert needs a MIME type; a suffix with no registered type gets no converter.
	final String outMimeType = ConverterRegistry.getInstance()
	    .getMimeTypeForSuffix(outExt);
	if (outMimeType == null) {
	    return null;
	}

	// The returned converter works on the files passed to convertImage, which shadow this method's
	// parameters; only outMimeType is captured.
	return new ImageConverter()
	{
	    // Options are name/value pairs naming JEuclid layout parameters.
	    public void convertImage(File inFile, File outFile,
				     String[] options,
				     Console console) throws IOException
	    {
		MutableLayoutContext context = 
		    new LayoutContextImpl(LayoutContextImpl.getDefaultLayoutContext());
		context.setParameter(Parameter.ANTIALIAS, Boolean.TRUE);
		context.setParameter(Parameter.MATHSIZE, 16f);

		if (options != null) {
		    // Options come in pairs, so the array must hold an even count; the value lookup sits
		    // outside the try block.
		    for (int i = 0; i < options.length; i += 2) {
			String name = options[i];
			String value = options[i + 1];

			try {
			    // The name must equal an enum constant exactly, such as "MATHSIZE"; any other name
			    // throws, and the catch below reports it as an invalid value.
			    Parameter param = Parameter.valueOf(name);
			    Object objval = null;

			    switch (param) {
			    case ANTIALIAS:
				objval = Boolean.valueOf(value);
				break;
			    case ANTIALIAS_MINSIZE:
				objval = parseFontSize(value);
				break;
			    case DEBUG:
				objval = Boolean.valueOf(value);
				break;
			    case DISPLAY:
				objval = Display.valueOf(value);
				break;
			    case FONTS_DOUBLESTRUCK:
				objval = parseFontList(value);
				break;
			    case FONTS_FRAKTUR:
				objval = parseFontList(value);
				break;
			    case FONTS_MONOSPACED:
				objval = parseFontList(value);
				break;
			    case FONTS_SANSSERIF:
				objval = parseFontList(value);
				break;
			    case FONTS_SCRIPT:
				objval = parseFontList(value);
				break;
			    case FONTS_SERIF:
				objval = parseFontList(value);
				break;

			    case MATHBACKGROUND:
				// "transparent" stores a null background instead of a color.
				if ("transparent".equals(value)) {
				    objval = null;
				} else {
				    objval = parseColor(value);
				}
				break;
			    case MATHCOLOR:
				objval = parseColor(value);
				break;

			    case MATHSIZE:
				objval = parseFontSize(value);
				break;
			    case MFRAC_KEEP_SCRIPTLEVEL:
				objval = Boolean.valueOf(value);
				break;

			    case SCRIPTLEVEL:
				objval = Integer.valueOf(value);
				break;
			    case SCRIPTMINSIZE:
				objval = parseFontSize(value);
				break;
			    case SCRIPTSIZEMULTIPLIER:
				objval = parseFontSize(value);
				break;
			    default:
				// Parameters not handled above get this warning, yet objval stays null and is
				// still set below.
				console.showMessage(
				    "JEuclid: '" + name + "', unknown parameter",
				    Console.MessageType.WARNING);
				break;
			    }

			    context.setParameter(param, objval);
			}
			catch (RuntimeException ex) {
			    console.showMessage(
				"JEuclid: '" + value + "', invalid parameter value",
				Console.MessageType.WARNING);
			}
		    }
		}

		// Writes outFile in the format named by the MIME type, using the context built above.
		Converter.getInstance().convert(inFile, outFile, 
		    outMimeType, context);
	    }
	};
    }

    /**
     * Parses a positive size: "12" gives 12.0, "0" or "-3" is rejected, and "abc" throws
     * NumberFormatException.
     */
    private static final Float parseFontSize(String s)
    {
	Float f = Float.valueOf(s);
	if (f <= 0) {
	    throw new IllegalArgumentException();
	}
	return f;
    }

    private static final Color parseColor(String s)
    {
	// A null result means the text is not a recognized color; throwing lets the option loop warn
	// and skip the pair.
	Color c = StyleValue.parseColor(s);
	if (c == null) {
	    throw new IllegalArgumentException();
	}
	return c;
    }

    /**
     * Splits on commas and trims each name, so "Serif, , Times " gives [Serif, Times]; an input
     * with no names left is rejected.
     */
    private static final List<String> parseFontList(String s)
    {
	List<String> fontNames = new ArrayList<String>();

	String[] names = StringUtil.split(s, ',');
	for (int i = 0; i < names.length; ++i) {
	    String name = names[i].trim();
	    if (name.length() > 0) {
		fontNames.add(name);
	    }
	}

	if (fontNames.size() == 0) {
	    throw new IllegalArgumentException();
	}

	return fontNames;
    }

    // --------------------------------------------------------------------
    // Constants
    // --------------------------------------------------------------------

    private static final Name MATH = Name.get(Namespace.MATHML, "math");

    /**
     * The empty prefix makes MathML the default namespace when an element is serialized for
     * rendering.
     */
    private static final PrefixEntry[] PREFIX_ENTRIES = {
	new PrefixEntry("", Namespace.MATHML),
	new PrefixEntry("xlink", Namespace.XLINK)
    };
}
