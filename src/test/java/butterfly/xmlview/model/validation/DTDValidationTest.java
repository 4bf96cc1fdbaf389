package butterfly.xmlview.model.validation;

import static org.junit.Assert.*;

import butterfly.xmlview.model.XmlDocument;
import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.validation.interfaces.IElementStructure;

import org.junit.Test;

public class DTDValidationTest {

    static final String DTD = "<!DOCTYPE book [\n"
        + "<!ELEMENT book (title, chapter+, appendix?)>\n"
        + "<!ELEMENT title (#PCDATA)>\n"
        + "<!ELEMENT chapter (#PCDATA)>\n"
        + "<!ELEMENT appendix (#PCDATA)>\n"
        + "]>\n";

    static String names(IElementStructure[] structures) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < structures.length; i++) {
            buffer.append(structures[i].getName()).append(" ");
        }
        return buffer.toString().trim();
    }

    @Test
    public void wrongChildIsFlagged() {
        XmlDocument doc = new XmlDocument(DTD + "<book><title/><appendix/><chapter/></book>");
        IElement book = (IElement) doc.getNode("/book");
        assertNull(book.childAt(0).getMarkers());
        assertEquals(1, book.childAt(1).getMarkers().length);
        assertTrue(book.childAt(1).getMarkers()[0].getMessage().indexOf("is not allowed here. Expected one of the following:(chapter)") > 0);
    }

    @Test
    public void contentAssistAtPositions() {
        XmlDocument doc = new XmlDocument(DTD + "<book><title/><chapter/></book>");
        IElement book = (IElement) doc.getNode("/book");
        IElementStructure structure = doc.getElementStructure(null, "book");
        assertEquals("title", names(structure.allowedElementsAt(book, 0)));
        assertEquals("chapter", names(structure.allowedElementsAt(book, 1)));
        assertEquals("appendix chapter", names(sorted(structure.allowedElementsAt(book, 2))));
    }

    static IElementStructure[] sorted(IElementStructure[] structures) {
        java.util.Arrays.sort(structures, new java.util.Comparator() {
            public int compare(Object a, Object b) {
                return ((IElementStructure) a).getName().compareTo(((IElementStructure) b).getName());
            }
        });
        return structures;
    }
}
