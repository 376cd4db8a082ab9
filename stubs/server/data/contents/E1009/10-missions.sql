-- EduDB of course E1009 (Island Treasure Hunt): dummy3 {latitude, longitude, type (start, normal), nfc, sn, title, group, icon, point}; icons map/<group>.png, <group>_c.png (cleared), <group>_s.png (start).
-- tb_mission as in E1001's package (00-tables.sql), one row a mission in the order of the course's 109 list.
CREATE TABLE tb_mission (no INTEGER PRIMARY KEY, mission_sequence INTEGER, mission_code TEXT, mission_type TEXT, xpoint INTEGER, ypoint INTEGER, map_type TEXT, dummy3 TEXT, dummy4 TEXT, dummy5 TEXT);
INSERT INTO tb_mission VALUES (1, 1, 'M10091', '2', 0, 0, '1', '{"latitude": 34.76, "longitude": 127.66, "type": "start", "nfc": "N", "sn": "", "title": "Lighthouse", "group": "1", "icon": "", "point": "0"}', '', '');
INSERT INTO tb_mission VALUES (2, 2, 'M10092', '1', 0, 0, '1', '{"latitude": 34.761, "longitude": 127.661, "type": "normal", "nfc": "N", "sn": "", "title": "Old well", "group": "1", "icon": "", "point": "10"}', '', '');
INSERT INTO tb_mission VALUES (3, 3, 'M10093', '3', 0, 0, '1', '{"latitude": 34.762, "longitude": 127.662, "type": "normal", "nfc": "N", "sn": "", "title": "Pine hill", "group": "1", "icon": "", "point": "10"}', '', '');
