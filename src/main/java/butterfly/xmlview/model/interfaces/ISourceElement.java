package butterfly.xmlview.model.interfaces;

/**
 * This interface is used to find the closing tag for an element
 */

public interface ISourceElement extends ITag {
		
		/**
		 * Same end tag accessors as IElement, which does not extend this interface.
		 */
		int getEndTagLength();
		
		int getEndTagStart();
		
		void shiftEnd(int shiftDelta);
		
		void setEndTagLength(int length);
		
		void setEndTagStart(int start);
		
		public String toEndString();


}
