/*
 * JPA entity linking one user to one meeting, with two flags that the pages show as the roles
 * "important" and "active". Rows are created through the four-argument constructor. The flags can
 * be changed later through their setters. The id stays null until the row is inserted and the
 * database assigns it.
 */
package org.branoro.synergy.bean;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class Participant {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	Integer id;
	@ManyToOne
	User user;
	@ManyToOne
	Meeting meeting;
	/**
	 * Column active_bit; the test reads it back as 0 or 1.
	 */
	boolean active_bit;
	boolean important_bit;

	Participant() {
	}

	/**
	 * Leaves id unset so IDENTITY generation fills it on insert.
	 */
	public Participant(User user, Meeting meeting, boolean active_bit, boolean important_bit) {
		this.user = user;
		this.meeting = meeting;
		this.active_bit = active_bit;
		this.important_bit = important_bit;
	}

	public Meeting getMeeting() {
		return meeting;
	}

	public boolean isActive_bit() {
		return active_bit;
	}

	public void setActive_bit(boolean active_bit) {
		this.active_bit = active_bit;
	}

	public boolean isImportant_bit() {
		return important_bit;
	}

	public void setImportant_bit(boolean important_bit) {
		this.important_bit = important_bit;
	}
}
