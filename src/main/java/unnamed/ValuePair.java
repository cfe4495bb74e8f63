/*
 * Holds an integer and a string together in public mutable fields.
 */
package unnamed;

public final class ValuePair {
	public Integer intValue;
	
	public String stringValue;

	public ValuePair(Integer intVal, String stVal) {
		intValue = intVal;
		stringValue = stVal;
	}
}
