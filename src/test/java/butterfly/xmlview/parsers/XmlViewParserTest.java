/*
 * Checks that loading or parsing XML builds a node tree in which each node's start and length
 * slice out its exact source text. The checks cover DTD subsets, CDATA, comments, processing
 * instructions and entity or notation declarations. Malformed input should leave its text in
 * scratch tags. The helper text reads a node's span back from the source, and load builds a
 * document and asks for its root before any check runs.
 */
package butterfly.xmlview.parsers;

import static org.junit.Assert.*;

import butterfly.xmlview.model.CDataNode;
import butterfly.xmlview.model.Comment;
import butterfly.xmlview.model.DTDDeclaration;
import butterfly.xmlview.model.DocumentDeclaration;
import butterfly.xmlview.model.Element;
import butterfly.xmlview.model.ElementDeclaration;
import butterfly.xmlview.model.EntityDeclaration;
import butterfly.xmlview.model.ProcessingInstruction;
import butterfly.xmlview.model.ScratchTag;
import butterfly.xmlview.model.XmlDocument;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.ISourceElement;
import butterfly.xmlview.model.interfaces.IXmlDocument;
import butterfly.xmlview.model.validation.DTDDocument;

import org.junit.Test;
import org.xml.sax.helpers.LocatorImpl;

public class XmlViewParserTest {

    /**
     * Compares exact source spans, not toString output. This matters where toString rewrites a
     * declaration, as with the NOTATION at 158.
     */
    static String text(XmlDocument doc, INode node) {
        return doc.getSource().substring(node.getStart(), node.getStart() + node.getLength());
    }

    /**
     * The root is requested once and the result dropped, so later checks such as getScratchTags
     * read a document whose tree has already been asked for.
     */
    static XmlDocument load(String xml) {
        XmlDocument doc = new XmlDocument(xml);
        doc.getRoot();
        return doc;
    }

    @Test
    public void laxParseKeepsEveryNodeAtItsOffset() {
        // Top-level children run: declaration 0, DOCTYPE 1, pi 2, comment c 3, r 4, trailing
        // comment 5. Inside the subset, the comment is 0, ELEMENT is 1 and ATTLIST is 3.
        String xml = "<?xml version=\"1.0\"?>\n"
            + "<!DOCTYPE r [<!-- d --><!ELEMENT r ANY><!ATTLIST r a CDATA #IMPLIED b CDATA #IMPLIED>]>\n"
            + "<?pi x?><!-- c --><r>x &amp; y<![CDATA[a<b]]>z<!-- in --><?q d?></r><!-- after -->";
        XmlDocument doc = load(xml);
        INode root = doc.getRoot();
        assertTrue(root.childAt(0) instanceof DocumentDeclaration);
        DTDDeclaration dtd = (DTDDeclaration) root.childAt(1);
        assertEquals("<!-- d -->", text(doc, dtd.childAt(0)));
        assertEquals("<!ELEMENT r ANY>", text(doc, dtd.childAt(1)));
        assertEquals("<!ATTLIST r a CDATA #IMPLIED b CDATA #IMPLIED>", text(doc, dtd.childAt(3)));
        // getEndTagStart marks the "]>" that closes the internal subset. With no subset, as at 75,
        // it is -1.
        assertEquals("]>", xml.substring(dtd.getEndTagStart(), dtd.getEndTagStart() + 2));
        assertEquals("<?pi x?>", text(doc, root.childAt(2)));
        assertEquals("<!-- c -->", text(doc, root.childAt(3)));
        INode r = root.childAt(4);
        assertEquals("<!-- after -->", text(doc, root.childAt(5)));

        // The entity reference stays inside one text node, so its span still holds "&amp;"
        // undecoded.
        assertEquals("x &amp; y", text(doc, r.childAt(0)));
        CDataNode cdata = (CDataNode) r.childAt(1);
        assertEquals("<![CDATA[a<b]]>", text(doc, cdata));
        // getData gives only the content between the CDATA markers, while the node's span covers
        // the markers too.
        assertEquals("a<b", cdata.getData());
        assertEquals("z", text(doc, r.childAt(2)));
        assertTrue(r.childAt(3) instanceof Comment);
        assertTrue(r.childAt(4) instanceof ProcessingInstruction);
        // The five children are text, CDATA, text z, comment and PI.
        assertEquals(5, r.childCount());
    }

