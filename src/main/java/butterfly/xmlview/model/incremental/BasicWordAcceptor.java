package butterfly.xmlview.model.incremental;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class does an ok job of accepting words, for example
 * It will return false for characters that do not belong.
 * It will return false for words that do not exist in it's 
 * acceptable word set (or, with word exclusion, that do exist in it).
 * 
 * You can choose to make it case sensitive or exclusive.
 */

public class BasicWordAcceptor extends WordAcceptor
{

	private String characters_ = "";
	private boolean exclusion_;
	private Hashtable words_;
	private boolean caseSensitive_ = false;
	private boolean allowWhitespace_ = false;
	private boolean wordExclusion_;

	/**
	 * Class Constructor:
	 * 
	 * @param   characters             which set of characters to exclude or include
	 * @param   exclusion              whether the characters are excluded or included
	 * @param   words                  the set of words to match
	 * @param   wordExclusion          whether the words are excluded or included
	 * @param   caseSensitive          do the words match upper/lower case
	 */
	public BasicWordAcceptor(String characters,boolean exclusion,String words[],boolean wordExclusion,boolean caseSensitive)
	{
		super();
		words_ = new Hashtable(5);
		
		// Appending to "" turns a null argument into the text "null".
		characters_ += characters;	
				
		exclusion_ = exclusion;

		caseSensitive_ = caseSensitive;

		String temp = null;
		for(int i = 0;i < words.length;i++)
		{
			temp = words[i];

			// Words are stored in lowercase here so acceptableWord can lowercase its input and
			// compare.
			if(! caseSensitive_)
			{
				// If the acceptor is case insensitive store words in lowercase
				temp = temp.toLowerCase();
			}
			addWord(temp);
		}
		wordExclusion_ = wordExclusion;
	}

	/** 
	 * Method expects.
	 * @return String
	 * @see butterfly.xmlview.model.interfaces.IAcceptor#expects()
	 */
	public String expects()
	{
		String result = "Character acceptance method:";
		if(exclusion_)
		{
			result += "exclusion";
		}
		else
		{
			result += "inclusion";
		}
		result += " characters:" + characters_;

		result += " String acceptance method:";
		if(wordExclusion_)
		{
			result += "exclusion";
		}
		else
		{
			result += "inclusion";
		}
		result += " Strings:";
		// Hashtable key order is not defined, and the words are joined with no separator.
		Enumeration e = words_.keys();
		while(e.hasMoreElements())
		{
			result += e.nextElement();
		}
		return result;
	}

	protected boolean checkChar(char c)
	{
		// Whitespace is rejected before the character set is consulted, unless
		// allowWhitespace(true) was called.
		if(! allowWhitespace_)
		{
			if(Character.isWhitespace(c))
			{
				return false;
			}
		}
// The character is accepted when the set contains the character and
// exlusion is false
//				 and when the set does not contain the character and 
//				 exlusion is true

		boolean contains = characters_.indexOf(c) > -1;

		// With exclusion and "<>\"", 'a' passes and '<' fails. With inclusion, only the listed
		// characters pass.
		if(exclusion_ && ! contains || (! exclusion_ && contains))
		{
			return true;
		}
		return false;
	}

	protected boolean acceptableWord(StringBuffer sb)
	{

		String s = sb.toString();
		
		if(! caseSensitive_)
		{
			// If we're not being case sensitive then force lowercase
			s = s.toLowerCase();
		}

		// Words are stored with an empty-string value, so a non-null get means the word is
		// present.
		boolean hasWord = words_.get(s) != null;

		if(! wordExclusion_)
		{

			// The base class test must also pass for the word to be accepted.
			if(hasWord && super.acceptableWord(sb))
			{
				return true;
			}
			return false;
		} else
		{
			if(! hasWord && super.acceptableWord(sb))
			{

				return true;
			}
			return false;
		}
	}

	/**
	 * Returns the caseSensitive.
	 * @return boolean
	 */
	public boolean isCaseSensitive()
	{
		return caseSensitive_;
	}

	/**
	 * Sets the caseSensitive.
	 * @param caseSensitive The caseSensitive to set
	 */
	public void setCaseSensitive(boolean caseSensitive)
	{
		// Words already stored are not re-cased, so switching sensitivity later changes only how
		// the input is compared.
		caseSensitive_ = caseSensitive;
	}
	
	public void addWord(String word)
	{
		// Stored as given, so with a case-insensitive acceptor a word added here must already be
		// lowercase to match. A null word makes the Hashtable throw.
		words_.put(word,"");
	}
	
	public void allowWhitespace(boolean allowWhitespace)
	{
		allowWhitespace_ = allowWhitespace;
	}
}
