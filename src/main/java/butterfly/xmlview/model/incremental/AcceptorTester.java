/*
 * Feeds a string to an acceptor one character at a time and prints the state after each. It prints
 * what the acceptor expected if the fatal error state is reached. The acceptor is not reset first,
 * so its current state is the printed start state.
 */
package butterfly.xmlview.model.incremental;

import butterfly.xmlview.model.interfaces.IAcceptor;

/**
 *
 * This class tests IAcceptor derived objects.
 *
 */
public class AcceptorTester
{

	/**
	 * Creates: Constructor for AcceptorTester.
	 */
	public AcceptorTester()
	{
		super();
	}
	
	public static void test(IAcceptor acceptor,String s)
	{
	
		int state = acceptor.getState();
		System.out.println("Start state:"+state);
		System.out.println("Test string:"+s);
		char c;
		for(int i = 0;i < s.length();i++)
		{
			c = s.charAt(i);
			acceptor.accept(c);
			
			System.out.println("State after accepting:"+c+" is:"+acceptor.getState());
			// Stops at the first fatal error, so later characters are never fed.
			if(acceptor.getState() == IAcceptor.FATAL_ERROR_STATE)
			{
				System.out.println("Expected:"+acceptor.expects()+" received:"+c);
				break;
			}
		}
		System.out.println("End state:"+acceptor.getState());
	}
	
	
	/**
	 * @param args
	 */
	public static void main(String[] args)
	{
		// Runs a DOCTYPE declaration through a fresh DoctypeAcceptor.
		test(new DoctypeAcceptor(),"<!DOCTYPE Element SYSTEM \"a\" PUBLIC \"A\">");
	}
}
