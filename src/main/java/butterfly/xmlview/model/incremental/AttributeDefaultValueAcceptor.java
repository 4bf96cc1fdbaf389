package butterfly.xmlview.model.incremental;

/**
 *
 * Matches the following:
 * <LI> "value"
 * <LI> #FIXED
 * <LI> #IMPLIED
 * <LI> #REQUIRED
 * 
 * It does not complain about illegal characters in the word
 * 
 */
public class AttributeDefaultValueAcceptor extends WordAcceptor
{
	/**
	 * Creates: Constructor for AttributeDefaultValueAcceptor.
	 */
	public AttributeDefaultValueAcceptor()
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
		return "the default value of the attribute";
	}

	protected boolean checkChar(char c)
	{
		// Any character is allowed; only the finished word is judged.
		return true;
	}

	
	protected boolean acceptableWord(StringBuffer sb)
	{
		// It should be at least 2 characters likes ""
		if(sb.toString().trim().length() < 2)
		{
			return false;
		}
		
		// It should be quoted or one of the # keywords
		String s =sb.toString().trim();
		// Only double quotes count, so '\'on\'' is rejected, and "\"a" fails because it does not
		// end with a quote.
		if((s.startsWith("\"") && s.endsWith("\"")))
		{
			return true;
		}
		else if(s.equals("#FIXED") || s.equals("#IMPLIED") || s.equals("#REQUIRED"))
		{
			return true;	
		}
		return false;
	}
	
	public String getValue()
	{
		// Returned untrimmed and with quotes.
		return this.getWord().toString();
	}
}
