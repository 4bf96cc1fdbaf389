/*
 * Models the XML declaration as a node. Text such as xml version="1.0" is split into a Properties
 * table, and toXml writes back only version, encoding and standalone, in that order. Edits at the
 * node's position go through scratch, which inserts a ScratchTag or swaps one in through the
 * owning document. createNode gives a copy holding the same properties.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IDocument;
import butterfly.xmlview.model.interfaces.IDocumentDeclaration;
import butterfly.xmlview.model.interfaces.IModelToSourceMapping;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.IScratchTag;
import butterfly.xmlview.model.interfaces.IScratchable;
import butterfly.xmlview.model.interfaces.ITag;

import java.util.Properties;
import java.util.StringTokenizer;

public class DocumentDeclaration
	extends MultiNode
	implements IDocumentDeclaration, ITag, IScratchable {

	/**
	 * Keyed by declaration attribute name. Filled by parse or setProperty, read by toXml and
	 * copied by createNode.
	 */
	private Properties props_ = new Properties();

	/**
	 * Constructor for DocumentDeclaration.
	 */
	public DocumentDeclaration() {
	}
	
	public DocumentDeclaration(String text){
		parse(text);
	}
	
	public String getProperty(String key){
		return props_.getProperty(key);
	}
	
	private void parse(String value){
		// A leading "xml " target name is dropped so that the first token is an attribute name.
		if(value.startsWith("xml ")){
			value = value.substring(4);
		}
		// Space, equals sign and double quote are all delimiters and are not returned. So
		// version="1.0" encoding="UTF-8" yields the tokens version, 1.0, encoding, UTF-8, taken in
		// turn as key then value; a final key with no value is never stored.
		StringTokenizer tk = new StringTokenizer(value, " =\"", false);
		String key = null;
		String propValue = null;
		while(tk.hasMoreTokens()){
			if(key == null){
				key = tk.nextToken();
			}else{
				propValue = tk.nextToken();
			}
			if(propValue != null){
				setProperty(key, propValue);
				key = null;
				propValue = null;
			}
		}
	}

	public void setProperty(String key, String value) {
		props_.setProperty(key, value);
	}

	public String toString(){
		return toXml();
	}
	
	public String toXml(){
		// For version 1.0 alone this gives <?xml version="1.0" ?>, with a space before ?>. Keys
		// other than the three listed are not written.
		StringBuffer b = new StringBuffer("<?xml ");
		String[] keys = {"version", "encoding", "standalone"};
		for(int i=0; i<keys.length; i++){
			String key = keys[i];
			if(props_.getProperty(key)==null) continue;
			b.append(key);
			b.append("=\"");
			b.append(props_.getProperty(key));
			b.append("\" ");
		}
		b.append("?>");
		return b.toString();
	}

	/* (non-Javadoc)
	 * @see butterfly.xmlview.model.interfaces.IScratchable#scratch(boolean, int)
	 * We only scratch out when user is typing in beginning of document
	 * when the processing instruction is already there
	 */
	public IScratchTag scratch(boolean startDocument, int caretPosition) {
		if(caretPosition == getStart() && startDocument){
			// The caret is at the node's start and the flag is set, so an empty text-state tag
			// goes in front of this node, which stays in place.
			ScratchTag tag = new ScratchTag((IModelToSourceMapping)getDocument(),
																			getDocument(),
																			ScratchTag.TEXT_STATE,
																			caretPosition,
																			0);
			int index = getParent().indexOfChild(this);
			getDocument().addChild(getParent(), tag, index);
			return null;
		}else{
			//otherwise replace the tag
			INode parent = getParent();
			int index = parent.indexOfChild(this);
			// The index and span are read before the node is removed. The closed-state tag
			// covering that same span then goes back in at the same index.
			int start = getStart();
			int end = getStart()+getLength();
			IDocument doc = getDocument();
			doc.removeChild(parent, this, false);
			ScratchTag tag = new ScratchTag((IModelToSourceMapping)doc,
																				doc,
																				ScratchTag.CLOSED_STATE,
																				start,
																				end-start);
			doc.addChild(parent, tag, index, false);
			return null;
			
		}
	}
	
	protected INode createNode(){
		DocumentDeclaration copy = new DocumentDeclaration();
		copy.props_.putAll(props_);
		return copy;
	}

}
