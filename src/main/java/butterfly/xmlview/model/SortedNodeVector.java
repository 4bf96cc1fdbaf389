package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.INode;

import java.util.Vector;

/**
 * A vector of nodes kept sorted by their natural order.
 */
public class SortedNodeVector
{
    /**
     * Sorted by INode.compareTo; nodes that compare equal keep no fixed order among themselves.
     * The search helpers use half-open ranges [lower, upper) and need lower < upper. Only
     * nodeAt(Class, ...) is synchronized.
     */
    private Vector nodes_;

    /**
     * Constructor.
     */
    public SortedNodeVector()
    {
        nodes_ = new Vector();
    }

    /**
     * Inserts a node into the list at its sorted position.
     * @param node
     */
    public void addNode(INode node)
    {
        if (size() == 0)
            nodes_.add(node);
        else
            binaryInsert(node, 0, size());
    }

    /**
     * Adds a node to the list at the specified index.
     * @param index
     * @param node
     */
    public void addNode(int index, INode node)
    {
        // Does not sort; the caller must pick an index that keeps the order.
        nodes_.add(index, node);
    }

    /**
     * Removes a node from the list.
     * @param node
     */
    public void removeNode(INode node)
    {
        // Removes the first node found equal to node by equals, which need not be the same
        // instance.
        int index = indexOfNode(node);
        if (index > -1)
            nodes_.removeElementAt(index);
    }
    /**
     * Returns the index of the matching node
     * @param node
     */
    public int indexOfNode(INode node)
    {
        if (size() < 1)
            return -1;
        int index = binaryFind(node, 0, size());
        // nodes of the same start and length do not order among themselves
        for (int i = index; i < size() && nodeAtIndex(i).getStart() == node.getStart(); i++)
            if (nodeAtIndex(i).equals(node))
                return i;
        // Also scan backward, because binaryFind may land in the middle of a run with equal
        // starts. Example: starts 3,3,3 and a hit at 1; the forward loop checks 1 and 2, this one
        // checks 0.
        for (int i = index - 1; i > -1 && nodeAtIndex(i).getStart() == node.getStart(); i--)
            if (nodeAtIndex(i).equals(node))
                return i;
        return -1;
    }

    /**
     * Performs a binary search for the insertion index of the node
     * @param node
     */
    public int find(INode node)
    {
        // Returns an insertion index in 0..size(), or -1 when empty.
        if (size() == 0)
            return -1;
        return binaryFind(node, 0, size());
    }

    /**
     * Does a binary search for the specified index
     * @param index
     * @param backwardOffset
     * @param forwardOffset
     */
    protected int find(int index, int backwardOffset, int forwardOffset)
    {
        if (size() == 0)
            return -1;
        return binaryFind(index, backwardOffset, forwardOffset, 0, size());
    }

    /**
     * Binary find the index within the specified offsets
     * @param index
     * @param backwardOffset
     * @param forwardOffset
     * @param lower
     * @param upper
     */
    protected int binaryFind(int index, int backwardOffset, int forwardOffset, int lower, int upper)
    {
        // A node is inside the window when start <= index + forwardOffset and end > index -
        // backwardOffset. At the last step, upper is returned when the node ends before the
        // window, else lower.
        if (lower == upper - 1)
        {
            INode node = nodeAtIndex(lower);
            int start = node.getStart();
            if (start > index + forwardOffset)
                return lower;
            if (start + node.getLength() <= index - backwardOffset)
                return upper;
            return lower;
        }
        else
        {
            int midpoint = lower + (upper - lower) / 2;
            INode node = nodeAtIndex(midpoint);
            int start = node.getStart();
            if (start > index + forwardOffset)
                return binaryFind(index, backwardOffset, forwardOffset, lower, midpoint);
            // A node starting exactly at index counts as a hit even if it ends there. Example: a
            // zero-length node at 5 is returned for index 5.
            if (start + node.getLength() <= index - backwardOffset && start != index)
                return binaryFind(index, backwardOffset, forwardOffset, midpoint, upper);
            return midpoint;
        }
    }

    /**
     * Binary find the node within the specified index range.
     * @param node
     * @param lower
     * @param upper
     */
    protected int binaryFind(INode node, int lower, int upper)
    {
        // Returns the first index whose node does not sort before node, or any equal node the
        // search lands on, which may not be the first of its run.
        if (lower == upper - 1)
        {
            if (nodeAtIndex(lower).compareTo(node) >= 0)
                return lower;
            else
                return upper;
        }
        else
        {
            int midpoint = lower + (upper - lower) / 2;
            int compare = nodeAtIndex(midpoint).compareTo(node);
            if (compare > 0)
                return binaryFind(node, lower, midpoint);
            else if (compare < 0)
                return binaryFind(node, midpoint, upper);
            else
                return midpoint;
        }
    }

