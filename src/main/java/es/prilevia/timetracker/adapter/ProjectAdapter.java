/*
 * Feeds a list view with one row per project, showing the title with its start date, the estimated
 * hours and the time consumed. Consumed time is the sum of TimeTrackerHelper.getTaskTime over the
 * project's tasks, treated as milliseconds. The row turns red once the whole hours exceed the
 * estimate.
 */
package es.prilevia.timetracker.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.prilevia.timetracker.R;
import es.prilevia.timetracker.entities.Project;
import es.prilevia.timetracker.entities.Task;
import es.prilevia.timetracker.sqlite.TimeTrackerHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ProjectAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<Project> lista;
	
	public ProjectAdapter(Activity activity, List<Project> lista) {
		this.activity = activity;
		this.lista = lista;
	}
	
	@Override
	public int getCount() {
		return lista.size();
	}

	@Override
	public Object getItem(int position) {
		return lista.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the item id; it is not the project's own id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflates a fresh row on every call without reusing convertView.
		View view = inflater.inflate(R.layout.list_element, null, true);
		Project project = lista.get(position);
		TextView titulo = view.findViewById(R.id.titulo);
		String fecha = project.getIniDate();
		titulo.setText(project.getTitle().concat(" (").concat(fecha).concat(")"));
		TextView estimatedHours = view.findViewById(R.id.estimatedHours);
		estimatedHours.setText("Horas estimadas: ".concat(String.valueOf(project.getEstimatedHours())));
		
		TextView consumedHours = view.findViewById(R.id.totalHours);
		TimeTrackerHelper timeTrackerHelper = new TimeTrackerHelper(activity);
		List<Task> tasks = timeTrackerHelper.getProjectTasks(project.getIdProject());
		long time = 0;
		
		// A project with no tasks leaves time at 0, which shows as "0 hora, 0 minutos".
		for (Task task : tasks) {
			long timeTask = timeTrackerHelper.getTaskTime(task.getIdTask());
			time += timeTask;
		}

		// Minutes are what remains after the whole hours. For example, 5,400,000 ms gives 1 hour
		// and 90 − 60 = 30 minutes.
		String timeConsumed = String.format("%d hora, %d minutos", 
			    TimeUnit.MILLISECONDS.toHours(time),
			    TimeUnit.MILLISECONDS.toMinutes(time) - 
			    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time))
			);

		consumedHours.setText("Horas consumidas: ".concat(timeConsumed));
		
		long hours = TimeUnit.MILLISECONDS.toHours(time);
		
		// Hours are truncated before the comparison. With an estimate of 1, a total of 1 hour 30
		// minutes stays green, and red starts at 2 hours.
		if (hours > project.getEstimatedHours()) {
			view.setBackgroundColor(Color.RED);
		} else {
			view.setBackgroundColor(view.getResources().getColor(R.color.background_green));
		}
		
		view.setMinimumHeight(100);
		view.setPadding(0, 5, 0, 0);
		view.invalidate();
		return view;
	}

}
