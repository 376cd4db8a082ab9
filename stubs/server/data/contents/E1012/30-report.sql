-- Harbour Treasure Run's report missions (tb_mission type 5), in the form of E1001's 30-photo-report.sql:
-- qna_report (WarQnAReportDBAdapter) explanation pages {"1": file} and the question page's image, in the mission's folder.
CREATE TABLE qna_report (no INTEGER PRIMARY KEY, mission_code TEXT, explain_image TEXT, qnabody_img TEXT);
INSERT INTO qna_report VALUES (1, 'M10121', '{"1":"desc_01.png"}', 'question.png');
INSERT INTO qna_report VALUES (2, 'M10122', '{"1":"desc_01.png"}', 'question.png');
INSERT INTO qna_report VALUES (3, 'M10123', '{"1":"desc_01.png"}', 'question.png');
INSERT INTO qna_report VALUES (4, 'M10124', '{"1":"desc_01.png"}', 'question.png');
INSERT INTO qna_report VALUES (5, 'M10125', '{"1":"desc_01.png"}', 'question.png');
