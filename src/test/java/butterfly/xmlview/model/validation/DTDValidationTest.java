/*
 * Validates documents against the shared internal DTD and against an external DTD loaded through
 * FileSystemHelper. It checks marker messages on the node that is wrong, content assist from
 * allowedElementsAt at each child index, and default content. It also covers typed edits that
 * clear or add markers, and structures built straight from DTD text. The names and message helpers
 * are reused by the schema tests.
 */
package butterfly.xmlview.model.validation;

import static org.junit.Assert.*;

import butterfly.xmlview.model.XmlDocument;
import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.validation.interfaces.IElementStructure;
import butterfly.xmlview.util.FileSystem;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

import org.apache.xerces.xni.parser.XMLInputSource;
import org.junit.Test;

public class DTDValidationTest {

    /**
     * book is a sequence with a repeated chapter, list is a repeated choice, and img requires src.
     */
    static final String DTD = "<!DOCTYPE book [\n"
        + "<!ELEMENT book (title, chapter+, appendix?)>\n"
        + "<!ELEMENT title (#PCDATA)>\n"
        + "<!ELEMENT chapter (#PCDATA)>\n"
        + "<!ELEMENT appendix (#PCDATA)>\n"
        + "<!ELEMENT list (pair|b|img|pc)*>\n"
        + "<!ELEMENT pair (first, second)>\n"
        + "<!ELEMENT b (first)>\n"
        + "<!ELEMENT first EMPTY>\n"
        + "<!ELEMENT second EMPTY>\n"
        + "<!ELEMENT img EMPTY>\n"
        + "<!ATTLIST img src CDATA #REQUIRED>\n"
        + "<!ELEMENT pc (pic, cap)>\n"
        + "<!ELEMENT pic EMPTY>\n"
        + "<!ELEMENT cap EMPTY>\n"
        + "]>\n";

