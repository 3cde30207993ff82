/*
 * Numeric less-than test; false whenever either text is not a number, e.g. "abc" against 3.
 */
package org.galbetec.playlist.operators;

public class Less extends Operator
{
	@Override
	public String getLibelle()
	{
		return "est inférieur à";
	}

	@Override
	protected boolean compare(String value, String attr)
	{
		Integer cmp = compareNumbers(value, attr);
		return cmp != null && cmp.intValue() < 0;
	}
}
