// Stands in for the host editor's API: an element of an edited document, here an element of a
// namespace-aware DOM.
package com.obdelio.xml.doc;

import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;

public final class Element
{
    public final org.w3c.dom.Element node;

    public Element(org.w3c.dom.Element node)
    {
	this.node = node;
    }

    public Name getName()
    {
	return Name.get(new Namespace(node.getNamespaceURI()), node.getLocalName());
    }
}
