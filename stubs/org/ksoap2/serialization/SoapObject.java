/*
 * Stand-in for ksoap2's SoapObject, which no registry serves: a named element with ordered
 * properties.
 */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {
    final String namespace;
    final String name;
    final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    public Object getProperty(String name) {
        // An unknown name gives null here, while ksoap2 throws a RuntimeException.
        return properties.get(name);
    }
}
