/*
 * Shows a list of items as two columns: column 0 holds the row labels, and column 1 holds the
 * value read through each row's getter name by reflection. Edits go into newValues, one slot per
 * row, and leave the items untouched until validate pushes each non-null slot through that row's
 * setter on every item. A row whose items disagree reads as "" and counts as multi-valued until a
 * value is pending. The label, getter and setter arrays are indexed by row and must be as long as
 * the label array.
 */
package org.galbetec.ihm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.util.AttributeWithMultipleChoice;
import org.galbetec.util.java.ClassUtil;

public class MediaItemEditTableModel extends AbstractTableModel
{
	private static final long	serialVersionUID	= 1L;
	private String []           columnNames;
	private String []           methodNames;
	private String []           setterMethodNames;
	private Vector              items;
	/**
	 * null means the row is unchanged; any other value waits for validate.
	 */
	private Object []           newValues;
	
    // Constructeur
    public MediaItemEditTableModel(Vector d,String [] columns,String[] getters,String [] setters)
    {
       super();
       columnNames=columns;
       this.methodNames=getters;
       this.setterMethodNames=setters;
       items=d;
       newValues=new Object[columns.length];
    }
   
    public String getColumnName( int column ) 
    {
        // The header names are fixed. The columns array passed in supplies the row labels, not the
        // column names.
        return column==0?"Nom":"Valeur";
    }
    
    public int getColumnCount()
    {
        return 2;
    }
    
    public int getRowCount()
    {
        return columnNames.length;
    }
    
    /**
     * A pending value takes priority over the items' common value, and any failure, such as a bad
     * row index, gives "".
     */
    public Object getValueAt( int rowIndex, int columnIndex )
    {
    	try
    	{
            if ( columnIndex == 0 ) return columnNames[rowIndex];
    		if (this.newValues[rowIndex]!=null) return this.newValues[rowIndex]; 
    	    return getOriginalValueAt(rowIndex);
    	}
    	catch ( final Throwable e ){}
        return "";
    }
    
    /**
     * Finds the row by getter name, so doOK can check title and path without knowing their
     * positions. An unknown name gives "".
     */
    public Object getValue( String methodName){
    	for (int i=0;i<this.methodNames.length;i++){
    		if (this.methodNames[i].equals(methodName)) return this.getValueAt(i,1);
    	}
    	return "";
    }
    
    /**
     * Returns the one value all items share: "A" and "A" give "A", while "A" and "B" give "". A
     * null result is skipped in the comparison, and if every result is null the method returns "".
     */
    public Object getOriginalValueAt( int index )
    {
    	Object value=null;
    	try 
    	{
    	    for ( int i=0;i<items.size();i++)
            {
            	Object item=this.items.get(i);
            	Object ivalue=ClassUtil.invokeMethod(item,this.methodNames[index]);
            	if (value==null) value=ivalue; else if (!value.equals(ivalue)) return "";
            }
    	}
    	catch (Throwable e){
    		return "";
    	}
    	return value==null?"":value;
    }
    
    public boolean isMultiValue( String methodName ){
   	   for (int i=0;i<this.methodNames.length;i++){
   		 if (this.methodNames[i].equals(methodName)) return this.isMultiValueAt(i);
   	   }
   	 return false;  	
    }
    
    /**
     * Once a pending value exists the row is no longer multi-valued. A failing getter on any item
     * makes the row count as multi-valued.
     */
    public boolean isMultiValueAt( int index ){
    	try {
    		if (this.newValues[index]!=null) return false;
    		Object value=null;
      	    for ( int i=0;i<this.items.size();i++)
            {
            	Object item=this.items.get(i);
            	Object ivalue=ClassUtil.invokeMethod(item,this.methodNames[index]);
            	if (value==null) value=ivalue; else if (!value.equals(ivalue)) return true;
            }
    	}
    	catch (Throwable t){return true;}
    	return false;
    }
    
    
    public boolean isCellEditable( int rowIndex, int columnIndex )
    {
        // Only column 1 of a row with a setter can be edited, so a read-only row rejects edits
        // before setValueAt is reached.
        if ( columnIndex == 1 && this.setterMethodNames[rowIndex]!=null ) return true;
        return false;
    }
    
    
    /**
     * The column argument is ignored, so the value always goes to the row's pending slot; null
     * clears the pending edit.
     */
    public void setValueAt( Object aValue, int row, int column )
    {
    	boolean found=false;
       try
        {
    	  this.newValues[row] = aValue;
          found=true;
        }
        catch ( final Throwable e ) 
        {
        	System.out.println("exception: "+e);
        }
        // Fires a row update so that the renderer redraws the row with its new value and font.
        if ( found ) fireTableRowsUpdated(row,row);
    }    
    
    /**
     * For each item and each pending row, calls the first public one-argument method named like
     * the row's setter, scanning from the end. An empty string becomes null, a multiple choice
     * becomes its choice, and anything else goes through a String constructor of the parameter
     * type, so "2007" becomes new Integer("2007") for an Integer parameter, and a type without one
     * gets null. Rows with a null setter never match. Any exception stops the loop, leaves later
     * rows and items unchanged, and is reported as an error.
     */
    public void validate(){
        Method [] methods=null;
    	Object aValue=null;
        try
        {
     	  for (int j=0;j<this.items.size();j++){
    	  	Object item=this.items.get(j);
    	  	methods=item.getClass().getMethods();
    	  	for (int i=0;i<this.newValues.length;i++){
    	  		aValue = this.newValues[i];
    	  		if (aValue!=null){
	    	  		// Stops at the first matching method found from the end, so each item's setter
	    	  		// runs at most once for each row.
	    	  		for (int counter=methods.length-1;counter>=0;counter--){
				    	  		if (methods[counter].getName().equals(this.setterMethodNames[i]) &&  methods[counter].getParameterTypes()!=null && methods[counter].getParameterTypes().length==1){
					    	  		Class param=methods[counter].getParameterTypes()[0];
					    	  		// A value that already fits the parameter type is passed
					    	  		// through unchanged.
					    	  		if (param.isInstance(aValue)){
					    	  		}
					    	  		else if (aValue instanceof String && ((String)aValue).length()==0) {
					    	  			aValue=null;
					    	  		}
					    	  		else if (aValue instanceof AttributeWithMultipleChoice){
					    	  			aValue=((AttributeWithMultipleChoice)aValue).getChoice();
					    	  		}
					    	  		else {
					    	  			// S'il y a un constructeur avec un template String créer l'objet à partir de la chaine
					    	  			Constructor constructor=null;
					    	  			try {
					    	  				constructor=param.getConstructor(new Class[]{String.class});
					    	  			} catch (NoSuchMethodException e) {
					    	  			}
					    	  			if (constructor!=null) aValue=constructor.newInstance(new Object[]{aValue});
					    	  			else aValue=null;
					    	  		}
					    	  		methods[counter].invoke(item,new Object[]{aValue});
					    	  		break;
				    	  	}
			    	  }
    	  		}
    	  	}
    	  }
    	}  
        catch ( final Throwable e ) 
        {
        	Erreur.creationErreur("Erreur lors de la modification des médias.", e, Cause.UNKOWN, 4, true);
        }
        
    }
}
