package br.com.lanlenix.safecoreapi.debug;

/**
 * Logging is off unless the boolean constructor is given true.
 */
public class LogDebug
{

	boolean isLogDebug = false;

	public LogDebug()
	{
		isLogDebug = false;
	}


	public LogDebug(boolean __isLogDebug__)
	{
		isLogDebug = __isLogDebug__;
	}

	// Prints the message to standard output only when debug logging is enabled
	public void setMsg(String __msg__)
	{
		if(isLogDebug)
		{
			System.out.println("RalroniaMgmtAPI : " + __msg__);
		}
	}
}
