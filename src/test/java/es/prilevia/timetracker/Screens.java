package es.prilevia.timetracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import es.prilevia.timetracker.entities.User;
import es.prilevia.timetracker.sqlite.TimeTrackerHelper;

/**
 * Test helper: drives the screens as a user would and follows the app's own navigation.
 */
final class Screens {
	static GlobalState app() {
		return (GlobalState) RuntimeEnvironment.getApplication();
	}

	static TimeTrackerHelper db() {
		return new TimeTrackerHelper(app());
	}

	/** Registers a user and makes it the session user, as LoginActivity does. */
	static User signIn(String name) {
		User user = db().insertUser(name, "clave", name + "@correo.es");
		app().setSessionUser(user);
		return user;
	}

	/**
	 * Builds the screen that the activity started last, after checking which one it is. The intent
	 * goes through a Parcel, as it does between processes, so the extras are rebuilt from it.
	 */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String error(Activity activity, int id) {
		return String.valueOf(((TextView) activity.findViewById(id)).getError());
	}

	/** The resource that a drawable was loaded from. */
	static int resource(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the button with that label, through its android:onClick wiring or listener. */
	static void press(Activity activity, String label) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** Adds a work period of a task, in minutes before now; a null end leaves it running. */
	static void schedule(int idTask, int startedAgo, Integer endedAgo) {
		SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		long now = System.currentTimeMillis();
		String end = endedAgo == null ? null : f.format(new Date(now - endedAgo * 60000L));
		db().getWritableDatabase().execSQL("INSERT INTO scheduling VALUES (null, ?, ?, ?)",
				new Object[]{f.format(new Date(now - startedAgo * 60000L)), end, idTask});
	}
}
