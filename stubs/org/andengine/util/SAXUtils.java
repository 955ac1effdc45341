// Stand-in for AndEngine: reads SAX attributes.
package org.andengine.util;

import org.xml.sax.Attributes;

public class SAXUtils {
	public static String getAttribute(Attributes pAttributes, String pName, String pDefaultValue) {
		String value = pAttributes.getValue(pName);
		return value != null ? value : pDefaultValue;
	}

	// A missing attribute throws NumberFormatException, an IllegalArgumentException.
	public static int getIntAttributeOrThrow(Attributes pAttributes, String pName) {
		return Integer.parseInt(pAttributes.getValue(pName));
	}
}
