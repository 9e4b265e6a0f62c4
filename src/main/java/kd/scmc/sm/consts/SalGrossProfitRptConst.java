package kd.scmc.sm.consts;

import java.util.Arrays;
import java.util.List;

/**
 * 销售毛利表字段常量
 */
public class SalGrossProfitRptConst {

	/** 展示的基础字段 */
	public static final List<String> BASE_FIELDS = Arrays.asList("org", "salorg", "customer", "bizoperator", "group",
			"material", "auxpty", "baseunit", "currency", "baseqty", "price", "taxprice", "unitcost", "actualcost",
			"localverifyamt", "busamount", "amount");

	/** 计算字段 */
	public static final List<String> CALC_FIELDS = Arrays.asList("salamount", "taxsalamount", "unitgrossprofit",
			"salgrossprofit", "salgrossprofitrate");
}
