-- E1001's quiz missions (tb_mission types 1, 2, 3; the connect-the-pairs one is in E1060): the rows their screens read, in the adapters' column order.
-- Pages: has_intro / has_closing 1 when there is one, intro_type / closing_type 1 an image (else a video);
-- explain_image, success_image and portfolio_img {"1": file, ...} in page order; qnabody_img the question's
-- background; fail_image the page of a wrong answer. Files are in the mission's folder (<mission_code>/), a
-- page's sound is <page name>.mp3 beside it. portfolio_url is the result picture the screen sends with the
-- mission (work_list); the server keeps "${base}" in it and expands it when it answers.
-- qna_four: title "1" lays the four selects out one under another; correct is the number (1-4) of the right one.
CREATE TABLE qna_four (no INTEGER PRIMARY KEY, mission_code TEXT, has_intro INTEGER, intro_type INTEGER, has_closing INTEGER, closing_type INTEGER, intro_media TEXT, closing_media TEXT, explain_image TEXT, title TEXT, description TEXT, qnabody_img TEXT, select1 TEXT, select2 TEXT, select3 TEXT, select4 TEXT, correct TEXT, success_image TEXT, fail_image TEXT, portfolio_url TEXT, portfolio_img TEXT);
-- qna_ox: correct 0 for O, 1 for X.
CREATE TABLE qna_ox (no INTEGER PRIMARY KEY, mission_code TEXT, has_intro INTEGER, intro_type INTEGER, has_closing INTEGER, closing_type INTEGER, intro_media TEXT, closing_media TEXT, explain_image TEXT, title TEXT, description TEXT, qnabody_img TEXT, correct TEXT, success_image TEXT, fail_image TEXT, portfolio_url TEXT, portfolio_img TEXT);
-- qna_short: front_text ___ end_text, correct_sample {"1".."3"} (or six) words to pick from, correct the right word.
CREATE TABLE qna_short (no INTEGER PRIMARY KEY, mission_code TEXT, has_intro INTEGER, intro_type INTEGER, has_closing INTEGER, closing_type INTEGER, intro_media TEXT, closing_media TEXT, explain_image TEXT, title TEXT, description TEXT, qnabody_img TEXT, front_text TEXT, end_text TEXT, correct_sample TEXT, correct TEXT, success_image TEXT, fail_image TEXT, portfolio_url TEXT, portfolio_img TEXT);
-- Fountain quiz: an intro picture, two explanations, the question, one success page, a portfolio page, an outro picture.
INSERT INTO qna_four VALUES (1, 'M10011', 1, 1, 1, 1, 'intro.png', 'outro.png', '{"1":"explain1.png","2":"explain2.png"}', '0', 'What is the fountain made of?', 'question.png', 'Stone', 'Marble', 'Brick', 'Wood', '2', '{"1":"success1.png"}', 'fail.png', '${base}/files/quiz/M10011.png', '{"1":"portfolio1.png"}');
-- Bell tower true or false: no intro or outro; the answer is O.
INSERT INTO qna_ox VALUES (1, 'M10012', 0, 0, 0, 0, '', '', '{"1":"explain1.png"}', '0', 'The bell tower is older than the fountain.', 'question.png', '0', '{"1":"success1.png"}', 'fail.png', '${base}/files/quiz/M10012.png', '{"1":"portfolio1.png"}');
-- Gate name: pick the missing word.
INSERT INTO qna_short VALUES (1, 'M10013', 0, 0, 0, 0, '', '', '{"1":"explain1.png"}', '0', 'Name the north gate.', 'question.png', 'The north gate is called the', 'gate.', '{"1":"Moon","2":"Sun","3":"Star"}', 'Sun', '{"1":"success1.png"}', 'fail.png', '${base}/files/quiz/M10013.png', '{"1":"portfolio1.png"}');
