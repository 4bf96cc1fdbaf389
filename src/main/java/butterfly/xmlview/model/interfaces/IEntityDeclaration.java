/*
 * Adds no methods to IDTDNode, only its own ROLE string for entity declaration nodes.
 */
package butterfly.xmlview.model.interfaces;

/**
 * Role interface for IEntityDeclaration
 */

public interface IEntityDeclaration extends IDTDNode {
	
	public final static String ROLE = "butterfly.xmlview.model.interfaces.IEntityDeclaration";

	


}
