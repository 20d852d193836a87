/*
 * Shows the session user's projects through ProjectAdapter and opens AddProjectActivity either for
 * a tapped project or, from the button, for a new one. The list is read once in onCreate, so it
 * shows fresh data only when a new instance of this screen is started.
 */
package es.prilevia.timetracker;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import es.prilevia.timetracker.adapter.ProjectAdapter;
import es.prilevia.timetracker.entities.Project;
import es.prilevia.timetracker.sqlite.TimeTrackerHelper;

/**
 * The session user's projects. A tap edits one; the button creates one.
 */
public class ProjectListActivity extends ListActivity {
	private int idUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_list);

		// Throws if no session user is set, so this screen must only be reached after sign-in.
		idUser = ((GlobalState) getApplication()).getSessionUser().getIdUser();
		TimeTrackerHelper timeTrackerHelper = new TimeTrackerHelper(this);
		setListAdapter(new ProjectAdapter(this, timeTrackerHelper.getUserProjects(idUser)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		startAddProjectActivity((Project) l.getItemAtPosition(position));
	}

	public void addProject(View view) {
		startAddProjectActivity(null);
	}

	private void startAddProjectActivity(Project project) {
		Intent intent = new Intent(this, AddProjectActivity.class);
		// The tapped Project, or null from the button, travels as a Parcelable extra together with
		// the user id.
		intent.putExtra("project", project);
		intent.putExtra("idUser", idUser);
		startActivity(intent);
	}
}
