package com.zalvetor;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Rebuilds the calculator's expression from serialized inputs passed in the extras and shows it in
 * a GraphView.
 */
public class GraphActivity extends Activity {
	
	List<Obj> expressionList;
	List<Input> inputList;
	double memory;
	double answer;

	/**
	 * Converts a list of calculator input objects to a list of expressions used in
	 * internal calculations
	 * @param i - inputs list iterator
	 * @param list - the new expressions list (empty)
	 */
	public void convertInputs(ListIterator i, List<Obj> list)
	{
		Input input;
		String tNumber;
		// Holds the data of the last SIGN input. It stays in effect for later numbers and
		// constants until the next SIGN input. Only the implicit multiplication before a constant
		// resets it.
		int sign = 1;
			
        while (i.hasNext())
        {
        	input = (Input) i.next();
        	switch (input.type)
        	{
        		case DIGIT:				
        			// get rest of digits in the number if available
        			tNumber = input.id.str();

        			// Joins the following DIGIT and DOT inputs into one number, e.g. 1, DOT, 5
        			// gives "1.5". The first other input is stepped back so the outer loop handles
        			// it.
        			while (i.hasNext())
        			{
        				input = (Input) i.next();
        				if (input.type == BaseCalcFragment.ButtonType.DIGIT || input.type == BaseCalcFragment.ButtonType.DOT)
        					tNumber += input.id.str(); 
        				else
        				{
        					i.previous(); // undo
        					break;
        				}
       				}
        			
        			// if sign is negative add -1 to list and multiply by number
        			if (sign == -1 && i.hasNext() && (inputList.get(i.nextIndex()).id == ID.OPEN_NUMERATOR))
        			{
        				list.add(new Obj(-1.0));
        				list.add(new Obj(ID.OPERATOR,ID.MULTIPLY));
        				list.add(new Obj(parseNumber(tNumber)));        				 				
        			}
        			else
        				list.add(new Obj(parseNumber(tNumber)*sign));
        			break;
        		case OPEN:
					if (i.hasPrevious())
					{
						// The first previous() returns the current input again, so a second one is
						// needed to reach the input before it. The next() calls below put the
						// cursor back after the current input.
						Input previous = (Input) i.previous();
						if (previous == input && i.hasPrevious())
	    					previous = (Input) i.previous();
						
	    				// a negative sign before the parenthesis multiplies it by -1
	    				if (previous.type == BaseCalcFragment.ButtonType.SIGN && previous.data == -1)
	    				{
	    					list.add(new Obj(-1.0));
	    					list.add(new Obj(ID.OPERATOR,ID.MULTIPLY,8));
	    				}
	    				// a number directly before a numerator is added to the fraction
	    				else if (input.id == ID.OPEN_NUMERATOR && previous.type == BaseCalcFragment.ButtonType.DIGIT)
	    				{
	    					// A whole number followed by a fraction becomes number + fraction.
	    					list.add(new Obj(ID.OPERATOR,ID.ADD,99));
	    				}
	    				
	    				// check if an extra iteration is needed to bypass last
	    				if (i.next() != input)
	    				i.next();
					}	        				
					// Implicit multiplication, e.g. "2(" becomes 2 × (.
					if (list.size() != 0 && list.get(list.size()-1).type == ID.NUMBER)
        				list.add(new Obj(ID.OPERATOR,ID.MULTIPLY)); // multiply open parenthesis with previous number
        			
        			list.add(new Obj(ID.OPEN_P));
        			break;
        		case CLOSE:
        			list.add(new Obj(ID.CLOSE_P));
        			// Closing a numerator adds a divide, so the following group becomes its
        			// denominator.
        			if (input.id == ID.CLOSE_NUMERATOR)
        				list.add(new Obj(ID.OPERATOR,ID.DIVIDE,100));
        			break;
        		case SIGN:
        			sign = input.data;
        			break;
        		case OP:
        			list.add(new Obj(ID.OPERATOR,input.id));
        			break;
        		case POWER:
        			list.add(new Obj(ID.OPERATOR,ID.POWER));
        			break;
        		case PERCENTAGE:
        			list.add(new Obj(ID.OPERATOR,ID.PERCENTAGE));
        			break;
        		case FUNC:				
					if (i.hasPrevious())
					{
						Input previous = (Input) i.previous();
						if (previous == input && i.hasPrevious())
	    					previous = (Input) i.previous();
						
   						// if this is a number functions:  (negative number * function) 
	    				if (previous.type == BaseCalcFragment.ButtonType.SIGN && previous.data == -1)
	    				{
	    					list.add(new Obj(-1.0));
	    					list.add(new Obj(ID.OPERATOR,ID.MULTIPLY,8));
	    				}
	    				
	    				// check if an extra iteration is needed to bypass last
	    				if (i.next() != input)
	    					input = (Input) i.next();
					}	        				

        			list.add(new Obj(ID.FUNCTION,input.id)); 
        			break;
        		case FACTORIAL:
        			list.add(new Obj(ID.OPERATOR,ID.FACTORIAL));
        			break;  
        		case CONST:
        			// Implicit multiplication before a constant, e.g. "2π" becomes 2 × π.
        			if (list.size() != 0 && (list.get(list.size()-1).type == ID.NUMBER || list.get(list.size()-1).type == ID.CLOSE_P))
        			{
        				list.add(new Obj(ID.OPERATOR,ID.MULTIPLY,7)); // add a multiplication sign after the expression
        				sign = 1;
        			}
        			// Ids without a case here, such as VARIABLE, leave data at 0.
        			double data = 0;
        			switch (input.id)
        			{
        				case PI:
        					data =  Math.PI;
        					break;
        				case E:
        					data =  Math.E;
        					break;
        				case ANSWER:
        					data = answer;
        					break;
        				case MEMORY:
        					data = memory;
        					break;
        			}
        			if (input.id ==  ID.VARIABLE)
        			{
						// if sign is negative add -1 to list and multiply by number
						if (sign == -1)
						{
							list.add(new Obj(sign));
							list.add(new Obj(ID.OPERATOR,ID.MULTIPLY,7)); // add a multiplication sign after the expression
						}
	        			// The variable goes in as a flagged Obj. A negative sign is added above as
	        			// a separate factor rather than applied to this value.
	        			list.add(new Obj(0.0,true));             				
        			}
					else
	        			list.add(new Obj(data*sign));
        			break;
        		}
        }
        // remove last operator unless it's factorial or percentage
		int size;
		// A trailing operator is dropped so an unfinished "2 +" still evaluates. Factorial and
		// percentage are postfix, so they are kept.
		if ((size = list.size()) > 0)
		{
			Obj obj = list.get(size-1);
			if (obj.type == ID.OPERATOR && obj.op != ID.FACTORIAL && obj.op != ID.PERCENTAGE)
				list.remove(size-1);
		}
    }
	
