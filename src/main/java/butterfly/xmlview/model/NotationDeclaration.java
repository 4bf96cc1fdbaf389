/*
 * Holds the name, identifier type, identifier and helper of a DTD notation declaration and writes
 * them as a <!NOTATION ...> string; createNode copies the four fields into a new instance.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.INode;

public class NotationDeclaration extends DTDNode
{
	public NotationDeclaration(String name,String identifierType,String identifier,String helper)
	{
		super();
		name_=name;
		identifierType_=identifierType;
		identifier_=identifier;
		helper_=helper;
	}

	public String getHelper()
	{
		return helper_;
	}

	public String getIdentifier()
	{
		return identifier_;
	}

	public String getIdentifierType()
	{
		return identifierType_;
	}

	public String getName()
	{
		return name_;
	}


	public void setHelper(String string)
	{
		helper_=string;
	}

	public void setIdentifier(String string)
	{
		identifier_=string;
	}

	public void setIdentifierType(String string)
	{
		identifierType_=string;
	}

	public void setName(String string)
	{
		name_=string;
	}


	public String toString()
	{
		return toXml();
	}

	public String toXml()
	{
		// Name and identifier type are always written, while the identifier and helper appear only
		// when non-null. Name "gif", type "PUBLIC", identifier "img" and no helper give <!NOTATION
		// gif PUBLIC "img">.
		return "<!NOTATION "+getName()+" "+getIdentifierType()
			+(getIdentifier()!=null ? " \""+getIdentifier()+"\"" : "")
			+(getHelper()!=null ? " \""+getHelper()+"\"" : "")+">";
	}
	
	private String name_;
	
	private String identifierType_;
	
	private String identifier_;
	
	private String helper_;

	/**
	 * @see butterfly.xmlview.model.Node#createNode()
	 */
	protected INode createNode()
	{
		return new NotationDeclaration(
			this.getName(),
			this.getIdentifierType(),
			this.getIdentifier(),
			this.getHelper());		
	}
}
