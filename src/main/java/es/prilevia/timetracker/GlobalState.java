package es.prilevia.timetracker;

import android.app.Application;

import es.prilevia.timetracker.entities.User;

/**
 * The application. It keeps the signed-in user for every screen.
 */
public class GlobalState extends Application {
	private User sessionUser;

	public User getSessionUser() {
		return sessionUser;
	}

	public void setSessionUser(User sessionUser) {
		this.sessionUser = sessionUser;
	}
}
