package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IAttributeInfo;

/**
 * A plain holder for an attribute as the attribute parser and the
 * incremental acceptors find it: name, value, declared type and default
 * value, its place in the parsed text and whether it was valid.
 */

public class AttributeInfo implements IAttributeInfo
{
    public String name;
    public String value;
    public String type;
    public String defaultValue;
    public int start;
    public int length;
    public boolean valid = true;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getType() {
        return type;
    }

    public boolean isFixed() {
        return "#FIXED".equals(defaultValue);
    }
}
