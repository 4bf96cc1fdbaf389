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
    private ArrayList nodes_;
    private NodePositionComparator nodeComparator_;
    private SourcePositionComparator sourceComparator_;
    public static long time;
    public static String id;
    
    public OrderedNodeList() {
        this.nodeComparator_ = new NodePositionComparator();
        this.sourceComparator_ = new SourcePositionComparator();
        this.nodes_ = new ArrayList(500);
    }
    
    public int size() {
        return this.nodes_.size();
    }
    
    public void remove(final INode node) {
        this.removeNode(node);
    }
    
    public void removeNode(final INode node) {
        this.nodes_.remove(node);
    }
    
    public void addNode(final INode node) {
        if (this.size() == 0) {
            this.addNode(node, 0);
        }
        else {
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
    
    protected void addNode(final INode node, final int n) {
        this.nodes_.add(n, node);
    }
    
    public INode nodeAtIndex(final int n) {
        if (this.nodes_.size() != 0 && n >= 0 && n < this.size()) {
            return (INode)this.nodes_.get(n);
        }
        return null;
    }
    
    public INode nodeAt(final int n, final int backwardOffset, final int forwardOffset) {
        if (this.size() == 0) {
            return null;
        }
        this.sourceComparator_.setForwardOffset(forwardOffset);
        this.sourceComparator_.setBackwardOffset(backwardOffset);
        final Integer obj = new Integer(n);
        final int[] find = this.find(this.sourceComparator_, obj);
        if (find[0] < 0) {
            return null;
        }
        INode nodeAtIndex = null;
        for (int i = find[1] - 1; i >= 0; --i) {
            nodeAtIndex = this.nodeAtIndex(i);
            if (this.sourceComparator_.compare(nodeAtIndex, obj) == 0) {
                find[1] = i;
            }
            else {
                nodeAtIndex = null;
                break;
            }
        }
        return this.nodeAtIndex(find[1]);
    }
    
    public INode nodeAt(final Class clazz, final int n, final int backwardOffset, final int forwardOffset) {
        if (this.size() == 0) {
            return null;
        }
        this.sourceComparator_.setForwardOffset(forwardOffset);
        this.sourceComparator_.setBackwardOffset(backwardOffset);
        final Integer obj = new Integer(n);
        final int[] find = this.find(this.sourceComparator_, obj);
        if (find[0] < 0) {
            return null;
        }
        INode nodeAtIndex = null;
        INode nodeAtIndex2 = null;
        for (int i = find[1]; i >= 0; --i) {
            nodeAtIndex = this.nodeAtIndex(i);
            if (this.sourceComparator_.compare(nodeAtIndex, obj) == 0) {
                if (clazz.isAssignableFrom(nodeAtIndex.getClass())) {
                    find[1] = i;
                    nodeAtIndex2 = nodeAtIndex;
                }
            }
            else {
                nodeAtIndex = null;
                break;
            }
        }
        return nodeAtIndex2;
    }
    
    // Returns {1, index} when a matching node is found, otherwise {-1, nearest index}.
    protected int[] find(final Comparator comparator, final Object o) {
        if (this.size() == 0) {
            return new int[] { -1, -1 };
        }
        return this.find(comparator, o, 0, this.size() - 1);
    }
    
    protected int[] find(final Comparator comparator, final Object o, final int n, final int n2) {
        final int n3 = n2 - n;
        if (n3 <= 1) {
            if (comparator.compare(this.nodeAtIndex(n), o) == 0) {
                return new int[] { 1, n };
            }
            if (comparator.compare(this.nodeAtIndex(n2), o) == 0) {
                return new int[] { 1, n2 };
            }
            if (comparator.compare(this.nodeAtIndex(n2), o) < 0) {
                return new int[] { -1, n2 };
            }
            return new int[] { -1, n };
        }
        else {
            final int n4 = n + n3 / 2;
            final int compare = comparator.compare(this.nodeAtIndex(n4), o);
            if (compare == 0) {
                return new int[] { 1, n4 };
            }
            if (compare > 0) {
                return this.find(comparator, o, n, n4);
            }
            return this.find(comparator, o, n4, n2);
        }
    }
    
    @Override
    public String getText(final int n, final int n2) {
        return null;
    }
    
    @Override
    public ISourceNode nodeAfter(final int n) {
        if (this.size() == 0) {
            return null;
        }
        this.sourceComparator_.reset();
        this.sourceComparator_.setForwardOffset(1);
        final int[] find = this.find(this.sourceComparator_, new Integer(n));
        if (find[0] == 1) {
            return (ISourceNode)this.nodeAtIndex(find[1]);
        }
        if (find[1] > this.size() - 1) {
            return null;
        }
        INode nodeAtIndex = null;
        for (int i = find[1]; i < this.size(); ++i) {
            final INode nodeAtIndex2 = this.nodeAtIndex(i);
            if (nodeAtIndex2.getStart() >= n) {
                nodeAtIndex = nodeAtIndex2;
                break;
            }
        }
        return (ISourceNode)nodeAtIndex;
    }
    
    @Override
    public ISourceNode nodeAt(final int n) {
        return (ISourceNode)this.nodeAt(n, 0, 0);
    }
    
    @Override
    public ISourceNode nodeBefore(final int n) {
        if (this.size() == 0) {
            return null;
        }
        this.sourceComparator_.reset();
        final int[] find = this.find(this.sourceComparator_, new Integer(n));
        INode nodeAtIndex = null;
        for (int i = find[1]; i >= 0; --i) {
            nodeAtIndex = this.nodeAtIndex(i);
            if (nodeAtIndex.getStart() + nodeAtIndex.getLength() <= n) {
                return (ISourceNode)nodeAtIndex;
            }
        }
        return null;
    }
    
    public void shiftNodes(final ISourceNode sourceNode, final int n) {
        if (this.size() == 0) {
            return;
        }
        final int start = sourceNode.getStart();
        final int[] find = this.find(this.nodeComparator_, sourceNode);
        INode nodeAtIndex = null;
        int i = find[1];
        while (i >= 0) {
            nodeAtIndex = this.nodeAtIndex(i);
            if (nodeAtIndex.getStart() > start) {
                --i;
            }
            else {
                nodeAtIndex = null;
                break;
            }
        }
        for (int j = i + 1; j < this.size(); ++j) {
            final INode nodeAtIndex2 = this.nodeAtIndex(j);
            nodeAtIndex2.setStart(nodeAtIndex2.getStart() + n);
        }
    }
    
    public void updateNodeLength(final ISourceNode sourceNode, final int n) {
        this.shiftNodes(sourceNode, n - sourceNode.getLength());
        sourceNode.setLength(n);
    }
    
    public boolean contains(final INode node) {
        if (this.find(this.nodeComparator_, node)[0] > 0) {
            return true;
        }
        return false;
    }
    
    public void clear() {
        this.nodes_.clear();
    }
    
    public SortedSet tailSet(final INode node) {
        final int[] find = this.find(this.nodeComparator_, node);
        if (find[0] == 1) {
            final int[] array = find;
            final int n = 1;
            ++array[n];
        }
        else if (this.nodeComparator_.compare(this.nodeAtIndex(find[1]), node) > 0) {
            find[1] = 0;
        }
        else {
            final int[] array2 = find;
            final int n2 = 1;
            ++array2[n2];
        }
        return new TreeSet(this.nodes_.subList(find[1], this.size()));
    }
    
    @Override
    public String toString() {
        String s = "{\n";
        for (int i = 0; i < this.size(); ++i) {
            s = String.valueOf(s) + "  (" + this.nodeAtIndex(i).getStart() + "," + this.nodeAtIndex(i).getLength() + ")" + this.nodeAtIndex(i) + "\n";
        }
        return String.valueOf(s) + "}";
    }
    
    public static void start(final String id) {
        OrderedNodeList.id = id;
        OrderedNodeList.time = System.currentTimeMillis();
    }
    
    public static void stop() {
        System.out.println(String.valueOf(OrderedNodeList.id) + " took " + (System.currentTimeMillis() - OrderedNodeList.time) / 1000.0 + " second(s)");
    }
    
    static {
        OrderedNodeList.time = 0L;
        OrderedNodeList.id = "";
    }
    
    class NodePositionComparator implements Comparator
    {
        @Override
        public int compare(final Object o, final Object obj) {
            if (obj == o) {
                return 0;
            }
            final INode node = (INode)o;
            int n = -1;
            if (obj instanceof ISourceNode) {
                n = node.getStart() - ((ISourceNode)obj).getStart();
                if (n == 0) {
                    if (((ISourceNode)obj).getLength() == node.getLength()) {
                        n = 0;
                    }
                    else {
                        n = node.getLength() - ((ISourceNode)obj).getLength();
                    }
                }
            }
            return n;
        }
    }
    
    class SourcePositionComparator implements Comparator
    {
        private int forwardOffset_;
        private int backwardOffset_;
        
        public void reset() {
            final int forwardOffset_ = 0;
            this.backwardOffset_ = forwardOffset_;
            this.forwardOffset_ = forwardOffset_;
        }
        
        @Override
        public int compare(final Object o, final Object o2) {
            final INode node = (INode)o;
            final Integer n = (Integer)o2;
            final int start = node.getStart();
            final int n2 = start + node.getLength();
            final int intValue = n;
            if (start <= intValue + this.backwardOffset_ && n2 > intValue - this.forwardOffset_) {
                return 0;
            }
            return start - (intValue + this.backwardOffset_);
        }
        
        public int getBackwardOffset() {
            return this.backwardOffset_;
        }
        
        public int getForwardOffset() {
            return this.forwardOffset_;
        }
        
        public void setBackwardOffset(final int backwardOffset_) {
            this.backwardOffset_ = backwardOffset_;
        }
        
        public void setForwardOffset(final int forwardOffset_) {
            this.forwardOffset_ = forwardOffset_;
        }
    }
}
