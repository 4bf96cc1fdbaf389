/*
 * Substitution group lookup used by content-model transitions. It first accepts an element that
 * matches the group head itself. A match needs the same local name and the same namespace, where
 * two null namespaces count as equal. Every other case goes to the inherited Xerces lookup.
 */
package butterfly.xmlview.model.validation;

import org.apache.log4j.Logger;
import org.apache.xerces.impl.xs.SubstitutionGroupHandler;
import org.apache.xerces.impl.xs.XSElementDecl;
import org.apache.xerces.impl.xs.XSGrammarBucket;
import org.apache.xerces.xni.QName;

public class XSSubstitutionGroupHandler extends SubstitutionGroupHandler {
	Logger logger_ = Logger.getLogger(XSSubstitutionGroupHandler.class);
	public XSSubstitutionGroupHandler(XSGrammarBucket grammarBucket) {
		super(grammarBucket);
	}

	public XSElementDecl getMatchingElemDecl(QName element,
			XSElementDecl subGroupHead) {
		logger_.debug("getMatchingElemDecl:"+element.uri+":"+element.localpart+","+subGroupHead.getNamespace()+":"+subGroupHead.getName());
		// A null element namespace matches only a null head namespace.
		boolean sameNamespace = false;
		if(element.uri != null)
		{
			sameNamespace = element.uri.equals(subGroupHead.getNamespace());
		}
		else
		{
			sameNamespace = element.uri == subGroupHead.getNamespace();
		}
		if(element.localpart.equals(subGroupHead.fName) && sameNamespace)
		{
			return subGroupHead;
		}
		return super.getMatchingElemDecl(element, subGroupHead);
	}

}
