/*
 * Exercises XmlDocument from text to tree and back. It covers lookups by path and offset, adding
 * and removing nodes with the source rewritten, and rebuilding after the source changes. It also
 * covers text typed into the tree, serialising each declaration kind, namespace prefix markers,
 * validation markers and errors, and copies. Most tests start from the load helper and then read
 * nodes through getNode paths and source offsets.
 */
package butterfly.xmlview.model;

import static org.junit.Assert.*;

import butterfly.xmlview.model.interfaces.IDocumentSourceEvent;
import butterfly.xmlview.model.interfaces.IDocumentSourceListener;
import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.IValueNode;

import java.util.Vector;

import org.junit.Test;

public class XmlDocumentTest {

    /**
     * Calls getRoot once before returning, so each test works on a document whose root has already
     * been fetched.
     */
    static XmlDocument load(String xml) {
        XmlDocument doc = new XmlDocument(xml);
        doc.getRoot();
        return doc;
    }

    /**
     * Cuts the node's span out of the source. For an element this is only its start tag after
     * generation, as in "<b>" below.
     */
    static String text(XmlDocument doc, INode node) {
        return doc.getSource().substring(node.getStart(), node.getStart() + node.getLength());
    }

    @Test
    public void loadsTextIntoTree() {
        String xml = "<a x=\"1\"><b>hi</b><!--c--></a>";
        XmlDocument doc = new XmlDocument(xml);
        // Child 0 of the document root is the top element a, so the root sits above it.
        IElement a = (IElement) doc.getRoot().childAt(0);
        assertEquals("a", a.getName());
        assertEquals("1", a.getAttribute("x").getData());
        INode b = a.childAt(0);
        // "<a x=\"1\">" is 9 characters, so b starts at offset 9.
        assertEquals(xml.indexOf("<b>"), b.getStart());
        assertEquals("hi", b.childAt(0).toString());
        assertTrue(a.childAt(1) instanceof Comment);
    }

    @Test
    public void findsNodesByPathAndOffset() {
        String xml = "<a><b>hello world</b><c/></a>";
        XmlDocument doc = load(xml);
        INode b = doc.getNode("/a/b");
        INode c = doc.getNode("/a/c");
        // getPath writes an index on every step. getNode accepts both this indexed form and the
        // plain "/a/b".
        assertEquals("/a[0]/b[0]", doc.getPath(b));
        assertSame(b, doc.getNode(doc.getPath(b)));
        assertSame(c, doc.getNodeWithXPath("/a/c"));
        // "<b>" is at offset 6, so offset 7 lies inside b's start tag.
        assertSame(b, doc.nodeAt(xml.indexOf("<b>") + 1));
        // c starts at 21, so offset 20 is the '>' of "</b>", and the next node after it is c.
        assertSame(c, doc.nodeAfter(xml.indexOf("<c/>") - 1));
        assertSame(c, doc.nodeBefore(xml.indexOf("</a>")));
        // The offset of "world" lies in the text, and the element holding that text is b.
        assertSame(b, doc.parentOf(xml.indexOf("world")));
        // the scratch pad's fast path for typing inside text
        INode text = doc.sourceNodeAt(IValueNode.class, xml.indexOf("world"), 0, 1);
        // The value node comes back whole, so its string is the full text and not just the part at
        // the offset.
        assertEquals("hello world", text.toString());
        java.util.List within = java.util.Arrays.asList(doc.sourceNodesWithin(xml.indexOf("<b>"), xml.indexOf("</a>") - 3));
        // The range begins at b's start tag. a starts before the range and is left out, while b
        // and c are included.
        assertTrue(within.contains(b) && within.contains(c) && !within.contains(doc.getNode("/a")));

        // in the blanks before an end tag, the element that tag closes
        doc = load("<a><b><c/>  </b></a>");
        assertSame(doc.getNode("/a/b"), doc.parentOf(doc.getSource().indexOf("</b>") - 1));

        // a plain document's path runs from the top node down
        Element top = new Element("t");
        top.addChild(new Element("s"));
        top.addChild(new Element("m"));
        Element leaf = new Element("l");
        top.childAt(1).addChild(leaf);
        BasicDocument basic = new BasicDocument();
        // The path written by BasicDocument leads from top through its second child m to the leaf,
        // and getNode follows it back to that instance.
        assertSame(leaf, basic.getNode(top, basic.getPath(leaf)));
    }

