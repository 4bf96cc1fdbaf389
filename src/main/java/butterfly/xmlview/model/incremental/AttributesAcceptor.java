/*
 * Accepts the attributes of a start tag as name=value pairs up to the closing '>'. States run
 * whitespace, a name, the '=' token and a quoted value, then reach an AttributeLoop. That loop
 * either takes '>' and ends, or returns to the whitespace state for the next pair. Each loop or
 * exit of that state appends an AttributeInfo built from the name acceptor's word and the value
 * acceptor's unquoted value. reset empties the list.
 */
package butterfly.xmlview.model.incremental;

import butterfly.xmlview.model.AttributeInfo;
import butterfly.xmlview.model.interfaces.IAcceptor;

import java.util.Vector;

/**
 *
 * Accepts multiple attributes and collects them as AttributeInfo objects
 * for later retrieval
 *  
 */
public class AttributesAcceptor extends CompoundAcceptor
{

    private NameAcceptor name_;
    private AttributeValueAcceptor value_;

    private AttributeLoop attributes_;

    
    /**
     * This is an inner class so that loop can read name_ and value_ while they still hold the pair
     * just accepted.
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
            ai.name = name_.getWord().toString();
            // getValue strips the first and last characters, so "\"on\"" gives on. It returns null
            // when fewer than two characters were collected.
            ai.value = value_.getValue();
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
    public AttributesAcceptor()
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
        String[] tokens = {"="};
        // Only space and '=' are in the allowed character set, and the word must equal "=".
        BasicWordAcceptor equal = new BasicWordAcceptor(" =",false,tokens,false,false);
        
        value_ = new AttributeValueAcceptor();
         
        GreaterThanAcceptor greaterThan = new GreaterThanAcceptor();  
        
        CompoundAcceptor.State s1 = new CompoundAcceptor.State(whitespace,null); 
        s1.setIgnoreLeadingWhitespace(false);
        CompoundAcceptor.State s2 = new CompoundAcceptor.State(name_,null," ="); 
        CompoundAcceptor.State s3 = new CompoundAcceptor.State(equal,null); 
        CompoundAcceptor.State s4 = new CompoundAcceptor.State(value_,null); 
        // Leading whitespace is passed through to AttributeValueAcceptor, which accepts spaces
        // before the opening quote.
        s4.setIgnoreLeadingWhitespace(false);
        CompoundAcceptor.EndState endState = new CompoundAcceptor.EndState();
        // Its loop-back target is s1, so each further pair begins with whitespace again.
        attributes_ = new AttributeLoop(greaterThan,endState,s1); 
        attributes_.setIgnoreLeadingWhitespace(false);
        // Connect the states
        s1.setNextState(s2);
        s2.setNextState(s3);
        s3.setNextState(s4);
        s4.setNextState(attributes_);
        return s1;
    }
    
    public void reset()
    {
        // Collected pairs are cleared before the base reset, so a reused acceptor starts each tag
        // with an empty list.
        attributes_.clearAttributes();
        super.reset();
    
    }

}
