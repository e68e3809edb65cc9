CREATE TABLE shop_product (product_id VARCHAR(40) NOT NULL, form INT, title VARCHAR(254), price INT, PRIMARY KEY (product_id));
CREATE TABLE shop_book (product_id VARCHAR(40) NOT NULL, isbn VARCHAR(254), PRIMARY KEY (product_id));
CREATE TABLE shop_note (note_id VARCHAR(40) NOT NULL, text VARCHAR(254), PRIMARY KEY (note_id));
