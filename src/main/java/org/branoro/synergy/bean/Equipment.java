/*
 * JPA entity for an equipment item: a database-generated id and a name, read only through getName.
 */
package org.branoro.synergy.bean;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class Equipment {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	Integer id;
	String name;

	public String getName() {
		return name;
	}
}
