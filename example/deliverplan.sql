-- Example data of the delivery plan tracking report sm_deliverplanrpt: delivery plan rows of sales orders
-- (one table row per plan row) planned in December 2026, with the quantities and dates actually delivered.
CREATE TABLE bos_org (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80));
INSERT INTO bos_org VALUES (1, 'ORG01', '华东销售公司'), (2, 'ORG02', '华南销售公司');
CREATE TABLE perm_userorg (userid BIGINT, formid VARCHAR(40), orgid BIGINT);
INSERT INTO perm_userorg VALUES (7, 'sm_deliverplanrpt', 1), (7, 'sm_deliverplanrpt', 2);
CREATE TABLE bos_orgview (orgid BIGINT, viewtype VARCHAR(4));
INSERT INTO bos_orgview VALUES (1, '03'), (2, '03');
CREATE TABLE bd_material (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80), createorg BIGINT);
INSERT INTO bd_material VALUES (301, 'M01', '螺栓', 1), (302, 'M02', '钢板', 1), (303, 'M03', '轴承', 2);
CREATE TABLE bd_customer (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80));
INSERT INTO bd_customer VALUES (11, 'C01', '甲客户'), (12, 'C02', '乙客户'), (13, 'C03', '丙客户');
CREATE TABLE bd_operatorgroup (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80), createorg BIGINT,
  operatorgrouptype VARCHAR(10), enable VARCHAR(1));
INSERT INTO bd_operatorgroup VALUES (41, 'G01', '一组', 1, 'XSZ', '1'), (43, 'G03', '南方组', 2, 'XSZ', '1');
CREATE TABLE bd_operator (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80), operatorid BIGINT,
  operatorgrpid BIGINT);
INSERT INTO bd_operator VALUES (51, 'OP01', '张三', 7, 41), (54, 'OP04', '赵六', 10, 43);
CREATE TABLE bd_measureunits (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80));
INSERT INTO bd_measureunits VALUES (61, 'PCS', '个');
CREATE TABLE sm_salorder (id BIGINT, billno VARCHAR(30), billstatus VARCHAR(1), changestatus VARCHAR(1),
  closestatus VARCHAR(1), org BIGINT, dept BIGINT, operatorgroup BIGINT, operator BIGINT, customer BIGINT,
  "customer.name" VARCHAR(80), "billentry.material.masterid" BIGINT, "billentry.material.masterid.name" VARCHAR(80),
  "billentry.unit" BIGINT, "billentry.rowclosestatus" VARCHAR(1), "billentry.rowterminatestatus" VARCHAR(1),
  "billentry.orderdeliverentry.d_planqty" DECIMAL(18,2), "billentry.orderdeliverentry.d_actqty" DECIMAL(18,2),
  "billentry.orderdeliverentry.d_plandeliverydate" TIMESTAMP, "billentry.orderdeliverentry.d_actdeliverydate" TIMESTAMP);
INSERT INTO sm_salorder VALUES
  -- C01 M01: delivered a day early; 6 of 10 delivered two days late
  (201, 'SO-201', 'C', 'A', 'A', 1, 31, 41, 51, 11, '甲客户', 301, '螺栓', 61, 'A', 'A', 10, 10, '2026-12-10', '2026-12-09'),
  (201, 'SO-201', 'C', 'A', 'A', 1, 31, 41, 51, 11, '甲客户', 301, '螺栓', 61, 'A', 'A', 10, 6, '2026-12-20', '2026-12-22'),
  -- C02 M02, planned on the 25th: nothing delivered yet; delivered on the day
  (202, 'SO-202', 'C', 'A', 'A', 1, 31, 41, 51, 12, '乙客户', 302, '钢板', 61, 'A', 'A', 8, 0, '2026-12-25', NULL),
  (202, 'SO-202', 'C', 'A', 'A', 1, 31, 41, 51, 12, '乙客户', 302, '钢板', 61, 'A', 'A', 4, 4, '2026-12-25', '2026-12-25'),
  -- not audited; row terminated; planned in January; no material; the other organization
  (203, 'SO-203', 'A', 'A', 'A', 1, 31, 41, 51, 11, '甲客户', 301, '螺栓', 61, 'A', 'A', 5, 5, '2026-12-15', '2026-12-15'),
  (204, 'SO-204', 'C', 'A', 'A', 1, 31, 41, 51, 12, '乙客户', 302, '钢板', 61, 'A', 'B', 3, 1, '2026-12-15', '2026-12-15'),
  (205, 'SO-205', 'C', 'A', 'A', 1, 31, 41, 51, 11, '甲客户', 301, '螺栓', 61, 'A', 'A', 7, 0, '2027-01-05', NULL),
  (206, 'SO-206', 'C', 'A', 'A', 1, 31, 41, 51, 11, '甲客户', NULL, NULL, 61, 'A', 'A', 2, 2, '2026-12-15', '2026-12-15'),
  (207, 'SO-207', 'C', 'A', 'A', 2, 31, 43, 54, 13, '丙客户', 303, '轴承', 61, 'A', 'A', 9, 9, '2026-12-15', '2026-12-15');
