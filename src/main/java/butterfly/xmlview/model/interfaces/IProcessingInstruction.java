package butterfly.xmlview.model.interfaces;

/**
 * An ProcessingInstruction node in the model
 */

public interface IProcessingInstruction extends INode {

	
	/**
	 * Extends INode directly, not IMultiNode as IComment and IElement do.
	 */
	public final static String ROLE = "butterfly.xmlview.model.interfaces.IProcessingInstruction";

	/**
	 * - Get the target of the processing instruction
	 * @return String
	 */
	String getTarget();

	/**
	 * - Get the value of the processing instruction
	 * @return String
	 */

	String getValue();

}
