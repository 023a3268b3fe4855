/*
 * Read-only holder of the signed-in user's identity. The class has no setters and only the
 * implicit empty constructor, so within this class nothing assigns the fields, and a new instance
 * returns null from every getter.
 */
package com.zenratec.herow.model;

/**
 * The user signed in to the demo application, as answered by v2/sdk/appdemo.
 */
public class HerowLoggedUser {

	private String id;
	private String login;
	private String firstName;
	private String lastName;
	private String email;
	private String company;

	public String getId() {
		return this.id;
	}

	public String getLogin() {
		return this.login;
	}

	public String getFirstName() {
		return this.firstName;
	}

	public String getLastName() {
		return this.lastName;
	}

	public String getEmail() {
		return this.email;
	}

	public String getCompany() {
		return this.company;
	}

	/**
	 * Prints all six fields, with any unset one shown as 'null'.
	 */
	@Override
	public String toString() {
		return "HerowLoggedUser [ id='" + this.id + "', login='" + this.login + "', firstName='" + this.firstName +
				"', lastName='" + this.lastName + "', email='" + this.email + "', company='" + this.company + "' ]";
	}
}
