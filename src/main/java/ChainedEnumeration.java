import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * An enumeration that walks through several appended enumerations one after another.
 */
public final class ChainedEnumeration implements Enumeration {
	
	private Enumeration current;		// Enumeration that supposed to be processed currently.
	private Vector list;				// List of enumerations linked together.
	private int index;					// Index of the current enumeration.
	private int last;					// Index of the last enumeration.
	
	public ChainedEnumeration() {
		
		// Creating the list.
		list = new Vector();
		
		// Adding an empty enumeration to the list first; enumerations
		// appended later are processed in the order they were added.
		EmptyEnumeration empty = new EmptyEnumeration(this);
		// The empty starter gives current a non-null value; nextElement walks past it to the first
		// appended enumeration.
		list.addElement(empty);
		current = empty;
		index = last = 0;
	}
	
	/**
	 * Puts the provided enumeration to the end of the list. Null or empty
	 * enumerations are ignored.
	 */
	public final void append(Enumeration e) {
		
		// Keeping only non-empty enumerations lets hasMoreElements answer true whenever later ones
		// exist, without asking them.
		if(e == null || !e.hasMoreElements())
			return;
		list.addElement(e);
		last = list.size() - 1;
	}
	
	public final boolean hasMoreElements() {
		
		if(index < last)
			return true; else
			return current.hasMoreElements();
	}
	
	public final Object nextElement() {
		
		// Skips exhausted enumerations and throws once the last one is used up.
		while(!current.hasMoreElements()) {
			
			/*
			 * When we are at the last enumeration, that has no more elements to offer
			 * the class quits like other enumerations.
			 */
			if(++index > last)
				throw new NoSuchElementException();
			
			// Changing the current iterator.
			current = (Enumeration)list.elementAt(index);
		}
		
		// Fetching the element.
		return current.nextElement();
	}
}
