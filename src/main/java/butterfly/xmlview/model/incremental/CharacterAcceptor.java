package butterfly.xmlview.model.incremental;

import butterfly.xmlview.model.interfaces.IAcceptor;

/* 
 * A simple implementation of IAcceptor to validate single characters.
 */
public class CharacterAcceptor extends AbstractAcceptor {
  
  private int count_ = 1;
  /**
   * Kept so reset() can restore the repeat count once count_ has been used up.
   */
  private int originalCount_ = count_;
  
  private char character_ = 'a';

  /**
   * @param character
   *          - the character to accept
   */
  public CharacterAcceptor(char character){
    character_ = character;
  }

  /**
   * @param character
   *          - the character to accept
   * @param count -
   *          allow for character to be repeated N times
   */
  public CharacterAcceptor(char character, int count){
    character_ = character;
    count_ = count;
    originalCount_ = count_;
  }

  public String expects(){
    return "" + character_;
  }

  /**
   * Each match uses one repeat and the last one accepts. A mismatch, or a match once the count is
   * spent, is fatal and later input is ignored. With count 3, "aaa" accepts and a fourth 'a'
   * fails.
   */
  public IAcceptor accept(char character){
    if (getState() != FATAL_ERROR_STATE){
      if (checkChar(character) && count_ > 0){
        count_--;
        if (count_ == 0){
          setState(ACCEPT_STATE);
        }
      } else {
        setState(FATAL_ERROR_STATE);
      }
    }
    return this;
  }

  public boolean checkChar(char character){
    if (character == character_){
      return true;
    } else {
      return false;
    }
  }
  
  public void reset(){
    count_ = originalCount_;
    super.reset();
  }

}
