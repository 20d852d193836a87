/*
 * Registers a new user from a form with login, password, repeated password and email. Validation
 * stops at the first failing check. Only when every check passes is the user inserted, and a
 * non-null result is stored as GlobalState's session user before ProjectListActivity opens.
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

public class LoginActivity extends Activity {
	private TimeTrackerHelper timeTrackerHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		timeTrackerHelper = new TimeTrackerHelper(this);
	}

	public void newUser(View view) {
		// Stays null after any validation error, which skips the success block below.
		User user = null;

		EditText userEditText = findViewById(R.id.loginUserId);
		EditText passwordEditText = findViewById(R.id.passwordInputId);
		EditText passwordRepeatEditText = findViewById(R.id.repeatPasswordInputId);
		EditText emailEditText = findViewById(R.id.emailInputId);
		String password = passwordEditText.getText().toString();
		String passwordRepeat = passwordRepeatEditText.getText().toString();

		String loginUser = userEditText.getText().toString();

		String email = emailEditText.getText().toString();
		if (userEditText.getText().toString().isEmpty()) {
			userEditText.setError("Login requerido");
		} else if (password.isEmpty()) {
			passwordEditText.setError("Contraseña requerida");
		} else if (passwordRepeat.isEmpty()) {
			passwordRepeatEditText.setError("Debes repetir la contraseña");
		} else if (email.isEmpty()) {
			emailEditText.setError("Email requerido");
		} else if (!password.equals(passwordRepeat)) {
			passwordEditText.setError("Las contraseñas no coinciden");
		} else {
			user = timeTrackerHelper.insertUser(loginUser, password, email);
		}

		// Also false when insertUser returns null, which leaves the form as it is.
		if (user != null) {
			Toast.makeText(this, "Usuario Registrado", Toast.LENGTH_SHORT)
					.show();

			GlobalState gs = (GlobalState)getApplication();
			gs.setSessionUser(user);
			Intent intent = new Intent(this, ProjectListActivity.class);
			startActivity(intent);
		}

	}
}
