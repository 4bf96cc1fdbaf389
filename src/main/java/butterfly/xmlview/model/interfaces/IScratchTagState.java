package butterfly.xmlview.model.interfaces;

/**
 * Interface for scratch tag states. A scratch tag may have 
 * several transitional states until valid and finished.
 * When user inserts or deletes characters inside a tag that is a 
 * transitional state, the tag state may change back and forth. 
 * This state changing is defined by implementations of this interface
 */

public interface IScratchTagState {
	
	String getDescription();
	
	/**
	 * Both handlers return the state to move to, mirroring IAcceptor.accept for characters.
	 */
	IScratchTagState handleInsert(IScratchTag tag, int index, char theChar);

	IScratchTagState handleDelete(IScratchTag tag, int index);
	
}
