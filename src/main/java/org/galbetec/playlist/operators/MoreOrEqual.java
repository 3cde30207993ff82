/*
 * Numeric greater-or-equal test; 2.0 against 2 matches, while non-numeric text never does.
 */
package org.galbetec.playlist.operators;

public class MoreOrEqual extends Operator
{
	@Override
	public String getLibelle()
	{
		return "est supérieur ou égal à";
	}

	@Override
	protected boolean compare(String value, String attr)
	{
		Integer cmp = compareNumbers(value, attr);
		return cmp != null && cmp.intValue() >= 0;
	}
}
