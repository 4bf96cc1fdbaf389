package butterfly.xmlview.model.interfaces;

/**
 * Interface for descriptions of typical occurances of an element, i.e. the
 * minimum and maximum number of occurrences
 */

public interface IOccurrence {
	
	/**
	 * Bounds on occurrence count; no value for an unbounded maximum is defined.
	 */
	int getMin();
	int getMax();

}
