/*
 * Checks the sign-in screen: the manifest's launcher opens it, only the right password signs a
 * user in and opens the project list, and users stored as plain text by the older database still
 * match after its upgrade.
 */
package es.prilevia.timetracker;

import static es.prilevia.timetracker.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import es.prilevia.timetracker.entities.User;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The start: the manifest's launcher intent opens the sign-in screen, which is printed. */
	@Test
	public void launcherShowsSignIn() throws Exception {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// The class is taken from the launch intent, so the test fails if the manifest's launcher
		// changes.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();

		assertEquals(MainActivity.class, activity.getClass());
		assertSame(app(), activity.getApplication());
		print(activity.getWindow().getDecorView());
		assertNotNull(activity.findViewById(R.id.passwordInputId));
	}

	/**
	 * Walks the view tree depth first and prints each shown TextView's class and text, or its hint
	 * when the text is empty. Other views that are not groups print nothing.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			System.out.println(view.getClass().getSimpleName() + ": " + (text.getText().length() > 0 ? text.getText() : text.getHint()));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	@Test
	public void signInNeedsTheRightPassword() {
		User user = db().insertUser("ana", "secreta", "ana@correo.es");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		type(main, R.id.loginUserId, "ana");
		type(main, R.id.passwordInputId, "otra");
		press(main, "Entrar");

		assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
		// A wrong password must start no screen and must set no session user.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(app().getSessionUser());

		// Only the password is retyped; the user name is kept from the failed attempt.
		type(main, R.id.passwordInputId, "secreta");
		press(main, "Entrar");
		next(main, ProjectListActivity.class);
		assertEquals(user.getIdUser(), app().getSessionUser().getIdUser());
	}

	/** Version 2 of the database kept passwords in plain text: its users still sign in after the upgrade. */
	@Test
	public void signInWorksForAUserFromTheOldDatabase() {
		SQLiteDatabase old = db().getWritableDatabase();
		// The row is written directly, bypassing insertUser, and the version is lowered so the
		// next time the helper opens this database it upgrades it.
		old.execSQL("INSERT INTO user VALUES (null, 'eva', 'antigua', 'eva@correo.es')");
		old.setVersion(2);
		old.close();
		assertNotNull(db().searchUser("eva", "antigua"));
		assertNull(db().searchUser("eva", "otra"));
	}
}
