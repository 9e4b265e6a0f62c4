package kd.scmc.sm.report;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import kd.bos.runner.HostRunner;

/** Runs a form through the host runner on a data script, as user 7 in organization 1, and returns what it printed. */
public final class HostRun {
	private HostRun() {
	}

	public static String run(String formId, String dataScript, String commands) throws Exception {
		Path file = Files.createTempFile("commands", ".txt");
		Files.writeString(file, commands);
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		System.setProperty("host.userid", "7");
		System.setProperty("host.orgid", "1");
		try {
			HostRunner.main(new String[] { formId, dataScript, file.toString() });
		} finally {
			System.setOut(stdout);
			System.clearProperty("host.userid");
			System.clearProperty("host.orgid");
		}
		return out.toString(StandardCharsets.UTF_8);
	}
}
