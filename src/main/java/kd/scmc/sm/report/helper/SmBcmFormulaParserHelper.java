/*
 * Turns a formula string such as number("v1","v2") into a map from parameter name to value. The
 * names come from a properties resource keyed by formula number. explainFormulaValue gets them
 * through getFormulaParamNameList and pairs them with the quoted values by position.
 */
package kd.scmc.sm.report.helper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.exception.KDBizException;

/**
 * 取数公式解析：公式编号的参数名称（表单字段标识，有序）取自 bcm/formulaparams.properties；
 * 公式形如 =编号("值1","值2",...)。
 */
public class SmBcmFormulaParserHelper {

	private static final String PARAMS_RESOURCE = "/bcm/formulaparams.properties";

	/** 公式编号的参数名称，按公式中的顺序；未配置的编号没有参数 */
	public static List<String> getFormulaParamNameList(String formulaNumber) {
		// The resource is loaded again on every call; nothing is cached.
		Properties params = new Properties();
		try (InputStream in = SmBcmFormulaParserHelper.class.getResourceAsStream(PARAMS_RESOURCE)) {
			// Read through a UTF-8 reader so that non-ASCII parameter names load as written.
			params.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new KDBizException(e.getMessage());
		}
		String names = params.getProperty(formulaNumber);
		List<String> list = new ArrayList<>();
		if (names != null) {
			// A value such as "org, period" gives the names org and period, each trimmed.
			for (String name : names.split(",")) {
				list.add(name.trim());
			}
		}
		return list;
	}

	/** 解析公式的参数值：参数名称 -> 值；多出的名称或值忽略，公式为空时没有值 */
	public static Map<String, String> explainFormulaValue(String formulaNumber, String formulaStr) {
		Map<String, String> values = new LinkedHashMap<>();
		if (formulaStr == null) {
			return values;
		}
		int start = formulaStr.indexOf('(');
		int end = formulaStr.lastIndexOf(')');
		// With no parenthesis, or with the last ')' before the first '(', the argument string is
		// empty and no values result.
		String args = start < 0 || end <= start ? "" : formulaStr.substring(start + 1, end).trim();
		// Fewer than two characters cannot hold an opening and a closing quote.
		if (args.length() < 2) {
			return values;
		}
		// 每个值都带双引号，值之间以 "," 分隔，值内可含逗号
		List<String> argList = Arrays.asList(args.substring(1, args.length() - 1).split("\",\"", -1));
		List<String> names = getFormulaParamNameList(formulaNumber);
		// The LinkedHashMap keeps the values in formula order.
		for (int i = 0; i < Math.min(names.size(), argList.size()); i++) {
			values.put(names.get(i), argList.get(i));
		}
		return values;
	}
}
