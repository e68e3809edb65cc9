CREATE TABLE shop_product (product_id VARCHAR(40) NOT NULL, form INT, title VARCHAR(254), price INT, PRIMARY KEY (product_id));
CREATE TABLE shop_book (product_id VARCHAR(40) NOT NULL, isbn VARCHAR(254), PRIMARY KEY (product_id));
CREATE TABLE shop_note (note_id VARCHAR(40) NOT NULL, text VARCHAR(254), PRIMARY KEY (note_id));
CREATE TABLE shop_tag (product_id VARCHAR(40) NOT NULL, idx INT NOT NULL, tag VARCHAR(254), PRIMARY KEY (product_id, idx));
CREATE TABLE shop_label (product_id VARCHAR(40) NOT NULL, label VARCHAR(254) NOT NULL, PRIMARY KEY (product_id, label));
CREATE TABLE shop_spec (product_id VARCHAR(40) NOT NULL, name VARCHAR(40) NOT NULL, spec VARCHAR(254), PRIMARY KEY (product_id, name));
