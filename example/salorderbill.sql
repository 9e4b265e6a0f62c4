-- Example data of the sales order bill report sm_salorderbillrpt: March 2026 orders in several states,
-- two settlement currencies, and financial receivable bills (ar_finarbill) for some rows.
CREATE TABLE bos_org (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80));
INSERT INTO bos_org VALUES (1, 'ORG01', '华东销售公司'), (2, 'ORG02', '华南销售公司');
CREATE TABLE bd_customer (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80), masterid BIGINT);
INSERT INTO bd_customer VALUES (11, 'C01', '甲客户', 11), (12, 'C02', '乙客户', 12);
CREATE TABLE bd_material (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80));
INSERT INTO bd_material VALUES (301, 'M01', '螺栓'), (302, 'M02', '钢板');
CREATE TABLE bd_currency (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80));
INSERT INTO bd_currency VALUES (1, 'CNY', '人民币'), (2, 'USD', '美元');
CREATE TABLE bos_billtype (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80));
INSERT INTO bos_billtype VALUES (901, 'SO-STD', '标准销售订单');
CREATE TABLE sm_salorder (id BIGINT, billno VARCHAR(30), org BIGINT, billtype BIGINT, dept BIGINT,
  operatorgroup BIGINT, operator BIGINT, bizdate TIMESTAMP, auditdate TIMESTAMP, customer BIGINT,
  "customer.masterid" BIGINT, settlecustomer BIGINT, settlecurrency BIGINT, billstatus VARCHAR(1),
  closestatus VARCHAR(1), "billentry.id" BIGINT, "billentry.seq" INT, "billentry.material" BIGINT,
  "billentry.material.masterid" BIGINT, "billentry.qty" DECIMAL(18,2), "billentry.amountandtax" DECIMAL(18,2),
  "billentry.entrysettleorg" BIGINT, "billentry.rowclosestatus" VARCHAR(1), "billentry.rowterminatestatus" VARCHAR(1));
INSERT INTO sm_salorder VALUES
  -- audited, open, CNY: the first row has two receivable bills, the second none
  (101, 'SO-101', 1, 901, 31, 41, 51, '2026-03-02 09:00:00', '2026-03-02 10:00:00', 11, 11, 11, 1, 'C', 'A',
    1001, 1, 301, 301, 10, 1130, 1, 'A', 'A'),
  (101, 'SO-101', 1, 901, 31, 41, 51, '2026-03-02 09:00:00', '2026-03-02 10:00:00', 11, 11, 11, 1, 'C', 'A',
    1002, 2, 302, 302, 2, 2260, 1, 'A', 'A'),
  -- audited, USD, a row-closed and a terminated row
  (102, 'SO-102', 1, 901, 31, 41, 51, '2026-03-05 09:00:00', '2026-03-05 11:00:00', 12, 12, 12, 2, 'C', 'A',
    1003, 1, 301, 301, 5, 500, 1, 'B', 'A'),
  (102, 'SO-102', 1, 901, 31, 41, 51, '2026-03-05 09:00:00', '2026-03-05 11:00:00', 12, 12, 12, 2, 'C', 'A',
    1004, 2, 302, 302, 1, 300, 1, 'A', 'B'),
  -- audited and closed, CNY
  (103, 'SO-103', 1, 901, 31, 41, 51, '2026-03-20 09:00:00', '2026-03-20 10:00:00', 12, 12, 12, 1, 'C', 'B',
    1005, 1, 302, 302, 4, 4520, 1, 'A', 'A'),
  -- saved, not audited
  (104, 'SO-104', 1, 901, 31, 41, 51, '2026-03-21 09:00:00', NULL, 11, 11, 11, 1, 'A', 'A',
    1006, 1, 301, 301, 7, 791, 1, 'A', 'A'),
  -- the other org
  (105, 'SO-105', 2, 901, 32, 42, 52, '2026-03-22 09:00:00', '2026-03-22 10:00:00', 11, 11, 11, 1, 'C', 'A',
    1007, 1, 301, 301, 3, 339, 2, 'A', 'A'),
  -- outside the date range
  (106, 'SO-106', 1, 901, 31, 41, 51, '2026-04-02 09:00:00', '2026-04-02 10:00:00', 11, 11, 11, 1, 'C', 'A',
    1008, 1, 301, 301, 9, 1017, 1, 'A', 'A');
CREATE TABLE ar_finarbill (id BIGINT, billno VARCHAR(30), billstatus VARCHAR(1), org BIGINT, asstact BIGINT,
  "entry.corebillid" BIGINT, "entry.corebillentryid" BIGINT, "entry.e_recamount" DECIMAL(18,2));
INSERT INTO ar_finarbill VALUES
  (701, 'AR-701', 'C', 1, 11, 101, 1001, 565), (702, 'AR-702', 'C', 1, 11, 101, 1001, 339),
  (703, 'AR-703', 'C', 1, 12, 102, 1003, 500),
  -- not audited
  (704, 'AR-704', 'A', 1, 12, 103, 1005, 4520),
  -- another settlement org: not this order row's
  (705, 'AR-705', 'C', 2, 11, 101, 1002, 2260);
