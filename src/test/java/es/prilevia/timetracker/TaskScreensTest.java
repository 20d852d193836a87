/*
 * Drives the task screens for the project Web, created with ana signed in before each test. It
 * covers the task list with each task's consumed time and running icon, the create and edit form
 * with its checks, starting and stopping a task, and the form's back and logout buttons. Work
 * periods are written through the schedule helper, in minutes before now.
 */
package es.prilevia.timetracker;

import static es.prilevia.timetracker.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import es.prilevia.timetracker.entities.Project;
import es.prilevia.timetracker.entities.Task;

@RunWith(RobolectricTestRunner.class)
public class TaskScreensTest {
	private Project web;

	@Before
	public void openProject() {
		web = db().insertProject("Web", 2, signIn("ana").getIdUser());
	}

	/**
	 * Opens the list as TaskListActivity expects, with the project id passed as an extra.
	 */
	private TaskListActivity list() {
		return Robolectric.buildActivity(TaskListActivity.class,
				new Intent().putExtra("projectId", web.getIdProject())).setup().get();
	}

	private static AddTaskActivity openFirstTask(TaskListActivity list) {
		list.getListView().performItemClick(null, 0, 0);
		return next(list, AddTaskActivity.class);
	}

	/**
	 * Renders a fresh row and returns the resource id that its task icon was loaded from.
	 */
	private static int icon(TaskListActivity list, int position) {
		View row = list.getListAdapter().getView(position, null, null);
		return resource(((ImageView) row.findViewById(R.id.taskIco)).getDrawable());
	}

	private static int buttonIcon(AddTaskActivity form) {
		// Index 0 of the compound drawables is the left one, which holds the play or stop icon.
		return resource(((Button) form.findViewById(R.id.buttonExecuteTask)).getCompoundDrawables()[0]);
	}

	@Test
	public void listShowsTheProjectsTasksWithTimeAndState() {
		Task design = db().insertTask("Diseño", "Bocetos", web.getIdProject());
		db().insertTask("Código", "Java", web.getIdProject());
		// A task in another of ana's projects, which must not show in Web's list.
		db().insertTask("Ajena", "", db().insertProject("App", 1, app().getSessionUser().getIdUser()).getIdProject());
		// Ten finished minutes plus 65 running minutes give 75, shown as 1 hour and 15 minutes, or
		// 16 if a minute boundary passes.
		schedule(design.getIdTask(), 80, 70);
		schedule(design.getIdTask(), 65, null);

		TaskListActivity list = list();
		assertEquals(2, list.getListAdapter().getCount());
		View row = list.getListAdapter().getView(0, null, null);
		assertEquals("Diseño", text(row, R.id.titulo));
		assertEquals("Bocetos", text(row, R.id.descripcion));
		assertTrue(text(row, R.id.totalHours).matches("Horas consumidas: 1 hora, 1[56] minutos"));
		// A task with an open period shows the played icon; a task without periods shows stopped
		// and no time.
		assertEquals(R.drawable.played, icon(list, 0));
		assertEquals("Horas consumidas: 0 hora, 0 minutos", text(list.getListAdapter().getView(1, null, null), R.id.totalHours));
		assertEquals(R.drawable.stopped, icon(list, 1));
	}

	@Test
	public void createTaskChecksTheTitleAndRefusesARepeatedOne() {
		db().insertTask("Diseño", "", web.getIdProject());
		TaskListActivity list = list();
		press(list, "Nueva tarea");
		AddTaskActivity form = next(list, AddTaskActivity.class);
		// A new task has no execute button to press.
		assertEquals(View.INVISIBLE, form.findViewById(R.id.buttonExecuteTask).getVisibility());

		press(form, "Crear");
		assertEquals("Título requerido", error(form, R.id.editTitleId));
		type(form, R.id.editTitleId, "Diseño");
		press(form, "Crear");
		// A title already used in this project is refused with a toast and no change of screen.
		assertEquals("Ya existe una tarea con ese título", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());

		type(form, R.id.editTitleId, "Código");
		type(form, R.id.editDescriptionId, "Java");
		press(form, "Crear");
		assertEquals("Tarea creada", ShadowToast.getTextOfLatestToast());
		ListAdapter rows = next(form, TaskListActivity.class).getListAdapter();
		assertEquals(2, rows.getCount());
		// The new task comes after Diseño and keeps its description.
		assertEquals("Java", ((Task) rows.getItem(1)).getDescription());
	}

	@Test
	public void editTaskFromTheList() {
		db().insertTask("Diseño", "Bocetos", web.getIdProject());
		AddTaskActivity form = openFirstTask(list());
		assertEquals("Editar tarea", text(form, R.id.newTaskTextId));
		assertEquals("Diseño", text(form, R.id.editTitleId));
		assertEquals("Bocetos", text(form, R.id.editDescriptionId));

		type(form, R.id.editTitleId, "Maqueta");
		type(form, R.id.editDescriptionId, "Colores");
		press(form, "Modificar");
		Task saved = (Task) next(form, TaskListActivity.class).getListAdapter().getItem(0);
		assertEquals("Maqueta", saved.getTitle());
		assertEquals("Colores", saved.getDescription());
	}

	@Test
	public void startAndStopATask() {
		int id = db().insertTask("Diseño", "", web.getIdProject()).getIdTask();
		AddTaskActivity form = openFirstTask(list());
		// A stopped task offers Iniciar with the play icon; once started, it offers Parar with the
		// stop icon.
		assertEquals("Iniciar", text(form, R.id.buttonExecuteTask));
		assertEquals(R.drawable.play, buttonIcon(form));

		press(form, "Iniciar");
		// Each press writes the change and returns to a new task list, whose icon must match the
		// database.
		assertTrue(db().isTaskExecuting(id));
		TaskListActivity list = next(form, TaskListActivity.class);
		assertEquals(R.drawable.played, icon(list, 0));

		form = openFirstTask(list);
		assertEquals("Parar", text(form, R.id.buttonExecuteTask));
		assertEquals(R.drawable.stop, buttonIcon(form));
		press(form, "Parar");
		assertFalse(db().isTaskExecuting(id));
		assertEquals(R.drawable.stopped, icon(next(form, TaskListActivity.class), 0));
	}

	@Test
	public void taskFormGoesBackToItsProjectAndLogsOut() {
		AddTaskActivity form = Robolectric.buildActivity(AddTaskActivity.class,
				new Intent().putExtra("projectId", web.getIdProject())).setup().get();
		press(form, "Volver");
		// Volver must carry the project id back, so the list reopens the same project.
		assertEquals(web.getIdProject(), next(form, TaskListActivity.class).getIntent().getIntExtra("projectId", 0));

		press(form, "Salir");
		// Salir returns to sign-in and clears the session user.
		next(form, MainActivity.class);
		assertNull(app().getSessionUser());
	}
}
