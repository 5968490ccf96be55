// Stands in for the host editor's API: writes an element and its subtree as XML, without a
// declaration, using the preferred prefixes and declaring the namespaces that it uses.
package com.obdelio.xml.save;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.PrefixEntry;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

public final class DocumentWriter
{
    private final Writer out;
    private PrefixEntry[] prefixes = {};

    public DocumentWriter(Writer out)
    {
	this.out = out;
    }

    public void setPrefixPreferences(PrefixEntry[] prefixes)
    {
	this.prefixes = prefixes;
    }

    /** This stand-in's documents hold no inclusions, so there is nothing to preserve. */
    public void setPreserveInclusions(boolean preserve)
    {
    }

    public void write(Element element)
	throws IOException
    {
	Node copy = element.node.cloneNode(true);
	prefix(copy);
	DOMImplementationLS ls = (DOMImplementationLS)
	    element.node.getOwnerDocument().getImplementation();
	LSSerializer serializer = ls.createLSSerializer();
	serializer.getDomConfig().setParameter("xml-declaration", false);
	LSOutput output = ls.createLSOutput();
	output.setCharacterStream(out);
	serializer.write(copy, output);
    }

    public void flush()
	throws IOException
    {
	out.flush();
    }

    // Gives each element and attribute of a preferred namespace its preferred prefix; the
    // serializer then declares the namespaces in use.
    private void prefix(Node node)
    {
	for (PrefixEntry entry : prefixes) {
	    if (entry.namespace.uri.equals(node.getNamespaceURI())) {
		node.setPrefix(entry.prefix.isEmpty() ? null : entry.prefix);
	    }
	}
	NamedNodeMap attributes = node.getAttributes();
	for (int i = 0; attributes != null && i < attributes.getLength(); ++i) {
	    prefix(attributes.item(i));
	}
	NodeList children = node.getChildNodes();
	for (int i = 0; i < children.getLength(); ++i) {
	    prefix(children.item(i));
	}
    }
}
