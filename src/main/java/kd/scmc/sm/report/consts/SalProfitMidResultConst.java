package kd.scmc.sm.report.consts;

import java.util.Arrays;
import java.util.List;

/**
 * 销售毛利中间结果(sm_salprofitmidresult)字段常量
 */
public class SalProfitMidResultConst {

	/** 利润字段：由利润数据赋给报表行 */
	public static final List<String> PROFIT_FIELDS = Arrays.asList("baseqty", "price", "taxprice", "salamount",
			"taxsalamount", "unitcost", "actualcost", "unitgrossprofit", "salgrossprofit", "salgrossprofitrate",
			"localverifyamt", "busamount", "amount");

	/** 补充字段：汇总后不存在时补0，再按数量重算 */
	public static final List<String> REPLENISH_FIELDS = Arrays.asList("price", "taxprice", "unitcost",
			"unitgrossprofit", "salgrossprofitrate");
}
