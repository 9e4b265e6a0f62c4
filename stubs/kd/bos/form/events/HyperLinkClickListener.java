/* Stand-in of the host platform: hears clicks on hyperlink cells of a list. */
package kd.bos.form.events;

public interface HyperLinkClickListener {
	void hyperLinkClick(HyperLinkClickEvent e);
}