	/**
	 * Loads an inputList from a serialized string.
	 * The inputs are converted into construct a list of expressions that can be used
	 * to calculate the result 
	 * @param serializedInputs - the serialized input list (ISO-8859-1 encoded)
	 * @return - returns true if the list was loaded successfully
	 */
	@SuppressWarnings("unchecked")
	public boolean loadInputList(String serializedInputs)
	{
	   boolean success = true;
	   
       try
	   {		  
		  // ISO-8859-1 maps each char 0-255 to one byte. The string must have been built with the
		  // same charset.
		  ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(serializedInputs.getBytes("ISO-8859-1"))) {
			  @Override
			  protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				  // Strips array brackets and the "L...;" form, e.g. "[Ljava.lang.String;" becomes
				  // "java.lang.String". Single letters are primitives. java.lang subpackages are
				  // excluded.
				  String name = desc.getName();
				  while (name.startsWith("["))
					  name = name.substring(1);
				  if (name.startsWith("L") && name.endsWith(";"))
					  name = name.substring(1, name.length() - 1);
				  boolean allowed = name.length() == 1
						  || name.startsWith("com.zalvetor.")
						  || name.startsWith("java.util.")
						  || (name.startsWith("java.lang.") && name.indexOf('.', "java.lang.".length()) < 0);
				  if (!allowed)
					  throw new InvalidClassException(name, "Unexpected class in input list");
				  return super.resolveClass(desc);
			  }

			  @Override
			  protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				  // Proxy classes are always rejected.
				  throw new InvalidClassException("Unexpected proxy class in input list");
			  }
		  };
		  
		  // The cast is unchecked. A wrong element type surfaces as a ClassCastException in
		  // convertInputs, which is caught below.
		  inputList = (List<Input>) ois.readObject();
		  
		  // create a new expression list from the input list
          expressionList = new ArrayList<Obj>(); 
          convertInputs(inputList.listIterator(),expressionList);

			  
		  ois.close();
	   }
	   
	   catch (Exception e)
	   {
		   // Any failure, including a bad number in convertInputs, returns false and nothing is
		   // shown.
		   success = false;
	   }
	   return success;
	}

	/**
	 * parses double value from value string
	 * @param value
	 * @return parsed double
	 * @throws NumberFormatException
	 */
    public double parseNumber(String value) throws NumberFormatException
    {
   		return Double.parseDouble(value);
    	
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
		Bundle extras = getIntent().getExtras();
	    if(extras != null)
	    {
	    	try {
		    	memory = Double.parseDouble(extras.getString("mem"));
		    	answer = Double.parseDouble(extras.getString("ans"));
	    	} catch (NumberFormatException e){ return; }
	    	if (loadInputList(extras.getString("inputList")))
	    	{
	    		GraphView graphView = new GraphView(this);
	    		graphView.setExpression(expressionList);
	    		// From Honeycomb on, this view is drawn in software instead of with hardware
	    		// acceleration.
	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		    		graphView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    		setContentView(graphView);
	    	}
	    }
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  ((ZalveTor)getApplication()).trackScreen("Graphing");
	}
	
}
