/* Stand-in of the host platform: the edit control of a base data field, with its F7 listeners. */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends FieldEdit {
	private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();

	public BasedataEdit(String key) {
		super(key);
	}

	public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
		f7Listeners.add(listener);
	}

	/** Before the picker opens: every listener hears the event. */
	public void beforeF7Select(BeforeF7SelectEvent event) {
		for (BeforeF7SelectListener listener : f7Listeners) {
			listener.beforeF7Select(event);
		}
	}
}
