/*
 * Binds one named property of any object to an editor by reflection. getValue calls the getter
 * built from getterPrefix_ plus propertyName_, and handleEdit calls the matching setter with a
 * single String. Description text falls back to the label text, and an editable flag gates writes.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IEditInfo;

import java.lang.reflect.Method;

import javax.swing.JComponent;

public class EditInfo implements IEditInfo {

	private Object target_;
	/**
	 * Prefixes are joined to propertyName_ with no case change. So property Name gives getName and
	 * setName, while name would look for getname.
	 */
	private String setterPrefix_ = "set";
	private String getterPrefix_ = "get";
	private String propertyName_;
	private String labelDescription_;
	private String description_;
	private boolean editable_ = true;
	private JComponent editingComponent_;
	
	/**
	 * Constructor for EditInfo.
	 */
	public EditInfo(Object target) {
		super();
		target_ = target;
	}

	public EditInfo(Object target, String propName) {
		super();
		target_ = target;
		propertyName_ = propName;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IEditInfo#getDescription()
	 */
	public String getDescription() {
		// A null description falls back to the label description, which may itself be null.
		if(description_ != null){
			return description_;
		}else{
			return getLabelDescription();
		}
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IEditInfo#getGetterPrefix()
	 */
	public String getGetterPrefix() {
		return getterPrefix_;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IEditInfo#getLabelDescription()
	 */
	public String getLabelDescription() {
		return labelDescription_;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IEditInfo#getPropertyName()
	 */
	public String getPropertyName() {
		return propertyName_;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IEditInfo#getSetterPrefix()
	 */
	public String getSetterPrefix() {
		return setterPrefix_;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IEditInfo#getTarget()
	 */
	public Object getTarget() {
		return target_;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IEditInfo#getValue()
	 */
	public String getValue() {
		try{
			// A null parameter-type array is treated as no parameters. The result is cast to
			// String, so a getter of another type, a missing method or a null target all land in
			// the catch, print the stack trace and return null.
			Method m = target_.getClass().getMethod(getterPrefix_+propertyName_, null);
			Object[] args = new Object[0];
			return (String)m.invoke(target_, args);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IEditInfo#handleEdit(String)
	 */
	public boolean handleEdit(String value) {
		if(editable_){
			try{
				//assume that the getter return value is a String,
				// so the setter will be a string
				Method m = target_.getClass().getMethod(setterPrefix_+propertyName_, 
							new Class[]{String.class});
				Object[] args = new Object[]{value};
				m.invoke(target_, args);
				return true;
			}catch(Exception ex){
				//the edit could not be applied
			}
		}
		// Reached when the property is not editable or when the reflective call failed for any
		// reason, including an exception thrown inside the setter.
		return false;
	}
	
	/**
	 * @see butterfly.xmlview.model.interfaces.IEditInfo#isEditable()
	 */
	public boolean isEditable() {
		return editable_;
	}
	/**
	 * @see butterfly.xmlview.model.interfaces.IEditInfo#setDescription(String)
	 */
	public void setDescription(String description) {
		description_ = description;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IEditInfo#setEditable(boolean)
	 */
	public void setEditable(boolean editable) {
		editable_ = editable;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IEditInfo#setGetterPrefix(String)
	 */
	public void setGetterPrefix(String getterPrefix) {
		getterPrefix_ = getterPrefix;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IEditInfo#setLabelDescription(String)
	 */
	public void setLabelDescription(String labelDescription) {
		labelDescription_ = labelDescription;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IEditInfo#setPropertyName(String)
	 */
	public void setPropertyName(String propertyName) {
		propertyName_ = propertyName;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IEditInfo#setSetterPrefix(String)
	 */
	public void setSetterPrefix(String setterPrefix) {
		setterPrefix_ = setterPrefix;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IEditInfo#setTarget(Object)
	 */
	public void setTarget(Object target) {
		target_ = target;
	}
}
