/*
 * Keeps a document's nodes in one list sorted by source start, then by length, and answers
 * position queries against it: which node covers an offset, which comes before or after one, and
 * which nodes follow a given node. Insertion, lookup and shifting all go through one binary
 * search, find, driven by one of two comparators: NodePositionComparator orders node against node,
 * while SourcePositionComparator tests a node against an integer offset widened by two adjustable
 * margins. The margins live in the shared sourceComparator_ instance, so each offset query sets or
 * resets them before searching. shiftNodes and updateNodeLength move the starts of later nodes
 * after an edit.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IModelToSourceMapping;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.ISourceNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

public class OrderedNodeList implements IModelToSourceMapping
{
    /**
     * Sorted ascending by start, and by length where starts tie; every search below relies on that
     * order, so nodes must go in through addNode(INode) rather than the index overload.
     */
    private ArrayList nodes_;
    private NodePositionComparator nodeComparator_;
    /**
     * Shared by every offset query; its two margins persist between calls, which is why nodeAt
     * sets both and nodeAfter and nodeBefore reset them first.
     */
    private SourcePositionComparator sourceComparator_;
    /**
     * Static, so one timer and label are shared by all instances; start sets them and stop reports
     * the time since the latest start.
     */
    public static long time = 0L;
    public static String id = "";
    
    public OrderedNodeList() {
        this.nodeComparator_ = new NodePositionComparator();
        this.sourceComparator_ = new SourcePositionComparator();
        // 500 is only the starting capacity; the list grows past it.
        this.nodes_ = new ArrayList(500);
    }
    
    public int size() {
        return this.nodes_.size();
    }
    
    public void remove(final INode node) {
        this.removeNode(node);
    }
    
    public void removeNode(final INode node) {
        // ArrayList.remove matches with equals in a linear scan and drops only the first
        // occurrence; an absent node leaves the list unchanged.
        this.nodes_.remove(node);
    }
    
    public void addNode(final INode node) {
        if (this.size() == 0) {
            this.addNode(node, 0);
        }
        else {
            // find gives the nearest index when no equal node exists. Example with starts 0, 10,
            // 20 and a new node at 15: the search ends on index 1, node 1 compares below the new
            // node, so it goes in at 2. An equal node yields its own index and the new one is
            // placed before it.
            final int[] insert = this.find(this.nodeComparator_, node);
            if (insert[1] == this.size()) {
                this.addNode(node, this.size());
            }
            else if (this.nodeComparator_.compare(this.nodeAtIndex(insert[1]), node) >= 0) {
                this.addNode(node, insert[1]);
            }
            else {
                this.addNode(node, insert[1] + 1);
            }
        }
    }
    
    protected void addNode(final INode node, final int index) {
        this.nodes_.add(index, node);
    }
    
    public INode nodeAtIndex(final int index) {
        // Out-of-range indexes, including -1 from an empty find, give null instead of an
        // exception.
        if (this.nodes_.size() != 0 && index >= 0 && index < this.size()) {
            return (INode)this.nodes_.get(index);
        }
        return null;
    }
    
    public INode nodeAt(final int offset, final int backwardOffset, final int forwardOffset) {
        if (this.size() == 0) {
            return null;
        }
        // Both margins are set on every call because the comparator keeps the values from the
        // previous query.
        this.sourceComparator_.setForwardOffset(forwardOffset);
        this.sourceComparator_.setBackwardOffset(backwardOffset);
        final Integer position = new Integer(offset);
        final int[] found = this.find(this.sourceComparator_, position);
        if (found[0] < 0) {
            return null;
        }
        // The search can land anywhere among matching nodes; this walks left only while the
        // adjacent node also matches and stops at the first that does not, returning the leftmost
        // node of that contiguous run.
        for (int i = found[1] - 1; i >= 0; --i) {
            if (this.sourceComparator_.compare(this.nodeAtIndex(i), position) == 0) {
                found[1] = i;
            }
            else {
                break;
            }
        }
        return this.nodeAtIndex(found[1]);
    }
    
    public INode nodeAt(final Class clazz, final int offset, final int backwardOffset, final int forwardOffset) {
        if (this.size() == 0) {
            return null;
        }
        this.sourceComparator_.setForwardOffset(forwardOffset);
        this.sourceComparator_.setBackwardOffset(backwardOffset);
        final Integer position = new Integer(offset);
        final int[] found = this.find(this.sourceComparator_, position);
        if (found[0] < 0) {
            return null;
        }
        INode match = null;
        // Unlike the untyped nodeAt, this walk includes the found index and keeps overwriting
        // match, so the leftmost node of the requested class (or a subclass) in the contiguous
        // matching run ending there wins; nodes after the found index are not examined.
        for (int i = found[1]; i >= 0; --i) {
            final INode node = this.nodeAtIndex(i);
            if (this.sourceComparator_.compare(node, position) == 0) {
                if (clazz.isAssignableFrom(node.getClass())) {
                    found[1] = i;
                    match = node;
                }
            }
            else {
                break;
            }
        }
        return match;
    }
    
    // Returns {1, index} when a matching node is found, otherwise {-1, nearest index}.
    protected int[] find(final Comparator comparator, final Object o) {
        // The second value is -1 here; callers that index with it get null from nodeAtIndex.
        if (this.size() == 0) {
            return new int[] { -1, -1 };
        }
        return this.find(comparator, o, 0, this.size() - 1);
    }
    
    protected int[] find(final Comparator comparator, final Object o, final int lower, final int upper) {
        final int span = upper - lower;
        // lower and upper are inclusive and the middle element stays in the range passed down, so
        // the span shrinks until one or two candidates remain.
        if (span <= 1) {
            if (comparator.compare(this.nodeAtIndex(lower), o) == 0) {
                return new int[] { 1, lower };
            }
            if (comparator.compare(this.nodeAtIndex(upper), o) == 0) {
                return new int[] { 1, upper };
            }
            // Without a match, the second value is upper when o sorts after it, else lower;
            // callers compare the element there against o to decide which side to use.
            if (comparator.compare(this.nodeAtIndex(upper), o) < 0) {
                return new int[] { -1, upper };
            }
            return new int[] { -1, lower };
        }
        else {
            // For lower 0 and upper 9, middle is 4, and both halves keep that element.
            final int middle = lower + span / 2;
            final int compare = comparator.compare(this.nodeAtIndex(middle), o);
            if (compare == 0) {
                return new int[] { 1, middle };
            }
            if (compare > 0) {
                return this.find(comparator, o, lower, middle);
            }
            return this.find(comparator, o, middle, upper);
        }
    }
    
    public String getText(final int start, final int length) {
        // Always returns null; the list holds no source text.
        return null;
    }
    
    public ISourceNode nodeAfter(final int offset) {
        if (this.size() == 0) {
            return null;
        }
        // reset clears margins left by an earlier nodeAt, then a forward margin of 1 lets a node
        // ending exactly at offset count as a hit. Example: node (10,5) at offset 15 gives end 15
        // > 14, so that node is returned.
        this.sourceComparator_.reset();
        this.sourceComparator_.setForwardOffset(1);
        final int[] found = this.find(this.sourceComparator_, new Integer(offset));
        if (found[0] == 1) {
            return (ISourceNode)this.nodeAtIndex(found[1]);
        }
        if (found[1] > this.size() - 1) {
            return null;
        }
        INode after = null;
        // Otherwise scan right from the nearest index for the first node starting at or after
        // offset; null if none does.
        for (int i = found[1]; i < this.size(); ++i) {
            final INode node = this.nodeAtIndex(i);
            if (node.getStart() >= offset) {
                after = node;
                break;
            }
        }
        return (ISourceNode)after;
    }
    
    public ISourceNode nodeAt(final int offset) {
        return (ISourceNode)this.nodeAt(offset, 0, 0);
    }
    
    public ISourceNode nodeBefore(final int offset) {
        if (this.size() == 0) {
            return null;
        }
        this.sourceComparator_.reset();
        // With margins zeroed the search seeks a node covering offset; scanning back from there
        // returns the first node ending at or before offset. For nodes (0,5) and (5,3) and offset
        // 6, the covering (5,3) is skipped and (0,5) is returned.
        final int[] found = this.find(this.sourceComparator_, new Integer(offset));
        for (int i = found[1]; i >= 0; --i) {
            final INode node = this.nodeAtIndex(i);
            if (node.getStart() + node.getLength() <= offset) {
                return (ISourceNode)node;
            }
        }
        return null;
    }
    
    public void shiftNodes(final ISourceNode sourceNode, final int delta) {
        if (this.size() == 0) {
            return;
        }
        // The node itself and every node before it keep their starts.
        final int start = sourceNode.getStart();
        final int[] found = this.find(this.nodeComparator_, sourceNode);
        int i = found[1];
        // Step back past nodes that start after sourceNode, so i ends on the last node starting at
        // or before it.
        while (i >= 0) {
            if (this.nodeAtIndex(i).getStart() > start) {
                --i;
            }
            else {
                break;
            }
        }
        // Every node after i moves by delta, including longer ones sharing sourceNode's start;
        // enclosing nodes keep their length. Example: starts 0, 5, 12, 20 with sourceNode at 5 and
        // delta 2 become 0, 5, 14, 22.
        for (int j = i + 1; j < this.size(); ++j) {
            final INode node = this.nodeAtIndex(j);
            node.setStart(node.getStart() + delta);
        }
    }
    
    public void updateNodeLength(final ISourceNode sourceNode, final int length) {
        // The shift runs before setLength because the search inside shiftNodes compares lengths
        // while the list is still sorted by the old one; delta is new minus old length, so
        // shrinking shifts backward.
        this.shiftNodes(sourceNode, length - sourceNode.getLength());
        sourceNode.setLength(length);
    }
    
    public boolean contains(final INode node) {
        // find hits for the same object or any node with equal start and length, so a different
        // node with the same span also counts as contained.
        if (this.find(this.nodeComparator_, node)[0] > 0) {
            return true;
        }
        return false;
    }
    
    public void clear() {
        this.nodes_.clear();
    }
    
    public SortedSet tailSet(final INode node) {
        final int[] found = this.find(this.nodeComparator_, node);
        // A hit starts one past the matched node, excluding it.
        if (found[0] == 1) {
            ++found[1];
        }
        else if (this.nodeComparator_.compare(this.nodeAtIndex(found[1]), node) > 0) {
            found[1] = 0;
        }
        else {
            ++found[1];
        }
        // TreeSet sorts by the nodes' natural ordering, not nodeComparator_, keeps one of any
        // nodes whose compareTo returns 0, and is a copy unaffected by later list changes.
        return new TreeSet(this.nodes_.subList(found[1], this.size()));
    }
    
    public String toString() {
        String s = "{\n";
        for (int i = 0; i < this.size(); ++i) {
            // One line per node: (start,length) then the node's own toString.
            s = s + "  (" + this.nodeAtIndex(i).getStart() + "," + this.nodeAtIndex(i).getLength() + ")" + this.nodeAtIndex(i) + "\n";
        }
        return s + "}";
    }
    
    public static void start(final String id) {
        OrderedNodeList.id = id;
        OrderedNodeList.time = System.currentTimeMillis();
    }
    
    public static void stop() {
        // Elapsed milliseconds over 1000.0 give fractional seconds; without a prior start, time is
        // 0 and the whole clock value is printed.
        System.out.println(OrderedNodeList.id + " took " + (System.currentTimeMillis() - OrderedNodeList.time) / 1000.0 + " second(s)");
    }
    
    /**
     * Orders by start, then length, so shorter nodes come first at a shared start. Only the same
     * object or an ISourceNode with equal start and length compares 0; a second argument that is
     * not an ISourceNode always gives -1.
     */
    class NodePositionComparator implements Comparator
    {
        public int compare(final Object o, final Object obj) {
            if (obj == o) {
                return 0;
            }
            final INode node = (INode)o;
            int result = -1;
            if (obj instanceof ISourceNode) {
                result = node.getStart() - ((ISourceNode)obj).getStart();
                if (result == 0) {
                    if (((ISourceNode)obj).getLength() == node.getLength()) {
                        result = 0;
                    }
                    else {
                        result = node.getLength() - ((ISourceNode)obj).getLength();
                    }
                }
            }
            return result;
        }
    }
    
    /**
     * Compares a node, passed first, with an Integer offset: 0 when start <= offset +
     * backwardOffset_ and end > offset - forwardOffset_, else start minus (offset +
     * backwardOffset_). With zero margins, node (10,5) matches offsets 10 to 14, offset 15 gives
     * -5 and offset 8 gives 2.
     */
    class SourcePositionComparator implements Comparator
    {
        private int forwardOffset_;
        private int backwardOffset_;
        
        public void reset() {
            this.backwardOffset_ = 0;
            this.forwardOffset_ = 0;
        }
        
        public int compare(final Object o, final Object position) {
            final INode node = (INode)o;
            final int offset = ((Integer)position).intValue();
            final int start = node.getStart();
            final int end = start + node.getLength();
            if (start <= offset + this.backwardOffset_ && end > offset - this.forwardOffset_) {
                return 0;
            }
            return start - (offset + this.backwardOffset_);
        }
        
        public int getBackwardOffset() {
            return this.backwardOffset_;
        }
        
        public int getForwardOffset() {
            return this.forwardOffset_;
        }
        
        public void setBackwardOffset(final int backwardOffset) {
            this.backwardOffset_ = backwardOffset;
        }
        
        public void setForwardOffset(final int forwardOffset) {
            this.forwardOffset_ = forwardOffset;
        }
    }
}
