-- Example data of the sales gross profit report sm_salgrossprofitrpt and its template report
-- sm_salgrossprofittplrpt: audited sales-out bills of ORG01 in February and March 2026, their cost
-- records, receivable verification records and business receivables.
CREATE TABLE bos_org (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80), fisaccounting BOOLEAN,
  fissale BOOLEAN);
INSERT INTO bos_org VALUES (1, 'ORG01', '华东销售公司', TRUE, TRUE), (2, 'ORG02', '华南销售公司', TRUE, TRUE);
CREATE TABLE perm_userorg (userid BIGINT, formid VARCHAR(40), orgid BIGINT);
INSERT INTO perm_userorg VALUES (7, 'sm_salgrossprofitrpt', 1), (7, 'sm_salgrossprofittplrpt', 1);
CREATE TABLE bos_orgview (orgid BIGINT, viewtype VARCHAR(4));
INSERT INTO bos_orgview VALUES (1, '03'), (1, '10'), (2, '03'), (2, '10');
CREATE TABLE bd_currency (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80), priceprecision INT,
  amtprecision INT);
INSERT INTO bd_currency VALUES (1, 'CNY', '人民币', 2, 2);
CREATE TABLE bd_material (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80), modelnum VARCHAR(30),
  createorg BIGINT, ctrlstrategy VARCHAR(1));
INSERT INTO bd_material VALUES (301, 'M01', '螺栓', 'M8', 1, '5'), (302, 'M02', '钢板', 'Q235', 1, '5');
CREATE TABLE bd_customer (id BIGINT PRIMARY KEY, masterid BIGINT, number VARCHAR(30), name VARCHAR(80),
  createorg BIGINT, ctrlstrategy VARCHAR(1));
INSERT INTO bd_customer VALUES (11, 11, 'C01', '甲客户', 1, '5'), (12, 12, 'C02', '乙客户', 1, '5');
CREATE TABLE bd_measureunits (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80));
INSERT INTO bd_measureunits VALUES (61, 'PCS', '个');
CREATE TABLE bd_operator (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80), operatorgrpid BIGINT);
INSERT INTO bd_operator VALUES (51, 'OP01', '张三', 41);
CREATE TABLE bd_materialgroupstandard (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80),
  ispreset BOOLEAN);
INSERT INTO bd_materialgroupstandard VALUES (1, 'JBFLBZ', '物料基本分类标准', TRUE);
CREATE TABLE bd_materialgroup (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80));
INSERT INTO bd_materialgroup VALUES (71, 'G01', '标准件'), (72, 'G02', '板材');
CREATE TABLE bd_materialgroupdetail (id BIGINT PRIMARY KEY, standard BIGINT, "group" BIGINT, material BIGINT);
INSERT INTO bd_materialgroupdetail VALUES (1, 1, 71, 301), (2, 1, 72, 302);
-- one row per bill entry; invscheme 211 is a return scheme the report leaves out, bill 1006 is unaudited
CREATE TABLE im_saloutbill (id BIGINT, billno VARCHAR(30), billstatus VARCHAR(1), org BIGINT, bizorg BIGINT,
  biztime TIMESTAMP, biztype BIGINT, "invscheme.number" VARCHAR(10), exchangerate DECIMAL(10,4), customer BIGINT,
  "customer.masterid" BIGINT, bizoperator BIGINT, currency BIGINT, "billentry.id" BIGINT,
  "billentry.entrysettleorg" BIGINT, "billentry.material.masterid" BIGINT, "billentry.auxpty" BIGINT,
  "billentry.baseunit" BIGINT, "billentry.baseqty" DECIMAL(23,10), "billentry.amount" DECIMAL(23,2),
  "billentry.amountandtax" DECIMAL(23,2), "billentry.taxrate" DECIMAL(10,2), "billentry.logisticsbill" BOOLEAN);
