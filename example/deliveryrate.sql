-- Example data of the delivery on-time rate reports sm_deliverytimeraterpt and sm_deliverytimeraterpt_new:
-- sales order rows due days before or after the run's day (D(n) = n days from CURRENT_DATE) and the sales
-- out rows drawn from them, so that they fall in this week, this month and the last three months.
CREATE TABLE bos_org (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80));
INSERT INTO bos_org VALUES (1, 'ORG01', '华东销售公司'), (2, 'ORG02', '华南销售公司');
CREATE TABLE perm_userorg (userid BIGINT, formid VARCHAR(40), orgid BIGINT);
INSERT INTO perm_userorg VALUES (7, 'sm_salorder', 1), (7, 'sm_deliverytimeraterpt_new', 1),
  (7, 'sm_deliverytimeraterpt_new', 2);
CREATE TABLE bos_orgview (orgid BIGINT, viewtype VARCHAR(4));
INSERT INTO bos_orgview VALUES (1, '03'), (2, '03');
CREATE TABLE bd_customer (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80), masterid BIGINT);
INSERT INTO bd_customer VALUES (11, 'C01', '甲客户', 11), (12, 'C02', '乙客户', 12), (13, 'C03', '丙客户', 13);
CREATE TABLE bd_operatorgroup (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80), createorg BIGINT,
  operatorgrouptype VARCHAR(10), enable VARCHAR(1));
INSERT INTO bd_operatorgroup VALUES (41, 'G01', '一组', 1, 'XSZ', '1'), (42, 'G02', '二组', 1, 'XSZ', '1');
CREATE TABLE bd_operator (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80), operatorname VARCHAR(80),
  operatorid BIGINT, operatorgrpid BIGINT);
INSERT INTO bd_operator VALUES (51, 'OP01', '张三', '张三', 7, 41), (52, 'OP02', '李四', '李四', 8, 42);
CREATE TABLE sm_salorder (id BIGINT, billno VARCHAR(30), billstatus VARCHAR(1), closestatus VARCHAR(1),
  org BIGINT, customer BIGINT, "customer.name" VARCHAR(80), operatorgroup BIGINT, operator BIGINT,
  "operator.operatorid" BIGINT, "biztype.number" VARCHAR(10), isvirtualbill BOOLEAN, auditdate TIMESTAMP,
  "billentry.id" BIGINT, "billentry.deliverydate" TIMESTAMP, "billentry.unit" BIGINT,
  "billentry.qty" DECIMAL(18,2), "billentry.invqty" DECIMAL(18,2), "billentry.rowclosestatus" VARCHAR(1),
  "billentry.rowterminatestatus" VARCHAR(1));
