/*
 * Recognises a tag as '<', a name, then attributes, by chaining acceptor states that init links
 * and returns from its first state. After input has been fed, getName and getAttributes read the
 * results held by the name and attributes acceptors. Both need init to have run first, or those
 * fields are still null.
 */
package butterfly.xmlview.model.incremental;

import butterfly.xmlview.model.AttributeInfo;

public class TagAcceptor extends CompoundAcceptor {
	private NameAcceptor name_;
	private AttributesAcceptor attributes_;

	/* (non-Javadoc)
	 * @see butterfly.xmlview.model.incremental.CompoundAcceptor#init()
	 */
	public State init() {
		CharacterAcceptor lt = new CharacterAcceptor('<');
		String[] arr = new String[1];
		arr[0] = "xml";
		name_ = new NameAcceptor(arr);
		attributes_ = new AttributesAcceptor();
		
		State ltState = new State(lt, null);
		State nameState = new State(name_, null, ' ');
		State attributesState = new State(attributes_, new EndState());
		// The attributes state does not skip leading whitespace.
		attributesState.setIgnoreLeadingWhitespace(false);
		new LoopingState(new GreaterThanAcceptor(), new EndState(), attributesState);
		
		ltState.setNextState(nameState);
		nameState.setNextState(attributesState);
		attributesState.setNextState(new EndState());
		return ltState;
	}
	
	public AttributeInfo[] getAttributes() {
		return attributes_.getAttributes();
	}
	
	public String getName() {
		return name_.getWord().toString();
	}
}