    @Test
    public void addsAndRemovesNodesWithGeneratedSource() {
        XmlDocument doc = load("<r><br/>/usr</r>");
        doc.addChild(doc.getNode("/r/br"), new Element("x"), 0, true);
        // Once the empty tag "<br/>" has a child, it gets an end tag "</br>", and the text "/usr"
        // after it stays in place.
        assertTrue(doc.getSource().endsWith("</br>/usr</r>"));
        INode x = doc.getNode("/r/br/x");
        assertEquals("<x/>", text(doc, x));

        // "<r>" is 3 characters, so the substring is what remains inside r. It is trimmed because
        // blanks may be left where br was.
        doc.removeChild(doc.getNode("/r"), doc.getNode("/r/br"), true);
        assertNull(doc.getNode("/r/br"));
        assertEquals("/usr", doc.getSource().substring(3, doc.getSource().indexOf("</r>")).trim());

        doc = load("<r><e/></r>");
        // tidy leaves the already compact source "<r><e/></r>" unchanged.
        doc.tidy(doc.getNode("/r/e"));
        assertEquals("<r><e/></r>", doc.getSource());

        // a DOCTYPE with an internal subset
        doc = load("<!DOCTYPE r [\n<!ELEMENT r EMPTY>\n]>\n<r/>");
        INode dtd = doc.getRoot().childAt(0);
        doc.addChild(dtd, new ElementDeclaration("q", "EMPTY"), 1, true);
        // Both the loaded and the added declaration come out indented by two spaces inside the
        // subset brackets.
        assertEquals("<!DOCTYPE r [\n  <!ELEMENT r EMPTY>\n  <!ELEMENT q EMPTY>\n]>\n<r/>", doc.getSource());

        // an element holding a scratch tag
        doc = load("<r><a><</a></r>");
        doc.addChild(doc.getNode("/r/a"), new Element("n"), 1, true);
        // The stray "<" scratch tag is left out of the well-formed text. n is laid out four spaces
        // deep and a's end tag two spaces deep.
        assertEquals("<r><a>\n    <n/>\n  </a></r>", doc.toWellFormedXML());

        // children added at once join the document
        Element added = new Element("k");
        doc.getNode("/r").addChildren(0, new INode[] { added });
        // addChildren also gives the added node its document.
        assertSame(doc, added.getDocument());
    }

    @Test
    public void createsElementFromTagInfo() {
        TagInfo info = new TagInfo(1);
        info.setName("item");
        AttributeInfo id = new AttributeInfo();
        id.name = "id";
        id.value = "7";
        info.addAttribute(id);
        AttributeInfo ns = new AttributeInfo();
        ns.name = "xmlns:q";
        ns.value = "urn:q";
        info.addAttribute(ns);
        // The attributes are written in the order they were added. The xmlns:q declaration is
        // written like any other attribute.
        assertEquals("<item id=\"7\" xmlns:q=\"urn:q\"/>", load("<r/>").createElement(info).toString());
    }

    @Test
    public void rebuildsTreeFromChangedSource() {
        XmlDocument doc = load("<a><b>unclosed</a>");
        doc.setSource("<x>hello world</x>");
        // setSource drops the unclosed old text completely, and the new text comes back as it was
        // given.
        assertEquals("<x>hello world</x>", doc.toWellFormedXML());

        doc.getSourceBuffer().replace(0, doc.getSourceBuffer().length(), "<y><z/></y>");
        // Text changed in the buffer directly reaches the tree through updateModel.
        doc.updateModel();
        assertNotNull(doc.getNode("/y/z"));
    }

    @Test
    public void typedTextUpdatesTree() {
        XmlDocument doc = load("<a></a>");
        // Offset 3 is just after "<a>".
        doc.insertString(3, "<b>t</b>");
        assertEquals("t", doc.getNode("/a/b").childAt(0).toString());
        // 8 is the length of "<b>t</b>", so the removal takes back the whole typed element.
        doc.removeString(3, 8);
        assertEquals(0, doc.getNode("/a").childCount());
    }

