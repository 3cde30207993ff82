/*
 * Case-insensitive "not a substring" test; an empty attribute therefore matches no value.
 */
package org.galbetec.playlist.operators;

public class DoesNotContains extends Operator
{
	@Override
	public String getLibelle()
	{
		return "ne contient pas";
	}

	@Override
	protected boolean compare(String value, String attr)
	{
		return value.toLowerCase().indexOf(attr.toLowerCase()) == -1;
	}
}
