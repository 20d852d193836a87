/*
 * Stores users, their projects, the tasks of each project and the timed runs of each task in an
 * SQLite database. Every public method opens the database through getWritableDatabase and maps
 * rows by column position, so the column order fixed in onCreate must match the positional INSERTs
 * and cursor indexes used everywhere else. Passwords are kept as salted PBKDF2 hashes: insertUser
 * stores them through hashPassword, and searchUser checks them through checkPassword. A task
 * counts as running while one of its scheduling rows has a null endDate; executeTask opens such a
 * row, stopTask closes it, and getTaskTime and isTaskExecuting read these rows.
 */
package es.prilevia.timetracker.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.widget.Toast;

import es.prilevia.timetracker.entities.Project;
import es.prilevia.timetracker.entities.Task;
import es.prilevia.timetracker.entities.User;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Each public method obtains the database itself; no method closes the database, only the cursors
 * it opened.
 */
public class TimeTrackerHelper extends SQLiteOpenHelper {
    /**
     * Kept for the Toast messages shown by the insert, execute, update and stop methods.
     */
    private Context context;

    public TimeTrackerHelper(Context context) {
        // The database is named time_tracker at schema version 3. When an existing file has a
        // lower version, SQLiteOpenHelper calls onUpgrade on first open; a fresh install runs
        // onCreate instead.
        super(context, "time_tracker", null, 3);
        this.context = context;
    }


