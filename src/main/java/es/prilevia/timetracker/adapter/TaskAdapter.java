/*
 * Builds one list row per task with its title, description, consumed time and an icon showing
 * whether the task is running. The time, treated as milliseconds, and the running state both come
 * from TimeTrackerHelper by the task's id.
 */
package es.prilevia.timetracker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.prilevia.timetracker.R;
import es.prilevia.timetracker.entities.Task;
import es.prilevia.timetracker.sqlite.TimeTrackerHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TaskAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<Task> taskList;
	
	public TaskAdapter(Activity activity, List<Task> lista) {
		this.activity = activity;
		this.taskList = lista;
	}
	
	@Override
	public int getCount() {
		return taskList.size();
	}

	@Override
	public Object getItem(int position) {
		return taskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the item id, not the task's own id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflates a fresh row on each call without reusing convertView.
		View view = inflater.inflate(R.layout.task_list_element, null, true);
		Task task = taskList.get(position);
		TextView textView = view.findViewById(R.id.titulo);
		textView.setText(task.getTitle());
		TextView descView = view.findViewById(R.id.descripcion);
		descView.setText(taskList.get(position).getDescription());
		
		TimeTrackerHelper timeTrackerHelper = new TimeTrackerHelper(activity);
		long time = timeTrackerHelper.getTaskTime(task.getIdTask());
		
		// Same hours-and-minutes split as the project rows. For example, 3,720,000 ms gives 1 hour
		// and 62 − 60 = 2 minutes.
		String timeConsumed = String.format("%d hora, %d minutos", 
			    TimeUnit.MILLISECONDS.toHours(time),
			    TimeUnit.MILLISECONDS.toMinutes(time) - 
			    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time))
			);

		TextView totalHoursTextView = view.findViewById(R.id.totalHours);
		totalHoursTextView.setText("Horas consumidas: ".concat(timeConsumed));
		
		boolean execution = timeTrackerHelper.isTaskExecuting(task.getIdTask());
		
		ImageView image = view.findViewById(R.id.taskIco);
		
		// The icon comes from isTaskExecuting, the same check AddTaskActivity uses for its
		// play/stop button: "played" means running and "stopped" means idle.
		if (execution) {
			image.setImageResource(R.drawable.played);
		} else {
			image.setImageResource(R.drawable.stopped);
		}
		
		return view;
	}

}
