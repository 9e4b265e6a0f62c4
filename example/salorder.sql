CREATE TABLE bos_org (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80));
INSERT INTO bos_org VALUES (1, 'ORG01', '华东销售公司'), (2, 'ORG02', '华南销售公司');
CREATE TABLE bd_customer (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80));
INSERT INTO bd_customer VALUES (11, 'C01', '甲客户'), (12, 'C02', '乙客户'), (13, 'C03', '丙客户');
CREATE TABLE sm_salorder (id BIGINT, billno VARCHAR(30), org BIGINT, billtype BIGINT, dept BIGINT,
  operatorgroup BIGINT, operator BIGINT, bizdate TIMESTAMP, customer BIGINT, "customer.name" VARCHAR(80),
  billstatus VARCHAR(1), closestatus VARCHAR(1), settlecurrency BIGINT,
  "billentry.seq" INT, "billentry.material" BIGINT, "billentry.material.masterid" BIGINT,
  "billentry.material.masterid.name" VARCHAR(80), "billentry.material.masterid.modelnum" VARCHAR(30),
  "billentry.material.masterid.materialtype" VARCHAR(1), "billentry.auxpty" BIGINT, "billentry.unit" BIGINT,
  "billentry.qty" DECIMAL(18,2), "billentry.auxunit" BIGINT, "billentry.auxqty" DECIMAL(18,2),
  "billentry.deliverydate" TIMESTAMP, "billentry.e_stockorg" BIGINT, "billentry.priceandtax" DECIMAL(18,2),
  "billentry.amount" DECIMAL(18,2), "billentry.amountandtax" DECIMAL(18,2), "billentry.deliqty" DECIMAL(18,2),
  "billentry.invqty" DECIMAL(18,2), "billentry.backqty" DECIMAL(18,2), "billentry.remark" VARCHAR(80),
  "billentry.rowclosestatus" VARCHAR(1), "billentry.rowterminatestatus" VARCHAR(1));
-- audited, open rows
INSERT INTO sm_salorder VALUES (101, 'SO-001', 1, 900, 31, 41, 51, '2026-03-05 10:00:00', 11, '甲客户', 'C', 'A', 1,
  1, 201, 301, '螺栓', 'M8', '1', NULL, 61, 10, NULL, 0, '2026-03-20 00:00:00', 1, 11.30, 100, 113, 4, 0, 0, '', 'A', 'A');
INSERT INTO sm_salorder VALUES (101, 'SO-001', 1, 900, 31, 41, 51, '2026-03-05 10:00:00', 11, '甲客户', 'C', 'A', 1,
  2, 202, 302, '安装服务', 'S1', '9', NULL, 61, 1, NULL, 0, '2026-03-21 00:00:00', 1, 565, 500, 565, 0, 0, 0, '', 'B', 'A');
-- audited, closed, one terminated row
INSERT INTO sm_salorder VALUES (102, 'SO-002', 1, 900, 31, 41, 51, '2026-03-10 09:00:00', 12, '乙客户', 'C', 'B', 1,
  1, 201, 301, '螺栓', 'M8', '1', NULL, 61, 20, NULL, 0, '2026-03-25 00:00:00', 1, 11.30, 200, 226, 20, 20, 0, '', 'A', 'B');
-- saved, not audited, org 2
INSERT INTO sm_salorder VALUES (103, 'SO-003', 2, 900, 32, 42, 52, '2026-03-12 14:00:00', 13, '丙客户', 'A', 'A', 1,
  1, 203, 303, '钢板', 'Q235', '1', NULL, 61, 5, NULL, 0, '2026-03-30 00:00:00', 2, 226, 1000, 1130, 0, 0, 0, '', 'A', 'A');
-- audited, org 2, a row without material
INSERT INTO sm_salorder VALUES (104, 'SO-004', 2, 900, 32, 42, 52, '2026-03-31 23:00:00', 11, '甲客户', 'C', 'A', 1,
  1, NULL, NULL, NULL, NULL, NULL, NULL, 61, 2, NULL, 0, '2026-04-10 00:00:00', 2, 10, 20, 20, 0, 0, 0, '', 'A', 'A');
-- audited, outside the date range
INSERT INTO sm_salorder VALUES (105, 'SO-005', 1, 900, 31, 41, 51, '2026-04-01 08:00:00', 12, '乙客户', 'C', 'A', 1,
  1, 203, 303, '钢板', 'Q235', '1', NULL, 61, 3, NULL, 0, '2026-04-15 00:00:00', 1, 226, 600, 678, 0, 0, 0, '', 'A', 'A');
