-- The table of the id spaces that /atg/dynamo/service/IdGenerator (atg.service.idgen.SQLIdGenerator) hands out ids from.
CREATE TABLE das_id_generator (
  id_space_name VARCHAR(60) NOT NULL PRIMARY KEY,
  seed NUMERIC(19) NOT NULL,
  batch_size INTEGER NOT NULL,
  prefix VARCHAR(10),
  suffix VARCHAR(10)
);
