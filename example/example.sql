-- The example database: run by the H2 URL of db.example (INIT=RUNSCRIPT) on each new connection.
CREATE TABLE IF NOT EXISTS PRICES(ID INT PRIMARY KEY, ITEM VARCHAR(40), PRICE DECIMAL(8, 2));
MERGE INTO PRICES KEY(ID) VALUES (1, 'Apple', 1.20), (2, 'Pear', 0.95), (3, 'Carrot', 0.40);