    @Test
    public void generatesSourceFromModel() {
        XmlDocument doc = load("<a><b>t</b><c/></a>");
        final Vector events = new Vector();
        doc.addDocumentSourceListener(new IDocumentSourceListener() {
            public void handleDocumentSourceEvent(IDocumentSourceEvent event) {
                events.add(event);
            }
        });
        doc.generateSourceFromModel();
        // Generation puts each child on its own line, indented two spaces.
        assertEquals("<a>\n  <b>t</b>\n  <c/>\n</a>", doc.getSource());
        assertEquals("<b>", text(doc, doc.getNode("/a/b")));
        assertEquals("<c/>", text(doc, doc.getNode("/a/c")));
        // Regenerating the whole source sends a single event to the listener.
        assertEquals(1, events.size());

        // an element built in the tree gets an end tag around its children
        doc = new XmlDocument();
        Element top = new Element("top");
        Element c = new Element("c");
        c.addChild(new ValueNode("x"));
        top.addChild(c);
        doc.addChild(doc.getRoot(), top, doc.getRoot().childCount());
        doc.generateSourceFromModel();
        // An element built without source gets start and end tags around its child, and its text
        // stays inline.
        assertTrue(doc.getSource().endsWith("<top>\n  <c>x</c>\n</top>"));
        // Loading the generated text again finds x as the text of c.
        assertEquals("x", load(doc.getSource()).getNode("/top/c").childAt(0).toString());
    }

    @Test
    public void serialisesDeclarations() {
        DocumentDeclaration xml = new DocumentDeclaration();
        xml.setProperty("encoding", "UTF-8");
        xml.setProperty("version", "1.0");
        // encoding was set first, but version is written first.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>", xml.toXml());
        assertEquals(xml.toXml(), ((DocumentDeclaration) xml.createCopy(false)).toXml());

        // delimiters follow the latest data
        CDataNode cdata = new CDataNode();
        cdata.setData("x]]>");
        cdata.setData("y");
        // The text only reflects the latest data, so the earlier "]]>" has no effect.
        assertEquals("<![CDATA[y]]>", cdata.toString());
        Comment comment = new Comment("<!-- x -->");
        comment.setText("y");
        // The new text is written with one blank on each side inside the comment delimiters.
        assertEquals("<!-- y -->", comment.toXml());

        EntityDeclaration entity = new EntityDeclaration();
        entity.setName("c");
        entity.setCharCode("(c)");
        // The char code is written as the quoted entity value.
        assertEquals("<!ENTITY c \"(c)\">", entity.toXml());

        assertEquals("<!NOTATION n SYSTEM \"viewer\">", new NotationDeclaration("n", "SYSTEM", "viewer", null).toXml());
        assertEquals("<!ATTLIST r a CDATA #FIXED \"v\">", new AttributeDeclaration("r", "a", "CDATA", "#FIXED", "v").toXml());
        // With the "#FIXED" keyword the quoted value follows it. With a null keyword only the
        // quoted value is written.
        assertEquals("<!ATTLIST r a CDATA \"v\">", new AttributeDeclaration("r", "a", "CDATA", null, "v").toXml());

        AttlistDeclaration attlist = new AttlistDeclaration("r");
        AttributeInfo quoted = new AttributeInfo();
        quoted.name = "a";
        quoted.type = "CDATA";
        quoted.defaultValue = "\"v\"";
        attlist.addAttribute(quoted);
        AttributeInfo implied = new AttributeInfo();
        implied.name = "b";
        implied.type = "CDATA";
        implied.defaultValue = "#IMPLIED";
        attlist.addAttribute(implied);
        // A default that is already quoted is written as it stands, "#IMPLIED" is written bare,
        // and the list ends with " >".
        assertEquals("<!ATTLIST r a CDATA \"v\" b CDATA #IMPLIED >", attlist.toXml());

        XmlDocument doc = new XmlDocument();
        doc.addChild(doc.getRoot(), new DTDDeclaration("a", null, "a.dtd"), 1, true);
        // A DOCTYPE with a system id and no subset gets no "]>" closing in the generated source.
        assertFalse(doc.getSource().endsWith("]>"));
    }

