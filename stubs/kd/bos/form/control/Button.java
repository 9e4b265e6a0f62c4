/* Stand-in of the host platform: a button of a form. */
package kd.bos.form.control;

public class Button extends Control {
	public Button(String key) {
		super(key);
	}
}
