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
		boolean localReturn = false;
		if(element.uri != null)
		{
			localReturn = element.uri.equals(subGroupHead.getNamespace());
		}
		else
		{
			localReturn = element.uri == subGroupHead.getNamespace();
		}
		if(element.localpart.equals(subGroupHead.fName) && localReturn)
		{
			return subGroupHead;
		}
		return super.getMatchingElemDecl(element, subGroupHead);
	}

}
