CREATE TABLE questions (_id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT NOT NULL, picname TEXT NOT NULL, answer_rus TEXT NOT NULL, answer_en TEXT NOT NULL, answer_de TEXT NOT NULL, answer_fr TEXT NOT NULL, answer_es TEXT NOT NULL, answer_por TEXT NOT NULL)
CREATE INDEX questions_category ON questions (category, _id)