    @Test
    public void laxParseSeparatesSectionsAndDeclarations() {
        // Children of a: empty CDATA 0, CDATA x 1, the text " 1 > 0 " 2 and b 3. A bare '>' in
        // text starts no markup.
        XmlDocument doc = load("<a><![CDATA[]]><![CDATA[x]]> 1 > 0 <b/></a>");
        INode a = doc.getNode("/a");
        assertEquals("<![CDATA[]]>", text(doc, a.childAt(0)));
        assertEquals("<![CDATA[x]]>", text(doc, a.childAt(1)));
        // assertSame shows that path lookup returns the very node held in the child list.
        assertSame(doc.getNode("/a/b"), a.childAt(3));

        doc = load("<!DOCTYPE html SYSTEM \"s\"><html>a]b</html>");
        DTDDeclaration dtd = (DTDDeclaration) doc.getRoot().childAt(0);
        assertEquals("<!DOCTYPE html SYSTEM \"s\">", text(doc, dtd));
        assertEquals(-1, dtd.getEndTagStart());
        // A ']' in element content ends nothing, so the text keeps it.
        assertEquals("a]b", doc.getNode("/html").childAt(0).toString());

        // the declaration is only "xml" followed by blank or '?'
        doc = load("<?xml-stylesheet href=\"s.xsl\"?><a/>");
        assertTrue(doc.getRoot().childAt(0) instanceof ProcessingInstruction);
        // Two children: the stylesheet PI and a.
        assertEquals(2, doc.getRoot().childCount());
    }

    @Test
    public void malformedTextIsKeptInScratchTags() {
        // Each input is paired by index with the text a scratch tag must hold. For example, "<a>x
        // < y</a>" keeps "x ", the text before the stray '<'.
        String[] inputs = { "<a><b>text</a>", "<a>x < y</a>", "<!DOCTYPE r [<!ELEMENT x (c>]><r/>" };
        String[] kept = { "text", "x ", "<!DOCTYPE r [" };
        for (int i = 0; i < inputs.length; i++) {
            XmlDocument doc = load(inputs[i]);
            ScratchTag[] tags = doc.getScratchTags();
            boolean found = false;
            for (int k = 0; k < tags.length; k++) {
                // Any one matching tag is enough, so the order of the tags does not matter.
                found |= kept[i].equals(tags[k].getText());
            }
            assertTrue(inputs[i], found);
        }
        // a CDATA section followed by a wrong end tag
        XmlDocument doc = load("<r><a><![CDATA[x]]></b></r>");
        assertTrue(doc.getScratchTags().length > 0);
    }

    @Test
    public void parsesStringIntoDocumentWithGeneratedSource() throws Exception {
        XmlViewParser parser = new XmlViewParser();
        // In the parsed document, note's span is only its start tag. The DOCTYPE lands at root
        // index 1.
        IXmlDocument parsed = parser.parseXml("<!DOCTYPE note [<!ELEMENT note (to)><!ELEMENT to (#PCDATA)>]>"
            + "<note><to>x</to><![CDATA[c]]><!--k--></note>");
        XmlDocument doc = (XmlDocument) parsed;
        INode note = doc.getNode("/note");
        assertEquals("<note>", text(doc, note));
        assertEquals("<to>", text(doc, doc.getNode("/note/to")));
        assertEquals("<![CDATA[c]]>", text(doc, note.childAt(1)));
        assertTrue(note.childAt(2) instanceof Comment);
        DTDDeclaration dtd = (DTDDeclaration) doc.getRoot().childAt(1);
        assertEquals("<!ELEMENT to (#PCDATA)>", text(doc, dtd.childAt(1)));
        // Two ELEMENT declarations give two element structures.
        assertEquals(2, parser.getValidationDocument().getElementStructures().length);

        // text stays apart from the comment, PI and CDATA beside it, as on load
        INode r = ((XmlDocument) parser.parse("<r>t1<!-- c -->t2<?pi d?>t3<![CDATA[b<]]>t4</r>")).getNode("/r");
        // Seven children: t1, comment, t2, PI, t3, CDATA, t4. That puts t3 at 4 and the CDATA at
        // 5.
        assertEquals(7, r.childCount());
        assertEquals("t3", r.childAt(4).toString());
        assertEquals("b<", ((CDataNode) r.childAt(5)).getData());

        // comments after a top-level PI and after the root element stay at the top
        INode top = parser.parse("<?pi x?><!--c--><a/><!--d-->").getRoot();
        assertTrue(top.childAt(2) instanceof Comment);
        assertTrue(top.childAt(4) instanceof Comment);
    }

