/* Stand-in of the host platform: the edit control of a field. */
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
	public FieldEdit(String key) {
		super(key);
	}
}
