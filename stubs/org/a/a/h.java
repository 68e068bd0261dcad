/*
 * Stand-in for ksoap2-android's SoapObject (org.a.a.h): a named element with named properties,
 * which are strings or nested SoapObjects.
 */
package org.a.a;

import java.util.ArrayList;
import java.util.List;

public class h implements e {

	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public h(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/** addProperty */
	public h b(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	@Override
	public int a() {
		return values.size();
	}

	@Override
	public Object a(int index) {
		return values.get(index);
	}

	/** getPropertyAsString */
	public String a(String name) {
		int index = names.indexOf(name);
		if (index < 0)
			throw new RuntimeException("illegal property: " + name);
		return String.valueOf(values.get(index));
	}
}
