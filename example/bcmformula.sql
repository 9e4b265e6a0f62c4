CREATE TABLE bos_org (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80));
INSERT INTO bos_org VALUES (1, 'ORG01', '华东销售公司'), (2, 'ORG02', '华南销售公司');
CREATE TABLE bos_billtype (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80));
INSERT INTO bos_billtype VALUES (901, 'SO-STD', '标准销售订单'), (902, 'RA-STD', '标准退换货申请');
CREATE TABLE bd_biztype (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80));
INSERT INTO bd_biztype VALUES (71, '210', '普通销售'), (72, '211', '寄售'), (73, '2101', '退货');
CREATE TABLE sm_billtypeparam (billtype BIGINT, biztype BIGINT);
INSERT INTO sm_billtypeparam VALUES (901, 71), (901, 72), (902, 73);
CREATE TABLE bd_customer (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80), createorg BIGINT,
  ctrlstrategy VARCHAR(1));
INSERT INTO bd_customer VALUES (11, 'C01', '甲客户', 1, '1'), (12, 'C02', '乙客户', 2, '1'), (13, 'C03', '丙客户', 2, '5');
CREATE TABLE bd_operatorgroup (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80), createorg BIGINT,
  operatorgrouptype VARCHAR(10), operator BIGINT, ctrlstrategy VARCHAR(1));
-- G03: a purchase group of ORG01
INSERT INTO bd_operatorgroup VALUES (41, 'G01', '华东销售组', 1, 'XSZ', NULL, '1'), (42, 'G02', '华南销售组', 2, 'XSZ', NULL, '1'),
  (43, 'G03', '采购组', 1, 'CGZ', NULL, '1');
CREATE TABLE bd_operator (id BIGINT PRIMARY KEY, number VARCHAR(30), name VARCHAR(80), operatornumber VARCHAR(30),
  operatorid BIGINT, operatorgrpid BIGINT);
INSERT INTO bd_operator VALUES (51, 'OP01', '张三', 'OP01', 7, 41), (52, 'OP02', '李四', 'OP02', 8, 42),
  (53, 'OP03', '王五', 'OP03', 9, 43);
