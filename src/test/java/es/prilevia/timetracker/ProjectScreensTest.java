/*
 * Drives the project screens with ana signed in before each test. It covers the list with each
 * project's consumed time and colour, the create and edit form with its checks, the menu that
 * leads to a project's tasks, and the form's back and logout buttons. Data is written straight
 * through the helper and the schedule periods, and the screens are then read as a user would see
 * them.
 */
package es.prilevia.timetracker;

import static es.prilevia.timetracker.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import es.prilevia.timetracker.entities.Project;
import es.prilevia.timetracker.entities.Task;
import es.prilevia.timetracker.entities.User;

@RunWith(RobolectricTestRunner.class)
public class ProjectScreensTest {
	private User ana;

	@Before
	public void signInAna() {
		ana = signIn("ana");
	}

	/**
	 * Taps the first row of a fresh project list and returns the form that the tap started.
	 */
	private AddProjectActivity openFirstProject() {
		ProjectListActivity list = Robolectric.setupActivity(ProjectListActivity.class);
		list.getListView().performItemClick(null, 0, 0);
		return next(list, AddProjectActivity.class);
	}

	/**
	 * Rows are expected to have a plain colour background; any other drawable fails the cast.
	 */
	private static int background(View row) {
		return ((ColorDrawable) row.getBackground()).getColor();
	}

	@Test
	public void listShowsTheUsersProjectsWithTheirTasksTime() {
		Project web = db().insertProject("Web", 2, ana.getIdUser());
		Project app = db().insertProject("App", 1, ana.getIdUser());
		// A project of another user, which must not appear in ana's list.
		db().insertProject("Ajeno", 9, db().insertUser("luis", "clave", "luis@correo.es").getIdUser());
		Task design = db().insertTask("Diseño", "", web.getIdProject());
		schedule(design.getIdTask(), 200, 110);
		schedule(design.getIdTask(), 65, null);
		schedule(db().insertTask("Pruebas", "", web.getIdProject()).getIdTask(), 30, 20);
		schedule(db().insertTask("Código", "", app.getIdProject()).getIdTask(), 120, 0);

		// Only Web and App belong to ana, and the test expects them in insertion order.
		ListAdapter rows = Robolectric.setupActivity(ProjectListActivity.class).getListAdapter();
		assertEquals(2, rows.getCount());
		View row = rows.getView(0, null, null);
		// The title is expected to carry today's date in dd-MM-yyyy form after the project's name.
		assertEquals("Web (" + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + ")", text(row, R.id.titulo));
		assertEquals("Horas estimadas: 2", text(row, R.id.estimatedHours));
		// 90 finished minutes, 65 running and 10 of another task; the running one may pass a minute.
		assertTrue(text(row, R.id.totalHours).matches("Horas consumidas: 2 hora, 4[56] minutos"));
		assertEquals(app().getColor(R.color.background_green), background(row));
		row = rows.getView(1, null, null);
		// App has one finished period of 120 minutes, shown as 2 hours and 0 minutes.
		assertEquals("Horas consumidas: 2 hora, 0 minutos", text(row, R.id.totalHours));
		assertEquals(Color.RED, background(row));
	}

	@Test
	public void createProjectChecksTheFormThenListsIt() {
		db().insertProject("Web", 2, ana.getIdUser());
		ProjectListActivity list = Robolectric.setupActivity(ProjectListActivity.class);
		press(list, "Nuevo proyecto");
		AddProjectActivity form = next(list, AddProjectActivity.class);

		// The form checks the title first, then the duration, then whether the title already
		// exists, and it reports one problem per press.
		press(form, "Crear");
		assertEquals("Título requerido", error(form, R.id.editTitleId));
		type(form, R.id.editTitleId, "Web");
		press(form, "Crear");
		assertEquals("Duración requerida", error(form, R.id.editDurationId));
		type(form, R.id.editDurationId, "8");
		press(form, "Crear");
		assertEquals("Ya existe un proyecto con ese título", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());

		type(form, R.id.editTitleId, "App");
		press(form, "Crear");
		assertEquals("Proyecto creado", ShadowToast.getTextOfLatestToast());
		// The saved project opens a new list, where it comes after Web.
		ListAdapter rows = next(form, ProjectListActivity.class).getListAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("App", ((Project) rows.getItem(1)).getTitle());
		assertEquals(8, ((Project) rows.getItem(1)).getEstimatedHours());
	}

	@Test
	public void editProjectFromTheList() {
		db().insertProject("Web", 2, ana.getIdUser());
		// Opening an existing project fills the form with its values and switches the heading to
		// edit mode.
		AddProjectActivity form = openFirstProject();
		assertEquals("Editar proyecto", text(form, R.id.newProjectTextId));
		assertEquals("Web", text(form, R.id.editTitleId));
		assertEquals("2", text(form, R.id.editDurationId));

		type(form, R.id.editTitleId, "Tienda");
		type(form, R.id.editDurationId, "5");
		press(form, "Modificar");
		Project saved = (Project) next(form, ProjectListActivity.class).getListAdapter().getItem(0);
		assertEquals("Tienda", saved.getTitle());
		assertEquals(5, saved.getEstimatedHours());
	}

	@Test
	public void projectMenuOpensItsTasks() {
		Project web = db().insertProject("Web", 2, ana.getIdUser());
		db().insertTask("Diseño", "", web.getIdProject());
		AddProjectActivity form = openFirstProject();

		// The options menu item taskListId opens the task list of the project shown in the form.
		shadowOf(form).clickMenuItem(R.id.taskListId);
		ListAdapter tasks = next(form, TaskListActivity.class).getListAdapter();
		assertEquals(1, tasks.getCount());
		assertEquals("Diseño", ((Task) tasks.getItem(0)).getTitle());
	}

	@Test
	public void projectFormGoesBackToTheListAndLogsOut() {
		// Built with only a user id, as the create button would do. Volver returns to the project
		// list; Salir opens sign-in and must clear the session user.
		AddProjectActivity form = Robolectric.buildActivity(AddProjectActivity.class,
				new Intent().putExtra("idUser", ana.getIdUser())).setup().get();
		press(form, "Volver");
		next(form, ProjectListActivity.class);

		press(form, "Salir");
		next(form, MainActivity.class);
		assertNull(app().getSessionUser());
	}
}
