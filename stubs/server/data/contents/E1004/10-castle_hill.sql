-- EduDB of course E1004 (Castle Hill): two missions, their codes as in courses/E1004.json's
-- "missions", and one detail-view point.
CREATE TABLE tb_mission (no INTEGER PRIMARY KEY, mission_sequence INTEGER, mission_code TEXT, mission_type TEXT, xpoint INTEGER, ypoint INTEGER, map_type TEXT, dummy3 TEXT, dummy4 TEXT, dummy5 TEXT);
INSERT INTO tb_mission VALUES (1, 1, 'M10041', '1', 80, 140, '1', '', '', '');
INSERT INTO tb_mission VALUES (2, 2, 'M10042', '2', 200, 320, '1', '', '', '');
CREATE TABLE sp_icon_position (no INTEGER PRIMARY KEY, xpoint INTEGER, ypoint INTEGER, map_type TEXT, dummy3 TEXT, dummy4 TEXT, dummy5 TEXT);
INSERT INTO sp_icon_position VALUES (1, 80, 140, '1', '', '', '');
INSERT INTO sp_icon_position VALUES (2, 200, 320, '1', '', '', '');
CREATE TABLE beacon_detail_view (no INTEGER PRIMARY KEY, media_type INTEGER, media_file_name TEXT, image_file_name TEXT, sound_file_name TEXT, explain_text TEXT, beacon_uuid TEXT, major TEXT, minor TEXT, message_text TEXT, tag INTEGER, xpoint INTEGER, ypoint INTEGER, image_file_list TEXT, map_type TEXT, icon_type TEXT);
INSERT INTO beacon_detail_view VALUES (1, 1, 'detail/keep.png', 'detail/keep.png', 'detail/keep.mp3', 'The keep on the hill top.', '', '', '', 'You are at the keep.', 0, 140, 60, '', '1', '1');