    /**
     * Returns the node at the specified index and offsets
     * @param index
     * @param forwardOffset
     * @param backwardOffset
     */
    public INode nodeAt(int index, int forwardOffset, int backwardOffset)
    {
        // Find the highest index that is giving offsets, then find the
        // first node starting at this index that contains the specified index
        // with the supplied offsets
        int i = find(index, backwardOffset, forwardOffset);
        // Parameters come forward before backward, the reverse of find and of
        // OrderedNodeList.nodeAt. size() means every node ends before the window; -1 means the
        // vector is empty.
        if (i == size() || i == -1)
            return null;
        INode foundNode = nodeAtIndex(i);
        int start = foundNode.getStart();
        if (start > index + forwardOffset)
            return null;
        if (start + foundNode.getLength() <= index - backwardOffset)
            return null;
        // Walk back while earlier nodes still cover index or start at it, returning the
        // lowest-index such node.
        --i;
        INode node = foundNode;
        while (i > -1)
        {
            foundNode = nodeAtIndex(i);
            start = foundNode.getStart();
            if ((start + foundNode.getLength() <= index - backwardOffset || start > index
                    + forwardOffset)
                    && start != index)
                return node;
            else
                node = foundNode;
            --i;
        }
        return node;
    }

    /**
     * Returns the node of the specifed type at the speicified index and offsets.
     * @param type
     * @param index
     * @param forwardOffset
     * @param backwardOffset
     */
    public synchronized INode nodeAt(Class type, int index, int forwardOffset, int backwardOffset)
    {
        INode node = null;
        // Starts from the first node of the hit's start run and walks backward, returning the
        // first node of the type it meets.
        int i = indexOfNodeAt(index, forwardOffset, backwardOffset);
        if (i == -1 || i == size())
            return null;
        int start = -1;
        int end = -1;
        INode foundNode = null;
        while (i < size() && i > -1)
        {
            foundNode = nodeAtIndex(i);
            start = foundNode.getStart();
            if ((start + foundNode.getLength() <= index - backwardOffset || start > index
                    + forwardOffset)
                    && start != index)
            {
                break;
            }
            else
            {
                if (type.isAssignableFrom(foundNode.getClass()))
                {
                    node = foundNode;
                    break;
                }
            }
            --i;
        }
        return node;
    }

    /**
     * Returns the smallest index containing the specified index and offsets.
     * 
     * @param index
     * @param forwardOffset
     * @param backwardOffset
     */
    public int indexOfNodeAt(int index, int forwardOffset, int backwardOffset)
    {
        // Find the highest index that is giving offsets, then find the
        // first node starting at this index that contains the specified index
        // with the supplied offsets
        int i = find(index, backwardOffset, forwardOffset);
        if (i == size() || i == -1)
            return -1;
        INode node = null;
        INode foundNode = nodeAtIndex(i);
        int start = foundNode.getStart();
        if (start + foundNode.getLength() <= index - backwardOffset && start != index)
            return -1;
        node = foundNode;
        // Steps back only over nodes with the same start as the hit; earlier nodes that also cover
        // index are not included.
        while (i > 0)
        {
            --i;
            foundNode = nodeAtIndex(i);
            if (foundNode.getStart() != node.getStart())
            {
                ++i;
                break;
            }
            node = foundNode;
        }
        return i;
    }

    /**
     * Returns the node after the specified index.
     * @param index
     */
    public INode nodeAfter(int index)
    {
        int i = find(index + 1, 0, 0);
        if (i == size() || i == -1)
            return null;
        INode node = nodeAtIndex(i);
        // Moves to the lowest-index node that covers or starts at the found node's start.
        return nodeAtIndex(firstAt(i, node.getStart(), 0, 0));
    }

    /**
     * Returns the node before the specified index.
     * @param index
     */
    public INode nodeBefore(int index)
    {
        int i = find(index - 1, 0, 0);
        if (i == -1)
            return null;
        // size() means every node ends at or before index - 1, so the last node is the candidate.
        if (i == size())
        {
            // simply check the last node
            if (i == 0)
                return null;
            i--;
        }
        i = firstAt(i, nodeAtIndex(i).getStart(), 0, 0);
        INode node = nodeAtIndex(i);
        // The candidate must start before index; otherwise fall back to the node just before it,
        // moved to the lowest index covering its start.
        if (node.getStart() < index)
            return node;

        // go back and check if a node is before them
        if (i != 0)
            return nodeAtIndex(firstAt(i - 1, nodeAtIndex(i - 1).getStart(), 0, 0));
        return null;
    }