INSERT INTO im_saloutbill VALUES
  (1001, 'XSCK-1001', 'C', 1, 1, '2026-03-05 10:00:00', 1, '210', 1, 11, 11, 51, 1, 10011, 1, 301, 0, 61, 10, 1000.00, 1130.00, 13, FALSE),
  (1001, 'XSCK-1001', 'C', 1, 1, '2026-03-05 10:00:00', 1, '210', 1, 11, 11, 51, 1, 10012, 1, 302, 0, 61, 5, 1500.00, 1695.00, 13, FALSE),
  (1002, 'XSCK-1002', 'C', 1, 1, '2026-03-12 09:30:00', 1, '210', 1, 12, 12, 51, 1, 10021, 1, 301, 0, 61, 4, 480.00, 542.40, 13, FALSE),
  (1003, 'XSCK-1003', 'C', 1, 1, '2026-03-20 15:00:00', 1, '211', 1, 11, 11, 51, 1, 10031, 1, 301, 0, 61, -2, -200.00, -226.00, 13, FALSE),
  (1004, 'XSCK-1004', 'C', 1, 1, '2026-02-10 11:00:00', 1, '210', 1, 12, 12, 51, 1, 10041, 1, 302, 0, 61, 2, 640.00, 723.20, 13, FALSE),
  (1005, 'XSCK-1005', 'C', 2, 2, '2026-03-08 10:00:00', 1, '210', 1, 11, 11, 51, 1, 10051, 2, 301, 0, 61, 7, 700.00, 791.00, 13, FALSE),
  (1006, 'XSCK-1006', 'A', 1, 1, '2026-03-25 10:00:00', 1, '210', 1, 11, 11, 51, 1, 10061, 1, 301, 0, 61, 3, 300.00, 339.00, 13, FALSE);
-- the main account's cost of each entry; the second account's record of 10011 is not read
CREATE TABLE cal_costrecord_subentity (id BIGINT, bizbillid BIGINT, "costaccount.ismainaccount" BOOLEAN,
  issplitcreate BOOLEAN, "entry.bizbillentryid" BIGINT, "entry.unitactualcost" DECIMAL(23,10),
  "entry.actualcost" DECIMAL(23,2));
INSERT INTO cal_costrecord_subentity VALUES (1, 1001, TRUE, FALSE, 10011, 60, 600.00), (2, 1001, FALSE, FALSE, 10011, 99, 990.00),
  (3, 1001, TRUE, FALSE, 10012, 200, 1000.00), (4, 1002, TRUE, FALSE, 10021, 60, 240.00), (5, 1004, TRUE, FALSE, 10041, 210, 420.00);
-- receivable verification of the sales-out entries: 6 of 10011's 10, all of 10012 and 10041
CREATE TABLE ar_verifyrecord (id BIGINT, org BIGINT, billid BIGINT, billentryid BIGINT, verifyrelation VARCHAR(20),
  "entry.e_billdate" TIMESTAMP, "entry.e_billentryid" BIGINT, "entry.e_verifybaseqty" DECIMAL(23,10),
  "entry.e_localverifyamt" DECIMAL(23,2), "entry.e_verifyamount" DECIMAL(23,2), "entry.e_verifytaxamount" DECIMAL(23,2));
INSERT INTO ar_verifyrecord VALUES (1, 1, 1001, 10011, 'arsalout', '2026-03-10 00:00:00', 90011, 6, 600.00, 600.00, 678.00),
  (2, 1, 1001, 10012, 'arsalout', '2026-03-15 00:00:00', 90012, 5, 1500.00, 1500.00, 1695.00),
  (3, 1, 1004, 10041, 'arsalout', '2026-02-20 00:00:00', 90041, 2, 640.00, 640.00, 723.20);
-- business (estimated) receivables of the sales-out entries
CREATE TABLE ar_busbill (id BIGINT, billstatus VARCHAR(1), isfullinvoice BOOLEAN, bizdate TIMESTAMP,
  exchangerate DECIMAL(10,4), quotation VARCHAR(1), "basecurrency.amtprecision" INT, "entry.e_actunitprice" DECIMAL(23,10),
  "entry.e_acttaxunitprice" DECIMAL(23,10), "entry.e_localamt" DECIMAL(23,2), "entry.e_reclocalamt" DECIMAL(23,2),
  "entry.e_baseunitqty" DECIMAL(23,10), "entry.e_quantity" DECIMAL(23,10), "entry.e_unitcoefficient" DECIMAL(23,10),
  "entry.e_srcbillid" BIGINT, "entry.e_srcentryid" BIGINT);
INSERT INTO ar_busbill VALUES (1, 'C', FALSE, '2026-03-12 00:00:00', 1, '0', 2, 120, 135.6, 480.00, 542.40, 4, 4, 1, 1002, 10021),
  (2, 'C', FALSE, '2026-03-06 00:00:00', 1, '0', 2, 100, 113, 400.00, 452.00, 4, 4, 1, 1001, 10011);
