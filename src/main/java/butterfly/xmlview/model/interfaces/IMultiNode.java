package butterfly.xmlview.model.interfaces;

/**
 * An multi node interface. Classes that represent strings of characters. Normally almost inline but
 * may be interrupted with other stuff
 */

public interface IMultiNode extends INode {
	/**
	 * Equals this interface's fully qualified name; keep both in step if renamed.
	 */
	public final static String ROLE = "butterfly.xmlview.model.interfaces.IMultiNode";

}
