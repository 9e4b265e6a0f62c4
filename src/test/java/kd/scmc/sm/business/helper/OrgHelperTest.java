/*
 * Checks the organization, operator group and application parameter helpers against a small H2
 * schema that is loaded once for the class. The BeforeAll step seeds permission, view, operator
 * and parameter rows for users 7 and 8. It also sets host.userid to 7, which the permission
 * lookups take as the current user. AfterAll clears that property so later test classes don't
 * inherit it.
 */
package kd.scmc.sm.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.host.Db;

class OrgHelperTest {

	@BeforeAll
	static void load() {
		Db.reset();
		Db.exec("CREATE TABLE perm_userorg (userid BIGINT, formid VARCHAR(40), orgid BIGINT);\n"
				+ "INSERT INTO perm_userorg VALUES (7, 'sm_salorder', 1), (7, 'sm_salorder', 2), (7, 'sm_other', 3),"
				+ " (8, 'sm_salorder', 3);\n"
				+ "CREATE TABLE bos_orgview (orgid BIGINT, viewtype VARCHAR(4));\n"
				+ "INSERT INTO bos_orgview VALUES (1, '03'), (2, '10'), (3, '03');\n"
				+ "CREATE TABLE bd_operatorgroup (id BIGINT, createorg BIGINT);\n"
				+ "INSERT INTO bd_operatorgroup VALUES (41, 1), (42, 1), (43, 2);\n"
				+ "CREATE TABLE bd_operator (id BIGINT, operatorid BIGINT, operatorgrpid BIGINT);\n"
				+ "INSERT INTO bd_operator VALUES (1, 7, 41), (2, 8, 42), (3, 7, 43);\n"
				+ "CREATE TABLE sm_appparameter (org BIGINT, foperatorgroupisolate BOOLEAN);\n"
				+ "INSERT INTO sm_appparameter VALUES (1, TRUE);\n");
		System.setProperty("host.userid", "7");
	}

	@AfterAll
	static void clear() {
		System.clearProperty("host.userid");
	}

	@Test
	void permittedOrgsOfTheCurrentUserByFormAndView() {
		// User 7 holds orgs 1 and 2 on sm_salorder. Org 3 is granted to that user only on another
		// form, so it is left out, even though user 8 holds it on sm_salorder.
		assertEquals(List.of(1L, 2L), OrgHelper.getHasPermissionOrg("sm_salorder"));
		// Org 1 has view type 03 and org 2 has view type 10, so the sales-view call keeps 1 and
		// the accounting-view call keeps 2.
		assertEquals(List.of(1L), OrgHelper.getHasPermissionOrg("sm_salorder", OrgHelper.getFisSaleViewType()));
		assertEquals(List.of(2L), OrgHelper.getHasPermissionOrg("sm_salorder", OrgHelper.getFisAccountViewType()));
	}

	@Test
	void operatorGroupsOfTheOrgHoldingTheUsers() {
		assertEquals(List.of(41L), OperGrpHelper.getOperatorGroupByUser(1L, Set.of(7L)));
		// Groups 41 and 42 belong to org 1 and hold users 7 and 8. Group 43 is created by org 2,
		// so user 7's place in it doesn't count for org 1.
		assertEquals(List.of(41L, 42L), OperGrpHelper.getOperatorGroupByUser(1L, Set.of(7L, 8L)));
	}

	@Test
	void appParameterOfTheOrg() {
		assertEquals(Boolean.TRUE, AppParameterHelper.getSmAppParameter(1L, "foperatorgroupisolate"));
		// Org 2 has no sm_appparameter row, so the lookup gives null rather than false.
		assertNull(AppParameterHelper.getSmAppParameter(2L, "foperatorgroupisolate"));
	}
}
