/*
 * Lets a user create a project, or edit one when the launching intent carries a "project"
 * parcelable. onCreate keeps that parcelable in a field. The field then sets the form labels,
 * decides whether the options menu with the task-list entry appears, and decides whether saving
 * updates or inserts through TimeTrackerHelper. After a successful save the screen opens
 * ProjectListActivity with the user id read from the "idUser" extra.
 */
package es.prilevia.timetracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import es.prilevia.timetracker.entities.Project;
import es.prilevia.timetracker.sqlite.TimeTrackerHelper;

public class AddProjectActivity extends Activity {
	private TimeTrackerHelper timeTrackerHelper;
	private EditText titleEditTExt;
	private EditText durationEditText;
	/**
	 * Null means create mode. It is set either from the intent or by a successful insert, and
	 * startProjectListActivity reads its id afterwards.
	 */
	private Project project;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_project);
		timeTrackerHelper = new TimeTrackerHelper(this);

		titleEditTExt = findViewById(R.id.editTitleId);
		durationEditText = findViewById(R.id.editDurationId);

		Intent intent = getIntent();
		project = intent.getParcelableExtra("project");

		// Edit mode: relabels the heading and the save button, then fills the form with the stored
		// title and estimated hours.
		if (project != null) {
			TextView newProjectTextView = findViewById(R.id.newProjectTextId);
			newProjectTextView.setText("Editar proyecto");
			Button saveButton = findViewById(R.id.buttonRegisterId);
			saveButton.setText("Modificar");
			titleEditTExt.setText(project.getTitle());
			durationEditText.setText(String.valueOf(project.getEstimatedHours()));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;

		// Returning false without inflating hides the menu in create mode, so
		// onOptionsItemSelected only sees the task-list item when project is non-null.
		if (project != null) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_add_project, menu);
			result = true;
		}

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.taskListId) {
			Intent intent = new Intent(this, TaskListActivity.class);
			int idProject = project.getIdProject();
			intent.putExtra("projectId", idProject);
			startActivity(intent);
		}

		return super.onOptionsItemSelected(item);
	}

	public void newProject(View view) {
		// Only the first empty field gets an error, and nothing is saved until both are filled.
		// Integer.valueOf throws NumberFormatException if the duration text is not a whole number.
		if (titleEditTExt.getText().toString().isEmpty()) {
			titleEditTExt.setError("Título requerido");
		} else if (durationEditText.getText().toString().isEmpty()) {
			durationEditText.setError("Duración requerida");
		} else {
			Intent intent = getIntent();
			// Defaults to 0 when the launcher passed no "idUser" extra.
			int idUser = intent.getIntExtra("idUser", 0);
			if (project != null) {
				boolean update = timeTrackerHelper.updateProject(titleEditTExt
						.getText().toString(),
						Integer.valueOf(durationEditText.getText().toString()),
						project.getIdProject());
				
				if (update) {
					Toast.makeText(this, "Se ha modificado el proyecto", Toast.LENGTH_SHORT).show();
					startProjectListActivity(idUser);
				}
				
			} else {

				project = timeTrackerHelper.insertProject(titleEditTExt.getText().toString(),
						Integer.valueOf(durationEditText.getText().toString()), idUser);

				// A null result from insertProject leaves the form open with no message.
				if (project != null) {
					Toast.makeText(this, "Proyecto creado", Toast.LENGTH_SHORT).show();
					startProjectListActivity(idUser);
				}
			}
		}
	}

	private void startProjectListActivity(int idUser) {
		Intent intent = new Intent(this, ProjectListActivity.class);
		intent.putExtra("projectId", project.getIdProject());
		intent.putExtra("userId", idUser);
		startActivity(intent);
	}

	/**
	 * Reads the user id under "idUser" but forwards it under "userId", the same key
	 * startProjectListActivity uses.
	 */
	public void back(View view) {
		Intent intent = new Intent(this, ProjectListActivity.class);
		Intent inp = getIntent();
		int idUser = inp.getIntExtra("idUser", 0);
		intent.putExtra("userId", idUser);
		startActivity(intent);
	}

	public void logout(View view) {
		((GlobalState)getApplication()).setSessionUser(null);
		// GlobalState's session user was cleared on the line above, so MainActivity starts with no
		// user signed in.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

}
