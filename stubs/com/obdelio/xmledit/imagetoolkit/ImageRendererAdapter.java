// Stands in for the host editor's API: the base class of image renderers.
package com.obdelio.xmledit.imagetoolkit;

public abstract class ImageRendererAdapter
    implements ImageRenderer
{
}
