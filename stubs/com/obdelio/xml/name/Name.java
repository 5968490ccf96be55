// Stands in for the host editor's API: a qualified name, one instance per namespace URI and local
// name, so that names compare with ==.
package com.obdelio.xml.name;

import java.util.HashMap;
import java.util.Map;

public final class Name
{
    private static final Map<String, Name> NAMES = new HashMap<String, Name>();

    private Name()
    {
    }

    public static synchronized Name get(Namespace namespace, String localName)
    {
	String key = "{" + (namespace.uri == null ? "" : namespace.uri) + "}" + localName;
	Name name = NAMES.get(key);
	if (name == null) {
	    name = new Name();
	    NAMES.put(key, name);
	}
	return name;
    }
}
