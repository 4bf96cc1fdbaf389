/*
 * A character acceptor whose test is Character.isWhitespace, so tabs and line breaks count as well
 * as spaces.
 */
package butterfly.xmlview.model.incremental;

public class WhitespaceAcceptor extends CharacterAcceptor {

	public WhitespaceAcceptor() {
		super(' ');
	}

	public WhitespaceAcceptor(int maxCount) {
		super(' ', maxCount);
	}

	/**
	 * checks if a character is whitespace
	 */
	public boolean checkChar(char c) {
		return Character.isWhitespace(c);
	}

}
