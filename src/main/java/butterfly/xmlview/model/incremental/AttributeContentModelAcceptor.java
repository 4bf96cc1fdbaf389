package butterfly.xmlview.model.incremental;

import java.util.StringTokenizer;

/**
 * Checks the content model of an enumerated attribute type.
 */
public class AttributeContentModelAcceptor extends ContentModelAcceptor
{
	/**
	 * Tokens are split on spaces only, and a '|' must join each pair of names. "(yes | no)" and
	 * "(yes|no)" pass. "(a b)" fails because "b" does not start with '|'. "()" fails because
	 * nothing sets inGroup.
	 */
	protected boolean checkContentModel()
	{
		// Check the contents of the content model
		      String s = getContentModel();
			  
		      // Remove the ()s
		      if(s.startsWith("(") && s.endsWith(")"))
		      {
			      s = s.substring(1,s.length()-1);
		      }
			  
		      // An enumeration looks like (yes|no)
		      // Check the | characters between the space separated tokens
		      StringTokenizer st = new StringTokenizer(s," ",false);
		      boolean inGroup = false;
		      boolean fits = true;
			  String next = null;
			  while(st.hasMoreTokens())
			  {
				  next = st.nextToken();
				  if(inGroup)
				  {
				  	if(!next.startsWith("|"))
				  	{
					  	fits = false;
					  	break;
				  	}
				  	inGroup = !next.endsWith("|");
				  }
				  else
				  {
					  if(next.startsWith("|"))
					  {
						  fits = false;
						  break;
					  }
					  else
						  inGroup = !next.endsWith("|");
				  }
			  }
			  
		      // inGroup is false after a trailing '|', so "(yes |)" is rejected.
		      return fits && inGroup;
	}

}
