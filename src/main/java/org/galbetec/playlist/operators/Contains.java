/*
 * Case-insensitive substring test; an empty attribute matches every value, since indexOf finds
 * empty text at 0.
 */
package org.galbetec.playlist.operators;

public class Contains extends Operator
{
	@Override
	public String getLibelle()
	{
		return "contient";
	}

	@Override
	protected boolean compare(String value, String attr)
	{
		return value.toLowerCase().indexOf(attr.toLowerCase()) != -1;
	}
}
