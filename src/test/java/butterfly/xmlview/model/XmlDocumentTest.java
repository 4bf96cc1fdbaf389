package butterfly.xmlview.model;

import static org.junit.Assert.*;

import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.interfaces.INode;

import org.junit.Test;

public class XmlDocumentTest {

    @Test
    public void loadsTextIntoTree() {
        String xml = "<a x=\"1\"><b>hi</b><!--c--></a>";
        XmlDocument doc = new XmlDocument(xml);
        IElement a = (IElement) doc.getRoot().childAt(0);
        assertEquals("a", a.getName());
        assertEquals("1", a.getAttribute("x").getData());
        INode b = a.childAt(0);
        assertEquals(xml.indexOf("<b>"), b.getStart());
        assertEquals("hi", b.childAt(0).toString());
        assertTrue(a.childAt(1) instanceof Comment);
    }
}
