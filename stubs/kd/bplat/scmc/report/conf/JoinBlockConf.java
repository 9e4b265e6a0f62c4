/* Stand-in of the host platform's report-template engine: a block whose rows are joined to the
 * report's rows instead of added to them. */
package kd.bplat.scmc.report.conf;

public class JoinBlockConf extends SrcBlockConf {
	public JoinBlockConf(String srcEntity) {
		super(srcEntity);
	}
}