    @Test
    public void invalidTextWithNoOpenElementGoesToTheRoot() throws Exception {
        // Empty source with no start element: invalid text has no open element to join, so it must
        // become the root's last child.
        XmlDocument doc = new XmlDocument("");
        SourceGeneratingContentHandler generating = new SourceGeneratingContentHandler();
        generating.setDocument((IXmlDocument) doc);
        generating.startDocument();
        generating.handleInvalidXml("x");
        assertEquals("x", doc.getRoot().childAt(doc.getRoot().childCount() - 1).toString());

        XmlViewLaxContentHandler lax = new XmlViewLaxContentHandler();
        lax.setDocument(doc);
        // The lax handler gets a translator over the same empty source and a blank locator before
        // startDocument.
        lax.setLocationTranslator(new LocatorTranslator(""));
        lax.setDocumentLocator(new LocatorImpl());
        lax.startDocument();
        lax.handleInvalidXml("y");
        assertEquals("y", lax.getRoot().childAt(lax.getRoot().childCount() - 1).toString());
    }

    @Test
    public void entityAndNotationDeclarationsOnLoad() {
        // Six declarations; the newlines between them add no children.
        String xml = "<!DOCTYPE r [\n<!ENTITY e \"ent\">\n<!ENTITY % p \"x\">\n<!ENTITY f SYSTEM \"f.txt\">\n"
            + "<!NOTATION n SYSTEM \"n.bin\">\n<!NOTATION m PUBLIC \"-//M\" 'm.bin'>\n<!ELEMENT r (#PCDATA)>\n]>\n<r>&e;</r>";
        XmlDocument doc = load(xml);
        DTDDeclaration dtd = (DTDDeclaration) doc.getRoot().childAt(0);
        assertEquals(6, dtd.childCount());
        assertEquals("<!ENTITY % p \"x\">", text(doc, dtd.childAt(1)));
        assertTrue(((EntityDeclaration) dtd.childAt(1)).isParameterEntity());
        assertEquals("<!ENTITY f SYSTEM \"f.txt\">", dtd.childAt(2).toString());
        assertEquals("<!NOTATION n SYSTEM \"n.bin\">", dtd.childAt(3).toString());
        // toString writes the single-quoted system literal with double quotes, whereas text would
        // return it as typed.
        assertEquals("<!NOTATION m PUBLIC \"-//M\" \"m.bin\">", dtd.childAt(4).toString());
        assertEquals("<!ELEMENT r (#PCDATA)>", text(doc, dtd.childAt(5)));

        // the subset rewritten from the tree keeps them
        doc.addChild(dtd, new ElementDeclaration("q", "EMPTY"), dtd.childCount(), true);
        assertTrue(doc.getSource().indexOf("<!ENTITY e \"ent\">") > 0);
    }

    @Test
    public void validationDocumentAfterDoctype() throws Exception {
        XmlViewParser parser = new XmlViewParser();
        parser.parse(new XmlDocument("<!DOCTYPE note [<!ELEMENT note (to)><!ELEMENT to (#PCDATA)>]><note/>"));
        DTDDocument dtd = (DTDDocument) parser.getValidationDocument();
        // An internal-only subset has no public ID, yet its element structures are still found by
        // name.
        assertNull(dtd.getPublicID());
        assertNotNull(dtd.getElementStructure("to", null));
    }

    @Test
    public void elementParserReadsStartTags() {
        assertEquals("a", ElementParser.parseElement("<a/>").getName());
        // Blanks around '=' are accepted.
        Element e = ElementParser.parseElement("<e x = \"1\" y=\"2\">");
        assertEquals("1", e.getAttribute("x").getData());
        assertEquals("2", e.getAttribute("y").getData());
    }
}
