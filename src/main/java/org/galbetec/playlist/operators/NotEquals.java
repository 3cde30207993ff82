/*
 * Inequality test, numeric when both texts parse as numbers, so 5 and 5.0 are equal; otherwise
 * case-insensitive text.
 */
package org.galbetec.playlist.operators;

public class NotEquals extends Operator
{
	@Override
	public String getLibelle()
	{
		return "est différent de";
	}

	@Override
	protected boolean compare(String value, String attr)
	{
		Integer cmp = compareNumbers(value, attr);
		return cmp != null ? cmp.intValue() != 0 : !value.equalsIgnoreCase(attr);
	}
}