INSERT INTO sm_salorder VALUES
  -- C01: out in time, out late (this week), out in time this month (two outs, the later one counts)
  (1, 'SO-1', 'C', 'A', 1, 11, '甲客户', 41, 51, 7, '210', FALSE, DATEADD('DAY', -90, CURRENT_DATE),
    1001, DATEADD('DAY', -2, CURRENT_DATE), 61, 10, 10, 'A', 'A'),
  (1, 'SO-1', 'C', 'A', 1, 11, '甲客户', 41, 51, 7, '210', FALSE, DATEADD('DAY', -90, CURRENT_DATE),
    1002, DATEADD('DAY', -2, CURRENT_DATE), 61, 5, 5, 'A', 'A'),
  (2, 'SO-2', 'C', 'A', 1, 11, '甲客户', 41, 51, 7, '210', FALSE, DATEADD('DAY', -80, CURRENT_DATE),
    1003, DATEADD('DAY', -20, CURRENT_DATE), 61, 8, 8, 'A', 'A'),
  -- C02: partly out and overdue, due today and not out, row closed after a timely part, bill closed with nothing out
  (3, 'SO-3', 'C', 'A', 1, 12, '乙客户', 41, 51, 7, '210', FALSE, DATEADD('DAY', -70, CURRENT_DATE),
    1004, DATEADD('DAY', -1, CURRENT_DATE), 61, 6, 2, 'A', 'A'),
  (3, 'SO-3', 'C', 'A', 1, 12, '乙客户', 41, 51, 7, '210', FALSE, DATEADD('DAY', -70, CURRENT_DATE),
    1005, CURRENT_DATE, 61, 4, 0, 'A', 'A'),
  (4, 'SO-4', 'C', 'A', 1, 12, '乙客户', 41, 51, 7, '210', FALSE, DATEADD('DAY', -85, CURRENT_DATE),
    1006, DATEADD('DAY', -60, CURRENT_DATE), 61, 3, 1, 'B', 'A'),
  (9, 'SO-9', 'C', 'B', 1, 12, '乙客户', 41, 51, 7, '210', FALSE, DATEADD('DAY', -30, CURRENT_DATE),
    1011, DATEADD('DAY', -1, CURRENT_DATE), 61, 2, 0, 'A', 'A'),
  -- C03: out late within three months; due in three days
  (5, 'SO-5', 'C', 'A', 1, 13, '丙客户', 41, 51, 7, '210', FALSE, DATEADD('DAY', -88, CURRENT_DATE),
    1007, DATEADD('DAY', -45, CURRENT_DATE), 61, 2, 2, 'A', 'A'),
  (6, 'SO-6', 'C', 'A', 1, 13, '丙客户', 41, 51, 7, '210', FALSE, DATEADD('DAY', -10, CURRENT_DATE),
    1008, DATEADD('DAY', 3, CURRENT_DATE), 61, 2, 0, 'A', 'A'),
  -- another salesperson's order, out in time
  (10, 'SO-10', 'C', 'A', 1, 13, '丙客户', 42, 52, 8, '210', FALSE, DATEADD('DAY', -20, CURRENT_DATE),
    1012, DATEADD('DAY', -2, CURRENT_DATE), 61, 1, 1, 'A', 'A'),
  -- the other organization; not audited
  (7, 'SO-7', 'C', 'A', 2, 13, '丙客户', 41, 51, 7, '210', FALSE, DATEADD('DAY', -20, CURRENT_DATE),
    1009, DATEADD('DAY', -2, CURRENT_DATE), 61, 1, 0, 'A', 'A'),
  (8, 'SO-8', 'A', 'A', 1, 11, '甲客户', 41, 51, 7, '210', FALSE, NULL,
    1010, DATEADD('DAY', -2, CURRENT_DATE), 61, 1, 0, 'A', 'A');
-- each customer is its own master
ALTER TABLE sm_salorder ADD COLUMN "customer.masterid" BIGINT;
UPDATE sm_salorder SET "customer.masterid" = customer;
CREATE TABLE im_saloutbill (id BIGINT, billno VARCHAR(30), billstatus VARCHAR(1), "biztype.number" VARCHAR(10),
  auditdate TIMESTAMP, biztime TIMESTAMP, "billentry.srcbillid" BIGINT, "billentry.srcbillentryid" BIGINT);
INSERT INTO im_saloutbill VALUES
  (501, 'XSCK-501', 'C', '210', DATEADD('DAY', -3, CURRENT_DATE), DATEADD('DAY', -3, CURRENT_DATE), 1, 1001),
  (502, 'XSCK-502', 'C', '210', DATEADD('DAY', -1, CURRENT_DATE), DATEADD('DAY', -1, CURRENT_DATE), 1, 1002),
  (503, 'XSCK-503', 'C', '210', DATEADD('DAY', -25, CURRENT_DATE), DATEADD('DAY', -25, CURRENT_DATE), 2, 1003),
  (504, 'XSCK-504', 'C', '210', DATEADD('DAY', -21, CURRENT_DATE), DATEADD('DAY', -21, CURRENT_DATE), 2, 1003),
  (505, 'XSCK-505', 'C', '210', DATEADD('DAY', -3, CURRENT_DATE), DATEADD('DAY', -3, CURRENT_DATE), 3, 1004),
  (506, 'XSCK-506', 'C', '210', DATEADD('DAY', -62, CURRENT_DATE), DATEADD('DAY', -62, CURRENT_DATE), 4, 1006),
  (507, 'XSCK-507', 'C', '210', DATEADD('DAY', -40, CURRENT_DATE), DATEADD('DAY', -40, CURRENT_DATE), 5, 1007),
  (508, 'XSCK-508', 'C', '210', DATEADD('DAY', -2, CURRENT_DATE), DATEADD('DAY', -2, CURRENT_DATE), 10, 1012);
