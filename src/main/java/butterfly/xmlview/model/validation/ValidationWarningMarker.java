/*
 * Warning marker for a node validation error, showing that error's message under a fixed marker
 * identifier.
 */
package butterfly.xmlview.model.validation;

import butterfly.xmlview.model.Marker;
import butterfly.xmlview.model.interfaces.IMarker;
import butterfly.xmlview.model.validation.interfaces.INodeValidationError;

public class ValidationWarningMarker extends Marker
{
	private INodeValidationError error_;
	public static final int ID = -1010101;
	public ValidationWarningMarker(INodeValidationError error)
	{
		super(error.getErrorMessage(), IMarker.WARNING_MARKER, ID);
		error_ = error;
	}
	public INodeValidationError getError()
	{
		return error_;
	}
	public void setError(INodeValidationError error)
	{
		error_ = error;
	}
	/**
	 * Two markers are equal only when the base Marker comparison holds and both refer to the very
	 * same error object, compared by identity rather than by equals.
	 */
	public boolean equals(Object other)
	{
		boolean error = false;
		if(other instanceof ValidationWarningMarker)
		{
			error = (((ValidationWarningMarker)other).getError() == error_);
		}
		return super.equals(other) && error;
	}
}
