/*
 * Turns one scratch tag from the incremental parser into a model node, picking the node kind from
 * the tag info's type. For paired kinds (CDATA, comment, element, doctype) an optional partner tag
 * marks the closing part. CDATA and comments take one span from the opening tag to the end of the
 * partner, while elements and doctypes keep the partner as a separate end-tag range. Each node
 * gets start and length offsets into the source text. Other content comes from the tag info's
 * attributes, properties, name and data, or from the tag mapping's text.
 */
package butterfly.xmlview.model.incremental;

import butterfly.xmlview.model.AttlistDeclaration;
import butterfly.xmlview.model.Attribute;
import butterfly.xmlview.model.CDataNode;
import butterfly.xmlview.model.Comment;
import butterfly.xmlview.model.DTDDeclaration;
import butterfly.xmlview.model.DocumentDeclaration;
import butterfly.xmlview.model.Element;
import butterfly.xmlview.model.ElementDeclaration;
import butterfly.xmlview.model.EntityDeclaration;
import butterfly.xmlview.model.NamespacePrefixMapping;
import butterfly.xmlview.model.Node;
import butterfly.xmlview.model.NotationDeclaration;
import butterfly.xmlview.model.ProcessingInstruction;
import butterfly.xmlview.model.interfaces.IAttributeInfo;
import butterfly.xmlview.model.interfaces.IMarker;
import butterfly.xmlview.model.interfaces.IScratchTag;
import butterfly.xmlview.model.interfaces.ISourceNode;
import butterfly.xmlview.model.interfaces.ITagInfo;

import org.apache.log4j.Logger;

public class ScratchTagConverter {
  private static final Logger logger_ = Logger.getLogger(ScratchTagConverter.class);
  
	public ISourceNode convert(IScratchTag tt, IScratchTag next) {
		Node n = null;
		// A partner equal to the tag itself counts as no partner, so a single self-contained tag
		// uses only its own range.
		if (next != null && next.equals(tt)) {
			next = null;
		}
		// Types with no case here leave n null, so convert returns null for them.
		switch (tt.getTagInfo().getType()) {
			case ITagInfo.XML_DECLARATION:
				n = makeXmlDeclaration(tt, next);
				break;
			case ITagInfo.DOCTYPE_TAG:
			case ITagInfo.DOCTYPE_SECTION:
				n = makeDoctypeDeclaration(tt, next);
				break;
			case ITagInfo.START_TAG:
			case ITagInfo.END_TAG:
			case ITagInfo.SELF_TERMINATING_TAG:
				n = makeElement(tt, next);
				break;
			case ITagInfo.CDATA_TAG:
			case ITagInfo.CDATA_START:
			case ITagInfo.CDATA_END:
				n = makeCData(tt, next);
				break;
			case ITagInfo.COMMENT:
			case ITagInfo.COMMENT_START:
			case ITagInfo.COMMENT_END:
				n = makeComment(tt, next);
				break;
			case ITagInfo.PROCESSING_INSTRUCTION:
				n = makeProcessingInstruction(tt);
				break;
			case ITagInfo.ATTRIBUTELIST_TAG:
				n = makeAttributeList(tt);
				break;
			case ITagInfo.NOTATION_TAG:
				n = makeNotation(tt);
				break;
			case ITagInfo.ENTITY_TAG:
				n = makeEntity(tt);
				break;
			case ITagInfo.ELEMENT_TAG:
				n = makeElementDeclaration(tt);
				break;
			
		}
		return n;
	}

	/**
	 * Builds a CDATA node whose text is read from the tag's mapping over the computed span.
	 */
	protected CDataNode makeCData(IScratchTag tt, IScratchTag next) {
		int start = tt.getStart();
		int length = 0;
		if (next != null) {
			// The span runs from the opening tag to the end of the partner, e.g. tt at 10 and next
			// at 40 with length 3 gives 40 + 3 - 10 = 33.
			length = next.getStart() + next.getLength() - tt.getStart();
		} else {
			length = tt.getLength();
		}
		CDataNode cd = new CDataNode();
		cd.setStart(start);
		cd.setLength(length);
		String data = tt.getMapping().getText(start, length);
		cd.setData(data);
		return cd;
	}

