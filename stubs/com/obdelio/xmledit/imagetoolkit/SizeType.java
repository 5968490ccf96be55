// Stands in for the host editor's API: how a width or height is given.
package com.obdelio.xmledit.imagetoolkit;

public enum SizeType
{
    NONE, PIXELS, PERCENT
}
