/*
 * Holds one batch of sales-out rows. The row meta is fixed at construction. The row list, entry id
 * list, bill id set and org-to-bill-ids map start empty and are returned by reference, so callers
 * fill the batch directly through the getters.
 */
package kd.scmc.sm.report.pojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.RowMeta;

/**
 * 一批销售出库分录：行数据、分录id、单据id及结算组织下的单据id
 */
public class DivideBatchInfo {

	private RowMeta rowMeta;
	private List<Object[]> rowList = new ArrayList<>();
	private List<Long> imEntryIds = new ArrayList<>();
	private Set<Long> imIds = new HashSet<>();
	/**
	 * Keys are orgs and values are the bill ids under that org, as filled by the caller.
	 */
	private Map<Long, Set<Long>> orgToIDs = new HashMap<>();

	public DivideBatchInfo(RowMeta rowMeta) {
		this.rowMeta = rowMeta;
	}

	public RowMeta getRowMeta() {
		return rowMeta;
	}

	public List<Object[]> getRowList() {
		return rowList;
	}

	public List<Long> getImEntryIds() {
		return imEntryIds;
	}

	public Set<Long> getImIds() {
		return imIds;
	}

	public Map<Long, Set<Long>> getOrgToIDs() {
		return orgToIDs;
	}
}
