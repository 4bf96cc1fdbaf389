/*
 * Checks two node containers built from ValueNodes with a set start and length. The first test
 * shows that SortedNodeVector finds and removes the exact instance even when several nodes share
 * one span. The second shows that when OrderedNodeList grows a node, the nodes after it move by
 * the same amount.
 */
package butterfly.xmlview.model;

import static org.junit.Assert.*;

import org.junit.Test;

public class SortedNodeVectorTest {

    static ValueNode node(int start, int length) {
        ValueNode node = new ValueNode();
        node.setStart(start);
        node.setLength(length);
        return node;
    }

    @Test
    public void findsAndRemovesNodesOfSameSpan() {
        SortedNodeVector vector = new SortedNodeVector();
        ValueNode[] nodes = new ValueNode[6];
        for (int i = 0; i < nodes.length; i++) {
            // Indexes 0 to 2 get span (4, 1) and indexes 3 to 5 get (-1, -1), so each lookup must
            // pick one instance among three equal spans.
            nodes[i] = node(i < 3 ? 4 : -1, i < 3 ? 1 : -1);
            vector.addNode(nodes[i]);
        }
        vector.addNode(node(9, 2));
        for (int i = 0; i < nodes.length; i++) {
            assertSame(nodes[i], vector.nodeAtIndex(vector.indexOfNode(nodes[i])));
        }
        assertEquals(-1, vector.indexOfNode(node(20, 1)));
        for (int i = 0; i < nodes.length; i++) {
            vector.removeNode(nodes[i]);
        }
        // Removing all six leaves only the node at (9, 2).
        assertEquals(1, vector.size());
    }

    @Test
    public void orderedListShiftsTheNodesAfterAChangedOne() {
        OrderedNodeList list = new OrderedNodeList();
        ValueNode[] nodes = { node(0, 3), node(5, 3), node(10, 3) };
        for (int i = 0; i < nodes.length; i++) {
            list.addNode(nodes[i]);
        }
        list.updateNodeLength(nodes[1], 4);
        list.updateNodeLength(nodes[2], 4);
        assertEquals(0, nodes[0].getStart());
        // Growing nodes[1] from 3 to 4 moves nodes[2] from 10 to 11. Growing nodes[2] itself then
        // changes only its length, and nodes[0], which lies before both, stays at 0.
        assertEquals(11, nodes[2].getStart());
        assertEquals(4, nodes[2].getLength());
    }
}
