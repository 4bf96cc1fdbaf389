package butterfly.xmlview.model.validation;

import butterfly.xmlview.model.BasicDocument;
import butterfly.xmlview.model.validation.interfaces.IValidationDocument;

import org.apache.log4j.Logger;

/**
 * The system ID is stored as the source file name, so getSystemID and setSystemID read and write
 * that field.
 */
public class DTDDocument extends ValidationDocument implements IValidationDocument {
	private String systemID_;
	private String publicID_;
	private String name_;
	private static Logger logger_ = Logger.getLogger(DTDDocument.class);
	public DTDDocument() {
		super("text/dtd", new BasicDocument());
	}
	/**
	 * @param name The name of the DTD.
	 * @param systemID The system ID, stored as the source file name.
	 * @param publicID A public ID for the DTD.
	 */
	public DTDDocument(String name, String systemID, String publicID) {
		super("text/dtd", new BasicDocument());
		name_ = name;
		publicID_ = publicID;
		setSourceFileName(systemID);
	}
	public String getName() {
		return name_;
	}
	public String getPublicID() {
		return publicID_;
	}
	public String getSystemID() {
		return getSourceFileName();
	}
	public boolean isLocal() {
		return false;
	}
	public void setName(String name) {
		name_ = name;
	}
	public void setPublicID(String publicID) {
		publicID_ = publicID;
	}
	public void setSystemID(String fileName) {
		this.setSourceFileName(fileName);
	}
	/**
	 * Creates a BasicDocument with the specified text and sets this documents
	 * sourceDocument to the BasicDocument.
	 * @param newText String
	 */
	public void setText(String newText) {
		// Each call replaces the source document with a new one holding only the given text.
		BasicDocument doc = new BasicDocument("text/dtd");
		doc.setText(newText);
		setSourceDocument(doc);
	}
}
