/*
 * Recognizes an ATTLIST declaration by chaining four states: a '<', the word "!ATTLIST", the
 * element name, then the attribute definitions. The word and name states get a WhitespaceAcceptor
 * as an extra argument. After a run, the element name and the collected attributes are read back
 * from name_ and attributes_.
 */
package butterfly.xmlview.model.incremental;

import butterfly.xmlview.model.AttributeInfo;

/**
 *
 * An AttlistAcceptor is a combination of acceptors
 *
 */
public class AttlistAcceptor extends CompoundAcceptor
{

    private NameAcceptor name_;
    private AttlistAttributesAcceptor attributes_;
    /**
     * Class Constructor:
     * 
     */
    public AttlistAcceptor()
    {
        super();
    
    }

    
   

    /** 
     * Builds the chain of states.
     * @return the first state
     */
    public CompoundAcceptor.State init()
    {
        // Chain: '<', "!ATTLIST", element name, attribute definitions
        
        CharacterAcceptor beginAcceptor = new CharacterAcceptor('<');
        String[] words = {"!ATTLIST"};
        // Any character except angle brackets and double quotes is allowed, and whitespace is
        // rejected by default. The only accepted word is "!ATTLIST", matched case-sensitively.
        BasicWordAcceptor name = new BasicWordAcceptor("<>\"",true,words,false,true);
    
        
        String[] names = {"xml"};
        name_ = new NameAcceptor(names);
        
        attributes_ = new AttlistAttributesAcceptor();
  
        
        // Create the States
        CompoundAcceptor.State s1 = new CompoundAcceptor.State(beginAcceptor,null); 
        CompoundAcceptor.State s2 = new CompoundAcceptor.State(name,null,new WhitespaceAcceptor()); 
        CompoundAcceptor.State s3 = new CompoundAcceptor.State(name_,null,new WhitespaceAcceptor()); 
        CompoundAcceptor.State s4 = new CompoundAcceptor.State(attributes_,null);
        // Leading whitespace is not skipped here, because AttlistAttributesAcceptor begins with
        // its own whitespace state.
        s4.setIgnoreLeadingWhitespace(false);
        CompoundAcceptor.EndState s5 = new CompoundAcceptor.EndState(); 
        // Connect the states
        s1.setNextState(s2);
        s2.setNextState(s3);
        s3.setNextState(s4);
        s4.setNextState(s5);
        
        return s1;
    }

	
	public String getElementName()
	{
		return name_.getName();
	}
	
	public AttributeInfo[] getAttributes()
	{
		return attributes_.getAttributes();
	}
}
