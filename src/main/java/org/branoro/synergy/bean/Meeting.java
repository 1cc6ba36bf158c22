/*
 * JPA entity for a scheduled meeting, holding a title, begin and end times, the room it takes
 * place in and a description, plus a confirmed flag that has no getter. The full constructor sets
 * every field, including the id.
 */
package org.branoro.synergy.bean;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class Meeting {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	int id;
	String title;
	Date begin;
	Date end;
	/**
	 * Many meetings can refer to one room, stored as a foreign key to the room's row.
	 */
	@ManyToOne
	Room room;
	String description;
	boolean confirmed;

	/**
	 * No-argument constructor the persistence provider uses to create instances when it loads
	 * rows.
	 */
	Meeting() {
	}

	public Meeting(int id, String title, Date begin, Date end, Room room, String description, boolean confirmed) {
		this.id = id;
		this.title = title;
		this.begin = begin;
		this.end = end;
		this.room = room;
		this.description = description;
		this.confirmed = confirmed;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public Date getBegin() {
		return begin;
	}

	public Date getEnd() {
		return end;
	}

	public Room getRoom() {
		return room;
	}

	public String getDescription() {
		return description;
	}
}
