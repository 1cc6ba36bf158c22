-- Makes the database, its user, the tables and a small seed: mysql < src/main/sql/synergy.sql
CREATE DATABASE IF NOT EXISTS synergy;
CREATE USER IF NOT EXISTS 'synergy'@'localhost' IDENTIFIED BY 'synergy';
GRANT ALL ON synergy.* TO 'synergy'@'localhost';
USE synergy;

DROP TABLE IF EXISTS Participant, Meeting, Equipment, Location, User;
CREATE TABLE User (
	id INT AUTO_INCREMENT PRIMARY KEY,
	username VARCHAR(64) NOT NULL UNIQUE,
	passhash CHAR(32) NOT NULL,
	email VARCHAR(255) NOT NULL
);
CREATE TABLE Location (
	id INT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(255) NOT NULL
);
CREATE TABLE Equipment (
	id INT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(255) NOT NULL
);
CREATE TABLE Meeting (
	id INT AUTO_INCREMENT PRIMARY KEY,
	title VARCHAR(255) NOT NULL,
	begin DATETIME NOT NULL,
	end DATETIME NOT NULL,
	room_id INT REFERENCES Location(id),
	description TEXT NOT NULL,
	confirmed BOOLEAN NOT NULL
);
CREATE TABLE Participant (
	id INT AUTO_INCREMENT PRIMARY KEY,
	user_id INT NOT NULL REFERENCES User(id),
	meeting_id INT NOT NULL REFERENCES Meeting(id),
	active_bit BOOLEAN NOT NULL,
	important_bit BOOLEAN NOT NULL
);

INSERT INTO User (username, passhash, email) VALUES
	('alice', MD5('alice-pw'), 'alice@mail.example'),
	('bob', MD5('bob-pw'), 'bob@mail.example'),
	('carol', MD5('carol-pw'), 'carol@mail.example');
INSERT INTO Location (name) VALUES ('Blue room'), ('Green room'), ('Hall');
INSERT INTO Equipment (name) VALUES ('Projector'), ('Whiteboard'), ('Video phone');
