/*
 * Recognizes an <!ENTITY ...> declaration with an optional '%' for a parameter entity and a name.
 * The name is followed either by a quoted value, or by an external identifier with an optional
 * quoted value, and the declaration is closed by a '>' that may have whitespace before it. The
 * acceptor for each part is kept in a field, so the getters can report what was matched and return
 * null for parts the input did not accept.
 */
package butterfly.xmlview.model.incremental;

/* Accepts a valid <!ENTITY ...> declaration */
public class EntityDeclarationAcceptor extends CompoundAcceptor {
  
  /**
   * Filled in init(); they must stay without initializers, because init() runs before this class's
   * field initializers.
   */
  private NameAcceptor name_;
  private ResourceIdentifierAcceptor identifier_;
  private AttributeValueAcceptor helper_;
  private AttributeValueAcceptor charcode_;
  private CharacterAcceptor parameter_;
  private boolean isParamaterEntity_ = false;
  
  public CompoundAcceptor.State init(){
    CharacterAcceptor openBracketAcceptor = new CharacterAcceptor('<');
    
    BasicWordAcceptor entityAcceptor = new BasicWordAcceptor("<>", true, new String[]{"!ENTITY"}, false, true);
    
    CharacterAcceptor percentAcceptor = new CharacterAcceptor('%');
    NameAcceptor nameAcceptor = new NameAcceptor();
    ResourceIdentifierAcceptor identifierAcceptor = new ResourceIdentifierAcceptor();
    
    AttributeValueAcceptor charcodeAcceptor = new AttributeValueAcceptor();
    AttributeValueAcceptor helperAcceptor = new AttributeValueAcceptor();
    name_ = nameAcceptor;
    identifier_ = identifierAcceptor;
    helper_ = helperAcceptor;
    charcode_ = charcodeAcceptor;
    parameter_ = percentAcceptor;
    
    State openBracketState = new State(openBracketAcceptor, null);
    State entityState = new State(entityAcceptor, null);
    State nameState = new State(nameAcceptor, null, ' ');
    EndState endState = new EndState();
    State closeBracketState = new State(new GreaterThanAcceptor(), endState);
    State identifierState = new State(identifierAcceptor, null);
    // A quoted value leads to '>'; if the value acceptor fails, the input is replayed as an
    // external identifier instead.
    LoopingState charcodeState = new LoopingState(charcodeAcceptor, closeBracketState, identifierState);
    // Both targets are the name state: with '%' the chain moves on after it, and without it the
    // first name character is replayed into the name state.
    LoopingState parameterState = new LoopingState(percentAcceptor, nameState, nameState);
    // The value after an identifier is optional; on failure its input is replayed into the '>'
    // state.
    LoopingState helperState = new LoopingState(helperAcceptor, closeBracketState, closeBracketState);
        
    openBracketState.setNextState(entityState);
    entityState.setNextState(parameterState);
    identifierState.setNextState(helperState);
    nameState.setNextState(charcodeState);
    closeBracketState.setNextState(endState);
    
    return openBracketState;
    
  }
  
  public String getCharcode(){
    if (charcode_.getState() != ACCEPT_STATE){
      return null;
    } else {
      return charcode_.getValue();
    }
  }
  
  public String getHelper(){
    if (helper_.getState() != ACCEPT_STATE){
      return null;
    } else {
      return helper_.getValue();
    }
  }

  public String getName(){
    return name_.getName();
  }
  
  public String getIdentifierType(){
    if (identifier_.getState() != ACCEPT_STATE){
      return null;
    } else {
      return identifier_.getLocatorType();
    }
  }
  
  public String getIdentifier(){
    if (identifier_.getState() != ACCEPT_STATE){
      return null;
    } else {
      return identifier_.getLocation();
    }
  }
  
  /**
   * After a replay the '%' acceptor is reset, so this is true only when a '%' was actually read.
   */
  public boolean isParameterEntity(){
    if (parameter_.getState() == ACCEPT_STATE){
      return true;
    } else {
      return false;
    }
  }

}
