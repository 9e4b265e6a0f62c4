/* Stand-in of the host platform: the grid of an entry, a container the filter panel walk skips. */
package kd.bos.form.control;

import java.util.List;

import kd.bos.form.container.Container;

public class EntryGrid extends Container {
	public EntryGrid(String key, List<Control> items) {
		super(key, items);
	}
}
