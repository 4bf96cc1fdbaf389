/*
 * Holds the parts of a DTD entity declaration and writes them back as an <!ENTITY ...> string;
 * createNode copies the fields into a new declaration without children.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.INode;

public class EntityDeclaration extends DTDNode
{
	public String getCharCode()
	{
		return charCode_;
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

	public boolean isParameterEntity()
	{
		return parameterEntity_;
	}

	public void setCharCode(String string)
	{
		charCode_=string;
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

	public void setParameterEntity(boolean b)
	{
		parameterEntity_=b;
	}


	/**
	 * Each optional part is written only when non-null, in this order: parameter mark, name,
	 * quoted character value, identifier type, quoted identifier, quoted helper. For name "e",
	 * identifier type "SYSTEM" and identifier "a.dtd" the result is <!ENTITY e SYSTEM "a.dtd">.
	 */
	public String toXml()
	{
		String ret="<!ENTITY ";
		if(isParameterEntity())
			ret+="% ";
		ret+=getName()+" ";
		if(getCharCode()!=null)
			ret+="\""+getCharCode()+"\"";
		if(getIdentifierType()!=null)
			ret+=getIdentifierType()+" ";
		if(getIdentifier()!=null)
			ret+="\""+getIdentifier()+"\"";
		if(getHelper()!=null)
			ret+=" \""+getHelper()+"\"";
		return ret+">";
	}

	public String toString()
	{
		return toXml();
	}

	private String name_;
	private String charCode_;
	private String identifier_;
	private String identifierType_;
	private boolean parameterEntity_;
	private String helper_;

	/**
	 * @see butterfly.xmlview.model.Node#createNode()
	 */
	protected INode createNode()
	{
		// Copies only the six declaration fields; the start and length of the new node stay at
		// their defaults.
		EntityDeclaration ret=new EntityDeclaration();

		ret.setIdentifier(this.getIdentifier());
		ret.setIdentifierType(this.getIdentifierType());
		ret.setHelper(this.getHelper());
		ret.setName(this.getName());
		ret.setParameterEntity(this.isParameterEntity());
		ret.setCharCode(this.getCharCode());

		return ret;
	}

}
