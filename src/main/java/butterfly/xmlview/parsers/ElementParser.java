/*
 * Parses a single start or empty tag string into an Element with its attributes, using plain
 * string searches rather than an XML parser; main runs one sample tag through it.
 */
package butterfly.xmlview.parsers;

import butterfly.xmlview.model.Attribute;
import butterfly.xmlview.model.Element;

public abstract class ElementParser {
	/**
	 * Reads the first name=value pair. The value runs to the closing double quote, or to the next
	 * space when unquoted, and null comes back when there is no '=' or no end.
	 */
	protected static Attribute getNextAttribute(String attributeString) {
		// name="value"
		int equalIndex = -1;
		equalIndex = attributeString.indexOf("=");
		if (equalIndex < 0) {
			return null;
		}
		int quoteEndIndex = -1;
		int quoteStartIndex = attributeString.indexOf("\"", equalIndex + 1);
		if (quoteStartIndex < 0) {
			quoteEndIndex = attributeString.indexOf(" ", equalIndex + 1);
		} else {
			quoteEndIndex = attributeString.indexOf("\"", quoteStartIndex + 1);
		}
		if (quoteEndIndex < 0) {
			return null;
		}

		String name = attributeString.substring(0, equalIndex);
		String value = attributeString.substring(equalIndex + 1, quoteEndIndex)
				.trim();

		if (value.startsWith("\"")) {
			value = value.substring(1);
		}

		Attribute atr = new Attribute(name);
		atr.setData(value);

		return atr;

	}

	public static void main(String args[]) {
		System.out.println("element:" + parseElement("<alex is=\"cool\" not=\"max\">"));
	}

	public static Element parseElement(String elementString) {
		if (elementString == null) {
			return null;
		}
		// have a element with attributes
		// start with open tag
		// <element
		// skip whitespace
		elementString = elementString.trim();
		if (!(elementString.startsWith("<") && elementString.endsWith(">"))) {
			return null;
		}
		// Strips the angle brackets and any trailing '/', so "<a/>" yields an Element named "a".
		elementString = elementString.substring(1, elementString.length() - 1);
		if (elementString.endsWith("/")) {
			elementString = elementString.substring(0, elementString.length() - 1);
		}
		// Without a space, the whole remainder is the tag name and there are no attributes.
		int index = elementString.indexOf(" ");
		if (index < 0) {
			return new Element(elementString);
		}
		// have all the attributes of element, or a sub string of
		String nodeName = elementString.substring(0, index);
		Element newElement = new Element(nodeName);
		elementString = elementString.substring(index).trim();
		// us fact that each succesive attribute delimits its predecesser and
		// obeys
		// attr="value"

		int equalIndex = 0;
		int quoteEndIndex = 0 ;
		int endIndex = 0;
		// Each pass consumes one name="value" pair. For 'is="cool" not="max"', equalIndex is 2 and
		// the quotes are at 3 and 8, giving name "is" and value '"cool', which is stripped to
		// "cool"; 'not="max"' is left for the next pass.
		while (equalIndex > -1) {
			equalIndex = elementString.indexOf("=");
			if (equalIndex < 0) {
				break;
			}

			quoteEndIndex = -1;
			int quoteStartIndex = elementString.indexOf("\"", equalIndex + 1);
			endIndex = quoteStartIndex;
			if (quoteStartIndex < 0)
				return null;

			quoteEndIndex = elementString.indexOf("\"", quoteStartIndex + 1);
			if (quoteEndIndex < 0)
				return null;
			
			String betweenString = elementString
					.substring(equalIndex + 1, endIndex).trim();
			// Anything other than whitespace between '=' and the opening quote, such as an
			// unquoted value, makes the whole tag unparseable and returns null.
			if ( betweenString.length() > 0 ){
				return null;
			}
		

			String name = elementString.substring(0, equalIndex).trim();
			String value = elementString.substring(equalIndex + 1,
					quoteEndIndex).trim();

		
			if (value.startsWith("\"")) {
				value = value.substring(1);
			}
			Attribute atr = new Attribute(name);
			atr.setData(value);
			newElement.addAttribute(atr);
			elementString = elementString.substring(quoteEndIndex + 1).trim();
			
		}
				return newElement;
		

	}
}
