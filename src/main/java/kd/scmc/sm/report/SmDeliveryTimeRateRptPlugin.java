/*
 * Drives a report form whose results depend on a start and end date. On open, it fills both dates
 * from the helper's week range, stores a query parameter built from them in the report cache under
 * the page id, and refreshes the view. Editing either date, or choosing a preset in "daterange",
 * resets the dates. A refresh runs whenever both dates are present after an edit. After rows load,
 * processRowData totals the columns into labels and derives an on-time percentage. A "refresh"
 * operation is cancelled while both dates are empty.
 */
package kd.scmc.sm.report;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.scmc.sm.report.helper.SmDeliveryTimeRateRptHelper;

public class SmDeliveryTimeRateRptPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {

	/**
	 * Written to only when the end date cannot be reparsed in changeDate.
	 */
	private static final Log LOGGER = LogFactory.getLog(SmDeliveryTimeRateRptPlugin.class);

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Registers this plugin for hyperlink clicks on the report grid; hyperLinkClick is empty,
		// so clicks have no effect.
		ReportList reportlistap = this.getView().getControl("reportlistap");
		reportlistap.addHyperClickListener(this);
	}

	// 界面打开事件
	@Override
	public void afterCreateNewData(EventObject e) {
		// Locks the manual range field, matching the "A" preset in propertyChanged, since a preset
		// range is filled in below.
		this.getView().setEnable(Boolean.FALSE, new String[]{"daterangefield"});
		Date[] weekDate = SmDeliveryTimeRateRptHelper.getWeekDate();
		this.getModel().setValue("startdate", weekDate[0]);
		this.getModel().setValue("enddate", weekDate[1]);

		// The param is cached under this page id so that the refresh below queries with these
		// dates rather than with empty filters.
		ReportQueryParam rqp = buildReportQueryParam(weekDate);
		ReportCacheManager.getInstance().getCache().setReportQueryParam(this.getView().getPageId(), rqp);
		reFresh();
	}

	// 汇总行数据事件
	@Override
	public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
		// Each total starts at zero. Each row value is rounded HALF_UP before it is added: counts
		// to whole numbers (2.5 becomes 3), ontimenum to two places (1.005 becomes 1.01).
		BigDecimal todaynum = BigDecimal.ZERO;
		BigDecimal overduenum = BigDecimal.ZERO;
		BigDecimal overnum = BigDecimal.ZERO;
		BigDecimal ontimenum = BigDecimal.ZERO;
		BigDecimal expireordernum = BigDecimal.ZERO;

		for (DynamicObject rowDatum : rowData) {
			todaynum = todaynum.add(rowDatum.getBigDecimal("todaynum").setScale(0, BigDecimal.ROUND_HALF_UP));
			overduenum = overduenum
					.add(rowDatum.getBigDecimal("overduenum").setScale(0, BigDecimal.ROUND_HALF_UP));
			overnum = overnum.add(rowDatum.getBigDecimal("overnum").setScale(0, BigDecimal.ROUND_HALF_UP));
			ontimenum = ontimenum
					.add(rowDatum.getBigDecimal("ontimenum").setScale(2, BigDecimal.ROUND_HALF_UP));
			expireordernum = expireordernum
					.add(rowDatum.getBigDecimal("expireordernum").setScale(0, BigDecimal.ROUND_HALF_UP));
		}
		// 今日
		Label labelap5 = this.getControl("labelap5");
		labelap5.setText(todaynum.toString());
		// 逾期
		Label labelap6 = this.getControl("labelap6");
		labelap6.setText(overduenum.toString());
		// 隔期
		Label labelap8 = this.getControl("labelap8");
		labelap8.setText(overnum.toString());
		// 逾期订单数
		Label labelap13 = this.getControl("labelap13");
		labelap13.setText(expireordernum.toString());

		// 准时交付率
		Label labelap10 = this.getControl("labelap10");
		// Zero counts show "0.00%" instead of dividing, which also avoids division by zero when
		// expireordernum is 0.
		if (ontimenum.signum() == 0 || expireordernum.signum() == 0) {
			labelap10.setText(BigDecimal.ZERO.toString() + ".00%");
		} else {
			// Rate = ontimenum × 100 / expireordernum at two places; for example, 3 on time of 4
			// gives 300 / 4 = 75.00, shown as "75.00%".
			BigDecimal delivertimerate = ontimenum.multiply(new BigDecimal(100)).divide(expireordernum, 2,
					BigDecimal.ROUND_HALF_UP);
			labelap10.setText(delivertimerate.toString() + "%");
		}
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent e) {
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String key = e.getProperty().getName();
		ChangeData[] changeSet = e.getChangeSet();
		// Only the first entry of the change set is read.
		Object newValue = changeSet[0].getNewValue();

		// Date edits go through changeDate, which refreshes only once both dates are set.
		if ("startdate".equals(key) || "enddate".equals(key)) {
			changeDate(key, e);
		}
		if ("daterange".equals(key)) {
			// "A", "B" and "C" each lock the manual field and fill both dates from a different
			// helper range.
			if ("A".equals(newValue)) {
				this.getView().setEnable(Boolean.FALSE, new String[]{"daterangefield"});
				Date[] weekDate = SmDeliveryTimeRateRptHelper.getWeekDate();
				this.getModel().setValue("startdate", weekDate[0]);
				this.getModel().setValue("enddate", weekDate[1]);
			} else if ("B".equals(newValue)) {
				this.getView().setEnable(Boolean.FALSE, new String[]{"daterangefield"});
				Date[] thisMonth = SmDeliveryTimeRateRptHelper.getThisMonth();
				this.getModel().setValue("startdate", thisMonth[0]);
				this.getModel().setValue("enddate", thisMonth[1]);
			} else if ("C".equals(newValue)) {
				this.getView().setEnable(Boolean.FALSE, new String[]{"daterangefield"});
				Date[] recentThreeMonths = SmDeliveryTimeRateRptHelper.getRecentThreeMonths();
				this.getModel().setValue("startdate", recentThreeMonths[0]);
				this.getModel().setValue("enddate", recentThreeMonths[1]);
			} else {
				// Any other preset unlocks the field and clears both dates, so the user must enter
				// them; until then beforeDoOperation blocks refresh.
				this.getView().setEnable(Boolean.TRUE, new String[]{"daterangefield"});
				this.getModel().setValue("startdate", null);
				this.getModel().setValue("enddate", null);
			}
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate op = (FormOperate) args.getSource();
		// 刷新
		if ("refresh".equals(op.getOperateKey())) {
			Object startdate = this.getModel().getValue("startdate");
			Object enddate = this.getModel().getValue("enddate");
			// The operation is cancelled only when both dates are null; a single missing date is
			// let through.
			if (startdate == null && enddate == null) {
				this.getView().showTipNotification(
						ResManager.loadKDString("请选择日期范围。", "SmDeliveryTimeRateRptPlugin_0", "scmc-sm-report"));
				args.setCancel(true);
			}
		}
	}

	/**
	 * 改变日期
	 *
	 * @param key
	 * @param e
	 */
	private void changeDate(String key, PropertyChangedArgs e) {
		// Takes the new value for the field that changed and reads the other date from the model.
		// The end date is then pushed to 23:59:59 of its own day by formatting it as yyyy-MM-dd
		// and reparsing it, so the whole end day is included. For example, an end date at 00:00
		// becomes 23:59:59 on the same day. The start date is used unchanged.
		Date startdate = null;
		Date enddate = null;
		Date[] dates = new Date[2];
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if ("startdate".equals(key)) {
			startdate = (Date) e.getChangeSet()[0].getNewValue();
			dates[0] = startdate;
			enddate = (Date) this.getModel().getValue("enddate");
			if (enddate != null) {
				String format;
				try {
					// If the parse fails, only the message is logged and dates[1] stays null while
					// enddate itself is non-null.
					format = sdf.format(enddate) + " 23:59:59";
					dates[1] = sdf1.parse(format);
				} catch (ParseException e1) {
					LOGGER.error(e1.getMessage());
				}
			}
		} else {
			startdate = (Date) this.getModel().getValue("startdate");
			dates[0] = startdate;
			enddate = (Date) e.getChangeSet()[0].getNewValue();
			if (enddate != null) {
				String format;
				try {
					format = sdf.format(enddate) + " 23:59:59";
					dates[1] = sdf1.parse(format);
				} catch (ParseException e1) {
					LOGGER.error(e1.getMessage());
				}
			}
		}
		// Rebuilding and refreshing waits until both dates exist, so picking the first date alone
		// does not rerun the report.
		if (startdate != null && enddate != null) {
			ReportQueryParam rqp = buildReportQueryParam(dates);
			ReportCacheManager.getInstance().getCache().setReportQueryParam(this.getView().getPageId(), rqp);
			reFresh();
		}
	}


	@Override
	protected ReportQueryParam getQueryParam() {
		return super.getQueryParam();
	}

	/**
	 * Reuses the form's current query parameter and replaces its filter. The new filter holds the
	 * two dates both as equality QFilters and as filter items keyed "startdate" and "enddate".
	 * When dates is null, the parameter is returned with its filter untouched.
	 */
	private ReportQueryParam buildReportQueryParam(Date[] dates) {
		ReportQueryParam rqp = getQueryParam();

		FilterInfo filterInfo = new FilterInfo();
		List<QFilter> filters = new ArrayList<>();
		if (dates != null) {
			QFilter startdate = new QFilter("startdate", "=", dates[0]);
			QFilter enddate = new QFilter("enddate", "=", dates[1]);
			filters.add(startdate);
			filters.add(enddate);
			filterInfo.setQFilters(filters);
			filterInfo.addFilterItem("startdate", dates[0]);
			filterInfo.addFilterItem("enddate", dates[1]);
			rqp.setFilter(filterInfo);
		}
		return rqp;
	}

	private void reFresh() {
		// The cast requires the view to be a ReportView; refresh reruns the query with the cached
		// parameter.
		ReportView view = (ReportView) this.getView();
		view.refresh();
	}
}