    static String names(IElementStructure[] structures) {
        // Sorting the given array by name makes the joined string independent of the order in
        // which structures are returned.
        Arrays.sort(structures, new Comparator() {
            public int compare(Object a, Object b) {
                return ((IElementStructure) a).getName().compareTo(((IElementStructure) b).getName());
            }
        });
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < structures.length; i++) {
            buffer.append(structures[i].getName()).append(" ");
        }
        return buffer.toString().trim();
    }

    static String message(INode node) {
        // Gives the first marker's message, or null when the node has no markers.
        return node.getMarkers() == null || node.getMarkers().length == 0 ? null : node.getMarkers()[0].getMessage();
    }

    static XmlDocument load(String xml) {
        XmlDocument doc = new XmlDocument(xml);
        doc.getRoot();
        return doc;
    }

    @Test
    public void wrongChildIsFlagged() {
        XmlDocument doc = load(DTD + "<book><title/><appendix/><chapter/></book>");
        IElement book = (IElement) doc.getNode("/book");
        assertNull(book.childAt(0).getMarkers());
        // title is fine, so it carries no markers. appendix at index 1 is flagged because chapter
        // must come there.
        assertTrue(message(book.childAt(1)).indexOf("is not allowed here. Expected one of the following:(chapter)") > 0);
    }

    @Test
    public void errorsAreFlaggedOnTheRightNode() {
        XmlDocument doc = load(DTD + "<list><b><!--c--><first/><first/></b><pair><!--c--><first/></pair><img/></list>");
        INode b = doc.getNode("/list/b");
        assertNull(b.childAt(1).getMarkers());
        // The comment inside b is not counted. The first "first" is allowed and the second is
        // flagged.
        assertTrue(message(b.childAt(2)).indexOf("is not allowed here") > 0);
        INode pair = doc.getNode("/list/pair");
        // The message lands on pair itself, because second is missing.
        assertEquals("One or more required children are missing. Expected one of:(second)", message(pair));
        assertNull(pair.childAt(1).getMarkers());
        assertEquals("The required attribute \"src\" is missing", message(doc.getNode("/list/img")));
    }

    @Test
    public void contentAssistAtPositions() {
        XmlDocument doc = load(DTD + "<book><title/><chapter/></book>");
        IElement book = (IElement) doc.getNode("/book");
        IElementStructure structure = doc.getElementStructure(null, "book");
        assertEquals("title", names(structure.allowedElementsAt(book, 0)));
        assertEquals("chapter", names(structure.allowedElementsAt(book, 1)));
        // Index 0 allows only title and index 1 only chapter. After one chapter, another chapter
        // or an appendix may follow.
        assertEquals("appendix chapter", names(structure.allowedElementsAt(book, 2)));

        doc = load(DTD + "<list><pc/></list>");
        IElement list = (IElement) doc.getNode("/list");
        // After one pc, any branch of the repeated choice is allowed again.
        assertEquals("b img pair pc", names(doc.getElementStructure(null, "list").allowedElementsAt(list, 1)));
        // img is EMPTY, so no child is allowed at any index.
        assertEquals(0, doc.getElementStructure(null, "img").allowedElementsAt(list, 0).length);

        IElement pc = (IElement) doc.getNode("/list/pc");
        doc.getElementStructure(null, "pc").getDefaultContent(pc);
        assertEquals(2, pc.childCount());
        // pc is filled with pic and cap in model order.
        assertEquals("cap", ((IElement) pc.childAt(1)).getName());

        // a name the DTD does not declare has no structure to offer
        doc = load("<!DOCTYPE r [\n<!ELEMENT r (b)>\n]>\n<r/>");
        assertEquals(0, doc.getElementStructure(null, "r").allowedElementsAt((IElement) doc.getNode("/r"), 0).length);
    }

    @Test
    public void typedElementIsValidated() {
        XmlDocument doc = load(DTD + "<list><pair><first/></pair></list>");
        INode pair = doc.getNode("/list/pair");
        assertNotNull(message(pair));
        doc.insertString(doc.getSource().indexOf("</pair>"), "<second/>");
        // Typing the missing second clears the marker on pair, and the new node is clean.
        assertNull(message(pair));
        assertNull(message(doc.getNode("/list/pair/second")));

        // a declaration typed after the content model that names it
        doc = load("<!DOCTYPE r [\n<!ELEMENT r (b)>\n]>\n<r/>");
        doc.insertString(doc.getSource().indexOf("]>"), "<!ELEMENT b EMPTY>\n");
        assertEquals(2, doc.getRoot().childAt(0).childCount());
        // The declaration is typed into the subset beside r's and leaves no scratch tag.
        assertEquals(0, doc.getScratchTags().length);
    }

    @Test
    public void externalDtdThroughCallersFileSystem() {
        // The helper is set before the document is loaded, so "note.dtd" resolves next to
        // "src/test/resources/note.xml".
        FileSystem.setFileSystemHelper(new FileSystemHelper());
        XmlDocument doc = new XmlDocument("<!DOCTYPE note SYSTEM \"note.dtd\"><note><body/><to/></note>");
        doc.setSourceFileName("src/test/resources/note.xml");
        doc.getRoot();
        assertTrue(message(doc.getNode("/note/body")).indexOf("Expected one of the following:(to)") > 0);
    }

    @Test
    public void structuresBuiltFromDtdText() throws Exception {
        DTDDocument dtd = new DTDDocument("r", null, null);
        dtd.setText("<!ELEMENT r (a)><!ELEMENT a EMPTY>");
        assertEquals(2, dtd.getElementStructures().length);

        XMLInputSource input = new XMLInputSource(null, null, null, new StringReader("<!ELEMENT r (a)><!ELEMENT a EMPTY>"), "UTF-8");
        Hashtable structures = new DTDParser().buildElementStructure(input);
        // DTDParser builds a Hashtable of structures from a reader, which here holds the same two
        // declarations as the text above.
        assertEquals("a r", names((IElementStructure[]) structures.values().toArray(new IElementStructure[0])));
    }
}
