package kd.scmc.sm.report.consts;

/**
 * 销售毛利表参数与字段常量
 */
public class SalProfitKeyConst {

	/** 主实体：销售出库单 */
	public static final String MAINENTITY = "im_saloutbill";

	/** 上下文参数：过滤出的销售出库单id */
	public static final String BILLIDS = "billids";

	/** 上下文参数：页面过滤条件 */
	public static final String PAGEFILTER = "pagefilter";

	/** 自定义参数：是否汇总 */
	public static final String ISGROUP = "isgroup";

	/** 关联利润数据的字段别名前缀 */
	public static final String RIGHTALIGS = "r_";

	/** 汇总行标识字段 */
	public static final String SUMFIELD = "linetype";
}