	/**
	 * The partner is not used here; each attribute of the declaration is stored as a property
	 * under its own name.
	 */
	protected DocumentDeclaration makeXmlDeclaration(IScratchTag tt, IScratchTag next) {
		int start = tt.getStart();
		int length = tt.getLength();
		DocumentDeclaration doc = new DocumentDeclaration();
		ITagInfo tag = tt.getTagInfo();
		for (int i = 0; i < tag.attributeCount(); i++) {
			IAttributeInfo attr = tag.attributeAt(i);
			doc.setProperty(attr.getName(), attr.getValue());
		}

		doc.setStart(start);
		doc.setLength(length);
		return doc;
	}

	/**
	 * Same span rule as makeCData: with a partner the comment covers opening tag through the end
	 * of the closing tag, otherwise only the tag itself.
	 */
	protected Comment makeComment(IScratchTag tt, IScratchTag next) {
		int start = tt.getStart();
		int length = 0;
		if (next != null) {
			length = next.getStart() + next.getLength() - tt.getStart();
		} else {
			length = tt.getLength();
		}
		String text = tt.getMapping().getText(start, length);
		Comment n = new Comment(text);
		n.setStart(start);
		n.setLength(length);
		return n;
	}

	/**
	 * The element's own range is the opening tag only; the partner's range is stored as the end
	 * tag, and both end values stay -1 without a partner.
	 */
	protected Element makeElement(IScratchTag tt, IScratchTag next) {
		int start = tt.getStart();
		int length = tt.getLength();
		int estart = -1;
		int elength = -1;
		if (next != null) {
			estart = next.getStart();
			elength = next.getLength();
		}
		ITagInfo tag = tt.getTagInfo();
		int i;
		IMarker[] markers = null;
		Element el = new Element(tag.getName());
		el.setStart(start);
		el.setLength(length);
		el.setEndTagLength(elength);
		el.setEndTagStart(estart);

		for (i = 0; i < tag.attributeCount(); i++) {
			IAttributeInfo info = tag.attributeAt(i);
			Attribute a = null;
			// Only names starting with "xmlns:" become namespace prefix mappings, with the prefix
			// parsed from the name; a bare "xmlns" stays a plain attribute.
			if (!info.getName().startsWith("xmlns:")) {
				a = new Attribute(el, info.getName());
				a.setData(info.getValue());
			} else {
				String prefix = NamespacePrefixMapping.parsePrefix(info.getName());
				a = new NamespacePrefixMapping(prefix, info.getValue());
			}
			el.addAttribute(a);
		}
		markers = tag.getMarkers();
		// Markers from the tag info are copied onto the element; getMarkers must not return null
		// or this loop throws.
		for (i = 0; i < markers.length; i++) {
			el.addMarker(markers[i]);
		}
		return el;
	}

	protected ProcessingInstruction makeProcessingInstruction(
		IScratchTag tt) {
		int start = tt.getStart();
		int length = tt.getLength();

		ProcessingInstruction pi = new ProcessingInstruction();
		// The target is the tag info's name and the value is its raw data.
		pi.setTarget(tt.getTagInfo().getName());
		pi.setStart(start);
		pi.setLength(length);
		String value = tt.getTagInfo().getData();
		pi.setValue(value);
		return pi;
	}

