package butterfly.xmlview.model.interfaces;

/**
 * Interface for document declaration nodes
 */

public interface IDocumentDeclaration extends IMultiNode {
	
	/**
	 * Equals this interface's fully qualified name; keep both in step if renamed.
	 */
	public final static String ROLE = "butterfly.xmlview.model.interfaces.IDocumentDeclaration";

}
