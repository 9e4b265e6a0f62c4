/* Stand-in of the host platform: an open form, its model (field values) and view (notifications,
 * printed as they happen), built from its settings file /forms/FORMID.properties. */
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.DefaultEntityOperate;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class Form implements IFormView, IDataModel {
	private final FormShowParameter showParameter;
	private final Properties settings;
	private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
	private final Map<String, Control> controls = new LinkedHashMap<>();
	private final Map<String, Object> values = new LinkedHashMap<>();
	private final List<AbstractFormPlugin> plugins = new ArrayList<>();
	private final PrintStream out;

	public Form(String formId, PrintStream out) {
		this(formId, out, new FormShowParameter());
	}

	protected Form(String formId, PrintStream out, FormShowParameter showParameter) {
		this.out = out;
		this.showParameter = showParameter;
		showParameter.setFormId(formId);
		settings = settings(formId);
		for (String field : list(settings.getProperty("fields"))) {
			String[] f = field.split(":");
			FieldProp prop = "basedata".equals(f[1]) ? new BasedataProp(f[0], f[2])
					: "mulbasedata".equals(f[1]) ? new MulBasedataProp(f[0], f[2])
					: "date".equals(f[1]) ? new DateTimeProp(f[0])
					: "integer".equals(f[1]) ? new IntegerProp(f[0])
					: "checkbox".equals(f[1]) ? new BooleanProp(f[0]) : new FieldProp(f[0]);
			properties.add(prop);
			controls.put(f[0], "basedata".equals(f[1]) ? new BasedataEdit(f[0])
					: "mulbasedata".equals(f[1]) ? new MulBasedataEdit(f[0]) : new FieldEdit(f[0]));
			((FieldEdit) controls.get(f[0])).setModel(this);
			values.put(f[0], null);
		}
		for (String button : list(settings.getProperty("buttons"))) {
			controls.put(button, new Button(button));
		}
		for (String label : list(settings.getProperty("labels"))) {
			controls.put(label, new Label(label, out));
		}
		List<Control> fieldEdits = new ArrayList<>(controls.values());
		for (String container : list(settings.getProperty("containers"))) {
			controls.put(container, new Container(container, fieldEdits));
		}
		for (String plugin : list(settings.getProperty("plugins"))) {
			try {
				AbstractFormPlugin p = (AbstractFormPlugin) Class.forName(plugin).getDeclaredConstructor().newInstance();
				p.setView(this, this);
				plugins.add(p);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The settings file /forms/FORMID.properties of a form. */
	public static Properties settings(String formId) {
		Properties settings = new Properties();
		try (InputStream in = Form.class.getResourceAsStream("/forms/" + formId + ".properties")) {
			if (in == null) {
				throw new IllegalArgumentException("No form " + formId);
			}
			settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return settings;
	}

	/** The items of a comma-separated settings value, trimmed, empty ones left out. */
	public static List<String> list(String text) {
		List<String> items = new ArrayList<>();
		for (String item : (text == null ? "" : text).split(",")) {
			if (!item.trim().isEmpty()) {
				items.add(item.trim());
			}
		}
		return items;
	}

	/** Opens the form: registerListener, afterCreateNewData, beforeBindData, afterBindData. */
	public void open() {
		EventObject e = new EventObject(this);
		plugins.forEach(p -> p.registerListener(e));
		plugins.forEach(p -> p.afterCreateNewData(e));
		plugins.forEach(p -> p.beforeBindData(e));
		plugins.forEach(p -> p.afterBindData(e));
	}

	/** Runs an operation: the plug-ins' beforeDoOperation, then the operation unless one cancelled it. */
	public void operate(String key) {
		BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new DefaultEntityOperate(key));
		plugins.forEach(p -> p.beforeDoOperation(args));
		if (args.isCancel()) {
			out.println("op " + key + ": cancelled");
		} else {
			doOperation(key);
		}
	}

	/** A plain form has no operation of its own. */
	protected void doOperation(String key) {
		out.println("op " + key + ": no operation");
	}

	/** This form's settings file, as read when it opened. */
	protected Properties getSettings() {
		return settings;
	}

	protected void putControl(Control control) {
		controls.put(control.getKey(), control);
	}

	protected List<AbstractFormPlugin> getPlugins() {
		return plugins;
	}

	protected PrintStream getOut() {
		return out;
	}

	@Override
	public FormShowParameter getFormShowParameter() {
		return showParameter;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends Control> T getControl(String key) {
		return (T) controls.get(key);
	}

	@Override
	public void showTipNotification(String message) {
		out.println("tip: " + message);
	}

	@Override
	public void returnDataToParent(Object data) {
		out.println("returned: " + data);
	}

	@Override
	public void close() {
		// Closing only prints a line; the form and its plug-ins stay as they were, whereas the
		// platform closes the page.
		out.println("closed");
	}

	@Override
	public IDataModel getModel() {
		return this;
	}

	@Override
	public String getPageId() {
		return showParameter.getFormId() + "-page";
	}

	@Override
	public void setEnable(Boolean enable, String... keys) {
		out.println("enable " + String.join(",", keys) + ": " + enable);
	}

	@Override
	public void setVisible(Boolean visible, String... keys) {
		out.println("visible " + String.join(",", keys) + ": " + visible);
	}

	/** Opening another form: prints its id, where it opens, its parameters and a list's filters. */
	@Override
	public void showForm(FormShowParameter parameter) {
		StringBuilder text = new StringBuilder("show ").append(parameter.getFormId());
		if (parameter instanceof ListShowParameter) {
			ListShowParameter list = (ListShowParameter) parameter;
			text.append(" list ").append(list.getBillFormId()).append(" filters ").append(filterText(list));
		}
		if (parameter.getOpenStyle().getShowType() != null) {
			text.append(" in ").append(parameter.getOpenStyle().getShowType());
		}
		out.println(text.append(' ').append(parameter.getCustomParams()));
	}

	private static List<QFilter> filters(ListShowParameter list) {
		List<QFilter> filters = new ArrayList<>(list.getListFilterParameter().getQFilters());
		if (list.getListFilterParameter().getFilter() != null) {
			filters.add(list.getListFilterParameter().getFilter());
		}
		return filters;
	}

	private static String filterText(ListShowParameter list) {
		List<String> texts = new ArrayList<>();
		for (QFilter filter : filters(list)) {
			List<Object> params = new ArrayList<>();
			String sql = filter.toSql(java.util.Collections.emptySet(), params);
			texts.add(sql + " " + params);
		}
		return texts.toString();
	}

	@Override
	public DynamicObjectType getDataEntityType() {
		return new DynamicObjectType(showParameter.getFormId(), properties);
	}

	@Override
	public DynamicObject getDataEntity(boolean includeEntries) {
		// includeEntries is ignored, so the row holds only the header field values; the platform
		// adds the entry rows when it is true.
		return new DynamicObject(showParameter.getFormId(), values);
	}

	@Override
	public Object getValue(String key) {
		return values.get(key);
	}

	/** Sets a field's value (base data by id, dates as yyyy-MM-dd) and fires propertyChanged on a change. */
	@Override
	public void setValue(String key, Object value) {
		FieldProp prop = (FieldProp) properties.get(key);
		Object old = values.get(key);
		Object v = convert(prop, value);
		values.put(key, v);
		if (!Objects.equals(text(old), text(v))) {
			ChangeData[] changeSet = { new ChangeData(old, v) };
			plugins.forEach(p -> p.propertyChanged(new PropertyChangedArgs(prop, changeSet)));
		}
	}

	private static Object convert(FieldProp prop, Object value) {
		if (value == null || "".equals(value)) {
			return null;
		}
		if (prop instanceof BasedataProp) {
			return value instanceof DynamicObject ? value
					: BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(value.toString()),
							((BasedataProp) prop).getBaseEntityId());
		}
		if (prop instanceof MulBasedataProp) {
			List<Object> ids = value instanceof Object[] ? Arrays.asList((Object[]) value)
					: value instanceof Collection ? new ArrayList<>((Collection<?>) value)
					: new ArrayList<>(Arrays.asList((Object[]) value.toString().split(",")));
			MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection();
			for (Object id : ids) {
				DynamicObject row = id instanceof DynamicObject ? (DynamicObject) id
						: BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(id.toString().trim()),
								((MulBasedataProp) prop).getBaseEntityId());
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("fbasedataid", row);
				item.put("fbasedataid_id", row == null ? null : row.getPkValue());
				rows.add(new DynamicObject(prop.getName(), item));
			}
			return rows;
		}
		if (prop instanceof DateTimeProp && !(value instanceof Date)) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd").parse(value.toString());
			} catch (ParseException e) {
				throw new IllegalArgumentException(e);
			}
		}
		if (prop instanceof BooleanProp && !(value instanceof Boolean)) {
			return Boolean.valueOf(value.toString());
		}
		if (prop instanceof IntegerProp && !(value instanceof Integer)) {
			return Integer.valueOf(value.toString());
		}
		return value;
	}

	/** A value as printed: base data by number, dates as yyyy-MM-dd. */
	public static String text(Object value) {
		if (value instanceof DynamicObjectCollection) {
			List<String> numbers = new ArrayList<>();
			for (DynamicObject item : (DynamicObjectCollection) value) {
				numbers.add(text(item.get("fbasedataid")));
			}
			return String.join(",", numbers);
		}
		if (value instanceof DynamicObject) {
			return ((DynamicObject) value).getString("number");
		}
		if (value instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
		}
		if (value instanceof java.math.BigDecimal) {
			return ((java.math.BigDecimal) value).toPlainString();
		}
		return value == null ? "" : value.toString();
	}

	public Map<String, Object> getValues() {
		return values;
	}

	/** Before a base data picker opens: the plug-ins' listeners; then its filters and the rows they admit. */
	public void f7(String key) {
		FieldProp prop = (FieldProp) properties.get(key);
		String entity = prop instanceof BasedataProp ? ((BasedataProp) prop).getBaseEntityId()
				: ((MulBasedataProp) prop).getBaseEntityId();
		ListShowParameter list = new ListShowParameter();
		list.setFormId(entity);
		BeforeF7SelectEvent event = new BeforeF7SelectEvent(controls.get(key), prop, list);
		((BasedataEdit) controls.get(key)).beforeF7Select(event);
		if (event.isCancel()) {
			out.println("f7 " + key + ": cancelled");
			return;
		}
		List<QFilter> filters = filters(list);
		out.println("f7 " + key + ": " + entity + ", " + filters.size() + " filter(s)");
		for (DynamicObject row : QueryServiceHelper.query(entity, "id,number,name", filters.toArray(new QFilter[0]))) {
			out.println("  " + row.get("id") + " " + row.get("number") + " " + row.get("name"));
		}
	}

	@Override
	public <T> T getService(Class<T> type) {
		Object service = type == kd.bos.service.ITimeService.class ? new kd.bos.service.ITimeService() {
		} : type == kd.bos.service.IUserService.class ? new kd.bos.service.IUserService() {
		} : null;
		return type.cast(service);
	}
}
