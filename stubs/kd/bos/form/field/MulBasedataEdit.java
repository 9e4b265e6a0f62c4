/* Stand-in of the host platform: the edit control of a multi base data field. */
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
	public MulBasedataEdit(String key) {
		super(key);
	}
}
