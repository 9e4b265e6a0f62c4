-- Schema of the project's own entities, created in the run's database at start.
CREATE TABLE sm_reporttask ("id" BIGINT PRIMARY KEY, "billno" VARCHAR(255), "reportview" VARCHAR(80),
  "conditiontext" VARCHAR(2000), "status" VARCHAR(1));
CREATE TABLE sm_salprofitmidresult ("id" BIGINT, "reporttask" BIGINT, "org" BIGINT, "salorg" BIGINT,
  "customer" BIGINT, "bizoperator" BIGINT, "group" BIGINT, "material" BIGINT, "auxpty" BIGINT, "baseunit" BIGINT,
  "baseqty" DECIMAL(23,10), "currency" BIGINT, "price" DECIMAL(23,10), "taxprice" DECIMAL(23,10),
  "salamount" DECIMAL(23,10), "taxsalamount" DECIMAL(23,10), "unitcost" DECIMAL(23,10), "actualcost" DECIMAL(23,10),
  "unitgrossprofit" DECIMAL(23,10), "salgrossprofit" DECIMAL(23,10), "localverifyamt" DECIMAL(23,10),
  "busamount" DECIMAL(23,10), "amount" DECIMAL(23,10), "salgrossprofitrate" DECIMAL(23,10));
