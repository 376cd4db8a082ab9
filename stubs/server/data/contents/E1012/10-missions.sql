-- EduDB of course E1012 (Harbour Treasure Run): dummy3 {latitude, longitude, type (start, normal), nfc, sn, title, group, icon, point (sent with the mission's result)}.
-- tb_mission as in E1001's package (00-tables.sql), one row a mission in the order of the course's 109 list.
CREATE TABLE tb_mission (no INTEGER PRIMARY KEY, mission_sequence INTEGER, mission_code TEXT, mission_type TEXT, xpoint INTEGER, ypoint INTEGER, map_type TEXT, dummy3 TEXT, dummy4 TEXT, dummy5 TEXT);
INSERT INTO tb_mission VALUES (1, 1, 'M10121', '5', 0, 0, '1', '{"latitude": 35.1, "longitude": 129.04, "type": "start", "nfc": "N", "sn": "", "title": "Harbour gate", "group": "1", "icon": "", "point": "0"}', '', '');
INSERT INTO tb_mission VALUES (2, 2, 'M10122', '5', 0, 0, '1', '{"latitude": 35.101, "longitude": 129.041, "type": "normal", "nfc": "N", "sn": "", "title": "Crane yard", "group": "1", "icon": "", "point": "20"}', '', '');
INSERT INTO tb_mission VALUES (3, 3, 'M10123', '5', 0, 0, '1', '{"latitude": 35.102, "longitude": 129.042, "type": "normal", "nfc": "N", "sn": "", "title": "Ferry pier", "group": "1", "icon": "", "point": "30"}', '', '');
INSERT INTO tb_mission VALUES (4, 4, 'M10124', '5', 0, 0, '1', '{"latitude": 35.105, "longitude": 129.045, "type": "start", "nfc": "N", "sn": "", "title": "Sea wall", "group": "2", "icon": "", "point": "0"}', '', '');
INSERT INTO tb_mission VALUES (5, 5, 'M10125', '5', 0, 0, '1', '{"latitude": 35.106, "longitude": 129.046, "type": "normal", "nfc": "N", "sn": "", "title": "Red lighthouse", "group": "2", "icon": "", "point": "40"}', '', '');
