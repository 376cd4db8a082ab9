-- E1001's photo mission (M10014) and report mission (M10015): the rows their screens read.
-- qna_photo (WarQnAPhotoDBAdapter): intro/closing flags and media, explanation and portfolio
-- pages as JSON {"1": file, ...}, the question page's image; files are in the mission's folder.
CREATE TABLE qna_photo (no INTEGER PRIMARY KEY, mission_code TEXT, has_intro INTEGER, intro_type INTEGER, has_closing INTEGER, closing_type INTEGER, intro_media TEXT, closing_media TEXT, explain_image TEXT, qnabody_img TEXT, portfolio_img TEXT);
-- qna_report (WarQnAReportDBAdapter): explanation pages and the question page's image.
CREATE TABLE qna_report (no INTEGER PRIMARY KEY, mission_code TEXT, explain_image TEXT, qnabody_img TEXT);
INSERT INTO qna_photo VALUES (1, 'M10014', 0, 1, 0, 1, '', '', '{"1":"desc_01.png"}', 'question.png', '{}');
INSERT INTO qna_report VALUES (1, 'M10015', '{"1":"desc_01.png"}', 'question.png');
