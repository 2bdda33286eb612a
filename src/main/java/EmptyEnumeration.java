import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An enumeration without elements; the chained enumeration starts with it.
 */
final class EmptyEnumeration implements Enumeration {
	
	// The parent is not used.
	EmptyEnumeration(ChainedEnumeration parent) {}
	
	public final boolean hasMoreElements() {
		
		// Always false, so ChainedEnumeration moves straight past it.
		return false;
	}
	
	public final Object nextElement() {
		
		// There is never an element to give.
		throw new NoSuchElementException();
	}
}
