/*
 * Stand-in for ksoap2-android's SoapObject: a named element with named properties,
 * which are strings or nested SoapObjects.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject implements KvmSerializable {

	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	@Override
	public int getPropertyCount() {
		return values.size();
	}

	@Override
	public Object getProperty(int index) {
		return values.get(index);
	}

	public String getPropertyAsString(String name) {
		int index = names.indexOf(name);
		if (index < 0)
			throw new RuntimeException("illegal property: " + name);
		// A nested SoapObject gives Object's default toString here, unlike ksoap2, whose
		// SoapObject prints its name and properties.
		return String.valueOf(values.get(index));
	}
}
