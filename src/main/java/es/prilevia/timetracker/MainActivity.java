/*
 * Signs a user in against the database and starts the project list for them; the register button
 * opens the registration screen instead. The helper is created once in onCreate and reused by each
 * login attempt.
 */
package es.prilevia.timetracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import es.prilevia.timetracker.entities.User;
import es.prilevia.timetracker.sqlite.TimeTrackerHelper;

/**
 * Sign-in screen, the launcher. A match sets the session user and opens the project list.
 */
public class MainActivity extends Activity {
	private TimeTrackerHelper timeTrackerHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		timeTrackerHelper = new TimeTrackerHelper(this);
	}

	public void login(View view) {
		EditText userEditText = findViewById(R.id.loginUserId);
		EditText passwordEditText = findViewById(R.id.passwordInputId);
		User user = timeTrackerHelper.searchUser(userEditText.getText().toString(),
				passwordEditText.getText().toString());

		// searchUser yields null when the name and password match no row. On a match the user is
		// stored in GlobalState before the project list starts, because that screen reads it in
		// its own onCreate.
		if (user != null) {
			((GlobalState) getApplication()).setSessionUser(user);
			Intent intent = new Intent(this, ProjectListActivity.class);
			startActivity(intent);
		} else {
			Toast.makeText(this, "Usuario o contraseña incorrectos", Toast.LENGTH_SHORT).show();
		}
	}

	public void register(View view) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
}
