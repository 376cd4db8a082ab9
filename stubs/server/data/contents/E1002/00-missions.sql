-- EduDB of course E1002 (Harbour Story): a photo mission, then a report mission, as in E1013.
-- tb_mission: one row per mission, its code as in courses/E1002.json's "missions"; mission_type 7 photo, 5 report.
CREATE TABLE tb_mission (no INTEGER PRIMARY KEY, mission_sequence INTEGER, mission_code TEXT, mission_type TEXT, xpoint INTEGER, ypoint INTEGER, map_type TEXT, dummy3 TEXT, dummy4 TEXT, dummy5 TEXT);
-- qna_photo (WarQnAPhotoDBAdapter) and qna_report (WarQnAReportDBAdapter): explanation pages as JSON
-- {"1": file, ...} and the question page's image; files are in the mission's folder.
CREATE TABLE qna_photo (no INTEGER PRIMARY KEY, mission_code TEXT, has_intro INTEGER, intro_type INTEGER, has_closing INTEGER, closing_type INTEGER, intro_media TEXT, closing_media TEXT, explain_image TEXT, qnabody_img TEXT, portfolio_img TEXT);
CREATE TABLE qna_report (no INTEGER PRIMARY KEY, mission_code TEXT, explain_image TEXT, qnabody_img TEXT);
INSERT INTO tb_mission VALUES (1, 1, 'M10021', '7', 90, 150, '1', '', '', '');
INSERT INTO tb_mission VALUES (2, 2, 'M10022', '5', 230, 400, '1', '', '', '');
INSERT INTO qna_photo VALUES (1, 'M10021', 0, 1, 0, 1, '', '', '{"1":"desc_01.png"}', 'question.png', '{}');
INSERT INTO qna_report VALUES (1, 'M10022', '{"1":"desc_01.png"}', 'question.png');
CREATE TABLE sp_icon_position (no INTEGER PRIMARY KEY, xpoint INTEGER, ypoint INTEGER, map_type TEXT, dummy3 TEXT, dummy4 TEXT, dummy5 TEXT);
INSERT INTO sp_icon_position VALUES (1, 90, 150, '1', '', '', '');
INSERT INTO sp_icon_position VALUES (2, 230, 400, '1', '', '', '');