    @Test
    public void undefinedPrefixIsMarked() {
        XmlDocument doc = load("<r><d xmlns:p=\"urn:p\"><p:a/></d></r>");
        INode a = doc.getNode("/r/d").childAt(0);
        assertEquals("urn:p", doc.getNamespaceURI("p"));
        doc.updateNode(doc.getNode("/r/d"));
        doc.removeChildTransition(doc.getNode("/r"), doc.getNode("/r/d"));
        // Once d is removed, the mapping it declared can no longer be found by prefix or by URI.
        assertNull(doc.getNamespaceURI("p"));
        assertNull(doc.getPrefixForNamespace("urn:p"));
        // a was bound through d's mapping, and it now carries the prefix warning as its first
        // marker.
        assertEquals(PrefixMappingWarningMarker.ID, a.getMarkers()[0].getID());

        // the elements of a prefix are counted again with each source
        doc.setSource("<p:a xmlns:p=\"urn:p\"/>");
        doc.getRoot();
        doc.setSource("<p:a xmlns:p=\"urn:p\"/>");
        doc.getRoot();
        // Loading the same source twice counts the single p:a once, not twice.
        assertEquals(1, doc.getElementsWithPrefix("p").length);

        // a default namespace mapping, which has no prefix, is removed like any other
        Element d = new Element("d");
        NamespacePrefixMapping mapping = new NamespacePrefixMapping(null, "urn:d");
        mapping.setName("xmlns");
        d.addAttribute(mapping);
        d.removeAttribute(mapping);
        assertNull(d.getNameSpace());
    }

    @Test
    public void markersAndErrorsFollowTheTree() {
        XmlDocument doc = load("<a/>");
        Element second = new Element("b");
        doc.addChild(doc.getRoot(), second, 1, true);
        // A second element at the top level is marked as not being the root element.
        assertEquals(DocumentRoot.NO_ROOT_ELEMENT_MARKER_ID, second.getMarkers()[0].getID());

        doc = load("<!DOCTYPE r [<!ELEMENT r (a)><!ELEMENT a EMPTY><!ELEMENT b EMPTY>]><r><b/></r>");
        INode r = doc.getNode("/r");
        doc.validate(r);
        doc.validate(r);
        // Validating r twice leaves one error on b, not two.
        assertEquals(1, doc.getValidationErrors(r.childAt(0)).length);

        // validating the child keeps the error its parent put on it
        doc = load("<!DOCTYPE a [<!ELEMENT a (b)><!ELEMENT b (#PCDATA)>]><a><c/></a>");
        doc.validate();
        assertEquals(1, doc.getValidationErrors(doc.getNode("/a/c")).length);

        // an error goes with its marker when typing moves the node
        String xml = "<!DOCTYPE r [<!ELEMENT r (s)><!ELEMENT s (b)><!ELEMENT b EMPTY><!ATTLIST s id CDATA #IMPLIED>]><r><s id=\"a\"><b/></s></r>";
        doc = load(xml);
        doc.removeString(xml.indexOf(" id="), 7);
        doc.insertString(xml.indexOf(" id="), " id=\"a\"");
        // " id=\"a\"" is 7 characters. Removing and retyping it must not leave a stale error on b.
        assertNull(doc.getValidationErrors(doc.getNode("/r/s/b")));

        BasicDocument basic = new BasicDocument();
        TextNode parent = new TextNode("p");
        basic.addChild(parent, new TextNode("c"), 0, true);
        // BasicDocument adds the child straight to the TextNode parent.
        assertEquals(1, parent.childCount());
    }

    @Test
    public void copiesKeepNodeKind() {
        XmlDocument doc = load("<a><![CDATA[x<y]]></a>");
        INode copy = doc.getNode("/a").createCopy(true);
        // The deep copy makes the CDATA child a CDataNode again.
        assertTrue(copy.childAt(0) instanceof CDataNode);
    }
}
