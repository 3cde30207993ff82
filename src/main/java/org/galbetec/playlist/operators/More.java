/*
 * Numeric greater-than test; a value or an attribute that is not a number gives false.
 */
package org.galbetec.playlist.operators;

public class More extends Operator
{
	@Override
	public String getLibelle()
	{
		return "est supérieur à";
	}

	@Override
	protected boolean compare(String value, String attr)
	{
		Integer cmp = compareNumbers(value, attr);
		return cmp != null && cmp.intValue() > 0;
	}
}
