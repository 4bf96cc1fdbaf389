package butterfly.xmlview.model.interfaces;

/**
 * Declares no members, so any implementer must add its own.
 */
public interface INamespace {
	// namespaces do not have a specific interface

}
