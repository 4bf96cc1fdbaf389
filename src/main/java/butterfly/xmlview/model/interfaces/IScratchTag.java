package butterfly.xmlview.model.interfaces;

/**
 * A tag that is beeing typed in the document. Scratch tags are used to make-up 
 * both the actual tag while at the same time allowing for document changing functionality.
 *
 */

public interface IScratchTag extends ISourceNode {

	IScratchTagState getCurrentState();
	
	String getErrorMessage();
	
	String getText();

	void handleDelete(int offset, int length);

	void handleInsert(int offset, String text);

	void setErrorMessage(String errorMessage);
	
	void setCurrentState(IScratchTagState currentState);
	
	INodeClass getMatchingNodeClass();
	
	void revalidateState();
	
	IScratchTag split(int offset, IScratchTagState state);
	
	/**
	 * This tag-level lock is separate from IDocument's lock, unlock and locked.
	 */
	void setLocked(boolean locked);
	
	boolean isLocked();
	
	/**
	 * Takes Object, alongside INode's compareTo(INode); implementers must provide both overloads.
	 */
	int compareTo(Object o);
	
	IModelToSourceMapping getMapping();
	
	ITagInfo getTagInfo();
}
