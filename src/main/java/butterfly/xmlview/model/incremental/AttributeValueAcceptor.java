package butterfly.xmlview.model.incremental;

/**
 *
 * This class accepts an attribute value in an attribute list.
 * The rules are that it must start with either ' or " as the
 * first character. Then accept everything except the character
 * chosen in the first step.
 * 
 */
public class AttributeValueAcceptor extends WordAcceptor
{
	boolean singleQuotes_ = false;
	boolean valueStarted_ = false;
	/**
	 * Class Constructor:
	 * 
	 */
	public AttributeValueAcceptor()
	{
		super();
	}

	/** 
	 * Method expects.
	 * @return String
	 * @see butterfly.xmlview.model.interfaces.IAcceptor#expects()
	 */
	public String expects()
	{
		return "\"\"";
	}

	protected boolean checkChar(char c)
	{
		
		// Whitespace before the opening quote is accepted without starting the value.
		if(!valueStarted_)
		{
			if(c != '\'' && c != '"' && !Character.isWhitespace(c))
			{
				// The value must start with a quote
				return false;
			}
			if(c == '\'')
			{
				singleQuotes_ = true;
			}
			if(!Character.isWhitespace(c))
			{
				valueStarted_ = true;
			}
				
		}
		else
		{
			// Only the quote that opened the value closes it, so the other kind may appear inside,
			// e.g. "it's".
			if((c == '\'' && singleQuotes_) || (c == '"' && !singleQuotes_))
			{
				// The closing quote finishes the value
				setState(ACCEPT_STATE);
			}
			else
			{
				// Keep on accepting characters so long as they are not
				// a reserved character.
				if(this.isReservedCharacter(c))
				{
					return false;
				}
			}
		}
		return true;
	}

	protected boolean acceptableWord(StringBuffer sb)
	{
		
		String rule = "\"";
		if(singleQuotes_)
		{
			rule = "'";
		}
		String s = sb.toString().trim();
		// The length check stops a single quote character from satisfying both the start and end
		// test.
		if(s.startsWith(rule) && s.endsWith(rule) && s.length() > 1)
		{
			return true;	
		}
		else
		{
			return false;
		}
		 
	}
	
    public String getValue()
    {
        // Strips the quotes, so "\"abc\"" gives "abc". Returns null when fewer than two characters
        // were read.
        if(getWord().length() < 2)
            return null;
        String s = getWord().toString().trim();
        return s.substring(1,s.length() - 1);
    }
    
    public void reset()
    {
        // Cleared so the next value may use the other quote style.
        singleQuotes_ = false;
        valueStarted_ = false;
        super.reset();
    }
}
