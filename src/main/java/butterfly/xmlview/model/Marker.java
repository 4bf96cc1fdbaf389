package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IMarker;

/**
 * A message attached to a node, identified by its type and id.
 */
public class Marker implements IMarker
{
	
	private String message_;
	
	private int id_;
	
	private int type_;
	
	/**
	 * A context-sensitive marker is dropped from a node whenever that node gets a new parent.
	 */
	private boolean contextSensitive_=true;
	
	public Marker(
		String message,
		int type,
		int id)
	{
		super();
		message_=message;
		id_=id;
		type_=type;
	}
	
	public Marker(
			String message,
			int type,
			int id,
			boolean contextSensitive)
		{
			this(message,type,id);
			contextSensitive_=contextSensitive;
		}

	/**
	 * Returns the message.
	 * @return String
	 */
	public String getMessage()
	{
		return message_;
	}

	/**
	 * Returns the type.
	 * @return int
	 */
	public int getType()
	{
		return type_;
	}

	/**
	 * Sets the id.
	 * @param id The id to set
	 */
	public void setId(int id)
	{
		this.id_=id;
	}

	/**
	 * Sets the message.
	 * @param message The message to set
	 */
	public void setMessage(String message)
	{
		this.message_=message;
	}

	
	
	public int getID()
	{
		return id_;
	}
	
	/**
	 * Only ID and type count. Node.removeMarker can therefore remove a stored marker when given a
	 * different instance with the same ID and type.
	 */
	public boolean equals(Object obj)
	{
		if(obj==null)
			return false;

		if(!(obj instanceof IMarker))
			return false;
		
		IMarker marker=(IMarker)obj;
		
		if(getID()==marker.getID() && getType()==marker.getType())
			return true;
		
		return false;
	
	
	}

	/**
	 * @return Returns the contextSensitive_.
	 */
	public boolean isContextSensitive()
	{
		return contextSensitive_;
	}
	/**
	 * @param contextSensitive The contextSensitive_ to set.
	 */
	public void setContextSensitive(boolean contextSensitive)
	{
		this.contextSensitive_=contextSensitive;
	}
}