    /**
     * Returns the smallest index within the specified index and offsets.
     * @param i
     * @param index
     * @param forwardOffset
     * @param backwardOffset
     */
    public int firstAt(int i, int index, int forwardOffset, int backwardOffset)
    {
        // Returns -1 for an out-of-range i, or when the node at i ends at or before the position
        // without starting at it; otherwise walks back while nodes cover or start at the position.
        if (i == -1 || i == size())
            return -1;
        INode node = null;
        INode foundNode = nodeAtIndex(i);
        int start = foundNode.getStart();
        if (start + foundNode.getLength() <= index - backwardOffset && start != index)
            return -1;
        node = foundNode;
        for (int j = i; j > -1; --j)
        {
            foundNode = nodeAtIndex(j);
            start = foundNode.getStart();
            if ((start + foundNode.getLength() <= index - backwardOffset || start > index
                    + forwardOffset)
                    && start != index)
                break;
            node = foundNode;
            i = j;
        }
        return i;
    }

    /**
     * Inserts the node at the specified index.
     * @param node
     * @param lower
     * @param upper
     */
    protected void binaryInsert(INode node, int lower, int upper)
    {
        // Ties go in front: a node goes after lower only if lower sorts strictly before it, and an
        // equal midpoint gives up its slot, pushing the existing node right.
        if (lower == upper - 1)
        {
            if (nodeAtIndex(lower).compareTo(node) < 0)
                nodes_.add(upper, node);
            else
                nodes_.add(lower, node);
        }
        else
        {
            int midpoint = lower + (upper - lower) / 2;
            int compare = nodeAtIndex(midpoint).compareTo(node);
            if (compare > 0)
                binaryInsert(node, lower, midpoint);
            else if (compare < 0)
                binaryInsert(node, midpoint, upper);
            else
                nodes_.add(midpoint, node);
        }
    }

    /**
     * Returns the node at the specified index;
     * @param i
     */
    public INode nodeAtIndex(int i)
    {
        // Throws ArrayIndexOutOfBoundsException for an index outside 0..size()-1;
        // OrderedNodeList.nodeAtIndex returns null instead.
        return (INode) nodes_.elementAt(i);
    }

    /**
     * Returns true if the vector contains the specified node.
     * @param node
     */
    public boolean containsNode(INode node)
    {
        // first find the one node we have to search
        int start = indexOfNodeAt(node.getStart(), 0, 0);
        if (start > -1)
        {
            // Scans by equals from the first node at node's start to the end; earlier nodes are
            // not checked.
            if (nodes_.indexOf(node, start) > -1)
                return true;
        }
        return false;
    }

    /**
     * Returns the number of nodes in the vector.
     */
    public int size()
    {
        return nodes_.size();
    }

    /**
     * Clears the vector.
     */
    public void clear()
    {
        nodes_.clear();
    }

    /**
     * Testing.
     * @param args
     */
    public static void main(String[] args)
    {
        SortedNodeVector vector = new SortedNodeVector();
        double max = 50;
        double min = 0;
        int size = 100;
        for (int i = 0; i < size; ++i)
        {
            // Starts are 0 to 49 with length 1, so many nodes share a start and exercise the
            // equal-start runs.
            int start = (int) ((max - min) * Math.random() + min);
            ValueNode node = new ValueNode();
            node.setData("id:" + i);
            node.setStart(start);
            node.setLength(1);
            vector.addNode(node);
        }
        for (int i = 0; i < vector.size(); ++i)
        {
            INode n = vector.nodeAtIndex(i);
            System.out.println(i + " : " + vector.nodeAtIndex(i) + " start:"
                    + vector.nodeAtIndex(i).getStart() + " length:"
                    + vector.nodeAtIndex(i).getLength());
            INode nodeAfter = vector.nodeAfter(n.getStart());
            INode nodeBefore = vector.nodeBefore(n.getStart());
            // nodeAfter must start after n and nodeBefore before it; either violation prints test
            // failed.
            boolean nodeAfterFailed = nodeAfter != null && nodeAfter.getStart() <= n.getStart();
            boolean nodeBeforeFailed = nodeBefore != null && nodeBefore.getStart() >= n.getStart();
            int start = n.getStart();
            INode nodeAtI = null;
            int index = vector.indexOfNodeAt(start, 0, 0);
            if (index > -1)
                nodeAtI = vector.nodeAtIndex(index);
            System.out.println("node at (i) = " + nodeAtI);
            System.out.println("node at = " + vector.nodeAt(n.getStart(), 0, 0));
            System.out.println("node after=" + nodeAfter);
            System.out.println("node before=" + nodeBefore);
            System.out.println("contains=" + vector.containsNode(n));
            System.out.println("index of node=" + (i == vector.indexOfNode(n)));
            if (nodeAfterFailed || nodeBeforeFailed)
                System.out.println("test failed");
        }
        while (vector.size() > 0)
        {
            INode node = vector.nodeAtIndex(vector.size() / 2);
            vector.removeNode(node);
            System.out.println("removed=" + !vector.containsNode(node));
        }
        System.out.println("done");
    }

    /**
     * Returns the vector as an array. The runtime type of the array 
     * is that of the specified array. 
     * @param a
     */
    public Object[] toArray(Object[] a)
    {
        return nodes_.toArray(a);
    }
}
