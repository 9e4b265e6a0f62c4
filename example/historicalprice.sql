-- Example data of the sales historical price reports: material M01 sold in March 2026 at five prices to
-- two customers (weighted average 100 CNY), one sale in USD, M02 sold once, M03 once at a price that rounds to 0.00, and orders the reports leave out.
CREATE TABLE bos_org (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80));
INSERT INTO bos_org VALUES (1, 'ORG01', '华东销售公司'), (2, 'ORG02', '华南销售公司');
CREATE TABLE perm_userorg (userid BIGINT, formid VARCHAR(40), orgid BIGINT);
INSERT INTO perm_userorg VALUES (7, 'sal_historicalpricerpt', 1), (7, 'sal_historicalpricerpt_new', 1);
CREATE TABLE bos_orgview (orgid BIGINT, viewtype VARCHAR(4));
INSERT INTO bos_orgview VALUES (1, '03'), (2, '03');
CREATE TABLE bd_material (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80), createorg BIGINT);
INSERT INTO bd_material VALUES (301, 'M01', '螺栓', 1), (302, 'M02', '钢板', 2), (303, 'M03', '垫片', 1);
CREATE TABLE bd_customer (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80), createorg BIGINT);
INSERT INTO bd_customer VALUES (11, 'C01', '甲客户', 1), (12, 'C02', '乙客户', 1);
CREATE TABLE bd_currency (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80), priceprecision INT,
  amtprecision INT);
INSERT INTO bd_currency VALUES (1, 'CNY', '人民币', 2, 2), (2, 'USD', '美元', 3, 2);
CREATE TABLE bd_measureunits (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80));
INSERT INTO bd_measureunits VALUES (61, 'PCS', '个');
CREATE TABLE bos_entityobject (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80));
INSERT INTO bos_entityobject VALUES (1, 'sm_salorder', '销售订单');
CREATE TABLE sm_salorder (id BIGINT, billno VARCHAR(30), billstatus VARCHAR(1), changestatus VARCHAR(1),
  isvirtualbill BOOLEAN, org BIGINT, customer BIGINT, dept BIGINT, operatorgroup BIGINT, operator BIGINT,
  biztype BIGINT, bizdate TIMESTAMP, currency BIGINT, settlecurrency BIGINT, exchangerate DECIMAL(20,10),
  "billentry.id" BIGINT, "billentry.seq" INT, "billentry.material" BIGINT, "billentry.material.masterid" BIGINT,
  "billentry.material.masterid.modelnum" VARCHAR(30), "billentry.auxpty" BIGINT, "billentry.unit" BIGINT,
  "billentry.baseunit" BIGINT, "billentry.qty" DECIMAL(18,2), "billentry.baseqty" DECIMAL(18,2),
  "billentry.priceandtax" DECIMAL(18,4), "billentry.amountandtax" DECIMAL(18,2),
  "billentry.curamountandtax" DECIMAL(18,2), "billentry.discounttype" VARCHAR(1), "billentry.discountrate" DECIMAL(18,6));
INSERT INTO sm_salorder VALUES
  (101, 'SO-101', 'C', 'A', FALSE, 1, 11, 31, 41, 51, 71, '2026-03-02 09:00:00', 1, 1, 1, 1001, 1, 301, 301, 'M8', NULL, 61, 61, 10, 10, 100, 1000, 1000, 'A', 2.123456),
  (102, 'SO-102', 'C', 'A', FALSE, 1, 12, 31, 41, 51, 71, '2026-03-05 09:00:00', 1, 1, 1, 1002, 1, 301, 301, 'M8', NULL, 61, 61, 10, 10, 120, 1200, 1200, 'A', 0),
  (103, 'SO-103', 'C', 'A', FALSE, 1, 11, 31, 41, 51, 71, '2026-03-10 09:00:00', 1, 1, 1, 1003, 1, 301, 301, 'M8', NULL, 61, 61, 10, 10, 80, 800, 800, 'A', 0),
  (104, 'SO-104', 'C', 'A', FALSE, 1, 12, 31, 41, 51, 71, '2026-03-15 09:00:00', 1, 2, 7, 1004, 1, 301, 301, 'M8', NULL, 61, 61, 10, 10, 15.7143, 157.14, 1100, 'A', 0),
  (105, 'SO-105', 'C', 'A', FALSE, 1, 11, 31, 41, 51, 71, '2026-03-20 09:00:00', 1, 1, 1, 1005, 1, 301, 301, 'M8', NULL, 61, 61, 10, 10, 90, 900, 900, 'A', 0),
  (111, 'SO-111', 'C', 'A', FALSE, 1, 12, 31, 41, 51, 71, '2026-03-25 09:00:00', 1, 1, 1, 1011, 1, 302, 302, 'Q235', NULL, 61, 61, 5, 5, 50, 250, 250, 'A', 0),
  -- a price that rounds to 0.00: not listed
  (112, 'SO-112', 'C', 'A', FALSE, 1, 12, 31, 41, 51, 71, '2026-03-26 09:00:00', 1, 1, 1, 1012, 1, 303, 303, 'M5', NULL, 61, 61, 1000, 1000, 0.002, 2, 2, 'A', 0),
  -- not audited; changed; a virtual bill; a gift (price 0); outside the date range
  (106, 'SO-106', 'A', 'A', FALSE, 1, 11, 31, 41, 51, 71, '2026-03-21 09:00:00', 1, 1, 1, 1006, 1, 301, 301, 'M8', NULL, 61, 61, 10, 10, 300, 3000, 3000, 'A', 0),
  (107, 'SO-107', 'C', 'B', FALSE, 1, 11, 31, 41, 51, 71, '2026-03-22 09:00:00', 1, 1, 1, 1007, 1, 301, 301, 'M8', NULL, 61, 61, 10, 10, 300, 3000, 3000, 'A', 0),
  (108, 'SO-108', 'C', 'A', TRUE, 1, 11, 31, 41, 51, 71, '2026-03-23 09:00:00', 1, 1, 1, 1008, 1, 301, 301, 'M8', NULL, 61, 61, 10, 10, 50, 500, 500, 'A', 0),
  (109, 'SO-109', 'C', 'A', FALSE, 1, 11, 31, 41, 51, 71, '2026-03-24 09:00:00', 1, 1, 1, 1009, 1, 301, 301, 'M8', NULL, 61, 61, 1, 1, 0, 0, 0, 'A', 0),
  (110, 'SO-110', 'C', 'A', FALSE, 1, 11, 31, 41, 51, 71, '2026-02-02 09:00:00', 1, 1, 1, 1010, 1, 301, 301, 'M8', NULL, 61, 61, 10, 10, 200, 2000, 2000, 'A', 0);