    /**
     * Runs only when the database file does not yet exist. The column order here matters, because
     * other methods insert with positional VALUES lists and read cursor columns by index; for
     * example, user is 0 userId, 1 name, 2 password, 3 email. If one statement throws, the
     * exception is only printed and the tables after it in the sequence are not created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            //Creación de tablas de la base de datos
            String createTblUser = "CREATE TABLE user (userId INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, password TEXT, email TEXT)";
            // Project columns by index: 0 projectId, 1 title, 2 estimatedHours, 3 totalHours, 4
            // iniDate, 5 endDate, 6 user.
            String createTblProject = "CREATE TABLE project (projectId INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, estimatedHours INT, totalHours INT, iniDate TEXT, endDate TEXT, user INTEGER, " +
                    "FOREIGN KEY (user) REFERENCES user (userId))";
            // Task columns by index: 0 taskId, 1 title, 2 description, 3 project.
            String createTblTask = "CREATE TABLE task (taskId INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT, project INTEGER, " +
                    "FOREIGN KEY (project) REFERENCES project (projectId))";
            // Scheduling columns by index: 0 schedulingId, 1 iniDate, 2 endDate, 3 task. A null
            // endDate marks a run still in progress.
            String createTblScheduling = "CREATE TABLE scheduling (schedulingId INTEGER PRIMARY KEY AUTOINCREMENT, iniDate TEXT, endDate TEXT, task INTEGER, " +
                    "FOREIGN KEY (task) REFERENCES task (taskId))";
            db.execSQL(createTblUser);
            db.execSQL(createTblProject);
            db.execSQL(createTblTask);
            db.execSQL(createTblScheduling);

        } catch (Exception ex) {
            System.out.print(ex.getMessage());
        }
    }

    /**
     * Reads each user's id and password from columns 0 and 1. It then rewrites every user row's
     * password with hashPassword applied to the value just read.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Antes de la versión 3 las contraseñas se guardaban en claro: se guarda su hash
        Cursor cursor = db.rawQuery("SELECT userId, password FROM user", null);
        while (cursor.moveToNext()) {
            db.execSQL("UPDATE user set password=? WHERE userId=?", new Object[]{hashPassword(cursor.getString(1)), cursor.getInt(0)});
        }
        cursor.close();
    }

    //Hash de la contraseña con una sal aleatoria, guardado como "sal:hash" en Base64
    private static String hashPassword(String password) {
        // A fresh 16-byte salt is drawn on each call, so hashing the same password twice gives
        // different stored strings. checkPassword reads the salt back from the stored value.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        // The layout is salt, colon, hash: the 16 salt bytes encode to 24 Base64 characters and
        // the 32-byte PBKDF2 output to 44, giving a 69-character value. NO_WRAP keeps line breaks
        // out, and Base64 contains no colon, so the split in checkPassword yields exactly two
        // parts.
        return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(pbkdf2(password, salt), Base64.NO_WRAP);
    }

    //Comprueba la contraseña con el hash guardado por hashPassword
    private static boolean checkPassword(String password, String stored) {
        // Relies on the salt:hash layout from hashPassword. A stored value without a colon leaves
        // only one element, so index 1 throws; searchUser catches that and returns null.
        String[] saltAndHash = stored.split(":");
        // Re-derives the hash with the stored salt, so the right password reproduces the same 32
        // bytes written at storage time.
        byte[] hash = pbkdf2(password, Base64.decode(saltAndHash[0], Base64.NO_WRAP));
        // MessageDigest.isEqual compares the whole arrays and returns false on any difference in
        // length or content.
        return MessageDigest.isEqual(hash, Base64.decode(saltAndHash[1], Base64.NO_WRAP));
    }

    private static byte[] pbkdf2(String password, byte[] salt) {
        try {
            // Uses 100000 iterations and a 256-bit key length, so getEncoded returns 32 bytes.
            // hashPassword and checkPassword share these values; changing them makes existing
            // stored hashes stop matching.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 100000, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            // Wraps the checked exception so callers need no throws clause. It is raised if the
            // PBKDF2 algorithm is unavailable.
            throw new IllegalStateException(e);
        }
    }

    //Busqueda de usuario en la base de datos
    public User searchUser(String name, String password) {
        // Stays null when no row has this name, when the password does not match, or when any
        // exception is thrown.
        User user = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM user WHERE name=?", new String[]{name});
            // Only the first row with this name is checked, and column 2 holds the salt:hash
            // string. The && keeps checkPassword from running when no row exists.
            if (cursor.moveToNext() && checkPassword(password, cursor.getString(2))) {
                int idUser = cursor.getInt(0);
                String email = cursor.getString(3);
                // The returned User carries the plaintext password passed in, not the stored hash.
                user = new User(idUser, name, password, email);
            }
            cursor.close();
        } catch (Exception ex) {
            System.out.print(ex);
        }
        return user;
    }

    //Busca si existe una tarea con el título y el proyecto dados
    public Task searchTask(String title, int project) {
        Task task = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM task WHERE title=? and project=?", new String[]{title, String.valueOf(project)});
            if (cursor.moveToNext()) {
                int idTask = cursor.getInt(0);
                String description = cursor.getString(2);
                // Only the first matching row is used, and the project id is not stored in the
                // Task.
                task = new Task(idTask, title, description);
            }
            cursor.close();
        } catch (Exception ex) {
            System.out.print(ex);
        }
        return task;
    }

    //Busca si existe un proyecto con el título dado para el usuario
    public Project searchProject(String title, int user) {
        Project project = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM project WHERE title=? and user=?", new String[]{title, String.valueOf(user)});
            if (cursor.moveToNext()) {
                int idProject = cursor.getInt(0);
                Integer estimatedHours = cursor.getInt(2);
                Integer totalHours = cursor.getInt(3);
                String iniDate = cursor.getString(4);
                String endDate = cursor.getString(5);
                // Columns 2 to 5 are read by the order laid out in onCreate.
                project = new Project(idProject, title, iniDate, estimatedHours);
                if (totalHours != null) {
                    project.setTotalHours(totalHours);
                }
                // Rows created by insertProject have a null endDate, so setEndDate is skipped for
                // them.
                if (endDate != null) {
                    project.setEndDate(endDate);
                }
            }
            cursor.close();
        } catch (Exception e) {
            System.out.print(e);
        }
        return project;
    }

    //Busca un proyecto por el id
    public Project findProjectById(int idProject) {
        // Uses the same column mapping as searchProject but looks up by primary key, so at most
        // one row matches.
        Project project = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM project WHERE projectId='" + idProject + "'", null);
            if (cursor.moveToNext()) {
                String title = cursor.getString(1);
                Integer estimatedHours = cursor.getInt(2);
                Integer totalHours = cursor.getInt(3);
                String iniDate = cursor.getString(4);
                String endDate = cursor.getString(5);
                project = new Project(idProject, title, iniDate, estimatedHours);
                if (totalHours != null) {
                    project.setTotalHours(totalHours);
                }
                if (endDate != null) {
                    project.setEndDate(endDate);
                }
            }
            cursor.close();
        } catch (Exception e) {
            System.out.print(e);
        }
        return project;
    }

    //Insertar un usuario en la base de datos
    public User insertUser(String login, String password, String email) {
        // Returns null both for a duplicate name and for a failed insert, after showing a
        // different Toast in each case.
        User user = null;
        SQLiteDatabase db = this.getWritableDatabase();
        // Name uniqueness is enforced only by this check; the user table has no UNIQUE constraint.
        Cursor cursor = db.rawQuery("SELECT userId FROM user WHERE name=?", new String[]{login});
        if (cursor.moveToNext()) {
            //Comprueba que no existe ya un usuario con ese nombre, en ese caso muestra mensaje de aviso
            Toast.makeText(context, "Ya existe un usuario con ese nombre", Toast.LENGTH_SHORT).show();
            cursor.close();
        } else {
            // The cursor is closed in both branches before the method writes or returns.
            cursor.close();
            try {
                // Passing null for userId lets AUTOINCREMENT assign the id. The password is stored
                // only in salted-hash form.
                db.execSQL("INSERT INTO user VALUES (null, ?, ?, ?)", new Object[]{login, hashPassword(password), email});
                // Reads the row back to obtain the generated id. This runs PBKDF2 again through
                // checkPassword with the plaintext password.
                user = searchUser(login, password);
            } catch (Exception e) {
                Toast.makeText(context, "Se ha producido un error al regisrar el usuario", Toast.LENGTH_SHORT).show();
            }
        }
        return user;
    }

    //Insertar un proyecto en la base de datos
    public Project insertProject(String title, int estimatedHours, int userId) {
        Project project = null;
        SQLiteDatabase db = this.getWritableDatabase();
        // A title needs to be unique only per user, and that is checked here rather than by the
        // schema.
        Cursor cursor = db.rawQuery("SELECT projectId FROM project WHERE title=? and user=?", new String[]{title, String.valueOf(userId)});
        if (cursor.moveToNext()) {
            //Comprueba que no existe ya un proyecto con ese nombre para ese usuario, en ese caso muestra mensaje de aviso
            Toast.makeText(context, "Ya existe un proyecto con ese título", Toast.LENGTH_SHORT).show();
            cursor.close();
        } else {
            cursor.close();
            try {
                Date iniDate = Calendar.getInstance().getTime();
                // The start date is kept at day precision in day-month-year form, unlike the
                // minute-precision times of scheduling rows.
                SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
                String ini = f.format(iniDate);
                // The positional VALUES follow the project column order, so totalHours and endDate
                // start as null.
                db.execSQL("INSERT INTO project VALUES (null, ?, ?, null, ?, null, ?)", new Object[]{title, estimatedHours, ini, userId});
                // Re-reads the row by title and user to obtain the generated projectId.
                project = searchProject(title, userId);
            } catch (Exception e) {
                Toast.makeText(context, "Se ha producido un error al crear el proyecto", Toast.LENGTH_SHORT).show();
            }
        }
        return project;
    }

    //Insertar una tarea en la base de datos
    public Task insertTask(String title, String description, int projectId) {
        Task task = null;
        SQLiteDatabase db = this.getWritableDatabase();
        // A title needs to be unique only per project, and only this query checks it.
        Cursor cursor = db.rawQuery("SELECT taskId FROM task WHERE title=? and project=?", new String[]{title, String.valueOf(projectId)});
        if (cursor.moveToNext()) {
            //Comprueba que no existe ya una tarea de ese proyecto con ese nombre,
            //en ese caso muestra mensaje de aviso
            Toast.makeText(context, "Ya existe una tarea con ese título", Toast.LENGTH_SHORT).show();
            cursor.close();
        } else {
            cursor.close();
            try {
                db.execSQL("INSERT INTO task VALUES (null, ?, ?, ?)", new Object[]{title, description, projectId});
                // Reads the row back by title and project to get the generated taskId.
                task = searchTask(title, projectId);
            } catch (Exception e) {
                Toast.makeText(context, "Se ha producido un error al crear la tarea", Toast.LENGTH_SHORT).show();
            }
        }
        return task;
    }

    //Insertar una ejecución de la tarea en la base de datos
    public boolean executeTask(int idTask) {
        // Opens a new run for the task without checking for one already open. Repeated calls
        // therefore leave several rows with a null endDate, which stopTask later closes together.
        boolean execute = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The pattern has no seconds, so stored start times are truncated to the minute.
            SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            String iniDate = f.format(Calendar.getInstance().getTime());
            // The VALUES follow scheduling's column order: generated id, start time, null end,
            // task id.
            db.execSQL("INSERT INTO scheduling VALUES (null, '" + iniDate + "',null,'" + idTask + "')");
            execute = true;
        } catch (Exception e) {
            Toast.makeText(context, "Se ha producido un error al ejecutar la tarea", Toast.LENGTH_SHORT).show();
        }
        return execute;
    }

    //Actualizar la modificación del título o de las horas estimadas de un proyecto en la base de datos
    public boolean updateProject(String title, int estimatedHours, int idProject) {
        // Returns true whenever the statement runs, even when no project has this id, because
        // execSQL reports no row count.
        boolean execute = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("UPDATE project set title =?,estimatedHours=? WHERE projectId=?", new Object[]{title, estimatedHours, idProject});
            execute = true;
        } catch (Exception e) {
            Toast.makeText(context, "Se ha producido un error al modificar el proyecto", Toast.LENGTH_SHORT).show();
        }
        return execute;
    }

    //Actualizar la modificación del título o la descripción de una tarea en la base de datos
    public boolean updateTask(String title, String description, int idTask) {
        // As with updateProject, true means only that the statement ran without throwing.
        boolean execute = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("UPDATE task set title =?,description=? WHERE taskId=?", new Object[]{title, description, idTask});
            execute = true;
        } catch (Exception e) {
            Toast.makeText(context, "Se ha producido un error al modificar la tarea", Toast.LENGTH_SHORT).show();
        }
        return execute;
    }

    //Actualizar fecha de parada de la ejecución de una tarea
    public boolean stopTask(int idTask) {
        // Closes every open run of the task at once, giving each row whose endDate is null the
        // same end time. It returns true even if no run was open.
        boolean execute = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Uses the same pattern as executeTask, so getTaskTime can parse both columns with one
            // formatter.
            SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            String endDate = f.format(Calendar.getInstance().getTime());
            db.execSQL("UPDATE scheduling set endDate='" + endDate + "' WHERE task ='" + idTask + "' and endDate IS NULL");
            execute = true;
        } catch (Exception e) {
            Toast.makeText(context, "Se ha producido un error al parar la tarea", Toast.LENGTH_SHORT).show();
        }
        return execute;
    }

    //Consultar el tiempo total que se ha estado ejecutando una tarea
    public long getTaskTime(int idTask) {
        // The result is in milliseconds and stays 0 for a task with no runs. If a stored date
        // fails to parse, the exception is caught and the total gathered so far is returned.
        long totalTime = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor;
            // Format and parse both use the default time zone, so the difference between two
            // stored times is not shifted.
            SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            //Recogemos todos los schedulings finalizados de la tarea
            cursor = db.rawQuery("SELECT * FROM scheduling WHERE task='" + idTask + "' and endDate IS NOT NULL order by schedulingId ASC", null);
            while (cursor.moveToNext()) {
                String iniDate = cursor.getString(1);
                long iniTime = f.parse(iniDate).getTime();
                String endDate = cursor.getString(2);
                long endTime = f.parse(endDate).getTime();
                // For example, a closed run stored from 10:15 to 11:45 on the same day adds 90
                // minutes, which is 5,400,000 ms. Seconds were dropped when the times were
                // written, so closed runs always add whole minutes.
                totalTime += endTime - iniTime;
            }
            cursor.close();
            //En caso de que la tarea este ejecutandose se suma el tiempo desde su fecha de inicio hasta ahora
            cursor = db.rawQuery("SELECT * FROM scheduling WHERE task='" + idTask + "' and endDate IS NULL", null);
            while (cursor.moveToNext()) {
                String iniDate = cursor.getString(1);
                long iniTime = f.parse(iniDate).getTime();
                // Open runs are counted up to the current instant, so the total grows between
                // calls while the task runs.
                long endTime = Calendar.getInstance().getTimeInMillis();
                totalTime += endTime - iniTime;
            }
            cursor.close();
        } catch (Exception ex) {
            System.out.print(ex);
        }
        return totalTime;
    }

    //Devuelve todos los proyectos del usuario
    public List<Project> getUserProjects(int idUser) {
        // This method has no try/catch, unlike the search methods, so a database error reaches the
        // caller. A user with no projects gets an empty list.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM project WHERE user='" + idUser + "'", null);
        List<Project> projectList = new ArrayList<>();
        while (cursor.moveToNext()) {
            int idProject = cursor.getInt(0);
            String title = cursor.getString(1);
            Integer estimatedHours = cursor.getInt(2);
            Integer totalHours = cursor.getInt(3);
            String iniDate = cursor.getString(4);
            String endDate = cursor.getString(5);
            // Uses the same column mapping as searchProject.
            Project project = new Project(idProject, title, iniDate, estimatedHours);
            if (totalHours != null) {
                project.setTotalHours(totalHours);
            }
            if (endDate != null) {
                project.setEndDate(endDate);
            }
            projectList.add(project);
        }
        cursor.close();
        return projectList;
    }

    //Devuelve todas las tareas del proyecto
    public List<Task> getProjectTasks(int idProject) {
        // Errors propagate to the caller. A project with no tasks gets an empty list.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM task WHERE project='" + idProject + "'", null);
        List<Task> taskList = new ArrayList<>();
        while (cursor.moveToNext()) {
            int idTask = cursor.getInt(0);
            String title = cursor.getString(1);
            String description = cursor.getString(2);
            Task task = new Task(idTask, title, description);
            taskList.add(task);
        }
        cursor.close();
        return taskList;
    }

    //Consulta si la tarea está en ejecución
    public boolean isTaskExecuting(int idTask) {
        boolean executing = false;
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the newest run, the one with the highest schedulingId, is checked. A task with no
        // runs is reported as not executing.
        Cursor cursor = db.rawQuery("SELECT * FROM scheduling WHERE task='" + idTask + "' ORDER BY schedulingId DESC limit 1", null);
        if (cursor.moveToNext()) {
            String endDate = cursor.getString(2);
            // A null end time means executeTask opened the run and stopTask has not yet closed it.
            if (endDate == null) {
                executing = true;
            }
        }
        cursor.close();
        return executing;
    }
}
