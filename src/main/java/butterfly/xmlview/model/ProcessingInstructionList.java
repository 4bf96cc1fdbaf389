package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IProcessingInstruction;

import java.util.Vector;

/**
 * An ordered collection of processing instructions
 */
public class ProcessingInstructionList
{
    private Vector data_;

    /**
     * Constructor.
     */
    public ProcessingInstructionList()
    {
        data_ = new Vector();
    }

    /**
     * Adds a processing instruction to the list at the specified index
     * @param index
     * @param instruction
     */
    public void addProcessingInstruction(int index, IProcessingInstruction instruction)
    {
        // index must be between 0 and size(); otherwise Vector throws
        // ArrayIndexOutOfBoundsException.
        data_.add(index, instruction);
    }

    /**
     * Adds a processing instruction to the end of the list.
     * @param instruction
     */
    public void addProcessingInstruction(IProcessingInstruction instruction)
    {
        addProcessingInstruction(data_.size(), instruction);
    }

    /**
     * Returns the processing instruction at the specified location.
     * @param index
     */
    public IProcessingInstruction processingInstructionAt(int index)
    {
        // Elements must be ProcessingInstruction instances; any other IProcessingInstruction fails
        // this cast with ClassCastException.
        return (ProcessingInstruction) data_.elementAt(index);
    }

    /**
     * Removes the processing instruction.
     * @param instruction
     */
    public void removeProcessingInstruction(IProcessingInstruction instruction)
    {
        // Removes the first element equal to instruction; does nothing if none is.
        data_.removeElement(instruction);
    }

    /**
     * Removes the processing instruction at the specified index.
     * @param index
     */
    public void removeProcessingInstructionAt(int index)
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
}
