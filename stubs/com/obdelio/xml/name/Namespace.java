// Stands in for the host editor's API: an XML namespace.
package com.obdelio.xml.name;

public final class Namespace
{
    public static final Namespace MATHML =
	new Namespace("http://www.w3.org/1998/Math/MathML");
    public static final Namespace XLINK =
	new Namespace("http://www.w3.org/1999/xlink");

    /** The URI; null for no namespace. */
    public final String uri;

    public Namespace(String uri)
    {
	this.uri = uri;
    }
}