	protected DTDDeclaration makeDoctypeDeclaration(IScratchTag tt, IScratchTag tt2) {
		ITagInfo info = tt.getTagInfo();
		String system = info.getProperty(ITagInfo.SYSTEM_KEY);
		String pu = info.getProperty(ITagInfo.PUBLIC_KEY);
		// A value that starts with a double quote loses its first and last characters, so
		// "\"a.dtd\"" becomes a.dtd; other values are kept as they are.
		if (system != null && system.startsWith("\"")) {
			system = system.substring(1, system.length() - 1);
		}
		if (pu != null && pu.startsWith("\"")) {
			pu = pu.substring(1, pu.length() - 1);
		}
		DTDDeclaration dtd =
			new DTDDeclaration(
				info.getProperty(ITagInfo.DOCTYPE_KEY),
				pu,
				system);
		
		int start = tt.getStart();
		// length of the start tag up to and including the opening bracket of the internal subset
		int offset = tt.getText().indexOf("[") + 1;
		// No '[' makes indexOf return -1, so offset is 0 and the declaration spans its whole text;
		// with "<!DOCTYPE a [" offset is 12 + 1 = 13.
		if (offset == 0) {
			dtd.setStart(start);
			dtd.setLength(tt.getText().length());
		} else {
			int iStart = -1;
			int iLength = -1;
			// With a distinct partner, the end-tag range is the partner's; otherwise it is the
			// last "]>" inside this tag's own text, two characters long.
			if (tt2 != null && !tt2.equals(tt)) {
				iStart = tt2.getStart();
				iLength = tt2.getLength();
			} else {
				iStart = start + tt.getText().lastIndexOf("]>");
				iLength = 2;
			}
			dtd.setStart(start);
			dtd.setLength(offset);
			dtd.setEndTagStart(iStart);
			dtd.setEndTagLength(iLength);
		}
		return dtd;
	}

	protected ElementDeclaration makeElementDeclaration(IScratchTag tt) {
		int start = tt.getStart();
		int length = tt.getLength();
		// The declared element name and its content model come from the tag info's properties.
		String name = tt.getTagInfo().getProperty(ITagInfo.ELEMENT_TYPE_KEY);
		String model = tt.getTagInfo().getProperty(ITagInfo.CONTENT_MODEL_KEY);
		ElementDeclaration ed = new ElementDeclaration(name, model);
		ed.setStart(start);
		ed.setLength(length);
		return ed;
	}

	protected NotationDeclaration makeNotation(IScratchTag tt) {
		ITagInfo info = tt.getTagInfo();
		NotationDeclaration nd = new NotationDeclaration(info.getName(), info.getProperty(ITagInfo.IDENTIFIER_TYPE_KEY), info.getProperty(ITagInfo.IDENTIFIER_KEY), info.getProperty(ITagInfo.HELPER_KEY));
		nd.setStart(tt.getStart());
		nd.setLength(tt.getLength());
		logger_.debug("converted to:" + nd);
		return nd;
	}

	protected EntityDeclaration makeEntity(IScratchTag tt) {
		ITagInfo info = tt.getTagInfo();
		EntityDeclaration nd = new EntityDeclaration();
		nd.setName(info.getName());
		// The entity counts as a parameter entity whenever the property is present, whatever its
		// value.
		nd.setParameterEntity(info.getProperty(ITagInfo.PARAMETER_ENTITY_KEY) != null);
		nd.setHelper(info.getProperty(ITagInfo.HELPER_KEY));
		nd.setCharCode(info.getProperty(ITagInfo.CHARCODE_KEY));
		nd.setIdentifier(info.getProperty(ITagInfo.IDENTIFIER_KEY));
		nd.setIdentifierType(info.getProperty(ITagInfo.IDENTIFIER_TYPE_KEY));
		nd.setStart(tt.getStart());
		nd.setLength(tt.getLength());
		logger_.debug("converted to:" + nd);
		return nd;
	}

	protected AttlistDeclaration makeAttributeList(IScratchTag tt) {
		ITagInfo info = tt.getTagInfo();
		// Attribute infos are added unchanged, in the tag info's order.
		AttlistDeclaration ad = new AttlistDeclaration(info.getName());
		for (int i = 0; i < info.attributeCount(); i++) {
			ad.addAttribute(info.attributeAt(i));
		}
		ad.setStart(tt.getStart());
		ad.setLength(tt.getLength());
		logger_.debug("converted to:" + ad);
		return ad;
	}

}
