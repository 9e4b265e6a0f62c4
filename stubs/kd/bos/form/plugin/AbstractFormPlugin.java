/* Stand-in of the host platform: a form plug-in; the host calls its events in the form's run order. */
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;

public abstract class AbstractFormPlugin implements ClickListener {
	private IFormView view;
	private IDataModel model;

	/** The host hands the plug-in its form. */
	public void setView(IFormView view, IDataModel model) {
		this.view = view;
		this.model = model;
	}

	public IFormView getView() {
		return view;
	}

	public IDataModel getModel() {
		return model;
	}

	public <T extends Control> T getControl(String key) {
		return view.getControl(key);
	}

	public void addClickListeners(String... keys) {
		for (String key : keys) {
			view.getControl(key).addClickListener(this);
		}
	}

	public void registerListener(EventObject e) {
	}

	public void afterCreateNewData(EventObject e) {
	}

	public void beforeBindData(EventObject e) {
	}

	public void afterBindData(EventObject e) {
	}

	public void propertyChanged(PropertyChangedArgs e) {
	}

	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
	}

	@Override
	public void click(EventObject evt) {
	}

	private final java.util.Map<String, String> pageCache = new java.util.HashMap<>();

	/** The page's cache; one plug-in instance serves one page. */
	public kd.bos.form.IPageCache getPageCache() {
		return new kd.bos.form.IPageCache() {
			@Override
			public String get(String key) {
				return pageCache.get(key);
			}

			@Override
			public void put(String key, String value) {
				pageCache.put(key, value);
			}
		};
	}
}
