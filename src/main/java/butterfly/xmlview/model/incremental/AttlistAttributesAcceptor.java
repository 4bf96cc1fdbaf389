/*
 * Accepts the attribute definitions of an ATTLIST declaration up to the closing '>'. Each pass
 * runs whitespace, an attribute name, a datatype, a state for the "#FIXED" word, then a default
 * value. It ends in an AttributeLoop that either takes '>' and goes to the end state or loops back
 * to the whitespace state. That loop state snapshots the three acceptors' current words into an
 * AttributeInfo each time it loops or exits. The list persists until reset clears it.
 */
package butterfly.xmlview.model.incremental;

import butterfly.xmlview.model.AttributeInfo;
import butterfly.xmlview.model.interfaces.IAcceptor;

import java.util.Vector;

/**
 *
 * This class accepts attribute definitions for attlists and collects them.
 * 
 */
public class AttlistAttributesAcceptor extends CompoundAcceptor
{

    private NameAcceptor name_;
    private AttributeDatatypeAcceptor datatype_;
    private AttributeDefaultValueAcceptor defaultValue_;

    private AttributeLoop attributes_;
    private AttributeDefaultValueAcceptor fixedValue_;

    
    /**
     * This is an inner class so that loop can read the enclosing acceptor's name, datatype and
     * default-value acceptors. It must run while their words still hold the current definition.
     */
    protected class AttributeLoop extends CompoundAcceptor.LoopingState
    {
        private Vector attributes_ = new Vector(3);
        /**
         * @param acceptor
         * @param nextState
         * @param loopTo
         */
        public AttributeLoop(IAcceptor acceptor,State nextState,State loopTo)
        {
            super(acceptor,nextState,loopTo);
            
        }

        /* (non-Javadoc)
         * @see butterfly.xmlview.model.incremental.CompoundAcceptor.State#exit()
         */
        public void exit()
        {
            // Add one chunk to the loop.
            loop();
            
        }

   
        /* (non-Javadoc)
         * @see butterfly.xmlview.model.incremental.CompoundAcceptor.LoopingState#loop()
         */
        public void loop()
        {
            AttributeInfo ai = new AttributeInfo();
            // For example, "id CDATA #REQUIRED" yields the name "id", the type "CDATA" and the
            // default "#REQUIRED".
            ai.name = name_.getName();
            ai.type = datatype_.getDatatype();
            ai.defaultValue = defaultValue_.getValue();
            attributes_.add(ai);
 
            
            
        }
        
        public AttributeInfo[] getAttributes()
        {
            return (AttributeInfo[])attributes_.toArray(new AttributeInfo[0]);
        }
        
        public void clearAttributes()
        {
            attributes_.clear();
        }
        
        public void reset()
        {
        super.reset();
        }
        
    }
    /**
     * Class Constructor:
     * 
     */
    public AttlistAttributesAcceptor()
    {
        super();
    
    }
    

    
    
    public AttributeInfo[] getAttributes()
    {
    
        return attributes_.getAttributes();
    }
    /** 
     * Builds the chain of states.
     * @return the first state
     */
    public CompoundAcceptor.State init()
    {
    
        WhitespaceAcceptor whitespace = new WhitespaceAcceptor();
        
        name_ = new NameAcceptor();
        datatype_ = new AttributeDatatypeAcceptor();
        defaultValue_ = new AttributeDefaultValueAcceptor();
        fixedValue_ = new AttributeDefaultValueAcceptor();
        // Allows only the characters of "#FIXED", and the word must be exactly "#FIXED", matched
        // case-sensitively.
        BasicWordAcceptor fixedWord = new BasicWordAcceptor("#FIXED",false,new String[]{"#FIXED"},false,true);
         
        GreaterThanAcceptor greaterThan = new GreaterThanAcceptor();  
        
        CompoundAcceptor.EndState endState = new CompoundAcceptor.EndState(); 
        // Create the States
        CompoundAcceptor.State s1 = new CompoundAcceptor.State(whitespace,null); 
        // Not skipping whitespace lets the whitespace acceptor itself consume the separator before
        // each definition.
        s1.setIgnoreLeadingWhitespace(false);
        CompoundAcceptor.State s2 = new CompoundAcceptor.State(name_,null,' '); 
        CompoundAcceptor.State s3 = new CompoundAcceptor.State(datatype_,null," >"); 
        
        // This is created before defState and s5 because they take it as their next state. Looping
        // back to s1 starts the next definition.
        attributes_ = new AttributeLoop(greaterThan,endState,s1);
        CompoundAcceptor.LoopingState defState = new CompoundAcceptor.LoopingState(defaultValue_,attributes_,attributes_);

        // Both the next state and the loop-back target of this state are defState, so either way
        // the default value follows.
        CompoundAcceptor.LoopingState s5 = new CompoundAcceptor.LoopingState(fixedWord,defState,defState);
       
        // Connect the states
        s1.setNextState(s2);
        s2.setNextState(s3);
        s3.setNextState(s5);
        return s1;
    }
    
    public void reset()
    {
        // The collected definitions are cleared before the base reset, so a reused acceptor does
        // not report the previous declaration's attributes.
        attributes_.clearAttributes();
        super.reset();
    
    }

}
