package org.galbetec.playlist.operators;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.data.MultiMediaManager;
import org.galbetec.playlist.DynaParam;
import org.galbetec.util.collections.MediaItemCollection;
import org.galbetec.util.java.ClassUtil;

/**
 * Comparison of a dynamic playlist operation. A special operator gives its items from the media
 * type and the attribute instead of testing each item.
 */
public abstract class Operator
{
	public boolean isSpecialOperator()
	{
		return false;
	}

	/**
	 * French label.
	 */
	public abstract String getLibelle();

	/**
	 * Tests the value the operand's getter gives for the item against the attribute; false when
	 * the item has no such getter or no value.
	 */
	public boolean calculate(MediaItem item, DynaParam operande, Object attr)
	{
		if (item == null || operande == null || operande.getMethodName() == null || attr == null)
			return false;
		Object value;
		try
		{
			value = ClassUtil.invokeMethod(item, operande.getMethodName());
		}
		catch (RuntimeException e)
		{
			return false;
		}
		if (value == null)
			return false;
		return compare(value.toString(), attr.toString());
	}

	/**
	 * The items of a special operator; none for the others.
	 */
	public MediaItemCollection calculate(String typeMedia, Object attr)
	{
		return new MediaItemCollection();
	}

	/**
	 * Comparison of the item's value with the attribute, both as text.
	 */
	protected boolean compare(String value, String attr)
	{
		return false;
	}

	/**
	 * The number the text holds, null when it holds none.
	 */
	protected static Double toNumber(String text)
	{
		try
		{
			return Double.valueOf(text.trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/**
	 * Sign of value - attr, null unless both are numbers.
	 */
	protected static Integer compareNumbers(String value, String attr)
	{
		Double v = toNumber(value);
		Double a = toNumber(attr);
		if (v == null || a == null)
			return null;
		return Integer.valueOf(v.compareTo(a));
	}

	/**
	 * The manager of the media type, its items read from the database if it holds none; null for
	 * an unknown type.
	 */
	protected static MediaManager getLoadedManager(String typeMedia)
	{
		return MultiMediaManager.loaded(MultiMediaManager.shareInstance().getMediaManagerFor(typeMedia));
	}
}
