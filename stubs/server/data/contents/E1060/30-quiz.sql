-- E1060's connect-the-pairs mission, in WarQnALineDBAdapter's column order. left_bogi / right_bogi
-- {"1".."3": words, or a picture in the mission's folder when its *_type is not "0"}; correct_answer
-- {"<left>": "<right>"} for each left item. The other columns as in E1001's 30-quiz.sql.
CREATE TABLE qna_line (no INTEGER PRIMARY KEY, mission_code TEXT, has_intro INTEGER, intro_type INTEGER, has_closing INTEGER, closing_type INTEGER, intro_media TEXT, closing_media TEXT, explain_image TEXT, qnabody_img TEXT, left_bogi TEXT, right_bogi TEXT, correct_answer TEXT, success_image TEXT, fail_image TEXT, portfolio_url TEXT, portfolio_img TEXT, left_bogi_type TEXT, right_bogi_type TEXT);
-- Three bridge pictures on the left, their names on the right: picture 1 is the iron bridge, 2 the rope
-- bridge, 3 the stone bridge.
INSERT INTO qna_line VALUES (1, 'M10601', 0, 0, 0, 0, '', '', '{"1":"explain1.png"}', 'question.png', '{"1":"left1.png","2":"left2.png","3":"left3.png"}', '{"1":"Stone bridge","2":"Iron bridge","3":"Rope bridge"}', '{"1":"2","2":"3","3":"1"}', '{"1":"success1.png"}', 'fail.png', '${base}/files/quiz/M10601.png', '{"1":"portfolio1.png"}', '{"1":"1","2":"1","3":"1"}', '{"1":"0","2":"0","3":"0"}');
