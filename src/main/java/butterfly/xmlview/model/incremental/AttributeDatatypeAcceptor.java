package butterfly.xmlview.model.incremental;

import butterfly.xmlview.model.interfaces.IAcceptor;

import java.util.Hashtable;

/**
 *
 * This class checks the validity of an attribute data type.
 * It is assumed that whever this class is used that:
 * <LI> The preceeding word was a name after a space
 * <LI> the following text starts with #, ", ', an attribute data type name or ()
 * <LI> This means that this class is not intended for use in DTD decl or attributes decl
 * 
 */
public class AttributeDatatypeAcceptor extends WordAcceptor
{

	/**
	 * FIXED appears twice, but the lookup keeps keys only once, so duplicates have no effect.
	 */
	public final static String[] ATTRIBUTE_TYPES = { "FIXED","CDATA","ID","IDREF","IDREFS","ENTITY","ENTITIES","NMTOKEN","NMTOKENS","NOTATION", "FIXED"};
	/**
	 * This is an instance field, so each constructor call builds its own table.
	 */
	public Hashtable ATTRIBUTE_TYPE_LOOKUP = null;
    /**
     * Both checkers are static and shared by every instance. check resets them before each word so
     * no state carries over.
     */
    protected static AttributeContentModelAcceptor contentModelChecker_ = new AttributeContentModelAcceptor();
	protected static AttributeValueAcceptor attributeValueChecker_ = new AttributeValueAcceptor();
	private String expects_;
	/**
	 * Class Constructor:
	 * 
	 */
	public AttributeDatatypeAcceptor()
	{
		super();
		// Changed only when a checker reaches FATAL_ERROR_STATE.
		expects_ = "not yet checked"; 
		if (ATTRIBUTE_TYPE_LOOKUP == null)
		{
			ATTRIBUTE_TYPE_LOOKUP = new Hashtable(ATTRIBUTE_TYPES.length);
			for (int i = 0; i < ATTRIBUTE_TYPES.length; i++)
			{
				
				ATTRIBUTE_TYPE_LOOKUP.put(ATTRIBUTE_TYPES[i],Boolean.TRUE);
			}
		}
	}

	/** 
	 * Method expects.
	 * @return String
	 * @see butterfly.xmlview.model.interfaces.IAcceptor#expects()
	 */
	public String expects()
	{
		return expects_;
	}

	protected boolean checkChar(char c)
	{
		// If we get < > or & then we are in trouble
		if(c == '<' || c == '>' || c == '&')
			return false;
		return true;
	}

	protected boolean acceptableWord(StringBuffer sb)
	{
		// The following should happen:
		// If the word starts with a # then check that the rest is in the hashtable
		// If the word starts with a quote then it should be a valid attribute value
		// If the word starts with a ( then is should be a valid content fragment such as a list
		// For example, the following contains a list: 
		// <!ATTLIST myel ATTR (on|off) "on"
		// ( start a list 
		//   on -> basic word
		//  | -> token 
		//  off-> basic word
		//  ) -> token again

		String word = sb.toString().trim();
		// A word that is empty or all whitespace is rejected.
		if(word.length() < 1)
		{
			return false;
		}
		char first = word.charAt(0);
		if(first == '"' || first == '\'')
		{
			return check(attributeValueChecker_,word);
		}
		else if(first == '(')
		{
			// This is a content model
			return check(contentModelChecker_,word);
		}
		else if( first == '#')
		{
			// This is an attribute type keyword
			return ATTRIBUTE_TYPE_LOOKUP.containsKey(word.substring(1));
		}

		// Otherwise it should be the start of a name
		return Character.isLetterOrDigit(first);
	}




	/**
	 * Returns false either on a fatal error, which sets the expects message, or when the word ends
	 * before the checker reaches ACCEPT_STATE, which leaves the message alone.
	 */
	private boolean check(IAcceptor acceptor,String word)
	{
		acceptor.reset();
		for(int i = 0;i < word.length();i++)
		{
			acceptor.accept(word.charAt(i));
			if(acceptor.getState() == FATAL_ERROR_STATE)
			{
				expects_ = word + " is not a valid attribute datatype";
				return false;
			}
		}
		
		// The checker must have finished the whole word
		if(acceptor.getState() == ACCEPT_STATE)
		{
			return true;
		}
		return false;
	}
	
	public String getDatatype()
	{
		return this.getWord().toString().trim();
	}

}
