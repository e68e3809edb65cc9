-- Tables of /atg/dynamo/service/jdbc/SQLRepository: the subscribers of distributed GSA caches,
-- and the id spaces of /atg/dynamo/service/IdGenerator, which gives the subscriber rows their ids.
CREATE TABLE das_id_generator (
	id_space_name	VARCHAR(60) NOT NULL,
	seed	NUMERIC(19) NOT NULL,
	batch_size	INTEGER NOT NULL,
	prefix	VARCHAR(10),
	suffix	VARCHAR(10),
	PRIMARY KEY (id_space_name)
);

CREATE TABLE das_gsa_subscriber (
	id	INT NOT NULL,
	address	VARCHAR(254),
	port	INT,
	itemdescriptor	VARCHAR(254),
	repository	VARCHAR(254),
	PRIMARY KEY (id)
);
