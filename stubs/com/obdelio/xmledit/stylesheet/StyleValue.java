// Stands in for the host editor's API: CSS values, parsed by JEuclid's attribute helper.
package com.obdelio.xmledit.stylesheet;

import java.awt.Color;

import net.sourceforge.jeuclid.elements.support.attributes.AttributesHelper;

public final class StyleValue
{
    /** The CSS colour that s names, or null. */
    public static Color parseColor(String s)
    {
	return AttributesHelper.stringToColor(s, null);
    }
}
