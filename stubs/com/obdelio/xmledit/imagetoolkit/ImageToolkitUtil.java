// Stands in for the host editor's API: image helpers for toolkits.
package com.obdelio.xmledit.imagetoolkit;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public final class ImageToolkitUtil
{
    /**
     * Scales image to the given size. A size not given follows the other one when keepRatio,
     * else stays natural; both given with keepRatio fit the image inside them; none given returns
     * the image as it is.
     */
    public static Image scaleImage(Image image,
				   double width, SizeType widthType,
				   double height, SizeType heightType,
				   boolean keepRatio, boolean smooth)
    {
	int naturalWidth = image.getWidth(null);
	int naturalHeight = image.getHeight(null);
	double w = size(width, widthType, naturalWidth);
	double h = size(height, heightType, naturalHeight);
	if (w < 0 && h < 0) {
	    return image;
	}

	double sx = (w < 0) ? 1 : w / naturalWidth;
	double sy = (h < 0) ? 1 : h / naturalHeight;
	if (keepRatio) {
	    sx = sy = (w < 0) ? sy : (h < 0) ? sx : Math.min(sx, sy);
	}

	int scaledWidth = Math.max(1, (int) Math.round(sx * naturalWidth));
	int scaledHeight = Math.max(1, (int) Math.round(sy * naturalHeight));
	BufferedImage scaled =
	    new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB);
	Graphics2D g = scaled.createGraphics();
	g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, smooth
			   ? RenderingHints.VALUE_INTERPOLATION_BICUBIC
			   : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
	g.drawImage(image, 0, 0, scaledWidth, scaledHeight, null);
	g.dispose();
	return scaled;
    }

    // The size in pixels, or -1 when it is not given.
    private static double size(double size, SizeType type, int natural)
    {
	switch (type) {
	case PIXELS:
	    return size;
	case PERCENT:
	    return size * natural / 100;
	default:
	    return -1;
	}
    }
}
