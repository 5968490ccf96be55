/*
 * Tests the image toolkit that the host finds through ServiceLoader. It checks the toolkit's name
 * and description, rendering MathML and ODF formula files by URL, rendering a math element inside
 * a DOM document, and converting to a file with options. Each test writes its inputs into its own
 * temporary folder. All tests share one way of rendering: the width is given, the height is left
 * to follow it, and the resolution is 96.
 */
package com.obdelio.xmleditext.jeuclid_imagetoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obdelio.util.Console;
import com.obdelio.xml.doc.Element;
import com.obdelio.xmledit.imagetoolkit.ImageConverter;
import com.obdelio.xmledit.imagetoolkit.ImageRenderer;
import com.obdelio.xmledit.imagetoolkit.ImageToolkit;
import com.obdelio.xmledit.imagetoolkit.SizeType;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ServiceLoader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JEuclidImageToolkitTest
{
    /**
     * The m and l prefixes are declared only here. MML is a complete math document, while FORMULA
     * is the body plus the closing tag and is reused under a root that declares NS.
     */
    private static final String NS = " xmlns:m=\"http://www.w3.org/1998/Math/MathML\""
	+ " xmlns:l=\"http://www.w3.org/1999/xlink\"";
    private static final String FORMULA =
	"<m:mfrac><m:mi>a</m:mi><m:mn>2</m:mn></m:mfrac></m:math>";
    private static final String MML = "<m:math" + NS + ">" + FORMULA;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Reached as the host reaches it.
    private final ImageToolkit toolkit = ServiceLoader.load(ImageToolkit.class).iterator().next();

    /**
     * Writes the text as UTF-8, replacing any file of that name, so several tests can each write
     * their own f.mml.
     */
    private File write(String name, String text)
	throws IOException
    {
	File file = new File(tmp.getRoot(), name);
	Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	return file;
    }

    /**
     * Assumes the toolkit accepts the URL, since a null renderer here ends in a
     * NullPointerException rather than an assertion failure.
     */
    private Image render(File file, double width, SizeType widthType)
	throws Exception
    {
	URL url = file.toURI().toURL();
	return toolkit.getImageRenderer(url)
	    .createImage(url, width, widthType, 0, SizeType.NONE, true, false, 96);
    }

    /**
     * Only the pixel sizes are compared, not the pixels.
     */
    private static void assertSameSize(Image expected, Image actual)
    {
	assertEquals(expected.getWidth(null), actual.getWidth(null));
	assertEquals(expected.getHeight(null), actual.getHeight(null));
    }

    @Test
    public void describesItselfWithTheSortedFormatsItWrites()
    {
	assertEquals("JEuclid", toolkit.getName());
	// find rather than matches, so the list may sit anywhere in the description, but it must end
	// with a dot and a newline.
	Matcher m = Pattern.compile("Can write: (.*)\\.\n").matcher(toolkit.getDescription());
	assertTrue(m.find());
	String[] formats = m.group(1).split(", ");
	String[] sorted = formats.clone();
	Arrays.sort(sorted);
	// The list must equal its sorted copy, so it has to be written in ascending order.
	assertEquals(Arrays.asList(sorted), Arrays.asList(formats));
	assertTrue(Arrays.asList(formats).contains("png"));
    }

    @Test
    public void rendersMmlByUrlScaledAndDeclinesOtherInput()
	throws Exception
    {
	// The upper-case suffix requires the extension check to ignore case.
	File file = write("f.MML", MML);
	Image natural = render(file, 0, SizeType.NONE);
	Image scaled = render(file, 200, SizeType.PIXELS);
	assertEquals(200, scaled.getWidth(null));
	// The height must follow the width. For example, a natural size of 50x30 scaled to 200 wide
	// expects a height of 120, give or take 1 for rounding.
	assertEquals(natural.getHeight(null) * 200.0 / natural.getWidth(null),
		     scaled.getHeight(null), 1);

	// A png URL, a URL with no extension, and raw bytes, even of MathML, must all be declined with
	// null.
	assertNull(toolkit.getImageRenderer(new URL("file:/f.png")));
	assertNull(toolkit.getImageRenderer(new URL("file:/f")));
	assertNull(toolkit.getImageRenderer(MML.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void rendersOdfFormulaByUrl()
	throws Exception
    {
	// The zip holds only content.xml, with no other entries, so this is the least the toolkit
	// needs in order to read an ODF formula.
	File odf = new File(tmp.getRoot(), "f.odf");
	try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(odf))) {
	    zip.putNextEntry(new ZipEntry("content.xml"));
	    zip.write(MML.getBytes(StandardCharsets.UTF_8));
	}
	assertSameSize(render(write("f.mml", MML), 0, SizeType.NONE),
		       render(odf, 0, SizeType.NONE));
    }

    @Test
    public void rendersMathElementOfDocument()
	throws Exception
    {
	// The math element relies on namespace declarations inherited from doc and carries an XLink
	// attribute. The same size as the standalone file must still come out.
	String xml = "<doc" + NS + "><p>x</p><m:math l:href=\"#a\">" + FORMULA + "</doc>";
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	factory.setNamespaceAware(true);
	org.w3c.dom.Element root = factory.newDocumentBuilder()
	    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
	    .getDocumentElement();
	// An element that is not MathML math, here the root, gets no renderer.
	assertNull(toolkit.getImageRenderer(new Element(root)));

	// The cast holds because nothing, not even whitespace, follows the math element.
	Element math = new Element((org.w3c.dom.Element) root.getLastChild());
	ImageRenderer renderer = toolkit.getImageRenderer(math);
	assertSameSize(render(write("f.mml", MML), 0, SizeType.NONE),
		       renderer.createImage(math, 0, SizeType.NONE, 0, SizeType.NONE,
					    true, false, 96));
    }

    @Test
    public void convertsMmlWithOptionsWarningOfBadValues()
	throws Exception
    {
	File in = write("f.mml", MML);
	File out = new File(tmp.getRoot(), "f.png");
	ImageConverter converter = toolkit.getImageConverter(in, out);
	List<String> warnings = new ArrayList<String>();
	Console console = (message, type) -> warnings.add(type + " " + message);

	// Null options give the baseline width that the scaled run is compared against.
	converter.convertImage(in, out, null, console);
	int plainWidth = ImageIO.read(out).getWidth();
	// Of these pairs, only the first MATHSIZE is valid. The second MATHSIZE, the colour, the font
	// list and the unknown name each must produce one warning, and the 48 must still take effect.
	converter.convertImage(in, out, new String[] {
		"MATHSIZE", "48", "MATHSIZE", "0", "MATHCOLOR", "nocolour",
		"FONTS_SERIF", " , ", "NOSUCHPARAMETER", "1" }, console);
	// The width is expected to grow by about three times, and the bounds of 2.5 and 3.5 allow for
	// layout that does not scale exactly.
	double growth = ImageIO.read(out).getWidth() / (double) plainWidth;
	assertTrue("grew " + growth, growth > 2.5 && growth < 3.5);
	// The joined warnings are the failure message, so a wrong count shows which ones were
	// reported.
	assertEquals(warnings.toString(), 4, warnings.size());

	// A converter is refused for a txt input and for an output extension the toolkit cannot write.
	assertNull(toolkit.getImageConverter(write("f.txt", MML), out));
	assertNull(toolkit.getImageConverter(in, new File(tmp.getRoot(), "f.xyz")));
    }
}
