package butterfly.xmlview.model.interfaces;

/**
 * Interface for calling matching methods with a callback pattern, so that instances of this
 * interface may try to match a node.
 */

public interface INodeClass {
	
	/**
	 * Predicate over nodes; IScratchTag.getMatchingNodeClass returns one of these.
	 */
	boolean accepts(INode node);

}
