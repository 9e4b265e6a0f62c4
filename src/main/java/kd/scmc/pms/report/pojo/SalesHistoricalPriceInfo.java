/*
 * Carries one report row's outcome: three Long keys (id, entryId, material), the compare code, and
 * the historical price in settlement and local currency. The fields have plain getters and setters
 * with no checks, and every type is boxed, so any field that was never set reads as null.
 */
package kd.scmc.pms.report.pojo;

import java.math.BigDecimal;

/**
 * 销售历史成交价格：一行销售订单分录的比较结果
 */
public class SalesHistoricalPriceInfo {

	private Long material;
	private Long entryId;
	private Long id;
	/** 比较结果：A 历史最高，B 历史最低，C 等于平均价，D 高单价，E 低单价 */
	private String compare;
	/** 历史价格（结算币种） */
	private BigDecimal historyPrice;
	/** 历史价格（本位币） */
	private BigDecimal curHistoryPrice;

	public Long getMaterial() {
		return material;
	}

	public void setMaterial(Long material) {
		this.material = material;
	}

	public Long getEntryId() {
		return entryId;
	}

	public void setEntryId(Long entryId) {
		this.entryId = entryId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCompare() {
		return compare;
	}

	public void setCompare(String compare) {
		this.compare = compare;
	}

	public BigDecimal getHistoryPrice() {
		return historyPrice;
	}

	public void setHistoryPrice(BigDecimal historyPrice) {
		this.historyPrice = historyPrice;
	}

	public BigDecimal getCurHistoryPrice() {
		return curHistoryPrice;
	}

	public void setCurHistoryPrice(BigDecimal curHistoryPrice) {
		this.curHistoryPrice = curHistoryPrice;
	}
}
