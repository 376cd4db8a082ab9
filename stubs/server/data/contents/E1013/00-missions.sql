-- EduDB of course E1013 (Photo Lane): a photo mission, then a report mission (the course's last).
-- tb_mission as in E1001: one row per mission; mission_type 7 photo, 5 report.
CREATE TABLE tb_mission (no INTEGER PRIMARY KEY, mission_sequence INTEGER, mission_code TEXT, mission_type TEXT, xpoint INTEGER, ypoint INTEGER, map_type TEXT, dummy3 TEXT, dummy4 TEXT, dummy5 TEXT);
-- qna_photo (WarQnAPhotoDBAdapter): intro/closing flags and media, explanation pages and portfolio
-- pages as JSON {"1": file, ...}, the question page's image; files are in the mission's folder.
CREATE TABLE qna_photo (no INTEGER PRIMARY KEY, mission_code TEXT, has_intro INTEGER, intro_type INTEGER, has_closing INTEGER, closing_type INTEGER, intro_media TEXT, closing_media TEXT, explain_image TEXT, qnabody_img TEXT, portfolio_img TEXT);
-- qna_report (WarQnAReportDBAdapter): explanation pages and the question page's image.
CREATE TABLE qna_report (no INTEGER PRIMARY KEY, mission_code TEXT, explain_image TEXT, qnabody_img TEXT);
INSERT INTO tb_mission VALUES (1, 1, 'M10131', '7', 80, 160, '1', '', '', '');
INSERT INTO tb_mission VALUES (2, 2, 'M10132', '5', 220, 380, '1', '', '', '');
INSERT INTO qna_photo VALUES (1, 'M10131', 0, 1, 0, 1, '', '', '{"1":"desc_01.png"}', 'question.png', '{}');
INSERT INTO qna_report VALUES (1, 'M10132', '{"1":"desc_01.png"}', 'question.png');
-- sp_icon_position and beacon_detail_view as in E1001: the map's icons and one detail-view point.
CREATE TABLE sp_icon_position (no INTEGER PRIMARY KEY, xpoint INTEGER, ypoint INTEGER, map_type TEXT, dummy3 TEXT, dummy4 TEXT, dummy5 TEXT);
INSERT INTO sp_icon_position VALUES (1, 80, 160, '1', '', '', '');
INSERT INTO sp_icon_position VALUES (2, 220, 380, '1', '', '', '');
CREATE TABLE beacon_detail_view (no INTEGER PRIMARY KEY, media_type INTEGER, media_file_name TEXT, image_file_name TEXT, sound_file_name TEXT, explain_text TEXT, beacon_uuid TEXT, major TEXT, minor TEXT, message_text TEXT, tag INTEGER, xpoint INTEGER, ypoint INTEGER, image_file_list TEXT, map_type TEXT, icon_type TEXT);
INSERT INTO beacon_detail_view VALUES (1, 1, 'detail/gate.png', 'detail/gate.png', 'detail/gate.mp3', 'The painted gate.', '', '', '', 'You are at the painted gate.', 0, 150, 60, '', '1', '1');
