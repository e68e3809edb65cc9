-- The tables of /atg/multisite/SiteRepository (siteRepository.xml). The shipped in-process HSQLDB
-- gets them from /atg/dynamo/service/jdbc/JTDataSource (initializingSQL).
CREATE TABLE site_configuration (
	id	VARCHAR(40) NOT NULL,
	name	VARCHAR(254),
	enabled	INT,
	production_url	VARCHAR(254),
	open_date	TIMESTAMP,
	closing_date	TIMESTAMP,
	site_down_url	VARCHAR(254),
	pre_opening_url	VARCHAR(254),
	post_closing_url	VARCHAR(254),
	site_priority	INT,
	site_template	VARCHAR(40),
	author	VARCHAR(254),
	last_modified_by	VARCHAR(254),
	PRIMARY KEY (id)
);

CREATE TABLE site_additional_urls (
	id	VARCHAR(40) NOT NULL,
	url	VARCHAR(254) NOT NULL,
	PRIMARY KEY (id, url)
);

CREATE TABLE site_types (
	id	VARCHAR(40) NOT NULL,
	site_type	VARCHAR(254) NOT NULL,
	PRIMARY KEY (id, site_type)
);

CREATE TABLE site_template (
	id	VARCHAR(40) NOT NULL,
	name	VARCHAR(254),
	item_mapping_id	VARCHAR(254),
	PRIMARY KEY (id)
);

CREATE TABLE site_group (
	id	VARCHAR(40) NOT NULL,
	display_name	VARCHAR(254),
	PRIMARY KEY (id)
);

CREATE TABLE site_group_sites (
	id	VARCHAR(40) NOT NULL,
	site_id	VARCHAR(40) NOT NULL,
	PRIMARY KEY (id, site_id)
);

CREATE TABLE site_group_shareable_types (
	id	VARCHAR(40) NOT NULL,
	shareable_type	VARCHAR(254) NOT NULL,
	PRIMARY KEY (id, shareable_type)
);
