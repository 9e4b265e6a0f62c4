/* Stand-in of the host platform: a multi base data value, rows holding the chosen row as "fbasedataid". */
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
	private static final long serialVersionUID = 1L;
}
