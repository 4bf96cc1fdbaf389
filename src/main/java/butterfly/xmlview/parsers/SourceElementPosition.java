package butterfly.xmlview.parsers;

/**
 * Start offset and length into a source string; LocatorTranslator computes lengths with inclusive
 * ends, i.e. end - start + 1.
 */
public class SourceElementPosition {
	private int start_;
	private int length_;

	public SourceElementPosition( int start , int length ) {
		super();
		this.start_ = start;
		this.length_ = length;
	}
	
	/**
	 * @return Returns the length.
	 */
	public int getLength() {
		return length_;
	}

	/**
	 * @return Returns the start.
	 */
	public int getStart() {
		return start_;
	}

	/**
	 * @param length
	 *            The length to set.
	 */
	public void setLength(int length) {
		length_ = length;
	}

	/**
	 * @param start
	 *            The start to set.
	 */
	public void setStart(int start) {
		start_ = start;
	}
}
