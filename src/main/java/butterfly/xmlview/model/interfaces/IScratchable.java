package butterfly.xmlview.model.interfaces;

/**
 * Interface for objects that can be scratch tags in the document
 */

public interface IScratchable {
	/**
	 * Produces an IScratchTag from this object, given a flag and start offset.
	 */
	IScratchTag scratch(boolean created, int start);
}
