-- Example data of the sales ranking report sm_salrankrpt_new: orders of two orgs in March 2026.
CREATE TABLE bos_org (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80));
INSERT INTO bos_org VALUES (1, 'ORG01', '华东销售公司'), (2, 'ORG02', '华南销售公司'), (3, 'ORG03', '华北销售公司');
CREATE TABLE perm_userorg (userid BIGINT, formid VARCHAR(40), orgid BIGINT);
INSERT INTO perm_userorg VALUES (7, 'sm_salrankrpt_new', 1), (7, 'sm_salrankrpt_new', 2);
CREATE TABLE bos_orgview (orgid BIGINT, viewtype VARCHAR(4));
INSERT INTO bos_orgview VALUES (1, '03'), (2, '03'), (3, '03');
CREATE TABLE bd_material (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80), createorg BIGINT,
  ctrlstrategy VARCHAR(1));
INSERT INTO bd_material VALUES (301, 'M01', '螺栓', 1, '1'), (302, 'M02', '钢板', 1, '1'), (303, 'M03', '轴承', 2, '5'),
  (304, 'M04', '齿轮', 2, '1');
CREATE TABLE bd_customer (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80));
INSERT INTO bd_customer VALUES (11, 'C01', '甲客户'), (12, 'C02', '乙客户'), (13, 'C03', '丙客户');
CREATE TABLE bos_adminorg (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80));
INSERT INTO bos_adminorg VALUES (31, 'D01', '销售一部'), (32, 'D02', '销售二部');
CREATE TABLE bd_operatorgroup (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80), createorg BIGINT,
  operatorgrouptype VARCHAR(10), enable VARCHAR(1));
INSERT INTO bd_operatorgroup VALUES (41, 'G01', '一组', 1, 'XSZ', '1'), (42, 'G02', '二组', 1, 'XSZ', '1'),
  (43, 'G03', '南方组', 2, 'XSZ', '1'), (44, 'G04', '采购组', 1, 'CGZ', '1');
CREATE TABLE bd_operator (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80), operatorname VARCHAR(80),
  operatorid BIGINT, operatorgrpid BIGINT);
INSERT INTO bd_operator VALUES (51, 'OP01', '张三', '张三', 7, 41), (52, 'OP02', '李四', '李四', 8, 42),
  (53, 'OP03', '王五', '王五', 9, 42), (54, 'OP04', '赵六', '赵六', 10, 43);
CREATE TABLE bd_currency (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80));
INSERT INTO bd_currency VALUES (1, 'CNY', '人民币');
CREATE TABLE bd_measureunits (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80));
INSERT INTO bd_measureunits VALUES (61, 'PCS', '个');
CREATE TABLE sm_salorder (id BIGINT, billno VARCHAR(30), billstatus VARCHAR(1), org BIGINT, dept BIGINT,
  operatorgroup BIGINT, operator BIGINT, bizdate TIMESTAMP, customer BIGINT, currency BIGINT,
  "billentry.material.masterid" BIGINT, "billentry.material.masterid.modelnum" VARCHAR(30),
  "billentry.baseunit" BIGINT, "billentry.baseqty" DECIMAL(18,2), "billentry.curamountandtax" DECIMAL(18,2));
INSERT INTO sm_salorder VALUES
  (101, 'SO-101', 'C', 1, 31, 41, 51, '2026-03-02 09:00:00', 11, 1, 301, 'M8', 61, 10, 1130),
  (101, 'SO-101', 'C', 1, 31, 41, 51, '2026-03-02 09:00:00', 11, 1, 302, 'Q235', 61, 2, 2260),
  (102, 'SO-102', 'C', 1, 31, 41, 51, '2026-03-05 10:00:00', 12, 1, 301, 'M8', 61, 30, 3390),
  (103, 'SO-103', 'C', 1, 32, 42, 52, '2026-03-10 11:00:00', 13, 1, 303, '6204', 61, 7, 7910),
  (104, 'SO-104', 'C', 1, 31, 42, 53, '2026-03-31 16:00:00', 11, 1, 302, 'Q235', 61, 3, 3390),
  -- not audited
  (105, 'SO-105', 'A', 1, 31, 41, 51, '2026-03-20 09:00:00', 12, 1, 301, 'M8', 61, 50, 5650),
  -- an entry without material
  (108, 'SO-108', 'C', 1, 31, 41, 51, '2026-03-15 09:00:00', 12, 1, NULL, NULL, 61, 1, 1000),
  -- the other org
  (106, 'SO-106', 'C', 2, 32, 43, 54, '2026-03-12 09:00:00', 12, 1, 303, '6204', 61, 4, 4520),
  -- outside the date range
  (107, 'SO-107', 'C', 1, 31, 41, 51, '2026-04-05 09:00:00', 13, 1, 301, 'M8', 61, 100, 11300);
