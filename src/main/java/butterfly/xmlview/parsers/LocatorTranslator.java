package butterfly.xmlview.parsers;

import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.xml.sax.Locator;

/**
 * 
 * Utility class to help translate SAX Locator to index position given en entire
 * XML source string.
 * 
 */
public class LocatorTranslator {

	private Hashtable lookup_ = new Hashtable();

	private String source_;

	private int lastIndex_; // 0 based index tracking the last processed index
							// of source_ string

	private int currentIndex_;

	/**
	 * With both IDs left null, locatorChanged accepts only locators whose IDs are also null.
	 */
	String systemID_ = null;

	String publicID_ = null;

	private static Logger logger_ = Logger.getLogger(LocatorTranslator.class);

	public LocatorTranslator(String source) {
		super();
		setSource(source);
	}

	/**
	 * @return Returns the start index of the last element or node parsed in the
	 *         source XML document.
	 */
	public int getCurrentIndex() {
		return currentIndex_;
	}

	/**
	 * Start is the first < at or after lastIndex_, end the last > at or before currentIndex_;
	 * length is inclusive, e.g. 10 and 13 give 4.
	 */
	public SourceElementPosition getElementPosition() {
		// takes the start and end position delimited ... ie finds the < and >
		// around it
		int start = currentIndex_;
		int end = lastIndex_;
		start = source_.indexOf("<", end);
		end = source_.lastIndexOf(">", currentIndex_);
		return new SourceElementPosition(start, end - (start - 1));
	}

	/**
	 * The length runs through the first character of endString only, since lastIndexOf returns
	 * where endString begins.
	 */
	public SourceElementPosition getPosition(String startString, String endString) {

		int start = currentIndex_;
		int end = lastIndex_;
		start = source_.indexOf(startString, end);
		end = source_.lastIndexOf(endString, currentIndex_);
		return new SourceElementPosition(start, end - (start - 1));
	}

	public String getPublicID() {
		return this.publicID_;
	}

	/**
	 * Successive calls return consecutive slices, because lastIndex_ advances to the returned end.
	 * The locator's line must be in the table; otherwise end is -1 and substring throws.
	 */
	public String getSource(Locator locator) {
		
		int end = toIndex(locator);
		int start = lastIndex_;
		lastIndex_ = end;
		return source_.substring(start, end);
	}

	/**
	 * @return Returns the systemID.
	 */
	public String getSystemID() {
		return systemID_;
	}

	
	/**
	 * Inclusive span from lastIndex_ to currentIndex_, e.g. 5 and 9 give start 5, length 5.
	 */
	public SourceElementPosition getTextPosition() {
		// text between the last processed index and the current index
		int start = currentIndex_;
		int end = lastIndex_;
		return new SourceElementPosition(end,start - (end - 1));
	}

	/**
	 * <pre>
	 * Is called by SAX parser when it encounters a location change. 
	 * </pre>
	 * 
	 * 
	 * @param locator
	 *            Locator representing location of event
	 * 
	 */
	public void locatorChanged(Locator locator) {
		// only update the current index if we're in the same document as the
		// locator
		boolean nullSystem = (getSystemID() == null);
		boolean nullPublic = (getPublicID() == null);
		boolean locNullSystem = locator.getSystemId() == null;
		boolean locNullPublic = locator.getPublicId() == null;
		// Events are accepted only if both the system ID and the public ID match; a null ID
		// matches only a null ID.
		if (nullSystem && !locNullSystem) {
			return;
		}
		if (nullPublic && !locNullPublic) {
			return;
		}
		if (!nullSystem && locNullSystem) {
			return;
		}
		if (!nullPublic && locNullPublic) {
			return;
		}

		if (!nullSystem && !getSystemID().equals(locator.getSystemId())) {
			return;
		}

		if (!nullPublic && !getPublicID().equals(locator.getPublicId())) {
			return;
		}
		// lastIndex_ moves even when currentIndex_ does not, so the window can shrink to a single
		// point.
		lastIndex_ = currentIndex_;
		int newIndex = this.toIndex(locator);
		// currentIndex_ only moves forward; an unknown line (-1) or an earlier position is
		// ignored.
		if (newIndex > currentIndex_) {
			currentIndex_ = newIndex;
		}
	}

	/**
	 * Negative indexes are ignored, which keeps -1 from toIndex out.
	 */
	public void setCurrentIndex(int currentIndex) {
		if (currentIndex > -1) {
			currentIndex_ = currentIndex;
		}
	}

	public void setPublicID(String id) {
		this.publicID_ = id;
	}

	/**
	 * Rebuilds the line table and resets lastIndex_; a null source throws at indexOf.
	 */
	public void setSource(String source) {
		lastIndex_ = 0;
		source_ = source;
		lookup_ = new Hashtable();
		int newIndex = 0; // 1 based start at file
		int lastIndex = 0;
		int lineNumber = 1; // 1 based start at line 1 in file
		lookup_.put(new Integer(lineNumber), new Integer(newIndex - 1)); // store
																			// offset
																			// of
																			// each
																			// line
		lastIndex = 0;
		lineNumber = 2;
		newIndex = source.indexOf("\n");
		while (newIndex > -1) {

			lookup_.put(new Integer(lineNumber), new Integer(newIndex));
			lineNumber++;
			lastIndex = newIndex; // in order to remember last column break
			newIndex = source.indexOf("\n", newIndex + 1);
		}
	}

	/**
	 * @param systemID
	 *            The systemID to set.
	 */
	public void setSystemID(String systemID) {
		this.systemID_ = systemID;
	}

	/**
	 * <pre>
	 * Converts <code>SAX Locator</code>  into a valid string index into source_ string. 
	 * Recall that SAX locators indicate the end of a entity, whereas this 
	 * class is called back at the start.
	 * 
	 * Thus constructs that take up an entire line complicate the creation 
	 * of index objects.
	 * </pre>
	 * 
	 * @param locator
	 * @return index into the source string, or -1 if the line is unknown
	 */
	public int toIndex(Locator locator) {
		// get lineNumbers index, and check if lookup_ is up to date
		int lineNumber = locator.getLineNumber();
		// Lines past the last newline plus one are absent, so toIndex returns -1.
		Integer index = (Integer) lookup_.get(new Integer(lineNumber));
		if (index == null) {
			return -1;
		}
		// compute location in string where the previous newline occurred
		int result = index.intValue();

		// add on current index
		result += locator.getColumnNumber();

		return result;
	}
}
