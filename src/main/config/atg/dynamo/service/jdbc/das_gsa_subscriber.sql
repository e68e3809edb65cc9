-- The table of /atg/dynamo/service/jdbc/SQLRepository: the subscribers of distributed GSA caches
-- (its ids come from /atg/dynamo/service/IdGenerator, whose table JTDataSource creates).
CREATE TABLE das_gsa_subscriber (
	id	INT NOT NULL,
	address	VARCHAR(254),
	port	INT,
	itemdescriptor	VARCHAR(254),
	repository	VARCHAR(254),
	PRIMARY KEY (id)
);
