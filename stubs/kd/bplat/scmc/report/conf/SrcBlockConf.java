/* Stand-in of the host platform's report-template engine: a data block, the rows one source entity
 * gives the report. Its settings: block.NAME.entity, block.NAME.cols (report column:source property
 * path, ...) and an optional block.NAME.filter (a QFilter expression). */
package kd.bplat.scmc.report.conf;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class SrcBlockConf {
	private final String srcEntity;
	private final Map<String, String> repoColFullSrcColMap = new LinkedHashMap<>();
	private final Map<String, String> repoColSrcColMap = new LinkedHashMap<>();
	private QFilter dataFs;

	public SrcBlockConf(String srcEntity) {
		this.srcEntity = srcEntity;
	}

	public String getSrcEntity() {
		return srcEntity;
	}

	/** Report column to the full property path of the source entity; the block query selects these. */
	public Map<String, String> getRepoColFullSrcColMap() {
		return repoColFullSrcColMap;
	}

	/** Report column to the alias of its source column in the block's rows. */
	public Map<String, String> getRepoColSrcColMap() {
		return repoColSrcColMap;
	}

	public QFilter getDataFs() {
		return dataFs;
	}

	public void setDataFs(QFilter dataFs) {
		this.dataFs = dataFs;
	}
}
