package butterfly.xmlview.model.incremental;

/* 
 * Accepts if any of a list of characters match the input.
 */
public class CharacterListAcceptor extends CharacterAcceptor {

  private String list_;

  /**
   * @param list
   *          - the characters to accept
   */
  public CharacterListAcceptor(String list){
    // checkChar below tests against list_, not this character.
    super('a');
    list_ = list;
  }

  /**
   * @param list
   *          - the characters to accept
   * @param count -
   *          allow for a character to be repeated N times
   */
  public CharacterListAcceptor(String list, int count){
    super('a', count);
    list_ = list;
  }

  /**
   * Any character of list_ matches, and repeats may be different listed characters: "+*" with
   * count 2 accepts "*+".
   */
  public boolean checkChar(char character){
    if (list_.indexOf(character) > -1){
      return true;
    } else {
      return false;
    }
  }

}
