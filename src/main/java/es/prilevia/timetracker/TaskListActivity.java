/*
 * Lists the tasks of one project through TaskAdapter and opens AddTaskActivity either for a tapped
 * task or, with a null task, for a new one. The project id comes from the intent and is passed on
 * to the form.
 */
package es.prilevia.timetracker;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import es.prilevia.timetracker.adapter.TaskAdapter;
import es.prilevia.timetracker.entities.Task;
import es.prilevia.timetracker.sqlite.TimeTrackerHelper;

/**
 * The tasks of the project in the "projectId" extra. A tap opens one; the button creates one.
 */
public class TaskListActivity extends ListActivity {
	private int projectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_list);

		// A missing extra falls back to 0, which then becomes the project id that is queried.
		projectId = getIntent().getIntExtra("projectId", 0);
		TimeTrackerHelper timeTrackerHelper = new TimeTrackerHelper(this);
		setListAdapter(new TaskAdapter(this, timeTrackerHelper.getProjectTasks(projectId)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		startAddTaskActivity((Task) l.getItemAtPosition(position));
	}

	public void addTask(View view) {
		startAddTaskActivity(null);
	}

	private void startAddTaskActivity(Task task) {
		Intent intent = new Intent(this, AddTaskActivity.class);
		intent.putExtra("task", task);
		// The form gets the project id back, so its back button can reopen this project's list.
		intent.putExtra("projectId", projectId);
		startActivity(intent);
	}
}
