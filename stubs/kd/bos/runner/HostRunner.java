/* Stand-in of the host platform: the host runner, the project's start. It opens a form on a data
 * script and runs typed commands, one a line, from a file or standard input:
 *   param KEY VALUE   a custom parameter, given before the form opens
 *   set FIELD VALUE   base data as ids (comma-separated), dates as yyyy-MM-dd
 *   f7 FIELD          beforeF7Select; prints whether it was cancelled, and the rows the filters admit
 *   click CONTROL     the control's click listeners
 *   op OPERATION      beforeDoOperation, then the operation (refresh reruns a report's query)
 *   query             a report's query; prints its columns and rows
 *   link ROW FIELD    a click on the hyperlink cell of a report row (from 0)
 * A form whose settings say type=report opens as a report.
 * Usage: HostRunner FORMID DATA.sql [COMMANDS] */
package kd.bos.runner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import kd.bos.host.Db;
import kd.bos.host.Form;
import kd.bos.mvc.report.ReportView;

public final class HostRunner {
	private HostRunner() {
	}

	public static void main(String[] args) throws IOException {
		Db.reset();
		Db.runScript(Path.of(args[1]));
		BufferedReader commands = args.length > 2 ? Files.newBufferedReader(Path.of(args[2]), StandardCharsets.UTF_8)
				: new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		Form form = "report".equals(Form.settings(args[0]).getProperty("type")) ? new ReportView(args[0], System.out)
				: new Form(args[0], System.out);
		boolean open = false;
		String line;
		while ((line = commands.readLine()) != null) {
			String[] c = line.trim().split("\\s+", 3);
			if (c[0].isEmpty() || c[0].startsWith("#")) {
				continue;
			}
			if (!open && !"param".equals(c[0])) {
				open(form, args[0]);
				open = true;
			}
			System.out.println("> " + line.trim());
			if ("param".equals(c[0])) {
				form.getFormShowParameter().setCustomParam(c[1], c.length > 2 ? c[2] : null);
				continue;
			}
			if ("set".equals(c[0])) {
				form.setValue(c[1], c.length > 2 ? c[2] : null);
			} else if ("f7".equals(c[0])) {
				form.f7(c[1]);
			} else if ("click".equals(c[0])) {
				form.getControl(c[1]).click();
			} else if ("op".equals(c[0])) {
				form.operate(c[1]);
			} else if ("query".equals(c[0])) {
				((ReportView) form).query();
			} else if ("link".equals(c[0])) {
				((ReportView) form).getReportList().hyperLinkClick(Integer.parseInt(c[1]), c[2]);
			} else {
				System.out.println("unknown command: " + c[0]);
			}
		}
		if (!open) {
			open(form, args[0]);
		}
	}

	private static void open(Form form, String formId) {
		System.out.println("open " + formId);
		form.open();
		form.getValues().forEach((key, value) -> System.out.println("  " + key + " = " + Form.text(value)));
	}
}
