/*
 * Recognises a notation declaration by chaining sub-acceptors into a fixed sequence of states:
 * '<', the "!NOTATION" keyword, a name, a resource identifier, repeated attribute values, then '>'
 * and the end state. init() builds this chain and returns its first state. The name, identifier
 * and attribute-value acceptors are kept as fields so the getters can read what they captured.
 */
package butterfly.xmlview.model.incremental;

public class NotationAcceptor extends CompoundAcceptor
{
  private NameAcceptor name_;
  private ResourceIdentifierAcceptor identifier_;
  private AttributeValueAcceptor helper_;
  
  public State init()
  {
    CharacterAcceptor open = new CharacterAcceptor('<');
    WordAcceptor name_info = new BasicWordAcceptor("<>\"", true, new String[] { "!NOTATION" }, false, true);
    name_ = new NameAcceptor(new String[] {"xml"});
    identifier_ = new ResourceIdentifierAcceptor();
    helper_ = new AttributeValueAcceptor();
    GreaterThanAcceptor stop = new GreaterThanAcceptor();
    
    State open_state = new State(open, null);
    State name_info_state = new State(name_info, null, new WhitespaceAcceptor());
    State name_state = new State(name_, null, new WhitespaceAcceptor());
    State identifier_state = new State(identifier_, null);
    State close_state = new CompoundAcceptor.State(stop, null);
    // Both targets of the looping state are close_state, so each pass over the attribute-value
    // acceptor leads on to the closing '>'.
    LoopingState helper_state = new LoopingState(helper_, close_state, close_state);
    EndState end_state = new EndState();
    
    open_state.setNextState(name_info_state);
    name_info_state.setNextState(name_state);
    name_state.setNextState(identifier_state);
    identifier_state.setNextState(helper_state);
    helper_state.setNextState(close_state);
    close_state.setNextState(end_state);
    
    return open_state;
  }
  
  /**
   * The acceptor fields are assigned only in init(), so calling any getter before init() throws a
   * NullPointerException.
   */
  public String getIdentifierType()
  {
    return identifier_.getLocatorType();
  }
  
  public String getIdentifier()
  {
    return identifier_.getLocation();
  }
  
  public String getName()
  {
    return name_.getName();
  }
  
  public String getHelper()
  {
    return helper_.getValue();
  }
}
