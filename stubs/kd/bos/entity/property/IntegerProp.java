/* Stand-in of the host platform: an integer field. */
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {
	public IntegerProp(String name) {
		super(name);
	}
}
