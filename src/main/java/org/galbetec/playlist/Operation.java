/*
 * Holds one condition of a dynamic playlist: an operator, the field it tests, and a comparison
 * value. getOperationResult applies it to a media manager's items, loading them from the database
 * first if the manager holds none. Special operators instead get their result from the media type
 * and the attribute.
 */
package org.galbetec.playlist;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.database.HPDB;
import org.galbetec.playlist.operators.Operator;
import org.galbetec.util.collections.MediaItemCollection;

public class Operation
{
	private Operator operator = null;
	private DynaParam operande = null;
	private Object attribute = null;
	private Hashtable parameters = null;
	private String typeMedia = "";

	/**
	 * Creates the operator through its no-argument constructor; any failure is printed and returns
	 * null. typeMedia is not set here, so special operators need setTypeMedia.
	 */
	public static Operation build(DynaParam operande, Class c, Object attribute)
	{
		try
		{
			Operator op = (Operator)c.newInstance();
			Operation o = new Operation();
			o.setOperande(operande);
			o.setOperator(op);
			o.setAttribute(attribute);
			return o;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	public Operation()
	{
		parameters = new Hashtable();
	}

	public DynaParam getOperande()
	{
		return operande;
	}

	public void setOperande(DynaParam operandeDroit)
	{
		this.operande = operandeDroit;
	}

	public Object getAttribute()
	{
		return attribute;
	}

	public void setAttribute(Object attr)
	{
		attribute = attr;
	}

	public Operator getOperator()
	{
		return operator;
	}

	public void setOperator(Operator operator)
	{
		this.operator = operator;
	}
	
	public Hashtable getParameters()
	{
		return parameters;
	}
	
	public MediaItemCollection getOperationResult(MediaManager mm)
	{
		MediaItemCollection retour = new MediaItemCollection();

		// Non-special operators are tested item by item. Special ones skip the loop and the
		// database load and get their result in a single call.
		if (operator.isSpecialOperator() == false)
		{
			Vector vect = mm.getMediaItems();
			// Only an empty, non-null vector triggers a database load; a null vector skips it and
			// yields an empty result.
			if (vect != null && vect.size() == 0)
			{
				try
				{
					HPDB.loadManager(mm);
					mm.rehashBook();
				}
				catch (Exception exc)
				{
					// A failed load is only printed, and evaluation continues with whatever the
					// manager then holds.
					System.out.println("Exception lors de la lecture de la BD : " + exc);
				}

				vect = mm.getMediaItems();
			}
	
			if (vect != null && vect.size() > 0)
			{
				if (operator != null)
				{
					Iterator it = vect.iterator();
					while (it.hasNext())
					{
						MediaItem mi = (MediaItem)it.next();
	
						// Each item is tested on its own, and matches keep the manager's order.
						if (operator.calculate(mi, operande, attribute))
							retour.add(mi);
					}
				}
			}
		}
		else
			retour.addAll(operator.calculate(getTypeMedia(), attribute));
		
		return retour;
	}

	public String getTypeMedia() 
	{
		return typeMedia;
	}

	public void setTypeMedia(String typeMedia)
	{
		this.typeMedia = typeMedia;
	}
}
