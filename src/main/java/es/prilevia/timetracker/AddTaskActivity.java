/*
 * Creates a task for a project, or edits one passed as the "task" parcelable, and for an existing
 * task starts or stops its timer. onCreate asks TimeTrackerHelper once whether the task is running
 * and caches the answer in executing. That answer picks the button's icon and label, and decides
 * whether onClick calls stopTask or executeTask. Each successful save or toggle returns to
 * TaskListActivity with the project id taken from the "projectId" extra.
 */
package es.prilevia.timetracker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import es.prilevia.timetracker.entities.Task;
import es.prilevia.timetracker.sqlite.TimeTrackerHelper;

public class AddTaskActivity extends Activity implements View.OnClickListener {
	private TimeTrackerHelper timeTrackerHelper;
	private EditText titleEditTExt;
	private EditText descriptionEditText;
	private Task task;
	/**
	 * Read once in onCreate and not updated afterwards; onClick uses it to choose between stopping
	 * and starting the timer.
	 */
	private boolean executing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_task);

		timeTrackerHelper = new TimeTrackerHelper(this);

		titleEditTExt = findViewById(R.id.editTitleId);
		descriptionEditText = findViewById(R.id.editDescriptionId);
		Intent intent = getIntent();
		task = intent.getParcelableExtra("task");
		
		Button executeButton = findViewById(R.id.buttonExecuteTask);
		
		// Edit mode fills the form. The button starts with the play icon and "Iniciar", and
		// switches to the stop icon and "Parar" when the task is running.
		if (task != null) {
			TextView newTaskTextView = findViewById(R.id.newTaskTextId);
			newTaskTextView.setText("Editar tarea");
			Button saveButton = findViewById(R.id.buttonRegisterId);
			saveButton.setText("Modificar");
			titleEditTExt.setText(task.getTitle());
			descriptionEditText.setText(task.getDescription());
			executeButton.setText("Iniciar");
			Drawable drawable = getResources().getDrawable(R.drawable.play);
			executing = timeTrackerHelper.isTaskExecuting(task.getIdTask());
			
			if (executing) {
				drawable = getResources().getDrawable(R.drawable.stop);
				executeButton.setText("Parar");	
			}

			executeButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null,  null, null);
			executeButton.setOnClickListener(this);
		} else {
			// A new task has no id to time yet, so the execute button is hidden. INVISIBLE still
			// keeps its space in the layout.
			executeButton.setVisibility(View.INVISIBLE);
		}
	}

	public void newTask(View view) {
		// Only the title is required; an empty description is saved as an empty string.
		if (titleEditTExt.getText().toString().isEmpty()) {
			titleEditTExt.setError("Título requerido");
		} else {
			Intent intent = getIntent();
			// 0 when the launcher passed no project id.
			int idProject = intent.getIntExtra("projectId", 0);

			if (task != null) {
				boolean update = timeTrackerHelper.updateTask(titleEditTExt
						.getText().toString(), descriptionEditText.getText()
						.toString(), task.getIdTask());

				if (update) {
					Toast.makeText(this, "Se ha modificado la tarea",
							Toast.LENGTH_SHORT).show();
					startTaskListActivity(idProject);
				}

			} else {

				task = timeTrackerHelper.insertTask(titleEditTExt.getText()
						.toString(), descriptionEditText.getText().toString(),
						idProject);

				// A null from insertTask leaves the form open without a message.
				if (task != null) {
					Toast.makeText(this, "Tarea creada", Toast.LENGTH_SHORT).show();
					startTaskListActivity(idProject);
				}
			}
		}
	}

	private void startTaskListActivity(int projectId) {
		Intent intent = new Intent(this, TaskListActivity.class);
		// Sends the task id as an int extra under "task", while this activity reads a parcelable
		// under that same key.
		intent.putExtra("task", task.getIdTask());
		intent.putExtra("projectId", projectId);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		Intent intent = getIntent();
		int projectId = intent.getIntExtra("projectId", 0);
		
		// Example: opened while the task runs, executing is true, so a click calls stopTask;
		// otherwise it calls executeTask.
		if (executing) {
			timeTrackerHelper.stopTask(task.getIdTask());
		} else {
			timeTrackerHelper.executeTask(task.getIdTask());
		}

		startTaskListActivity(projectId);
	}

	public void back(View view) {
		Intent intent = new Intent(this, TaskListActivity.class);
		Intent inp = getIntent();
		int idProject = inp.getIntExtra("projectId", 0);
		intent.putExtra("projectId", idProject);
		startActivity(intent);
	}
	
	public void logout(View view) {
		((GlobalState)getApplication()).setSessionUser(null);
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
}
