/*
 * Read-only JPA entity for a room: a generated id and a display name, which meetings reach through
 * their room association.
 */
package org.branoro.synergy.bean;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A meeting room; HQL names it Location
 */
@Entity(name = "Location")
public class Room {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	Integer id;
	String name;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
