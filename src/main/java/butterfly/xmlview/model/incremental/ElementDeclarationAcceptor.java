package butterfly.xmlview.model.incremental;

public class ElementDeclarationAcceptor extends CompoundAcceptor {

  public ElementDeclarationAcceptor(){
    super();
  }

  public CompoundAcceptor.State init(){
    CharacterAcceptor openBracketAcceptor = new CharacterAcceptor('<');
    CharacterAcceptor bangAcceptor = new CharacterAcceptor('!');
    BasicWordAcceptor elementAcceptor = new BasicWordAcceptor("", true, new String[]{"ELEMENT"}, false, true);
    NameAcceptor nameAcceptor = new NameAcceptor();
    CharacterAcceptor closeBracketAcceptor = new CharacterAcceptor('>');

    State openBracketState = new State(openBracketAcceptor, null);
    State bangState = new State(bangAcceptor, null);
    State elementState = new State(elementAcceptor, null, ' ');
    State nameState = new State(nameAcceptor, null, " >");
    elementState.setIgnoreLeadingWhitespace(false);
    State closeBracketState = new State(closeBracketAcceptor, null);

    openBracketState.setNextState(bangState);
    bangState.setNextState(elementState);
    elementState.setNextState(nameState);
    nameState.setNextState(closeBracketState);
    closeBracketState.setNextState(new EndState());
    return openBracketState;
  }

  public static void main(String[] args){
    ElementDeclarationAcceptor acceptor = new ElementDeclarationAcceptor();
    String s = ("<!ELEMENT hfp:hasFacet EMPTY>");
    for (int i = 0; i < s.length(); i++){
      acceptor.accept(s.charAt(i));
      if (acceptor.getState() == -1){
        System.out.println("expected:" + acceptor.expects() + " but got:" + s.charAt(i));
        break;
      }
    }
    System.out.println("EndState:" + acceptor.getState());
    System.out.println("done");
  }

}
