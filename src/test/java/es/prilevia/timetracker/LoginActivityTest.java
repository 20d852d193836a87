/*
 * Checks the registration screen reached from the sign-in screen. A valid form stores the user,
 * signs them in and opens the project list; an incomplete form, unequal passwords or a login that
 * is already taken are refused.
 */
package es.prilevia.timetracker;

import static es.prilevia.timetracker.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity login;

	@Before
	public void openRegistration() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Reaching the form through the Registrarse button also checks how the sign-in screen is
		// wired to it.
		press(main, "Registrarse");
		login = next(main, LoginActivity.class);
	}

	private void fill(String user, String password, String repeat, String email) {
		type(login, R.id.loginUserId, user);
		type(login, R.id.passwordInputId, password);
		type(login, R.id.repeatPasswordInputId, repeat);
		type(login, R.id.emailInputId, email);
	}

	@Test
	public void registerSignsInTheNewUser() {
		fill("luis", "clave", "clave", "luis@correo.es");
		press(login, "Registrar");

		assertEquals("Usuario Registrado", ShadowToast.getTextOfLatestToast());
		next(login, ProjectListActivity.class);
		// The session user must be the one now stored in the database, and the stored password
		// column must not contain the typed text.
		assertEquals(db().searchUser("luis", "clave").getIdUser(), app().getSessionUser().getIdUser());
		Cursor stored = db().getReadableDatabase().rawQuery("SELECT password FROM user WHERE name='luis'", null);
		stored.moveToNext();
		assertFalse(stored.getString(0).contains("clave"));
		stored.close();
	}

	@Test
	public void registerRefusesMissingFieldsUnequalPasswordsAndATakenLogin() {
		int[] fields = {R.id.loginUserId, R.id.passwordInputId, R.id.repeatPasswordInputId, R.id.emailInputId};
		String[] errors = {"Login requerido", "Contraseña requerida", "Debes repetir la contraseña", "Email requerido"};
		String[] values = {"ana", "clave", "otra", "ana@correo.es"};
		// Each press flags only the first empty field in form order, and filling it lets the next
		// press reach the following one. The loop leaves the two passwords as clave and otra.
		for (int i = 0; i < fields.length; i++) {
			press(login, "Registrar");
			assertEquals(errors[i], error(login, fields[i]));
			type(login, fields[i], values[i]);
		}
		press(login, "Registrar");
		assertEquals("Las contraseñas no coinciden", error(login, R.id.passwordInputId));

		// A user named ana already exists, so even valid, matching input must give a toast, start
		// no screen and leave no session user.
		db().insertUser("ana", "vieja", "ana@correo.es");
		fill("ana", "clave", "clave", "ana@correo.es");
		press(login, "Registrar");
		assertEquals("Ya existe un usuario con ese nombre", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(app().getSessionUser());
	}
}
