package butterfly.xmlview.model.interfaces;

/**
 * An Comment node in the model
 */

public interface IComment extends IMultiNode {
	/**
	 * Equals this interface's fully qualified name; keep both in step if renamed.
	 */
	public final static String ROLE = "butterfly.xmlview.model.interfaces.IComment";


}
