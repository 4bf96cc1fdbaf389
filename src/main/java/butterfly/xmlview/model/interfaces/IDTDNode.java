package butterfly.xmlview.model.interfaces;

/**
 * An DTD node in the model
 */

public interface IDTDNode extends INode {
	/**
	 * IEntityDeclaration hides this ROLE with its own; the static type decides which is read.
	 */
	public final static String ROLE = "butterfly.xmlview.model.interfaces.IDTDNode";

}
