package butterfly.xmlview.model;

import java.util.Vector;

/**
 * An ordered collection of strings.
 */
public class StringList
{
    private Vector data_;

    /**
     * Constructor.
     */
    public StringList()
    {
        data_ = new Vector();
    }

    /**
     * Adds the string to the list at the specified index.
     * @param index
     * @param string
     */
    public void addString(int index, String string)
    {
        // index must be between 0 and size(); otherwise Vector throws
        // ArrayIndexOutOfBoundsException.
        data_.add(index, string);
    }

    /**
     * Adds the string to the end of the list.
     * @param string
     */
    public void addString(String string)
    {
        addString(data_.size(), string);
    }

    /**
     * Removes the string from the list.
     * @param string
     */
    public void removeString(String string)
    {
        // Removes only the first equal string; does nothing if none matches.
        data_.removeElement(string);
    }

    /**
     * Removes the string at the specified index.
     * @param index
     */
    public void removeStringAt(int index)
    {
        data_.removeElementAt(index);
    }

    /**
     * Returns the size of the list.
     */
    public int size()
    {
        return data_.size();
    }

    /**
     * Returns the string at the specified index.
     * @param index
     */
    public String stringAt(int index)
    {
        // Throws ArrayIndexOutOfBoundsException for an index outside 0..size()-1.
        return (String) data_.elementAt(index);
    }
}
