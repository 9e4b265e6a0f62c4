/* Stand-in of the host platform: a control of a form, with its click listeners. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

public class Control {
	private final String key;
	private final List<ClickListener> clickListeners = new ArrayList<>();

	public Control(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void addClickListener(ClickListener listener) {
		clickListeners.add(listener);
	}

	/** A click: every listener hears it. */
	public void click() {
		for (ClickListener listener : clickListeners) {
			listener.click(new EventObject(this));
		}
	}
}
