/* Stand-in of the host platform: a label of a form; a new text is printed as it is set. */
package kd.bos.form.control;

import java.io.PrintStream;

public class Label extends Control {
	private final PrintStream out;

	public Label(String key, PrintStream out) {
		super(key);
		this.out = out;
	}

	public void setText(String text) {
		out.println("label " + getKey() + ": " + text);
	}
}
