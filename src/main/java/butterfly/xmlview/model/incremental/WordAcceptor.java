package butterfly.xmlview.model.incremental;

import butterfly.xmlview.model.interfaces.IAcceptor;

/**
 * accepts a word character by character.
 */
public abstract class WordAcceptor extends AbstractAcceptor {
  private StringBuffer word_ = new StringBuffer();

  public abstract String expects();

  public IAcceptor accept(char c) {
    // The character is appended before it is checked, so a rejected character stays in the word.
    word_.append(c);
    if (!checkChar(c)) {
      setState(FATAL_ERROR_STATE);
    } else {
      // Subclasses decide, through acceptableWord, whether the word so far is complete.
      if (acceptableWord(word_)) {
        setState(ACCEPT_STATE);
      } else {
        setState(UNSATISFIED_STATE);
      }
    }
    return this;
  }

  /**
   * checks if a character matches some rule
   */
  protected abstract boolean checkChar(char c);

  /**
   * indicates if a word is acceptable or if some successor is
   * expected
   */
  protected boolean acceptableWord (StringBuffer word) {
    // By default any non-empty word is acceptable.
    if (word.length() > 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * returns the parsed word
   */
  public StringBuffer getWord () {
    return word_;
  }

  /**
   * sets the word.
   */
  public void setWord (StringBuffer word) {
    // The given buffer is kept, not copied, so later accepted characters are appended to it.
    word_ = word;
  }

  public void reset () {
    word_ = new StringBuffer();
    super.reset();
  }
  
  /**
   * True only for the five markup characters & < > " and '.
   */
  public boolean isReservedCharacter(char c) {
  	switch (c) {
  		case '&':
  		case '<':
  		case '>':
  		case '"':
  		case '\'':
  			return true;
  		default:
  			return false;
  	}
  }
}
