package butterfly.xmlview.model.interfaces;

public interface IMarker {
	/**
	 * Get the message describing the marker
	 * @return String
	 */
	String getMessage();

	/**
	 * Get the type of the marker
	 * @return int
	 */

	int getType();
	/**
	 * Get an ID for this marker
	 * @return int
	 */
	int getID();
	/**
	 * Whether this marker is context type sensitive, meaning that 
	 * it becomes invalid when the element type of the node to which it's 
	 * attached changes.
	 * @return
	 */
	boolean isContextSensitive();

	/**
	 * Severity codes for getType: error is -1, warning 0, info 1, so a larger value means milder.
	 */
	public final static int INFO_MARKER = 1;
	public final static int WARNING_MARKER = 0;
	public final static int ERROR_MARKER = -1;
}
