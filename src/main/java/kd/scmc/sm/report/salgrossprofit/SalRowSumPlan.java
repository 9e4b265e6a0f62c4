/*
 * Holds the settings for a summing step: the name of the sum column, the key columns to group by
 * and the quantity columns to total.
 */
package kd.scmc.sm.report.salgrossprofit;

import java.util.Collection;

public class SalRowSumPlan {
	
	
	/** 汇总数据用 */
    private String sumColumnName;                 // 汇总字段名称
    
    private Collection<String> sumKeyCols;        // 参与汇总的Key列
    
    private Collection<String> sumQtyCols;        // 参与汇总的数量列

    
	/**
	 * The collections are stored as given, so later changes by the caller show through the
	 * getters.
	 */
	public SalRowSumPlan(String sumColumnName, Collection<String> sumKeyCols, Collection<String> sumQtyCols) {
		super();
		this.sumColumnName = sumColumnName;
		this.sumKeyCols = sumKeyCols;
		this.sumQtyCols = sumQtyCols;
	}

	public String getSumColumnName() {
		return sumColumnName;
	}

	public void setSumColumnName(String sumColumnName) {
		this.sumColumnName = sumColumnName;
	}

	public Collection<String> getSumKeyCols() {
		return sumKeyCols;
	}

	public void setSumKeyCols(Collection<String> sumKeyCols) {
		this.sumKeyCols = sumKeyCols;
	}

	public Collection<String> getSumQtyCols() {
		return sumQtyCols;
	}

	public void setSumQtyCols(Collection<String> sumQtyCols) {
		this.sumQtyCols = sumQtyCols;
	}

    
}
