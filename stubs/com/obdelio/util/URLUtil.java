// Stands in for the host editor's API: URL helpers.
package com.obdelio.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class URLUtil
{
    /** The suffix after the last dot of the URL path's last segment, or null if there is none. */
    public static String getExtension(URL url)
    {
	return FileUtil.getExtension(new File(url.getPath()));
    }

    public static InputStream openStreamNoCache(URL url)
	throws IOException
    {
	URLConnection connection = url.openConnection();
	connection.setUseCaches(false);
	return connection.getInputStream();
    }
}
